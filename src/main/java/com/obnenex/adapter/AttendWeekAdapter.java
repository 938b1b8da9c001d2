/*
 * Shows one checkbox row per weekday name and takes each box's checked state from a map shared
 * with the caller. The map is keyed from 1, so row 0 reads key 1, and it must hold a value for
 * every row because the Boolean is unboxed.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnenex.R;

import java.util.HashMap;

public class AttendWeekAdapter extends BaseAdapter {

	/**
	 * Caches the weekday label and checkbox of a recycled row.
	 */
	private final class ViewHolder {
		TextView tv_week;
		CheckBox cb_ischeck;
	}

	String weekDays[];
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> isSelected;

	@Override
	public int getCount() {
		return weekDays.length;
	}

	public AttendWeekAdapter(Context context, String[] weekDays,
			HashMap<Integer, Boolean> isSelected) {
		inflater = LayoutInflater.from(context);
		this.weekDays = weekDays;
		this.isSelected = isSelected;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole selection map for any position rather than one row's value.
		return isSelected;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attend_week,
					null);
			holder.tv_week = (TextView) convertView
					.findViewById(R.id.tv_weeks);
			holder.cb_ischeck = (CheckBox) convertView
					.findViewById(R.id.cb_ischeck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 根据isSelected来设置checkbox的选中状况
		holder.cb_ischeck.setChecked(isSelected.get(position + 1));
		holder.tv_week.setText(weekDays[position]);
		return convertView;
	}
}
