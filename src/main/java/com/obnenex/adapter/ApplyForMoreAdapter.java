/*
 * Binds a list of FlowChartBean steps to item_flowchart rows, numbering them from one and showing
 * each step's current approval text. The row image is hidden on the last row.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.FlowChartBean;

import java.util.ArrayList;

public class ApplyForMoreAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FlowChartBean> mList;

	public ApplyForMoreAdapter(Context context, ArrayList<FlowChartBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read beans from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_flowchart, null);
			// The holder's constructor tags the view with itself, and the recycled branch reads
			// that tag back.
			holder = new ViewHolder(convertView);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The step label uses position + 1, e.g. row 0 shows 第1步:.
		holder.step.setText("第" + (position + 1) + "步:");
		// split takes a regex, hence the escaped pipe; "a|b" shows "b", and text without a pipe is
		// shown whole.
		if (mList.get(position).getCur_app().split("\\|").length >= 2) {
			holder.process.setText(mList.get(position).getCur_app().split("\\|")[1]);
		} else {
			holder.process.setText(mList.get(position).getCur_app());
		}
		if (position == mList.size() - 1) {
			holder.iv.setVisibility(View.GONE);
		} else {
			holder.iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView step, process;
		private ImageView iv;

		public ViewHolder(View v) {
			step = (TextView) v.findViewById(R.id.flowchart_step);
			process = (TextView) v.findViewById(R.id.flowchart_process);
			iv = (ImageView) v.findViewById(R.id.flowchart_iv);
			v.setTag(this);
		}
	}

}
