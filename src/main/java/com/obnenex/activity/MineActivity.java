/*
 * Builds the user's "mine" screen: cached name, post and department are shown at once, then
 * refreshed from the server every time the screen resumes, along with a count of entries in the
 * download folder. The first resume also fetches a seven-entry permission array into a MyAarry,
 * and most menu taps check the matching flag there before opening their screen. Before that
 * response arrives, checks read the initial MyAarry. onCreate must run initViews before initDatas
 * and setListener, because both use the views it finds. Two progress dialogs are used: dialog2 for
 * the permission request and the inherited dialog for profile errors.
 */
package com.obnenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obnenex.BaseActivity;
import com.obnenex.R;
import com.obnenex.bean.MyAarry;
import com.obnenex.bean.UserBean;
import com.obnenex.tongda.TongdaDailyActivity;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;
import com.obnenex.utils.UtilsTool;
import com.obnenex.view.CircleImageView;
import com.obnenex.view.MyProgressDialog;
import com.obnenex.view.activity.FileManagerActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener {
	private TextView wenjian, anpai, jihua, daiban, riji, my_set, my_selfinfo,
	myname, ziwu, bumen, foot;
	private ImageView myicon;
	private CircleImageView fragment_my_icon;
	private LinearLayout topll, layout;
	/**
	 * Holds the launching intent; only its uid extra is used.
	 */
	private Intent intent;
	/**
	 * Taken from the launching intent and passed to the profile request; it is null when the extra
	 * is absent.
	 */
	private String uid;
	/**
	 * Replaced by a new instance when the permission response arrives; onClick compares its
	 * getters with 1 to allow each screen.
	 */
	private MyAarry mayarray = new MyAarry();
	private MyProgressDialog dialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine);
		initViews();
		initDatas();
		setListener();
	}

	private void setListener() {
		myicon.setOnClickListener(this);
		my_selfinfo.setOnClickListener(this);
		my_set.setOnClickListener(this);
		anpai.setOnClickListener(this);
		daiban.setOnClickListener(this);
		jihua.setOnClickListener(this);
		riji.setOnClickListener(this);
		topll.setOnClickListener(this);
		// iv_cont_go also routes here, but onClick has no case for it, so taps on it do nothing.
		layout.setOnClickListener(this);
		foot.setOnClickListener(this);
	}
	/**
	 * True until the first onResume, so permissions are requested once per activity instance while
	 * the profile and file count refresh on every resume.
	 */
	private Boolean flag=true;
	@Override
	protected void onResume() {
		super.onResume();
		if(flag){
			getAdmin();
			flag=false;
		}
		showD();
		submit();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 * @return void
	 */
	private void initViews() {
		fragment_my_icon = (CircleImageView) findViewById(R.id.fragment_my_icon);
		myicon = (ImageView) findViewById(R.id.iv_cont_go);
		my_selfinfo = (TextView) findViewById(R.id.my_selfinfo);
		my_set = (TextView) findViewById(R.id.my_set);
		dialog = new MyProgressDialog(this, getString(R.string.loading));
		dialog2 = new MyProgressDialog(this, getString(R.string.loading));
		myname = (TextView) findViewById(R.id.fragment_my_username);
		ziwu = (TextView) findViewById(R.id.my_zhiwu);
		bumen = (TextView) findViewById(R.id.my_bumen);
		layout =(LinearLayout) findViewById(R.id.li_wenjian);
		riji = (TextView) findViewById(R.id.my_riji);
		anpai = (TextView) findViewById(R.id.my_anpai);
		jihua = (TextView) findViewById(R.id.my_jihua);
		daiban = (TextView) findViewById(R.id.my_daiban);
		topll = (LinearLayout) findViewById(R.id.topll);
		wenjian=(TextView) findViewById(R.id.wenjian);
		foot = (TextView) findViewById(R.id.my_foot);
	}
//	遍历文件夹
	private void showD() {
		// Counts the entries in the download subfolder of Info.PATH.
		String rootPath=Info.PATH+"download"+File.separator;
		File path=new File(Info.PATH);
		if(!path.exists()){
			// mkdir creates only one level, so the base folder must exist before the download
			// folder can be made.
			path.mkdir();
		}
		File f = new File(rootPath);
		if(!f.exists()){
			f.mkdir();
		}
		File[] files = f.listFiles();
		// listFiles counts files and subfolders alike; when the folder cannot be listed it returns
		// null, which is shown as 0.
		wenjian.setText("共"+(files == null ? 0 : files.length)+"个文件");
	}

	/**
	 * @Title: initDatas
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initDatas() {
		myname.setText(Cfg.loadStr(this, "name", ""));
		// These stored values are placeholders until submit's response overwrites the labels.
		ziwu.setText("职 务 : " + Cfg.loadStr(this, "ziwei", ""));
		bumen.setText("部 门 : " + Cfg.loadStr(this, "bumen", ""));
		intent=getIntent();
		uid=intent.getStringExtra("uid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topll:
			// The profile card opens for the logged-in uid from stored settings, not for the uid
			// extra.
			Intent intent2 = new Intent(MineActivity.this, MyCardActivity.class);
			intent2.putExtra("name", myname.getText());
			intent2.putExtra("uid", Cfg.loadStr(getApplicationContext(), "uid", ""));
			startActivity(intent2);
			break;
		case R.id.my_selfinfo:
			// Each case below opens its screen only when the matching permission flag equals 1,
			// and otherwise shows a no-permission toast.
			if(mayarray.getMyinfo()==1){
				Intent intent2_1 = new Intent(MineActivity.this, MineChangeInfoActivity.class);
				intent2_1.putExtra("name", myname.getText());
				intent2_1.putExtra("uid", Cfg.loadStr(getApplicationContext(), "uid", ""));
				startActivity(intent2_1);
			}else ShowToast("暂无权限!");
			break;
		case R.id.li_wenjian:
			if(mayarray.getMyphone()==1){
				// Opened with filecontent "cont".
				startActivity(new Intent(MineActivity.this, FileManagerActivity.class).putExtra("filecontent", "cont"));
			}else ShowToast("暂无权限!");
			break;
		case R.id.my_riji:
			if(mayarray.getMyrizhi()==1){
                Intent intent3 = new Intent(MineActivity.this, TongdaDailyActivity.class);
				startActivity(intent3);
			}else ShowToast("暂无权限!");
			break;
		case R.id.my_anpai:
			if(mayarray.getMyriche()==1){
				startActivity(new Intent(MineActivity.this, ScheduleActivity.class));
			}else ShowToast("暂无权限!");
			break;
		case R.id.my_jihua:
			if(mayarray.getMytask()==1){
				startActivity(new Intent(MineActivity.this, TaskActivity.class).putExtra("mytask", "1"));
			}else ShowToast("暂无权限!");
			break;
		case R.id.my_daiban:
			if(mayarray.getMydaiban()==1){
				startActivity(new Intent(MineActivity.this, MessageCenterActivity.class));
			}else ShowToast("暂无权限!");
			break;
		case R.id.my_foot:
			// The footprint screen has no permission check.
			startActivity(new Intent(MineActivity.this, TraceActivity.class));
			break;
		case  R.id.my_set:
			if(mayarray.getMyset()==1){
				startActivity(new Intent(MineActivity.this, MySetActivity.class));
			}else ShowToast("暂无权限!");
			break;
		default:
			break;
		}
	}

	private void submit() {
		BaseService baseService = new BaseService(MineActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		baseService.executePostRequest("/app/web/my/data.php", params,uid,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("MineActivity", "----" + arg0.result);
						try {
							// The profile sits under key "1" of the response object; a missing key
							// or bad JSON throws into the catch below, leaving the labels
							// unchanged.
							JSONObject jsonObject = new JSONObject(arg0.result).getJSONObject("1");
							UserBean bean = JSON.parseObject(jsonObject.toString(), UserBean.class);
							// The image URL is also stored under "newfragment_my_icon" for reuse
							// elsewhere.
							UtilsTool.imageload(MineActivity.this, fragment_my_icon,bean.getImg());
							Cfg.saveStr(MineActivity.this, "newfragment_my_icon", bean.getImg());
							myname.setText(bean.getName());
							// An empty post or department shows a placeholder label instead of a
							// bare prefix.
							if (bean.getPriv().equals("")) {
								ziwu.setText("职 务 : 暂无职务");
							} else {
								ziwu.setText("职 务 : " + bean.getPriv());
							}
							if (bean.getDept().equals("")) {
								bumen.setText("部 门 : 暂无所属部门");
							} else {
								bumen.setText("部 门 : " + bean.getDept());
							}
		                     // The raw post string is stored under "getPriv" even when it is
		                     // empty.
		                     Cfg.saveStr(MineActivity.this, "getPriv",bean.getPriv()+"");
		                   
						} catch (Exception e) {
							// Parse failures close the shared progress dialog.
							dialog.closeProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ShowToast("获取数据失败");
					}
				});
	}
	private void getAdmin() {
		BaseService httpUtils = new BaseService(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "1");
		// Permissions are requested for the stored user_id, not the intent's uid.
		params.addBodyParameter("user_id", Cfg.loadStr(this, "user_id", ""));
		httpUtils.executePostRequest("/app/web/right/a/data.php", params,
				new RequestCallBack<String>() {
                    @Override
					public void onStart() {
						super.onStart();
						// dialog2 shows from request start until success or failure closes it.
						dialog2.showProgressDialog();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog2.closeProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Also closes the shared dialog on success.
						dialog.closeProgressDialog();
						try {
							// Response indices map to flags as 0 info, 1 file manager, 2 daily
							// log, 3 schedule, 4 task, 5 to-do, 6 settings; for example
							// [1,0,1,1,1,1,1] blocks only the file manager. Each entry goes
							// through toString and parseInt, so numbers and numeric strings are
							// both accepted.
							JSONArray json=new JSONArray(arg0.result);
							
							mayarray=new MyAarry();
								mayarray.setMyphone(Integer.parseInt(json.get(1).toString()));
								mayarray.setMyrizhi(Integer.parseInt(json.get(2).toString()));
								mayarray.setMyriche(Integer.parseInt(json.get(3).toString()));
								mayarray.setMyinfo(Integer.parseInt(json.get(0).toString()));
								mayarray.setMytask(Integer.parseInt(json.get(4).toString()));
								mayarray.setMydaiban(Integer.parseInt(json.get(5).toString()));
								mayarray.setMyset(Integer.parseInt(json.get(6).toString()));
						} catch (JSONException e) {
							e.printStackTrace();
							dialog2.closeProgressDialog();
						}
						// Runs after the try, so dialog2 closes whether or not parsing succeeded.
						dialog2.closeProgressDialog();
					}
				});

	}
}
