/*
 * Creates a new role or edits an existing one from two text fields, then reports the outcome back
 * to the caller. The eflag extra picks the mode. A value of 1 means create; any other value,
 * including the default 0 when the extra is absent, means edit, which prefills the fields from the
 * pno and pname extras and sends priv_id. The save button posts the trimmed field values. When the
 * JSON reply has state "ok", it sets RESULT_OK and finishes so the calling list can reload.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * <p>
 * Description: 角色管理--编辑或新建
 *              </p>
 */
@SuppressLint("InflateParams")
public class RoleAddActivity extends BaseActivity {

    private TextView     textTitleName;
    private TextView     textTitleRight;
    private EditText     roleEt1;
    private EditText     roleEt2;
    private BaseService  baseService;
    /**
     * 1 selects create mode; every other value selects edit mode.
     */
    private int eflag;
    private String pno;
    private String pname;
    /**
     * Sent as pid only in edit mode; it is null when the extra was not supplied.
     */
    private String priv_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_role);
        eflag = getIntent().getIntExtra("eflag", 0);
        pno=getIntent().getStringExtra("pno");
        pname=getIntent().getStringExtra("pname");
        priv_id=getIntent().getStringExtra("priv_id");
        initView();
        baseService=new BaseService(this);
        setListener();
    }

    private void initView() {
        textTitleName = (TextView) findViewById(R.id.textTitleName);
        textTitleRight = (TextView) findViewById(R.id.textTitleRight);
        roleEt1 = (EditText) findViewById(R.id.role_et1);
        roleEt2 = (EditText) findViewById(R.id.role_et2);
        if (eflag==1) {
            textTitleName.setText("新建角色");
        }else {
            textTitleName.setText("编辑角色");
            // pno fills the first field and pname the second, in the same order they are sent on
            // save.
            roleEt1.setText(pno);
            roleEt2.setText(pname);
        }
        textTitleRight.setText("保存");
    }

    private void setListener() {
       textTitleRight.setOnClickListener(new View.OnClickListener() {
    
        @Override
        public void onClick(View v) {
            RequestParams params = new RequestParams();
            if (eflag==1) {
                // flag 1 creates a role; flag 3 updates the role identified by pid.
                params.addBodyParameter("flag", "1");//新建
            }else {
                params.addBodyParameter("flag", "3"); //编辑
                params.addBodyParameter("pid", priv_id);
            }
            // Both values are trimmed; empty fields are still sent, because nothing here checks
            // them.
            params.addBodyParameter("pno", roleEt1.getText().toString().trim());
            params.addBodyParameter("pname", roleEt2.getText().toString().trim());
            baseService.executePostRequest("/app/web/priv/a/data.php", params,
                    new RequestCallBack<String>() {
    
                        @Override
                        public void onStart() {
                            dialog.showProgressDialog();
                        }
    
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtil.e("角色管理",responseInfo.result);
                            dialog.closeProgressDialog();
                            // state stays null when the body fails to parse or parses to null,
                            // which leads to the failure message below.
                            String state = null;
                            try {
                                JSONObject json = JSON.parseObject(responseInfo.result);
                                if (json != null) {
                                    state = json.getString("state");
                                }
                            } catch (RuntimeException e) {
                                // Parse errors are logged and then handled like a failed save, so
                                // the callback does not throw.
                                LogUtil.e("角色管理", "invalid response");
                            }
                            // Only the exact string "ok" counts as success; "OK" or a missing
                            // state both show the failure toast.
                            if (!TextUtils.isEmpty(state)&&state.equals("ok")) {
                                if (eflag==1) {
                                    ShowToast("新建成功");
                                }else {
                                    ShowToast("保存成功");
                                }
                                // The result must be set before the activity finishes, so that
                                // RoleActivity's onActivityResult sees RESULT_OK and refetches.
                                setResult(RESULT_OK);
                                AppManager.getAppManager().finishActivity();
                            }else {
                                ShowToast("保存失败");
                            }
                        }
    
                        @Override
                        public void onFailure(HttpException exception,String message) {
                            // On a network failure the screen stays open with the entered values,
                            // so the user can save again.
                            dialog.closeProgressDialog();
                            Toast.makeText(RoleAddActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
       });
    }
}
