/*
 * Lets the user choose working weekdays. The "week" extra is read as comma-separated day numbers,
 * 1 for Monday through 7 for Sunday, into isSelected, a map keyed 1 to 7 that the list adapter
 * also reads. Taps toggle a day but refuse to leave none selected. Back or the title back button
 * returns the chosen numbers as a comma string in a Bundle.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendWeekAdapter;
import com.obnenex.utils.AppManager;

import java.util.HashMap;

public class AttendWorkActivity extends BaseActivity {
    private TextView textTitleName;
    private ListView lv_week;
    /**
     * Keys 1 to 7 match weekDays indexes 0 to 6; the adapter receives this same map, so changes
     * show after notifyDataSetChanged.
     */
    public HashMap<Integer, Boolean> isSelected;
    private String weekDays[] = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
            "星期日" };
    private AttendWeekAdapter weekAdapter;
    private StringBuffer weeksBuffer = new StringBuffer();
    private String weeks;
    private String[] week;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        init();
        setData();
        weekAdapter = new AttendWeekAdapter(AttendWorkActivity.this,
                weekDays, isSelected);
        lv_week.setAdapter(weekAdapter);
        lv_week.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // List positions start at 0 while map keys start at 1, hence pos + 1.
                isSelected.put(pos + 1, !isSelected.get(pos + 1));
                int num = 0;
                for (int i = 1; i < 8; i++) {
                    if (isSelected.get(i)) {
                        num++;
                    }
                }
                // 判断选择天数是否大于0，如果大于0，说明至少选择了一个星期数
                if (num > 0) {
                    weekAdapter.notifyDataSetChanged();
                } else {
                    // Reverts the toggle just made when it left zero days selected, so at least
                    // one day always stays chosen.
                    isSelected.put(pos + 1,
                            isSelected.get(pos + 1) ? false : true);
                    Toast.makeText(getApplicationContext(), "至少要选择一个哦！", Toast.LENGTH_SHORT)
                            .show();
                    weekAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void init() {
        textTitleName = (TextView) findViewById(R.id.textTitleName);
        lv_week = (ListView) findViewById(R.id.lv_favadd_listview);
    }

    @SuppressLint("UseSparseArrays")
    private void setData() {
        textTitleName.setText("选择日期");
        isSelected = new HashMap<Integer, Boolean>();
        weeks = getIntent().getStringExtra("week");
        // The "week" extra is required. Empty entries are skipped, so "1,3," selects Monday and
        // Wednesday; a non-numeric entry throws.
        week = weeks.split(",");
        // 设置星期是否被选中
        for (int i = 1; i < 8; i++) {
            isSelected.put(i, false);
            for (int j = 0; j < week.length; j++) {
                if (!TextUtils.isEmpty(week[j])) {
                    if (i == Integer.parseInt(week[j])) {
                        isSelected.put(i, true);
                    }
                }
            }
        }
    }
    /**
     * Both back paths return the selection instead of simply closing.
     */
    @Override
    public void back(View v) {
        getWeek();
    }
    @Override
    public void onBackPressed() {
        getWeek();
    }
    // 解析选择的星期几，并回传到设置中设置
    private void getWeek() {
        // The map always holds keys 1 to 7, so this walks every day in order.
        for (int i = 1; i < isSelected.values().size() + 1; i++) {
            if (isSelected.get(i)) {
                weeksBuffer.append(i + ",");
            }
        }
        // Drops the trailing comma, so days 1, 3 and 5 give "1,3,5"; with nothing appended the
        // buffer stays empty.
        if (!TextUtils.isEmpty(weeksBuffer)) {
            weeksBuffer.deleteCharAt(weeksBuffer.length() - 1);
        }
        Intent i = new Intent(AttendWorkActivity.this,
                AttendSettingsDetailActivity.class);
        Bundle b = new Bundle();
        // The caller must read "weekBuffer" from the Bundle stored under "bean", not directly from
        // the intent.
        b.putString("weekBuffer", weeksBuffer.toString());
        i.putExtra("bean", b);
        setResult(RESULT_OK, i);
        AppManager.getAppManager().finishActivity(AttendWorkActivity.this);
    }
}
