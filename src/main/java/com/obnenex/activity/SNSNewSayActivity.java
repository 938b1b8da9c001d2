/*
 * Lets the user compose a new post of up to 300 characters with up to nine images, mentioned users
 * and a topic tag, then uploads it as one multipart POST. initView and setListener wire the views,
 * and setData creates the shared mList of image paths that SendAdapter displays in the grid. The
 * three toolbar icons start picker activities for results, and onActivityResult merges what they
 * return into mList or the text box. Publishing checks the text and images, then upLoadingData
 * turns each path into a file part. The activity finishes with RESULT_OK only when the server
 * answers with state "ok".
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.adapter.SendAdapter;
import com.obnenex.bean.UserBean;
import com.obnenex.internface.MySendItemClick;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.MyDialogTool;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SNSNewSayActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private GridView mGridView;
	private EditText mInput;
	private TextView mNum, mTitleTv,mRelease;
	private SendAdapter adapter;
	private ImageView iv_update,iv_pic,iv_topic;
	private ArrayList<String> mList;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsay);
		initView();
		setListener();
		setData();
		mNum.setText("0/300");
	}

	/**
	 * mContext and mList are first assigned here, after initView and setListener have run, so the
	 * click and back handlers rely on onCreate having finished.
	 */
	private void setData() {
		mContext = this;
		mList = new ArrayList<String>();
		// The adapter shares mList with this activity; the delete callback only refreshes the
		// grid, which implies the adapter removes the entry from the shared list itself.
		adapter = new SendAdapter(this,mList,new MySendItemClick() {
			public void DelitemClick() {
				adapter.notifyDataSetChanged();
			}
		});
		mGridView.setAdapter(adapter);
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.textTitleName);
		mTitleTv.setText("新建动态");
		mRelease = (TextView) findViewById(R.id.textTitleRight);
		mRelease.setText("发表");
		mNum = (TextView) findViewById(R.id.newsay_num);
		mGridView = (GridView) findViewById(R.id.newsay_gv);
		mInput = (EditText) findViewById(R.id.newsay_input);
		iv_update = (ImageView) findViewById(R.id.iv_update);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_topic = (ImageView) findViewById(R.id.iv_topic);
		iv_update.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_topic.setOnClickListener(this);
	}

	private void setListener() {
		mRelease.setOnClickListener(this);
		mInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Above 300 characters the counter turns red and shows the overflow as a
				// negative number, e.g. 305 characters shows "-5".
				if (s.length() > 300) {
					mNum.setTextColor(Color.RED);
					mNum.setText("-" + (s.length() - 300));
					ShowToast("只能发送300字!");
				} else {
					mNum.setTextColor(Color.BLACK);
					mNum.setText(s.length() + "/" + 300);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
	}

	/** 获取选中的图片和UserBean */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5 with RESULT_OK returns a map of picked images, and only its values (paths) are
		// appended. Result code 5 on request 5 instead carries one "path". Request 10 with result
		// 6 carries the users to mention, request 11 with result 3 the topic ("#name#").
		if (resultCode == RESULT_OK && requestCode == 5) {
			map = (HashMap<String, String>) data.getSerializableExtra("image_map");
			for(String s : map.values()){
				mList.add(s);
			}
			adapter.notifyDataSetChanged();
			return;
		}else if(resultCode == 5 && requestCode == 5){
			String path = data.getStringExtra("path");
			mList.add(path);
			adapter.notifyDataSetChanged();
		}else if(resultCode == 6 && requestCode == 10){
			StringBuffer topic = new StringBuffer();
			// Builds one "@name" run from all returned users, e.g. users Li and Wang give
			// "@Li@Wang". The run is appended only when that exact sequence is not already in the
			// text, so picking the same users twice does not add them again.
			List<UserBean> userBeans = (List<UserBean>)data.getSerializableExtra("user");
			for(int i=0;i<userBeans.size();i++){
				topic.append("@"+userBeans.get(i).getName().toString());
			}
			if(!mInput.getText().toString().contains(topic)){
				mInput.setText(mInput.getText().toString()+topic.toString());
			}
			return;
		}else if(resultCode == 3 && requestCode == 11){
			// append keeps the existing text and places the topic at the end of the input.
			mInput.append(data.getStringExtra("topic_name"));
		}
		
	}

	@Override
	public void onBackPressed() {
		// Leaves at once when nothing has been typed or picked; otherwise the confirm dialog
		// decides, and cancelling keeps the draft.
		if (mInput.length() == 0 && mList.size() == 0) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().finishActivity(SNSNewSayActivity.this);
						}

						@Override
						public void setOnCancelListener() {
						}
					});
		}
	}

	@Override
	public void back(View view) {
		CloseKeyBoard();
		if (mInput.length() == 0 && mList.size() == 0) {
			AppManager.getAppManager().finishActivity(this);
		} else {
			MyDialogTool.showCustomDialog(mContext, "是否退出编辑?",
					new MyDialogTool.DialogCallBack() {

						@Override
						public void setOnConfrimListener() {
							AppManager.getAppManager().finishActivity(SNSNewSayActivity.this);
						}

						@Override
						public void setOnCancelListener() {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_update:
			// Passes the number of free image slots out of nine through a static field before
			// opening the picker, e.g. with 4 images already chosen the value is 5.
			BitmapBucket.max = 9-mList.size();
			Intent intent = new Intent(mContext,ImageGridActivity.class);
			startActivityForResult(intent,5);
			break;
		case R.id.iv_pic:
			Intent intentperson = new Intent(mContext,ChoosePeoActivity.class);
			// The same request code also goes in as an extra, and onActivityResult only handles
			// this picker when it answers with result code 6.
			intentperson.putExtra("request", 10);
			startActivityForResult(intentperson,10);
			break;
		case R.id.iv_topic:
			startActivityForResult(new Intent(mContext,TopicListActivity.class),11);
			break;
		case R.id.textTitleRight:
			CloseKeyBoard();
			// A post needs text or at least one image; text over 300 characters is refused here
			// even though the counter lets it be typed.
			if (mInput.length() == 0 && mList.size() == 0) {
				ShowToast("说点什么吧");
			} else {
				if (mInput.length() > 300) {
					ShowToast("最多只能300字");
					return;
				}
				upLoadingData();
			}

			break;
		}
	}

	// 上传发表
	private void upLoadingData() {
		// Builds a multipart form holding the stored user id, flag "3" and the text, then one part
		// per readable image.
		dialog.showProgressDialog();
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",
				Cfg.loadStr(getApplicationContext(), "user_id", null));
		params.addBodyParameter("flag", "3");
		params.addBodyParameter("message", mInput.getText().toString());
		for (int i = 0; i < mList.size(); i++) {
			// Each picked path is decoded again, saved as a new file and attached under "file"
			// plus its list index. An image that fails to decode is skipped without shifting the
			// others, so the parts can be file0 and file2.
			Bitmap bitmap = ImageTools.getimage(mList.get(i));
			if (bitmap != null) {
				String path = ImageTools.saveBitmapToSDcard(mContext, bitmap);
				params.addBodyParameter("file" + i, new File(path));
			}
		}

		service.executePostRequest("/app/web/wechat/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							JSONObject obj = new JSONObject(data.result);
							String state = obj.getString("state");
							// Only the exact state "ok" counts as success; any other state string
							// is handed to erralert, and the dialog stays open for further edits.
							if (state.equals("ok")) {
								ShowToast("发表成功");
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								AppManager.getAppManager().finishActivity(SNSNewSayActivity.this);
							} else {
								erralert(state);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast(getString(R.string.err_msg_upload));
						}
						// Runs after both the success path and a JSON parse failure, so the
						// progress dialog is closed either way.
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.closeProgressDialog();
						ShowToast(getString(R.string.err_msg_upload));
					}
				});
	}

}
