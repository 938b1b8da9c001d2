/*
 * Lets the user write a new news item or edit an existing one, and posts it to the server either
 * as published or as a draft. onCreate reads the intent extras: flag "1" means new and "2" means
 * edit, in which case a NoticeBean and its FileBean list are also passed. initView binds the
 * widgets and setListener fills the form. Picker screens return through onActivityResult, which
 * rebuilds the comma-joined name and id strings and appends maps to attachList, the list shared
 * with MyAttachAdapter. SendJson builds the multipart request from these fields: files with a
 * "fileId" are sent by id, and the rest are uploaded.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.UserDeptBean;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写新闻
 * 
 */
public class NewsWriteActivity extends BaseActivity implements View.OnClickListener, MyOnItemClick {
	private TextView toptext, righttext;// 标题,右按钮
	private RadioButton button1, button2, button3, button4, button5, button6,button7;// 单选按钮
	private RadioGroup group, group2;
	private EditText mtitle, mcont;
	private TextView detart, actor, user;
	private ImageView imdetar, imactor, imper, imfile;
	// 部门,岗位,用户的名称及id,置顶标志
	private String str_dept, str_deptid = "", str_actor, str_actorid = "", str_user, str_userid = "", str_top = "0";
	/**
	 * type_id "0" matches button1. flag comes from the intent and is dereferenced in setListener
	 * and SendJson, so the caller must supply it.
	 */
	private String type_id = "0", flag;// 新闻类型id, flag: 1新建 2编辑
	/**
	 * Attachments already stored on the server; setListener copies them into attachList with a
	 * fileId key so they are not uploaded again.
	 */
	private List<FileBean> fileBeans;
	/**
	 * Currently chosen users. They are sent as JSON to the user picker for preselection, and the
	 * whole list is replaced by the picker's result.
	 */
	private List<UserBean> userBeanPeo = new ArrayList<UserBean>();// 用户集合
	private NoticeBean noticeBean;

	/* 附件区域 */
	private TextView attachTxt;// 附件数量显示
	private TextView btnattachhide;// 全部隐藏按钮
	private TextView btnattachshow;// 全部显示按钮
	private GridView attachGridView;// 附件列表显示
	private MyAttachAdapter attachAdapter;// 附件适配器
	private RelativeLayout attachLayout;// 隐藏区域

	/**
	 * Only assigned when the camera is launched; the camera result branch reads FileName and
	 * Info.PHOTO_DIR instead.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String FileName;
	/**
	 * Each entry maps "fileName" and "filePath", plus "fileId" when the file already exists on the
	 * server; that key decides whether SendJson uploads the file or sends only its id.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();// 附件集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_write);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Both extras can be absent for a new item; the null check on fileBeans in setListener
		// handles that case, while noticeBean is only read when flag is "2".
		noticeBean = (NoticeBean) getIntent().getSerializableExtra("noticebean");
		fileBeans = (List<FileBean>) getIntent().getSerializableExtra("noticeinfo");
		flag = getIntent().getStringExtra("flag");
		// initView must run first because setListener uses every widget it binds.
		initView();
		setListener();
	}

	public void initView() {
		toptext = (TextView) findViewById(R.id.textTitleName);
		righttext = (TextView) findViewById(R.id.textTitleRight);
		button1 = (RadioButton) findViewById(R.id.radio0);
		button2 = (RadioButton) findViewById(R.id.radio1);
		button3 = (RadioButton) findViewById(R.id.radio2);
		button4 = (RadioButton) findViewById(R.id.radio3);
		button5 = (RadioButton) findViewById(R.id.radio4);
		button6 = (RadioButton) findViewById(R.id.radio5);
		button7=(RadioButton) findViewById(R.id.radio6);
		group = (RadioGroup) findViewById(R.id.rg_notice_radiogroup);
		group2 = (RadioGroup) findViewById(R.id.rg_notice_radiogroup2);
		mtitle = (EditText) findViewById(R.id.et_notice_newtitle);
		mcont = (EditText) findViewById(R.id.et_notice_cont);
		mcont.setHint("请输入新闻内容");
		detart = (TextView) findViewById(R.id.tv_notice_depart);
		actor = (TextView) findViewById(R.id.tv_notice_actor);
		user = (TextView) findViewById(R.id.tv_notice_per);
		imdetar = (ImageView) findViewById(R.id.iv_notice_depart);
		imactor = (ImageView) findViewById(R.id.iv_notice_actor);
		imper = (ImageView) findViewById(R.id.iv_notice_per);
		imfile = (ImageView) findViewById(R.id.iv_notice_file);
		button1.setText("公司动态");
		button2.setText("行业资讯");
		button4.setText("媒体关注");
		button7.setText("客户新闻");
		// With button3 hidden, only the four named type buttons can set type_id.
		button3.setVisibility(View.GONE);

		/* 附件所需控件 */
		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout); // 附件区域，默认隐藏
		attachTxt = (TextView) findViewById(R.id.attachTxt); // 附件数目
		btnattachhide = (TextView) findViewById(R.id.btn_email_attachhide); // 隐藏按钮
		btnattachshow = (TextView) findViewById(R.id.btn_email_attachshow); // 显示按钮
		attachGridView = (GridView) findViewById(R.id.linearLayout7); // 附件显示区域
		// The adapter holds attachList itself, so later changes only need notifyDataSetChanged.
		// This activity is passed again as the MyOnItemClick listener, so delete taps reach
		// onItemClick.
		attachAdapter = new MyAttachAdapter(this, attachList, this, true); // 附件显示适配器
		attachGridView.setAdapter(attachAdapter);
	}

	void setListener() {
		righttext.setText("发布");
		righttext.setOnClickListener(this);
		imdetar.setOnClickListener(this);
		imactor.setOnClickListener(this);
		imper.setOnClickListener(this);
		imfile.setOnClickListener(this);
		group.setOnCheckedChangeListener(CheckedChange1);
		group2.setOnCheckedChangeListener(CheckedChange2);
		// The listener is registered first, so this check fires CheckedChange2 and sets str_top to
		// "0".
		button6.setChecked(true);
		if (flag.equalsIgnoreCase("1")) {
			toptext.setText("新建新闻");
		} else if (flag.equalsIgnoreCase("2")) {
			toptext.setText("编辑新闻");
			mtitle.setText(noticeBean.getMtitle());
			// The stored body is HTML and is shown as styled text; on send, the plain text from
			// getText is posted instead.
			mcont.setText(Html.fromHtml(noticeBean.getMessage()));
			str_user = noticeBean.getT_uname();
			str_userid = noticeBean.getUser_id();
			user.setText(str_user);
			if (!TextUtils.isEmpty(str_userid)) {
				// Names and ids are split separately and paired by index, so the name string needs
				// at least as many entries as the id string. For example, "A,B" with "7,9" gives
				// the users (A,7) and (B,9).
				String[] name = str_user.split(",");
				String[] split = str_userid.split(",");
				for (int i = 0; i < split.length; i++) {
					UserBean userBean = new UserBean();
					userBean.setName(name[i]);
					userBean.setUser_id(split[i]);
					userBeanPeo.add(userBean);
				}
			}
			str_dept = noticeBean.getT_dname();
			str_deptid = noticeBean.getT_did();
			detart.setText(str_dept);
			str_actor = noticeBean.getT_pname();
			str_actorid = noticeBean.getT_pid();
			actor.setText(str_actor);
			String typeName = noticeBean.getType_name();
			// Checking a button fires CheckedChange1, which sets type_id. A type name matching
			// none of the four labels leaves type_id at "0".
			if (typeName.equals("公司动态")) {
				button1.setChecked(true);
			} else if (typeName.equals("行业资讯")) {
				button2.setChecked(true);
			} else if (typeName.equals("媒体关注")) {
				button4.setChecked(true);
			}else if (typeName.equals("客户新闻")) {
				button7.setChecked(true);
			}
			// Only a top value of "0" selects "not pinned"; any other value checks button5, which
			// sets str_top to "1".
			if (noticeBean.getTop().equalsIgnoreCase("0")) {
				button6.setChecked(true);
			} else {
				button5.setChecked(true);
			}
		}
		if (fileBeans != null) {
			for (int i = 0; i < fileBeans.size(); i++) {
				// These entries carry fileId, so SendJson lists them in send_file_id and does not
				// upload them.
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
			// The label is the count followed by the afile string, for example "3" plus that text.
			attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the picker that getJson opens. A returned flag of 2 means a
		// department list; any other value is read as a post list.
		if (requestCode == 0 && data != null) {
			if (data.getIntExtra("flag", 0) == 2) {
				List<UserDeptBean> dept2Beans = (List<UserDeptBean>) data.getSerializableExtra("deptbean");
				if (dept2Beans != null) {
					str_dept = "";
					str_deptid = "";
					// Names and ids are joined with commas, no trailing comma. Departments X (id
					// 4) and Y (id 6) give "X,Y" and "4,6". A null list keeps the previous
					// strings.
					for (int i = 0; i < dept2Beans.size(); i++) {
						str_dept += dept2Beans.get(i).getDname();
						str_deptid += dept2Beans.get(i).getDid();
						if (i < dept2Beans.size() - 1) {
							str_dept += ",";
							str_deptid += ",";
						}
					}
				}
				detart.setText(str_dept);
			} else {
				List<UserActorBean> actorBeans = (List<UserActorBean>) data.getSerializableExtra("actorbean");
				if (actorBeans != null) {
					str_actor = "";
					str_actorid = "";
					for (int i = 0; i < actorBeans.size(); i++) {
						str_actor += actorBeans.get(i).getPname();
						str_actorid += actorBeans.get(i).getPid();
						if (i < actorBeans.size() - 1) {
							str_actor += ",";
							str_actorid += ",";
						}
					}
				}
				actor.setText(str_actor);
			}
		}
		/* 附件拍照 */
		if (resultCode == 5) {
			String picturePath_camera = data.getStringExtra("path");// 得到拍照后存放图片的路径
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName", picturePath_camera.substring(picturePath_camera.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath_camera);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0) {
				attachLayout.setVisibility(View.VISIBLE);
			}
			attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The picker returns the users as a JSON string in the "user" extra. fastjson
				// parses it into a new list that replaces userBeanPeo.
				userBeanPeo = JSONArray.parseArray(data.getSerializableExtra("user").toString(), UserBean.class);
				if (userBeanPeo != null) {
					str_user = "";
					str_userid = "";
					for (int i = 0; i < userBeanPeo.size(); i++) {
						str_user += userBeanPeo.get(i).getName();
						str_userid += userBeanPeo.get(i).getUser_id();
						if (i < userBeanPeo.size() - 1) {
							str_user += ",";
							str_userid += ",";
						}
					}
				}
				user.setText(str_user);
				break;
			case FILE_RESULT_CODE:
				/* 点击文件管理里面的文件 */
				Map<String, String> attachMap1 = new HashMap<String, String>(); // 附件存储信息
				// The file manager returns an absolute path; its last segment becomes the display
				// name.
				String filePath = data.getExtras().getString("file"); // 附件路径
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1); // 附件名称
				attachMap1.put("fileName", fileName); // 把附件名称存放到附件存放对象中
				attachMap1.put("filePath", filePath); // 把附件路径存放到附件存放的对象中
				attachList.add(attachMap1); // 把附件存放到附件存放的集合中
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);// 设置集合大小大于0则显示附件区
					attachGridView.setVisibility(View.VISIBLE);// 同上
				}
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));// 设置附件数量
				break;
			case FILE_RESULT_PHOTO:
				/* 相册选择 */
				HashMap<String, String> Maps = (HashMap<String, String>) data.getSerializableExtra("image_map"); // 接收显示图片路径
				// Only the map's values, the image paths, are used. Because the map is a HashMap,
				// the order in which they are appended is not defined.
				Iterator<String> iterator = Maps.values().iterator(); // 在集合中迭代图片
				while (iterator.hasNext()) {
					HashMap<String, String> attachPhotoMap = new HashMap<String, String>(); // 附件内容集合：文件名，文件路径
					String photoPath = iterator.next(); // 获得迭代好的图片路径
					String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1); // 获得文件名
					attachPhotoMap.put("fileName", photoName); // 添加文件名
					attachPhotoMap.put("filePath", photoPath); // 添加文件路径
					attachList.add(attachPhotoMap); // 添加内容到集合中
				}
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				break;
			case FILE_RESULT_CAMERA:
				/* 附件拍照 */
				File f = new File(Info.PHOTO_DIR, FileName); // 设置文件路径
				if (f.exists()) {
					String picturePath = Info.PHOTO_DIR + "/" + FileName; // 获得文件路径
					Map<String, String> attachPhotoMap = new HashMap<String, String>(); // 存放文件名称和路径
					attachPhotoMap.put("fileName", FileName); // 添加附件名称
					attachPhotoMap.put("filePath", picturePath); // 添加附件路径
					attachList.add(attachPhotoMap); // 添加附件
					attachAdapter.notifyDataSetChanged();
					if (attachList.size() > 0) {
						attachLayout.setVisibility(View.VISIBLE);
					}
					attachTxt.setText(String.valueOf(attachList.size()) + getString(R.string.afile));
				} else {
					ShowToast(getString(R.string.file_not_exist));
				}
				break;
			}
		}
	}

	/** 点击事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_notice_depart:
			// The flag (2 for departments, 3 for posts) goes both to the server request and to the
			// picker intent.
			getJson(2);
			break;
		case R.id.iv_notice_actor:
			getJson(3);
			break;
		case R.id.iv_notice_per:
			// The current users are serialised so the picker can show them as already selected;
			// request code 1 leads back to case 1 in onActivityResult.
			Intent intent = new Intent(this, ChoosePeoActivity2.class);
			intent.putExtra("request", 1);
			intent.putExtra("userBeanPeo", JSON.toJSONString(userBeanPeo));
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_notice_file:
			fileItme();
			break;
		case R.id.textTitleRight:
			// Checks run in order: title, then body, then the range. The range check reads the
			// three labels, so at least one of department, post or user must show text.
			if (mtitle.getText().toString().isEmpty()) {
				erralert(getString(R.string.notice_text_tittle_err));
			} else if (mcont.getText().toString().isEmpty()&&!mcont.getText().toString().equals(getString(R.string.notice_text_content))) {
				erralert(getString(R.string.notice_text_cont_err));
			} else if (detart.getText().toString().isEmpty() && actor.getText().toString().isEmpty()
					&& user.getText().toString().isEmpty()) {
				erralert(getString(R.string.notice_text_range_err));
			} else {
				// Server attachments are joined with a separator after each item. Ids 11 and 12
				// with names a.doc and b.png give "11,12," and "a.doc*b.png*". sflag "1" publishes
				// the item.
				String file_id = "";
				String file_name = "";
				for (int i = 0; i < attachList.size(); i++) {
					if (attachList.get(i).containsKey("fileId")) {
						file_id += attachList.get(i).get("fileId") + ",";// 服务器文件Id拼接字符串
						file_name += attachList.get(i).get("fileName") + "*";// 文件名称拼接字符串
					}
				}
				SendJson(type_id, file_id, file_name, "1", flag, getString(R.string.sendsuccessfully));
			}
			break;
		}
	}

	@Override
	public void back(View v) {
		saveAlert();
	}

	@Override
	public void onBackPressed() {
		saveAlert();
	}

	/**
	 * The back button and the title back view both route here. Confirming sends the same data as a
	 * draft with sflag "0"; declining closes the screen without sending.
	 */
	void saveAlert() {
		MyDialogTool.showCustomDialog(NewsWriteActivity.this, "是否保存为草稿？", "保存", "不保存", new MyDialogTool.DialogCallBack() {
			@Override
			public void setOnConfrimListener() {
				// 草稿箱
				String file_id = "";
				String file_name = "";
				for (int i = 0; i < attachList.size(); i++) {
					if (attachList.get(i).containsKey("fileId")) {
						file_id += attachList.get(i).get("fileId") + ",";// 服务器文件Id拼接字符串
						file_name += attachList.get(i).get("fileName") + "*";// 文件名称拼接字符串
					}
				}
				SendJson(type_id, file_id, file_name, "0", flag, getString(R.string.sendsuccessSave));
			}

			@Override
			public void setOnCancelListener() {
				AppManager.getAppManager().finishActivity(NewsWriteActivity.this);
			}
		});
	}

	/**
	 * Maps the four visible type buttons to type_id "0" through "3". Any other checked id leaves
	 * the current value unchanged.
	 */
	RadioGroup.OnCheckedChangeListener CheckedChange1 = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == button1.getId()) {// 公司动态
				type_id = "0";
			} else if (checkedId == button2.getId()) {// 行业资讯
				type_id = "1";
			} else if (checkedId == button4.getId()) {// 媒体关注
				type_id = "2";
			}else if (checkedId == button7.getId()) {
				type_id = "3";
			}
		}
	};

	/**
	 * Pinned sends top "1", not pinned sends "0".
	 */
	RadioGroup.OnCheckedChangeListener CheckedChange2 = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == button5.getId()) {// 置顶
				str_top = "1";
			} else if (checkedId == button6.getId()) {// 不置顶
				str_top = "0";
			}
		}
	};

	@Override
	public void onItemClick(int id, final int position) {
		switch (id) {
		case R.id.iv_file_del:
			MyDialogTool.showCustomDialog(NewsWriteActivity.this, getString(R.string.email_delete_photo),
					new MyDialogTool.DialogCallBack() {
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

	/* 添加附件 */
	public void fileItme() {
		// The dialog's item positions follow this array: 0 takes a photo, 1 picks from the album,
		// 2 opens the file manager.
		String[] photosStyle = { getString(R.string.str_takephoto), getString(R.string.str_choosephoto),
				getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(NewsWriteActivity.this, getResources().getString(R.string.email_addfile),
				photosStyle, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								try {
									if (!Info.PHOTO_DIR.exists()) {
										Info.PHOTO_DIR.mkdirs();
									}
									// A millisecond timestamp names the photo, and FileName keeps
									// it so the FILE_RESULT_CAMERA branch can rebuild the same
									// path.
									FileName = System.currentTimeMillis() + ".jpg";
									mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName);
									Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
									// EXTRA_OUTPUT makes the camera write the full image to this
									// file, which is why the result branch reads the file rather
									// than the intent data.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
									startActivityForResult(intent, FILE_RESULT_CAMERA);
								} catch (android.content.ActivityNotFoundException ex) {
									Toast.makeText(NewsWriteActivity.this, "photoPickerNotFoundText",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(NewsWriteActivity.this, getString(R.string.no_sdcard), Toast.LENGTH_LONG)
										.show();
							}
							break;
						case 1:
							/* 相册选择 */
							BitmapBucket.max = 9;
							Intent intent2 = new Intent(NewsWriteActivity.this, ImageGridActivity.class);
							startActivityForResult(intent2, FILE_RESULT_PHOTO);
							break;
						case 2:
							/* 文件管理器 */
							Intent intent3 = new Intent(NewsWriteActivity.this, FileManagerActivity.class);
							startActivityForResult(intent3, FILE_RESULT_CODE);
							break;
						}

					}
				});
	}

	/* 删除所有附件列表 */
	public void attachDelAll(View view) {
		MyDialogTool.showCustomDialog(NewsWriteActivity.this, getString(R.string.delete_all_attachments),
				new MyDialogTool.DialogCallBack() {
					@Override
					public void setOnConfrimListener() {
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

	/* 隐藏附件列表 */
	public void attachHide(View view) {
		// This only hides the grid; attachList and the count label are unchanged.
		attachGridView.setVisibility(View.GONE);// 设置附件区域隐藏
		btnattachhide.setVisibility(View.GONE);// 隐藏按钮设置隐藏
		btnattachshow.setVisibility(View.VISIBLE);// 显示按钮设置显示
	}

	/* 显示附件列表 */
	public void attachShow(View view) {
		// The grid is shown again only when there are attachments, but the buttons swap back
		// either way.
		if (attachList != null) {
			if (attachList.size() != 0)
				attachGridView.setVisibility(View.VISIBLE);
		}
		btnattachhide.setVisibility(View.VISIBLE);// 隐藏按钮设置显示
		btnattachshow.setVisibility(View.GONE);// 显示按钮设置隐藏
	}

	/**
	 * < 获取部门 岗位 json >
	 * 
	 */
	private void getJson(final int flagType) {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flagType + "");
		String url = "/app/web/get/a/data.php";
		httpUtils.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			// 请求失败后执行
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				ShowToast(getString(R.string.err_msg_upload));
			}

			// 请求成功后执行
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtil.z(responseInfo.result);
					org.json.JSONArray jsonArray = new org.json.JSONArray(responseInfo.result);// json对象
					Intent intent = new Intent(NewsWriteActivity.this, ChooseActivity2.class);
					intent.putExtra("flag", flagType);
					if (flagType == 2) {
						List<UserDeptBean> dept2Beans = JSON.parseArray(jsonArray.toString(), UserDeptBean.class);
						// The last element of the parsed department list is removed before
						// marking, so it never reaches the picker.
						dept2Beans.remove(dept2Beans.size() - 1);
						if (!TextUtils.isEmpty(detart.getText())) {
							// Matching is by name against the comma-split label. A label of
							// "Sales,HR" marks the entries named Sales and HR.
							String[] spil = detart.getText().toString().split(",");
							for (int i = 0; i < dept2Beans.size(); i++) {
								for (int j = 0; j < spil.length; j++) {
									if (dept2Beans.get(i).getDname().equals(spil[j])) {
										dept2Beans.get(i).setSelectflag(true);
										break;
									}
								}
							}
						}
						intent.putExtra("listbean", (java.io.Serializable) dept2Beans);
					} else if (flagType == 3) {
						List<UserActorBean> actorBeans = JSON.parseArray(jsonArray.toString(), UserActorBean.class);
						if (!TextUtils.isEmpty(actor.getText())) {
							String[] spil = actor.getText().toString().split(",");
							for (int i = 0; i < actorBeans.size(); i++) {
								for (int j = 0; j < spil.length; j++) {
									if (actorBeans.get(i).getPname().equals(spil[j])) {
										actorBeans.get(i).setSelectflag(true);
										break;
									}
								}
							}
						}
						intent.putExtra("listbean", (java.io.Serializable) actorBeans);
					}
					startActivityForResult(intent, 0);
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast(getString(R.string.err_msg_upload));
				}
				dialog.closeProgressDialog();
			}
		});
	}

	/**
	 * < 上传 json >
	 * 
	 */
	public void SendJson(String typeid, String fileid, String filename, String sflag, String flag, final String toast) {
		if (!attachList.containsAll(attachList)) {
			attachList.addAll(attachList);
		}
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mtitle", mtitle.getText().toString());
		params.addBodyParameter("message", mcont.getText().toString());
		params.addBodyParameter("did_str", str_deptid);
		params.addBodyParameter("pid_str", str_actorid);
		params.addBodyParameter("uid_str", str_userid);
		params.addBodyParameter("type_id", typeid);
		params.addBodyParameter("top", str_top);
		params.addBodyParameter("sflag", sflag);
		params.addBodyParameter("flag", flag);
		// The sender id comes from the value Cfg stored under "user_id", with an empty default.
		params.addBodyParameter("user_id", Cfg.loadStr(getApplicationContext(), "user_id", ""));
		params.addBodyParameter("charset", "utf-8");
		String url = "/app/web/news/a/add.php";
		// Only edit mode sends nid and the server attachment strings; for a new item, fileid and
		// filename are ignored.
		if (flag.equals("2")) {
			params.addBodyParameter("nid", noticeBean.getNid());
			params.addBodyParameter("send_file_id", fileid);
			params.addBodyParameter("send_file_name", filename);
		}
		// Each local file is sent as "file" plus its index in attachList, so numbering skips
		// server entries. For example, [server, local, local] gives file1 and file2.
		for (int i = 0; i < attachList.size(); i++) {
			if (!attachList.get(i).containsKey("fileId")) {
				String path = attachList.get(i).get("filePath");
				String end = attachList.get(i).get("fileName");
				// The extension is the text after the last dot; a name with no dot yields the
				// whole name.
				end = end.substring(end.lastIndexOf(".") + 1, end.length());
				// jpg, png and jpeg files are loaded with ImageTools.getimage and re-saved with
				// saveBitmapToSDcard, and the saved path is uploaded. If loading returns null,
				// that attachment is skipped and not sent.
				if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("png") || end.equalsIgnoreCase("jpeg")) {
					Bitmap bitmap = ImageTools.getimage(path);
					if (bitmap == null) {
						continue;
					}
					path = ImageTools.saveBitmapToSDcard(this, bitmap);
				}
				params.addBodyParameter("file" + i, new File(path));
			}

		}
		// The progress dialog opens in onStart and closes in both onFailure and onSuccess, so
		// every request outcome dismisses it.
		httpUtils.executePostRequest(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.showProgressDialog();
			}

			// 请求失败后执行
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(NewsWriteActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}

			// 请求成功后执行
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("TAG", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);// json对象
					String state = jsonObject.getString("state");// 解析json数据
					// Only state "ok" ends the screen with RESULT_OK. Any other state shows the
					// duplicate-file message and keeps the form. A reply without "state" throws
					// JSONException, which shows an upload error, and the dialog is still closed.
					if (state.equalsIgnoreCase("ok")) {
						ShowToast(toast);
						setResult(RESULT_OK);
						AppManager.getAppManager().finishActivity(NewsWriteActivity.this);
					} else {
						erralert("不能保存相同的文件");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast(getString(R.string.err_msg_upload));
				}
				dialog.closeProgressDialog();
			}
		});

	}
}
