/*
 * Lets the user forward an approval to a next handler, end the flow, or send it back, with
 * optional voice clips, a written opinion and SMS choices. onCreate only loads the layout and
 * calls setData, which posts gapp_id with flag 13 to data.php. Only when that reply succeeds are
 * the views found, the options built and the listeners attached, in the order initView,
 * initApproval, setListener, so nothing is clickable before then. The reply's FLOW_NEXT_APP string
 * (split) and the cached address book fill the shared candidate arrays. onClick maps the checked
 * radio button to flag 1, 2 or 3 for requestData, which posts to turn.php and closes the screen on
 * "ok".
 */
package com.obnenex.japp;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.ApprovalAdapter;
import com.obnenex.adapter.ApprovalVoiceAdapter;
import com.obnenex.bean.ApplyForBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.VoiceBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.AudioRecorder;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MediaManager;
import com.obnenex.view.AudioRecordButton;
import com.obnenex.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ApprovalActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup rg;
	private RadioButton rb_next_step, rb_next_back, rb_end;
	private TextView next_person;
	private AudioRecordButton recordButton;
	private MyListView mListView, mVoicelv;
	private EditText mEditText;
	private TextView agree, unagree, mOK, mTitle;
	private CheckBox mNext, mFirst, mAll;
	private ApplyForBean applyForBean;
	/**
	 * Raw values from the data.php reply; FLOW_BACK or FLOW_STOP equal to "1" offers the back or
	 * end option.
	 */
	private String FLOW_NEXT_APP, FLOW_STOP, FLOW_BACK;
	/**
	 * split holds FLOW_NEXT_APP cut on "|": index 0 is "stepId,stepName", 1 the current group id
	 * sent as curgid, 2 and 3 comma lists of candidate ids and names, and 4 to 6 the default SMS
	 * flags. strings and ids are parallel candidate arrays.
	 */
	private String[] split, strings, ids;
	/**
	 * One selection flag per entry of strings, handed to ApprovalAdapter; onClick reads the first
	 * true entry.
	 */
	private ArrayList<Boolean> booleans;
	private String next_id, next_name;
	private ImageView mBack;
	/**
	 * Recorded clips, shown by adapter and uploaded in list order by requestData.
	 */
	private ArrayList<VoiceBean> mList;
	private ApprovalVoiceAdapter adapter;
	private AudioRecorder audioRecorder;
	/**
	 * Icon of the clip currently playing, so it can be reset when another clip is tapped.
	 */
	private View animView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoval);
		// Views are not looked up here; that waits for the server reply in setData.
		setData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mOK = (TextView) findViewById(R.id.textTitleRight2);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("转交下一步");

		rg = (RadioGroup) findViewById(R.id.approval_rg);
		rb_next_step = (RadioButton) findViewById(R.id.approval_next_step);
		rb_next_back = (RadioButton) findViewById(R.id.approval_next_back);
		rb_end = (RadioButton) findViewById(R.id.approval_end);
		next_person = (TextView) findViewById(R.id.approval_next_person);
		recordButton = (AudioRecordButton) findViewById(R.id.approval_record_btn);

		mNext = (CheckBox) findViewById(R.id.approval_cb_banli);
		mFirst = (CheckBox) findViewById(R.id.approval_cb_shenqing);
		mAll = (CheckBox) findViewById(R.id.approval_cb_all);

		mListView = (MyListView) findViewById(R.id.approval_lv);
		mVoicelv = (MyListView) findViewById(R.id.approval_lv1);
		mEditText = (EditText) findViewById(R.id.approval_countersign_idea);
		agree = (TextView) findViewById(R.id.approval_agree);
		unagree = (TextView) findViewById(R.id.approval_unagree);

		audioRecorder=new AudioRecorder();
		// Asking the parent not to intercept touches keeps a scrolling container from taking the
		// record gesture; onTouch returns false so the button still handles the event itself.
		mListView.requestDisallowInterceptTouchEvent(false);
		recordButton.setAudioRecord(audioRecorder);
		recordButton.getParent().requestDisallowInterceptTouchEvent(true);
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	private void setData() {
		// The intent must carry is_new, or equals is called on null.
		if (getIntent().getStringExtra("is_new").equals("1")) {
			// is_new 为 1 时隐藏会签项
			findViewById(R.id.approval_countersign_rl).setVisibility(View.GONE);
		}
		applyForBean = (ApplyForBean) getIntent().getSerializableExtra("data");
		String gapp_id = getIntent().getStringExtra("gapp_id");

		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("gapp_id", gapp_id);
		params.addBodyParameter("flag", "13");
		service.executePostRequest("/gapp/gapp_auto/a/data.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("Approval", data.result);
				dialog.closeProgressDialog();
				JSONObject result = JSON.parseObject(data.result);
				FLOW_NEXT_APP = result.getString("FLOW_NEXT_APP");
				FLOW_STOP = result.getString("FLOW_STOP");
				FLOW_BACK = result.getString("FLOW_BACK");
				initView();
				initApproval();
				setListener();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the content is hidden and setListener never runs, so onBackPressed is
				// the way out.
				findViewById(R.id.approval_scroll).setVisibility(View.GONE);
				dialog.closeProgressDialog();
				Toast.makeText(ApprovalActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initApproval() {
		// Example: "5,Manager|g2|u1,u2|Ann,Bob|1|0|0" gives a radio labelled "Manager", next_app
		// "5", curgid "g2", two candidates and only the next-handler SMS box checked.
		split = FLOW_NEXT_APP.split("\\|");
		// The three checks run in order and each later one can override the checked button and
		// title, so an available next step wins over end, and end wins over back. The radio
		// listener is not set yet, so visibility is set by hand here.
		if (FLOW_BACK.equals("1")) {
			rb_next_back.setChecked(true);
			mListView.setVisibility(View.GONE);
			next_person.setVisibility(View.GONE);
			mOK.setText("确认");
		} else {
			rb_next_back.setVisibility(View.GONE);
			mOK.setText("确认");
		}
		if (FLOW_STOP.equals("1")) {
			rb_end.setChecked(true);
			mListView.setVisibility(View.GONE);
			next_person.setVisibility(View.GONE);
			mOK.setText("结束此流程");
		} else {
			rb_end.setVisibility(View.GONE);
			mOK.setText("确认");
		}
		if (!TextUtils.isEmpty(split[0])) {
			rb_next_step.setText(split[0].split(",")[1]);
			rb_next_step.setChecked(true);
			mListView.setVisibility(View.VISIBLE);
			next_person.setVisibility(View.VISIBLE);
			mOK.setText("确认");
		} else {
			rb_next_step.setVisibility(View.GONE);
		}

		if (split[4].equals("1")) {
			mNext.setChecked(true);
		}
		if (split[5].equals("1")) {
			mFirst.setChecked(true);
		}
		if (split[6].equals("1")) {
			mAll.setChecked(true);
		}

		// 初始化录音列表
		mList = new ArrayList<VoiceBean>();
		adapter = new ApprovalVoiceAdapter(mList,this);
		mVoicelv.setAdapter(adapter);
		
		// Needs the address book cached under "addressbook"; each candidate name gets "
		// (department,position)" appended when its uid matches the id at the same index.
		String json = ACache.get(getApplicationContext()).getAsString("addressbook");
		List<UserBean> list = JSON.parseArray(json, UserBean.class);
		if (!TextUtils.isEmpty(split[3])) {
			strings = split[3].split(",");
			ids = split[2].split(",");
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < ids.length; j++) {
					if (list.get(i).getUid().equals(ids[j])) {
						strings[j] += " (" + list.get(i).getDname() + "," + list.get(i).getPname() + ")";
					}
				}
			}
		} else {
			// With no names from the server, every user in the current user's department is
			// offered; the first pass counts them to size the arrays, the second fills them.
			String did = Cfg.loadStr(getApplicationContext(), "did", "");
			int mCount = 0;
			int num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getDid().equals(did)) {
					mCount++;
				}
			}
			strings = new String[mCount];
			ids = new String[mCount];
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getDid().equals(did)) {
					strings[num] = list.get(i).getName() + " (" + list.get(i).getDname() + "," + list.get(i).getPname()
							+ ")";
					ids[num] = list.get(i).getUid();
					num++;
				}
			}
		}
		booleans = new ArrayList<Boolean>();
		// A single candidate starts selected so confirming needs no tap; otherwise none is
		// selected.
		if (strings.length == 1) {
			booleans.add(true);
		} else {
			for (int i = 0; i < strings.length; i++) {
				booleans.add(false);
			}
		}
		mListView.setAdapter(new ApprovalAdapter(this, strings, booleans));
	}

	private void setListener() {
		mOK.setOnClickListener(this);
		mBack.setOnClickListener(this);
		agree.setOnClickListener(this);
		unagree.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Shows the candidate list only for the next-step option and updates the confirm
				// label to match.
				if (checkedId == R.id.approval_next_step) {
					mListView.setVisibility(View.VISIBLE);
					next_person.setVisibility(View.VISIBLE);
					mOK.setText("转交");
				} else if (checkedId == R.id.approval_next_back) {
					mListView.setVisibility(View.GONE);
					next_person.setVisibility(View.GONE);
					mOK.setText("确认");
				} else {
					mListView.setVisibility(View.GONE);
					next_person.setVisibility(View.GONE);
					mOK.setText("结束此流程");
				}
			}
		});

		// 录音完成后回调
		recordButton.setRecordListener(new AudioRecordButton.RecordListener() {

			
			@Override
			public void recordEnd() {
				
				// Builds a clip entry from the recorder's file, with the duration rounded to whole
				// seconds and a ” mark, e.g. 3.6 becomes "4”".
				String path = audioRecorder.getPath();           
				VoiceBean voiceBean = new VoiceBean();			//新建一个实体类。		
				voiceBean.setPath(path);
				voiceBean.setTime(Math.round(recordButton.getRecodeTime()) + "”");
				mList.add(voiceBean);
				adapter.notifyDataSetChanged();
			}
		});

		// 播放录音
		mVoicelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Resets the previously playing icon to the still image first, so only one icon
				// animates.
				if (animView != null) {
					animView.setBackgroundResource(R.drawable.ad0);
					animView = null;
				}
				View viewById = view.findViewById(R.id.voice_iv);

				animView = viewById;
				animView.setBackgroundResource(R.anim.animation_play_anim);
				AnimationDrawable drawable = (AnimationDrawable) animView.getBackground();
				drawable.start();
				MediaManager.playSound(mList.get(position).getPath(), new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animView.setBackgroundResource(R.drawable.ad0);
					}
				});

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 会签 同意
		case R.id.approval_agree:
			mEditText.setText("同意");
			break;
		// 会签 不同意
		case R.id.approval_unagree:
			mEditText.setText("不同意");
			break;
		// 按钮 确认
		case R.id.textTitleRight2:
			// Takes the first selected candidate, e.g. flags [false,true] send ids[1] and
			// strings[1]. If none is selected, j ends equal to the size and the user is asked to
			// choose.
			if (rb_next_step.isChecked()) {
				int j;
				for (j = 0; j < booleans.size(); j++) {
					if (booleans.get(j)) {
						next_id = ids[j];
						next_name = strings[j];
						requestData("1");
						break;
					}
				}
				if (j >= booleans.size()) {
					Toast.makeText(this, "请选择下一步人员", Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (rb_end.isChecked()) {
				requestData("2");
			} else if (rb_next_back.isChecked()) {
				requestData("3");
			}
			break;
		case R.id.imageTitleBack:
			// Back returns RESULT_OK, while a successful submit returns RESULT_FIRST_USER, so the
			// caller can tell them apart.
			setResult(RESULT_OK);
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 提交审批
	 * 
	 * @param flag 1 转交下一步，2 结束流程，3 退回
	 */
	private void requestData(String flag) {
		// flag is "1" next step, "2" end, "3" back; fgid, sid, step and mdid come from the
		// ApplyForBean passed in the intent.
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("fgid", applyForBean.getFgid());
		params.addBodyParameter("sid", applyForBean.getSid());
		params.addBodyParameter("step", applyForBean.getStep());
		params.addBodyParameter("mdid", applyForBean.getId());
		params.addBodyParameter("curgid", split[1]);
		// Ending or returning sends empty next-handler fields; forwarding sends the chosen user,
		// the step id before the comma in split[0] and the chosen display name.
		if (flag.equals("2") || flag.equals("3")) {
			params.addBodyParameter("next_app", "");
			params.addBodyParameter("next_app_user", "");
			params.addBodyParameter("next_app_name", "");
		} else {
			params.addBodyParameter("next_app_user", next_id);
			params.addBodyParameter("next_app", split[0].split(",")[0]);
			params.addBodyParameter("next_app_name", next_name);
		}
		
		// Clips go up as file0, file1 and so on, and aud_time lists their seconds without the ”
		// mark, e.g. "4,12"; it is left out when there are no clips.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mList.size(); i++) {
			params.addBodyParameter("file"+i, new File(mList.get(i).getPath()));
			if (i == mList.size() - 1) {
				sb.append(mList.get(i).getTime().replace("”", ""));
			} else {
				sb.append(mList.get(i).getTime().replace("”", "") + ",");
			}
		}
		if(sb.length()>0){
			params.addBodyParameter("aud_time",sb.toString());
		}
		
		StringBuilder builder = new StringBuilder();
		// sms is three comma-separated 0/1 flags. With mNext visible the order is next, first,
		// all, e.g. "1,1,0"; with it gone the order is first, all, then a fixed 0, e.g. "1,0,0".
		if (mNext.getVisibility() == View.GONE) {
			if (mFirst.isChecked()) {
				builder.append("1,");
			} else {
				builder.append("0,");
			}
			if (mAll.isChecked()) {
				builder.append("1,");
			} else {
				builder.append("0,");
			}
			builder.append("0");
		} else {
			if (mNext.isChecked()) {
				builder.append("1,");
			} else {
				builder.append("0,");
			}
			if (mFirst.isChecked()) {
				builder.append("1,");
			} else {
				builder.append("0,");
			}
			if (mAll.isChecked()) {
				builder.append("1");
			} else {
				builder.append("0");
			}
		}
		params.addBodyParameter("sms", builder.toString());
		// The opinion is only sent when the box is not empty, and it is trimmed first.
		if (!TextUtils.isEmpty(mEditText.getText().toString())) {
			params.addBodyParameter("view", mEditText.getText().toString().trim());
		}
		service.executePostRequest("/gapp/gapp_auto/a/turn.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				dialog.showProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				LogUtil.e("Approval", data.result);
				dialog.closeProgressDialog();
				try {
					org.json.JSONObject obj = new org.json.JSONObject(data.result);
					String state = obj.getString("state");
					// On "ok" this screen and any open ApplyForCreateActivity are finished; any
					// other state or unparseable JSON shows a failure toast and keeps the screen
					// open.
					if (state.equals("ok")) {
						setResult(RESULT_FIRST_USER);

						AppManager.getAppManager().finishActivity(ApplyForCreateActivity.class);
						AppManager.getAppManager().finishActivity(ApprovalActivity.this);

					} else {
						Toast.makeText(ApprovalActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ApprovalActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.closeProgressDialog();
				Toast.makeText(ApprovalActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback pauses and resumes with the screen, and the player is released in
		// onDestroy.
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
