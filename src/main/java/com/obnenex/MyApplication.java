package com.obnenex;

import android.app.Application;

import com.obnenex.utils.LogUtil;

import io.rong.imkit.RongIM;

/**
 * The app's Application: keeps the instance for LogUtil and the adapters, starts the IM kit and
 * its listeners, and keeps the push alias set at login.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * LogUtil writes only while this is true.
	 */
	public boolean isDebug = BuildConfig.DEBUG;

	/**
	 * Alias of this user for the push service, set after each successful login.
	 */
	private static String pushAlias;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// RongCloudEvent registers its providers on the kit's context, so the kit starts first.
		RongIM.init(this);
		RongCloudEvent.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The push service is not part of this build: the alias (user_token + user_id) is kept and
	 * logged.
	 */
	public static void RegisterPush(String alias) {
		pushAlias = alias;
		LogUtil.d("push", "alias:" + pushAlias);
	}
}
