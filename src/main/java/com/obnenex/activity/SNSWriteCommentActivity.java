/*
 * Sends a comment on a post, or a reply to an existing comment, as a POST with flag "4". onCreate
 * reads the mode from the launching intent: flag 4 means a new comment whose target id comes from
 * "wid", and any other value means a reply built from the ReplyBean in "data". requestData posts
 * the text together with the ids chosen there. On state "ok" it returns RESULT_OK carrying the
 * caller's list position, so the caller can update that row.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.ReplyBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSWriteCommentActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private TextView mTitle,mSend;
	private EditText mInput;
	private ReplyBean mReplyBean;
	/**
	 * cid is the id of the post or comment being answered; tid is the user id being replied to,
	 * and it stays empty for a plain comment.
	 */
	private String tid,cid;
	/**
	 * Passed in by the caller and handed back unchanged on success so the caller knows which list
	 * row to refresh.
	 */
	private int position;
	private int flag;
	String sflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_write_comment);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mSend = (TextView) findViewById(R.id.textTitleRight);
		mSend.setText("发表");
		mInput = (EditText) findViewById(R.id.sns_write_comment);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		// Defaults to 1, so an intent without "flag" is treated as a reply and must then carry a
		// ReplyBean under "data".
		flag = getIntent().getIntExtra("flag", 1);
		position = getIntent().getIntExtra("position", 0);
		if(flag == 4){
			mTitle.setText("写评论");
			mInput.setHint("我也说一句...");
			cid = getIntent().getStringExtra("wid");
			tid = "";
		}else{
			mReplyBean = (ReplyBean) getIntent().getSerializableExtra("data");
			tid = mReplyBean.getUid();
			cid = mReplyBean.getCid();
			mTitle.setText("回复"+mReplyBean.getName());
			mInput.setHint("回复@"+mReplyBean.getName()+":");
		}
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when text has been typed; an empty box closes the screen
		// straight away.
		if(!mInput.getText().toString().equals("")){
			MyDialogTool.showCustomDialog(this, "是否退出编辑?", new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
				}
				
				@Override
				public void setOnCancelListener() {
				}
			});
		}else{
			AppManager.getAppManager().finishActivity(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every handled click, both for back and for send.
		CloseKeyBoard();
		switch (v.getId()) {
		case R.id.imageTitleBack:
			if(!mInput.getText().toString().equals("")){
				MyDialogTool.showCustomDialog(this, "是否退出编辑?", new MyDialogTool.DialogCallBack() {
					
					@Override
					public void setOnConfrimListener() {
						AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
					}
					
					@Override
					public void setOnCancelListener() {

					}
				});
			}else{
				AppManager.getAppManager().finishActivity(this);
			}
			break;
		case R.id.textTitleRight:
			// Only a completely empty string is refused; text made of spaces alone is still sent.
			if(mInput.getText().toString().equals("")){
				Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
			}else{
				requestData();
			}
			break;
		}
	}

	private void requestData() {
		BaseService service = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "4");
		// The same id goes out as both "wid" and "cid", and the stored "user_id" and "uid" are
		// sent as separate fields.
		params.addBodyParameter("wid", cid+"");
		params.addBodyParameter("cid", cid+"");
		params.addBodyParameter("user_id", Cfg.loadStr(getApplicationContext(), "user_id", null)+"");
		params.addBodyParameter("tid", tid+"");
		params.addBodyParameter("uid", Cfg.loadStr(getApplicationContext(), "uid", null)+"");
		params.addBodyParameter("message", mInput.getText().toString());
		service.executePostRequest("/app/web/wechat/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							LogUtil.e("snswrite", ":"+data.result);
							JSONObject obj = new JSONObject(data.result);
							String state = obj.getString("state");
							if(state.equals("ok")){
								Intent intent = new Intent();
								intent.putExtra("position", position);
								setResult(RESULT_OK, intent);
								AppManager.getAppManager().finishActivity(SNSWriteCommentActivity.this);
							}else{
								// The failure toast follows the mode chosen in onCreate: flag 4
								// reports a failed comment, any other flag a failed reply.
								if(flag == 4){
									Toast.makeText(SNSWriteCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(SNSWriteCommentActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SNSWriteCommentActivity.this, flag == 4 ? "评论失败" : "回复失败", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure shows the shared upload error and keeps the screen open,
						// so the text can be sent again.
						Toast.makeText(SNSWriteCommentActivity.this, R.string.err_msg_upload, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
}
