/*
 * Robolectric tests drive the app's server-built screens end to end: a login opens a Home
 * favourite, and from there the tests list, search, page, open, edit, create and delete records,
 * move applications through approval steps, and work with detail tables, queries, related apps,
 * schedules, QR codes, pickers and attachments. The private helpers find views in the built
 * screens: list() and rows() read a record list, tapRow() opens a row, form() waits for a form's
 * fields, and field() and value() read one column. Each test talks to the running server through
 * the shared `server` and `app`, and the records change as a test goes on. Step order therefore
 * matters, for example a screen opened before a delete keeps the stale record.
 */
package com.obnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.ScheduleNewActivity;
import com.obnenex.bean.VoiceBean;
import com.obnenex.japp.ApplyForActivity;
import com.obnenex.japp.ApprovalActivity;
import com.obnenex.japp.ClientCreateActivity;
import com.obnenex.japp.ClientDetailActivity;
import com.obnenex.japp.ClientManageActivity;
import com.obnenex.japp.Utils_JsToActivity;
import com.obnenex.utils.ACache;
import com.obnenex.utils.Info;
import com.obnenex.view.activity.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps built from server forms (stand-in server: oastub.JappArea). */
@RunWith(RobolectricTestRunner.class)
public class JappTest extends AppTestSupport {

    /** The screen Home's favourite of the app opens for the user (the address book cached first). */
    private Activity openApp(String name, String password, String gappId) throws Exception {
        // login returns the main screen's intent; it is launched first so that Home's favourites
        // exist for openFavourite below.
        Intent main = login(name, password);
        launch(main);
        // Polls until ACache holds an "addressbook" entry, so the screen opened next finds the
        // address book already cached.
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        // The favourite key is "gapp" followed by the id, so "101" looks up "gapp101".
        return openFavourite(main, "gapp" + gappId);
    }

    /** Waits until screen starts a screen whose class name begins with name (others dropped). */
    private static ShadowActivity.IntentForResult awaitOpened(Activity screen, String name)
            throws InterruptedException {
        // A one-element array lets the lambda store the intent it popped, because a lambda cannot
        // assign a local variable.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next intent started for a result, so intents for other classes are
        // consumed and are gone for the caller; the class name must start with name, and a prefix
        // match is enough.
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().startsWith(name));
        return next[0];
    }

    private static ListView list(Activity screen) {
        // The pull-to-refresh widget wraps a plain ListView, and getRefreshableView returns that
        // inner list, which holds the adapter and the header row.
        return ((PullToRefreshListView) screen.findViewById(R.id.client_manage_plistview)).getRefreshableView();
    }

    /** The rows' texts (the list's header row left out). */
    private static String rows(Activity screen) {
        ListView list = list(screen);
        StringBuilder sb = new StringBuilder();
        // Starting at 1 skips the header at position 0, and the bound also leaves out the last
        // adapter position, so a count of 5 reads only positions 1, 2 and 3.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            // A null convertView makes the adapter build a fresh row each time. Rows are joined
            // with '/', so tests can check order with indexOf or startsWith.
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('/');
        }
        return sb.toString();
    }

    /** Taps row position of the app's list; the intent of the screen it opens for a result. */
    private static Intent tapRow(Activity screen, int position) {
        ListView list = list(screen);
        // The position is passed as the id as well. The intent is read at once, so a click that
        // starts nothing makes the next line throw on null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Launches a form screen and waits until its fields are built. */
    private static Activity form(Intent intent) throws Exception {
        Activity form = launch(intent);
        // Waits until the field container has more than one child, which is taken as the sign that
        // the server's columns have been turned into rows.
        await(() -> ((LinearLayout) form.findViewById(R.id.ll_gapp)).getChildCount() > 1);
        return form;
    }

    /** The input of the form's column labelled name. */
    private static View field(Activity form, String name) {
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.ll_gapp);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // A column row is a LinearLayout with its label as child 0 and its input as child 1.
            // The label is trimmed before the exact compare, the first match wins, and a missing
            // label fails with the label as the message.
            if (row instanceof LinearLayout && name.equals(texts(((LinearLayout) row).getChildAt(0)).trim())) {
                return ((LinearLayout) row).getChildAt(1);
            }
        }
        throw new AssertionError(name);
    }

    private static String value(Activity form, String name) {
        // The cast to TextView covers both read-only text and EditText inputs, since EditText
        // extends TextView.
        return ((TextView) field(form, name)).getText().toString();
    }


    @Test
    public void homeOpensAnAppsRecordsToSearchAndPage() throws Exception {
        // App 101 is the customer app, and its screen receives the app id through the "gapp_url"
        // extra.
        ClientManageActivity manage = (ClientManageActivity) openApp("admin", "123456", "101");
        assertEquals("101", manage.getIntent().getStringExtra("gapp_url"));
        // The list loads asynchronously, so the test waits for a known row before it reads the
        // order.
        await(() -> rows(manage).contains("北方机械厂"));
        // newest first, with the title columns; a person column shows the name
        String rows = rows(manage);
        // indexOf positions show the order newest first: 南方电子 before 北方机械厂, and that before
        // 华东贸易公司.
        assertTrue(rows, rows.indexOf("南方电子") < rows.indexOf("北方机械厂")
                && rows.indexOf("北方机械厂") < rows.indexOf("华东贸易公司"));
        assertTrue(rows, rows.contains("负责人:张三") && rows.contains("客户等级:重要"));
        assertEquals("客户管理", texts(manage.findViewById(R.id.textTitleName)).trim());
        // the search reads the title columns
        ((EditText) manage.findViewById(R.id.client_manage_serch)).setText("010-6666");
        await(() -> !rows(manage).contains("南方电子"));
        assertTrue(rows(manage).contains("北方机械厂"));
        // a page past the last: nothing more
        ((EditText) manage.findViewById(R.id.client_manage_serch)).setText("");
        await(() -> rows(manage).contains("南方电子"));
        manage.onPullUpToRefresh(null);
        awaitToast("亲~没有更多数据了!");
    }

    @Test
    public void aRecordIsViewedThenEditedThenDeleted() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        // Position 3 is the third record after the header: 南方电子 at 1, 北方机械厂 at 2, 华东贸易公司 at 3.
        Intent opened = tapRow(manage, 3);
        assertEquals(ClientDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = form(opened);
        // read-only at first, a person column by name
        assertEquals("021-55550101", value(detail, "联系电话"));
        assertEquals("张三", value(detail, "负责人"));
        // A detail screen opens read-only, so its inputs start disabled until edit mode is
        // entered.
        assertTrue(!field(detail, "联系电话").isEnabled());
        TextView edit = (TextView) detail.findViewById(R.id.textTitleRight2);
        // The first tap on textTitleRight2 switches to edit mode and relabels it 完成; the second
        // tap saves.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        ((EditText) field(detail, "联系电话")).setText("021-12345678");
        edit.performClick();
        awaitToast("编辑成功");
        // A successful save finishes the detail screen.
        assertTrue(detail.isFinishing());
        // saved: the record opens with the new number (and the person kept), then is deleted
        Activity again = form(opened);
        assertEquals("021-12345678", value(again, "联系电话"));
        assertEquals("张三", value(again, "负责人"));
        // This screen is opened before the delete, so it still holds the record that is about to
        // vanish.
        Activity stale = form(opened);
        // textTitleRight is the delete button; the confirm dialog's left button carries out the
        // delete.
        again.findViewById(R.id.textTitleRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        awaitToast("删除成功");
        ((ClientManageActivity) manage).onPullDownToRefresh(null);
        await(() -> !rows(manage).contains("华东贸易公司"));
        // a screen still showing it cannot save it: the refusal keeps the screen
        stale.findViewById(R.id.textTitleRight2).performClick();
        stale.findViewById(R.id.textTitleRight2).performClick();
        awaitToast("编辑失败");
        assertTrue(!stale.isFinishing());
    }

    @Test
    public void withoutTheDeleteRightThereIsNoDeleteAndARequiredFieldStopsTheSave() throws Exception {
        // The zhangsan login lacks the delete right. The list passes that as is_delete "0", and
        // the detail screen leaves the delete button's text empty.
        Activity manage = openApp("zhangsan", "111111", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        Intent opened = tapRow(manage, 3);
        assertEquals("0", opened.getStringExtra("is_delete"));
        Activity detail = form(opened);
        assertEquals("", ((TextView) detail.findViewById(R.id.textTitleRight)).getText().toString());
        TextView edit = (TextView) detail.findViewById(R.id.textTitleRight2);
        edit.performClick();
        ((EditText) field(detail, "客户名称")).setText("");
        edit.performClick();
        assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void aRecordIsCreatedFromTheAppsList() throws Exception {
        Activity manage = openApp("lisi", "222222", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        // On the list, textTitleRight2 opens a new record, while on the create form textTitleRight
        // saves, unlike the detail screen, which saves with textTitleRight2.
        manage.findViewById(R.id.textTitleRight2).performClick();
        Intent create = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(ClientCreateActivity.class.getName(), create.getComponent().getClassName());
        Activity form = form(create);
        assertEquals("客户管理", texts(form.findViewById(R.id.textTitleName)).trim());
        form.findViewById(R.id.textTitleRight).performClick();
        assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());
        ((EditText) field(form, "客户名称")).setText("西部物流");
        ((EditText) field(form, "联系电话")).setText("028-88880808");
        // an option of the level column's drop-down
        View level = field(form, "客户等级");
        // Tapping the drop-down's text opens a popup window, and its spinner_lv list holds the
        // options; option 1 is 普通.
        level.findViewById(R.id.spinner_tv).performClick();
        ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spinner_lv);
        options.performItemClick(null, 1, 1);
        assertEquals("普通", ((TextView) level.findViewById(R.id.spinner_tv)).getText().toString());
        form.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建成功");
        assertTrue(form.isFinishing());
        ((ClientManageActivity) manage).onPullDownToRefresh(null);
        await(() -> rows(manage).contains("西部物流"));
        // The new record sorts above 南方电子, which was the newest before it.
        assertTrue(rows(manage).indexOf("西部物流") < rows(manage).indexOf("南方电子"));
        assertTrue(rows(manage), rows(manage).contains("客户等级:普通"));
        // a contract of it: 合同管理 keeps new records to admins, so the save is refused and the form stays
        Activity detail = form(tapRow(manage, 1));
        // Both panels of ll_gapp_pop use the pop_gapp_lv id, and a findViewById on the screen
        // returns the first one, the detail tables; child 1 is taken to reach the related-apps
        // list instead.
        ListView related = (ListView) ((LinearLayout) detail.findViewById(R.id.ll_gapp_pop)).getChildAt(1)
                .findViewById(R.id.pop_gapp_lv);
        await(() -> adapterTexts(related).contains("合同管理 (0)"));
        // The add button on the first related-app row opens a create form of the related app, with
        // no result expected.
        related.getAdapter().getView(0, null, related).findViewById(R.id.item_pop_gapp_add).performClick();
        Activity contract = form(shadowOf(detail).getNextStartedActivity());
        // A related app's create form uses the same ClientCreateActivity as the customer app.
        assertTrue(contract instanceof ClientCreateActivity);
        ((EditText) field(contract, "合同金额")).setText("8000");
        contract.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建失败");
        assertTrue(!contract.isFinishing());
    }

    /** Opens the application at row position of a flow app's list, as a form. */
    private static Activity application(Activity apply, int position) throws Exception {
        return form(tapRow(apply, position));
    }

    /** Taps 转交 on an application; the approval screen it opens (request code 5), loaded. */
    private static Activity handOn(Activity form) throws Exception {
        // On an application form textTitleRight2 is 转交. The approval screen may be preceded by
        // other started intents, so awaitOpened filters for the ApprovalActivity class.
        form.findViewById(R.id.textTitleRight2).performClick();
        ShadowActivity.IntentForResult next = awaitOpened(form, ApprovalActivity.class.getName());
        assertEquals(5, next.requestCode);
        Activity approval = launch(next.intent);
        // Waits until the handler list has an adapter, the sign that the step data has arrived.
        await(() -> ((ListView) approval.findViewById(R.id.approval_lv)).getAdapter() != null);
        return approval;
    }

    private static String adapterTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('/');
        }
        return sb.toString();
    }

    @Test
    public void anApplicationIsFilledSavedAndHandedOnOrDeleted() throws Exception {
        // App 103 is a flow app, and its favourite opens an ApplyForActivity list instead of a
        // record list.
        Activity apply = openApp("zhangsan", "111111", "103");
        assertTrue(apply instanceof ApplyForActivity);
        await(() -> rows(apply).contains("回家探亲"));
        // textTitleRight on the application list starts a new application form.
        apply.findViewById(R.id.textTitleRight).performClick();
        Activity form = form(shadowOf(apply).getNextStartedActivityForResult().intent);
        ((EditText) field(form, "请假事由")).setText("看病");
        ((EditText) field(form, "请假天数")).setText("2");
        Activity approval = handOn(form);
        RadioButton next = (RadioButton) approval.findViewById(R.id.approval_next_step);
        // The next-step choice is checked by default and names the step that follows, 部门审批.
        assertTrue(next.isChecked());
        assertEquals("部门审批", next.getText().toString());
        // the app's notice defaults
        assertTrue(((CheckBox) approval.findViewById(R.id.approval_cb_banli)).isChecked()
                && ((CheckBox) approval.findViewById(R.id.approval_cb_shenqing)).isChecked()
                && !((CheckBox) approval.findViewById(R.id.approval_cb_all)).isChecked());
        // The handler list shows each candidate with their department in parentheses.
        assertTrue(adapterTexts((ListView) approval.findViewById(R.id.approval_lv)).contains("李四 (市场部"));
        approval.findViewById(R.id.textTitleRight2).performClick();
        // Handing on finishes both the approval screen and the application form behind it.
        await(() -> approval.isFinishing() && form.isFinishing());
        // it waits on lisi now
        Activity hers = openApp("lisi", "222222", "103");
        await(() -> rows(hers).contains("看病"));
        // one saved but not handed on stays with its applicant, who may delete it
        Activity mine = openApp("zhangsan", "111111", "103");
        await(() -> rows(mine).contains("看病"));
        mine.findViewById(R.id.textTitleRight).performClick();
        Activity second = form(shadowOf(mine).getNextStartedActivityForResult().intent);
        ((EditText) field(second, "请假事由")).setText("搬家");
        ((EditText) field(second, "请假天数")).setText("1");
        // Tapping 转交 in handOn is what saves this application; backing out of the approval screen
        // leaves it saved but not handed on.
        handOn(second).onBackPressed();
        ((ApplyForActivity) mine).onPullDownToRefresh(null);
        await(() -> rows(mine).contains("搬家"));
        // Position 1 is 搬家, the newest. Position 2 further down is 看病, which was handed on
        // earlier.
        Activity saved = application(mine, 1);
        assertEquals("搬家", value(saved, "请假事由"));
        saved.findViewById(R.id.textTitleRight).performClick();
        awaitToast("删除成功");
        // the one handed on is no longer its applicant's to delete
        application(mine, 2).findViewById(R.id.textTitleRight).performClick();
        awaitToast("删除失败");
    }

    /** Holds the approval's record button over a second; the note's file gets content. */
    private static void recordVoice(Activity approval, byte[] content) throws Exception {
        View button = approval.findViewById(R.id.approval_record_btn);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A down, a
        // 1100 ms real sleep and an up hold the button for over a second.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView notes = (ListView) approval.findViewById(R.id.approval_lv1);
        // The path of the first note listed in approval_lv1 is given the bytes in content, so that
        // note's file exists with data before the approval is sent.
        Files.write(new File(((VoiceBean) notes.getAdapter().getItem(0)).getPath()).toPath(), content);
    }

    @Test
    public void anApproverHandsOnWithAVoiceNoteTheLastEndsAndTheHistoryShowsTheSteps() throws Exception {
        Activity hers = openApp("lisi", "222222", "103");
        await(() -> rows(hers).contains("回家探亲"));
        // The same application is opened twice. The second approval screen is kept to try a
        // hand-on after the first has already gone through.
        Activity approval = handOn(application(hers, 1));
        Activity twice = handOn(application(hers, 1));
        // For this handler the next step is 总经理审批, one step on from 部门审批.
        assertEquals("总经理审批", ((TextView) approval.findViewById(R.id.approval_next_step)).getText().toString());
        recordVoice(approval, "amr voice".getBytes("UTF-8"));
        ((EditText) approval.findViewById(R.id.approval_countersign_idea)).setText("情况属实");
        approval.findViewById(R.id.textTitleRight2).performClick();
        await(approval::isFinishing);
        // handed on already: the second screen's hand-on is refused and it stays
        twice.findViewById(R.id.textTitleRight2).performClick();
        awaitToast("操作失败");
        assertTrue(!twice.isFinishing());
        // the last step may only end it, though its handler holds a newer application of his own
        Activity his = openApp("admin", "123456", "103");
        await(() -> rows(his).contains("回家探亲"));
        his.findViewById(R.id.textTitleRight).performClick();
        Activity own = form(shadowOf(his).getNextStartedActivityForResult().intent);
        ((EditText) field(own, "请假事由")).setText("出差");
        ((EditText) field(own, "请假天数")).setText("1");
        handOn(own).onBackPressed();
        ((ApplyForActivity) his).onPullDownToRefresh(null);
        // startsWith confirms 出差 is the top row, so position 2 is 回家探亲.
        await(() -> rows(his).startsWith("出差"));
        Activity last = handOn(application(his, 2));
        // At the last step the end option is preselected, and the send button reads 结束此流程.
        assertTrue(((RadioButton) last.findViewById(R.id.approval_end)).isChecked());
        assertEquals("结束此流程", ((TextView) last.findViewById(R.id.textTitleRight2)).getText().toString());
        // The agree opinion is chosen before ending, and it shows as the last step's opinion in
        // the history.
        last.findViewById(R.id.approval_agree).performClick();
        last.findViewById(R.id.textTitleRight2).performClick();
        await(last::isFinishing);
        // ended: the applicant finds it under 已结束, read-only, with its history
        Activity mine = openApp("zhangsan", "111111", "103");
        // Waits until the list has an empty view set, which is taken here as the sign that the
        // first load is done; the ongoing list then holds nothing of this applicant's.
        await(() -> list(mine).getEmptyView() != null);
        // rb_over switches the list to ended applications.
        mine.findViewById(R.id.rb_over).performClick();
        await(() -> rows(mine).contains("回家探亲"));
        Activity ended = application(mine, 1);
        assertTrue(!field(ended, "请假事由").isEnabled());
        TextView details = (TextView) ended.findViewById(R.id.textTitleRight2);
        assertEquals("流程详情", details.getText().toString());
        details.performClick();
        // awaitStarted yields the intent that the 流程详情 tap started, and the history screen is
        // launched from it.
        Activity more = launch(awaitStarted(ended));
        ViewPager pages = (ViewPager) more.findViewById(R.id.applyfor_vp);
        // The first pager page is a ListView, with 4 rows: three steps plus one row for the voice
        // note.
        await(() -> ((ListView) pages.getChildAt(0)).getAdapter().getCount() == 4);
        String steps = adapterTexts((ListView) pages.getChildAt(0));
        // each step: its handler, number, time, state, name and opinion; a voice note a row of its own
        assertTrue(steps, steps.startsWith("张三\n第1步:") && steps.contains("已转交\n发起申请\n/李四\n第2步:")
                && steps.contains("部门审批\n情况属实\n/1”\n/王建国\n第3步:") && steps.endsWith("总经理审批\n同意\n/"));
    }

    @Test
    public void aReturnedApplicationIsItsApplicantsAgain() throws Exception {
        Activity hers = openApp("lisi", "222222", "103");
        await(() -> rows(hers).contains("回家探亲"));
        Activity approval = handOn(application(hers, 1));
        // Choosing approval_next_back returns the application, and the send button becomes 确认.
        approval.findViewById(R.id.approval_next_back).performClick();
        assertEquals("确认", ((TextView) approval.findViewById(R.id.textTitleRight2)).getText().toString());
        approval.findViewById(R.id.textTitleRight2).performClick();
        await(approval::isFinishing);
        Activity mine = openApp("zhangsan", "111111", "103");
        await(() -> rows(mine).contains("回家探亲"));
        // A returned application is back with its applicant, so the delete succeeds.
        application(mine, 1).findViewById(R.id.textTitleRight).performClick();
        awaitToast("删除成功");
    }

    /** Taps the cell showing text in the detail table's grid; the row screen it opens for a result. */
    private static ShadowActivity.IntentForResult tapCell(Activity table, String text) {
        // Each cell of the gl GridLayout is a TextView. The first cell whose text matches exactly
        // is tapped, and no match fails with the text as the message.
        GridLayout grid = (GridLayout) table.findViewById(R.id.gl);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(text)) {
                grid.getChildAt(i).performClick();
                return shadowOf(table).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void aRecordsDetailRowsAreCountedShownAddedAndDeleted() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        Activity detail = form(tapRow(manage, 3));
        ListView tables = (ListView) detail.findViewById(R.id.pop_gapp_lv);
        // A findViewById on the screen returns the first pop_gapp_lv, the detail tables list;
        // "(2)" is the row count of its first table.
        await(() -> adapterTexts(tables).contains("(2)"));
        assertTrue(adapterTexts(tables).contains("联系记录"));
        // in edit mode the table may be added to
        detail.findViewById(R.id.textTitleRight2).performClick();
        tables.performItemClick(null, 0, 0);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("is_new"));
        Activity table = launch(opened);
        await(() -> texts(table.findViewById(R.id.gl)).contains("上门拜访"));
        // The grid's text is flattened row by row, so the headers come first and then the first
        // row's cells.
        assertTrue(texts(table.findViewById(R.id.gl)).startsWith("联系内容\n联系日期\n电话回访\n2026-12-05\n"));
        table.findViewById(R.id.textTitleRight).performClick();
        // textTitleRight on the table screen opens an add-row form for a result; that form saves
        // with textTitleRight2.
        Intent add = shadowOf(table).getNextStartedActivityForResult().intent;
        Activity row = form(add);
        ((EditText) field(row, "联系内容")).setText("签订合同");
        row.findViewById(R.id.textTitleRight2).performClick();
        awaitToast("新建成功");
        // receiveResult hands RESULT_OK to the table screen's onActivityResult, which makes it
        // reload and show the new row.
        shadowOf(table).receiveResult(add, Activity.RESULT_OK, null);
        await(() -> texts(table.findViewById(R.id.gl)).contains("签订合同"));
        // a row deleted
        ShadowActivity.IntentForResult first = tapCell(table, "电话回访");
        Activity shown = form(first.intent);
        shown.findViewById(R.id.textTitleRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        awaitToast("删除成功");
        // The shown screen's own result intent is passed back, so the table can drop the deleted
        // row without a new load.
        shadowOf(table).receiveResult(first.intent, Activity.RESULT_OK, shadowOf(shown).getResultIntent());
        assertTrue(!texts(table.findViewById(R.id.gl)).contains("电话回访"));
        // the record counts what is left
        Activity again = form(tapRow(manage, 3));
        // One row was added and one deleted, so the count is 2 + 1 − 1 = 2.
        await(() -> adapterTexts((ListView) again.findViewById(R.id.pop_gapp_lv)).contains("(2)"));
    }

    @Test
    public void aDetailRowDeletedMeanwhileIsNeitherEditedNorDeletedAndItsScreenStays() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        Activity detail = form(tapRow(manage, 3));
        ListView tables = (ListView) detail.findViewById(R.id.pop_gapp_lv);
        await(() -> adapterTexts(tables).contains("(2)"));
        detail.findViewById(R.id.textTitleRight2).performClick();
        tables.performItemClick(null, 0, 0);
        Activity table = launch(shadowOf(detail).getNextStartedActivity());
        await(() -> texts(table.findViewById(R.id.gl)).contains("电话回访"));
        // the row opened twice; deleted on the first screen
        Activity stale = form(tapCell(table, "电话回访").intent);
        Activity shown = form(tapCell(table, "电话回访").intent);
        shown.findViewById(R.id.textTitleRight).performClick();
        confirm();
        awaitToast("删除成功");
        // the second screen's edit is refused: it says so and stays
        TextView edit = (TextView) stale.findViewById(R.id.textTitleRight2);
        edit.performClick();
        ((EditText) field(stale, "联系内容")).setText("电话回访两次");
        edit.performClick();
        // Waiting for any toast starting with 编辑 lets the next assert tell failure from success
        // instead of timing out.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("编辑"));
        assertEquals("编辑失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!stale.isFinishing());
        // and so is its delete
        stale.findViewById(R.id.textTitleRight).performClick();
        confirm();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("删除"));
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!stale.isFinishing());
        // The stale screen sets no OK result, so its table would have nothing to reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stale).getResultCode());
    }

    /** Picks entry position of a spinner as a user's choice reaches its listener. */
    private static void choose(Spinner spinner, int position) {
        // The spinner's listener is called directly with a row view built from its adapter; the
        // position also serves as the id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner,
                spinner.getAdapter().getView(position, null, spinner), position, position);
    }

    @Test
    public void anAdvancedQueryListsTheRecordsMeetingItsConditions() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        manage.findViewById(R.id.textTitleRight).performClick();
        Activity select = launch(shadowOf(manage).getNextStartedActivity());
        ListView columns = (ListView) select.findViewById(R.id.lv_select);
        await(() -> columns.getAdapter() != null);
        // The query columns are listed in form order: name, telephone, level.
        assertTrue(adapterTexts(columns).startsWith("客户名称\n/联系电话\n/客户等级\n/"));
        // Columns are picked in reverse order, 2 then 1, yet the condition rows come out in column
        // order, telephone first.
        columns.performItemClick(null, 2, 2);
        columns.performItemClick(null, 1, 1);
        select.findViewById(R.id.textTitleRight).performClick();
        Activity cond = launch(shadowOf(select).getNextStartedActivity());
        // 联系电话 包括 "0", 客户等级 等于 "重要"
        LinearLayout conditions = (LinearLayout) cond.findViewById(R.id.ll_gapp);
        assertEquals(2, conditions.getChildCount());
        // Operator entry 4 is 包括 and entry 1 is 等于, as the condition comment above says.
        choose((Spinner) conditions.getChildAt(0).findViewById(R.id.sp_select_spinner), 4);
        ((EditText) conditions.getChildAt(0).findViewById(R.id.et_select_et1)).setText("0");
        choose((Spinner) conditions.getChildAt(1).findViewById(R.id.sp_select_spinner), 1);
        ((EditText) conditions.getChildAt(1).findViewById(R.id.et_select_et1)).setText("重要");
        cond.findViewById(R.id.textTitleRight).performClick();
        Activity found = launch(awaitOpened(cond, ClientManageActivity.class.getName()).intent);
        await(() -> rows(found).contains("华东贸易公司"));
        // Only 华东贸易公司 has both a telephone containing "0" and the level 重要, so the other two
        // records are absent.
        assertTrue(!rows(found).contains("北方机械厂") && !rows(found).contains("南方电子"));
    }

    @Test
    public void choosingQueryColumnsThatDidNotLoadLeavesTheScreenOpen() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        manage.findViewById(R.id.textTitleRight).performClick();
        Intent opened = shadowOf(manage).getNextStartedActivity();
        // The server is stopped after the intent is taken but before the screen loads, so the
        // column load fails and the upload error toast appears.
        server.stop();
        Activity select = launch(opened);
        awaitToast(app.getString(R.string.err_msg_upload));
        select.findViewById(R.id.textTitleRight).performClick();
        // With no columns loaded, tapping confirm neither finishes the screen nor starts the
        // condition screen.
        assertTrue(!select.isFinishing() && shadowOf(select).getNextStartedActivity() == null);
    }

    @Test
    public void aRecordsRelatedAppListsAndTakesItsRecordsAndASchedule() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        Activity detail = form(tapRow(manage, 3));
        // the second panel: the related apps, with the count of this customer's contracts
        ListView related = (ListView) ((LinearLayout) detail.findViewById(R.id.ll_gapp_pop)).getChildAt(1)
                .findViewById(R.id.pop_gapp_lv);
        // The related-apps count shows this customer's single contract.
        await(() -> adapterTexts(related).contains("合同管理 (1)"));
        View app = related.getAdapter().getView(0, null, related);
        // Tapping the body of the related-app row opens its record list, and tapping the add
        // button opens a new record form.
        app.findViewById(R.id.item_pop_gapp_ll).performClick();
        Activity contracts = launch(shadowOf(detail).getNextStartedActivity());
        await(() -> rows(contracts).contains("合同金额:120000"));
        // a new contract starts with the customer
        app.findViewById(R.id.item_pop_gapp_add).performClick();
        Activity contract = form(shadowOf(detail).getNextStartedActivity());
        // A new related record starts with the customer's name already filled in.
        assertEquals("华东贸易公司", value(contract, "客户名称"));
        ((EditText) field(contract, "合同金额")).setText("50000");
        contract.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建成功");
        Activity again = form(tapRow(manage, 3));
        ListView now = (ListView) ((LinearLayout) again.findViewById(R.id.ll_gapp_pop)).getChildAt(1)
                .findViewById(R.id.pop_gapp_lv);
        await(() -> adapterTexts(now).contains("合同管理 (2)"));
        // a schedule of the record (saved first), subject its second field
        again.findViewById(R.id.pop_gapp_schedule).performClick();
        // The dialog's left button agrees to save the record first, and after that the schedule
        // screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        Intent schedule = awaitOpened(again, ScheduleNewActivity.class.getName()).intent;
        // The schedule carries the app id, the record id, the column id COL2 and that column's
        // value, the telephone.
        assertEquals("101", schedule.getStringExtra("gapp_id"));
        assertEquals("1", schedule.getStringExtra("value_id"));
        assertEquals("COL2", schedule.getStringExtra("col_id"));
        assertEquals("021-55550101", schedule.getStringExtra("col_value"));
        // the linked app's row, named from Home's favourites
        ListView link = (ListView) launch(schedule).findViewById(R.id.lv_sche_list);
        // The schedule's linked row shows the app's name as Home's favourites call it, followed by
        // the value.
        assertTrue(texts(link.getAdapter().getView(0, null, link)).contains("客户管理\n021-55550101"));
    }

    @Test
    public void theSchedulePageOpensAFormBuiltAppAndTheNotices() throws Exception {
        // The "calendar/info" favourite opens a WebView page instead of a native screen.
        Activity web = openFavourite(login("admin", "123456"), "calendar/info");
        WebView view = (WebView) web.findViewById(R.id.activity_webview);
        // The page the WebView last loaded is fetched again and decoded as GBK, so the test can
        // read the script calls it contains.
        String page = new String(new URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(),
                "GBK");
        // Each match captures the word-character argument of one Android.goToApp('…') call, in
        // page order.
        Matcher call = Pattern.compile("Android\\.goToApp\\('(\\w+)'\\)").matcher(page);
        // as the page's links call it
        Utils_JsToActivity android = (Utils_JsToActivity) shadowOf(view).getJavascriptInterface("Android");
        StringBuilder opened = new StringBuilder();
        while (call.find()) {
            android.goToApp(call.group(1));
            Intent next = awaitStarted(web);
            opened.append(next.getComponent().getShortClassName()).append(' ')
                    .append(next.getStringExtra("gapp_url")).append(' ');
        }
        // The page's calls open the notice screen, which has no gapp_url, and then apps 101, 103
        // and 104; 104 reuses ClientManageActivity.
        assertEquals(".activity.NoticeActivity null .japp.ClientManageActivity 101 .japp.ApplyForActivity 103 "
                + ".japp.ClientManageActivity 104 ", opened.toString());
    }

    @Test
    public void aRecordsQrCodeIsShown() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        Activity detail = form(tapRow(manage, 3));
        detail.findViewById(R.id.qr_et).performClick();
        Intent qr = shadowOf(detail).getNextStartedActivity();
        // The QR screen receives the record id as "did" and the app id as "gapp_id".
        assertEquals("1", qr.getStringExtra("did"));
        assertEquals("101", qr.getStringExtra("gapp_id"));
        Activity shown = launch(qr);
        assertEquals("查看二维码", ((TextView) shown.findViewById(R.id.textTitleName)).getText().toString());
        assertTrue(((ImageView) shown.findViewById(R.id.look_qr_iv)).getDrawable() != null);
    }

    @Test
    public void aContactCardShowsThePersonsQrCard() throws Exception {
        // The mine tab's topll header opens the contact card of the logged-in user.
        Activity mine = launch(tab(login("zhangsan", "111111"), "mine"));
        mine.findViewById(R.id.topll).performClick();
        Activity card = launch(shadowOf(mine).getNextStartedActivity());
        await(() -> text(card, R.id.et_nicheng).equals("小张"));
        card.findViewById(R.id.iv_mycard_qrcode).performClick();
        Activity shown = launch(shadowOf(card).getNextStartedActivity());
        assertEquals("张三的二维码名片", text(shown, R.id.textTitleName));
        assertEquals("张三", text(shown, R.id.tv_gapp_look_qr_name));
        // as a scanner reads it
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.look_qr_iv)).getDrawable()).getBitmap();
        // getPixels fills the array row by row, with the width as the stride, in the ARGB ints
        // that RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader. decode throws
        // if no code is found, and that fails the test.
        String vcard = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // vCard lines end with CRLF, so the name and nickname lines are matched with their
        // separators.
        assertTrue(vcard, vcard.contains("\r\nFN:张三\r\nNICKNAME:小张\r\n"));
    }

    @Test
    public void detailRowsEnteredWithANewRecordAreSavedWithIt() throws Exception {
        Activity manage = openApp("admin", "123456", "101");
        await(() -> rows(manage).contains("华东贸易公司"));
        manage.findViewById(R.id.textTitleRight2).performClick();
        Activity form = form(shadowOf(manage).getNextStartedActivityForResult().intent);
        ListView tables = (ListView) form.findViewById(R.id.pop_gapp_lv);
        // A new record's detail table starts with a count of 0.
        assertTrue(adapterTexts(tables).contains("(0)"));
        tables.performItemClick(null, 0, 0);
        Intent opened = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity table = launch(opened);
        table.findViewById(R.id.textTitleRight).performClick();
        Intent add = shadowOf(table).getNextStartedActivityForResult().intent;
        Activity row = form(add);
        ((EditText) field(row, "联系内容")).setText("首次来访");
        row.findViewById(R.id.textTitleRight2).performClick();
        // The record is not yet saved, so each row travels back in the result intent: row to table
        // here, then table to form below.
        shadowOf(table).receiveResult(add, Activity.RESULT_OK, shadowOf(row).getResultIntent());
        assertTrue(texts(table.findViewById(R.id.gl)).contains("首次来访"));
        table.findViewById(R.id.textTitleRight2).performClick();
        // The form receives the table's result before the save, so the rows are sent together with
        // the new record.
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, shadowOf(table).getResultIntent());
        ((EditText) field(form, "客户名称")).setText("东海船舶");
        form.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建成功");
        ((ClientManageActivity) manage).onPullDownToRefresh(null);
        await(() -> rows(manage).startsWith("东海船舶"));
        Activity detail = form(tapRow(manage, 1));
        // The saved record shows one detail row, the one entered before the save.
        await(() -> adapterTexts((ListView) detail.findViewById(R.id.pop_gapp_lv)).contains("(1)"));
    }

    /** Taps a picker field of the form; the screen it opens for a result. */
    private static ShadowActivity.IntentForResult tapField(Activity form, View field) {
        field.performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    /** Picks name in the people, department or role picker of the form's field. */
    private static void pick(Activity form, String field, String name) throws Exception {
        ShadowActivity.IntentForResult opened = tapField(form, field(form, field));
        Activity picker = launch(opened.intent);
        ListView list = (ListView) picker.findViewById(R.id.lv_favadd_listview);
        // Waits for a row whose text is exactly the name, since joined rows end with "\n/".
        await(() -> adapterTexts(list).contains(name + "\n/"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row with exactly that text is tapped, which selects it; textTitleRight then
            // confirms the choice.
            if (texts(row).equals(name + "\n")) {
                row.performClick();
            }
        }
        picker.findViewById(R.id.textTitleRight).performClick();
        back(picker, form, opened);
    }

    /** What a test enters in a form. */
    private interface Fill {
        /**
         * A test's entries go into newProject's form between naming it and saving it; throwing
         * Exception lets them open pickers and wait.
         */
        void into(Activity form) throws Exception;
    }

    /** A new record of admin's app 104, named 机房改造 and filled, saved and opened again from the list. */
    private Activity newProject(Fill fill) throws Exception {
        Activity manage = openApp("admin", "123456", "104");
        // This app's list is awaited by its empty view rather than by a row, because no row is
        // expected yet.
        await(() -> list(manage).getEmptyView() != null);
        manage.findViewById(R.id.textTitleRight2).performClick();
        Activity form = form(shadowOf(manage).getNextStartedActivityForResult().intent);
        ((EditText) field(form, "项目名称")).setText("机房改造");
        fill.into(form);
        form.findViewById(R.id.textTitleRight).performClick();
        awaitToast("新建成功");
        ((ClientManageActivity) manage).onPullDownToRefresh(null);
        await(() -> rows(manage).contains("机房改造"));
        // Row 1 is the new record, since the list is newest first.
        return form(tapRow(manage, 1));
    }

    /**
     * This test runs with the StreetGeocoder shadow in place, as it fills the address and location
     * fields.
     */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void aFormsPickersFillItsFieldsAndTheRecordKeepsThem() throws Exception {
        Activity saved = newProject(form -> {
            pick(form, "负责人", "李四");
            pick(form, "部门", "市场部");
            pick(form, "角色", "工程师");
            // a customer record: its name and telephone
            ShadowActivity.IntentForResult opened = tapField(form, field(form, "客户"));
            Activity customers = launch(opened.intent);
            await(() -> rows(customers).contains("南方电子"));
            // The checkbox on row 1 selects that customer; textTitleRight2 confirms, and the form
            // copies both its name and telephone.
            list(customers).getAdapter().getView(1, null, list(customers)).findViewById(R.id.item_clientmanage_checkBox)
                    .performClick();
            customers.findViewById(R.id.textTitleRight2).performClick();
            back(customers, form, opened);
            assertEquals("南方电子", value(form, "客户"));
            assertEquals("020-77770303", value(form, "客户电话"));
            // an address, a date
            field(form, "地址").performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) find(dialog.getWindow().getDecorView(), NumberPicker.class)
                    .getParent()).getChildAt(1)).setText("海淀区中关村大街1号");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the dialog's button before the field
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("北京市海淀区中关村大街1号", value(form, "地址"));
            field(form, "开工日期").performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // DatePicker months count from zero, so month 11 shows as 12 in the field.
            find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 11, 20);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2026-12-20", value(form, "开工日期"));
            // the place the phone is at
            fix(39.98, 116.31);
            opened = tapField(form, field(form, "位置"));
            Activity gps = launch(opened.intent);
            // Waits until exactly one nearby place is listed; textTitleRight then picks it.
            await(() -> ((ListView) gps.findViewById(R.id.gps_lv)).getAdapter().getCount() == 1);
            gps.findViewById(R.id.textTitleRight).performClick();
            back(gps, form, opened);
            assertEquals("中关村大厦", value(form, "位置"));
            // the amount is price times quantity; an option
            ((EditText) field(form, "单价")).setText("2.5");
            ((EditText) field(form, "数量")).setText("4");
            // The amount is worked out as the inputs change: 2.5 × 4 = 10.0, shown in double
            // format.
            assertEquals("10.0", value(form, "金额"));
            ((RadioGroup) field(form, "紧急程度")).getChildAt(1).performClick();
        });
        String[][] fields = {{"负责人", "李四"}, {"部门", "市场部"}, {"角色", "工程师"}, {"客户", "南方电子"},
            {"客户电话", "020-77770303"}, {"地址", "北京市海淀区中关村大街1号"}, {"开工日期", "2026-12-20"},
            {"位置", "中关村大厦"}, {"金额", "10.0"}};
        for (String[] f : fields) {
            // The label doubles as the assertion message, so a failure names the column.
            assertEquals(f[0], f[1], value(saved, f[0]));
        }
        // The radio choice at index 1 survives the save and reload.
        assertTrue(((RadioButton) ((RadioGroup) field(saved, "紧急程度")).getChildAt(1)).isChecked());
    }

    @Test
    public void anAmountIsItsPriceTimesAQuantityOfTen() throws Exception {
        Activity manage = openApp("admin", "123456", "104");
        await(() -> list(manage).getEmptyView() != null);
        manage.findViewById(R.id.textTitleRight2).performClick();
        Activity form = form(shadowOf(manage).getNextStartedActivityForResult().intent);
        ((EditText) field(form, "单价")).setText("2.5");
        ((EditText) field(form, "数量")).setText("10");
        // 2.5 × 10 gives 25.0, the same double formatting as the picker test.
        assertEquals("25.0", value(form, "金额"));
    }

    /** The picture or attachment column labelled name. */
    private static View files(Activity form, String name) {
        LinearLayout fields = (LinearLayout) form.findViewById(R.id.ll_gapp);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // A picture or attachment row is matched by its flattened text starting with the label
            // and a newline, unlike field(), which compares only the first child.
            if (row instanceof LinearLayout && texts(row).startsWith(name + "\n")) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void picturesAndAttachmentsAreSavedWithARecordAndComeBackWithIt() throws Exception {
        // External storage is marked mounted so the camera output and the file picker can use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity saved = newProject(form -> {
            // a photo from the picture picker's camera cell
            ShadowActivity.IntentForResult opened = tapField(form,
                    files(form, "现场照片").findViewById(R.id.gapp_attachment_et));
            Activity pictures = launch(opened.intent);
            ((GridView) pictures.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult camera = shadowOf(pictures).getNextStartedActivityForResult();
            // The camera intent's EXTRA_OUTPUT uri names the file it should write; the test writes
            // a PNG there itself and then reports RESULT_OK.
            File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Files.write(photo.toPath(), Files.readAllBytes(Paths.get("stubs/server/img/app_collab.png")));
            shadowOf(pictures).receiveResult(camera.intent, Activity.RESULT_OK, null);
            back(pictures, form, opened);
            // a file from the file picker
            Files.write(new File(Environment.getExternalStorageDirectory(), "plan.txt").toPath(),
                    "施工方案".getBytes("UTF-8"));
            opened = tapField(form, files(form, "附件").findViewById(R.id.gapp_attachment_et));
            FileManagerActivity picker = (FileManagerActivity) launch(opened.intent);
            for (int i = 0; i < picker.getListView().getCount(); i++) {
                // Adapter items are file names, so the entry equal to "plan.txt" is the one
                // clicked.
                if ("plan.txt".equals(picker.getListView().getAdapter().getItem(i))) {
                    picker.getListView().performItemClick(null, i, 0);
                }
            }
            back(picker, form, opened);
        });
        LinearLayout photos = (LinearLayout) files(saved, "现场照片").findViewById(R.id.gapp_attachment_item);
        assertEquals(1, photos.getChildCount());
        ImageView shown = (ImageView) photos.getChildAt(0).findViewById(R.id.gapp_item_iv);
        await(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64);
        LinearLayout attached = (LinearLayout) files(saved, "附件").findViewById(R.id.gapp_attachment_item);
        assertEquals(1, attached.getChildCount());
        // read-only, as a record opens
        assertTrue(!files(saved, "附件").findViewById(R.id.gapp_attachment_et).isEnabled());
        // downloading it saves the file among my downloads
        attached.getChildAt(0).findViewById(R.id.gapp_item_iv).performClick();
        // Tapping the attachment opens a popup, and its download entry starts the download screen
        // with the file name as an extra.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_file_download).performClick();
        Intent download = shadowOf(saved).getNextStartedActivity();
        assertEquals("plan.txt", download.getStringExtra("filename"));
        launch(download);
        awaitToast("下载完成");
        // The download ends up in the "download" folder under Info.PATH, with the same UTF-8 bytes
        // that were attached.
        assertEquals("施工方案", new String(Files.readAllBytes(
                new File(Info.PATH + "download", "plan.txt").toPath()), "UTF-8"));
    }
}
