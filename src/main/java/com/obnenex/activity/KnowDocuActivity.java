/*
 * Shows one folder of a knowledge-center listing and lets the user browse, refresh, page, create
 * and delete inside it. The folder bean and its permission flags arrive in the launching Intent.
 * getJson posts the folder id and a paging offset, then merges the returned subfolders ("sdata")
 * and files ("cdata") into listpoye, the same list object the KnowDuctAdapter displays. Pull-down
 * clears and reloads from offset 0, and pull-up appends the next page. A folder tap starts another
 * instance of this activity and a file tap opens KnowFileActivity, while the title-bar popup
 * starts creation screens for request code 10, whose OK result triggers a refresh.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.KnowDuctAdapter;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.KnowSdataBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description：知识中心列表
 */
public class KnowDocuActivity extends BaseActivity implements
		KnowDuctAdapter.DelItem {
	/**
	 * Outer pull-to-refresh wrapper; mListView is the inner ListView it exposes, obtained in
	 * setlistener.
	 */
	private PullToRefreshListView pListView;
	private ListView mListView;
	private View popupWindow_view;
	private PopupWindow mPopupWindow;
	private KnowDuctAdapter mDuctAdapter;
	private TextView toptext, add_text;
	/**
	 * Each entry holds "itembean" (the current folder bean) and "itemlist" (listpoye itself);
	 * getJson appends an entry when index is 1 and otherwise overwrites the last one.
	 */
	private List<Map<String, Object>> mPathList = new ArrayList<Map<String, Object>>();// 目录路径
	private KnowSdataBean sdataBean;
	private List<KnowSdataBean> sdataBeans;
	private List<KnowCdataBean> cdataBeans;
	/**
	 * Rows backing the adapter, each a map with "filetype" ("folder" or "file"), the bean under
	 * "file", and permission keys; the adapter holds this same instance, so it is only mutated in
	 * place (clear, addAll, remove) and followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> listpoye;
	private LinearLayout no_date;
	/**
	 * ktype "2" enables the add button, and ktype "1" versus anything else selects the stype sent
	 * to creation screens; has_new and has_newfile are compared against the strings "1" and "0".
	 */
	private String ktype,has_new,has_newfile,file_status,has_message;
	/**
	 * Offset sent as cuid on the next request; pull-down sets it back to 0.
	 */
	private int num = 0;
	/**
	 * True while the last request was a pull-up page, so an empty reply is reported by a toast
	 * instead of the empty view.
	 */
	private boolean isMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_docu);
		Intent intent = getIntent();
		ktype = intent.getStringExtra("ktype");
		sdataBean = (KnowSdataBean) intent.getSerializableExtra("sdataBean");
		has_new=intent.getStringExtra("has_new");
		has_newfile=intent.getStringExtra("has_newfile");
		has_message=intent.getStringExtra("has_message");
		// Must exist before setlistener, which hands this exact list to the adapter.
		listpoye = new ArrayList<Map<String, Object>>();
		initView();
		setlistener();
		// First load: index 1 adds the first path entry, cuid 0 starts at the top, flag 1 appends
		// into the still-empty list.
		getJson(sdataBean.getSid(), 1, 0,1);
	}

	void initView() {
		no_date = (LinearLayout) findViewById(R.id.rl_empty);
		add_text = (TextView) findViewById(R.id.textTitleRight2);
		toptext=(TextView) findViewById(R.id.textTitleName);
		pListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// Type "2" listings get the add icon and the full popup with both create entries.
		if (ktype!=null&&ktype.equals("2")) {
			add_text.setBackgroundResource(R.drawable.ic_title_add);
			add_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindow(v);
				}
			});
		}
		
		if (!TextUtils.isEmpty(has_new)&&has_new.equals("1")&&!TextUtils.isEmpty(has_newfile)&&has_newfile.equals("1")) {//双满足
			add_text.setBackgroundResource(R.drawable.ic_title_add);
			add_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindow(v);
				}
			});
		}else if(!TextUtils.isEmpty(has_new)&&has_new.equals("1")&&!TextUtils.isEmpty(has_newfile)&&has_newfile.equals("0")){//has_new
			add_text.setBackgroundResource(R.drawable.ic_title_add);
			add_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindow1(v);
				}
			});
		}else if(!TextUtils.isEmpty(has_new)&&has_new.equals("0")&&!TextUtils.isEmpty(has_newfile)&&has_newfile.equals("1")){
			add_text.setBackgroundResource(R.drawable.ic_title_add);
			add_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindow2(v);
				}
			});
		}
      
	}

	/**
	 * @description：设置监听
	 */
	void setlistener() {
		toptext.setText(sdataBean.getSname());
		pListView.setOnRefreshListener(listener2);
		// BOTH enables pull-down refresh and pull-up paging; only the pull-up (end) label is
		// customised below.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = pListView.getRefreshableView();
		ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.text_pull_up));
		mListView.setOnItemClickListener(itemClickListener);
		// The activity passes itself as the DelItem callback, so delete taps come back through
		// ondelitem.
		mDuctAdapter = new KnowDuctAdapter(KnowDocuActivity.this, listpoye,
				KnowDocuActivity.this, ktype,has_message);
		mListView.setAdapter(mDuctAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 is the request code used by every creation screen started from the popups; the
		// 500 ms delay lets this screen settle before setRefreshing(true) shows the refresh state
		// and the library calls listener2 to reload.
		if (requestCode == 10 && resultCode == RESULT_OK) {// 刷新上传后的页面
			pListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pListView.setRefreshing(true);
				}
			}, 500);
		}
	}

	/**
	 * 
	 * @param sid
	 * @param index 1新增目录路径 其他替换最后一级
	 * @param cuid
	 * @param flag 0清空 1追加
	 */
	private void getJson(String sid, final int index, int cuid,
			final int flag) {
		// Parameters: eid from saved config, pid is the folder id, cuid is the paging offset (0,
		// 50, 100...).
		BaseService httpUtils = new BaseService(KnowDocuActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("dtype", "refresh");
		params.addBodyParameter("flag", "loadlist");
		params.addBodyParameter("ktype", ktype);
		params.addBodyParameter("pid", sid);
		params.addBodyParameter("cuid", cuid + "");
		httpUtils.executePostRequest(
				"/app/web/knowledge_center/a/data.php",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Both indicators are closed on failure too, otherwise the pull spinner
						// and progress dialog would stay up.
						pListView.onRefreshComplete();
						dialog.closeProgressDialog();
						Toast.makeText(KnowDocuActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("KNno", "----" + arg0.result);
						try {
							JSONObject result = new JSONObject(arg0.result);
							// Clearing happens only after the reply parsed as JSON, so a malformed
							// reply leaves the old rows shown.
							if (flag==0) {
								listpoye.clear();
							}
							// Rows of this reply only, folders first and then files, so a page
							// lists subfolders ahead of documents.
							ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							// optJSONArray returns null for a missing or non-array key, so an
							// absent section is skipped and getJSONArray below cannot throw for
							// it.
							if (result.optJSONArray("sdata") != null) {
								sdataBeans = JSON.parseArray(result
										.getJSONArray("sdata").toString(),
										KnowSdataBean.class);

								for (int i = 0; i < sdataBeans.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// 区别类型
									map.put("filetype", "folder");
									map.put("file", sdataBeans.get(i));
									map.put("has_new", sdataBeans.get(i).getHas_new());//文件夹是否有权限
									map.put("has_newfile", sdataBeans.get(i).getHas_new_file());//文件夹是否有文件上传权限
									map.put("has_message", sdataBeans.get(i).getHas_manage());//文件夹是否有文件夹管理权限
									list.add(map);
								}
							}
							if (result.optJSONArray("cdata") != null) {
								cdataBeans = JSON.parseArray(result
										.getJSONArray("cdata").toString(),
										KnowCdataBean.class);
								for (int j = 0; j < cdataBeans.size(); j++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// 区别类型
									map.put("filetype", "file");
									map.put("file", cdataBeans.get(j));
									map.put("chas_delete", cdataBeans.get(j).getHas_delete());// 文件权限
									map.put("chas_down", cdataBeans.get(j).getHas_down());// 文件权限
									list.add(map);
								}
							}
							// Visibility is decided by this page alone: a pull-down that returns
							// nothing shows the empty view, since listpoye was cleared above.
							if (list.size()==0) {//没有数据
								no_date.setVisibility(View.VISIBLE);
								pListView.setVisibility(View.GONE);
							}else {
								no_date.setVisibility(View.GONE);
								pListView.setVisibility(View.VISIBLE);
							}
							// Example: the user pulls up, num becomes 50, the reply has no rows;
							// flag is 1 and isMore true, so a "no data" toast appears, the list
							// stays visible with its rows, and the empty view from above is
							// undone.
							if (list.size()==0&&isMore&&flag==1) {
								ShowToast("暂无数据");
								no_date.setVisibility(View.GONE);
								pListView.setVisibility(View.VISIBLE);
								isMore=false;
							}else {
								// Page rows are appended to the shared list before notifying the
								// adapter, then the path entry is recorded with a reference to
								// that list.
								listpoye.addAll(list);
								mDuctAdapter.notifyDataSetChanged();
								Map<String, Object> mPathItem = new HashMap<String, Object>();
								mPathItem.put("itembean", sdataBean);
								mPathItem.put("itemlist", listpoye);
								// Only onCreate passes 1; refreshes and pages pass 2 and overwrite
								// the last entry.
								if (index == 1) {
									mPathList.add(mPathItem);
								} else {
									mPathList.set(mPathList.size() - 1, mPathItem);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(KnowDocuActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
							mDuctAdapter.notifyDataSetChanged();
						}
						// Reached after both the normal and the JSONException paths, so the
						// refresh spinner and dialog always close on a reply.
						pListView.onRefreshComplete();
						dialog.closeProgressDialog();
					}
				});
	}

	/**
	 * Called by the adapter; list is the list the row lives in and position its index there.
	 */
	@Override
	public void ondelitem(String id, String sid,
			ArrayList<Map<String, Object>> list, int position) {
		delJson(id, sid, list, position);
	}

	/**
	 * @description：删除
	 */

	void delJson(String id, String sid, final ArrayList<Map<String, Object>> list,
			final int position) {
		BaseService httpUtils = new BaseService(KnowDocuActivity.this);
		RequestParams params = new RequestParams();
		// Sends flag "3", the current folder name, and one parameter whose name is the given id
		// and whose value is sid.
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("fname", sdataBean.getSname());
		params.addBodyParameter(id, sid);
		httpUtils.executePostRequest("/app/web/knowledge_center/a/add.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only state "ok" removes the row; a state with another value changes
						// nothing and shows no message, and a reply without "state" shows the
						// error toast.
						if (JSON.parseObject(arg0.result).containsKey("state")) {
							if (JSON.parseObject(arg0.result).getString("state")
									.equals("ok")) {
								// Removing by index from the same list the adapter shows, then
								// notifying, keeps the row and the view in step.
								list.remove(position);
								mDuctAdapter.notifyDataSetChanged();
								ShowToast("删除成功");
							}
						} else {
							Toast.makeText(KnowDocuActivity.this,
									R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
						}
						dialog.closeProgressDialog();
					}
				});

	}

	PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down: index 2 overwrites the last path entry and flag 0 clears listpoye before
			// the reply is added.
			num = 0;
			getJson(sdataBean.getSid(), 2, 0,0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The offset grows by 50 on each pull-up, so the requests ask for 50, 100, 150 and so
			// on; a pull-down resets num and sends 0.
			num = num + 50;
			// Flag 1 appends, so pages accumulate below the rows already shown.
			isMore = true;
			getJson(sdataBean.getSid(), 2, num,1);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Reading the row through parent.getAdapter() keeps the position aligned if the
			// ListView wraps the adapter with header views.
			Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
					.getItem(position);
			String filetype = (String) map.get("filetype");
			Intent intent = new Intent();
			if (filetype != null && filetype.equalsIgnoreCase("folder")) {// 跳转下一级
				// The folder opens in a screen of its own with its own permissions, so back
				// returns to this one.
				String has_new=(String) map.get("has_new");
				String has_newfile=(String) map.get("has_newfile");
				String has_message=(String) map.get("has_message");
				intent.setClass(KnowDocuActivity.this, KnowDocuActivity.class);
				intent.putExtra("ktype",ktype);
				intent.putExtra("sdataBean", (KnowSdataBean)map.get("file"));
				intent.putExtra("has_new",has_new);
				intent.putExtra("has_newfile",has_newfile);
				intent.putExtra("has_message",has_message);
				startActivity(intent);
			} else {// 跳转查看
				// Folder-level has_down comes from the current folder bean, while chas_down is the
				// per-file value stored in the row.
				String chas_down = (String) map.get("chas_down");
				intent.setClass(KnowDocuActivity.this, KnowFileActivity.class);
				// For type "2" the current uid from config is written onto the bean before it is
				// sent; this changes the bean stored in listpoye as well.
				if (!TextUtils.isEmpty(ktype)&&ktype.equals("2")) {
					((KnowCdataBean)map.get("file")).setUid(Cfg.loadStr(KnowDocuActivity.this, "uid", ""));
				}
				intent.putExtra("bean", (KnowCdataBean)map.get("file"));
				intent.putExtra("has_down", sdataBean.getHas_down());
				intent.putExtra("chas_down", chas_down);
				startActivity(intent);
			}
		}
	};

	@SuppressLint("InflateParams")
	private void showWindow(View parent) {
		// Builds the create popup with both entries shown; each entry starts its creation screen
		// for request code 10, which onActivityResult uses to refresh.
		popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
		LinearLayout ll_konw_cfolder = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_konw_cfolder);
		LinearLayout ll_know_cfile = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_know_cfile);
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0);
		// Setting a background, here transparent, is what lets a focusable PopupWindow close on
		// outside touches and the back key.
		mPopupWindow.setBackgroundDrawable(dw);
		// 设置好参数之后再show
		mPopupWindow.showAsDropDown(parent, 5, 5);
		ll_konw_cfolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowDocuActivity.this,
						KnowCreateDocuActivity.class);
				intent.putExtra("pid", sdataBean.getSid());
				// ktype "1" sends stype "5", any other ktype sends "4"; the same choice is
				// repeated in every create entry below.
				if (ktype.equals("1")) {
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				startActivityForResult(intent, 10);
				// Dismissed after starting the screen so the popup is gone when the user returns.
				mPopupWindow.dismiss();
			}
		});
		ll_know_cfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowDocuActivity .this,
						KnowCreateFileActivity.class);
				intent.putExtra("pid", sdataBean.getSid());
				if (ktype.equals("1")) {
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				startActivityForResult(intent, 10);
				mPopupWindow.dismiss();
			}
		});
	}
	@SuppressLint("InflateParams")
	private void showWindow1(View parent) {
		// Same popup, but the file entry is hidden, so only creating a folder is offered.
		popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
		LinearLayout ll_konw_cfolder = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_konw_cfolder);
		LinearLayout ll_know_cfile = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_know_cfile);
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		// 设置好参数之后再show
		mPopupWindow.showAsDropDown(parent, 5, 5);
		 // Hidden after showing; the popup is WRAP_CONTENT, so it draws with only the folder
		 // entry.
		 ll_know_cfile.setVisibility(View.GONE);
		ll_konw_cfolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowDocuActivity.this,
						KnowCreateDocuActivity.class);
				intent.putExtra("pid", sdataBean.getSid());
				if (ktype.equals("1")) {
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				startActivityForResult(intent, 10);
				mPopupWindow.dismiss();
			}
		});
		
	}
	@SuppressLint("InflateParams")
	private void showWindow2(View parent) {
		// Same popup with the folder entry hidden, so only uploading a file is offered.
		popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
		LinearLayout ll_konw_cfolder = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_konw_cfolder);
		LinearLayout ll_know_cfile = (LinearLayout) popupWindow_view
				.findViewById(R.id.ll_know_cfile);
		// 创建一个PopuWidow对象
		mPopupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		// 设置好参数之后再show
		mPopupWindow.showAsDropDown(parent, 5, 5);
		 
		ll_konw_cfolder.setVisibility(View.GONE);
		// Starts KnowCreateFileActivity for code 10, with pid set to the current folder id.
		ll_know_cfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowDocuActivity .this,
						KnowCreateFileActivity.class);
				intent.putExtra("pid", sdataBean.getSid());
				if (ktype.equals("1")) {
					intent.putExtra("stype", "5");
				}else {
					intent.putExtra("stype", "4");
				}
				startActivityForResult(intent, 10);
				mPopupWindow.dismiss();
			}
		});
	}
}
