/*
 * Lists the attendance setting groups fetched from the server and either opens a group for editing
 * or hands the chosen group back, depending on the caller. The "type" extra sets caller: 0, which
 * is also the value when the extra is missing, shows the add button and opens
 * AttendSettingsDetailActivity for a tapped group, while 1 hides the add button and returns the
 * group's sid and title with result code 101. The list is fetched again in every onResume, so
 * groups added or edited on the detail screen appear on return.
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendSettingsAdapter;
import com.obnenex.bean.AttendSettingListBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 考勤分组设定
 *
 */
public class AttendSettingsActivity extends BaseActivity {

    private TextView addNewSettings,title;
    private ListView groupList;
    private AttendSettingsAdapter adapter;
    private Context mContext;
    private List<AttendSettingListBean> mList;
    /**
     * This initial value is always replaced in onCreate.
     */
    private int caller = 1;								//0 默认考勤设置进入，1 为添加人员 选择分组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_settings);
        mContext = AttendSettingsActivity.this;
        initViews();

        caller = getIntent().getIntExtra("type", 0);

        if(caller==1){
            addNewSettings.setVisibility(View.GONE);
        }else{
            addNewSettings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
    private void initViews() {
        title = (TextView)findViewById(R.id.textTitleName);
        title.setText("考勤签到类型");

        addNewSettings = (TextView)findViewById(R.id.textTitleRight);
        addNewSettings.setBackgroundResource(R.drawable.btn_add);
        addNewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AttendSettingsDetailActivity.class);
                // Opens the detail screen with only the add extra and no sid.
                intent.putExtra("add", "add");
                startActivity(intent);
            }
        });
    }

    // 获取数据
    private void getData(){
        BaseService mService = new BaseService(mContext);
        RequestParams params = new RequestParams();
        // Only flag 6 is sent, and the response body is parsed directly as a JSON array of groups.
        params.addBodyParameter("flag", "6");
        mService.executePostRequest("/app/web/attend/a/data.php", params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure only a toast is shown; the list keeps whatever it showed
                // before.
                Toast.makeText(mContext,R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> data) {
                try {
                    mList = JSON.parseArray(data.result, AttendSettingListBean.class);
                    // Each successful fetch builds a new adapter and click listener, replacing the
                    // earlier ones.
                    adapter = new AttendSettingsAdapter(mContext, mList);
                    groupList = (ListView)findViewById(R.id.attend_settings_list);
                    groupList.setAdapter(adapter);
                    groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            if(caller == 0){
                                Intent intent = new Intent(mContext, AttendSettingsDetailActivity.class);
                                // position indexes mList, the same list the adapter shows.
                                intent.putExtra("sid", mList.get(position).getSid());
                                intent.putExtra("item", "item");
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("sid", mList.get(position).getSid());
                                intent.putExtra("title", mList.get(position).getTitle());
                                setResult(101, intent);
                                AppManager.getAppManager().finishActivity();
                            }

                        }
                    });

                } catch (Exception e) {
                    // Any exception from parsing or binding, such as a response that is not an
                    // array, is reported as no groups.
                    ShowToast("当前无分组");
                }
            }
        });
    }
}
