/*
 * Connects JavaScript in a web page to native screens. goToApp, exposed to script, opens the
 * notice screen for "notice"; for flags containing "gapp" it posts a request and opens a screen
 * chosen from the reply. requestData sends the id and fixed form fields through BaseService and
 * maps the reply onto ClientManageBean. It then starts ApplyForActivity when the privilege info's
 * FLOW_STYLE is "1", otherwise ClientManageActivity, passing the id and the title as extras. Parse
 * errors and request failures show a toast with the upload error message.
 */
package com.obnenex.japp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.activity.NoticeActivity;
import com.obnenex.bean.ClientManageBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 针对js的跳转接口
 */
public class Utils_JsToActivity {

	/**
	 * Used to start activities, build the BaseService and show toasts.
	 */
	private Context mContext;

	public Utils_JsToActivity(Context context) {
		mContext = context;
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的
	 */
	@JavascriptInterface
	public void goToApp(String flag) {
		Intent intent = new Intent();
		// A null flag throws NullPointerException from the string switch before any navigation.
		switch (flag) {
		case "notice":
			intent.setClass(mContext, NoticeActivity.class);
			mContext.startActivity(intent);
			break;
		case "daily":
			break;

		}
		// Matches "gapp" anywhere in the flag but always drops the first four characters, so
		// "gapp42" sends "42".
		if(flag.contains("gapp")){
			requestData(flag.substring(4));
		}
	}

	// 请求应用配置后跳转到对应页面
	private void requestData(final String path_url) {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		params.addBodyParameter("gapp_id", path_url);
		params.addBodyParameter("type", "getlist");
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("APP", data.result);					
						try {
							// org.json parses the reply first, so a reply that is not a JSON
							// object goes to the error toast; fastjson then maps the same text
							// onto ClientManageBean.
							JSONObject jobj_data = new JSONObject(data.result);
							ClientManageBean bean = JSON.parseObject(jobj_data.toString(), ClientManageBean.class);
							Intent intent = new Intent();					
							// A missing priv_info leads to ClientManageActivity. Both branches
							// send the same extras, with an empty title when GNAME is empty.
							if (bean.getPriv_info() != null && "1".equals(bean.getPriv_info().getFLOW_STYLE())) {
								intent.setClass(mContext, ApplyForActivity.class);
								intent.putExtra("gapp_url", path_url);
								if(!TextUtils.isEmpty(bean.getGNAME())){
									intent.putExtra("title", bean.getGNAME());
								}else{
									intent.putExtra("title", "");
								}
								mContext.startActivity(intent);
							} else {
								intent.setClass(mContext,ClientManageActivity.class);
								intent.putExtra("gapp_url", path_url);
								if(!TextUtils.isEmpty(bean.getGNAME())){
									intent.putExtra("title", bean.getGNAME());
								}else{
									intent.putExtra("title", "");
								}
								mContext.startActivity(intent);
							}							
							
						}catch (JSONException e) {
							Toast.makeText(mContext, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, mContext.getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
					}
					
				});
	}
}
