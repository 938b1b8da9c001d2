/*
 * Renders a list of favourite groups, each row showing the group's title above a GridView of that
 * group's apps. Tapping a grid cell hands the matching app from the group to the fragment-supplied
 * listener. Recycled rows keep their grid adapter, which is given the new group's app list instead
 * of being rebuilt.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.FavorBean;
import com.obnenex.bean.FavorBeanList;
import com.obnenex.fragment.AppHub_FavFragment;

import java.util.List;

public class FavListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FavorBeanList>  mList;
	/**
	 * Receives the app bean for each grid cell click.
	 */
	private AppHub_FavFragment.onGridViewItemClick mListener;
	public FavListAdapter(Context context,
			List<FavorBeanList> favorBean2, AppHub_FavFragment.onGridViewItemClick listener) {
		mContext = context;

		mList = favorBean2;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// The row is inflated without a parent, so the root's layout params from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_fav_list, null);
			vh.groupTitle = (TextView) convertView
					.findViewById(R.id.group_title);
			vh.gv = (GridView) convertView.findViewById(R.id.fav_list_gv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.groupTitle.setText(mList.get(position).getTname());

		vh.gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The listener is replaced on every bind so that its captured position matches the row's
		// current group. arg2 indexes into that group's getApp list.
		vh.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				mListener.onClick(mList.get(position).getApp().get(arg2));
			}
		});
		// On the first bind a grid adapter is created. On later binds of a recycled row, the
		// existing adapter gets the new app list and is notified, so the grid shows this group's
		// apps and not the previous one's.
		if (vh.gv.getAdapter() == null) {
			FavGridViewAdapter ga = new FavGridViewAdapter(mContext, mList.get(position).getApp());
			vh.gv.setAdapter(ga);
		} else {
			FavGridViewAdapter adapter = (FavGridViewAdapter) vh.gv
					.getAdapter();
			adapter.setmList(mList.get(position).getApp());
			adapter.notifyDataSetChanged();
		}
		return convertView;
	}

	class ViewHolder {
		TextView groupTitle;
		GridView gv;
	}

}
