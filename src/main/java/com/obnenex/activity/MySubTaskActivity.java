/*
 * Shows one subtask's details and lets its manager or creator edit or delete it. onCreate reads
 * the subtask bean, the parent key and the user id from the launching Intent, binds the views,
 * then calls getTask. getTask posts flag 3 with the bean's tid, replaces subTaskBean with the
 * parsed response and calls refreshViews to redraw every field. Pull-to-refresh and an OK result
 * from the edit screen (request code 1) both call getTask again. Delete goes through a
 * confirmation dialog, posts flag 11 and finishes with RESULT_OK on success; subTaskBean is the
 * state every handler reads.
 */
package com.obnenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.MyTaskTakersAdapter;
import com.obnenex.bean.MyTaskDetailBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.DensityUtil;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.MyGridView;
import com.obnenex.view.RoundLoadProgressView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubTaskActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	private Context mContext = this;
	private ImageView createrAvatar, iv_emergency;
	private TextView theme, creater, startTime, mytask_description, manager, endTime, tv_emergency, title, edit, delete;

	private RoundLoadProgressView roundProgressBar;
	private ProgressBar horizontalProgressBar;
	private TextView progressText;
	private ImageView back;
	private LinearLayout labels_ll;
	private MyGridView taker_gv;
	private PullToRefreshScrollView scrollView;
	private MyTaskDetailBean subTaskBean;//上一个页面传过来的子任务
	private MyTaskTakersAdapter takersAdapter;
	private String ptid;//父任务的key值，在编辑任务时需要此键值

	/**
	 * Current user's id: refreshViews compares it with the manager and creator, and delete sends
	 * it with the request.
	 */
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mytask_detail);

		Intent intent = getIntent();
		subTaskBean = (MyTaskDetailBean) intent.getSerializableExtra("subTaskBean");
		// An empty bean keeps the getTid call in getTask from dereferencing null when the extra is
		// absent.
		if (subTaskBean == null) {
			subTaskBean = new MyTaskDetailBean();
		}
		ptid = intent.getStringExtra("ptid");
		uid = intent.getStringExtra("uid");
		initViews();
		setOnClickListener();
		// Only the first load shows the dialog; both getTask callbacks close it, including on
		// pull-to-refresh.
		dialog.showProgressDialog();
		getTask();
	}

	/*
	 * 获取子任务详细内容
	 */
	private void getTask() {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("tid", subTaskBean.getTid());
		service.executePostRequest("/app/web/task/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				JSONObject datas;
				try {
					datas = new JSONObject(data.result);
					// The whole bean is replaced, so values from the Intent extra are dropped. Any
					// exception thrown here or inside refreshViews, such as from substring or
					// parseInt, lands in the catch below and shows the error toast.
					subTaskBean=JSON.parseObject(datas.toString(), MyTaskDetailBean.class);
					refreshViews();
					// Stops the pull-to-refresh indicator; every outcome path calls this.
					scrollView.onRefreshComplete();
				} catch (Exception e) {
					scrollView.onRefreshComplete();
					Toast.makeText(MySubTaskActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
				}
				dialog.closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				scrollView.onRefreshComplete();
				Toast.makeText(MySubTaskActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setOnClickListener() {
		createrAvatar.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		edit.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.imageTitleBack);
		title = (TextView) findViewById(R.id.textTitleName);
		title.setText("子任务");
		edit = (TextView) findViewById(R.id.textTitleRight2);
		edit.setText(R.string.text_mytask_edit);
		// Edit and delete start gray; refreshViews turns them white only for the manager or
		// creator.
		edit.setClickable(false);
		edit.setTextColor(Color.parseColor(getString(R.color.gray3)));
		delete = (TextView) findViewById(R.id.textTitleRight);
		delete.setText("删除");
		delete.setClickable(false);
		delete.setTextColor(Color.parseColor(getString(R.color.gray3)));
		manager = (TextView) findViewById(R.id.mytask_manager);
		creater = (TextView) findViewById(R.id.mytask_name);
		theme = (TextView) findViewById(R.id.mytask_topic);
		createrAvatar = (ImageView) findViewById(R.id.mytask_head_avatar);
		roundProgressBar = (RoundLoadProgressView) findViewById(R.id.rlpv_myTask_progress);
		progressText = (TextView) findViewById(R.id.tv_myTask_progress);
		labels_ll = (LinearLayout) findViewById(R.id.ll);
		startTime = (TextView) findViewById(R.id.mytask_start_time);
		endTime = (TextView) findViewById(R.id.mytask_end_time);
		horizontalProgressBar = (ProgressBar) findViewById(R.id.pb_myTask);
		iv_emergency = (ImageView) findViewById(R.id.mytask_emergency_checkbox);
		tv_emergency = (TextView) findViewById(R.id.mytask_emergency_text);
		mytask_description = (TextView) findViewById(R.id.mytask_description);
		taker_gv = (MyGridView) findViewById(R.id.mytask_takers_gv);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.mytask_detail_scrollview);
		// Only pulling down from the top triggers onRefresh.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(this);
		// Hides three sections of the shared activity_mytask_detail layout that this screen leaves
		// unused.
		findViewById(R.id.rl_subtask).setVisibility(View.GONE);
		findViewById(R.id.ll_comm).setVisibility(View.GONE);
		findViewById(R.id.ll_commInput).setVisibility(View.GONE);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getTask();
	}

	private void refreshViews() {
		if (subTaskBean != null) {
			// When uid matches either the manager or the creator, both buttons are made clickable
			// and white.
			if (subTaskBean.getManager().equals(uid) || subTaskBean.getCreater().equals(uid)) {
				edit.setClickable(true);
				edit.setTextColor(Color.parseColor(getString(R.color.white)));
				delete.setClickable(true);
				delete.setTextColor(Color.parseColor(getString(R.color.white)));
			}
			manager.setText("负责人：" + subTaskBean.getManager_name());
			creater.setText("创建人：" + subTaskBean.getCreater_name());
			theme.setText("任务主题：" + subTaskBean.getTname());
			UtilsTool.imageload(mContext, createrAvatar, subTaskBean.getManager_avatar());
			progressText.setText(subTaskBean.getCompletion() + "%");
			roundProgressBar.setRoundMax(100);
			roundProgressBar.setRoundProgress(subTaskBean.getCompletion());

			// Completion falls into three bands, each with its own color: 30 or less, 31 to 70,
			// and above 70. For example, 30 takes the first band and 71 the third.
			if(subTaskBean.getCompletion()<=30){
				progressText.setTextColor(Color.argb(225, 223, 0, 36));
				roundProgressBar.setRoundProgressColor(Color.argb(225, 223, 0, 36));
			}else if(subTaskBean.getCompletion()>30&&subTaskBean.getCompletion()<=70){
				progressText.setTextColor(Color.argb(225, 255, 145, 70));
				roundProgressBar.setRoundProgressColor(Color.argb(225, 255, 145, 70));	
			}else if(subTaskBean.getCompletion()>70){
				progressText.setTextColor(Color.argb(225, 64, 174, 153));
				roundProgressBar.setRoundProgressColor(Color.argb(225, 64, 174, 153));
			}

			// Keeps the first ten characters of each display time. A shorter string throws, and
			// getTask's catch handles it.
			startTime.setText(subTaskBean.getBegin_time_show().substring(0,10));
			endTime.setText(subTaskBean.getEnd_time_show().substring(0,10));

			// Elapsed time and total span come from the numeric time strings. For example, begin
			// 1000, end 2000 and now 1500 give useTime 500 and length 1000.
			int useTime = Integer.parseInt(subTaskBean.getNow_time()) - Integer.parseInt(subTaskBean.getBegin_time());
			int length = Integer.parseInt(subTaskBean.getEnd_time()) - Integer.parseInt(subTaskBean.getBegin_time());
			Drawable Red = mContext.getResources().getDrawable(R.drawable.mytask_progress_red); 
			Drawable Orange = mContext.getResources().getDrawable(R.drawable.mytask_progress_orange); 
			Drawable Green = mContext.getResources().getDrawable(R.drawable.mytask_progress_green); 
			// Once past the end time, the bar is pinned at 100 and red.
			if (useTime > length) {
				horizontalProgressBar.setProgress(100);
				horizontalProgressBar.setProgressDrawable(Red);
			} else {
				// Continuing the example, 500/1000*100 gives 50, which is orange. If length and
				// useTime are both 0, the result is NaN, which Math.round turns into 0, so the bar
				// shows green.
				int psize = Math.round(
						((float)useTime / (float)length) * 100
						);
				horizontalProgressBar.setProgress(psize);
				// This bar's color order is the reverse of the completion ring: little elapsed
				// time is green and much is red.
				if (psize <= 30) {
					horizontalProgressBar.setProgressDrawable(Green);
				} else if (psize > 30 && psize <= 70) {
					horizontalProgressBar.setProgressDrawable(Orange);
				} else if (psize > 70) {
					horizontalProgressBar.setProgressDrawable(Red);
				}
			}
			// Levels 0, 1 and 2 set the text and icon. Any other value leaves them as the layout
			// defined them.
			switch (subTaskBean.getLevel()) {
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
			mytask_description.setText(subTaskBean.getTdesc());
			/*
			 * 创建标签
			 */
			if (!subTaskBean.getLabel().isEmpty()) {
				String[] label = subTaskBean.getLabel().split(",");
				// Clearing first keeps repeated refreshes from stacking duplicate labels.
				labels_ll.removeAllViews();
				for (int i = 0; i < label.length; i++) {
					TextView labelView = new TextView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 30));
					params.setMargins(0, 0, 10, 0);
					labelView.setLayoutParams(params);
					labelView.setGravity(Gravity.CENTER);
					labelView.setText(label[i]);
					labelView.setTextColor(Color.parseColor(getString(R.color.white)));
					labelView.setBackgroundResource(R.drawable.mytask_btn_label_blue);
					// Each label is appended, so "a,b,c" shows as a, b, c.
					labels_ll.addView(labelView);
				}
			}

			// A fresh adapter is built on each refresh over the newly parsed taker list, which the
			// item click listener also indexes.
			takersAdapter = new MyTaskTakersAdapter(subTaskBean.getTaker_info(), mContext);
			taker_gv.setAdapter(takersAdapter);
			taker_gv.setOnItemClickListener(takerClickListener);
		}

	}

	/**
	 * Dispatches by view id for the avatar, back, edit and delete controls wired in
	 * setOnClickListener.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mytask_head_avatar:
				// The avatar shows the manager's image, so it opens the manager's card.
				Intent contactInfoIntent = new Intent(mContext, MyCardActivity.class);
				contactInfoIntent.putExtra("uid", subTaskBean.getManager());
				contactInfoIntent.putExtra("name", subTaskBean.getManager_name());
				startActivity(contactInfoIntent);

				break;
			case R.id.imageTitleBack:
				AppManager.getAppManager().finishActivity(MySubTaskActivity.class);
				break;
			case R.id.textTitleRight2:
				// Request code 1 is what onActivityResult checks before reloading. ptid travels
				// with the bean because editing needs the parent key.
				Intent intent = new Intent(MySubTaskActivity.this, MyTaskEditActivity.class);
				intent.putExtra("myTaskBean", subTaskBean);
				intent.putExtra("ptid", ptid);
				startActivityForResult(intent, 1);
				break;
			case R.id.textTitleRight:
				// Deletion runs only after the user confirms this dialog.
				show("是否删除该任务？");
				break;
			default:
				break;
			}

		}
	};

	AdapterView.OnItemClickListener takerClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the card of the tapped taker.
			Intent contactInfoIntent = new Intent(mContext, MyCardActivity.class);
			// position indexes the same taker list handed to the adapter.
			contactInfoIntent.putExtra("uid", subTaskBean.getTaker_info().get(position).getUid());
			contactInfoIntent.putExtra("name", subTaskBean.getTaker_info().get(position).getName());
			startActivity(contactInfoIntent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit screen triggers a reload; other results leave the view
		// as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			getTask();
		}
	}

	/**
	 * 显示提示
	 * @param title	提示内容
	 */
	public void show(String title){
		// Confirming calls delete; cancelling does nothing.
		MyDialogTool.showCustomDialog(this, title, new MyDialogTool.DialogCallBack() {

			@Override
			public void setOnConfrimListener() {
				delete();
			}

			@Override
			public void setOnCancelListener() {

			}
		});

	}
	private void delete(){
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();

		// Same endpoint as getTask; flag 11 selects deletion instead of the flag 3 fetch.
		params.addBodyParameter("flag", "11");
		params.addBodyParameter("tid", subTaskBean.getTid());
		params.addBodyParameter("uid", uid);
		service.executePostRequest("/app/web/task/a/data.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Unlike getTask, the dialog is shown here in onStart, and both callbacks close
				// it.
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("qdd",data.result);
				try {
					// The state is compared case-insensitively. A body that is not JSON, or lacks
					// a state field, counts as a failed delete.
					String state=new JSONObject(data.result).getString("state");
					if (state.equalsIgnoreCase("OK")) {
						ShowToast("删除成功!");
						// RESULT_OK is set before finishing so the caller can tell the subtask was
						// removed.
						setResult(Activity.RESULT_OK);
						AppManager.getAppManager().finishActivity();
					} else {
						ShowToast("删除失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast("删除失败!");
				}
				dialog.closeProgressDialog(); 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog(); 
				scrollView.onRefreshComplete();
				// On a network failure, the mlv_subTask_default view is made visible alongside the
				// error toast.
				findViewById(R.id.mlv_subTask_default).setVisibility(View.VISIBLE);
				Toast.makeText(MySubTaskActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
