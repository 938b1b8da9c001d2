/*
 * Shows the users who hold a role, using the title and a comma-separated name string passed as
 * intent extras by RoleActivity.
 */
package com.obnenex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.RoleDetailAdapter;

/**
 * <p>
 * Description: 角色管理--查看拥有该角色的用户
 *              </p>
 */
public class RoleDetailActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_detail);
        TextView textTitleName = (TextView) findViewById(R.id.textTitleName);
        textTitleName.setText(getIntent().getStringExtra("titlename"));
        GridView lv_topiclist = (GridView) findViewById(R.id.lv_favadd_listview);
        TextView emptyView = (TextView) findViewById(R.id.tv_role_empty);
        RoleDetailAdapter adapter = new RoleDetailAdapter(this);
        String date = getIntent().getStringExtra("roleData");
        // A null or empty string shows the empty view and hides the grid, and the adapter is never
        // attached.
        if (TextUtils.isEmpty(date)) {
            emptyView.setVisibility(View.VISIBLE);
            lv_topiclist.setVisibility(View.GONE);
        } else {
            // For example, "a,b,c" gives three entries, and a trailing comma adds no empty entry
            // because String.split drops trailing empty strings.
            String[] roleData = date.split(",");
            adapter.setList(roleData);
            lv_topiclist.setAdapter(adapter);
        }
    }
}
