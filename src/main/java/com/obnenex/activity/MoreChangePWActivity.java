/*
 * Lets the user change the password. onClick checks the new and confirm fields locally and only
 * then calls requestData, which posts the old and new passwords with the stored uid and user_id. A
 * "type" of "0" in the reply counts as success: the login screen is started and AppManager
 * finishes its tracked activities. "1" reports a wrong old password.
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.LoginActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreChangePWActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件
	private TextView mSubmit;
	private EditText mNewPs;
	private EditText mConfirmPS;
	private Context mContext;
	private TextView mTitleTV;
	private EditText mOldPS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		mContext = this;
		initView();
	}

	// 引入控件
	private void initView() {
		mSubmit = (TextView) findViewById(R.id.changepassword_submit);
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mTitleTV.setText("更改密码");
		mNewPs = (EditText) findViewById(R.id.changepassword_new_pw);
		mOldPS = (EditText) findViewById(R.id.changepassword_old_pw);
		mConfirmPS = (EditText) findViewById(R.id.changepassword_confirm_pw);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepassword_submit:
			// 密码校验
			if (TextUtils.isEmpty(mNewPs.getText().toString())) {
				ShowToast("新密码不能为空");
			} else if (TextUtils.isEmpty(mConfirmPS.getText().toString())) {
				ShowToast("确认密码不能为空");
			} else if (mNewPs.getText().toString().length() < 6) {
				ShowToast("密码长度不能小于6");
			} else if (!mNewPs.getText().toString()
					.equals(mConfirmPS.getText().toString())) {
				// On a mismatch both fields are cleared so the user re-enters both.
				mNewPs.setText("");
				mConfirmPS.setText("");
				ShowToast("新密码和确认密码不一致");
			} else {
				requestData();
			}
			break;
		}
	}

	// 修改密码接口
	private void requestData() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("old_password", mOldPS.getText().toString());
		params.addBodyParameter("new_password", mNewPs.getText().toString());
		// uid and user_id come from Cfg with "" as the default when nothing is stored.
		params.addBodyParameter("uid", Cfg.loadStr(mContext, "uid", ""));
		params.addBodyParameter("user_id", Cfg.loadStr(mContext, "user_id", ""));
		service.executePostRequest("/app/web/set/a/data.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String state;
						// Closed before parsing so the dialog goes away whether parsing succeeds
						// or throws.
						dialog.closeProgressDialog();
						try {
							JSONObject object = new JSONObject(response.result);
							state = object.getString("type");
							// Any "type" other than "0" or "1" ends with no message.
							if (state.equals("0")) {
								ShowToast("修改成功");
								Intent intent = new Intent(
										MoreChangePWActivity.this,
										LoginActivity.class);
								startActivity(intent);
								// The login screen is started first, then AppManager is asked to
								// finish every activity it tracks.
								AppManager.getAppManager().finishAllActivity();
							} else if (state.equals("1")) {
								ShowToast("原始密码不正确");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MoreChangePWActivity.this, R.string.err_msg_upload,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(MoreChangePWActivity.this, R.string.err_msg_upload,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
