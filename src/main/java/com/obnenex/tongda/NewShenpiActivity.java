/*
 * Hosts a workflow approval web page in a WebView and bridges it to native UI. onCreate appends
 * the stored login token and uid to the incoming URL, configures the WebView and registers the
 * activity itself as the JavaScript object "Android", so the page can call the
 * @JavascriptInterface methods to set the title bar, show toasts or tips, store bottom buttons,
 * open the original form or close the screen. The native popup menu drives the page the other way,
 * by loading javascript: URLs that call page functions. MyWebViewClient keeps same-host links
 * inside the view and hands other links to the system, MyWebChromeClient opens script-created
 * windows as nested WebViews, and MyWebViewDownLoadListener turns attachment downloads into a
 * FileBean passed to showpop. When mSession is non-empty, navigations, page starts and resource
 * loads first write it as the PHPSESSID cookie.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.FileBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.XXTEA;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewShenpiActivity extends BaseActivity {

	/**
	 * Title bar text from the "c" object of buildHead; read later on the UI thread by the runnable
	 * that buildHead posts.
	 */
	private String title;
	private String rightbtnname;
	private TextView textTitleRight;
	private String leftbtnname;
	private String rightbtnfunc;

	private TextView textView;
	private TextView right;
	private TextView setter;
	/**
	 * True only when the last buildHead JSON had an "r" object; decides whether the right title
	 * text is shown or GONE.
	 */
	private boolean isRightBtnVisible;
	private String leftbtnfunc;
	private String eventFunc;
	private String titleFunc;

	/**
	 * One map per bottom button from buildFunc, each with "event" and "title" strings; replaced as
	 * a whole on every call.
	 */
	private List<Map<String, Object>> buttonList = new ArrayList<Map<String, Object>>();
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there;
	 * the JavaScript bridge methods use it to touch views.
	 */
	private Handler mHandler = new Handler();
	private WebView webView;

	private String url;
	private FileBean fileBean;
	// 同达session
	private String mSession;
	private ProgressBar pb_load;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_web);

		webView = (WebView) findViewById(R.id.activity_webview);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);
		textView = (TextView) findViewById(R.id.textTitleName);
		right = (TextView) findViewById(R.id.textTitleRight);
		textTitleRight = right;
		setter=(TextView) findViewById(R.id.setter);
		setter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		url = getIntent().getStringExtra(
				"url")
				+ "&login_token="
				+ Cfg.loadStr(this, "login_token", "")
				+ "&login_uid="
				+ Cfg.loadStr(this, "uid", "");

		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setSupportMultipleWindows(true);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 将图片调整到适合webview的大小
		s.setUseWideViewPort(true);// 调整到满屏
		s.setLoadWithOverviewMode(true);
		s.setDisplayZoomControls(false);// 去除缩放按钮
		// Exposes every @JavascriptInterface method of this activity to page scripts under
		// window.Android.
		webView.addJavascriptInterface(this, "Android");
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		WebChromeClient webChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new MyWebViewClient());
		// Starts the page at 25% scale; with wide viewport and overview mode the page can still
		// fit its content to the screen.
		webView.setInitialScale(25);// 为25%，最小缩放等级
		webView.loadUrl(url);
	}

	@Override
	@JavascriptInterface
	public void ShowToast(String message) {
		final String msg = message;
		// Bridge calls arrive on a WebView thread, so the toast is posted to the main-thread
		// handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
		// The right title text only opens the native menu after the page has called ShowToast at
		// least once, since the click listener is attached here.
		if (textTitleRight != null) {
		textTitleRight
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showpop();
					}
				});
		}
	}

	/**
	 * Writes the session as a PHPSESSID cookie for the given URL and flushes the cookie store, so
	 * the next request for that URL carries it.
	 */
	public void synCookies(Context context, String url, String session) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "PHPSESSID=" + session);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * A link counts as in-app when its host equals, ignoring case, the host of the loaded URL or
	 * of the stored "regUrl"; links with no host, such as "tel:123", return false and leave the
	 * app.
	 */
	private boolean isOwnHost(String link) {
		String host = Uri.parse(link).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(url).getHost())
				|| host.equalsIgnoreCase(Uri.parse(
						Cfg.loadStr(this, "regUrl", "")).getHost());
	}

	@Override
	public void onBackPressed() {
		// Walks back through the WebView history first and finishes the activity only when no
		// earlier page remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@JavascriptInterface
	public void OnBackToMain(View view) {
		AppManager.getAppManager().finishActivity();
	}

	@JavascriptInterface
	public void submitOk(String result) {
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
				.show();
		// 完成后退出此activity
		AppManager.getAppManager().finishActivity();
	}

	@JavascriptInterface
	public void showTips(String tips) {
		final String strtips = tips;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				// The top offset is 50 dp converted to pixels, for example 100 px at density 2.0.
				float density = getResources().getDisplayMetrics().density;
				View toastRoot = getLayoutInflater().inflate(R.layout.toast,
						null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.toastinfo);

				tv.setText(strtips);
				tv.setTextColor(0xffffffff);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
						(int) (50 * density));
				toast.show();

			}
		});

	}

	// 同达弹出菜单
	public  void showpop() {
		// Builds the bottom sheet of workflow actions; each button loads a javascript: URL that
		// calls a function on the current page, then dismisses the popup and restores full
		// background alpha.
		View view = View.inflate(this, R.layout.pop_workflow, null);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);// OutsideTouch表示点击了框体外部
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 响应点击其他区域的事件

					@Override
					public void onDismiss() {

						backgroundAlpha(1f);
					}
				});
		// Dims the activity while the popup is open; the dismiss listener sets it back to 1 when
		// the popup closes for any reason, including an outside touch.
		backgroundAlpha(0.5f);
		ColorDrawable dw = new ColorDrawable(0x00000000);// 背景色调为透明
		// Outside-touch dismissal needs a background drawable, so a fully transparent one is set.
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		Button zhuanjiao = (Button) view.findViewById(R.id.pop_file_preview);// 转交
		Button baocun = (Button) view.findViewById(R.id.pop_file_forward);// 保存
		Button yuanshi = (Button) view.findViewById(R.id.pop_file_download);// 原始表单

		View view1 = view.findViewById(R.id.line4);//分割线

		Button cancel = (Button) view.findViewById(R.id.pop_file_cancel);// 取消
		Button pop_7 = (Button) view.findViewById(R.id.pop_7);
		Button pop_6 = (Button) view.findViewById(R.id.pop_6);

		yuanshi.setVisibility(View.VISIBLE);
		view1.setVisibility(View.VISIBLE);

		zhuanjiao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						webView.loadUrl("javascript:gotoWork('turn');");
						mPopupWindow.dismiss();
						backgroundAlpha(1f);
					}
				});
		baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:gotoWork('save')");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

		pop_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:turnUserWorkFlow()");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

		pop_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:goOnWorkFlow()");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});

		yuanshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:gotoWork('show_original')");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
	}

	// 任务办理返回给本地
	@JavascriptInterface
	public  void backtomain() {
		AppManager.getAppManager().finishActivity();
	}

	// 构建头部信息
	@JavascriptInterface
	public  void buildHead(String jsonheader) {
		// The "c" object is required: without it getJSONObject throws and the method returns
		// before any UI update; "l" and "r" are optional.
		try {
			JSONObject jsonobject = new JSONObject(jsonheader);
			JSONObject title_jsonobject = jsonobject.getJSONObject("c");
			title = title_jsonobject.optString("title");
			JSONObject leftbtn_jsonObject = jsonobject.optJSONObject("l");
			JSONObject rightbtn_jsonObject = jsonobject.optJSONObject("r");
			if (rightbtn_jsonObject == null) {
				isRightBtnVisible = false;
			} else {
				rightbtnname = rightbtn_jsonObject.optString("title");
				// optString yields "" when "title" or "event" is missing, so the right text can
				// become empty but never null.
				rightbtnfunc = rightbtn_jsonObject.optString("event");
				isRightBtnVisible = true;
				if (rightbtnfunc.equals("showMenu(\"edit_opts\");")) {

				}
			}
			if (leftbtn_jsonObject != null) {
				leftbtnname = leftbtn_jsonObject.optString("title");
				leftbtnfunc = leftbtn_jsonObject.optString("event");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// View changes are posted to the main thread because this method runs on a WebView thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				textView.setVisibility(View.VISIBLE);
				textView.setText(title);

				if (isRightBtnVisible) {
					right.setVisibility(View.VISIBLE);
					right.setText(rightbtnname);
				} else {
					right.setVisibility(View.GONE);
				}
			}
		});

	}

	// 返回列表界面
	@JavascriptInterface
	public  void backToList() {
		AppManager.getAppManager().finishActivity();
	}

	// 构建收文测底部按钮
	@JavascriptInterface
	public  void buildFunc(String json) {
		try {
			// Clearing first makes each call replace the list; if the JSON breaks partway, the
			// items parsed before the error stay in the list and an empty array leaves it empty.
			buttonList.clear();
			JSONArray jsonarry = new JSONArray(json);
			for (int i = 0; i < jsonarry.length(); i++) {
				JSONObject item = jsonarry.getJSONObject(i);
				// eventFunc and titleFunc are overwritten on each pass, so after the loop they
				// hold the last item's values.
				eventFunc = item.optString("event");
				titleFunc = item.optString("title");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("event", eventFunc);
				map.put("title", titleFunc);
				buttonList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得设备的采集信息
	 */
	public  String GetAuthCode() {
		// Collects subscriber id, SIM serial, device id, line number and manufacturer plus model
		// into a JSON string, then XXTEA-encrypts its bytes with the key bytes and returns the
		// result as Base64; null values except deviceId become "".
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		imsi = imsi == null ? "" : imsi;
		String imei = mTelephonyMgr.getSimSerialNumber();
		imei = imei == null ? "" : imei;
		String deviceId = mTelephonyMgr.getDeviceId();
		String phoneNumber = mTelephonyMgr.getLine1Number();
		phoneNumber = phoneNumber == null ? "" : phoneNumber;
		String model = Build.MANUFACTURER + " " + Build.MODEL;

		StringBuffer sb = new StringBuffer();
		sb.append("{\"deviceId\":").append("\"" + deviceId + "\"")
				.append(",").append("\"phoneNumber\":")
				.append("\"" + phoneNumber + "\"").append(",")
				.append("\"imsi\":").append("\"" + imsi + "\"")
				.append(",").append("\"imei\":")
				.append("\"" + imei + "\"").append(",")
				.append("\"model\":").append("\"" + model + "\"")
				.append("}");

		String key = "YOUR_XXTEA_KEY";
		return Base64.encodeToString(
				XXTEA.encrypt(sb.toString().getBytes(), key.getBytes()),
				Base64.DEFAULT);
	}

	// 显示原始表单
	@JavascriptInterface
	public  void showOriginalForm(String p, String q_run_id,
			String q_flow_id, String q_prcs_id, String q_flow_prcs,
			String q_op_flag) {
		// The six values are appended to the query as given, and the result is opened in
		// WorkFlowOriginalFormActivity.
		String oriForm_url = Cfg.loadStr(this,"regUrl","")
				+ "/mobile/work_flow/original_form.php" + "?P=" + p + "&RUN_ID="
				+ q_run_id + "&FLOW_ID=" + q_flow_id + "&PRCS_ID=" + q_prcs_id
				+ "&FLOW_PRCS=" + q_flow_prcs + "&OP_FLAG=" + q_op_flag;
		Intent intent = new Intent(NewShenpiActivity.this,WorkFlowOriginalFormActivity.class);
		intent.putExtra("url", oriForm_url);
		startActivity(intent);
	}

	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			Log.e("html", ":" + html);
		}
	}

	/**
	 * Handles downloads only when the URL contains "ORG_ATTACHMENT_NAME="; other downloads are
	 * ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLengt) {
			String attachment_url = url;
			// One FileBean is reused for every download and its fields are overwritten each time.
			if (fileBean == null) {
				fileBean = new FileBean();
			}
			if (attachment_url.indexOf("ORG_ATTACHMENT_NAME=") >= 0) {
				try {
					// The file name is the text after the first "ORG_ATTACHMENT_NAME=" decoded as
					// GBK, for example "...ORG_ATTACHMENT_NAME=a%20b.doc" gives "a b.doc".
					String filename = URLDecoder.decode(attachment_url
							.split("ORG_ATTACHMENT_NAME=")[1], "GBK");
					// The type is everything after the last '.' of the whole URL, "doc" in the
					// example above; with no '.' lastIndexOf gives -1, so the whole URL becomes
					// the type.
					String fileMime = attachment_url
							.substring(
									attachment_url.lastIndexOf(".",
											attachment_url.length()) + 1,
									attachment_url.length());
					fileBean.setFile_real_path(attachment_url);
					fileBean.setFile_name(filename);
					fileBean.setFile_mimetype(fileMime);
					// Only png, jpg and jpng, ignoring case, are flagged as images.
					if (fileMime.equalsIgnoreCase("png")
							|| fileMime.equalsIgnoreCase("jpg")
							|| fileMime.equalsIgnoreCase("jpng")) {
						fileBean.setIs_image("1");
					} else {
						fileBean.setIs_image("0");
					}
				} catch (Exception e) {
					LogUtil.e("NewShenpi", e.toString());
					return;
				}
				List<FileBean> list = new ArrayList<FileBean>();
				list.add(fileBean);
				// The list always holds this single bean, and 0 is its index.
				showpop(list, fileBean, 0);
			}
		}
	}
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Foreign-host links go to an external app through ACTION_VIEW; true is returned in
			// both branches because this method loads or dispatches the link itself.
			if (!isOwnHost(url)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogUtil.e("NewShenpi", e.toString());
				}
				return true;
			}
			// 若有session则把Cookies同步到webview实例
			if (!TextUtils.isEmpty(mSession)) {
				synCookies(NewShenpiActivity.this, url, mSession);
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			pb_load.setVisibility(View.GONE);
			Toast.makeText(NewShenpiActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 每次网页跳转时都同步一下Cookies
			if (!TextUtils.isEmpty(mSession)) {
				synCookies(NewShenpiActivity.this, url, mSession);
			}
			// 加载显示读条
			pb_load.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 取消加载显示读条
			pb_load.setVisibility(View.GONE);

			// Asks the finished page to pass its html element markup to a script object named
			// local_obj.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// 每次网页其它资源加载时都设置cookie
			if (!TextUtils.isEmpty(mSession)) {
				synCookies(NewShenpiActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		}

	}

	public class MyWebChromeClient extends WebChromeClient {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) { // 必须支持才能弹窗
			/* 修改WebView总是打开浏览器的问题 */
			WebView newWebView = new WebView(NewShenpiActivity.this); // 需要新建一个WebView，才会使用WebChromeClient.再看WebViewClient的onPageFinished事件，就跟想要的一致了。
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 这里用的参数没有说法的，合适就好
			newWebView.setLayoutParams(params);
			// 进行setting的配置
			WebSettings s = newWebView.getSettings();
			s.setJavaScriptEnabled(true);
			s.setJavaScriptCanOpenWindowsAutomatically(true);
			s.setCacheMode(WebSettings.LOAD_NO_CACHE);
			s.setSupportMultipleWindows(true);
			s.setSupportZoom(true);
			s.setBuiltInZoomControls(true);
			s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 将图片调整到适合webview的大小
			s.setUseWideViewPort(true);// 调整到满屏
			s.setLoadWithOverviewMode(true);
			s.setDisplayZoomControls(false);// 去除缩放按钮
			newWebView.addJavascriptInterface(NewShenpiActivity.this, "Android");
			newWebView.setDownloadListener(new MyWebViewDownLoadListener());
			WebChromeClient webChromeClient = new MyWebChromeClient();
			newWebView.setWebChromeClient(webChromeClient);
			newWebView.setWebViewClient(new MyWebViewClient());
			newWebView.setInitialScale(25);// 为25%，最小缩放等级
			// The popup view is added as a child of the WebView that requested it; onCloseWindow
			// removes it again.
			view.addView(newWebView);
			// The new WebView must be set on the transport before sendToTarget, so the engine
			// knows which view receives the popup content.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;// 显示弹出的WebView及内容
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			newWebView.setWebViewClient(new MyWebViewClient());

			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The alert blocks page script until the user taps the button, which calls
			// result.confirm; the dialog cannot be cancelled, so confirm is always reached.
			AlertDialog.Builder b2 = new AlertDialog.Builder(NewShenpiActivity.this)
					.setMessage(message).setPositiveButton(
							R.string.text_right,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			b2.setCancelable(false);
			b2.create();
			b2.show();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			ViewGroup parent = (ViewGroup) window.getParent();
			if (parent != null) {
				parent.removeView(window);
			}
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
		// 加载进度显示,若可在这调用取消显示读条
		public void onProgressChanged(WebView view, int newProgress) {

			// Window progress runs from 0 to 10000, so the 0 to 100 WebView value is scaled by
			// 100, for example 50 becomes 5000.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

			super.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
}
