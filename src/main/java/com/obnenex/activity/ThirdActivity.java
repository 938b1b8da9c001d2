package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshObservableScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyGridViewAdapter;
import com.obnenex.bean.MoreBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.WeatherBean;
import com.obnenex.service.LocationService;
import com.obnenex.tongda.NewShenpiActivity;
import com.obnenex.tongda.TongdaDailyActivity;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.LocationHelper;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.LineGridView;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ObservableScrollView> {
    private LineGridView gridView;
    private MyGridViewAdapter adapter;
    private List<MoreBean> mores;
    private String[] moreNames = new String[]{"邮件", "签到", "公告", "工作流",
            "我的日程", "工作日志", "新闻", "便签", "我的任务", "工作简报", "个人文件柜", "公共文件柜"};
    private int[] moreImgIds = new int[]{R.drawable.today_youjian,
            R.drawable.today_qiandao, R.drawable.gonggao,
            R.drawable.today_gongzuoliu, R.drawable.today_rili,
            R.drawable.today_gongzuorizhi, R.drawable.today_xinwen,
            R.drawable.today_bianqian, R.drawable.today_woderenwu,
            R.drawable.today_gongzuojianbao, R.drawable.mygeren,
            R.drawable.today_wodewenjiangui};

    private ArrayList<UserBean> loginBeans;
    private TextView mTemperature;
    private TextView city;
    private ImageView mImagevView;
    private TextView mTopMessage;
    private RelativeLayout tixing;
    private TextView mDate;
    private TextView title;
    private DigitalClock timeClock1;
    private MyProgressDialog dialog;
    private PullToRefreshObservableScrollView scrollView;
    private String str_city;
    private boolean is_self = true;
    private LocalBroadcastManager localBroadcastManager;
    private LocationHelper locationHelper;
    private int read = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third);
        initViews();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocation();
        submit();
    }

    private void initViews() {
        dialog = new MyProgressDialog(this, getString(R.string.loading));
        mores = new ArrayList<MoreBean>();
        gridView = (LineGridView) this.findViewById(R.id.appStoreGridView);
        mTemperature = (TextView) this.findViewById(R.id.tv_temperature);
        city = (TextView) this.findViewById(R.id.tv_cityT);
        mImagevView = (ImageView) this.findViewById(R.id.iv_temperature);
        mDate = (TextView) this.findViewById(R.id.tv_date);
        timeClock1 = (DigitalClock) this.findViewById(R.id.tv_time);
        str_city = "北京";
        str_city = str_city.substring(0, str_city.length() - 1);
        /* 提醒 */
        tixing = (RelativeLayout) findViewById(R.id.topview_message_rl);
        mTopMessage = (TextView) this
                .findViewById(R.id.topview_message_count);
        mTopMessage.setBackgroundColor(getResources().getColor(R.color.red));
        title = (TextView) this.findViewById(R.id.title);
        title.setText(Cfg.loadStr(getApplicationContext(), "ban", ""));
        mTemperature.setOnClickListener(this);
        mImagevView.setOnClickListener(this);
        timeClock1.setOnClickListener(this);
        tixing.setOnClickListener(this);
        /* 下拉刷新 */
        scrollView = (PullToRefreshObservableScrollView) findViewById(R.id.sv_today);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(this);
    }

    private void initDatas() {
        for (int i = 0; i < 12; i++) {
            MoreBean mb = new MoreBean(moreImgIds[i], moreNames[i]);
            mb.setNum("0");
            mores.add(mb);
        }
        adapter = new MyGridViewAdapter(this, mores);
        gridView.setAdapter(adapter);
        gridView.setSelector(R.drawable.select_item);

        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                switch (position) {
                    // 邮件
                    case 0: {
                        if (!TextUtils.isEmpty(mores.get(0).getRead())
                                && mores.get(0).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    EmailActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 签到
                    case 1: {
                        if (!TextUtils.isEmpty(mores.get(1).getRead())
                                && mores.get(1).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    AttendActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 公告
                    case 2: {
                        if (!TextUtils.isEmpty(mores.get(2).getRead())
                                && mores.get(2).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    NoticeActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 审批
                    case 3: {
                        if (!TextUtils.isEmpty(mores.get(3).getRead())
                                && mores.get(3).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    NewShenpiActivity.class);
                            String host = Cfg.loadStr(ThirdActivity.this, "regUrl",
                                    "");
                            String user_id = Cfg.loadStr(ThirdActivity.this,
                                    "user_id", "");
                            String uid = Cfg.loadStr(ThirdActivity.this, "uid", "");

                            intent.putExtra(
                                    "url",
                                    host + "/mobile/login2.php?USERNAME=" + user_id
                                            + "&PASSWORD=123456&LOGIN_USER_ID="
                                            + user_id + "&LOGIN_UID=" + uid);

                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;

                    // 我的日程
                    case 4: {
                        if (!TextUtils.isEmpty(mores.get(4).getRead())
                                && mores.get(4).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    ScheduleActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 工作日志
                    case 5: {
                        if (!TextUtils.isEmpty(mores.get(5).getRead())
                                && mores.get(5).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    TongdaDailyActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 新闻
                    case 6: {
                        if (!TextUtils.isEmpty(mores.get(6).getRead())
                                && mores.get(6).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    NewsActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;

                    // 便签
                    case 7: {
                        if (!TextUtils.isEmpty(mores.get(7).getRead())
                                && mores.get(7).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    NoteActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 我的任务
                    case 8: {
                        if (!TextUtils.isEmpty(mores.get(8).getRead())
                                && mores.get(8).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    TaskActivity.class);
                            intent.putExtra("mytask", "1");
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 工作简报
                    case 9: {
                        if (!TextUtils.isEmpty(mores.get(9).getRead())
                                && mores.get(9).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    WorkReportActivity.class);
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;

                    // 个人文件柜
                    case 10: {
                        if (!TextUtils.isEmpty(mores.get(10).getRead())
                                && mores.get(10).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    KnowActivity.class);
                            intent.putExtra("myknow", "2");
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    // 公共文件柜
                    case 11: {
                        if (!TextUtils.isEmpty(mores.get(11).getRead())
                                && mores.get(11).getRead().equals("1")) {
                            Intent intent = new Intent(ThirdActivity.this,
                                    KnowActivity.class);
                            intent.putExtra("myknow1", "1");
                            startActivity(intent);
                        } else {
                            ShowToast("暂无权限");
                        }
                    }
                    break;
                    default: {
                        Toast.makeText(ThirdActivity.this, "敬请期待", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
            }
        });

        mDate.setText(DateUtils.getNowDate("yyyy年MM月dd日") + " "
                + DateUtils.getDayOfWeek());
    }

    private void submit() {
        BaseService baseService = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        baseService.executePostRequest("/app/web/ind/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("mwq21212121", "----" + response.result);
                        try {
                            JSONArray array = new JSONArray(response.result);
                            loginBeans = (ArrayList<UserBean>) JSON.parseArray(
                                    array.toString(), UserBean.class);
                            if (!mores.isEmpty()) {
                                mores.clear();
                            }
                            for (int i = 0; i < loginBeans.size(); i++) {
                                if (i <= 11) {
                                    MoreBean mb = new MoreBean(moreImgIds[i],
                                            moreNames[i]);
                                    mb.setNum(loginBeans.get(i).getNum());
                                    mb.setRead(loginBeans.get(i).getRead());
                                    mores.add(mb);
                                    num = num
                                            + Integer.parseInt(loginBeans.get(i)
                                            .getNum());
                                    read = Integer.parseInt(loginBeans.get(i)
                                            .getRead());
                                } else if (i == 12) {
                                    if (loginBeans.get(12).getNum() == null
                                            || loginBeans.get(12).getNum().equals("0")
                                            || loginBeans.get(12).getNum()
                                            .equals("")) {
                                        mTopMessage.setVisibility(View.INVISIBLE);
                                    } else {
                                        mTopMessage.setVisibility(View.VISIBLE);
                                        mTopMessage.setText(loginBeans.get(12)
                                                .getNum());
                                    }
                                }
                            }
                            Intent in = new Intent("test");
                            in.putExtra("key", num);
                            in.putExtra("read", read);
                            localBroadcastManager.sendBroadcast(in);
                            num = 0;
                            adapter.notifyDataSetChanged();
                            scrollView.onRefreshComplete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            dialog.closeProgressDialog();
                            scrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        Toast.makeText(ThirdActivity.this, "请求失败",
                                Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private void getLocation() {
        locationHelper = new LocationHelper(getApplicationContext(),
                new LocationHelper.GDLocationListener() {

                    @Override
                    public void onLocation(String addresse, String city,
                                           String gps_LauLog) {
                        getWeather(city.substring(0, city.length() - 1));
                        if (Cfg.loadBool(ThirdActivity.this, "foot")) {
                            if (is_self) {
                                Intent service = new Intent(
                                        ThirdActivity.this,
                                        LocationService.class);
                                service.putExtra("SELF_START", true);
                                startService(service);
                                is_self = false;
                            }

                        }

                        locationHelper.stopLocation();
                    }
                });
    }

    public void getWeather(String str_city) {
        BaseService registerUrl = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("city", str_city);

        registerUrl.executePostRequest("/app/web/today/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.d("weather", response.result);
                        try {
                            JSONObject object = new JSONObject(response.result);
                            WeatherBean bean = JSON.parseObject(object.toString(),
                                    WeatherBean.class);
                            mTemperature.setText(bean.getCur_temperature() + "°");
                            city.setText(bean.getCity() + " " + bean.getWeather()
                                    + " " + bean.getTemperature());
                            UtilsTool.imageloadnormal(ThirdActivity.this,
                                    mImagevView, bean.getImg());
                            mDate.setText(DateUtils.getNowDate("yyyy年MM月dd日")
                                    + " " + DateUtils.getDayOfWeek());

                        } catch (JSONException e) {
                            Log.e("todayfragment", e.getMessage());
                        }
                        scrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String message) {
                        Toast.makeText(ThirdActivity.this, "天气请求失败",
                                Toast.LENGTH_SHORT).show();
                        scrollView.onRefreshComplete();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_temperature:
            case R.id.iv_temperature:
                startActivity(new Intent(ThirdActivity.this, WebActivity.class)
                        .putExtra("title", "天气").putExtra("url",
                                "http://weather1.sina.cn/?vt=4"));
                break;
            case R.id.topview_message_rl:
                Intent intent4 = new Intent(ThirdActivity.this,
                        MessageCenterActivity.class);
                startActivity(intent4);
                break;

            default:
                break;
        }

    }

    int num;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        SimpleDateFormat formatter = new SimpleDateFormat("最后更新时间 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(str);
        getLocation();
        submit();
    }
}
