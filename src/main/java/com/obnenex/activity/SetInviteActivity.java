/*
 * Shows a toggle for the invite-colleagues setting and syncs it with one server endpoint. Every
 * onResume loads the saved value with flag 2, and the title's "保存" button saves it with flag 1.
 * loadBool tracks the toggle: the change listener flips it on each state change, and onClick turns
 * it into "1" or "0". A save answered with state "OK" shows a toast and closes the screen. Both
 * requests show the progress dialog on start and close it on failure or after handling the reply.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请同事的设置
 */
public class SetInviteActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleName;
    private TextView titleRight;

    private ToggleButton mCheckBox;

    /**
     * Value sent on save, always "1" or "0" once onClick has run.
     */
    private String swison = "";
    /**
     * Holds the "state" field of the last load reply.
     */
    private String getSwison = "";

    /**
     * Mirrors the toggle's checked state; both start as true.
     */
    private boolean loadBool = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinvite);
        initView();
        // Attached after initView, so the setChecked in initView does not flip loadBool.
        mCheckBox.setOnCheckedChangeListener(changeListener);
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.textTitleName);
        titleRight = (TextView) findViewById(R.id.textTitleRight);
        titleName.setText("邀请同事设置");
        titleRight.setText("保存");
        mCheckBox = (ToggleButton) findViewById(R.id.invite_ginfo);
        titleRight.setOnClickListener(this);
        mCheckBox.setChecked(loadBool);
        if (!mCheckBox.isChecked()) {
            swison = getSwison;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendata2();
    }

    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // Flips instead of reading arg1. This stays in step only because loadBool and the
            // toggle both start true and the listener fires once for each real change of state.
            loadBool = !loadBool;
            LogUtil.e("hpp", loadBool + "");
        }
    };

    // 保存邀请设置
    public void sendata(String swison) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        // Flag "1" marks a save; the load request uses "2" on the same endpoint.
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("swison", swison);

        httpUtils.executePostRequest("/app/invite_on/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> loginReturn) {
                try {
                    LogUtil.e("hpp", loginReturn.result);
                    JSONObject jsonObject = new JSONObject(loginReturn.result);
                    // The state must equal "OK" exactly, including case. Any other value gives no
                    // message and leaves the screen open.
                    if (jsonObject.getString("state").equals("OK")) {
                        ShowToast("设置成功");
                        AppManager.getAppManager().finishActivity(SetInviteActivity.this);
                    }
                } catch (JSONException e1) {
                    // A malformed body or a missing state shows the failure toast; the dialog is
                    // still closed below.
                    ShowToast("设置失败");
                }
                dialog.closeProgressDialog();
            }
        });
    }

    // 获取邀请设置
    public void sendata2() {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");

        httpUtils.executePostRequest("/app/invite_on/a/data.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                dialog.showProgressDialog();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> loginReturn) {
                LogUtil.e("hpp", loginReturn.result);
                try {
                    JSONObject jsonObject = new JSONObject(loginReturn.result);
                    // "1" checks the toggle and "0" unchecks it, which fires the change listener
                    // and keeps loadBool in step. Any other value leaves the toggle as it is.
                    String s = jsonObject.getString("swison");
                    getSwison = jsonObject.getString("state");
                    if (s.equals("1")) {
                        mCheckBox.setChecked(true);
                    } else if (s.equals("0")) {
                        mCheckBox.setChecked(false);
                    }
                } catch (JSONException e1) {
                    ShowToast("获取设置信息失败");
                }
                dialog.closeProgressDialog();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textTitleRight:
                // A checked toggle saves "1" and an unchecked toggle saves "0".
                if (loadBool)
                    swison = "1";
                else
                    swison = "0";
                sendata(swison);
                break;
        }
    }
}
