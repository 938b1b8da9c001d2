/*
 * Lists completed tasks with the same layout and adapter as the task list. getTask posts flag 0
 * and aflag 1 and binds a fresh adapter to each reply. The view is built once and reused across
 * onCreateView calls. Requests run on first build, on every onResume and on pull-to-refresh, so
 * the first display fetches twice. An empty reply shows the empty layout with its message replaced
 * by a no-completed-tasks text. Tapping a row opens task details unless its tid is the string
 * "null".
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obnenex.R;
import com.obnenex.activity.MyTaskDetailActivity;
import com.obnenex.adapter.TodayTaskAdapter;
import com.obnenex.bean.TaskBean;
import com.obnenex.utils.BaseService;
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

public class TaskOverFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private View view;
    private MyListView mlv_task;
    private TodayTaskAdapter TTAdapter;
    private LinearLayout empty;
    private TextView tv_today_empty;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once per instance; later calls return the same view
        // in its current state.
        if (view == null) {
            view = inflater.inflate(R.layout.item_today_vp, null);
            initView(); // 初始化
            setData(); // 设置数据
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
        // Runs on every resume, in addition to the fetch from setData when the view is first
        // built.
        getTask();//数据
        // Uses its own page name. Start and end must use the same string.
        MobclickAgent.onPageStart("TaskOverFragment");//友盟统计模块
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TaskOverFragment");// 友盟统计模块
    }

    /**
     * 设置数据
     */
    private void setData() {
        // The click listener is attached before the first fetch, so rows respond as soon as an
        // adapter arrives.
        mlv_task.setOnItemClickListener(clickListener);
        getTask();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        empty = (LinearLayout) view.findViewById(R.id.ll_todayempty);
        tv_today_empty = (TextView) view.findViewById(R.id.tv_today_empty);
        // The shared layout's default empty text is replaced so this page's empty state refers to
        // completed tasks.
        tv_today_empty.setText("当前无已完成的任务");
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
        // Pull-to-refresh repeats the whole request; nothing is paged.
        getTask();
    }

    private void getTask() {
        BaseService httpUtils = new BaseService(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "0");
        // Unlike the task list, no uid is sent, and aflag=1 is the only extra parameter.
        params.addBodyParameter("aflag", "1");
        httpUtils.executePostRequest(
                "/app/web/task/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.d("task", responseInfo.result);
                        try {
                            // A reply that is not a JSON array throws JSONException here and
                            // leaves the list as it was. Otherwise the array is serialized again
                            // for fastjson to map into TaskBean objects.
                            JSONArray array = new JSONArray(responseInfo.result);
                            List<TaskBean> beans = JSON.parseArray(array
                                    .toString(), TaskBean.class);

                            // A fresh adapter per reply means earlier rows are never mixed with
                            // new ones.
                            TTAdapter = new TodayTaskAdapter(getActivity());
                            mlv_task.setAdapter(TTAdapter);
                            // A non-empty result shows the list and hides the empty layout, and an
                            // empty array does the reverse.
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
                        // Network failure keeps a visible list as it is and only shows the empty
                        // layout when the list is already hidden.
                        if (mlv_task.getVisibility() == View.GONE)
                            empty.setVisibility(View.VISIBLE);
                    }

                });
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            TaskBean bean = (TaskBean) parent.getItemAtPosition(position);
            // Rows whose tid is the literal text "null" are not opened.
            if (!bean.getTid().equals("null")) {
                Intent intent = new Intent(getActivity(), MyTaskDetailActivity.class);
                intent.putExtra("tid", bean.getTid());
                startActivity(intent);
            }
        }
    };
}
