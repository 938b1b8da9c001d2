/*
 * Shows a pull-to-refresh list of work logs that switches between the user's own logs (dtype "2")
 * and other people's logs (dtype "1"), with a search box and a write-log button. Every load goes
 * through getJson, which posts the loaded count as the offset and appends the parsed beans to
 * dailyBeans, the list the adapter shows. Tab changes, pull-down and each edit of the search text
 * clear dailyBeans first, so they start a fresh first page; pull-up keeps the list and fetches the
 * next page. loadSeq ties each response to the first-page load it belongs to, so replies from
 * superseded loads are dropped.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.TongdaDailyAdapter;
import com.obnenex.bean.TongdaDailyBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongdaDailyActivity extends BaseActivity {

	private TextView toptext, righttext;
	private RadioGroup mRadioGroup;
	private RadioButton otherlog, mylog;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private TongdaDailyAdapter tongdaMailAdapter1;
	private List<TongdaDailyBean> dailyBeans;
	private LinearLayout linearLayout;
	private RelativeLayout rl;
	private final String read_flag=null;
	/**
	 * "2" selects the user's own logs and "1" other people's; sflag_status holds whichever is
	 * current and is sent as dtype.
	 */
	private String sflag_send ="2";// 我的日志
	private String sflag_other ="1";
	private String sflag_status = sflag_send;// 当前状态
	private String oa_id;// 用户oa_id
	private EditText searchView;
	/**
	 * isQuery and keyword record whether the list currently shows search results, so pull-up keeps
	 * paging the same query.
	 */
	private boolean isQuery = false;
	private String keyword = null;
	/**
	 * Bumped by every first-page load (offset "0"); a response is applied only if no newer
	 * first-page load has started since its request.
	 */
	private int loadSeq = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongdamail);
		// setListener must run before mylog is checked: it creates dailyBeans and registers the
		// radio listener, and checking mylog fires that listener, which loads the first page of
		// the user's own logs.
		initView();
		setListener();
		mylog.setChecked(true);
	}

	void initView() {
		// 设置actionbar
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_tongdamail_type);
		otherlog = (RadioButton) findViewById(R.id.rb_send_tongdamail);
		mylog = (RadioButton) findViewById(R.id.rb_receive_tongdamail);
		pListView = (PullToRefreshListView) findViewById(R.id.tongdamail_listview);
		linearLayout = (LinearLayout) findViewById(R.id.tongdamail_empty_list);
		searchView = (EditText) findViewById(R.id.et_search);
		otherlog.setText("他人日志");
		mylog.setText("我的日志");
		// 获取用户user
		oa_id = Cfg.loadStr(getApplicationContext(), "uid", "");
		rl = (RelativeLayout) findViewById(R.id.rl_email_layout);
		rl.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9 is the request code used when opening the write-log screen; returning from it starts a
		// refresh of the list.
		if (requestCode == 9) {
			// 刷新
			pListView.setRefreshing();
		}

	}

	void setListener() {
		toptext.setText("工作日志");
		righttext.setBackgroundResource(R.drawable.btn_add);
		righttext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 写日志
				Intent intent = new Intent(TongdaDailyActivity.this, TongdaDailyWriteActivity.class);
				intent.putExtra("oaid", oa_id);
				startActivityForResult(intent, 9);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_send_tongdamail) { // 他人日志
					// 显示loading对话框
					dailyBeans.clear();
					sflag_status = "1";
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					dialog.showProgressDialog();
					getJson("1", "1", "0", null, "", null, 0, null);
				} else if (checkedId == R.id.rb_receive_tongdamail) {
					// 我的日志
					sflag_status = "2";
					// 显示loading对话框
					dailyBeans.clear();
					dialog.showProgressDialog();
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					getJson("1", "2", "0", null, "", null, 0, null);
				}
			}
		});

		searchView.addTextChangedListener(textWatcher);
		mListView = pListView.getRefreshableView();
		dailyBeans = new ArrayList<TongdaDailyBean>();
		// The adapter shares dailyBeans, so adding to that list and calling notifyDataSetChanged
		// is enough to update the rows; its flag is reset to sflag_status on each successful load.
		tongdaMailAdapter1 = new TongdaDailyAdapter(dailyBeans, this, 1, sflag_status);

		mListView.setAdapter(tongdaMailAdapter1);
		mListView.setOnItemClickListener(itemClickListener);

		pListView.setMode(PullToRefreshBase.Mode.BOTH);

		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				dailyBeans.clear();
				// During a search, clearing the text fires textWatcher, which reloads the
				// unfiltered first page, so no request is made here in that case.
				if (isQuery) {
					searchView.setText("");
					isQuery = false;
				} else {
					getJson("1", sflag_status, "0", null, "0", null, 0, null);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉
				if (isQuery) {
					// getsize gives the number of rows already loaded as the offset, e.g. 20
					// loaded rows request items from "20" on; a search passes type 1 so the server
					// sends "query".
					getJson("1", sflag_status, getsize(), null, keyword, null, 1, null);
				} else {
					getJson("1", sflag_status, getsize(), null, null, null, 0, null);
				}
			}
		});
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));

	}

	/** 事件：日志ITEM点击跳转详细 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Reads the row through the view's own adapter rather than dailyBeans, so position is
			// mapped correctly if the pull-to-refresh list has added header rows.
			TongdaDailyBean bean = (TongdaDailyBean) adapterView.getAdapter().getItem(position);
			// 跳转详细信息
			Intent intent = new Intent(TongdaDailyActivity.this, TongdaMailDetailActivity.class);
			intent.putExtra("iflag", 1);
			// Only logs opened from the user's own tab get the extra iflag_formy marker.
			if (sflag_status.equalsIgnoreCase("2")) {
				// 我的日志
				intent.putExtra("iflag_formy", 1);
			}
			intent.putExtra("oaid", oa_id);
			intent.putExtra("diaid", bean.getDia_id());

			startActivity(intent);

		}
	};


	/**
	 * Only flag, dtype, size, keyword and type reach the request; read_id and nid are not sent.
	 * When callBack is non-null it handles the response alone, with none of the list or sequence
	 * handling below.
	 */
	private void getJson(String flag, String dtype, String size, String read_id, String keyword, String nid,
			final int type, RequestCallBack<String> callBack) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("oa_id", oa_id);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("dtype", dtype);
		params.addBodyParameter("num", size);
		if (type == 1) {
			params.addBodyParameter("type", "query");
		} else {
			params.addBodyParameter("type", "");
		}
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id", null));
		if (callBack != null) {
			httpUtils.executePostRequest("/app/web/daily/a/data.php", params, callBack);
		} else {
			// Example: typing "a" then "ab" starts two first-page loads with seq 1 and 2; if the
			// reply for 1 arrives after loadSeq became 2, it is dropped. Page loads reuse the
			// current seq, so they are dropped as well once a newer first page has started.
			final int seq = "0".equals(size) ? ++loadSeq : loadSeq;
			httpUtils.executePostRequest("/app/web/daily/a/data.php", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
					Toast.makeText(TongdaDailyActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (seq != loadSeq) {
						return;
					}
					Log.i("1111111111111",responseInfo.result+"");
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
							pListView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							JSONArray array = jsonObject.getJSONArray("daily");
							List<TongdaDailyBean> alist = JSON.parseArray(array.toString(), TongdaDailyBean.class);
							dailyBeans.addAll(alist);
							tongdaMailAdapter1.setFlag(sflag_status);
							tongdaMailAdapter1.notifyDataSetChanged();
						} else if (jsonObject.getString("state").equalsIgnoreCase("no") && dailyBeans.size() ==0) {
							pListView.setVisibility(View.GONE);
							linearLayout.setVisibility(View.VISIBLE);
						} else if(jsonObject.getString("state").equalsIgnoreCase("no") && dailyBeans.size() >0) {
							ShowToast("没有更多数据了！");
							pListView.onRefreshComplete();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
				}
			});
		}
	}

	/***
	 * 获取当前列表已加载的条数，等于0表示当前没有数据
	 * 
	 * @return 已加载的条数
	 */
	private String getsize() {
		String size = "0";
		// Yields "0" for a null or empty list, so a load after a clear always counts as a first
		// page in getJson.
		if (dailyBeans != null && dailyBeans.size() != 0) {
			int i = dailyBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}

	/** 监听编辑查询框 */
	TextWatcher textWatcher = new TextWatcher() {

		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString();
			// Clearing before the request makes getsize return "0", so each keystroke starts a new
			// first-page load; an empty box sends a null keyword without the query type.
			dailyBeans.clear();
			if (!keyword.isEmpty()) {
				isQuery = true;
				getJson("1", sflag_status, getsize(), null, keyword, null, 1, null);
			} else {
				getJson("1", sflag_status, getsize(), null, null, null, 0, null);
			}

		}
	};
}
