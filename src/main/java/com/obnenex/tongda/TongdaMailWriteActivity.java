/*
 * Composes an outgoing mail: onCreate reads intent extras, initView binds the views, setData fills
 * recipients and downloads a shared file, and setListener sets up reply or forward mode. Extras
 * must be read before initView, which reads isflag. Recipients are kept both as bean lists and as
 * comma-joined name and id strings. These are rebuilt after the contact picker returns and after
 * the getJson lookup. Attachments from the camera, image picker, file manager or other screens are
 * collected in attachList and shown in a grid. SendJson posts all fields and the files to
 * data.php, and the field s chooses between sending and saving a draft.
 */
package com.obnenex.tongda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.TongdaMailChoosePeoBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.OtherUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Listens for clicks on the title bar and picker icons, and receives delete taps from the
 * attachment adapter through MyOnItemClick.
 */
public class TongdaMailWriteActivity extends BaseActivity implements View.OnClickListener,MyOnItemClick {
	private EditText mtitle,mcont;
	private TextView mReceived,mCopy;
	private ImageView imReceived,imCopy,imfile,mBack;
	private TextView toptext,righttext;
	private WebView webView1;
	/**
	 * Comma-joined user ids, e.g. users with ids 3 and 7 give "3,7"; the send button rejects an
	 * empty str_sendid.
	 */
	private String str_copyid="",str_sendid="";
	/**
	 * Filled from the "user1" extra in setData and replaced by the copy-picker result (request 2);
	 * it is passed back to the picker as the current copy selection.
	 */
	private List<TongdaMailChoosePeoBean> userBeanPeo=new ArrayList<TongdaMailChoosePeoBean>();
	private List<TongdaMailChoosePeoBean> userBeanPeo1=new ArrayList<TongdaMailChoosePeoBean>();//记录已经选中的联系人
	/**
	 * Each entry maps "fileName", "filePath" and optionally "fileId"; an entry with "fileId" is
	 * treated as already on the server and SendJson does not upload it.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	

	/**
	 * Read from the "iflag" extra in setData: 1 means forward, 2 means reply, anything else is a
	 * new mail.
	 */
	int iflag;
	private String ititle;
	private String ito_name;
	private String uid;
	private String to_name;
	private String copy_name;
	private String oa_id;
	private String mtitle1;
	private String att_name;
	private String att_url;
	/**
	 * 1 reopens an existing mail given by email_id, with recipients, copy list and title prefilled
	 * from extras.
	 */
	private int eeflag;
	private String url = "";
	private String email_id;
	private List<FileBean> fileBeans;
	/**
	 * Read from the same "iflag" extra as iflag, but earlier, so that initView can already use it.
	 */
	private int isflag;
	
	private String str_user;
	private String icon;
	// 附件
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Camera file name kept between launching the camera and its result, because onActivityResult
	 * rebuilds the photo path from it.
	 */
	private String FileName;
	private MyAttachAdapter attachAdapter;
	private TextView attachTxt;
	private GridView attachGridView;
	private RelativeLayout attachLayout;
	private Button btnattachhide, btnattachshow;
	/**
	 * Session value sent to the WebView as the PHPSESSID cookie.
	 */
	private String mSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongdamail_write);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Base server address; when it is empty, isServerUrl returns false for every page, so no
		// cookie is re-synced on navigation.
		url = Cfg.loadStr(getApplicationContext(), "regUrl", "");

		Intent intent = getIntent();
		eeflag = intent.getIntExtra("eeflag", 0);
		to_name = intent.getStringExtra("to_name");
		mtitle1 = intent.getStringExtra("mtitle");
		copy_name = intent.getStringExtra("copy_name");

		email_id = intent.getStringExtra("email_id");
		isflag = intent.getIntExtra("iflag", 0);

		// The order matters: setData needs bound views, and setListener runs last so its title and
		// mode settings win.
		initView();
		setData();
		setListener();
	}

	public void initView() {
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		toptext = ((TextView) findViewById(R.id.textTitleName));
		righttext = ((TextView) findViewById(R.id.textTitleRight));
		// setListener later sets this same title view to "写邮件" unconditionally.
		if (isflag == 2) {
			toptext.setText("编辑日志");
		}
		webView1 = (WebView) findViewById(R.id.tv_tongdamail_write_cont);
		mtitle = (EditText) findViewById(R.id.et_tongdamail_write_newtitle);
		mcont = (EditText) findViewById(R.id.et_tongdamail_write_cont);

		mReceived = (TextView) findViewById(R.id.tv_tongdamail_write_receive);
		mCopy = (TextView) findViewById(R.id.tv_tongdamail_write_copy);

		imReceived = (ImageView) findViewById(R.id.iv_tongdamail_receive);
		imCopy = (ImageView) findViewById(R.id.iv_tongdamail_write_copy);
		imfile = (ImageView) findViewById(R.id.iv_tongdamail_write_file);
		// 附件
		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);
		btnattachhide = (Button) findViewById(R.id.btn_email_attachhide);
		btnattachshow = (Button) findViewById(R.id.btn_email_attachshow);

		attachGridView = (GridView) findViewById(R.id.linearLayout7);
		// The adapter shares attachList, so every add or remove below must be followed by
		// notifyDataSetChanged; passing this routes delete taps to onItemClick.
		attachAdapter = new MyAttachAdapter(this, attachList, this, true);
		attachGridView.setAdapter(attachAdapter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setData() {
		iflag = getIntent().getIntExtra("iflag", 0);
		final Intent intent = getIntent();
		
		
		int chooseintent = intent.getIntExtra("chooseintent", 0);
		// Mode 4 downloads the file at the filePath extra into the disk cache under
		// "xBitmapCache/<fileName>". On success it adds that cached copy with the given fileId, so
		// SendJson will not upload it again.
		if (chooseintent == 4) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(intent.getStringExtra("filePath"), OtherUtils.getDiskCacheDir(this,
					"xBitmapCache/" + intent.getStringExtra("fileName")), new RequestCallBack<File>() {
				
				public void onSuccess(ResponseInfo<File> response) {
					Map<String, String> attachMap = new HashMap<String, String>();
					attachMap.put("fileName", intent.getStringExtra("fileName"));
					attachMap.put("filePath", OtherUtils
							.getDiskCacheDir(getApplicationContext(), "xBitmapCache/")
									+ intent.getStringExtra("fileName"));
					attachMap.put("fileId", intent.getStringExtra("fileId"));
					attachList.add(attachMap);
					attachAdapter.notifyDataSetChanged();
					LogUtil.z(OtherUtils.getDiskCacheDir(TongdaMailWriteActivity.this, "jx/"));
					LogUtil.z(OtherUtils.getDiskCacheDir(getApplicationContext(), "jx/")
							+ intent.getStringExtra("fileName"));
				}
				
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(TongdaMailWriteActivity.this, "下载失败", Toast.LENGTH_SHORT).show();

				}
			});
		}
		
		
		mSession = Cfg.loadStr(getApplicationContext(), "session", "");
		ititle = getIntent().getStringExtra("ititle");
		icon = getIntent().getStringExtra("icon");
		ito_name = getIntent().getStringExtra("ito_name");
		oa_id = intent.getStringExtra("oa_id");
		uid = intent.getStringExtra("uid");

		att_name = intent.getStringExtra("att_name");
		att_url = intent.getStringExtra("att_url");

		// Joins the users in order, e.g. names A and B with ids 3 and 7 give "A,B" and "3,7"; when
		// the extra is absent both strings keep their earlier values.
		userBeanPeo = (List<TongdaMailChoosePeoBean>) getIntent()
				.getSerializableExtra("user1");
		if (userBeanPeo != null) {
			str_user = "";
			str_sendid = "";
			for (int j = 0; j < userBeanPeo.size(); j++) {
				str_user = str_user + userBeanPeo.get(j).getUser_name();
				str_sendid = str_sendid + userBeanPeo.get(j).getUser_id();
				if (j < userBeanPeo.size() - 1) {
					str_user = str_user + ",";
					str_sendid = str_sendid + ",";
				}
			}
		}
		mReceived.setText(str_user);

		// Reopening an existing mail replaces the joined values with the to_name and uid extras,
		// then shows the stored mail body in the WebView.
		if (eeflag == 1) {

			uid = intent.getStringExtra("uid");
			str_user = to_name;
			str_sendid = uid;
			mReceived.setText(str_user);
			mCopy.setText(copy_name);

			mtitle.setText(mtitle1);
			webView1.setVisibility(View.VISIBLE);
			webView1.setBackgroundColor(Color.parseColor("#FFF68F"));
			webView1.getSettings().setSupportZoom(true);
			webView1.getSettings().setBuiltInZoomControls(true);
			webView1.getSettings().setJavaScriptEnabled(true);

			webView1.getSettings().setDisplayZoomControls(false);
			webView1.setWebChromeClient(new MyWebChromeClient());
			// The mail page authenticates through login_token and login_uid query parameters; the
			// session cookie is written before loadUrl so the first request already carries it.
			String weburl = url + "/app/web/mail/a/email.php?email_id=" + email_id
					+ "&login_token=" + Cfg.loadStr(this, "login_token", "")
					+ "&login_uid=" + Cfg.loadStr(this, "uid", "");
			synCookies(TongdaMailWriteActivity.this, weburl, mSession);
			webView1.loadUrl(weburl);
			webView1.setWebViewClient(new MyWebViewClient());
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	void setListener() {
		mBack.setOnClickListener(this);

		toptext.setText("写邮件");
		righttext.setText("发送");
		righttext.setOnClickListener(this);
		imReceived.setOnClickListener(this);
		imCopy.setOnClickListener(this);
		imfile.setOnClickListener(this);

		// A reply starts with the original sender (ito_name, uid) and then appends any users from
		// "user1". For example, sender "Li"/9 plus "Wang"/4 gives "Li,Wang" and "9,4".
		if (iflag == 2) {
			mtitle.setText("回复：   " + ititle);
			if (getIntent().hasExtra("user1"))
				userBeanPeo1=(List<TongdaMailChoosePeoBean>)getIntent().getSerializableExtra("user1");
			str_user=ito_name;
			str_sendid=uid;
			mReceived.setText(str_user);
			if(userBeanPeo1!=null){
				// The comma after the sender is added only when more users follow, so an empty
				// list yields just the sender without a trailing comma.
				str_user=userBeanPeo1.isEmpty()?ito_name:ito_name+",";
				str_sendid=userBeanPeo1.isEmpty()?uid:uid+",";
				for(int j=0;j<userBeanPeo1.size();j++){
					str_user=str_user+userBeanPeo1.get(j).getUser_name();
					str_sendid=str_sendid+userBeanPeo1.get(j).getUser_id();
					if(j<userBeanPeo1.size()-1){
						str_user=str_user+",";
						str_sendid=str_sendid+",";
					}
				}
				mReceived.setText(str_user);
			}
		}

		if (iflag == 1) {
			mtitle.setText("转发：   " + ititle);

		}

		// Forward and reply both show the original mail, which is identified here by the icon
		// extra rather than email_id.
		if (iflag == 1 || iflag == 2) {
			fileBeans = (List<FileBean>) getIntent().getSerializableExtra("fileBeans");
			webView1.setVisibility(View.VISIBLE);
			webView1.setBackgroundColor(Color.parseColor("#FFF68F"));
			webView1.getSettings().setSupportZoom(true);
			webView1.getSettings().setBuiltInZoomControls(true);
			webView1.getSettings().setJavaScriptEnabled(true);
			webView1.setWebChromeClient(new MyWebChromeClient());
			String weburl = url + "/app/web/mail/a/email.php?email_id=" + icon
					+ "&login_token=" + Cfg.loadStr(this, "login_token", "")
					+ "&login_uid=" + Cfg.loadStr(this, "uid", "");
			synCookies(TongdaMailWriteActivity.this, weburl, mSession);
			webView1.loadUrl(weburl);
			webView1.setWebViewClient(new MyWebViewClient());
		}
		// For a reply, the server contact list is fetched so the sender's name can be matched to
		// contact entries.
		if (iflag == 2) {

			getJson("");
		}
		// 从其他界面传附件
		if (fileBeans != null) {
			for (int i = 0; i < fileBeans.size(); i++) {
				Map<String, String> attachMap = new HashMap<String, String>();
				attachMap.put("fileName", fileBeans.get(i).getFile_name());
				attachMap.put("filePath", fileBeans.get(i).getFile_real_path());
				attachMap.put("fileId", fileBeans.get(i).getFile_id());
				attachList.add(attachMap);
			}
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
				attachGridView.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}
	}

	/**
	 * Full contact list from the server; it stays empty until a getJson response with state "ok"
	 * parses.
	 */
	List<TongdaMailChoosePeoBean> userBeans=new ArrayList<TongdaMailChoosePeoBean>();
	/**
	 * Posts flag 4 and, on state "ok", parses the "email" array into userBeans. Each contact whose
	 * trimmed user_name equals ito_name is appended to userBeanPeo1. If any matched, the strings
	 * are rebuilt from userBeanPeo1 alone, so the sender is then represented by the matched
	 * contact's id rather than the uid extra. A failure leaves the values from setListener
	 * unchanged.
	 */
	private void getJson(String keyword) {
			BaseService httpUtils=new BaseService(this);
			RequestParams params=new RequestParams();
			params.addBodyParameter("flag", "4");
			
			httpUtils.executePostRequest4("/general/gos/h5/mail/a/data.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							LogUtil.e("结果", response.result);
							try {
								JSONObject jsonObject = new JSONObject(response.result);
								if(jsonObject.getString("state").equalsIgnoreCase("ok")){
									userBeans=JSON.parseArray(jsonObject.getString("email").toString(), TongdaMailChoosePeoBean.class);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// With no match, str_user keeps the value built in setListener and is
							// only written back to the label.
							boolean matched=false;
							for(int i=0;i<userBeans.size();i++){
								if(userBeans.get(i).getUser_name().toString().trim().equals(ito_name)){
									userBeanPeo1.add(userBeans.get(i));
									matched=true;
								}
							}
							if(userBeanPeo1!=null && matched){
								str_user="";
								str_sendid="";
								for(int j=0;j<userBeanPeo1.size();j++){
									str_user=str_user+userBeanPeo1.get(j).getUser_name();
									str_sendid=str_sendid+userBeanPeo1.get(j).getUser_id();
									if(j<userBeanPeo1.size()-1){
										str_user=str_user+",";
										str_sendid=str_sendid+",";
									}
								}
							}
							mReceived.setText(str_user);
						}
					});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 5 is checked before and apart from the request-code switch; in that case
		// data must carry a "path" extra, and the name is taken after the last '/'.
		if (resultCode == 5) {
			String picturePath = data.getStringExtra("path");
			// 2.把图片显示到界面上
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName", picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Receiver picker result: replaces the receiver list and rebuilds str_sendid; str_user
			// serves as shared scratch for whichever label is being filled.
			case 1:
				userBeanPeo1=(List<TongdaMailChoosePeoBean>)data.getSerializableExtra("user");
				if(userBeanPeo1!=null){
					str_user="";
					str_sendid="";
					for(int j=0;j<userBeanPeo1.size();j++){
						str_user=str_user+userBeanPeo1.get(j).getUser_name();
						str_sendid=str_sendid+userBeanPeo1.get(j).getUser_id();
						if(j<userBeanPeo1.size()-1){
							str_user=str_user+",";
							str_sendid=str_sendid+",";
						}
					}
				}
				mReceived.setText(str_user);
				break;
			// Copy picker result: rebuilds str_copyid and overwrites str_user with the copy names,
			// leaving str_sendid as it was.
			case 2:
				userBeanPeo=(List<TongdaMailChoosePeoBean>)data.getSerializableExtra("user");
				if(userBeanPeo!=null){
					str_user="";
					str_copyid="";
					for(int j=0;j<userBeanPeo.size();j++){
						str_user=str_user+userBeanPeo.get(j).getUser_name();
						str_copyid=str_copyid+userBeanPeo.get(j).getUser_id();
						if(j<userBeanPeo.size()-1){
							str_user=str_user+",";
							str_copyid=str_copyid+",";
						}
					}
				}
				mCopy.setText(str_user);
				break;
			// File manager result: e.g. "/sdcard/docs/plan.pdf" gives the name "plan.pdf"; there
			// is no fileId, so the file will be uploaded.
			case 3: {
				Map<String, String> attachMap = new HashMap<String, String>();
				String filePath = data.getExtras().getString("file");
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				attachMap.put("fileName", fileName);
				attachMap.put("filePath", filePath);
				attachList.add(attachMap);
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
					attachGridView.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				break;
			}
			case 4:{ //混合选择图片和拍照添加附件
				//1.获取从多图选择那里传过来的map的图片
				@SuppressWarnings("unchecked")
				HashMap<String, String> Maps= (HashMap<String, String>) data.getSerializableExtra("image_map");
				// The paths come from a HashMap, so they are appended in the map's iteration
				// order, not in the order the user picked them.
				Collection<String> paths=Maps.values();
				for(String path : paths){
					HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
					String fileName = path.substring(path.lastIndexOf("/") + 1);
					attachPhotoMap.put("fileName", fileName);
					attachPhotoMap.put("filePath", path);
					attachList.add(attachPhotoMap);
				}
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				break;
			}
			// Camera result: the full image was written to the EXTRA_OUTPUT file, so the path is
			// rebuilt from Info.PHOTO_DIR and FileName instead of being read from data.
			case 5: {
				File mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName);
				if (mCurrentPhotoFile.exists()) {
					String picturePath = Info.PHOTO_DIR + "/" + FileName;
					// 2.把图片显示到界面上
					Map<String, String> attachMap = new HashMap<String, String>();
					attachMap.put("fileName", FileName);
					attachMap.put("filePath", picturePath);
					attachList.add(attachMap);
					attachAdapter.notifyDataSetChanged();
					if (attachList.size() > 0) {
						attachLayout.setVisibility(View.VISIBLE);
					}
					attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				} else {
					Toast.makeText(TongdaMailWriteActivity.this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				}
			}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The current selection is handed to the picker so it can show it; request code 1 matches
		// case 1 in onActivityResult.
		case R.id.iv_tongdamail_receive:
			intent = new Intent(this,TongdaMainChoosePeoActivity.class);
			intent.putExtra("request",1);
			intent.putExtra("userBeanPeo",(Serializable)userBeanPeo1);
			startActivityForResult(intent,1);
			break;
		case R.id.iv_tongdamail_write_copy:
			intent = new Intent(this, TongdaMainChoosePeoActivity.class);
			intent.putExtra("request",2);
			intent.putExtra("userBeanPeo",(Serializable)userBeanPeo);
			startActivityForResult(intent,2);
			break;
		case R.id.iv_tongdamail_write_file:
			fileItme();
			break;
		// The screen closes directly only when copy, receiver and title are blank and the body
		// still equals the default signature text; otherwise the user is offered a draft save.
		case R.id.imageTitleBack:
			if (mCopy.getText().toString().trim().isEmpty() && mReceived.getText().toString().trim().isEmpty() 
					&& mtitle.getText().toString().trim().isEmpty() && mcont.getText().toString().trim()
					.equals("--发自我的极限OA Android版--")) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				saveAlert();
			}
			break;
		// Checks run in order: title, then content, then receiver ids. Content passes when it is
		// non-empty and either differs from the email_from text (ignoring case) or equals the
		// notice_text_content text.
		case R.id.textTitleRight:
			if (mtitle.getText().toString().isEmpty()) {
				erralert("标题不能为空");
			}
			else if (!mcont.getText().toString().isEmpty() && (
						!mcont.getText().toString().equalsIgnoreCase(getString(R.string.email_from)) ||
							mcont.getText().toString().equals(getString(R.string.notice_text_content)))) {
				if (TextUtils.isEmpty(str_sendid)) {
					erralert("收件人不能为空");
				} else if (iflag == 1) {
					SendJson(oa_id, str_sendid, str_copyid, mcont.getText().toString(),
							mtitle.getText().toString(), icon, "2");
				} else if (iflag == 2) {
					SendJson(oa_id, str_sendid, str_copyid, mcont.getText().toString(),
							mtitle.getText().toString(), icon, "1");
				} else {
					SendJson(oa_id, str_sendid, str_copyid, mcont.getText().toString(),
							mtitle.getText().toString(), "","");
				}
			} else {
				erralert("内容不能为空");
			}
			break;
		}
	}

	/**
	 * Confirm sets s to 2 so SendJson posts send=0 as a draft, and a successful response resets s
	 * to 1; Cancel closes the screen without saving.
	 */
	void saveAlert() {
		MyDialogTool.showCustomDialog(this, "是否保存为草稿？", "保存", "不保存",
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						s = 2;
						SendJson(oa_id, str_sendid, str_copyid, mcont.getText()
								.toString(), mtitle.getText().toString(), icon, "");
					}

					@Override
					public void setOnCancelListener() {
						AppManager.getAppManager().finishActivity(
								TongdaMailWriteActivity.this);
					}
				});
	}

	@Override
	public void onItemClick(int id, final int position) {
		switch (id) {
		case R.id.iv_file_del:
			MyDialogTool.showCustomDialog(this, "您要删除这张照片吗？", new MyDialogTool.DialogCallBack() {

				@Override
				public void setOnConfrimListener() {
					attachList.remove(position);
					attachAdapter.notifyDataSetChanged();
					attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
					if (attachList.size() == 0) {
						attachLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void setOnCancelListener() {
				}
			});
			break;
		}
	}
	
	/**
	 * The three options launch the camera (request 5), the image grid (request 4) and the file
	 * manager (request 3), and each result is merged into attachList in onActivityResult.
	 */
	public void fileItme() {
		String[] photosStyle = { getString(R.string.str_takephoto), getString(R.string.str_choosephoto), getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(this, getResources().getString(R.string.email_addfile), photosStyle,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0: {
							// 立即拍照
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								try {
									if (!Info.PHOTO_DIR.exists()) {
										Info.PHOTO_DIR.mkdirs();
									}
									// The name is a millisecond timestamp plus ".jpg", which keeps
									// repeated photos from reusing a name.
									FileName = System.currentTimeMillis() + ".jpg";
									mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName);

									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
									// With EXTRA_OUTPUT set, the camera stores the image in
									// mCurrentPhotoFile rather than returning it in the result
									// intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
									// 相机拍照的时候需要图片路径，通常该路径需要指向SD卡，同时该路径应该是一个全局的路径

									startActivityForResult(intent, 5);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(TongdaMailWriteActivity.this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(TongdaMailWriteActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
							}
							break;
						}
						case 1:
							//从图片栏中选择图片
							BitmapBucket.max=9;
							Intent intent=new Intent(TongdaMailWriteActivity.this,ImageGridActivity.class);
							startActivityForResult(intent, 4);
							break;
						case 2: {
							Intent intent1 = new Intent(TongdaMailWriteActivity.this, FileManagerActivity.class);
							startActivityForResult(intent1, 3);
							break;
						}
						default:
							break;
						}
					}
				});
	}

	/**
	 * Asks before discarding every attachment; cancel leaves the list untouched.
	 */
	public void attachDelAll(View view) {
		MyDialogTool.showCustomDialog(this, getString(R.string.delete_all_attachments), new MyDialogTool.DialogCallBack() {

			@Override
			public void setOnConfrimListener() {
				// This empties the list, sets the count label and hides the attachment area; the
				// grid is left shown for attachments added later.
				attachList.clear();
				attachAdapter.notifyDataSetChanged();
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				attachLayout.setVisibility(View.GONE);
				attachGridView.setVisibility(View.VISIBLE);
				btnattachhide.setVisibility(View.VISIBLE);
				btnattachshow.setVisibility(View.GONE);
			}

			@Override
			public void setOnCancelListener() {
			}
		});
	}

	/**
	 * Collapses the grid and swaps the two toggle buttons; attachList is not changed.
	 */
	public void attachHide(View view) {
		attachGridView.setVisibility(View.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}

	/**
	 * The grid is shown again only when there is something to show, but the buttons are swapped
	 * either way.
	 */
	public void attachShow(View view) {
		if (attachList != null && attachList.size() != 0) {
			attachGridView.setVisibility(View.VISIBLE);
		}
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}

	/**
	 * Send mode for SendJson: 1 posts send=1, any other value posts send=0 (draft); saveAlert sets
	 * 2 and a successful draft save resets it to 1.
	 */
	int s = 1;

	/**
	 * 
	 * @param oa_id
	 *            发送人id
	 * @param sendid
	 *            接收者ids
	 * @param copyid
	 *            抄送者ids
	 * @param content
	 *            邮件内容
	 * @param title
	 *            邮件标题
	 * @param emailid
	 *            邮件id
	 * @param etypy
	 *            邮件类型(1、回复；2、转发)
	 */
	public void SendJson(String oa_id, String sendid, String copyid,
			String content, String title, String emailid, String etypy) {
		// The posted oa_id comes from the stored "uid" setting, not from the oa_id argument.
		BaseService httpUtils=new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("oa_id", Cfg.loadStr(getApplicationContext(), "uid", ""));
		params.addBodyParameter("to_name", sendid);
		params.addBodyParameter("copy_name", copyid);
		params.addBodyParameter("flag", "5");
		params.addBodyParameter("content", content);
		params.addBodyParameter("title", title);
		params.addBodyParameter("send", "1");
		params.addBodyParameter("email_id", emailid);

		// etype is 2 for forward and 1 for reply; a new mail posts no etype.
		if (iflag == 1) {
			params.addBodyParameter("etype", "2");
		} else if (iflag == 2) {
			params.addBodyParameter("etype", "1");
		}
		if (s == 1) {
			params.addBodyParameter("send", "1");
		} else {
			params.addBodyParameter("send", "0");// 保存为草稿
		}
		params.addBodyParameter("charset", "utf-8");
		// Uploads use the list index as the part name, so numbers can be skipped: with three
		// attachments where only index 1 has a fileId, the parts are file0 and file2.
		for (int i = 0; i < attachList.size(); i++) {
			// 如果是从附件管理里面 有选择 文件上传的 不需要再次上传.
			if (!attachList.get(i).containsKey("fileId")) {
				//需要上传的文件路径
				String path = attachList.get(i).get("filePath");
				//上传的文件名称,要带后缀
				String end=attachList.get(i).get("fileName");
				// The extension is the text after the last dot, e.g. "scan.v2.JPG" gives "JPG".
				// That does not match the lowercase checks, so such a file is sent uncompressed.
				end=end.substring(end.lastIndexOf(".")+1,end.length());
				//判断是否是图片如果是就压缩
				if(end.equals("jpg") || end.equals("png") || end.equals("jpeg")){
					//图片,进行图片压缩
					Bitmap bitmap=ImageTools.getimage(path);
					if(bitmap==null){
						continue;
					}
					path=ImageTools.saveBitmapToSDcard(this, bitmap);
				}
				params.addBodyParameter("file" + i, new File(path));
			}
		}

		// The progress dialog opens in onStart and is closed on both failure and success. A state
		// other than "ok" is shown as the error text, and an unparsable body gives the "操作失败"
		// toast.
		httpUtils.executePostRequest4("/general/gos/h5/mail/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			public void onFailure(HttpException arg0, String arg1) {
				dialog.closeProgressDialog();
				Toast.makeText(TongdaMailWriteActivity.this,
						R.string.err_msg_upload,
						Toast.LENGTH_SHORT).show();
			};

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("Not", "msg:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
						if(s==1){
							ShowToast("发送成功");
						}else{
							s=1;
							ShowToast("保存成功");
						}
						AppManager.getAppManager().finishActivity();

					} else {
						erralert(jsonObject.getString("state"));
					}

				} catch (JSONException e) {

					Toast.makeText(TongdaMailWriteActivity.this, "操作失败",
							Toast.LENGTH_SHORT).show();
				}
				dialog.closeProgressDialog();
			}
		});
	}

	/**
	 * Only the hosts are compared, ignoring case, so "Oa.Host" and "oa.host" match whatever the
	 * scheme, port or path; an empty target or base url returns false.
	 */
	private boolean isServerUrl(String target) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url)) {
			return false;
		}
		String serverHost = Uri.parse(url).getHost();
		String targetHost = Uri.parse(target).getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(targetHost);
	}

	/** 同步cookie */
	public void synCookies(Context context, String url, String session) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		cookieManager.setCookie(url, "PHPSESSID" + "="
				+ session);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Keeps navigation inside this WebView and re-sends the session cookie only for pages and
	 * resources on the server host.
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isServerUrl(url)) {
				synCookies(TongdaMailWriteActivity.this, url, mSession);
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts any page or resource whose certificate fails validation.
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

		/**
		 * Runs for each resource request, so server resources get the cookie even when the session
		 * value is set after the page has started loading.
		 */
		public void onLoadResource(WebView view, String url) {
			if (isServerUrl(url)) {
				synCookies(TongdaMailWriteActivity.this, url, mSession);
			}
			super.onLoadResource(view, url);
		}

	}

	public class MyWebChromeClient extends WebChromeClient {

		/**
		 * Alerts are confirmed at once without showing a dialog, so page scripts never block on
		 * them.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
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

		// 设置网页加载的进度条
		public void onProgressChanged(WebView view, int newProgress) {
			TongdaMailWriteActivity.this.getWindow().setFeatureInt(
					Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

	}
}
