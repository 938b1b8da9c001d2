/*
 * Lets a user create a task or edit one, or do the same for a subtask when a parent id arrives,
 * and then posts the form to the server. onCreate takes the task bean from the intent or starts a
 * blank one, initViews fills the form from it, and setListeners then wires the controls to those
 * views. The manager uid, the comma-joined taker uids, the urgency level and the row of label
 * views are shared state. The people pickers, the radio group and the label input change that
 * state. Pressing the save text checks the form in order and posts through one of two submit
 * methods, which finish the screen on success.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONArray;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyTaskTakersAdapter;
import com.obnenex.bean.MyTaskDetailBean;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.time.SelectTime;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 任务编辑/新建页面
 */
@SuppressLint("CutPasteId")
public class MyTaskEditActivity extends BaseActivity implements OnClickListener {

	private ImageView addTakers, changeManager;
	private CircleImageView createrAvatar, managerAvatar;
	private TextView title, titleRight;
	private TextView tv_position, beginTime, endTime, progress_tv,
			creater_position;
	private SeekBar progressSeekbar;
	private EditText taskTheme, taskDescription, addLabels;
	private RadioGroup emergency;
	private RadioButton urgent, normal, extremlyUrgent;
	private int level = 0; // 0一般，1紧急，2非常紧急
	/**
	 * manager holds a single uid and takers holds uids joined by commas, with no trailing comma
	 * after a pick. Both start from the bean and are what the save check and the request read.
	 */
	private String manager, managerName, takers, ptid;

	// 用来调用人物选择接口
	private static final int CHANGE_MANAGER_REQUEST_CODE = 0;
	/**
	 * onActivityResult uses these two codes to tell the manager picker's result from the taker
	 * picker's result, so the codes must stay distinct.
	 */
	private static final int ADD_TAKERS_REQUEST_CODE = 1;

	private GridView takerAvatars;
	private UserBean mUserBean;
	private Context mContext;
	/**
	 * Not null after onCreate: it is either the bean passed in or a blank one. A null tid marks
	 * creation everywhere below.
	 */
	private MyTaskDetailBean myTaskBean;
	private MyTaskTakersAdapter takersAdapter;
	private LinearLayout labels_ll;
	private HorizontalScrollView labels_sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask_edit);

		mContext = this;
		Intent intent = getIntent();
		// The cached user may be absent, so every use of mUserBean is guarded. Without it, a new
		// task gets no creator uid.
		mUserBean = (UserBean) ACache.get(getApplicationContext()).getAsObject(
				"userBean");

		if (!intent.hasExtra("myTaskBean")) { // 没有传入任务，则新建任务
			myTaskBean = new MyTaskDetailBean();
			if (mUserBean != null) {
				myTaskBean.setCreater(mUserBean.getUid());
			}
			if (intent.hasExtra("ptid")) {
				ptid = intent.getStringExtra("ptid"); // 如果ptid存在，说明是子任务
			}
		} else {
			myTaskBean = (MyTaskDetailBean) intent
					.getSerializableExtra("myTaskBean");
			if (intent.hasExtra("ptid")) {
				ptid = intent.getStringExtra("ptid"); // 如果ptid存在，说明是子任务
			}
			// Seeding manager and managerName from the existing task lets the manager avatar click
			// and the save check work before any new pick.
			manager = myTaskBean.getManager();
			managerName = myTaskBean.getManager_name();
		}

		// initViews must run first, because setListeners attaches to views that initViews looks
		// up, such as titleRight, the time fields, the seek bar and the avatars.
		initViews();
		setListeners();
	}

	private void initViews() {
		if (myTaskBean.getTid() != null) { // 如果有tid，则是编辑状态，否则是创建状态
			title = (TextView) findViewById(R.id.textTitleName);
			title.setText("编辑任务");
		} else {
			title = (TextView) findViewById(R.id.textTitleName);
			title.setText("新建任务");
		}

		titleRight = (TextView) findViewById(R.id.textTitleRight);
		titleRight.setText("保存");

		tv_position = (TextView) findViewById(R.id.tv_position);
		createrAvatar = (CircleImageView) findViewById(R.id.mytask_creator_avatar);
		// The creator area shows the current user's avatar and name from Cfg, not the task's
		// stored creator. The same tv_position view is overwritten with the cached user's pname at
		// the end of initViews.
		UtilsTool.imageload(mContext, createrAvatar, Cfg.loadStr(getApplicationContext(), "avatar", ""));
		tv_position.setText(Cfg.loadStr(getApplicationContext(), "name", ""));

		taskTheme = (EditText) findViewById(R.id.tv_task_theme);
		taskTheme.setText(myTaskBean.getTname());

		taskDescription = (EditText) findViewById(R.id.mytask_description);
		taskDescription.setText(myTaskBean.getTdesc());

		beginTime = (TextView) findViewById(R.id.begin_time);
		beginTime.setText(myTaskBean.getBegin_time_show());

		endTime = (TextView) findViewById(R.id.end_time);
		endTime.setText(myTaskBean.getEnd_time_show());

		managerAvatar = (CircleImageView) findViewById(R.id.mytask_manager_avatar);
		// With no manager, the avatar is hidden and manager stays null, so save refuses until one
		// is picked.
		if (myTaskBean.getManager() == null) { // 如果负责人未给出
			managerAvatar.setVisibility(View.INVISIBLE);
		} else {
			UtilsTool.imageload(mContext, managerAvatar,
					myTaskBean.getManager_avatar());
			manager = myTaskBean.getManager();
		}

		takerAvatars = (GridView) findViewById(R.id.mytask_participants_gv);
		// With no takers, the grid stays hidden and takers stays null until the taker picker
		// returns.
		if (myTaskBean.getTaker() == null) {
			takerAvatars.setVisibility(View.INVISIBLE);
		} else {
			takersAdapter = new MyTaskTakersAdapter(myTaskBean.getTaker_info(),
					mContext);
			// The grid is 45dp wide per avatar and has one column per taker, so all avatars sit in
			// one row. For example, 3 takers give 3 columns and a width of 135dp converted to
			// pixels.
			LayoutParams params = new LayoutParams(
					myTaskBean.getTaker_info().size() * DensityUtil
							.dip2px(mContext, 45),
					LayoutParams.WRAP_CONTENT);
			takerAvatars.setLayoutParams(params);
			takerAvatars.setNumColumns(myTaskBean.getTaker_info().size());
			takerAvatars.setColumnWidth(DensityUtil.dip2px(mContext, 45));
			takerAvatars.setAdapter(takersAdapter);
			takers = myTaskBean.getTaker();
		}

		progress_tv = (TextView) findViewById(R.id.tv_progress);
		progressSeekbar = (SeekBar) findViewById(R.id.mytask_progress_seekBar);
		// The listener is not attached yet, so the percentage text is set by hand to match the
		// bar.
		progress_tv.setText(myTaskBean.getCompletion() + "%");
		progressSeekbar.setProgress(myTaskBean.getCompletion());

		emergency = (RadioGroup) findViewById(R.id.emegency_radio_group);
		normal = (RadioButton) findViewById(R.id.mytask_emergency_bt0);
		urgent = (RadioButton) findViewById(R.id.mytask_emergency_bt1);
		extremlyUrgent = (RadioButton) findViewById(R.id.mytask_emergency_bt2);
		// The radio listener is not attached yet, so level is set directly here. Case 0 relies on
		// level's default of 0, and any other value leaves level at 0 with the buttons unchanged.
		switch (myTaskBean.getLevel()) {
		case 0:
			normal.setChecked(true);
			urgent.setChecked(false);
			extremlyUrgent.setChecked(false);
			break;
		case 1:
			normal.setChecked(false);
			urgent.setChecked(true);
			extremlyUrgent.setChecked(false);
			level = 1;
			break;
		case 2:
			normal.setChecked(false);
			urgent.setChecked(false);
			extremlyUrgent.setChecked(true);
			level = 2;
			break;
		}
		addLabels();
		// creater_position is the same tv_position view set earlier, so the user's pname replaces
		// the name from Cfg.
		if (mUserBean != null) {
			creater_position = (TextView) findViewById(R.id.tv_position);
			creater_position.setText(mUserBean.getPname());
		}

	}

	/**
	 * Builds one removable row for each stored comma-separated label and sets up the input that
	 * adds new ones. Each row is inserted just before the last child of labels_ll, so that child
	 * stays at the end and getLabels skips it.
	 */
	private void addLabels() {
		addLabels = (EditText) findViewById(R.id.ed_add_labels);
		labels_sv = (HorizontalScrollView) findViewById(R.id.label_sc);
		labels_ll = (LinearLayout) findViewById(R.id.ll);
		// 给软件盘设置的确定键的属性
		addLabels.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addLabels.setInputType(EditorInfo.TYPE_CLASS_TEXT);

		if (myTaskBean.getLabel() != null && !myTaskBean.getLabel().equals("")) { // 添加已有标签
			// A stored label of "a,b" yields two rows, "a" and "b", inserted in that order.
			String[] labelArray = myTaskBean.getLabel().toString().split(",");
			for (int i = 0; i < labelArray.length; i++) {
				final View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_mytask_labels, labels_ll, false);
				TextView tv = (TextView) view.findViewById(R.id.tv_label_content);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_label_delete);

				tv.setText(labelArray[i]);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finds the row whose child at index 1 is the tapped delete icon and
						// removes only that row. getLabels relies on the same row shape, with the
						// text at index 0.
						for (int i = 0; i < labels_ll.getChildCount(); i++) {
							if (v == ((LinearLayout) labels_ll.getChildAt(i))
									.getChildAt(1)) {
								labels_ll.removeViewAt(i);
								break;
							}
						}
					}
				});
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				view.setLayoutParams(params);
				// Inserting at count minus one keeps the non-label last child at the end, after
				// every label row.
				labels_ll.addView(view, labels_ll.getChildCount() - 1);
				// Posting waits until the new row is laid out, so scrolling right reaches it.
				// Turning focusable off and back on drops any focus the input held but leaves it
				// focusable by touch.
				labels_sv.post(new Runnable() {
					public void run() {
						labels_sv.fullScroll(ScrollView.FOCUS_RIGHT);
						addLabels.setFocusable(false);
						addLabels.setFocusableInTouchMode(false);
						addLabels.setFocusable(true);
						addLabels.setFocusableInTouchMode(true);
					};
				});
			}
		}

		/**
		 * 监听回车软键盘确理键，添加标签
		 */
		addLabels.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				/**
				 * 判断是否是软键盘中的完成键或回车键
				 */
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					// An empty entry is consumed and nothing is added.
					if (v.length() == 0) {
						return true;
					}
					// Duplicates are consumed without adding a row, and the typed text stays. With
					// rows "a" and "b", typing "b" and pressing done does nothing.
					if (getLabels() != null) {
						String[] labelArray = getLabels().split(",");

						for (int i = 0; i < labelArray.length; i++) {
							if (labelArray[i].equals(v.getText().toString())
									|| v.length() == 0)
								return true;
						}
					}
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.item_mytask_labels, labels_ll, false);
					TextView tv = (TextView) view.findViewById(R.id.tv_label_content);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_label_delete);

					// The new row is built the same way as a stored label, with the same delete
					// behaviour and the same insertion point.
					tv.setText(v.getText());
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < labels_ll.getChildCount(); i++) {
								if (v == ((LinearLayout) labels_ll.getChildAt(i))
										.getChildAt(1)) {
									labels_ll.removeViewAt(i);
									break;
								}
							}
						}
					});
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 10, 0);
					view.setLayoutParams(params);
					labels_ll.addView(view, labels_ll.getChildCount() - 1);
					labels_sv.post(new Runnable() {
						public void run() {
							labels_sv.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					});
					// Clearing the input readies it for the next label. Returning true keeps the
					// default done handling from running.
					addLabels.setText("");
					return true;
				}
				// Other editor actions fall through to default handling.
				return false;
			}

		});

	}

	private void setListeners() {
		titleRight.setOnClickListener(this);
		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		progressSeekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only the label follows the bar. The saved completion is read from the
						// bar itself at submit time.
						progress_tv.setText(progress + "%");
					}
				});

		emergency.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// level mirrors the checked button and is the value sent as "level" on save.
				switch (checkedId) {
				case R.id.mytask_emergency_bt0:
					normal.setChecked(true);
					urgent.setChecked(false);
					extremlyUrgent.setChecked(false);
					level = 0;
					break;
				case R.id.mytask_emergency_bt1:
					normal.setChecked(false);
					urgent.setChecked(true);
					extremlyUrgent.setChecked(false);
					level = 1;
					break;
				case R.id.mytask_emergency_bt2:
					normal.setChecked(false);
					urgent.setChecked(false);
					extremlyUrgent.setChecked(true);
					level = 2;
					break;
				default:
					break;
				}
			}
		});

		changeManager = (ImageView) findViewById(R.id.mytask_edit_change_manager);
		changeManager.setOnClickListener(this);
		addTakers = (ImageView) findViewById(R.id.mytask_edit_add_taker);
		addTakers.setOnClickListener(this);

		createrAvatar.setOnClickListener(this);
		managerAvatar.setOnClickListener(this);

		// The adapter's items are UserBeans, so the tapped position opens that person's card by
		// uid and name.
		takerAvatars.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(mContext, MyCardActivity.class);
				intent.putExtra("uid",
						((UserBean) arg0.getItemAtPosition(arg2)).getUid());
				intent.putExtra("name",
						((UserBean) arg0.getItemAtPosition(arg2)).getName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A new SelectTime is made on every click, but only the two time fields use it.
		SelectTime mTime = new SelectTime(MyTaskEditActivity.this);
		switch (v.getId()) {
		case R.id.mytask_creator_avatar:
			Intent creatorInfoIntent = new Intent(mContext, MyCardActivity.class);
			creatorInfoIntent.putExtra("uid", myTaskBean.getCreater());
			creatorInfoIntent.putExtra("name",myTaskBean.getCreater_name());
			startActivity(creatorInfoIntent);
			break;
		case R.id.mytask_manager_avatar:
			Intent managerInfoIntent = new Intent(mContext, MyCardActivity.class);
			managerInfoIntent.putExtra("uid", manager);
			managerInfoIntent.putExtra("name", managerName);
			startActivity(managerInfoIntent);
			break;
		case R.id.mytask_edit_add_taker: // 添加参与人
			Intent intent1 = new Intent(mContext, ChoosePeoActivity.class);
			// The taker picker gets request 3 and the current comma-joined takers. The manager
			// picker gets request 2 and a single uid followed by a comma.
			intent1.putExtra("request", 3);
			intent1.putExtra("takers", takers);
			startActivityForResult(intent1, ADD_TAKERS_REQUEST_CODE);

			break;
		case R.id.mytask_edit_change_manager: // 修改负责人
			Intent intent = new Intent(mContext, ChoosePeoActivity.class);
			intent.putExtra("request", 2);
			intent.putExtra("takers", manager + ",");
			startActivityForResult(intent, CHANGE_MANAGER_REQUEST_CODE);
			break;
		case R.id.begin_time:
			// The picker writes its choice into the TextView, and save later reads that text back
			// and parses it.
			mTime.showTimerPicker(R.layout.dialog_timepicker, beginTime);
			break;
		case R.id.end_time:
			mTime.showTimerPicker(R.layout.dialog_timepicker, endTime);
			break;
			
		case R.id.textTitleRight:
			/**
			 * 点击保存后，如果开始时间大于结束时间，就有弹窗提示； 如果不大于结束时间，就提交申请，成功后返回到上级 页面，并且finish当前页面
			 */
			if (taskTheme.getText().toString().isEmpty()) {
				ShowToast("主题不能为空");
			} else if (TextUtils.isEmpty(manager)){
				ShowToast("负责人不能为空");
				break;
			} else if (TextUtils.isEmpty(takers)) {
				ShowToast("参与人不能为空");
				break;
			} else if (beginTime.getText().toString().isEmpty()) {
				ShowToast("开始时间不能为空");
			} else if (endTime.getText().toString().isEmpty()) {
				ShowToast("结束时间不能为空");
			} else if (getStringToDate(beginTime.getText().toString()) > getStringToDate(endTime
					.getText().toString())) {
				ShowToast("开始时间不能大于结束时间");
			} else {
				// A null ptid means a top-level task, so the plain submit is used. Otherwise the
				// subtask submit sends the parent id.
				if (ptid == null) {
					submitMyTaskChange();
				} else {
					submitSubTaskChange();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, leave manager and takers
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHANGE_MANAGER_REQUEST_CODE) { // 修改负责人
				// The "user" extra is turned into a string and parsed as a JSON array of UserBean.
				// Only the first entry becomes the manager, and an empty list changes nothing.
				List<UserBean> bean = JSONArray.parseArray(data
						.getSerializableExtra("user").toString(), UserBean.class);

				if (bean.size() != 0) {
					managerAvatar.setVisibility(View.VISIBLE);
					// If the picked user has no avatar, their photo is loaded instead.
					if (bean.get(0).getAvatar() == null) {
						UtilsTool.imageload(mContext, managerAvatar, bean.get(0).getPhoto());
					} else {
						UtilsTool.imageload(mContext, managerAvatar, bean.get(0).getAvatar());
					}
					manager = bean.get(0).getUid();
					managerName = bean.get(0).getName();
				}
			} else if (requestCode == ADD_TAKERS_REQUEST_CODE) { // 添加参与人
				// The grid is made visible before the list is checked, so an empty pick shows the
				// old grid and keeps the old takers.
				takerAvatars.setVisibility(View.VISIBLE);
				List<UserBean> takerBeans = JSONArray.parseArray(data
						.getSerializableExtra("user").toString(), UserBean.class);
				if (takerBeans.size() != 0) {
					// The uids are joined with commas and the last comma is cut off. For uids 7
					// and 9 the loop builds "7,9," and the substring leaves "7,9".
					takers = "";
					for (int i = 0; i < takerBeans.size(); i++) {
						takers = takers + takerBeans.get(i).getUid() + ",";
					}
					takers = takers.substring(0, takers.length() - 1);
					takersAdapter = new MyTaskTakersAdapter(takerBeans, mContext);
					LayoutParams params = new LayoutParams(takerBeans
							.size() * DensityUtil.dip2px(mContext, 45),
							LayoutParams.WRAP_CONTENT);
					takerAvatars.setLayoutParams(params);
					takerAvatars.setNumColumns(takerBeans.size());
					takerAvatars.setColumnWidth(DensityUtil.dip2px(mContext, 45));
					takerAvatars.setAdapter(takersAdapter);
				}
			}
		}
	}

	/**
	 * Walks every child except the last one, reads the TextView at index 0 of each row and joins
	 * the texts with commas. With rows "a" and "b" it returns "a,b". When fewer than two children
	 * exist, there are no label rows and it returns null.
	 */
	private String getLabels() {
		StringBuilder labels = new StringBuilder();
		if (labels_ll.getChildCount() >= 2) {
			for (int i = 0; i < labels_ll.getChildCount() - 1; i++) {
				LinearLayout ll = (LinearLayout) labels_ll.getChildAt(i);
				TextView tv = (TextView) ll.getChildAt(0);
				labels.append(tv.getText().toString()).append(",");
			}
			return labels.toString().substring(0, labels.length() -  1);
		} else {
			return null;
		}
	}
	
	// 提交修改的内容到服务器，并最终做到刷新内容
	private void submitMyTaskChange() {
		// A null or empty label string is sent as an empty "label" value.
		String labels = getLabels();
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		// flag "2" with tid updates an existing task, and flag "1" creates one. ptid "0" marks it
		// as top level.
		if (myTaskBean.getTid() != null) {
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", myTaskBean.getTid());
		} else {
			params.addBodyParameter("ptid", "0");
			params.addBodyParameter("flag", "1");
		}
		if (TextUtils.isEmpty(labels)) {
			params.addBodyParameter("label", "");
		} else {
			params.addBodyParameter("label",labels); 
		}
		params.addBodyParameter("begin_time", beginTime.getText().toString());
		params.addBodyParameter("end_time", endTime.getText().toString());
		params.addBodyParameter("completion", "" + progressSeekbar.getProgress());
		params.addBodyParameter("level", "" + level);
		params.addBodyParameter("manager", manager);
		params.addBodyParameter("ptid", "0");
		params.addBodyParameter("taker", takers);
		params.addBodyParameter("tdesc", taskDescription.getText().toString());
		params.addBodyParameter("tname", taskTheme.getText().toString());

		// onStart shows the progress dialog. Failure closes it and shows a toast. Success closes
		// it, sets RESULT_OK so the caller can refresh, and finishes this screen.
		service.executePostRequest("/app/web/task/a/data.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast("编辑失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("mwq:", "submit changes:" + data.result);
						dialog.closeProgressDialog();
						ShowToast("编辑成功");
						setResult(RESULT_OK);
						AppManager.getAppManager()
								.finishActivity(MyTaskEditActivity.this);
					}
				});
	}

	// 提交修改的内容到服务器，并最终做到刷新内容
	private void submitSubTaskChange() {
		// Sends the same fields as the top-level submit, but uses the parent id from the intent as
		// ptid in both modes and adds the current uid from Cfg as my_user, which is an empty
		// string when none is stored.
		String labels = getLabels();

		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		if (myTaskBean.getTid() != null) {
			params.addBodyParameter("flag", "2");
			params.addBodyParameter("tid", myTaskBean.getTid());
			params.addBodyParameter("ptid", ptid);
		} else {
			params.addBodyParameter("ptid", ptid);
			params.addBodyParameter("flag", "1");
		}
		if (TextUtils.isEmpty(labels)) {
			params.addBodyParameter("label", "");
		} else {
			params.addBodyParameter("label", labels); 
		}
		params.addBodyParameter("begin_time", beginTime.getText().toString());
		params.addBodyParameter("end_time", endTime.getText().toString());
		params.addBodyParameter("completion",
				"" + progressSeekbar.getProgress());
		params.addBodyParameter("level", "" + level);
		params.addBodyParameter("manager", manager);
		params.addBodyParameter("taker", takers);
		params.addBodyParameter("tdesc", taskDescription.getText().toString());
		params.addBodyParameter("tname", taskTheme.getText().toString());
		params.addBodyParameter("my_user",
				Cfg.loadStr(this, "uid", ""));

		service.executePostRequest("/app/web/task/a/data.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						ShowToast("编辑失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtil.d("mwq:", "子任务:" + data.result);
						dialog.closeProgressDialog();
						ShowToast("编辑成功");
						setResult(RESULT_OK);
						AppManager.getAppManager()
								.finishActivity(MyTaskEditActivity.this);
					}
				});

	}

	@SuppressLint("SimpleDateFormat")
	public long getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time1;
		try {
			time1 = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time1 = 0L;
		}
		return time1;
	}
}
