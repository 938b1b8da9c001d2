/*
 * Shows the department list: it posts flag getDeptList, flattens the nested JSON tree the server
 * returns into deptlists with getDept, and gives that list to a new DeptAdapter. The adapter calls
 * onItemClick with a department did as tag. That either opens DeptInfosActivity for editing or,
 * after confirmation, posts a delete request. Creating, editing and deleting all end in a new
 * getJson call: directly after a delete, or through onActivityResult when the editor returns
 * result code 100. The progress dialog comes from BaseActivity; each request opens it in onStart
 * and closes it on its success and failure paths.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.DeptAdapter;
import com.obnenex.bean.DeptBean;
import com.obnenex.bean.UserDept2Bean;
import com.obnenex.internface.UserInterface;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门管理
 *
 */

public class DeptActivity extends BaseActivity implements UserInterface {

    private ListView mListView;
    private TextView title;
    private TextView right;
    /**
     * Replaced with a new adapter on every load by notifyData rather than refilled in place.
     */
    private DeptAdapter<UserDept2Bean> mAdapter;

    /**
     * getDept appends to this field and returns it, so it is shared state; it must be cleared
     * before each parse, or old entries would stay and the running ids would keep growing.
     */
    private List<UserDept2Bean> deptlists = new ArrayList<>();//递归得到的所有部门

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initView();
        getJson();
    }

    //从DeptInfosActivity保存返回后刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DeptInfosActivity sets result code 100 only after the server answers state ok; leaving
        // the editor any other way gives a different code and skips the reload.
        if (resultCode == 100) {
            getJson();
        }
    }

    /**
     * Sets up the shared title bar: fixed title text, with the right-hand text turned into the
     * create action.
     */
    void initView() {
        mListView = (ListView) findViewById(R.id.lv_favadd_listview);
        title = (TextView) findViewById(R.id.textTitleName);
        title.setText("部门管理");
        right = (TextView) findViewById(R.id.textTitleRight);
        right.setText("新建");
        // The create button shows only when the saved is_p value is exactly "1"; a missing key
        // falls back to "0" and hides it.
        if (Cfg.loadStr(this, "is_p", "0").equals("1"))
            right.setVisibility(View.VISIBLE);
        else
            right.setVisibility(View.GONE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeptActivity.this,
                        DeptInfosActivity.class);
                // isNew true makes the editor save with flag 3 and an empty did; on return only
                // the result code is checked, not request code 100.
                intent.putExtra("isNew", true);
                startActivityForResult(intent, 100);
            }
        });

    }

    /**
     * Called on create, after a delete and after a save in the editor; every call rebuilds the
     * whole list.
     */
    public void getJson()//得到所有的父级UserDept2bean
    {

        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "getDeptList");
        httpUtils.executePostRequest("/app/web/user/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(DeptActivity.this,
                                R.string.err_msg_upload, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.d("user", arg0.result);// arg0.result 是返回的字符串
                        try {
                            // A body that is not a JSON array throws here, before the clear, so
                            // the previous list stays shown; the list view is still made visible
                            // and the dialog closed below.
                            JSONArray jsonArray = new JSONArray(arg0.result);
                            deptlists.clear();
                            // getDept fills and returns this same field, so the reference does not
                            // change; 0 is the parent value given to top-level departments.
                            deptlists = getDept(jsonArray, 0);
                            notifyData(deptlists);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mListView.setVisibility(View.VISIBLE);
                        dialog.closeProgressDialog();
                    }

                });
    }

    //设置适配器显示递归后的数据
    void notifyData(List<UserDept2Bean> deptlists) {
        try {
            // The adapter constructor declares the two reflective exceptions caught below; the
            // activity is passed as the UserInterface that receives row clicks.
            mAdapter = new DeptAdapter<UserDept2Bean>(mListView,
                    this, deptlists, 10, this);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归解析部门树
     */
    private List<UserDept2Bean> getDept(JSONArray jsonArray, int level) {
        // Keeps the parent value this call was given, because a child branch changes level.
        int levelinit = level;
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject jsondept = jsonArray.getJSONObject(i);
                // getString throws when dname, did or detele is missing; the catch below then
                // skips that element and its children, and the loop goes on with the next sibling.
                String dname = jsondept.getString("dname");
                String did = jsondept.getString("did");
                String detele = jsondept.getString("detele");
                // Entries with this name are left out of the list, but their children are still
                // parsed below.
                if (!dname.equals("离职人员或外部人员")) {
                    DeptBean deptBean = new DeptBean();
                    deptBean.setDid(did);
                    deptBean.setDname(dname);
                    deptBean.setDetele(detele);
                    // Example: [A with child [B], C] from level 0 gives A (1, 0), B (2, 1), C (3,
                    // 0); if A had the left-out name, B would be (1, 0) and C (2, 0).
                    UserDept2Bean userDept2bean_new = new UserDept2Bean(
                            deptlists.size() + 1, level, deptBean);
                    deptlists.add(userDept2bean_new);
                }

                // The entry just added has id deptlists.size(), so its children are parsed with
                // that as their parent id; a left-out entry's children take its own parent. Level
                // is then restored for the next sibling.
                level = dname.equals("离职人员或外部人员") ? levelinit : deptlists.size();
                if (jsondept.has("child")) {
                    JSONArray jsonArray_child = jsondept.getJSONArray("child");
                    getDept(jsonArray_child, level);
                }
                level = levelinit;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the shared field, not a new list, so recursive calls can ignore the return
        // value.
        return deptlists;
    }

    @Override
    public void onItemClick(int itemId, final String tag) {
        // tag is the did the adapter attached to the clicked row; it becomes the did extra or the
        // id to delete.
        switch (itemId) {
            case R.id.id_dept_tv1: {
                Intent intent = new Intent(this, DeptInfosActivity.class);
                intent.putExtra("did", tag);
                intent.putExtra("isNew", false);
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.id_dept_tv2: {
                // The delete request is sent only from the confirm callback; cancelling does
                // nothing.
                MyDialogTool
                        .showCustomDialog(
                                this,
                                "确认要删除该部门吗?这件同时删除所有下级部门并将部门下的用户转移到“未指定部门”分类下，是否删除?",
                                new MyDialogTool.DialogCallBack() {
                                    @Override
                                    public void setOnConfrimListener() {
                                        DeletDept(tag);
                                    }

                                    @Override
                                    public void setOnCancelListener() {
                                    }
                                });
            }
            break;

            default:
                break;
        }

    }

    /**
     * Posts the deletion of the department with this did; on success the list reloads, and any
     * other state only shows a toast.
     */
    void DeletDept(String did) {
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", did);
        // flag 4 on the endpoint that DeptInfosActivity uses with flags 1, 2 and 3 selects
        // deletion.
        params.addBodyParameter("flag", "4");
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
                            // state is read as an Object and compared with a String, so only the
                            // string "ok" counts as success; a missing key throws and ends without
                            // any toast.
                            Object delet = jsonobject.get("state");
                            if (delet.equals("ok")) {
                                Toast.makeText(DeptActivity.this, "删除成功",
                                        Toast.LENGTH_SHORT).show();
                                // Reloads the whole tree from the server instead of removing the
                                // row locally.
                                getJson();
                            } else {
                                Toast.makeText(DeptActivity.this, "未删除成功",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.closeProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.closeProgressDialog();
                        Toast.makeText(DeptActivity.this, getString(R.string.err_msg_upload), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
