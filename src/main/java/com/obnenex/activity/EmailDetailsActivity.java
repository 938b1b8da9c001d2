/*
 * Shows one mail fetched from the server by its id. It lets the user step through the mail list
 * passed in, or open a single mail given by "mid", and start a reply, reply-all, forward or new
 * mail. onCreate picks the mail id and calls QuestMessage, which posts a read request. Its success
 * callback fills emailBean and fileBeans and calls initData. initData fills the header, attachment
 * grid and a WebView that loads the body page with the stored PHPSESSID cookie. On the list path
 * the updated list, with its read flags, is handed back as the result when the screen closes.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.EmailBean;
import com.obnenex.bean.FileBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱详情
 */
public class EmailDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mails from the caller's "emailList" JSON extra. They are updated in place (read flag) and
     * serialized back in BackIntent.
     */
    private List<EmailBean> emailList;
    /**
     * Index into emailList of the mail on screen. The arrow handlers move it by one, and
     * initPosition makes sure an end arrow is not clickable.
     */
    private int position;
    /**
     * Mail box type sent with each request. "smail" turns off reply and reply-all.
     */
    private String mtype = "";
    private TextView send_timeText, title_text, toptext, copy_text, recipient_text,
            downText, upText, senderText;
    private LinearLayout reply, forward, replyAll, create;
    private WebView webView1;
    private EmailBean emailBean;
    /**
     * Attachments of the current mail. Each successful response replaces or clears this list, and
     * the grid and forward intent read it.
     */
    private List<FileBean> fileBeans;
    private MyAttachAdapter myAttachAdapter;

    private GridView gridView;
    /**
     * Session id loaded once in onCreate. It is written as the PHPSESSID cookie before loading any
     * page on the server host.
     */
    private String mSession;
    private RelativeLayout relativelayout5;
    private String webviewUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_details);
        Intent intent = getIntent();
        // realPosition defaults to 0 when absent, so a list without that extra opens its first
        // mail.
        emailList = JSON.parseArray(intent.getStringExtra("emailList"), EmailBean.class);
        mtype = intent.getStringExtra("mtype");
        position = intent.getIntExtra("realPosition", 0);
        mSession = Cfg.loadStr(getApplicationContext(), "session", "");
        // initView must run before the mtype checks and the arrow setup below. Those steps change
        // views it looks up, and its setOnClickListener calls would make the arrows clickable
        // again if they ran later.
        initView();
        // mtype is dereferenced here, so the caller must always supply the "mtype" extra.
        if (mtype.equals("smail")) {
            reply.setClickable(false);
            ((TextView) reply.getChildAt(1)).setTextColor(Color.GRAY);
        }
        // The dialog opened here is closed by either callback of QuestMessage.
        dialog.showProgressDialog();
        // When a single "mid" is passed, the list index is not used: the arrows are disabled, no
        // read flag is written and no result is returned.
        if (getIntent().hasExtra("mid")) {
            upText.setClickable(false);
            downText.setClickable(false);
            upText.setBackgroundResource(R.drawable.email_arrow_up_gray);
            downText.setBackgroundResource(R.drawable.email_arrow_down_gray);
            QuestMessage(mtype, getIntent().getStringExtra("mid"));
        } else {
            // Sets the arrow state for the starting index before the first request goes out.
            initPosition();
            QuestMessage(mtype, emailList.get(position).getMid());
        }
    }

    /**
     * 邮件内容请求
     *
     * @param mtype
     * @param mid
     */
    private void QuestMessage(String mtype, String mid) {
        // Posts mtype, mid and sod=read. The response is expected to be the mail as a JSON object
        // that EmailBean can map directly.
        BaseService httpUtils = new BaseService(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mtype", mtype);
        params.addBodyParameter("mid", mid);
        params.addBodyParameter("sod", "read");
        httpUtils.executePostRequest3("/app/web/mail/a/data.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.closeProgressDialog();
                ShowToast(getString(R.string.err_msg_upload));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("emailDateil", responseInfo.result);
                dialog.closeProgressDialog();
                JSONObject jsonobj;
                try {
                    jsonobj = new JSONObject(responseInfo.result);
                    emailBean = JSON.parseObject(jsonobj.toString(), EmailBean.class);
                    // fid and fname are copied into the sender fields by hand. getString throws
                    // JSONException if either key is missing, and the catch below then shows the
                    // error toast with no data filled in.
                    emailBean.setFrom_uid(jsonobj.getString("fid"));
                    emailBean.setFrom_name(jsonobj.getString("fname"));
                    if (fileBeans == null) {
                        fileBeans = new ArrayList<>();
                    }
                    // Only a string value "1" passes equals here; any other value or type takes
                    // the clear branch, leaving the mail with no attachments.
                    if (jsonobj.has("has_file") && jsonobj.get("has_file").equals("1")) {
                        JSONArray jsonArray = jsonobj.getJSONArray("file_info");
                        fileBeans = JSON.parseArray(jsonArray.toString(), FileBean.class);
                    } else {
                        fileBeans.clear();
                    }
                    initData();
                    // The read flag is set only after the view is filled, and only on the list
                    // path, so BackIntent can return the updated list.
                    if (!getIntent().hasExtra("mid")) {
                        emailList.get(position).setRead_flag("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast(getString(R.string.err_msg_upload));
                }


            }

        });
    }

    /**
     * Looks up every view, sets up the WebView with zoom and JavaScript on and the on-screen zoom
     * buttons hidden, and wires the click listeners.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {
        toptext = (TextView) findViewById(R.id.textTitleName);
        toptext.setText(R.string.email_text_detail);
        senderText = (TextView) findViewById(R.id.senderText);
        recipient_text = (TextView) findViewById(R.id.recipient_text);
        copy_text = (TextView) findViewById(R.id.copy_text);
        title_text = (TextView) findViewById(R.id.title_text);
        send_timeText = (TextView) findViewById(R.id.send_timeText);
        gridView = (GridView) findViewById(R.id.gv_email_files);
        relativelayout5 = (RelativeLayout) findViewById(R.id.relativelayout5);
        reply = (LinearLayout) findViewById(R.id.btn_email_reply);
        forward = (LinearLayout) findViewById(R.id.btn_email_forward);
        replyAll = (LinearLayout) findViewById(R.id.btn_email_replyAll);
        create = (LinearLayout) findViewById(R.id.btn_email_create);
        upText = (TextView) findViewById(R.id.textTitleRight);
        // Adds a right margin of 60 to the up arrow so it sits apart from the down arrow in the
        // title bar.
        UtilsTool.setMargins(upText, 0, 0, 60, 0);
        downText = (TextView) findViewById(R.id.textTitleRight2);
        webView1 = (WebView) findViewById(R.id.webView1);
        webView1.getSettings().setSupportZoom(true);
        webView1.getSettings().setBuiltInZoomControls(true);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setDisplayZoomControls(false);
        webView1.setWebViewClient(new MyWebViewClient());
        //监听网页弹出框
        webView1.setWebChromeClient(new MyWebChromeClient());
        upText.setOnClickListener(this);
        downText.setOnClickListener(this);
        forward.setOnClickListener(this);
        // For "smail" the reply buttons get no listener and are disabled, so only forward and new
        // mail stay usable.
        if (mtype.equals("smail")) {
            reply.setEnabled(false);
            replyAll.setEnabled(false);
        } else {
            reply.setOnClickListener(this);
            replyAll.setOnClickListener(this);
        }
        create.setOnClickListener(this);
        senderText.setOnClickListener(this);
        gridView.setOnItemClickListener(clickListener);
    }

    /**
     * 网络请求成功后初始化数据
     */
    private void initData() {
        // Called only from the success callback, after emailBean and fileBeans have been set for
        // the current mail.
        senderText.setText(emailBean.getFname());
        recipient_text.setText(emailBean.getTname_str());
        // getCname_str must not be null. An empty copy list hides the whole copy row.
        if (!emailBean.getCname_str().isEmpty()) {
            copy_text.setText(emailBean.getCname_str());
            relativelayout5.setVisibility(View.VISIBLE);
        } else {
            relativelayout5.setVisibility(View.GONE);
        }
        title_text.setText(emailBean.getMtitle());
        send_timeText.setText(emailBean.getStime());
        if (emailBean.getMessage() == null || emailBean.getMessage().isEmpty()) {
            webView1.setVisibility(View.GONE);

        } else {
            // A mail with a body is not rendered from the response. The WebView loads message.php
            // for the same mid, with the stored token, uid, eid and login values as query
            // parameters.
            String url = Cfg.loadStr(getApplicationContext(),
                    "regUrl", null);
            webviewUrl = url + "/app/web/mail/a/message.php?" + "mid=" + emailBean.getMid() +
                    "&token=" + Cfg.loadStr(getApplicationContext(), "tokens", "") + "&uid=" + Cfg.loadStr(getApplicationContext(), "uid",
                    "") + "&eid=" + Cfg.loadStr(getApplicationContext(), "eid", "") +
                    "&login_token=" + Cfg.loadStr(getApplicationContext(), "login_token", "") + "&login_uid=" + Cfg.loadStr(getApplicationContext(), "uid",
                    "");
            // The cookie is set before loadUrl, so the first page request already carries the
            // session.
            synCookies(this, webviewUrl, mSession);
            webView1.loadUrl(webviewUrl);
        }
        if (fileBeans != null && fileBeans.size() > 0) {
            ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
            // Each FileBean becomes a map with fileName, filePath and fileSize. The order of
            // fileBeans is kept, so a grid index also indexes fileBeans.
            for (int i = 0; i < fileBeans.size(); i++) {
                Map<String, String> attachMap = new HashMap<String, String>();
                attachMap.put("fileName", fileBeans.get(i).getFile_name());
                attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
                attachMap.put("fileSize", fileBeans.get(i).getFile_size());
                attachList.add(attachMap);
            }
            // The adapter is made once. Later mails, reached by the arrows, only swap its list.
            if (myAttachAdapter == null) {
                myAttachAdapter = new MyAttachAdapter(this, attachList, null, false);
                gridView.setAdapter(myAttachAdapter);
            } else {
                myAttachAdapter.setEmailList(attachList);
            }
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化时判断点击事件
     */
    private void initPosition() {
        // Size 1 is tested first because one mail is both first and last. For a list of 5,
        // position 4 disables down only, position 0 disables up only, and positions 1 to 3 enable
        // both.
        if (emailList.size() == 1) {
            upText.setClickable(false);
            downText.setClickable(false);
            upText.setBackgroundResource(R.drawable.email_arrow_up_gray);
            downText.setBackgroundResource(R.drawable.email_arrow_down_gray);
        } else if (position == emailList.size() - 1) {
            upText.setClickable(true);
            downText.setClickable(false);
            downText.setBackgroundResource(R.drawable.email_arrow_down_gray);
            upText.setBackgroundResource(R.drawable.selector_email_up);
        } else if (position == 0) {
            downText.setClickable(true);
            upText.setClickable(false);
            upText.setBackgroundResource(R.drawable.email_arrow_up_gray);
            downText.setBackgroundResource(R.drawable.selector_email_down);
        } else {
            downText.setClickable(true);
            upText.setClickable(true);
            downText.setBackgroundResource(R.drawable.selector_email_down);
            upText.setBackgroundResource(R.drawable.selector_email_up);
        }
        // The grid stays hidden but keeps its space until the next response sets it visible or
        // gone in initData.
        gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.senderText:
                // Clicking the sender opens the user's own profile editor when the sender uid
                // equals the stored uid, otherwise the sender's card. emailBean must already be
                // loaded.
                if (emailBean.getUid().equals(Cfg.loadStr(this, "uid", ""))) {
                    Intent intentsend = new Intent(this, MineChangeInfoActivity.class);
                    intentsend.putExtra("uid", emailBean.getUid());
                    intentsend.putExtra("name", emailBean.getFname());
                    startActivity(intentsend);
                } else {
                    Intent intentsend = new Intent(this, MyCardActivity.class);
                    intentsend.putExtra("uid", emailBean.getUid());
                    intentsend.putExtra("name", emailBean.getFname());
                    intentsend.putExtra("iflag", "1");
                    intentsend.putExtra("chooseintent", 10);
                    startActivity(intentsend);
                }

                break;
            // The right-most title button moves down to the next mail. initPosition runs before
            // the request so the arrows match the new index at once.
            case R.id.textTitleRight2:
                position++;
                initPosition();
                QuestMessage(mtype, emailList.get(position).getMid());
                break;
            // The other title button moves up to the previous mail, the same way.
            case R.id.textTitleRight:
                position--;
                initPosition();
                QuestMessage(mtype, emailList.get(position).getMid());
                break;
            case R.id.btn_email_reply: //回复
                Intent intent = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
                // EmailWriteActivity tells the modes apart by chooseintent: 1 reply, 6 reply-all,
                // 3 forward. The mail goes under a matching key.
                intent.putExtra("chooseintent", 1);
                intent.putExtra("reply", emailBean);
                startActivity(intent);
                break;
            case R.id.btn_email_replyAll:
                Intent intent2 = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
                intent2.putExtra("chooseintent", 6);
                intent2.putExtra("replyAll", emailBean);
                startActivity(intent2);
                break;
            case R.id.btn_email_forward://转发
                Intent intent1 = new Intent(EmailDetailsActivity.this, EmailWriteActivity.class);
                intent1.putExtra("chooseintent", 3);
                intent1.putExtra("forward", emailBean);
                if (fileBeans != null) {
                    // Forward also passes the attachment list under "emailinfo", cast to
                    // Serializable for the intent.
                    intent1.putExtra("emailinfo", (Serializable) fileBeans);
                }
                startActivity(intent1);
                break;
            case R.id.btn_email_create:
                startActivity(new Intent(EmailDetailsActivity.this, EmailWriteActivity.class));
                break;
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void back(View view) {
        // Title bar back and the device back key both go through BackIntent.
        BackIntent();
    }

    /**
     * 手机返回按钮
     */
    @Override
    public void onBackPressed() {
        BackIntent();
    }

    /**
     * 跳转
     */
    private void BackIntent() {
        // A single mail opened by "mid" returns no result. A list caller gets the list back as
        // JSON with read flags updated, so it can refresh its rows.
        if (!getIntent().hasExtra("mid")) {
            Intent intent = new Intent();
            intent.putExtra("emailList", JSON.toJSONString(emailList));
            setResult(RESULT_OK, intent);
        }
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 附件点击
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position here is the grid index, not the field. It indexes fileBeans because the
            // grid was built from that list in the same order.
            showpop(fileBeans, fileBeans.get(position), position);
        }

    };

    /**
     * Cookie设置
     */
    public void synCookies(Context context, String url, String session) {
        // Any existing session cookies are removed first, so only the PHPSESSID written next goes
        // with the request. sync then pushes the cookie store to the WebView.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, "PHPSESSID=" + session);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 判断地址是否属于服务器域名
     */
    private boolean isServerUrl(String url) {
        // Compares hosts without regard to case. A URL with no host, or a missing regUrl, gives
        // false, so no cookie is set for it.
        String base = Cfg.loadStr(getApplicationContext(), "regUrl", null);
        if (base == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(base).getHost();
        String host = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(host);
    }

    /**
     * 网页弹框与加载进度
     */
    @SuppressLint("JavascriptInterface")
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Shows page alerts as toasts and reports load progress to the window. Confirm and prompt
         * dialogs keep the default handling.
         */
        public MyWebChromeClient() {
            super();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_SHORT).show();
            // The alert is confirmed at once so the page's script carries on without waiting for
            // the user.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100 here, while the window feature takes 0 to 10000; for
            // example 50 becomes 5000.
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 设置网页的连接
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * Keeps every link inside this WebView and sets the session cookie only for pages and
         * resources on the server host.
         */
        public MyWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The cookie is refreshed only for the server host, so the session id is not written
            // for other hosts. The link is then loaded here and true is returned.
            if (isServerUrl(url)) {
                synCookies(EmailDetailsActivity.this, url, mSession);
            }
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops loading on any certificate error, so such a page is not shown.
            handler.cancel(); // Android默认的处理方式
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The WebView is hidden while a page loads and shown again in onPageFinished, with the
            // progress dialog covering the gap.
            webView1.setVisibility(View.GONE);
            dialog.showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialog.closeProgressDialog();
            webView1.setVisibility(View.VISIBLE);

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Resources on the server host also get the session cookie before they are fetched.
            if (isServerUrl(url)) {
                synCookies(EmailDetailsActivity.this, url, mSession);
            }
            super.onLoadResource(view, url);
        }
    }
}
