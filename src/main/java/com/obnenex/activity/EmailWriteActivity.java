/*
 * Activity for composing, replying to, forwarding or editing a draft of an internal email. The
 * integer extra "chooseintent" decides how onCreate prefills the To and Cc lists, subject, body,
 * original-message view and attachments. userBeanPeo and userBeanCopyPeo are redrawn as chips by
 * initreceiver and initcopy, and attachList holds new attachments while ForWordattachList holds a
 * forwarded message's attachments. Sending and leaving both go through Judge, which validates,
 * debounces and calls SendEmail, or first runs DownLoadFile when forwarded attachments exist.
 * IsSave and sflag decide whether the post is a send ("1") or a draft save ("0").
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.EmailBean;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.UserBean;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DownloadTask;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//发邮件
public class EmailWriteActivity extends BaseActivity implements
		OnClickListener, MyOnItemClick, OnItemClickListener {
	private EditText editSubject, editContent;
	private TextView righttext, toptext, file_num_forword;
	/**
	 * To recipients. A chip's tag is its index in this list, and SendEmail joins the user ids of
	 * all entries into tid_str.
	 */
	private List<UserBean> userBeanPeo = new ArrayList<UserBean>();
	/**
	 * Cc recipients, indexed and joined into cid_str in the same way as the To list.
	 */
	private List<UserBean> userBeanCopyPeo = new ArrayList<UserBean>();
	/**
	 * Layouts 1 to 3 hold To chips (first three, next three, overflow marker) and layouts 4 to 6
	 * hold the same rows for Cc.
	 */
	private LinearLayout receivelayout1, receivelayout2, receivelayout3,
			receivelayout4, receivelayout5, receivelayout6,
			original_email_layout;
	/**
	 * Mode read from the launch intent: 11 preset list, 1 reply, 2 single recipient, 3 forward, 4
	 * single file, 5 draft edit, 6 reply all. 0 leaves a blank message.
	 */
	private int chooseintent = 0;
	/**
	 * Server-side files of the source message. In forward mode onItemClick indexes this list by
	 * grid position.
	 */
	private List<FileBean> filebeans;
	private RelativeLayout attachLayout;
	private WebView webview;
	private MyAttachAdapter attachAdapter;
	/**
	 * SendEmail maps these flags to the dtype parameter.
	 */
	private boolean isForward = false, isReplay = false, isReplayAll = false;
	private TextView attachTxt, btnattachhide, btnattachshow;
	private GridView attachGridView;
	/**
	 * "1" when sending from the title button, "0" once Judge takes the draft-save path.
	 */
	private String sflag = "1";
	/**
	 * Attachments added here. Each map has fileName and filePath. Entries with fileId already
	 * exist on the server and are not uploaded, and forwardCopy marks files fetched by
	 * DownLoadFile.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();
	/**
	 * Attachments of the message being forwarded. They are downloaded and copied into attachList
	 * only at send time.
	 */
	private ArrayList<Map<String, String>> ForWordattachList = new ArrayList<Map<String, String>>();
	/**
	 * IsOnKeyDown makes cancelling the save prompt close the screen. IsTitleNULL and IsMessageNULL
	 * let each empty-field warning appear only once.
	 */
	private boolean IsOnKeyDown = false, IsSave = false, IsTitleNULL = false,
			IsMessageNULL = false;
	private EmailBean emailBean;
	/**
	 * mtype "omail" marks a draft edit. FileName is the name of the photo the camera was told to
	 * write.
	 */
	private String mtype, FileName;
	private LinearLayout linearLayout;
	/**
	 * Start time of the last submission, used for the five-second resubmit filter in Judge.
	 */
	private long lastClickTime = 0;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FileName is restored so that a camera result delivered after the activity was recreated
		// can still find the photo file.
		if (savedInstanceState != null) {
			FileName = savedInstanceState.getString("FileName");
		}
		setContentView(R.layout.activity_email_write);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FileName", FileName);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The root layout takes focus so the text fields do not start focused, and tapping it
		// closes the keyboard through onClick.
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		linearLayout.requestFocus();
		linearLayout.setOnClickListener(this);

		toptext = (TextView) findViewById(R.id.textTitleName);
		toptext.setText(getString(R.string.email_text_write));
		righttext = (TextView) findViewById(R.id.textTitleRight);
		righttext.setText("发送");
		righttext.setOnClickListener(this);
		receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		receivelayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		receivelayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
		receivelayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
		original_email_layout = (LinearLayout) findViewById(R.id.original_email_layout);
		editSubject = (EditText) findViewById(R.id.editSubject);
		editContent = (EditText) findViewById(R.id.editContent);
		// The body starts with this default text. back, onBackPressed, onKeyDown and Judge treat a
		// body equal to it as empty.
		editContent.setText(getString(R.string.email_from));
		file_num_forword = (TextView) findViewById(R.id.file_num_forword);

		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);
		btnattachhide = (TextView) findViewById(R.id.btn_email_attachhide);
		btnattachshow = (TextView) findViewById(R.id.btn_email_attachshow);
		attachGridView = (GridView) findViewById(R.id.linearLayout7);
		// The adapter shares the attachList instance, so every change to the list is followed by
		// notifyDataSetChanged. Delete-icon taps come back through onItemClick(int, int).
		attachAdapter = new MyAttachAdapter(this, attachList, this, true);
		attachGridView.setAdapter(attachAdapter);
		attachTxt.setText(String.valueOf(attachList.size())
				+ getString(R.string.afile));
		webview = (WebView) findViewById(R.id.original_content);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// JavaScript is enabled for the original-message page loaded below in the reply, forward
		// and reply-all modes.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDisplayZoomControls(false);
		Intent intent = getIntent();
		chooseintent = intent.getIntExtra("chooseintent", 0);
		String url = Cfg.loadStr(getApplicationContext(), "regUrl", null);
		// 发邮件
		if (chooseintent == 11) {
			// Mode 11 receives a ready-made serialized recipient list.
			userBeanPeo = (List<UserBean>) getIntent().getSerializableExtra(
					"user1");
			initreceiver();
		}
		if (chooseintent == 1) {
			// Reply: the original sender becomes the only To recipient. SendEmail sends
			// getUser_id, which here is the sender's fid.
			emailBean = (EmailBean) intent.getSerializableExtra("reply");

			toptext.setText(getString(R.string.reply));
			editSubject.setText("Re:" + emailBean.getMtitle());
			UserBean userBean = new UserBean();
			userBean.setUid(emailBean.getTid_str());
			userBean.setName(emailBean.getFname());
			userBean.setUser_id(emailBean.getFid());
			userBeanPeo.add(userBean);
			findViewById(R.id.btn_email_addreceive).setVisibility(View.VISIBLE);
			original_email_layout.setVisibility(View.VISIBLE);
			// The original message page is loaded with the login token and uid as query
			// parameters. Reply, forward and reply-all all pass dtype=re to it.
			webview.loadUrl(url + "/app/web/mail/a/message.php?" + "&mid="
					+ emailBean.getMid() + "&dtype=re" + "&login_token="
					+ Cfg.loadStr(this, "login_token", "") + "&login_uid="
					+ Cfg.loadStr(this, "uid", ""));
			isReplay = true;
			initreceiver();
		} else if (chooseintent == 2) {
			// Mode 2 starts with the one recipient named by the user_name and user_id extras.
			UserBean userBean = new UserBean();
			userBean.setName(intent.getStringExtra("user_name"));
			userBean.setUid(intent.getStringExtra("user_id"));
			userBean.setUser_id(intent.getStringExtra("user_id"));
			userBeanPeo.add(userBean);
			initreceiver();
		} else if (chooseintent == 3) {
			emailBean = (EmailBean) intent.getSerializableExtra("forward");

			toptext.setText(getString(R.string.forward));
			editSubject.setText("Fw:" + emailBean.getMtitle());
			original_email_layout.setVisibility(View.VISIBLE);
			webview.loadUrl(url + "/app/web/mail/a/message.php?" + "&mid="
					+ emailBean.getMid() + "&dtype=re" + "&login_token="
					+ Cfg.loadStr(this, "login_token", "") + "&login_uid="
					+ Cfg.loadStr(this, "uid", ""));
			isForward = true;
			// Forwarded attachments go into a separate read-only grid and are not added to
			// attachList.
			filebeans = (List<FileBean>) intent
					.getSerializableExtra("emailinfo");
			if (filebeans != null) {
				GridView forwardGrid = (GridView) findViewById(R.id.original_gridview);
				for (int i = 0; i < filebeans.size(); i++) {
					Map<String, String> attachMap = new HashMap<String, String>();
					attachMap.put("fileName", filebeans.get(i).getFile_name());
					attachMap.put("filePath", filebeans.get(i)
							.getFile_real_path());
					attachMap.put("fileId", filebeans.get(i).getFile_id());

					ForWordattachList.add(attachMap);
				}
				MyAttachAdapter attachAdapter = new MyAttachAdapter(this,
						ForWordattachList, this, false);
				forwardGrid.setAdapter(attachAdapter);
				forwardGrid.setOnItemClickListener(this);
				file_num_forword.setVisibility(View.VISIBLE);
				// The label counts both lists. For example, 0 new and 3 forwarded attachments show
				// 3.
				file_num_forword.setText(String.format("共有%1$s个附件",
						attachList.size() + ForWordattachList.size() + ""));
			}
		} else if (chooseintent == 4) {
			// Mode 4 starts with one local file attached.
			String fileName = intent.getStringExtra("fileName");
			String filePath = intent.getStringExtra("filePath");
			Map<String, String> attachMap = new HashMap<String, String>();

			attachMap.put("fileName", fileName);
			attachMap.put("filePath", filePath);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
				attachGridView.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size())
					+ getString(R.string.afile));
		} else if (chooseintent == 5) {
			// Mode 5 reopens a draft. Recipients are rebuilt from parallel comma-separated id and
			// name strings, paired by position.
			emailBean = (EmailBean) intent.getSerializableExtra("emailbean");
			mtype = intent.getStringExtra("mtype");
			filebeans = (List<FileBean>) intent
					.getSerializableExtra("emailinfo");
			editSubject.setText(emailBean.getMtitle());
			editContent.setText(Html.fromHtml(emailBean.getMessage()));
			String[] tid_str = emailBean.getTid_str().split(",");
			String[] tname_str = emailBean.getTname_str().split(",");
			String[] cid_str = emailBean.getCid_str().split(",");
			String[] cname_str = emailBean.getCname_str().split(",");
			// The empty-string check matters because "".split(",") yields one empty element, which
			// would otherwise create a blank recipient.
			for (int i = 0; !emailBean.getTid_str().equals("") && i < tid_str.length; i++) {
				UserBean userBean = new UserBean();
				userBean.setUid(tid_str[i]);
				userBean.setUser_id(tid_str[i]);
				userBean.setName(tname_str[i]);
				// Inserting at index i into a list of size i is the same as appending.
				userBeanPeo.add(i, userBean);
			}

			for (int i = 0; i < cid_str.length; i++) {
				UserBean userBean = new UserBean();
				userBean.setUid(cid_str[i]);
				userBean.setUser_id(cid_str[i]);
				userBean.setName(cname_str[i]);
				userBeanCopyPeo.add(i, userBean);
			}
			if (!emailBean.getTid_str().equals("")) {
				initreceiver();
			}
			if (!emailBean.getCid_str().equals("")) {
				initcopy();
			}
			// Draft attachments keep their fileId, so SendEmail lists them in send_file_id instead
			// of uploading them again.
			if (filebeans != null) {
				for (int i = 0; i < filebeans.size(); i++) {
					Map<String, String> attachMap = new HashMap<String, String>();
					attachMap.put("fileName", filebeans.get(i).getFile_name());
					attachMap.put("filePath", filebeans.get(i)
							.getFile_real_path());
					attachMap.put("fileId", filebeans.get(i).getFile_id());
					attachList.add(attachMap);
				}
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
					attachGridView.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
			}

		} else if (chooseintent == 6) {
			findViewById(R.id.btn_email_addreceive).setVisibility(View.GONE);
			// Reply all: the To list starts with the sender and then adds every original To
			// recipient except the current user, matched by the stored "user_id".
			emailBean = (EmailBean) intent.getSerializableExtra("replyAll");
			toptext.setText(getString(R.string.replyAll));
			editSubject.setText("ReAll:" + emailBean.getMtitle());
			UserBean userBean = new UserBean();
			userBean.setUser_id(emailBean.getFid());
			userBean.setName(emailBean.getFname());
			userBeanPeo.add(userBean);
			String[] tid = emailBean.getTid_str().split(",");
			String[] tname = emailBean.getTname_str().split(",");
			UserBean userBean1;
			for (int i = 0; i < tid.length; i++) {
				if (!tid[i].equals(Cfg.loadStr(this, "user_id", ""))) {
					userBean1 = new UserBean();
					userBean1.setUser_id(tid[i]);
					userBean1.setName(tname[i]);
					userBeanPeo.add(userBean1);
				}
			}
			// Duplicates are removed through UserBean's equals and hashCode. The rebuilt list
			// follows the set's iteration order, so the sender need not stay first.
			HashSet<UserBean> userBeans = new HashSet<UserBean>(userBeanPeo);
			// 去掉重复部分
			userBeanPeo.clear();
			userBeanPeo.addAll(userBeans);
			String[] cid = emailBean.getCid_str().split(",");
			String[] cname = emailBean.getCname_str().split(",");
			// Cc keeps every original Cc recipient except the current user, without removing
			// duplicates.
			for (int i = 0; i < cid.length; i++) {
				if (!cid[i].equals(Cfg.loadStr(this, "user_id", ""))) {
					UserBean userBean2 = new UserBean();
					userBean2.setUser_id(cid[i]);
					userBean2.setName(cname[i]);
					userBeanCopyPeo.add(userBean2);
				}
			}
			findViewById(R.id.btn_email_addreceive).setVisibility(View.VISIBLE);
			original_email_layout.setVisibility(View.VISIBLE);
			webview.loadUrl(url + "/app/web/mail/a/message.php?" + "&mid="
					+ emailBean.getMid() + "&dtype=re" + "&login_token="
					+ Cfg.loadStr(this, "login_token", "") + "&login_uid="
					+ Cfg.loadStr(this, "uid", ""));
			isReplayAll = true;
			initreceiver();
			initcopy();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes filebeans directly because ForWordattachList was built from
		// filebeans in the same order.
		showpop(filebeans, filebeans.get(position), position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout:
			CloseKeyBoard();
			break;
		case R.id.textTitleRight:
			// The title button always means a real send, so the draft flags are reset before
			// validation.
			IsSave = false;
			sflag = "1";
			Judge();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(int id, final int position) {
		switch (id) {
		case R.id.iv_file_del:
			MyDialogTool.showCustomDialog(EmailWriteActivity.this,
					getResources().getString(R.string.email_delete_photo),
					new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							// position is captured when the dialog opens and used only if the user
							// confirms.
							attachList.remove(position);
							attachAdapter.notifyDataSetChanged();
							attachTxt.setText(String.valueOf(attachList.size())
									+ getString(R.string.afile));
							file_num_forword.setText(String.format("共有%1$s个附件",
									attachList.size()
											+ ForWordattachList.size() + ""));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 拍照完成 回传
		if (resultCode == 5) {
			String picturePath = data.getStringExtra("path");
			// 传递拍张照片路径与名称
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName",
					picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size())
					+ getString(R.string.afile));
			file_num_forword.setText(String.format("共有%1$s个附件",
					attachList.size() + ForWordattachList.size() + ""));
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_RECEIVER_CODE:
				// The picker returns the full selection as a JSON array string. It replaces the
				// list instead of merging, since AddReceiver and AddCopy sent the current list
				// out.
				String user = data.getSerializableExtra("user").toString();
				userBeanPeo = JSONArray.parseArray(user, UserBean.class);
				initreceiver();
				break;
			case ADD_COPY_CODE:
				user = data.getSerializableExtra("user").toString();
				userBeanCopyPeo = JSONArray.parseArray(user, UserBean.class);
				initcopy();
				break;
			case FILE_RESULT_CODE:
				Map<String, String> attachMap = new HashMap<String, String>();
				// The file manager returns an absolute path in the "file" extra, and the display
				// name is the part after the last slash.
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
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
				file_num_forword
						.setText(String.format("共有%1$s个附件", attachList.size()
								+ ForWordattachList.size() + ""));
				break;
			case FILE_RESULT_PHOTO:
				// 图片
				@SuppressWarnings("unchecked")
				HashMap<String, String> Maps = (HashMap<String, String>) data
						.getSerializableExtra("image_map");

				for (String photoPath : Maps.values()) {
					@SuppressWarnings("rawtypes")
					HashMap<String, String> attachPhotoMap = new HashMap();
					String photoName = photoPath.substring(photoPath
							.lastIndexOf("/") + 1);
					attachPhotoMap.put("fileName", photoName);
					attachPhotoMap.put("filePath", photoPath);
					attachList.add(attachPhotoMap);
				}
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
				file_num_forword.setText(String.format("共有%1$s个附件",
						attachList.size() + ForWordattachList.size() + ""));
				break;
			case FILE_RESULT_CAMERA:
				// 拍照
				File f = new File(Info.PHOTO_DIR, FileName);
				if (f.exists()) {
					String picturePath = Info.PHOTO_DIR + "/"
							+ FileName;
					Map<String, String> attachPhotoMap = new HashMap<String, String>();
					attachPhotoMap.put("fileName", FileName);
					attachPhotoMap.put("filePath", picturePath);
					attachList.add(attachPhotoMap);
					attachAdapter.notifyDataSetChanged();
					if (attachList.size() > 0) {
						attachLayout.setVisibility(View.VISIBLE);
					}
					attachTxt.setText(String.valueOf(attachList.size())
							+ getString(R.string.afile));
					file_num_forword.setText(String.format("共有%1$s个附件",
							attachList.size() + ForWordattachList.size() + ""));
				} else {
					Toast.makeText(EmailWriteActivity.this,
							getString(R.string.file_not_exist),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Redraws the To chips. Indices 0 to 2 go in row 1 and 3 to 5 in row 2, and at index 6 an
	 * ellipsis goes in row 3 and the loop stops. For example, 8 recipients show 3, 3 and "······".
	 */
	public void initreceiver() {
		receivelayout1.removeAllViews();
		receivelayout2.removeAllViews();
		receivelayout3.removeAllViews();
		// One LayoutParams instance is shared by every view added in this pass.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;

		for (int i = 0; i < userBeanPeo.size(); i++) {
			if (i < 3) {
				String receivename = userBeanPeo.get(i).getName();
				final TextView textview = new TextView(this);
				textview.setTag(i);
				textview.setText(receivename);

				textview.setBackgroundResource(R.drawable.bg_round_blue);// 包括颜色和圆角
				textview.setTextColor(Color.WHITE);
				textview.setPadding(4, 5, 4, 5);
				receivelayout1.addView(textview, lp);
				// In reply mode (1) chips get no click handler, so the recipient cannot be removed
				// by tapping.
				if (chooseintent != 1) {
					textview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removereceiver(v);
						}
					});
				}
			}
			if (i > 2 && i < 6) {
				String receivename = userBeanPeo.get(i).getName();
				final TextView textview = new TextView(this);
				textview.setTag(i);
				textview.setText(receivename);
				textview.setBackgroundResource(R.drawable.bg_round_blue);// 包括颜色和圆角
				textview.setTextColor(Color.WHITE);
				textview.setPadding(4, 5, 4, 5);
				receivelayout2.addView(textview, lp);
				if (chooseintent != 1) {
					textview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							removereceiver(v);
						}
					});
				}
			}
			if (i > 5) {
				TextView text = new TextView(this);
				text.setTextSize(14);
				text.setTextColor(Color.rgb(38, 38, 38));
				text.setText("······");
				receivelayout3.addView(text, lp);
				break;
			}
		}
	}

	/**
	 * Redraws the Cc chips with the same 3/3/ellipsis layout as initreceiver. Cc chips are
	 * removable in every mode.
	 */
	public void initcopy() {
		receivelayout4.removeAllViews();
		receivelayout5.removeAllViews();
		receivelayout6.removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;

		for (int i = 0; i < userBeanCopyPeo.size(); i++) {
			if (i < 3) {
				String receivename = userBeanCopyPeo.get(i).getName();
				final TextView textview = new TextView(this);
				textview.setTag(i);
				textview.setText(receivename);
				textview.setBackgroundResource(R.drawable.bg_round_blue);// 包括颜色和圆角
				textview.setTextColor(Color.WHITE);
				textview.setPadding(4, 5, 4, 5);
				receivelayout4.addView(textview, lp);
				textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removecopy(v);
					}
				});
			}
			if (i > 2 && i < 6) {
				String receivename = userBeanCopyPeo.get(i).getName();
				final TextView textview = new TextView(this);
				textview.setTag(i);
				textview.setText(receivename);
				textview.setBackgroundResource(R.drawable.bg_round_blue);// 包括颜色和圆角
				textview.setTextColor(Color.WHITE);
				textview.setPadding(4, 5, 4, 5);
				receivelayout5.addView(textview, lp);
				textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removecopy(v);
					}
				});
			}
			if (i > 5) {
				TextView text = new TextView(this);
				text.setTextSize(14);
				text.setTextColor(Color.rgb(38, 38, 38));
				text.setText("······");
				receivelayout6.addView(text, lp);
				break;
			}
		}

	}

	// 收件人
	public void AddReceiver(View view) {
		// Opens the picker with the current To list as JSON under "userBeanPeo". onActivityResult
		// replaces the list under ADD_RECEIVER_CODE.
		Intent intent = new Intent(this, ChoosePeoActivity2.class);
		intent.putExtra("request", 1);
		intent.putExtra("module", "2");
		intent.putExtra("userBeanPeo", JSON.toJSONString(userBeanPeo));
		startActivityForResult(intent, ADD_RECEIVER_CODE);
	}

	// 抄送人
	public void AddCopy(View view) {
		// Same as AddReceiver for Cc, with the result handled under ADD_COPY_CODE.
		Intent intent = new Intent(this, ChoosePeoActivity2.class);
		intent.putExtra("request", 1);
		intent.putExtra("module", "2");
		intent.putExtra("userBeanPeo", JSON.toJSONString(userBeanCopyPeo));
		startActivityForResult(intent, ADD_COPY_CODE);
	}

	// 选择添加区
	public void addimage(View view) {

		// The dialog offers three sources in this order: camera, gallery, file manager. The click
		// position selects the branch below.
		String[] photosStyle = { getString(R.string.str_takephoto),
				getString(R.string.str_choosephoto),
				getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(EmailWriteActivity.this,
				getResources().getString(R.string.email_addfile), photosStyle,
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent;
						switch (position) {
						case 0:
							// 拍照
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									if (!Info.PHOTO_DIR.exists()) {
										Info.PHOTO_DIR.mkdirs();// 创建照片的存储目录
									}
									// The name is the current time in milliseconds plus ".jpg", so
									// each shot gets a new file. It is kept in FileName for the
									// result handler.
									FileName = System.currentTimeMillis()
											+ ".jpg";
									Intent intent1 = new Intent(
											"android.media.action.IMAGE_CAPTURE",
											null);

									// 下面这句指定调用相机拍照后的照片存储的路径
									intent1.putExtra(
											"output",
											Uri.fromFile(new File(
													Info.PHOTO_DIR,
													FileName)));
									startActivityForResult(intent1, FILE_RESULT_CAMERA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(EmailWriteActivity.this,
											"photoPickerNotFoundText",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										EmailWriteActivity.this,
										getString(R.string.no_sdcard),
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							// 相册
							BitmapBucket.max = 9;
							intent = new Intent(EmailWriteActivity.this,
									ImageGridActivity.class);
							startActivityForResult(intent, FILE_RESULT_PHOTO);
							break;
						case 2:
							// 文件
							intent = new Intent(EmailWriteActivity.this,
									FileManagerActivity.class);
							startActivityForResult(intent, FILE_RESULT_CODE);
							break;
						}
					}
				});
	}

	/**
	 * Removes the tapped To chip's entry by its tag index. Removing one entry shifts later
	 * indices, which is why all chips are redrawn afterwards.
	 */
	public void removereceiver(final View view) {
		MyDialogTool.showCustomDialog(this,
				getString(R.string.delete_the_addresseer),
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						int tag = (Integer) view.getTag();
						userBeanPeo.remove(tag);
						receivelayout1.removeView(view);
						initreceiver();

					}

					@Override
					public void setOnCancelListener() {

					}
				});
	}

	/**
	 * Cc counterpart of removereceiver, also redrawing every chip afterwards.
	 */
	public void removecopy(final View view) {

		MyDialogTool.showCustomDialog(this,
				getString(R.string.delete_the_CC),
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						int tag = (Integer) view.getTag();
						userBeanCopyPeo.remove(tag);
						receivelayout5.removeView(view);
						initcopy();

					}

					@Override
					public void setOnCancelListener() {

					}
				});
	}

	public void attachDelAll(View view) {
		MyDialogTool.showCustomDialog(EmailWriteActivity.this,
				getString(R.string.delete_all_attachments),
				new MyDialogTool.DialogCallBack() {
					@Override
					public void setOnConfrimListener() {
						// Only new attachments are cleared. Forwarded ones remain and stay in the
						// total count.
						attachList.clear();
						attachAdapter.notifyDataSetChanged();
						attachTxt.setText(String.valueOf(attachList.size())
								+ getString(R.string.afile));
						file_num_forword.setText(String.format("共有%1$s个附件",
								attachList.size() + ForWordattachList.size() + ""));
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

	public void attachHide(View view) {
		attachGridView.setVisibility(View.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}

	public void attachShow(View view) {
		// The grid is shown again only if there is something to list.
		if (attachList != null && attachList.size() != 0) {
			attachGridView.setVisibility(View.VISIBLE);
		}
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}

	/**
	 * Posts the message and all local attachments as one multipart request. tip is the toast shown
	 * on success.
	 */
	private void SendEmail(final String tip) {
		StringBuilder receiver = new StringBuilder();
		StringBuilder copy = new StringBuilder();

		String subject = editSubject.getText().toString();
		String content = editContent.getText().toString();

		// Ids are joined with commas and no trailing comma, so users 5 and 9 give "5,9", and an
		// empty list gives "".
		for (int i = 0; i < userBeanPeo.size(); i++) {
			receiver.append(userBeanPeo.get(i).getUser_id());
			if (i < userBeanPeo.size() - 1) {
				receiver.append(",");
			}

		}

		for (int i = 0; i < userBeanCopyPeo.size(); i++) {
			copy.append(userBeanCopyPeo.get(i).getUser_id());
			if (i < userBeanCopyPeo.size() - 1) {
				copy.append(",");
			}

		}

		if (!attachList.containsAll(attachList)) {
			attachList.addAll(attachList);

		}
		final BaseService httpUtils = new BaseService(EmailWriteActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid_str", receiver.toString());
		params.addBodyParameter("cid_str", copy.toString());
		params.addBodyParameter("mtitle", subject);
		params.addBodyParameter("message", content);
		params.addBodyParameter("sflag", sflag);
		params.addBodyParameter("charset", "utf-8");
		// mid is sent in modes 1, 3, 5 and 6. Modes 0, 2, 4, 10 and 11 are excluded because they
		// have no source message.
		if (chooseintent != 0 && chooseintent != 2 && chooseintent != 4
				&& chooseintent != 10 && chooseintent != 11) {
			params.addBodyParameter("mid", emailBean.getMid());
		}
		// When editing a draft, bid is the draft's mid. Files already on the server are listed
		// with trailing separators: ids 7 and 8 with names a.pdf and b.png give "7,8," and
		// "a.pdf*b.png*".
		if (mtype != null) {
			if (mtype.equalsIgnoreCase("omail")) {
				params.addBodyParameter("bid", emailBean.getMid());
				params.addBodyParameter("dtype", "edit");
				String file_id = "";
				String file_name = "";
				for (int i = 0; i < attachList.size(); i++) {
					if (attachList.get(i).containsKey("fileId")) {
						file_id += attachList.get(i).get("fileId") + ",";
						file_name += attachList.get(i).get("fileName") + "*";
					}
				}
				params.addBodyParameter("send_file_id", file_id);
				params.addBodyParameter("send_file_name", file_name);
			}
		}

		// Reply and reply-all add dtype "re" only on a real send (sflag not "0"). Forward always
		// adds "fw".
		if (isReplay == true) {
			if (!sflag.equals("0")) {
				params.addBodyParameter("dtype", "re");
			}
		} else if (isReplayAll == true) {
			if (!sflag.equals("0")) {
				params.addBodyParameter("dtype", "re");
			}
		} else if (isForward == true) {
			params.addBodyParameter("dtype", "fw");

		}

		// Each local attachment becomes a part named "file" plus its list index, so numbering
		// skips indices held by server-side files. The extension is the text after the last dot
		// and is compared case-insensitively, so "IMG.JPG" counts as an image.
		for (int i = 0; i < attachList.size(); i++) {
			if (!attachList.get(i).containsKey("fileId")) {
				String path = attachList.get(i).get("filePath");

				String end = attachList.get(i).get("fileName");
				end = end.substring(end.lastIndexOf(".") + 1, end.length());

				if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("png")
						|| end.equalsIgnoreCase("jpeg")) {
					// 判断出是为哪种格式的文件
					Bitmap bitmap = ImageTools.getSmallBitmap(path, 1080, 720);
					path = ImageTools.saveBitmapToSDcard(EmailWriteActivity.this, bitmap);

					params.addBodyParameter("file" + i, new File(path));
				} else {
					params.addBodyParameter("file" + i, new File(path));
				}

			}
		}

		// Both callbacks close the inherited progress dialog. Only a JSON state of "ok" shows the
		// tip and closes the screen, while other states go to erralert and parse errors are only
		// printed.
		httpUtils.executePostRequest3("/app/web/mail/a/add.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						Toast.makeText(EmailWriteActivity.this, R.string.sendfailed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.i("email", response.result);
						try {
							JSONObject object = new JSONObject(
									response.result);
							if (object.getString("state").equals("ok")) {
								ShowToast(tip);
								AppManager.getAppManager().finishActivity(
										EmailWriteActivity.this);
							} else {
								erralert(object.getString("state"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.closeProgressDialog();
					}
				});

	}

	@Override
	public void back(View v) {
		if (userBeanCopyPeo.size() == 0 && userBeanPeo.size() == 0
				&& editSubject.getText().toString().isEmpty()
				&& editContent.getText().toString()
						.equalsIgnoreCase(getString(R.string.email_from))) {

			AppManager.getAppManager().finishActivity(this);

		} else {
			IsSave = true;

			IsOnKeyDown = true;
			saveOmail(getString(R.string.email_tip));
		}
	}

	@Override
	public void onBackPressed() {

		if (userBeanCopyPeo.size() == 0 && userBeanPeo.size() == 0
				&& editSubject.getText().toString().isEmpty()
				&& editContent.getText().toString()
						.equalsIgnoreCase(getString(R.string.email_from))) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			IsSave = true;

			IsOnKeyDown = true;

			saveOmail(getString(R.string.email_tip));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key code 4 is the back key. Returning false leaves the event unconsumed for further
		// handling.
		if (keyCode == 4) {
			if (userBeanCopyPeo.size() == 0 && userBeanPeo.size() == 0
					&& editSubject.getText().toString().isEmpty()
					&& editContent.getText().toString()
							.equalsIgnoreCase(getString(R.string.email_from))) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				IsSave = true;

				IsOnKeyDown = true;

				saveOmail(getString(R.string.email_tip));
			}
		}
		return false;
	}

	@SuppressLint("InflateParams")
	public void saveOmail(String tip) {

		MyDialogTool.showCustomDialog(EmailWriteActivity.this, tip,
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {

						Judge();
						// This reset runs right after Judge shows any follow-up warning, so
						// cancelling that warning keeps the screen open.
						IsOnKeyDown = false;

					}

					@Override
					public void setOnCancelListener() {
						if (IsOnKeyDown) {
							AppManager.getAppManager().finishActivity(
									EmailWriteActivity.this);
						}
					}
				});
	}

	/**
	 * Checks run in order: no To recipient gives an error, then an empty subject and then an empty
	 * or default body each warn once. Confirming a warning reruns Judge, which skips the warning
	 * already shown; for example, an empty subject warns, and on confirm IsTitleNULL is true, so
	 * sending proceeds.
	 */
	private void Judge() {
		if (userBeanPeo.size() == 0) {
			erralert(getString(R.string.select_at_least));

		} else if (editSubject.getText().toString().isEmpty() && !IsTitleNULL) {
			IsTitleNULL = true;
			saveOmail(getString(R.string.select_at_title));
		} else if ((editContent.getText().toString().isEmpty() || editContent
				.getText().toString()
				.equalsIgnoreCase(getString(R.string.email_from)))
				&& !IsMessageNULL) {
			IsMessageNULL = true;
			saveOmail(getString(R.string.select_at_content));
		} else {

			if (IsSave) {
				// A draft with no subject takes the first attachment's file name as its subject.
				sflag = "0";
				if (editSubject.getText().toString().isEmpty()
						&& attachList.size() != 0) {
					editSubject.setText(attachList.get(0).get("fileName")
							.toString());
				}
				// 重复提交过滤
				if (System.currentTimeMillis() - lastClickTime > 5000) {
					dialog.showProgressDialog();
					// A forward with original attachments must first download them so they can be
					// uploaded as files.
					if (isForward && ForWordattachList.size() != 0) {
						DownLoadFile(getString(R.string.sendsuccessSave));
					} else {
						SendEmail(getString(R.string.sendsuccessSave));
					}
					lastClickTime = System.currentTimeMillis();
				}

			} else {
				// 重复提交过滤
				if (System.currentTimeMillis() - lastClickTime > 5000) {
					dialog.showProgressDialog();
					if (isForward && ForWordattachList.size() != 0) {
						DownLoadFile(getString(R.string.sendsuccessfully));
					} else {
						SendEmail(getString(R.string.sendsuccessfully));
					}
					lastClickTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Passes ForWordattachList to DownloadTask, whose listener receives local paths in the same
	 * order. "err" marks a failed file, which is skipped, and after that the post goes out through
	 * SendEmail.
	 */
	private void DownLoadFile(final String tip) {
		DownloadTask downtask = new DownloadTask(this, new loadListener() {

			@Override
			public void down(List<String> listurl) {
				// Earlier forwarded copies are dropped first so a repeated attempt does not attach
				// them twice. The loop runs backwards so removals do not shift entries still to be
				// visited.
				for (int i = attachList.size() - 1; i >= 0; i--) {
					if (attachList.get(i).containsKey("forwardCopy")) {
						attachList.remove(i);
					}
				}
				for (int i = 0; i < listurl.size(); i++) {
					if (listurl.get(i).equals("err")) {
						continue;
					}
					Map<String, String> attachMap = new HashMap<String, String>();
					// The name keeps the leading slash, so "/x/y/a.pdf" gives "/a.pdf".
					String fileName = listurl.get(i).substring(
							listurl.get(i).lastIndexOf("/"),
							listurl.get(i).length());
					attachMap.put("fileName", fileName);
					attachMap.put("filePath", listurl.get(i));
					// The forwardCopy mark is what the cleanup above looks for. With no fileId,
					// the entry is uploaded as a file part by SendEmail.
					attachMap.put("forwardCopy", "1");

					attachList.add(attachMap);
				}
				SendEmail(tip);
			}
		});
		downtask.execute(ForWordattachList);
	}

	/**
	 * Callback through which DownloadTask hands back the downloaded file paths.
	 */
	public interface loadListener {
		void down(List<String> listurl);
	}

}
