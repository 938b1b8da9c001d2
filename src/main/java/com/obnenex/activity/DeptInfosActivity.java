/*
 * Edits one department or creates a new one, chosen by the isNew extra. For an edit it loads the
 * record by did and fills the form. The parent is picked in ChooseActivity2 from a list fetched by
 * setdname, and the pick comes back with result code 201 into d_parent and the updept label.
 * Saving posts the form to the same edit endpoint with flag 3 for new or 2 for edit, and on state
 * ok returns result code 100 so the list screen reloads. Loading, choosing and saving all share
 * d_parent, where "无" stands for no parent.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门基本信息
 */
public class DeptInfosActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private TextView right;
    private TextView updept;
    private EditText num;
    private EditText name;
    private EditText phone;
    private EditText fax;
    private EditText address;
    /**
     * Parent id to save. "无" means none and is also the id of the "无" option added in setdname, so
     * picking that option, or never setting a parent, sends "无" as parent.
     */
    private String d_parent = "无";
    /**
     * True for a new department; read once from the isNew extra, which defaults to false when
     * absent.
     */
    private Boolean boolean1;
    /**
     * Set only when editing; stays null for new departments, where onClick passes an empty did to
     * setJson.
     */
    private String did;
    /**
     * Parent candidates from the last setdname call; intent passes this list to the chooser and
     * marks the current parent in it.
     */
    private List<UserDeptBean> deptbeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_infos);

        boolean1 = getIntent().getBooleanExtra("isNew", false);

        initView();
        if (boolean1 == true) {

            title.setText("新建部门");
        } else {
            // Only an edit loads existing data from the server.
            did = getIntent().getStringExtra("did");
            title.setText("部门编辑");
            getJson();
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.textTitleName);
        right = (TextView) findViewById(R.id.textTitleRight);
        right.setText("保存");
        right.setOnClickListener(this);
        num = (EditText) findViewById(R.id.tv_dept_num);
        name = (EditText) findViewById(R.id.tv_dept_name);
        phone = (EditText) findViewById(R.id.tv_dept_phone);
        fax = (EditText) findViewById(R.id.tv_dept_fax);
        address = (EditText) findViewById(R.id.tv_dept_address);
        updept = (TextView) findViewById(R.id.tv_dept_updept);
        updept.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dept_updept: {
                // Each tap fetches the candidate list again before the chooser opens.
                setdname();
            }
            break;
            case R.id.textTitleRight:
                // An empty name blocks saving here; the number is checked later in setJson.
                if (!name.getText().toString().equals("")) {
                    if (boolean1 == true) {

                        setJson("3", "", d_parent);
                    } else {
                        //boolean1为false是编辑
                        setJson("2", did, d_parent);
                    }

                } else
                    ShowToast("部门名称不能为空");


                break;


        }

    }

    //从ChooseActivity2返回选中的上级部门
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 201 is handled, whatever the request code; any other code leaves
        // d_parent and the label unchanged and does not touch data.
        switch (resultCode) {
            case 201: {
                // Expects a UserDeptBean under the deptbean extra whenever the result code is 201.
                UserDeptBean deptbean = (UserDeptBean) data.getSerializableExtra("deptbean");
                d_parent = deptbean.getDept_id();
                updept.setText(deptbean.getDept_name());

            }
            break;
            default:
                break;
        }
    }

    public void setdname() {
        BaseService httpUtils = new BaseService(this);

        RequestParams params = new RequestParams();
        // flag 2 on this endpoint answers with a JSON array that fastjson maps onto UserDeptBean.
        params.addBodyParameter("flag", "2");
        httpUtils.executePostRequest("/app/web/get/a/data.php", params,
                new RequestCallBack<String>() {


                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        deptbeans = JSON.parseArray(arg0.result,
                                UserDeptBean.class);

                        // Drops entries whose dept_name equals the name field, ignoring case, so
                        // the current name is not offered; i-- rechecks the element that shifts
                        // into the removed slot.
                        for (int i = 0; i < deptbeans.size(); i++) {
                            if (deptbeans.get(i).getDept_name().toString()
                                    .equalsIgnoreCase(name.getText().toString())) {
                                deptbeans.remove(i);
                                i--;
                            }
                        }
                        // Adds a "无" option whose id equals the default d_parent, so picking it
                        // resets the parent to none.
                        UserDeptBean deptbean = new UserDeptBean();
                        deptbean.setDept_name("无");
                        deptbean.setDept_id("无");
                        deptbean.setDname("无");

                        deptbeans.add(deptbean);
                        // Removes the element just before the appended option, the last one from
                        // the server; for example [X, Y] becomes [X, Y, 无] and then [X, 无].
                        deptbeans.remove(deptbeans.size() - 2);

                        intent();
                    }
                });
    }

    public void intent() {
        Intent intent = new Intent(this,
                ChooseActivity2.class);

        // Passes flag 2 and single selection to ChooseActivity2; its pick is expected back with
        // result code 201.
        intent.putExtra("flag", 2);
        intent.putExtra("singlecheck", true);
        intent.putExtra("listbean", (Serializable) deptbeans);
        // Marks the entry whose dept_id equals d_parent; with the default "无", the appended option
        // is the one marked.
        for (int i = 0; i < deptbeans.size(); i++) {
            if (deptbeans.get(i).getDept_id().equals(d_parent)) {

                deptbeans.get(i).setSelectflag(true);

            }
        }
        startActivityForResult(intent, 200);
    }


    /**
     * 获得intent传送来的部门信息 然后显示
     */
    void getJson() {

        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", did);
        // flag 1 asks the edit endpoint for one department's fields by did.
        params.addBodyParameter("flag", "1");
        httpUtils.executePostRequest("/app/web/dept/a/edit.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.d("dept", arg0.result);
                        try {
                            JSONObject jsondept = new JSONObject(arg0.result);
                            // Fields are filled in order, so a missing key throws partway: earlier
                            // fields stay set and later ones stay unfilled, and the failure toast
                            // shows.
                            num.setText(jsondept.getString("no"));
                            name.setText(jsondept.getString("name"));
                            // A parent of "" or "0" means top level: the label shows "无" and
                            // d_parent keeps its current value, "无" on first load.
                            if (jsondept.getString("parent").equals("") || jsondept.getString("parent").equals("0")) {
                                updept.setText("无");
                            } else {
                                updept.setText(jsondept.getString("p_dname"));
                                d_parent = jsondept.getString("parent");
                            }
                            phone.setText(jsondept.getString("tel"));
                            fax.setText(jsondept.getString("fax"));
                            address.setText(jsondept.getString("addr"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast("加载失败");
                        }

                        dialog.closeProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(DeptInfosActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /*
     * 上传编辑内容
	 */

    void setJson(final String falg, String did, String parent) {

        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        // did is empty for a new department and the loaded id for an edit, as chosen in onClick.
        params.addBodyParameter("did", did);
        params.addBodyParameter("flag", falg);
        // Only the length of the untrimmed number text is checked, and it must be exactly three
        // characters; otherwise nothing is sent. The value sent is trimmed.
        if (num.getText().toString().length() != 3) {
            ShowToast("部门序号必须为三位数字");
        } else {
            params.addBodyParameter("no", num.getText().toString().trim());
            params.addBodyParameter("name", name.getText().toString().trim());
            params.addBodyParameter("parent", parent);
            params.addBodyParameter("tel", phone.getText().toString().trim());
            params.addBodyParameter("fax", fax.getText().toString().trim());
            params.addBodyParameter("addr", address.getText().toString().trim());

            httpUtils.executePostRequest("/app/web/dept/a/edit.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            dialog.showProgressDialog();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {

                            try {
                                JSONObject jsonobject = new JSONObject(arg0.result);
                                // state ok sets result 100 so DeptActivity reloads, then closes
                                // this screen through AppManager; exist and err only show a
                                // message and leave the form open.
                                if (jsonobject.getString("state").equals("ok")) {

                                    ShowToast("保存成功");
                                    Intent intent = new Intent();

                                    setResult(100, intent);
                                    AppManager.getAppManager()
                                            .finishActivity();
                                } else if (jsonobject.getString("state").equals("exist")) {
                                    dialog.closeProgressDialog();
                                    ShowToast("同一级部门下该部门已存在");
                                } else if (jsonobject.getString("state").equals("err")) {

                                    ShowToast("此部门信息已存在");
                                } else {
                                    ShowToast("保存失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ShowToast("保存失败");
                            }

                            // Closes the progress dialog on every parsed outcome, including after
                            // a JSON error.
                            dialog.closeProgressDialog();
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            dialog.closeProgressDialog();
                            Toast.makeText(DeptInfosActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
