/*
 * Binds TraceBean entries to rows of three text fields: name, dname and time, each copied from the
 * bean without formatting. The holder keeps the three views for recycled rows, and getItem returns
 * the bean.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.TraceBean;

import java.util.List;

/**
 * 查询足迹的列表: one person's footprints of one day per row, with name, department and day.
 */
public class TraceAdapter extends BaseAdapter {
	private Context mContext;
	private List<TraceBean> mList;

	public TraceAdapter(Context context, List<TraceBean> list) {
		mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_traceinfo_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_username);
			holder.dname = (TextView) convertView.findViewById(R.id.tv_dept_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder is stored as the tag, so a recycled row reuses the three views it found
			// on its first inflate.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is fetched once and read three times.
		TraceBean bean = mList.get(position);
		holder.name.setText(bean.getName());
		holder.dname.setText(bean.getDname());
		// The day is shown exactly as the bean holds it; no date formatting happens here.
		holder.time.setText(bean.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView dname;
		TextView time;
	}
}
