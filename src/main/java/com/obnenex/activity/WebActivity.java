/*
 * Opens a web page in a WebView, building its address from the Intent's "url" and "aid" extras and
 * from credentials stored through Cfg. Navigation to the app's own hosts (the regUrl host or the
 * starting page's host) stays in the WebView: login_token and login_uid are appended and the
 * PHPSESSID cookie is re-synced. Any other host is handed to an external app. Pages that open
 * windows get child WebViews with the same settings and clients, and download links carrying
 * ORG_ATTACHMENT_NAME become a FileBean passed to showpop.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.FileBean;
import com.obnenex.japp.Utils_JsToActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class WebActivity extends BaseActivity {
	private WebView webView;
	private String title;
	private String url;
	private TextView textView;
	/**
	 * Reused across downloads, so fields from an earlier attachment remain unless they are
	 * overwritten.
	 */
	private FileBean fileBean;
	/**
	 * 保存cookie值,即PHPSESSID
	 */
	private String mSession;
	private ProgressBar pb_load;
	/**
	 * Selects the start page in onCreate; an empty or missing value takes the default URL branch.
	 */
	private String aid;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		textView = (TextView) findViewById(R.id.textTitleName);
		webView = (WebView) findViewById(R.id.activity_webview);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);
		title = getIntent().getStringExtra("title");
		aid = getIntent().getStringExtra("aid");
		url = getIntent().getStringExtra("url");
		textView.setText(title);
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true); // 可用JS
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);

		// 禁用缓存
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 允许多窗口
		websetting.setSupportMultipleWindows(true);
		// 设置支持缩放
		websetting.setSupportZoom(true);
		// 设置内置缩放控件。若为false，则该WebView不可缩放
		websetting.setBuiltInZoomControls(true);
		// 单列布局
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websetting.setUseWideViewPort(true);// 设置此属性，可以使WebView支持HTML的Viewport标签
		websetting.setLoadWithOverviewMode(true);// 是否使用overview mode加载页面
		websetting.setDisplayZoomControls(false);// 隐藏原生的缩放控件
		// Exposes a Utils_JsToActivity bound to this activity to page scripts as the global
		// "Android"; each child window gets its own instance.
		webView.addJavascriptInterface(new Utils_JsToActivity(this), "Android");

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// Starts at 25 percent scale, together with the wide viewport and overview mode set above.
		webView.setInitialScale(25);

		String regUrl = Cfg.loadStr(getApplicationContext(), "regUrl", "");
		String token = Cfg.loadStr(getApplicationContext(), "tokens", "");
		String uid = Cfg.loadStr(getApplicationContext(), "uid", "");
		String eid = Cfg.loadStr(getApplicationContext(), "eid", "");

		// Three fixed aid values build a path on regUrl with eid, one of them also adding uid.
		// "app_store" and the two login branches append with '&', so their url extra must already
		// carry a query string. The default branches start the query with '?' and so expect none.
		// Only the default branches load mSession; for every other branch it stays null and later
		// cookie syncs are skipped.
		if (!TextUtils.isEmpty(aid)) {
			if (aid.equals("10000040")) {
				webView.loadUrl(regUrl + "/app/agent_plat/agent_info/p/index.php?eid=" + eid);
			} else if (aid.equals("10000039")) {
				webView.loadUrl(regUrl + "/app/agent_plat/customer_manage/p/index.php?eid=" + eid);
			} else if (aid.equals("10000038")) {
				webView.loadUrl(regUrl + "/app/agent_plat/customer_track/p/index.php?eid=" + eid + "&uid=" + uid);
			} else if (aid.equals("app_store")) {
				webView.loadUrl(url + "&token=" + token + "&uid=" + uid + "&eid=" + eid);
			} else if (aid.equals("00000001")) {
				webView.loadUrl(url + "&login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid="
						+ Cfg.loadStr(WebActivity.this, "uid", ""));
			} else if (aid.equals("00000011")) {
				webView.loadUrl(url + "&login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid=" + Cfg.loadStr(WebActivity.this, "uid", ""));
			} else {
				mSession = Cfg.loadStr(getApplicationContext(), "session", "");
				url += "?token=" + token + "&uid=" + uid + "&eid=" + eid + "&login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid=" + Cfg.loadStr(WebActivity.this, "uid", "");
				synCookies(this, url, mSession);
				webView.loadUrl(url);
			}
		} else {
			mSession = Cfg.loadStr(getApplicationContext(), "session", "");
			url += "?token=" + token + "&uid=" + uid + "&eid=" + eid + "&login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid=" + Cfg.loadStr(WebActivity.this, "uid", "");
			synCookies(this, url, mSession);
			webView.loadUrl(url);
		}

	}

	/**
	 * Decides for each navigation whether it stays in the WebView, and keeps the session cookie
	 * and login parameters attached for app hosts.
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-app hosts go to whatever app handles ACTION_VIEW. When none exists the error is
			// only logged. True is returned either way, so the WebView never loads them itself.
			if (!isAppHost(url)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogUtil.e("WebActivity", e.toString());
				}
				return true;
			}
			if (!TextUtils.isEmpty(mSession)) {
				synCookies(WebActivity.this, url, mSession);
			}
			view.loadUrl(url.contains("login_token=") ? url : url + (url.contains("?") ? "&" : "?") + "login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid=" + Cfg.loadStr(WebActivity.this, "uid", ""));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the spinner so it does not stay visible after a failed load.
			pb_load.setVisibility(View.GONE);
			Toast.makeText(WebActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The cookie is re-set before an app-host page starts loading, so the request carries
			// the stored session.
			if (isAppHost(url) && !TextUtils.isEmpty(mSession)) {
				synCookies(WebActivity.this, url, mSession);
			}
			pb_load.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pb_load.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Resources from other hosts pass straight through. For app hosts the cookie is
			// re-synced, and the superclass receives the URL with the login parameters appended
			// using '&', whether or not it already has a '?'.
			if (!isAppHost(url)) {
				super.onLoadResource(view, url);
				return;
			}
			if (!TextUtils.isEmpty(mSession)) {
				synCookies(WebActivity.this, url, mSession);
			}
			super.onLoadResource(view, url + "&login_token=" + Cfg.loadStr(WebActivity.this, "login_token", "") + "&login_uid=" + Cfg.loadStr(WebActivity.this, "uid", ""));
		}
	}

	/**
	 * True only when the target's host equals, ignoring case, the regUrl host or the host of the
	 * url field. A null target, a hostless target, or an empty regUrl never matches that side. The
	 * query added to url in onCreate does not change its host.
	 */
	private boolean isAppHost(String target) {
		String host = target == null ? null : Uri.parse(target).getHost();
		if (host == null) {
			return false;
		}
		String regHost = Uri.parse(Cfg.loadStr(getApplicationContext(), "regUrl", "")).getHost();
		String pageHost = url == null ? null : Uri.parse(url).getHost();
		return host.equalsIgnoreCase(regHost) || host.equalsIgnoreCase(pageHost);
	}

	@Override
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Walks back through the WebView history first; the activity is finished through
		// AppManager only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reloads the current page every time the activity pauses, including when an external app
		// has just been opened.
		webView.reload();
	}

	public class MyWebChromeClient extends WebChromeClient {

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Builds a child WebView configured like the main one and adds it inside the
			// requesting WebView. It is handed back through the WebViewTransport, sending
			// resultMsg completes the window creation, and returning true tells WebView that a
			// window was supplied.
			WebView newWebView = new WebView(WebActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			newWebView.setLayoutParams(layoutParams);
			newWebView.getSettings().setJavaScriptEnabled(true);
			newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			// 禁用缓存
			newWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 允许多窗口
			newWebView.getSettings().setSupportMultipleWindows(true);
			// 设置支持缩放
			newWebView.getSettings().setSupportZoom(true);
			// 设置内置缩放控件。若为false，则该WebView不可缩放
			newWebView.getSettings().setBuiltInZoomControls(true);
			// 单列布局
			newWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			newWebView.getSettings().setUseWideViewPort(true);// 设置此属性，可以使WebView支持HTML的Viewport标签
			newWebView.getSettings().setLoadWithOverviewMode(true);// 是否使用overview mode加载页面
			newWebView.getSettings().setDisplayZoomControls(false);// 隐藏原生的缩放控件
			newWebView.addJavascriptInterface(new Utils_JsToActivity(WebActivity.this), "Android");

			newWebView.setDownloadListener(new MyWebViewDownLoadListener());
			newWebView.setWebChromeClient(new MyWebChromeClient());
			newWebView.setWebViewClient(new MyWebViewClient());
			newWebView.setInitialScale(25);

			view.addView(newWebView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			// 设置WebViewClient对象
			newWebView.setWebViewClient(new MyWebViewClient());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Shows the script's alert text in a dialog that cannot be dismissed by cancelling.
			// confirm() on OK releases the page script waiting on the alert, and returning true
			// suppresses the default dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this).setMessage(message).setPositiveButton(R.string.text_right, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// Removes the closed window from the main WebView, which is where windows opened by
			// the main page were added.
			webView.removeView(window);

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Window progress runs from 0 to 10000 while WebView reports 0 to 100, so 50 percent
			// becomes 5000.
			WebActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * 手动设置cookie,传递sessionid(PHPSESSID)
	 * 
	 * @param context
	 * @param url
	 * @param cookie
	 */
	public void synCookies(Context context, String url, String cookie) {
		// createInstance must run before CookieSyncManager.getInstance is used. The session is
		// stored as the PHPSESSID cookie for the given URL, and sync flushes it to storage.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "PHPSESSID=" + cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 下载附件
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			String attachment_url = url;
			// 如果文件对象为空，初始化
			if (fileBean == null) {
				fileBean = new FileBean();
			}
			// Only URLs containing the marker are handled; all others are ignored. The name is the
			// text after the first marker, decoded as GBK; the extension is the text after the
			// last '.' in the whole URL. Example: ".../down?id=7&ORG_ATTACHMENT_NAME=a%20b.jpg"
			// gives name "a b.jpg", extension "jpg" and is_image "1". With no '.' anywhere, the
			// whole URL becomes the extension.
			if (attachment_url.indexOf("ORG_ATTACHMENT_NAME=") >= 0) {
				try {
					// 获取附件名称，附件名称以直接跟在"ORG_ATTACHMENT_NAME="后 需要解码
					String filename = URLDecoder.decode(attachment_url.split("ORG_ATTACHMENT_NAME=")[1], "GBK");
					// 获取url中文件的后缀名
					String fileMime = attachment_url.substring(attachment_url.lastIndexOf(".", attachment_url.length()) + 1, attachment_url.length());
					fileBean.setFile_real_path(attachment_url);
					fileBean.setFile_name(filename);
					fileBean.setFile_mimetype(fileMime);
					if (fileMime.equalsIgnoreCase("png") || fileMime.equalsIgnoreCase("jpg") || fileMime.equalsIgnoreCase("jpng")) {
						fileBean.setIs_image("1");// 图片类型
					} else {
						fileBean.setIs_image("0");
					}

				} catch (UnsupportedEncodingException e) {
					// If GBK decoding is unsupported, the bean keeps values from an earlier
					// download and is still shown.
					e.printStackTrace();
				}
				List<FileBean> list = new ArrayList<FileBean>();
				list.add(fileBean);
				showpop(list, fileBean, 0);
			}
		}
	}
}
