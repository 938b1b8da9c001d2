package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserBean;
import com.obnenex.fragment.AppHub_FavFragment;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 主画面 UI
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout tixing;
    private TextView cr;
    private ArrayList<UserBean> loginBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        tixing = (RelativeLayout) findViewById(R.id.topview_work_rl);
        cr = (TextView) findViewById(R.id.work_count);
        // Red background for the unread-count badge.
        cr.setBackgroundColor(getResources().getColor(R.color.red));
        tixing.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        AppHub_FavFragment Fragment = new AppHub_FavFragment();
        transaction.add(R.id.home_layout, Fragment);
        transaction.commit();

        umengName = "HomeActivity";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the badge refreshes after returning from MessageCenterActivity.
        submit1();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topview_work_rl:
                Intent intent = new Intent(HomeActivity.this, MessageCenterActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void submit1() {
        BaseService httpUtils = new BaseService(HomeActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        // Missing stored values are sent as null.
        params.addBodyParameter("uid", Cfg.loadStr(HomeActivity.this, "uid", null));
        params.addBodyParameter("user_id", Cfg.loadStr(HomeActivity.this, "user_id", null));
        httpUtils.executePostRequest4("/app/web/ind/data.php", params, new RequestCallBack<String>() {

            // Failures are ignored. The badge keeps whatever it showed last.
            @Override
            public void onFailure(HttpException error, String lile) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The response must be a JSON array. Entry 12 holds the badge count, and with
                    // fewer than 13 entries the catch below logs the error and leaves the badge
                    // unchanged.
                    JSONArray jsonArray = new JSONArray(responseInfo.result);
                    loginBeans = (ArrayList<UserBean>) JSON.parseArray(jsonArray.toString(), UserBean.class);
                    // A count of "0" hides the badge. INVISIBLE keeps its layout space.
                    if (loginBeans.get(12).getNum().equals("0") || loginBeans.get(12).getNum().equals("0")) {
                        cr.setVisibility(View.INVISIBLE);
                    } else {
                        cr.setVisibility(View.VISIBLE);
                        cr.setText(loginBeans.get(12).getNum());
                    }
                } catch (Exception e) {
                    LogUtil.e("err", e.toString());
                }
            }
        });
    }

}
