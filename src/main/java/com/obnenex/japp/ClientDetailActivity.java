/*
 * Shows one record of a configurable form and lets the user view, edit, save or delete it.
 * onCreate posts flag "1" through requestData, and its success handler builds one column view per
 * item, adds optional panels for detail tables, related apps and schedules, then disables the
 * fields. The title-bar buttons switch the fields to editable, submit them with flag "0" or delete
 * the record with flag "3", all through requestData. Field values live in customViewUtils.getMap,
 * and a snapshot kept in getSecondMap feeds isDifferentToMap, which decides whether to ask before
 * leaving. Once the record is loaded, two more requests fill the counts in the detail and
 * related-app lists and refresh their adapters.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.activity.ScheduleNewActivity;
import com.obnenex.adapter.GappBottomAdapter;
import com.obnenex.adapter.GappRelevanceAdapter;
import com.obnenex.bean.ClientManageDetailBean;
import com.obnenex.bean.ConnectBean;
import com.obnenex.bean.GappTableBean;
import com.obnenex.bean.MainTableBean;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = ClientDetailActivity.class
			.getSimpleName();
	private Context mContext;
	/**
	 * mLayout receives the field columns and their separator lines; mLayout_pop receives the
	 * detail, related-app and schedule panels.
	 */
	private LinearLayout mLayout, mLayout_pop;
	// 数据
	private MainTableBean mainTableBean;
	// 控件数据
	private ArrayList<NewItemBean> mList;
	// 明细表数据
	private List<ClientManageDetailBean> detail;
	// 关联数据
	private ArrayList<ConnectBean> mConnect;

	/**
	 * Both adapters arrive through Utils_CustomView callbacks and stay null until their panel is
	 * built, so the count callbacks check them before notifying.
	 */
	private GappBottomAdapter mAdapter;
	private GappRelevanceAdapter relevanceAdapter;

	private ImageView mBack;
	/**
	 * The text of mEdit also marks the screen mode: 编辑 means read-only, 完成 means fields are
	 * editable and a tap saves.
	 */
	private TextView mEdit, mDelete, mTitle;

	// TABLE的id gapp——id
	private String gapp_id = "", url = "", tab_id = "";
	/**
	 * did is posted with the load, save, delete and detail-count requests and passed on to the
	 * screens opened from here.
	 */
	private String did = "";

	/**
	 * aflag comes from the intent, defaulting to false; when true, the second title button only
	 * closes the screen and the delete button is never wired.
	 */
	private boolean aflag ;

	/** 创建控件的util类 */
	private Utils_CustomView customViewUtils;
	
	/**
	 * These hold the intent's permission strings, where "1" enables the matching button; they are
	 * forwarded to the detail-table screen only while editing.
	 */
	private String is_edit = "";
	private String is_delete = "";
	private String is_new = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		mContext = this;
		initView();
		// initDate must run before requestData, because it reads gapp_id and did from the intent
		// and the load request posts them.
		initDate();
		requestData("1", null);
	}

	/**
	 * 控件实例化
	 */
	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mLayout_pop = (LinearLayout) findViewById(R.id.ll_gapp_pop);
		mDelete = (TextView) findViewById(R.id.textTitleRight);
		mEdit = (TextView) findViewById(R.id.textTitleRight2);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		// Every field view, value map and validation check later in this class goes through this
		// single instance.
		customViewUtils = new Utils_CustomView(mContext);
	}

	/**
	 * 读取传入的数据并设置标题栏按钮
	 */
	private void initDate() {
		mBack.setOnClickListener(this);
		gapp_id = getIntent().getStringExtra("gapp_id");
		
		did = getIntent().getStringExtra("did");
		is_delete = getIntent().getStringExtra("is_delete");
		is_edit =  getIntent().getStringExtra("is_edit");
		is_new = getIntent().getStringExtra("is_new");
		aflag = getIntent().getBooleanExtra("aflag", false) ;
		// In aflag mode the label is 完成 from the start, so onClick takes the close path rather
		// than the save path.
		if(aflag){
			mEdit.setText("完成");
			mEdit.setOnClickListener(this);
		}
		// A value other than "1" leaves the button without a listener, so taps on it do nothing.
		if(!aflag && is_edit.equals("1")){
			mEdit.setText("编辑");
			mEdit.setOnClickListener(this);
		}
		if (!aflag && is_delete.equals("1")) {
			mDelete.setText("删除");
			mDelete.setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of screens started from the field views are handed on with their request and
		// result codes unchanged.
		customViewUtils.callBackData(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			handleBack();
			break;
		case R.id.textTitleRight2:
			if(aflag){
				AppManager.getAppManager().finishActivity(this);
				return;
			}
			// The label decides the action: 编辑 switches to editing, and any other label saves.
			if (mEdit.getText().toString().equals("编辑")) {
				// A snapshot is copied only when none exists, so a later edit keeps the older
				// snapshot; the save callbacks further down replace it instead.
				if (customViewUtils.getSecondMap() == null) {
					customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
					customViewUtils.getSecondMap().putAll(
							customViewUtils.getMap());
				}
				mEdit.setText("完成");
				customViewUtils.setUsable();
			} else {
				// 保存按钮
				if (customViewUtils.isMustFillIn()) {
					// A null listener means a successful save finishes this activity; when
					// isMustFillIn returns false, nothing is sent.
					requestData("0", null);
				}
			}
			break;

		case R.id.textTitleRight:
			MyDialogTool.showCustomDialog(mContext, "你确定删除吗?",
					new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							requestData("3", null);
						}

						@Override
						public void setOnCancelListener() {

						}
					});
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * 处理返回事件
	 */
	private void handleBack() {
		// Closes at once in aflag mode or when isDifferentToMap reports no change for the current
		// label; otherwise it asks first, and both exits set RESULT_OK.
		if (aflag || !customViewUtils.isDifferentToMap(mEdit.getText()
				.toString())) {
			setResult(RESULT_OK);
			AppManager.getAppManager().finishActivity(this);
		} else {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							setResult(RESULT_OK);
							AppManager.getAppManager().finishActivity(
									ClientDetailActivity.this);
						}

						@Override
						public void setOnCancelListener() {

						}
					});
		}
	}

	/**
	 * @param flag
	 *            数据标识 1表示获取主表数据
	 */
	private void requestData(final String flag,
			final Utils_CustomView.onRequestCallBack listener) {
		// Flag "0" posts the field map and files to submit.php, while "3" and every other flag
		// post to data.php; flag "1" alone is handled as a load in onSuccess.
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("op","edit");
		// tab_id is filled only from the load response, so the first flag "1" request posts it
		// empty.
		params.addBodyParameter("tableid", tab_id);

		if (flag.equals("0")) {
			// The map from getMap is changed in place: tableid and did are added and automatic_id
			// is removed, so these changes stay in the values compared and copied later.
			LinkedHashMap<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);
			if (map.containsKey("automatic_id")) {
				map.remove("automatic_id");
			}
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					// Pictures are posted as file0, file1 and so on, each path wrapped in a File.
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					// Attachments whose path starts with "http" are skipped; the rest are named
					// "file06" plus their index, for example index 2 gives file062.
					if(!attList.get(i).startsWith("http"))
						params.addBodyParameter("file06" + i, new File(
								attList.get(i)));
				}
			}
			params.addBodyParameter("charset", "utf-8");
			// fastjson serialises the map, and a LinkedHashMap keeps the field order in the JSON.
			params.addBodyParameter("main", JSONArray.toJSONString(map));
			params.addBodyParameter("gid", gapp_id);
			LogUtil.e("dxf", "====" + JSONArray.toJSONString(map));
			url = "/gapp/gapp_auto/a/submit.php";
		} else if (flag.equals("3")) {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("did", did);
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("gapp_id", gapp_id);
		} else {
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("gapp_id", gapp_id);
			// 要编辑的数据id
			params.addBodyParameter("did", did);
		}
		service.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, "---result---" + data.result);
				// The gapp_basic view is made visible on any successful response, before the body
				// is parsed.
				findViewById(R.id.gapp_basic).setVisibility(View.VISIBLE);
				dialog.closeProgressDialog();
				// The outer catch turns any failure while building the form or reading the reply
				// into the same error toast.
				try {
					if (flag.equals("1")) {
						GappTableBean bean = JSON.parseObject(data.result,
								GappTableBean.class);
						mainTableBean = bean.getMain();
						// The tab_id read here is what later save, delete and count requests post.
						tab_id = mainTableBean.getTab_id();
						customViewUtils.setDid(did);
						customViewUtils.setGapp_id(gapp_id);
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean
								.getConnect_array();
						// One separator goes first and another follows each column, so n items
						// give n+1 lines; formula runs on the items before their columns are
						// created.
						mLayout.addView(customViewUtils.createLineView());
						// 处理公式计算
						customViewUtils.formula(mList);
						// 加条目
						for (int i = 0; i < mList.size(); i++) {
							mLayout.addView(customViewUtils.createColumn(mList.get(i)));
							mLayout.addView(customViewUtils.createLineView());
						}
						detail = bean.getDetail();
						// The detail panel and its count request appear only when the response
						// lists at least one detail table.
						if (detail != null && detail.size() != 0) {
							showSlaveTable();
							requestDataNum();
						}
						// The schedule entry is added only when related apps exist, next to the
						// related-app panel.
						if (mConnect != null && mConnect.size() != 0) {
							showRelevancePop();
							showShedule();
							requestRelevanceNum();
						}
						// Fields start read-only until 编辑 is tapped.
						customViewUtils.setDisable();
					} else {
						
						try {
							// A missing state key throws JSONException and shows the error toast;
							// any state other than "ok" shows the failure toast.
							String state = new JSONObject(data.result).getString("state");
							if (state.equals("ok")) {
								String s = "编辑";
								if(flag.equals("3"))
									s = "删除" ;
								Toast.makeText(ClientDetailActivity.this, s + "成功", Toast.LENGTH_SHORT).show();
								// With a listener, a successful save keeps the activity open and
								// runs the follow-up step instead of finishing.
								if(listener != null){
									listener.onHandlerData();
								}else{
									AppManager.getAppManager().finishActivity(ClientDetailActivity.this);
								}
							}else{
								String s = "编辑";
								if(flag.equals("3"))
									s = "删除" ;
								Toast.makeText(ClientDetailActivity.this, s + "失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(ClientDetailActivity.this,
						R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 处理明细表显示逻辑
	 */
	private void showSlaveTable() {
		// showSlaveTablePop returns the panel view and hands its adapter back through the first
		// callback.
		View view = customViewUtils.showSlaveTablePop(detail, new Utils_CustomView.AdapterCallBack() {
			@Override
			public void getAdapter(Object object) {
				mAdapter = (GappBottomAdapter) object;
			}
		}, new Utils_CustomView.onListItemCallBack() {

			@Override
			public void onClick(int position) {
				// A tap opens GappSTDetail with the item list, name and id of the tapped detail
				// table.
				Intent intent = new Intent(mContext, GappSTDetail.class);
				intent.putExtra("data", (Serializable) detail.get(position)
						.getItem());
				intent.putExtra("title", detail.get(position).getTab_name());
				intent.putExtra("tableid", detail.get(position).getTab_id());
				intent.putExtra("gapp_id", gapp_id);
				
				// In read-only mode (label empty or 编辑) the child screen gets "0" for every
				// permission; otherwise, including aflag mode, the incoming values are forwarded.
				if(TextUtils.isEmpty(mEdit.getText().toString()) || mEdit.getText().toString().equals("编辑")){
					intent.putExtra("is_delete", "0");
					intent.putExtra("is_edit", "0");
					intent.putExtra("is_new", "0");
				}else{
					intent.putExtra("is_delete", is_delete);
					intent.putExtra("is_edit", is_edit);
					intent.putExtra("is_new", is_new);
				}
				intent.putExtra("did", did);
				startActivity(intent);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each detail panel gets a 10dp bottom margin converted to pixels.
		lp.setMargins(0, 0, 0, DensityUtil.dip2px(mContext, 10));
		view.setLayoutParams(lp);
		mLayout_pop.addView(view);
	}

	// 关联弹框
	private void showRelevancePop() {
		mLayout_pop.addView(customViewUtils.showRelevancePop(mConnect,
				new Utils_CustomView.AdapterCallBack() {

					@Override
					public void getAdapter(Object object) {
						relevanceAdapter = (GappRelevanceAdapter) object;
					}

				}, new Utils_CustomView.onNewTableCallBack() {

					@Override
					public void onAdd(final int position) {
						// Nothing happens unless required fields are filled; unsaved changes
						// outside aflag mode trigger a save prompt, otherwise the related-create
						// screen opens directly.
						if(customViewUtils.isMustFillIn()){
							if(!aflag && customViewUtils.isDifferentToMap(mEdit.getText().toString())){
								MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new dialogCallBack(position));
							}else{
								transferData(position);
							}
						}
					}
				}));
	}

	/**
	 * Confirming saves with a listener, so the screen stays open; the snapshot is then replaced by
	 * the current values, so later checks see no change, and transferData(position) runs. Cancel
	 * does nothing.
	 */
	class dialogCallBack implements MyDialogTool.DialogCallBack{
		int position ;
		public dialogCallBack(final int position) {
			this.position = position;
		}
		@Override
		public void setOnConfrimListener() {
			requestData("0", new Utils_CustomView.onRequestCallBack(){
				public void onHandlerData(){
					if (customViewUtils.getSecondMap() == null) {
						customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
						customViewUtils.getSecondMap().putAll(
								customViewUtils.getMap());
					}else{
						customViewUtils.getSecondMap().clear();
						customViewUtils.getSecondMap().putAll(
								customViewUtils.getMap());
					}
					transferData(position);
				}
			});
		}
		@Override
		public void setOnCancelListener() {
		}
	}
	
	private void transferData(int position){
		ArrayList<String> list = new ArrayList<String>();
		// COL_FROM is a comma list of column numbers, each looked up in the field map as "COL"
		// plus the number, with "" when absent. Values with a "|" keep the part before it:
		// COL_FROM "3,5" with COL3 "12|Name" and no COL5 gives ["12", ""]. A value like "a|"
		// splits to one piece and is kept whole.
		String[] split = mConnect.get(position).getCOL_FROM().split(",");
		for (int i = 0; i < split.length; i++) {
			String key = "COL" + split[i];
			String value;
			if (customViewUtils.getMap().containsKey(key)) {
				value = customViewUtils.getMap().get(key);
			} else {
				value = "";
			}
			if (value.split("\\|").length > 1) {
				list.add(value.split("\\|")[0]);
			} else {
				list.add(value);
			}
		}

		// ClientCreateActivity receives the related app id and name, its link column as "COL" plus
		// CONNECT_COLUMN, and the values gathered above.
		Intent intent = new Intent(mContext, ClientCreateActivity.class);
		intent.putExtra("gapp_id", mConnect.get(position).getCONNECT_APP());
		intent.putExtra("gapp_name", mConnect.get(position)
				.getCONNECT_APP_NAME());
		intent.putExtra("col_id", "COL"
				+ mConnect.get(position).getCONNECT_COLUMN());
		intent.putExtra("must_data", list);
		mContext.startActivity(intent);
	}
	
	/**
	 * 处理新建日程需要的数据并跳转到新建日程页面
	 */
	private void transferData() {
		LinkedHashMap<String, String> map = customViewUtils.getMap();
		// The key is the COL_ID of the second item, so mList needs at least two entries; col_value
		// is null when the map lacks that key.
		String col_id = mList.get(1).getCOL_ID();
		String col_value = map.get(col_id);
		Intent intent = new Intent(mContext, ScheduleNewActivity.class);
		intent.putExtra("gapp_id", gapp_id);
		intent.putExtra("col_id", col_id);
		intent.putExtra("col_value", col_value);
		// The record's did is sent as value_id along with the app and column.
		intent.putExtra("value_id", did);
		intent.putExtra("title", "添加日程");
		startActivity(intent);
	}

	private void showShedule() {
		View view = View.inflate(mContext, R.layout.item_gapp_schedule, null);
		TextView schedule = (TextView) view
				.findViewById(R.id.pop_gapp_schedule);
		schedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customViewUtils.isMustFillIn()) {
					// This check uses the no-argument isDifferentToMap and, unlike the related-app
					// path, does not test aflag.
					if (customViewUtils.isDifferentToMap()) {
						MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", dialogCallBack2);
					} else {
						transferData();
					}
				}
			}
		});

		mLayout_pop.addView(view);
	}
	
	/*如果数据编辑过先提示保存再跳转到新建日程*/
	MyDialogTool.DialogCallBack dialogCallBack2 = new MyDialogTool.DialogCallBack() {
		@Override
		public void setOnConfrimListener() {
			requestData("0", new Utils_CustomView.onRequestCallBack(){
				public void onHandlerData(){
					if (customViewUtils.getSecondMap() == null) {
						customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
						customViewUtils.getSecondMap().putAll(
								customViewUtils.getMap());
					}else{
						customViewUtils.getSecondMap().clear();
						customViewUtils.getSecondMap().putAll(
								customViewUtils.getMap());
					}
					transferData();
				}
			});
		}
		@Override
		public void setOnCancelListener() {
		}
	};
	
	/**
	 * 读取明细表数量
	 */
	private void requestDataNum() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "12");
		StringBuilder builder = new StringBuilder();
		// Detail table ids are joined with commas, for example ids 7 and 9 give "7,9".
		for (int i = 0; i < detail.size(); i++) {
			if (i != detail.size() - 1) {
				builder.append(detail.get(i).getTab_id());
				builder.append(",");
			} else {
				builder.append(detail.get(i).getTab_id());
			}
		}
		params.addBodyParameter("tableid", builder.toString());
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e(TAG, data.result);
						// The reply is an object keyed by table id, each entry holding a count;
						// ids missing from it get "0", and an entry without count keeps its old
						// value.
						Map<String, Object> map = JSON.parseObject(data.result);
						for (int i = 0; i < detail.size(); i++) {
							String id = detail.get(i).getTab_id();
							if (map.containsKey(id)) {
								// 当map中已包含当前循环的id时
								Object object = map.get(id);
								try {
									// 将对象类型转换成json对象
									JSONObject jsonObject = new JSONObject(
											object.toString());
									String num = jsonObject.getString("count");
									detail.get(i).setCount(String.valueOf(num));
								} catch (org.json.JSONException e) {
									e.printStackTrace();
								}
							} else {
								// 当详情页没值的时候设置为0
								detail.get(i).setCount(String.valueOf(0));
							}
						}
						// Counts are written into the detail beans before this refresh, so the
						// panel shows them once notified.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClientDetailActivity.this,
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void requestRelevanceNum() {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		StringBuilder builder = new StringBuilder();
		// Only the first column number of the first related app is used; it becomes the value of
		// the item with that COL_ID, cut at the first "|". If no item matches, the "COL" key
		// itself is sent.
		String[] split = mConnect.get(0).getCOL_FROM().split(",");
		String col_id = "COL" + split[0];
		// 遍历当前页面所有数据查找col_from对应的数据
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCOL_ID().equals(col_id)) {
				col_id = mList.get(i).getCOL_VALUE().split("\\|")[0];
			}
		}
		for (int i = 0; i < mConnect.size(); i++) {
			// Each related app contributes "app,column,value", joined with "|": apps A (column 4)
			// and B (column 6) with value 12 give "A,4,12|B,6,12".
			builder.append(mConnect.get(i).getCONNECT_APP()).append(",")
					.append(mConnect.get(i).getCONNECT_COLUMN()).append(",")
					.append(col_id);
			if (i != mConnect.size() - 1) {
				builder.append("|");
			}
		}
		LogUtil.e(TAG, builder.toString());
		params.addBodyParameter("data", builder.toString());
		params.addBodyParameter("flag", "14");
		baseService.executePostRequest("/gapp/gapp_auto/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e(TAG, data.result);
						JSONArray parseArray = JSONArray.parseArray(data.result);
						// Each reply element is matched against every related app by data_gid, so
						// all apps with that id get its data_num, and apps without a match keep
						// their count.
						for (int i = 0; i < parseArray.size(); i++) {
							for (int j = 0; j < mConnect.size(); j++) {
								com.alibaba.fastjson.JSONObject jsonObject = parseArray
										.getJSONObject(i);
								if (jsonObject.getString("data_gid").equals(
										mConnect.get(j).getCONNECT_APP())) {
									String num = jsonObject.getString(
											"data_num");
									mConnect.get(j).setCount(String.valueOf(num));
								}
							}
						}
						// 更新ui
						if (relevanceAdapter != null) {
							// Runs after every matched count has been set on the related-app
							// beans.
							relevanceAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClientDetailActivity.this,
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
