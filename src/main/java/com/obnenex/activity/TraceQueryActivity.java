/*
 * Shows a searchable, pageable list of footprint records fetched from the foot data endpoint, and
 * lets the user open one record in TraceActivity. Every list load goes through request(): an empty
 * type replaces the list, and "getmore" appends a page. The curid field is the shared paging
 * offset. Search edits, scope changes and pull-down set it back to 10, pull-up advances it by 10,
 * and an empty or failed page rolls it back. requestSeq makes sure only the newest list reply is
 * applied. When no "type" extra is given, a permission query decides whether a title-bar button
 * appears that opens a popup for switching the app scope.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.TraceAdapter;
import com.obnenex.bean.TraceBean;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询足迹界面的activity
 */
public class TraceQueryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private Context mContext;
    private ClearEditText mEditText;
    private PullToRefreshListView pListView;
    /**
     * The adapter holds this same list object, so replies change it in place and then call
     * notifyDataSetChanged.
     */
    private List<TraceBean> mList;
    private TraceAdapter adapter;
    private TextView mTitle;
    private TextView mScreen;
    /**
     * Read from Cfg on the first request that needs it and cached afterwards; it is read again
     * only while it is still empty.
     */
    private String uid;

    /**
     * Built on the first showPop call and reused after that, so its listeners and layout are set
     * up once.
     */
    private PopupWindow mPopupWindow;
    private TextView allToot;
    /**
     * Controls the progress dialog: it shows until a current list reply reaches onSuccess, and
     * later loads run without a dialog.
     */
    private boolean isShow = true;

    /**
     * Paging offset for the next pull-up. For example, after a reset it is 10; a pull-up sends 10
     * and raises it to 20; if that page comes back empty, it drops back to 10 so the same page is
     * asked for again.
     */
    private int curid = 10;
    /**
     * Counts list requests; only the reply to the latest one is applied.
     */
    private int requestSeq;
    /**
     * Filled from the permission reply as "0" or "1"; "1" in all or part enables the title-bar
     * button.
     */
    private String all = "0"; // 全部可见
    private String part = "0"; // 部分可见
    /**
     * Sent as the "app" parameter; the popup sets "3" for all, "2" for department, and "1" for own
     * footprints.
     */
    private String app = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_traceinfo);
        mContext = this;
        initView();
        setOnClickListener();
        // With a caller-supplied type, the scope is fixed and the permission query is skipped, so
        // the scope button is never wired. getIntExtra returns 2 if the extra holds no int.
        if (getIntent().hasExtra("type")) {
            app = String.valueOf(getIntent().getIntExtra("type", 2));
        } else {
            requestPermission();
        }
        // The first load has no keyword and replaces the list.
        request("", "", "");
    }

    // 初始化界面
    private void initView() {
        mTitle = (TextView) findViewById(R.id.textTitleName);
        mTitle.setText("查询足迹");
        mEditText = (ClearEditText) findViewById(R.id.query_traceinfo_search);
        pListView = (PullToRefreshListView)findViewById(R.id.query_traceinfo_plistview);
    }

    private void setOnClickListener() {
        /**
         * 搜索框的监听事件
         */
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Each edit starts a fresh search from the first page. Rapid typing sends many
                // requests, and requestSeq keeps only the last reply.
                curid = 10;
                request("", "", edt.toString());
            }
        });

        mList = new ArrayList<TraceBean>(); // 查询足迹信息列表
        adapter = new TraceAdapter(mContext, mList);
        // BOTH routes pull-down to onPullDownToRefresh and pull-up to onPullUpToRefresh.
        pListView.setMode(PullToRefreshBase.Mode.BOTH); //开启上拉下拉刷新
        pListView.setAdapter(adapter);
        pListView.setOnRefreshListener(this);
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TraceActivity.class);
                // The clicked position is lowered by one before indexing mList, so row position 1
                // opens mList.get(0). The cast means TraceBean must be Serializable at run time.
                intent.putExtra("data", (Serializable) mList.get(position - 1));
                startActivity(intent);
            }
        });

        // Only the end (pull-up) loading layout gets the custom label.
        ILoadingLayout endLabels = pListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.text_pull_up));

    }

    /**
     * 弹出足迹范围选择窗口--右顶角的
     */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    private void showPop() {
        // Because the popup is cached, the all flag is checked only when it is first built.
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.pop_foot, null);
            allToot = (TextView) view.findViewById(R.id.pw_all_foot);
            TextView dpFoot = (TextView) view.findViewById(R.id.pw_department_foot);
            TextView selfFoot = (TextView) view.findViewById(R.id.pw_self_foot);

            mPopupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A non-null background lets outside touches dismiss the popup on older Android
            // releases.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            // Without the all permission, the "all" entry and its divider are hidden, leaving
            // department and own scopes.
            if (all.equals("0")) {
                allToot.setVisibility(View.GONE);
                View divider = view.findViewById(R.id.pw_foot_line);
                divider.setVisibility(View.GONE);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(
                        0,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                                        .getDisplayMetrics()),
                        0,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                                        .getDisplayMetrics()));
            }

            // 全部足迹
            allToot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing scope resets paging and reloads with the current search text.
                    app = "3";
                    curid = 10;
                    mPopupWindow.dismiss();
                    request("", "", mEditText.getText().toString());
                }
            });

            // 部门足迹
            dpFoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app = "2";
                    curid = 10;
                    mPopupWindow.dismiss();
                    request("", "", mEditText.getText().toString());
                }
            });

            // 自己足迹
            selfFoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app = "1";
                    curid = 10;
                    mPopupWindow.dismiss();
                    request("", "", mEditText.getText().toString());
                }
            });
        }
        // 计算偏移量
        mPopupWindow.showAtLocation(
                mScreen,
                Gravity.RIGHT | Gravity.TOP,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                                .getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50, getResources().getDisplayMetrics())
                        + DensityUtil.getStatusBarHeight(mContext));
    }

    /**
     * 请求服务器，返回数据
     */
    private void request(final String type, String curid, String keyword) {
        // The curid parameter shadows the field, so the callbacks below use
        // TraceQueryActivity.this.curid to change the paging offset.
        BaseService service = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("flag", "2");
        if (TextUtils.isEmpty(uid)) {
            uid = Cfg.loadStr(this, "uid", null);
        }
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("type", type);
        params.addBodyParameter("curid", curid);
        params.addBodyParameter("app", app);
        params.addBodyParameter("keywords", keyword);
        // Each call takes a new sequence number; the callbacks compare it with the field so a
        // reply to an older request is ignored.
        final int seq = ++requestSeq;
        service.executePostRequest("/app/web/foot/a/data.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        if (isShow) {
                            dialog.showProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        // A stale reply returns before closing the dialog or the refresh
                        // indicator; the newest request handles both.
                        if (seq != requestSeq) {
                            return;
                        }
                        LogUtil.e("dxf", "---" + data.result);
                        try {
                            dialog.closeProgressDialog();
                            isShow = false;

                            // If parsing yields null, the list is left as it was, but the refresh
                            // indicator is still closed below.
                            List<TraceBean> list = JSONArray.parseArray(data.result, TraceBean.class);
                            if (list != null) {
                                // A fresh load clears the old rows first. An empty page on
                                // "getmore" undoes the earlier += 10 and stops without touching
                                // the list.
                                if (type.equals("")) {
                                    mList.clear();
                                } else {
                                    if (list.size() == 0) {
                                        TraceQueryActivity.this.curid -= 10;
                                        Toast.makeText(mContext, "亲~没有更多数据了!",
                                                Toast.LENGTH_SHORT).show();
                                        pListView.onRefreshComplete();
                                        return;
                                    }
                                }
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            pListView.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.err_msg_upload,
                                    Toast.LENGTH_SHORT).show();
                            pListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (seq != requestSeq) {
                            return;
                        }
                        dialog.closeProgressDialog();
                        // Only a paging request rolls the offset back, because a fresh load has
                        // already reset it to 10.
                        if (!type.equals("")) {
                            TraceQueryActivity.this.curid -= 10;
                        }
                        Toast.makeText(mContext, R.string.err_msg_upload,
                                Toast.LENGTH_SHORT).show();
                        pListView.onRefreshComplete();
                    }
                });

    }

    /**
     * 获取是否有权限的服务器返回数据
     */
    private void requestPermission() {
        BaseService service = new BaseService(this);
        RequestParams params = new RequestParams();
        // Flag "8" asks the same endpoint for permissions, while flag "2" asks for list data.
        params.addBodyParameter("flag", "8");
        if (TextUtils.isEmpty(uid)) {
            uid = Cfg.loadStr(this, "uid", null);
        }
        params.addBodyParameter("uid", uid);
        service.executePostRequest("/app/web/foot/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        LogUtil.e("dxf", "-权限-" + data.result);
                        try {
                            // This callback has no onStart, so closing here only affects a dialog
                            // opened by a list request.
                            dialog.closeProgressDialog();
                            JSONObject object = new JSONObject(data.result);
                            // getString throws if a key is missing; the catch then leaves the
                            // scope button unwired.
                            all = object.getString("all");
                            part = object.getString("part");

                            if (all.equals("1") || part.equals("1")) {
                                mScreen = (TextView) findViewById(R.id.textTitleRight2);
                                mScreen.setText("他人足迹");
                                mScreen.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        showPop();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts at the first page with the current keyword.
        this.curid = 10;
        request("", "", mEditText.getText().toString());
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        LogUtil.e("dxf", "-curid-" + curid);
        // The current offset is sent before it is advanced. The first pull sends 10 and leaves the
        // field at 20. Paging requests send the current keyword.
        request("getmore", String.valueOf(curid), mEditText.getText().toString());
        // The reply callbacks may subtract this 10 again when the page is empty or the request
        // fails.
        this.curid += 10;
    }

}
