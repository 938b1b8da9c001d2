/*
 * Binds FlowChartBean steps to two row layouts, chosen by getItemViewType, with a separate holder
 * class for each. Beans without audio get a message row with step, process, handler, state, time
 * and an optional review opinion. Beans with audio get a voice row that shows the part of the
 * audio field after its first pipe.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.FlowChartBean;

import java.util.ArrayList;

public class ApplyForMoreVoiceAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FlowChartBean> chartBeans;

	public ApplyForMoreVoiceAdapter(Context context,
			ArrayList<FlowChartBean> chartBeans) {
		this.mContext = context;
		this.chartBeans = chartBeans;
	}

	@Override
	public int getCount() {
		return chartBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView pass back only convertViews of the same layout, so each
		// getTag cast gets the matching holder class.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Empty or null audio means a message row (type 0); any other value means a voice row
		// (type 1).
		return TextUtils.isEmpty(chartBeans.get(position).getAudio()) ? 0 : 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_flowchart_meassage, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The step number comes from the bean's own step field, not the row position.
			holder.step.setText("第" + chartBeans.get(position).getStep() + "步:");
			if (chartBeans.get(position).getCur_app().split("\\|").length >= 2) {
				holder.process.setText(chartBeans.get(position).getCur_app()
						.split("\\|")[1]);
			} else {
				holder.process.setText(chartBeans.get(position).getCur_app());
			}
			// Pipe-separated values show their second part, e.g. "a|b" shows "b"; values without a
			// pipe are shown whole.
			if (chartBeans.get(position).getCur_app_user().split("\\|").length >= 2) {
				holder.name.setText(chartBeans.get(position).getCur_app_user()
						.split("\\|")[1]);
			} else {
				holder.name.setText(chartBeans.get(position).getCur_app_user());
			}
			// State "0" means in progress and clears the time. Any other state shows as
			// transferred, with the update time in parentheses, e.g. utime "a|b" gives "(b)". The
			// state must not be null.
			if (chartBeans.get(position).getState().equals("0")) {
				holder.state.setText("处理中");
				holder.time.setText("");
			} else {
				holder.state.setText("已转交");
				if (chartBeans.get(position).getUtime().split("\\|").length >= 2) {
					holder.time.setText("("
							+ chartBeans.get(position).getUtime()
									.split("\\|")[1] + ")");
				} else {
					holder.time.setText("("
							+ chartBeans.get(position).getUtime() + ")");
				}
			}
			//设置审核意见
			if (!TextUtils.isEmpty(chartBeans.get(position).getView())) {
				// The opinion block is hidden when the text is empty or null, so a recycled row
				// does not keep an old opinion.
				holder.idea_ll.setVisibility(View.VISIBLE);
				holder.idea_tv.setText(chartBeans.get(position).getView());
			} else {
				holder.idea_ll.setVisibility(View.GONE);
			}
			
		} else if (getItemViewType(position) == 1) {
			ViewHolder1 holder1;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flowchart_voice, null);
				holder1 = new ViewHolder1(convertView);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			
			// Assumes audio holds at least one pipe; the part after the first one is shown with a
			// closing ” mark, e.g. "a|12" gives 12”.
			holder1.record_tv.setText(chartBeans.get(position).getAudio()
					.split("\\|")[1]
					+ "”");
			// Each voice row is reset to the same ad0 drawable on bind.
			holder1.record_iv.setBackgroundResource(R.drawable.ad0);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView name, step, time, state, process,idea_tv;
		private LinearLayout idea_ll;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.flowchart_msg_name);
			step = (TextView) v.findViewById(R.id.flowchart_msg_step);
			time = (TextView) v.findViewById(R.id.flowchart_msg_time);
			state = (TextView) v.findViewById(R.id.flowchart_msg_state);
			process = (TextView) v.findViewById(R.id.flowchart_msg_process);
			idea_ll=(LinearLayout) v.findViewById(R.id.flowchart_msg_ll_idea);
			idea_tv=(TextView) v.findViewById(R.id.flowchart_msg_idea);
			v.setTag(this);
		}
	}
	class ViewHolder1 {
		private ImageView record_iv;
		private TextView record_tv;

		public ViewHolder1(View v) {
			record_iv = (ImageView) v
					.findViewById(R.id.flowchart_msg_record_iv);
			record_tv = (TextView) v
					.findViewById(R.id.flowchart_msg_record_tv);
			v.setTag(this);
		}
	}
}
