/*
 * Shows one task loaded from the server by its tid. From this screen the user can comment with
 * text, voice, images, files or form records, open subtasks and takers, edit or delete the task,
 * quit it, or delete their own comments. getTask posts flag 3 and parses the reply into
 * myTaskBean, and refreshViews then fills the header, progress bars, labels and both lists from
 * that bean. Most actions end by calling getTask again, so the screen reflects the server rather
 * than local edits. Attachments are queued in attachList as path/name maps and sent by upLoadFile
 * under flag 4 with a type code. Child screens are started with request codes that
 * onActivityResult routes to either an upload or a reload.
 */
package com.obnenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyTaskCommAdapter;
import com.obnenex.adapter.MyTaskSubtaskAdapter;
import com.obnenex.adapter.MyTaskTakersAdapter;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.MyTaskDetailBean;
import com.obnenex.bean.TogetherBean;
import com.obnenex.bean.UserBean;
import com.obnenex.japp.ClientDetailActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.AudioRecorder;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.CheckNetwork;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MediaManager;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.AudioRecordButton;
import com.obnenex.view.MyGridView;
import com.obnenex.view.MyListView;
import com.obnenex.view.RoundLoadProgressView;
import com.obnenex.view.activity.DownloadActivity;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.activity.ImageActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the pull-from-start gesture on the scroll view call
 * onRefresh, which reloads the task.
 */
public class MyTaskDetailActivity extends BaseActivity implements
		OnRefreshListener<ScrollView> {

	private TextView title;
	private TextView manager;
	private TextView creater;
	private TextView theme;
	private TextView startTime;
	private TextView endTime;
	private ImageView iv_emergency;
	private TextView tv_emergency;
	private TextView mytask_description;
	private LinearLayout labels_ll;
	private ImageView addSubTask;
	private ImageView subtask_pull;
	private MyListView mlv_subTask;
	private MyListView mytask_comm;
	/**
	 * Null until the first successful getTask. Each reload replaces it wholesale, and refreshViews
	 * rebuilds every adapter from the new instance.
	 */
	private MyTaskDetailBean myTaskBean;
	private EditText commInput;
	private ImageView addAttachment;
	private ImageView addVoice;
	private AudioRecordButton commVoice;
	private Button messageSend;
	private PopupWindow mPopupWindow;
	private TextView edit, delete;
	// The string stores the tid of this task;
	private String tid;
	/**
	 * Id of the signed-in user, read from Cfg in onCreate with "" as the fallback. It is compared
	 * with the manager, creater, taker and comment uids to decide who may edit, delete, quit or
	 * remove comments.
	 */
	private String uid;

	// The attachment panel and its buttons
	private LinearLayout attachment;
	private ImageView attachment_img;
	private ImageView attachment_camera;
	private ImageView attachment_file;
	private ImageView attachment_draw;
	/**
	 * Restored in onCreate and written in onSaveInstanceState, so the name survives if the
	 * activity is recreated while the camera app is in front.
	 */
	private String CameraPhotoName;
	/**
	 * Pending attachments, each a map with keys "filePath" and "fileName". upLoadFile sends every
	 * entry and clears the list only after an "ok" reply. Entries left from an upload that did not
	 * succeed therefore go out again with the next upload.
	 */
	private ArrayList<Map<String, String>> attachList;
	// The adapters of comments and subtasks
	private MyTaskCommAdapter commAdapter;
	private MyTaskSubtaskAdapter STAdapter;
	private AudioRecorder audioRecorder;
	// The scrollView of task detail
	private PullToRefreshScrollView scrollView;
	// The flag that if the page need to be refreshed or not.
	private boolean isRerefresh = false;
	// The progress that used to present the completion details
	private RoundLoadProgressView roundProgressBar;
	private TextView progressText;
	// The taker avartar grid view
	private MyGridView taker_gv;
	// The adapter of takers
	private MyTaskTakersAdapter takersAdapter;
	// The progress that used the present the Task progress
	private ProgressBar horizontalProgressBar;
	// Avatar of the task manager
	private ImageView createrAvatar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before setOnClickListener, because the listeners use the views and
		// the posthandler that initViews creates. The progress dialog shown here is closed by
		// getTask's callbacks.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_detail);
		context = this;
		if (savedInstanceState != null) {
			CameraPhotoName = savedInstanceState.getString("CameraPhotoName");
		}

		tid = getIntent().getStringExtra("tid");
		uid = Cfg.loadStr(getApplicationContext(), "uid", "");
		LogUtil.e("tid", "tid = " + tid + " uid = " + uid);
		initViews();
		setOnClickListener();
		dialog.showProgressDialog();
		getTask();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText(R.string.text_mytask_title);
		edit = (TextView) findViewById(R.id.textTitleRight2);
		delete = (TextView) findViewById(R.id.textTitleRight);
		edit.setText(R.string.text_mytask_edit);
		edit.setClickable(false);
		// Edit and delete start grey and unclickable. refreshViews enables them only once the
		// loaded task shows the user is its manager or creater.
		edit.setTextColor(Color.parseColor(getString(R.color.gray3)));
		delete.setText("删除");
		delete.setClickable(false);
		delete.setTextColor(Color.parseColor(getString(R.color.gray3)));
		createrAvatar = (ImageView) findViewById(R.id.mytask_head_avatar);
		manager = (TextView) findViewById(R.id.mytask_manager);
		creater = (TextView) findViewById(R.id.mytask_name);
		theme = (TextView) findViewById(R.id.mytask_topic);
		roundProgressBar = (RoundLoadProgressView) findViewById(R.id.rlpv_myTask_progress);
		progressText = (TextView) findViewById(R.id.tv_myTask_progress);
		taker_gv = (MyGridView) findViewById(R.id.mytask_takers_gv);
		startTime = (TextView) findViewById(R.id.mytask_start_time);
		endTime = (TextView) findViewById(R.id.mytask_end_time);
		horizontalProgressBar = (ProgressBar) findViewById(R.id.pb_myTask);
		iv_emergency = (ImageView) findViewById(R.id.mytask_emergency_checkbox);
		tv_emergency = (TextView) findViewById(R.id.mytask_emergency_text);
		mytask_description = (TextView) findViewById(R.id.mytask_description);
		labels_ll = (LinearLayout) findViewById(R.id.ll);

		addSubTask = (ImageView) findViewById(R.id.iv_subTask);
		subtask_pull = (ImageView) findViewById(R.id.iv_subTask_pull);
		mlv_subTask = (MyListView) findViewById(R.id.mlv_subTask);
		mytask_comm = (MyListView) findViewById(R.id.mytask_comm);
		commInput = (EditText) findViewById(R.id.et_commInput);
		addAttachment = (ImageView) findViewById(R.id.iv_commAttachment);
		addVoice = (ImageView) findViewById(R.id.iv_commVoice);
		commVoice = (AudioRecordButton) findViewById(R.id.btn_commVoice);
		messageSend = (Button) findViewById(R.id.btn_send);

		attachment = (LinearLayout) findViewById(R.id.mytask_attachment_ll);
		attachment_img = (ImageView) findViewById(R.id.mytask_attachment_img);
		attachment_camera = (ImageView) findViewById(R.id.mytask_attachment_camera);
		attachment_file = (ImageView) findViewById(R.id.mytask_attachment_file);
		attachment_draw = (ImageView) findViewById(R.id.mytask_attachment_draw);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.mytask_detail_scrollview);
		// Only pulling down from the top triggers a refresh.
		scrollView.setMode(Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(this);

		audioRecorder = new AudioRecorder();
		commVoice.setAudioRecord(audioRecorder);
		// Asks the parent not to intercept touch events, so a hold on the record button is not
		// taken over by scrolling.
		commVoice.getParent().requestDisallowInterceptTouchEvent(true);

		attachList = new ArrayList<Map<String, String>>();

		// Shared handler used by the input click, showMoreLayout and the getTask callback, so it
		// must exist before any of those can run.
		posthandler = new Handler();
	}

	private void setOnClickListener() {
		edit.setOnClickListener(onClickListener);
		createrAvatar.setOnClickListener(onClickListener);
		mytask_description.setOnClickListener(onClickListener);
		addSubTask.setOnClickListener(onClickListener);
		subtask_pull.setOnClickListener(onClickListener);
		addVoice.setOnClickListener(onClickListener);
		commVoice.setOnClickListener(onClickListener);
		commInput.setOnClickListener(onClickListener);
		messageSend.setOnClickListener(onClickListener);
		addAttachment.setOnClickListener(onClickListener);
		attachment_img.setOnClickListener(onClickListener);
		attachment_camera.setOnClickListener(onClickListener);
		attachment_file.setOnClickListener(onClickListener);
		attachment_draw.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
		edit.setClickable(false);
		delete.setClickable(false);
		// A View holds a single click listener, so this replaces the shared onClickListener
		// registered for commInput above.
		commInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				posthandler.post(new Runnable() {

					@Override
					public void run() {
						// Scrolls to the bottom by setting scrollY to content height minus
						// viewport height. For example, 2400px of content in a 1000px viewport
						// gives 1400. The scroll is posted so it runs after the tap has been
						// handled.
						scrollView.getRefreshableView()
								.setScrollY(scrollView
										.getRefreshableView().getChildAt(0)
										.getHeight()
										- scrollView
												.getRefreshableView()
												.getHeight());

					}
				});

			}
		});
		commInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus closes the attachment panel, so the panel and the keyboard are
					// not both open.
					hideFaceLayout();
				}

			}
		});

		commInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or whitespace-only text shows the attachment button and hides send; for
				// example, "  " trims to "". Any other text hides the attachment button and shows
				// an enabled send button in its place.
				if (s == null || "".equals(s.toString().trim())) {
					addAttachment.setVisibility(View.VISIBLE);
					if (addAttachment.getVisibility() == View.VISIBLE) {
						messageSend.setVisibility(View.GONE);
					}
				} else {
					addAttachment.setVisibility(View.GONE);
					messageSend.setEnabled(true);
					messageSend.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		commVoice.setRecordListener(new AudioRecordButton.RecordListener() {

			@Override
			public void recordEnd() {
				// When recording finishes, the recorder's file is queued and uploaded at once as
				// type "3", a voice comment.
				Map<String, String> attachVoiceMap = new HashMap<String, String>();
				attachVoiceMap.put("filePath", audioRecorder.getPath());
				attachVoiceMap.put("fileName", audioRecorder.getName());
				attachList.add(attachVoiceMap);
				upLoadFile("3", "", "", "");
			}
		});

	}

	/********** The onClickListener of the MytaskDetail *********/
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// To the task edit page
			case R.id.textTitleRight2:
				// Request code 8; a RESULT_OK reply reloads the task.
				Intent intent = new Intent(context, MyTaskEditActivity.class);
				intent.putExtra("myTaskBean", myTaskBean);
				startActivityForResult(intent, 8);
				break;

			// To the contact
			case R.id.mytask_head_avatar:
				Intent contactInfoIntent = new Intent(context,
						MyCardActivity.class);
				// Opens the card of the task's manager, whose avatar refreshViews loads into this
				// view.
				contactInfoIntent.putExtra("uid", myTaskBean.getManager());
				contactInfoIntent
						.putExtra("name", myTaskBean.getManager_name());
				contactInfoIntent.putExtra("iflag", 1);
				startActivity(contactInfoIntent);
				break;

			// To the add subtask page
			case R.id.iv_subTask:
				Intent intentAddSubtask = new Intent(context,
						MyTaskEditActivity.class);
				// Passes this task's id as ptid under request code 7; a RESULT_OK reply reloads
				// the task.
				intentAddSubtask.putExtra("ptid", myTaskBean.getTid());
				startActivityForResult(intentAddSubtask, 7);
				break;

			case R.id.iv_subTask_pull:
				// Collapsing shows a 180-degree rotated copy of the arrow, and expanding shows the
				// original. Each click starts again from the resource bitmap, so rotations never
				// pile up.
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.icon_arrow_blue)).getBitmap();
				if (mlv_subTask.getVisibility() == View.VISIBLE) {
					mlv_subTask.setVisibility(View.GONE);
					Matrix matrix = new Matrix();
					matrix.setRotate(180);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					((ImageView) v).setImageBitmap(bitmap);
				} else {
					mlv_subTask.setVisibility(View.VISIBLE);
					((ImageView) v).setImageBitmap(bitmap);
				}
				break;

			case R.id.iv_commVoice:
				// commInput's visibility acts as the mode flag. Switching to voice hides the panel
				// and keyboard, and the icon always shows the mode the next tap switches to.
				if (commInput.getVisibility() == View.VISIBLE) {
					hideFaceLayout();
					hideKeyboard(context);
					addVoice.setImageResource(R.drawable.mytask_keyboard_nor);

					commInput.setVisibility(View.GONE);
					commVoice.setVisibility(View.VISIBLE);
				} else if (commInput.getVisibility() == View.GONE) {
					addVoice.setImageResource(R.drawable.mytask_voice_nor);

					commInput.setVisibility(View.VISIBLE);
					commVoice.setVisibility(View.GONE);
				}
				break;
			case R.id.et_commInput:
				hideFaceLayout();
				break;
			case R.id.iv_commAttachment:
				// Toggles the attachment panel. If voice mode is active, it first switches back to
				// text input so the panel opens alongside the text field.
				if (attachment.getVisibility() == View.VISIBLE) {
					hideFaceLayout();
				} else {
					if (commVoice.getVisibility() == View.VISIBLE) {
						addVoice.setImageResource(R.drawable.mytask_voice_nor);
						commVoice.setVisibility(View.GONE);
						commInput.setVisibility(View.VISIBLE);
					}
					showMoreLayout();
				}
				break;

			case R.id.btn_send:
				// Type "0" is a plain text comment, sent trimmed and with no files of its own.
				if (!TextUtils.isEmpty(commInput.getText())) {
					upLoadFile("0", commInput.getText().toString().trim(), "",
							"");
				}
				break;

			case R.id.mytask_attachment_img:
				// Sets the static BitmapBucket.max to 1 before opening the picker. The selection
				// comes back as "image_map" under FILE_RESULT_PHOTO.
				BitmapBucket.max = 1;
				Intent intent1 = new Intent(MyTaskDetailActivity.this,
						ImageGridActivity.class);
				startActivityForResult(intent1, FILE_RESULT_PHOTO);
				break;

			case R.id.mytask_attachment_camera:
				// The capture file lives in Info.PHOTO_DIR on external storage, so the camera is
				// only offered while that storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						if (!Info.PHOTO_DIR.exists()) {
							Info.PHOTO_DIR.mkdirs();
						}
						// Millisecond timestamp names keep captures apart. Case CAMERA_WITH_DATA in
						// onActivityResult reads this field to find the file.
						CameraPhotoName = System.currentTimeMillis() + ".jpg";// 照片命名
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE, null);
						// With EXTRA_OUTPUT the camera writes to this file. onActivityResult then
						// rebuilds the path from CameraPhotoName and does not read the result
						// data.
						intent2.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Info.PHOTO_DIR,
										CameraPhotoName)));// 指定照片保存路径（SD卡）
						startActivityForResult(intent2, CAMERA_WITH_DATA);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(context, "photoPickerNotFoundText", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(context, getString(R.string.no_sdcard), Toast.LENGTH_LONG)
							.show();
				}
				break;

			case R.id.mytask_attachment_file:
				Intent intent3 = new Intent(MyTaskDetailActivity.this,
						FileManagerActivity.class);
				// The file manager returns the chosen path in the "file" extra under
				// FILE_RESULT_CODE.
				startActivityForResult(intent3, FILE_RESULT_CODE);
				break;

			// A form record: case 6 of onActivityResult posts the app and record picked.
			case R.id.mytask_attachment_draw:
				startActivityForResult(new Intent(MyTaskDetailActivity.this,
						MyTaskGappActivity.class), 6);
				break;

			// The confirmation text depends on whether the task has subtasks. Either way,
			// confirming calls delete().
			case R.id.textTitleRight:
				myTaskBean.getChild().size();
				if (myTaskBean.getChild().size() == 0) {
					show(getResources().getString(R.string.task_tip1));
				} else {
					show(getResources().getString(R.string.task_tip));
				}

				break;

			default:
				break;
			}
		}
	};

	private Handler posthandler;

	public void hideFaceLayout() {
		// Closing the panel also restores the add icon that showMoreLayout swapped for the
		// keyboard icon.
		attachment.setVisibility(View.GONE);
		addAttachment.setImageResource(R.drawable.mytask_add_btn);

	}

	public void showMoreLayout() {
		// Hides the keyboard first and shows the panel 50 ms later, so the two do not appear
		// together. The icon switches to the keyboard image so the next tap reads as "back to
		// typing".
		hideKeyboard(context);
		posthandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				attachment.setVisibility(View.VISIBLE);
			}
		}, 50);

		addAttachment.setImageResource(R.drawable.mytask_keyboard_nor);
	}

	public static void hideKeyboard(Context context) {
		// The context must be an Activity or this cast throws. The keyboard is hidden only when
		// the input method is active and some view holds focus.
		Activity activity = (Activity) context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && activity.getCurrentFocus() != null) {

				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	public static void showKeyboard(Context context) {
		Activity activity = (Activity) context;
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && activity.getCurrentFocus() != null) {

				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/******** get task details from the task lists ********/
	private void getTask() {
		// Flag "3" with the tid asks the endpoint for the full task.
		BaseService service = new BaseService(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("tid", tid);

		service.executePostRequest("/app/web/task/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("Task", data.result);
						JSONObject object;
						try {
							// The reply is checked with org.json and then parsed by fastjson into
							// the bean. A reply that is not a JSON object throws JSONException,
							// which leaves the previous bean and views unchanged.
							object = new JSONObject(data.result);
							myTaskBean = JSON.parseObject(object.toString(),
									MyTaskDetailBean.class);
							refreshViews();
							// Posted so the scroll to the bottom runs after refreshViews has
							// replaced the list contents. The flag is reset so ordinary reloads
							// keep their position.
							posthandler.post(new Runnable() {

								@Override
								public void run() {
									if (isRerefresh) {
										scrollView
												.getRefreshableView()
												.fullScroll(ScrollView.FOCUS_DOWN);
										isRerefresh = false;
									}
								}

							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both the pull-to-refresh spinner and the progress dialog are stopped on
						// every success path, including a parse failure.
						scrollView.onRefreshComplete();
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						scrollView.onRefreshComplete();
						// On failure, the empty-subtask placeholder is shown and a toast reports
						// the error.
						findViewById(R.id.mlv_subTask_default).setVisibility(
								View.VISIBLE);
						ShowToast(getString(R.string.err_msg_upload));
					}
				});
	}

	/********** refreshViews *************/
	protected void refreshViews() {
		// Edit and delete become active only when the signed-in uid equals the manager or the
		// creater. Otherwise they are greyed and unclickable again.
		if (myTaskBean.getManager().equals(uid)
				|| myTaskBean.getCreater().equals(uid)) {
			edit.setClickable(true);
			delete.setClickable(true);
			edit.setTextColor(Color.parseColor(getString(R.color.white)));
			delete.setTextColor(Color.parseColor(getString(R.color.white)));

		} else {
			edit.setClickable(false);
			edit.setTextColor(getResources().getColor(R.color.gray3));
			delete.setClickable(false);
			delete.setTextColor(getResources().getColor(R.color.gray3));
		}
		// Each empty-list placeholder is hidden once its list has entries.
		if (myTaskBean.getChild().size() != 0) {
			findViewById(R.id.mlv_subTask_default).setVisibility(View.GONE);
		}

		if (myTaskBean.getTogether().size() != 0) {
			findViewById(R.id.mytask_comm_default).setVisibility(View.GONE);
		}
		manager.setText("负责人：" + myTaskBean.getManager_name());
		creater.setText("创建人：" + myTaskBean.getCreater_name());
		theme.setText("任务主题：" + myTaskBean.getTname());
		UtilsTool.imageload(context, createrAvatar, myTaskBean
				.getManager_avatar());

		// takerlists
		takersAdapter = new MyTaskTakersAdapter(myTaskBean.getTaker_info(),
				context);
		taker_gv.setAdapter(takersAdapter);
		taker_gv.setOnItemClickListener(takerClickListener);
		taker_gv.setOnItemLongClickListener(takerLongClickListener);

		// progressbars
		progressText.setText(myTaskBean.getCompletion() + "%");
		// Completion is drawn on a 0–100 ring. It is coloured with the first colour when at most
		// 30, the second above 30 up to 70, and the third above 70. The time bar below uses the
		// same bands with the order reversed, green for early and red for late.
		roundProgressBar.setRoundMax(100);
		roundProgressBar.setRoundProgress(myTaskBean.getCompletion());
		if (myTaskBean.getCompletion() <= 30) {
			progressText.setTextColor(Color.argb(0xE1, 0xDF, 0x00, 0x24));
			roundProgressBar.setRoundProgressColor(Color.argb(0xE1, 0xDF, 0x00,
					0x24));
		} else if (myTaskBean.getCompletion() > 30
				&& myTaskBean.getCompletion() <= 70) {
			progressText.setTextColor(Color.argb(0xE1, 0xFF, 0x91, 0x46));
			roundProgressBar.setRoundProgressColor(Color.argb(0xE1, 0xFF, 0x91,
					0x46));
		} else if (myTaskBean.getCompletion() > 70) {
			progressText.setTextColor(Color.argb(0xE1, 0x40, 0xAE, 0x99));
			roundProgressBar.setRoundProgressColor(Color.argb(0xE1, 0x40, 0xAE,
					0x99));
		}
		// Only the first ten characters of each display time are shown. A string shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		startTime.setText(myTaskBean.getBegin_time_show().substring(0, 10));
		endTime.setText(myTaskBean.getEnd_time_show().substring(0, 10));

		// All times are integer strings. Elapsed is now minus begin, and length is end minus
		// begin. A value that does not parse as an int throws NumberFormatException.
		int useTime = Integer.parseInt(myTaskBean.getNow_time())
				- Integer.parseInt(myTaskBean.getBegin_time());
		int length = Integer.parseInt(myTaskBean.getEnd_time())
				- Integer.parseInt(myTaskBean.getBegin_time());

		Drawable Red = context.getResources().getDrawable(
				R.drawable.mytask_progress_red);
		Drawable Orange = context.getResources().getDrawable(
				R.drawable.mytask_progress_orange);
		Drawable Green = context.getResources().getDrawable(
				R.drawable.mytask_progress_green);

		// Elapsed time as a percentage of the span, shown full and red once overdue. For example,
		// begin 1000, end 3000 and now 1600 gives round(600/2000*100) = 30, which is green. With
		// now 3500 the elapsed 2500 exceeds 2000, so the bar shows 100 in red.
		if (useTime > length) {
			horizontalProgressBar.setProgress(100);
			horizontalProgressBar.setProgressDrawable(Red);
		} else {
			int psize = Math.round(useTime * 1.0f / length * 100);
			horizontalProgressBar.setProgress(psize);
			if (psize <= 30) {
				horizontalProgressBar.setProgressDrawable(Green);

			} else if (psize > 30 && psize <= 70) {
				horizontalProgressBar.setProgressDrawable(Orange);

			} else if (psize > 70) {
				horizontalProgressBar.setProgressDrawable(Red);

			}

		}

		// Level emergency

		switch (myTaskBean.getLevel()) {
		case 0:
			tv_emergency.setText("普通");
			iv_emergency.setImageResource(R.drawable.checkbox_green_selected);
			break;
		case 1:
			tv_emergency.setText("紧急");
			iv_emergency.setImageResource(R.drawable.checkbox_orange_selected);
			break;
		case 2:
			tv_emergency.setText("非常紧急");
			iv_emergency.setImageResource(R.drawable.checkbox_red_selected);
			break;
		default:
			break;
		}

		// Labels and description
		mytask_description.setText(myTaskBean.getTdesc());
		// Each comma-separated piece becomes a chip 30dp high with a 10px right margin. Trailing
		// empty pieces are dropped by split, but an inner empty piece, as in "a,,b", becomes an
		// empty chip. Old chips are removed only when the new label string is non-empty.
		if (!myTaskBean.getLabel().isEmpty()) {
			String[] label = myTaskBean.getLabel().split(",");
			labels_ll.removeAllViews();
			for (int i = 0; i < label.length; i++) {
				TextView labelView = new TextView(this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						DensityUtil.dip2px(this, 30f));
				params.setMargins(0, 0, 10, 0);
				labelView.setLayoutParams(params);
				labelView.setGravity(Gravity.CENTER);
				labelView.setText(label[i]);
				labelView.setTextColor(Color
						.parseColor(getString(R.color.white)));
				labelView
						.setBackgroundResource(R.drawable.mytask_btn_label_blue);
				labels_ll.addView(labelView);
			}
		}

		// subTask
		STAdapter = new MyTaskSubtaskAdapter(myTaskBean.getChild(), context);
		// The adapters are recreated on every refresh and bound to the lists held by the current
		// bean.
		mlv_subTask.setAdapter(STAdapter);
		mlv_subTask.setOnItemClickListener(itemClickListener);

		// The together of the task
		commAdapter = new MyTaskCommAdapter(context, myTaskBean.getTogether());
		mytask_comm.setAdapter(commAdapter);
		mytask_comm.setOnItemClickListener(mytaskClickListener);
		mytask_comm.setOnItemLongClickListener(mytaskLongClickListener);

	}

	/*********** Taker Click Listener ***********/

	OnItemClickListener takerClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Opens the card of the tapped taker.
			Intent intent = new Intent(context, MyCardActivity.class);
			intent.putExtra("uid",
					((UserBean) arg0.getItemAtPosition(arg2)).getUid());
			intent.putExtra("name",
					((UserBean) arg0.getItemAtPosition(arg2)).getName());
			intent.putExtra("iflag", 1);
			startActivity(intent);
		}
	};
	OnItemLongClickListener takerLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// A long press does nothing when the task has a single taker. Otherwise the quit
			// prompt appears only when the pressed taker is the signed-in user, and confirming
			// posts flag "8" for this task.
			final UserBean userBean = (UserBean) parent.getAdapter().getItem(
					position);
			if ((myTaskBean.getTaker_info().size()) == 1) {

			} else {
				if (userBean.getUid().equals(uid)) {
					MyDialogTool.showCustomDialog(MyTaskDetailActivity.this,
							"是否退出当前任务？", new MyDialogTool.DialogCallBack() {

								@Override
								public void setOnConfrimListener() {
									QuitTask("8",tid);
								}

								@Override
								public void setOnCancelListener() {

								}
							});
				}
			}

			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	/*********** subTask Click Listener ***********/

	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes myTaskBean's child list directly; this works because the
			// subtask adapter was built from that same list. Request code 9 reloads the task on
			// RESULT_OK.
			MyTaskDetailBean childTaskBean = myTaskBean.getChild()
					.get(position);
			Intent subTaskIntent = new Intent(context, MySubTaskActivity.class);
			subTaskIntent.putExtra("subTaskBean", childTaskBean);
			subTaskIntent.putExtra("ptid", myTaskBean.getTid());
			subTaskIntent.putExtra("uid", uid);
			startActivityForResult(subTaskIntent, 9);
		}
	};

	/**********
	 * Quit the task ("8") or delete a comment ("9")
	 *********/

	private void QuitTask(final String flag, String id) {
		// Flag "8" quits the task and sends the tid. Any other flag sends the value as "id", which
		// is how flag "9" deletes a comment.
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		if (flag.equals("8")) {
			params.addBodyParameter("tid", id);
		} else {
			params.addBodyParameter("id", id);
		}
		baseService.executePostRequest("/app/web/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.closeProgressDialog();

						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// On "ok", quitting closes this screen through AppManager, while a
							// deletion reloads. The dialog shown again before getTask is closed by
							// getTask's callback. Any other state closes the dialog without a
							// message.
							if (jsonObject.getString("state").equals("ok")) {
								if (flag.equals("8")) {
									AppManager.getAppManager().finishActivity(
											MyTaskDetailActivity.this);
								} else {
									dialog.showProgressDialog();
									getTask();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));
					}
				});
	}

	/************ MyTask Comm click listener ***************/

	OnItemClickListener mytaskClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			final TogetherBean bean = (TogetherBean) arg0.getAdapter().getItem(
					arg2);
			// Type "1" opens the first image in the viewer, "2" offers a download popup, "3"
			// plays a voice clip and "4" shows the form record. Only the first FileBean in data
			// is used, and other types do nothing.
			if (bean.getType().equals("4")) {
				startActivity(new Intent(context, ClientDetailActivity.class)
						.putExtra("gapp_id", bean.getGapp_id())
						.putExtra("gapp_name", bean.getGapp_name())
						.putExtra("did", bean.getDid()).putExtra("aflag", true));
			} else if (bean.getType().equals("1")) {
				List<FileBean> fileBeans = JSON.parseArray(bean.getData(),
						FileBean.class);
				Intent intent = new Intent(context, ImageActivity.class);
				intent.putExtra("picurl", fileBeans.get(0).getFile_real_path());
				intent.putExtra("flag", 0);
				intent.putExtra("filename", fileBeans.get(0).getFile_name());
				startActivity(intent);
			} else if (bean.getType().equals("2")) {
				List<FileBean> fileBeans = JSON.parseArray(bean.getData(),
						FileBean.class);
				showpop(fileBeans.get(0));
			} else if (bean.getType().equals("3")) {
				List<FileBean> fileBeans = JSON.parseArray(bean.getData(),
						FileBean.class);
				// Before a new clip starts, the icon that was last animating is reset to its still
				// frame. The uid in its tag shows whether it used the right-side (own) or
				// left-side drawable.
				if (animView != null) {
					if (animView.getTag().equals(uid)) {
						animView.setBackgroundResource(R.drawable.ad0_r);
					} else {
						animView.setBackgroundResource(R.drawable.ad0);
					}
					animView = null;
				}
				// Messages from the signed-in user use the right-side icon view, and all others
				// use the left-side one. The tag records which side was chosen for the later
				// reset.
				if (bean.getUid().equals(uid)) {
					// 播放动画
					animView = v.findViewById(R.id.iv_mytask_icon_r);
					animView.setTag(bean.getUid());
					animView.setBackgroundResource(R.anim.animation_play_anim_r);
				} else {
					// 播放动画
					animView = v.findViewById(R.id.iv_mytask_icon);
					animView.setTag(bean.getUid());
					animView.setBackgroundResource(R.anim.animation_play_anim);
				}

				AnimationDrawable anim = (AnimationDrawable) animView
						.getBackground();
				anim.start();

				// Plays the first file's URL and returns the icon to its still frame when playback
				// completes.
				MediaManager.playSound(
						fileBeans.get(0).getFile_real_path(),
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								if (bean.getUid().equals(uid)) {
									animView.setBackgroundResource(R.drawable.ad0_r);
								} else {
									animView.setBackgroundResource(R.drawable.ad0);

								}
							}
						});
			}

		}
	};

	/**
	 * The voice icon currently animating, or null; its tag holds the uid of the message owner.
	 */
	private View animView;

	OnItemLongClickListener mytaskLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final TogetherBean taskBean = (TogetherBean) parent.getAdapter()
					.getItem(position);
			// Only the author of a message can delete it. Confirming posts flag "9" with the
			// message's id, and the task is reloaded on success.
			if (taskBean.getUid().equals(uid)) {
				MyDialogTool.showCustomDialog(MyTaskDetailActivity.this,
						"是否删除该条信息？", new MyDialogTool.DialogCallBack() {

							@Override
							public void setOnConfrimListener() {
								QuitTask("9",taskBean.getId());
							}

							@Override
							public void setOnCancelListener() {

							}
						});
			}

			return true;
		}
	};

	/****************
	 * Show popuwindow
	 *********************/

	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole window: 0.5 while the download popup is open, and 1 to restore it on
		// dismiss or on either button.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void showpop(final FileBean fileBean) {
		// Reuses a three-button layout with the first button and its divider hidden. The second
		// button downloads into "down", and the third only closes the popup.
		View view = View.inflate(context, R.layout.pop_email_file, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);
		// A background drawable is set so that touching outside dismisses the popup; colour 0 is
		// fully transparent.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);

		Button button2 = (Button) view.findViewById(R.id.button2);
		Button button3 = (Button) view.findViewById(R.id.button3);
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		view.findViewById(R.id.line1).setVisibility(View.GONE);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				attachshow(fileBean, "down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f);

			}
		});
	}

	@Override
	public void attachshow(FileBean fileInfo, String location_folder) {
		// If no file of this name exists under the download folder, the download starts directly.
		// Otherwise a dialog asks whether to continue, and callBack handles that choice with a
		// fresh name.
		if (!ImageTools
				.findPhotoFromSDCard(Info.PATH + "download",
						fileInfo.getFile_name())) {
			Intent intent = new Intent(context, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			intent.putExtra("filename", fileInfo.getFile_name());
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", location_folder);
			startActivity(intent);
		} else {
			MyDialogTool.showCustomDialog(context,
					getString(R.string.pictures_saved), "继续",
					getString(R.string.text_cancel), new callBack(fileInfo));
		}

	}

	/**
	 * Keeps the FileBean for the confirm path, which downloads again under a name that does not
	 * clash with the file already saved.
	 */
	class callBack implements MyDialogTool.DialogCallBack {

		FileBean fileInfo;

		public callBack(FileBean fileBean) {
			this.fileInfo = fileBean;
		}

		@Override
		public void setOnConfrimListener() {
			Intent intent = new Intent(context, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			// Drops the last extension, so "report.v2.pdf" becomes "report.v2". A name with no dot
			// makes lastIndexOf return -1, and substring then throws.
			String filename = fileInfo.getFile_name().substring(0,
					fileInfo.getFile_name().lastIndexOf("."));
			filename = Info.PATH + File.separator + "download"
					+ File.separator + filename;
			// The suffix passed is "." plus the bean's file_mimetype value. The unique path
			// returned is cut after its last '/', so only the bare file name reaches
			// DownloadActivity.
			filename = ImageTools.ChooseUniqueFilename(filename,
					"." + fileInfo.getFile_mimetype());
			intent.putExtra("filename",
					filename.substring(filename.lastIndexOf("/") + 1,
							filename.length()));
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", "down");
			startActivity(intent);
		}

		@Override
		public void setOnCancelListener() {
		}
	}

	/******************** bring back the result **********************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 is handled regardless of request code and before the RESULT_OK switch. The
		// returned "path" is queued and uploaded as an image, type "1".
		if (resultCode == 5) {
			String picturePath = data.getStringExtra("path");
			Map<String, String> attachMap = new HashMap<String, String>();
			attachMap.put("fileName",
					picturePath.substring(picturePath.lastIndexOf("/") + 1));
			attachMap.put("filePath", picturePath);
			attachList.add(attachMap);
			upLoadFile("1", "", "", "");
		}
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case FILE_RESULT_CODE:
				Map<String, String> attachMap = new HashMap<String, String>();
				String filePath = data.getExtras().getString("file");
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				attachMap.put("fileName", fileName);
				attachMap.put("filePath", filePath);
				attachList.add(attachMap);
				
				// The extension check is case-sensitive, so "a.JPG" yields "JPG" and is uploaded
				// as a generic file, type "2". A name with no dot yields the whole name, which
				// also goes as type "2".
				String end = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length());
				if (end.equals("jpg") || end.equals("png")
						|| end.equals("jpeg")) {
					upLoadFile("1", "", "", "");
				}else {
					upLoadFile("2", "", "", "");	
				}
				break;

			case FILE_RESULT_PHOTO:
				@SuppressWarnings("unchecked")
				HashMap<String, String> Maps = (HashMap<String, String>) data
						.getSerializableExtra("image_map");
				// Every selected path in the map's values is queued, then all of them go up
				// together in a single type "1" upload.
				for (String photoPath : Maps.values()) {
					HashMap<String, String> attachPhotoMap = new HashMap<String, String>();
					String photoName = photoPath.substring(photoPath
							.lastIndexOf("/") + 1);
					attachPhotoMap.put("fileName", photoName);
					attachPhotoMap.put("filePath", photoPath);
					attachList.add(attachPhotoMap);
				}
				upLoadFile("1", "", "", "");
				break;

			case 6:
				// A form record carries no file; only the gapp_id and did returned by the picker
				// are sent, as type "4".
				upLoadFile("4", "", data.getStringExtra("gapp_id"),
						data.getStringExtra("did"));
				break;

			// Returns from adding a subtask (7), editing the task (8) or opening a subtask (9) all
			// reload the whole task.
			case 7:
			case 8:
			case 9:
				// 需要刷新
				dialog.showProgressDialog();
				getTask();
				break;

			case CAMERA_WITH_DATA:
				// The path is rebuilt from CameraPhotoName, which onCreate restores after
				// recreation. The existence check keeps a missing capture out of the queue and
				// shows a toast instead.
				File f = new File(Info.PHOTO_DIR, CameraPhotoName);
				if (f.exists()) {
					String picPath = Info.PHOTO_DIR + "/" + CameraPhotoName;
					Map<String, String> attachPhotoMap = new HashMap<String, String>();
					attachPhotoMap.put("fileName", CameraPhotoName);
					attachPhotoMap.put("filePath", picPath);
					attachList.add(attachPhotoMap);
					upLoadFile("1", "", "", "");
				} else {
					ShowToast(getString(R.string.file_not_exist));
				}
				break;
			default:
				break;
			}
		}
	}

	/*********** Confirm and delete the task *********/

	public void show(String title) {
		// The confirm button triggers delete(); cancel does nothing.
		MyDialogTool.showCustomDialog(MyTaskDetailActivity.this, title,
				new MyDialogTool.DialogCallBack() {

					@Override
					public void setOnConfrimListener() {
						delete();
					}

					@Override
					public void setOnCancelListener() {

					}
				});
	}

	private void delete() {
		BaseService service = new BaseService(context);
		RequestParams params = new RequestParams();
		// Flag "10" deletes the task and sends both tid and uid. Unlike the other replies, this
		// state is compared without regard to case.
		params.addBodyParameter("flag", "10");
		params.addBodyParameter("tid", tid);
		params.addBodyParameter("uid", uid);
		service.executePostRequest("/app/web/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.e("qdd", data.result);
						try {
							JSONObject object = new JSONObject(data.result);
							if (object.getString("state").equalsIgnoreCase("OK")) {
								ShowToast("删除成功!");
								AppManager.getAppManager().finishActivity();
							} else {
								ShowToast("删除失败!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						scrollView.onRefreshComplete();
						// On failure, the subtask placeholder is shown only if the loaded task has
						// no children, and the pull spinner is stopped.
						findViewById(R.id.mlv_subTask_default).setVisibility(
								myTaskBean.getChild().size() == 0 ? View.VISIBLE
										: View.GONE);
						Toast.makeText(context, R.string.err_msg_upload, Toast.LENGTH_SHORT)
								.show();

					}

				});

	}

	/*********** The Upload Function *********/

	private void upLoadFile(String type, String message, String gapp_id,
			String did) {
		BaseService baseService = new BaseService(this);
		RequestParams params = new RequestParams();
		// The server distinguishes comment kinds by the type code the callers pass: "0" text, "1"
		// image, "2" file, "3" voice, "4" form record. Flag "4" is shared by all of them.
		params.addBodyParameter("type", type);
		params.addBodyParameter("tid", tid);
		params.addBodyParameter("message", message);
		params.addBodyParameter("gappid", gapp_id);
		params.addBodyParameter("did", did);
		params.addBodyParameter("flag", "4");
		LogUtil.e("gappid", "gapp_id = " + gapp_id + " did = " + did + " tid"
				+ tid);

		// Each queued entry becomes a part named "file" plus its index. Images are decoded and
		// re-saved, and the re-saved path is sent. An image that fails to decode is skipped, so
		// parts can have gaps; for example, if entry 1 fails, file0 and file2 are sent.
		for (int i = 0; i < attachList.size(); i++) {
			String path = attachList.get(i).get("filePath");
			/******* Deal with the bitmap **********/
			String end = attachList
					.get(i)
					.get("fileName")
					.substring(
							attachList.get(i).get("fileName")
									.lastIndexOf(".") + 1,
							attachList.get(i).get("fileName").length());
			if (end.equals("jpg") || end.equals("png") || end.equals("jpeg")) {
				Bitmap bitmap = ImageTools.getimage(path);
				if (bitmap == null) {
					continue;
				}
				path = ImageTools.saveBitmapToSDcard(context, bitmap);
			}
			params.addBodyParameter("file" + i, new File(path));
		}

		baseService.executePostRequest("/app/web/task/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtil.d("mytaks", arg0.result);
						JSONObject object;
						try {
							object = new JSONObject(arg0.result);
							// On "ok", the input is cleared, a reload is started with the flag set
							// to scroll to the bottom, and the queue is emptied. The dialog stays
							// open until getTask's callback closes it. Any other state is shown as
							// a toast.
							if (object.getString("state").equals("ok")) {
								isRerefresh = true;
								commInput.setText("");
								getTask();
								attachList.clear();
							} else {
								dialog.closeProgressDialog();
								ShowToast(object.getString("state"));
							}
						} catch (Exception e) {
							dialog.closeProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Without a network connection the spinner is stopped at once rather than waiting on a
		// request.
		if (CheckNetwork.isNetworkConnected(context)) {
			getTask();
		} else {
			scrollView.onRefreshComplete();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CameraPhotoName", CameraPhotoName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback follows the lifecycle: paused when hidden, resumed when visible, and
		// released when the activity is destroyed.
		MediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
	}

}
