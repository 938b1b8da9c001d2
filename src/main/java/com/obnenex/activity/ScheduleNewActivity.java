/*
 * Shows one calendar entry for creating, viewing, editing, completing or deleting it, optionally
 * linked to a record of another in-app application identified by gapp_id. onCreate reads intent
 * extras and picks a mode from flag: 1 loads an existing entry read-only until the title-bar
 * button switches it to editing, 3 loads it view-only, and any other value starts a new entry that
 * may show a link row built from the cached "icon" JSON. The link fields gapp_id, col_id,
 * col_value and value_id are shared state: they are filled from the intent or from the
 * GetGappSchedule reply, cleared by onItemClick, and posted by SendJson. isput gates both the time
 * pickers and whether the title-bar button saves. Each network call goes through BaseService as a
 * POST, and the start, save and done callbacks drive the inherited progress dialog.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.ScheduleGappAdapter;
import com.obnenex.bean.ClientManageBean;
import com.obnenex.bean.IconBean;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.japp.ApplyForCreateActivity;
import com.obnenex.japp.ClientDetailActivity;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the MyOnItemClick callback handed to the
 * link adapter in new-entry mode.
 */
public class ScheduleNewActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick {
    private RadioGroup group;
    private RadioButton work, self;
    private EditText message;
    private TextView begin_time, end_time, toptext, righttext, delete, sche_new_done;
    /**
     * True while the entry is editable; setData sets it false so the time pickers stay closed and
     * the first title-bar tap switches to editing instead of saving.
     */
    private boolean isput = true;
    private ScheMegBean meg;
    /**
     * Sent as the entry type: "0" when the personal radio button is checked, "1" otherwise, with
     * "1" until the radio listener fires.
     */
    private String dtype = "1";
    /**
     * Server id of the loaded entry, set only by setData; it stays null for a new entry and is
     * posted by save, setDone and deleteRequest.
     */
    private String did;
    private View view_line;
    private RelativeLayout rly_delete;
    private RelativeLayout mRelativeLayout;
    private ListView mListView;
    private Map<String, Object> map;
    /**
     * These "" defaults are replaced in onCreate by getStringExtra, which gives null for any
     * missing extra; TextUtils.isEmpty treats both alike.
     */
    private String gapp_id = "", col_id = "", col_value = "", value_id = "";
    private String app_name;
    /**
     * Mode from the intent: 1 edit an existing entry, 3 view only, anything else (default 0) a new
     * entry.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sche_new);
        // Cached JSON map keyed by gapp_id; it is parsed only in new-entry mode below.
        String coll = ACache.get(getApplicationContext()).getAsString("icon");
        flag = getIntent().getIntExtra("flag", 0);
        meg = (ScheMegBean) getIntent().getSerializableExtra("schedule");
        gapp_id = getIntent().getStringExtra("gapp_id");
        col_id = getIntent().getStringExtra("col_id");
        col_value = getIntent().getStringExtra("col_value");
        value_id = getIntent().getStringExtra("value_id");
        initView();
        initListener();
        // Only "1" and "0" change the done label; any other state leaves it as the layout defines
        // it.
        if (getIntent().hasExtra("state")) {
            String state = getIntent().getStringExtra("state");
            if (state.equals("1")) {
                sche_new_done.setTextColor(Color.BLUE);
                sche_new_done.setText("已完成");
            } else if (state.equals("0")) {
                sche_new_done.setTextColor(Color.RED);
                sche_new_done.setText("未完成");
            }
        }
        // The delete row is hidden when the caller passes "isflag" or when the screen is
        // view-only.
        if (getIntent().hasExtra("isflag") || flag == 3) {
            view_line = findViewById(R.id.view_line);
            rly_delete = (RelativeLayout) findViewById(R.id.rly_delete);
            rly_delete.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        // Preset times for a new entry; in modes 1 and 3 setData runs afterwards and overwrites
        // them with the entry's own dates.
        if (getIntent().getStringExtra("begintime") != null) {
            begin_time.setText(getIntent().getStringExtra("begintime"));
            end_time.setText(getIntent().getStringExtra("endtime"));
        }
        if (flag == 1) {
            righttext.setText("编辑");
            setData();
        } else if (flag == 3) {
            righttext.setVisibility(View.GONE);
            message.setEnabled(false);
            work.setEnabled(false);
            self.setEnabled(false);
            setData();
        } else {
            // A link row is shown only when both a gapp_id extra and the cached map exist; the map
            // value is re-serialised and parsed into an IconBean, and passing this as the callback
            // lets the adapter remove the link through onItemClick.
            if (!TextUtils.isEmpty(gapp_id) && !TextUtils.isEmpty(coll)) {
                mRelativeLayout.setVisibility(View.VISIBLE);
                map = JSON.parseObject(coll);
                if (map.containsKey(gapp_id)) {
                    IconBean icon = JSON.parseObject(map.get(gapp_id).toString(), IconBean.class);
                    mListView.setAdapter(new ScheduleGappAdapter(icon, col_value, this, false, this));
                }
            }
        }
    }

    /**
     * Fills the form from the passed entry and locks it. Because initListener already ran,
     * setChecked fires the radio listener, so dtype matches the loaded type before any save.
     */
    private void setData() {
        // Only a type equal to the work label, ignoring case, selects the work button; any other
        // value selects personal.
        if (this.meg.getDtype().equalsIgnoreCase("工作")) {
            work.setChecked(true);
        } else {
            self.setChecked(true);
        }
        message.setText(this.meg.getMessage());
        begin_time.setText(this.meg.getBegin_date());
        end_time.setText(this.meg.getEnd_date());
        did = this.meg.getDid();
        message.setEnabled(false);
        isput = false;
        // Loads the linked record so the link row and link fields reflect the server, not the
        // intent.
        GetGappSchedule(this.meg.getDid());
    }

    /**
     * Fetches the link stored for an entry. On success the four link fields are overwritten with
     * the server's values, so a later save resends them, and the row is shown with no unlink
     * callback.
     */
    private void GetGappSchedule(String did) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", did);
        httpUtils.executePostRequest("/app/web/calendar/a/get_connect.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d("Sche", responseInfo.result);
                        try {
                            mRelativeLayout.setVisibility(View.VISIBLE);
                            JSONObject object = new JSONObject(responseInfo.result);
                            IconBean icon = new IconBean();
                            app_name = object.getString("app_name");
                            icon.setName(app_name);
                            icon.setPic(object.getString("pic"));
                            gapp_id = object.getString("gapp_id");
                            col_id = object.getString("col_id");
                            col_value = object.getString("col_value");
                            value_id = object.getString("value_id");
                            mListView.setAdapter(new ScheduleGappAdapter(icon, col_value,
                                    ScheduleNewActivity.this, true, null));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRelativeLayout.setVisibility(View.GONE);
                        }
                        dialog.closeProgressDialog();
                    }

                    // A failed request only closes the dialog; the link row keeps the visibility
                    // it had.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.closeProgressDialog();
                    }
                });

    }

    /**
     * Binds the views; it must run before initListener and setData, which use these fields. The
     * right button starts as the save label and mode 1 relabels it later.
     */
    private void initView() {
        sche_new_done = (TextView) this.findViewById(R.id.sche_new_done);
        toptext = (TextView) this.findViewById(R.id.textTitleName);
        if (getIntent().hasExtra("title")) {
            toptext.setText(getIntent().getExtras().getString("title"));
        } else {
            toptext.setText(getString(R.string.sche_text_new));
        }
        righttext = (TextView) this.findViewById(R.id.textTitleRight);
        righttext.setText("保存");
        group = (RadioGroup) findViewById(R.id.rg_sche_radiogroup);
        work = (RadioButton) findViewById(R.id.rg_sche_radio0);
        self = (RadioButton) findViewById(R.id.rg_sche_radio1);
        message = (EditText) findViewById(R.id.et_sche_message);
        begin_time = (TextView) findViewById(R.id.tv_sche_begin_time);
        end_time = (TextView) findViewById(R.id.tv_sche_endtime);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_sche_gapp);
        mListView = (ListView) findViewById(R.id.lv_sche_list);
        delete = (TextView) findViewById(R.id.sche_new_delete);

    }

    /**
     * Registered before setData runs, so programmatic radio changes there reach the dtype
     * listener.
     */
    private void initListener() {
        mListView.setOnItemClickListener(this.itemClickListener);
        group.setOnCheckedChangeListener(this.listener);
        righttext.setOnClickListener(this);
        begin_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
        delete.setOnClickListener(this);
        sche_new_done.setOnClickListener(this);
    }

    /**
     * Tapping the link row opens the linked record only in mode 1, using gapp_id and app_name set
     * by GetGappSchedule; other modes ignore the tap.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (flag){
                case 1:
                    getGapp(gapp_id, app_name);
                    break;
            }

        }
    };

    /**
     * Asks the linked application for its privileges, then opens the record. FLOW_STYLE "1" goes
     * to the apply form with isnew false and state 1; other styles go to the detail screen with
     * edit, delete and new permissions. The record id is taken from the value_id field, not from a
     * parameter.
     */
    private void getGapp(String gapp_id, String aname) {
        BaseService baseService = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("gapp_id", gapp_id);
        params.addBodyParameter("type", "getlist");
        baseService.executePostRequest("/gapp/gapp_auto/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d("APP", responseInfo.result);
                        try {
                            // The org.json object is turned back into a string so fastjson can map
                            // it onto ClientManageBean.
                            JSONObject object = new JSONObject(responseInfo.result);
                            ClientManageBean bean = JSON.parseObject(object.toString(), ClientManageBean.class);
                            Intent intent = new Intent();
                            if (bean.getPriv_info().getFLOW_STYLE().equals("1")) {
                                intent.setClass(ScheduleNewActivity.this,
                                        ApplyForCreateActivity.class);
                                intent.putExtra("gapp_id", gapp_id);
                                intent.putExtra("gapp_name", aname);
                                intent.putExtra("isnew", false);
                                intent.putExtra("is_new", bean.getPriv_info()
                                        .getIS_NEW());
                                intent.putExtra("did", value_id);
                                intent.putExtra("state", 1);
                                startActivity(intent);
                            } else {
                                intent.setClass(ScheduleNewActivity.this,
                                        ClientDetailActivity.class);
                                intent.putExtra("gapp_id", gapp_id);
                                intent.putExtra("gapp_name", aname);
                                intent.putExtra("did", value_id);
                                intent.putExtra("is_edit", bean.getPriv_info()
                                        .getIS_EDIT());
                                intent.putExtra("is_delete", bean.getPriv_info()
                                        .getIS_DELETE());
                                intent.putExtra("is_new", bean.getPriv_info()
                                        .getIS_NEW());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ScheduleNewActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
                        }
                        dialog.closeProgressDialog();

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(ScheduleNewActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Keeps dtype in step with the radio group: "0" for the personal button, "1" for any other
     * checked id.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int index) {
            if (index == self.getId()) {
                dtype = "0";
            } else {
                dtype = "1";
            }
        }
    };

    /**
     * Posts the whole form plus the four link fields to the add endpoint; the flag parameter hides
     * the field of the same name. A null did creates an entry, a non-null one updates it. Every
     * value is read from the views at send time.
     */
    private void SendJson(String flag, String did) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", flag);
        params.addBodyParameter("did", did);
        params.addBodyParameter("dtype", dtype);
        params.addBodyParameter("message", message.getText().toString().trim());
        params.addBodyParameter("begin_time", begin_time.getText().toString()
                .trim());
        params.addBodyParameter("end_time", end_time.getText().toString().trim());
        params.addBodyParameter("gapp_id", gapp_id);
        params.addBodyParameter("col_id", col_id);
        params.addBodyParameter("col_value", col_value);
        params.addBodyParameter("value_id", value_id);
        httpUtils.executePostRequest("/app/web/calendar/add.php",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(ScheduleNewActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.d("sch", "----" + arg0.result);
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            // Only a state of "ok", ignoring case, closes the screen; a non-JSON
                            // body or missing state key falls into the catch and shows the
                            // save-failed toast.
                            if (obj.getString("state").equalsIgnoreCase("ok")) {
                                AppManager.getAppManager().finishActivity(ScheduleNewActivity.this);
                            } else {
                                Toast.makeText(ScheduleNewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ScheduleNewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        dialog.closeProgressDialog();
                    }
                });
    }

    /**
     * Routes clicks by view id; time pickers open only while isput is true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sche_begin_time:
                if (isput) {
                    SelectTime mTime = new SelectTime(ScheduleNewActivity.this);
                    mTime.showTimerPicker(R.layout.dialog_timepicker,
                            begin_time);
                }

                break;
            case R.id.tv_sche_endtime:
                if (isput) {
                    SelectTime mTime = new SelectTime(ScheduleNewActivity.this);
                    mTime.showTimerPicker(R.layout.dialog_timepicker, end_time);
                }
                break;
            // The label shown decides the request: a done label sends 0 and a not-done label sends
            // 1, and the label itself changes only after the server replies in setDone.
            case R.id.sche_new_done:
                if (sche_new_done.getText().equals("已完成")) {
                    setDone(0);
                } else if (sche_new_done.getText().equals("未完成")) {
                    setDone(1);
                }
                break;
            case R.id.sche_new_delete:
                MyDialogTool.showCustomDialog(this, "是否确认删除？", new MyDialogTool.DialogCallBack() {

                    @Override
                    public void setOnConfrimListener() {
                        deleteRequest();
                    }

                    @Override
                    public void setOnCancelListener() {
                        Toast.makeText(ScheduleNewActivity.this, "取消删除", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            // In read-only mode the first tap unlocks the message and relabels the button to save;
            // in editing mode the tap validates and saves.
            case R.id.textTitleRight:
                if (!isput) {
                    righttext.setText("保存");
                    message.setEnabled(true);
                    isput = true;
                    toptext.setText("编辑日程");
                } else {
                    // Times are compared before the empty check, and unparseable text counts as 0.
                    // With begin set and end empty, a begin after the epoch is above 0, so the
                    // start-after-end toast appears instead of the empty-time toast; with begin
                    // empty and end set the check passes and the empty check catches it.
                    if (getStringToDate(begin_time.getText().toString()) > getStringToDate(end_time
                            .getText().toString())) {
                        Toast.makeText(ScheduleNewActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!begin_time.getText().toString().isEmpty() && !end_time.getText().toString().isEmpty()) {
                            if (message.getText().toString().isEmpty()) {
                                Toast.makeText(ScheduleNewActivity.this, "当前内容为空，请输入内容", Toast.LENGTH_SHORT).show();
                            } else {
                                // Mode 1 updates the loaded entry by did; a new entry sends no
                                // did. Mode 3 hides this button, so saving is not reachable there.
                                if (flag == 1) {
                                    SendJson("app", did);
                                } else {
                                    SendJson("app", null);
                                }
                            }
                        } else {
                            Toast.makeText(ScheduleNewActivity.this, "时间不能为空！", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                break;
        }

    }

    /**
     * Posts the wanted done state for did, closes the dialog, then sets the label from the
     * server's state echo: "1" done in blue, "0" not done in red, "no" a failure toast, and any
     * other value leaves the label unchanged.
     */
    private void setDone(final int state) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("state", state + "");
        params.addBodyParameter("did", did);
        httpUtils.executePostRequest("/app/web/calendar/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ShowToast(getString(R.string.err_msg_upload));
                        dialog.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.e("ScheduleNeweActivity", arg0.result);
                        dialog.closeProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            if (obj.getString("state").equalsIgnoreCase("1")) {
                                sche_new_done.setTextColor(Color.BLUE);
                                sche_new_done.setText("已完成");
                            } else if (obj.getString("state").equalsIgnoreCase("0")) {
                                sche_new_done.setTextColor(Color.RED);
                                sche_new_done.setText("未完成");
                            } else if (obj.getString("state").equalsIgnoreCase("no")) {
                                ShowToast("更改失败");
                            }
                        } catch (Exception e) {
                            ShowToast("错误");
                        }
                    }
                }
        );
    }

    /**
     * Deletion reuses the add endpoint with do=del and the entry's did, without a progress dialog.
     * On "ok" it toasts and calls AppManager's no-argument finishActivity; any other reply or a
     * parse error shows a failure toast.
     */
    private void deleteRequest() {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("do", "del");
        params.addBodyParameter("did", did);
        httpUtils.executePostRequest("/app/web/calendar/add.php",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(ScheduleNewActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.e("ScheduleNeweActivity", arg0.result);
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            if (obj.getString("state").equalsIgnoreCase("ok")) {
                                ShowToast("删除成功");
                                AppManager.getAppManager().finishActivity();
                            } else {
                                ShowToast("删除失败请重试");
                            }
                        } catch (Exception e) {
                            ShowToast("删除失败");
                        }

                    }
                }
        );
    }


    /**
     * Turns a time label into epoch milliseconds in the device time zone, trying the seconds
     * pattern first, then the minutes pattern, and returning 0 when both fail. A value with hours
     * and minutes but no seconds fails the first pattern and is parsed by the second.
     */
    @SuppressLint("SimpleDateFormat")
    public long getStringToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf_i = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        long result = 0;
        try {
            date = sdf.parse(time);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                date = sdf_i.parse(time);
                result = date.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
                result = 0;
            }

        }
        return result;
    }


    /**
     * Adapter callback that removes the link: the row is hidden and the four link fields become
     * empty, so a later save sends empty link values.
     */
    @Override
    public void onItemClick(int id, int position) {
        mRelativeLayout.setVisibility(View.GONE);
        gapp_id = "";
        col_id = "";
        col_value = "";
        value_id = "";
    }
}
