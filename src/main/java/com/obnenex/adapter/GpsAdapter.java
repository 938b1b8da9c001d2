/*
 * Lists PoiItem results by title, each row with a checkbox whose state comes from the parallel
 * booleans list. The adapter only reads the ticks. Both lists belong to the caller, which must
 * keep them the same length and notify the adapter after changing either.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.obnenex.R;

import java.util.ArrayList;

/**
 * Places near the chosen point in GpsActivity, one per row with its tick. booleans runs parallel
 * to the places; GpsActivity sets the ticks on a tap.
 */
public class GpsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PoiItem> mList;
	/**
	 * Entry i is the tick for place i. It must be at least as long as mList, or get(position)
	 * throws.
	 */
	private ArrayList<Boolean> mBooleans;

	public GpsAdapter(Context context, ArrayList<PoiItem> list, ArrayList<Boolean> booleans) {
		mContext = context;
		mList = list;
		mBooleans = booleans;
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
			// Uses the same right-aligned check row layout as the approval picker.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkright_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_check_title);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_check_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getTitle is the place name from the map search result.
		holder.name.setText(mList.get(position).getTitle());
		// No click listener is set here; a tick changes only when the owner updates mBooleans and
		// notifies.
		holder.cb.setChecked(mBooleans.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox cb;
	}
}
