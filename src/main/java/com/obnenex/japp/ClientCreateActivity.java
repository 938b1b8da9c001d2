/*
 * Runs the screen for creating one record of a configurable form app. On start it posts flag "1"
 * to data.php for the form definition, builds one column view per item through Utils_CustomView,
 * and can prefill values from a "must_data" extra or a scanned card. It then adds panels for slave
 * tables, linked apps and a schedule entry. Saving posts an add (flag "0"); after a save made
 * through a dialog succeeds, isFirst turns true and later saves post as edits (flag "2") carrying
 * the returned did. Rows collected from GappSlaveTable under request code 5 are held in slaveMap
 * and listMap and are sent with an add.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.obnenex.bean.CamCardBean;
import com.obnenex.bean.ClientManageDetailBean;
import com.obnenex.bean.ConnectBean;
import com.obnenex.bean.GappTableBean;
import com.obnenex.bean.MainTableBean;
import com.obnenex.bean.NewItemBean;
import com.obnenex.bean.TableRowBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCreateActivity extends  BaseActivity implements  View.OnClickListener{
	private LinearLayout mLayout;
	private LinearLayout mLayout_pop ;
	private TextView mTitle;
	private ImageView mBack;
	private TextView mSave;
	private ArrayList<NewItemBean> mList;
	/**
	 * Last "data" list returned by the slave table screen; the same list is also stored in listMap
	 * under its table id.
	 */
	private ArrayList<ArrayList<NewItemBean>> list;
	/**
	 * Per slave table id, the item lists returned as "data"; handed back as "data1" when that
	 * table is opened again.
	 */
	private HashMap<String, ArrayList<ArrayList<NewItemBean>>> listMap = new HashMap<String, ArrayList<ArrayList<NewItemBean>>>();
	protected static  final String TAG = ClientCreateActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * gapp_id comes from the intent; tab_id stays empty until the flag "1" response sets it, and
	 * every save sends it as tableid.
	 */
	private String gapp_id = "",tab_id="";
	private String url ="";
	private MainTableBean mainTableBean;
	private ArrayList<ClientManageDetailBean> detail;
	/**
	 * Rows per slave table id returned from GappSlaveTable; serialized as "list" on an add and
	 * used for the local counts while isFirst is false.
	 */
	private HashMap<String,ArrayList<TableRowBean>> slaveMap;
	private ArrayList<ConnectBean> mConnect;
	private Utils_CustomView customViewUtils;
	private GappRelevanceAdapter relevanceAdapter;
	/**
	 * Record id returned by a successful save; sent on edits, count requests and when scheduling.
	 */
	private String did="";
	/**
	 * Stays false until a save started from a dialog callback succeeds. After that, saves become
	 * edits, slave table taps open GappSTDetail, and back no longer sets RESULT_OK.
	 */
	private boolean isFirst=false;
	/**
	 * Adapter handed back by showSlaveTablePop, kept so requestDataNum can refresh the counts it
	 * shows.
	 */
	private GappBottomAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		mContext = this;
		slaveMap=new HashMap<String, ArrayList<TableRowBean>>();
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mLayout_pop = (LinearLayout) findViewById(R.id.ll_gapp_pop);
		mSave = (TextView) findViewById(R.id.textTitleRight);
		mSave.setText("保存");
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		customViewUtils=new Utils_CustomView(mContext);
		gapp_id=getIntent().getStringExtra("gapp_id");
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		// Loads the form definition; the views and the panels are built only in the success
		// callback.
		requestData("1",null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 5 is only started by showSlaveTable while isFirst is false. Every other result goes
		// to customViewUtils.callBackData, so results started by the column views are handled
		// there.
		if (requestCode==5 && resultCode == Activity.RESULT_OK) {
			String id=data.getStringExtra("tableid");
			ArrayList<TableRowBean> list1 = (ArrayList<TableRowBean>) data.getSerializableExtra("savedata");
			list= (ArrayList<ArrayList<NewItemBean>>) data.getSerializableExtra("data");
			listMap.put(id, list);
			// An empty row list leaves any earlier entry for that table in slaveMap in place;
			// "data" is kept per table so it can be handed back as "data1" when that table is reopened.
			if (list1.size()!=0) {
				slaveMap.put(id, list1);
			}
		}else {

		  	customViewUtils.callBackData(requestCode, resultCode, data);
		}
	}
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageTitleBack:
			back();
			break;
		case R.id.textTitleRight:
			// Saves only when the required fields pass. The progress dialog must be created first
			// because the request's onStart shows it. A null listener means a successful save
			// closes the screen.
			if (isFirst) {
				if  (customViewUtils.isMustFillIn()) {
					dialog =new MyProgressDialog(mContext, getString(R.string.loadsend));
					requestData("2",null);
				}
			}else {
				if (customViewUtils.isMustFillIn()) {
					dialog =new MyProgressDialog(mContext, getString(R.string.loadsend));
					requestData("0",null);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		back();
	}

	/**
	 * Asks for confirmation only when the form values differ from the stored map; otherwise it
	 * closes at once.
	 */
	private void back(){
		if (customViewUtils.isDifferentToMap()) {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?", new MyDialogTool.DialogCallBack() {

				@Override
				public void setOnConfrimListener() {
					if (!isFirst){
						setResult(Activity.RESULT_OK);
					}
					AppManager.getAppManager().finishActivity(ClientCreateActivity.this);
				}

				@Override
				public void setOnCancelListener() {

				}
			});
		}else {
			if (!isFirst){
				setResult(Activity.RESULT_OK);
			}
			AppManager.getAppManager().finishActivity(ClientCreateActivity.this);
		}
	}

	/**
	 * flag "0" adds a record, "1" loads the form definition, and "2" edits the saved record. Each
	 * branch sets url, which the shared callback below posts to.
	 */
	private void requestData(final String flag, final Utils_CustomView.onRequestCallBack listener) {
		BaseService service=new BaseService(this);
		RequestParams params=new RequestParams();
		if (flag.equals("0")) {
			params.addBodyParameter("op", "add");
			params.addBodyParameter("flag", flag);
			// fastjson's static toJSONString serializes this map as a JSON object of column id to
			// value, with "tableid" added.
			Map<String,String> map=customViewUtils.getMap();
			map.put("tableid", tab_id);
			String str=JSONArray.toJSONString(map);
			// slaveMap becomes an object keyed by table id, each value holding that table's rows;
			// with no rows an empty "list" is sent.
			if (slaveMap.size()!=0) {
				String ali=JSONArray.toJSONString(slaveMap);
				params.addBodyParameter("list", ali);
			}else {
				params.addBodyParameter("list", "");

			}
			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);
			// Images are attached by index as file0, file1 and so on.
			ArrayList<String> picList=customViewUtils.getPicList();
			if (picList!=null && picList.size()>0) {
				for (int i=0;i<picList.size();i++) {
					params.addBodyParameter("file"+i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList=customViewUtils.getAttList();
			if (attList!=null&&attList.size()>0) {
				for (int i=0;i<attList.size();i++) {
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06"+i, new File(attList.get(i)));
					}
				}
			}
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");
			url =  "/gapp/gapp_auto/a/submit.php";

		}else if (flag.equals("1")) {
			url =  "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("op", "add");
			params.addBodyParameter("flag", flag);
			params.addBodyParameter("gapp_id", gapp_id);

		}else if (flag.equals("2")) {
			// The edit still sends flag "0" to the server, but with op "edit" and did inside the
			// main map. automatic_id is dropped from the map, and no "list" is sent.
			params.addBodyParameter("op", "edit");
			params.addBodyParameter("flag", "0");
			params.addBodyParameter("tableid", tab_id);
			Map<String,String> map= customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);
			if (map.containsKey("automatic_id")) {
				map.remove("automatic_id");
			}
			ArrayList<String> picList=customViewUtils.getPicList();
			if (picList!=null && picList.size()>0) {
				for (int i=0;i<picList.size();i++) {
					params.addBodyParameter("file"+i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList=customViewUtils.getAttList();
			if (attList!=null&&attList.size()>0) {
				for (int i=0;i<attList.size();i++) {
					if (!attList.get(i).startsWith("http")) {
						params.addBodyParameter("file06"+i, new File(attList.get(i)));
					}
				}
			}
			params.addBodyParameter("charset", "utf-8");
			String str=JSONArray.toJSONString(map);
			LogUtil.e("dxf", "===="+str);
			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);
			url =  "/gapp/gapp_auto/a/submit.php";

		}
		service.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}
			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, "---result---"+data.result);
				// The basic section is shown on any successful response, whatever the flag.
				findViewById(R.id.gapp_basic).setVisibility(View.VISIBLE);
				dialog.closeProgressDialog();
				try {
					// The load branch stores tab_id and passes gapp_id and the did from the main
					// table to customViewUtils. It runs formula on the items before any column
					// view is created.
					if (flag.equals("1")) {
						GappTableBean bean=JSON.parseObject(data.result,GappTableBean.class);
						mainTableBean = bean.getMain();
						tab_id = mainTableBean.getTab_id();
						customViewUtils.setGapp_id(gapp_id);
						customViewUtils.setDid(mainTableBean.getDid());
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean.getConnect_array();
						mLayout.addView(customViewUtils.createLineView());
						customViewUtils.formula(mList);

						// Prefill written by transferData(position) in another instance. When item
						// i has col_id, value j goes to item i+j; for example, col_id at index 3
						// with two values sets items 3 and 4. Later items get their value before
						// their own view is built.
						if (getIntent().hasExtra("must_data")) {//重新new
							ArrayList<String> list= (ArrayList<String>) getIntent().getSerializableExtra("must_data");
							String id=getIntent().getStringExtra("col_id");
							for (int i=0;i<mList.size();i++) {
								if (id.equals(mList.get(i).getCOL_ID())) {
									for (int j=0;j<list.size();j++) {
										mList.get(i+j).setCOL_VALUE(list.get(j));
									}
								}

								mLayout.addView(customViewUtils.createColumn(mList.get(i)));
								mLayout.addView(customViewUtils.createLineView());
							}
						}else {
							//扫描名片跳转

							if (getIntent().hasExtra("card")) {
								// Card fields are matched by exact column name. Two names take the
								// organisation, and the preferred contact column gets the fixed
								// value "QQ".
								CamCardBean cam= (CamCardBean) getIntent().getSerializableExtra("card");
								for (int i=0;i<mList.size();i++) {
									String col_name=mList.get(i).getCOL_NAME();
									switch (col_name) {
										case "主要联系人":
											mList.get(i).setCOL_VALUE(cam.getN());
											break;
										case "潜在客户名称":
											mList.get(i).setCOL_VALUE(cam.getORGWORK());
											break;
										case "传真":
											mList.get(i).setCOL_VALUE(cam.getTELWORKFAX());
											break;
										case "地址":
											mList.get(i).setCOL_VALUE(cam.getADRWORK());
											break;
										case "公司网址":
											mList.get(i).setCOL_VALUE(cam.getURLHOMEPAGE());
											break;
										case "客户名称":
											mList.get(i).setCOL_VALUE(cam.getORGWORK());
											break;
										case "联系号码":
											mList.get(i).setCOL_VALUE(cam.getX_IS_IMQQWORK());
											break;
										case "联系电话":
											mList.get(i).setCOL_VALUE(cam.getTELCELL());
											break;
										case "首选联系方式":
											mList.get(i).setCOL_VALUE("QQ");
											break;
										default:
											break;
									}
									mLayout.addView(customViewUtils.createColumn(mList.get(i)));
									mLayout.addView(customViewUtils.createLineView());

								}
							}else {

								for (int i = 0; i < mList.size(); i++) {
									mLayout.addView(customViewUtils.createColumn(mList.get(i)));
									mLayout.addView(customViewUtils.createLineView());
								}
							}
						}
						// Slave table counts come from the server once a record exists. Otherwise
						// they come from the local rows, so 3 stored rows for a table show as "3"
						// and a table with none shows "0".
						detail=(ArrayList<ClientManageDetailBean>) bean.getDetail();
						if (detail!=null && detail.size()!=0) {
							if (isFirst) {
								showSlaveTable();
								requestDataNum();
							}else {
								if (slaveMap!=null) {
									for (int i=0;i<detail.size();i++) {
										String tab_id = detail.get(i).getTab_id();
										if (slaveMap.containsKey(tab_id)) {
											ArrayList<TableRowBean> list = slaveMap.get(tab_id);
											int size = list.size();
											detail.get(i).setCount(String.valueOf(size));
										}else {
											detail.get(i).setCount(String.valueOf(0));
										}
									}
									showSlaveTable();
								}
							}
						}
						// The linked-app panel and its counts are built only when connects exist,
						// since requestRelevanceNum reads the first one.
						if (mConnect!=null && mConnect.size()!=0) {
							showRelevancePop();
							requestRelevanceNum();
						}
						// The schedule entry is added after the other panels on every successful
						// load.
						showShedule();
					}else {
						// Save responses: state "ok" stores did. With a listener, isFirst turns
						// true and the listener continues; without one, the screen closes.
						JSONObject object=new JSONObject(data.result);
						String state=object.getString("state");
						if (state.equals("ok")) {
							did = object.getString("did");
							Toast.makeText(ClientCreateActivity.this, "新建成功", Toast.LENGTH_SHORT).show();
							if (listener!=null) {
								isFirst = true;
								listener.onHandlerData();
							}else {
								AppManager.getAppManager().finishActivity(ClientCreateActivity.this);
							}
						}else {
							Toast.makeText(ClientCreateActivity.this, "新建失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or building views ends up in this one toast.
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(ClientCreateActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void showSlaveTable(){

		// The adapter comes back through a callback so count updates can refresh the list later.
		View view = customViewUtils.showSlaveTablePop(detail, new Utils_CustomView.AdapterCallBack() {
			@Override
			public void getAdapter(Object object) {
				mAdapter = (GappBottomAdapter) object;
			}
		}, new Utils_CustomView.onListItemCallBack() {
			@Override
			public void onClick(int position) {
				// With a saved record, the server-side rows for did open with delete, edit and new
				// allowed. Before that, GappSlaveTable is opened for a result, seeded with earlier
				// rows and item lists.
				if (isFirst){
					Intent intent = new Intent(mContext, GappSTDetail.class);
					intent.putExtra("data", (Serializable) detail.get(position).getItem());
					intent.putExtra("title", detail.get(position).getTab_name());
					intent.putExtra("tableid", detail.get(position).getTab_id());
					intent.putExtra("gapp_id", gapp_id);
					intent.putExtra("is_delete", "1");
					intent.putExtra("is_edit", "1");
					intent.putExtra("is_new", "1");
					intent.putExtra("did",did);
					startActivity(intent);
				}else {
					Intent intent = new Intent(mContext, GappSlaveTable.class);
					intent.putExtra("data", (Serializable) detail.get(position).getItem());
					intent.putExtra("title", detail.get(position).getTab_name());
					intent.putExtra("tableid", detail.get(position).getTab_id());
					if (slaveMap.get(detail.get(position).getTab_id()) != null) {
						intent.putExtra("savedata", slaveMap.get(detail.get(position).getTab_id()));
					}
					ArrayList<ArrayList<NewItemBean>> data1 = listMap.get(detail.get(position).getTab_id());
					if (data1 != null && data1.size() > 0) {
						intent.putExtra("data1", data1);
					}
					startActivityForResult(intent, 5);
				}
			}
		});
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10dp bottom margin, converted to pixels, separates the panels.
		lp.setMargins(0, 0, 0, DensityUtil.dip2px(mContext , 10));
		view.setLayoutParams(lp);
		mLayout_pop.addView(view);
	}

	private void showRelevancePop() {
		mLayout_pop.addView(customViewUtils.showRelevancePop(mConnect, new Utils_CustomView.AdapterCallBack() {
			@Override
			public void getAdapter(Object object) {
				relevanceAdapter= (GappRelevanceAdapter) object;
			}
		}, new Utils_CustomView.onNewTableCallBack() {
			@Override
			public void onAdd(int position) {
				// Opening a linked app requires the required fields. Unsaved changes prompt a save
				// through dialogCallBack first; otherwise the transfer goes ahead directly.
				if (customViewUtils.isMustFillIn()) {

					if (customViewUtils.isDifferentToMap()) {
						MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", new dialogCallBack(position));
						}else {
							transferData(position);
						}
				}
			}
		}));

	}

	/**
	 * COL_FROM holds comma-separated column numbers; each is prefixed with "COL" to read the
	 * current value, and a missing column gives "". A value like "12|Name" passes only "12", while
	 * "abc|" splits to one part and is kept whole. The new instance receives them as must_data,
	 * starting at the linked column.
	 */
	private void transferData(int position) {
		ArrayList<String> list = new ArrayList<>();
		String col_from = mConnect.get(position).getCOL_FROM();
		String[] col_froms = col_from.split(",");
		for (int j = 0; j < col_froms.length; j++) {
			String col = "COL" + col_froms[j];
			String temp = "";
			if (customViewUtils.getMap().containsKey(col)) {
				String colValue = customViewUtils.getMap().get(col);
				temp = colValue;
			}
			if (temp.split("\\|").length > 1) {
				list.add(temp.split("\\|")[0]);
			}else {
				list.add(temp);
			}
		}
		Intent intent1 = new Intent(mContext, ClientCreateActivity.class);
		intent1.putExtra("gapp_id", mConnect.get(position).getCONNECT_APP());
		intent1.putExtra("gapp_name", mConnect.get(position).getCONNECT_APP_NAME());
		intent1.putExtra("col_id", "COL" + mConnect.get(position).getCONNECT_COLUMN());
		intent1.putExtra("must_data", list);
		mContext.startActivity(intent1);
	}

	/**
	 * Opens the schedule screen with the id and value of the second form item and the saved did.
	 * This needs mList to hold at least two items.
	 */
	private void transferData() {
		LinkedHashMap<String, String> map = customViewUtils.getMap();
		String col_id = mList.get(1).getCOL_ID();
		String col_value = map.get(col_id);
		Intent intent = new Intent(mContext, ScheduleNewActivity.class);
		intent.putExtra("gapp_id", gapp_id);
		intent.putExtra("col_id", col_id);
		intent.putExtra("col_value", col_value);
		intent.putExtra("value_id", did);
		intent.putExtra("title", "添加日程");
		startActivity(intent);
	}
	/**
	 * The confirm path saves (an edit if isFirst, else an add) and, only after state "ok",
	 * replaces secondMap with a copy of the current map before opening the schedule. Cancel
	 * neither saves nor opens anything.
	 */
	MyDialogTool.DialogCallBack dialogCallBack2 = new MyDialogTool.DialogCallBack() {

		@Override
		public void setOnConfrimListener() {
			if (isFirst) {
				requestData("2",  new Utils_CustomView.onRequestCallBack(){
					@Override
					public void onHandlerData() {
						if (customViewUtils.getSecondMap()==null) {
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll( customViewUtils.getMap());
						}else {
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll( customViewUtils.getMap());
						}
						transferData();
					}
				});
			}else {
				requestData("0",  new Utils_CustomView.onRequestCallBack(){
					@Override
					public void onHandlerData() {
						if (customViewUtils.getSecondMap()==null) {
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll( customViewUtils.getMap());
						}else {
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll( customViewUtils.getMap());
						}
						transferData();
					}
				});
			}
		}

		@Override
		public void setOnCancelListener() {

		}
	};

	private void showShedule() {
		View view = View.inflate(mContext,R.layout.item_gapp_schedule,null);
		TextView schedule=(TextView) view.findViewById(R.id.pop_gapp_schedule);
		schedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same gate as linked apps: required fields must pass, and unsaved changes are
				// offered for saving first.
				if (customViewUtils.isMustFillIn()) {
					if (customViewUtils.isDifferentToMap()) {
						MyDialogTool.showCustomDialog(mContext, "是否保存?", "保存", "不保存", dialogCallBack2);
					}else {
						transferData();
					}
				}
			}
		});
		mLayout_pop.addView(view);
	}

	/**
	 * Posts flag 12 with the slave table ids joined by commas, for example "a,b,c". The response
	 * object is keyed by table id, each value holding a "count"; ids that are missing get "0".
	 */
	private void requestDataNum(){
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "12");
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<detail.size();i++){
			if (i != detail.size()-1) {
				sb.append(detail.get(i).getTab_id());
				sb.append(",");
			}else {
				sb.append(detail.get(i).getTab_id());
			}
		}
		params.addBodyParameter("tableid", sb.toString());
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, data.result);

				Map<String,Object> map = JSON.parseObject(data.result);
				for (int i=0;i<detail.size();i++){
					String tab_id = detail.get(i).getTab_id();
					if (map.containsKey(tab_id)) {
						Object o = map.get(tab_id);
						try {
							// fastjson's toString gives JSON text, which is parsed again with
							// org.json to read "count".
							JSONObject object = new JSONObject(o.toString());
							String count = object.getString("count");
							detail.get(i).setCount(String.valueOf(count));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else {
						detail.get(i).setCount(String.valueOf(0));
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ClientCreateActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The lookup value is taken only from the first connect's first COL_FROM column. If no item
	 * has that id, col_value stays the "COL…" name itself.
	 */
	private void requestRelevanceNum() {
		BaseService baseService = new BaseService(ClientCreateActivity.this);
		RequestParams params = new RequestParams();
		StringBuilder sb = new StringBuilder();
		String col_from = mConnect.get(0).getCOL_FROM();
		String[] col_froms = col_from.split(",");
		String col_value = "COL" + col_froms[0];
		for (int i=0;i<mList.size();i++){
			if (mList.get(i).getCOL_ID().equals(col_value)){
				col_value = mList.get(i).getCOL_VALUE().split("\\|")[0];
			}
		}
		// Each connect adds "app,column,value", joined by "|"; two connects give "A,3,v|B,7,v".
		for (int i=0;i<mConnect.size();i++){
			sb.append(mConnect.get(i).getCONNECT_APP())
					.append(",")
					.append(mConnect.get(i).getCONNECT_COLUMN())
					.append(",")
					.append(col_value);
			if (i != mConnect.size() -1){
				sb.append("|");
			}
		}
		LogUtil.e(TAG, sb.toString());
		params.addBodyParameter("data", sb.toString());
		params.addBodyParameter("flag", "14");
		baseService.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e(TAG, arg0.result);
				// The response is an array of objects with data_gid and data_num. Every connect
				// whose CONNECT_APP matches gets that count, so connects to the same app show the
				// same number.
				JSONArray jsonArray = JSONArray.parseArray(arg0.result);
				for (int i=0;i<jsonArray.size();i++){
					for (int j=0;j<mConnect.size();j++){
						com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.getString("data_gid").equals(mConnect.get(j).getCONNECT_APP())){
							mConnect.get(j).setCount(jsonObject.getString("data_num"));
						}
					}
				}

				if (relevanceAdapter != null){
					relevanceAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ClientCreateActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Keeps the position of the linked-app row that was tapped. Confirm saves, copies the current
	 * map into secondMap after success, then calls transferData for that row.
	 */
	class dialogCallBack implements MyDialogTool.DialogCallBack{
		int position;
		public dialogCallBack(int position){
			this.position = position;
		}
		@Override
		public void setOnConfrimListener() {
			if (isFirst) {
				requestData("2", new Utils_CustomView.onRequestCallBack() {
					@Override
					public void onHandlerData() {
						if (customViewUtils.getSecondMap() == null) {
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						} else {
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}
						transferData(position);
					}
				});
			} else {
				requestData("0", new Utils_CustomView.onRequestCallBack() {
					@Override
					public void onHandlerData() {
						if (customViewUtils.getSecondMap() == null) {
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						} else {
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}
						transferData(position);
					}
				});
			}
		}

		@Override
		public void setOnCancelListener() {

		}
	}
}
