/*
 * Base screen that the app's activities extend. It registers each instance with AppManager, keeps
 * a loading dialog, reports sessions and optional page names to MobclickAgent, and offers
 * shortcuts for view lookup, toasts and logging. It also holds the attachment flow: showpop opens
 * a bottom popup whose buttons lead to showfile (images to ShowPic, other files to attachshow in
 * "reader" mode), to forwordEmail or a direct EmailWriteActivity launch, and to attachshow in
 * "down" mode. attachshow opens a cached copy, starts DownloadActivity, or asks first and then
 * uses callBack to download again under a unique name. As a RongIM connection listener, the class
 * sends the user back to login through intentLogin when another client takes over the account.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenex.activity.EmailWriteActivity;
import com.obnenex.bean.FileBean;
import com.obnenex.tongda.TongdaMailWriteActivity;
import com.obnenex.utils.AppManager;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.ImageTools;
import com.obnenex.utils.Info;
import com.obnenex.utils.MyDialogTool;
import com.obnenex.utils.MyDialogTool.DialogCallBack;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.MyProgressDialog;
import com.obnenex.view.activity.DownloadActivity;
import com.obnenex.view.activity.ImageActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BaseActivity extends FragmentActivity implements ConnectionStatusListener {
    public static final int ADD_COPY_CODE = 2;
    public static final int ADD_RECEIVER_CODE = 1;
    public static final int CAMERA_WITH_DATA = 1001;
    public static final int FILE_RESULT_CAMERA = 5;
    public static final int FILE_RESULT_CODE = 3;
    public static final int FILE_RESULT_CUT = 7;
    public static final int FILE_RESULT_PHOTO = 4;
    public static final int PHOTO_PICKED_WITH_DATA = 1002;
    public static final int SEL_PIC_KITKAT = 6;
    private static final String TAG = "Log";
    /**
     * Static, so it holds whichever BaseActivity ran onCreate most recently, not necessarily the
     * instance a caller is in.
     */
    public static BaseActivity baseActivity;
    private BaseActivity act;
    /**
     * Progress dialog that forwordEmail shows and closes; it is null until onCreate has run.
     */
    public MyProgressDialog dialog ;
    public final static int REQUEST_NEW_SAY = 1;
    public final static int REQUEST_SNS_DETAIL = 2;
    public final static int REQUEST_WRITE_COMMENT = 3;
    public final static int REQUEST_SNS_INFOS = 4;
    /**
     * Set from AppManager's current activity in onCreate and again in intentLogin; intentLogin
     * uses it as the context for the kick-off dialog and the login launch.
     */
    public Activity activity;
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("activity", ":"+getClass().getSimpleName());
		AppManager.getAppManager().addActivity(this);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		activity = AppManager.getAppManager().currentActivity();
		baseActivity = this;
		dialog = new MyProgressDialog(this, getString(R.string.loading));
	}
    /**
     * Returns the static instance, so from an older screen this can be a different activity than
     * this.
     */
    public BaseActivity getContext(){
    	return baseActivity;
    }
    /**
     * These lookups cast the result of findViewById: a missing id gives null, and a view of
     * another type throws ClassCastException.
     */
    public Button butByID(int id){
    	return (Button) findViewById(id);
    }
    public TextView tvByID(int id){
    	return (TextView) findViewById(id);
    }
    public ImageView imgByID(int id){
    	return (ImageView) findViewById(id);
    }
    public EditText edByID(int id){
    	return (EditText) findViewById(id);
    }
    public void toastL(String str){
    	Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
    public void toastS(String str){
    	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
    /**
     * Both overloads append an empty string, so the logged message is never a null reference; a
     * null String is logged as "null".
     */
    public void LogI(String content){
    	Log.i(TAG, content+"");
    }
    public void LogI(int content){
    	Log.i(TAG, content+"");
    }
	public BaseActivity getAct() {
		return act;
	}
	public void setAct(BaseActivity act) {
		this.act = act;
	}
	/**
	 * Throws NullPointerException if v is null; otherwise returns the text without leading or
	 * trailing whitespace.
	 */
	public static String getViewText(EditText v) {
		
		return v.getText().toString().trim();
		
	}
	public void onClick(View v) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking runs on every resume, but page tracking runs only after
		// countThisActivity has set umengCount; onPause ends the same page name.
		MobclickAgent.onResume(this);
		if(umengCount){//开启统计
			MobclickAgent.onPageStart(umengName); // 统计页面
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(umengCount){//开启统计
			MobclickAgent.onPageEnd(umengName);
		}
	}
	/**
	 * Boxed flag that onResume and onPause unbox. To keep onPageStart and onPageEnd paired,
	 * countThisActivity has to run before the first onResume, for example in onCreate.
	 */
	public Boolean umengCount = false;
	public String umengName;
	protected void countThisActivity(String ActivityName){
		umengCount = true;
		umengName = ActivityName;
	}
	//邮件失败的弹出窗口
	public void erralert(String result){
		MyDialogTool.showSigleDialog(this, result, getString(R.string.text_right), false);
	}

	public void ShowToast(String result){
		// Null or empty text shows nothing, unlike toastS, which passes the text straight to
		// Toast.
		if (!TextUtils.isEmpty(result)) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Changes the alpha of the whole window, from 0.0 (transparent) to 1.0 (opaque); showpop dims
	 * it to 0.5 and sets it back to 1 when the popup closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
    	LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = bgAlpha;
    	getWindow().setAttributes(lp);
    }

	/**
	 * 弹出层 （选择内）用于预览、打开、分享、下载
	 * @param fileBeans
	 * @param fileBean
	 * @param position
	 */
	public void showpop(final List<FileBean> fileBeans,final FileBean fileBean, final int position){
		// Defaults has_down to "1", and the next overload sets istongda to false, so this form
		// keeps the forward button.
		showpop(fileBeans,fileBean,position,"1");
	}
	public void showpop(final List<FileBean> fileBeans, final FileBean fileBean, final int position, final String has_down){
		showpop(fileBeans, fileBean, position, false, has_down);
	}
	/**
	 * istongda hides the forward button together with its divider, line2; the other three buttons
	 * are always shown.
	 */
	public void showpop(final List<FileBean> fileBeans, final FileBean fileBean, final int position, boolean istongda, String has_down){
		// 显示PopupWindow
		View view = View.inflate(BaseActivity.this, R.layout.pop_file, null);

		// The final true makes the popup focusable, so it takes key events such as back while it
		// is open.
		final PopupWindow mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		//popupWindow消失屏幕变为不透明
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f); //0.0-1.0
			}
		});
		//半透明化
		backgroundAlpha(0.5f);

		// Alpha is zero, so the background is fully transparent. A non-null background lets taps
		// outside and the back key dismiss the popup, which runs the listener that restores the
		// window alpha.
		ColorDrawable cd = new ColorDrawable(0x000000);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 预览
		Button btn_preview = (Button) view.findViewById(R.id.pop_file_preview);
		// 转发
		Button btn_forward = (Button) view.findViewById(R.id.pop_file_forward);
		// 下载
		Button btn_download = (Button) view.findViewById(R.id.pop_file_download);
		// 取消
		Button btn_cancel = (Button) view.findViewById(R.id.pop_file_cancel);
		if (istongda){
			//转发
			btn_forward.setVisibility(View.GONE);
			view.findViewById(R.id.line2).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(has_down)){
			if (has_down.equals("1")){
			}
		}
		btn_preview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dismissing also fires the dismiss listener, so the explicit alpha reset after it
				// only repeats that listener's reset.
				showfile(fileBeans, fileBean, position);
				mPopupWindow.dismiss();
				backgroundAlpha(1f); //0.0-1.0
			}
		});
		btn_forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The path is built from the bean's file name. A name with segments such as "../"
				// could resolve somewhere else, so the canonical check below only lets through
				// paths inside CaChe, and otherwise just closes the popup.
				String filePath = Info.PATH + File.separator + "CaChe"
						+ File.separator + fileBean.getFile_name();
				if (!isInsideFolder(new File(Info.PATH + File.separator + "CaChe"), new File(filePath))) {
					mPopupWindow.dismiss();
					backgroundAlpha(1f); //0.0-1.0
					return;
				}
				// If the file is missing, forwordEmail downloads it to filePath and opens the
				// editor once the download succeeds; if it is present, the editor opens at once
				// with chooseintent set to 4.
				if(!ImageTools.findPhotoFromSDCard(Info.PATH + "CaChe", fileBean.getFile_name())){ // 文件不存在
					/**
					 *  下载文件到手机再转发
					 */
					forwordEmail(fileBean.getFile_real_path(), filePath, fileBean
							.getFile_name(), "chooseintent");
				}else{ // 文件存在

					Intent intent = new Intent(BaseActivity.this, EmailWriteActivity.class)
							.putExtra("chooseintent", 4)
							.putExtra("fileName", fileBean.getFile_name())
							.putExtra("filePath", filePath);
					startActivity(intent);
				}
				// This runs right after forwordEmail has started, so the popup closes while the
				// download goes on in the background.
				mPopupWindow.dismiss();
				backgroundAlpha(1f); //0.0-1.0
			}
		});
		btn_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The "down" folder tag makes attachshow skip the cache lookup and go straight to
				// the check of the download folder.
				attachshow(fileBean, "down");
				mPopupWindow.dismiss();
				backgroundAlpha(1f); //0.0-1.0
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				backgroundAlpha(1f); //0.0-1.0
			}
		});
	}


	/**
	 * Resolves both paths canonically, which removes "." and ".." and follows links, and then
	 * compares prefixes. Adding the separator to base stops a sibling such as CaChe2/x from
	 * matching CaChe. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The View parameter gives this the signature of an XML android:onClick handler.
	 */
	public void back(View v) {
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	public void onChanged(ConnectionStatus connectionStatus) {

		// Only KICKED_OFFLINE_BY_OTHER_CLIENT leads to the login prompt; every other status falls
		// to default, which does nothing.
		switch (connectionStatus) {
		case  KICKED_OFFLINE_BY_OTHER_CLIENT:{//被踢下线
			intentLogin();
			break;
		}
		default:
			break;
		}
		if(connectionStatus.getMessage().equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getMessage())){
			intentLogin();
		}

	}
	/**
	 * This only acts on a thread that has no Looper. It prepares one so the dialog can be created
	 * there, and Looper.loop then runs on that thread until the dialog is confirmed or cancelled.
	 * On a thread that already has a Looper, such as the main thread, nothing is shown.
	 */
	public void intentLogin() {
		
		// Read again on each call, so the dialog attaches to the screen AppManager reports as
		// current, which may not be this one.
		activity = AppManager.getAppManager().currentActivity();
		
		if(Looper.myLooper() == null){
			// Looper.prepare throws if the thread already has a Looper, which is why it sits
			// behind the null check.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			MyDialogTool.showSigleDialog(activity, "您的账号已在其他设备登录，请注意",false, new DialogCallBack() {

				@Override
				public void setOnConfrimListener() {

					// Clears the login flag and the stored password before opening LoginActivity
					// and finishing every tracked activity; the cancel branch does the same steps.
					Cfg.saveBool(getApplicationContext(), "login", false);
					Cfg.saveStr(BaseActivity.this, "password", "");
					startActivity(new Intent(activity, LoginActivity.class));
					AppManager.getAppManager().finishAllActivity();
					// Quitting lets Looper.loop below return, so the thread that called
					// intentLogin can continue.
					looper.quit();
				}
				@Override
				public void setOnCancelListener() {

					Cfg.saveBool(getApplicationContext(), "login", false);
					Cfg.saveStr(BaseActivity.this, "password", "");
					startActivity(new Intent(activity, LoginActivity.class));
					AppManager.getAppManager().finishAllActivity();
					looper.quit();
				}
			});
			// Blocks the calling thread here and dispatches its messages until looper.quit runs in
			// one of the callbacks.
			Looper.loop();
		}
	}

	public void CloseKeyBoard() {
		// peekDecorView returns null until the window's views exist; in that case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	public void showfile(List<FileBean> fileBeans, FileBean bean, int position){

		// Only "1" counts as an image. Any other value, including an empty string, opens
		// attachshow in reader mode, and a null value throws here.
		if (bean.getIs_image().equals("1")){

			ShowPic(fileBeans,position);

		}else{

			attachshow(bean,"reader");

		}
	}
	/**
	 * Dialog callback bound to one file. Its confirm branch answers "继续" in attachshow's prompt
	 * for a file that is already downloaded, and its cancel branch does nothing.
	 */
	public class callBack implements DialogCallBack {
		FileBean fileInfo;

		public callBack(FileBean fileInfo) {
			this.fileInfo = fileInfo;
		}
		@Override
		public void setOnConfrimListener() { // 继续
			// "Continue" downloads again under a unique name instead of overwriting. A file name
			// without a dot is used whole as the base name. Only the last path segment of the
			// chosen name is passed on.
			Intent intent = new Intent(BaseActivity.this, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_url());
			// 定义一个唯一的文件名
			int dot = fileInfo.getFile_name().lastIndexOf(".");
			// Cuts at the last dot: for "a.b.pdf", lastIndexOf gives 3, so the base name is "a.b".
			String filename = dot < 0 ? fileInfo.getFile_name() : fileInfo.getFile_name().substring(0, dot);
			filename = Info.PATH + File.separator + "download"  + File.separator
					+ filename;
			// The extension comes from the mimetype field, not from the original name, and it is
			// added to the full path stem in the download folder.
			filename = ImageTools.ChooseUniqueFilename(filename, "." + fileInfo.getFile_mimetype());
			filename = filename.substring(filename.lastIndexOf("/") + 1,
					filename.length());
			intent.putExtra("filename", filename);
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", "down");

			startActivity(intent);
		}

		@Override
		public void setOnCancelListener() {


		}
	}

	/**
	 * 转发附件
	 * @param url
	 * @param filePath
	 * @param fileName
	 * @param extrakey chooseintent  1::从签名管理跳转
	 * 2::从签名管理选择
	 * 3::从发件箱跳转
	 * 4::文件跳转
	 */
	public void forwordEmail(String url, final String filePath,
								   final String fileName, final String extrakey) {

		// A new HttpUtils is created for each forward, and it downloads url straight to filePath.
		HttpUtils httpUtils = new HttpUtils();
		// The file is written to filePath before the editor opens. On failure the progress dialog
		// closes, the partial file is removed and a message is shown. extrakey is used as the extra key with value 4, and
		// "iflag" routes to the Tongda mail editor.
		httpUtils.download(url, filePath,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						dialog.showProgressDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.closeProgressDialog();
						// Deleting the partial file keeps it from passing showpop's existence
						// check, which would otherwise open the editor on a broken file.
						new File(filePath).delete();
						toastS("下载失败");
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						dialog.closeProgressDialog();
						Intent intent = new Intent();
						intent.putExtra("fileName", fileName);
						intent.putExtra("filePath", filePath);
						intent.putExtra(extrakey, 4);
						//在判断是哪个类型的 wf 转发 tongda转发
						if (extrakey.equals("iflag")){
								intent.setClass(BaseActivity.this, TongdaMailWriteActivity.class);
						}else{
							intent.setClass(BaseActivity.this, EmailWriteActivity.class);
						}
						startActivity(intent);
					}
				});
	}
	/**
	 * "reader" first tries the copy in CaChe. Any other value, or a file missing from the cache,
	 * goes on to the check of the download folder.
	 */
	public void attachshow(FileBean fileInfo, String location_folder) {

		if (location_folder.equals("reader")) {

			if (ImageTools.findPhotoFromSDCard(Info.PATH + "CaChe",
					fileInfo.getFile_name())) {

				File file = new File(Info.PATH + "CaChe",
						fileInfo.getFile_name());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW hands the file to whatever app handles the MIME type that UtilsTool
				// maps. No handler is checked beforehand, so if none exists, startActivity throws
				// ActivityNotFoundException.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), UtilsTool.getMIMEType(fileInfo.getFile_mimetype()));
				startActivity(intent);
				return;

			}
		}
		// 是否已经下载 防止重复下载
		if (!ImageTools.findPhotoFromSDCard(Info.PATH + "download",
				fileInfo.getFile_name())) {
			// Not yet in the download folder: DownloadActivity gets the real path as url, the
			// original name and the caller's folder tag. If the file is already there, the user is
			// asked first, and callBack then downloads it again under a unique name.
			Intent intent = new Intent(this, DownloadActivity.class);
			intent.putExtra("url", fileInfo.getFile_real_path());
			intent.putExtra("filename", fileInfo.getFile_name());
			intent.putExtra("mime", fileInfo.getFile_mimetype());
			intent.putExtra("location_folder", location_folder);

			startActivity(intent);
		} else {
			//提示是否覆盖
			MyDialogTool.showCustomDialog(this, getString(R.string.pictures_saved), "继续", getString(R.string.text_cancel),
					new callBack(fileInfo));
		}
	}
	/**
	 * Builds comma-joined lists of image URLs and names in list order, skipping non-images, and
	 * turns the tapped list position into an index within those images.
	 */
	public void ShowPic(List<FileBean> fileBeans, int position) {

		Intent intent = new Intent(this, ImageActivity.class);
		StringBuilder picurl = new StringBuilder();
		//获取文件参数
		StringBuilder filename = new StringBuilder();
		int nonImagesBefore = 0;
		for (int j = 0; j < fileBeans.size(); j++) {
			// Counts only the non-image entries before position; the tapped entry itself is never
			// counted.
			if (j < position && !fileBeans.get(j).getIs_image().equals("1")) {
				nonImagesBefore++;
			}
			if (fileBeans.get(j).getIs_image().equals("1")) {
				picurl.append(fileBeans.get(j).getFile_real_path());
				if (j < fileBeans.size() - 1) {
					picurl.append(",");
				}

				//filename
				filename.append(fileBeans.get(j).getFile_name());
				if (j < fileBeans.size() - 1) {
					filename.append(",");
				}
			}
		}
		//总图片位置 - （总附件-对应图片）
		int thisPosition = position;
		// The tapped position minus the number of non-image attachments before it gives the image
		// index. For example, image, document, image with position 2 gives 2 - 1 = 1.
		int new_position = thisPosition
				- nonImagesBefore;

		intent.putExtra("picurl", picurl.toString());
		intent.putExtra("filename", filename.toString());
		intent.putExtra("type", "view");
		intent.putExtra("flag", 0);
		intent.putExtra("position", new_position);
		startActivity(intent);

	}
}
