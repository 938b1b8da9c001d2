/*
 * Lists company work-report rows of two kinds. A WorkReport with a non-null kind is a group header
 * that shows only that kind. Every other row shows a name and a count with an arrow. The click
 * handler ignores headers. For item rows it picks the activity to open by matching the row name
 * against fixed labels, and adds extras such as a url or a top flag for some targets. Rows are
 * recycled through ViewHolder, so the three text views are hidden before each bind.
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
import com.obnenex.activity.NewsActivity;
import com.obnenex.activity.NoticeActivity;
import com.obnenex.activity.ScheduleActivity;
import com.obnenex.activity.SnsActivity;
import com.obnenex.activity.WebActivity;
import com.obnenex.bean.WorkReport;
import com.obnenex.tongda.TongdaDailyActivity;

import java.util.List;

public class WorkReportCompanyAdapter extends BaseAdapter {
	private List<WorkReport> wrCompanyBean;
	private Context mContext;

	public WorkReportCompanyAdapter(Context mContext, List<WorkReport> wrCompanyBean) {
		super();
		this.mContext = mContext;
		this.wrCompanyBean = wrCompanyBean;
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields 0.
		return wrCompanyBean.size() >= 1 ? wrCompanyBean.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return wrCompanyBean.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workreport_company, null);

			vh.textView = (TextView) convertView.findViewById(R.id.cwr_group_title);
			vh.tvName = (TextView) convertView.findViewById(R.id.cwr_item_kind);
			vh.tvNum = (TextView) convertView.findViewById(R.id.cwr_item_num);
			vh.icon_arrow_grey = (ImageView) convertView.findViewById(R.id.cicon_arrow_grey);
			vh.rl = (RelativeLayout) convertView.findViewById(R.id.c_rl);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Hiding all three first stops a recycled row from keeping views that belonged to the
		// other row kind.
		vh.tvName.setVisibility(View.GONE);
		vh.tvNum.setVisibility(View.GONE);
		vh.textView.setVisibility(View.GONE);
		// A non-null kind marks a header row.
		if (wrCompanyBean.get(position).getKind() != null) {// 综合数据
			vh.textView.setVisibility(View.VISIBLE);
			vh.textView.setText(new StringBuilder("").append(wrCompanyBean.get(position).getKind().toString()).toString());
			vh.textView.setBackgroundResource(R.color.gray2);
		} else {
			vh.tvName.setVisibility(View.VISIBLE);
			vh.icon_arrow_grey.setImageResource(R.drawable.icon_arrow_grey);
			vh.tvNum.setVisibility(View.VISIBLE);
			// For item rows, name and num must be non-null, or toString throws.
			vh.tvName.setText(new StringBuilder("").append(wrCompanyBean.get(position).getName().toString()).toString());
			vh.tvNum.setText(new StringBuilder("").append(wrCompanyBean.get(position).getNum().toString()).toString());

		}
		// A new listener is built on each bind. It reads the list at click time using the captured
		// position.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Header rows have no target, so a tap on one does nothing.
				if (wrCompanyBean.get(position).getKind() != null) {
					return;
				}
				Intent intent = new Intent();
				// Targets are chosen by exact string equality with fixed labels, so the row name
				// must match a label character for character.
				if (wrCompanyBean.get(position).getName().equals("考勤统计")) {
					
					intent.setClass(mContext, WebActivity.class);
					// The attendance row opens WebActivity with a fixed id, a title and the row's
					// own url.
					intent.putExtra("aid", "00000011");
					intent.putExtra("title", "考勤统计");
					intent.putExtra("url", wrCompanyBean.get(position).getUrl());
				} else if (wrCompanyBean.get(position).getName().equals("公告数")) {
					intent.setClass(mContext, NoticeActivity.class);

				} else if (wrCompanyBean.get(position).getName().equals("日程数")) {
					intent.setClass(mContext, ScheduleActivity.class);
				} else if (wrCompanyBean.get(position).getName().equals("工作日志数")) {
					intent.setClass(mContext, TongdaDailyActivity.class);
				} else if (wrCompanyBean.get(position).getName().equals("新闻数")) {
					intent.setClass(mContext, NewsActivity.class);
				} else if (wrCompanyBean.get(position).getName().equals("社区动态")) {
					intent.setClass(mContext, SnsActivity.class);
					// Only the community target receives the extra "top" set to true.
					intent.putExtra("top", true);
				}
				mContext.startActivity(intent);
			}
		};
		// The listener is set on the row's RelativeLayout, so a tap anywhere on the row triggers
		// it.
		vh.rl.setOnClickListener(onClickListener);
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		TextView tvName;
		TextView tvNum;
		ImageView icon_arrow_grey;
		RelativeLayout rl;
	}

}
