/*
 * Renders a schedule list whose rows are either date headers (type 1) or entries under them (type
 * 0), reusing row views through a holder kept in each view's tag. Header rows turn their date
 * string into a relative label. Entry rows show the message with a personal or work icon and its
 * start and end times, or a placeholder when the message is empty. Every row's add button opens
 * ScheduleNewActivity with a suggested start and end time, which are computed on click and kept in
 * two fields shared by all rows.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.activity.ScheduleActivity;
import com.obnenex.activity.ScheduleNewActivity;
import com.obnenex.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends BaseAdapter {

    /**
     * Held by reference, so getCount and getItem read the caller's list as it is at each call.
     */
    private List<ScheduleActivity.Item> item;
    private Context context;

    /**
     * Shared by the add listeners of all rows and overwritten on each header click, so values
     * persist from one click to the next.
     */
    String begintime, endtime;

    public ScheduleAdapter(Context context, List<ScheduleActivity.Item> item) {
        super();
        this.context = context;
        this.item = item;

    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public ScheduleActivity.Item getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the slot and not the item.
        return position;
    }

    @Override
    public View getView(int position, View converview, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its children; a recycled row gets its holder
        // back from the tag.
        if (converview == null) {

            holder = new ViewHolder();
            converview = View.inflate(context, R.layout.item_sche_list, null);
            holder.layout = (LinearLayout) converview.findViewById(R.id.ll_sche_linear);
            holder.layout2 = (LinearLayout) converview.findViewById(R.id.ll_sche_linear2);
            holder.icon = (ImageView) converview.findViewById(R.id.iv_sche_icon);
            holder.icon2 = (ImageView) converview.findViewById(R.id.tv_sche_icon);
            holder.mtitle = (TextView) converview.findViewById(R.id.tv_sche_mtitle);
            holder.mtitle2 = (TextView) converview.findViewById(R.id.tv_sche_mytitle);
            holder.time = (TextView) converview.findViewById(R.id.tv_sche_time);
            holder.title = (TextView) converview.findViewById(R.id.tv_sche_title);
            holder.add2 = (ImageView) converview.findViewById(R.id.tv_sche_add);
            converview.setTag(holder);

        } else {
            holder = (ViewHolder) converview.getTag();
        }
        // Shadows the list field for the rest of getView and for the click listener below.
        final ScheduleActivity.Item item = this.getItem(position);
        if(item.type==1){
            holder.layout.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.VISIBLE);
            // Both dates are parsed at day precision, so the difference counts whole days; the
            // current time is formatted and re-parsed to drop the time of day.
            Date date1 = DateUtils.stringToDate(item.title, "yyyy-MM-dd");
            Date date2 = DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd");
            int day = DateUtils.daysBetween(date1, date2);
            // Differences of 0, -1 and -2 are shown as today, tomorrow and the day after; any
            // other value shows the raw yyyy-MM-dd title.
            if(day==0){
                holder.title.setText("今天");
            }else if(day==-1){
                holder.title.setText("明天");
            }else if(day==-2){
                holder.title.setText("后天");
            }else {
                holder.title.setText(item.title);
            }
        }else if(item.type==0){
            holder.layout.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            // An entry with empty message text stands for a date with nothing planned. Its icon is
            // made INVISIBLE so the space stays, and the text says there is no schedule.
            if (!TextUtils.isEmpty(item.message.getMessage())) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon2.setVisibility(View.VISIBLE);
                // Only a type equal to the personal label, ignoring case, gets the personal icon;
                // every other type gets the work icon.
                if (item.message.getDtype().equalsIgnoreCase("个人")) {
                    holder.icon.setBackgroundResource(R.drawable.daily_self);

                } else {
                    holder.icon.setBackgroundResource(R.drawable.daily_work);
                }

                holder.mtitle.setVisibility(View.VISIBLE);
                holder.mtitle.setText(item.message.getMessage());
                holder.mtitle2.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText("开始:" + item.message.getBegin_time() + "  结束:" + item.message.getEnd_time());
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.icon2.setVisibility(View.GONE);
                holder.mtitle.setVisibility(View.GONE);
                holder.mtitle2.setVisibility(View.VISIBLE);
                holder.mtitle2.setText("暂无日程安排");
                holder.time.setVisibility(View.GONE);
            }
        }


        // Set on every bind so that a recycled row's button acts on the current row's item.
        holder.add2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //日期为今天时有两种情况：1.小于当日的21点。2.大于等于21点
                //1.：下一个小时开始，默认日程安排时长为2个小时
                //2.：默认为第二天的10点到12点
                //其他日期默认为该日的10点到12点

                if(item.type==1){
                    Date date1 = DateUtils.stringToDate(item.title, "yyyy-MM-dd");
                    Date date2 = DateUtils.stringToDate(DateUtils.getNowDate("yyyy-MM-dd"), "yyyy-MM-dd");
                    int day = DateUtils.daysBetween(date1, date2);
                    // Example for today: at 14:xx begintime becomes the date plus 15:00:00 and
                    // endtime the date plus 17:00:00. From 21:00 on, the slot moves to tomorrow
                    // from 10:00 to 12:00, so the end hour never passes 23.
                    if(day==0){
                        if(Integer.parseInt(DateUtils.getNowDate("HH"))<21) {
                            begintime = DateUtils.getNowDate("yyyy-MM-dd") + " " + String.valueOf((Integer.parseInt(DateUtils.getNowDate("HH")) + 1)) + ":00:00";//下一个小时
                            endtime = DateUtils.getNowDate("yyyy-MM-dd") + " " + String.valueOf((Integer.parseInt(DateUtils.getNowDate("HH")) + 3)) + ":00:00";//间隔2个小时
                        }else {

                            // Calendar.add rolls over the month and the year, so the last day of a
                            // month yields the first day of the next.
                            Calendar tomorrow = Calendar.getInstance();
                            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                            String nextDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tomorrow.getTime());
                            begintime = nextDay + " 10:00:00";//第二天10点
                            endtime = nextDay + " 12:00:00";//间隔2个小时

                        }
                    }else {

                        begintime = item.title + " 10:00:00";//该日10点
                         endtime = item.title + " 12:00:00";//间隔2个小时

                    }


                }

                // For type 0 rows the fields are not reassigned, so the extras carry the times
                // from the last header click, or null before any such click; isflag "12" and the
                // add-schedule title are sent as fixed values.
                context.startActivity(new Intent(context, ScheduleNewActivity.class).putExtra("begintime", begintime).putExtra("endtime", endtime).putExtra("isflag", "12").putExtra("title", "添加日程"));

            }
        });

        return converview;
    }

    /**
     * Caches the child views of one row and is stored as that row's tag.
     */
    class ViewHolder {

        private LinearLayout layout,layout2;
        private ImageView icon,icon2;
        private TextView mtitle, mtitle2;
        private TextView time;
        private TextView title;
        private ImageView add2;

    }



}
