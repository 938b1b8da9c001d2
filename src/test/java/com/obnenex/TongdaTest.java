/*
 * Drives the work log, internal mail and workflow screens under Robolectric, logged in as a seeded
 * user, and checks what each list, detail, editor and web page shows. Each test reaches a screen
 * through login and a Home tile or favourite, and waits with await for the asynchronous loads to
 * land. It moves to child screens by taking the intent a screen started and launching that intent
 * itself, because Robolectric only records started activities. The static helpers list, rows and
 * row read a PullToRefreshListView's adapter directly, and page fetches, in GBK, whatever URL a
 * WebView was last told to load. Several tests delete, save or send, then reopen screens to see
 * the change kept.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.bean.TongdaDailyBean;
import com.obnenex.tongda.NewShenpiActivity;
import com.obnenex.tongda.TongdaDailyActivity;
import com.obnenex.tongda.TongdaDailyWriteActivity;
import com.obnenex.tongda.TongdaMailActivity;
import com.obnenex.tongda.TongdaMailDetailActivity;
import com.obnenex.tongda.TongdaMailWriteActivity;
import com.obnenex.tongda.TongdaMainChoosePeoActivity;
import com.obnenex.tongda.WorkFlowOriginalFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work logs, internal mail and the workflow pages. */
@RunWith(RobolectricTestRunner.class)
public class TongdaTest extends AppTestSupport {

    /**
     * The log and mail screens both keep their rows in a PullToRefreshListView under this one id,
     * so a single lookup serves both. The inner ListView it returns holds the header rows that
     * row() and the item clicks skip with getHeaderViewsCount().
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.tongdamail_listview))
                .getRefreshableView();
    }

    /** The subjects of the logs or mails a list shows, in order. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The adapter is read again on each pass because a screen may not have set one yet. A null
        // adapter gives an empty string, so a wait sees no match instead of a
        // NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Log rows expose their beans, so the subject comes from the bean. Mail rows are bound
            // to a fresh view so the subject is read as displayed. Items of any other type add
            // nothing.
            if (item instanceof TongdaDailyBean) {
                sb.append(((TongdaDailyBean) item).getSubject()).append(' ');
            } else if (item instanceof Integer) {
                // a mail row: its adapter's items are positions
                sb.append(((TextView) list.getAdapter().getView(i, null, list)
                        .findViewById(R.id.subjectText)).getText()).append(' ');
            }
        }
        // Each subject is followed by one space and trim drops the last one, so two rows come out
        // as "A B" and no rows as "".
        return sb.toString().trim();
    }

    private static void awaitRows(ListView list, String subjects) throws InterruptedException {
        // Matches the whole ordered string, so an extra, missing or reordered row keeps the wait
        // going. Subjects that contain spaces, like the reply titles, must match with those spaces
        // included.
        await(() -> subjects.equals(rows(list)));
    }

    /** A row of the list as its adapter binds it, header rows not counted. */
    private static View row(ListView list, int position) {
        // Adapter positions count header rows, so with one header, position 0 is adapter index 1.
        int at = position + list.getHeaderViewsCount();
        return list.getAdapter().getView(at, null, list);
    }

    /** The page a screen's web view was last asked to load, fetched as it would be. */
    private static String page(Activity screen, int webViewId) throws IOException {
        // Uses the last load request only, so a page must already have been requested before this
        // is called.
        return fetch(shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl(), "GBK");
    }


    /**
     * The cast to TongdaDailyActivity means tile 5 of the screen zhangsan's login leads to must be
     * the log list; otherwise the test fails with a ClassCastException.
     */
    @Test
    public void workLogsListSearchAndDelete() throws Exception {
        TongdaDailyActivity logs = (TongdaDailyActivity) tile(login("zhangsan", "111111"), 5);
        ListView list = list(logs);
        // my logs, newest first
        awaitRows(list, "接口联调日志 读书笔记");
        // others': the work logs shared with me (not lisi's personal one)
        logs.findViewById(R.id.rb_send_tongdamail).performClick();
        // Despite their mail names, rb_send_tongdamail switches this list to others' logs and
        // rb_receive_tongdamail switches it back to the user's own.
        awaitRows(list, "六月工作计划");
        // no delete on another's log
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.daily_delete).getVisibility());
        logs.findViewById(R.id.rb_receive_tongdamail).performClick();
        awaitRows(list, "接口联调日志 读书笔记");
        ((EditText) logs.findViewById(R.id.et_search)).setText("读书");
        // Setting the text alone starts the search, with no submit action.
        awaitRows(list, "读书笔记");
        ((EditText) logs.findViewById(R.id.et_search)).setText("");
        // An empty query lists every own log again, not none.
        awaitRows(list, "接口联调日志 读书笔记");
        // Row 0 is the newest own log, so this deletes 接口联调日志 and leaves the older 读书笔记.
        row(list, 0).findViewById(R.id.daily_delete).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Checked at once, with no wait, so the list must already be updated by the time the
        // success toast appears.
        assertEquals("读书笔记", rows(list));
        // gone on the server too
        TongdaDailyActivity again = Robolectric.buildActivity(TongdaDailyActivity.class).setup().get();
        // A new activity instance loads from the server, so a row removed only from the old
        // adapter would still show here.
        awaitRows(list(again), "读书笔记");
    }

    /** Lets the answers still on their way arrive. */
    private static void settle() throws InterruptedException {
        // A fixed half-second lets a slower, earlier reply come in. Idling the main looper then
        // runs what it posted, so a stale result shows before the next assertion.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLogSearchTypedLetterByLetterListsEachLogOnce() throws Exception {
        TongdaDailyActivity logs = (TongdaDailyActivity) tile(login("zhangsan", "111111"), 5);
        ListView list = list(logs);
        awaitRows(list, "接口联调日志 读书笔记");
        // typed a letter at a time: the last search's rows alone
        EditText search = (EditText) logs.findViewById(R.id.et_search);
        // Two searches in quick succession. If the reply for "读" arrives after the one for "读书",
        // its rows must neither replace nor be added to the later result.
        search.setText("读");
        search.setText("读书");
        awaitRows(list, "读书笔记");
        settle();
        // Checked again after settle, because awaitRows passes as soon as the right rows appear,
        // which can be before a late reply arrives.
        assertEquals("读书笔记", rows(list));
    }

    @Test
    public void aLogIsReadInFull() throws Exception {
        TongdaDailyActivity logs = (TongdaDailyActivity) tile(login("zhangsan", "111111"), 5);
        ListView list = list(logs);
        awaitRows(list, "接口联调日志 读书笔记");
        // First row after the headers. The null view works only while the item-click handler does
        // not touch the view argument.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(logs).getNextStartedActivity();
        // The detail screen loads the log by this diaid, which is the server's id for the newest
        // own log.
        assertEquals("2", opened.getStringExtra("diaid"));
        // The mail detail screen is reused for logs with other meanings per field: fname holds the
        // title, toname the log type, stime the author and ntitle the time.
        TongdaMailDetailActivity detail = (TongdaMailDetailActivity) launch(opened);
        await(() -> "接口联调日志".equals(text(detail, R.id.tv_tongdamail_fname)));
        assertEquals("工作日志", text(detail, R.id.tv_tongdamail_toname));
        assertEquals("张三", text(detail, R.id.tv_tongdamail_stime));
        assertEquals("2026-06-04 18:30:00", text(detail, R.id.tv_tongdamail_ntitle));
        assertEquals("编辑", text(detail, R.id.textTitleRight));
        // The log body is shown in a web view, so its text is checked in the fetched page, not in
        // a TextView.
        assertTrue(page(detail, R.id.tv_tongdamail_cont).contains("完成登录与通讯录接口联调"));

        // another's log, as the to-do center opens it: no edit
        TongdaMailDetailActivity other = (TongdaMailDetailActivity) launch(
                new Intent(app, TongdaMailDetailActivity.class).putExtra("iflag", 2)
                        .putExtra("diaid", "4").putExtra("oaid", "zhangsan"));
        // Opened from extras alone, without the list. For a log that is not the reader's own, the
        // detail screen hides textTitleRight.
        await(() -> "六月工作计划".equals(text(other, R.id.tv_tongdamail_fname)));
        assertEquals("王建国", text(other, R.id.tv_tongdamail_stime));
        assertEquals(View.GONE, other.findViewById(R.id.textTitleRight).getVisibility());
    }

    @Test
    public void aLogIsWrittenThenEdited() throws Exception {
        TongdaDailyActivity logs = (TongdaDailyActivity) tile(login("zhangsan", "111111"), 5);
        ListView list = list(logs);
        awaitRows(list, "接口联调日志 读书笔记");
        // The list starts the writer for a result, and after a save the writer finishes with
        // result code 101.
        logs.findViewById(R.id.textTitleRight).performClick();
        ShadowActivity.IntentForResult write = shadowOf(logs).getNextStartedActivityForResult();
        TongdaDailyWriteActivity writer = (TongdaDailyWriteActivity) launch(write.intent);
        // shared by default with the user's usual readers
        await(() -> "王建国,李四".equals(text(writer, R.id.tv_tongdadaily_write_share)));
        ((EditText) writer.findViewById(R.id.et_tongdadaily_write_newtitle)).setText("周五日志");
        ((EditText) writer.findViewById(R.id.et_tongdadaily_write_cont)).setText("发布附件上传功能。");
        // Saving finishes the writer. isFinishing is polled because the save answer arrives
        // asynchronously.
        writer.findViewById(R.id.textTitleRight).performClick();
        await(writer::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(writer).getResultCode());
        // the list opened again has it first
        logs = Robolectric.buildActivity(TongdaDailyActivity.class).setup().get();
        list = list(logs);
        awaitRows(list, "周五日志 接口联调日志 读书笔记");

        // edit an older one from its detail: shared with 王建国 alone, not the default readers
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        TongdaMailDetailActivity detail = (TongdaMailDetailActivity) launch(
                shadowOf(logs).getNextStartedActivity());
        await(() -> "接口联调日志".equals(text(detail, R.id.tv_tongdamail_fname)));
        detail.findViewById(R.id.textTitleRight).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // type "1" opens the writer in edit mode: it is titled 编辑日志 and prefilled with the log's
        // text.
        assertEquals("1", edit.getStringExtra("type"));
        TongdaDailyWriteActivity editor = (TongdaDailyWriteActivity) launch(edit);
        assertEquals("编辑日志", text(editor, R.id.textTitleName));
        assertEquals("完成登录与通讯录接口联调，明天处理附件上传。", text(editor, R.id.et_tongdadaily_write_cont));
        // its own readers, once the screen has loaded
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("王建国", text(editor, R.id.tv_tongdadaily_write_share));
        ((EditText) editor.findViewById(R.id.et_tongdadaily_write_cont)).setText("改为下周发布。");
        // Cleared so that awaitStarted sees only the intent the save starts, not intents queued
        // earlier in the test.
        shadowOf(app).clearNextStartedActivities();
        editor.findViewById(R.id.textTitleRight).performClick();
        Intent shown = awaitStarted(editor);
        // Saving an edit opens the detail screen with iflag 4, whereas saving a new log only
        // finishes with a result.
        assertEquals(4, shown.getIntExtra("iflag", 0));
        TongdaMailDetailActivity after = (TongdaMailDetailActivity) launch(shown);
        await(() -> "接口联调日志".equals(text(after, R.id.tv_tongdamail_fname)));
        assertTrue(page(after, R.id.tv_tongdamail_cont).contains("改为下周发布。"));
    }

    @Test
    public void aLogNeedsATitle() throws Exception {
        // Only logs in, so the writer is built directly with no list behind it.
        login("zhangsan", "111111");
        TongdaDailyWriteActivity writer = Robolectric.buildActivity(TongdaDailyWriteActivity.class)
                .setup().get();
        ((EditText) writer.findViewById(R.id.et_tongdadaily_write_newtitle)).setText("");
        writer.findViewById(R.id.textTitleRight).performClick();
        // An empty title is refused in a dialog and the writer stays open.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("标题不能为空"));
        assertTrue(!writer.isFinishing());
    }

    /** The internal mail box, as Home's favourite opens it for the user main logged in. */
    private static TongdaMailActivity mailBox(Intent main) throws Exception {
        // The favourite is picked by its "email/inbox" key. Calling this again gives a new box
        // instance that reloads from the server.
        return (TongdaMailActivity) openFavourite(main, "email/inbox");
    }

    private static View popup(int id) {
        // Reads whichever popup the application shadow saw last, so each call must follow the
        // click that opened the popup it needs.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id);
    }

    @Test
    public void internalMailIsReadAndRepliedTo() throws Exception {
        Intent main = login("zhangsan", "111111");
        TongdaMailActivity box = mailBox(main);
        ListView list = list(box);
        awaitRows(list, "年中考核安排 发布会场地确认");
        // The unread second mail shows its read flag. After it is read, the flag becomes
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.read_flag_imageview).getVisibility());
        // Opens the second row, the mail whose uid is "3".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        Intent opened = awaitStarted(box);
        assertEquals("3", opened.getStringExtra("uid"));
        TongdaMailDetailActivity detail = (TongdaMailDetailActivity) launch(opened);
        assertEquals("发布会场地确认", text(detail, R.id.tv_tongdamail_ntitle));
        assertEquals("李四", text(detail, R.id.tv_tongdamail_fname));
        assertEquals("张三", text(detail, R.id.tv_tongdamail_toname));
        assertEquals("王建国", text(detail, R.id.tv_tongdamail_copy));
        // The grid holds the one attachment this mail has.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_tongdamail)).getAdapter().getCount());
        assertTrue(page(detail, R.id.tv_tongdamail_cont).contains("发布会场地已确认"));

        detail.findViewById(R.id.textTitleRight).performClick();
        // In the detail menu, ll_know_cfile is the reply entry, as the prefilled 回复 title shows.
        popup(R.id.ll_know_cfile).performClick();
        TongdaMailWriteActivity reply = (TongdaMailWriteActivity) launch(
                shadowOf(detail).getNextStartedActivity());
        // The reply title is the prefix, three spaces and the subject. The sent box later lists it
        // in exactly this form.
        assertEquals("回复：   发布会场地确认", text(reply, R.id.et_tongdamail_write_newtitle));
        // The receiver is filled asynchronously with the original sender.
        await(() -> "李四".equals(text(reply, R.id.tv_tongdamail_write_receive)));
        ((EditText) reply.findViewById(R.id.et_tongdamail_write_cont)).setText("收到，谢谢。");
        reply.findViewById(R.id.textTitleRight).performClick();
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // read now; the reply is in the sent box
        box = mailBox(main);
        list = list(box);
        awaitRows(list, "年中考核安排 发布会场地确认");
        // After the reply, the second mail counts as read.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.read_flag_imageview).getVisibility());
        box.findViewById(R.id.tv_email_menu).performClick();
        // In the box menu, ll_pop_layout2 switches the list to sent mail and ll_pop_layout4 to
        // drafts.
        popup(R.id.ll_pop_layout2).performClick();
        // The sent box holds the new reply first, then the existing 接口文档.
        awaitRows(list, "回复：   发布会场地确认 接口文档");
    }

    @Test
    public void internalMailLeftUnsentIsKeptAsADraft() throws Exception {
        TongdaMailActivity box = mailBox(login("zhangsan", "111111"));
        // tv_email_edit starts an empty mail writer.
        box.findViewById(R.id.tv_email_edit).performClick();
        TongdaMailWriteActivity write = (TongdaMailWriteActivity) launch(shadowOf(box).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.et_tongdamail_write_newtitle)).setText("周会议程");
        write.findViewById(R.id.iv_tongdamail_receive).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
        TongdaMainChoosePeoActivity chooser = (TongdaMainChoosePeoActivity) launch(pick.intent);
        ListView people = (ListView) chooser.findViewById(R.id.lv_chooselist);
        // Waits for the chooser's three people to load before clicking by position.
        await(() -> people.getAdapter().getCount() == 3);
        // Positions 0 and 2 pick the first and third people, so the receivers read "王建国,李四" in
        // that order.
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 2, 2);
        chooser.findViewById(R.id.textTitleRight2).performClick();
        // Robolectric does not carry results between activities, so the chooser's result intent is
        // handed to the writer by hand.
        shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("王建国,李四", text(write, R.id.tv_tongdamail_write_receive));
        // Going back with unsent text asks whether to keep it, and view_dialog_left chooses to
        // save it as a draft.
        write.findViewById(R.id.imageTitleBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        box.findViewById(R.id.tv_email_menu).performClick();
        popup(R.id.ll_pop_layout4).performClick();
        ListView list = list(box);
        awaitRows(list, "周会议程");

        // reopened, given its text and sent, it goes to both
        shadowOf(app).clearNextStartedActivities();
        // The draft list's only row reopens the draft in a writer with its title and receivers
        // restored.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TongdaMailWriteActivity draft = (TongdaMailWriteActivity) launch(awaitStarted(box));
        assertEquals("周会议程", text(draft, R.id.et_tongdamail_write_newtitle));
        assertEquals("王建国,李四", text(draft, R.id.tv_tongdamail_write_receive));
        ((EditText) draft.findViewById(R.id.et_tongdamail_write_cont)).setText("周一上午九点开会。");
        draft.findViewById(R.id.textTitleRight).performClick();
        // Sending from a draft gives the same 发送成功 toast as a new mail.
        awaitToast("发送成功");
        box.findViewById(R.id.tv_email_menu).performClick();
        popup(R.id.ll_pop_layout2).performClick();
        awaitRows(list, "周会议程 接口文档");
        // Cleared again so that the next awaitStarted returns the sent mail's detail, not the
        // draft writer started earlier.
        shadowOf(app).clearNextStartedActivities();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TongdaMailDetailActivity sent = (TongdaMailDetailActivity) launch(awaitStarted(box));
        // Both picked receivers are kept through the draft and the send.
        assertEquals("王建国,李四", text(sent, R.id.tv_tongdamail_toname));
    }

    @Test
    public void internalMailIsForwardedToPickedPeople() throws Exception {
        Intent main = login("zhangsan", "111111");
        TongdaMailActivity box = mailBox(main);
        ListView list = list(box);
        awaitRows(list, "年中考核安排 发布会场地确认");
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        TongdaMailDetailActivity detail = (TongdaMailDetailActivity) launch(awaitStarted(box));
        detail.findViewById(R.id.textTitleRight).performClick();
        // ll_konw_cfolder is the forward entry, as the 转发 prefilled title shows. Unlike a reply,
        // no receiver is filled.
        popup(R.id.ll_konw_cfolder).performClick();
        TongdaMailWriteActivity forward = (TongdaMailWriteActivity) launch(
                shadowOf(detail).getNextStartedActivity());
        assertEquals("转发：   发布会场地确认", text(forward, R.id.et_tongdamail_write_newtitle));
        ((EditText) forward.findViewById(R.id.et_tongdamail_write_cont)).setText("请看附件。");
        // no one to send to yet
        forward.findViewById(R.id.textTitleRight).performClick();
        // Sending with no receiver is refused in a dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("收件人不能为空"));

        forward.findViewById(R.id.iv_tongdamail_receive).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(forward).getNextStartedActivityForResult();
        TongdaMainChoosePeoActivity chooser = (TongdaMainChoosePeoActivity) launch(pick.intent);
        ListView people = (ListView) chooser.findViewById(R.id.lv_chooselist);
        await(() -> people.getAdapter().getCount() == 3);
        ((EditText) chooser.findViewById(R.id.et_search)).setText("王");
        // The name filter applies with no wait and leaves one person, so position 0 is now that
        // person and not the list's first.
        assertEquals(1, people.getAdapter().getCount());
        people.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.textTitleRight2).performClick();
        shadowOf(forward).receiveResult(pick.intent, Activity.RESULT_OK,
                shadowOf(chooser).getResultIntent());
        assertEquals("王建国", text(forward, R.id.tv_tongdamail_write_receive));
        forward.findViewById(R.id.textTitleRight).performClick();
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // it reached him, with the attachment
        list = list(mailBox(login("admin", "123456")));
        // admin's inbox lists the forward first, ahead of the two mails it already had.
        awaitRows(list, "转发：   发布会场地确认 发布会场地确认 接口文档");
        // The forward carries the original's attachment.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.attachView).getVisibility());
    }

    @Test
    public void workflowPagesShowTheUsersFlowsAndTheOriginalForm() throws Exception {
        // Tile 3 must be the workflow screen for the cast to hold.
        NewShenpiActivity shenpi = (NewShenpiActivity) tile(login("zhangsan", "111111"), 3);
        String flows = page(shenpi, R.id.activity_webview);
        // (?s) lets . cross line breaks, so the pattern checks only that the sections and names
        // appear in this order anywhere in the page.
        assertTrue(flows, flows.matches("(?s).*待我审批.*李四的报销申请.*我的申请.*张三的请假申请.*"));
        // Takes the first link whose href contains run_id=2 and fetches it exactly as written.
        Matcher link = Pattern.compile("href=\"([^\"]*run_id=2[^\"]*)\"").matcher(flows);
        assertTrue(link.find());
        String flow = fetch(link.group(1), "GBK");
        assertTrue(flow.contains("差旅费"));
        // Captures the six arguments of the page's showOriginalForm call: one word, then five
        // digit strings. The single space after each comma must match the page exactly.
        Matcher call = Pattern.compile("showOriginalForm\\('(\\w+)', '(\\d+)', '(\\d+)', '(\\d+)', "
                + "'(\\d+)', '(\\d+)'\\)").matcher(flow);
        assertTrue(call.find());
        // as the page's script calls it
        shenpi.showOriginalForm(call.group(1), call.group(2), call.group(3), call.group(4),
                call.group(5), call.group(6));
        WorkFlowOriginalFormActivity form = (WorkFlowOriginalFormActivity) launch(
                shadowOf(shenpi).getNextStartedActivity());
        // The original form also loads in a web view, so it is read through the fetched page.
        String original = page(form, R.id.webView1);
        assertTrue(original.contains("原始表单：李四的报销申请") && original.contains("860.00"));
    }

    @Test
    public void theWorkflowPageSetsTheScreensTitleAndRightButton() throws Exception {
        NewShenpiActivity shenpi = (NewShenpiActivity) tile(login("zhangsan", "111111"), 3);
        // the page builds its head with a title and a right button, as its script calls it
        shenpi.buildHead("{\"c\":{\"title\":\"李四的报销申请\"},"
                + "\"r\":{\"title\":\"办理\",\"event\":\"showMenu(\\\"edit_opts\\\");\"}}");
        // Idling the main looper first lets any view changes that buildHead posted take effect
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shenpi.findViewById(R.id.textTitleName).getVisibility());
        assertEquals("李四的报销申请", text(shenpi, R.id.textTitleName));
        assertEquals(View.VISIBLE, shenpi.findViewById(R.id.textTitleRight).getVisibility());
        assertEquals("办理", text(shenpi, R.id.textTitleRight));
        // the page's toast readies the button, which opens the workflow menu
        shenpi.ShowToast("已保存");
        // Clicking the right button opens the workflow menu as a popup.
        shenpi.findViewById(R.id.textTitleRight).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pop_file_preview).performClick();
        // With this head, pop_file_preview loads a javascript: URL into the workflow web view,
        // which becomes its last loaded URL.
        assertEquals("javascript:gotoWork('turn');",
                shadowOf((WebView) shenpi.findViewById(R.id.activity_webview)).getLastLoadedUrl());
        // a page without a right button: the title alone
        shenpi.buildHead("{\"c\":{\"title\":\"我的工作\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的工作", text(shenpi, R.id.textTitleName));
        // A head with no "r" part hides the right button entirely, not just its text.
        assertEquals(View.GONE, shenpi.findViewById(R.id.textTitleRight).getVisibility());
    }
}
