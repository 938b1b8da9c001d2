/*
 * Shows the user's schedule as a list grouped by date, with title-bar buttons for search and for
 * adding an entry. Each time the screen becomes visible, getJson posts a "loadlist" request for
 * the stored uid. It parses the JSON array into ScheBean objects, and initlist flattens those into
 * one list of Item rows that mixes date headers and entries. A fresh ScheduleAdapter is built from
 * that list, and tapping an entry row opens ScheduleNewActivity in edit mode with that entry.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.ScheduleAdapter;
import com.obnenex.bean.ScheBean;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener {
    private TextView toptext, righttext, righttext2;
    private ListView sectionListView;
    private ScheduleAdapter scheduleAdapter;
    private List<Item> items;
    /**
     * Opens the editor only for ITEM rows whose bean has a non-null message; date header rows fail
     * the type check and do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Item item = (Item) ((Adapter) parent.getAdapter()).getItem(position);
            if (item.type == Item.ITEM && item.message.getMessage() != null) {
                Intent intent = new Intent(ScheduleActivity.this, ScheduleNewActivity.class);
                intent.putExtra("schedule", item.message);
                // flag 1 together with the entry and its state marks this as editing an existing
                // schedule, as opposed to the "isflag" extra used when creating one.
                intent.putExtra("flag", 1);
                intent.putExtra("state", item.message.getState());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sche);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refetches the list each time the user comes
        // back, for example after saving in ScheduleNewActivity.
        getJson();// 从网上请求数据,并解析显示
    }

    void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        righttext = (TextView) findViewById(R.id.textTitleRight);
        righttext2 = (TextView) findViewById(R.id.textTitleRight2);
        sectionListView = (ListView) findViewById(R.id.lv_contact_list);
        toptext.setText(getString(R.string.sche_text_schedule));
        righttext.setBackgroundResource(R.drawable.btn_search);
        righttext2.setBackgroundResource(R.drawable.btn_add);
        righttext.setOnClickListener(this);
        righttext2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.textTitleRight2:
                // 日程首页添加的点击事件（新建）
                Intent intent2 = new Intent(this, ScheduleNewActivity.class);
                intent2.putExtra("title", "添加日程");// ScheduleNewActivity 要显示的的title
                // A new schedule is marked by the "title" and "isflag" extras, while opening an
                // existing one passes "schedule", "flag" and "state".
                intent2.putExtra("isflag", "112");
                startActivity(intent2);
                break;
            case R.id.textTitleRight:
                intent = new Intent(this, ScheduleSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getJson() {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("ctype", "refresh");// Ctype为操作名称 refresh=刷新
        params.addBodyParameter("flag", "loadlist");
        params.addBodyParameter("uid",
                Cfg.loadStr(getApplicationContext(), "uid", ""));
        httpUtils.executePostRequest("/app/web/calendar/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog opens when the request starts and is closed in both
                        // the failure and the success callbacks.
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.closeProgressDialog();
                        Toast.makeText(ScheduleActivity.this,
                                getString(R.string.err_msg_upload),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtil.d("Sch", response.result);
                        JSONArray array = null;
                        try {
                            // The body must be a top-level JSON array; any parse or mapping
                            // exception lands in the catch below and shows the upload error,
                            // leaving the previous adapter in place.
                            array = new JSONArray(response.result);
                            List<ScheBean> bean = JSON.parseArray(array.toString(),
                                    ScheBean.class);
                            // A new adapter is built on every load instead of updating the old
                            // one, so the list reflects exactly the latest response.
                            scheduleAdapter = new ScheduleAdapter(ScheduleActivity.this,
                                    initlist(bean));
                            sectionListView.setAdapter(scheduleAdapter);
                            sectionListView.setOnItemClickListener(itemClickListener);
                        } catch (Exception e) {
                            Toast.makeText(ScheduleActivity.this,
                                    getString(R.string.err_msg_upload),
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.closeProgressDialog();
                    }
                });
    }

    /**
     * Flattens the dates into a single row list: each date adds a SECTION row titled with its
     * cal_date, followed by one ITEM row per message. A date with no messages gets one ITEM row
     * holding an empty ScheMegBean, so its header never stands alone. For example, date A with two
     * messages and date B with none gives five rows: A, item, item, B, placeholder. The result is
     * also kept in the items field.
     */
    private List<Item> initlist(List<ScheBean> beans) {
        items = new ArrayList<Item>();
        for (int i = 0; i < beans.size(); i++) {
            Item section = new Item(Item.SECTION, beans.get(i).getCal_date(), null);
            items.add(section);
            if (beans.get(i).getCal_message().size() == 0) {
                ScheMegBean bean = new ScheMegBean();
                Item item = new Item(Item.ITEM, null, bean);
                items.add(item);
            } else {
                for (int j = 0; j < beans.get(i).getCal_message().size(); j++) {
                    Item item = new Item(Item.ITEM, null, beans.get(i).getCal_message()
                            .get(j));
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * One row of the sectioned list: type selects header or entry, title is set only for headers,
     * and message is set only for entries.
     */
    public class Item {
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        public final int type;
        public final String title;
        public final ScheMegBean message;
        public int sectionPosition;
        public int listPosition;

        public Item(int type, String text, ScheMegBean item4) {
            this.type = type;
            this.title = text;
            this.message = item4;
        }
    }
}
