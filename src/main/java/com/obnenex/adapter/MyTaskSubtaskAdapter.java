/*
 * Shows subtasks, each with the manager's avatar, a title, a line with manager name and task
 * period, a completion percentage drawn as text and as a round progress view, and a bar showing
 * how much of the task's time has passed. The two indicators use opposite color scales: low
 * completion is red, while little elapsed time is green. Begin, end and now times arrive as
 * strings and are parsed as integers on every bind.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.MyTaskDetailBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.RoundLoadProgressView;

import java.util.List;

public class MyTaskSubtaskAdapter extends BaseAdapter{
	private List<MyTaskDetailBean> mList;
	private Context mContext;
	/**
	 * Replaces the backing list without notifying the view; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<MyTaskDetailBean> list) {
		mList = list;
	}
	public MyTaskSubtaskAdapter(List<MyTaskDetailBean> list, Context context) {
		super();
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
		if(convertView==null){
			// Inflating with a null parent drops the layout params from the item layout's root
			// element.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_subtask_listview, null);
			holder=new ViewHolder(convertView);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		MyTaskDetailBean bean=mList.get(position);
		//显示头像
			UtilsTool.imageload(mContext, holder.avater, bean.getManager_avatar());
		//标题
		holder.tname.setText(bean.getTname());
		//周期
		holder.time.setText(bean.getManager_name() + " 任务周期 " + "\t"+bean.getTask_time() + "天");
		//进度百分比 33%
		holder.works.setText(bean.getCompletion() + "%");
		//更改百分比的颜色和样式
		holder.rlpv_subTask.setRoundMax(100);
		//更改百分比
		holder.rlpv_subTask.setRoundProgress(bean.getCompletion());
		// Completion of 30 or less is red, 31 to 70 orange, and above 70 green; for example, 50
		// gives orange. All three colors use alpha 225.
		if(bean.getCompletion() <= 30){
			holder.works.setTextColor(Color.argb(225, 223,0,36));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 223, 0, 36));
		}else if((bean.getCompletion() > 30)&(bean.getCompletion()) <=70){
			holder.works.setTextColor(Color.argb(225, 255, 145, 70));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 255, 145, 70));
		}else if(bean.getCompletion() > 70){
			holder.works.setTextColor(Color.argb(225, 64, 174, 153));
			holder.rlpv_subTask.setRoundProgressColor(Color.argb(225, 64, 174, 153));
		}
		//更改主预览图pb_subTask的颜色
		int useTime  = Integer.parseInt(bean.getNow_time()) - Integer.parseInt(bean.getBegin_time());
		int length = Integer.parseInt(bean.getEnd_time()) -  Integer.parseInt(bean.getBegin_time());
		// The drawables are fetched again on each bind, so every row gets its own instances to set
		// on its bar.
		Drawable Red = mContext.getResources().getDrawable(R.drawable.mytask_progress_red);
		Drawable Orange = mContext.getResources().getDrawable(R.drawable.mytask_progress_orange);
		Drawable Green = mContext.getResources().getDrawable(R.drawable.mytask_progress_green);
		// Once now is past the end, the bar is pinned at 100 and shown in red.
		if (useTime > length){
			holder.progressBar.setProgress(100);
			holder.progressBar.setProgressDrawable(Red);
		}else{
			// Example: begin 100, now 160, end 300 gives 60/200, which rounds to 30 and is shown
			// in green. If begin, now and end are equal, 0f/0f is NaN, and Math.round turns it
			// into 0.
			int psize = Math.round(((float)useTime/ (float)length)*100);
			holder.progressBar.setProgress(psize);
			if( psize <= 30){
				holder.progressBar.setProgressDrawable(Green);
			}else if((psize > 30)&(psize <=70)){
				holder.progressBar.setProgressDrawable(Orange);
			}else if(psize > 70){
				holder.progressBar.setProgressDrawable(Red);
			}
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		private RoundLoadProgressView rlpv_subTask;//百分比 使用自定义组件
		private ProgressBar progressBar;//主预览图
		private ImageView avater;
		private TextView tname;//标题
		private TextView works;//百分比
		private TextView time;//周期
		
		/**
		 * The holder stores itself as the view's tag, which is how getView's else branch gets it
		 * back.
		 */
		public ViewHolder(View convertView) {
			rlpv_subTask =  (RoundLoadProgressView) convertView.findViewById(R.id.rlpv_subTask);
			progressBar=(ProgressBar) convertView.findViewById(R.id.pb_subTask);
			avater=(ImageView) convertView.findViewById(R.id.iv_subTask_headPic);
			tname=(TextView) convertView.findViewById(R.id.tv_tname);
			works=(TextView) convertView.findViewById(R.id.tv_subTask);  
			time=(TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(this);
		}
		
	}
}
