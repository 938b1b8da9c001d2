/*
 * Shows the company's department and staff tree as a list. On creation the fragment binds its
 * views and posts a request; getDept then flattens the JSON array reply into a list of rows, each
 * linked to its parent, for SimpleTreeAdapter. getDept appends into the shared deptlists field, so
 * onCreateView must create that list before getJson runs. A failed or unparsable reply hides the
 * list and shows a no-data view that retries on tap. Tapping a staff row opens that person's card.
 */
package com.obnenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnenex.R;
import com.obnenex.activity.MineInviteActivity;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.adapter.SimpleTreeAdapter;
import com.obnenex.bean.DeptBean;
import com.obnenex.bean.UserDept2Bean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.view.tree.Node;
import com.obnenex.view.tree.TreeListViewAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameFragment extends Fragment {
    private View view;
    private ListView listView;

    private TextView compName;
    private View topView;

    /**
     * Flat tree rows in display order. Each row's id is its 1-based position, and its parent id
     * points at an earlier department row, or is 0 at the top level.
     */
    private List<UserDept2Bean> deptlists;
    private ProgressBar mProgressBar;
    private TextView nodata;
    private SimpleTreeAdapter<UserDept2Bean> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_comm_frame, container, false);
        // Must exist before getJson runs, because getDept appends into this field rather than
        // building a list of its own.
        deptlists = new ArrayList<>();
        initTop();
        getJson();
        return view;
    }

    public void initTop() {
        compName = (TextView) view.findViewById(R.id.tv_frame_compName);
        // The company name comes from the stored ename setting and is empty if none was saved.
        compName.setText(Cfg.loadStr(getActivity(), "ename", ""));
        listView = (ListView) view.findViewById(R.id.lv_frame_listView1);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        nodata = (TextView) view.findViewById(R.id.tv_nodata);
        // The no-data view is only shown after a failed or unparsable reply. Tapping it brings
        // back the spinner and sends the same request again.
        nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                getJson();
            }
        });

        //添加底部(按钮)view
        topView = View.inflate(getActivity(), R.layout.item_fav_list_bottom, null);
        // The footer is only built here. onSuccess attaches it to the list, and only for users
        // whose stored is_p value is "1".
        TextView TView = (TextView) topView.findViewById(R.id.add_new_app);
        TView.setText(R.string.invite_colleague);
        TView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MineInviteActivity.class);
                startActivity(intent);
            }
        });

    }

    public void getJson() {
        BaseService httpUtils = new BaseService(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "1");
        // The reply is read as a JSON array of departments, each with a dname and optional user
        // and child arrays.
        httpUtils.executePostRequest("/app/web/communication/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure there is no list to show, so only the no-data view remains, and it
                // retries on tap.
                mProgressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("framgent", responseInfo.result);
                try {
                    // Starting at parent id 0 gives top-level departments no parent row. Any
                    // exception in this block, including a reply that is not a JSON array, goes to
                    // the catch below and shows the no-data view.
                    deptlists = getDept(new JSONArray(responseInfo.result), 0);
                    mAdapter = new SimpleTreeAdapter<>(listView, getActivity(), deptlists, 10);
                    mAdapter.setOnTreeNodeClickListener(onTreeNodeClickListener);
                    // Users whose stored is_p value is not "1" see the tree without the invite
                    // footer.
                    if (Cfg.loadStr(getActivity(), "is_p", "").equals("1")) {
                        listView.addFooterView(topView);
                    }
                    listView.setAdapter(mAdapter);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    mProgressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                    return;
                }
                // Only reached when parsing and binding succeeded, because the catch returns
                // early.
                mProgressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    TreeListViewAdapter.OnTreeNodeClickListener onTreeNodeClickListener = new TreeListViewAdapter.OnTreeNodeClickListener() {

        @Override
        public void onClick(Node node, int position) {
            // Each node's name holds the DeptBean built in getDept. Only staff rows get setUid
            // there; department rows are built without it, so the uid check is what decides
            // whether a tap opens a card.
            DeptBean deptBean = (DeptBean) node.getName();
            if (deptBean.getUid() != null) {
                Intent intent = new Intent(getActivity(), MyCardActivity.class);
                intent.putExtra("uid", deptBean.getUid());
                intent.putExtra("name", deptBean.getDname());
                intent.putExtra("iflag", 1);
                getActivity().startActivity(intent);
            }
        }

    };

    /**
     * Flattens the tree depth-first. Each department is appended with the given parent id, its
     * staff follow with the department's own id as parent, and then its child array recurses with
     * that id. Example: [A{user:[u1,u2],child:[B]}, C] gives rows (id,parent) A(1,0), u1(2,1),
     * u2(3,1), B(4,1), C(5,0).
     */
    private List<UserDept2Bean> getDept(JSONArray array, int index) {
        int level = index;
        // userlevel keeps the incoming parent id so it can be restored after each department
        // changes level.
        int userlevel = level;

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                String dname = object.getString("dname");
                DeptBean bean = new DeptBean();
                // A department with this exact name is dropped together with its staff and
                // children, and takes no id.
                if (dname.equals("离职人员或外部人员")) {// 不显示离职人员信息
                    continue;
                }
                bean.setDname(dname);

                // size + 1 equals this row's 1-based position, so ids stay unique and increasing
                // through the recursion.
                deptlists.add(new UserDept2Bean(deptlists.size() + 1, level, bean));
                // level now holds the id of the department just added, which is the parent for its
                // staff and child departments.
                level = deptlists.size();
                // optJSONArray returns null when user is missing or not an array, so departments
                // without staff skip this block.
                if (object.optJSONArray("user") != null) {
                    // 加入人员数据
                    JSONArray array1 = object.getJSONArray("user");
                    for (int j = 0; j < array1.length(); j++) {
                        try {
                            JSONObject ccObject = array1.getJSONObject(j);
                            DeptBean deBean = new DeptBean();
                            deBean.setDname(ccObject.getString("name"));
                            deBean.setUid(ccObject.getString("uid"));
                            deBean.setAvatar(ccObject.getString("avatar"));
                            deptlists.add(new UserDept2Bean(deptlists.size() + 1,
                                    level, deBean));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 加入部门数据
                if (object.has("child")) {
                    // The recursive call appends into deptlists directly, and it returns that same
                    // list, so its return value can be ignored.
                    getDept(object.getJSONArray("child"), level);
                }
                // Restores the incoming parent id so the next sibling is attached to the same
                // parent, not to this department.
                level = userlevel;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deptlists;
    }


}
