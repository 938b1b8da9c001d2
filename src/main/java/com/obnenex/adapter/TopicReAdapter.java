/*
 * Shows a plain array of topic names, one per row, wrapped in # marks. There is no holder class:
 * the row's single TextView is stored as its tag.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnenex.R;

/**
 * 最近使用的话题: the names TopicListActivity keeps in the "topic" pref, newest first, as #name#.
 * TopicListActivity reads the name back as the item.
 */
public class TopicReAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;

	public TopicReAdapter(Context context, String[] list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the bare name, without the # marks added in getView.
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_re, null);
			name = (TextView) convertView.findViewById(R.id.tv_topic);
			// The row has only one view to update, so the TextView itself serves as the tag.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		// For example, "meeting" is shown as "#meeting#".
		name.setText("#" + mList[position] + "#");
		return convertView;
	}
}
