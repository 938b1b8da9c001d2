/*
 * Robolectric tests that drive the app's activities against the test server and check what they
 * start, show and write. Each test logs in through the support helpers, launches screens from the
 * intents those give, taps views, and reads the started intents, result codes, toasts,
 * visibilities and files. The @Before step empties the app's folder under Info.PATH, so download
 * and cache checks see only the current test's files. The started-activity queues of each shadow
 * are drained before a tap, so the next intent read is the one that tap started. Login values kept
 * in Cfg by login() feed the later steps.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnenex.activity.EmailDetailsActivity;
import com.obnenex.activity.EmailWriteActivity;
import com.obnenex.activity.HomeActivity;
import com.obnenex.activity.KnowFileActivity;
import com.obnenex.activity.MessageCenterActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.activity.NewsDetailActivity;
import com.obnenex.activity.NoticeDetailActivity;
import com.obnenex.activity.ScheduleNewActivity;
import com.obnenex.activity.SecondActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.activity.WebActivity;
import com.obnenex.bean.DeptBean;
import com.obnenex.bean.FavorBean;
import com.obnenex.bean.FavorBeanList;
import com.obnenex.bean.Item;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.tongda.NewShenpiActivity;
import com.obnenex.tongda.TongdaMailDetailActivity;
import com.obnenex.utils.ACache;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;
import com.obnenex.view.activity.DownloadActivity;
import com.obnenex.view.activity.FileManagerActivity;
import com.obnenex.view.activity.ImageActivity;
import com.obnenex.view.selectpicture.BitmapBucket;
import com.obnenex.view.selectpicture.ImageGridActivity;
import com.obnenex.view.tree.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do center, web pages, attachments and the communications tab. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest extends AppTestSupport {

    /** The seven to-do lists: mail, notice, news, work log, schedule, workflow, file. */
    private static final int[] LISTS = {R.id.mlv_mail_messageCenter, R.id.mlv_notice_messageCenter,
            R.id.mlv_new_messageCenter, R.id.mlv_gapp_messageCenter, R.id.mlv_tdoa_messageCenter,
            R.id.mlv_workflow_messageCenter, R.id.mlv_file_messageCenter};

    /** The phone's storage, mounted; the app's folder (Info.PATH, fixed when the class first loaded) starts empty. */
    @Before
    public void mountStorage() {
        // Each test runs with storage mounted, so code that checks the storage state sees it as
        // usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removing and recreating the folder keeps a file from an earlier test from satisfying
        // awaitFile early or from raising the "file exists" dialog that the download test expects
        // only on its second try.
        delete(new File(Info.PATH));
        new File(Info.PATH).mkdirs();
    }


    /** Waits until the center has shown or hidden each of its lists. */
    private static MessageCenterActivity loaded(final MessageCenterActivity center)
            throws InterruptedException {
        // The condition is polled until true: a visible list with no adapter has not loaded, while
        // a list set to GONE counts as settled. For example, a visible mail list whose adapter is
        // still null keeps it waiting.
        await(() -> {
            for (int id : LISTS) {
                ListView list = (ListView) center.findViewById(id);
                if (list.getVisibility() == View.VISIBLE && list.getAdapter() == null) {
                    return false;
                }
            }
            return true;
        });
        // The same instance comes back, so a caller can wrap a launch in loaded(...) and keep
        // using the result.
        return center;
    }

    /** The to-do center as Home's to-do badge opens it, once its lists have come. */
    private MessageCenterActivity center(Intent main) throws Exception {
        // A main intent from login is needed first. tab() gives the Home tab's intent, and the
        // badge click makes Home start the center, whose intent awaitStarted returns for launch.
        HomeActivity home = (HomeActivity) launch(tab(main, "home"));
        home.findViewById(R.id.topview_work_rl).performClick();
        return loaded((MessageCenterActivity) launch(awaitStarted(home)));
    }

    /** Forgets what was started so far (the lists of started activities are the app's). */
    private static void drain(Activity screen) {
        // Each getNext call removes one queued intent, so the empty loop bodies simply consume the
        // queue. Both queues are emptied, for plain starts and for starts for a result.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            continue;
        }
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    /** Taps row position of a list; returns what the screen started for a result. */
    private static ShadowActivity.IntentForResult tapRow(Activity screen, int listId, int position)
            throws InterruptedException {
        // The queue is drained first, so the awaited intent is the one this tap started and not
        // one left over from earlier.
        drain(screen);
        ListView list = (ListView) screen.findViewById(listId);
        // The adapter's getView builds the row for the click, and the position is also passed as
        // the id. The caller's listener then sees the same number in both.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // A one-element array holds the result because a lambda can only assign through a final
        // reference. The poll keeps taking from the queue until something arrives.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Taps the first entry of a to-do list, checks the screen and request code it opens with. */
    private static Intent open(Activity center, int listId, Class<?> screen, int requestCode)
            throws InterruptedException {
        // Position 1 is the first entry, because row 0 of each list is its header showing the
        // title and count.
        ShadowActivity.IntentForResult opened = tapRow(center, listId, 1);
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        assertEquals(requestCode, opened.requestCode);
        // back without a result: the center drops the row, here the only one of its list
        shadowOf(center).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // Each list here has a single entry, so dropping it hides the whole list.
        assertEquals(View.GONE, center.findViewById(listId).getVisibility());
        return opened.intent;
    }

    /**
     * Builds a fresh row view at the position and collects its text through the support class's
     * texts(View).
     */
    private static String texts(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void toDoCenterOpensEachEntryWithTheExtrasItsScreenReads() throws Exception {
        Intent main = login("zhangsan", "111111");
        // the role id the center sends as pid
        assertEquals("2", Cfg.loadStr(app, "pid", ""));
        MessageCenterActivity center = center(main);
        ListView mail = (ListView) center.findViewById(R.id.mlv_mail_messageCenter);
        // Row 0 is the header: a title line, then the count line, each ended by a newline.
        assertEquals("邮件\n共1个\n", texts(mail, 0));
        assertTrue(texts(mail, 1).startsWith("李四\n主题：季度工作安排\n"));

        // Each list opens its screen with its own request code: mail 0, notice 1, news 4, work log
        // 11, schedule 3, workflow 5, file 6. The asserts pin these so the center can tell the
        // returning screens apart.
        Intent opened = open(center, R.id.mlv_mail_messageCenter, EmailDetailsActivity.class, 0);
        assertEquals("rmail", opened.getStringExtra("mtype"));
        assertEquals("1", opened.getStringExtra("mid"));
        opened = open(center, R.id.mlv_notice_messageCenter, NoticeDetailActivity.class, 1);
        assertEquals("办公系统升级通知",
                ((NoticeBean) opened.getSerializableExtra("noticebean")).getMtitle());
        opened = open(center, R.id.mlv_new_messageCenter, NewsDetailActivity.class, 4);
        assertEquals("新产品发布会", ((NoticeBean) opened.getSerializableExtra("noticebean")).getMtitle());
        // The work-log list opens the mail-detail screen with iflag 2 and the login name as oaid.
        opened = open(center, R.id.mlv_gapp_messageCenter, TongdaMailDetailActivity.class, 11);
        assertEquals("1", opened.getStringExtra("diaid"));
        assertEquals(2, opened.getIntExtra("iflag", 0));
        assertEquals("zhangsan", opened.getStringExtra("oaid"));
        opened = open(center, R.id.mlv_tdoa_messageCenter, ScheduleNewActivity.class, 3);
        ScheMegBean schedule = (ScheMegBean) opened.getSerializableExtra("schedule");
        assertEquals("项目评审会", schedule.getMessage());
        assertEquals("2026-06-09 14:00", schedule.getBegin_date());
        assertEquals(3, opened.getIntExtra("flag", 0));
        opened = open(center, R.id.mlv_workflow_messageCenter, NewShenpiActivity.class, 5);
        assertEquals("李四的报销申请", opened.getStringExtra("title"));
        // The workflow page URL is the server root followed by the workflow path and the run id of
        // the entry.
        assertEquals(server.getUrl() + "/app/h5/pda/workflow/index.php?run_id=2",
                opened.getStringExtra("url"));
        opened = open(center, R.id.mlv_file_messageCenter, KnowFileActivity.class, 6);
        KnowCdataBean file = (KnowCdataBean) opened.getSerializableExtra("bean");
        assertEquals("员工手册", file.getName());
        assertTrue(file.getFile_info().contains("组织架构图.png"));

        // what was opened is read: only the workflow, opened without a request, is left to do
        center = center(main);
        for (int id : LISTS) {
            // Only the workflow list stays visible; every other list is GONE.
            assertEquals(id == R.id.mlv_workflow_messageCenter ? View.VISIBLE : View.GONE,
                    center.findViewById(id).getVisibility());
        }
        // and Home's badge counts it and a task
        HomeActivity home = (HomeActivity) launch(tab(main, "home"));
        TextView badge = (TextView) home.findViewById(R.id.work_count);
        // The badge is polled rather than read once, because its count may be set after Home is
        // launched.
        await(() -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void theWorkbenchBellAndMinesToDoEntryOpenTheCenterToo() throws Exception {
        Intent main = login("admin", "123456");
        ThirdActivity third = (ThirdActivity) launch(tab(main, "third"));
        // The bell starts the center with a plain start, not for a result, so the plain queue is
        // read.
        third.findViewById(R.id.topview_message_rl).performClick();
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        MineActivity mine = (MineActivity) launch(tab(main, "mine"));
        // the entry is there once the rights have come
        await(() -> {
            // Each poll clicks again and takes one started intent. A click before the rights
            // arrive starts nothing, and the loop retries until the center is started.
            mine.findViewById(R.id.my_daiban).performClick();
            Intent next = shadowOf(mine).getNextStartedActivity();
            return next != null && next.getComponent().getClassName()
                    .equals(MessageCenterActivity.class.getName());
        });
        // admin's four: two mails, a notice, a workflow
        MessageCenterActivity center = loaded(
                (MessageCenterActivity) launch(new Intent(app, MessageCenterActivity.class)));
        ListView mails = (ListView) center.findViewById(R.id.mlv_mail_messageCenter);
        assertEquals("邮件\n共2个\n", texts(mails, 0));
        // newest first
        assertTrue(texts(mails, 1).contains("主题：会议纪要"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.mlv_notice_messageCenter).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.mlv_workflow_messageCenter).getVisibility());
        // Admin has no news entry, so that list is hidden.
        assertEquals(View.GONE, center.findViewById(R.id.mlv_new_messageCenter).getVisibility());
    }

    @Test
    public void theCenterEmptiedByItsLastEntryShowsItsTip() throws Exception {
        MessageCenterActivity center = center(login("zhangsan", "111111"));
        // Tapping row 1 of each of the seven lists and cancelling each one removes every entry,
        // since each list holds one for this user.
        for (int id : LISTS) {
            // opened, and back without a result: the center drops the row
            shadowOf(center).receiveResult(tapRow(center, id, 1).intent, Activity.RESULT_CANCELED, null);
        }
        // With all lists gone, the no-data tip shows and the detail container hides.
        assertEquals(View.VISIBLE, center.findViewById(R.id.linear_nodata).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_detail).getVisibility());
    }

    @Test
    public void aDeletedItemIsDroppedAndAnEmptyCenterShowsItsTip() throws Exception {
        login("lisi", "222222");
        // A controller is kept so the lifecycle can be driven further down; setup() brings the
        // activity through create, start and resume.
        ActivityController<MessageCenterActivity> controller =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity center = loaded(controller.get());
        ListView notices = (ListView) center.findViewById(R.id.mlv_notice_messageCenter);
        drain(center);
        // The click is made directly rather than through tapRow, because a deleted notice starts
        // no screen and tapRow would wait for one forever.
        notices.performItemClick(notices.getAdapter().getView(1, null, notices), 1, 1);
        await(() -> notices.getVisibility() == View.GONE);
        assertEquals("该公告已被删除", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(center).getNextStartedActivity() == null);
        // A full stop-and-restart cycle returns the center to the front. After it, the center
        // shows its empty tip because the notice list was its only content.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, center.findViewById(R.id.linear_nodata).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_detail).getVisibility());
        // the reminder is used up: a new center is empty at once
        center = loaded(Robolectric.buildActivity(MessageCenterActivity.class).setup().get());
        assertEquals(View.GONE, center.findViewById(R.id.mlv_notice_messageCenter).getVisibility());
    }

    /** The page a favourite of Home opens in WebActivity, fetched as the web view would. */
    private String favouritePage(Intent main, String pathUrl) throws Exception {
        HomeActivity home = (HomeActivity) launch(tab(main, "home"));
        // The favourites are the list fragment in Home's layout. The wait below lasts until its
        // adapter exists and has at least one group.
        final ListFragment favourites = (ListFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_layout);
        await(() -> favourites.getListAdapter() != null && favourites.getListAdapter().getCount() > 0);
        // Each adapter item is a group of apps. The first app whose path_url matches is clicked in
        // the grid of that group's freshly built row.
        for (int g = 0; g < favourites.getListAdapter().getCount(); g++) {
            List<FavorBean> apps = ((FavorBeanList) favourites.getListAdapter().getItem(g)).getApp();
            for (int a = 0; a < apps.size(); a++) {
                if (!apps.get(a).getPath_url().equals(pathUrl)) {
                    continue;
                }
                View row = favourites.getListAdapter().getView(g, null, favourites.getListView());
                ((GridView) row.findViewById(R.id.fav_list_gv)).performItemClick(null, a, a);
                // The favourite starts WebActivity. Its loaded URL is read from the web view's
                // shadow and must point at the test server.
                WebActivity web = (WebActivity) launch(shadowOf(home).getNextStartedActivity());
                String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_webview))
                        .getLastLoadedUrl();
                assertTrue(url, url.startsWith(server.getUrl()));
                // The page is fetched as the web view would load it and decoded as GBK, so the
                // Chinese text checks compare correctly.
                return fetch(url, "GBK");
            }
        }
        // No favourite had that path, so the test fails and names the path.
        throw new AssertionError(pathUrl);
    }

    @Test
    public void homesWebFavouritesShowTheUsersScheduleAndAttendance() throws Exception {
        Intent main = login("admin", "123456");
        String schedule = favouritePage(main, "calendar/info");
        assertTrue(schedule, schedule.contains("王建国的日程安排"));
        // Both of admin's events appear as table cells.
        assertTrue(schedule.contains("<td>董事会</td>") && schedule.contains("<td>体检</td>"));
        // zhangsan's meeting is not on it
        assertTrue(!schedule.contains("项目评审会"));
        // The attendance favourite shows the counts per status and the note given for a late day.
        String attendance = favouritePage(main, "attendance/manage/query");
        assertTrue(attendance, attendance.contains("王建国的考勤统计"));
        assertTrue(attendance.contains("正常：2次") && attendance.contains("迟到：1次"));
        assertTrue(attendance.contains("<td>地铁故障</td>"));
    }

    @Test
    public void aWebFavouritesLinksKeepTheSessionAndOpenOtherSitesOutside() throws Exception {
        Intent main = login("admin", "123456");
        WebActivity web = (WebActivity) openFavourite(main, "calendar/info");
        WebView page = (WebView) web.findViewById(R.id.activity_webview);
        // This runs the client's page-start and page-finish callbacks as after a successful load,
        // so the client is set up before links are checked.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // the web view holds the session cookie of the login
        String session = Cfg.loadStr(app, "session", "");
        CookieManager.getInstance().setCookie(server.getUrl(), "PHPSESSID=" + session);
        // The query the client should append is built from values login stored. For example, token
        // t and uid 1 give login_token=t&login_uid=1.
        String login = "login_token=" + Cfg.loadStr(app, "login_token", "") + "&login_uid="
                + Cfg.loadStr(app, "uid", "");

        // a link to a page of the app without a query: the login values make its query
        String calendar = server.getUrl() + "/app/web/calendar/p/index.php";
        // The override is called directly, as the web view would call it for a tapped link.
        client.shouldOverrideUrlLoading(page, calendar);
        // A link without a query gets a question mark and the login values appended, and that URL
        // is loaded.
        assertEquals(calendar + "?" + login, shadowOf(page).getLastLoadedUrl());
        assertTrue(fetch(calendar + "?" + login, "GBK").contains("王建国的日程安排"));
        // the page started keeps the session cookie
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PHPSESSID=" + session, CookieManager.getInstance().getCookie(server.getUrl()));
        // a link that has them already is loaded as it is
        client.shouldOverrideUrlLoading(page, calendar + "?user_id=admin&" + login);
        // A link that already carries the login values is loaded unchanged.
        assertEquals(calendar + "?user_id=admin&" + login, shadowOf(page).getLastLoadedUrl());

        // a link to another site opens outside the app
        drain(web);
        client.shouldOverrideUrlLoading(page, "http://example.org/");
        // The outside link leaves the web view on the previous page.
        assertEquals(calendar + "?user_id=admin&" + login, shadowOf(page).getLastLoadedUrl());
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/", outside.getDataString());
    }

    /** The shared file's screen as the to-do center's file entry opens it. */
    private KnowFileActivity sharedFile() throws Exception {
        // Logs zhangsan in, opens the center, taps the file entry and launches the screen it
        // starts.
        MessageCenterActivity center = center(login("zhangsan", "111111"));
        return (KnowFileActivity) launch(tapRow(center, R.id.mlv_file_messageCenter, 1).intent);
    }

    /** Taps attachment position (0 员工手册.txt, 1 组织架构图.png), then a button of its popup. */
    private static void attachment(KnowFileActivity file, int position, int button) {
        // Drained so the caller's next read finds only what the popup button starts.
        drain(file);
        GridView grid = (GridView) file.findViewById(R.id.gv_email_files);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The popup is taken from the application's shadow as the latest one shown. Its button is
        // clicked inside its content view.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(button).performClick();
    }

    private static byte[] served(String name) throws Exception {
        // Reads the expected bytes from the stub server's files folder, relative to the test's
        // working directory.
        return Files.readAllBytes(new File("stubs/server/files", name).toPath());
    }

    private static void awaitFile(final File file, final byte[] content) throws InterruptedException {
        await(() -> {
            try {
                // The file counts as arrived only when it exists and matches byte for byte. A read
                // error, for example while the file is still being written, counts as not yet.
                return file.isFile() && Arrays.equals(content, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void anAttachmentDownloadsIntoMyDownloadsWhereItCanBeDeleted() throws Exception {
        KnowFileActivity file = sharedFile();
        attachment(file, 0, R.id.pop_file_download);
        Intent download = shadowOf(file).getNextStartedActivity();
        // The download screen gets the file's URL with its id, the display name and the folder key
        // "down".
        assertEquals(server.getUrl() + "/app/get.php?fid=3", download.getStringExtra("url"));
        assertEquals("员工手册.txt", download.getStringExtra("filename"));
        assertEquals("down", download.getStringExtra("location_folder"));
        launch(download);
        // The "down" folder key puts the file under the download folder of Info.PATH.
        File downloaded = new File(Info.PATH + "download", "员工手册.txt");
        awaitFile(downloaded, served("handbook.txt"));
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

        // again: asked first, then saved beside it under a new name
        attachment(file, 0, R.id.pop_file_download);
        // A second download of the same name starts nothing at first and asks in a dialog instead.
        assertTrue(shadowOf(file).getNextStartedActivity() == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        download = shadowOf(file).getNextStartedActivity();
        // Accepting saves a copy whose name has "-1" before the extension, so 员工手册.txt becomes
        // 员工手册-1.txt.
        assertEquals("员工手册-1.txt", download.getStringExtra("filename"));
        launch(download);
        awaitFile(new File(Info.PATH + "download", "员工手册-1.txt"), served("handbook.txt"));

        // Mine's 文件 entry: my downloads
        MineActivity mine = (MineActivity) launch(tab(login("zhangsan", "111111"), "mine"));
        assertEquals("共2个文件", ((TextView) mine.findViewById(R.id.wenjian)).getText().toString());
        await(() -> {
            mine.findViewById(R.id.li_wenjian).performClick();
            // The click is repeated until something is started. peek leaves the intent queued for
            // the getNext below.
            return shadowOf(mine).peekNextStartedActivity() != null;
        });
        FileManagerActivity downloads = (FileManagerActivity) launch(
                shadowOf(mine).getNextStartedActivity());
        assertEquals("我的下载", ((TextView) downloads.findViewById(R.id.textTitleName)).getText());
        ListView list = downloads.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newer copy, 员工手册-1.txt.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("员工手册-1.txt"));
        list.performItemClick(null, 0, 0);
        // 查看 or 删除
        ListView actions = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.my_dialog_ll)).getChildAt(0);
        // The dialog lists two actions, view and delete. Index 1 deletes the file from disk and
        // from the list, leaving one row.
        actions.performItemClick(null, 1, 1);
        assertTrue(!new File(Info.PATH + "download", "员工手册-1.txt").exists());
        assertEquals(1, downloads.getListView().getAdapter().getCount());
    }

    @Test
    public void attachmentsPreviewAndForward() throws Exception {
        KnowFileActivity file = sharedFile();
        // a picture opens the picture viewer, which saves it on a long press
        attachment(file, 1, R.id.pop_file_preview);
        Intent preview = shadowOf(file).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(server.getUrl() + "/app/get.php?fid=4", preview.getStringExtra("picurl"));
        assertEquals("组织架构图.png", preview.getStringExtra("filename"));
        // The viewer gets the picture's URL, its name and position 0.
        assertEquals(0, preview.getIntExtra("position", -1));
        ImageActivity viewer = (ImageActivity) launch(preview);
        final ImageView photo = (ImageView) viewer.findViewById(R.id.gestureimageview);
        // Polls until the picture has been fetched and decoded into a bitmap of the expected
        // width.
        await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 24);
        // A long press shows a popup whose download button saves the picture into the download
        // folder.
        photo.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_file_download).performClick();
        awaitFile(new File(Info.PATH + "download", "组织架构图.png"), served("chart.png"));

        // another file is fetched into the cache and handed to a viewer app
        attachment(file, 0, R.id.pop_file_preview);
        Intent reader = shadowOf(file).getNextStartedActivity();
        // A non-picture preview goes through the download screen with the folder key "reader".
        // That key puts the file under CaChe in Info.PATH.
        assertEquals("reader", reader.getStringExtra("location_folder"));
        Activity download = launch(reader);
        File cached = new File(Info.PATH + "CaChe", "员工手册.txt");
        awaitFile(cached, served("handbook.txt"));
        // After the fetch, the download screen hands the file to a viewer with ACTION_VIEW and the
        // text/plain type.
        Intent view = awaitStarted(download);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Canonical paths are compared, so differing but equivalent path spellings still match.
        assertEquals(cached.getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());

        // forward: a mail with the file, fetched first when it is not in the cache
        attachment(file, 1, R.id.pop_file_forward);
        // The picture is not cached yet, so it is fetched before the mail screen starts. That is
        // why the start is awaited here.
        Intent write = awaitStarted(file);
        assertEquals(EmailWriteActivity.class.getName(), write.getComponent().getClassName());
        // The mail screen is told the entry point with chooseintent 4 and gets the attachment's
        // name and local path.
        assertEquals(4, write.getIntExtra("chooseintent", 0));
        assertEquals("组织架构图.png", write.getStringExtra("fileName"));
        awaitFile(new File(write.getStringExtra("filePath")), served("chart.png"));
        // The text file is already in the cache from the preview, so the mail screen starts at
        // once with the cached path.
        attachment(file, 0, R.id.pop_file_forward);
        write = shadowOf(file).getNextStartedActivity();
        assertEquals(cached.getPath(), new File(write.getStringExtra("filePath")).getPath());
    }

    /** DownloadActivity started with the extras its callers give, for the file at url into folder. */
    private DownloadActivity download(String url, String filename, String folder) throws Exception {
        // Builds the same extras the attachment popup gives: url, filename, mime and the folder
        // key.
        return (DownloadActivity) launch(new Intent(app, DownloadActivity.class).putExtra("url", url)
                .putExtra("filename", filename).putExtra("mime", "txt")
                .putExtra("location_folder", folder));
    }

    @Test
    public void aDownloadToTheUpdateFolderEndsAndBackStopsARunningDownload() throws Exception {
        login("zhangsan", "111111");
        // into the update folder: the file comes and the progress screen ends
        DownloadActivity update = download(server.getUrl() + "/app/get.php?fid=3", "员工手册.txt",
                "updata");
        awaitFile(new File(Info.PATH + "download", "员工手册.txt"), served("handbook.txt"));
        awaitToast("下载完成");
        assertTrue(update.isFinishing());

        // a big file that comes slowly, in bursts, from a server of its own
        final int length = 100000000;
        final AtomicBoolean closed = new AtomicBoolean();
        // Port 0 takes a free port, with a backlog of one and bound to loopback only.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread sender = new Thread(() -> {
            try (Socket socket = slow.accept()) {
                OutputStream out = socket.getOutputStream();
                // Only the status line, the length and the blank line are sent. The body then
                // follows in the loop.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n")
                        .getBytes("US-ASCII"));
                // 16 KB every 50 ms, for half a minute at the most
                for (int i = 0; i < 600; i++) {
                    out.write(new byte[16384]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException e) {
                // A failed write means the client closed the connection. The flag records it for
                // the wait after the back key.
                closed.set(true);
            } catch (InterruptedException e) {
                // the test is over
            }
        });
        sender.start();
        try {
            DownloadActivity running = download("http://127.0.0.1:" + slow.getLocalPort() + "/big.txt",
                    "大文件.txt", "down");
            ProgressBar progress = (ProgressBar) running.findViewById(R.id.down_pb);
            // it has begun
            await(() -> progress.getMax() == length);
            // back while it runs: the connection is dropped and the screen ends returning no file
            running.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Key-down alone must drop the connection. The wait for the sender's write error comes
            // before key-up is sent.
            await(closed::get);
            running.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(running.isFinishing());
            // The screen ends with result code 0 and an empty filepath extra, telling the caller
            // that no file came.
            assertEquals(0, shadowOf(running).getResultCode());
            assertEquals("", shadowOf(running).getResultIntent().getStringExtra("filepath"));
            // and the part that came is not kept as if it were the file
            await(() -> !new File(Info.PATH + "download", "大文件.txt").exists());
        } finally {
            // The sender is stopped and the socket closed even when an assertion fails, so no
            // thread or port outlives the test.
            sender.interrupt();
            slow.close();
        }
    }

    /** The position of the row named name in a list whose items are names. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by equality with the name, so the adapter's items must be the
            // names themselves. A missing name fails the test and names it.
            if (name.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theFilePickerReturnsTheChosenFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File report = new File(folder, "报告.txt");
        Files.write(report.toPath(), "季度报告".getBytes("UTF-8"));
        File big = new File(folder, "录像.mp4");
        // At 2,100,000 bytes, this file is just above 2 MB (2 × 1024 × 1024 = 2,097,152), which
        // triggers the size question.
        Files.write(big.toPath(), new byte[2100000]);
        // as the write screens open it: no extras, for a result
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        assertEquals("手机文件", ((TextView) picker.findViewById(R.id.textTitleName)).getText());
        ListView list = picker.getListView();
        // Clicking the folder row opens it. Clicking the file then ends the picker with RESULT_OK
        // and the path in the "file" extra.
        list.performItemClick(null, row(list, "Documents"), 0);
        list.performItemClick(null, row(list, "报告.txt"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(report.getPath(), shadowOf(picker).getResultIntent().getStringExtra("file"));
        assertTrue(picker.isFinishing());

        // a file above 2 MB is asked about first
        picker = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        list = picker.getListView();
        list.performItemClick(null, row(list, "Documents"), 0);
        list.performItemClick(null, row(list, "录像.mp4"), 0);
        // The large file does not end the picker until the dialog's left button accepts it.
        assertTrue(!picker.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        assertEquals(big.getPath(), shadowOf(picker).getResultIntent().getStringExtra("file"));
    }

    /** The phone's pictures, as its media store lists them. */
    public static class Pictures extends PhoneProvider {
        static final String[] PATHS = {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // Every query, whatever its projection, selection or order, returns the same three
            // rows in the single DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
    }

    @Test
    public void thePicturePickerReturnsUpToItsLimitOrATakenPhoto() throws Exception {
        // Registering under the media store's authority makes the picker's image query return
        // these rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
        // as a write screen opens it, with room for two more pictures
        BitmapBucket.max = 2;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent().putExtra("col_id", "7")).setup().get();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // the camera cell, then the pictures
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 3, 3);
        // Choosing a third picture at a limit of two is refused with a toast.
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        // Tapping cell 1 again deselects a.jpg, which makes room for c.jpg at cell 3. The
        // selection ends as b and c.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 3, 3);
        picker.findViewById(R.id.textTitleRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the col_id it was given, alongside the chosen paths.
        assertEquals("7", result.getStringExtra("col_id"));
        assertEquals(new HashSet<String>(Arrays.asList(Pictures.PATHS[1], Pictures.PATHS[2])),
                new HashSet<Object>(((Map<?, ?>) result.getSerializableExtra("image_map")).values()));

        // the camera cell: the photo the camera wrote comes back alone
        picker = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        grid = (GridView) picker.findViewById(android.R.id.list);
        drain(picker);
        // Cell 0 starts the camera for a result, with the output file's Uri in EXTRA_OUTPUT.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Bytes are written where the camera would have saved the photo before the result is
        // delivered.
        Files.write(photo.toPath(), served("chart.png"));
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A taken photo ends the picker with result code 5 and its path in the "path" extra, not
        // in the image map.
        assertEquals(5, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    /** The communications tab, once MainTabActivity has cached the address book. */
    private ActivityController<SecondActivity> communications(String name, String password)
            throws Exception {
        Intent second = tab(login(name, password), "second");
        // The tab is built only after the address book is cached under "addressbook", because the
        // communications screen reads it from there.
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        return Robolectric.buildActivity(SecondActivity.class, second).setup();
    }

    /** The names the org chart shows, in order. */
    private static String names(ListView tree) {
        StringBuilder sb = new StringBuilder();
        // Footer views are subtracted because the adapter also counts them. Each remaining item is
        // a Node whose name holds the department or person bean.
        for (int i = 0; i < tree.getAdapter().getCount() - tree.getFooterViewsCount(); i++) {
            sb.append(((DeptBean) ((Node) tree.getAdapter().getItem(i)).getName()).getDname())
                    .append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void theOrgChartOpensAPersonsCardWhoseChatJoinsTheConversationList() throws Exception {
        ActivityController<SecondActivity> controller = communications("admin", "123456");
        SecondActivity second = controller.get();
        // Switches the tab to the org chart page, whose tree loads after the click.
        second.findViewById(R.id.commun_frame).performClick();
        ListView tree = (ListView) second.findViewById(R.id.lv_frame_listView1);
        await(() -> tree.getAdapter() != null);
        assertEquals("示例科技有限公司",
                ((TextView) second.findViewById(R.id.tv_frame_compName)).getText().toString());
        assertEquals("总经理办公室 王建国 技术部 张三 市场部 李四", names(tree));
        // a department folds and unfolds
        tree.performItemClick(null, 2, 2);
        assertEquals("总经理办公室 王建国 技术部 市场部 李四", names(tree));
        tree.performItemClick(null, 2, 2);
        drain(second);
        // With everything unfolded, the rows are office 0, 王建国 1, tech 2, 张三 3, market 4 and 李四 5,
        // so position 5 opens 李四's card.
        tree.performItemClick(null, 5, 5);
        Intent card = shadowOf(second).getNextStartedActivity();
        assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("3", card.getStringExtra("uid"));
        assertEquals("李四", card.getStringExtra("name"));
        // The card is opened with the person's uid and name and iflag 1.
        assertEquals(1, card.getIntExtra("iflag", 0));
        // an admin may invite colleagues from under the chart
        assertEquals(1, tree.getFooterViewsCount());

        // chat from the card: the app's chat screen opens, and the chat is listed
        MyCardActivity person = (MyCardActivity) launch(card);
        drain(person);
        person.findViewById(R.id.mtv_sns).performClick();
        Intent chat = shadowOf(person).getNextStartedActivity();
        // The data URI is decoded before comparing, so the Chinese title reads as plain text.
        assertEquals("rong://com.obnenex/conversation/private?targetId=c7f31a3&title=李四",
                Uri.decode(chat.getDataString()));
        // The screen is paused and resumed, as when coming back from the chat, before its chat
        // page is opened.
        controller.pause().resume();
        second.findViewById(R.id.commun_chat).performClick();
        // page 0 of the pager, by the tag FragmentPagerAdapter gives it
        ListView chats = (ListView) ((ViewGroup) second.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.commun_vp + ":0").getView())
                .getChildAt(0);
        // The chat page's list holds the conversation with 李四. Tapping it starts the same chat URI
        // the card started.
        int chatRow = row(chats, "李四");
        drain(second);
        chats.performItemClick(null, chatRow, chatRow);
        assertEquals(chat.getDataString(), shadowOf(second).getNextStartedActivity().getDataString());
    }

    /** The people a contact list shows, in order. */
    private static String people(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            // Items of type 1 are section headers carrying the letter in text. All other items
            // carry a user bean.
            sb.append(item.type == 1 ? item.text : item.userBean.getName()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Types a search into the contacts and waits for its result list. */
    private static String search(SecondActivity second, String text) throws InterruptedException {
        final ListView list = (ListView) second.findViewById(R.id.lv_contact_list);
        // The search replaces the list's adapter, so the old one is kept and the wait lasts until
        // it changes.
        final ListAdapter before = list.getAdapter();
        ((EditText) second.findViewById(R.id.et_search)).setText(text);
        await(() -> list.getAdapter() != before);
        return people(list);
    }

    @Test
    public void contactsAreGroupedByInitialAndFoundByPinyinOrNumber() throws Exception {
        SecondActivity second = communications("lisi", "222222").get();
        second.findViewById(R.id.commun_address_book).performClick();
        ListView contacts = (ListView) second.findViewById(R.id.lv_contact_list);
        await(() -> contacts.getAdapter() != null);
        // Contacts sort under letter headers by the pinyin initial of each name: L, W, Z.
        assertEquals("L 李四 W 王建国 Z 张三", people(contacts));
        assertEquals("在全部3个联系人中搜索",
                ((EditText) second.findViewById(R.id.et_search)).getHint().toString());
        // Searches match the pinyin initials, a prefix of the full pinyin, and a phone number.
        assertEquals("张三", search(second, "zs"));
        assertEquals("王建国", search(second, "wangjian"));
        assertEquals("李四", search(second, "13900000003"));
        assertEquals("", search(second, "xyz"));
        // A search with no match shows the no-result view. A later search that matches hides it
        // again.
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_seacher).getVisibility());
        assertEquals("张三", search(second, "Zhang"));
        assertEquals(View.GONE, second.findViewById(R.id.tv_seacher).getVisibility());
        drain(second);
        // Search results carry no letter header, so position 0 is 张三 himself.
        contacts.performItemClick(null, 0, 0);
        Intent card = shadowOf(second).getNextStartedActivity();
        assertEquals(MyCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("2", card.getStringExtra("uid"));
        assertEquals("张三", card.getStringExtra("name"));
        // clearing the search brings the whole list back
        assertEquals("L 李四 W 王建国 Z 张三", search(second, ""));

        // the org chart has no invitation below it for her
        second.findViewById(R.id.commun_frame).performClick();
        ListView tree = (ListView) second.findViewById(R.id.lv_frame_listView1);
        await(() -> tree.getAdapter() != null);
        // lisi's chart has no footer, so the invitation is shown only to the admin user.
        assertEquals(0, tree.getFooterViewsCount());
    }
}
