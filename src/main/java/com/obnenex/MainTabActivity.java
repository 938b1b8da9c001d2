package com.obnenex;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnenex.activity.HomeActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.SecondActivity;
import com.obnenex.activity.ThirdActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;

import io.rong.imkit.RongIM;

/**
 * 主界面的四个标签: 首页, 沟通, 工作台, 我的. Each tab is its activity, started with this screen's
 * extras (the "uid" from the login), so MineActivity reads them from its own intent.
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {

	private TabHost mTabHost;
	/**
	 * The tabs' indicator views (custom_tab), by tab index.
	 */
	private View[] indicators;
	private LocalBroadcastManager localBroadcastManager;

	private static final String[] TAGS = { "home", "second", "third", "mine" };
	private static final Class<?>[] CLASSES = { HomeActivity.class, SecondActivity.class,
			ThirdActivity.class, MineActivity.class };
	private static final int[] LABELS = { R.string.top_text1, R.string.top_text2,
			R.string.top_text3, R.string.top_text4 };
	// Icon of each tab when not selected, and when selected.
	private static final int[] ICONS = { R.drawable.activity_apphub1,
			R.drawable.activity_framework1, R.drawable.activity_today1,
			R.drawable.activity_mycontert1 };
	private static final int[] ICONS_SELECTED = { R.drawable.activity_apphub2,
			R.drawable.activity_framework2, R.drawable.activity_today2,
			R.drawable.activity_mycontert2 };
	/**
	 * Index of the workbench tab, whose badge shows the unread total ThirdActivity broadcasts.
	 */
	private static final int TAB_THIRD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);

		mTabHost = getTabHost();
		indicators = new View[TAGS.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAGS.length; i++) {
			indicators[i] = inflater.inflate(R.layout.custom_tab, null);
			((TextView) indicators[i].findViewById(R.id.type_text)).setText(LABELS[i]);
			Intent intent = new Intent(this, CLASSES[i]);
			// Hands "uid" and any other extra of the login on to the tab.
			intent.putExtras(getIntent());
			mTabHost.addTab(mTabHost.newTabSpec(TAGS[i]).setIndicator(indicators[i])
					.setContent(intent));
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabs();
			}
		});
		mTabHost.setCurrentTab(0);
		updateTabs();

		// ThirdActivity sends its tiles' unread total as "key" after each refresh.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(countReceiver, new IntentFilter("test"));
		getAddressBook();
		// The IM kit learns the current user by the id form discussions compare: user_token + uid.
		RongIM.connect(Cfg.loadStr(this, "user_token", "") + Cfg.loadStr(this, "uid", ""), null);
	}

	/**
	 * 通讯录: the address book that ContactFragment, ChoosePeoActivity and ChatSettingActivity read
	 * from the cache as "addressbook".
	 */
	private void getAddressBook() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");
		new BaseService(this).executePostRequest(Info.ContactInfo, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ACache.get(getApplicationContext()).put("addressbook",
								responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Shows the selected tab with its selected icon and the title bar's colour, the others grey.
	 */
	private void updateTabs() {
		int current = mTabHost.getCurrentTab();
		for (int i = 0; i < TAGS.length; i++) {
			ImageView icon = (ImageView) indicators[i].findViewById(R.id.type_image);
			TextView label = (TextView) indicators[i].findViewById(R.id.type_text);
			if (i == current) {
				icon.setImageResource(ICONS_SELECTED[i]);
				label.setTextColor(getResources().getColor(R.color.title_bg_color));
			} else {
				icon.setImageResource(ICONS[i]);
				label.setTextColor(getResources().getColor(R.color.textcolor_gray));
			}
		}
	}

	BroadcastReceiver countReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra("key", 0);
			TextView badge = (TextView) indicators[TAB_THIRD].findViewById(R.id.number);
			if (count > 0) {
				badge.setVisibility(View.VISIBLE);
				badge.setText(String.valueOf(count));
			} else {
				badge.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		localBroadcastManager.unregisterReceiver(countReceiver);
		super.onDestroy();
	}
}
