/*
 * Lists notices under two tabs, unpublished (sflag "0") and published (sflag "1"), with pull-down
 * reload, pull-up paging and keyword search, all fetched through getJson from data.php. onCreate
 * checks the unpublished button after setListener, and the radio listener then makes the first
 * load; the list and adapter it clears are created inside setListener. Each list request carries a
 * sequence number so that only the newest reply changes the rows. Tapping a row fetches that
 * notice in full (ntype "get", flag "2"). The editor opens for the unpublished tab and the detail
 * screen otherwise, with attachments passed along when has_file is "1".
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.NoticeMessageAdatpter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManageActivity extends BaseActivity {

	private TextView toptext, righttext;
	private RadioGroup mRadioGroup;
	private RadioButton read, unread;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private NoticeMessageAdatpter noticeAdapter;
	private List<NoticeBean> noticeBeans;
	private final String ntype_refresh = "refresh";
	private final String sflag_unre = "0";
	private final String sflag_re = "1";
	/**
	 * Holds the current tab's sflag. The initial "1" becomes "0" as soon as onCreate checks the
	 * unpublished button.
	 */
	private String sflag_status = "1";
	private LinearLayout linearLayout;
	private EditText searchView;
	/**
	 * isQuery and keyword mark search mode. The text watcher sets them, and a pull-down reload
	 * clears them.
	 */
	private boolean isQuery = false;
	private String keyword = null;
	/**
	 * Incremented for each list request sent without a caller-supplied callback. A reply whose
	 * captured number no longer matches is ignored, so a slow earlier reply cannot overwrite the
	 * rows of a later tab switch or search.
	 */
	private int listRequestSeq = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		initView();
		setListener();
		// Checking the button fires onCheckedChanged, which loads the first page. It must follow
		// setListener because the listener, list and adapter are created there.
		unread.setChecked(true);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_daily_type);
		unread = (RadioButton) findViewById(R.id.rb_self_daily);
		read = (RadioButton) findViewById(R.id.rb_work_daily);
		pListView = (PullToRefreshListView) findViewById(R.id.daily_listview);
		linearLayout = (LinearLayout) findViewById(R.id.daily_empty_list);
		searchView = (EditText) findViewById(R.id.et_search);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Half a second after the screen returns to the foreground, the list is put into its
		// refreshing state to reload it.
		pListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pListView.setRefreshing(true);
			}
		}, 500);
	}

	void setListener() {
		toptext.setText(getString(R.string.notice_text_manage));
		righttext.setBackgroundResource(R.drawable.ic_title_add);
		righttext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NoticeManageActivity.this,
						NoticeWriteActivity.class);
				// Flag "1" opens the editor for a new notice. Flag "2" is used further down to
				// edit an existing one.
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});

		read.setText("已发布");
		unread.setText("未发布");

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both branches empty the list before fetching, so rows from the previous
						// tab never show under the new one.
						if (checkedId == R.id.rb_self_daily) {
							sflag_status = "0";
							noticeBeans.clear();
							noticeAdapter.notifyDataSetChanged();
							pListView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							getJson(ntype_refresh, "1", sflag_status, null,
									null, null, null);
						} else if (checkedId == R.id.rb_work_daily) {
							sflag_status = "1";
							noticeBeans.clear();
							noticeAdapter.notifyDataSetChanged();
							pListView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							getJson(ntype_refresh, "1", sflag_status, null,
									null, null, null);
						}

					}
				});
		searchView.addTextChangedListener(textWatcher);
		mListView = pListView.getRefreshableView();
		noticeBeans = new ArrayList<NoticeBean>();
		noticeAdapter = new NoticeMessageAdatpter(noticeBeans, this, 4);
		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads more.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The text is cleared with the watcher detached, so no second query is sent.
				if (isQuery) {// 获取全部数据时要清空搜索条件
					isQuery = false;
					searchView.removeTextChangedListener(textWatcher);
					searchView.setText("");
					searchView.addTextChangedListener(textWatcher);
				}
				getJson(ntype_refresh, "1", sflag_status, null, null, null,
						null);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Load-more sends the current row count as curid. The keyword is kept while search
				// mode is on, so paging continues the same search.
				if (isQuery) {
					getJson(ntype_refresh, "1", sflag_status, keyword,
							getsize(), null, null);
				} else {
					getJson(ntype_refresh, "1", sflag_status, null, getsize(),
							null, null);
				}
			}

		});
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a new search, including one that empties the box, in which case an
			// empty keyword is sent.
			keyword = s.toString();
			noticeBeans.clear();
			noticeAdapter.notifyDataSetChanged();
			isQuery = true;
			getJson(ntype_refresh, "1", sflag_status, keyword, null, null, null);
		}
	};

	/**
	 * 加载更多时使用的当前已加载条数
	 * 
	 * @return sizeString
	 */
	private String getsize() {
		// For example, 20 loaded rows give "20"; a null or empty list gives "0".
		String size = "0";
		if (noticeBeans != null && noticeBeans.size() != 0) {
			int i = noticeBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}

	private void getJson(String ntype, String flag, String sflag,
			String keyword, String size, String nid,
			RequestCallBack<String> back) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("sflag", sflag);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
		params.addBodyParameter("nid", nid);
		// A supplied callback skips the sequence check and the list handling; the row-tap detail
		// fetch uses this path.
		if (back != null) {
			httpUtils.executePostRequest("/app/web/notice/a/data.php", params,
					back);
		} else {
			final int seq = ++listRequestSeq;
			httpUtils.executePostRequest("/app/web/notice/a/data.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							pListView.onRefreshComplete();
							dialog.closeProgressDialog();
							Toast.makeText(NoticeManageActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtil.d("Not", "msg:" + response.result);
							// This is a stale reply because a newer list request has been sent
							// since.
							if (seq != listRequestSeq) {
								return;
							}
							try {
								JSONObject object = new JSONObject(
										response.result);
								JSONArray array = object.getJSONArray("data");
								if (object.getString("state").equalsIgnoreCase(
										"ok")) {
									pListView.setVisibility(View.VISIBLE);
									linearLayout.setVisibility(View.GONE);
									List<NoticeBean> noticeBean = JSON
											.parseArray(array.toString(),
													NoticeBean.class);
									// A null size means a first-page load (refresh, tab switch or
									// search), which replaces the rows. A non-null size is
									// load-more, which appends.
									if (size == null) {
										noticeBeans.removeAll(noticeBeans);
									}
									noticeBeans.addAll(noticeBean);
									noticeAdapter.notifyDataSetChanged();
								} else {
									// A non-ok state on a first-page load shows the empty view. On
									// load-more the existing rows stay and a "no more data" toast
									// appears.
									if (size == null) {
										pListView.setVisibility(View.GONE);
										linearLayout
												.setVisibility(View.VISIBLE);
										pListView.onRefreshComplete();
									} else {
										ShowToast("没有更多数据了");
									}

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

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id, not the view position, is used as the index into noticeBeans.
			int realPosition = (int) id;
			if (noticeBeans.get(realPosition).getRead()
					.equalsIgnoreCase("0")) {
				// The row is marked read locally. The first visible row and its pixel offset are
				// then restored so that the data refresh does not move the list.
				noticeBeans.get(realPosition).setRead("1");
				noticeAdapter.notifyDataSetChanged();
				//解决刷新问题
				int index = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				int i = (v == null) ? 0 : v.getTop();
				mListView.setSelectionFromTop(index, i);
			}
			getJson("get", "2", null, null, null, noticeBeans.get(realPosition).getNid(), requestCallBack2);
		}
	};//设置点击事件
	
	RequestCallBack<String> requestCallBack2 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(NoticeManageActivity.this,
					R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();			
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			LogUtil.d("Not", "msg:" + response.result);
			try {
				JSONObject object = new JSONObject(
						response.result);
				if (object.getString("state").equalsIgnoreCase(
						"ok")) {
					JSONObject s1=object.getJSONObject("data");
					NoticeBean bean = JSON.parseObject(
							s1.toString(),NoticeBean.class);
					Intent intent=new Intent();
					intent.putExtra("noticebean", bean);
					// Unpublished notices open in the editor with flag "2"; published ones open in
					// NoticeDetailActivity.
					if(sflag_status==sflag_unre){
						intent.setClass(NoticeManageActivity.this , NoticeWriteActivity.class);
						intent.putExtra("flag", "2");
					}else{
						intent.setClass(NoticeManageActivity.this , NoticeDetailActivity.class);						
					}
					// The attachment list is added only when has_file is "1", so the opened screen
					// can receive no "noticeinfo" extra.
					if(s1.get("has_file").equals("1")){
						List<FileBean> fileBeans = JSON.parseArray(
								s1.getJSONArray("file_info").toString(), FileBean.class);
						intent.putExtra("noticeinfo", (Serializable)fileBeans);							
					}
					startActivity(intent);							
				} else if (object.getString("state")
						.equalsIgnoreCase("no")) {
					// A "no" state hides the list and shows the empty view. Any other non-ok state
					// shows an error toast.
					pListView.setVisibility(View.GONE);
					linearLayout
							.setVisibility(View.VISIBLE);
				} else{
					ShowToast(getString(R.string.err_msg_over));
				}
				pListView.onRefreshComplete();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			dialog.closeProgressDialog();			
		}
	}; 
}
