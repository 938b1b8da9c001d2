/*
 * Shows a pull-to-refresh list of mail for one of five boxes (inbox, outbox, pending, drafts,
 * deleted) and lets the user search, switch boxes, mark everything read and open a message. Every
 * list load goes through getJson, which posts to one server endpoint and picks one of two
 * callbacks: mRequestCallBack replaces the list and its adapter, mRequestCallBack2 appends the
 * next page to the same list. The shared state is emailBean, mtype_state (the current box) and
 * isQuery/keyword (search mode), and callbacks read whatever values these hold when they run.
 * Tapping a row opens the detail screen, except in drafts, where read fetches the message and
 * opens the compose screen instead.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.EmailAdapter;
import com.obnenex.bean.EmailBean;
import com.obnenex.bean.FileBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends BaseActivity implements OnClickListener {

	private TextView menuText, editText, toptext, noData,AllreadText;
	private EditText editView;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private EmailAdapter mEmailAdapter;
	/**
	 * Backing list for the adapter; a full reload swaps in a new list, while paging and the
	 * detail-screen result change it in place.
	 */
	private List<EmailBean> emailBean = new ArrayList<EmailBean>();
	private String oa_id;
	private PopupWindow popupWindow,AllReadpopWindow;
	private View[] layoutId = new View[5];
	private String[] email_str;
	private String ftype_refresh = "refresh";
	private String ftype_query = "query";
	private String mtype_rmail = "rmail";
	private String mtype_smail = "smail";
	private String mtype_omail = "omail";
	private String mtype_dmail = "dmail";
	private String mtype_signmail = "signmail";
	/**
	 * Current box, always one of the mtype_* fields; box changes assign the field itself, so the
	 * reference comparison in onStart holds once drafts is chosen.
	 */
	private String mtype_state = mtype_rmail;
	private String flag_loadlist = "loadlist";
	private String flag_getmore = "getmore";
	private String sod_read = "read";
	private String keyword = null;
	private boolean isQuery = false; // 判断是否是搜索状态
	/**
	 * Always null, so the read_flag form field sent with it carries no value.
	 */
	private final String read_flag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		initView();
		setListener();
		// oa_id must be loaded before the first getJson call, because getJson copies it into every
		// request.
		oa_id = Cfg.loadStr(getApplicationContext(), "uid", "");
		dialog.showProgressDialog();
		// Initial load: inbox, starting at offset "0", replacing the list.
		getJson(ftype_refresh, mtype_rmail, flag_loadlist, null, "0", null, "1", read_flag,null);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		menuText = (TextView) findViewById(R.id.tv_email_menu);
		editText = (TextView) findViewById(R.id.tv_email_edit);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		noData = (TextView) findViewById(R.id.tv_nodata);
		editView = (EditText) findViewById(R.id.et_search);
		AllreadText=(TextView)findViewById(R.id.textTitleRight2);
		
	}

	/**
	 * Besides wiring listeners, sets the inbox title and the label of the right-hand title button.
	 */
	void setListener() {
		toptext.setText(getString(R.string.email_text_inbox));
		menuText.setOnClickListener(this);
		editText.setOnClickListener(this);
		editView.addTextChangedListener(textWatcher);
		AllreadText.setText("操作");
		AllreadText.setOnClickListener(this);
		mListView = pListView.getRefreshableView();
		pListView.setOnItemClickListener(itemClickListener);
		// BOTH enables pull-down (full reload) and pull-up (next page); only the pull-up label is
		// customised here.
		pListView.setMode(Mode.BOTH);
		pListView.setOnRefreshListener(listener2);
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));

	}

	@SuppressLint("RtlHardcoded")
	private void showAllReadPop() {
		// The popup is built once and reused on later taps, so its click handler is attached only
		// once.
		if (AllReadpopWindow == null) {
			TextView mAllRead=new TextView(this);
			mAllRead.setTextColor(getResources().getColor(R.color.white));
			mAllRead.setText("全部标记已读");
			mAllRead.setTextSize(16);
			mAllRead.setGravity(Gravity.CENTER);
			mAllRead.setBackgroundResource(R.drawable.im_chatto_bg);
			AllReadpopWindow = new  PopupWindow(mAllRead, 
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			AllReadpopWindow.setFocusable(true);
			AllReadpopWindow.setOutsideTouchable(true);
			// A non-null background drawable lets the popup close on outside touches.
			AllReadpopWindow.setBackgroundDrawable(new BitmapDrawable(
					getResources(), (Bitmap) null));		

			mAllRead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mEmailAdapter!=null){
						// The adapter may not exist yet if no list has loaded, so the tap then
						// only closes the popup.
						mEmailAdapter.SetAllRead();
					}
					AllReadpopWindow.dismiss();
				}
			});		
		}
		// Vertical offset is 40dp plus the status bar height; at a density of 3 with a 72px status
		// bar that is 120 + 72 = 192 pixels from the top.
		AllReadpopWindow.showAtLocation(AllreadText, Gravity.RIGHT | Gravity.TOP, 0,
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())+DensityUtil.getStatusBarHeight(this));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_email_edit:
			Intent intent = new Intent(this, EmailWriteActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_email_menu:
			initPopuptWindow(view);
			break;
		case R.id.textTitleRight2:
			showAllReadPop();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Drafts are reloaded every time the screen becomes visible again, such as after returning
		// from the compose screen; the other boxes keep their list.
		if (mtype_state == mtype_omail) {
			getJson(ftype_refresh, mtype_state, flag_loadlist, null, null,
					null, null,null, null);
		}

	}

	/**
	 * Builds the form for data.php and sends it; sod only picks the callback, so any value other
	 * than loadlist or getmore sends nothing. size travels as curid, the offset of the first item
	 * to return.
	 */
	private void getJson(String ftype, String mtype, String sod,
			String keyword, String size, String mid, String flag,String read_flag,String read_id) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ftype", ftype);
		params.addBodyParameter("mtype", mtype);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("curid", size);
		params.addBodyParameter("email_id", mid);
		params.addBodyParameter("read_id", read_id);
		params.addBodyParameter("read_flag", read_flag);
		params.addBodyParameter("oa_id", oa_id);
		// The same stored user_id is sent under both uid and user_id.
		params.addBodyParameter(
				"uid",
				Cfg.loadStr(this, "user_id", ""));
		params.addBodyParameter(
				"user_id",
				Cfg.loadStr(this, "user_id", ""));
		if (sod.equals(flag_loadlist)) {
			httpUtils.executePostRequest3("/app/web/mail/a/data.php", params, mRequestCallBack);
		} else if (sod.equals(flag_getmore)) {
			httpUtils.executePostRequest3("/app/web/mail/a/data.php", params, mRequestCallBack2);
		}

	}

	/**
	 * Asks the server for one draft and opens it in the compose screen; position is taken but not
	 * used by the request.
	 */
	private void read(String mtype, String mid, String sod, final int position) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mtype", mtype);
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("sod", sod);

		httpUtils.executePostRequest3("/app/web/mail/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(EmailActivity.this,
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.i("EmailBean", responseInfo.result);
						try {
							Intent intent = new Intent(EmailActivity.this,
									EmailWriteActivity.class);
							JSONObject object2 = new JSONObject(
									responseInfo.result);
							EmailBean emailBean = JSON.parseObject(
									object2.toString(), EmailBean.class);
							// The compose screen opens only when state is "ok"; any other state
							// just closes the progress dialog.
							if (object2.getString("state").equalsIgnoreCase(
									"ok")) {
								// Attachments are passed only when has_file is the string "1"; a
								// numeric 1 in the JSON would not match this equals check.
								if (object2.get("has_file").equals("1")) {
									JSONArray array2 = object2
											.getJSONArray("file_info");
									intent.putExtra("emailinfo",
											(Serializable) JSON.parseArray(
													array2.toString(),
													FileBean.class));
								}
								// Mode 5 and the current box tell the compose screen how to treat
								// the passed message.
								intent.putExtra("chooseintent", 5);
								intent.putExtra("emailbean", emailBean);
								intent.putExtra("mtype", mtype_state);
								startActivity(intent);
							}
							dialog.closeProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.closeProgressDialog();
							Toast.makeText(EmailActivity.this,
									getString(R.string.err_msg_upload),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 搜索框输入监听
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit empties the list at once, so old results never show under a new keyword;
			// an empty keyword falls back to a normal inbox-style reload of the current box.
			keyword = s.toString();
			emailBean.clear();
			if (mEmailAdapter != null) {
				mEmailAdapter.notifyDataSetChanged();
			}
			if (!keyword.isEmpty()) {
				// isQuery stays true until the field is cleared by a pull-down or a box change;
				// pull-up paging checks it to keep paging search results.
				isQuery = true;
				getJson(ftype_query, mtype_state, flag_loadlist, keyword, "0",
						null, null, null,null);
			} else {
				getJson(ftype_refresh, mtype_state, flag_loadlist, null, "0",
						null, "1", read_flag, null);
			}

		}
	};

	OnRefreshListener2<ListView> listener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Clearing the field fires afterTextChanged, which also reloads the list, so leaving
			// search mode here sends two load requests.
			if (isQuery) {
				editView.setText("");
				isQuery = false;
			}
			getJson(ftype_refresh, mtype_state, flag_loadlist, null, "0",
					null, null, null,null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isQuery) {
				// Paging resends the keyword and uses the current list size as the offset.
				getJson(ftype_query, mtype_state, flag_getmore, keyword,
						getsize(), null, null, null,null);
			} else {
				getJson(ftype_refresh, mtype_state, flag_getmore, null,
						getsize(), null, null, null,null);
			}
		}
	};

	/**
	 * ListView刷新完成Listener
	 */
	RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String arg1) {
			dialog.closeProgressDialog();
			pListView.onRefreshComplete();
			Toast.makeText(EmailActivity.this,
					getString(R.string.err_msg_upload), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.i("Email", responseInfo.result);
			try {
				JSONObject object = new JSONObject(responseInfo.result);
				if (object.getString("state").equalsIgnoreCase("ok")) {
					pListView.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					// The parsed list replaces emailBean and a new adapter is built over it, so
					// earlier pages are dropped.
					JSONArray array = object.getJSONArray("data");
					emailBean = JSON.parseArray(array.toString(),
							EmailBean.class);
					if (emailBean.size() != 0
						) {
						mEmailAdapter = new EmailAdapter(EmailActivity.this,
								emailBean, mtype_state);
						mListView.setAdapter(mEmailAdapter);
					} else {
						// An empty data array and a non-ok state both hide the list and show the
						// no-data text.
						pListView.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					pListView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				LogUtil.e("email", e.getMessage());

			}

			pListView.onRefreshComplete();
			dialog.closeProgressDialog();
		}
	};
	/**
	 * ListView加载更多Listener
	 */
	RequestCallBack<String> mRequestCallBack2 = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String arg1) {
			dialog.closeProgressDialog();
			pListView.onRefreshComplete();
			ShowToast(getString(R.string.err_msg_upload));
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.i("Email", responseInfo.result);
			try {
				JSONObject object = new JSONObject(responseInfo.result);
				if (object.getString("state").equalsIgnoreCase("ok")) {
					JSONArray array = object.getJSONArray("data");
					// New items are appended to the list the adapter already holds, so
					// notifyDataSetChanged is enough unless no adapter exists yet.
					emailBean.addAll(JSON.parseArray(array.toString(),
							EmailBean.class));
					if (mEmailAdapter == null) {
						mEmailAdapter = new EmailAdapter(EmailActivity.this,
								emailBean, mtype_state);
						mListView.setAdapter(mEmailAdapter);
					} else {
						mEmailAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-ok state on a page request is read as the end of the list.
					ShowToast("没有更多数据!");
				}

				pListView.onRefreshComplete();
				dialog.closeProgressDialog();
			} catch (JSONException e) {
				LogUtil.e("email", e.getMessage());

			}
			pListView.onRefreshComplete();
			dialog.closeProgressDialog();

		}
	};

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's row id, not the click position, is used as the index into emailBean.
			int realPosition = (int) id;
			if (emailBean.get(realPosition).getRead_flag()
					.equalsIgnoreCase("0")) {
				// Unread rows are marked read locally; the scroll position is then restored from
				// the first visible child's top so the list does not jump.
				emailBean.get(realPosition).setRead_flag("1");
				mEmailAdapter.notifyDataSetChanged();
				View v = mListView.getChildAt(0);
				mListView.setSelectionFromTop(mListView.getFirstVisiblePosition(), v == null ? 0 : v.getTop());
			}
			// Every box except drafts opens the detail screen with the whole list serialised as
			// JSON, so the user can move between messages there.
			if (!mtype_state.equalsIgnoreCase(mtype_omail)) {
				Intent intent = new Intent(EmailActivity.this,
						EmailDetailsActivity.class);
				intent.putExtra("mtype", mtype_state);
				intent.putExtra("realPosition", realPosition);
				intent.putExtra("emailList", JSON.toJSONString(emailBean));
				// Request code 10 is matched in onActivityResult to take back the updated list.
				startActivityForResult(intent, 10);
			} else {
				read(mtype_state, emailBean.get(realPosition).getMid(), sod_read,
						realPosition);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// The returned list must have at least as many entries as emailBean; each entry i
			// replaces every occurrence of the current item i, keeping order.
			if (data.hasExtra("emailList")) {
				List<EmailBean> emaillist = JSON.parseArray(
						data.getStringExtra("emailList"), EmailBean.class);
				for (int i = 0; i < emailBean.size(); i++) {
					Collections.replaceAll(emailBean, emailBean.get(i),
							emaillist.get(i));
				}
				mEmailAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the number of loaded items as text, used as the next page offset; with 20 rows
	 * loaded it returns "20", and with null or empty it returns "0".
	 */
	private String getsize() {
		String size = "0";
		if (emailBean == null || emailBean.size() == 0) {
			return size;
		} else {
			int i = emailBean.size();
			size = String.valueOf(i);
		}
		return size;

	}

	/**
	 * 初始化popuptWindow
	 */
	@SuppressLint("ResourceAsColor")
	public void initPopuptWindow(View view) {
		// A new popup is built on every menu tap, and popupWindow always refers to the most recent
		// one, which changeState later dismisses.
		View pop_view = View.inflate(this, R.layout.pop_email_menu, null);
		popupWindow = new PopupWindow(pop_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		LinearLayout layout1 = (LinearLayout) pop_view.findViewById(R.id.ll_pop_layout1);
		LinearLayout layout2 = (LinearLayout) pop_view.findViewById(R.id.ll_pop_layout2);
		LinearLayout layout3 = (LinearLayout) pop_view.findViewById(R.id.ll_pop_layout3);
		LinearLayout layout4 = (LinearLayout) pop_view.findViewById(R.id.ll_pop_layout4);
		LinearLayout layout5 = (LinearLayout) pop_view.findViewById(R.id.ll_pop_layout5);

		// layoutId holds the five rows in menu order, so email_array must have at most five
		// entries, each lining up with a row.
		layoutId[0] = layout1;
		layoutId[1] = layout2;
		layoutId[2] = layout3;
		layoutId[3] = layout4;
		layoutId[4] = layout5;
		email_str = this.getResources().getStringArray(R.array.email_array);
		for (int i = 0; i < email_str.length; i++) {
			// The row whose email_array entry equals the current box is highlighted.
			if (email_str[i].equals(mtype_state)) {
				layoutId[i].setBackgroundColor(Color.parseColor("#EBEAEA"));
			}
		}

		layout1.setOnClickListener(popupclick);
		layout2.setOnClickListener(popupclick);
		layout3.setOnClickListener(popupclick);
		layout4.setOnClickListener(popupclick);
		layout5.setOnClickListener(popupclick);

	}

	OnClickListener popupclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_pop_layout1:
				// Each row passes its title, its box type and a flag value that getJson sends
				// unchanged.
				changeState(getString(R.string.email_text_inbox), mtype_rmail, "1");
				break;
			case R.id.ll_pop_layout2:
				changeState(getString(R.string.email_text_outbox), mtype_smail, "3");
				break;
			case R.id.ll_pop_layout3:
				changeState(getString(R.string.email_text_waifbox), mtype_signmail, null);
				break;
			case R.id.ll_pop_layout4:
				changeState(getString(R.string.email_text_draftbox), mtype_omail, null);
				break;
			case R.id.ll_pop_layout5:
				changeState(getString(R.string.email_text_deletebox), mtype_dmail, flag_loadlist);
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("ResourceAsColor")
	private void changeState(String text, String mtype, String flag) {
		toptext.setText(text);
		// The request is sent with the new mtype before mtype_state is updated, so it does not
		// depend on the assignment below; it replaces the list when it returns.
		getJson(ftype_refresh, mtype, flag_loadlist, null, null,
				null, flag,null, null);
		mtype_state = mtype;
		// 退出搜索状态
		if (isQuery) {
			// Clearing the search text fires afterTextChanged, which by now sees the new
			// mtype_state and requests the new box a second time.
			editView.setText("");
			isQuery = false;
		}
		popupWindow.dismiss();
		dialog.showProgressDialog();
	}
}
