/*
 * Lets the user write a new note or edit an existing one, pick its background color, and post it
 * to the server when leaving. onCreate wires the views, loads the intent data and attaches
 * listeners, in that order. The chosen color is kept in cid as its index in mColors: it starts
 * random and is replaced by an edited note's own color. Both the back key and the title back icon
 * go through SaveData, which either finishes at once or uploads, and after an upload the activity
 * is finished from the callback.
 */
package com.obnenex.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.NoteBean;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteNewActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditText;
	private ImageView mBack;
	private TextView mTitleTV;
	private TextView mColorTV;

	private String flag;
	private NoteBean bean;
	/**
	 * Six background colors. A note's color is stored and sent as its decimal index in this array,
	 * so the only usable values are 0 to 5.
	 */
	private String[] mColors = { "#fad6d8", "#b2dffe", "#b2f2b4", "#f9f293",
			"#f57474", "#d7dcdd" };
	/**
	 * Color index sent with the upload, kept in step with the background shown on the edit field.
	 */
	private String cid = "0";
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ImageView colorIv1, colorIv2, colorIv3, colorIv4, colorIv5, colorIv6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_note);
		// ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		mContext = this;
		mEditText = (EditText) findViewById(R.id.newnote_edit);
		mBack = (ImageView) findViewById(R.id.imageTitleBack);
		mTitleTV = (TextView) findViewById(R.id.textTitleName);
		mColorTV = (TextView) findViewById(R.id.textTitleRight);

		// A new note starts with a random color: nextInt(6) yields 0 to 5, so 3, for example,
		// selects "#f9f293" and the switch sets cid to "3".
		Random random = new Random();
		int move = random.nextInt(6);
		mEditText.setBackgroundColor(Color.parseColor(mColors[move]));
		switch (move) {
		case 0:
			cid = "0";
			break;
		case 1:
			cid = "1";
			break;
		case 2:
			cid = "2";
			break;
		case 3:
			cid = "3";
			break;
		case 4:
			cid = "4";
			break;
		case 5:
			cid = "5";
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		// "3" means editing the note passed as "data". SaveData treats "2" as a new note, and with
		// any other value it just finishes without uploading.
		flag = getIntent().getStringExtra("flag");
		if (flag.equals("3")) {
			bean = (NoteBean) getIntent().getSerializableExtra("data");
			mEditText.setText(bean.getMessage());
			// The stored color string is parsed as an mColors index and replaces the random color
			// chosen in initView.
			mEditText.setBackgroundColor(Color.parseColor(mColors[Integer
					.parseInt(bean.getColor())]));
			// Moves the cursor to the end of the loaded text so typing continues after it.
			CharSequence charSequence = mEditText.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			cid = bean.getColor();
		}
		mTitleTV.setText(DateUtils.getNowDate("yyyy年MM月dd日"));
		mColorTV.setBackgroundResource(R.drawable.btn_color);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mColorTV.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity directly; SaveData
		// decides whether to finish now or after the upload.
		SaveData();
	}

	@Override
	public void onClick(View v) {
		// One listener serves the title bar views and the six swatches inside the popup, told
		// apart by view id.
		switch (v.getId()) {
		case R.id.imageTitleBack:
			SaveData();
			break;
		case R.id.textTitleRight:
			// The popup and its swatch fields are rebuilt on every tap. Swatch clicks come only
			// from the latest popup, so mPopupWindow is already set when they arrive.
			View view = View.inflate(this, R.layout.pop_color, null);
			colorIv1 = (ImageView) view.findViewById(R.id.color_iv1);
			colorIv2 = (ImageView) view.findViewById(R.id.color_iv2);
			colorIv3 = (ImageView) view.findViewById(R.id.color_iv3);
			colorIv4 = (ImageView) view.findViewById(R.id.color_iv4);
			colorIv5 = (ImageView) view.findViewById(R.id.color_iv5);
			colorIv6 = (ImageView) view.findViewById(R.id.color_iv6);

			colorIv1.setOnClickListener(this);
			colorIv2.setOnClickListener(this);
			colorIv3.setOnClickListener(this);
			colorIv4.setOnClickListener(this);
			colorIv5.setOnClickListener(this);
			colorIv6.setOnClickListener(this);

			mPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Shown 50 pixels below the color button.
			mPopupWindow.showAsDropDown(findViewById(R.id.textTitleRight), 0,
					50);

			break;
		case R.id.color_iv1:
			// Each swatch sets the background and cid to the same index, then closes the popup.
			mEditText.setBackgroundColor(Color.parseColor(mColors[0]));
			cid = "0";
			mPopupWindow.dismiss();
			break;
		case R.id.color_iv2:
			mEditText.setBackgroundColor(Color.parseColor(mColors[1]));
			cid = "1";
			mPopupWindow.dismiss();
			break;
		case R.id.color_iv3:
			mEditText.setBackgroundColor(Color.parseColor(mColors[2]));
			cid = "2";
			mPopupWindow.dismiss();
			break;
		case R.id.color_iv4:
			mEditText.setBackgroundColor(Color.parseColor(mColors[3]));
			cid = "3";
			mPopupWindow.dismiss();
			break;
		case R.id.color_iv5:
			mEditText.setBackgroundColor(Color.parseColor(mColors[4]));
			cid = "4";
			mPopupWindow.dismiss();
			break;
		case R.id.color_iv6:
			mEditText.setBackgroundColor(Color.parseColor(mColors[5]));
			cid = "5";
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存用户编辑
	 */
	private void SaveData() {
		CloseKeyBoard();
		// Empty text finishes without uploading, for both new and edited notes.
		if (mEditText.getText().toString().equals("")) {
			AppManager.getAppManager().finishActivity(this);
		} else if (flag.equals("2")) {
			upLoadData(mEditText.getText().toString(), "");
		} else if (flag.equals("3")) {
			// An edited note is uploaded only when its text changed, so a color change alone is
			// not sent.
			if (!mEditText.getText().toString().equals(bean.getMessage())) {
				upLoadData(mEditText.getText().toString(), bean.getNid());
			}else {
				AppManager.getAppManager().finishActivity(this);
			}
		} else {
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * 上传数据
	 * 
	 * @param text
	 * @param nid
	 */
	private void upLoadData(String text, String nid) {
		BaseService service = new BaseService(mContext);
		RequestParams params = new RequestParams();
		// nid is empty for a new note and holds the note's id for an edit; flag tells the server
		// which case applies.
		params.addBodyParameter("nid", nid);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("message", text);
		params.addBodyParameter("color", cid);
		params.addBodyParameter("uid", Cfg.loadStr(this, "uid", null));
		service.executePostRequest("/app/web/note/a/data.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							dialog.closeProgressDialog();
							JSONObject jObject = new JSONObject(data.result);
							// On "ok" the field is cleared and on any other state a failure toast
							// appears, but the activity finishes in both cases.
							if (jObject.getString("state").equals("ok")) {
								Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
								mEditText.setText("");
							} else {
								Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
							}
							AppManager.getAppManager().finishActivity(
									NoteNewActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the activity stays open with the text intact, so
						// leaving again retries the upload.
						dialog.closeProgressDialog();
						Toast.makeText(mContext, R.string.err_msg_upload, Toast.LENGTH_SHORT)
									.show();
					}
				});
	}

}
