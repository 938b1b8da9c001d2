/*
 * Binds SNS_TopicBean entries to rows of two text views: the topic name wrapped in # marks and its
 * topic_name_str text. getItem returns the bean itself, so a click handler gets the whole topic
 * and not the displayed text.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.SNS_TopicBean;

import java.util.List;

/**
 * 话题列表: each topic as #name# with its text. TopicListActivity reads the bean back as the item.
 */
public class TopicListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SNS_TopicBean> mList;

	public TopicListAdapter(Context context, List<SNS_TopicBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean, not the "#name#" string shown in the row.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.content = (TextView) convertView.findViewById(R.id.tv_topicstr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, topic name "work" shows as "#work#". The marks are added only for display,
		// and the bean keeps the bare name.
		holder.name.setText("#" + mList.get(position).getTopic_name() + "#");
		holder.content.setText(mList.get(position).getTopic_name_str());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView content;
	}
}
