/*
 * Looks up one user's profile on the app server and turns the JSON reply into a chat UserInfo. A
 * single lazily built instance serves as the request callback for BaseService. startEngine records
 * the id, posts the request and returns the currently stored userInfo. The parsed result is stored
 * and passed to the one registered listener; a failure passes null instead.
 */
package com.obnenex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RongUserInfoEngine extends RequestCallBack<String> {
	
	private static RongUserInfoEngine instance;
	private Context context;
	private String userid;
	private UserInfo userInfo;
	/**
	 * The first context is kept; contexts passed to later calls are ignored.
	 */
	public static RongUserInfoEngine getInstance(Context context) {

        if (instance == null) {
            instance = new RongUserInfoEngine(context);
        }

        return instance;
    }

	private RongUserInfoEngine(Context context) {
		super();
		this.context = context;
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The return value is the userInfo field as it stands when the call returns; the result parsed
	 * in onSuccess is also delivered through mListener.
	 */
	public UserInfo startEngine(String userid){
		
		this.setUserid(userid);
		BaseService baseService = new BaseService(context);
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("flag", "16");
		// sent as uid by this overload; executePostRequest4 would send the login's uid after it
		baseService.executePostRequest("/app/web/qwechat/a/qwechat.php?", params, userid, this);
		return getUserInfo();
	}

	public interface UserInfoListener {
        void onResult(UserInfo result);
    }

    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private UserInfoListener mListener;

    public void setListener(UserInfoListener listener) {
        mListener = listener;
    }
	
	@Override
	public void onFailure(HttpException arg0, String arg1) {
		LogUtil.e("UserInfoEngine-result", arg1);
		if(mListener != null){
			mListener.onResult(null);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		LogUtil.write(arg0.result);
		// An empty body, malformed JSON or a missing key leaves userInfo unchanged and the
		// listener is not called.
		if(!TextUtils.isEmpty(arg0.result)){
			JSONObject objJSONAsynObject;
			try {
				objJSONAsynObject = new JSONObject(arg0.result);
				// When ename equals the fixed literal, the display name is uname alone; otherwise
				// ename is appended in parentheses, e.g. "Li(Acme)".
				if(objJSONAsynObject.getString("ename").equals("北京极限通科技有限公司")){
					userInfo = new UserInfo(objJSONAsynObject.getString("uid"), objJSONAsynObject.getString("uname"), Uri.parse(objJSONAsynObject.getString("picture")));
				}else{
					userInfo = new UserInfo(objJSONAsynObject.getString("uid"), objJSONAsynObject.getString("uname")+"("+objJSONAsynObject.getString("ename")+")", Uri.parse(objJSONAsynObject.getString("picture")));
				}
				if(mListener != null){
					mListener.onResult(userInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
