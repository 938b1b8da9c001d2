/*
 * Shows one notice: the header fields come from a NoticeBean passed in the launching Intent, a
 * WebView renders the body from a server page, and a grid lists the notice's attachments from a
 * FileBean list. onCreate reads both extras and the stored session before initView binds the views
 * and setListener fills them, so noticeBean must be set before either runs. Before the first load,
 * and again for each link and resource URL, synCookies writes the session as a PHPSESSID cookie.
 * Tapping an attachment passes the whole list and the chosen item to showpop.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.utils.Cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView toptext, nTitle, nCode, nFname, nStime;
	private WebView webView1;
	private GridView gridView;
	private List<FileBean> fileBeans;
	private NoticeBean noticeBean;
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	/**
	 * mSession is the stored session id sent as the PHPSESSID cookie, read with an empty-string
	 * default.
	 */
	private String webUrl, mSession;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		Intent intent=getIntent();
		noticeBean=(NoticeBean)intent.getSerializableExtra("noticebean");
		// This extra is absent when the notice has no files, so fileBeans can be null and
		// setListener checks for that.
		fileBeans=(List<FileBean>)intent.getSerializableExtra("noticeinfo");
		mSession=Cfg.loadStr(getApplicationContext(), "session", "");
		initView();
		setListener();
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.notice_detail));
		nTitle=(TextView)findViewById(R.id.tv_notice_ntitle);
		nCode=(TextView)findViewById(R.id.tv_notice_code);
		nFname=(TextView)findViewById(R.id.tv_notice_fname);
		nStime=(TextView)findViewById(R.id.tv_notice_stime);	
		gridView=(GridView)findViewById(R.id.gv_notice);
		webView1 = (WebView) findViewById(R.id.tv_notice_cont);
		
		// Opening the author's card depends on noticeBean having been read in onCreate.
		nFname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(NoticeDetailActivity.this,MyCardActivity.class);
				intent.putExtra("uid",noticeBean.getFuid());
				intent.putExtra("name",noticeBean.getFname());
                startActivity(intent);				
			}
		});
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	void setListener() {
		nTitle.setText(noticeBean.getMtitle());
		nCode.setText(noticeBean.getType_name());
		nFname.setText(noticeBean.getFname());
		nStime.setText(noticeBean.getStime());
		webView1.getSettings().setSupportZoom(true); // 支持缩放
		webView1.getSettings().setBuiltInZoomControls(true); // 支持缩放
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDisplayZoomControls(false);
		webView1.setWebChromeClient(new MyWebChromeClient());
		String url = Cfg.loadStr(getApplicationContext(), "regUrl", null);
		webUrl = url + "/app/web/notice/a/message.php?" + "nid=" + noticeBean.getNid()
				+ "&token="
				+ Cfg.loadStr(getApplicationContext(), "tokens", "")
				+ "&uid=" + Cfg.loadStr(getApplicationContext(), "uid", "")
				+ "&eid=" + Cfg.loadStr(getApplicationContext(), "eid", "")
				+ "&login_token=" 
				+ Cfg.loadStr(this, "login_token", "") + "&login_uid="
				+ Cfg.loadStr(this, "uid", "");
		// The cookie is set before loadUrl so that the very first page request carries the
		// session.
		synCookies(this, webUrl, mSession);
		webView1.loadUrl(webUrl);
		// Links and resource loads from here on pass through MyWebViewClient, which syncs the
		// cookie again for each new URL.
		webView1.setWebViewClient(new MyWebViewClient());	
		if(fileBeans!=null){
		    // Each FileBean becomes one map keyed fileName, filePath and fileSize, in the same
		    // order as fileBeans, so grid position i maps back to fileBeans.get(i) in onItemClick.
		    for(int i=0;i<fileBeans.size();i++){
		    	Map<String ,String>attachMap=new HashMap<String, String> ();
			    attachMap.put("fileName", fileBeans.get(i).getFile_name());
			    attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
			    attachMap.put("fileSize", fileBeans.get(i).getFile_size());
			    attachList.add(attachMap);
		    }
		    MyAttachAdapter mAttachAdapter=new MyAttachAdapter(this,attachList,null,false);
		    gridView.setAdapter(mAttachAdapter);
	        gridView.setOnItemClickListener(this);
		}
		
	}
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The cookie is synced and the URL is loaded in this same WebView; returning true
			// tells the WebView the navigation was handled here.
			synCookies(NoticeDetailActivity.this, url, mSession);
			view.loadUrl(url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// On any SSL error the load is cancelled, so a page with a certificate problem is not
			// shown.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

		}

		@Override
		public void onLoadResource(WebView view, String url) {

			synCookies(NoticeDetailActivity.this, url, mSession);
			super.onLoadResource(view, url);
		}

	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			// Alerts are confirmed at once without showing a dialog, so the page script carries on
			// immediately.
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

			// The window progress feature runs from 0 to 10000, so WebView progress 0–100 is
			// scaled by 100; for example, 50 becomes 5000.
			NoticeDetailActivity.this.getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes fileBeans directly; this listener is registered only when fileBeans
		// is non-null.
		showpop(fileBeans,fileBeans.get(position), position);
		
	}
	/**
	 * Writes "PHPSESSID=<session>" for the given URL and then syncs. createInstance must run
	 * before CookieSyncManager.getInstance().
	 */
	public void synCookies(Context context, String url, String session) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "PHPSESSID=" + session);
		CookieSyncManager.getInstance().sync();
	}

}
