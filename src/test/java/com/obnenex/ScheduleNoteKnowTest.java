/*
 * Drives the schedule, notes, knowledge-base and my-files screens under Robolectric against the
 * test server, through helpers inherited from AppTestSupport: each test logs in, opens a workbench
 * tile, taps views and reads list rows back as text. The private helpers turn a row into its texts
 * and unwrap the adapter of a pull-to-refresh list, so positions count only the app's own rows.
 * They also turn a tap into the Intent it started, which launch turns into the next screen. Checks
 * that depend on a server reply go through await with a condition, and screens started for a
 * result are answered by hand with receiveResult, since Robolectric does not return results by
 * itself.
 */
package com.obnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.KnowActivity;
import com.obnenex.activity.KnowCreateDocuActivity;
import com.obnenex.activity.KnowCreateFileActivity;
import com.obnenex.activity.KnowDocuActivity;
import com.obnenex.activity.KnowFileActivity;
import com.obnenex.activity.NoteActivity;
import com.obnenex.activity.NoteNewActivity;
import com.obnenex.activity.ScheduleActivity;
import com.obnenex.activity.ScheduleNewActivity;
import com.obnenex.activity.ScheduleSearchActivity;
import com.obnenex.bean.FileBean;
import com.obnenex.bean.KnowCdataBean;
import com.obnenex.bean.ScheMegBean;
import com.obnenex.utils.Cfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The schedule, notes, the knowledge base and my files. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleNoteKnowTest extends AppTestSupport {

    /** The texts of row position of a list's adapter. */
    private static String row(ListView list, int position) {
        // Passes a null convertView so the adapter inflates a fresh row and no text can come from
        // a recycled one; the assertions expect each text of the row followed by a newline, as in
        // "今天\n".
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The app's own adapter of a pull-to-refresh list (without its header and footer). */
    private static ListAdapter rows(Activity screen) {
        // getRefreshableView yields the inner ListView that actually holds the adapter.
        ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(R.id.pullListView))
                .getRefreshableView().getAdapter();
        // Once a list has header or footer views, ListView wraps its adapter in a
        // HeaderViewListAdapter whose positions start with the headers, so unwrapping makes
        // position 0 the first note or file. Taps on the ListView itself still count the headers,
        // which is why the notes test clicks position 3 for the third note.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String row(ListAdapter adapter, int position) {
        // The adapter is read here outside any ListView, so a new one built on the application
        // context serves as the parent the row inflates against.
        return texts(adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication())));
    }

    private static ScheduleActivity schedule(Activity opened) throws Exception {
        ScheduleActivity schedule = (ScheduleActivity) opened;
        final ListView list = (ListView) schedule.findViewById(R.id.lv_contact_list);
        // The schedule's adapter is set only once the week's data has arrived, so callers may read
        // rows as soon as this returns.
        await(() -> list.getAdapter() != null);
        return schedule;
    }

    private static ListView days(ScheduleActivity schedule) {
        return (ListView) schedule.findViewById(R.id.lv_contact_list);
    }

    /** Taps a list row; returns what the screen started. */
    private static Intent tap(Activity screen, ListView list, int position) {
        // A null view is allowed, and the position doubles as the id. getNextStartedActivity
        // yields null when the tap started nothing, which the empty-day check relies on.
        list.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }


    @Test
    public void theWorkbenchTileShowsMyScheduleByDay() throws Exception {
        ScheduleActivity schedule = schedule(tile(login("admin", "123456"), 4));
        // Worked count for the assertion below: 7 day headers, 3 entries (one today, two tomorrow)
        // and one empty row for each of the other 5 days give 15. So today's header sits at 0,
        // tomorrow's at 2, the day after's at 5 with its empty row at 6, and the last day's header
        // at 13.
        ListView list = days(schedule);
        // a week from today: a header a day, an entry row each (or the empty one)
        assertEquals(7 + 3 + 5, list.getAdapter().getCount());
        assertEquals("今天\n", row(list, 0));
        assertTrue(row(list, 1).contains("部门例会\n开始:09:00  结束:10:00"));
        assertEquals("明天\n", row(list, 2));
        assertTrue(row(list, 3).contains("客户拜访"));
        assertTrue(row(list, 4).contains("接孩子放学"));
        assertEquals("后天\n", row(list, 5));
        assertTrue(row(list, 6).contains("暂无日程安排"));
        // From the fourth day on, a header shows the ISO date, in LocalDate's toString form
        // yyyy-MM-dd.
        assertEquals(LocalDate.now().plusDays(6) + "\n", row(list, 13));
        // an empty day's row opens nothing; an entry opens its view
        assertTrue(tap(schedule, list, 6) == null);
        Intent opened = tap(schedule, list, 4);
        // The opened entry carries flag 1 and state "1"; the view below shows that state as done.
        assertEquals(1, opened.getIntExtra("flag", 0));
        assertEquals("1", opened.getStringExtra("state"));
        ScheduleNewActivity view = (ScheduleNewActivity) launch(opened);
        assertEquals("接孩子放学", text(view, R.id.et_sche_message));
        assertEquals("已完成", text(view, R.id.sche_new_done));
        assertEquals("编辑", text(view, R.id.textTitleRight));
        assertTrue(((android.widget.RadioButton) view.findViewById(R.id.rg_sche_radio1)).isChecked());
        // one made from a record shows its app, by name and icon
        ScheduleNewActivity linked = (ScheduleNewActivity) launch(tap(schedule, list, 3));
        // Row 3 is tomorrow's entry made from a record; its app list is filled later, hence the
        // wait for an adapter.
        ListView apps = (ListView) linked.findViewById(R.id.lv_sche_list);
        await(() -> apps.getAdapter() != null);
        View app = apps.getAdapter().getView(0, null, apps);
        assertEquals("客户管理\n华东贸易公司\n", texts(app));
        ImageView icon = (ImageView) app.findViewById(R.id.iv_sche_gappicon);
        // The icon arrives after the row is built, so the check waits until it holds a
        // BitmapDrawable whose bitmap is 64 pixels wide rather than asserting at once.
        await(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void searchFindsMySchedulesByText() throws Exception {
        ScheduleActivity schedule = schedule(tile(login("admin", "123456"), 4));
        // On the schedule screen the title bar's right button opens the search screen.
        schedule.findViewById(R.id.textTitleRight).performClick();
        ScheduleSearchActivity search = (ScheduleSearchActivity) launch(
                shadowOf(schedule).getNextStartedActivity());
        final ListView list = (ListView) search.findViewById(R.id.lv_chooselist);
        // all of admin's five (not zhangsan's)
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // each keyword is a request of its own, and replies may come in any order: typed again
        // until the list shows its own
        final int[] round = {0};
        // The one-element array lets the lambda count its own polls, which a plain local could
        // not, since lambdas capture only effectively final variables. Polls 0, 20, 40 and so on
        // retype the keyword, so a late reply to an earlier keyword that overwrote the list is
        // overtaken by a fresh request.
        await(() -> {
            if (round[0]++ % 20 == 0) {
                ((EditText) search.findViewById(R.id.et_search)).setText("会");
            }
            return list.getAdapter().getCount() == 2;
        });
        // A found row shows the text, then the start and end as full date-times joined by a dash.
        assertEquals("董事会\n2026-06-08 09:00-2026-06-08 11:00\n", row(list, 0));
        assertTrue(row(list, 1).startsWith("部门例会\n"));
        // The search hands the tapped schedule to the next screen as a Serializable extra named
        // "schedule".
        ScheMegBean found = (ScheMegBean) tap(search, list, 0).getSerializableExtra("schedule");
        assertEquals("董事会", found.getMessage());
        // Reset so the second keyword is typed on the very first poll.
        round[0] = 0;
        await(() -> {
            if (round[0]++ % 20 == 0) {
                ((EditText) search.findViewById(R.id.et_search)).setText("评审");
            }
            // A keyword with no match shows ll_nodata and hides the list, as the check below
            // confirms.
            return search.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Sets the picker a schedule time opens to hour:minute of its day, and confirms. */
    private static void pickTime(Activity editor, int id, int hour, int minute) {
        // The tapped time field opens an AlertDialog holding both a DatePicker and a TimePicker;
        // only the time is changed, so the date stays that of the field.
        editor.findViewById(id).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        assertTrue(find(picker.getWindow().getDecorView(), DatePicker.class) != null);
        // setHour and setMinute exist from API 23 on.
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the confirm button before the caller
        // reads the field back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScheduleIsCreatedEditedMarkedDoneAndDeleted() throws Exception {
        Intent main = login("admin", "123456");
        ScheduleActivity schedule = schedule(tile(main, 4));
        // the add button of the day after tomorrow: 10:00 to 12:00 of that day
        ListView list = days(schedule);
        // Row 5 is the header of the day after tomorrow (see the count in the first test); its add
        // button opens a blank editor for that day.
        list.getAdapter().getView(5, null, list).findViewById(R.id.tv_sche_add).performClick();
        ScheduleNewActivity editor = (ScheduleNewActivity) launch(
                shadowOf(schedule).getNextStartedActivity());
        String day = LocalDate.now().plusDays(2).toString();
        // A new entry made from a header starts at 10:00:00 of that day; the end is then moved
        // from its default to 11:30.
        assertEquals(day + " 10:00:00", text(editor, R.id.tv_sche_begin_time));
        // A new entry has nothing to delete yet, so its delete bar is gone.
        assertEquals(View.GONE, editor.findViewById(R.id.rly_delete).getVisibility());
        pickTime(editor, R.id.tv_sche_endtime, 11, 30);
        assertEquals(day + " 11:30:00", text(editor, R.id.tv_sche_endtime));
        ((EditText) editor.findViewById(R.id.et_sche_message)).setText("季度总结会");
        editor.findViewById(R.id.textTitleRight).performClick();
        await(editor::isFinishing);

        // The tile is opened again to get a list read fresh from the server; row 6, that day's
        // former empty row, now holds the entry.
        schedule = schedule(tile(main, 4));
        assertTrue(row(days(schedule), 6).contains("季度总结会\n开始:10:00  结束:11:30"));
        // edit it: the first tap unlocks, the second saves
        editor = (ScheduleNewActivity) launch(tap(schedule, days(schedule), 6));
        // The first tap of the right button switches the read-only view to editing, as the new
        // title shows; the second tap, below, saves.
        editor.findViewById(R.id.textTitleRight).performClick();
        assertEquals("编辑日程", text(editor, R.id.textTitleName));
        ((EditText) editor.findViewById(R.id.et_sche_message)).setText("季度总结会议");
        // Choosing rg_sche_radio1 is what makes the saved dtype "个人", checked below.
        editor.findViewById(R.id.rg_sche_radio1).performClick();
        editor.findViewById(R.id.textTitleRight).performClick();
        await(editor::isFinishing);

        schedule = schedule(tile(main, 4));
        Intent opened = tap(schedule, days(schedule), 6);
        ScheMegBean saved = (ScheMegBean) opened.getSerializableExtra("schedule");
        assertEquals("季度总结会议", saved.getMessage());
        assertEquals("个人", saved.getDtype());
        // State "0" is the not-done state, shown as "未完成" once the entry is opened.
        assertEquals("0", saved.getState());
        // mark it done, then delete it
        final ScheduleNewActivity view = (ScheduleNewActivity) launch(opened);
        assertEquals("未完成", text(view, R.id.sche_new_done));
        // Marking done goes through the server, so the label is awaited rather than read at once.
        view.findViewById(R.id.sche_new_done).performClick();
        await(() -> "已完成".equals(text(view, R.id.sche_new_done)));
        view.findViewById(R.id.sche_new_delete).performClick();
        // The left button of the delete confirmation confirms; the success toast comes with the
        // reply, and the view has finished by then.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view.isFinishing());
        schedule = schedule(tile(main, 4));
        // With the entry gone, the day falls back to its empty row.
        assertTrue(row(days(schedule), 6).contains("暂无日程安排"));
    }

    @Test
    public void theEditorChecksTimesAndTextBeforeSaving() throws Exception {
        login("admin", "123456");
        // Launched directly with a begin later than its end, so the first save hits the order
        // check.
        ScheduleNewActivity editor = (ScheduleNewActivity) launch(new Intent(app,
                ScheduleNewActivity.class).putExtra("isflag", "112")
                .putExtra("begintime", "2026-06-20 12:00:00").putExtra("endtime", "2026-06-20 11:00:00"));
        ((EditText) editor.findViewById(R.id.et_sche_message)).setText("晚了");
        editor.findViewById(R.id.textTitleRight).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // Moving the end to 13:00 clears the order check, and emptying the text then reaches the
        // empty-content check, so each check is met on its own.
        pickTime(editor, R.id.tv_sche_endtime, 13, 0);
        ((EditText) editor.findViewById(R.id.et_sche_message)).setText("");
        editor.findViewById(R.id.textTitleRight).performClick();
        assertEquals("当前内容为空，请输入内容", ShadowToast.getTextOfLatestToast());
        // Neither failed check lets the editor finish.
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void notesAreListedSearchedWrittenEditedAndDeleted() throws Exception {
        Intent main = login("admin", "123456");
        final NoteActivity notes = (NoteActivity) tile(main, 7);
        // Only admin's two notes are listed; the row texts below show the newest first.
        await(() -> rows(notes).getCount() == 2);
        // newest first, only admin's
        assertTrue(row(rows(notes), 0).contains("给张三回电话\n2026-06-02 10:30"));
        assertTrue(row(rows(notes), 1).contains("周五前提交预算\n"));
        ((EditText) notes.findViewById(R.id.et_search)).setText("预算");
        // Typing into the search box refilters the list without any button.
        await(() -> rows(notes).getCount() == 1);

        // a new note, saved on leaving the editor
        notes.findViewById(R.id.textTitleRight).performClick();
        NoteNewActivity editor = (NoteNewActivity) launch(shadowOf(notes).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.newnote_edit)).setText("买打印纸");
        // Leaving with the back key saves the new note, as the toast confirms.
        editor.onBackPressed();
        await(editor::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        final NoteActivity list = (NoteActivity) tile(main, 7);
        // The new note is now the first of three.
        await(() -> rows(list).getCount() == 3);
        assertTrue(row(rows(list), 0).contains("买打印纸\n"));
        // edit the oldest (position 3: the list's header comes first)
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pullListView);
        // Position 3 counts the list's header, so it is the third note, the oldest.
        pull.getRefreshableView().performItemClick(null, 3, 3);
        editor = (NoteNewActivity) launch(shadowOf(list).getNextStartedActivity());
        assertEquals("周五前提交预算", text(editor, R.id.newnote_edit));
        ((EditText) editor.findViewById(R.id.newnote_edit)).setText("周四前提交预算");
        // The title bar's back arrow saves the edit, just as the back key saved the new note.
        editor.findViewById(R.id.imageTitleBack).performClick();
        await(editor::isFinishing);

        final NoteActivity again = (NoteActivity) tile(main, 7);
        await(() -> rows(again).getCount() == 3);
        // The edited note now comes first of the three.
        assertTrue(row(rows(again), 0).contains("周四前提交预算\n"));
        // delete the first row
        rows(again).getView(0, null, new ListView(app)).findViewById(R.id.note_delete).performClick();
        // The delete button works on a row view built with a new parent list, outside the screen's
        // own ListView.
        await(() -> rows(again).getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With the edited note gone, the new one is first.
        assertTrue(row(rows(again), 0).contains("买打印纸\n"));
    }

    @Test
    public void aPullDownKeepsTheSearchAndTwoNotesDeletedAtOnceBothGo() throws Exception {
        final NoteActivity notes = (NoteActivity) tile(login("admin", "123456"), 7);
        await(() -> rows(notes).getCount() == 2);
        ((EditText) notes.findViewById(R.id.et_search)).setText("预算");
        await(() -> rows(notes).getCount() == 1);
        // The shown item's object is kept so the wait can tell a list rebuilt from a fresh reply
        // apart from the old one.
        final Object shown = rows(notes).getItem(0);
        // Called directly with null, as a pull gesture would trigger it; the rebuilt list still
        // holds only the one match, so the refresh keeps the search text.
        notes.onPullDownToRefresh(null);
        await(() -> rows(notes).getItem(0) != shown);
        assertEquals(1, rows(notes).getCount());
        assertTrue(row(rows(notes), 0).contains("周五前提交预算\n"));

        ((EditText) notes.findViewById(R.id.et_search)).setText("");
        await(() -> rows(notes).getCount() == 2);
        // Both rows are built and their delete buttons tapped before either reply arrives. The
        // second row view comes from index 1 of the list as it stood, so both notes must go even
        // though the first delete shifts the list.
        rows(notes).getView(0, null, new ListView(app)).findViewById(R.id.note_delete).performClick();
        rows(notes).getView(1, null, new ListView(app)).findViewById(R.id.note_delete).performClick();
        await(() -> rows(notes).getCount() == 0);
    }

    /** KnowActivity once its first page has come. */
    private static KnowActivity know(Activity opened) throws Exception {
        // The cast fails at once if the tile opened some other screen.
        final KnowActivity know = (KnowActivity) opened;
        await(() -> rows(know).getCount() > 0);
        return know;
    }

    /** Taps an entry of the create popup; returns what it started for a result. */
    private static Intent create(Activity screen, int entry) {
        // The second right button of the title bar opens the create popup; the popup belongs to
        // the application, so it is looked up through the application's shadow.
        screen.findViewById(R.id.textTitleRight2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
        // The create screens are started for a result, which the tests later hand back with
        // receiveResult so the list reloads.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void myFilesHoldFoldersAndUploadedFiles() throws Exception {
        Intent main = login("zhangsan", "111111");
        final KnowActivity know = know(tile(main, 10));
        // zhangsan's files start with the single folder 工作资料.
        assertEquals(1, rows(know).getCount());
        assertTrue(row(rows(know), 0).endsWith("工作资料\n"));

        // a new folder
        Intent folder = create(know, R.id.ll_konw_cfolder);
        // In my files a folder is created with stype "4"; the knowledge base uses "5".
        assertEquals("4", folder.getStringExtra("stype"));
        KnowCreateDocuActivity docu = (KnowCreateDocuActivity) launch(folder);
        ((EditText) docu.findViewById(R.id.et_know_cfolder_name)).setText("合同");
        ((EditText) docu.findViewById(R.id.et_know_cfolder_num)).setText("2");
        docu.findViewById(R.id.textTitleRight).performClick();
        await(docu::isFinishing);
        // Handing back RESULT_OK is what makes the list reload and show the new folder as its
        // second row.
        shadowOf(know).receiveResult(folder, Activity.RESULT_OK, null);
        await(() -> rows(know).getCount() == 2);
        assertTrue(row(rows(know), 1).endsWith("合同\n"));

        // a file with an attachment picked in the file manager
        Intent file = create(know, R.id.ll_know_cfile);
        KnowCreateFileActivity upload = (KnowCreateFileActivity) launch(file);
        ((EditText) upload.findViewById(R.id.et_know_cfile_name)).setText("周报");
        ((EditText) upload.findViewById(R.id.et_know_cfile_cent)).setText("本周完成登录模块。");
        // addimage opens a chooser dialog; its list is the first child of my_dialog_ll, and its
        // item 2 starts the file manager for a result.
        upload.addimage(null);
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ll))
                .getChildAt(0)).performItemClick(null, 2, 2);
        File report = File.createTempFile("week", ".txt");
        Files.write(report.toPath(), "周报内容".getBytes("UTF-8"));
        // The file manager's reply carries the temp file's path under "file".
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("file", report.getPath()));
        upload.findViewById(R.id.textTitleRight).performClick();
        await(upload::isFinishing);
        shadowOf(know).receiveResult(file, Activity.RESULT_OK, null);
        await(() -> rows(know).getCount() == 3);
        assertTrue(row(rows(know), 2).contains("周报\n"));

        // open it: its text page and its attachment
        ListView listView = ((PullToRefreshListView) know.findViewById(R.id.pullListView)).getRefreshableView();
        // Taps on the raw list count its headers, so header + 2 is the third item, the new file.
        int header = listView.getHeaderViewsCount();
        KnowFileActivity view = (KnowFileActivity) launch(tap(know, listView, header + 2));
        KnowCdataBean bean = (KnowCdataBean) view.getIntent().getSerializableExtra("bean");
        // The text page is shown in a WebView; its last loaded URL is fetched and decoded as GBK
        // to find the typed text.
        String page = shadowOf((android.webkit.WebView) view.findViewById(R.id.tv_content)).getLastLoadedUrl();
        assertTrue(fetch(page, "GBK").contains("本周完成登录模块。"));
        // file_info is a JSON array of FileBean, parsed with fastjson; the first element is the
        // picked file.
        List<FileBean> attached = JSON.parseArray(bean.getFile_info(), FileBean.class);
        assertEquals(report.getName(), attached.get(0).getFile_name());
        // The attachment is downloaded with the saved login_token appended and read back as UTF-8.
        assertEquals("周报内容", fetch(attached.get(0).getFile_real_path()
                + "&login_token=" + Cfg.loadStr(app, "login_token", ""), "UTF-8"));

        // delete it
        rows(know).getView(2, null, listView).findViewById(R.id.ll_email_del).performClick();
        // Deleting through the row's ll_email_del leaves the two folders.
        await(() -> rows(know).getCount() == 2);

        // the folder opens with what it holds
        final KnowDocuActivity inside = (KnowDocuActivity) launch(tap(know, listView, header));
        // Position header is the first item, 工作资料, which opens in a folder screen that holds 接口文档.
        await(() -> rows(inside).getCount() == 1);
        assertTrue(row(rows(inside), 0).contains("接口文档\n"));
    }

    @Test
    public void aSubfolderOpensInAScreenOfItsOwn() throws Exception {
        final KnowActivity base = know(tile(login("admin", "123456"), 11));
        ListView baseList = ((PullToRefreshListView) base.findViewById(R.id.pullListView)).getRefreshableView();
        // The first knowledge-base entry is the folder 规章制度, which holds two subfolders.
        final KnowDocuActivity rules = (KnowDocuActivity) launch(
                tap(base, baseList, baseList.getHeaderViewsCount()));
        await(() -> rows(rules).getCount() == 2);
        assertTrue(row(rows(rules), 0).contains("财务制度\n"));

        // tapping the subfolder opens it in a new screen, of the same kind of folder
        ListView list = ((PullToRefreshListView) rules.findViewById(R.id.pullListView)).getRefreshableView();
        // Position header is again the first item, here the subfolder 财务制度.
        Intent opened = tap(rules, list, list.getHeaderViewsCount());
        assertNotNull("the subfolder opens no screen", opened);
        assertEquals(KnowDocuActivity.class.getName(), opened.getComponent().getClassName());
        // The subfolder's screen keeps the parent's ktype and gets both has_new flags as "1".
        assertEquals(rules.getIntent().getStringExtra("ktype"), opened.getStringExtra("ktype"));
        assertEquals("1", opened.getStringExtra("has_new"));
        assertEquals("1", opened.getStringExtra("has_newfile"));
        final KnowDocuActivity finance = (KnowDocuActivity) launch(opened);
        assertEquals("财务制度", text(finance, R.id.textTitleName));
        // A new subfolder holds nothing, so the empty view is awaited.
        await(() -> finance.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);

        // a folder added there goes into the subfolder
        Intent folder = create(finance, R.id.ll_konw_cfolder);
        // The create screen gets the subfolder as its parent, pid "2", and the knowledge base's
        // stype "5".
        assertEquals("2", folder.getStringExtra("pid"));
        assertEquals("5", folder.getStringExtra("stype"));
        KnowCreateDocuActivity docu = (KnowCreateDocuActivity) launch(folder);
        ((EditText) docu.findViewById(R.id.et_know_cfolder_name)).setText("报销");
        ((EditText) docu.findViewById(R.id.et_know_cfolder_num)).setText("1");
        docu.findViewById(R.id.textTitleRight).performClick();
        await(docu::isFinishing);

        // back on the parent screen: still the parent folder; the subfolder opened again holds it
        assertEquals("规章制度", text(rules, R.id.textTitleName));
        // The subfolder's screen leaves the parent screen as it was: the same title and the same
        // two rows.
        assertEquals(2, rows(rules).getCount());
        assertTrue(row(rows(rules), 0).contains("财务制度\n"));
        assertTrue(row(rows(rules), 1).contains("考勤制度\n"));
        // Opening the subfolder afresh lists the new folder.
        final KnowDocuActivity again = (KnowDocuActivity) launch(tap(rules, list, list.getHeaderViewsCount()));
        await(() -> rows(again).getCount() == 1);
        assertTrue(row(rows(again), 0).contains("报销\n"));
    }

    @Test
    public void onlyAnAdminAddsToTheKnowledgeBase() throws Exception {
        final KnowActivity base = know(tile(login("admin", "123456"), 11));
        // For admin the create button is visible.
        assertEquals(View.VISIBLE, base.findViewById(R.id.textTitleRight2).getVisibility());
        assertEquals("规章制度\n", row(rows(base), 0));
        assertTrue(row(rows(base), 1).startsWith("员工手册\n"));

        final KnowActivity shared = know(tile(login("zhangsan", "111111"), 11));
        // For zhangsan it is gone, yet the same two entries are listed.
        assertEquals(View.GONE, shared.findViewById(R.id.textTitleRight2).getVisibility());
        assertEquals(2, rows(shared).getCount());
        // the server refuses zhangsan's folder there too
        KnowCreateDocuActivity docu = (KnowCreateDocuActivity) launch(new Intent(app,
                KnowCreateDocuActivity.class).putExtra("stype", "5").putExtra("pid", "0"));
        ((EditText) docu.findViewById(R.id.et_know_cfolder_name)).setText("私货");
        ((EditText) docu.findViewById(R.id.et_know_cfolder_num)).setText("9");
        // Launched directly, the create screen bypasses the hidden button, so the refusal must
        // come from the server's reply.
        docu.findViewById(R.id.textTitleRight).performClick();
        // The failure is shown in a dialog, not a toast, so the wait reads the dialog's texts.
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("创建失败"));
        // A refused create leaves the screen open.
        assertTrue(!docu.isFinishing());
    }
}
