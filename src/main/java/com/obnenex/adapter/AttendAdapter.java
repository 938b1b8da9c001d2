/*
 * Binds AttendRecordBean entries to item_attend_list rows that show the time, state, optional
 * remark, address and a commute icon. The state text is black for "正常" and "未签到" and red for any
 * other value. Holders are cached through the view tag for recycled rows.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.AttendRecordBean;

import java.util.ArrayList;

public class AttendAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AttendRecordBean> mList;

	public AttendAdapter(Context context, ArrayList<AttendRecordBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; beans are read directly from mList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_attend_list, null);
			viewHolder = new ViewHolder(convertView);
			// This ViewHolder does not tag the view itself, so the tag is set here for the
			// recycled branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.time.setText(mList.get(position).getAtime());
		viewHolder.state.setText(mList.get(position).getAtime_state());
		// Empty or null remarks hide the remark view, so a recycled row does not show a previous
		// remark.
		if (!TextUtils.isEmpty(mList.get(position).getRemark())) {
			viewHolder.remark.setVisibility(View.VISIBLE);
			viewHolder.remark.setText(mList.get(position).getRemark());
		} else {
			viewHolder.remark.setVisibility(View.GONE);
		}
		// Both colours are resolved on each bind; getAtime_state must not be null for the
		// comparisons below.
		int r=mContext.getResources().getColor(R.color.red);
		int b=mContext.getResources().getColor(R.color.black);
		if (mList.get(position).getAtime_state().equals("正常")) {
			viewHolder.state.setTextColor(b);
		}else if(mList.get(position).getAtime_state().equals("未签到")){
			viewHolder.state.setTextColor(b);
		}else{
			viewHolder.state.setTextColor(r);
		}
		// Addresses with three or more comma-separated parts show only the third, e.g. "a,b,c,d"
		// gives "c"; shorter ones are shown whole.
		if(mList.get(position).getAddress().split(",").length>=3){
			viewHolder.address.setText(mList.get(position).getAddress().split(",")[2]);
		}else{
			viewHolder.address.setText(mList.get(position).getAddress());
		}
		// Commute "1" selects attendance1, and any other non-null value selects attendance2.
		if(mList.get(position).getCommute().equals("1")){
			viewHolder.iv.setBackgroundResource(R.drawable.attendance1);
		}else{
			viewHolder.iv.setBackgroundResource(R.drawable.attendance2);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView time, state, address,remark;
		private ImageView iv;

		public ViewHolder(View v) {
			time = (TextView) v.findViewById(R.id.list_attend_time);
			address = (TextView) v.findViewById(R.id.list_attend_adderss);
			state = (TextView) v.findViewById(R.id.list_attend_state);
			iv = (ImageView) v.findViewById(R.id.list_attend_iv);
			remark = (TextView) v.findViewById(R.id.list_attend_bz);
		}

	}
}
