/*
 * Builds the mobile sign-in screen. The sign-in buttons are created from attendance settings that
 * the server returns each time the screen resumes. onResume clears the button area and posts flag
 * 8. The reply fills selfSettings and three six-slot arrays, and setDisplayedButtons then adds one
 * button for each slot whose switch is "1". A button click reads that shared state by the slot
 * number in its tag and opens AttendSignInActivity only inside the slot's allowed time window. The
 * title-bar entries open the record, settings and field sign-in screens.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.AttendSettingBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.FlowLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * <strong>整个页面分两层，上一层是标题和个人考勤信息，下一层是签到按钮<br></strong>
 */
public class AttendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for the raw settings response in getSettingsData.
	 */
	private static final String TAG = AttendActivity.class.getSimpleName();
	private TextView mTitle, mMySignIn, mSeting;
	private TextView mTime, mType;
	private ImageView mAttend1, mAttend2, mAttend3, mAttend4, mAttend5, mAttend6, mAttend_out;// 签到
	private FlowLayout mFixGridLayout;// 容纳所有的签到排列布局
	private AttendSettingBean selfSettings;
	/**
	 * These three arrays run in parallel: index i holds the switch, time and commute value of slot
	 * i+1. setDisplayedButtons fills them, and clickListener reads them by tag minus one.
	 */
	String[] switchx = new String[6];
	String[] time = new String[6];
	String[] commute = new String[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend);
		initView();
		setListener();
		mTime.setText(DateUtils.getNowDate("yyyy年MM月dd日") + "\t " + DateUtils.getDayOfWeek());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The old buttons are removed before the settings are fetched again, so that coming back
		// from another screen does not add a second set of buttons.
		mFixGridLayout.removeAllViews();
		getSettingsData();
	}

	// 实例化两层视图
	private void initView() {
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mMySignIn = (TextView) findViewById(R.id.textTitleRight);
		mSeting = (TextView) findViewById(R.id.textTitleRight2);
		mTitle.setText("手机签到");
		mMySignIn.setText("我的签到");
		// The settings entry is made visible and clickable only when the stored "is_p" value is
		// "1". With the default "", it keeps the state it has in the layout.
		if (Cfg.loadStr(this, "is_p", "").equals("1")) {
			mSeting.setVisibility(View.VISIBLE);
			mSeting.setText("设置");
			mSeting.setOnClickListener(this);
		}

		mTime = (TextView) findViewById(R.id.attend_time);// 签到日期
		mType = (TextView) findViewById(R.id.attend_type);// 签到类型

		mAttend1 = (ImageView) findViewById(R.id.sign_in1);
		mAttend2 = (ImageView) findViewById(R.id.sign_in2);
		mAttend3 = (ImageView) findViewById(R.id.sign_in3);
		mAttend4 = (ImageView) findViewById(R.id.sign_in4);
		mAttend5 = (ImageView) findViewById(R.id.sign_in5);
		mAttend6 = (ImageView) findViewById(R.id.sign_in6);
		mAttend_out = (ImageView) findViewById(R.id.attend_out);// 外勤签到按钮
		mFixGridLayout = (FlowLayout) findViewById(R.id.attend_sign_fixgrid);

		// 设置签到按钮区域的宽度和上边距
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 307.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dip2px(this, 10.0F), 0, 0);
		mFixGridLayout.setLayoutParams(params);

	}

	private void setListener() {
		mMySignIn.setOnClickListener(this);// 我的签到
		mAttend1.setOnClickListener(this);
		mAttend2.setOnClickListener(this);
		mAttend3.setOnClickListener(this);
		mAttend4.setOnClickListener(this);
		mAttend5.setOnClickListener(this);
		mAttend6.setOnClickListener(this);
		mAttend_out.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// Clicks are routed by view id. The dynamically added sign buttons use clickListener
		// instead, so they never arrive here.
		switch (v.getId()) {
		case R.id.imageTitleBack:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.textTitleRight2:
			startActivity(new Intent(this, AttendSettingsActivity.class));
			break;
		case R.id.textTitleRight:// 我的签到
			Intent intent = new Intent(this, AttendRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.attend_out:// 外勤签到
			startActivity(new Intent(this, AttendOutActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 判断当前时间是否允许签到<br>
	 * 先获取当前时间，以及时间设置的时间段<br>
	 * 通过split方法将其分割成时分，计算总秒数<br>
	 * 然后比较系统时间在不在签到时间段内<br>
	 * 
	 * @param mtime
	 * @param commute
	 * @return
	 */
	private boolean isValidSignInTime(String mtime, String commute) {
		// The current time is formatted and parsed again with the same "HH:mm" pattern that the
		// configured time uses, so both values are in seconds on the same basis and only the hour
		// and minute count.
		long timeNow = DateUtils.stringToDate(DateUtils.getNowDate("HH:mm"), "HH:mm").getTime() / 1000;
		// A slot with an empty time has no window, so signing in is always allowed.
		if (mtime.isEmpty())// 未设置签到时间的情况下
			return true;
		else {
			long signInTime = DateUtils.stringToDate(mtime, "HH:mm").getTime() / 1000;
			long timeSet_f, timeSet_b;
			// Commute "1" is the slot shown as "上班" (on duty) and uses the worktime margins. Any
			// other value uses the workafter margins. For example, time 09:00 with worktime_f
			// "0:30" and worktime_b "1:00" gives the window 08:30–10:00, so 08:45 returns true and
			// 10:05 returns false.
			if (commute.equals("1")) {
				timeSet_f = signInTime - totalSec(selfSettings.getWorktime_f());
				timeSet_b = signInTime + totalSec(selfSettings.getWorktime_b());
			} else {
				timeSet_f = signInTime - totalSec(selfSettings.getWorkafter_f());
				timeSet_b = signInTime + totalSec(selfSettings.getWorkafter_b());
			}
			return timeSet_f <= timeNow && timeNow <= timeSet_b;
		}
	}

	// 获取设定时间的总秒数
	private long totalSec(String time) {
		int hour = 0;
		long sec = 0;
		try {
			String[] my = time.split(":");
			hour = Integer.parseInt(my[0]);
			int min = Integer.parseInt(my[1]);
			sec = hour * 3600 + min * 60;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// If the minutes do not parse, only the hours count, so "2:xx" gives 7200. If the
			// hours do not parse, hour is still 0 and the result is 0.
			sec = hour * 3600;
		}

		return sec;
	}

	// 考勤设置
	private void getSettingsData() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// Flag "8" asks the shared attendance endpoint for this user's settings.
		params.addBodyParameter("flag", "8");
		service.executePostRequest("/app/web/attend/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, "---" + data.result);
				try {
					// Only the first "switch" in the JSON is renamed to "switchx", so that it maps
					// onto the bean's getSwitchx property.
					String str = data.result.replaceFirst("switch", "switchx");
					selfSettings = JSON.parseObject(str, AttendSettingBean.class);
					// Any exception here is caught below, missing bean fields included. In that
					// case no buttons are added and the type text is not updated.
					setDisplayedButtons(selfSettings);
					mType.setText("您的签到类型：" + selfSettings.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AttendActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 动态显示对应签到按钮
	@SuppressLint("NewApi")
	private void setDisplayedButtons(AttendSettingBean bean) {
		// The field sign-in button is shown only when is_out is "1".
		if (bean.getIs_out().equals("1"))
			mAttend_out.setVisibility(View.VISIBLE);
		else
			mAttend_out.setVisibility(View.GONE);
		switchx[0] = bean.getSwitchx().getSwi_1();
		time[0] = bean.getTime().getAtime1();
		commute[0] = bean.getWork().getCommute_1();
		switchx[1] = bean.getSwitchx().getSwi_2();
		time[1] = bean.getTime().getAtime2();
		commute[1] = bean.getWork().getCommute_2();
		switchx[2] = bean.getSwitchx().getSwi_3();
		time[2] = bean.getTime().getAtime3();
		commute[2] = bean.getWork().getCommute_3();
		switchx[3] = bean.getSwitchx().getSwi_4();
		time[3] = bean.getTime().getAtime4();
		commute[3] = bean.getWork().getCommute_4();
		switchx[4] = bean.getSwitchx().getSwi_5();
		time[4] = bean.getTime().getAtime5();
		commute[4] = bean.getWork().getCommute_5();
		switchx[5] = bean.getSwitchx().getSwi_6();
		time[5] = bean.getTime().getAtime6();
		commute[5] = bean.getWork().getCommute_6();
		// Each slot whose switch is "1" gets an inflated button. Slots with any other value are
		// left out, so the buttons appear in slot order with gaps closed.
		for (int i = 0; i < switchx.length; i++) {
			if (switchx[i].equals("1")) {
				View view = View.inflate(this, R.layout.item_attend_sign, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dip2px(this, 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				// The tag is the 1-based slot number, so index 2 gets tag 3. clickListener matches
				// it as the string "3" and reads time[2] and commute[2].
				view.setTag(i + 1);
				view.setOnClickListener(clickListener);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_attend_bg);
				// Commute "1" picks the first background, the first icon and the "上班" label. Every
				// other value picks the second set and "下班".
				ll.setBackgroundResource(commute[i].equals("1") ? R.drawable.attend_sign_bg1 : R.drawable.attend_sign_bg2);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_attend_icon);
				iv.setBackgroundResource(commute[i].equals("1") ? R.drawable.attend_sign1 : R.drawable.attend_sign2);
				TextView tv = (TextView) view.findViewById(R.id.tv_attend_time);
				tv.setText(commute[i].equals("1") ? "上班:(" + time[i] + ")" : "下班:(" + time[i] + ")");
				mFixGridLayout.addView(view);
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only tags "1" to "6" are handled, and each one maps back to its array slot by tag
			// minus one before the time window is checked.
			switch (v.getTag().toString()) {
			case "1":
			case "2":
			case "3":
			case "4":
			case "5":
			case "6":
				if (isValidSignInTime(time[Integer.parseInt(v.getTag().toString()) - 1], commute[Integer.parseInt(v.getTag().toString()) - 1])) {
					Intent intent = new Intent(AttendActivity.this, AttendSignInActivity.class);
					// "aflag" passes the slot number on. selfSettings goes with it so that the
					// sign-in screen has the same settings that were used for the window check.
					intent.putExtra("aflag", v.getTag().toString());
					intent.putExtra("selfSetting", selfSettings);
					intent.putExtra("selfSetting", selfSettings);
					intent.putExtra("selfSetting", selfSettings);
					intent.putExtra("selfSetting", selfSettings);
					startActivity(intent);
				} else {
					Toast.makeText(AttendActivity.this, "未到签到时间", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};
}
