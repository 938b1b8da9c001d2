/*
 * Shows the signed-in user's attendance for a chosen day. A month calendar picks the date, and
 * SignIn posts it with the stored user_id to the attendance endpoint. The JSON reply fills two
 * lists: regular records and field (waiqin) records. Both lists are owned here and refilled in
 * place, so their adapters only need notifyDataSetChanged. initView must run before initData,
 * which uses the date format and calendar set up there and loads today's records straight away;
 * tapping a field record opens AttendOutDetailsActivity with that bean.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.AttendAdapter;
import com.obnenex.adapter.AttendOutAdapter;
import com.obnenex.bean.AttendBean;
import com.obnenex.bean.AttendOutBean;
import com.obnenex.bean.AttendRecordBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.CalendarView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 考勤记录
 */
public class AttendRecordActivity extends BaseActivity implements
		View.OnClickListener, CalendarView.OnItemClickListener {
	/**
	 * Tag under which SignIn logs the raw server reply.
	 */
	private static final String TAG = AttendRecordActivity.class
			.getSimpleName();
	/** 顶部标题 */
	private TextView mTitle;
	// calendar
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	/**
	 * Shared yyyy-MM-dd pattern: it parses today's date, and it formats tapped dates both for the
	 * header and as the adate parameter.
	 */
	private SimpleDateFormat format;

	/**
	 * Header naming the day whose records are listed.
	 */
	private TextView mTimeRecode;
	// ListView
	private ListView lv_out;
	private ListView lv;

	private AttendAdapter adapter;
	private AttendOutAdapter outAdapter;

	/**
	 * Backing lists for lv and lv_out; SignIn's callback clears and refills them.
	 */
	private ArrayList<AttendRecordBean> mList;
	private ArrayList<AttendOutBean> mList_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_record);
		initView();
		initData();
		// The adapters hold these exact list objects, which is why the callback mutates them
		// instead of assigning new lists.
		mList = new ArrayList<AttendRecordBean>();
		mList_out = new ArrayList<AttendOutBean>();
		adapter = new AttendAdapter(this, mList);
		outAdapter = new AttendOutAdapter(this, mList_out);
		lv.setAdapter(adapter);
		lv_out.setAdapter(outAdapter);
		// Only field records are clickable; the regular-record list gets no item listener.
		lv_out.setOnItemClickListener(clickListener);
		calendarLeft.setOnClickListener(this);
		calendarRight.setOnClickListener(this);
		calendar.setOnItemClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		format = new SimpleDateFormat("yyyy-MM-dd");
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("我的签到");

		calendar = (CalendarView) findViewById(R.id.mysignin_calendar);
		// Single-date mode, so OnItemClick takes the downDate branch and loads one day.
		calendar.setSelectMore(false);
		calendarCenter = (TextView) findViewById(R.id.mysignin_calendarCenter);
		calendarLeft = (ImageButton) findViewById(R.id.mysignin_calendarLeft);
		calendarRight = (ImageButton) findViewById(R.id.mysignin_calendarRight);
		mTimeRecode = (TextView) findViewById(R.id.mysignin_timerecode);

		lv = (ListView) findViewById(R.id.mysignin_lv);
		lv_out = (ListView) findViewById(R.id.mysignin_lv_out);

	}

	private void initData() {
		try {
			// Today's date is formatted and parsed back into a Date to seed the calendar; on
			// ParseException setCalendarData is skipped and only the stack trace is printed.
			Date date = format.parse(DateUtils.getNowDate("yyyy-MM-dd"));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The year-month string is split on '-', and its first two parts form the 年/月 header.
		String yeay_month = calendar.getYearAndmonth();
		String ya[] = yeay_month.split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		mTimeRecode.setText(DateUtils.getNowDate("yyyy年MM月dd日") + "打卡记录");
		SignIn(DateUtils.getNowDate("yyyy-MM-dd"));
	}

	/**
	 * 请求指定日期的考勤记录
	 */
	private void SignIn(String adate) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		// Posted body: flag "1", the day as yyyy-MM-dd, and user_id read from Cfg, with null as
		// the default when none is stored.
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("adate", adate);
		params.addBodyParameter("user_id",
				Cfg.loadStr(getApplicationContext(), "user_id", null));
		service.executePostRequest("/app/web/attend/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e(TAG, "----" + data.result);
						// fastjson maps the reply to AttendBean; getAttend supplies regular
						// records and getWaiqin supplies field records.
						AttendBean mAttendBean = JSON.parseObject(data.result,
								AttendBean.class);
						// Both lists are refreshed from the response. When the attendance list is
						// empty, it is emptied and only the waiqin entries, if any, are shown.
						if (mAttendBean.getAttend() != null && mAttendBean.getAttend().size()!=0) {
							mList.clear();
							mList.addAll(mAttendBean.getAttend());
							adapter.notifyDataSetChanged();
							mList_out.clear();
							mList_out.addAll(mAttendBean.getWaiqin());
							outAdapter.notifyDataSetChanged();

						} else {
							mList.clear();
							mList_out.clear();
							if (mAttendBean.getWaiqin() != null) {
								mList_out.addAll(mAttendBean.getWaiqin());
							}
							adapter.notifyDataSetChanged();
							outAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AttendRecordActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The month arrows only move the calendar and update the month header; no request is made
		// until a day is tapped.
		switch (v.getId()) {
		case R.id.mysignin_calendarLeft:
			String yeay_month = calendar.clickLeftMonth();
			String ya[] = yeay_month.split("-");
			calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			break;
		case R.id.mysignin_calendarRight:
			yeay_month = calendar.clickRightMonth();
			ya = yeay_month.split("-");
			calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			break;

		default:
			break;
		}
	}

	@Override
	public void OnItemClick(Date selectedStartDate, Date selectedEndDate,
			Date downDate) {
		// Multi-select only toasts the range, but with setSelectMore(false) from initView the else
		// branch is the one that runs.
		if (calendar.isSelectMore()) {
			Toast.makeText(
					getApplicationContext(),
					format.format(selectedStartDate) + "到"
							+ format.format(selectedEndDate), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The tapped date is formatted once as yyyy-MM-dd, split into year, month and day for
			// the header, and sent unchanged as adate.
			String date[] = format.format(downDate).split("-");
			mTimeRecode.setText(date[0] + "年" + date[1] + "月" + date[2] + "日"
					+ "打卡记录");
			SignIn(format.format(downDate));
		}
	}

	/**
	 * Attached only to lv_out, so each item is an AttendOutBean; it travels as the Serializable
	 * "bean" extra that AttendOutDetailsActivity.setData reads.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AttendRecordActivity.this,
					AttendOutDetailsActivity.class);
			AttendOutBean bean = (AttendOutBean) ((Adapter) parent.getAdapter()).getItem(
					position);
			intent.putExtra("bean", bean);
			startActivity(intent);
		}

	};

}
