/*
 * Hosts one of two task fragments in the R.id.fm container, chosen by the "mytask" extra. "0"
 * shows TaskOverFragment under "已完成任务" and hides the "新建" button, while "1" shows TaskListFragment
 * under "我的任务" with the button visible. The button opens MyTaskEditActivity.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.fragment.TaskListFragment;
import com.obnenex.fragment.TaskOverFragment;

public class TaskActivity extends BaseActivity {
    TextView title, right;
    private String task = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        // initView must run first because both branches change the visibility of right.
        initView();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        task = getIntent().getStringExtra("mytask");
        title = (TextView) findViewById(R.id.textTitleName);
        // The "mytask" extra must be present; any value other than "0" or "1" leaves the container
        // empty and the title unset.
        if (task.equals("0")) {
            title.setText("已完成任务");
            TaskOverFragment fm1 = new TaskOverFragment();
            right.setVisibility(View.GONE);
            transaction.replace(R.id.fm, fm1);
            transaction.commit();
        } else if (task.equals("1")) {
            title.setText("我的任务");
            right.setVisibility(View.VISIBLE);
            TaskListFragment fm1 = new TaskListFragment();
            transaction.replace(R.id.fm, fm1);
            transaction.commit();
        }
    }

    /**
     * Sets the right title view's text to "新建" and makes it open MyTaskEditActivity without
     * expecting a result.
     */
    private void initView() {
        right = (TextView) findViewById(R.id.textTitleRight2);
        right.setText("新建");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TaskActivity.this, MyTaskEditActivity.class);
                startActivity(intent);
            }
        });
    }
}
