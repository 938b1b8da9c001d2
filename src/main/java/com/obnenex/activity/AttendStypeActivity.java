/*
 * Shows one attendance list as a web page. onCreate sets the title from the "isAttend" extra and
 * sets up the WebView with JavaScript and no cache. It then loads the "url" extra with the stored
 * login token and uid appended. The WebViewClient shows the progress bar while a page loads and
 * hides it when the page finishes or fails. Back steps through the WebView's history first and
 * closes the screen only when there is none.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;

/**
 * 考勤统计: the attendance page of one kind from the work report, "isAttend" "1" 正常考勤, "2" 未考勤,
 * "3" 异常考勤. The page's "url" comes from the report with its query already started, so the
 * login fields are appended with "&".
 */
public class AttendStypeActivity extends BaseActivity {

	private TextView mTitle;
	private WebView webView;
	private ProgressBar pb_load;
	private String isAttend;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_stype);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		webView = (WebView) findViewById(R.id.web_attend);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);

		isAttend = getIntent().getStringExtra("isAttend");
		url = getIntent().getStringExtra("url");
		// Any other value, including a missing extra, falls through to 异常考勤.
		if ("1".equals(isAttend)) {
			mTitle.setText("正常考勤");
		} else if ("2".equals(isAttend)) {
			mTitle.setText("未考勤");
		} else {
			mTitle.setText("异常考勤");
		}

		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE, each visit fetches the page from the server instead of showing a
		// stored copy.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The wide viewport and overview mode together scale the page's layout width down to fit
		// the screen.
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_load.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb_load.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The bar is hidden on error as well, because a failed load may not reach
				// onPageFinished before the toast.
				pb_load.setVisibility(View.GONE);
				Toast.makeText(AttendStypeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		// For example, "x?a=1" becomes "x?a=1&login_token=T&login_uid=U". Unset prefs give empty
		// values after the "=".
		webView.loadUrl(url + "&login_token=" + Cfg.loadStr(this, "login_token", "")
				+ "&login_uid=" + Cfg.loadStr(this, "uid", ""));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}
}
