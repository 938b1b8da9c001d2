/*
 * Holds the server endpoint paths as constants, plus storage locations and a few mutable globals.
 * The endpoints carry no host, and those ending in "?" take query parameters appended directly.
 * PATH lives on external storage and ends with a slash, which LogUtil relies on when it appends
 * LOG.txt. PHOTO_DIR, under PATH, is where DownloadTask saves files. cookieStore, map and the
 * screen metrics are public non-final statics that start as null or 0; nothing in this class sets
 * them.
 */
package com.obnenex.utils;

import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * 一些全局性变量和地址
 */
public class Info {
	
    /**
     * 网络参数
     */
    public static CookieStore cookieStore=null;
    
    /**
	 * 接口地址
	 */
	//登陆
	public static final String LoginUrl = "/app/web/login.php";
	
	public static final String QuickUrl = "/app/web/login/a/quick_login.php";
	
	public static final String InfoUrl = "/app/web/my/data.php";
	//联系人
	public static final String userUrl = "/app/web/person/data.php";
	
	public static final String userUrl1 = "/app/web/get/a/data.php";
	/**
	 * Holds the same path as deptUrl; changing one constant does not change the other.
	 */
	public static final String userUrl2 = "/app/web/user/a/data.php";
	//邮件list
	public static final String EmailUrl = "/app/web/mail/a/data.php";
	
	//通讯录
	public static final String ContactInfo = "/app/web/communication/a/data.php";
	
	
	
	//邮箱地址
	public static final String TD_MailUrl = "/general/gos/h5/mail/a/data.php";
	public static final String NavUrl = "/app/web/home/a/nav_app.php";
	//日程信息
	public static final String ScheduleUrl = "/app/web/calendar/a/data.php";
	//添加日程
	public static final String ScheduleAdd = "/app/web/calendar/add.php";
		
	//轨迹管理
	public static final String TraceUrl = "/app/web/foot/a/data.php";
	//移动考勤
	public static final String AttendUrl = "/app/web/attend/a/data.php";
	/**
	 * Unlike the a/data.php endpoints, this path and the two all_list.php paths below point to p/
	 * pages. AttendYcUrl and AttendZcUrl hold the identical path.
	 */
	public static final String AttendUrl2 = "/app/web/attend/p/index.php";
	//管理考勤
	public static final String AttendYcUrl = "/app/web/attend/p/all_list.php";
	//考勤管理
	public static final String AttendZcUrl = "/app/web/attend/p/all_list.php";
	
	//日报界面
	public static final String TodayPlanUrl = "/app/web/today_work/a/get_twork.php";
	public static final String TodayTaskUrl = "/app/web/task/a/data.php";
	public static final String TodayWeatherUrl = "/app/web/today_work/a/weather.php";
	public static final String EmailAdd = "/app/web/mail/a/add.php";
	/**
	 * Holds the same path as NoticeUrl and NoticeManagerDeleter.
	 */
	public static final String Not_MsgUrl1 = "/app/web/notice/a/data.php";
	public static final String Not_addUrl1 = "/app/web/notice/a/add.php";
	//公告管理时的信息
	public static final String Not_MsgUrl = "/app/web/notice_manage/a/data.php";
	
	
	//新闻管理时的信息
	public static final String NEW_MsgUrl1 = "/app/web/news/a/data.php";
	//新闻添加时的信息
	public static final String NEWS_addUrl1 = "/app/web/news/a/add.php";
	/**
	 * Both of these lie under /app/h5 rather than /app/web, as does WORKSTREAMURL.
	 */
	public static final String WorkLiuNews="/app/h5/pda/workflow/new_submit.php";
	public static final String WorkLiu="/app/h5/flow/new_list_1.php"; //WORKLIU url
	public static final String Not_MsgWeb = "/app/web/notice_manage/a/message.php?";
	
	public static final String NoticeUrl = "/app/web/notice/a/data.php";
	public static final String NoticeWeb = "/app/web/notice/a/message.php?";
	public static final String AppUrl = "/app/web/ind/data.php";
	public static final String AppList = "/app/web/job/a/data.php";
	//工作日志
	public static final String DailyUrl = "/app/web/daily/a/data.php";
	//修改密码
	public static final String ChangePSUrl = "/app/web/set/a/data.php";
	//添加最底部的图标
	public static final String NavigationUrl = "/app/web/home/a/set.php";
	public static final String ChatSUrl = "/app/web/user/a/chat.php";
	
	public static final String NoticeManagerDeleter = "/app/web/notice/a/data.php";
	//删除
	public static final String NewsManagerDeleter = "/app/web/news/a/data.php";
	/**
	 * NEW_MsgUrl1, NewsManagerDeleter and this constant all hold one path.
	 */
	public static final String NewsUrl = "/app/web/news/a/data.php";
	public static final String weather = "/app/web/today/a/data.php";
	//web版本新闻
	public static final String NEW_2 = "/app/web/news/a/news.php?";
	public static final String AndroidCancelLog = "/app/web/out.php";
	//请求图片
	public static final String GetPictureUrl = "/app/calendar/a/get_pic.php";
	public static final String ScheduleGapp = "/app/web/calendar/a/get_connect.php";
	
	public static final String ScheduleManage = "/app/web/calendar/p/index.php";
	//同事资料
	public static final String userMegUrl = "/app/web/user/a/user_manage.php";
	public static final String CheckUrl = "/app/web/reg/a/reg.php?";
	public static final String CamCardUrl = "/app/web/card_scan/data.php";
	//工作汇报
	public static final String WORK_REPORT = "/app/web/work_briefing/a/data.php";
	//知识中心
	public static final String KnowLedge_Center = "/app/web/knowledge_center/a/data.php";
	//新建知识
	public static final String KnowLedge_Create = "/app/web/knowledge_center/a/add.php";
	/**
	 * Uses the same file name as GetPictureUrl, but in the app_store directory instead of
	 * calendar.
	 */
	public static final String AppStoreUrl = "/app/app_store/a/get_pic.php";
	public static final String findpassUrl = "/app/web/user/findpass.php";
	public static final String Share_WeiXin = "/app/web/share_weixin/data.php";
	public static final String deptEditUrl = "/app/web/dept/a/edit.php";
	public static final String deptUrl = "/app/web/user/a/data.php";
	public static final String EmailDetail = "/app/web/mail/a/message.php?";
	/**
	 * This constant and the other gapp_auto constants sit under /gapp rather than /app.
	 */
	public static final String GAPPUrl = "/gapp/gapp_auto/a/data.php";
	//下一步办理
	public static final String GAPPStepUrl = "/gapp/gapp_auto/a/turn.php";
	//提交流程
	public static final String GAPPNewUrl = "/gapp/gapp_auto/a/submit.php";
	public static final String MSSTRING = "/app/web/task_center/a/data.php";
	//选择用户
	public static final String USER_SEARCH = "/gapp/gapp_auto/a/csearch.php";
	public static final String SNSUrl = "/app/web/wechat/a/data.php";
	
	public static final String SOCIAL_ENTER = "/app/web/qwechat/a/qwechat.php?";
	public static final String CRMUrl = "/gapp/gapp_auto/a/crmPortal.php";
	public static final String InviteUrl = "/app/web/user/a/invite.php";
	
	public static final String FavAddUrl = "/app/web/home/a/data.php";
	public static final String UISETTING = "/app/web/ui_set/a/data.php";
	//全民邀请码
	public static final String Invite = "/app/invite_on/a/data.php";
	//删除联系人
	public static final String Remove = "/app/web/user/a/remove.php";
	//采集地图
	public static final String ClientMap = "/gapp/gapp_auto/a/map.php";
	public static final String ClientMapPriv = "/gapp/gapp_auto/a/getCrmPriv.php";
	public static final String ROLE_URL = "/app/web/priv/a/data.php";
	//工作流url
	public static final String WORKSTREAMURL = "/app/h5/pda/workflow/index.php";
	public static final String LookNote = "/app/web/note/a/data.php";
	//手机管理员
	public final static String MyAdmin = "/app/web/right/a/data.php";
	
	/**
	 * 各种参数和变量
	 */
	//app存储位置
	public static final String PATH = Environment
			.getExternalStorageDirectory() + "/jixianoa/";
	//缓存存储位置
	public final static String GSBCACHE = "CaChe";
	//下载存储位置
	public final static String GSBDOWN = "download";
	//xutils存储位置
	public final static String GSBXUTILS = "xBitmapCache";
	/**
	 * Holds the same directory name as GSBXUTILS.
	 */
	public final static String GSBVOICE = "xBitmapCache";
	/**
	 * Evaluated once, when the class loads. PATH already ends in a slash, so the joined string has
	 * a doubled separator, which File collapses when it normalizes the path.
	 */
	public static final File PHOTO_DIR = new File(PATH + File.separator+GSBCACHE);
	
	public static Map<String, Long> map=null;
	//屏幕的参数 适配各种屏幕
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	/**
	 * density is a float while the two pixel sizes are ints; all three read 0 until some caller
	 * assigns them.
	 */
	public static float density = 0;
	
	/**
	 * Public and non-final, so any code may change this shared default of 1000.
	 */
	public static int ImageSize=1000;
}
