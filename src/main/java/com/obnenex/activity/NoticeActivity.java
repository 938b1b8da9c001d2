/*
 * Shows a pull-to-refresh list of notices filtered by read state, notice type and an optional
 * search keyword, and opens a notice's detail on tap. Every list request goes through getJson,
 * which reads the shared filter fields isread_status, code_status, keyword and isQuery. These are
 * set by the radio group, the type popup and the search field. A request without a size replaces
 * noticeBeans, while pull-up sends the current list size and appends the next page. Tapping a row
 * sends a "get" request handled by requestCallBack2, which opens NoticeDetailActivity and, in the
 * unread view, removes that row.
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
import android.widget.Adapter;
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

public class NoticeActivity extends BaseActivity {

	private RadioGroup mRadioGroup;
	private RadioButton unread, read;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private List<NoticeBean> noticeBeans;
	private NoticeAdapter noticeAdapter;
	private TextView toptext, righttext;
	private LinearLayout linearLayout;
	private PopupWindow mPopupWindow;
	/**
	 * Index of the tapped row in noticeBeans, taken from the row id; requestCallBack2 uses it to
	 * remove the row after opening.
	 */
	private int realPosition;
	private EditText searchView;

	private final String ntype_refresh = "refresh";

	/**
	 * Type codes sent as code_type. code_status holds the one in force and starts as all types.
	 */
	private final String code_notice = "0";
	private final String code_trends = "1";
	private final String code_decide = "2";
	private final String code_notify = "3";
	private final String code_other = "4";
	private final String code_all = "all";
	private String code_status = code_all;

	private final String flag_loadlist = "loadlist";
	private final String flag_getmore = "getmore";

	/**
	 * isread values are "0" for unread and "1" for read, and the list starts in the unread view.
	 */
	private final String isread_un = "0";
	private final String isread_re = "1";
	private String isread_status = isread_un;

	/**
	 * True while the list shows search results. Pull-up paging then keeps sending keyword, and
	 * pull-down or a type change clears the search first.
	 */
	private boolean isQuery = false;
	private String keyword = null;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily);
		initView();
		setListener();
		// Checking the button after the listener is attached lets onCheckedChanged issue the first
		// load, provided the layout does not already check it.
		unread.setChecked(true);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.notice_text_all));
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
			public void onCheckedChanged(RadioGroup rgp, int position) {
				// Both tabs hide the empty view and reload from scratch with the current type;
				// only the isread value differs.
				if (position == R.id.rb_self_daily) {
					isread_status = isread_un;
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					dialog.showProgressDialog();
					getJson(ntype_refresh, flag_loadlist, isread_status, code_status,null, null, null, null);
				} else if (position == R.id.rb_work_daily) {
					isread_status = isread_re;
					pListView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
					dialog.showProgressDialog();
					getJson(ntype_refresh, flag_loadlist, isread_status, code_status,null, null, null, null);
				}
			}
		});
		searchView.addTextChangedListener(textWatcher);

		// The adapter reads noticeBeans directly, so every change to the list is followed by
		// notifyDataSetChanged.
		mListView = pListView.getRefreshableView();
		noticeBeans = new ArrayList<NoticeBean>();
		noticeAdapter = new NoticeAdapter(noticeBeans, NoticeActivity.this,3);
		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down to reload and pull-up to load more.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The field is cleared with textWatcher detached, so no second request is sent
				// and isQuery stays false.
				if (isQuery) {
					isQuery = false;
					searchView.removeTextChangedListener(textWatcher);
					searchView.setText("");
					searchView.addTextChangedListener(textWatcher);
				}
				// Pull-down always reloads without a keyword, so it also ends any search.
				getJson(ntype_refresh, flag_loadlist, isread_status,
						code_status, null, null, null, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The size is the count already shown, so 20 rows give curid "20". In search mode
				// the keyword is sent too, so the next page matches the same query.
				if (isQuery) {
					getJson(ntype_refresh, flag_getmore, isread_status,
							code_status, keyword, getsize(), null, null);
				}else {
					getJson(ntype_refresh, flag_getmore, isread_status,
							code_status,null, getsize(), null, null);
				}
			}
		});
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}

	/**
	 * 服务请求
	 */
	private void getJson(String ntype, String flag, String isread,
			String code_type, String keyword, String size, String nid,
			RequestCallBack<String> requestCallBack) {
		// Builds one POST, passing null for any field a request does not use. A caller-supplied
		// callback replaces the default list handler, which is how detail requests reuse this
		// method.
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id", null));
		params.addBodyParameter("ntype", ntype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("isread", isread);
		params.addBodyParameter("code_type", code_type);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
		params.addBodyParameter("nid", nid);
		if (requestCallBack != null) {
			httpUtils.executePostRequest("/app/web/notice/a/data.php", params, requestCallBack);
		} else {
			httpUtils.executePostRequest("/app/web/notice/a/data.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							pListView.onRefreshComplete();
							dialog.closeProgressDialog();
							Toast.makeText(NoticeActivity.this,R.string.err_msg_upload, Toast.LENGTH_SHORT)
										.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtil.d("Not", "msg:" + response.result);
							// Drops replies to an outdated search by comparing the keyword this
							// request was sent with to the current one. Typing "ab" then "abc",
							// for example, discards a late "ab" reply, while requests sent without
							// a keyword are never dropped.
							if (keyword != null && !keyword.equals(NoticeActivity.this.keyword)) {
								pListView.onRefreshComplete();
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								if (jsonObject.getString("state")
										.equalsIgnoreCase("ok")) {
									pListView.setVisibility(View.VISIBLE);
									linearLayout.setVisibility(View.GONE);
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									List<NoticeBean> noticeBean = JSON
											.parseArray(jsonArray.toString(),
													NoticeBean.class);
									// size is null for a fresh load, which replaces the list; a
									// page load appends to it.
									if (size == null) {
										noticeBeans.removeAll(noticeBeans);
									}
									noticeBeans.addAll(noticeBean);
									noticeAdapter.notifyDataSetChanged();
								} else if (jsonObject.getString("state")
										.equalsIgnoreCase("no")) {
									pListView.setVisibility(View.GONE);
									linearLayout.setVisibility(View.VISIBLE);
								} else if (jsonObject.getString("state")
										.equalsIgnoreCase("nodata")) {
									Toast.makeText(NoticeActivity.this,
											"没有更多数据了！", Toast.LENGTH_SHORT).show();
									pListView.onRefreshComplete();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Ends the refresh animation and the dialog whatever the state,
							// including after a parse error.
							pListView.onRefreshComplete();
							dialog.closeProgressDialog();
						}
					});
		}
	}

	// 设置当前size
	private String getsize() {
		// Returns the number of loaded rows as a string, or "0" for an empty list.
		String size = "0";
		if (noticeBeans != null && noticeBeans.size() != 0) {
			int i = noticeBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}

	/**
	 * 弹出框
	 * 
	 * @param parent
	 */
	@SuppressLint("InflateParams")
	private void showWindow(View parent) {
		// A new popup is built on each tap of the type button, and its six items share
		// clickListener, which calls changeState.
		View popupWindow_view = View
				.inflate(this, R.layout.pop_notice_type, null);
		TextView item1 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item1);
		TextView item2 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item2);
		TextView item3 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item3);
		TextView item4 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item4);
		TextView item5 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item5);
		TextView item6 = (TextView) popupWindow_view.findViewById(R.id.pop_notice_item6);
		item1.setOnClickListener(clickListener);
		item2.setOnClickListener(clickListener);
		item3.setOnClickListener(clickListener);
		item4.setOnClickListener(clickListener);
		item5.setOnClickListener(clickListener);
		item6.setOnClickListener(clickListener);
		mPopupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(parent, 0, 0);
	}

	// 切换状态
	private void changeState(String title, String code_type) {
		// Clearing the search fires textWatcher, which sends a keyword request of its own using
		// code_status, so the new type is stored first.
		code_status = code_type;
		if (isQuery) {
			searchView.setText("");
			isQuery = false;
		}
		// The new type is passed directly. Later requests read code_status.
		getJson(ntype_refresh, flag_loadlist, isread_status, code_type, null,
				null, null, null);
		toptext.setText(title);
		code_status = code_type;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// getJson's default callback closes this dialog on success or failure.
		dialog.showProgressDialog();
	}

	/**
	 * 模糊查询
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
			// keyword is updated before the request so the stale-reply check in getJson compares
			// against the latest text.
			keyword = charSequence.toString();
			// Every edit clears the list and sends one fresh search. Emptying the field also runs
			// as a search, with an empty keyword, and leaves isQuery true.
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
	 * 详情处理
	 */
	RequestCallBack<String> requestCallBack2 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(NoticeActivity.this,R.string.err_msg_upload, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			LogUtil.d("Not", "msg:" + response.result);
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				// On "ok" the data object becomes the NoticeBean extra. When has_file is "1", the
				// file_info array is also passed as a FileBean list under "noticeinfo".
				if ("ok".equalsIgnoreCase(jsonObject.getString("state"))) {
					JSONObject data = jsonObject.getJSONObject("data");
					Intent i = new Intent();
					i.setClass(NoticeActivity.this, NoticeDetailActivity.class);
					NoticeBean bean = JSON.parseObject(data.toString(),
							NoticeBean.class);
					if (data.get("has_file").equals("1")) {
						JSONArray fileJsonArray = data.getJSONArray("file_info");
						List<FileBean> beans = JSON.parseArray(
								fileJsonArray.toString(), FileBean.class);
						i.putExtra("noticeinfo", (Serializable) beans);
					}
					i.putExtra("noticebean", bean);
					startActivity(i);
					// In the unread view the opened notice is removed from the list at
					// realPosition.
					if (isread_status == "0") {
						noticeBeans.remove(realPosition);
						noticeAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(NoticeActivity.this,
									getString(R.string.err_msg_over), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply shows a toast instead of opening the detail.
				Toast.makeText(NoticeActivity.this, "获取内容失败", Toast.LENGTH_SHORT).show();
			}
			dialog.closeProgressDialog();
		}
	};

	/**
	 * 监听事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long idl) {
			// realPosition takes the adapter's row id, while the bean itself is read through
			// parent.getAdapter() at the clicked position.
			realPosition = (int) idl;
			NoticeBean bean = (NoticeBean) ((Adapter) parent.getAdapter()).getItem(position);
			dialog.showProgressDialog();
			// Detail requests use ntype "get" with only nid set, and requestCallBack2 handles the
			// reply.
			getJson("get", null, null, null, null, null, bean.getNid(),requestCallBack2);
		}
	};

	/**
	 * 按钮监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each popup item passes its display title and type code to changeState, and item6
			// restores all types.
			case R.id.pop_notice_item1:// 公告
				changeState(getString(R.string.notice_text_notice), code_notice);
				break;
			case R.id.pop_notice_item2:
				changeState(getString(R.string.notice_text_trends), code_trends);
				break;
			case R.id.pop_notice_item3:
				changeState(getString(R.string.notice_text_decide), code_decide);
				break;
			case R.id.pop_notice_item4:
				changeState(getString(R.string.notice_text_notify), code_notify);
				break;
			case R.id.pop_notice_item5:// 其它
				changeState(getString(R.string.notice_text_other), code_other);
				break;
			case R.id.pop_notice_item6:// 全部
				changeState(getString(R.string.notice_text_all), code_all);
				break;
			default:
				break;
			}
		}
	};
}
