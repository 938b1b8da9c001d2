/*
 * Lists today's tasks, each with an avatar, a name, a round view of the completion percent and a
 * bar of elapsed time against the planned period. The list starts null and is supplied through
 * setList, which also redraws. The plan bar is computed from begin, now and end values parsed from
 * strings as integers, so non-numeric values throw NumberFormatException.
 */
package com.obnenex.adapter;

import android.annotation.SuppressLint;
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
import com.obnenex.bean.TaskBean;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.RoundLoadProgressView;

import java.util.List;

public class TodayTaskAdapter extends BaseAdapter{
    private Context context;
    private List<TaskBean> list;
    
    /**
     * Replaces the list reference and redraws; passing null empties the view.
     */
    public void setList(List<TaskBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}




	public TodayTaskAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is null until setList is called, and that counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_todayworks_task, null);
           // The holder's constructor finds the child views and sets itself as the tag.
           holder = new ViewHolder (convertView) ;
        }else {
        	holder = (ViewHolder) convertView.getTag();
		}
		final TaskBean bean = list.get(position);
		
		UtilsTool.imageload(context, holder.avater, bean.getAvatar());
		holder.tname.setText(bean.getTname());
		// Appending an empty string turns the int into text.
		holder.works.setText(bean.getCompletion()+"");
		holder.rlpv_myWorks.setRoundMax(100);
		holder.rlpv_myWorks.setRoundProgress(bean.getCompletion());
		// Three bands, up to 30, 31 to 70 and above 70, each give their own colour to the round
		// view and the number text.
		if (bean.getCompletion() <= 30) {
			holder.rlpv_myWorks.setRoundProgressColor(Color.argb(225, 223, 0, 36));
			holder.works.setTextColor(Color.argb(225, 223, 0, 36));
		}else if(bean.getCompletion() >30 && bean.getCompletion()<=70){
			holder.rlpv_myWorks.setRoundProgressColor(Color.argb(225, 255, 145, 70));
			holder.works.setTextColor(Color.argb(225, 255, 145, 70));
		}else if(bean.getCompletion() >70){
			holder.rlpv_myWorks.setRoundProgressColor(Color.argb(225, 64, 174, 153));
			holder.works.setTextColor(Color.argb(225, 64, 174, 153));
		}else {
			holder.rlpv_myWorks.setRoundProgressColor(Color.argb(225, 64, 174, 153));
			holder.works.setTextColor(Color.argb(225, 64, 174, 153));
		}
		holder.hastime.setText(bean.getManager_name()+" 任务周期 " +"\t"+bean.getTask_time()+"天");
		// The round view is set again here, so its final colour is today_bule on every row; only
		// the number text keeps the band colour.
		holder.rlpv_myWorks.setRoundMax(100);
		holder.rlpv_myWorks.setRoundProgress(bean.getCompletion());
		holder.rlpv_myWorks.setRoundProgressColor(context.getResources().getColor(R.color.today_bule));
		
		//计划进度：0%-30%绿色，30%-70%橙色，70%以上或超期红色
		int useTime = Integer.parseInt(bean.getNow_time())-Integer.parseInt(bean.getBegin_time());//当前进行的时间
		int taskTime = Integer.parseInt(bean.getEnd_time())-Integer.parseInt(bean.getBegin_time());//任务的周期
		// The drawables are loaded fresh on each bind, and the chosen one replaces the bar's
		// progress drawable.
		Drawable mytask_red = context.getResources().getDrawable(R.drawable.mytask_progress_red);
		Drawable mytask_orange = context.getResources().getDrawable(R.drawable.mytask_progress_orange);
		Drawable mytask_green = context.getResources().getDrawable(R.drawable.mytask_progress_green);
		
		// When elapsed time exceeds the period, the bar is full and uses mytask_progress_red.
		if(useTime > taskTime){
			holder.progressBar.setProgress(100);
			holder.progressBar.setProgressDrawable(mytask_red);
		}else {
			
			// Example: begin 100, end 110 and now 107 give 7 / 10 * 100 = 70, which is orange; now
			// 103 gives 30, which is green. If begin, end and now are equal, 0 / 0 is NaN,
			// Math.round returns 0 and the bar is green.
			int psize = Math.round((float)useTime/(float)taskTime*100);
			holder.progressBar.setProgress(psize);
			
			if (psize <= 30) {
				holder.progressBar.setProgressDrawable(mytask_green);
			}else if (psize > 30 && psize <= 70) {
				holder.progressBar.setProgressDrawable(mytask_orange);
			}else if (psize > 70) {
				holder.progressBar.setProgressDrawable(mytask_red);
			}else {
				holder.progressBar.setProgressDrawable(mytask_red);
			}
		}
		
		 
        return convertView;
    }
    
    class ViewHolder {
		
    	private RoundLoadProgressView rlpv_myWorks;
    	private ProgressBar progressBar;
    	private ImageView avater;
    	private TextView tname;
    	private TextView works;
    	private TextView hastime;

		/**
		 * Looks up each child once and tags the row with this holder, so getView can read it back
		 * when the row is recycled.
		 */
		public ViewHolder(View convertView) {
			//我的进度
			rlpv_myWorks = (RoundLoadProgressView) convertView.findViewById(R.id.rlpv_myWorks);
			//项目计划
			progressBar = (ProgressBar) convertView.findViewById(R.id.pb_myWorks);
			//项目名称上的头像
			avater = (ImageView) convertView.findViewById(R.id.iv_myWorks_headPic);
			//项目名称
			tname = (TextView) convertView.findViewById(R.id.tv_myWorks_title);
			//我的进度数值
			works = (TextView) convertView.findViewById(R.id.tv_tname);
			//负责人与任务周期
			hastime = (TextView) convertView.findViewById(R.id.tv_myWorks_detail);
			convertView.setTag(this);
		}
		
	}
}
