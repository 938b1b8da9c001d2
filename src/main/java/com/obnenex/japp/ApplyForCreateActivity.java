/*
 * Builds a form screen for one record of the app given by the gapp_id extra, either new or an
 * existing record (did), from a server description, and lets the user save, forward or delete it.
 * onCreate calls requestData with flag "1". Its callback adds one field view per item through
 * Utils_CustomView, then adds the detail-table panel, the related-table panel and the
 * schedule/process row. Every request goes through requestData, whose flag picks the endpoint and
 * parameters. A successful save or forward sets did and isFirst, which later decide which detail
 * screen opens and which result code is returned on leaving. Detail rows come back through
 * onActivityResult with code 16 and are kept in slaveMap and listMap until the next save.
 */
package com.obnenex.japp;

import android.annotation.SuppressLint;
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
import com.obnenex.bean.ApplyForBean;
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

/**
 * Handles clicks on the back image and the right title button; the delete button gets its own
 * listener in initData.
 */
public class ApplyForCreateActivity extends BaseActivity implements View.OnClickListener{
	protected String TAG = ApplyForCreateActivity.class.getSimpleName();
	private ImageView mBack;
	private TextView mTitle,mDelete,mSave,mBasic;
	private Context mContext;
	private LinearLayout mLayout,mLayout_pop;
	/**
	 * Field items of the main table from the flag "1" response, in the order their views are added
	 * to mLayout; transferData() reads the second entry as the schedule subject.
	 */
	private ArrayList<NewItemBean> mList;
	/**
	 * Related-table descriptors from the main table; requestRelevanceNum writes counts into them
	 * and relevanceAdapter displays them.
	 */
	private ArrayList<ConnectBean> mConnect;
	private GappRelevanceAdapter relevanceAdapter;
	/**
	 * Detail-table descriptors from the flag "1" response; the position reported by the detail
	 * panel indexes this list, and its counts come from slaveMap or requestDataNum.
	 */
	private ArrayList<ClientManageDetailBean> detail;
	private ArrayList<ArrayList<NewItemBean>> list;	//从下级传递过来的要填写的下级表数据
	/**
	 * Keyed by detail table id; holds the form rows a detail editor returned, so newPackList can
	 * pass them back as data1 when that table is reopened.
	 */
	private HashMap<String, ArrayList<ArrayList<NewItemBean>>> listMap = new HashMap<String, ArrayList<ArrayList<NewItemBean>>>();
	private boolean isNew;	//true为新建 false为编辑
	/**
	 * Edited rows per detail table id, filled from request code 16; serialized into the list
	 * parameter of a flag "0" save and used for counts before the first save.
	 */
	private HashMap<String, ArrayList<TableRowBean>> slaveMap;
	/**
	 * Read from the intent only when editing, so it stays 0 for a new record; 1 locks the form and
	 * turns the right button into the process-detail action.
	 */
	private int state;
	/**
	 * Compared with "1" to allow deleting and to allow changes in detail tables; stays empty when
	 * the extra is absent, so those checks fail.
	 */
	private String is_new = "";	//是否显示删除按钮
	/**
	 * url is reassigned by the branch of requestData that matches the flag, just before the post.
	 */
	private String gapp_id = "",url = "";	//gapp主表id
	/**
	 * Builds the field views and holds the entered values (getMap), picture and attachment paths,
	 * and the snapshot (getSecondMap) used to detect unsaved changes.
	 */
	private Utils_CustomView customViewUtils;

	private String did = "";//编辑进来的主表id
	private MainTableBean mainTableBean;
	private GappBottomAdapter mAdapter;
	/**
	 * Set from the flag "1" response and sent as tableid by save, forward and delete, so those
	 * requests rely on the load having succeeded first.
	 */
	private String tab_id = "";//主表id

	private boolean isFirst = false;//是不是在新建页面下操作，从列表页进入为 false，提交保存后为 true
	private int isrefresh = 0;//审批页面返回的结果：0未返回，1返回RESULT_OK，2返回1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Listeners are attached after initView so mBack and mSave exist; the form fields
		// themselves appear only when the flag "1" response arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		initView();
		initData();
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		requestData("1",null);
	}
	
	private void initView() {
		mContext = this;
		slaveMap = new HashMap<String, ArrayList<TableRowBean>>();
		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mLayout_pop = (LinearLayout) findViewById(R.id.ll_gapp_pop);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText(getIntent().getStringExtra("gapp_name"));
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mBasic = (TextView) findViewById(R.id.gapp_basic);
		mSave = (TextView) findViewById(R.id.textTitleRight2);
		// The button's text doubles as its mode: onClick compares it with this text or with the
		// process-detail text set in initData.
		mSave.setText("转交");
	}
	
	private void initData() {
		customViewUtils = new Utils_CustomView(mContext);
		gapp_id = getIntent().getStringExtra("gapp_id");
		// A missing isnew extra counts as a new record, so did, state and the delete button are
		// then left unset.
		isNew = getIntent().getBooleanExtra("isnew", true);
		if(getIntent().hasExtra("is_new"))
			is_new = getIntent().getStringExtra("is_new");
		if(!isNew){
			did = getIntent().getStringExtra("did");
			state = getIntent().getIntExtra("state", 0);//0代表待定 1代表同意
			if(state == 1){
				mSave.setText("流程详情");
			}
		}
		// Only here is mDelete assigned, so the delete action exists only for an existing, not yet
		// approved record opened with is_new "1".
		if(!isNew && is_new.equals("1") && state == 0){//state==0代表未同意或不同意多的状态 state==1代表同意了的状态 
			mDelete = (TextView) findViewById(R.id.textTitleRight);
			mDelete.setText("删除");
			mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestData("3",null);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isFirst && isrefresh == 0){//从新建页面进入，完成提交保存后：状态为代定时，刷新页面；状态为通过时，关闭页面;从新建页面进入，未提交保存:不刷新页面
			if(state == 0){//待定
				setResult(RESULT_OK);//刷新页面
			}else{//通过
				setResult(0);//关闭页面
			}
		}else{
			if(isrefresh == 1){
				setResult(RESULT_OK);
			}else if(isrefresh == 2){
				setResult(0);
			}else
				//从列表进入
				setResult(1);
		}
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 5 is the approval screen opened after a successful save or forward; its outcome is
		// only stored here and used when leaving.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			isrefresh = 1;
		} else if (requestCode == 5 && resultCode == 1) {
			isrefresh = 2;
		} else if (requestCode == 16 && resultCode == RESULT_OK) {//从下级返回
			String id = data.getStringExtra("tableid");
			ArrayList<TableRowBean> saveList = (ArrayList<TableRowBean>) data.getSerializableExtra("savedata");
			list = (ArrayList<ArrayList<NewItemBean>>) data.getSerializableExtra("data");
			listMap.put(id, list);
			if(saveList.size() != 0)
				slaveMap.put(id, saveList);
		} else {//其他情况公用方法，如上传图片
			// Every other code, such as picture picks, goes to customViewUtils, which owns the
			// field views that started those requests.
			customViewUtils.callBackData(requestCode, resultCode, data);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same result-code choice as onBackPressed.
		case R.id.imageTitleBack:
			if(isFirst && isrefresh == 0){//从新建页面进入，完成提交保存后：状态为代定时，刷新页面；状态为通过时，关闭页面;从新建页面进入，未提交保存:不刷新页面
				if(state == 0){//待定
					setResult(RESULT_OK);//刷新页面
				}else{//通过
					setResult(0);//关闭页面
				}
			}else{
				if(isrefresh == 1){
					setResult(RESULT_OK);
				}else if(isrefresh == 2){
					setResult(0);
				}else
					//从列表进入
				setResult(1);
			}
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.textTitleRight2:
			// Before the first successful save this sends flag "0" (add or edit); afterwards
			// isFirst is true and did holds the saved id, so flag "4" sends an edit of that
			// record. Both require the required fields to be filled.
			if(mSave.getText().equals("转交")){
				if(isFirst){//转交
					if(customViewUtils.isMustFillIn()){
						requestData("4",null);
					}
				}else{//提交保存
					if(customViewUtils.isMustFillIn()){
						requestData("0",null);
					}
				}
			}else if(mSave.getText().equals("流程详情")){//跳转流程详情页面
				Intent intent = new Intent(mContext, ApplyForMoreActivity.class);
				intent.putExtra("gapp_id", gapp_id);
				intent.putExtra("did", did);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts one request: flag "0" saves, "1" loads the form, "3" deletes, "4" forwards. The body
	 * flag is "3" for delete and "1" for all the others. A non-null listener replaces the jump to
	 * the approval screen after a successful save or forward.
	 */
	private void requestData(final String flag,final Utils_CustomView.onRequestCallBack listener) {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		if(flag.equals("3")){//删除
			params.addBodyParameter("flag","3");
		}else{
			params.addBodyParameter("flag","1");
		}
		if(flag.equals("0")){//提交保存
			LinkedHashMap<String, String> map = customViewUtils.getMap();
			// tableid, and did when editing, are put into the field values before they are
			// serialized as the main parameter.
			map.put("tableid", tab_id);
			if (!isNew) {
				map.put("did", did);
				params.addBodyParameter("op", "edit");
			} else {
				params.addBodyParameter("op", "add");
			}
			if(slaveMap.size()!=0){
				// slaveMap is serialized with detail table ids as keys; with no edited rows an
				// empty string is sent instead.
				String str1 = JSONArray.toJSONString(slaveMap);
				params.addBodyParameter("list", str1);
			}else{
				params.addBodyParameter("list", "");
			}
			if(map.containsKey("automatic_id") && !isNew)//如果是编辑，automatic_id为空，传递了后台就相当于错误编号
				map.remove("automatic_id");
			String str = JSONArray.toJSONString(map);
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				// Pictures go out as parts file0, file1 and so on; attachments as file060, file061
				// and so on.
				for (int i = 0; i < picList.size(); i++) {
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					// Paths starting with http are not uploaded, but the index still counts them:
					// attachments [http..., /sdcard/a] send only file061.
					if(!attList.get(i).startsWith("http"))//原有详情
					params.addBodyParameter("file06" + i, new File(attList.get(i)));
				}
			}
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);
			url = "/gapp/gapp_auto/a/submit.php";
		}else if(flag.equals("1")){
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("gapp_id", gapp_id);
			// A load asks for an empty form with op add, or for record did with op edit.
			if(!isNew){//编辑
				params.addBodyParameter("did", did);//主表id(gapp_id下唯一)
				params.addBodyParameter("op", "edit");
			}else{
				params.addBodyParameter("op", "add");
			}
		}else if(flag.equals("3")){//删除
			url = "/gapp/gapp_auto/a/data.php";
			params.addBodyParameter("did", did);
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("gapp_id", gapp_id);
			params.addBodyParameter("flow", "1");
		}else if(flag.equals("4")){//转交
			LinkedHashMap<String, String> map = customViewUtils.getMap();
			map.put("tableid", tab_id);
			map.put("did", did);
			params.addBodyParameter("op", "edit");
			if(map.containsKey("automatic_id") && !isNew)//如果是编辑，automatic_id为空，传递了后台就相当于错误编号
				map.remove("automatic_id");
			String str = JSONArray.toJSONString(map);
			ArrayList<String> picList = customViewUtils.getPicList();
			if (picList != null && picList.size() > 0) {
				for (int i = 0; i < picList.size(); i++) {
					params.addBodyParameter("file" + i, new File(picList.get(i)));
				}
			}
			ArrayList<String> attList = customViewUtils.getAttList();
			if (attList != null && attList.size() > 0) {
				for (int i = 0; i < attList.size(); i++) {
					if(!attList.get(i).startsWith("http"))//原有详情
					params.addBodyParameter("file06" + i, new File(attList.get(i)));
				}
			}
			params.addBodyParameter("tableid", tab_id);
			params.addBodyParameter("charset", "utf-8");
			params.addBodyParameter("main", str);
			params.addBodyParameter("gid", gapp_id);
			url = "/gapp/gapp_auto/a/submit.php";
		}
		service.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// dialog comes from the base activity; the progress shown here is closed in both
				// onSuccess and onFailure.
				dialog.showProgressDialog();
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, data.result);
				dialog.closeProgressDialog();
				// Any exception while parsing or building views lands in the catch below and only
				// shows a toast.
				try {
					if(flag.equals("1")){//成功的返回
						GappTableBean bean = JSON.parseObject(data.result, GappTableBean.class);
						mainTableBean = bean.getMain();
						tab_id = mainTableBean.getTab_id();//新建主表id
						// The basic-info header and an extra divider appear only when detail
						// tables exist.
						if(bean.getDetail() != null && bean.getDetail().size() != 0){
							mBasic.setVisibility(View.VISIBLE);
							mLayout.addView(customViewUtils.createLineView());
						}
						mList = (ArrayList<NewItemBean>) mainTableBean.getItem();
						mConnect = (ArrayList<ConnectBean>) mainTableBean.getConnect_array();
						// Runs before the columns are built, hooking listeners onto fields that
						// take part in calculations.
						customViewUtils.formula(mList);//遍历一遍list，  条件： 把有计算关系的view上加listener
						for (int i = 0; i < mList.size(); i++) {
							mLayout.addView(customViewUtils.createColumn(mList.get(i)));
							mLayout.addView(customViewUtils.createLineView());
						}
						//显示从属表,从属数据
						detail = (ArrayList<ClientManageDetailBean>) bean.getDetail();//返回几个表就显示几个
						if (detail == null || detail.size() == 0) {
							//直接显示相关
						}else{
							// For an unsaved new record counts come from slaveMap; after a save
							// here or when editing they come from the server through
							// requestDataNum. Example: slaveMap holds 3 rows for a table, so it
							// shows 3, and a table absent from slaveMap shows 0.
							if (isNew) {//新增，是否在填写界面
								if (isFirst) {//第一次点击了保存提交后
									showSlaveTable();
									requestDataNum();
								}else if (slaveMap != null) {
									//根据本地保存的下级表数据设置条数
									for (int i = 0; i < detail.size(); i++) {
										// This local tab_id hides the field of the same name
										// inside the loop.
										String tab_id = detail.get(i).getTab_id();
										if(slaveMap.containsKey(tab_id)){
											int size = slaveMap.get(tab_id).size();
											detail.get(i).setCount(String.valueOf(size));
										}else{
											detail.get(i).setCount(String.valueOf(0));
										}
									}
									showSlaveTable();
								}
							}else{
								//根据did、tableid请求下级表的数据条数	
								showSlaveTable();
								requestDataNum();
							}
						}
						//显示关联
						if (mConnect == null || mConnect.size() == 0) {
						}else{
							showRelevancePop();
							requestRelevanceNum();
						}
						//流程按钮
						showShedule();
						//一开始就需要备份一份数据
						if(state == 1){
							customViewUtils.setDisable();
						}else if(state == 0 && !isNew){//需要备份一份数据
							if(customViewUtils.getSecondMap() == null){
								customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
								customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
							}	
						}
					}else if(flag.equals("0") ||  flag.equals("4")){//提交保存，转交
						ApplyForBean forBean = com.alibaba.fastjson.JSONObject.parseObject(data.result, ApplyForBean.class);
						// On ok, did takes the saved id and isFirst turns true, which switches the
						// right button to forward mode and detail-table taps to disablePackList.
						if (forBean.getState().equals("ok")) {//成功
							did = forBean.getId();
							isFirst = true;
							if(listener != null)
								listener.onHandlerData();
							else{
								// Without a listener the approval screen opens with code 5, whose
								// result onActivityResult stores in isrefresh.
								Intent intent = new Intent(mContext,ApprovalActivity.class);
								intent.putExtra("data",forBean);
								intent.putExtra("is_new",is_new);
								intent.putExtra("gapp_id",gapp_id);
								startActivityForResult(intent,5);
							}
						} else {
							Toast.makeText(ApplyForCreateActivity.this, "新建失败", Toast.LENGTH_SHORT).show();
						}
					}else if(flag.equals("3")){//删除
						// Delete is read with org.json; only a state of "ok" sets RESULT_OK and
						// closes the screen.
						JSONObject jsonObject = new JSONObject(data.result);//删除
						String state = jsonObject.getString("state");
						if ("ok".equals(state)) {
							Toast.makeText(ApplyForCreateActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							AppManager.getAppManager().finishActivity(ApplyForCreateActivity.this);
						} else {
							Toast.makeText(ApplyForCreateActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
						}
					}
				}catch (Exception e) {
					Toast.makeText(mContext, "数据错误,请联系管理员", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(ApplyForCreateActivity.this,R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void showSlaveTable() {//下级表部分
		// The adapter callback keeps the detail adapter so requestDataNum can refresh its counts;
		// a tap reports the row position to packingList.
		View view = customViewUtils.showSlaveTablePop(detail, new Utils_CustomView.AdapterCallBack() {
			@Override
			public void getAdapter(Object adapter) {
				mAdapter = (GappBottomAdapter)adapter;
			}
		}, new Utils_CustomView.onListItemCallBack() {
			@Override
			public void onClick(int position) {
				packingList(position);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The panel gets a 10 dp bottom margin so it stays apart from the panels added after it.
		params.setMargins(0, 0, 0, DensityUtil.dip2px(mContext, 10));
		view.setLayoutParams(params);
		mLayout_pop.addView(view);
	}
	
	public void packingList(int position) {// 点击表格里的列表数据
		// With is_new "1", a record saved on this screen or an existing one opens GappSTDetail
		// with add, delete and edit all "1" while state is 0 and all "0" otherwise; only an
		// unsaved new record opens the editor.
		if(is_new.equals("1")){
			if(isFirst){
				if(state == 0){//待反馈
					disablePackList(position,"1","1","1");
				}else{//已同意
					disablePackList(position,"0","0","0");
				}
			}else if(isNew){
				// A new, unsaved record opens the detail table that was tapped.
				newPackList(position);
			}else{
				if(state == 0){//待审批
					disablePackList(position,"1","1","1");
				}else{//已审批
					disablePackList(position,"0","0","0");
				}
			}
		}else{
			// Without is_new "1", the tapped detail table is opened read-only.
			disablePackList(position,"0","0","0");//只能查看，不能增删改查
		}
	}

	/**
	 * The parameter is_new hides the field of the same name, so the extra sent is the argument.
	 */
	private void disablePackList(int position,String is_new,String is_delete,String is_edit) {//查看详情，按参数决定能否新增、删除、编辑
		Intent intent = new Intent(mContext,GappSTDetail.class);
		intent.putExtra("data",(Serializable)detail.get(position).getItem());
		intent.putExtra("title",detail.get(position).getTab_name());
		intent.putExtra("tableid",detail.get(position).getTab_id());
		intent.putExtra("gapp_id",gapp_id);
		intent.putExtra("is_delete", is_delete);
		intent.putExtra("is_edit", is_edit);
		intent.putExtra("is_new", is_new);
		intent.putExtra("did",did);
		startActivity(intent);
	}
	
	/**
	 * Opens the editor for result code 16, adding the earlier saved rows and filled forms for that
	 * table when they exist, so reopening it resumes earlier edits.
	 */
	private void newPackList(int position) {//新增从属数据
		//传递数据：数据源，dt名称，编辑后的数据
		Intent intent = new Intent(mContext,GappSlaveTable.class);
		intent.putExtra("data",(Serializable)detail.get(position).getItem());
		intent.putExtra("title", detail.get(position).getTab_name());
		intent.putExtra("tableid", detail.get(position).getTab_id());
		ArrayList<TableRowBean> rowBeans = slaveMap.get(detail.get(position).getTab_id());
		if (rowBeans != null) {//有原来的编辑过的数据
			intent.putExtra("savedata",slaveMap.get(detail.get(position).getTab_id()));//编辑过的数据
		}
		ArrayList<ArrayList<NewItemBean>> data1 = listMap.get(detail.get(position).getTab_id());
		if (data1 != null && data1.size() > 0)
			intent.putExtra("data1", data1);//如果从从属表返回了要填写的表格
		startActivityForResult(intent,16);
	}
	
	private void showRelevancePop() {// 相关数据
		// Adding to a related table first checks required fields. If the values differ from the
		// snapshot, a dialog offers to save; the save choice runs dialogCallBack and the other
		// choice runs an empty handler, so nothing opens.
		mLayout_pop.addView(customViewUtils.showRelevancePop(mConnect, new Utils_CustomView.AdapterCallBack() {			
			@Override
			public void getAdapter(Object adapter) {
				relevanceAdapter = (GappRelevanceAdapter) adapter;
			}
		}, new Utils_CustomView.onNewTableCallBack() {
			
			@Override
			public void onAdd(int position) {
				//点击新增就需要判断必须填写项，符合规则后才让跳转
				if(customViewUtils.isMustFillIn()){
					//一开始显示的时候已经备份一份
					if(customViewUtils.isDifferentToMap(isNew, state)){
						MyDialogTool.showCustomDialog(mContext, "是否保存?",
								"保存","不保存", new dialogCallBack(position));
					}else{
						transferData(position);
					}
				}
			}
		}));
	}
	
	/**
	 * Builds must_data for the related app. Each number in the connection's COL_FROM names a field
	 * COL<n>, whose current value is sent, cut to the part before the first '|' when it has one; a
	 * missing field sends an empty string. Example: COL_FROM "3,5" with COL3 = "12|Alice" and no
	 * COL5 gives ["12", ""].
	 */
	private void transferData(int position) {
		//position对应着关联表，根据关联表需要的字段，从当前主表取值，填到待新建的表里
		ArrayList<String> list = new ArrayList<String>();
		String connect = mConnect.get(position).getCOL_FROM();
		String[] split = connect.split(",");
		String frontHalf = null;//前半段
		String latterHalf = null;//后半段
		
		for(int i=0;i<split.length;i++){//有多少个数据，就开辟多少空间
			frontHalf = "COL"+split[i];
		if(customViewUtils.getMap().containsKey(frontHalf))
			latterHalf = customViewUtils.getMap().get(frontHalf);//当前填写的主表的值，形如 key|value
			else
				latterHalf = "";
			if(latterHalf.split("\\|").length > 1)
				list.add(latterHalf.split("\\|")[0]);//取key
			else
				list.add(latterHalf);
		}
		Intent intent = new Intent(mContext,ClientCreateActivity.class);
		intent.putExtra("gapp_id",mConnect.get(position).getCONNECT_APP());
		intent.putExtra("gapp_name",mConnect.get(position).getCONNECT_APP_NAME());
		// The target column id gets the same COL prefix that field keys in getMap use.
		intent.putExtra("col_id","COL"+mConnect.get(position).getCONNECT_COLUMN());//需要填写的数据
		intent.putExtra("must_data", list);//需要传递过去的数据
		// Started without a request code, so nothing from the related form returns here.
		mContext.startActivity(intent);
	}
	
	/**
	 * Save choice of the related-table dialog: saves with flag "4" after the first save or flag
	 * "0" before it. On success it resets the snapshot to the saved values before opening the
	 * related form, so a later check finds no change.
	 */
	class dialogCallBack implements MyDialogTool.DialogCallBack{
		int position;
		public dialogCallBack(int position){
			this.position = position;
		}
		@Override
		public void setOnConfrimListener() {//保存
			//直接保存
			if(isFirst){//点击了保存   转交
				requestData("4",new Utils_CustomView.onRequestCallBack() {
					
					@Override
					public void onHandlerData() {
						if(customViewUtils.getSecondMap() == null){
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}else{
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}
						transferData(position);
					}
				});
			}else{//未点击保存   保存
				requestData("0",new Utils_CustomView.onRequestCallBack() {
					
					@Override
					public void onHandlerData() {
						if(customViewUtils.getSecondMap() == null){
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}else{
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
	
	
	/**
	 * Opens the schedule form, taking its subject from the value of the second main-table field
	 * and linking it to did.
	 */
	private void transferData() {
		//转交日程
		LinkedHashMap<String, String> map = customViewUtils.getMap();
		String col_id= mList.get(1).getCOL_ID();//日程主题
		String col_value = map.get(col_id);
		Intent intent = new Intent(mContext,ScheduleNewActivity.class);
		intent.putExtra("gapp_id",gapp_id);
		intent.putExtra("col_id",col_id);
		intent.putExtra("col_value",col_value);
		intent.putExtra("value_id",did);
		intent.putExtra("title", "添加日程");
		startActivity(intent);
	}
	
	/**
	 * Adds a row with two actions. The schedule action uses the same required-field and
	 * unsaved-change checks as the related panel, with dialogCallBack2; the other action always
	 * opens the process detail screen for did.
	 */
	private void showShedule() {// 流程 提交 一体话按钮
		View view = View.inflate(mContext, R.layout.item_gapp_schedule, null);
		TextView schedule = (TextView) view.findViewById(R.id.pop_gapp_schedule);
		TextView tv = (TextView) view.findViewById(R.id.pop_gapp_schedule1);
		schedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customViewUtils.isMustFillIn()){//判断必须完成项，再判断是否改变过数据，提醒是否保存
					if(customViewUtils.isDifferentToMap(isNew, state)){
						MyDialogTool.showCustomDialog(mContext, "是否保存?",
								"保存","不保存", dialogCallBack2);
					}else{
						transferData();
					}
				}
			}
		});
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ApplyForMoreActivity.class);
				intent.putExtra("gapp_id",gapp_id);
				intent.putExtra("did",did);
				startActivity(intent);
			}
		});
		mLayout_pop.addView(view);
	}
	/**
	 * Same save-then-snapshot sequence as dialogCallBack, ending in the schedule form instead of a
	 * related form.
	 */
	MyDialogTool.DialogCallBack dialogCallBack2 = new MyDialogTool.DialogCallBack() {
		@Override
		public void setOnConfrimListener() {
			if(isFirst){//点击了保存   转交
				requestData("4", new Utils_CustomView.onRequestCallBack() {

					@Override
					public void onHandlerData() {
						if(customViewUtils.getSecondMap() == null){
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}else{
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}
						transferData();
					}
				});
			}else{//未点击保存   保存
				requestData("0", new Utils_CustomView.onRequestCallBack() {

					@Override
					public void onHandlerData() {
						if(customViewUtils.getSecondMap() == null){
							customViewUtils.setSecondMap(new LinkedHashMap<String, String>());
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
						}else{
							customViewUtils.getSecondMap().clear();
							customViewUtils.getSecondMap().putAll(customViewUtils.getMap());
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


	/**
	 * Sends the detail table ids joined by commas, so ids 7 and 9 give "7,9". The response maps
	 * each id to an object holding count, and tables missing from it show 0.
	 */
	private void requestDataNum() {//请求完主表之后，请求各从表的数据条数
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag","12");
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<detail.size();i++){
			if(i != detail.size()-1){
				builder.append(detail.get(i).getTab_id());
				builder.append(",");
			}else{
				builder.append(detail.get(i).getTab_id());
			}
		}
		params.addBodyParameter("tableid", builder.toString());//逗号分隔的从表id
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e(TAG, data.result);
//				{'*':{"count":"1","is_new":'',"is_edit":'',"is_delete":''}}
				Map<String, Object> map = JSON.parseObject(data.result);//取出所有的下级表的数据
				for (int i = 0; i < detail.size(); i++) {
					String tab_id = detail.get(i).getTab_id();
					if(map.containsKey(tab_id)){//有数据，把数据设进去
						Object object = map.get(tab_id);
						JSONObject jo;
						try {
							// Each entry is re-read with org.json through its string form; a
							// malformed entry is printed and keeps its previous count.
							jo = new JSONObject(object.toString());
							String count = jo.getString("count");
							//对表格显示的数赋值
							detail.get(i).setCount(count + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						detail.get(i).setCount(String.valueOf(0));
					}
				}
				// mAdapter is set only once showSlaveTable has built the panel.
				if(mAdapter != null)//刷新列表
					mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ApplyForCreateActivity.this,getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestRelevanceNum() {//关联表数据
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		StringBuilder builder = new StringBuilder();
		String now_id2;
		String haha = "COL";
		// Only the first connection's COL_FROM decides the lookup value: its first number n names
		// field COLn.
		String[] connectSplit = mConnect.get(0).getCOL_FROM().split(",");//第一个关联去做判断
		now_id2 = haha + connectSplit[0];
				
		for(int i=0;i<mList.size();i++){//匹配当前有这个colid才替换成它的值，否则保持原样
			if(mList.get(i).getCOL_ID().equals(now_id2)){
				now_id2 = mList.get(i).getCOL_VALUE().split("\\|")[0];//value形如 key|value，取得key
			}
		}
		// Each connection adds "app,column,value", joined by '|'. Example: apps 4 and 6 on columns
		// 2 and 8 with value 12 give "4,2,12|6,8,12".
		for(int i=0;i<mConnect.size();i++){
			builder.append(mConnect.get(i).getCONNECT_APP());//关联的gid
			builder.append(",");
			builder.append(mConnect.get(i).getCONNECT_COLUMN());//关联表的colid
			builder.append(",");
			builder.append(now_id2);
			if(i != mConnect.size()-1){
				builder.append("|");
			}
		}
		LogUtil.e(TAG, builder.toString());
		params.addBodyParameter("data", builder.toString());
		params.addBodyParameter("flag", "14");
		baseService.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								LogUtil.e(TAG, arg0.result);
								// Each result row carries data_gid and data_num; the count goes to
								// the first connection with that app id, and unmatched connections
								// keep their count.
								JSONArray array = JSONArray.parseArray(arg0.result);//转换成数组
								for(int i=0;i<array.size();i++){
									for(int j=0;j<mConnect.size();j++){//对所有的筛选结果进行数据合并
										com.alibaba.fastjson.JSONObject jo = array.getJSONObject(i);
										String data_gid = jo.getString("data_gid");
										if(data_gid.equals(mConnect.get(j).getCONNECT_APP())){
											mConnect.get(j).setCount(jo.getString("data_num"));
											break;
										}
									}
								}
								if(relevanceAdapter!=null)
								relevanceAdapter.notifyDataSetChanged();
							}
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(ApplyForCreateActivity.this,getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
							}
						});
	}
}
