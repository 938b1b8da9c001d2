/*
 * Collects a new knowledge-center file entry: a name, a number, a description and content typed
 * into four fields, plus attachments taken by camera, picked from photos or chosen in a file
 * manager, then posts everything as one multipart request. Attachments build up in attachList,
 * which the grid adapter displays and sendJson later uploads. onActivityResult appends entries
 * when a launched picker returns, and the delete and toggle handlers edit or show that same list.
 * stype and pid come from the launching intent and go out with the form; on a server state of "ok"
 * the screen sets RESULT_OK and passes itself to AppManager.finishActivity.
 */
package com.obnenex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyAttachAdapter;
import com.obnenex.internface.MyOnItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the click callback to MyAttachAdapter, so onItemClick receives the adapter's
 * delete-button clicks with a list position.
 */
public class KnowCreateFileActivity extends BaseActivity implements
		MyOnItemClick {
	private EditText fileName;// 文件名称
	private EditText fileNum;
	private EditText fileDecribe;
	private EditText fileCont;

	private TextView toptext;
	private TextView add_text;

	/**
	 * FileName is set when the camera is launched and read back in the FILE_RESULT_CAMERA result,
	 * so it must keep its value between those two calls.
	 */
	private File mCurrentPhotoFile;
	private String FileName;

	/**
	 * Each map has the keys "fileName" and "filePath"; list order sets the position used for
	 * deletion and the index in the "file"+i upload part names.
	 */
	private ArrayList<Map<String, String>> attachList = new ArrayList<Map<String, String>>();// 附件list
	private MyAttachAdapter attachAdapter;
	private GridView attachGridView;
	private TextView attachTxt;// "附件"
	private RelativeLayout attachLayout;
	private TextView btnattachhide;// 显示/隐藏按钮
	private TextView btnattachshow;

	/**
	 * Read from intent extras in onCreate and sent as the ctype and pid body parameters; either is
	 * null if the extra is absent.
	 */
	private String stype;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_create_file);

		toptext = (TextView) this.findViewById(R.id.textTitleName);
		toptext.setText("新建文件");
		add_text = (TextView) this.findViewById(R.id.textTitleRight);
		add_text.setText("完成");
		add_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty name is rejected; a name made only of spaces passes. The progress
				// dialog opened here is closed in both request callbacks.
				if (!fileName.getText().toString().isEmpty()) {
					dialog.showProgressDialog();
					sendJson();
				} else {
					erralert("文件名称不能为空");
				}
			}
		});
		fileName = (EditText) this.findViewById(R.id.et_know_cfile_name);
		fileNum = (EditText) this.findViewById(R.id.et_know_cfile_num);
		fileDecribe = (EditText) this.findViewById(R.id.et_know_cfile_decribe);
		fileCont = (EditText) this.findViewById(R.id.et_know_cfile_cent);

		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);
		btnattachhide = (TextView) findViewById(R.id.btn_email_attachhide);
		btnattachshow = (TextView) findViewById(R.id.btn_email_attachshow);
		attachGridView = (GridView) findViewById(R.id.linearLayout7);
		// The adapter gets the same attachList reference, so every change to the list below is
		// followed by notifyDataSetChanged to refresh the grid.
		attachAdapter = new MyAttachAdapter(KnowCreateFileActivity.this,
				attachList, this, true);
		attachGridView.setAdapter(attachAdapter);
		
		Intent intent=getIntent();
		stype=intent.getStringExtra("stype");
		pid=intent.getStringExtra("pid");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled apart from requestCode, reading the "path" extra. RESULT_OK is -1, so this
		// branch and the switch below never both run. For "/sdcard/a/b.jpg" lastIndexOf("/") is 9,
		// giving the name "b.jpg"; a path with no slash gives -1 + 1 = 0 and keeps the whole
		// string.
		if (resultCode == 5) {
			String picturePath = data.getStringExtra("path");
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName",
					picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			attachAdapter.notifyDataSetChanged();
			if (attachList.size() > 0)
				attachLayout.setVisibility(View.VISIBLE);
			// The label shows the count followed by the R.string.afile text, e.g. "3" plus that
			// text.
			attachTxt.setText(String.valueOf(attachList.size())
					+ getString(R.string.afile));
		}

		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// 文件管理器返回的文件
			case FILE_RESULT_CODE:
				Map<String, String> attachMap = new HashMap<String, String>();
				String filePath = data.getExtras().getString("file");
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				attachMap.put("fileName", fileName);
				attachMap.put("filePath", filePath);
				attachList.add(attachMap);
				attachAdapter.notifyDataSetChanged();
				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
					// The grid is also made visible here because attachHide may have hidden it;
					// the other add branches leave the grid's visibility unchanged.
					attachGridView.setVisibility(View.VISIBLE);
				}
				attachTxt.setText(String.valueOf(attachList.size())
						+ getString(R.string.afile));
				break;
			case FILE_RESULT_PHOTO:
				// Attachments are added in the HashMap's iteration order, which need not match the
				// order the photos were selected.
				HashMap<String, String> image_map = (HashMap<String, String>) data
						.getSerializableExtra("image_map");
				for (String photoPath : image_map.values()) {
					HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
					String photoName = photoPath.substring(
							photoPath.lastIndexOf("/") + 1);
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
				break;
			case FILE_RESULT_CAMERA:
				// The camera was told to write to Info.PHOTO_DIR/FileName, so the result is found
				// by that name rather than from data. Nothing is added, and a toast is shown, if
				// the file is missing.
				File f = new File(Info.PHOTO_DIR, FileName);
				if (f.exists()) {
					String picturePath = Info.PHOTO_DIR + "/" + FileName;
					Map<String, String> attachMap1 = new HashMap<String, String>();
					attachMap1.put("fileName", FileName);
					attachMap1.put("filePath", picturePath);
					attachList.add(attachMap1);
					attachAdapter.notifyDataSetChanged();
					if (attachList.size() > 0)
						attachLayout.setVisibility(View.VISIBLE);
					attachTxt.setText(String.valueOf(attachList.size())
							+ getString(R.string.afile));
				} else {
					Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onItemClick(int id, final int position) {
		switch (id) {
		// 删除附件
		case R.id.iv_file_del:
			// position is captured as final so the confirm callback removes that index; nothing
			// changes if the user cancels. The attachment area is hidden once the list becomes
			// empty.
			MyDialogTool.showCustomDialog(KnowCreateFileActivity.this,
					"您要删除这张照片吗？",
					new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							attachList.remove(position);
							attachAdapter.notifyDataSetChanged();
							attachTxt.setText(String.valueOf(attachList.size())
									+ getString(R.string.afile));
							if (attachList.size() == 0)
								attachLayout.setVisibility(View.GONE);
						}

						@Override
						public void setOnCancelListener() {
						}
					});

			break;
		}
	}

	public void attachDelAll(View view) {
		MyDialogTool.showCustomDialog(KnowCreateFileActivity.this,
				getString(R.string.delete_all_attachments),
				new MyDialogTool.DialogCallBack() {
					@Override
					public void setOnConfrimListener() {
						// Besides emptying the list, this resets the grid and the hide/show
						// buttons to their shown state, so the next attachment appears without
						// pressing show.
						attachList.clear();
						attachAdapter.notifyDataSetChanged();
						attachTxt.setText(String.valueOf(attachList.size())
								+ getString(R.string.afile));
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

	public void attachHide(View v) {
		// The hide button is swapped for the show button; attachShow reverses the swap.
		attachGridView.setVisibility(View.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}

	public void attachShow(View v) {
		// The grid is shown again only when there is at least one attachment, but the buttons are
		// swapped back either way.
		if (attachList != null && attachList.size() != 0)
			attachGridView.setVisibility(View.VISIBLE);
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}
	//添加附件
	public void addimage(View view) {
		// The option order must match the switch positions below: 0 camera, 1 photo picker, 2 file
		// manager.
		String[] photosStyle = { getString(R.string.str_takephoto),
				getString(R.string.str_choosephoto),
				getString(R.string.str_takefile) };
		MyDialogTool.showCustomDialog(this, getString(R.string.email_addfile),
				photosStyle, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						// 拍照
						case 0:
							// The camera is offered only when external storage is mounted;
							// otherwise a no-sdcard toast appears.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									if (!Info.PHOTO_DIR.exists()) {
										Info.PHOTO_DIR.mkdirs();
									}
									// Named from the current time in milliseconds, giving
									// "<millis>.jpg", and kept in FileName for the result handler.
									FileName = System.currentTimeMillis() + ".jpg";
									mCurrentPhotoFile = new File(Info.PHOTO_DIR, FileName);
									Intent intent1 = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE, null);
									// EXTRA_OUTPUT makes the camera write its image to this file,
									// which is why the camera result branch checks the file
									// instead of reading the returned intent.
									intent1.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(mCurrentPhotoFile));
									startActivityForResult(intent1, FILE_RESULT_CAMERA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(KnowCreateFileActivity.this,
											"photoPickerNotFoundText",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(KnowCreateFileActivity.this,
										getString(R.string.no_sdcard),
										Toast.LENGTH_LONG).show();
							}
							break;
						// 选择手机内照片
						case 1:
							// Sets the shared static BitmapBucket.max to 9 before
							// ImageGridActivity starts, so the picker sees the new value.
							BitmapBucket.max = 9;
							Intent intent2 = new Intent(
									KnowCreateFileActivity.this,
									ImageGridActivity.class);
							startActivityForResult(intent2, FILE_RESULT_PHOTO);
							break;
						// 文件
						case 2:
							Intent intent3 = new Intent(
									KnowCreateFileActivity.this,
									FileManagerActivity.class);
							// 开启Activity
							startActivityForResult(intent3, FILE_RESULT_CODE);
							break;
						}
					}
				});
	}
	/**
	 * 上传文件
	 */
	private void sendJson() {
		// Every text field is sent as it stands, even when empty; only the file parts depend on
		// attachList.
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ctype", stype);
		params.addBodyParameter("flag",  "2");
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("mtitle", fileName.getText().toString());
		params.addBodyParameter("file_desc", fileDecribe.getText().toString());
		params.addBodyParameter("cno", fileNum.getText().toString());
		params.addBodyParameter("message", fileCont.getText().toString());
		params.addBodyParameter("charset","utf-8");
		for (int i = 0; i < attachList.size(); i++) {
			String path = attachList.get(i).get("filePath");
			String end = attachList.get(i).get("fileName");
			// The extension is the text after the last dot, so "b.jpg" gives "jpg". The match is
			// case-sensitive, so "B.JPG" is uploaded unchanged, and a name with no dot yields the
			// whole name.
			end = end.substring(end.lastIndexOf(".") + 1, end.length());
			if (end.equals("jpg") || end.equals("png") || end.equals("jpeg")) {
				// Images are reloaded through ImageTools.getimage and saved again with
				// saveBitmapToSDcard, and that saved file is uploaded instead of the original. If
				// loading returns null, the attachment is skipped.
				Bitmap bitmap = ImageTools.getimage(path);
				if (bitmap == null) {
					continue;
				}
				path = ImageTools
						.saveBitmapToSDcard(KnowCreateFileActivity.this, bitmap);
			}
			// Part names use the list index, so a skipped image leaves a gap, e.g. file0 and file2
			// with no file1.
			params.addBodyParameter("file" + i, new File(path));
		}
		httpUtils.executePostRequest("/app/web/knowledge_center/a/add.php",params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a transport failure the dialog is closed and a toast is shown; the
						// screen stays open with its inputs intact.
						dialog.closeProgressDialog();
						Toast.makeText(KnowCreateFileActivity.this,
								R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						LogUtil.d("kno", "---" + msg.result);
						try {
							JSONObject json = new JSONObject(msg.result);
							// Any state other than "ok" is shown to the user as the error text.
							// Unparsable JSON or a missing "state" key falls into the catch, which
							// shows a generic failure message.
							if (json.getString("state").equals("ok")) {
								KnowCreateFileActivity.this.setResult(RESULT_OK);
								Toast.makeText(KnowCreateFileActivity.this,
										"创建成功", Toast.LENGTH_SHORT).show();
								AppManager.getAppManager().finishActivity(KnowCreateFileActivity.this);
							} else {
								erralert(json.getString("state"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							erralert("创建失败");
						}
						// Runs after the success, error and JSON-failure paths alike, so the
						// dialog always closes once a response arrives.
						dialog.closeProgressDialog();
					}
				});
	}
}
