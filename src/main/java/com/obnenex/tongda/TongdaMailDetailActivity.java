/*
 * Shows one mail or one daily log on a detail screen, and the integer iflag extra read in onCreate
 * picks which. Mode 0 fills the header from a mail bean in the intent and loads the mail body
 * page. Modes 1, 2 and 4 post to the daily data endpoint through getJson, whose callback fills the
 * header, recipients and attachments, and they load the log body page. Both pages load in one
 * WebView, and its requests to the server host carry the app session as a PHPSESSID cookie.
 * Attachments show in a grid, and the title-bar button offers forward and reply for mail, or
 * editing when the iflag_formy extra is 1.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.TongdaMailBean;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class TongdaMailDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The header views change meaning by mode: for mail, nTitle, nToName, nFname and nStime show
	 * subject, recipients, sender and time; for a log they show time, type, subject and author
	 * name.
	 */
	private TextView toptext, nTitle, nToName, nFname, nCont, nStime, nCopy, righttext,tv1,tv2,tv3;
	private WebView webView1;
	private LinearLayout ll;
	/**
	 * Apart from oaid and webUrl, these strings are filled only by the getJson callback, so they
	 * stay null in mail mode and until the log response arrives.
	 */
	private String webUrl, oaid, title, con, to_name, name, uid, to_id, time1;
	private ImageView goBack;
	private TongdaMailBean tongdaMailBean;
	/**
	 * Screen mode from the intent: 0 is mail, 1 and 4 use setListenerForDaily, and 2 uses
	 * setListenerForDaily2. With any other value the views are bound but nothing is loaded.
	 */
	private int iflag;
	/**
	 * Attachments of the shown item: from the "fileinfo" extra in mail mode, or swapped for the
	 * parsed "file_info" array when a log response arrives.
	 */
	private List<FileBean> fileBeans = new ArrayList<FileBean>();
	private GridView gridView;
	/**
	 * Grid rows built from fileBeans in the same order, so a grid position indexes fileBeans. Rows
	 * are appended and never cleared.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	private String mSession, dia_id, type;
	/**
	 * True when the mail was sent by the user, which hides the reply entry in the popup.
	 */
	private boolean isMailSend = false;
	private PopupWindow mPopupWindow;
	private View popupWindow_view;
	
	private UserBean choosePeoBean = new UserBean();
	/**
	 * Recipients of a log, paired by index from the comma-separated to_name and to_id. They go to
	 * the edit screen as a JSON string.
	 */
	private List<UserBean> userBeanPeo = new ArrayList<UserBean>();
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongdamail_detail);

		Intent intent = getIntent();
		// iflag must be read before initView, because initView picks the title text and the
		// clickable state from it.
		iflag = intent.getIntExtra("iflag", 0);
		oaid = intent.getStringExtra("oaid");
		// The saved session id is later written into the WebView as the PHPSESSID cookie.
		mSession = Cfg.loadStr(getApplicationContext(), "session", "");

		initView();

		if (iflag == 0) {
			// The mail bean arrives as a serializable extra.
			tongdaMailBean = (TongdaMailBean) intent.getSerializableExtra(
					"mailbean");
			fileBeans = (List<FileBean>) intent
					.getSerializableExtra("fileinfo");
			isMailSend = intent.getBooleanExtra("isMailSend", false);
			setListener();
		} else if (iflag == 1) {
			// Modes 1 and 2 read the log id from the "diaid" extra, but mode 4 reads it from
			// "dia_id".
			dia_id = intent.getStringExtra("diaid");
			setListenerForDaily();
		} else if (iflag == 2) {
			dia_id = intent.getStringExtra("diaid");
			setListenerForDaily2();
		}else if(iflag == 4){
			dia_id = intent.getStringExtra("dia_id");
			setListenerForDaily();
		}
	}

	void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		nTitle = (TextView) findViewById(R.id.tv_tongdamail_ntitle);
		nToName = (TextView) findViewById(R.id.tv_tongdamail_toname);
		nFname = (TextView) findViewById(R.id.tv_tongdamail_fname);
		nStime = (TextView) findViewById(R.id.tv_tongdamail_stime);
		nCopy = (TextView) findViewById(R.id.tv_tongdamail_copy);
		ll = (LinearLayout) findViewById(R.id.tv_tongdamail_copyll);
		gridView = (GridView) findViewById(R.id.gv_tongdamail);
		webView1 = (WebView) findViewById(R.id.tv_tongdamail_cont);
		righttext = (TextView) findViewById(R.id.textTitleRight);

		goBack = (ImageView) findViewById(R.id.imageTitleBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Opens the person card using the uid and name intent extras, not the fields. In log modes
		// this view holds the subject and is made unclickable.
		nFname.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent mailIntent = new Intent(TongdaMailDetailActivity.this, MyCardActivity.class);
				mailIntent.putExtra("uid",TongdaMailDetailActivity.this.getIntent().getStringExtra("uid"));
				mailIntent.putExtra("name",TongdaMailDetailActivity.this.getIntent().getStringExtra("name"));
				mailIntent.putExtra("iflag", 1);
				startActivity(mailIntent);
			}
		});
		// Uses the uid and name fields, which only the log response fills. In mail mode they are
		// still null when this is tapped.
		nStime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent mailIntent = new Intent(TongdaMailDetailActivity.this, MyCardActivity.class);
				mailIntent.putExtra("uid",uid);
				mailIntent.putExtra("name",name);
				mailIntent.putExtra("iflag", 1);
				startActivity(mailIntent);
			}
		});

		if (iflag == 0) {
			toptext.setText("邮件详情");
		} else if (iflag == 1) {
			toptext.setText("日志详情");
			nFname.setClickable(false);
		} else if (iflag == 2) {
			toptext.setText("日志详情");
			nFname.setClickable(false);
		}else if (iflag == 4) {
			toptext.setText("日志详情");
			nFname.setClickable(false);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void setListenerForDaily2() {
		webView1.setVisibility(View.VISIBLE);
		
		tv1 = (TextView)findViewById(R.id.tv_tongdamail_tv1);
		tv2 = (TextView)findViewById(R.id.tv_tongdamail_tv2);
	

		tv1.setText("标题：");
		tv1.setClickable(false);
		tv2.setText("类型：");
		
		// The edit button gets its text and action only when iflag_formy is 1; otherwise it keeps
		// whatever the layout gives it.
		if(getIntent().getIntExtra("iflag_formy", 0) == 1){
			righttext.setText("编辑");
		righttext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passes the values the log response stored, so a tap before the response arrives
				// sends nulls. The sub_time value goes under the key "shi" here, not "time1".
				Intent intent = new Intent(TongdaMailDetailActivity.this,TongdaDailyWriteActivity.class);
				intent.putExtra("iflag", 1);
				intent.putExtra("type", type);
				intent.putExtra("title", title);
				intent.putExtra("con", con);
				intent.putExtra("to_name",to_name);
				intent.putExtra("userBeanPeo",JSON.toJSONString(userBeanPeo));
				intent.putExtra("dia_id",dia_id);
				intent.putExtra("oa_id", oaid);
				intent.putExtra("fileBeans", (Serializable) fileBeans);
				intent.putExtra("to_id",to_id);
				intent.putExtra("shi", time1);
				startActivity(intent);
				// The screen closes itself once the editor starts, so coming back does not show
				// the old version.
				AppManager.getAppManager().finishActivity(TongdaMailDetailActivity.this);
				
			}
		});
		}
		
		
		// The request is asynchronous: the header fields fill in later from the callback, while
		// the WebView setup below runs right away.
		getJson("3", dia_id);

		webView1.setHorizontalScrollBarEnabled(false);
		webView1.setVerticalScrollBarEnabled(false);
		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDisplayZoomControls(false);
		webView1.setWebChromeClient(new MyWebChromeClient());

		String url = Cfg.loadStr(getApplicationContext(), "regUrl",
				getString(R.string.text_login_url));
		// The base URL comes from the saved "regUrl" setting or the default login URL. The login
		// token and uid go in the query string as well as in the session cookie.
		webUrl = url
				+ "/app/web/daily/a/message.php?dia_id="
				+ dia_id
				+ "&login_token="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "login_token", "")
				+ "&login_uid="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "uid", "");
		// The cookie is set before loadUrl so that the first request to the page already carries
		// the session.
		synCookies(TongdaMailDetailActivity.this, webUrl, mSession);
		webView1.loadUrl(webUrl);
		webView1.setWebViewClient(new MyWebViewClient());
	}

	@SuppressLint("SetJavaScriptEnabled")
	void setListenerForDaily() {
		webView1.setVisibility(View.VISIBLE);
		nCont = (TextView) findViewById(R.id.tv_tongdamail_content);
		tv1 = (TextView)findViewById(R.id.tv_tongdamail_tv1);
		tv2 = (TextView)findViewById(R.id.tv_tongdamail_tv2);

		tv1.setText("标题：");
		tv1.setClickable(false);
		tv2.setText("类型：");
		
		// Same gate as the other log mode. This editor call also sends the shown time, time1 and
		// isedit "1".
		if(getIntent().getIntExtra("iflag_formy", 0) == 1){
			righttext.setText("编辑");
		righttext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(TongdaMailDetailActivity.this,TongdaDailyWriteActivity.class);
				intent.putExtra("iflag", 1);
				intent.putExtra("type", type);
				intent.putExtra("title", title);
				intent.putExtra("con", con);
				intent.putExtra("to_name",to_name);
				intent.putExtra("userBeanPeo",JSON.toJSONString(userBeanPeo));
				intent.putExtra("dia_id",dia_id);
				intent.putExtra("oa_id", oaid);
				intent.putExtra("time", nTitle.getText().toString());
				intent.putExtra("to_id",to_id);
				intent.putExtra("time1",time1);
				intent.putExtra("isedit","1");
				intent.putExtra("fileBeans", (Serializable) fileBeans);
				startActivity(intent);
				// Unlike setListenerForDaily2, this calls the no-argument finishActivity.
				AppManager.getAppManager().finishActivity();
				
			}
		});
		}
		
		
		getJson("3", dia_id);

		webView1.setHorizontalScrollBarEnabled(false);
		webView1.setVerticalScrollBarEnabled(false);
		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDisplayZoomControls(false);
		webView1.setWebChromeClient(new MyWebChromeClient());

		String url = Cfg.loadStr(getApplicationContext(), "regUrl",
				getString(R.string.text_login_url));
		webUrl = url
				+ "/app/web/daily/a/message.php?dia_id="
				+ dia_id
				+ "&login_token="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "login_token", "")
				+ "&login_uid="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "uid", "");
		synCookies(TongdaMailDetailActivity.this, webUrl, mSession);
		webView1.loadUrl(webUrl);
		webView1.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes fileBeans directly, which relies on the grid rows being built in
		// fileBeans order.
		showpop(fileBeans, fileBeans.get(position), position);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	void setListener() {

		nTitle.setText(tongdaMailBean.getMtitle());
		nToName.setText(tongdaMailBean.getTo_name());
		nFname.setText(tongdaMailBean.getFrom_name());
		nStime.setText(tongdaMailBean.getTime());

		righttext.setText("操作");
		righttext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v);
			}
		});

		// The copy row shows only when a copy name is present.
		if (!tongdaMailBean.getCopy_name().isEmpty()) {
			ll.setVisibility(View.VISIBLE);
			nCopy.setText(tongdaMailBean.getCopy_name());
		} else
			ll.setVisibility(View.GONE);


		webView1.getSettings().setSupportZoom(true);
		webView1.getSettings().setBuiltInZoomControls(true);
		webView1.getSettings().setJavaScriptEnabled(true);

		webView1.setWebChromeClient(new MyWebChromeClient());

		String url = Cfg.loadStr(getApplicationContext(), "regUrl",
				getString(R.string.text_login_url));
		// Loads the mail body page for the bean's email_id, with the same token, uid and cookie
		// scheme as the log pages.
		webUrl = url
				+ "/app/web/mail/a/email.php?email_id="
				+ tongdaMailBean.getEmail_id()
				+ "&login_token="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "login_token", "")
				+ "&login_uid="
				+ Cfg.loadStr(TongdaMailDetailActivity.this, "uid", "");
		synCookies(TongdaMailDetailActivity.this, webUrl, mSession);
		webView1.loadUrl(webUrl);
		webView1.setWebViewClient(new MyWebViewClient());

		// Fills the attachment grid from the fileBeans extra.
		fileBeanToGridView();
	}

	/**
	 * Turns each FileBean into a map with fileName, filePath and fileSize for MyAttachAdapter,
	 * then registers this activity for taps. A null list (no "fileinfo" extra) leaves the grid
	 * empty and without a listener.
	 */
	private void fileBeanToGridView() {
		if (null != fileBeans) {
			for (int i = 0; i < fileBeans.size(); i++) {
				Map<String, String> attachMap = new HashMap<String, String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileSize", fileBeans.get(i).getFile_size());
				attachList.add(attachMap);
			}
			gridView.setAdapter(new MyAttachAdapter(TongdaMailDetailActivity.this, attachList, null, false));
			gridView.setOnItemClickListener(this);
		}
	}

	private void getJson(String flag, String dia_id) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		// flag "3" is the value both log modes send. oa_id comes from the "oaid" extra.
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("dia_id", dia_id);
		params.addBodyParameter("oa_id", oaid);
		params.addBodyParameter("charset", "utf-8");
		httpUtils.executePostRequest("/app/web/daily/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(TongdaMailDetailActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("TongDaMain", arg0.result);
						try {
							JSONObject object = new JSONObject(arg0.result);
							// The state value is matched ignoring case. Any other state shows an
							// error toast and leaves the header empty.
							if (object.getString("state").equalsIgnoreCase("ok")) {
								if (iflag != 0) {
									// The diary object comes as a string under "diary" and is
									// parsed a second time, rather than read with getJSONObject.
									JSONObject object1 = new JSONObject(object.getString("diary"));
									// readonly "1" hides the title-bar button, so the log can't be
									// edited.
									if(!TextUtils.isEmpty(object1.getString("readonly")) && object1.getString("readonly").equals("1")){
										righttext.setVisibility(View.GONE);
									}
									time1 = object1.getString("sub_time");
									nTitle.setText(object1.getString("time"));
									type = object1.getString("type_num");
									nToName.setText(object1.getString("type"));
									title = object1.getString("subject");
									nFname.setText(title);
									nStime.setText(object1.getString("name"));
									// The HTML content is reduced to plain text by Html.fromHtml
									// plus "", and that text is what the edit screen gets as con.
									con = Html
											.fromHtml(object1.getString("content"))
											+ "";
									to_name = object1.getString("to_name");
									name = object1.getString("name");
									uid = object1.getString("uid");
									to_id = object1.getString("to_id");
									fileBeans = JSON.parseArray(object1
											.getJSONArray("file_info").toString(),
											FileBean.class);
									// Names and ids are paired by index. For example, to_name
									// "A,B" with to_id "7,9" adds users (A,7) and (B,9). An empty
									// to_id adds no users, though its split still gives one empty
									// element.
									String[] spilt = to_name.split(",");
									String[] to_ids = to_id.split(",");
									for (int i = 0; i < spilt.length; i++) {
										choosePeoBean = new UserBean();
										choosePeoBean.setName(spilt[i]);
										if (!to_id.equals("")) {
											choosePeoBean.setUser_id(to_ids[i]);
											userBeanPeo.add(choosePeoBean);
										}
									}
								
									// Rebuilds the grid from the attachments just parsed.
									fileBeanToGridView();
								} else {
									nTitle.setText(object.getString("sub_time"));
									type = object.getString("type_num");
									nToName.setText(object.getString("type"));
									title = object.getString("subject");
									nFname.setText(title);
									nStime.setText(object.getString("name"));
									con = object.getString("content");
								}
							} else {
								ShowToast("获取异常，请联系管理员");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The progress dialog is closed after both success and parse failure, but
						// not in onFailure.
						dialog.closeProgressDialog();
					}
				});
	}

	private void showWindow(View parent) {
		// Each tap inflates a new popup view. The first row forwards and the second replies, and
		// both icons are hidden.
		popupWindow_view = View.inflate(this, R.layout.pop_know_create, null);
		LinearLayout layout1 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_konw_cfolder);
		LinearLayout layout2 = (LinearLayout) popupWindow_view.findViewById(R.id.ll_know_cfile);
		ImageView iv1 = (ImageView) popupWindow_view.findViewById(R.id.imageView1);
		ImageView iv2 = (ImageView) popupWindow_view.findViewById(R.id.imageView2);
		TextView tv1 = (TextView) popupWindow_view.findViewById(R.id.textView1);
		TextView tv2 = (TextView) popupWindow_view.findViewById(R.id.textView2);
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		tv1.setText("转发");
		tv2.setText("回复");

		if (isMailSend)
			layout2.setVisibility(View.GONE);
		layout1.setPadding(30, 10, 30, 10);
		layout2.setPadding(30, 10, 30, 10);
		mPopupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A transparent background drawable is set so that the popup can be dismissed by touching
		// outside it.
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);
		// Opens the popup below the button, offset 5 pixels right and down.
		mPopupWindow.showAsDropDown(parent, 5, 5);
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Forward opens the writer with iflag 1, the subject, the email id under "icon",
				// the attachments and oa_id.
				Intent intent = new Intent(TongdaMailDetailActivity.this,
						TongdaMailWriteActivity.class);
				intent.putExtra("iflag", 1);
				intent.putExtra("ititle", tongdaMailBean.getMtitle());
				intent.putExtra("icon", tongdaMailBean.getEmail_id());
				intent.putExtra("fileBeans", (Serializable) fileBeans);
				intent.putExtra("oa_id", oaid);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reply opens the writer with iflag 2 and also passes the sender's uid and name as
				// the recipient, plus att_name.
				Intent intent = new Intent(TongdaMailDetailActivity.this,
						TongdaMailWriteActivity.class);
				intent.putExtra("iflag", 2);
				intent.putExtra("uid", tongdaMailBean.getUid());
				intent.putExtra("ititle", tongdaMailBean.getMtitle());
				intent.putExtra("icon", tongdaMailBean.getEmail_id());
				intent.putExtra("ito_name", tongdaMailBean.getFrom_name());
				intent.putExtra("att_name", tongdaMailBean.getAtt_name());
				intent.putExtra("fileBeans", (Serializable) fileBeans);
				intent.putExtra("oa_id", oaid);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirms every alert at once and returns true, so no dialog appears and the page
			// script goes on.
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
			// Window progress runs from 0 to 10000, so the 0–100 page progress is scaled: 45
			// becomes 4500. It has effect only when the window has the progress feature.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to the server host get the session cookie again before loading. Links to other
			// hosts load too, but without it.
			if (isServerUrl(url)) {
				synCookies(TongdaMailDetailActivity.this, url, mSession);
			}
			// Loading in this WebView and returning true keeps navigation inside the screen
			// instead of passing it to a browser.
			view.loadUrl(url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops any page with a certificate error from loading.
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
			// Each resource from the server host is also given the session cookie before it loads.
			if (isServerUrl(url)) {
				synCookies(TongdaMailDetailActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		}
	}

	private boolean isServerUrl(String url) {
		if (url == null || webUrl == null) {
			return false;
		}
		// Hosts are compared ignoring case. A URL with no host, or a null URL or webUrl, counts as
		// not from the server.
		String host = Uri.parse(url).getHost();
		String serverHost = Uri.parse(webUrl).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}

	// Passes the app's PHP session to the WebView so the loaded pages are authenticated
	public void synCookies(Context context, String url, String session) {
		// createInstance must run before CookieSyncManager.getInstance, which would throw without
		// it. The final sync writes the cookie through to the WebView's store.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "PHPSESSID=" + session);
		CookieSyncManager.getInstance().sync();
	}
}
