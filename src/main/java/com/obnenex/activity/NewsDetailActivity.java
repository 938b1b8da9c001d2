/*
 * Shows one news item received in the launching Intent: header fields in text views, the body as a
 * server page in a WebView, and any attachments in a grid. The page URL is built from the stored
 * base URL, the notice id and stored login values. The stored session id is set as a PHPSESSID
 * cookie before the first load and again for every navigation or resource whose host matches the
 * base URL. Attachment taps use the grid position to pick the matching FileBean.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class NewsDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private WebView webView1;

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		Intent intent = getIntent();
		// The extras are written by NewsActivity; noticeinfo is absent when the notice has no
		// files, leaving fileBeans null and the attachment grid without an adapter.
		noticeBean = (NoticeBean) intent.getSerializableExtra("noticebean");
		fileBeans = (List<FileBean>) intent.getSerializableExtra("noticeinfo");
		// An empty string is stored when no session is saved, so the cookie then carries an empty
		// PHPSESSID.
		mSession = Cfg.loadStr(getApplicationContext(), "session", "");
		initView();
		setListener();
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText("新闻详情");
		nTitle = (TextView) findViewById(R.id.tv_notice_ntitle);
		nCode = (TextView) findViewById(R.id.tv_notice_code);
		nFname = (TextView) findViewById(R.id.tv_notice_fname);
		nStime = (TextView) findViewById(R.id.tv_notice_stime);
		gridView = (GridView) findViewById(R.id.gv_notice);
		webView1 = (WebView) findViewById(R.id.tv_notice_cont);

		nFname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the author name opens that author's card, identified by fuid.
				Intent intent = new Intent(NewsDetailActivity.this,
						MyCardActivity.class);
				intent.putExtra("uid", noticeBean.getFuid());
				intent.putExtra("name", noticeBean.getFname());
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
		WebSettings settings = webView1.getSettings();
		// 支持缩放
		settings.setSupportZoom(true);
		// 调出内置缩放控件
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);// 隐藏缩放按钮
		webView1.setWebChromeClient(new MyWebChromeClient());
		String url = Cfg.loadStr(getApplicationContext(), "regUrl", null);
		webUrl = url
				+ "/app/web/news/a/news.php?" + "nid=" + noticeBean.getNid()
				+ "&login_token="
				+ Cfg.loadStr(this, "login_token", "")
				+ "&login_uid="
				+ Cfg.loadStr(this, "uid", "");
		// The cookie is set before loadUrl so the first page request already carries the session.
		synCookies(this, webUrl, mSession);
		// Html.fromHtml turns any HTML entities in the URL into plain characters before it is
		// loaded.
		webView1.loadUrl(Html.fromHtml(webUrl) + "");
		webView1.setWebViewClient(new MyWebViewClient());
		/** 附件处理 */
		if (fileBeans != null) {
			// Maps are built in fileBeans order, so a grid position indexes the same file in
			// fileBeans.
			for (int i = 0; i < fileBeans.size(); i++) {
				Map<String, String> attachMap = new HashMap<String, String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileSize", fileBeans.get(i).getFile_size());
				attachList.add(attachMap);
			}
			gridView.setAdapter(new MyAttachAdapter(this, attachList, null,
					false));
			gridView.setOnItemClickListener(this);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		// 覆写此方法使跳转链接时不打开浏览器而在当前WebView对象打开目标Url打开
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only URLs whose host matches the base URL get the session cookie; returning true
			// keeps every link inside this WebView instead of an external browser.
			if (isServerUrl(url)) {
				synCookies(NewsDetailActivity.this, url, mSession);
			}
			view.loadUrl(url);
			return true;
		};

		/** 处理SSL证书问题：拒绝无效证书 */
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling stops loading any page whose certificate fails validation; no error is
			// shown to the user.
			handler.cancel();
		};

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onLoadResource(WebView view, String url) {
			// Sub-resources on the server host also get the cookie, so requests made by the page
			// stay in the same session.
			if (isServerUrl(url)) {
				synCookies(NewsDetailActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		};
	}

	public class MyWebChromeClient extends WebChromeClient {
		/** 处理javascript中的alert */
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming at once dismisses script alerts without showing a dialog, and the script
			// continues.
			result.confirm();
			return true;
		}

		/** 处理javascript中的confirm */
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/** 处理javascript中的prompt */
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * WebView reports progress from 0 to 100 and the window progress bar runs up to 10000, so
		 * 45 becomes 4500.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			// 设置标题栏的进度条
			NewsDetailActivity.this.getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	private GridView gridView;
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	private TextView nTitle;
	private TextView nCode;
	private TextView nFname;
	private TextView nStime;
	private NoticeBean noticeBean;
	private List<FileBean> fileBeans;
	private TextView toptext;
	private String mSession;
	private String webUrl;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes fileBeans directly because the grid adapter was filled from it in the
		// same order.
		showpop(fileBeans, fileBeans.get(position), position);
	}

	/**
	 * Compares hosts without regard to case; it returns false if either the base URL or url is
	 * null, or if the base URL has no host.
	 */
	private boolean isServerUrl(String url) {
		String base = Cfg.loadStr(getApplicationContext(), "regUrl", null);
		if (base == null || url == null) {
			return false;
		}
		String host = Uri.parse(base).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * 将会话ID作为Cookie同步到WebView。
	 */
	public void synCookies(Context context, String url, String webSession) {
		// createInstance and sync push the cookie to WebView storage on older platform versions
		// that use CookieSyncManager.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 让WebView使用与应用相同的会话
		cookieManager.setCookie(url, "PHPSESSID=" + webSession);
		CookieSyncManager.getInstance().sync();
	}
}
