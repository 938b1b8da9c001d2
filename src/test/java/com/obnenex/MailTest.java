/*
 * Robolectric tests that drive the mail screens through their UI, the way a user taps through
 * them. Each test logs in, opens the workbench's first tile to reach the mail box, and then works
 * the folder menu, rows, detail, write and recipient-picker screens. Screens are chained by taking
 * the intent the current screen started, launching it, and handing any result back with
 * receiveResult. Polling waits with await stand between each tap and the check that follows,
 * because the list and mail data arrive later. The text of the rows and views is compared as
 * newline-joined strings.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.ChoosePeoActivity2;
import com.obnenex.activity.EmailActivity;
import com.obnenex.activity.EmailDetailsActivity;
import com.obnenex.activity.EmailWriteActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.bean.MoreBean;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mail boxes, flags and deletes, reading, writing and drafts. */
@RunWith(RobolectricTestRunner.class)
public class MailTest extends AppTestSupport {

    /** The phone's storage, mounted, with the app's photo folder. */
    @Before
    public void mountStorage() {
        // Runs before each test, so every test starts with external storage reported as mounted
        // and the photo folder already created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Info.PHOTO_DIR.mkdirs();
    }

    /** The mail box as the workbench's first tile opens it for the user, once its list came. */
    private static EmailActivity box(String name, String password) throws Exception {
        // Empties the started-activity queue first, so that each intent read below belongs to this
        // login chain and not to an earlier screen.
        drain();
        MainTabActivity tabs = (MainTabActivity) launch(login(name, password));
        // The "third" tab's content intent is launched directly, because tabs are not started as
        // separate activities here.
        ThirdActivity workbench = (ThirdActivity) launch(shadowOf(shadowOf(tabs.getTabHost())
                .getSpecByTag("third")).getContentAsIntent());
        final GridView tiles = (GridView) workbench.findViewById(R.id.appStoreGridView);
        // the tile opens once the user's right to it has come
        await(() -> "1".equals(((MoreBean) tiles.getAdapter().getItem(0)).getRead()));
        // Clicking position 0 makes the workbench start the mail box, which is then read as its
        // next started activity.
        tiles.performItemClick(null, 0, 0);
        final EmailActivity box = (EmailActivity) launch(shadowOf(workbench).getNextStartedActivity());
        // The non-empty check covers both the adapter arriving and the list becoming visible,
        // because subjects returns "" until both are true.
        await(() -> !subjects(box).isEmpty());
        return box;
    }

    /** Forgets what was started so far (a start for a result is kept as a start too). */
    private static void drain() {
        // Each call pops one queued intent, and the loop ends at the first null. The continue is
        // only an empty body.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    private static ListView list(Activity box) {
        // The pull-to-refresh widget wraps a plain ListView. The inner list holds the adapter and
        // the header and footer counts used below.
        return ((PullToRefreshListView) box.findViewById(R.id.pullListView)).getRefreshableView();
    }

    /** Row i of the box's list (headers not counted). */
    private static View row(Activity box, int i) {
        ListView list = list(box);
        // Adapter positions count headers first, so with one header row 0 is position 1. A null
        // convertView makes the adapter build a fresh view on each call, so no recycled row is
        // read.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The subjects of the rows the box shows, one a line ("" when it shows none). */
    private static String subjects(Activity box) {
        ListView list = list(box);
        StringBuilder sb = new StringBuilder();
        // A missing adapter and a hidden list both give "", so a box that is still loading reads
        // the same as an empty one.
        if (list.getAdapter() == null
                || box.findViewById(R.id.pullListView).getVisibility() != View.VISIBLE) {
            return "";
        }
        // Header and footer rows are left out. For example, an adapter count of 12 with one header
        // and one footer gives 10 mail rows.
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            // Each subject is followed by a newline, so ten rows give ten terminated lines and
            // tests can compare or suffix-match the whole string.
            sb.append(((TextView) row(box, i).findViewById(R.id.subjectText)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** How many rows show the unread or flag icon. */
    private static int icons(Activity box) {
        int n = 0;
        // The row count comes from splitting the subjects. split drops the trailing empty piece,
        // so "a\nb\n" gives 2 rows to check.
        for (int i = 0; i < subjects(box).split("\n").length; i++) {
            n += row(box, i).findViewById(R.id.read_flag_imageview).getVisibility() == View.VISIBLE
                    ? 1 : 0;
        }
        return n;
    }

    /** Picks a box from the menu. */
    private void folder(Activity box, int entry) {
        box.findViewById(R.id.tv_email_menu).performClick();
        // The menu opens a popup window, and the entry is found by its id inside the latest
        // popup's content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Picks a folder until the box shows its subjects (an earlier folder's reply may come later). */
    private void folder(Activity box, int entry, String subjects) throws InterruptedException {
        // A one-element array lets the lambda count its own polls.
        final int[] round = {0};
        await(() -> {
            // Clicks on polls 0, 20, 40 and so on. Between clicks it only checks, and the repeat
            // covers a late reply for an earlier folder that overwrote the list after the first
            // pick.
            if (round[0]++ % 20 == 0) {
                folder(box, entry);
            }
            return subjects(box).equals(subjects);
        });
    }

    /** A pull up at the end of the list. */
    @SuppressWarnings("unchecked")
    private static void pullUp(EmailActivity box) throws Exception {
        // Reads the box's private pull listener by reflection and calls its pull-up callback
        // directly with a null view, instead of dragging the list.
        Field listener = EmailActivity.class.getDeclaredField("listener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(box)).onPullUpToRefresh(null);
    }



    /**
     * The inbox's first load shows ten rows, and one pull up adds a single row. The next pull up
     * finds nothing and toasts instead.
     */
    @Test
    public void theBoxListsPagesSearchesAndSwitchesFolders() throws Exception {
        final EmailActivity box = box("admin", "123456");
        assertEquals("收件箱", text(box, R.id.textTitleName));
        assertEquals("会议纪要\n季度工作安排\n服务器维护\n客户拜访安排\n接口文档\n市场调研报告\n"
                + "测试环境申请\n展会物料\n代码评审\n报价单\n", subjects(box));
        View first = row(box, 0);
        // The row's texts are read in layout order: sender, subject, preview and time. This first
        // mail also shows the attachment mark.
        assertEquals("张三\n会议纪要\n周一例会纪要见附件。\n06-02 17:05\n", texts(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.attachView).getVisibility());
        // Three icons on the first page: the two unread rows and one flagged row, as the next
        // test's comments tell.
        assertEquals(3, icons(box));
        // the next page, then no more
        pullUp(box);
        await(() -> subjects(box).endsWith("报价单\n上线计划\n"));
        pullUp(box);
        awaitToast("没有更多数据!");

        ((EditText) box.findViewById(R.id.et_search)).setText("评审");
        // A subject word leaves one row. A sender name leaves six rows, including the one that
        // came with the second page.
        await(() -> subjects(box).equals("代码评审\n"));
        ((EditText) box.findViewById(R.id.et_search)).setText("张三");
        await(() -> subjects(box).equals("会议纪要\n服务器维护\n接口文档\n测试环境申请\n代码评审\n"
                + "上线计划\n"));

        // Per the tests, menu entry 1 is the inbox, 2 sent, 3 flagged, 4 drafts and 5 deleted.
        // Each is checked by the subjects it shows.
        folder(box, R.id.ll_pop_layout2, "月度总结\n");
        assertEquals("已发送", text(box, R.id.textTitleName));
        assertTrue(texts(row(box, 0)).startsWith("张三,李四\n月度总结\n"));
        folder(box, R.id.ll_pop_layout3, "服务器维护\n");
        folder(box, R.id.ll_pop_layout4, "培训通知草稿\n");
        folder(box, R.id.ll_pop_layout5, "旧的广告邮件\n");
        // zhangsan's inbox is his own
        final EmailActivity other = box("zhangsan", "111111");
        assertEquals("季度工作安排\n月度总结\n", subjects(other));
    }

    @Test
    public void rowsAreMarkedAllReadFlaggedAndDeleted() throws Exception {
        final EmailActivity box = box("admin", "123456");
        box.findViewById(R.id.textTitleRight2).performClick();
        // The title button opens a popup, and clicking its content view marks all rows as read.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        // the two unread lose their icon; the flagged one keeps it, also when loaded again
        await(() -> icons(box) == 1);
        // The adapter is kept, so the reload can be told apart by a new adapter instance rather
        // than by the same subjects.
        final ListAdapter before = list(box).getAdapter();
        folder(box, R.id.ll_pop_layout1);
        // pull up once the reloaded inbox shows, as a user does (its reply sets a new adapter)
        await(() -> list(box).getAdapter() != before);
        pullUp(box);
        // After the reload and the second page, the single icon left shows that the flag survives
        // both the mark-all-read and the reload.
        await(() -> subjects(box).endsWith("上线计划\n") && icons(box) == 1);

        // flag: the flagged box holds it; unflagging there drops the row
        row(box, 1).findViewById(R.id.ll_email_sign).performClick();
        await(() -> icons(box) == 2);
        folder(box, R.id.ll_pop_layout3);
        await(() -> subjects(box).equals("季度工作安排\n服务器维护\n"));
        row(box, 1).findViewById(R.id.ll_email_sign).performClick();
        // Unflagging inside the flagged box removes the row there.
        await(() -> subjects(box).equals("季度工作安排\n"));

        // delete: to the deleted box; deleted there, gone
        folder(box, R.id.ll_pop_layout1);
        await(() -> subjects(box).startsWith("会议纪要\n"));
        // After the success toast the row is already gone, with no reload, so the check can follow
        // directly.
        row(box, 0).findViewById(R.id.ll_email_del).performClick();
        awaitToast("删除成功");
        assertTrue(subjects(box).startsWith("季度工作安排\n"));
        folder(box, R.id.ll_pop_layout5);
        // The deleted mail shows at the head of the deleted box.
        await(() -> subjects(box).equals("会议纪要\n旧的广告邮件\n"));
        // A delete inside the deleted box removes the mail for good. Neither the inbox nor the
        // deleted box shows it afterwards.
        row(box, 1).findViewById(R.id.ll_email_del).performClick();
        await(() -> subjects(box).equals("会议纪要\n"));
        folder(box, R.id.ll_pop_layout1);
        await(() -> subjects(box).startsWith("季度工作安排\n服务器维护\n"));
        folder(box, R.id.ll_pop_layout5);
        await(() -> subjects(box).equals("会议纪要\n"));
    }

    @Test
    public void twoDeletesInARowRemoveTheirOwnMails() throws Exception {
        final EmailActivity box = box("admin", "123456");
        // the second tap comes before the first delete's answer
        row(box, 0).findViewById(R.id.ll_email_del).performClick();
        // Both taps happen before either reply. Ten rows drop to eight, and the third subject now
        // leads, so each delete removed the mail it was tapped on and not a shifted position.
        row(box, 1).findViewById(R.id.ll_email_del).performClick();
        await(() -> subjects(box).split("\n").length == 8);
        assertTrue(subjects(box).startsWith("服务器维护\n客户拜访安排\n"));
    }

    /** The page a web view of the screen loads, as the server serves it. */
    private static String page(Activity screen, int id) throws Exception {
        // The page is fetched again from the URL the web view last loaded and decoded as GBK, so
        // its text can be searched.
        String url = shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "GBK");
        }
    }

    /** Opens row i of the box; returns the detail screen once its mail came. */
    private static EmailDetailsActivity open(EmailActivity box, int i, String subject)
            throws Exception {
        // The header offset is added for the click position, like in row. The box opens the detail
        // screen for a result with request code 10.
        list(box).performItemClick(null, i + list(box).getHeaderViewsCount(), i);
        ShadowActivity.IntentForResult opened = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(10, opened.requestCode);
        final EmailDetailsActivity mail = (EmailDetailsActivity) launch(opened.intent);
        // Waits until the title shows the expected subject, meaning the mail's data has been
        // filled in.
        await(() -> subject.equals(text(mail, R.id.title_text)));
        return mail;
    }

    @Test
    public void aMailShowsItsTextAndFilesStepsOnAndComesBackRead() throws Exception {
        final EmailActivity box = box("admin", "123456");
        EmailDetailsActivity mail = open(box, 0, "会议纪要");
        assertEquals("张三", text(mail, R.id.senderText));
        assertEquals("王建国", text(mail, R.id.recipient_text));
        assertEquals("2026-06-02 17:05:00", text(mail, R.id.send_timeText));
        assertEquals(View.GONE, mail.findViewById(R.id.relativelayout5).getVisibility());
        // The body is read from the served page rather than from the web view, because the web
        // view itself shows no text here.
        assertTrue(page(mail, R.id.webView1).contains("周一例会纪要见附件。"));
        GridView files = (GridView) mail.findViewById(R.id.gv_email_files);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertTrue(texts(files.getAdapter().getView(0, null, files)).contains("会议纪要.txt"));

        // down: the next two mails, the second with a copy
        mail.findViewById(R.id.textTitleRight2).performClick();
        await(() -> "季度工作安排".equals(text(mail, R.id.title_text)));
        assertEquals("王建国,张三", text(mail, R.id.recipient_text));
        // The file grid hides for a mail with no files, and the same view instance is reused while
        // stepping.
        assertEquals(View.GONE, files.getVisibility());
        mail.findViewById(R.id.textTitleRight2).performClick();
        await(() -> "服务器维护".equals(text(mail, R.id.title_text)));
        assertEquals("李四", text(mail, R.id.copy_text));

        // back: the box shows both read
        mail.onBackPressed();
        // The detail screen's result is handed back by hand. With it the box drops the unread
        // icons of the mails that were viewed, going from 3 to 1.
        shadowOf(box).receiveResult(mail.getIntent(), Activity.RESULT_OK,
                shadowOf(mail).getResultIntent());
        assertEquals(1, icons(box));
    }
    /** Picks people in the recipient picker the write screen opens for its receivers or copies. */
    private static void pick(EmailWriteActivity write, boolean copy, String... names)
            throws Exception {
        if (copy) {
            // The click handlers are called with a null view, and they start the picker for a
            // result.
            write.AddCopy(null);
        } else {
            write.AddReceiver(null);
        }
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        ChoosePeoActivity2 picker = (ChoosePeoActivity2) launch(pick.intent);
        final ListView people = (ListView) picker.findViewById(R.id.lv_chooselist);
        await(() -> people.getAdapter() != null);
        for (String name : names) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                // A row matches when its text starts with the name and a newline, so a longer name
                // beginning with the same characters is not picked.
                if (texts(people.getAdapter().getView(i, null, people)).startsWith(name + "\n")) {
                    people.performItemClick(null, i, i);
                }
            }
        }
        // The picker's confirm button sets its result, which is then handed to the write screen,
        // as in the tap chain above.
        picker.findViewById(R.id.textTitleRight2).performClick();
        shadowOf(write).receiveResult(pick.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** The write screen the detail screen opens by one of its buttons. */
    private static EmailWriteActivity write(Activity mail, int button) throws Exception {
        // Empties the queue so that the intent read after the click is the write screen this
        // button starts.
        drain();
        mail.findViewById(button).performClick();
        return (EmailWriteActivity) launch(shadowOf(mail).getNextStartedActivity());
    }

    /** Sends what the write screen holds; waits for its toast. */
    private static void send(EmailWriteActivity write, String toast) throws Exception {
        write.findViewById(R.id.textTitleRight).performClick();
        // A successful send finishes the write screen, so the toast is read only after that.
        await(write::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMailWithPickedPeopleAndAFileArrivesAndIsAnswered() throws Exception {
        EmailActivity box = box("admin", "123456");
        box.findViewById(R.id.tv_email_edit).performClick();
        EmailWriteActivity write = (EmailWriteActivity) launch(shadowOf(box).getNextStartedActivity());
        pick(write, false, "张三");
        pick(write, true, "李四");
        assertEquals("张三\n", texts(write.findViewById(R.id.linearLayout1)));
        assertEquals("李四\n", texts(write.findViewById(R.id.linearLayout4)));
        // a file from the phone's files
        File plan = new File(app.getCacheDir(), "计划.txt");
        Files.write(plan.toPath(), "下周计划".getBytes("UTF-8"));
        // The attach handler opens a dialog. Item 2 of its list starts a file chooser for a
        // result, and a "file" extra holding the path is returned.
        write.addimage(null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult files = shadowOf(write).getNextStartedActivityForResult();
        shadowOf(write).receiveResult(files.intent, Activity.RESULT_OK,
                new Intent().putExtra("file", plan.getPath()));
        ((EditText) write.findViewById(R.id.editSubject)).setText("周报");
        ((EditText) write.findViewById(R.id.editContent)).setText("本周完成了接口联调。");
        send(write, "发送成功");

        // zhangsan has it, unread, with the file and the copy; he answers
        EmailActivity his = box("zhangsan", "111111");
        assertTrue(subjects(his).startsWith("周报\n"));
        assertEquals(View.VISIBLE, row(his, 0).findViewById(R.id.attachView).getVisibility());
        // The recipient sees the new mail at the head, with its attachment mark and its copy.
        EmailDetailsActivity mail = open(his, 0, "周报");
        assertEquals("李四", text(mail, R.id.copy_text));
        GridView grid = (GridView) mail.findViewById(R.id.gv_email_files);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("计划.txt"));
        EmailWriteActivity reply = write(mail, R.id.btn_email_reply);
        // A reply addresses only the original sender, adds a "Re:" prefix, and quotes the original
        // text in a web view.
        assertEquals("王建国\n", texts(reply.findViewById(R.id.linearLayout1)));
        assertEquals("Re:周报", text(reply, R.id.editSubject));
        assertTrue(page(reply, R.id.original_content).contains("本周完成了接口联调。"));
        ((EditText) reply.findViewById(R.id.editContent)).setText("收到。");
        send(reply, "发送成功");

        EmailActivity mine = box("admin", "123456");
        assertTrue(subjects(mine).startsWith("Re:周报\n"));
        // The answer's page carries both the new text and the quoted one.
        String page = page(open(mine, 0, "Re:周报"), R.id.webView1);
        assertTrue(page.contains("收到。") && page.contains("本周完成了接口联调。"));
    }

    @Test
    public void replyAllLeavesMeOutAndAForwardCarriesTheFiles() throws Exception {
        EmailActivity box = box("admin", "123456");
        // Reply-all on the third row keeps the sender as receiver and the copy as copy, and leaves
        // out the replying user.
        EmailWriteActivity all = write(open(box, 2, "服务器维护"), R.id.btn_email_replyAll);
        assertEquals("张三\n", texts(all.findViewById(R.id.linearLayout1)));
        assertEquals("李四\n", texts(all.findViewById(R.id.linearLayout4)));
        assertEquals("ReAll:服务器维护", text(all, R.id.editSubject));
        ((EditText) all.findViewById(R.id.editContent)).setText("好的。");
        send(all, "发送成功");

        EmailWriteActivity forward = write(open(box, 0, "会议纪要"), R.id.btn_email_forward);
        // The forward screen counts the mail's attachments, and those attachments arrive with the
        // forwarded mail.
        assertEquals("共有1个附件", text(forward, R.id.file_num_forword));
        pick(forward, false, "李四");
        ((EditText) forward.findViewById(R.id.editContent)).setText("请看附件。");
        send(forward, "发送成功");

        EmailActivity his = box("lisi", "222222");
        assertTrue(subjects(his).contains("ReAll:服务器维护\n"));
        // Both new mails reach the same user, and their order is not fixed, so the forward's row
        // is chosen by whether the first subject starts with "Fw:".
        GridView grid = (GridView) open(his, subjects(his).startsWith("Fw:") ? 0 : 1, "Fw:会议纪要")
                .findViewById(R.id.gv_email_files);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("会议纪要.txt"));
    }

    @Test
    public void backSavesADraftAndADraftIsEditedAndSent() throws Exception {
        final EmailActivity box = box("admin", "123456");
        box.findViewById(R.id.tv_email_edit).performClick();
        EmailWriteActivity write = (EmailWriteActivity) launch(shadowOf(box).getNextStartedActivity());
        pick(write, false, "张三");
        ((EditText) write.findViewById(R.id.editSubject)).setText("草稿一");
        ((EditText) write.findViewById(R.id.editContent)).setText("还没写完");
        // Going back with content asks whether to save a draft, and the left dialog button saves
        // it.
        write.onBackPressed();
        assertEquals("是否保存到草稿箱？", texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).split("\n")[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        awaitToast("保存成功");

        // the seeded draft opens for editing with its recipient and file, and goes out
        folder(box, R.id.ll_pop_layout4);
        await(() -> subjects(box).equals("草稿一\n培训通知草稿\n"));
        drain();
        // A draft opens the write screen rather than the detail screen. awaitStarted waits for
        // that start to be queued.
        list(box).performItemClick(null, 1 + list(box).getHeaderViewsCount(), 1);
        EmailWriteActivity draft = (EmailWriteActivity) launch(awaitStarted(box));
        assertEquals("张三\n", texts(draft.findViewById(R.id.linearLayout1)));
        assertEquals("新员工培训安排", text(draft, R.id.editContent));
        GridView files = (GridView) draft.findViewById(R.id.linearLayout7);
        assertTrue(texts(files.getAdapter().getView(0, null, files)).contains("员工手册.txt"));
        send(draft, "发送成功");
        folder(box, R.id.ll_pop_layout4);
        // After the draft is sent, only the newly saved draft stays in the drafts box.
        await(() -> subjects(box).equals("草稿一\n"));

        EmailActivity his = box("zhangsan", "111111");
        GridView grid = (GridView) open(his, 0, "培训通知草稿").findViewById(R.id.gv_email_files);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("员工手册.txt"));
    }

    @Test
    public void aMailNotKeptOnBackForWantOfARecipientIsSentLater() throws Exception {
        EmailActivity box = box("admin", "123456");
        box.findViewById(R.id.tv_email_edit).performClick();
        EmailWriteActivity write = (EmailWriteActivity) launch(shadowOf(box).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.editSubject)).setText("周报");
        ((EditText) write.findViewById(R.id.editContent)).setText("本周完成了接口联调。");
        write.onBackPressed();
        // Accepting the save prompt without a recipient shows the recipient dialog instead. The
        // write screen stays open, so a recipient can still be picked and the mail sent.
        confirm();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith("请至少选择一个收件人\n"));
        pick(write, false, "张三");
        send(write, "发送成功");
    }

    @Test
    public void aMailNeedsARecipient() throws Exception {
        EmailActivity box = box("admin", "123456");
        box.findViewById(R.id.tv_email_edit).performClick();
        EmailWriteActivity write = (EmailWriteActivity) launch(shadowOf(box).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.editSubject)).setText("无人");
        // Sending with no receiver shows the same dialog and sends nothing.
        write.findViewById(R.id.textTitleRight).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith("请至少选择一个收件人\n"));
    }

    @Test
    public void theSinglePersonPickerReturnsTheOnePersonChosen() throws Exception {
        login("admin", "123456");
        // the picker opened for one person, with the extras its callers give
        Intent intent = new Intent(app, ChoosePeoActivity2.class).putExtra("request", 2)
                .putExtra("module", "2").putExtra("userBeanPeo", "[]");
        ChoosePeoActivity2 picker = (ChoosePeoActivity2) launch(intent);
        assertEquals(View.GONE, picker.findViewById(R.id.textTitleRight).getVisibility());
        final ListView people = (ListView) picker.findViewById(R.id.lv_chooselist);
        await(() -> people.getAdapter() != null);
        // 张三, then 李四: the second tap takes the place of the first
        for (String name : new String[] {"张三", "李四"}) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                if (texts(people.getAdapter().getView(i, null, people)).startsWith(name + "\n")) {
                    people.performItemClick(null, i, i);
                }
            }
        }
        picker.findViewById(R.id.textTitleRight2).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result's "user" extra is a JSON array, parsed here with fastjson into UserBean
        // items. It holds only the last person tapped.
        List<UserBean> chosen = JSON.parseArray(shadowOf(picker).getResultIntent().getStringExtra("user"),
                UserBean.class);
        assertEquals(1, chosen.size());
        assertEquals("李四", chosen.get(0).getName());
    }
}
