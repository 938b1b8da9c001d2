/*
 * Feeds a grid with FavorBean entries. Each cell shows the bean's aname and loads its img through
 * UtilsTool.imageload. setmList can swap the whole list; the grid redraws only when the caller
 * notifies it.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.FavorBean;
import com.obnenex.utils.UtilsTool;

import java.util.List;

/**
 * One favourites group's apps, each with its icon and name (the grid of an item_fav_list row).
 */
public class FavGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<FavorBean> mList;

	public FavGridViewAdapter(Context context, List<FavorBean> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Only the reference is replaced; notifyDataSetChanged is not called here, so the caller must
	 * call it.
	 */
	public void setmList(List<FavorBean> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// On the first inflate a holder is built and stored as the view's tag, so recycled
			// cells skip the findViewById lookups.
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_fav_grid, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_item_iv1);
			holder.name = (TextView) convertView.findViewById(R.id.app_item_tv1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).getAname());
		// Loaded on every bind, so a recycled cell shows this position's icon and not the one it
		// showed before.
		UtilsTool.imageload(mContext, holder.icon, mList.get(position).getImg());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
