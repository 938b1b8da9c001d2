/*
 * Shows a mail list that pulls pages of messages from the server, switches between inbox, sent and
 * draft folders through a bottom popup, and opens a message when a row is tapped. Every request
 * goes through getJson or getJsonForSearch, which post to the same data endpoint and, for list
 * loads, either replace tongdamailBeans when num is "0" or append to it otherwise. The two
 * adapters share that one list, so any clear or append is seen by whichever adapter is attached.
 * The fields sflag_status and isSend record the current folder and decide which adapter is
 * refreshed and which extras a detail request passes on.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.obnenex.adapter.TongdaMailAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.TongdaMailBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.view.ClearEditText;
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

public class TongdaMailActivity extends BaseActivity {
	/**
	 * Passed as the read_flag body value on every list load, so list requests always send it as
	 * null.
	 */
	private final  String read_flag=null;
    /**
     * Folder codes sent as the "flag" parameter: "1" inbox, "3" sent, "8" drafts; sflag_status
     * holds the one in use and starts on inbox.
     */
    private final String sflag_send="3";
    private final String sflag_receive="1";
    private final String sflag_caogao="8";
	private String sflag_status=sflag_receive;
	private String oa_id;
	private TextView toptext;
	private TextView righttext;
	private ImageView goBack;

	/**
	 * Set only by the popup folder choices; the detail callbacks read it to add the isMailSend
	 * extra.
	 */
	private boolean isSend = false;// 判断是不是已发送列表
	private PullToRefreshListView pListView;
	private ListView mListView;
	/**
	 * One list backs both adapters, so clearing or appending here changes what either adapter
	 * shows.
	 */
	private List<TongdaMailBean> tongdamailBeans;
	private TongdaMailAdapter tongdaMailAdapter1;
	private TongdaMailAdapter tongdaMailAdapter2;
	private LinearLayout linearLayout;
	private RadioGroup mRadioGroup;
	private RadioButton read;
	private RadioButton unread;

	private PopupWindow popupWindow;
	ClearEditText search;
	/**
	 * Holds the five popup rows by index so initPopuptWindow can highlight the one whose
	 * email_array entry matches mtype_state.
	 */
	private View[] layoutId = new View[5]; // 5种状态
	private String[] email_str;// 经过国际化的状态码
	private TextView menuText;
	private TextView tv_email_edit;
	/**
	 * Folder keys compared against the email_array resource strings to pick the popup row to
	 * highlight; mtype_state holds the current one.
	 */
	private String mtype_rmail = "rmail";
	private String mtype_smail = "smail";
	private String mtype_omail = "omail";
	private String mtype_dmail = "dmail";
	private String mtype_signmail = "signmail";
	private String mtype_state = mtype_rmail;// 默认最初为收件箱列表
	private boolean isQuery = false;
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListener, because setListener binds tv_email_edit and
		// pListView that initView finds.
		setContentView(R.layout.activity_tongdamail);
		AppManager.getAppManager().addActivity(this);
		initView();
		setListener();
		dialog.showProgressDialog();
		// First load of the inbox: flag "1" with num "0" clears the list and attaches a fresh
		// type-1 adapter when the reply arrives.
		getJson(read_flag, null, "1", null, "0", null, null);
		// The radio group is hidden in initView, so this check only sets its state.
		read.setChecked(true);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_tongdamail_type);
		read = (RadioButton) findViewById(R.id.rb_receive_tongdamail);
		unread = (RadioButton) findViewById(R.id.rb_send_tongdamail);
		pListView = (PullToRefreshListView) findViewById(R.id.tongdamail_listview);
		linearLayout = (LinearLayout) findViewById(R.id.tongdamail_empty_list);
		// The stored user id is sent as oa_id with every request and passed on to the write and
		// detail screens.
		oa_id = Cfg.loadStr(getApplicationContext(), "uid", "");
		toptext.setText("邮件");
		righttext.setBackgroundResource(R.drawable.btn_add);
		goBack = (ImageView) findViewById(R.id.imageTitleBack);
		/**
		 * 搜索框
		 */
		search = (ClearEditText) findViewById(R.id.et_search);
		// textWatcher is a field initializer, so it already exists when onCreate reaches this
		// call.
		search.addTextChangedListener(textWatcher);

		// 底栏布局添加
		menuText = (TextView) findViewById(R.id.tv_email_menu);
		tv_email_edit = (TextView) findViewById(R.id.tv_email_edit);

		
		// The add button and folder radio group are hidden; folders are switched through the
		// bottom popup instead.
		righttext.setVisibility(View.GONE);
		mRadioGroup.setVisibility(View.GONE);// 隐藏小框框


		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tap builds and shows a new popup through initPopuptWindow.
		menuText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopuptWindow(v);// 添加底部弹出
			}
		});
	}

	void setListener() {

		/** 添加邮件 */
		tv_email_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TongdaMailActivity.this,
						TongdaMailWriteActivity.class);
				// Opens the compose screen with flag "1" and the user id.
				intent.putExtra("flag", "1");
				intent.putExtra("oa_id", oa_id);
				startActivity(intent);
			}
		});

		mListView = pListView.getRefreshableView();
		tongdamailBeans = new ArrayList<TongdaMailBean>();
		// Both adapters wrap the same list; type 1 is used for the inbox and type 2 for any other
		// folder.
		tongdaMailAdapter1 = new TongdaMailAdapter(tongdamailBeans,
				TongdaMailActivity.this, 1);// 收件箱
		tongdaMailAdapter2 = new TongdaMailAdapter(tongdamailBeans,
				TongdaMailActivity.this, 2);// 发件箱
		mListView.setAdapter(tongdaMailAdapter1);
		mListView.setOnItemClickListener(itemClickListener);

		// BOTH mode enables pull down and pull up; pull down reloads from offset "0", pull up asks
		// for the next page starting at the current row count.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getJson(read_flag, null, sflag_status, null, "0", null, null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getsize gives the number of rows already held, so with 20 rows loaded
						// this requests num "20" and the reply is appended.
						getJson(read_flag, null, sflag_status, null, getsize(), null,
								null);
					}
				});
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id, not the position, is used as the list index, so the index depends on
			// what the adapter returns from getItemId.
			int realPosition = (int) id;
			// An unread row ("0") is marked read locally first, then its detail is fetched with
			// read_flag "0".
			if (tongdamailBeans.get(realPosition).getRead_flag()
					.equalsIgnoreCase("0")) {
				tongdamailBeans.get(realPosition).setRead_flag("1");
				// Only the inbox uses adapter 1; sent and drafts are shown with adapter 2.
				if (sflag_status.equalsIgnoreCase("1")) {
					tongdaMailAdapter1.notifyDataSetChanged();
				} else
					tongdaMailAdapter2.notifyDataSetChanged();
				// Saves the first visible row and its pixel offset, then restores them so the
				// refresh does not move the list.
				int index = mListView.getFirstVisiblePosition();
				View v = mListView.getChildAt(0);
				int i = v == null ? 0 : v.getTop();
				mListView.setSelectionFromTop(index, i);

				// Detail request: flag "2" with the row's read_id and email_id; requestCallBack2
				// opens the detail screen on success.
				getJson("0", tongdamailBeans.get(realPosition).getRead_id(),
						"2", null, null, tongdamailBeans.get(realPosition).getEmail_id(),
						requestCallBack2);
				// Posts a fixed set of parameters to the task center endpoint after a mail is
				// first opened.
				SetRead();
			} else {
				// Already-read drafts go through requestCallBack3, which opens the compose screen;
				// rows in other folders open the detail screen.
				if(sflag_status.equals(sflag_caogao)){//草稿箱
					getJson("1", tongdamailBeans.get(realPosition).getRead_id(), "2",
							null, null, tongdamailBeans.get(realPosition).getEmail_id(),
							requestCallBack3);
				}else {//其他三个
					getJson("1", tongdamailBeans.get(realPosition).getRead_id(), "2",
					null, null,tongdamailBeans.get(realPosition).getEmail_id(), requestCallBack2);
				}
			}
		}
	};

	/**
	 * Handles a single-mail reply whose state is "ok" by turning the "email" object into a
	 * TongdaMailBean and its "file_info" array into FileBean items, then starting the detail
	 * screen.
	 */
	RequestCallBack<String> requestCallBack2 = new RequestCallBack<String>() {
		@Override
		public void onStart() {
			dialog.showProgressDialog();
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialog.closeProgressDialog();
			Toast.makeText(TongdaMailActivity.this, R.string.err_msg_upload,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			Log.d("Not", "msg111:" + arg0.result);
			dialog.closeProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				// Any state other than "ok" shows the err_msg_over toast and opens nothing.
				if ("ok".equalsIgnoreCase(jsonObject.getString("state"))) {
					JSONObject noticeJsonArray = jsonObject.getJSONObject("email");

					TongdaMailBean noticeBeans = JSON.parseObject(
							noticeJsonArray.toString(), TongdaMailBean.class);
					Intent intent = new Intent();
					List<FileBean> discussBeans = JSON.parseArray(
							noticeJsonArray.getJSONArray("file_info").toString(),
							FileBean.class);
					// The list is cast to Serializable for the intent extra, which relies on the
					// list type fastjson returns.
					intent.putExtra("fileinfo", (Serializable) discussBeans);
					intent.putExtra("mailbean", noticeBeans);
					intent.putExtra("oaid", oa_id);
					// isMailSend is added only while the sent folder is shown.
					if(isSend) {
						intent.putExtra("isMailSend",true);
					}
					intent.putExtra("uid",
							noticeJsonArray.getString("uid"));
					intent.putExtra("name",
							noticeJsonArray.getString("from_name"));


					intent.setClass(TongdaMailActivity.this, TongdaMailDetailActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(TongdaMailActivity.this,
							R.string.err_msg_over, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	// 草稿箱跳转回复邮件
	RequestCallBack<String> requestCallBack3 = new RequestCallBack<String>() {
		@Override
		public void onStart() {
			dialog.showProgressDialog();
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			dialog.closeProgressDialog();
			Toast.makeText(TongdaMailActivity.this, R.string.err_msg_upload,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			Log.d("Not", "msg111:" + arg0.result);
			dialog.closeProgressDialog();
			// The intent is built outside the try, so the compose screen is started after this
			// block whether or not the state was "ok" or parsing succeeded.
			Intent intent = new Intent();
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				if ("ok".equalsIgnoreCase(jsonObject.getString("state"))) {
					JSONObject noticeJsonArray = jsonObject
							.getJSONObject("email");

					TongdaMailBean noticeBeans = JSON.parseObject(
							noticeJsonArray.toString(), TongdaMailBean.class);
					List<FileBean> discussBeans = JSON.parseArray(
							noticeJsonArray.getJSONArray("file_info")
									.toString(), FileBean.class);
					intent.putExtra("fileinfo", (Serializable) discussBeans);
					intent.putExtra("mailbean", noticeBeans);
					intent.putExtra("oaid", oa_id);
					intent.putExtra("oaid", oa_id);
					if(isSend){//判断发送
						intent.putExtra("isMailSend",true);
					}
					intent.putExtra("uid",
							noticeJsonArray.getString("uid"));
					intent.putExtra("name",
							noticeJsonArray.getString("from_name"));
					// Besides the detail extras, drafts pass recipients, copy list, title and
					// email_id to pre-fill the compose form.
					intent.putExtra("to_name",
							noticeJsonArray.getString("to_name"));
					intent.putExtra("mtitle",
							noticeJsonArray.getString("mtitle"));
					intent.putExtra("copy_name",
							noticeJsonArray.getString("copy_name"));

					intent.putExtra("email_id",
							noticeJsonArray.getString("email_id"));
					intent.putExtra("eeflag", 1);

				} else {
					Toast.makeText(TongdaMailActivity.this,
							R.string.err_msg_over, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.setClass(TongdaMailActivity.this,
					TongdaMailWriteActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Only afterTextChanged does work; each edit triggers a new search.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		@SuppressLint("DefaultLocale")
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Clears the shared list and notifies both adapters so the old rows disappear before
			// the search reply arrives.
			tongdamailBeans.clear();
			tongdaMailAdapter1.notifyDataSetChanged();
			tongdaMailAdapter2.notifyDataSetChanged();
			// Searches always restart from offset "0" within the current folder, using the full
			// text as keyword.
			getJsonForSearch(sflag_status, arg0.toString(), "0");
		}
	};

	/**
	 * 查询列表
	 * 
	 * @param flag
	 *            1 收件箱; 3 发件箱
	 * @param keyword
	 *            查询条件
	 * @param size
	 *            已加载条目数，"0" 表示重新加载列表
	 */
	private void getJsonForSearch(String flag, String keyword, String size) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		// num is fixed at "0", so the size argument only decides whether the reply replaces or is
		// appended to the list.
		params.addBodyParameter("num", "0");
		// type "query" is what sets this request apart from the ones getJson builds.
		params.addBodyParameter("type", "query");
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("oa_id", oa_id);

		httpUtils.executePostRequest("/app/web/mail/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pListView.onRefreshComplete();
						dialog.closeProgressDialog();
						Toast.makeText(TongdaMailActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("mail", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("state").equalsIgnoreCase(
									"ok")) {
								pListView.setVisibility(View.VISIBLE);
								linearLayout.setVisibility(View.GONE);
								JSONArray noticeJsonArray = jsonObject
										.getJSONArray("email");
								List<TongdaMailBean> noticeBeans = JSON
										.parseArray(noticeJsonArray.toString(),
												TongdaMailBean.class);
								// With size "0" the list is replaced and a new adapter is
								// attached: flag "1" gets a type-1 adapter, any other flag a
								// type-2 adapter.
								if (size.equals("0")) {
									tongdamailBeans.clear();
									tongdamailBeans.addAll(noticeBeans);
									if (flag.equalsIgnoreCase("1")) {// 收件箱
										tongdaMailAdapter1 = new TongdaMailAdapter(
												tongdamailBeans,
												TongdaMailActivity.this, 1);// 收件箱
										mListView.setAdapter(tongdaMailAdapter1);
									} else {// 发件箱
										tongdaMailAdapter2 = new TongdaMailAdapter(
												tongdamailBeans,
												TongdaMailActivity.this, 2);// 发件箱
										mListView.setAdapter(tongdaMailAdapter2);
									}
								} else {
									// Otherwise the page is appended and the adapter that matches
									// the flag is notified.
									tongdamailBeans.addAll(noticeBeans);
									if (flag.equalsIgnoreCase("1")) {// 收件箱
										tongdaMailAdapter1
												.notifyDataSetChanged();
									} else {// 发件箱
										tongdaMailAdapter2
												.notifyDataSetChanged();
									}
								}
							} else if (jsonObject.getString("state")
									.equalsIgnoreCase("no")
									&& tongdamailBeans.size() == 0) {
								pListView.setVisibility(View.GONE);
								linearLayout.setVisibility(View.VISIBLE);
							} else if (jsonObject.getString("state")
									.equalsIgnoreCase("no")
									&& tongdamailBeans.size() > 0) {
								// A "no" reply while rows are already shown means no more rows; it
								// stops the refresh spinner and returns before the lines after the
								// try.
								Toast.makeText(TongdaMailActivity.this,
										R.string.err_msg_over,
										Toast.LENGTH_SHORT).show();
								pListView.onRefreshComplete();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on an "ok" reply, on the empty-list "no" case, on any other
						// state, and after a JSON error.
						pListView.onRefreshComplete();
						dialog.closeProgressDialog();
					}
				});
	}

	/**
	 * Builds the request shared by list and detail loads; callers pick the role through the
	 * arguments, for example flag "1", num "0" and no callback to load the inbox, or flag "2" with
	 * read_id, email_id and a callback to fetch one mail.
	 */
	private void getJson(String read_flag,String read_id, String flag,String keyword, String size,String nid,
						 RequestCallBack<String> requestCallBack) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		// Null arguments are still added as body parameters; list loads leave read_id, email_id
		// and read_flag null.
		params.addBodyParameter("read_id", read_id);
		params.addBodyParameter("charset", "utf-8");
		params.addBodyParameter("read_flag", read_flag);
		params.addBodyParameter("email_id", nid);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("num", size);
		params.addBodyParameter("oa_id", oa_id);
		// A callback given by the caller replaces the default list handler; the default handler
		// treats the reply as a page of list rows.
		if (requestCallBack != null) {
			httpUtils.executePostRequest("/app/web/mail/a/data.php", params,
					requestCallBack);
		} else {
			httpUtils.executePostRequest("/app/web/mail/a/data.php", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							pListView.onRefreshComplete();
							dialog.closeProgressDialog();
							Toast.makeText(TongdaMailActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.i("mail", arg0.result);
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								if (jsonObject.getString("state")
										.equalsIgnoreCase("ok")) {
									pListView.setVisibility(View.VISIBLE);
									linearLayout.setVisibility(View.GONE);
									JSONArray noticeJsonArray = jsonObject
											.getJSONArray("email");
									List<TongdaMailBean> noticeBeans = JSON
											.parseArray(
													noticeJsonArray.toString(),
													TongdaMailBean.class);
									// size is the num sent in the request: "0" replaces the list
									// and attaches a new adapter, any other value appends a page.
									if (size.equals("0")) {
										tongdamailBeans.clear();
										tongdamailBeans.addAll(noticeBeans);
										// flag "1" gets the type-1 adapter; "3" and "8" both get
										// the type-2 adapter.
										if (flag.equalsIgnoreCase("1")) {// 收件箱
											tongdaMailAdapter1 = new TongdaMailAdapter(
													tongdamailBeans,
													TongdaMailActivity.this, 1);// 收件箱
											mListView
													.setAdapter(tongdaMailAdapter1);
										} else {// 发件箱
											tongdaMailAdapter2 = new TongdaMailAdapter(
													tongdamailBeans,
													TongdaMailActivity.this, 2);// 发件箱
											mListView
													.setAdapter(tongdaMailAdapter2);
										}
									} else {
										tongdamailBeans.addAll(noticeBeans);
										if (flag.equalsIgnoreCase("1")) {// 收件箱
											tongdaMailAdapter1
													.notifyDataSetChanged();
										} else {// 发件箱
											tongdaMailAdapter2
													.notifyDataSetChanged();
										}
									}
								} else if (jsonObject.getString("state")
										.equalsIgnoreCase("no")
										&& tongdamailBeans.size() == 0) {
									pListView.setVisibility(View.GONE);
									linearLayout.setVisibility(View.VISIBLE);
								} else if (jsonObject.getString("state")
										.equalsIgnoreCase("no")
										&& tongdamailBeans.size() > 0) {
									Toast.makeText(TongdaMailActivity.this,
											R.string.err_msg_over,
											Toast.LENGTH_SHORT).show();
									pListView.onRefreshComplete();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Shared ending for the ok, empty, other-state and parse-error paths.
							pListView.onRefreshComplete();
							dialog.closeProgressDialog();
						}
					});
		}
	}
	/**
	 * Sends fixed values "2" for tdoa_id and flag with no callback, so the reply is not read here.
	 */
	private void SetRead() {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("tdoa_id", "2");
		params.addBodyParameter("flag", "2");
		baseService.executePostRequest("/app/web/task_center/a/data.php",
				params, null);
	}

	/**
	 * Gives the row count as a string for the num offset, "0" when the list is null or empty, so a
	 * pull-up requests rows after those held.
	 */
	private String getsize() {// 提供读取的条目的起始数据
		String size = "0";
		if (tongdamailBeans != null && tongdamailBeans.size() != 0) {
			int i = tongdamailBeans.size();
			size = String.valueOf(i);
		}
		return size;
	}

	// OA自定义界面弹出 5个状态对应5个界面
	@SuppressLint("ResourceAsColor")
	public void initPopuptWindow(View parent) {
		// A new view and popup are created on every menu tap; the popupWindow field is overwritten
		// and later read by changeState.
		View pop_view = View.inflate(TongdaMailActivity.this,
				R.layout.pop_email_menu, null);
		// The last argument makes the popup focusable, so together with the background below a
		// touch outside dismisses it.
		popupWindow = new PopupWindow(pop_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 设置显示消失时的动画
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 点击外部时可关闭弹窗
		popupWindow.setOutsideTouchable(true);
		// 设置背景，使外部点击生效
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		LinearLayout layout1 = (LinearLayout) pop_view
				.findViewById(R.id.ll_pop_layout1);
		LinearLayout layout2 = (LinearLayout) pop_view
				.findViewById(R.id.ll_pop_layout2);
		LinearLayout layout3 = (LinearLayout) pop_view
				.findViewById(R.id.ll_pop_layout3);
		LinearLayout layout4 = (LinearLayout) pop_view
				.findViewById(R.id.ll_pop_layout4);
		LinearLayout layout5 = (LinearLayout) pop_view
				.findViewById(R.id.ll_pop_layout5);
		layoutId[0] = layout1;
		layoutId[1] = layout2;
		layoutId[2] = layout3;
		layoutId[3] = layout4;
		layoutId[4] = layout5;
		// The highlight loop indexes layoutId by position in email_array, so the array's order
		// must follow the five popup rows and its length cannot exceed five.
		email_str = getResources().getStringArray(R.array.email_array);// 状态码国际化
		// 如果当前已经有激活的状态，背景特殊显示
		for (int i = 0; i < email_str.length; i++) {
			if (email_str[i].equals(mtype_state)) {
				layoutId[i].setBackgroundColor(Color.parseColor("#EBEAEA"));// 加亮
			}
		}

		layout1.setOnClickListener(popupclick);
		layout2.setOnClickListener(popupclick);
		layout3.setOnClickListener(popupclick);
		layout4.setOnClickListener(popupclick);
		layout5.setOnClickListener(popupclick);

		// The pending-approval and deleted rows are hidden, so only inbox, sent and drafts can be
		// chosen.
		layout3.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);

	}

	/**
	 * Inbox, sent and drafts each reset folder state, clear the shared list and reload from offset
	 * "0"; the two hidden rows only change the title and state.
	 */
	View.OnClickListener popupclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_pop_layout1:// 收件箱
				isSend = false;
				sflag_status = sflag_receive;
				// The list is cleared and both adapters notified before the request so old rows
				// vanish at once; the reply then attaches a new adapter.
				tongdamailBeans.clear();
				tongdaMailAdapter1.notifyDataSetChanged();
				tongdaMailAdapter2.notifyDataSetChanged();
				pListView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				dialog.showProgressDialog();
				getJson(read_flag, null, sflag_receive, null, "0", null, null);
				changeState(getString(R.string.email_text_inbox), mtype_rmail);

				break;
			case R.id.ll_pop_layout2:// 已发送
				// Marks the sent folder so tapped mails carry isMailSend to the detail screen.
				isSend = true;
				sflag_status = sflag_send;
				tongdamailBeans.clear();
				tongdaMailAdapter1.notifyDataSetChanged();
				tongdaMailAdapter2.notifyDataSetChanged();
				pListView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				dialog.showProgressDialog();
				getJson(read_flag, null, sflag_send, null, "0", null, null);
				changeState(getString(R.string.email_text_outbox), mtype_smail);
				break;
			case R.id.ll_pop_layout3:// 待审批
				changeState(getString(R.string.email_text_waifbox), mtype_signmail);
				break;
			case R.id.ll_pop_layout4:// 草稿箱
				isSend = false;
				// Drafts set sflag_status to "8", which sends already-read rows to the compose
				// screen on tap.
				sflag_status = sflag_caogao;
				tongdamailBeans.clear();
				tongdaMailAdapter1.notifyDataSetChanged();
				tongdaMailAdapter2.notifyDataSetChanged();
				pListView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				dialog.showProgressDialog();
				getJson(read_flag, null, sflag_caogao, null, "0", null, null);
				changeState(getString(R.string.email_text_draftbox), mtype_omail);
				break;
			case R.id.ll_pop_layout5:// 删除箱
				changeState(getString(R.string.email_text_deletebox), mtype_dmail);

				break;
			default:
				break;
			}

		}
	};

	/**
	 * 切换界面即切换状态
	 * 
	 * @param stateStr
	 *            标题文字
	 * @param state
	 *            状态码
	 */
	@SuppressLint("ResourceAsColor")
	private void changeState(String stateStr, String state) {
		// Sets the title text and the key used to highlight the row next time the popup opens,
		// then closes the popup; it relies on popupWindow having been created by initPopuptWindow.
		toptext.setText(stateStr);
		mtype_state = state;
		if (isQuery) {
			isQuery = false;
		}
		popupWindow.dismiss();
	}
}
