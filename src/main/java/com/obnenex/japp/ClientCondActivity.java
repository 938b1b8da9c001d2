/*
 * Builds a query-condition screen with one row per GSelectBean passed in the intent, then posts
 * the filled-in rows to the server as a JSON "where" list. Each row's spinner and edit texts write
 * straight into its bean, so the beans are the shared state that the search, save and reset
 * buttons read. A search whose reply parses as a JSON object replaces the select and manage
 * screens with a new ClientManageActivity carrying the result. Saving stores the beans and ids
 * through Cfg. Resetting deletes the saved beans and reopens the selection screen.
 */
package com.obnenex.japp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.ClientManageBean;
import com.obnenex.bean.GSelectBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.citymodel.MyAddress;
import com.obnenex.view.time.SelectTime;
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

public class ClientCondActivity extends BaseActivity implements OnClickListener {
	/**
	 * Options for the top spinner; its listener (selectedListener) ignores the choice, so the
	 * choice never reaches the request.
	 */
	public static final String[] SPINNER_TYPE = { "当前条件同时满足", "当前条件任意一条满足" };
	/**
	 * A row's condition code is its spinner position plus one, as the trailing note says; for
	 * example "介与" at index 3 becomes "4".
	 */
	public static final String[] SPINNER_TIME = { "大于", "等于", "小于", "介与", "包括" };// 1,2,3,4,5
	private ArrayAdapter<String> adapter, adapter1;
	private TextView mSelect, mReset, mSave;
	private Spinner mSpinner;
	private LinearLayout layout;
	private String gappid,tabid;
	private List<GSelectBean> itemBeans;
	/**
	 * Cleared at the start of every search click and refilled from the beans, so earlier searches
	 * leave nothing behind.
	 */
	private List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
	private String title = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gapp_cond);

		mSelect = (TextView) findViewById(R.id.textTitleRight);
		mSpinner = (Spinner) findViewById(R.id.sp_gapp_spinner);
		mReset = (TextView) findViewById(R.id.tv_gapp_reset);
		mSave = (TextView) findViewById(R.id.tv_gapp_save);

		layout = (LinearLayout) findViewById(R.id.ll_gapp);

		gappid = this.getIntent().getStringExtra("gselect_id");
		tabid=  this.getIntent().getStringExtra("gselect_tabid");
		title = this.getIntent().getStringExtra("title");
		// itemBeans must be present in the intent, since the row-building loop below calls size()
		// on it.
		itemBeans = (List<GSelectBean>) this.getIntent().getSerializableExtra("gselect");

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				SPINNER_TIME);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				SPINNER_TYPE);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSelect.setText("查询");
		mSelect.setOnClickListener(this);

		mSpinner.setAdapter(adapter1);
		mSpinner.setOnItemSelectedListener(selectedListener);
		mReset.setOnClickListener(this);
		mSave.setOnClickListener(this);

		// Rows are added in bean order, and each row keeps a reference to its own bean.
		for (int i = 0; i < itemBeans.size(); i++) {
			layout.addView(createView(itemBeans.get(i)));
		}

	}

	private View createView(final GSelectBean bean) {
		View view = View.inflate(ClientCondActivity.this, R.layout.view_gapp_select, null);
		TextView name = (TextView) view.findViewById(R.id.tv_select_name);
		Spinner spinner = (Spinner) view.findViewById(R.id.sp_select_spinner);
		final EditText editText1 = (EditText) view.findViewById(R.id.et_select_et1);
		final EditText editText2 = (EditText) view.findViewById(R.id.et_select_et2);
		name.setText(bean.getName());
		// Every row spinner shares this one adapter of comparison labels.
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv = (TextView) view;
				// Stores the condition code on the bean as a string, so a search sends "1" to "5"
				// rather than the label.
				bean.setType((position + 1) + "");

				// Only the "介与" (between) option needs a second bound, so only it shows the second
				// box; hiding the box leaves its text and select_t2 unchanged.
				if (tv.getText().toString().equals("介与")) {
					editText2.setVisibility(View.VISIBLE);
				} else {
					editText2.setVisibility(View.GONE);
				}

			}

			@Override public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		editText1.addTextChangedListener(new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps select_t1 in step with every edit, because the search click reads the beans
			// and not the views.
			@Override public void afterTextChanged(Editable s) {
				bean.setSelect_t1(s.toString());

			}
		});
		editText2.addTextChangedListener(new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override public void afterTextChanged(Editable s) {
				bean.setSelect_t2(s.toString());

			}
		});

		// Address columns get a picker instead of the keyboard: focus is turned off and a tap
		// opens the address dialog, which writes into the EditText.
		if (bean.getCol_type().equals("0103")) {// 选择地址类型的时候
			editText1.setFocusable(false);
			editText1.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					mEdit("address", bean.getCol_ktype(), editText1);
				}
			});
			editText2.setFocusable(false);
			editText2.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					mEdit("address", bean.getCol_ktype(), editText2);
				}
			});
		} else if (bean.getCol_type().equals("03")) {
			// Date columns ("03") use the same pattern with the time picker.
			editText1.setFocusable(false);
			editText1.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					mEdit("date", bean.getCol_ktype(), editText1);
				}
			});
			editText2.setFocusable(false);
			editText2.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					mEdit("date", bean.getCol_ktype(), editText2);
				}
			});
		}

		return view;
	}

	/**
	 * Opens the picker dialog that matches the type string and passes it the EditText so the
	 * picker can fill it in.
	 */
	private void mEdit(String type, String timetype, EditText editText) {
		if (type.equals("address")) {
			MyAddress ma = new MyAddress(this);
			ma.ShowAddress(R.layout.dialog_addressdialog, editText);
		} else if (type.equals("date")) {
			SelectTime st = new SelectTime(ClientCondActivity.this);
			st.showTimerPicker(R.layout.dialog_timepicker, editText);
		}
	}

	AdapterView.OnItemSelectedListener selectedListener = new OnItemSelectedListener() {

		@Override public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

		}

		@Override public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textTitleRight:
			// 查询按钮
			maps.clear();
			// Rows with an empty first value are skipped; for example, a row with type "4", t1
			// "10" and t2 "20" produces value "10,20".
			for (int i = 0; i < itemBeans.size(); i++) {
				String str = itemBeans.get(i).getSelect_t1();
				String str2 = itemBeans.get(i).getSelect_t2();
				if (str == null || str.equals("")) {
					continue;
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("col_id", itemBeans.get(i).getCol_id());
					map.put("col_name", itemBeans.get(i).getName());
					map.put("condition", itemBeans.get(i).getType());
					// With no second value only the first is sent, so single-bound conditions
					// carry no comma.
					if (str2 == null || str2.equals("")) {
						map.put("value", str);
					} else {
						map.put("value", str + "," + str2);
					}
					maps.add(map);
				}

			}
			
			LogUtil.d("Con", JSON.toJSONString(maps));
			
			// When every row is empty, no request is sent and the screen stays open.
			if(maps.size()!=0){
				setJson(gappid,tabid,JSON.toJSONString(maps));
			}
			
			break;
		case R.id.tv_gapp_reset:
			// 点击重置按钮
			Cfg.deleteStr(getApplicationContext(), "gselect");
			Intent intent = new Intent(ClientCondActivity.this, ClientSelectActivity.class);
			intent.putExtra("gapp_id", gappid);
			ClientCondActivity.this.startActivity(intent);
			AppManager.getAppManager().finishActivity(ClientSelectActivity.class);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.tv_gapp_save:
			// 保存条件，以便后续查询
			Cfg.saveStr(getApplicationContext(), "gselect", JSON.toJSONString(itemBeans));
			Cfg.saveStr(getApplicationContext(), "gselect_id", gappid);
			Cfg.saveStr(getApplicationContext(), "gselect_tabid",tabid);
			Toast.makeText(ClientCondActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}
    
	
	/**
	 * Posts flag 5 with the gapp id, the table id and the JSON condition list as "where"; the
	 * reply is expected to be a ClientManageBean in JSON form.
	 */
	void setJson(final String gappid,String tableid,String where) {
		BaseService bs = new BaseService(ClientCondActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("gapp_id", gappid);
		params.addBodyParameter("tableid", tableid);
		params.addBodyParameter("where", where);
		bs.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {

			@Override public void onStart() {
				super.onStart();
				// The progress dialog stays up until onSuccess or onFailure closes it.
				dialog.showProgressDialog();
			}

			@Override public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.d("Con", "0------" + arg0.result);
				try {
					// Building the org.json object first checks that the reply is a JSON object; a
					// malformed reply throws JSONException and leads to the "cannot query" dialog
					// instead.
					JSONObject json = new JSONObject(arg0.result);
					ClientManageBean cmb = JSON.parseObject(json.toString(),
							ClientManageBean.class);
					// Closes any existing select and manage screens before starting the new manage
					// screen, so only one result list stays on the back stack.
					AppManager.getAppManager().finishActivity(ClientSelectActivity.class);
					AppManager.getAppManager().finishActivity(ClientManageActivity.class);
					Intent intent = new Intent(ClientCondActivity.this, ClientManageActivity.class);
					intent.putExtra("managelist", cmb);
					// rflag false and the title from this screen's intent go to the new result
					// screen together with the parsed bean.
					intent.putExtra("rflag", false);
					intent.putExtra("title", title);
					intent.putExtra("gapp_url", gappid);
					ClientCondActivity.this.startActivity(intent);
					AppManager.getAppManager().finishActivity(ClientCondActivity.this);
				} catch (JSONException e) {
					MyDialogTool.showSigleDialog(ClientCondActivity.this,"当前无法查询", getString(R.string.text_right), false);
				}
				// Runs after both the success path and the JSONException path, so the progress
				// dialog always closes once a reply arrives.
				dialog.closeProgressDialog();
			}

			@Override public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				// A network failure only shows a toast; the conditions stay on screen so the user
				// can search again.
				Toast.makeText(ClientCondActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
