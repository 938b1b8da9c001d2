/*
 * Activity screen that either shows and edits an existing user or creates a new one, chosen by the
 * boolean "creatnew" extra. onCreate binds the views and starts the POST requests: user details
 * (edit mode only), departments, roles and attendance groups; their callbacks fill the form and
 * the shared `bean`. Department and role fields open ChooseActivity2, and the attendance field
 * opens AttendSettingsActivity; onActivityResult writes each choice back into `bean` and its
 * label. Save validates the form, then posts setParams2("3") with RCallBack2 in edit mode or
 * setParams1("5") with RCallBack in create mode, while the disable button posts flag 4 through
 * getJson.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.AttendSettingListBean;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class UserInfosActivity extends BaseActivity implements View.OnClickListener {

	private EditText name;
	private EditText uname;
	private Spinner sex;
	private TextView user_name;
	private TextView dname;
	private TextView pname;
	private TextView edname;
	private TextView epname;
	private TextView tv1;
	private TextView tv2;

	/**
	 * Comma-joined department names and ids, and role names and ids, built from the last
	 * multi-select result; they keep their old values when a later result carries no list.
	 */
	private String str_dept = "";
	private String str_actor = "";
	private String str_deptid = "";
	private String str_actorid = "";
	private TextView info_manager;
	private Button buttonsave;
	private Button buttondisable;

	private ArrayAdapter<String> adapter;

	private List<UserDeptBean> deptbeans;
	private List<UserActorBean> actorbeans;
	/**
	 * Working copy of the user shared by the details callback, the picker results and both
	 * parameter builders; in create mode it starts empty and only picker results and defaults fill
	 * it.
	 */
	private UserBean bean = new UserBean();

	private String uid;
	private TextView attend_group;
	private TextView toptext;
	private TextView number;

	/**
	 * True when the screen creates a user; it selects the save request, the save callback and
	 * which callbacks fill in defaults.
	 */
	private boolean creatnew;

	/**
	 * Holds the three rows of the most recently opened visibility popup; it is overwritten each
	 * time the popup opens.
	 */
	private View[] layoutId = new View[3];
	private PopupWindow popupWindow;
	/**
	 * Id of the default role picked in create mode by setrole; setParams1 sends it when `bean` has
	 * no pid.
	 */
	private String Prv_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infos);
		// In create mode uid may be absent; it is still sent as "ouid" by the parameter builders.
		uid = getIntent().getStringExtra("uid");
		// 界面判断
		creatnew = getIntent().getBooleanExtra("creatnew", false);
		// The progress dialog opened here is closed by whichever of the details, department or
		// role callbacks runs its closing line.
		dialog.showProgressDialog();
		initTop();

		if (!creatnew) {
			toptext.setText(getString(R.string.contact_text_info));
			// The disable button is hidden when the user shown is the logged-in user (uid matches
			// the stored "uid"), or when the "active" extra is "1".
			if (uid.equals(Cfg.loadStr(getApplicationContext(), "uid", "")))
				buttondisable.setVisibility(View.GONE);
			else {
				if (getIntent().getStringExtra("active").equals("1"))
					buttondisable.setVisibility(View.GONE);
			}
			// Flag "2" on the user data endpoint returns the user's details, handled by mCallBack.
			setJson(setParams("2"), mCallBack);
		} else {
			toptext.setText("新建用户");
			setSpinner(getResources().getStringArray(R.array.sex), sex, "男");
			buttondisable.setVisibility(View.GONE);
			// These placeholders are part of validation: save refuses while the department label
			// still reads "无", and "10" is the default serial number.
			user_name.setText("用户名");
			info_manager.setText("本部门");
			dname.setText("无");
			edname.setText("无");
			epname.setText("无");
			number.setText("10");
		}
		// The department and role lists must arrive before the pickers can open, because intent()
		// returns without doing anything while its list is null.
		setdname();
		setrole();
		getData();

	}

	private void setJson(RequestParams params, RequestCallBack<String> back) {
		BaseService http = new BaseService(this);
		http.executePostRequest("/app/web/user/a/data.php", params, back);
	}

	/**
	 * 获取详细资料回调
	 */
	RequestCallBack<String> mCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(UserInfosActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// The JSON is parsed twice: once into UserBean for the typed fields, and once as a raw
			// object for the "no" value.
			bean = JSON.parseObject(response.result, UserBean.class);
			name.setText(bean.getName());
			uname.setText(bean.getUser_id());
			uname.setTextColor(getResources().getColor(R.color.textcolor_gray));
			uname.setEnabled(false);
			// Sex "0" selects the 男 entry; any other value selects 女.
			if (bean.getSex().equalsIgnoreCase("0"))
				setSpinner(getResources().getStringArray(R.array.sex), sex, "男");
			else
				setSpinner(getResources().getStringArray(R.array.sex), sex, "女");
			dname.setText(getName(UserInfosActivity.this.bean.getDname()));

			// Post_priv "1" shows 全体部门 and "0" shows 本部门; any other value leaves the label as
			// initTop set it.
			if (bean.getPost_priv().equalsIgnoreCase("1"))
				info_manager.setText("全体部门");
			else if (bean.getPost_priv().equalsIgnoreCase("0"))
				info_manager.setText("本部门");
			edname.setText(getName(bean.getD_other_name()));
			pname.setText(getName(bean.getPname()));
			epname.setText(getName(bean.getP_other_name()));
			attend_group.setText(getName(bean.getSname()));

			JSONObject obj = JSON.parseObject(response.result);
			number.setText(getName(obj.getString("no")));

			dialog.closeProgressDialog();

		}

	};

	/**
	 * 修改用户保存回调
	 */
	RequestCallBack<String> RCallBack2 = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(UserInfosActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			// State codes for edit-save: "1" saves, sets result 100 and closes the screen, "0"
			// means the user name already exists, and anything else is a failure.
			JSONObject obj = JSON.parseObject(response.result);
			String val = obj.getString("state");

			if (val.equals("1")) {
				ShowToast("保存成功!");
				setResult(100);
				AppManager.getAppManager().finishActivity();
			} else if (val.equals("0"))
				ShowToast("该用户已经存在!");
			else
				ShowToast("保存失败!");

		}

	};

	/**
	 * 新建用户保存回调
	 */
	RequestCallBack<String> RCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.closeProgressDialog();
			Toast.makeText(UserInfosActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			String result = response.result;
			JSONObject obj = JSON.parseObject(result);
			// Create-save uses different codes from edit-save: "1" already exists, "2" failed, "3"
			// saved (result 100 and close), "4" company headcount limit reached; any other value
			// shows nothing.
			String val = obj.getString("state");

			if (val.equals("1")) {
				ShowToast("该用户已经存在");
			} else if (val.equals("2")) {
				ShowToast("保存失败");
			} else if (val.equals("3")) {

				ShowToast("保存成功");
				setResult(100);
				AppManager.getAppManager().finishActivity(
						UserInfosActivity.this);
			} else if (val.equals("4"))
				ShowToast("已达企业人数上限");

		}

	};

	/**
	 * Row 1 and row 2 copy their text into the visibility label that the parameter builders map to
	 * post_priv; row 3 only closes the popup.
	 */
	View.OnClickListener popupclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_la1:
				info_manager.setText(tv1.getText().toString());
				popupWindow.dismiss();
				break;
			case R.id.pop_la2:
				info_manager.setText(tv2.getText().toString());
				popupWindow.dismiss();
				break;
			case R.id.pop_la3:
				popupWindow.dismiss();
				break;
			default:
				break;
			}

		}
	};

	private void initTop() {

		attend_group = (TextView) findViewById(R.id.attend_group);

		toptext = (TextView) findViewById(R.id.textTitleName);
		name = (EditText) findViewById(R.id.info_name);
		uname = (EditText) findViewById(R.id.info_uname);
		sex = (Spinner) findViewById(R.id.info_sex);
		user_name = (TextView) findViewById(R.id.user_name);

		dname = (TextView) findViewById(R.id.info_dname);
		pname = (TextView) findViewById(R.id.info_pname);
		info_manager = (TextView) findViewById(R.id.info_manager);
		info_manager.setText("本部门");

		edname = (TextView) findViewById(R.id.info_edname);
		epname = (TextView) findViewById(R.id.info_epname);

		number = (TextView) findViewById(R.id.info_number);

		buttonsave = (Button) findViewById(R.id.buttonsave);
		buttondisable = (Button) findViewById(R.id.buttondisable);

		// Each tappable field routes through this activity's onClick, keyed by view id.
		dname.setOnClickListener(this);
		pname.setOnClickListener(this);
		edname.setOnClickListener(this);
		epname.setOnClickListener(this);
		buttonsave.setOnClickListener(this);
		buttondisable.setOnClickListener(this);
		attend_group.setOnClickListener(this);
		info_manager.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.info_dname:
			intent(2, true);
			break;
		case R.id.info_manager:

			// A new popup and new tv1/tv2 references are created on every tap, so popupclick
			// always reads the texts of the popup currently shown.
			View pop_view = View.inflate(UserInfosActivity.this,
					R.layout.activity_user_info_manager, null);
			popupWindow = new PopupWindow(pop_view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			/**
			 * 设置动画效果
			 */
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			// 点击窗口外部时可关闭
			popupWindow.setOutsideTouchable(true);

			/**
			 * 设置布局的位置
			 */
			popupWindow.showAtLocation(info_manager, Gravity.CENTER, 0, 145);

			LinearLayout la1 = (LinearLayout) pop_view
					.findViewById(R.id.pop_la1);
			LinearLayout la2 = (LinearLayout) pop_view
					.findViewById(R.id.pop_la2);
			LinearLayout la3 = (LinearLayout) pop_view
					.findViewById(R.id.pop_la3);
			tv1 = (TextView) pop_view.findViewById(R.id.manager_tv1);
			tv2 = (TextView) pop_view.findViewById(R.id.manager_tv2);
			layoutId[0] = la1;
			layoutId[1] = la2;
			layoutId[2] = la3;
			la1.setOnClickListener(popupclick);
			la2.setOnClickListener(popupclick);
			la3.setOnClickListener(popupclick);
			break;

		// 监控部门
		case R.id.info_edname:
			intent(2, false);
			break;
		case R.id.info_pname:
			intent(3, true);
			break;
		// 监控角色
		case R.id.info_epname:
			intent(3, false);
			break;
		// 考勤设置
		case R.id.attend_group:
			// The attendance picker replies with result code 101, which onActivityResult handles.
			Intent i = new Intent(UserInfosActivity.this,
					AttendSettingsActivity.class).putExtra("type", 1);
			this.startActivityForResult(i, 101);
			break;
		case R.id.buttonsave:
			// Validation order: name, user name (create mode only), department not still "无",
			// serial number, and an attendance group other than the prompt text; the first failure
			// shows a toast and stops the save.
			if (TextUtils.isEmpty(name.getText().toString().trim())) {
				ShowToast(getString(R.string.err_msg4));
				return;
			}

			if (creatnew)
				if (TextUtils.isEmpty(uname.getText().toString().trim())) {
					ShowToast("请输入用户名");
					return;
				}

			if (dname.getText().toString().trim().equals("无")) {
				ShowToast("请选择部门");
				return;
			}

			if (TextUtils.isEmpty(number.getText().toString().trim())) {
				ShowToast("请输入序列号");
				return;
			}

			if (attend_group.getText().toString().trim()
					.equals("请选择考勤签到类型")) {
				ShowToast("请选择考勤签到类型");
				return;
			}

			if (!creatnew)
				setJson(setParams2("3"), RCallBack2);
			else
				setJson(setParams1("5"), RCallBack);

			break;

		case R.id.buttondisable:

			// Disabling happens only after the user confirms in the dialog; cancel does nothing.
			MyDialogTool.showCustomDialog(UserInfosActivity.this,
					"是否禁用该用户？", new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {

							getJson();
						}

						@Override
						public void setOnCancelListener() {
							// 暂时不需要其他操作
						}
					});

			break;
		}
	}

	/**
	 * Builds the create-user request: the role is `bean`'s pid, or the default Prv_id when none
	 * was picked, and p_other is always added, even when null. Unlike setParams2 it sends no "eid"
	 * or "state".
	 */
	public RequestParams setParams1(String flag) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("ouid", uid);

		// 当前姓名
		params.addBodyParameter("name", name.getText().toString().trim());
		// The logged-in user's stored "user_id" goes as user_id, and the typed user name goes as
		// name_id.
		params.addBodyParameter("user_id",
				Cfg.loadStr(UserInfosActivity.this, "user_id", ""));
		// 当前用户名
		params.addBodyParameter("name_id", uname.getText().toString().trim());
		// 性别
		if (sex.getSelectedItem().toString().equals("男")) {
			params.addBodyParameter("sex", "0");
		} else
			params.addBodyParameter("sex", "1");
		// 隶属部门
		params.addBodyParameter("did", bean.getDid());
		// 角色名
		if (TextUtils.isEmpty(bean.getPid()))
			params.addBodyParameter("pid", Prv_id);
		else
			params.addBodyParameter("pid", bean.getPid());

		if (bean.getD_other() != null)
			params.addBodyParameter("d_other", bean.getD_other());

		params.addBodyParameter("p_other", bean.getP_other());
		params.addBodyParameter("no", number.getText().toString().trim());

		// Concatenating with "" turns the sid into a string before sending.
		params.addBodyParameter("sid", bean.getSid() + "");
		// Only the two exact labels map to post_priv "0" or "1"; any other text leaves the
		// parameter out.
		if (info_manager.getText().toString().trim().equals("本部门"))
			params.addBodyParameter("post_priv", "0");
		else if (info_manager.getText().toString().trim().equals("全体部门"))
			params.addBodyParameter("post_priv", "1");
		return params;

	}

	/**
	 * 
	 * 封装参数
	 * 
	 * @param flag
	 * @return
	 */
	public RequestParams setParams2(String flag) {
		// 封装参数
		RequestParams params = new RequestParams();

		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("state", "1");
		// 当前姓名
		params.addBodyParameter("name", name.getText().toString().trim());
		params.addBodyParameter("user_id",
				Cfg.loadStr(UserInfosActivity.this, "user_id", ""));
		// 当前用户名
		params.addBodyParameter("name_id", uname.getText().toString().trim());
		// 性别
		if (sex.getSelectedItem().toString().equals("男")) {
			params.addBodyParameter("sex", "0");
		} else
			params.addBodyParameter("sex", "1");
		// 隶属部门
		params.addBodyParameter("did", bean.getDid());
		// 角色名
		params.addBodyParameter("pid", bean.getPid());

		if (bean.getD_other() != null)
			params.addBodyParameter("d_other", bean.getD_other());

		if (bean.getP_other() != null)
			params.addBodyParameter("p_other", bean.getP_other());

		params.addBodyParameter("no", number.getText().toString().trim());

		params.addBodyParameter("sid", bean.getSid());

		if (info_manager.getText().toString().trim().equals("本部门"))
			params.addBodyParameter("post_priv", "0");
		else if (info_manager.getText().toString().trim().equals("全体部门"))
			params.addBodyParameter("post_priv", "1");

		return params;

	}

	/**
	 * 
	 * 封装参数
	 * 
	 * @param flag
	 * @return
	 */
	public RequestParams setParams(String flag) {
		// 封装参数
		RequestParams params = new RequestParams();

		params.addBodyParameter("ouid", uid);
		params.addBodyParameter("eid",
				Cfg.loadStr(getApplicationContext(), "eid", ""));
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("state", "1");

		return params;

	}

	// 跳转
	public void intent(int i, Boolean singleCheck) {
		Intent intent = new Intent(this, ChooseActivity2.class);
		intent.putExtra("flag", i);
		intent.putExtra("singlecheck", singleCheck);

		// Returns without opening anything while the list for the chosen kind has not loaded yet.
		if (i == 2 ? deptbeans == null : actorbeans == null)
			return;
		if (i == 2)
			for (UserDeptBean dbean : deptbeans) {
				dbean.setSelectflag(false);
			}
		else
			for (UserActorBean abean : actorbeans) {
				abean.setSelectflag(false);
			}

		if (i == 2) {
			if (singleCheck) {

				if (!TextUtils.isEmpty(bean.getDid())) {
					for (int k = 0; k < deptbeans.size(); k++) {
						if (bean.getDid().equals(deptbeans.get(k).getDid())) {
							deptbeans.get(k).setSelectflag(true);
						} else
							deptbeans.get(k).setSelectflag(false);
					}
					intent.putExtra("listbean", (Serializable) deptbeans);
				} else
					intent.putExtra("listbean", (Serializable) deptbeans);

			} else {

				// Multi-select marks every list item whose id appears in the comma-joined ids;
				// e.g. d_other "3,7" marks the departments with did 3 and 7 and leaves the rest
				// cleared.
				if (!TextUtils.isEmpty(bean.getD_other())) {
					String[] bumen = bean.getD_other().toString().split(",");
					for (int k = 0; k < deptbeans.size(); k++) {
						for (int j = 0; j < bumen.length; j++) {
							if (bumen[j].equals(deptbeans.get(k).getDid())) {
								deptbeans.get(k).setSelectflag(true);
							}
						}
					}
					intent.putExtra("listbean", (Serializable) deptbeans);
				} else
					intent.putExtra("listbean", (Serializable) deptbeans);
			}
		} else if (i == 3) {
			if (singleCheck) {

				if (!TextUtils.isEmpty(bean.getPid())) {
					for (int k = 0; k < actorbeans.size(); k++) {
						if (bean.getPid().equals(actorbeans.get(k).getPid()))
							actorbeans.get(k).setSelectflag(true);
						else
							actorbeans.get(k).setSelectflag(false);
					}
					intent.putExtra("listbean", (Serializable) actorbeans);
				} else
					intent.putExtra("listbean", (Serializable) actorbeans);

			} else {

				if (!TextUtils.isEmpty(bean.getP_other())) {
					String[] bumen = bean.getP_other().toString().split(",");
					for (int k = 0; k < actorbeans.size(); k++) {
						for (int j = 0; j < bumen.length; j++) {
							if (bumen[j].equals(actorbeans.get(k).getPid())) {
								actorbeans.get(k).setSelectflag(true);
							}
						}
					}
					intent.putExtra("listbean", (Serializable) actorbeans);
				} else
					intent.putExtra("listbean", (Serializable) actorbeans);
			}

		}
		startActivityForResult(intent, 200);
	}

	// 设置Spinner下拉列表
	private void setSpinner(String[] list, Spinner spinner, String msg) {
		adapter = new ArrayAdapter<String>(UserInfosActivity.this,
				android.R.layout.simple_spinner_dropdown_item, list);
		spinner.setAdapter(adapter);
		for (int j = 0; j < list.length; j++) {
			if (list[j].contains(msg)) {
				spinner.setSelection(j);
				break;
			}
		}
	}

	/**
	 * Turns null or empty into "无"; e.g. getName("") gives "无" while any non-empty text is
	 * returned unchanged.
	 */
	private String getName(String string) {
		if (string == null || string.equals(""))
			string = "无";
		return string;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code set by the pickers: 101 attendance group, 201 single
		// department, 202 several departments, 301 single role, 302 several roles.
		switch (resultCode) {

		case 101:
			// A result with an empty title leaves the current group and sid unchanged.
			if (!data.getStringExtra("title").isEmpty()) {
				bean.setSid(data.getStringExtra("sid"));
				bean.setSname(data.getStringExtra("title"));
				attend_group.setText(data.getStringExtra("title"));
			}
			break;
		case 201:
			UserDeptBean dbean = (UserDeptBean) data
					.getSerializableExtra("deptbean");
			bean.setDid(dbean.getDept_id());
			bean.setDname(dbean.getDept_name());

			dname.setText(getName(dbean.getDept_name()));
			break;
		case 202:
			List<UserDeptBean> dbeans = (List<UserDeptBean>) data
					.getSerializableExtra("deptbean");
			if (dbeans != null) {
				str_dept = "";
				str_deptid = "";
				// Joins names and ids in the same order; e.g. departments (3, A) and (7, B) give
				// ids "3,7" and names "A,B", with no comma after the last one.
				for (int j = 0; j < dbeans.size(); j++) {
					str_dept += dbeans.get(j).getDept_name();
					str_deptid += dbeans.get(j).getDept_id();
					if (j < dbeans.size() - 1) {
						str_dept += ",";
						str_deptid += ",";
					}
				}

			}
			bean.setD_other(str_deptid);
			bean.setD_other_name(str_dept);
			// Unlike the role branch, this label is set without getName, so an empty result shows
			// an empty label instead of "无".
			edname.setText(bean.getD_other_name());

			break;
		case 301:
			UserActorBean abean = (UserActorBean) data
					.getSerializableExtra("actorbean");
			bean.setPid(abean.getPriv_id());
			bean.setPname(abean.getPriv_name());
			pname.setText(getName(abean.getPriv_name()));

			break;
		case 302:
			List<UserActorBean> abeans = (List<UserActorBean>) data
					.getSerializableExtra("actorbean");
			if (abeans != null) {
				str_actor = "";
				str_actorid = "";
				for (int j = 0; j < abeans.size(); j++) {
					str_actor += abeans.get(j).getPriv_name();
					str_actorid += abeans.get(j).getPriv_id();
					if (j < abeans.size() - 1) {
						str_actor += ",";
						str_actorid += ",";
					}
				}

			}
			bean.setP_other(str_actorid);
			bean.setP_other_name(str_actor);
			epname.setText(getName(str_actor));

			break;

		}
	}

	/**
	 * 禁用用户
	 */
	private void getJson() {
		BaseService http = new BaseService(UserInfosActivity.this);
		// 封装参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "4");
		params.addBodyParameter("state", "1");
		http.executePostRequest("/app/web/user/a/data.php", params, uid,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.d("user", "禁用列表" + response.result);
						JSONObject object = JSON.parseObject(response.result);
						String val = object.getString("state");

						// State "1" succeeds, sets result 100 and closes the screen; other states
						// show a dialog per code in create mode, or a plain failure toast in edit
						// mode.
						if (val.equals("1")) {
							Toast.makeText(UserInfosActivity.this, "操作成功",
									Toast.LENGTH_SHORT).show();
							setResult(100);
							AppManager.getAppManager().finishActivity(
									UserInfosActivity.this);

						} else if (creatnew) {
							if (val.equals("0"))
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "用户已加入其它企业，无法完成创建",
										getString(R.string.text_right), false);
							else if (val.equals("2"))
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "操作失败",
										getString(R.string.text_right), false);
							else if (val.equals("3"))
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "发送邀请失败",
										getString(R.string.text_right), false);
							else if (val.equals("4"))
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "已达到企业人数上限",
										getString(R.string.text_right), false);
							else if (val.equals("5"))
								MyDialogTool.showSigleDialog(
										UserInfosActivity.this, "邀请出现错误，请联系管理员",
										getString(R.string.text_right), false);
						} else
							Toast.makeText(UserInfosActivity.this, "操作失败",
									Toast.LENGTH_SHORT).show();
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(UserInfosActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();

					}
				});
	}

	/**
	 * Flag "6" on the attendance endpoint returns the attendance groups; only create mode uses
	 * them, taking the first group as the default sid and title.
	 */
	private void getData() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", 6 + "");
		httpUtils.executePostRequest("/app/web/attend/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ShowToast(getString(R.string.err_msg_upload));
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {

						// An empty list makes get(0) throw, and the catch reports that there are
						// no groups; a parse failure lands in the same place.
						try {
							List<AttendSettingListBean> mList = JSON
									.parseArray(data.result,
											AttendSettingListBean.class);
							if (creatnew) {
								attend_group.setText(mList.get(0).getTitle());
								bean.setSid(mList.get(0).getSid());
								bean.setSname(mList.get(0).getTitle());
							}

						} catch (Exception e) {
							ShowToast("当前无分组");
						}

					}
				});

	}

	/**
	 * Flag "2" on the get endpoint loads the department list that intent() needs for the
	 * department pickers.
	 */
	public void setdname() {
		BaseService httpUtils = new BaseService(UserInfosActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "2");

		httpUtils.executePostRequest("/app/web/get/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("result", "结果" + response.result);
						deptbeans = JSON.parseArray(response.result,
								UserDeptBean.class);

					}

				});
	}

	/**
	 * Flag "3" loads the role list; in create mode the last role becomes the default role label
	 * and Prv_id, and the progress dialog is closed here.
	 */
	public void setrole() {

		BaseService httpUtils = new BaseService(UserInfosActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");

		httpUtils.executePostRequest("/app/web/get/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						dialog.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.e("人员列表", response.result);
						actorbeans = JSON.parseArray(response.result,
								UserActorBean.class);

						if (creatnew) {
							pname.setText(actorbeans.get(actorbeans.size() - 1)
									.getPriv_name());
							Prv_id = actorbeans.get(actorbeans.size() - 1)
									.getPriv_id();
						}

						dialog.closeProgressDialog();
					}

				});

	}

}
