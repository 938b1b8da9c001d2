/*
 * Works like BaseS but has its own static HttpUtils client. Each construction configures that
 * client the same way: 80000 timeout, 10 retries, GBK response text and Info.cookieStore. Every
 * request checks connectivity first. When offline it only shows the err_msg_upload toast, without
 * sending or calling the callback. POST methods fill the caller's params with identity values read
 * from Cfg and post to the saved regUrl host followed by url. Every Cfg default in this class is
 * the empty string.
 */
package com.obnenex.utils;

import android.content.Context;
import android.widget.Toast;

import com.obnenex.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 提供网络访问，有token验证信息
 */
public class BaseService {
	private Context context = null;
	public int postCount = 0;

	/**
	 * Constructing any BaseService replaces the client used by all existing instances.
	 */
	public BaseService(Context context) {
		this.context = context;
		client = new HttpUtils(80000);
		// 设置超时时间
		client.configRequestRetryCount(10);// 设置失败重试次数
		client.configResponseTextCharset("GBK");
		// 返回字符集为GBK
		client.configCookieStore(Info.cookieStore);
	}

	private static HttpUtils client;

	/**
	 * Adds no host prefix or identity fields, so url must be complete.
	 */
	public void executeGetRequest(final String url,
			final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			client.send(HttpRequest.HttpMethod.GET, url, callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends token, login_uid, uid, user_id, login_token and android_version, with login_uid and
	 * uid both carrying the saved uid.
	 */
	public void executePostRequest(final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			String token = Cfg.loadStr(context, "tokens", "");
			params.addBodyParameter("token", token);
			params.addBodyParameter("login_uid",
					Cfg.loadStr(context, "uid", ""));// 全局登录账号的UID
			params.addBodyParameter("uid", Cfg.loadStr(context, "uid", ""));// 发帖子之类的UID
			params.addBodyParameter("user_id",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("login_token",
					Cfg.loadStr(context, "login_token", ""));// 登录接口返回的TOKEN
			// android_version is sent only by this method and the uid overload, the same two
			// methods that send token.
			params.addBodyParameter("android_version",
					UtilsTool.getVersionName(context));
			String host = Cfg.loadStr(context, "regUrl", "");
			// The host and url are joined with no separator: regUrl "A/" and url "b" post to
			// "A/b".
			client.send(HttpRequest.HttpMethod.POST, host + url, params,
					callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends no token or android_version. uid is filled from the saved user_id, so it matches
	 * user_id rather than login_uid.
	 */
	public void executePostRequest3(final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			params.addBodyParameter("login_uid",
					Cfg.loadStr(context, "uid", ""));// 全局登录账号的UID
			params.addBodyParameter("uid",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("user_id",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("login_token",
					Cfg.loadStr(context, "login_token", ""));// 登录接口返回的TOKEN
			String host = Cfg.loadStr(context, "regUrl", "");
			client.send(HttpRequest.HttpMethod.POST, host + url, params,
					callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same body as TongDaRequest: the four identity fields with uid from the saved uid, and no
	 * token or version.
	 */
	public void executePostRequest4(final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			String host = Cfg.loadStr(context, "regUrl", "");// 去到接口
			params.addBodyParameter("login_uid",
					Cfg.loadStr(context, "uid", ""));// 全局登录账号的UID
			params.addBodyParameter("uid", Cfg.loadStr(context, "uid", ""));// 发帖子之类的UID
			params.addBodyParameter("user_id",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("login_token",
					Cfg.loadStr(context, "login_token", ""));// 登录接口返回的TOKEN

			client.send(HttpRequest.HttpMethod.POST, host + url, params,
					callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Uses the caller's uid for the uid field while login_uid stays the saved uid, so the two may
	 * differ.
	 */
	public void executePostRequest(final String url, RequestParams params,
			final String uid, final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			params.addBodyParameter("uid", uid);
			String token = Cfg.loadStr(context, "tokens", "");

			params.addBodyParameter("token", token);
			params.addBodyParameter("login_uid",
					Cfg.loadStr(context, "uid", ""));// 全局登录账号的UID
			params.addBodyParameter("user_id",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("login_token",
					Cfg.loadStr(context, "login_token", ""));// 登录接口返回的
			params.addBodyParameter("android_version",
					UtilsTool.getVersionName(context));
			String host = Cfg.loadStr(context, "regUrl", "");
			client.send(HttpRequest.HttpMethod.POST, host + url, params,
					callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Identical in effect to executePostRequest4.
	 */
	public void TongDaRequest(final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		if (CheckNetwork.isNetworkConnected(context)) {
			String host = Cfg.loadStr(context, "regUrl", "");// 去到接口
			params.addBodyParameter("login_uid",
					Cfg.loadStr(context, "uid", ""));// 全局登录账号的UID
			params.addBodyParameter("uid", Cfg.loadStr(context, "uid", ""));// 发帖子之类的UID
			params.addBodyParameter("user_id",
					Cfg.loadStr(context, "user_id", ""));// 发帖子之类的UID
			params.addBodyParameter("login_token",
					Cfg.loadStr(context, "login_token", ""));// 登录接口返回的TOKEN
			client.send(HttpRequest.HttpMethod.POST, host + url, params,
					callBack);
		} else {
			Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
