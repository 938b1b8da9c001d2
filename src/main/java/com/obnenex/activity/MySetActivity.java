/*
 * Settings screen that offers account actions and shows how much space two cache folders use.
 * onCreate binds the views, shows a stored role string, then starts a worker thread whose size
 * text reaches the label through mHandler. Every click goes through one onClick switch. Clearing
 * the cache deletes the entries in both folders and measures them again. Logging out posts a
 * logout request, clears the stored login state and the cache, opens the login screen and finishes
 * every tracked activity.
 */
package com.obnenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnenex.BaseActivity;
import com.obnenex.LoginActivity;
import com.obnenex.R;
import com.obnenex.utils.ACache;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;
import com.obnenex.utils.LogUtil;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

public class MySetActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private TextView aboutus,changepw, exitLogin,moreseting_card,setinvite;
	private TextView mTitle,howtouse;
	private LinearLayout mCleanCache_ll;
	private TextView mCleanCache_tv;
	/**
	 * Created on the main thread, so its handleMessage runs there and can update the label for the
	 * worker thread; it casts msg.obj to String.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data=(String) msg.obj;
			mCleanCache_tv.setText(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myset);
		initView();
		initData();
		// Shows the stored "getPriv" value after the label, or nothing after it when that key was
		// never saved.
		moreseting_card.setText("您当前的身份是:  "+Cfg.loadStr(this, "getPriv", ""));
		updateWeather();
	}

	// 在后台线程计算缓存大小并刷新显示
	private void updateWeather() {
		new Thread(new Runnable() {
		@Override
		public void run() {
			// This first message carries no obj, so handleMessage sets the label from a null value
			// before the measured size arrives in the second message.
			mHandler.sendEmptyMessage(0);
			Message msg=new Message();
			 // The size is measured here, off the main thread, because it checks the length of
			 // every entry in both folders.
			 String  data =getCacheSize();
			msg.obj=data;
			mHandler.sendMessage(msg);
		}
		}).start();
	}

	private void initData() {
	}

	private void initView() {
		moreseting_card=(TextView) findViewById(R.id.moreseting_card);
		mTitle = (TextView) findViewById(R.id.textTitleName);
		mTitle.setText("更多设置");
		back = (ImageView) findViewById(R.id.imageTitleBack);
		exitLogin = (TextView) findViewById(R.id.act_exit_login);
		aboutus =(TextView) findViewById(R.id.aboutus);
		changepw =(TextView) findViewById(R.id.changepw);
		howtouse =(TextView)findViewById(R.id.howtouse);
		setinvite = (TextView) findViewById(R.id.setinvite);
		// The invite switch is an admin's setting, shown as FrameFragment shows its invite footer.
		if (Cfg.loadStr(this, "is_p", "").equals("1")) {
			setinvite.setVisibility(View.VISIBLE);
		}
		mCleanCache_ll = (LinearLayout) findViewById(R.id.moreseting_cleancache_ll);
		mCleanCache_tv = (TextView) findViewById(R.id.moreseting_cleancache_tv);	
		howtouse.setOnClickListener(this);
		back.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		changepw.setOnClickListener(this);
		mCleanCache_ll.setOnClickListener(this);
		setinvite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreseting_cleancache_ll:
			MyDialogTool.showCustomDialog(this,"是否确定清除缓存?",new MyDialogTool.DialogCallBack() {
				
				@Override
				public void setOnConfrimListener() {
					// dialog is not declared in this class; deleteFile closes it, so it has to be
					// assigned before that call.
					dialog = new MyProgressDialog(MySetActivity.this,"清除缓存中...");
					dialog.showProgressDialog();
					deleteFile();
					// After deletion the size is measured again synchronously on the main thread,
					// so the label normally drops to the size of whatever could not be deleted.
					mCleanCache_tv.setText(getCacheSize());
					
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
			break;
		case R.id.changepw:
			Intent intent2 = new Intent(MySetActivity.this,MoreChangePWActivity.class);
			startActivity(intent2);
			break;
			case R.id.howtouse:
				Intent intent3 = new Intent(MySetActivity.this,MoreCompWebActivity.class);
				startActivity(intent3);
				break;
		case R.id.setinvite:
			startActivity(new Intent(MySetActivity.this, SetInviteActivity.class));
			break;
		case R.id.aboutus:
			Intent intent = new Intent(MySetActivity.this, MoreAboutWeActivity.class);
			startActivity(intent);
			break;
		case R.id.act_exit_login:
			MyDialogTool.showCustomDialog(this,"你真的要走了吗？工作愉快", new MyDialogTool.DialogCallBack() {
				@Override
				public void setOnConfrimListener() {
					// The logout request runs asynchronously, and the local state below is cleared
					// without waiting for its result.
					getJson();//调用接口注销了
					Cfg.saveBool(getApplicationContext(), "login", false);
					Cfg.deleteStr(getApplicationContext(), "password");
					ACache.get(getApplicationContext()).clear();
					startActivity(new Intent(MySetActivity.this,LoginActivity.class));
					// The login activity is started before every tracked activity is finished, so
					// the user lands on the login screen.
					AppManager.getAppManager().finishAllActivity();
					ACache.get(getApplicationContext()).clear();
				}
				
				@Override
				public void setOnCancelListener() {
					
				}
			});
			break;
			
		case R.id.imageTitleBack:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	public void deleteFile() {
		// Deletes only the direct entries of the bitmap cache folder and of the Voice folder under
		// Info.PATH; File.delete returns false, without throwing, for a subfolder that still holds
		// files.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File destDir = new File(getDiskCacheDir(MySetActivity.this));
			if (destDir.exists()&&destDir.isDirectory()) {
			    String [] target=destDir.list();   //获取这个路径下所有的文件及文件夹名称放在数组中     
			    for(String path: target){
				File file= new File(getDiskCacheDir(MySetActivity.this)+File.separator+path);
				file.delete();
			    }
			}
			File destDir1 = new File(Info.PATH + File.separator + "Voice");
			if (destDir1.exists()&&destDir1.isDirectory()) {
			    String [] target=destDir1.list();   //获取这个路径下所有的文件及文件夹名称放在数组中     
			    for(String path: target){
				File file= new File(Info.PATH + File.separator + "Voice" + File.separator + path);
				file.delete();
			    }
			}	
			dialog.closeProgressDialog();
		}
			
	}

	/** 获取文件夹大小 单位M
	 */
	public String getCacheSize(){
		double size = 0;
		// Example: 3,670,016 bytes gives 3670016/1024/1024 = 3.5, formatted as "3.50M"; missing
		// folders or unmounted storage give "0.00M".
		DecimalFormat df  =  new java.text.DecimalFormat("######0.00");
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File destDir = new File(getDiskCacheDir(MySetActivity.this));
			if (destDir.exists()&&destDir.isDirectory()) {
			    String [] target=destDir.list();   //获取这个路径下所有的文件及文件夹名称放在数组中     
			    for(String path: target){
				File file= new File(getDiskCacheDir(MySetActivity.this)+File.separator+path);
				// Sums only the direct entries and does not descend into subfolders, so it counts
				// the same entries that deleteFile removes.
				size+= file.length();
			    }
			}
			
			File destDir1 = new File(Info.PATH + File.separator + "Voice");
			if (destDir1.exists()&&destDir1.isDirectory()) {
			    String [] target=destDir1.list();   //获取这个路径下所有的文件及文件夹名称放在数组中     
			    for(String path: target){
				File file= new File(Info.PATH + File.separator + "Voice" + File.separator + path);
				size+= file.length();
			    }
			}
			
		}
		size = size/1024/1024;
		return df.format(size)+"M";
	}
	
	/**
	 * 版本name
	 */
	public String getVersion() {
		// For a version name of "1.2" this returns "V1.2".
		String version = UtilsTool.getVersionName(MySetActivity.this);
		return "V" + version;
	}

	public String getDiskCacheDir(Context context) {
		String cachePath;
		// Uses the external app cache when storage is mounted or not removable, and the internal
		// cache otherwise; both paths end in "xBitmapCache".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath()+ File.separator  + "xBitmapCache";
		} else {
			cachePath = context.getCacheDir().getPath() + File.separator  + "xBitmapCache";
		}
		return cachePath;
	}
	/**
	 * 注销接口
	 */
	private void getJson() {
		BaseService	httpUtils = new BaseService(MySetActivity.this);
		RequestParams params = new RequestParams();
		// Posts flag "1" and the stored user_id, which is empty when unset; success only logs the
		// response body, and failure is ignored.
		params.addBodyParameter("flag","1");
		params.addBodyParameter("user_id",Cfg.loadStr(MySetActivity.this,"user_id", ""));
		httpUtils.executePostRequest("/app/web/out.php", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.d("注销日志", arg0.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}

}
