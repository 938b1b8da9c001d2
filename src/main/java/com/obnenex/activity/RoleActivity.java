/*
 * Shows the list of roles fetched from a server endpoint and lets the user add roles, view a
 * role's members and delete roles. Every request posts to the same path, with a flag parameter
 * that picks the operation: 5 lists, 2 deletes and 6 fetches member names. The listRole field is
 * the shared row store. getJsonData appends parsed rows to it, the adapter is handed that same
 * list, and the delete and detail requests read priv_id, pname and count from it by position.
 * After a change the list is cleared and refetched, either when a delete succeeds or when a
 * started activity returns RESULT_OK.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.RoleAdapter;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 角色管理
 *              </p>
 */
@SuppressLint("InflateParams")
public class RoleActivity extends BaseActivity {

    private TextView     textTitleName;
    private TextView     textTitleRight;
    private ListView     listview;
    private BaseService  baseService;
    /**
     * Holds the raw names string from the most recent detail response before it is passed to
     * RoleDetailActivity.
     */
    private String       roleData;
    private RoleAdapter  adapter;
    /**
     * Rows keyed by priv_id, pname, count, pno and delete; rows are only appended, so it must be
     * cleared before every reload.
     */
    private List<Map<String, Object>> listRole = new ArrayList<Map<String, Object>>();
    /**
     * The row being built in getJsonData; after parsing it still points at the last row added.
     */
    private Map<String, Object> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_manage);
        init();
        // Created before setRoleList runs, because that method uses it straight away to send its
        // request.
        baseService = new BaseService(this);
        setRoleList();
    }

    @SuppressLint("NewApi")
    public void init() {
        textTitleName= (TextView) findViewById(R.id.textTitleName);
        textTitleName.setText("角色管理");
        textTitleRight = (TextView) findViewById(R.id.textTitleRight);
        textTitleRight.setBackgroundResource(R.drawable.ic_title_add);
        listview = (ListView) findViewById(R.id.listViewRole);
        textTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RoleActivity.this, RoleAddActivity.class);
                // eflag 1 opens RoleAddActivity in create mode; request code 0 lets
                // onActivityResult see its result.
                intent.putExtra("eflag", 1);
                startActivityForResult(intent, 0);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a RESULT_OK from the add screen (request 0) or the detail
        // screen (request 1) triggers the same reload.
        switch (resultCode) {
            case RESULT_OK:
                // Clearing is needed because getJsonData appends; without it each reload would
                // duplicate every existing row.
                listRole.clear();
                setRoleList();
                break;
    
            default:
                break;
        }
    }

    public void setRoleList() {
        RequestParams params = new RequestParams();
        // flag 5 asks the endpoint for the full role list.
        params.addBodyParameter("flag", "5");
        baseService.executePostRequest("/app/web/priv/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.closeProgressDialog();
                        Toast.makeText(RoleActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.closeProgressDialog();
                        // A null or empty body keeps whatever adapter is already set and only
                        // shows a message.
                        if (null!=responseInfo.result && responseInfo.result.length() > 0) {
                            // A new adapter is created on each successful load and given the
                            // listRole list that getJsonData fills and returns.
                            adapter = new RoleAdapter(RoleActivity.this,getJsonData(responseInfo.result),roleDataItemCallBack);
                            listview.setAdapter(adapter);
                        }else {
                            Toast.makeText(RoleActivity.this, "未获取到数据", Toast.LENGTH_SHORT).show();
                        }
                        
                    }
                });
    }
    
    public void emphasisDeleteData(final int position){
        RequestParams params = new RequestParams();
        // flag 2 with pid deletes the role; position indexes listRole, so it must refer to a row
        // that is currently loaded.
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("pid", listRole.get(position).get("priv_id").toString());
        baseService.executePostRequest("/app/web/priv/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.closeProgressDialog();
                        Toast.makeText(RoleActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.closeProgressDialog();
                        // The reply body is not inspected, so any successful HTTP response counts
                        // as a delete. The refetch is asynchronous, and the new adapter is only
                        // set later in setRoleList's own success callback.
                        listRole.clear();
                        setRoleList();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Expects a JSON array of objects that each hold priv_id, pname, count, pno and delete as
     * strings. If parsing throws partway, the rows already added are kept, a parse error message is
     * shown and the list is returned.
     */
    public List<Map<String, Object>> getJsonData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);
                // A fresh map for each array element, so rows never share entries.
                map = new HashMap<String, Object>();
                map.put("priv_id", objJson.getString("priv_id"));
                map.put("pname", objJson.getString("pname"));
                map.put("count", objJson.getString("count"));
                map.put("pno", objJson.getString("pno"));
                map.put("delete", objJson.getString("delete"));
                // Rows are appended to the shared list; for example, two JSON objects add two rows
                // after whatever is already there.
                listRole.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(RoleActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
        }

        return listRole;
    }

    public void detailsData(final int position){
        RequestParams params = new RequestParams();
        // flag 6 requests the member names of the role at this position.
        params.addBodyParameter("flag", "6");
        params.addBodyParameter("pid", listRole.get(position).get("priv_id").toString());
        baseService.executePostRequest("/app/web/priv/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        dialog.showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.closeProgressDialog();

                        try {
                            // An empty result opens nothing and shows no message; a body without
                            // "names" shows a parse error message.
                            if (null!=responseInfo.result && responseInfo.result.length() > 0) {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // The names value is passed on as one unsplit string;
                                // RoleDetailActivity splits it on commas.
                                roleData = jsonObject.getString("names");
                                Intent intent=new Intent(RoleActivity.this, RoleDetailActivity.class);
                                intent.putExtra("roleData",roleData);
                                // The title combines the row's pname and count; for example, pname
                                // "Admin" and count "3" give "Admin(共3)人".
                                intent.putExtra("titlename",listRole.get(position).get("pname").toString()+"(共"+listRole.get(position).get("count").toString()+")"+"人");
                                // Request code 1; the list reloads afterwards only if the detail
                                // screen returns RESULT_OK.
                                startActivityForResult(intent, 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RoleActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.closeProgressDialog();
                        Toast.makeText(RoleActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 接口回调
     */
    RoleAdapter.RoleDataItemCallBack roleDataItemCallBack = new RoleAdapter.RoleDataItemCallBack() {
        // Returns the constant 0 whatever the row.
        @Override
        public int getEditPosition() {
            
            return 0;
        }

        @Override
        public void getEditDataCB(int position) {
            // The adapter's edit action opens the role's member list rather than an edit form.
            detailsData(position);
        }

        @Override
        public void getDeletePosition(final int position) {
            MyDialogTool.showCustomDialog(RoleActivity.this, "确认删除？", new MyDialogTool.DialogCallBack() {
                
                @Override
                public void setOnConfrimListener() {
                    // Deletion runs only after the user confirms; cancelling leaves the list
                    // untouched.
                    emphasisDeleteData(position);
                }
                
                @Override
                public void setOnCancelListener() {
                   
                }
            });
        }
    };
}
