/*
 * Collects a number and a name for a new folder and posts them, together with the stype and pid
 * from the intent, to the add endpoint with flag "1". The title-bar done button sends only when
 * both fields have text; on a reply whose state is "ok" the screen sets RESULT_OK and finishes,
 * and that result makes KnowActivity reload its list.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * 创建文件夹。
 */
public class KnowCreateDocuActivity extends BaseActivity {
	
	private TextView toptext, add_text;
	private EditText name , num;
	private String stype, pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_create_docu);
		
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("新建目录");
		add_text = (TextView) findViewById(R.id.textTitleRight);
		add_text.setText("完成");
		add_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both fields must be non-empty before anything is sent; this check uses the
				// untrimmed text, while sendJson trims it before posting.
				if(!num.getText().toString().isEmpty() && !name.getText().toString().isEmpty()){
					dialog.showProgressDialog();
					sendJson();
				}else {
					erralert("文件夹名称不能为空");
				}
			}
		});
		
		// The fields are looked up after the listener is set; that works because the listener
		// reads them only when clicked.
		name = (EditText) findViewById(R.id.et_know_cfolder_name);
		num = (EditText) findViewById(R.id.et_know_cfolder_num);
		
		Intent i = getIntent();
		// From KnowActivity, stype is "4" or "5" and pid is "0"; both are sent on unchanged.
		stype = i.getStringExtra("stype");
		pid = i.getStringExtra("pid");
		
	}
	private void sendJson(){
		BaseService httpUtils = new BaseService(KnowCreateDocuActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("stype", stype);
        params.addBodyParameter("flag", "1");
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("sno", num.getText().toString().trim());
        params.addBodyParameter("sname", name.getText().toString().trim());

        httpUtils.executePostRequest("/app/web/knowledge_center/a/add.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.closeProgressDialog();
                Toast.makeText(KnowCreateDocuActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
            }
             @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                 LogUtil.d("kno", "---"+arg0.result);
                 try {
					JSONObject object = new JSONObject(arg0.result);
					// Any state other than "ok", or a body that does not parse, shows an error and
					// keeps the screen open for another try.
					if(object.getString("state").equals("ok")){
						ShowToast("创建成功");
						// RESULT_OK is set before finishing so the caller's onActivityResult sees
						// it and reloads.
						setResult(RESULT_OK);
						AppManager.getAppManager().finishActivity(KnowCreateDocuActivity.this);
					}else {
						erralert("创建失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					erralert("创建失败");
				}
                // The progress dialog is closed after every reply, whether the folder was created
                // or not.
                dialog.closeProgressDialog();
            }
        });
	}

	
}
