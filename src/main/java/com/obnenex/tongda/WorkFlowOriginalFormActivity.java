/*
 * Shows a workflow's original form in a WebView whose start URL comes from the intent's "url"
 * extra, sending the session saved in the "login" preferences as a PHPSESSID cookie. onCreate
 * reads that session before building the WebView, and the WebView client re-sends the cookie for
 * every navigation and resource on the start URL's host. A loading overlay appears in
 * onPageStarted and is hidden again in onPageFinished. Downloads are split by MIME type: images
 * open in ImageActivity, and other files go to a chooser dialog that acts on the URL kept in
 * attachment_url. The activity itself is registered with the page as the JavaScript object named
 * Android.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.XXTEA;
import com.obnenex.view.activity.ImageActivity;

@SuppressLint("JavascriptInterface")
public class WorkFlowOriginalFormActivity extends BaseActivity {

	private WebView webview;
	private LinearLayout layout;
	private RelativeLayout layout2;
	private SharedPreferences Shared;
	private TextView title;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private String item_id;
	private String form_id;
	private String data_id;
	/**
	 * Written by the download listener just before attachshow runs, and read later when the user
	 * picks the second dialog item.
	 */
	private String attachment_url;
	View PopNew;
	PackageInfo packageInfo;
	private String filename;
	private String[] itemstring;
	/**
	 * Compared with resultCode in onActivityResult, while WRITESIGNATURE_RESULT_CODE is compared
	 * with requestCode.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int WRITESIGNATURE_RESULT_CODE = 2;
	/**
	 * Session id from the "login" preferences, or an empty string when none is stored; in that
	 * case the cookie is sent as a bare "PHPSESSID=".
	 */
	private String Psession;
	/**
	 * Created during construction, so it posts to the main thread's looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original_form);
		Shared = this.getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		// The views must be found before InitWebView, because the client callbacks use layout,
		// layout2 and loadinggif.
		InitView();
		InitWebView();
	}

	public void InitView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		title = (TextView) findViewById(R.id.textTitleName);
		this.layout.setVisibility(View.GONE);
		this.layout2.setVisibility(View.GONE);
		title.setText("原始表单查看");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView() {
		Intent data = this.getIntent();
		final String detail_url = data.getStringExtra("url");
		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "Android");
		// The cookie is stored before loadUrl so that the very first request already carries the
		// session.
		synCookies(this, detail_url, Psession);
		webview.loadUrl(detail_url);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	public void OnBackToMain(View v) {
		finish();
	}

	/*---------------------------JS接口---------------*/
	public void backToList() {
		finish();
	}

	public void submitOk(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		finish();
	}

	public void showTips(final String strtips) {
		// Work is posted to the main thread, because JavaScript interface calls arrive on a
		// WebView background thread and toasts must be built on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				float density = dm.density;
				// 加载Toast布局
				View toastRoot = getLayoutInflater().inflate(R.layout.toast,
						null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.toastinfo);
				tv.setText(strtips);
				tv.setTextColor(Color.WHITE);
				// The top offset scales with screen density; at density 2.0 the toast sits 100 px
				// below the top.
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
						(int) (50 * density));
				toast.show();
			}
		});
	}

	@Override
	@SuppressLint("ShowToast")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == FILE_DOWNLOAD_CODE) {
			String filepath = data.getStringExtra("filepath");
			String mimetype = data.getStringExtra("mimetype");
		} else if (WRITESIGNATURE_RESULT_CODE == requestCode) {
			// Builds a javascript: URL that calls the page's Forms.loadImage with the three ids,
			// which hands control back to the page once the signature screen returns.
			String jsstr = "javascript:Forms.loadImage('" + form_id + "','"
					+ data_id + "','" + item_id + "')";
			webview.loadUrl(jsstr);
		}
	}

	public void attachshow() {
		try {
			// Tries the first package and then the second; packageInfo stays null only if neither
			// is installed.
			packageInfo = getPackageManager().getPackageInfo(
					"cn.wps.moffice_eng", 0);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				packageInfo = getPackageManager().getPackageInfo(
						"com.olivephone.edit", 0);
			} catch (PackageManager.NameNotFoundException e1) {
				packageInfo = null;
				e1.printStackTrace();
			}
		}
		itemstring = this.getResources().getStringArray(R.array.itemstring);
		String attachweb_tosee = this.getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachweb_tosee);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The first item acts only when neither package was found.
					if (packageInfo == null)
						showDialog(DIALOG_OFFICE_DOWNLOAD);
					break;
				case 1:
					// The second item hands the download URL to any app that handles ACTION_VIEW
					// for it.
					Uri uri = Uri.parse(attachment_url);
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, uri);
					startActivity(intent);
					break;
				}
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		return dialog;
	}

	public void ShowPic(final String url, final String FileName) {
		Intent intent = new Intent(WorkFlowOriginalFormActivity.this,
				ImageActivity.class);
		intent.putExtra("picurl", url);
		startActivity(intent);
	}

	public String GetAuthCode() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Null subscriber id, SIM serial and line number are replaced with empty strings, but a
		// null deviceId is appended as the text "null".
		String imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null)
			imsi = "";
		String imei = mTelephonyMgr.getSimSerialNumber();
		if (imei == null)
			imei = "";
		String deviceId = mTelephonyMgr.getDeviceId();
		String phoneNumber = mTelephonyMgr.getLine1Number();
		if (phoneNumber == null)
			phoneNumber = "";
		String model = Build.MANUFACTURER + " " + Build.MODEL;
		StringBuffer sb = new StringBuffer();
		// The JSON is built by plain concatenation, so quotes inside any value are not escaped.
		sb.append("{\"deviceId\":").append("\"" + deviceId + "\"").append(",")
				.append("\"phoneNumber\":").append("\"" + phoneNumber + "\"")
				.append(",").append("\"imsi\":").append("\"" + imsi + "\"")
				.append(",").append("\"imei\":").append("\"" + imei + "\"")
				.append(",").append("\"model\":").append("\"" + model + "\"")
				.append("}");
		String key = "YOUR_XXTEA_KEY";
		// The JSON bytes are encrypted with XXTEA under the key's bytes. Base64.DEFAULT then wraps
		// the output with line breaks, and the caller receives that text.
		String encryptedData = Base64.encodeToString(
				XXTEA.encrypt(sb.toString().getBytes(), key.getBytes()),
				Base64.DEFAULT);
		return encryptedData;
	}

	public void Finish(View view) {
		finish();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// 下载图片用大图预览而不用下载
			if (mimetype.equals("image/x-ms-bmp")
					|| mimetype.equals("image/jpeg")
					|| mimetype.equals("image/png")
					|| mimetype.equals("image/gif")) {
				filename = parseFileName(contentDisposition);
				ShowPic(url, filename);
			} else {
				attachment_url = url;
				filename = parseFileName(contentDisposition);
				// 如果文件不是图片类型就弹出对话框查看
				attachshow();
			}
		}
	}

	private String parseFileName(String contentDisposition) {
		if (contentDisposition == null
				|| contentDisposition.indexOf("filename") < 0)
			return "";
		// Skips "filename" plus two characters; for attachment; filename="a.doc"; DownPriv=1 the
		// start is 22 and the end is 30-3=27, which yields a.doc.
		int start = contentDisposition.indexOf("filename") + 10;
		int end = contentDisposition.indexOf("DownPriv") - 3;
		// When "DownPriv" is absent, end becomes -4 and the result is an empty string.
		if (start > end)
			return "";
		return contentDisposition.substring(start, end);
	}

	private boolean isSameHost(String url) {
		String base = getIntent().getStringExtra("url");
		if (base == null || url == null)
			return false;
		String host = Uri.parse(base).getHost();
		// Hosts are compared case-insensitively; a URL with no host never matches.
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	public void synCookies(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Only PHPSESSID is set, scoped to the given URL, and then flushed through
		// CookieSyncManager.
		cookieManager.setCookie(url, "PHPSESSID=" + cookie);
		CookieSyncManager.getInstance().sync();
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The session cookie is re-sent only to the start URL's host, so other sites never
			// receive it.
			if (isSameHost(url))
				synCookies(WorkFlowOriginalFormActivity.this, url, Psession);
			view.loadUrl(url);
			// Returning true after loading in this WebView keeps every link inside the activity
			// instead of opening a browser.
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops any page whose certificate fails from loading.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			Drawable ob = loadinggif.getBackground();
			anim = (AnimationDrawable) ob;
			// Stopping before starting makes the animation restart from its first frame on every
			// new page.
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webview.requestFocus();
			webview.requestFocusFromTouch();
			// This relies on anim having been set in onPageStarted. layout2 stays visible after
			// loading, and only layout is hidden.
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Subresources such as images and scripts on the start host also get the cookie
			// refreshed before they load.
			if (isSameHost(url))
				synCookies(WorkFlowOriginalFormActivity.this, url, Psession);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT).show();
			// The base implementation returns false, so the WebView also shows its default alert
			// after the toast.
			return super.onJsAlert(view, url, message, result);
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
			final Activity MyActivity = WorkFlowOriginalFormActivity.this;
			// WebView reports progress from 0 to 100, and multiplying by 100 maps it onto the
			// window's 0 to 10000 scale; 45 becomes 4500.
			MyActivity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}
}
