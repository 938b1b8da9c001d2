/*
 * Lets the user create or edit one attendance check-in type and posts it to the attendance
 * endpoint. When an "sid" extra is present, onCreate fetches the stored record, and refreshViews
 * fills the form from the parsed bean. Otherwise the form starts blank with a Monday-to-Friday
 * schedule. Taps go through onClick, which either opens time and range pickers in place or starts
 * the map, schedule and WiFi screens; those screens return results through onActivityResult into
 * the shared fields and bean. Saving validates the form, then submitChanges reads the controls
 * back into request parameters and closes the screen when the server answers "ok".
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.AttendSettingsDetailBean;
import com.obnenex.bean.AttendWIFIBean;
import com.obnenex.japp.GpsActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到类型详细设置页面
 *
 */
public class AttendSettingsDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView title;
    private TextView submit;// 提交和保存

    private EditText name;
    private TextView distance,iswork,tv_wifi,tv_wifiValues;
    private ToggleButton isAttend_diatance,isAttendOut,isWifiAttendOut;

    private ToggleButton switch1, switch2, switch3, switch4, switch5, switch6;
    private TextView time1, time2, time3, time4, time5, time6;

    /**
     * The array is built when the fields are initialised, while switch1..switch6 are still null,
     * so every slot starts out null. initViews replaces each slot with the inflated toggle, and
     * nothing may read the array before that call. Index i pairs with timePickers[i], checked by
     * onClick and submitChanges.
     */
    private ToggleButton[] switches = {switch1, switch2, switch3, switch4,
            switch5, switch6};

    /**
     * Like switches, every slot is null until initViews fills it. Slot i is the time field that
     * switch i enables, and it maps to the server fields atime(i+1) and swi_(i+1).
     */
    private TextView[] timePickers = {time1, time2, time3, time4, time5, time6};


    private TextView beforeWorkStart, afterWorkStart, beforeWorkEnd,
            afterWorkEnd, changeLocation;

    private RadioButton startWork1, startWork2, startWork3, startWork4,
            startWork5, startWork6, endWork1, endWork2, endWork3, endWork4,
            endWork5, endWork6;

    /**
     * gps_LauLog holds the first two comma-separated fields of a location and mLocation the third,
     * its display name. submitChanges joins them again as "field0,field1,name", the same shape
     * refreshViews and onActivityResult split.
     */
    private String gps_LauLog, mLocation;// 经纬度

    private String time;// timePicker
    /**
     * Sentinel text for an unset time. The code decides whether a time was chosen by comparing
     * view text to this exact string, so any change must stay consistent across refreshViews,
     * createTimePicker and submitChanges.
     */
    private String placeholder = "请选择时间";
    private boolean isStartWork = true;
    private String timeLimit;
    /**
     * Radius in metres picked from createNumberPicker. The value 0 means no range has been chosen,
     * and saving with the location limit on is refused while it is 0.
     */
    private int distanceValue = 0;

    /**
     * Starts empty in onCreate and is replaced by the fetched record. It also carries the WiFi MAC
     * and name lists between the WiFi screen and submitChanges.
     */
    private AttendSettingsDetailBean bean;
    /**
     * Null when creating a new type; otherwise it is sent back as "sid" on fetch and save.
     */
    private String mSid;// 类型ID号

    private Context mContext;

    /**
     * Comma-separated weekday numbers 1 to 7, sent as "datetime" and rendered by getWeek.
     */
    private String week;//班制




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_settings_details);
        mContext = this;
        // initViews must run first, because setListeners walks timePickers and touches views that
        // are only assigned there.
        initViews();
        setListeners();

        bean = new AttendSettingsDetailBean();
        if (getIntent().hasExtra("sid"))
            title.setText("编辑签到类型");
        else
            title.setText("新建签到类型");
        mSid = getIntent().getStringExtra("sid");
        if (mSid != null) {
            // The fetch is asynchronous, so the form shows placeholders until onSuccess calls
            // refreshViews.
            getRecords(mSid);// 获取记录
        } else {// 新建类型工作班制默认周一到周五
            // A new type gets "1,2,3,4,5", which getWeek shows as the single label 工作日.
            week = "1,2,3,4,5";
            iswork.setText(getWeek(week));
        }
    }
    //获取班制字符串
    private String getWeek(String Weeklist){
        // Empty or null input returns "". The exact string "1,2,3,4,5" returns 工作日. Any other list
        // is mapped item by item to day names in the given order and joined with commas, e.g.
        // "1,3,7" gives "星期一,星期三,星期日" and "2,1" gives "星期二,星期一".
        String week="";
        if (TextUtils.isEmpty(Weeklist)){

        }else{
            String[] weeks= Weeklist.split(",");
            StringBuffer weekinfo = new StringBuffer();
            // This is an exact string match, so "1,2,3,4,5,6" or "5,4,3,2,1" fall through and are
            // listed day by day.
            if (Weeklist.equals("1,2,3,4,5")){
                week="工作日";
            }else{
                for (int i=0;i<weeks.length;i++){
                    if (Integer.parseInt(weeks[i])==1){
                        weekinfo.append("星期一,");

                    }else if (Integer.parseInt(weeks[i])==2){
                        weekinfo.append("星期二,");
                    }else if (Integer.parseInt(weeks[i])==3){
                        weekinfo.append("星期三,");
                    }else if (Integer.parseInt(weeks[i])==4){
                        weekinfo.append("星期四,");
                    }else if (Integer.parseInt(weeks[i])==5){
                        weekinfo.append("星期五,");
                    }else if (Integer.parseInt(weeks[i])==6){
                        weekinfo.append("星期六,");
                    }else if (Integer.parseInt(weeks[i])==7){
                        weekinfo.append("星期日,");
                    }
                }
                // Each appended name ends with a comma, so the last character is dropped to leave
                // a clean comma-separated list.
                weekinfo.deleteCharAt(weekinfo.length()-1);
               return weekinfo.toString();
            }
        }
        return week;
    }

    /**
     * Binds every widget by id. It also fills the switches and timePickers arrays, so it is the
     * precondition for setListeners and for any handler that indexes them.
     */
    private void initViews() {
        title = (TextView) findViewById(R.id.textTitleName);
        // Makes the title focusable, which lets it hold focus instead of the name EditText when
        // the screen opens.
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        tv_wifiValues = (TextView) findViewById(R.id.tv_wifiValues);
        submit = (TextView) findViewById(R.id.textTitleRight);
        submit.setText("保存");

        name = (EditText) findViewById(R.id.group_name);

        // 添加timepickers时间选择
        timePickers[0] = (TextView) findViewById(R.id.time1);
        timePickers[1] = (TextView) findViewById(R.id.time2);
        timePickers[2] = (TextView) findViewById(R.id.time3);
        timePickers[3] = (TextView) findViewById(R.id.time4);
        timePickers[4] = (TextView) findViewById(R.id.time5);
        timePickers[5] = (TextView) findViewById(R.id.time6);
        // 添加签到限制类型开关
        switches[0] = (ToggleButton) findViewById(R.id.switch1);
        switches[1] = (ToggleButton) findViewById(R.id.switch2);
        switches[2] = (ToggleButton) findViewById(R.id.switch3);
        switches[3] = (ToggleButton) findViewById(R.id.switch4);
        switches[4] = (ToggleButton) findViewById(R.id.switch5);
        switches[5] = (ToggleButton) findViewById(R.id.switch6);

        // 添加上班时间限制控件
        beforeWorkStart = (TextView) findViewById(R.id.before_work_start);
        afterWorkStart = (TextView) findViewById(R.id.after_work_start);
        beforeWorkEnd = (TextView) findViewById(R.id.before_work_end);
        afterWorkEnd = (TextView) findViewById(R.id.after_work_end);
        // 添加可签到地点控件
        changeLocation = (TextView) findViewById(R.id.change_location);
        distance = (TextView) findViewById(R.id.distance);
        isAttend_diatance = (ToggleButton) findViewById(R.id.isAttend_distance);
        //是否可外勤签到
        isAttendOut = (ToggleButton) findViewById(R.id.isAttendOut);
        isWifiAttendOut = (ToggleButton) findViewById(R.id.isWifiAttendOut);

        // 添加签到签退RadioButton控件
        startWork1 = (RadioButton) findViewById(R.id.check_in_radio_btn1);
        startWork2 = (RadioButton) findViewById(R.id.check_in_radio_btn2);
        startWork3 = (RadioButton) findViewById(R.id.check_in_radio_btn3);
        startWork4 = (RadioButton) findViewById(R.id.check_in_radio_btn4);
        startWork5 = (RadioButton) findViewById(R.id.check_in_radio_btn5);
        startWork6 = (RadioButton) findViewById(R.id.check_in_radio_btn6);
        endWork1 = (RadioButton) findViewById(R.id.check_out_radio_btn1);
        endWork2 = (RadioButton) findViewById(R.id.check_out_radio_btn2);
        endWork3 = (RadioButton) findViewById(R.id.check_out_radio_btn3);
        endWork4 = (RadioButton) findViewById(R.id.check_out_radio_btn4);
        endWork5 = (RadioButton) findViewById(R.id.check_out_radio_btn5);
        endWork6 = (RadioButton) findViewById(R.id.check_out_radio_btn6);

        //班制
        iswork = (TextView) findViewById(R.id.iswork);
    }

    /**
     * Puts placeholder text into each pickable field and registers this activity as the single
     * click handler. onClick then tells the sources apart by view id.
     */
    private void setListeners() {
        for (int i = 0; i < timePickers.length; i++) {
            timePickers[i].setText(placeholder);
            timePickers[i].setOnClickListener(this);
        }
        submit.setOnClickListener(this);
        beforeWorkStart.setOnClickListener(this);
        beforeWorkStart.setText(placeholder);
        afterWorkStart.setOnClickListener(this);
        afterWorkStart.setText(placeholder);
        beforeWorkEnd.setOnClickListener(this);
        beforeWorkEnd.setText(placeholder);
        afterWorkEnd.setOnClickListener(this);
        afterWorkEnd.setText(placeholder);
        changeLocation.setOnClickListener(this);
        changeLocation.setText("请选择位置");
        distance.setOnClickListener(this);
        distance.setText("请选择范围");

        isWifiAttendOut.setOnClickListener(this);
        tv_wifiValues.setOnClickListener(this);
        tv_wifiValues.setText(R.string.attend_wifi_text);

        iswork.setOnClickListener(this);
    }

    //判断WiFi是否开启
    public  boolean isLinkWIFI(){
        // Reports only whether the Wi-Fi radio is enabled, as given by WifiManager.isWifiEnabled.
        // It does not check whether the device is joined to a network.
        boolean isLinkWIFI = false;

        WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifi.isWifiEnabled()){
            isLinkWIFI=true;
        }else{
            isLinkWIFI=false;
        }
        return isLinkWIFI;
    }

    /**
     * Keeps the WiFi list row in step with the toggle. When the toggle is on, the row becomes
     * clickable with normal colours; when it is off, the row turns grey and stops taking taps.
     */
    public void isOpenWiFi() {
        if (isWifiAttendOut.isChecked()) {
            tv_wifiValues.setClickable(true);
            tv_wifi.setTextColor(getResources().getColor(R.color.black));
            tv_wifiValues.setTextColor(getResources().getColor(R.color.textcolor3));
        }else if(!isWifiAttendOut.isChecked()) {
            tv_wifiValues.setClickable(false);
            tv_wifi.setTextColor(getResources().getColor(R.color.textcolor_gray));
            tv_wifiValues.setTextColor(getResources().getColor(R.color.textcolor_gray));
        }
    }

    /**
     * 获取签到记录
     */
    private void getRecords(String sid) {
        // Sends flag 4 with the sid to the attendance endpoint. On success it parses the JSON body
        // straight into AttendSettingsDetailBean, replacing the empty bean, and then renders it.
        // The progress dialog field comes from BaseActivity.
        BaseService service = new BaseService(mContext);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "4");
        params.addBodyParameter("sid", sid);
        service.executePostRequest("/app/web/attend/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(mContext, R.string.err_msg_upload,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.e("Attend", arg0.result.toString());
                        bean = JSON.parseObject(arg0.result,
                                AttendSettingsDetailBean.class);
                        // The schedule label is set here rather than in refreshViews, so week must
                        // be updated before rendering.
                        week = bean.getDatetime();
                        iswork.setText(getWeek(week));
                        refreshViews(bean);
                        dialog.closeProgressDialog();
                    }
                });
    }

    /**
     * 刷新界面显示
     *
     * @param bean
     */
    private void refreshViews(AttendSettingsDetailBean bean) {
        // Copies the fetched bean into every control. Time fields that are empty or "0" show the
        // placeholder, so later saves treat them as unset. Switches and flags count as on only for
        // the string "1".
        name.setText(bean.getTitle());

        time = (!(bean.getAtime1().isEmpty()) && !bean.getAtime1().equals("0")) ? bean
                .getAtime1() : placeholder;
        timePickers[0].setText(time);
        time = (!(bean.getAtime2().isEmpty()) && !bean.getAtime2().equals("0")) ? bean
                .getAtime2() : placeholder;
        timePickers[1].setText(time);
        time = (!(bean.getAtime3().isEmpty()) && !bean.getAtime3().equals("0")) ? bean
                .getAtime3() : placeholder;
        timePickers[2].setText(time);
        time = (!(bean.getAtime4().isEmpty()) && !bean.getAtime4().equals("0")) ? bean
                .getAtime4() : placeholder;
        timePickers[3].setText(time);
        time = (!(bean.getAtime5().isEmpty()) && !bean.getAtime5().equals("0")) ? bean
                .getAtime5() : placeholder;
        timePickers[4].setText(time);
        time = (!(bean.getAtime6().isEmpty()) && !bean.getAtime6().equals("0")) ? bean
                .getAtime6() : placeholder;
        timePickers[5].setText(time);

        switches[0].setChecked(bean.getSwi_1().equals("1"));
        switches[1].setChecked(bean.getSwi_2().equals("1"));
        switches[2].setChecked(bean.getSwi_3().equals("1"));
        switches[3].setChecked(bean.getSwi_4().equals("1"));
        switches[4].setChecked(bean.getSwi_5().equals("1"));
        switches[5].setChecked(bean.getSwi_6().equals("1"));

        // Work-window limits fall back to the placeholder only when empty; unlike atime, the value
        // "0" is shown as-is.
        timeLimit = bean.getWorktime_f().isEmpty() ? placeholder
                : bean.getWorktime_f();
        beforeWorkStart.setText(timeLimit);
        timeLimit = bean.getWorktime_b().isEmpty() ? placeholder
                : bean.getWorktime_b();
        afterWorkStart.setText(timeLimit);
        timeLimit = bean.getWorkafter_f().isEmpty() ? placeholder : bean
                .getWorkafter_f();
        beforeWorkEnd.setText(timeLimit);
        timeLimit = bean.getWorkafter_b().isEmpty() ? placeholder : bean
                .getWorkafter_b();
        afterWorkEnd.setText(timeLimit);

        // A null commute value defaults to check-in. "1" means check-in, and any other value
        // selects the paired check-out radio, matching the "1"/"2" that submitChanges sends.
        isStartWork = !(bean.getCommute_1() == null) ? (bean.getCommute_1()
                .equals("1")) : true;
        startWork1.setChecked(isStartWork);
        endWork1.setChecked(!isStartWork);
        isStartWork = !(bean.getCommute_2() == null) ? (bean.getCommute_2()
                .equals("1")) : true;
        startWork2.setChecked(isStartWork);
        endWork2.setChecked(!isStartWork);
        isStartWork = !(bean.getCommute_3() == null) ? (bean.getCommute_3()
                .equals("1")) : true;
        startWork3.setChecked(isStartWork);
        endWork3.setChecked(!isStartWork);
        isStartWork = !(bean.getCommute_4() == null) ? (bean.getCommute_4()
                .equals("1")) : true;
        startWork4.setChecked(isStartWork);
        endWork4.setChecked(!isStartWork);
        isStartWork = !(bean.getCommute_5() == null) ? (bean.getCommute_5()
                .equals("1")) : true;
        startWork5.setChecked(isStartWork);
        endWork5.setChecked(!isStartWork);
        isStartWork = !(bean.getCommute_6() == null) ? (bean.getCommute_6()
                .equals("1")) : true;
        startWork6.setChecked(isStartWork);
        endWork6.setChecked(!isStartWork);

        // A location of three or more fields, e.g. "a,b,Office", shows "Office" in the row, sets
        // gps_LauLog to "a,b" and switches the distance limit on.
        if (bean.getLocation() != null
                && bean.getLocation().split(",").length >= 3) {
            String[] location = bean.getLocation().split(",");
            changeLocation.setText(location[2]);
            gps_LauLog = location[0] + "," + location[1];
            mLocation = location[2];
            isAttend_diatance.setChecked(true);
        } else if (bean.getLocation() != null && !bean.getLocation().isEmpty()) {
            changeLocation.setText(bean.getLocation());
            mLocation = bean.getLocation();
            isAttend_diatance.setChecked(true);
        } else {
            changeLocation.setText("请选择位置");
            isAttend_diatance.setChecked(false);
        }
        // A range of "200" shows "200m" and sets distanceValue to 200. An empty range or "0"
        // leaves distanceValue at its current value.
        if (!bean.getRange().isEmpty() && !bean.getRange().equals("0")) {
            distance.setText(bean.getRange() + "m");
            distanceValue = Integer.parseInt(bean.getRange());
        } else {
            distance.setText("请选择范围");
        }


        isAttendOut.setChecked(bean.getIs_out() != null && !bean.getIs_out().isEmpty()
                && bean.getIs_out().equals("1"));//外勤签到打卡

        isWifiAttendOut.setChecked(bean.getWifi_on()!=null&&"1".equals(bean.getWifi_on())?true:false);
        // Called after the toggle is set so the row's colours and clickability reflect the loaded
        // state.
        isOpenWiFi();

        // An enabled toggle with no saved names shows the prompt text; otherwise the saved
        // comma-joined names are shown.
        if(isWifiAttendOut.isChecked()&& TextUtils.isEmpty(bean.getWifi_name())){
            tv_wifiValues.setText(R.string.attend_wifi_text);
        }else{
            tv_wifiValues.setText(bean.getWifi_name());
        }

    }

    /**
     * A tap on time field i opens a picker only when switch i is on; otherwise the tap is ignored.
     * Other views are matched by id below. The time fields have no case there and fall to default.
     */
    @Override
    public void onClick(View v) {

        // 检查是否有签到时间控制开关
        for (int i = 0; i < switches.length; i++) {
            if (switches[i].isChecked() && (v.getId() == timePickers[i].getId())) {
                createTimePicker(timePickers[i]);
                break;
            }
        }

        switch (v.getId()) {
            case R.id.before_work_start:
                createTimePicker((TextView) v);
                break;
            case R.id.after_work_start:
                createTimePicker((TextView) v);
                break;
            case R.id.before_work_end:
                createTimePicker((TextView) v);
                break;
            case R.id.after_work_end:
                createTimePicker((TextView) v);
                break;
            // The map screen is started with state 4 and request code 0, and its answer is parsed
            // in onActivityResult. Nothing opens while the distance limit is off.
            case R.id.change_location:
                if (isAttend_diatance.isChecked()) {
                    Intent openMapIntent = new Intent(mContext, GpsActivity.class);
                    openMapIntent.putExtra("state", 4);
                    startActivityForResult(openMapIntent, 0);
                }
                break;
            case R.id.distance:
                if (isAttend_diatance.isChecked())
                    createNumberPicker();
                break;
            // By the time this handler runs, the toggle has already flipped. If Wi-Fi is disabled,
            // the toggle is forced back off, the row is greyed, and the user is offered the system
            // Wi-Fi settings.
            case R.id.isWifiAttendOut:
                if (isLinkWIFI()){
                    isOpenWiFi();
                    if(TextUtils.isEmpty(tv_wifiValues.getText().toString().trim())){
                        tv_wifiValues.setText(R.string.attend_wifi_text);
                    }
                }else{
                    isWifiAttendOut.setChecked(false);
                    tv_wifiValues.setClickable(false);
                    tv_wifi.setTextColor(getResources().getColor(R.color.textcolor_gray));
                    tv_wifiValues.setTextColor(getResources().getColor(R.color.textcolor_gray));
                    MyDialogTool.showCustomDialog(this,"您未连接WiFi，是否设置您的WiFi？",new MyDialogTool.DialogCallBack(){
                        @Override
                        public void setOnConfrimListener() {//进入系统wifi列表
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                        @Override
                        public void setOnCancelListener() {
                        }
                    });
                }
                break;
            case R.id.tv_wifiValues:

                // The whole bean is handed to the WiFi screen under "bean"; its selection returns
                // with request code 2001.
                Intent intent = new Intent(this,AttendSettingWIFIActivity.class);
                intent.putExtra("bean",bean);
                startActivityForResult(intent,2001);
                break;
            case R.id.iswork:
                // Passes the current schedule so the schedule screen can preselect it. The reply
                // returns with request code 22.
                Intent intentwork = new Intent(this,AttendWorkActivity.class);
                intentwork.putExtra("week",week);
                startActivityForResult(intentwork, 22);

                break;

            case R.id.textTitleRight:
                // Saving is refused without a name. With the distance limit on, it is also refused
                // when the location row still shows its prompt, no coordinates are known, or no
                // range has been picked.
                if (name.getText().toString().trim().isEmpty())
                    Toast.makeText(mContext, "类型名称不能为空",
                            Toast.LENGTH_SHORT).show();
                else if (isAttend_diatance.isChecked()
                        && (changeLocation.getText().toString().equals("请选择位置")
                        || TextUtils.isEmpty(gps_LauLog) || distanceValue == 0))
                    Toast.makeText(mContext, "请选择位置与范围", Toast.LENGTH_SHORT).show();
                else
                    submitChanges();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调地图定位
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String address = data.getStringExtra("data");
            if (address.split(",").length >= 3) {
                gps_LauLog = address.split(",")[0] + ","
                        + address.split(",")[1];
                changeLocation.setText(address.split(",")[2]);
                mLocation = address.split(",")[2];
            } else {
                changeLocation.setText(address);
                mLocation = address;
            }
        }
        //回调班制
        if (requestCode == 22 && resultCode == RESULT_OK) {
           // The schedule screen nests its result in a Bundle under "bean", and the new weekday
           // list is under "weekBuffer".
           Bundle bundleok = data.getBundleExtra("bean");

            week = bundleok.getString("weekBuffer");
            iswork.setText(getWeek(week));
        }

        if(requestCode==2001&&resultCode==RESULT_OK){
            Bundle bundle = data.getBundleExtra("bean");
            // Inside this block, the local name builder shadows the EditText field of the same
            // name.
            List<AttendWIFIBean> wifiBeans = (List<AttendWIFIBean>) bundle.getSerializable("bean");

            StringBuilder addr = new StringBuilder();
            StringBuilder name = new StringBuilder();

            // MACs and names are joined into two parallel comma lists, so position k in one
            // matches position k in the other. For example, entries (A, m1) and (B, m2) give
            // wifi_addr "m1,m2" and wifi_name "A,B".
            if (wifiBeans.size()>0){
                for (int i = 0;i<wifiBeans.size();i++){
                    addr.append(wifiBeans.get(i).getRoute_Mac());
                    name.append(wifiBeans.get(i).getWifi_name());
                    if (i<wifiBeans.size()-1){
                        addr.append(",");
                        name.append(",");
                    }
                }
                bean.setWifi_addr(addr.toString());
                bean.setWifi_name(name.toString());
            }else{
                // An empty list clears the WiFi addresses and names, and the row shows the prompt
                // text.
                bean.setWifi_addr("");
                bean.setWifi_name("");
            }

            // The row shows the joined names, or the prompt string when there are none.
            tv_wifiValues.setText(TextUtils.isEmpty(bean.getWifi_name())
                    ? getString(R.string.attend_wifi_text) : bean.getWifi_name());

        }
    }

    /**
     * 添加范围NumberPicker
     */
    @SuppressLint("InflateParams")
    private void createNumberPicker() {
        // The picker works on indexes 0 to 14 and only displays these strings, so getValue returns
        // an index that must be mapped back through num. Index 5, for example, gives "100", the
        // label "100m" and distanceValue 100.
        final String[] num = {"10", "20", "30", "40", "50", "100", "200", "300", "400",
                "500", "600", "700", "800", "900", "1000"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_distance_numpicker, null);
        final NumberPicker units = (NumberPicker) dialogView.findViewById(R.id.dialog_distance_picker);
        units.setDisplayedValues(num);
        units.setMinValue(0);
        units.setMaxValue(num.length - 1);
        // Blocking descendant focus stops the soft keyboard from typing a value that is not in the
        // list.
        units.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//设置无法编辑
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.text_right,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button writes a value; cancel leaves the previous
                        // range untouched.
                        distance.setText(num[units.getValue()] + "m");
                        distanceValue = Integer.parseInt(num[units.getValue()]);
                    }
                }).setNegativeButton(R.string.text_cancel, null).show();
    }

    // 创建时间选择器，并将文本显示在对应
    // TextView中
    public void createTimePicker(final TextView text) {
        // Focus moves to the field being edited. The dialog starts at the field's current "HH:mm"
        // value. Text without a colon, such as the placeholder, starts the dialog at 00:00.
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        String[] time;
        if (text.getText().toString().contains(":"))
            time = text.getText().toString().split(":");
        else
            time = "00:00".split(":");
        int hour = Integer.parseInt(time[0]);// 时
        int minute = Integer.parseInt(time[1]);// 分

        TimePickerDialog timeDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Pads hour and minute to two digits so the text stays "HH:mm", e.g. 7 and
                        // 5 become "07:05" and 14 and 30 stay "14:30". That format is what the
                        // colon check above parses on the next edit.
                        if (hourOfDay <= 9 && minute > 9)
                            text.setText("0" + hourOfDay + ":" + minute);
                        else if (minute <= 9 && hourOfDay > 9)
                            text.setText(hourOfDay + ":" + "0" + minute);
                        else if (minute <= 9 && hourOfDay <= 9)
                            text.setText("0" + hourOfDay + ":" + "0" + minute);
                        else
                            text.setText(hourOfDay + ":" + minute);
                    }
                }, hour, minute, true);
        timeDialog.show();
    }


    /**
     * 提交更改数据到服务器
     */
    private void submitChanges() {
        // Posts flag 2 with the whole form. Commute radios go as "1" (check-in) or "2"
        // (check-out), and the six switches are always sent as "1" or "0". Times and work windows
        // are sent only when they differ from the placeholder.
        BaseService service = new BaseService(mContext);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("title", name.getText().toString());// 类型名称
        params.addBodyParameter("commute_1", startWork1.isChecked() ? "1" : "2");
        params.addBodyParameter("commute_2", startWork2.isChecked() ? "1" : "2");
        params.addBodyParameter("commute_3", startWork3.isChecked() ? "1" : "2");
        params.addBodyParameter("commute_4", startWork4.isChecked() ? "1" : "2");
        params.addBodyParameter("commute_5", startWork5.isChecked() ? "1" : "2");
        params.addBodyParameter("commute_6", startWork6.isChecked() ? "1" : "2");

        //班制
        params.addBodyParameter("datetime",week);

        // A time is sent only when its switch is on and a value was picked, so a switched-off slot
        // omits atimeN entirely.
        if (switches[0].isChecked() && !(timePickers[0].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime1", timePickers[0].getText()
                    .toString());
        if (switches[1].isChecked() && !(timePickers[1].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime2", timePickers[1].getText()
                    .toString());
        if (switches[2].isChecked() && !(timePickers[2].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime3", timePickers[2].getText()
                    .toString());
        if (switches[3].isChecked() && !(timePickers[3].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime4", timePickers[3].getText()
                    .toString());
        if (switches[4].isChecked() && !(timePickers[4].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime5", timePickers[4].getText()
                    .toString());
        if (switches[5].isChecked() && !(timePickers[5].getText().toString().equals(placeholder)))
            params.addBodyParameter("atime6", timePickers[5].getText()
                    .toString());

        // sid is included only when editing, and it is the only parameter that differs between a
        // new type and an edit.
        if (mSid != null)
            params.addBodyParameter("sid", mSid);

        // 签到地点限制
        if (isAttend_diatance.isChecked()) {
            // Rebuilds the three-field "coordinates,name" string that refreshViews and
            // onActivityResult split. Location and range are omitted when the limit is off.
            params.addBodyParameter("location",
                    (gps_LauLog) + "," + mLocation);
            params.addBodyParameter("range", "" + distanceValue);
        }// 存在范围限制


        params.addBodyParameter("swi_1", switches[0].isChecked() ? "1" : "0");
        params.addBodyParameter("swi_2", switches[1].isChecked() ? "1" : "0");
        params.addBodyParameter("swi_3", switches[2].isChecked() ? "1" : "0");
        params.addBodyParameter("swi_4", switches[3].isChecked() ? "1" : "0");
        params.addBodyParameter("swi_5", switches[4].isChecked() ? "1" : "0");
        params.addBodyParameter("swi_6", switches[5].isChecked() ? "1" : "0");
        if(!beforeWorkStart.getText().toString().trim().equals(
                placeholder))
            params.addBodyParameter("worktime_f", beforeWorkStart.getText()
                    .toString().trim());

        if (!afterWorkStart.getText().toString().trim().equals(
                placeholder))
            params.addBodyParameter("worktime_b", afterWorkStart
                    .getText().toString().trim());

        if (!beforeWorkEnd.getText().toString().trim().equals(
                placeholder))
            params.addBodyParameter("workafter_f", beforeWorkEnd.getText()
                    .toString().trim());

        if (!afterWorkEnd.getText().toString().trim().equals(placeholder))
            params.addBodyParameter("workafter_b", afterWorkEnd
                    .getText().toString().trim());
        params.addBodyParameter("is_out",isAttendOut.isChecked() ? "1" : "0");
        //wifi
        params.addBodyParameter("wifi_on",isWifiAttendOut.isChecked() ? "1" : "0");
        // The WiFi lists come from the bean, as set by the fetch or by the WiFi screen result, and
        // are sent even when the WiFi toggle is off.
        params.addBodyParameter("wifi_addr",bean.getWifi_addr());
        params.addBodyParameter("wifi_name",bean.getWifi_name());

        params.addBodyParameter("datetime",week);

        // 发送
        service.executePostRequest("/app/web/attend/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(mContext, R.string.err_msg_upload,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.e("Attend", arg0.result);
                        try {
                            JSONObject object = new JSONObject(arg0.result);
                            // The screen is finished through AppManager only for state "ok"; any
                            // other state leaves the form open for another try.
                            if (object.getString("state").equals("ok")) {
                                Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT)
                                        .show();
                                AppManager.getAppManager().finishActivity(AttendSettingsDetailActivity.this);
                            } else
                                Toast.makeText(mContext, "保存失败！", Toast.LENGTH_SHORT)
                                        .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the try block, so the progress dialog closes even when
                        // the reply is not valid JSON or lacks "state".
                        dialog.closeProgressDialog();
                    }
                });
    }


}
