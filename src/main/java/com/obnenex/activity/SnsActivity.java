/*
 * Shows the community feed in a pull-to-refresh scroll view, under a header with the user's name,
 * signature and avatar, and a search box. setData first fills the list from the "snsCache" ACache
 * entry, or requests the first page if there is none. Pull-down reloads page one, pull-up fetches
 * more rows using the curid offset, and each edit of the search box reruns the first-page request
 * with the typed keyword. Every request goes through requestData, whose callback either replaces
 * or appends to mList, the list the SNSAdapter shows, then toggles the empty-data view. Results
 * coming back with request codes 1, 2 and 3 reload the feed or patch one row.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshObservableScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.SNSAdapter;
import com.obnenex.bean.SNSBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.ClearEditText;
import com.obnenex.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 社区列表
 */
public class SnsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ObservableScrollView> {
    /**
     * 列表适配器
     */
    private SNSAdapter adapter;
    /**
     * 下拉动态刷新
     */
    private PullToRefreshObservableScrollView scrollView;


    /**
     * Most recently parsed page, or the cached rows; it is overwritten on each successful response
     * before its rows are copied into mList.
     */
    private ArrayList<SNSBean> list;
    /**
     * 列表显示的数据
     */
    private ArrayList<SNSBean> mList;
    private MyListView mListView;
    /**
     * Last search text; pull-down and pull-up send it instead of "" once isQuery is true.
     */
    String keyword;
    //  -------------------头布局
    private ImageView mCamera;// 布局的相机
    private TextView name;// 姓名
    private CircleImageView mIcon;// 头像
    private TextView sign;// 个人签名
    ClearEditText search;//搜索框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_sns);
        initView();
        setListener();
        setData();
        // The "top" extra decides whether the title bar is shown with the title "社区" or the whole
        // top bar is hidden.
        if (getIntent().getBooleanExtra("top", false)) {
            ((TextView) findViewById(R.id.textTitleName)).setText("社区");
        } else {
            findViewById(R.id.top_sns).setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onCreate and again from every onStart, so it must tolerate repeated calls on the
     * same views.
     */
    private void initView() {

        scrollView = (PullToRefreshObservableScrollView) findViewById(R.id.mlv);
        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
        // view.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(this);
        mListView = (MyListView) findViewById(R.id.mlv_todayWorks);


        mCamera = (ImageView) findViewById(R.id.sns_head_camera);
        name = (TextView) findViewById(R.id.sns_head_name);
        mIcon = (CircleImageView) findViewById(R.id.sns_head_tuxiang);
        sign = (TextView) findViewById(R.id.sns_head_sign);

        search=(ClearEditText) findViewById(R.id.et_search);
        // Removing the same watcher instance before adding it keeps only one registration when
        // initView runs again from onStart.
        search.removeTextChangedListener(textWatcher);
        search.addTextChangedListener(textWatcher);
        //设置姓名和个人签名
        name.setText(Cfg.loadStr(this, "name", ""));
        // An empty saved signature shows the placeholder text instead of a blank line.
        if (Cfg.loadStr(this, "personsign", "").isEmpty()) {
            sign.setText("用户忙，什么也没留下");
        } else {
            sign.setText(Cfg.loadStr(this, "personsign", ""));
        }
    }

    /**
     * Paging offset sent as "curid" on pull-up. It starts at 10 and is reset to 10 on pull-down,
     * refeshData or a search text change. It grows by 10 after each pull-up request is sent. Example: a pull-up sends "10"
     * and curid becomes 20; if that page comes back empty it drops to 10, so the next pull-up asks
     * for "10" again.
     */
    private int curid = 10;

    private void setListener() {
        mCamera.setOnClickListener(this);
        scrollView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 相机
            case R.id.sns_head_camera:
                intent = new Intent(this, SNSNewSayActivity.class);
                // Request code 1 makes onActivityResult call refeshData when the new post screen
                // returns RESULT_OK.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code routes to one handler, and only on RESULT_OK: 1 reloads page one, 3
        // adds one to a row's comment count, 2 copies like and comment values into a row.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refeshData();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            updateCommentNum(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            upDateComAndLike(data);
        }
    }

    @SuppressWarnings("unchecked")
    private void setData() {
        // Every later update changes this same list in place and then calls notifyDataSetChanged,
        // so the adapter keeps seeing it.
        mList = new ArrayList<SNSBean>();
        adapter = new SNSAdapter(this, mList);
        //头像设置
        UtilsTool.imageload(SnsActivity.this, mIcon, Cfg.loadStr(getApplicationContext(),
                "newfragment_my_icon", ""), 1);
        mListView.setAdapter(adapter);
        // Holds the raw JSON of the last first-page response fetched without a keyword; when it is
        // present, the cached rows are shown without any network request.
        String data = ACache.get(SnsActivity.this)
                .getAsString("snsCache");
        if (data != null) {
            list = (ArrayList<SNSBean>) JSON.parseArray(data, SNSBean.class);
            mList.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            requestData("", "","");// 从头开始
        }
    }

    /**
     * 请求数据
     *
     * @param type
     */
    private void requestData(final String type, String curid,final String keyword) {
        // Posts to data.php. A type of "" asks for the first page and replaces the rows, while
        // "getmore" asks for the page at curid and appends it.
        BaseService service = new BaseService(SnsActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("eid", "");
        params.addBodyParameter("flag", "1");//社区
        // user_id comes from Cfg and defaults to null when nothing is saved.
        params.addBodyParameter("user_id",
                Cfg.loadStr(SnsActivity.this, "user_id", null));
        params.addBodyParameter("type", type);//获取方式(空:下拉刷新,getmore:上拉获取更多)
        params.addBodyParameter("curid", curid);//当前id
        if(keyword!="")
        {
            params.addBodyParameter("keyword", keyword);//搜索内容
        }
        service.executePostRequest("/app/web/wechat/a/data.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        LogUtil.e("dxf", "--==" + data.result);
                        try {
                            // The body must be a JSON array; anything else throws JSONException,
                            // which the catch turns into an error toast.
                            JSONArray array = new JSONArray(data.result);
                            // The array is turned back into text and parsed again with fastjson
                            // into SNSBean objects.
                            list = (ArrayList<SNSBean>) JSON.parseArray(
                                    array.toString(), SNSBean.class);
                            // Type "" replaces the list. Only responses without a keyword
                            // overwrite snsCache.
                            if (type.equals("")) {
                                if ("".equals(keyword)) {
                                    ACache.get(SnsActivity.this).put("snsCache",
                                            data.result.toString());
                                }
                                // Clearing happens only after the response parsed, so a failed or
                                // malformed reply leaves the old rows showing.
                                mList.clear();
                            } else { // 上拉分页
                                // onPullUpToRefresh has already added 10 to curid, so an empty
                                // page subtracts it again and returns before mList is touched.
                                if(list.size()==0){
                                    SnsActivity.this.curid=SnsActivity.this.curid-10;
                                    ShowToast("亲~没有更多数据了!");
                                    scrollView.onRefreshComplete();
                                    return;
                                }

                            }

                            //数据为空时，显示空页面
                            mList.addAll(list);
                            // Checks the combined list, so an empty first page shows tv_nodata
                            // while an appended page can never hide rows.
                            if (mList.size() == 0) {
                                mListView.setVisibility(View.GONE);
                                findViewById(R.id.tv_nodata).setVisibility(
                                        View.VISIBLE);
                            } else {
                                mListView.setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_nodata).setVisibility(
                                        View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                            // onRefreshComplete is called on every exit path so the pull indicator
                            // always stops.
                            scrollView.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast(getString(R.string.err_msg_upload));
                            scrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ShowToast(getString(R.string.err_msg_upload));
                        scrollView.onRefreshComplete();
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the name and signature from Cfg each time the screen comes back into view.
        initView();
    }

    /**
     * Resets the paging offset and reloads page one without a keyword, which also rewrites
     * snsCache.
     */
    public void refeshData() {
        curid = 10;
        requestData("", "","");
    }
    

    public void updateCommentNum(Intent data) {
        int pos = data.getIntExtra("position", 0);
        // comment_num is stored as a string, so it is parsed, incremented and written back, for
        // example "4" becomes "5"; a missing position extra targets row 0.
        int comment_num = Integer.parseInt(mList.get(pos).getComment_num()) + 1;
        mList.get(pos).setComment_num(comment_num + "");
        adapter.notifyDataSetChanged();

    }

    // 更新评论跟点赞
    public void upDateComAndLike(Intent data) {
        // Missing extras fall back to row 0 and a comment count of 0; like_num and is_like are
        // copied as strings.
        int pos = data.getIntExtra("position", 0);
        int com_num = data.getIntExtra("com_num", 0);


        mList.get(pos).setLike_num((data.getStringExtra("like_num")));
        mList.get(pos).setComment_num(com_num + "");
        mList.get(pos).setIs_like(data.getStringExtra("is_like"));
        adapter.notifyDataSetChanged();

    }

    public void hideKeyboard(Context context) {
        // The context is cast to Activity, so callers must pass one; the keyboard is hidden only
        // while the input method is active and some view has focus.
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void showKeyboard(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ObservableScrollView> refreshView) {
        // Pull-down always sends curid "0" for the first page and resets the offset to 10 for the
        // next pull-up.
        curid = 10;
        if(isQuery) {
            requestData("", "0",keyword);
        }else
            requestData("", "0","");
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ObservableScrollView> refreshView) {
        // The offset is sent before it grows, so the first pull-up sends "10" and the second sends
        // "20".
        if(isQuery) {
            requestData("getmore", curid + "",keyword);
        }else
            requestData("getmore", curid + "","");
        curid += 10;
    }
/**
 * Starts false and is set to true only in afterTextChanged, so once set it stays true for the life
 * of the activity.
 */
boolean isQuery=false;
    //根据关键字
    TextWatcher textWatcher = new TextWatcher() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit clears the shown rows and requests a fresh first page for the new text.
            // curid is reset to 10 here.
            keyword=s.toString();
            curid = 10;
            mList.clear();
            isQuery=true;
            requestData("", "",keyword);

        }
    };
}
