/*
 * Shows a pull-to-refresh list of records for one gapp, loaded from the data.php endpoint through
 * requestData. Every trigger goes through requestData: onResume and pull-down reload the list,
 * pull-up pages on, and typing in the search box runs a keyword search. An intent carrying a
 * "where" extra switches reloads to that fixed query. The first parsed response sets up the
 * title-bar buttons from its permission info and is kept in bean, which row taps read later.
 * onActivityResult sets rflag so that the following onResume reloads only when the child did not
 * return RESULT_OK; in aflag mode the right button returns the selected row to the caller.
 */
package com.obnenex.japp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.GappClientManageAdapter;
import com.obnenex.bean.ClientManageBean;
import com.obnenex.bean.ClientManageDataBean;
import com.obnenex.bean.GSelectBean;
import com.obnenex.bean.GappItemBean;
import com.obnenex.utils.AppManager;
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
import java.util.Random;

public class ClientManageActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, TextWatcher, View.OnClickListener {
	protected static final String TAG = ClientManageActivity.class
			.getSimpleName();
	private Context mContext;
	private TextView mTitle;
	private TextView mSelect;
	private TextView mNew;
	private EditText mSearch;
	private LinearLayout mEmptyLl;
	private TextView mEmptyTV;
	private ArrayList<ClientManageDataBean> mList;
	private PullToRefreshListView pListView;
	private GappClientManageAdapter adapter;
	/**
	 * Sent as gapp_id with every request and passed on to the detail, create and select screens;
	 * it is read from the gapp_url extra.
	 */
	private String gapp_id = "";
	/**
	 * Table id remembered from the last keyword search that had rows; it is reused when a search
	 * runs while the list is empty.
	 */
	private String tableid = "";
	/**
	 * Comma-separated column numbers that onClick uses to pick which cell values to return; each
	 * number n is matched against the item colid "COLn".
	 */
	private String col_form ="";
	private String col_id ="";
	/**
	 * Last parsed response, or the bean passed in the intent when rflag is false; row taps read
	 * its priv_info, so it must be set before the first tap.
	 */
	private ClientManageBean bean;
	/**
	 * Keeps the comma-joined colids of title columns between keyword searches, so a search on an
	 * empty list reuses the previous where value.
	 */
	private StringBuilder builder = new StringBuilder();
	private ArrayList<GappItemBean> itemBeans;
	/**
	 * Paging offset sent with the next pull-up; every full reload resets it to 10, and each page
	 * request moves it by 10.
	 */
	private int curid = 10;
	private boolean aflag = false; // 是否是显示模式
	private boolean mytask = false;
	private boolean rflag = true;
	/**
	 * True until the first successful response configures the title bar and the empty view.
	 */
	private boolean isFrist = true;
	/**
	 * Set when the intent carries a where extra; reloads then use flag 5 with that where and
	 * tableid instead of the paged list.
	 */
	private boolean high_query;
	private String strSay[];
	/**
	 * Counts keyword searches; each flag 4 request captures the new value, and its response is
	 * dropped if another search started since, so fast typing shows only the latest result.
	 */
	private int searchSeq = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_manage);
		initView();
		initDate();
	}

	private void initView() {
		mContext = this;
		aflag = getIntent().getBooleanExtra("aflag", false);
		// With rflag false the list arrives in the managelist extra and onResume does not fetch
		// it.
		rflag = getIntent().getBooleanExtra("rflag", true);
		mytask = getIntent().getBooleanExtra("mytask", false);
		gapp_id = getIntent().getStringExtra("gapp_url");
		col_form = getIntent().getStringExtra("COL_FROM");
		col_id = getIntent().getStringExtra("col_id");
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("title"));
		mSelect = (TextView) findViewById(R.id.textTitleRight);
		mEmptyTV = (TextView) findViewById(R.id.client_manage_empty_content);
		mEmptyLl = (LinearLayout) findViewById(R.id.client_manage_empty);
		mNew = (TextView) findViewById(R.id.textTitleRight2);
		mSearch = (EditText) findViewById(R.id.client_manage_serch);
		pListView = (PullToRefreshListView) findViewById(R.id.client_manage_plistview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		// BOTH enables pull-down reload and pull-up paging; only the footer's pull label is
		// customised.
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
	}

	private void initDate() {
		// randomSay indexes up to 2, so this array needs at least three entries.
		strSay = getResources().getStringArray(R.array.XiaoZhuo);
		mEmptyTV.setText(randomSay());
		pListView.setOnRefreshListener(this);
		mSearch.addTextChangedListener(this);
		mList = new ArrayList<ClientManageDataBean>();
		adapter = new GappClientManageAdapter(mList, mContext);
		adapter.setDisplay(aflag);
		pListView.setAdapter(adapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						ClientDetailActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				// The refreshable list puts a header row ahead of the data, so view position 1
				// maps to mList index 0.
				intent.putExtra("did", mList.get(position - 1).getDID());
				intent.putExtra("is_edit", bean.getPriv_info().getIS_EDIT());
				intent.putExtra("is_delete", bean.getPriv_info().getIS_DELETE());
				intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
				intent.putExtra("aflag", aflag);
				startActivityForResult(intent, 1);
			}
		});
		// bean is also set here, so row taps can read its permissions without any response having
		// arrived.
		if(!rflag){
			mList.clear();
			bean = (ClientManageBean) getIntent().getSerializableExtra(
			"managelist");
			ArrayList<ClientManageDataBean> list = (ArrayList<ClientManageDataBean>) bean
			.getData();
			mList.addAll(list);
			adapter.notifyDataSetChanged();
		}
		if(getIntent()!=null&&getIntent().hasExtra("where")){
			high_query = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on first start and after each return from another screen; rflag, as left
		// by onActivityResult, decides whether to reload.
		if(rflag&&high_query){
			requestData("", "5", "", "");
		}else if(rflag&&!high_query){
			// A full reload replaces the list, so paging restarts at offset 10.
			curid = 10;
			requestData("getlist", "2", "", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android calls this before onResume, so the flag set here controls the reload that
		// follows: RESULT_OK keeps the current list, and any other result refetches it.
		if (resultCode == Activity.RESULT_OK) {
			rflag = false;
		} else {
			rflag = true;
		}
	}

	/**
	 * Configures the title-bar buttons from the permission strings: is_query "1" turns mSelect
	 * into a search button. In aflag mode mNew becomes the "完成" confirm button and search is
	 * hidden, whatever is_new says. Otherwise mNew becomes an add button unless is_new is "0".
	 */
	private void title(String is_new, String is_query) {
		if (is_query.equals("1")) {
			mSelect.setBackgroundResource(R.drawable.btn_search);
			mSelect.setOnClickListener(this);
		}

		if (is_new.equals("0")) {
			if(aflag){
				mNew.setText("完成");
				mNew.setOnClickListener(this);
				mSelect.setVisibility(View.GONE);
			}
		} else {
			if(aflag){
				mNew.setText("完成");
				mNew.setOnClickListener(this);
				mSelect.setVisibility(View.GONE);
			}else{
				mNew.setBackgroundResource(R.drawable.btn_add);
				mNew.setOnClickListener(this);
			}
		}
	}

	/**
	 * Sends one request to data.php. Flag "2" pages the normal list: type getlist replaces it, and
	 * getmore appends from offset curid. Flag "4" searches by keyword over the title columns, and
	 * flag "5" runs the caller's where query. On success an empty type or getlist replaces mList;
	 * any other type appends, or on an empty page undoes the curid step and reports that there is
	 * no more data.
	 */
	private void requestData(final String type, final String flag,
			String curid, String keyword) {
		BaseService service = new BaseService(mContext);
		// Only searches bump the counter; other flags capture the current value, which the
		// staleness check ignores because it applies to flag 4 only.
		final int seq = flag.equals("4") ? ++searchSeq : searchSeq;
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("gapp_id", gapp_id);
		if (flag.equals("4")) {
			params.addBodyParameter("keyword", keyword);
			if (mList.size() != 0) {
				itemBeans = (ArrayList<GappItemBean>) mList.get(0).getITEM();
				builder.setLength(0);
				// Collects the colids of columns whose is_title is "1" from the first row; for
				// example, COL1 and COL3 give the where value "COL1,COL3" once the trailing comma
				// is dropped.
				for (int j = 0; j < itemBeans.size(); j++) {
					if (itemBeans.get(j).getIs_title().equals("1")) {
						builder.append(itemBeans.get(j).getColid() + ",");
					}
				}
				tableid = mList.get(0).getTAB_ID();
				params.addBodyParameter("tableid", mList.get(0).getTAB_ID());
				params.addBodyParameter("where", builder.length() > 0
						? builder.substring(0, builder.length() - 1) : "");
			} else {
				params.addBodyParameter("tableid", tableid);
				if (builder.length() > 0) {
					params.addBodyParameter(
							"where",
							builder.substring(0, builder.length() - 1)
									.toString());
				} else {
					params.addBodyParameter("where", "");
				}
			}
		} else if (flag.equals("2")) {
			params.addBodyParameter("curid", curid);
			params.addBodyParameter("type", type);
		} else if(flag.equals("5")){
			params.addBodyParameter("where", getIntent().getStringExtra("where"));
			params.addBodyParameter("tableid", getIntent().getStringExtra("tableid"));
		}
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Searches fire on every keystroke, so they run without the blocking
						// progress dialog.
						if (!flag.equals("4")) {
							dialog.showProgressDialog();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e(TAG, "---result---" + data.result);
						if (!flag.equals("4")) {
							dialog.closeProgressDialog();
						}
						// Stale search response: a newer keystroke has already sent its own
						// request.
						if (flag.equals("4") && seq != searchSeq) {
							return;
						}
						try {
							bean = JSON.parseObject(data.result,
									ClientManageBean.class);
							// Runs once, so later reloads do not rebind the title buttons; the
							// response must carry priv_info.
							if (isFrist) {
								title(bean.getPriv_info().getIS_NEW(), bean.getPriv_info().getIS_QUERY());
								if(bean.getData()!=null&&bean.getData().size()>0){
									mTitle.setText(bean.getData().get(0).getGNAME());
								}
								pListView.setEmptyView(mEmptyLl);
								isFrist = false;
							}
							if (bean.getData() != null) {
								ArrayList<ClientManageDataBean> list = (ArrayList<ClientManageDataBean>) bean
										.getData();
								// An empty type covers both searches and flag 5 queries, and both
								// replace the list.
								if (type.equals("getlist")
										|| TextUtils.isEmpty(type)) {
									mList.clear();
								} else if (list.size() == 0) {
									// Example: curid is 20 after the pull-up that sent 10; an
									// empty page sets it back to 10, so the next pull-up asks for
									// the same offset again.
									ClientManageActivity.this.curid -= 10;
									Toast.makeText(ClientManageActivity.this,
											"亲~没有更多数据了!", Toast.LENGTH_SHORT)
											.show();
									pListView.onRefreshComplete();
									return;
								}
								mList.addAll(list);
								adapter.notifyDataSetChanged();
								pListView.onRefreshComplete();
							}
						} catch (Exception e) {
							LogUtil.e(TAG, "---parse error---" + e.getMessage());
							pListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						if (!flag.equals("4")) {
							dialog.closeProgressDialog();
						}
						Toast.makeText(ClientManageActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
						// Only a failed page step is undone; reload failures leave curid at 10.
						if ("getmore".equals(type)) {
							ClientManageActivity.this.curid -= 10;
						}
						pListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down just reruns the where query, while pull-up still requests flag 2 pages.
		if (high_query) {
			requestData("", "5", "", "");
			return;
		}
		curid = 10;
		requestData("getlist", "2", "", "");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current offset is sent first and then advanced; the response handler or onFailure
		// steps it back by 10 if the page is empty or fails.
		requestData("getmore", "2", String.valueOf(curid), "");
		curid += 10;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change, including clearing the box, sends a keyword search whose result
		// replaces the list.
		requestData("", "4", "", s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.textTitleRight2:
			// The label tells the two modes apart: only title() in aflag mode sets "完成".
			if(!mNew.getText().equals("完成")){
				intent = new Intent(mContext, ClientCreateActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				startActivityForResult(intent, 1);
			}else{
				// i outlives the loops so the check after them can tell whether a selected row was
				// found; only the first selected row is returned.
				int i = 0;
                // mytask callers receive only the did of the selected row.
                if(mytask){
                	for (i = 0; i < mList.size(); i++) {
                		if(mList.get(i).getSelectflag()){
                			Intent intent2 = new Intent();
                			intent2.putExtra("did", mList.get(i).getDID());
                			setResult(Activity.RESULT_OK, intent2);
                			AppManager.getAppManager().finishActivity(this);
                			break;
                		}
                	}
                	
                }else{
                	for (i = 0; i < mList.size(); i++) {
                		if(mList.get(i).getSelectflag()){
                			// Example: col_form "2,5" looks for items with colid COL2 and COL5 and
                			// returns their values in that order; a column with no matching item
                			// is skipped, so data can be shorter than col_form.
                			String[] forms = col_form.split(",");
                			List<GappItemBean> items = mList.get(i).getITEM();
                			ArrayList<String> datas = new ArrayList<String>();
                			for (int j = 0; j < forms.length; j++) {
                				String sub_form = "COL"+forms[j];
                				for (int k = 0; k < items.size(); k++) {
                					if (sub_form.equals(items.get(k).getColid())) {
                						datas.add(items.get(k).getColvalue());
                						break;
                					}
                				}
							}
                			Intent intent2 = new Intent();
                			intent2.putExtra("col_id", col_id);
                			intent2.putStringArrayListExtra("data", datas);
                			setResult(Activity.RESULT_OK, intent2);
                			AppManager.getAppManager().finishActivity(this);
                			break;
                		}
                	}
                }
                // i equals mList.size() only when no row was selected, which includes an empty
                // list.
                if(!(mList.size()>i)){
                	Toast.makeText(mContext, "您还没有选择数据", Toast.LENGTH_SHORT).show();
                }
			}
			break;
		case R.id.textTitleRight:
			// A stored gselect value opens the condition screen directly with the saved
			// conditions; without one, the user first picks columns in ClientSelectActivity.
			String gselect = Cfg.loadStr(getApplicationContext(), "gselect", null);
			Intent intent2 = new Intent();
			if(gselect!=null){
				intent2.setClass(mContext, ClientCondActivity.class);
				String strbean = Cfg.loadStr(getApplicationContext(), "gselect", null);
				intent2.putExtra("gselect",
						(Serializable) JSON.parseArray(strbean, GSelectBean.class));
				intent2.putExtra("gselect_id",
						Cfg.loadStr(getApplicationContext(), "gselect_id", null));
				intent2.putExtra("gselect_tabid",
						Cfg.loadStr(getApplicationContext(), "gselect_tabid", null));
				startActivity(intent2);
			}else{
				intent2.setClass(mContext, ClientSelectActivity.class);
				intent2.putExtra("gapp_id", gapp_id);
				startActivity(intent2);
			}
			break;
		}

	}
	/**
	 * Picks one of the first three strings of the XiaoZhuo array as the empty-list hint.
	 */
	public String randomSay(){
		Random random = new Random();
		return strSay[random.nextInt(3)];
	}
}
