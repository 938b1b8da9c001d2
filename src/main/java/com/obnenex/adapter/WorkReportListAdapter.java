/*
 * Turns a list of WorkReport items into list rows, where each item becomes either a gray section
 * header or a clickable name-and-count row. getView picks the mode for each item: a non-null kind
 * shows only the header text, and otherwise the header is hidden and the name and number show
 * inside the relative layout. Tapping a row compares its name with fixed labels to choose which
 * activity to start. The attendance and community labels add intent extras.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.activity.AttendStypeActivity;
import com.obnenex.activity.NewsActivity;
import com.obnenex.activity.NoticeActivity;
import com.obnenex.activity.ScheduleActivity;
import com.obnenex.activity.SnsActivity;
import com.obnenex.bean.WorkReport;
import com.obnenex.tongda.TongdaDailyActivity;

import java.util.List;

public class WorkReportListAdapter extends BaseAdapter {
	/**
	 * Keeps the list reference as given. getCount, getView and the click handler all read it, so
	 * changes to the list appear on the next refresh.
	 */
	public WorkReportListAdapter(Context context,List<WorkReport> wrBean,String year,String month ) {
		mContext = context;
		wrBeanList = wrBean;

	}

	@Override
	public int getCount() {
		// For any non-empty list this equals size(), and for an empty list it gives 0. A null list
		// throws a NullPointerException here.
		return wrBeanList.size() >= 1 ? wrBeanList.size() :0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the WorkReport at position, so position must lie in 0 to size()-1.
		return wrBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row layout is inflated only when the ListView has none to recycle. Its child views are
		// cached in a ViewHolder stored as the row's tag, and recycled rows get the holder back
		// with getTag instead of repeating findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workreport_titletextview_item, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.wr_group_title);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.wr_item_kind);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.wr_item_num);
			viewHolder.icon_arrow_grey = (ImageView) convertView.findViewById(R.id.icon_arrow_grey);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.wr_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of textView and rl, because a recycled row may come
		// from the other branch. Without this, a header could still show an old name row.
		if(wrBeanList.get(position).getKind()!=null){
			viewHolder.textView.setVisibility(View.VISIBLE);
			viewHolder.rl.setVisibility(View.GONE);
			// The null check above keeps toString from being called on a null kind. Appending ""
			// only makes the value a String.
			viewHolder.textView.setText(wrBeanList.get(position).getKind()
					.toString() + "");
			viewHolder.textView.setBackgroundResource(R.color.gray2);
		}else{
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.rl.setVisibility(View.VISIBLE);
			// In this branch name and num must both be non-null, because toString is called on
			// each of them.
			viewHolder.tvName.setText(wrBeanList.get(position).getName()
					.toString() + "");
			viewHolder.tvNum.setText(wrBeanList.get(position).getNum()
					.toString() + "");
		}
		// A new listener is built on each bind. It captures the final position and reads the item
		// from the list when the click happens, not when the row is bound.
		android.view.View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The labels are checked in order with equals on the item name, so a null name
				// throws here. The first match sets the target activity.
				if (wrBeanList.get(position).getName().equals("公告数")) {
					intent.setClass(mContext, NoticeActivity.class);
				} else if (wrBeanList.get(position).getName()
						.equals("日程数")) {
					intent.setClass(mContext, ScheduleActivity.class);
				}
				else if (wrBeanList.get(position).getName()
						.equals("工作日志数")) {
					intent.setClass(mContext, TongdaDailyActivity.class);
				}
				 else if (wrBeanList.get(position).getName().equals("新闻数")) {
					intent.setClass(mContext, NewsActivity.class);
				} else if (wrBeanList.get(position).getName().equals("正常考勤")) {
					intent.setClass(mContext, AttendStypeActivity.class);
					// The isAttend extra tells the three attendance labels apart as "1", "2" and
					// "3", and each also passes the item's url to AttendStypeActivity.
					intent.putExtra("isAttend", "1");
					intent.putExtra("url", wrBeanList.get(position).getUrl());
				} else if (wrBeanList.get(position).getName().equals("未考勤")) {
					intent.setClass(mContext, AttendStypeActivity.class);
					intent.putExtra("url", wrBeanList.get(position).getUrl());
					intent.putExtra("isAttend", "2");
				} else if (wrBeanList.get(position).getName().equals("异常考勤")) {
					intent.setClass(mContext, AttendStypeActivity.class);
					intent.putExtra("url", wrBeanList.get(position).getUrl());
					intent.putExtra("isAttend", "3");
				} else if (wrBeanList.get(position).getName().equals("社区动态")) {
					intent.setClass(mContext, SnsActivity.class);
					// The community label passes the boolean extra top set to true to SnsActivity.
					intent.putExtra("top", true);
				}
				mContext.startActivity(intent);
			}
		};
		// Only rl gets the listener, and header rows hide rl, so only name rows respond to taps.
		viewHolder.rl.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Holds the child views found once for a row. It is attached to that row with setTag.
	 */
	class ViewHolder {
		TextView textView;
		TextView tvName;
		TextView tvNum;
		ImageView icon_arrow_grey;
		RelativeLayout rl;
	}

	private Context mContext;
	private List<WorkReport> wrBeanList;

}
