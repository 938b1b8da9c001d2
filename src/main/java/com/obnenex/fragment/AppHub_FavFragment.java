/*
 * Shows the user's favourite apps as a grouped list and opens the screen that matches a tapped
 * app's path. When the activity is created it posts to the server, parses the "favor2" array into
 * groups of FavorBean apps, caches the name and image of each "gapp" form app under "icon", then
 * builds the list adapter. Other code calls the static refreshList to mark the data as changed.
 * The next onResume then rebuilds the list from the cached "appBean" instead of the network. Taps
 * come back from FavListAdapter through itemClick, which chooses an activity, a web page or a form
 * app from the app's path_url.
 */
package com.obnenex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obnenex.R;
import com.obnenex.activity.AddressBookActivity;
import com.obnenex.activity.AttendActivity;
import com.obnenex.activity.DeptActivity;
import com.obnenex.activity.EmailActivity;
import com.obnenex.activity.KnowActivity;
import com.obnenex.activity.MessageCenterActivity;
import com.obnenex.activity.NewsActivity;
import com.obnenex.activity.NewsManageActivity;
import com.obnenex.activity.NoteActivity;
import com.obnenex.activity.NoticeActivity;
import com.obnenex.activity.NoticeManageActivity;
import com.obnenex.activity.RoleActivity;
import com.obnenex.activity.ScheduleActivity;
import com.obnenex.activity.TaskActivity;
import com.obnenex.activity.UnitActivity;
import com.obnenex.activity.UserActivity;
import com.obnenex.activity.WebActivity;
import com.obnenex.activity.WorkReportActivity;
import com.obnenex.adapter.FavListAdapter;
import com.obnenex.bean.AppBean;
import com.obnenex.bean.FavorBean;
import com.obnenex.bean.FavorBeanList;
import com.obnenex.japp.Utils_JsToActivity;
import com.obnenex.tongda.NewShenpiActivity;
import com.obnenex.tongda.TongdaDailyActivity;
import com.obnenex.tongda.TongdaMailActivity;
import com.obnenex.utils.ACache;
import com.obnenex.utils.BaseService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.LogUtil;
import com.obnenex.view.MyProgressDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppHub_FavFragment extends ListFragment {

	public MyProgressDialog dialog;
	private FavListAdapter listAdapter;
	/**
	 * Groups currently shown. The network result or the cached AppBean replaces the whole list,
	 * which is then handed to a new adapter in initView.
	 */
	private List<FavorBeanList> favorBean2 = new ArrayList<FavorBeanList>();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads from the server each time the activity is created, whatever the isChanged flag
		// says.
		getJson("");
	}

	private void getJson(final String list) {
		BaseService httpUtils = new BaseService(getActivity());
		RequestParams params = new RequestParams();
		// The request posts flag=1 and the saved "is_p" value, or an empty string when none is
		// stored, to data.php.
		params.addBodyParameter("flag", "1");
		params.addBodyParameter("is_p", Cfg.loadStr(getActivity(), "is_p", ""));
		httpUtils.executePostRequest("/app/web/job/a/data.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtil.z("result" + responseInfo.result);
						try {
							// Any parse failure, including a missing "favor2" key, lands in the
							// catch below. It shows the same error toast as a network failure, and
							// initView is not reached.
							JSONObject jsObj = new JSONObject(
									responseInfo.result);
							JSONArray jsonArray = new JSONArray(
									jsObj.getString("favor2"));
							favorBean2 = JSON.parseArray(jsonArray.toString(),
									FavorBeanList.class);
							// 表单应用的名称和图标，按gapp id缓存
							JSONObject icon = new JSONObject();
							// For each app whose path starts with "gapp", the text after those
							// four characters becomes the key. For example "gapp12" is stored as
							// "12" → {"name": aname, "pic": img}. The finished map overwrites any
							// earlier "icon" cache entry.
							for (FavorBeanList group : favorBean2) {
								for (FavorBean app : group.getApp()) {
									if (app.getPath_url().startsWith("gapp")) {
										icon.put(app.getPath_url().substring(4), new JSONObject().put("name", app.getAname()).put("pic", app.getImg()));
									}
								}
							}
							ACache.get(getActivity().getApplicationContext()).put("icon", icon.toString());
							initView();
						} catch (Exception e) {
							LogUtil.e("Fav", e.toString());
							Toast.makeText(getActivity(),
									getString(R.string.err_msg_upload),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(getActivity(),
								getString(R.string.err_msg_upload),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Static, so every instance of this fragment shares it. It stays set until the next onResume
	 * of any instance clears it.
	 */
	static boolean isChanged = false;

	/** 对外提供方法 */
	public static void refreshList() {
		// Only sets the flag; the reload waits for onResume. Calling this while the fragment is
		// already showing changes nothing until it is resumed again.
		isChanged = true;
	}

	/** 数据有变化时从缓存重新加载列表 */
	@Override
	public void onResume() {
		super.onResume();
		if (isChanged) {
			// Reads the AppBean stored under "appBean" rather than refetching, and rebuilds the
			// list from its favor2 groups.
			appBean = (AppBean) ACache
					.get(getActivity().getApplicationContext()).getAsObject(
							"appBean");
			favorBean2 = appBean.getFavor2();
			initView();
			// Cleared after the rebuild, so later resumes do nothing until refreshList is called
			// again.
			isChanged = false;
		}
	}

	private AppBean appBean;

	@SuppressLint("InflateParams")
	private void initView() {

		// A new adapter is built on every load and bound to the shared itemClick handler, so taps
		// come back into this fragment.
		listAdapter = new FavListAdapter(getActivity(), favorBean2, itemClick);
		// The colour resource is used as the divider drawable. The height of 25 is in pixels.
		getListView().setDivider(getResources().getDrawable(R.color.linecolor));
		getListView().setDividerHeight(25);
		getListView().setBackgroundColor(
				getResources().getColor(R.color.backgroundColor));
		setListAdapter(listAdapter);

	}

	/**
	 * Maps a tapped app's path_url to a target by exact string comparison, checked top to bottom.
	 * Only "gapp" paths are matched by prefix. The webUrl field is overwritten on each
	 * attendance-query tap.
	 */
	onGridViewItemClick itemClick = new onGridViewItemClick() {
		private String webUrl;

		@Override
		public void onClick(FavorBean gappBean) {
			String ps = gappBean.getPath_url();
			Intent intent = new Intent();
			if (ps.equals("system/unit")) { // 单位管理
				intent.setClass(getActivity(), UnitActivity.class);
			} else if (ps.equals("system/dept")) { // 部门管理
				intent.setClass(getActivity(), DeptActivity.class);
			} else if (ps.equals("system/user_priv")) { // 角色管理
				intent.setClass(getActivity(), RoleActivity.class);
			} else if (ps.equals("system/user")) { // 员工档案
				intent.setClass(getActivity(), UserActivity.class);
			} else if (ps.equals("email")) { // 邮件
				intent.setClass(getActivity(), EmailActivity.class);
			} else if (ps.equals("notify/show")) { // 通知公告
				intent.setClass(getActivity(), NoticeActivity.class);
			} else if (ps.equals("news/show")) { // 查看新闻
				intent.setClass(getActivity(), NewsActivity.class);
			} else if (ps.equals("calendar/")) { // 日程安排
				intent.setClass(getActivity(), ScheduleActivity.class);
			} else if (ps.equals("diary")) { // 工作日志
				intent.setClass(getActivity(), TongdaDailyActivity.class);
			} else if (ps.equals("email/inbox")) { // 内部邮件
				intent.setClass(getActivity(), TongdaMailActivity.class);
			} else if (ps.startsWith("gapp")) { // 表单应用
				new Utils_JsToActivity(getActivity()).goToApp(ps);
				return;
			} else if (ps.equals("address/private")) { // 通讯簿
				intent.setClass(getActivity(), AddressBookActivity.class);
			} else if (ps.equals("note")) { // 便签
				intent.setClass(getActivity(), NoteActivity.class);
			} else if (ps.equals("file_folder/index2.php")) { // 个人文件柜
				// Both file paths below open KnowActivity. Only the extras they set tell them
				// apart.
				intent.setClass(getActivity(), KnowActivity.class);
				intent.putExtra("myknow", "2");
			} else if (ps.equals("knowledge_management")) { // 知识管理
				intent.setClass(getActivity(), KnowActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("myknow1", "1");
			} else if (ps.equals("liu")) { // 工作流
				intent.setClass(getActivity(), NewShenpiActivity.class);
				String host = Cfg.loadStr(getActivity(), "regUrl", "");
				String user_id = Cfg.loadStr(getActivity(), "user_id", "");
				String uid = Cfg.loadStr(getActivity(), "uid", "");
				intent.putExtra("url", host + "/mobile/login2.php?USERNAME="
						+ user_id + "&PASSWORD=123456&LOGIN_USER_ID=" + user_id
						+ "&LOGIN_UID=" + uid);
			} else if (ps.equals("project/task")) { // 任务指派
				// Both task entries open TaskActivity. "mytask" is "1" for assignment and "0" for
				// the user's own tasks.
				intent.setClass(getActivity(), TaskActivity.class);
				intent.putExtra("mytask", "1");
			} else if (ps.equals("tesc")) { // 我的任务
				intent.setClass(getActivity(), TaskActivity.class);
				intent.putExtra("mytask", "0");
			} else if (ps.equals("notify/manage")) { // 通知公告管理
				intent.setClass(getActivity(), NoticeManageActivity.class);
			} else if (ps.equals("work_stat")) { // 工作统计
				intent.setClass(getActivity(), WorkReportActivity.class);
			} else if (ps.equals("news/manage")) { // 新闻管理
				intent.setClass(getActivity(), NewsManageActivity.class);
			} else if (ps.equals("待办事宜")) { // 待办事宜
				intent.setClass(getActivity(), MessageCenterActivity.class);
			} else if (ps.equals("calendar/info")) { // 日程安排查询
				// Opens a web page in WebActivity. The saved host, the calendar page path and the
				// user_id query form the "url" extra, with "aid" and "title" sent alongside.
				String regUrl = Cfg.loadStr(getActivity(), "regUrl", null);
				String url = regUrl
						+ "/app/web/calendar/p/index.php"
						+ "?user_id="
						+ Cfg.loadStr(getActivity(), "user_id",
								"");
				intent.putExtra("aid", "00000001");
				intent.putExtra("title", "日程安排查询");
				intent.putExtra("url", url);
				intent.setClass(getActivity(), WebActivity.class);
			} else if (ps.equals("attendance/personal")) { // 考勤管理
				
				intent.setClass(getActivity(), AttendActivity.class);//考勤登记为原生
			} else if (ps.equals("attendance/manage/query")) { // 考勤查询
			    String regUrl = Cfg.loadStr(getActivity(), "regUrl", null);
		        // Same pattern as the calendar query, but the query is keyed by uid.
		        webUrl = regUrl
						+ "/app/web/attend/p/index.php"
						+ "?uid="
						+ Cfg.loadStr(getActivity(), "uid",
								"");
				intent.putExtra("aid", "00000011");
				intent.putExtra("title", "考勤统计");
				intent.putExtra("url", webUrl);
				intent.setClass(getActivity(), WebActivity.class);
			}
			// A path not listed above leaves the intent without a component, so the tap is ignored
			// instead of starting an empty intent.
			if (intent.getComponent() == null) {
				return;
			}
			startActivity(intent);
		}
	};

	/**
	 * FavListAdapter receives this callback in its constructor and reports the FavorBean behind a
	 * tapped item.
	 */
	public interface onGridViewItemClick {
		void onClick(FavorBean gappBean);
	}
}
