/*
 * Drives the work report, the colleague circle and the task screens under Robolectric against the
 * test server, with the login, tile, launch, await and confirm helpers inherited from
 * AppTestSupport. The rows helper flattens a list into one string, so a single equals or regex
 * checks a whole list. feed reaches the circle through the work report's row, and tasks, openTask
 * and thread wait until a task list or comment thread reaches a given count. Screens started for a
 * result get their answer by hand through receiveResult, either with picker data built in the test
 * through answer or with the child screen's own result code and intent.
 */
package com.obnenex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.AttendStypeActivity;
import com.obnenex.activity.MyTaskDetailActivity;
import com.obnenex.activity.MyTaskOverActivity;
import com.obnenex.activity.SNSDetailsActivity;
import com.obnenex.activity.SnsActivity;
import com.obnenex.activity.WorkReportActivity;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.TogetherBean;
import com.obnenex.bean.UserBean;
import com.obnenex.fragment.TaskListFragment;
import com.obnenex.utils.AudioRecorder;
import com.obnenex.utils.Info;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The colleague circle, the work report and tasks. */
@RunWith(RobolectricTestRunner.class)
public class SnsReportTaskTest extends AppTestSupport {

    /** The pictures the screens saved for upload lie in the app's folder, shared by all tests. */
    @After
    public void removeSavedPictures() {
        // Removes the folder with the inherited delete and makes it again, so every test starts
        // with the folder present and empty.
        delete(new File(Info.PATH));
        new File(Info.PATH).mkdirs();
    }


    /** The rows of a list, each its texts joined by spaces, then ";". */
    private static String rows(ListView list) {
        // Example: a row whose texts are "公告数" and "3" becomes "公告数 3;", since the trailing
        // newline is trimmed and inner ones become spaces.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView.
            sb.append(texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' ')).append(';');
        }
        return sb.toString();
    }

    /** The work report's list shown now (the fragment on top). */
    private static ListView reportList(Activity report, int id) {
        // Looking up under R.id.fragment limits the search to the fragment now shown.
        return (ListView) report.findViewById(R.id.fragment).findViewById(id);
    }

    @Test
    public void workReportCountsAMonthForMeAndTheCompanyAndDrillsDown() throws Exception {
        // The cast shows that tile 9 opens the work report.
        WorkReportActivity report = (WorkReportActivity) tile(login("admin", "123456"), 9);
        final ListView mine = reportList(report, R.id.listView);
        // the month popup: June 2026 (picked again while this month's replies, asked twice at
        // the start, may still come after it)
        final int[] round = {0};
        // Polls 0, 20, 40 and so on reopen the month popup and pick June 2026 again, so a late
        // reply for the current month cannot leave the list on the wrong month.
        await(() -> {
            if (round[0]++ % 20 == 0) {
                report.findViewById(R.id.textTitleRight).performClick();
                PopupWindow pop = shadowOf(app).getLatestPopupWindow();
                NumberPicker year = (NumberPicker) pop.getContentView().findViewById(R.id.hourpicker);
                // setValue does not notify NumberPicker listeners, so the screen's scroll callback
                // is called by hand with SCROLL_STATE_IDLE, as a finished scroll would call it.
                year.setValue(2026);
                ((NumberPicker) pop.getContentView().findViewById(R.id.minuteicker)).setValue(6);
                report.onScrollStateChange(year, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
                pop.getContentView().findViewById(R.id.sure).performClick();
            }
            // the other modules' counts come from their own data; the circle has one post of admin's
            return mine.getAdapter() != null && rows(mine).contains("社区动态 1;");
        });
        // The title bar shows the picked month as year-month, with no zero padding.
        assertEquals("2026-6", ((TextView) report.findViewById(R.id.textTitle_next)).getText().toString());
        // Only the circle count is fixed; the other counts depend on data outside the circle,
        // hence \d+.
        assertTrue(rows(mine), rows(mine).matches("OA;公告数 \\d+;日程数 \\d+;工作日志数 \\d+;新闻数 \\d+;"
                + "社区动态 1;考勤;正常考勤 \\d+;未考勤 \\d+;异常考勤 \\d+;"));
        // The rows run OA, four counts, 社区动态, 考勤, then three attendance counts, so index 8 is 未考勤,
        // which opens AttendStypeActivity with isAttend "2".
        mine.getAdapter().getView(8, null, mine).findViewById(R.id.wr_rl).performClick();
        Intent absent = shadowOf(report).getNextStartedActivity();
        assertEquals(AttendStypeActivity.class.getName(), absent.getComponent().getClassName());
        assertEquals("2", absent.getStringExtra("isAttend"));
        // The url carries admin's uid 1 and the picked month.
        assertEquals(server.getUrl() + "/app/web/attend/p/stype.php?uid=1&time=2026-6&isAttend=2",
                absent.getStringExtra("url"));

        // the company, this month: the circle row opens the circle with its own title bar
        ((View) report.findViewById(R.id.wr_company)).performClick();
        // Switching to the company tab replaces the fragment, so company_list may not exist yet
        // and the wait checks for it first.
        await(() -> report.findViewById(R.id.company_list) != null
                && ((ListView) report.findViewById(R.id.company_list)).getAdapter() != null);
        ListView company = (ListView) report.findViewById(R.id.company_list);
        assertTrue(rows(company), rows(company).matches("OA;公告数 \\d+;日程数 \\d+;工作日志数 \\d+;新闻数 \\d+;"
                + "社区动态 \\d+;考勤;考勤统计 \\d+;"));
        // Index 5 is 社区动态 in the company list too.
        View circle = company.getAdapter().getView(5, null, company);
        assertTrue(texts(circle).startsWith("社区动态\n"));
        circle.findViewById(R.id.c_rl).performClick();
        Intent feed = shadowOf(report).getNextStartedActivity();
        assertEquals(SnsActivity.class.getName(), feed.getComponent().getClassName());
        // The extra "top" is true when the report opens the circle.
        assertTrue(feed.getBooleanExtra("top", false));
    }

    /** The circle as the work report's 社区动态 row opens it, once its posts have come. */
    private static SnsActivity feed() throws Exception {
        WorkReportActivity report = (WorkReportActivity) tile(login("admin", "123456"), 9);
        final ListView mine = reportList(report, R.id.listView);
        // Ten rows, as counted above, mean the list is complete; row 5 is 社区动态.
        await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 10);
        mine.getAdapter().getView(5, null, mine).findViewById(R.id.wr_rl).performClick();
        SnsActivity feed = (SnsActivity) launch(shadowOf(report).getNextStartedActivity());
        await(() -> posts(feed).getAdapter().getCount() > 0);
        return feed;
    }

    private static ListView posts(Activity feed) {
        return (ListView) feed.findViewById(R.id.mlv_todayWorks);
    }

    private static View post(Activity feed, int position) {
        return posts(feed).getAdapter().getView(position, null, posts(feed));
    }

    /** Answers the request the screen started last with code and data. */
    private static void answer(Activity screen, int code, Intent data) {
        // getNextStartedActivityForResult removes the request from the queue, so each answer
        // consumes one; receiveResult then runs the screen's onActivityResult with the given code
        // and data.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, code, data);
    }

    @Test
    public void circleListsSearchesPostsWithPicturesAndPeopleLikesAndDeletes() throws Exception {
        final SnsActivity feed = feed();
        assertEquals("社区", ((TextView) feed.findViewById(R.id.textTitleName)).getText().toString());
        assertEquals(2, posts(feed).getAdapter().getCount());
        // The newest post comes first.
        assertTrue(texts(post(feed, 0)).startsWith("李四\n本周拜访客户五家"));
        ((EditText) feed.findViewById(R.id.et_search)).setText("端午");
        await(() -> posts(feed).getAdapter().getCount() == 1 && texts(post(feed, 0)).startsWith("王建国\n端午节快乐"));
        ((EditText) feed.findViewById(R.id.et_search)).setText("");
        await(() -> posts(feed).getAdapter().getCount() == 2);

        // a post with a picture and a colleague named
        feed.findViewById(R.id.sns_head_camera).performClick();
        // peek leaves the request queued, so answer can consume it later, once the post screen has
        // finished.
        Intent write = shadowOf(feed).peekNextStartedActivityForResult().intent;
        Activity say = launch(write);
        ((EditText) say.findViewById(R.id.newsay_input)).setText("新版官网上线了");
        // The iv_pic request is answered with result code 6 and a list of one UserBean under
        // "user"; the named person then shows as "@张三" after the text.
        say.findViewById(R.id.iv_pic).performClick();
        UserBean named = new UserBean();
        named.setName("张三");
        answer(say, 6, new Intent().putExtra("user", new ArrayList<UserBean>(Arrays.asList(named))));
        File picture = new File(app.getCacheDir(), "site.png");
        // The picture is copied from stubs/server/img into the cache, so the screen reads a real
        // image file.
        Files.copy(new File("stubs/server/img/sns_team.png").toPath(), picture.toPath());
        say.findViewById(R.id.iv_update).performClick();
        HashMap<String, String> chosen = new HashMap<String, String>();
        // image_map maps an index key, "0", to the file's path.
        chosen.put("0", picture.getPath());
        answer(say, Activity.RESULT_OK, new Intent().putExtra("image_map", chosen));
        say.findViewById(R.id.textTitleRight).performClick();
        await(() -> say.isFinishing());
        // The post screen's own result code is handed to the feed, which then lists three posts.
        answer(feed, shadowOf(say).getResultCode(), null);
        await(() -> posts(feed).getAdapter().getCount() == 3);
        // A fresh post reads 刚刚 and shows no counts yet next to 评论 and 赞.
        assertTrue(texts(post(feed, 0)).startsWith("王建国\n新版官网上线了@张三\n刚刚\n评论\n赞\n"));
        GridView pictures = (GridView) post(feed, 0).findViewById(R.id.sns_item_gridView);
        assertEquals(1, pictures.getAdapter().getCount());
        pictures.performItemClick(null, 0, 0);
        String url = shadowOf(feed).getNextStartedActivity().getStringExtra("picurl");
        // The picture was uploaded: its URL lies under /app/upload/ and the server answers 200.
        assertTrue(url, url.startsWith(server.getUrl() + "/app/upload/"));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // like admin's older post (liked by two), then delete the new one
        post(feed, 2).findViewById(R.id.sns_item_praise).performClick();
        // Index 2 is admin's older post, liked by two; the new post at 0 is then deleted,
        // confirmed through the inherited confirm.
        post(feed, 0).findViewById(R.id.sns_item_del).performClick();
        confirm();
        await(() -> posts(feed).getAdapter().getCount() == 2);
        // rows the server sent again (the tap changed the row's own object)
        final Object liked = posts(feed).getAdapter().getItem(1);
        await(() -> {
            // Each poll refreshes again, until the server's row shows three likes.
            feed.onPullDownToRefresh(null);
            return posts(feed).getAdapter().getItem(1) != liked && texts(post(feed, 1)).endsWith("\n3\n");
        });
        assertEquals(2, posts(feed).getAdapter().getCount());
    }

    @Test
    public void aSearchIsNotShownAsTheFeedNextTime() throws Exception {
        final SnsActivity feed = feed();
        ((EditText) feed.findViewById(R.id.et_search)).setText("端午");
        await(() -> posts(feed).getAdapter().getCount() == 1);
        // A second trip through feed opens a new circle screen, which lists both posts again.
        assertEquals(2, posts(feed()).getAdapter().getCount());
    }

    @Test
    public void aPostTakesATopicFromTheTopicList() throws Exception {
        SnsActivity feed = feed();
        feed.findViewById(R.id.sns_head_camera).performClick();
        Activity say = launch(shadowOf(feed).getNextStartedActivityForResult().intent);
        ((EditText) say.findViewById(R.id.newsay_input)).setText("节目报名");
        say.findViewById(R.id.iv_topic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(say).getNextStartedActivityForResult();
        Activity topics = launch(asked.intent);
        EditText topic = (EditText) topics.findViewById(R.id.et_search);
        topic.setText("年会");
        // Sending from the keyboard takes the typed topic and finishes the topic screen at once.
        topic.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(topics.isFinishing());
        shadowOf(say).receiveResult(asked.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // The topic is appended to the text wrapped in # marks.
        assertEquals("节目报名#年会#", ((EditText) say.findViewById(R.id.newsay_input)).getText().toString());
    }

    @Test
    public void anEmptyPostOrCommentIsNotSentAndAFirstCommentIsCounted() throws Exception {
        final SnsActivity feed = feed();
        feed.findViewById(R.id.sns_head_camera).performClick();
        Activity say = launch(shadowOf(feed).getNextStartedActivityForResult().intent);
        say.findViewById(R.id.textTitleRight).performClick();
        // An empty post is refused with a toast and the screen stays open.
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertTrue(!say.isFinishing());

        // a post without comments: its 评论 opens the comment page
        post(feed, 1).findViewById(R.id.sns_item_comment).performClick();
        // Post 1 has no comments yet; its 评论 starts the comment page for a result.
        Intent asked = shadowOf(feed).getNextStartedActivityForResult().intent;
        final Activity write = launch(asked);
        write.findViewById(R.id.textTitleRight).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.sns_write_comment)).setText("同乐");
        write.findViewById(R.id.textTitleRight).performClick();
        await(() -> write.isFinishing());
        shadowOf(feed).receiveResult(asked, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // The returned result raises the post's comment count to "1" without a reload.
        assertEquals("1", ((TextView) post(feed, 1).findViewById(R.id.sns_item_comment)).getText().toString());

        // the detail's 赞 before its likes are shown: admin takes back his like of 李四's post
        post(feed, 0).performClick();
        Activity detail = launch(shadowOf(feed).getNextStartedActivityForResult().intent);
        // Tapping the like icon before the likes tab is shown takes back admin's like, leaving 0.
        detail.findViewById(R.id.sns_details_praise_iv).performClick();
        assertEquals("赞 0", ((TextView) detail.findViewById(R.id.sns_details_praise)).getText().toString());
        // (the detail changed the feed's own row object: wait for rows the server sent again)
        final Object shown = posts(feed).getAdapter().getItem(0);
        await(() -> {
            feed.onPullDownToRefresh(null);
            return posts(feed).getAdapter().getItem(0) != shown
                    && "赞".equals(((TextView) post(feed, 0).findViewById(R.id.sns_item_praise)).getText().toString());
        });
    }

    /** Writes text on the comment screen the activity started last and sends it. */
    private static void write(Activity from, String text) throws Exception {
        // Waits only until the send finishes the comment screen; callers refresh on their own to
        // see the comment.
        final Activity write = launch(shadowOf(from).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.sns_write_comment)).setText(text);
        write.findViewById(R.id.textTitleRight).performClick();
        await(() -> write.isFinishing());
    }

    @Test
    public void circleDetailShowsCommentsAndLikesAndTakesCommentsRepliesAndDeletes() throws Exception {
        SnsActivity feed = feed();
        post(feed, 0).performClick();
        Intent opened = shadowOf(feed).getNextStartedActivityForResult().intent;
        final SNSDetailsActivity detail = (SNSDetailsActivity) launch(opened);
        final ListView list = (ListView) detail.findViewById(R.id.sns_details_lv);
        // The two comments: admin's own, which offers 删除, and 李四's reply to it.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("王建国 辛苦了，继续加油！ 2026-06-05 18:00:00 删除;李四 回复@王建国:谢谢王总！ 2026-06-05 18:10:00;",
                rows(list));
        // The likes tab swaps the list's rows for the likers; the comments tab brings the comments
        // back.
        detail.findViewById(R.id.sns_details_praise).performClick();
        await(() -> "王建国;".equals(rows((ListView) detail.findViewById(R.id.sns_details_lv))));
        detail.findViewById(R.id.sns_details_comment).performClick();

        // a comment, then a reply to 李四's reply: it follows what it answers
        detail.findViewById(R.id.sns_details_comment_iv).performClick();
        write(detail, "下周一起复盘");
        detail.onPullDownToRefresh(null);
        await(() -> list.getAdapter().getCount() == 3);
        // Tapping 李四's reply at index 1 starts a reply addressed to him.
        list.getAdapter().getView(1, null, list).performClick();
        write(detail, "不客气");
        detail.onPullDownToRefresh(null);
        await(() -> list.getAdapter().getCount() == 4);
        // After the refresh, a reply is placed right after the comment it answers, so the new
        // plain comment falls to the end.
        String[] shown = rows(list).split(";");
        assertTrue(shown[2], shown[2].startsWith("王建国 回复@李四:不客气 "));
        assertTrue(shown[3], shown[3].startsWith("王建国 下周一起复盘 "));

        // deleting one's own comment
        list.getAdapter().getView(3, null, list).findViewById(R.id.sns_details_item_del).performClick();
        // Index 3 is admin's plain comment; deleting it leaves three.
        confirm();
        await(() -> list.getAdapter().getCount() == 3);
        // The count written locally has no spaces; the server's count, after a refresh, has two.
        assertEquals("评论3", ((TextView) detail.findViewById(R.id.sns_details_comment)).getText().toString());
        // the server's list again (its count goes to the tab with two spaces)
        detail.onPullDownToRefresh(null);
        await(() -> "评论  3".equals(((TextView) detail.findViewById(R.id.sns_details_comment)).getText().toString()));
        assertTrue(!rows(list).contains("下周一起复盘"));

        detail.findViewById(R.id.sns_details_iv).performClick();
        // The picture URL list ends with a comma.
        assertEquals(server.getUrl() + "/app/img/sns_team.png,",
                shadowOf(detail).getNextStartedActivity().getStringExtra("picurl"));
        // back: the feed shows the new count
        detail.onBackPressed();
        // Back sets a result that the feed receives by hand, updating the first post to three
        // comments.
        shadowOf(feed).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(texts(post(feed, 0)).contains("\n3\n"));
    }

    /** The task list of TaskActivity (its fragment), once loaded with count rows. */
    private static ListView tasks(final Activity screen, final int count) throws Exception {
        // The task list lives in a fragment whose view may not exist yet, so the wait looks it up
        // again on each poll until it is found, has an adapter and holds count rows.
        await(() -> screen.findViewById(R.id.mlv_myWorks) != null
                && ((ListView) screen.findViewById(R.id.mlv_myWorks)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.mlv_myWorks)).getAdapter().getCount() == count);
        return (ListView) screen.findViewById(R.id.mlv_myWorks);
    }

    /** Opens row position of a task list: the task's detail, once loaded. */
    private static MyTaskDetailActivity openTask(Activity screen, ListView list, int position) throws Exception {
        list.performItemClick(null, position, position);
        final MyTaskDetailActivity detail = (MyTaskDetailActivity) launch(shadowOf(screen).getNextStartedActivity());
        // The detail counts as loaded once its topic text is non-empty.
        await(() -> ((TextView) detail.findViewById(R.id.mytask_topic)).getText().length() > 0);
        return detail;
    }

    private static ListView thread(final Activity detail, final int count) throws Exception {
        final ListView list = (ListView) detail.findViewById(R.id.mytask_comm);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void tasksListOpenAndTakeTextPictureAndFileCommentsAndOpenASubtask() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        assertEquals("我的任务", ((TextView) mine.findViewById(R.id.textTitleName)).getText().toString());
        ListView list = tasks(mine, 2);
        // Each row holds topic, progress, person and task period, with a tab before the day count;
        // the count depends on today, hence \d+.
        assertTrue(rows(list), rows(list).matches("官网改版 40 张三 任务周期 \t\\d+天;客户回访 20 王建国 任务周期 \t\\d+天;"));
        MyTaskDetailActivity detail = openTask(mine, list, 0);
        assertEquals("任务主题：官网改版", ((TextView) detail.findViewById(R.id.mytask_topic)).getText().toString());
        assertEquals("创建人：王建国", ((TextView) detail.findViewById(R.id.mytask_name)).getText().toString());
        // The thread starts with the task's description.
        assertEquals("请本月底前提交首页设计稿。;", rows(thread(detail, 1)));

        ((EditText) detail.findViewById(R.id.et_commInput)).setText("设计稿周五交");
        detail.findViewById(R.id.btn_send).performClick();
        // Each kind of comment adds one row: text, then picture, then file.
        thread(detail, 2);
        File picture = new File(app.getCacheDir(), "draft.png");
        Files.copy(new File("stubs/server/img/sns_team.png").toPath(), picture.toPath());
        detail.findViewById(R.id.mytask_attachment_img).performClick();
        HashMap<String, String> chosen = new HashMap<String, String>();
        chosen.put("0", picture.getPath());
        answer(detail, Activity.RESULT_OK, new Intent().putExtra("image_map", chosen));
        thread(detail, 3);
        File plan = new File(app.getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "排期".getBytes("UTF-8"));
        detail.findViewById(R.id.mytask_attachment_file).performClick();
        answer(detail, Activity.RESULT_OK, new Intent().putExtra("file", plan.getPath()));
        ListView thread = thread(detail, 4);
        String[] shown = rows(thread).split(";");
        assertEquals("设计稿周五交", shown[1]);
        // The picture becomes an IMG_ file named by digits with its size in KB; the two-character
        // text, six bytes in UTF-8, shows as 1KB.
        assertTrue(shown[2], shown[2].matches("IMG_\\d+\\.jpg \\d+KB"));
        assertEquals("plan.txt 1KB", shown[3]);

        // deleting one's own comment (a long press)
        thread.getOnItemLongClickListener().onItemLongClick(thread, null, 1, 1);
        // The long-press listener is called directly on row 1, the text comment just sent, and the
        // deletion is confirmed.
        confirm();
        thread(detail, 3);

        ListView subtasks = (ListView) detail.findViewById(R.id.mlv_subTask);
        // The first subtask opens another detail screen, started for a result.
        subtasks.performItemClick(null, 0, 0);
        final Activity subtask = launch(shadowOf(detail).getNextStartedActivityForResult().intent);
        await(() -> ((TextView) subtask.findViewById(R.id.mytask_topic)).getText().toString().equals("任务主题：首页设计稿"));
        assertEquals("负责人：李四", ((TextView) subtask.findViewById(R.id.mytask_manager)).getText().toString());
    }

    @Test
    public void aTaskCommentLinksAFormRecordThatItOpens() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        MyTaskDetailActivity detail = openTask(mine, tasks(mine, 2), 0);
        thread(detail, 1);
        // The draw attachment starts an app picker; position 1 of its list is 客户管理.
        detail.findViewById(R.id.mytask_attachment_draw).performClick();
        ShadowActivity.IntentForResult pickApp = shadowOf(detail).getNextStartedActivityForResult();
        Activity apps = launch(pickApp.intent);
        ListView appList = (ListView) apps.findViewById(R.id.mytask_pinner_gapp_right);
        await(() -> appList.getAdapter() != null);
        assertEquals("表单应用;客户管理;合同管理;请假申请;项目登记;", rows(appList));
        appList.performItemClick(null, 1, 1);
        // the app's records, newest first (after the list's header row): check 南方电子 and finish
        ShadowActivity.IntentForResult pickRecord = shadowOf(apps).getNextStartedActivityForResult();
        Activity records = launch(pickRecord.intent);
        ListView recordList = ((PullToRefreshListView) records.findViewById(R.id.client_manage_plistview))
                .getRefreshableView();
        // More than two rows in the raw list means the header and the records have come.
        await(() -> recordList.getAdapter().getCount() > 2);
        // Index 1 is the first record after the header, 南方电子.
        recordList.getAdapter().getView(1, null, recordList).findViewById(R.id.item_clientmanage_checkBox)
                .performClick();
        // The confirm button finishes the record picker with its result, which is handed to the
        // app picker; that one finishes in turn and its result goes to the detail.
        records.findViewById(R.id.textTitleRight2).performClick();
        assertTrue(records.isFinishing());
        shadowOf(apps).receiveResult(pickRecord.intent, shadowOf(records).getResultCode(),
                shadowOf(records).getResultIntent());
        assertTrue(apps.isFinishing());
        shadowOf(detail).receiveResult(pickApp.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());

        ListView thread = thread(detail, 2);
        // The linked record appears in the thread under its app's name.
        assertEquals("请本月底前提交首页设计稿。;客户管理;", rows(thread));
        thread.performItemClick(null, 1, 1);
        Activity record = launch(shadowOf(detail).getNextStartedActivity());
        // The record screen fills ll_gapp after it starts, hence the wait.
        await(() -> texts(record.findViewById(R.id.ll_gapp)).contains("南方电子"));
    }

    /**
     * Fills the task screen from 2026-12-01 09:00 to end, with the people picker's answers (the manager, then the
     * takers), and saves it.
     */
    private static void saveTask(Activity edit, String theme, String end, String manager, String takers)
            throws Exception {
        ((EditText) edit.findViewById(R.id.tv_task_theme)).setText(theme);
        ((TextView) edit.findViewById(R.id.begin_time)).setText("2026-12-01 09:00:00");
        ((TextView) edit.findViewById(R.id.end_time)).setText(end);
        // Manager and takers come back from the people picker as JSON text under "user", manager
        // first; each answer consumes the request its button just started.
        edit.findViewById(R.id.mytask_edit_change_manager).performClick();
        answer(edit, Activity.RESULT_OK, new Intent().putExtra("user", manager));
        edit.findViewById(R.id.mytask_edit_add_taker).performClick();
        answer(edit, Activity.RESULT_OK, new Intent().putExtra("user", takers));
        edit.findViewById(R.id.textTitleRight).performClick();
        await(() -> edit.isFinishing());
    }

    @Test
    public void aTaskTakesAVoiceCommentAndASubtaskMadeFromItsDetail() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        MyTaskDetailActivity detail = openTask(mine, tasks(mine, 2), 0);
        thread(detail, 1);
        // iv_commVoice switches the input to the hold-to-record button.
        detail.findViewById(R.id.iv_commVoice).performClick();
        View record = detail.findViewById(R.id.btn_commVoice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // audioRecorder is private, so reflection reads it to learn which file is being recorded.
        Field recorder = MyTaskDetailActivity.class.getDeclaredField("audioRecorder");
        recorder.setAccessible(true);
        AudioRecorder voice = (AudioRecorder) recorder.get(detail);
        // the microphone's file: a device writes it while the button is held
        Files.write(new File(voice.getPath()).toPath(), "amr voice".getBytes("UTF-8"));
        // The button is held 1.1 s of real time before the release.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TogetherBean sent = (TogetherBean) thread(detail, 2).getAdapter().getItem(1);
        // A voice comment has type "3", and its data is a FileBean array naming the recorded file.
        assertEquals("3", sent.getType());
        assertEquals(voice.getName(), JSON.parseArray(sent.getData(), FileBean.class).get(0).getFile_name());

        detail.findViewById(R.id.iv_subTask).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        final Activity edit = launch(asked.intent);
        saveTask(edit, "首页切图", "2026-12-05 18:00:00", "[{\"uid\":\"2\",\"name\":\"张三\"}]",
                "[{\"uid\":\"2\"}]");
        // The edit screen's result code is handed back without data; the detail reloads and shows
        // two subtasks.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(edit).getResultCode(), null);
        ListView subtasks = (ListView) detail.findViewById(R.id.mlv_subTask);
        await(() -> subtasks.getAdapter().getCount() == 2);
        assertTrue(rows(subtasks), rows(subtasks).contains("首页切图"));
    }

    @Test
    public void taskIsCreatedEditedAndDeletedAndFinishedOnesListApart() throws Exception {
        Intent main = login("admin", "123456");
        Activity mine = tile(main, 8);
        tasks(mine, 2);
        // textTitleRight2 on my tasks opens the new-task screen.
        mine.findViewById(R.id.textTitleRight2).performClick();
        final Activity edit = launch(shadowOf(mine).getNextStartedActivity());
        assertEquals("新建任务", ((TextView) edit.findViewById(R.id.textTitleName)).getText().toString());
        saveTask(edit, "年会筹备", "2027-01-20 18:00:00", "[{\"uid\":\"3\",\"name\":\"李四\"}]",
                "[{\"uid\":\"2\"},{\"uid\":\"3\"}]");
        // The list fragment is found by R.id.fm and refreshed by hand, as a pull would refresh it.
        TaskListFragment fragment = (TaskListFragment) ((FragmentActivity) mine).getSupportFragmentManager()
                .findFragmentById(R.id.fm);
        fragment.onRefresh(null);
        // The new task is the third of three.
        final MyTaskDetailActivity detail = openTask(mine, tasks(mine, 3), 2);
        assertEquals("任务主题：年会筹备", ((TextView) detail.findViewById(R.id.mytask_topic)).getText().toString());
        assertEquals("负责人：李四", ((TextView) detail.findViewById(R.id.mytask_manager)).getText().toString());
        // Two takers were picked, uid 2 and 3.
        assertEquals(2, ((GridView) detail.findViewById(R.id.mytask_takers_gv)).getAdapter().getCount());

        detail.findViewById(R.id.textTitleRight2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        final Activity change = launch(asked.intent);
        ((EditText) change.findViewById(R.id.tv_task_theme)).setText("年会筹备定稿");
        change.findViewById(R.id.textTitleRight).performClick();
        await(() -> change.isFinishing());
        // Handing back the edit result makes the detail reload its topic.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(change).getResultCode(), null);
        await(() -> ((TextView) detail.findViewById(R.id.mytask_topic)).getText().toString().equals("任务主题：年会筹备定稿"));

        // textTitleRight deletes after confirmation; the success toast ends with "!".
        detail.findViewById(R.id.textTitleRight).performClick();
        confirm();
        await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        fragment.onRefresh(null);
        tasks(mine, 2);

        // Home's 我的任务 favourite: the finished tasks
        Activity over = openFavourite(main, "tesc");
        assertEquals("已完成任务", ((TextView) over.findViewById(R.id.textTitleName)).getText().toString());
        assertTrue(rows(tasks(over, 1)).startsWith("季度报表 100 王建国 "));
    }

    @Test
    public void aTaskShowsItsLabelsInOrderAndKeepsItsUrgencyWhenEdited() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        final MyTaskDetailActivity detail = openTask(mine, tasks(mine, 2), 0);
        assertEquals("网站\n设计\n", texts(detail.findViewById(R.id.ll)));
        assertEquals("紧急", text(detail, R.id.mytask_emergency_text));
        detail.findViewById(R.id.textTitleRight2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        final Activity change = launch(asked.intent);
        ((EditText) change.findViewById(R.id.tv_task_theme)).setText("官网改版二期");
        change.findViewById(R.id.textTitleRight).performClick();
        await(() -> change.isFinishing());
        shadowOf(detail).receiveResult(asked.intent, shadowOf(change).getResultCode(), null);
        await(() -> text(detail, R.id.mytask_topic).equals("任务主题：官网改版二期"));
        // Saving an edit keeps both the urgency and the labels.
        assertEquals("紧急", text(detail, R.id.mytask_emergency_text));
        assertEquals("网站\n设计\n", texts(detail.findViewById(R.id.ll)));
    }

    @Test
    public void aTaskNotLoadedCannotBeEditedOrDeleted() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        tasks(mine, 2).performItemClick(null, 0, 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        // Stopping the server before the detail starts means the task never loads, so edit and
        // delete stay unclickable.
        server.stop();
        Activity detail = launch(opened);
        assertTrue(!detail.findViewById(R.id.textTitleRight).isClickable());
        assertTrue(!detail.findViewById(R.id.textTitleRight2).isClickable());
    }

    @Test
    public void aTakerMayLeaveATaskButNotDeleteOneHeNeitherLeadsNorCreated() throws Exception {
        Activity mine = tile(login("zhangsan", "111111"), 8);
        MyTaskDetailActivity detail = openTask(mine, tasks(mine, 2), 1);
        assertEquals("任务主题：客户回访", ((TextView) detail.findViewById(R.id.mytask_topic)).getText().toString());
        // zhangsan neither leads nor created 客户回访, so delete is not clickable.
        assertTrue(!detail.findViewById(R.id.textTitleRight).isClickable());

        // a long press on his own avatar among the takers
        GridView takers = (GridView) detail.findViewById(R.id.mytask_takers_gv);
        // Position 0 of the takers grid is his own avatar; confirming removes him and closes the
        // detail.
        takers.getOnItemLongClickListener().onItemLongClick(takers, null, 0, 0);
        confirm();
        await(() -> detail.isFinishing());
        ((TaskListFragment) ((FragmentActivity) mine).getSupportFragmentManager().findFragmentById(R.id.fm))
                .onRefresh(null);
        // Only 官网改版 remains in his list.
        assertTrue(rows(tasks(mine, 1)).startsWith("官网改版 "));
    }

    @Test
    public void theTaskOverScreenListsTheServersTasksAndOpensOne() throws Exception {
        // no screen of the app opens it: launched as is after logging in
        login("zhangsan", "111111");
        final Activity over = launch(new Intent(app, MyTaskOverActivity.class));
        assertEquals("已完成任务", text(over, R.id.textTitleName));
        // ll_nodata is hidden once rows arrive.
        await(() -> over.findViewById(R.id.ll_nodata).getVisibility() == View.GONE);
        ListView list = (ListView) over.findViewById(R.id.lv_listview);
        // the rows the server gives for flag 0, aflag 0: his tasks not finished
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list), rows(list).matches(
                "官网改版 40 张三 任务周期 \t\\d+天;客户回访 20 王建国 任务周期 \t\\d+天;"));
        MyTaskDetailActivity detail = openTask(over, list, 1);
        // The second row's task has tid "4".
        assertEquals("4", detail.getIntent().getStringExtra("tid"));
        assertEquals("任务主题：客户回访", text(detail, R.id.mytask_topic));
    }
}
