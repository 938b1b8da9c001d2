/*
 * Shows a work-briefing summary for one month. onCreateView splits the time argument into year and
 * month, and initData wires a pull-to-refresh list whose adapter shares wrBeanList. getJson posts
 * the period with fixed flag and where values, and JsonData turns the JSON array reply into rows
 * with group header rows inserted. A pull in either direction, or a new date through setDate,
 * reloads the whole list for the stored period. The first reply fills the fresh list; later
 * replies clear it first.
 */
package com.obnenex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.R;
import com.obnenex.adapter.WorkReportListAdapter;
import com.obnenex.bean.WorkReport;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportFragmentA extends Fragment implements toDateCallBack {
    private View view;
    private WorkReportListAdapter adapter;
    private List<WorkReport> wrBeanList;
    private PullToRefreshListView pListView;
    private ListView listView;
    private MyProgressDialog dialog;
    /**
     * flag and where are sent unchanged by every getJson call; name_time is replaced through
     * setDate.
     */
    private String flag = "1";
    private String where = "me";
    private String name_time = "";
    /**
     * Stays true until the first successful reply, which binds the adapter to listView and skips
     * clearing the list.
     */
    private boolean isFirstLoad = true;
    private RelativeLayout rLayout = null;
    private String sysTime = "";

    private String year, mouth;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view is kept across calls. The lines below run every time, so initData rebuilds
        // the list, adapter and listener and starts a new request on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.item_workreport_list, null);
        }
        // time must contain "-" with the year before it, the form getSysTime builds. For example,
        // year + "-3" gives mouth "3", while a value with no "-" makes time[1] throw
        // ArrayIndexOutOfBoundsException.
        name_time = getArguments().getString("time");
        String[] time = name_time.split("-");
        year = time[0];
        mouth = time[1];
        initData();
        return view;
    }

    public void initData() {
        dialog = new MyProgressDialog(getActivity(), getString(R.string.loading));

        listView = (ListView) view.findViewById(R.id.listView);
        rLayout = (RelativeLayout) view.findViewById(R.id.rl);
        rLayout.setVisibility(View.GONE);
        pListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        pListView.setScrollbarFadingEnabled(true);
        // BOTH allows pulling down and up, and listener2 handles the two directions the same way.
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        pListView.setOnRefreshListener(listener2);
        // The arguments false, true select only the end (pull-up) loading layouts, so only the
        // pull-up label is changed.
        ILoadingLayout endLabels = pListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.text_pull_up));

        wrBeanList = new ArrayList<WorkReport>();

        // The adapter holds this same list object, so JsonData's additions and the clears in
        // onSuccess reach it. year and mouth are fixed here and are not updated by setDate.
        adapter = new WorkReportListAdapter(getActivity(), wrBeanList, year, mouth);

        getJson(name_time);
    }

    PullToRefreshBase.OnRefreshListener2<ListView> listener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Both directions reload the same period from scratch; pulling up does not fetch a
            // further page.
            getJson(name_time);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getJson(name_time);
        }
    };

    public void getJson(String name_time) {
        BaseService httpUtils = new BaseService(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", flag);
        // user_id falls back to null when nothing was stored.
        params.addBodyParameter("user_id", Cfg.loadStr(getActivity().getApplicationContext(), "user_id", null));
        params.addBodyParameter("name_where", where);
        params.addBodyParameter("name_time", name_time);

        httpUtils.executePostRequest("/app/web/work_briefing/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // The refresh indicator is ended on failure as well, so the list does not
                        // stay stuck in its refreshing state.
                        pListView.onRefreshComplete();
                        // The toast is skipped once the fragment is detached and getActivity
                        // returns null.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    R.string.err_msg_upload, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The first reply goes into the list just created in initData, so no clear
                        // is needed. Later replies clear it first so rows are not duplicated.
                        if (isFirstLoad) {
                            JsonData(responseInfo.result.toString());
                            isFirstLoad = false;
                            listView.setAdapter(adapter);
                        } else {
                            wrBeanList.clear();
                            JsonData(responseInfo.result.toString());
                            pListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        // After either branch the adapter is set on pListView, its refresh state
                        // is ended and the dialog is closed.
                        pListView.setAdapter(adapter);
                        pListView.onRefreshComplete();
                        dialog.closeProgressDialog();
                    }
                });
    }

    /**
     * Appends rows to wrBeanList without clearing it, so callers clear before reloading. Example:
     * a 7-item array yields 9 rows (header, items 0–4, header, items 5–6), while 5 or fewer items
     * get only the first header.
     */
    public void JsonData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // 在第 0 项和第 5 项前插入分组标题
                if (i == 0) {
                    // Header rows carry only a kind and none of the item fields.
                    WorkReport wReport = new WorkReport();
                    wReport.setKind("OA");
                    wrBeanList.add(wReport);
                } else if (i == 5) {
                    WorkReport wReport = new WorkReport();
                    wReport.setKind("考勤");
                    wrBeanList.add(wReport);
                }
                // getString throws for any missing key, which ends the loop; rows added before
                // that point stay in the list.
                JSONObject object = array.getJSONObject(i);
                WorkReport wReport = new WorkReport();
                String name = object.getString("name");
                String num = object.getString("num");
                String type = object.getString("type");
                String url = object.getString("url");
                String quanx = object.getString("quanx");
                wReport.setName(name);
                wReport.setNum(num);
                wReport.setType(type);
                wReport.setUrl(url);
                wReport.setQuanx(quanx);
                wrBeanList.add(wReport);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDate(String date) {
        // Stored so that later pulls reload the newly chosen period.
        name_time = date;
        getJson(date);
    }

    /**
     * Forwards to the fragment's own setDate, so this object can be handed out as the date
     * callback.
     */
    toDateCallBack cb_date = new toDateCallBack() {
        @Override
        public void setDate(String date) {
            WorkReportFragmentA.this.setDate(date);
        }
    };

    public String getSysTime() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so March gives
        // year + "-3", the form that onCreateView splits on "-".
        sysTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
        return sysTime;
    }


}
