/*
 * Shows one swipeable row for a linked app: its icon and name from an IconBean, a value string,
 * and a delete area revealed by swiping. The swipe base class calls generateView to inflate the
 * row and fillValues to bind it. A click on the delete area closes the swipe and reports to the
 * MyOnItemClick callback.
 */
package com.obnenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.bean.IconBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.swipe.BaseSwipeAdapter;
import com.obnenex.view.swipe.ZSwipeItem;

public class ScheduleGappAdapter extends BaseSwipeAdapter {
    private Context context;
    private MyOnItemClick myOnItemClick;
    private LayoutInflater inflater;
    private IconBean iconBean;
    private String gapp_name;
    private Boolean hideDelete;

    public ScheduleGappAdapter(IconBean iconBean, String gapp_name, Context context, Boolean hideDelete, MyOnItemClick myOnItemClick) {
        this.iconBean = iconBean;
        this.gapp_name = gapp_name;
        this.hideDelete = hideDelete;
        this.myOnItemClick = myOnItemClick;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is always exactly one row, so position is 0 in every callback.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself because there is no backing list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the ZSwipeItem inside item_sche_gapplist that the base class drives.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        // Inflated against the parent to get layout params but not attached; binding is left to
        // fillValues.
        View v = inflater.inflate(R.layout.item_sche_gapplist, viewGroup, false);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
        LinearLayout del = (LinearLayout) convertView.findViewById(R.id.ll_sche_del);
        // This only hides the delete area. Its listener is still set below, and nothing here makes
        // it visible again.
        if(hideDelete){
           del.setVisibility(View.GONE);
        }

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeItem.close();
                // The swipe is closed before the callback runs; 1 is the action code passed along
                // with the position.
                myOnItemClick.onItemClick(position, 1);
            }
        });

        ImageView iv_sche_gappicon = (ImageView) convertView.findViewById(R.id.iv_sche_gappicon);
        TextView tv_sche_gappname = (TextView) convertView.findViewById(R.id.tv_sche_gappname);
        TextView tv_sche_gappvalue = (TextView) convertView.findViewById(R.id.tv_sche_gappvalue);
        UtilsTool.imageload(context, iv_sche_gappicon, iconBean.getPic());
        tv_sche_gappname.setText(iconBean.getName());
        tv_sche_gappvalue.setText(gapp_name);


    }
}
