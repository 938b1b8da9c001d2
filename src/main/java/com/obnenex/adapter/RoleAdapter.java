/*
 * Lists roles as swipeable rows, each showing a number, a name and a member count read from a map.
 * The host receives delete and member-edit taps through RoleDataItemCallBack, identified by
 * position. Tapping the role itself opens RoleAddActivity for a result on the hosting activity.
 * The adapter never changes its data list, so any removal after a delete tap is left to the host.
 */
package com.obnenex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.R;
import com.obnenex.activity.RoleAddActivity;
import com.obnenex.view.swipe.BaseSwipeAdapter;

import java.util.List;
import java.util.Map;

//角色条目里面的adapter
public class RoleAdapter extends BaseSwipeAdapter {

    private RoleDataItemCallBack roleDataItemCallBack;
    private Activity mContext;
    /**
     * Each map must contain pno, pname, count, delete and priv_id. A missing key makes toString
     * throw when the row is bound or tapped.
     */
    private List<Map<String, Object>> data;
    /**
     * These views are reassigned on every fillValues call, so they always refer to the last row
     * bound.
     */
    private TextView number, name, count;

    public RoleAdapter(Activity mContext, List<Map<String, Object>> data, RoleDataItemCallBack roleDataItemCallBack) {
        this.mContext = mContext;
        this.data = data;
        this.roleDataItemCallBack = roleDataItemCallBack;
    }

    @Override
    public int getCount() {
        // Both branches yield data.size().
        return data.size() == 0 ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.rolelist;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        return mContext.getLayoutInflater().inflate(R.layout.item_rolelview_list, parent, false);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        /**
         * 删除某一条数据
         */
        convertView.findViewById(R.id.rolelist_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // "0" marks a deletable role and passes its position to the host. "1" shows a
                // refusal toast. Any other value does nothing.
                if (data.get(position).get("delete").toString().equals("0")) {
                    roleDataItemCallBack.getDeletePosition(position);
                } else if (data.get(position).get("delete").toString().equals("1")) {
                    Toast.makeText(mContext, "此角色不能删除", Toast.LENGTH_SHORT).show();
                }
            }
        });


        /**
         * 进入该角色的详细信息页面
         */
        convertView.findViewById(R.id.xrole_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, RoleAddActivity.class);//携带的数据如下
                intent.putExtra("pno", data.get(position).get("pno").toString());
                intent.putExtra("pname", data.get(position).get("pname").toString());
                intent.putExtra("priv_id", data.get(position).get("priv_id").toString());
                // Request code 1 makes the result come back to this activity's onActivityResult
                // when RoleAddActivity finishes.
                mContext.startActivityForResult(intent, 1);
            }
        });

        /**
         * 进入该角色包含的用户的编辑页面
         */
        convertView.findViewById(R.id.xrole_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleDataItemCallBack.getEditDataCB(position);
            }
        });

        number = (TextView) convertView.findViewById(R.id.xrole_number);
        name = (TextView) convertView.findViewById(R.id.xrole_name);
        count = (TextView) convertView.findViewById(R.id.xrole_count);
        number.setText((data.get(position).get("pno")).toString());
        name.setText((data.get(position).get("pname")).toString());
        // For example, a count of 5 is shown as 共5人.
        count.setText("共" + (data.get(position).get("count")).toString() + "人");
    }

    /**
     * Implemented by the host so it can act on rows by position, since the adapter itself only
     * reads the data.
     */
    public interface RoleDataItemCallBack {
        void getDeletePosition(int position);//传入要删除的item的位置

        void getEditDataCB(int position);//传入当前点击到的item的位置

        int getEditPosition();//获取当前点击到的item的位置
    }
}
