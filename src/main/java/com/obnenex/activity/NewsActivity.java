/*
 * Shows the signed-in user's news as a paged, pull-to-refresh list that can be filtered by read
 * state, news category and a typed keyword, and opens a detail screen for a tapped item. Each
 * fetch goes through getJson, which posts the current filter fields to one endpoint. Without a
 * caller-supplied callback, getJson's own callback replaces or appends to the shared noticeBeans
 * list behind the adapter. A tap fetches the single notice with requestCallBack2, starts
 * NewsDetailActivity and, on the unread tab, drops that row from the list. The read tab, category,
 * search flag and keyword live in fields that the listeners, getJson and changeState all read and
 * reset.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.obnenex.adapter.NoticeAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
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

public class NewsActivity extends BaseActivity {
	private RadioButton unread;
	private TextView righttext;
	private RadioButton read;
	private TextView toptext;
	private RadioGroup mRadioGroup;
	private EditText searchView;
	private PopupWindow mPopupWindow;
	/**
	 * The code_* values are sent as code_type; "all" is the unfiltered default held in code_status
	 * until a category is picked.
	 */
	private final String ntype_refresh = "refresh";
	private final String code_notice = "0";
	private final String code_decide = "1";
	private final String code_notify = "2";
	private final String code_other = "3";
	private final String code_all = "all";
	private String code_status = code_all;
	private final String flag_loadlist = "loadlist";
	private final String flag_getmore = "getmore";
	/**
	 * isread_status is only ever assigned isread_un or isread_re, and it is sent as the isread
	 * parameter.
	 */
	private final String isread_un = "0"; // 未读
	private final String isread_re = "1"; // 已读
	private String isread_status = isread_un;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private List<NoticeBean> noticeBeans;
	private NoticeAdapter noticeAdapter;
	private LinearLayout linearLayout;
	/**
	 * True once the search box has produced a request; pull-down refresh and category changes
	 * clear the box and reset it.
	 */
	private boolean isQuery = false;
	/**
	 * Last text typed into the search box, sent with paging requests while isQuery is set and used
	 * to discard responses to older keywords.
	 */
	private String keyword = null;
	/**
	 * Row id of the last tapped item, used later as an index into noticeBeans to remove that
	 * notice once it has been opened.
	 */
	private int realPosition;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		initView();
		setListener();
		// Checking the button fires the radio listener, so this performs the first load;
		// setListener must run before it or nothing is fetched.
		unread.setChecked(true);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.news_text_title));
		righttext = (TextView) findViewById(R.id.textTitleRight);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_daily_type);
		unread = (RadioButton) findViewById(R.id.rb_self_daily);
		read = (RadioButton) findViewById(R.id.rb_work_daily);
		searchView = (EditText) findViewById(R.id.et_search);
		pListView = (PullToRefreshListView) findViewById(R.id.daily_listview);
		linearLayout = (LinearLayout) findViewById(R.id.daily_empty_list);
	}

	void setListener() {
		righttext.setText("类型");
		righttext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});
		read.setText("已读");
		unread.setText("未读");
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both branches reset the list and empty-view visibility and reload the first page
				// with the current category; only the read flag differs.
				if (checkedId == R.id.rb_self_daily) {
					isread_status = isread_un;
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					dialog.showProgressDialog();
					getJson(ntype_refresh, flag_loadlist, isread_status,
							code_status, null, null, null, null);
				} else if (checkedId == R.id.rb_work_daily) {
					isread_status = isread_re;
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					dialog.showProgressDialog();
					getJson(ntype_refresh, flag_loadlist, isread_status,
							code_status, null, null, null, null);
				}
			}
		});

		searchView.addTextChangedListener(textWatcher);

		// The adapter wraps this same noticeBeans instance, so getJson's in-place clear, addAll
		// and remove appear after notifyDataSetChanged.
		mListView = pListView.getRefreshableView();
		noticeBeans = new ArrayList<NoticeBean>();
		noticeAdapter = new NoticeAdapter(noticeBeans, this, 1);

		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down (reload from the start) and pull-up (load the next page).
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The box is cleared with the watcher detached, so no keyword request is
						// sent and isQuery stays false.
						if (isQuery) { // 在查询列表时，跳到刷新界面取消查询编辑框
							searchView.removeTextChangedListener(textWatcher);
							searchView.setText("");
							searchView.addTextChangedListener(textWatcher);
							isQuery = false;
						}
						getJson(ntype_refresh, flag_loadlist, isread_status,
								code_status, null, null, null, null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up sends the current item count as curid so the server can continue
						// after the rows already shown, keeping the keyword when a search is
						// active.
						if (isQuery) { // 在查询列表时
							getJson(ntype_refresh, flag_getmore, isread_status,
									code_status, keyword, getsize(), null, null);
						} else {
							getJson(ntype_refresh, flag_getmore, isread_status,
									code_status, null, getsize(), null, null);
						}
					}
				});
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));// 上拉时显示的提示
	}

	TextWatcher textWatcher = new TextWatcher() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every keystroke empties the list and starts a fresh keyword search; clearing the box
			// by hand sends an empty keyword rather than null.
			keyword = s.toString();
			noticeBeans.clear();
			noticeAdapter.notifyDataSetChanged();
			isQuery = true;
			getJson(ntype_refresh, flag_loadlist, isread_status, code_status,
					keyword, null, null, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Callback for the single-notice fetch started by a list tap; it is passed explicitly to
	 * getJson in place of the list callback.
	 */
	RequestCallBack<String> requestCallBack2 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(NewsActivity.this, R.string.err_msg_upload,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.d("Not", "msg:" + responseInfo.result);
			try {
				JSONObject jobj = new JSONObject(responseInfo.result);
				if ("ok".equalsIgnoreCase(jobj.getString("state"))) {
					JSONObject data = jobj.getJSONObject("data");
					Intent to = new Intent();
					to.setClass(NewsActivity.this, NewsDetailActivity.class);
					NoticeBean noticeBean = JSON.parseObject(data.toString(),
							NoticeBean.class);
					// File info is attached only when has_file is "1"; otherwise the noticeinfo
					// extra is absent and the detail screen receives null for it.
					if (data.get("has_file").equals("1")) {
						JSONArray data2 = data.getJSONArray("file_info");
						List<FileBean> fileBeans = JSON.parseArray(
								data2.toString(), FileBean.class);
						to.putExtra("noticeinfo", (Serializable) fileBeans);
					}
					to.putExtra("noticebean", noticeBean);
					startActivity(to);
					// Because isread_status only holds one of the two constant fields, ==
					// identifies the unread tab, where the opened notice no longer belongs.
					if (isread_status == isread_un) {  //更新未读列表
						noticeBeans.remove(realPosition);
						noticeAdapter.notifyDataSetChanged();
					}		
				} else {
					Toast.makeText(NewsActivity.this,
							getString(R.string.err_msg_over),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.closeProgressDialog();

		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
             // The row id is cast to int and stored for requestCallBack2, which removes
             // noticeBeans at that index.
             realPosition =(int) id;
			NoticeBean noticeBean = (NoticeBean) parent.getAdapter().getItem(
					position);
			dialog.showProgressDialog();
			// ntype "get" with the notice's nid asks for one record; every list parameter is null.
			getJson("get", null, null, null, null, null, noticeBean.getNid(),
					requestCallBack2);
		}

	};

	/**
	 * Builds the POST body from the arguments plus the stored user_id; a null size marks a fresh
	 * load, a non-null size marks a next-page load.
	 */
	private void getJson(String ntype, String flag, String isread,
			String code, String keyword, String size, String nid, RequestCallBack<String> callback2) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",
				Cfg.loadStr(this, "user_id", null));
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag); // 标志是请求列表还是上拉加载更多
		params.addBodyParameter("isread", isread); // 未读还是已读
		params.addBodyParameter("code_type", code);
		params.addBodyParameter("keyword", keyword); // 查询关键字
		params.addBodyParameter("curid", size); // 列表条数
		params.addBodyParameter("nid", nid); // 新闻id
		// A supplied callback handles the response itself; otherwise the anonymous list callback
		// below updates noticeBeans and the pull-to-refresh state.
		if (callback2 != null) {
			httpUtils
			.executePostRequest("/app/web/news/a/data.php", params, callback2);
		} else {
			httpUtils.executePostRequest("/app/web/news/a/data.php", params,
					new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
					Toast.makeText(NewsActivity.this, R.string.err_msg_upload,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtil.d("Not", "msg:" + responseInfo.result);
					// Drops responses for an outdated keyword: typing "a" then "ab" sends two
					// requests, and if the "a" reply arrives last, "a" differs from "ab" and it is
					// ignored. Requests sent with a null keyword are never dropped.
					if (keyword != null && !keyword.equals(NewsActivity.this.keyword)) {
						pListView.onRefreshComplete();
						return;
					}
					try {
						JSONObject jobj = new JSONObject(responseInfo.result);
						/** ok：查询成功；no：无数据；nodata：没有更多数据 */
						if (jobj.getString("state").equalsIgnoreCase(
								"ok")) {
							pListView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							JSONArray jsonArray = jobj.getJSONArray("data");
							List<NoticeBean> noticeBean = JSON
									.parseArray(jsonArray.toString(),
											NoticeBean.class);
							// 如果是刷新操作，就先清空List
							if (size == null)
								noticeBeans.removeAll(noticeBeans);
							// For example, with 20 rows shown a pull-up sends curid "20" and its n
							// results are appended, giving 20 + n; a refresh clears first and
							// shows only the new rows.
							noticeBeans.addAll(noticeBean);
							noticeAdapter.notifyDataSetChanged();
						} else if (jobj.getString("state").equalsIgnoreCase(
								"no")) {
							// "no" swaps the list for the empty view; the radio listener makes the
							// list visible again before its next load.
							pListView.setVisibility(View.GONE);
							linearLayout.setVisibility(View.VISIBLE);
						} else if (jobj.getString("state").equalsIgnoreCase(
								"nodata")) {
							Toast.makeText(NewsActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
							pListView.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every parsed or failed response so the refresh spinner and
					// progress dialog are always dismissed.
					pListView.onRefreshComplete();
					dialog.closeProgressDialog();
				}
			});
		}
	}

	/**
	 * Returns the loaded row count as a string for curid, "0" when the list is empty, e.g. 15 rows
	 * give "15".
	 */
	private String getsize() {
		String size = "0";
		if (noticeBeans != null && noticeBeans.size() != 0) {
			int i = noticeBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}

	@SuppressLint("InflateParams")
	private void showWindow(View parent) {
		// 的到popwindow要显示的界面
		View popupView = View.inflate(this, R.layout.pop_news_type, null);
		TextView textView1 = (TextView) popupView
				.findViewById(R.id.pop_notice_item1);
		TextView textView2 = (TextView) popupView
				.findViewById(R.id.pop_notice_item2);
		TextView textView3 = (TextView) popupView
				.findViewById(R.id.pop_notice_item3);
		TextView textView4 = (TextView) popupView
				.findViewById(R.id.pop_notice_item4);
		TextView textView6 = (TextView) popupView
				.findViewById(R.id.pop_notice_item6);

		// All five entries share clickListener, which tells them apart by view id.
		textView1.setOnClickListener(clickListener);
		textView2.setOnClickListener(clickListener);
		textView3.setOnClickListener(clickListener);
		textView4.setOnClickListener(clickListener);
		textView6.setOnClickListener(clickListener);

		// 创建popwindow对象，wrap_content是因为要控制窗口的大小
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置popwindow的获取焦点时，外部不能点击
		mPopupWindow.setFocusable(true);
		// 设置popwindow的外部可以触摸,popwindow显示的情况下其它view不能触摸
		mPopupWindow.setOutsideTouchable(true);
		// 解决popwindow依附view后不能消失的问题
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 相对于view的位置显示PopupWindow
		mPopupWindow.showAsDropDown(parent, 0, 0);
	}

	// 类型分类
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each entry maps to a title for the header and a code_type value; item6 resets to
			// "all".
			switch (v.getId()) {
			case R.id.pop_notice_item1:
				changeState("公司动态", code_notice);
				break;
			case R.id.pop_notice_item2:
				changeState("行业资讯", code_decide);
				break;
			case R.id.pop_notice_item3:
				changeState("媒体关注", code_notify);
				break;
			case R.id.pop_notice_item4:
				changeState("客户新闻", code_other);
				break;
			case R.id.pop_notice_item6:
				changeState("全部", code_all);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears any active search without triggering the watcher, reloads page one with the new type,
	 * then updates the header and stored category.
	 */
	private void changeState(String text, String type) {
		if (isQuery) {
			searchView.removeTextChangedListener(textWatcher);
			searchView.setText("");
			searchView.addTextChangedListener(textWatcher);
			isQuery = false;
		}
		// type is passed directly because code_status is only updated after this call.
		getJson(ntype_refresh, flag_loadlist, isread_status, type, null, null,
				null, null); // 每次改变类型，都要清空List
		toptext.setText(text);
		code_status = type;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// The dialog is shown after the request is issued and is closed by getJson's callback.
		dialog.showProgressDialog();
	}
}
