/*
 * Shows a contact card for the user whose id arrives in the intent extra "uid". It compares that
 * id with the logged-in id stored under "uid" to choose the title and which action bars appear.
 * onCreate binds views, wires listeners and then calls submit, which posts to the person-data
 * endpoint and fills every field from the parsed UserBean held in tdUserBean. The click handlers
 * all read that shared tdUserBean, so before the response arrives they see an empty bean. From the
 * card the user can open chat, write mail, dial or text, view the avatar or QR card, and save the
 * contact to the device address book.
 */
package com.obnenex.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.RongCloudEvent;
import com.obnenex.bean.UserBean;
import com.obnenex.japp.QRShowActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ContactsTool;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.MyProgressDialog;
import com.obnenex.view.activity.ImageActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyCardActivity extends BaseActivity implements View.OnClickListener{

	private TextView ziwei,my_back,tv_main ,mtv_email,mtv_sns,mtv_phone,bumen,tv_baocun2; 
	private EditText phone,dainhua,email,sex,birthday,nikname,name,bbs,time;
	/**
	 * Extra passed in by the caller, default 0. When it is 1, the save button is hidden on one's
	 * own card and tap-to-call is enabled on another person's phone fields.
	 */
	private int iflag;
	/**
	 * Starts empty and is replaced wholesale by the parsed server response in submit; every dial,
	 * mail, QR and save action reads it at tap time.
	 */
	private UserBean tdUserBean;
	private Conversation.ConversationType mConversationType;
	private CircleImageView act_my_icon;
	private ContactsTool tool;
	private MyProgressDialog dialog;
	/**
	 * tuid is the id of the card being shown and mName the display name passed by the caller,
	 * which may be empty.
	 */
	private String tuid,mName;
	private LinearLayout linearLayout;
	private EditText et_dainhua;
	private List<UserBean> userBeanPeo;
	private UserBean bean;
	/**
	 * Logged-in user's id from Cfg, compared with tuid to tell one's own card from someone else's.
	 */
	private String uid;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				dialog.closeProgressDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycard);
		tuid = getIntent().getStringExtra("uid");
		mName = getIntent().getStringExtra("name");
		iflag = getIntent().getIntExtra("iflag", 0);
		tdUserBean=new UserBean();
		int type = getIntent().getIntExtra("conversationType", 0);
		// A missing extra yields 0, which is passed as is to setValue.
		mConversationType = Conversation.ConversationType.setValue(type);
		tool=new ContactsTool();
		initViews();
		uid = Cfg.loadStr(MyCardActivity.this, "uid", null);
		name.setText(getIntent().getStringExtra("name"));
		setListener();
		// All three branches call NoEdit, so the card is read-only in every case. They differ only
		// in the title text and in which of the bottom bar and save button are visible.
		if(uid.equals(tuid)&&iflag==1)
		{
			tv_main.setText("我的名片");
			linearLayout.setVisibility(View.GONE);
			tv_baocun2.setVisibility(View.GONE);
			NoEdit();
		}
		else if(uid.equals(tuid))
		{
			tv_main.setText("我的名片");
			linearLayout.setVisibility(View.GONE);
			tv_baocun2.setVisibility(View.VISIBLE);
			NoEdit();
		}
		else
		{
			tv_main.setText(mName+"的名片");
			linearLayout.setVisibility(View.VISIBLE);
			tv_baocun2.setVisibility(View.VISIBLE);
			NoEdit();
		}
		// Runs after setListener so the listeners exist before data arrives; the request then
		// fills the fields asynchronously.
		submit();

	}
	

	

	private void setListener() {
		birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOnlyDatedialog(birthday);
			}
		});
		// Tap-to-text/call on the two number fields is wired only for another person's card opened
		// with iflag 1. The callbacks read tdUserBean when tapped, so they do nothing until the
		// response has set a number.
		if(!uid.equals(tuid)&&iflag==1)
		{
			et_dainhua.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!TextUtils.isEmpty(tdUserBean.getTel()))
					{
						MyDialogMenu(tdUserBean.getTel());
					}			
				}
			});
			phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!TextUtils.isEmpty(tdUserBean.getPhone()))
					{
						MyDialogMenu(tdUserBean.getPhone());
					}				
				}
			});
		}
		
		my_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mtv_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToEmail();
			}
		});
		mtv_sns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If a conversation with tuid is already queued, the activity stack is popped to
				// return to it. Otherwise a chat opens whose target id is the stored "user_token"
				// value with tuid appended.
				if (RongCloudEvent.getInstance().containsInQue(mConversationType, tuid)) {
					AppManager.getAppManager().finishActivity();
				}else{
					RongIM.getInstance().startPrivateChat(MyCardActivity.this, Cfg.loadStr(MyCardActivity.this, "user_token", "")+tuid, mName);
				}
			}
		});
		mtv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation shows the number, and only on confirm is ACTION_CALL started,
				// which dials directly rather than opening the dialer.
				if(!TextUtils.isEmpty(tdUserBean.getPhone()))
				{
					MyDialogTool.showCustomDialog(MyCardActivity.this, tdUserBean.getPhone(), new MyDialogTool.DialogCallBack() {
						@Override
						public void setOnConfrimListener() {
							Intent serviceintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tdUserBean.getPhone()));
							startActivity(serviceintent);
						}
						@Override
						public void setOnCancelListener() {
							ShowToast("您取消拨打此电话！");
						}
					});
				}		
			}
		});
		act_my_icon.setOnClickListener(this);
		tv_baocun2.setOnClickListener(this);
		// These three views are routed through the activity's own onClick switch.
		findViewById(R.id.iv_mycard_qrcode).setOnClickListener(this);
	}

	/***
	 * 创建日期选择对话框，选中的日期以 年-月-日 写入给定输入框
	 */
	public DatePickerDialog showOnlyDatedialog(final EditText birthdayView) {
		// The dialog opens on today's date; onDateSet overwrites this same Calendar with the
		// picked values.
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateAndTime.setTimeInMillis(dateAndTime
						.getTimeInMillis());
				dateAndTime.get(Calendar.DAY_OF_WEEK);
				// monthOfYear is zero-based, hence the +1: picking the first day of January writes
				// year-1-1, with no zero padding.
				birthdayView.setText(new StringBuilder().append(year)
						.append("-").append((monthOfYear + 1))
						.append("-").append(dayOfMonth));
			}
		};
		DatePickerDialog dateAndTimeDialog = new DatePickerDialog(
				MyCardActivity.this, dateSetListener,
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH));
		dateAndTimeDialog.show();
		// The dialog is already shown; the returned instance lets a caller dismiss it.
		return dateAndTimeDialog;
	}
	
	
	 @SuppressLint("CutPasteId")
	private void initViews() {
		 
		//添加电话的弹出dialog 
		 et_dainhua = (EditText) findViewById(R.id.et_dainhua);
		 
		 bbs=(EditText) findViewById(R.id.et_perSignature);
		act_my_icon=(CircleImageView) findViewById(R.id.act_my_icon);
		 
		 my_back=(TextView) findViewById(R.id.my_back);
		 dialog = new MyProgressDialog(this, getString(R.string.loading));

		 phone=(EditText) findViewById(R.id.et_phone);
		 
		 // dainhua and et_dainhua look up the same view id, so both fields refer to one widget.
		 dainhua=(EditText) findViewById(R.id.et_dainhua);
		 
		 email=(EditText) findViewById(R.id.et_youxiang);
		 
		 tv_baocun2=(TextView) findViewById(R.id.tv_baocun2);
		 
		 sex=(EditText) findViewById(R.id.et_xingbie);
		 
		 birthday=(EditText) findViewById(R.id.et_shengri);
		 
		 nikname=(EditText) findViewById(R.id.et_nicheng);
		 
		 name=(EditText) findViewById(R.id.my_username);
		 
		 
		 bumen=(TextView) findViewById(R.id.tv_bumen1);
		 ziwei=(TextView) findViewById(R.id.tv_zhiwei1);
		 
		 mtv_email=(TextView) findViewById(R.id.mtv_email);
		 mtv_sns=(TextView) findViewById(R.id.mtv_sns);
		 mtv_phone=(TextView) findViewById(R.id.mtv_phone);
		 
		 linearLayout=(LinearLayout) findViewById(R.id.linear_Bottom);
		 
		 tv_main=(TextView) findViewById(R.id.tv_main);
		 
		 time=(EditText) findViewById(R.id.et_login_time);
		 
		 // The last-login field is made non-focusable here, independent of NoEdit.
		 time.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_baocun2:
			setdialog();
			break;
		case R.id.act_my_icon:
				Intent intent=new Intent();
				intent.putExtra("picurl", tdUserBean.getImg());
				intent.setClass(MyCardActivity.this, ImageActivity.class);
				startActivity(intent);
			break;
		case R.id.iv_mycard_qrcode: // 二维码名片
			// Flag 10 and the whole bean are handed to the QR screen.
			startActivity(new Intent(this, QRShowActivity.class).putExtra("flag", 10).putExtra("contactData", tdUserBean));
			break;
		case R.id.mtv_sns:
			if (RongCloudEvent.getInstance().containsInQue(mConversationType, uid)) {
				AppManager.getAppManager().finishActivity(MyCardActivity.this);
			}else{
				RongIM.getInstance().startPrivateChat(MyCardActivity.this, uid, mName);
			}
			break;
		// Both ids reach ToEmail through case fall-through.
		case R.id.mtv_email:
		case R.id.iv_contact_info_smail:
			ToEmail();
			break;
		case R.id.mtv_phone:
			if(!bean.getPhone().isEmpty()){
				MyDialog(bean.getPhone());
			}
			break;
		case R.id.tv_contact_info_phone:
			if(!bean.getPhone().isEmpty()){
				MyDialogMenu(bean.getPhone());
			}
			break;
		case R.id.tv_contact_info_wphone:
			if(!bean.getTel_work().isEmpty()){
				MyDialogMenu(bean.getTel_work());
			}
			break;
		default:
			break;
		}
	}

	public void submit() {
		BaseService service=new BaseService(this);
		RequestParams params=new RequestParams();
		// The target user is passed as tuid to executePostRequest, alongside flag 1 in the body.
		params.addBodyParameter("flag","1");
		service.executePostRequest("/app/web/person/data.php", params, tuid,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("mwq", "----"+arg0.result);
						try {
							// Parsing first with org.json makes a malformed body throw into the
							// catch before fastjson maps it onto UserBean.
							JSONObject checknewjson=new JSONObject(arg0.result);
							tdUserBean=JSON.parseObject(checknewjson.toString(), UserBean.class);
							if(!TextUtils.isEmpty(tdUserBean.getBbs())){
								bbs.setText(tdUserBean.getBbs());
							}
							bumen.setText(tdUserBean.getDept());
							 ziwei.setText(tdUserBean.getPriv());
							 dainhua.setText(tdUserBean.getTel());
							 email.setText(tdUserBean.getEmail());
							 birthday.setText(tdUserBean.getBirthday());
							 name.setText(tdUserBean.getName());
							 nikname.setText(tdUserBean.getNick_name());
							 phone.setText(tdUserBean.getPhone());
							 time.setText(tdUserBean.getLast_time());
							// Sex code "0" shows 男 and any other value shows 女. A null sex throws,
							// which the catch swallows, skipping the avatar load and the cached
							// fields below.
							if (tdUserBean.getSex().equals("0")) {
								sex.setText("男");
							} else {
								sex.setText("女");
							}
							UtilsTool.imageload(getApplicationContext(), act_my_icon, tdUserBean.getImg());
							// These Cfg keys are written from whichever card is shown, own or not,
							// overwriting earlier values.
							Cfg.saveStr(getApplicationContext(), "name", tdUserBean.getName());
							Cfg.saveStr(getApplicationContext(), "sex", tdUserBean.getSex());
							Cfg.saveStr(getApplicationContext(), "dainhua", tdUserBean.getTel());
							Cfg.saveStr(getApplicationContext(), "email", tdUserBean.getEmail());
							Cfg.saveStr(getApplicationContext(), "bumen", tdUserBean.getDept());
							Cfg.saveStr(getApplicationContext(), "ziwei", tdUserBean.getPriv());
							Cfg.saveStr(getApplicationContext(), "birthday", tdUserBean.getBirthday());
							Cfg.saveStr(getApplicationContext(), "bbs", tdUserBean.getBbs());
							Cfg.saveStr(getApplicationContext(), "last_time", tdUserBean.getLast_time());
							// When the caller passed no name, the title is rebuilt from the
							// response's name field and the bottom bar is shown.
							if(!uid.equals(tuid)&&TextUtils.isEmpty(mName))
							{
								tv_main.setText(checknewjson.getString("name")+"的名片");
								linearLayout.setVisibility(View.VISIBLE);
								 NoEdit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Closed even when parsing fails; onFailure only shows a toast.
						dialog.closeProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MyCardActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}

				});
	}


	  /**
	   * Returns null when the Uri cannot be opened, and BitmapFactory also returns null for
	   * undecodable data. The stream is closed in finally on every path.
	   */
	  public static Bitmap decodeUriAsBitmap(Context context, Uri uri){
	        Bitmap bitmap = null;
	        InputStream in = null;
	        try {
	            in = context.getContentResolver().openInputStream(uri);
	            bitmap = BitmapFactory.decodeStream(in);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            return null;
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return bitmap;
	    }
	
		/**
		 * The dialog offers SMS via an smsto: Uri or a direct call via tel:; cancel does nothing.
		 */
		private void MyDialogMenu(final String phone){
			MyDialogTool.showCustomDialog(this, true, new MyDialogTool.MyDialogCallBack() {
				
				@Override
				public void setOnSmsListener() {
					Intent shoujiintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone));
					MyCardActivity.this.startActivity(shoujiintent);
				}
				
				@Override
				public void setOnPhoneListener() {
					Intent serviceintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					MyCardActivity.this.startActivity(serviceintent);
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
		}
		private void MyDialog(final String phone){
			String sendfailed = getString(R.string.contact_text_tip);
			// A one-item list; tapping it, whatever the position, dials the number.
			String[] items = {phone};
			MyDialogTool.showCustomDialog(this,sendfailed, items, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					Intent serviceintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					MyCardActivity.this.startActivity(serviceintent);
				}
			});
		}
		
		 public void setdialog() {
				// Only on confirm does addContact run; cancel leaves the address book untouched.
				MyDialogTool.showCustomDialog(MyCardActivity.this, "是否添加至本地通讯录？", new MyDialogTool.DialogCallBack() {
					@Override
					public void setOnConfrimListener() {
						addContact();
					}
					@Override
					public void setOnCancelListener() {
					}
				});
				
			}
			public void addContact() {
				act_my_icon.setDrawingCacheEnabled(true);
				// createBitmap copies the cached drawing so the snapshot stays valid after the
				// cache is disabled below.
				final Bitmap bitmap = Bitmap.createBitmap(act_my_icon.getDrawingCache());
				Runnable runnable = new Runnable() {
					public void run() {
						Message message = new Message();
						message.what = 101;
						// Any exception from the save is caught, so message 101 is still sent and
						// the progress dialog closes.
						try {
							tool.saveContactSafe(tdUserBean, MyCardActivity.this,bitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(message);
					}
				};
				act_my_icon.setDrawingCacheEnabled(false);
				// post queues the save on the handler's thread, to run after the current click
				// event finishes.
				handler.post(runnable);
			}
		private void ToEmail() {
			// The list is reused between calls and cleared first, so it always carries exactly the
			// current card's bean.
			if(userBeanPeo!=null && userBeanPeo.size()>0){
				userBeanPeo.clear();
			}
			if(userBeanPeo==null){
				userBeanPeo=new ArrayList<UserBean>();
			}
			userBeanPeo.add(tdUserBean);
			Intent mIntent = new Intent(this, EmailWriteActivity.class);
			mIntent.putExtra("user1",(Serializable) userBeanPeo);
			// The single-entry list under user1 and the value 11 under chooseintent are what
			// EmailWriteActivity is handed.
			mIntent.putExtra("chooseintent", 11);
			startActivity(mIntent);
		}
		private void NoEdit() {
			// setFocusable(false) stops keyboard entry, while click listeners such as the birthday
			// picker still fire.
			phone.setFocusable(false);
			dainhua.setFocusable(false);
			name.setFocusable(false);
			email.setFocusable(false);
			sex.setFocusable(false);
			birthday.setFocusable(false);
			nikname.setFocusable(false);
			bbs.setFocusable(false);
			time.setFocusable(false);
			act_my_icon.setFocusable(false);
		}
}
