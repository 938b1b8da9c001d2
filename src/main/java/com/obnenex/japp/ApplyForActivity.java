/*
 * Lists the application records of one gapp in two tabs, in progress (state 0) and finished (state
 * 1). Each tab has its own list, loaded flag, paging cursor and search column string. Every load
 * goes through requestData. With flag "8", type "getlist" fetches the first page and "getmore"
 * fetches the page at the tab's cursor; flag "10" searches with the search box text. The response
 * callback replaces or appends the tab's rows, and rolls the cursor back when a page fails or
 * comes back empty. Clicking a row or the add button opens ApplyForCreateActivity for a result,
 * and onActivityResult reloads a tab.
 */
package com.obnenex.japp;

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
import com.obnenex.adapter.GappClientManageAdapter;
import com.obnenex.bean.ClientManageBean;
import com.obnenex.bean.ClientManageDataBean;
import com.obnenex.bean.GappItemBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Random;

/**
 * 申请列表页面
 *
 */
public class ApplyForActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TextWatcher, View.OnClickListener{

	protected static final String TAG = ApplyForActivity.class.getSimpleName();
	private TextView mTitle;
	private TextView mNew;
	private RadioGroup rg;
	private RadioButton rb_go;
	private RadioButton rb_over;
	private LinearLayout mEmptyLl;
	private TextView mEmptyTV;
	private PullToRefreshListView pListView;
	private EditText mSearch;
	
	private GappClientManageAdapter adapter;
	/**
	 * Whether the in-progress tab has fetched its first page; once true, switching back shows the
	 * cached mGoList without a request. overFlag does the same for the finished tab.
	 */
	private boolean goFlag;
	
	private Context mContext;
	private ArrayList<ClientManageDataBean> mGoList;
	private ArrayList<ClientManageDataBean> mOverList;
	private ArrayList<GappItemBean> itemBeans;
	private String gapp_id = "";
	private String strSay[];
	
	/**
	 * Comma-separated colid values sent as "where" by searches on the in-progress tab. The string
	 * is built once from the first row's title columns and then reused. overBuilder does the same
	 * for the finished tab.
	 */
	private StringBuilder goBuilder = new StringBuilder();
	private StringBuilder overBuilder = new StringBuilder();
	
	private boolean overFlag;
	/**
	 * Paging cursor of the in-progress tab: the curid sent by the next pull-up. It rises by 10 per
	 * request and drops back when that page fails or is empty. overCurid works the same way for
	 * the finished tab.
	 */
	private int goCurid = 10;
	/**
	 * Last parsed response. The row click and the add button read its priv_info, so they rely on
	 * at least one successful load.
	 */
	private ClientManageBean bean;
	private int overCurid = 10;
	/**
	 * Current tab, 0 for in progress and 1 for finished; it chooses which list, cursor and builder
	 * are used.
	 */
	private int state = 0;
	/**
	 * Cleared by the first response with data, which is when the empty-state layout is attached,
	 * so that layout does not show before any result.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_manage);
		initView();
		initDate();
		setlistener();
		// Selects the in-progress tab; when this changes the checked button, the listener set in
		// setlistener fetches its first page.
		rb_go.performClick();//默认显示进行中数据
	}

	private void initView() {
		rg = (RadioGroup) findViewById(R.id.client_manage_rg);
		rg.setVisibility(View.VISIBLE);
		rb_go = (RadioButton) findViewById(R.id.rb_going);
		rb_over = (RadioButton) findViewById(R.id.rb_over);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mEmptyTV = (TextView) findViewById(R.id.client_manage_empty_content);
		mEmptyLl = (LinearLayout) findViewById(R.id.client_manage_empty);
		mSearch = (EditText) findViewById(R.id.client_manage_serch);
		pListView = (PullToRefreshListView) findViewById(R.id.client_manage_plistview);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);	
        ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.text_pull_up));
	}
	
	private void initDate() {
		mContext = this;
		gapp_id = getIntent().getStringExtra("gapp_url");
		mTitle.setText(getIntent().getStringExtra("title"));
		strSay = getResources().getStringArray(R.array.XiaoZhuo);
		mEmptyTV.setText(randomSay());
		mGoList = new ArrayList<ClientManageDataBean>();
		mOverList = new ArrayList<ClientManageDataBean>();
		adapter = new GappClientManageAdapter(mContext);
		adapter.setmList(mGoList);
		pListView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the create/detail screen. An OK result reloads the in-progress tab:
		// directly if it is showing, otherwise by clearing goFlag so that the simulated click
		// fetches it again.
		if (requestCode==1&&resultCode==RESULT_OK) {
			if (rb_go.isChecked()) {
				goCurid = 10;
				requestData("getlist", "8","", "", "0");
			}else{
				goFlag = false;
				goCurid = 10;
				rb_go.performClick();
			}
		}else if (resultCode==RESULT_CANCELED) {
			if (rb_over.isChecked()) {
				goFlag = false;
				goCurid = 10;
				overCurid = 10;
				requestData("getlist", "8","", "", "1");
			}else{
				goFlag = false;
				goCurid = 10;
				overFlag = false;
				overCurid = 10;
				rb_over.performClick();
			}
		}
	}

	private void setlistener() {
		pListView.setOnRefreshListener(this);
		mSearch.addTextChangedListener(this);
		
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ApplyForCreateActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("gapp_name", mTitle.getText().toString());
				intent.putExtra("isnew", false);
				intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
		        if (state==0) {
		        	// Rows are read at position-1, so list position 1 maps to index 0 of the
		        	// current tab's list.
		        	intent.putExtra("did", mGoList.get(position-1).getDID());
		        	intent.putExtra("state", 0);
				}else{
					intent.putExtra("did", mOverList.get(position-1).getDID());
					intent.putExtra("state", 1);
				}
		        startActivityForResult(intent, 1);
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_going) {//进行中
					state = 0;
					if (!goFlag) {
						requestData("getlist", "8","", "", "0");
						goFlag=true;	
					}else {
						adapter.setmList(mGoList);
						adapter.notifyDataSetChanged();
					}
				} else {//已结束
					state = 1;
					if (!overFlag) {
						requestData("getlist", "8","", "", "1");
						overFlag = true;
					}else {
						adapter.setmList(mOverList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void requestData(final String type, String flag, String curid,String keyword, final String state) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("gapp_id",gapp_id);
		// Search request. "where" is the builder content without its trailing comma, and the
		// builder is chosen by this.state, the field, while the state parameter is only the value
		// sent.
		if (flag.equals("10")) {
			params.addBodyParameter("keyword", keyword);
			params.addBodyParameter("type","4");
			params.addBodyParameter("state", state);
			if (this.state==0) {
				if (goBuilder.length()>0) {
					params.addBodyParameter("where", goBuilder.substring(0, goBuilder.length() -1).toString());
				}else{
					if (mGoList.size()!=0) {
						itemBeans = (ArrayList<GappItemBean>) mGoList.get(0).getITEM();
						// Collects the colid of each column marked is_title "1" in the first row.
						// For columns 3 and 7 the builder holds "3,7," and "3,7" is sent. With no
						// rows, an empty where is sent and the builder stays empty, so a later
						// search builds it again.
						for (int i = 0; i < itemBeans.size(); i++) {
							if (itemBeans.get(i).getIs_title().equals("1")) {
								goBuilder.append(itemBeans.get(i).getColid()+",");
							}
						}
						LogUtil.e("dxf", "--goBuilder--"+goBuilder.toString());
						params.addBodyParameter("where", goBuilder.length()>0 ? goBuilder.substring(0, goBuilder.length() -1).toString() : "");
					}else{
						params.addBodyParameter("where", "");
					}
				}
			}else{
				if (overBuilder.length()>0) {
					params.addBodyParameter("where", overBuilder.substring(0, overBuilder.length() -1).toString());
				}else{
					if (mOverList.size()!=0) {
						itemBeans = (ArrayList<GappItemBean>) mOverList.get(0).getITEM();
						for (int i = 0; i < itemBeans.size(); i++) {
							if (itemBeans.get(i).getIs_title().equals("1")) {
								overBuilder.append(itemBeans.get(i).getColid()+",");
							}
						}
						LogUtil.e("dxf", "--overBuilder--"+overBuilder.toString());
						params.addBodyParameter("where", overBuilder.length()>0 ? overBuilder.substring(0, overBuilder.length() -1).toString() : "");
					}else{
						params.addBodyParameter("where", "");
					}
					
				}
			}
			
		}else{
			params.addBodyParameter("curid", curid);
			params.addBodyParameter("type", type);
			params.addBodyParameter("state", state);
		}
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				dialog.closeProgressDialog();
				LogUtil.e(TAG, "---result---" +data.result);
				try {
					bean = JSON.parseObject(data.result, ClientManageBean.class);
					// Shows the title-bar add button only when the response's IS_NEW is "1".
					if (bean.getPriv_info().getIS_NEW().equals("1")) {
						mNew = (TextView) findViewById(R.id.textTitleRight);
						mNew.setBackgroundResource(R.drawable.btn_add);
						mNew.setOnClickListener(ApplyForActivity.this);
					}
					ArrayList<ClientManageDataBean> list =(ArrayList<ClientManageDataBean>) bean.getData();
					if (bean.getData() !=null) {
						// A first-page load or a search (empty type) replaces the target tab's
						// rows; a getmore page is appended below them.
						if (type.equals("getlist")||TextUtils.isEmpty(type)) {
							if (state.equals("0")) {
								mGoList.clear();
							}else {
								mOverList.clear();
							}
						}else {
							// An empty getmore page means there is no more data. The cursor raised
							// in onPullUpToRefresh drops back by 10 for the tab now shown, and
							// nothing is appended.
							if (list.size()==0) {
								if (ApplyForActivity.this.state==0) {
									goCurid -= 10;//如果没有更多数据了把当前数据重新还原
								}else {
									overCurid -= 10;
								}
								Toast.makeText(ApplyForActivity.this, "亲~没有更多数据了!", Toast.LENGTH_SHORT).show();
								pListView.onRefreshComplete();
								return;
							}
						}
						if (state.equals("0")) {
							mGoList.addAll(list);
							adapter.setmList(mGoList);
						}else{
							mOverList.addAll(list);
							adapter.setmList(mOverList);
						}
						if (isFirst) {
							isFirst=false;
							pListView.setEmptyView(mEmptyLl);
						}
						adapter.notifyDataSetChanged();
						pListView.onRefreshComplete();
					} else {
						pListView.onRefreshComplete();
					}
				} catch (Exception e) {
					Toast.makeText(ApplyForActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
					// Undoes the cursor increase of a failed getmore, so the next pull-up requests
					// the same page again.
					restoreCurid(type, state);
					pListView.onRefreshComplete();
				}
				
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(ApplyForActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				restoreCurid(type, state);
				pListView.onRefreshComplete();
			}
		});
		
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (state==0) {
			goCurid = 10;
		}else{
			overCurid = 10;
		}
		// Pull-down resets the tab's cursor to 10 and refetches its first page, which replaces the
		// list.
		requestData("getlist", "8","", "", state+"");
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (state==0) {
			// The request is sent with the current cursor and the cursor then moves on; the
			// callback runs later and sees the increased value. For example, the first pull-up
			// sends 10 and leaves 20, and an empty reply restores 10.
			requestData("getmore", "8", goCurid+"", "", state+"");
			goCurid += 10;
		}else {
			requestData("getmore", "8", overCurid+"", "", state+"");
			overCurid += 10;
		}
	}

	private void restoreCurid(String type, String state) {
		// Only getmore requests move a cursor, so other types change nothing; the tab comes from
		// the request's state, not the one now shown.
		if ("getmore".equals(type)) {
			if (state.equals("0")) {
				goCurid -= 10;
			}else {
				overCurid -= 10;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change, including clearing the box, sends a search on the current tab, and
		// its result replaces that tab's list.
		requestData("", "10","", s.toString(), state+"");
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//新建
		case R.id.textTitleRight:
			Intent intent = new Intent(mContext,ApplyForCreateActivity.class);
			intent.putExtra("gapp_id", gapp_id);
			intent.putExtra("gapp_name", mTitle.getText().toString());
			intent.putExtra("isnew", true);
			// Reads bean, so a successful response must come first; the button only gets this
			// listener from such a response.
			intent.putExtra("is_new", bean.getPriv_info().getIS_NEW());
			startActivityForResult(intent,1);
			break;

		default:
			break;
		}
	}
	
	public String randomSay() {
		Random ra  = new Random();
		// nextInt(3) picks one of the first three entries, so the array must have at least three.
		return strSay[ra.nextInt(3)];
	}

}
