/*
 * Shows the same field-based form for one record of a server-side table and sends add, update or
 * delete requests for it, instead of only returning values locally. Mode "1" creates a record
 * behind a save button, while mode "2" shows an existing one in which the edit and delete buttons
 * work only when the is_edit and is_delete extras equal "1". requestData posts every operation to
 * one endpoint with the op name and the table and record ids taken from the Intent. Only a reply
 * whose state is "ok" sets a result and closes the screen; any other outcome shows a toast and
 * keeps it open.
 */
package com.obnenex.japp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.NewItemBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行记录详情
 * */
public class GappNewRowDetail extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = ClientDetailActivity.class
			.getSimpleName();
	private LinearLayout mLayout;
	private Context mContext;
	private TextView mSave,mTitle;
	private String aflag = "";
	private Utils_CustomView customViewUtils;
	private ArrayList<NewItemBean> mList;
	/**
	 * is_edit also decides in handleBack whether leaving asks for confirmation.
	 */
	private String is_edit = "";
	private String is_delete = "";
	/**
	 * did identifies the record for update and delete, mid is sent as mdid only when adding, and
	 * gapp_id goes out as gid on every request.
	 */
	private String did = "";
	private String tableid = "";
	private String mid = "";
	private TextView mDelete;
	private String gapp_id;
	/**
	 * Only the delete result carries this row index back to the caller.
	 */
	private int row = 1;//操作行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_create);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		aflag = getIntent().getStringExtra("flag"); // 1创建页面 2是详情页面
		is_delete = getIntent().getStringExtra("is_delete");
		is_edit = getIntent().getStringExtra("is_edit");
		did = getIntent().getStringExtra("did");
		tableid = getIntent().getStringExtra("tableid");
		mid = getIntent().getStringExtra("mid");
		gapp_id = getIntent().getStringExtra("gapp_id");

		mLayout = (LinearLayout) findViewById(R.id.ll_gapp);
		mSave = (TextView) findViewById(R.id.textTitleRight2);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mDelete = (TextView) findViewById(R.id.textTitleRight);
		findViewById(R.id.gapp_basic).setVisibility(View.VISIBLE);
		if (aflag.equals("1")) {
			mTitle.setText(getIntent().getStringExtra("title"));
			mSave.setText("保存");
			mSave.setOnClickListener(this);
		} else if (aflag.equals("2")) {
			row = getIntent().getIntExtra("row", 1);
			mTitle.setText(getIntent().getStringExtra("title"));
			// In mode "2" a button whose permission extra is not "1" gets no listener, so tapping
			// it does nothing.
			if (is_delete.equals("1")) {
				mDelete.setText("删除");
				mDelete.setOnClickListener(this);
			}
			if (is_edit.equals("1")) {
				mSave.setText("编辑");
				mSave.setOnClickListener(this);
			}

		}

	}

	private void initData() {
		customViewUtils = new Utils_CustomView(mContext);
		mList = (ArrayList<NewItemBean>) getIntent()
				.getSerializableExtra("data");

		// A leading separator, then a column and a separator per item, gives 2n+1 child views for
		// n items.
		mLayout.addView(customViewUtils.createLineView());//单独描绘一条线
		customViewUtils.formula(mList);
		for (int i = 0; i < mList.size(); i++) {
			
			mLayout.addView(customViewUtils.createColumn(mList.get(i)));
			mLayout.addView(customViewUtils.createLineView());//描绘出中间的线
		}
		
		if (aflag.equals("2")) {
			customViewUtils.setDisable();//详细页面下，不可点击
		}

	}

	public void onBackPressed() {
		handleBack();
	}

	/**
	 * Takes a View so it can act as a click handler; it behaves exactly like the back key.
	 */
	public void back(View view) {
		handleBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		customViewUtils.callBackData(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight2:
			if (aflag.equals("2") && mSave.getText().equals("编辑")) {//详情页面下点击编辑
				mSave.setText("完成");
				customViewUtils.setUsable();//可编辑状态
			} else {
				if (customViewUtils.isMustFillIn()) {//如果输入的有效
					// The label reads 保存 only in mode "1", so that path adds; any other label
					// reaching here is 完成 after 编辑, so the record is updated.
					if(mSave.getText().equals("保存")){
						requestData("add");//保存，向服务器发送add请求
					}else {
						requestData("update");//编辑，向服务器发送update请求
					
					}
				}
			}
			break;
		case R.id.textTitleRight:
			MyDialogTool.showCustomDialog(mContext, "你确定删除吗?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							requestData("delete");
						}

						@Override
						public void setOnCancelListener() {
						}
					});

			break;
		}
	}

	private void handleBack() {

		// The exit prompt depends only on the is_edit permission, not on whether editing was
		// actually started.
		if (is_edit.equals("1")) {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().finishActivity(
									GappNewRowDetail.this);
						}

						@Override
						public void setOnCancelListener() {
						}
					});
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	private void requestData(final String op) {

		BaseService service = new BaseService(this);

		RequestParams paramss = new RequestParams();
		paramss.addBodyParameter("flag", "7");
		paramss.addBodyParameter("tableid", tableid);
		paramss.addBodyParameter("gid", gapp_id);
		paramss.addBodyParameter("op", op);
		// For add, the field map is serialized to JSON with fastjson, and each path from
		// getPicList is attached as its own file parameter indexed from zero; for example, two
		// paths become file0 and file1.
		if (op.equals("add")) {
			paramss.addBodyParameter("mdid", mid);
			Map<String, String> map = customViewUtils.getMap();
			String s = JSONArray.toJSONString(map);
			paramss.addBodyParameter("data", s);
			
			ArrayList<String> list = customViewUtils.getPicList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					
					paramss.addBodyParameter("file" + i, new File(list.get(i)));
				}

			}

		} else if (op.equals("delete")) {

			// Delete sends only the record id besides the common parameters.
			paramss.addBodyParameter("did", did);
		} else {
			// 修改的时候
			paramss.addBodyParameter("did", did);
			Map<String, String> map = customViewUtils.getMap();
			// The automatic_id entry is removed from the map before serializing, so an update
			// never sends that key in data.
			if (map.containsKey("automatic_id")) {
				map.remove("automatic_id");
			
			}
			String s = JSONArray.toJSONString(map);
			paramss.addBodyParameter("data", s);
		}
		service.executePostRequest("/gapp/gapp_auto/a/data.php", paramss,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {//显示进度框
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> httpData) {
						dialog.closeProgressDialog();
						try {
							// A body that is not JSON or lacks "state" throws JSONException, which
							// the catch below turns into a data-error toast.
							JSONObject object = new JSONObject(httpData.result);
							String statue = object.getString("state");//从服务器中得到状态
							if (statue.equals("ok")) {
								String msg = "";
								// Here flag true marks a delete and flag false an update, the
								// opposite meaning from the flag GappNewRow returns; an add
								// returns RESULT_OK with no extras.
								if (op.equals("delete")) {
									msg = "删除成功";
									Intent data = new Intent();
									data.putExtra("row", row);
									data.putExtra("flag", true);
									setResult(RESULT_OK, data);
								} else if (op.equals("update")) {
									msg = "编辑成功";
									Intent data = new Intent();
									data.putExtra("flag", false);
									setResult(RESULT_OK, data);
								} else {
									msg = "新建成功";
									setResult(RESULT_OK);
								}
								Toast.makeText(GappNewRowDetail.this, msg,
										Toast.LENGTH_SHORT).show();
								
								AppManager.getAppManager().finishActivity(
										GappNewRowDetail.this);
							} else {
								// A non-ok state only shows the matching failure text, leaving the
								// screen open so the user can try again.
								String msg = "";
								if (op.equals("delete")) {
									msg = "删除失败";
								} else if (op.equals("update")) {
									msg = "编辑失败";
								} else {
									msg = "新建失败";
								}
								Toast.makeText(GappNewRowDetail.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, "数据错误,请联系管理员",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The progress dialog is closed on both the success and the failure path,
						// so it never stays on screen after a reply.
						dialog.closeProgressDialog();
						Toast.makeText(GappNewRowDetail.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
					}
				});
	}

}
