/*
 * Robolectric tests that drive the notice and news screens through list rows, popup type menus,
 * radio tabs, a search box, chooser screens and write forms, then check what each user sees after
 * logging in again. Static helpers read the pull-to-refresh list's wrapped adapter, wait for an
 * exact title order, tap a row by its title and return the started intent, and deliver chooser or
 * file-picker results back into a write screen with receiveResult. State carries across logins
 * within a test: what admin posts, saves or deletes shows up in the lists later users load. Steps
 * inside a test therefore depend on their order.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.ChooseActivity2;
import com.obnenex.activity.NewsActivity;
import com.obnenex.activity.NewsDetailActivity;
import com.obnenex.activity.NewsWriteActivity;
import com.obnenex.activity.NoticeActivity;
import com.obnenex.activity.NoticeDetailActivity;
import com.obnenex.activity.NoticeWriteActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.MoreBean;
import com.obnenex.bean.NoticeBean;
import com.obnenex.bean.UserActorBean;
import com.obnenex.bean.UserBean;
import com.obnenex.bean.UserDeptBean;
import com.obnenex.utils.Cfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices and news: browse, read, manage, post and edit. */
@RunWith(RobolectricTestRunner.class)
public class NoticeNewsTest extends AppTestSupport {

    /**
     * The PullToRefreshListView wraps a plain ListView, and item clicks and header counts go to
     * that inner view.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.daily_listview))
                .getRefreshableView();
    }

    /** The rows of the list (its adapter's, without the pull-to-refresh header and footer). */
    private static ListAdapter rows(Activity screen) {
        // The refreshable list adds header and footer views, so its adapter is a
        // HeaderViewListAdapter; unwrapping gives indices 0 to count-1 that match the NoticeBean
        // data.
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
    }

    /** The titles the list shows, in order. */
    private static String titles(Activity screen) {
        // Titles are joined by single spaces and trimmed, so an empty list gives "" and rows A, B
        // give "A B".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(screen).getCount(); i++) {
            sb.append(((NoticeBean) rows(screen).getItem(i)).getMtitle()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Waits until the list shows these titles. */
    private static void shows(Activity screen, String expected) throws InterruptedException {
        // await polls until the joined titles equal expected; if it gives up with an
        // AssertionError, assertEquals repeats the check so the failure shows the expected and
        // actual titles.
        try {
            await(() -> expected.equals(titles(screen)));
        } catch (AssertionError e) {
            assertEquals(expected, titles(screen));
        }
    }

    /** Taps the row of that title; returns what the screen opens. */
    private static Intent open(Activity screen, String title) throws InterruptedException {
        for (int i = 0; i < rows(screen).getCount(); i++) {
            if (((NoticeBean) rows(screen).getItem(i)).getMtitle().equals(title)) {
                // The ListView position must skip its header views, so adapter index i becomes i
                // plus the header count; the id argument stays i.
                list(screen).performItemClick(null, i + list(screen).getHeaderViewsCount(), i);
                return awaitStarted(screen);
            }
        }
        // No row had that title, and the title becomes the failure message.
        throw new AssertionError(title);
    }

    /**
     * Clicks the title bar's right button to open the popup, then clicks the entry with the given
     * id in the latest popup window to pick the list's type.
     */
    private static void type(Activity screen, int item) {
        screen.findViewById(R.id.textTitleRight).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
                .performClick();
    }


    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    /** The page the detail screen's web view loads, fetched as the web view would. */
    private static String page(Activity detail) throws Exception {
        // Fetches the URL the WebView last loaded, decoded as GBK, so assertions see the page text
        // rather than the view's state.
        WebView web = (WebView) detail.findViewById(R.id.tv_notice_cont);
        return fetch(shadowOf(web).getLastLoadedUrl(), "GBK");
    }

    private static String name(Object item) {
        // Chooser lists hold either mClickItem wrappers around a bean or the bean itself;
        // unwrapping first lets one lookup serve the department, role and people lists. Anything
        // that is not a department or role bean is cast to UserBean, so any other type throws
        // ClassCastException.
        Object bean = item instanceof ChooseActivity2.mClickItem
                ? ((ChooseActivity2.mClickItem) item).mObject : item;
        return bean instanceof UserDeptBean ? ((UserDeptBean) bean).getDname()
                : bean instanceof UserActorBean ? ((UserActorBean) bean).getPname()
                : ((UserBean) bean).getName();
    }

    /** Picks name in the department, role or people list the icon opens, and hands it back. */
    private static void choose(Activity write, int icon, int listId, String name) throws Exception {
        // The icon starts the chooser for a result; the started intent is then launched here to
        // get a live chooser activity.
        write.findViewById(icon).performClick();
        Intent pick = awaitStarted(write);
        Activity chooser = launch(pick);
        final ListView list = (ListView) chooser.findViewById(listId);
        await(() -> list.getAdapter() != null);
        // Every row whose name matches is clicked, since the loop does not stop at the first
        // match.
        for (int i = 0; i < list.getCount(); i++) {
            if (name(list.getAdapter().getItem(i)).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // The second right title button confirms the choice and sets the chooser's result, which
        // is handed to the write screen under the original pick intent as if the chooser had
        // returned.
        chooser.findViewById(R.id.textTitleRight2).performClick();
        shadowOf(write).receiveResult(pick, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }

    /** Adds a file of the phone through the attachment menu's file entry. */
    private void attach(Activity write, String name, String content) throws Exception {
        // A real UTF-8 file is written to the app cache so the later download check has content to
        // compare.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // The attachment icon opens a dialog whose my_dialog_ll first child is a ListView of
        // sources; position 2 is the file entry.
        write.findViewById(R.id.iv_notice_file).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll))
                .getChildAt(0)).performItemClick(null, 2, 2);
        // The picker the menu started is answered with RESULT_OK and a "file" extra holding the
        // path; the write screen gets the chosen file through this extra.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("file", file.getPath()));
    }

    private static void publish(Activity write, String toast) throws InterruptedException {
        // Publishing finishes later, so the test waits for the given toast and only then requires
        // the write screen to be finishing.
        write.findViewById(R.id.textTitleRight).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(write.isFinishing());
    }

    /** The message of the latest dialog ("" for one without: the progress dialog). */
    private static String dialogText() {
        // A dialog without the title view yields "", so a progress dialog can never match an
        // expected message.
        View title = ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title);
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    @Test
    public void noticesListByReadStateTypeAndKeywordAndOpenOnTheirPage() throws Exception {
        // The favourite keyed "notify/show" on zhangsan's home screen must open NoticeActivity.
        Activity notices = openFavourite(login("zhangsan", "111111"), "notify/show");
        assertEquals(NoticeActivity.class, notices.getClass());
        // unread: the pinned one first, then the newest; the one to 技术部 is hers too
        shows(notices, "季度目标达成 技术部安全检查 办公系统升级通知");
        // The fourth popup entry filters by type, retitles the screen and narrows the unread list
        // to a single notice.
        type(notices, R.id.pop_notice_item4);
        assertEquals("通知", text(notices, R.id.textTitleName));
        shows(notices, "技术部安全检查");

        Intent opened = open(notices, "技术部安全检查");
        assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = launch(opened);
        assertEquals("王建国", text(detail, R.id.tv_notice_fname));
        assertEquals("2026-06-08 09:00:00", text(detail, R.id.tv_notice_stime));
        String page = page(detail);
        // The page is passed as the message, so a failure prints what was actually loaded.
        assertTrue(page, page.contains("技术部安全检查") && page.contains("周四下午检查机房用电安全。"));
        // read now; so is the one whose reminder she read in the to-do center
        assertEquals("", titles(notices));
        ((RadioButton) notices.findViewById(R.id.rb_work_daily)).setChecked(true);
        // Opening the notice moved it out of unread, so the read tab shows it under the same type
        // filter.
        shows(notices, "技术部安全检查");
        // Choosing pop_notice_item6 changes the type, and the read list grows to two notices.
        type(notices, R.id.pop_notice_item6);
        shows(notices, "技术部安全检查 端午节放假通知");
        ((EditText) notices.findViewById(R.id.et_search)).setText("端午");
        // Setting the search text filters the shown titles by keyword with no separate submit
        // step.
        shows(notices, "端午节放假通知");
    }

    @Test
    public void aNoticePostedToADepartmentAndAPersonReachesThemAlone() throws Exception {
        Activity manage = openFavourite(login("admin", "123456"), "notify/manage");
        // The right button starts a write screen with flag "1", the new-notice mode; editing a
        // draft later uses flag "2".
        manage.findViewById(R.id.textTitleRight).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("flag"));
        NoticeWriteActivity write = (NoticeWriteActivity) launch(intent);
        ((EditText) write.findViewById(R.id.et_notice_newtitle)).setText("机房搬迁通知");
        ((EditText) write.findViewById(R.id.et_notice_cont)).setText("机房周末搬迁到五层。");
        ((RadioButton) write.findViewById(R.id.radio3)).setChecked(true);
        // Departments and roles use a list with the id lv_favadd_listview, while people use
        // lv_chooselist.
        choose(write, R.id.iv_notice_depart, R.id.lv_favadd_listview, "技术部");
        choose(write, R.id.iv_notice_per, R.id.lv_chooselist, "李四");
        assertEquals("技术部", text(write, R.id.tv_notice_depart));
        assertEquals("李四", text(write, R.id.tv_notice_per));
        attach(write, "搬迁方案.txt", "servers first");
        publish(write, "发送成功");

        // admin's department was not chosen
        Activity notices = launch(new Intent(app, NoticeActivity.class));
        // admin's own list lacks the new notice, because only 技术部 and 李四 were chosen as its
        // audience.
        shows(notices, "季度目标达成 办公系统升级通知 端午节放假通知");
        login("zhangsan", "111111");
        notices = launch(new Intent(app, NoticeActivity.class));
        shows(notices, "季度目标达成 机房搬迁通知 技术部安全检查 办公系统升级通知");
        Intent opened = open(notices, "机房搬迁通知");
        // The detail intent carries the notice's attachments as a serialized FileBean list under
        // "noticeinfo".
        FileBean file = ((List<FileBean>) opened.getSerializableExtra("noticeinfo")).get(0);
        assertEquals("搬迁方案.txt", file.getFile_name());
        // The attachment path is fetched with the saved login_token appended as a query parameter;
        // the body must equal the text attach wrote.
        assertEquals("servers first", fetch(file.getFile_real_path() + "&login_token="
                + Cfg.loadStr(app, "login_token", ""), "GBK"));
        login("lisi", "222222");
        notices = launch(new Intent(app, NoticeActivity.class));
        // lisi sees the notice as a chosen person, without being in 技术部.
        shows(notices, "季度目标达成 机房搬迁通知 办公系统升级通知 端午节放假通知");
    }

    @Test
    public void myNoticesOpenForReadingOrEditingAndDelete() throws Exception {
        Activity manage = openFavourite(login("admin", "123456"), "notify/manage");
        // drafts first, then the published ones
        shows(manage, "年中总结安排");
        ((RadioButton) manage.findViewById(R.id.rb_work_daily)).setChecked(true);
        shows(manage, "季度目标达成 技术部安全检查 办公系统升级通知 端午节放假通知");
        assertEquals(NoticeDetailActivity.class.getName(),
                open(manage, "技术部安全检查").getComponent().getClassName());
        // Builds a fresh row for adapter index 2 (办公系统升级通知) and taps its delete button; only that
        // title must disappear.
        rows(manage).getView(2, null, list(manage)).findViewById(R.id.daily_delete1).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("季度目标达成 技术部安全检查 端午节放假通知", titles(manage));

        ((RadioButton) manage.findViewById(R.id.rb_self_daily)).setChecked(true);
        shows(manage, "年中总结安排");
        Intent edit = open(manage, "年中总结安排");
        // Flag "2" opens the write screen on the existing draft rather than a blank one.
        assertEquals("2", edit.getStringExtra("flag"));
        NoticeWriteActivity write = (NoticeWriteActivity) launch(edit);
        // the draft's audience, type, pin and attachment come filled in
        assertEquals("工程师", text(write, R.id.tv_notice_actor));
        assertEquals("李四", text(write, R.id.tv_notice_per));
        assertEquals("1个附件", text(write, R.id.attachTxt));
        // radio0 and radio5 come checked from the draft's saved type and pin setting.
        assertTrue(checked(write, R.id.radio0) && checked(write, R.id.radio5));
        ((EditText) write.findViewById(R.id.et_notice_cont)).setText("请于七月五日前提交。");
        publish(write, "发送成功");

        // published to 工程师 zhangsan, with its attachment kept; the deleted one is gone
        login("zhangsan", "111111");
        Activity notices = launch(new Intent(app, NoticeActivity.class));
        // As a 工程师, zhangsan now sees the published draft and no longer sees the deleted 办公系统升级通知.
        shows(notices, "季度目标达成 年中总结安排 技术部安全检查");
        Intent opened = open(notices, "年中总结安排");
        assertEquals("员工手册.txt",
                ((List<FileBean>) opened.getSerializableExtra("noticeinfo")).get(0).getFile_name());
        assertTrue(page(launch(opened)).contains("请于七月五日前提交。"));
    }

    @Test
    public void twoNoticesDeletedInARowBothGo() throws Exception {
        Activity manage = openFavourite(login("admin", "123456"), "notify/manage");
        shows(manage, "年中总结安排");
        ((RadioButton) manage.findViewById(R.id.rb_work_daily)).setChecked(true);
        shows(manage, "季度目标达成 技术部安全检查 办公系统升级通知 端午节放假通知");
        // the second tap comes before the first delete's answer
        rows(manage).getView(2, null, list(manage)).findViewById(R.id.daily_delete1).performClick();
        // Row 3 is built from the same adapter before the first delete answers, so it still refers
        // to 端午节放假通知, and both deletions must take effect.
        rows(manage).getView(3, null, list(manage)).findViewById(R.id.daily_delete1).performClick();
        shows(manage, "季度目标达成 技术部安全检查");
    }

    @Test
    public void newsFromTheWorkbenchListByTypeAndOpenOnTheirPage() throws Exception {
        ThirdActivity third = (ThirdActivity) launch(tab(login("zhangsan", "111111"), "third"));
        GridView tiles = (GridView) third.findViewById(R.id.appStoreGridView);
        // Waits until tile 6's read flag is "1", so the click is not refused while the rights are
        // still loading.
        await(() -> "1".equals(((MoreBean) tiles.getAdapter().getItem(6)).getRead()));
        tiles.performItemClick(null, 6, 6);
        Activity news = launch(shadowOf(third).getNextStartedActivity());
        assertEquals(NewsActivity.class, news.getClass());
        shows(news, "行业峰会召开 新产品发布会 公司年会圆满结束");
        // The second popup entry narrows the news list to one type and retitles the screen 行业资讯.
        type(news, R.id.pop_notice_item2);
        assertEquals("行业资讯", text(news, R.id.textTitleName));
        shows(news, "行业峰会召开");

        Intent opened = open(news, "行业峰会召开");
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("组织架构图.png",
                ((List<FileBean>) opened.getSerializableExtra("noticeinfo")).get(0).getFile_name());
        String page = page(launch(opened));
        // The page must name the type and author and hold the body text; the page is the failure
        // message.
        assertTrue(page, page.contains("行业资讯 王建国") && page.contains("全国协同办公峰会在京召开。"));
        ((RadioButton) news.findViewById(R.id.rb_work_daily)).setChecked(true);
        shows(news, "行业峰会召开");
    }

    @Test
    public void myNewsDraftIsPublishedAndANewOneKeptAsADraft() throws Exception {
        // The news manage screen opens on drafts, where 新客户签约 is the only one.
        Activity manage = openFavourite(login("admin", "123456"), "news/manage");
        shows(manage, "新客户签约");
        Intent edit = open(manage, "新客户签约");
        NewsWriteActivity write = (NewsWriteActivity) launch(edit);
        assertEquals("市场部", text(write, R.id.tv_notice_depart));
        // 客户新闻, not pinned
        assertTrue(checked(write, R.id.radio6) && checked(write, R.id.radio5));
        publish(write, "发送成功");
        // Besides finishing, the write screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        manage.findViewById(R.id.textTitleRight).performClick();
        write = (NewsWriteActivity) launch(shadowOf(manage).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.et_notice_newtitle)).setText("技术分享会");
        // The new draft gets a title and a role audience only, then the user backs out.
        choose(write, R.id.iv_notice_actor, R.id.lv_favadd_listview, "工程师");
        // Backing out asks whether to keep a draft, and the dialog's left button saves it.
        write.onBackPressed();
        assertEquals("是否保存为草稿？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new manage screen shows only the new draft, since the earlier draft has been
        // published.
        shows(launch(new Intent(app, manage.getClass())), "技术分享会");

        // 市场部's lisi reads the published one; the draft reaches no one
        login("lisi", "222222");
        // lisi of 市场部 now sees the published 新客户签约 first.
        shows(launch(new Intent(app, NewsActivity.class)), "新客户签约 行业峰会召开 新产品发布会 公司年会圆满结束");
        login("zhangsan", "111111");
        // zhangsan sees neither 新客户签约 nor the draft.
        shows(launch(new Intent(app, NewsActivity.class)), "行业峰会召开 新产品发布会 公司年会圆满结束");
    }

    @Test
    public void publishingNeedsATitleContentAndAnAudience() throws Exception {
        login("admin", "123456");
        NoticeWriteActivity write = (NoticeWriteActivity) launch(
                new Intent(app, NoticeWriteActivity.class).putExtra("flag", "1"));
        // The checks run in order: title, then content, then audience; each empty field stops
        // publishing with its own dialog.
        write.findViewById(R.id.textTitleRight).performClick();
        assertEquals("标题不能为空", dialogText());
        ((EditText) write.findViewById(R.id.et_notice_newtitle)).setText("放假通知");
        write.findViewById(R.id.textTitleRight).performClick();
        assertEquals("内容不能为空", dialogText());
        ((EditText) write.findViewById(R.id.et_notice_cont)).setText("国庆放假七天。");
        write.findViewById(R.id.textTitleRight).performClick();
        assertEquals("请选择发布范围", dialogText());
        // After all three refusals the write screen is still open.
        assertTrue(!write.isFinishing());
    }

    @Test
    public void anAttachmentNamedAsAKeptOneIsRefused() throws Exception {
        Activity manage = openFavourite(login("admin", "123456"), "notify/manage");
        shows(manage, "年中总结安排");
        Activity write = launch(open(manage, "年中总结安排"));
        // The new file has the same name as the draft's kept attachment 员工手册.txt.
        attach(write, "员工手册.txt", "另一本手册");
        write.findViewById(R.id.textTitleRight).performClick();
        // The refusal comes later as a dialog; checking for a non-null dialog first keeps
        // dialogText from calling findViewById on null.
        await(() -> ShadowDialog.getLatestDialog() != null && "不能保存相同的文件".equals(dialogText()));
        assertTrue(!write.isFinishing());
        // still a draft
        login("zhangsan", "111111");
        // zhangsan's unread list has no 年中总结安排, so the refused save left it a draft.
        shows(launch(new Intent(app, NoticeActivity.class)), "季度目标达成 技术部安全检查 办公系统升级通知");
    }
}
