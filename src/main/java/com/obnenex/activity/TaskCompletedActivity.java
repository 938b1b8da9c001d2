/*
 * Always shows TaskListFragment in the R.id.fm container, under the title "已完成任务". Tapping the
 * right title view opens MyTaskEditActivity, and that view keeps the text its layout gives it
 * because nothing here sets it.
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

public class TaskCompletedActivity extends BaseActivity {
    TextView title, right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        initView();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        TaskListFragment fm1 = new TaskListFragment();
        transaction.replace(R.id.fm, fm1);
        transaction.commit();

    }

    /**
     * Reads no intent extras, so the title and the fragment are the same on every launch.
     */
    private void initView() {

        title = (TextView) findViewById(R.id.textTitleName);
        right = (TextView) findViewById(R.id.textTitleRight2);
        title.setText("已完成任务");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TaskCompletedActivity.this, MyTaskEditActivity.class);
                startActivity(intent);
            }
        });
    }
}
