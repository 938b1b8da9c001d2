/*
 * Shows one knowledge-centre file entry passed in as a serialized bean: its name, description,
 * time and sender go into text views, its message is loaded as a web page, and its attachments
 * fill a grid. The message page URL carries the login token and uid, and a PHPSESSID cookie
 * holding the stored session is set for it before loading. The web client sets that cookie again
 * for every navigation and resource on the same host. Tapping an attachment passes its FileBean
 * and the download permission flag to showpop.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.utils.Cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")

public class KnowFileActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * textcopy and textdesc are hidden together when the entry has no attachments.
	 */
	private TextView textname,textcopy,textfrom,textdesc,texttime,toptext;
	private WebView textcont;
	private GridView gridView;
	private LinearLayout linearLayout;
	private KnowCdataBean cdataBean;
	/**
	 * Stays null unless the entry has files; it is read by index in onItemClick, which is only
	 * registered in that case.
	 */
	private List<FileBean> info;
	/**
	 * The "1" default is replaced in onCreate by the "chas_down" extra, which is null when the
	 * caller did not set it.
	 */
	private String has_down = "1";
	
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	/**
	 * Stays null when the entry has no message, so isAppHost then matches no URL.
	 */
	private String webUrl;
	private String mSession;

	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_file);
		cdataBean=(KnowCdataBean) getIntent().getSerializableExtra("bean");
		has_down = getIntent().getStringExtra("chas_down");
	
		textname=(TextView) findViewById(R.id.recipient_text);
		textcopy=(TextView) findViewById(R.id.copy);
		textdesc=(TextView) findViewById(R.id.copy_text);
		textfrom=(TextView) findViewById(R.id.title_text);
		texttime=(TextView) findViewById(R.id.send_timeText);
		textcont=(WebView) findViewById(R.id.tv_content);
		linearLayout=(LinearLayout) findViewById(R.id.ll_know_cont);
		gridView=(GridView) findViewById(R.id.gv_email_files);
		toptext=(TextView) findViewById(R.id.textTitleName);
		toptext.setText(R.string.know_text_file);
		
		mSession=Cfg.loadStr(getApplicationContext(), "session", "");
		textname.setText(cdataBean.getName());
		textdesc.setText(cdataBean.getFile_desc());
		texttime.setText(cdataBean.getStime());
		// Falls back to the logged-in user's stored name when the entry carries no sender name.
		if(cdataBean.getUname()!=null&&(!cdataBean.getUname().equals(""))){
			textfrom.setText(cdataBean.getUname());
			}else {
				textfrom.setText(Cfg.loadStr(KnowFileActivity.this, "name", ""));
			}
		// An empty or null message hides the whole content block, so the WebView is never
		// configured or loaded.
		if(cdataBean.getMessage()==null||cdataBean.getMessage().equals("")){
			linearLayout.setVisibility(View.GONE);
		}else {
			textcont.setHorizontalScrollBarEnabled(false);
			textcont.setVerticalScrollBarEnabled(false);
			textcont.getSettings().setSupportZoom(true);
			textcont.getSettings().setBuiltInZoomControls(true);
			textcont.getSettings().setJavaScriptEnabled(true);
			textcont.getSettings().setDisplayZoomControls(false); 
			textcont.setWebChromeClient(new MyWebChromeClient()); 
			
			String url=Cfg.loadStr(getApplicationContext(), "regUrl", getString(R.string.text_login_url));
			// cid is the entry's sid; the token and uid are read from stored settings on each
			// call, so they reflect the current login.
			webUrl=url+"/app/web/knowledge_center/a/message.php?cid="+cdataBean.getSid()
					+"&login_token="+Cfg.loadStr(this, "login_token", "")+"&login_uid="+Cfg.loadStr(this, "uid", "");
			// The cookie is set before loadUrl so that the first request already carries the
			// session.
			synCookies(KnowFileActivity.this,webUrl, mSession);
			textcont.loadUrl(webUrl);
			textcont.setWebViewClient(new MyWebViewClient());
		}	
		// Only the exact string "1" counts as having files; any other value hides the copy and
		// description views.
		if(cdataBean.getHas_file().equals("1")){
			info = JSON.parseArray(cdataBean.getFile_info(), FileBean.class);
			// Each map holds name, real path and size under the keys fileName, filePath and
			// fileSize; the list keeps the order of info, so a grid position is also an index into
			// info.
			for (int i = 0; i < info.size(); i++) {
				Map<String, String> attachMap = new HashMap<String, String>();
				attachMap.put("fileName",info.get(i).getFile_name());
				attachMap.put("filePath",info.get(i).getFile_real_path());
				attachMap.put("fileSize",info.get(i).getFile_size());
				attachList.add(attachMap);
			}
			gridView.setAdapter(new MyAttachAdapter(KnowFileActivity.this, attachList, null,false));
			gridView.setOnItemClickListener(KnowFileActivity.this);
		}else {
			textcopy.setVisibility(View.GONE);
			textdesc.setVisibility(View.GONE);
		}
		textfrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(KnowFileActivity.this, MyCardActivity.class);
				// The name extra may be empty when the sender line shows the fallback stored name.
				intent.putExtra("uid", cdataBean.getUid());
				intent.putExtra("name", cdataBean.getUname());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position picks the matching FileBean because attachList was built from info in the
		// same order.
		showpop(info,info.get(position), position,false,has_down);
	}
	
	/**
	 * Turns cookie acceptance on, stores "PHPSESSID=<session>" for the URL, then syncs the store
	 * so the WebView sees it.
	 */
	public void synCookies(Context context, String url, String session) {  //同步Cookies
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "PHPSESSID="+session);
        CookieSyncManager.getInstance().sync();
	}

	/**
	 * Matches only when both URLs parse to the same host, ignoring case; for example
	 * "Host.Example" and "host.example" match, while a null webUrl, a null url or a host-less base
	 * gives false.
	 */
	private boolean isAppHost(String url) {
		if (webUrl == null || url == null) {
			return false;
		}
		String baseHost = Uri.parse(webUrl).getHost();
		String targetHost = Uri.parse(url).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}
    /**WebViewClient主要帮助WebView 处理各种通知\,请求事件的 */
    public class MyWebViewClient extends WebViewClient{
		/** 复写这个方法，此时如果一个新的Web请求要被发起，比如在此例中，点击<a herf="...">就会发起一个新的Web请求，那么我们就可以在这里做点什么事情 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The session cookie is set only for links on the message page's own host; other hosts
			// load without it.
			if (isAppHost(url)) {
				synCookies(KnowFileActivity.this, url, mSession);
			}
			// Loading in the same view and returning true keeps navigation inside this WebView.
			view.loadUrl(url);
			return true ;
		}

		/** 网页开始加载的时候就会回调这个函数 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/** 当加载的网页加载完成的时候就会回调这个函数 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		 
		/** Web视图加载web资源 */
		public void onLoadResource(WebView view, String url) {
			// Each subresource on the same host gets the session cookie set before it loads.
			if (isAppHost(url)) {
				synCookies(KnowFileActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		}

    	@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			// Cancelling stops any load that hits a certificate error.
			handler.cancel();  // Android默认的处理方式
		}

		
    }
    
    public class MyWebChromeClient extends WebChromeClient {
		
		// 对话框
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming at once and returning true dismisses JavaScript alerts without showing
			// any dialog.
			result.confirm();
			return true;
		}
		
		// 确认对话框
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		// 输入对话框
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, final JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		// 更新窗口的加载进度
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports 0 to 100 while the window progress feature takes 0 to 10000, so 45
			// becomes 4500.
			KnowFileActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
			super.onProgressChanged(view, newProgress);
		}
	}
}
