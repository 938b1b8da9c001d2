/*
 * Lists the current user's tasks. A view built once holds a task list and an empty-state layout,
 * and getTask posts the stored uid and binds a fresh adapter to each reply. Requests run when the
 * view is first built, on every onResume and on pull-to-refresh through onRefresh, so the first
 * display requests twice. Tapping a row opens the task's detail screen unless its tid is the
 * string "null". Page analytics start in onResume and end in onPause under one shared page name.
 */
package com.obnenex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obnenex.R;
import com.obnenex.activity.MyTaskDetailActivity;
import com.obnenex.adapter.TodayTaskAdapter;
import com.obnenex.bean.TaskBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private View view;
    private MyListView mlv_task;
    private TodayTaskAdapter TTAdapter;
    private LinearLayout empty;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. Later onCreateView calls
        // reuse it with whatever list and visibility it already has.
        if (view == null) {
            view = inflater.inflate(R.layout.item_today_vp, null);
            initView();// 初始化
            setData();// 设置数据
        }

        // 缓存的view需要判断是否已经被加过parent，只需要将view从父布局移除，再加载就可以了
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, in addition to the fetch from setData on first creation.
        getTask();//数据
        // The page name passed to start and end must match.
        MobclickAgent.onPageStart("Today1Fragment");//友盟统计模块
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Today1Fragment");// 友盟统计模块
    }

    /**
     * 设置数据
     */
    private void setData() {
        // The click listener is set before the first fetch, so rows respond as soon as an adapter
        // is bound.
        mlv_task.setOnItemClickListener(clickListener);
        getTask();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        empty = (LinearLayout) view.findViewById(R.id.ll_todayempty);
        mlv_task = (MyListView) view.findViewById(R.id.mlv_myWorks);
    }

    PullToRefreshBase.OnRefreshListener<View> freshListener = new PullToRefreshBase.OnRefreshListener<View>() {
        @Override
        public void onRefresh(PullToRefreshBase<View> refreshView) {
            getTask();
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-to-refresh reruns the full request; there is no paging.
        getTask();
    }

    private void getTask() {
        BaseService httpUtils = new BaseService(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "0");
        // The uid comes from stored settings, and an empty string is sent if none was saved.
        params.addBodyParameter("uid", Cfg.loadStr(getActivity(), "uid", ""));
        httpUtils.executePostRequest(
                "/app/web/task/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d("task", responseInfo.result);
                        try {
                            // org.json parses first, so a reply that is not a JSON array throws
                            // JSONException and leaves the screen unchanged. The array is then
                            // serialized again so fastjson can map each object to a TaskBean.
                            JSONArray array = new JSONArray(responseInfo.result);
                            List<TaskBean> beans = JSON.parseArray(array.toString(), TaskBean.class);
                            // A new adapter is bound on every reply, so rows from an earlier fetch
                            // are replaced rather than added to.
                            TTAdapter = new TodayTaskAdapter(getActivity());
                            mlv_task.setAdapter(TTAdapter);
                            // A non-empty reply shows the list and hides the empty layout; an
                            // empty array does the opposite.
                            if (beans.size() != 0) {
                                TTAdapter.setList(beans);
                                TTAdapter.notifyDataSetChanged();
                                mlv_task.setVisibility(View.VISIBLE);
                                empty.setVisibility(View.GONE);
                            } else if (beans.size() == 0) {
                                mlv_task.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On a network failure a list already on screen stays visible. The empty
                        // layout is only shown when the list was already hidden.
                        if (mlv_task.getVisibility() == View.GONE)
                            empty.setVisibility(View.VISIBLE);
                    }

                });
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long arg3) {
            // Rows whose tid is the literal text "null" open nothing.
            TaskBean bean = (TaskBean) parent.getItemAtPosition(position);
            if (!bean.getTid().equals("null")) {
                Intent intent = new Intent(getActivity(), MyTaskDetailActivity.class);
                intent.putExtra("tid", bean.getTid());
                startActivity(intent);
            }
        }
    };
}
