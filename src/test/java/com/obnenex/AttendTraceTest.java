/*
 * Robolectric tests that drive the attendance, attendance-type, statistics and footprint screens
 * against the loopback OA server, which the base class restarts before each test. Each test logs
 * in through AppTestSupport, then moves from screen to screen by taking the intent the last screen
 * started and launching it by hand. Because nothing returns results on its own, result() passes a
 * finished child screen's result back to its parent. The phone's state comes from the test: fix()
 * sets the location, wifi() sets the joined router, and the StreetGeocoder shadow answers every
 * address lookup. Checks read both the screens' views and the server's own pages, fetched with the
 * login token of the latest login.
 */
package com.obnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnenex.activity.AttendActivity;
import com.obnenex.activity.AttendOutActivity;
import com.obnenex.activity.AttendOutDetailsActivity;
import com.obnenex.activity.AttendRecordActivity;
import com.obnenex.activity.AttendRemarkActivity;
import com.obnenex.activity.AttendSettingsActivity;
import com.obnenex.activity.AttendSettingsDetailActivity;
import com.obnenex.activity.AttendSignInActivity;
import com.obnenex.activity.AttendStypeActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.activity.TraceActivity;
import com.obnenex.activity.TraceQueryActivity;
import com.obnenex.bean.MoreBean;
import com.obnenex.bean.TraceBean;
import com.obnenex.service.LocationService;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.DateUtils;
import com.obnenex.utils.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance, its types and statistics, footprints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.StreetGeocoder.class)
public class AttendTraceTest extends AppTestSupport {

    @Before
    public void sdCard() {
        // Marks external storage as mounted, so the app's photo directory and the camera's output
        // path can be written in the photo test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The phone's WiFi is on, joined to the router bssid. */
    private void wifi(String bssid) {
        // The WiFi checks in the sign-in and type screens read the system WifiManager, so the
        // shadow of that same instance is the one that gets configured.
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        // WifiInfo has no public constructor, so the shadow's factory builds one for the BSSID to
        // be set on.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        // Replaces any earlier connection. A test can call wifi() again to switch routers before
        // it opens the next screen.
        shadowOf(manager).setConnectionInfo(info);
    }

    /** Logs in and opens the workbench's attendance tile. */
    private AttendActivity attendance(String name, String password) throws Exception {
        // The same steps as AppTestSupport.tile with position 1, but inline, so the test holds on
        // to the ThirdActivity to read its started intent.
        MainTabActivity tabs = (MainTabActivity) launch(login(name, password));
        TabHost host = tabs.getTabHost();
        ThirdActivity third = (ThirdActivity) launch(
                shadowOf(shadowOf(host).getSpecByTag("third")).getContentAsIntent());
        GridView tiles = (GridView) third.findViewById(R.id.appStoreGridView);
        // Clicking the tile before its right has come from the server could leave no activity
        // started, and the read at the next line would then be null.
        await(() -> "1".equals(((MoreBean) tiles.getAdapter().getItem(1)).getRead()));
        tiles.performItemClick(null, 1, 1);
        AttendActivity attend = (AttendActivity) launch(shadowOf(third).getNextStartedActivity());
        ViewGroup slots = (ViewGroup) attend.findViewById(R.id.attend_sign_fixgrid);
        // The slot grid fills in only after the server answers. Tests that count the slots or
        // click one would otherwise see an empty grid.
        await(() -> slots.getChildCount() > 0);
        return attend;
    }

    /** The sign-in screen of the attendance home's slot (1-based). */
    private AttendSignInActivity slot(AttendActivity attend, int slot) throws Exception {
        ((ViewGroup) attend.findViewById(R.id.attend_sign_fixgrid)).getChildAt(slot - 1).performClick();
        // Slot 1 is child 0. The sign-in screen is read straight from the next started activity,
        // so the click must start it synchronously.
        return (AttendSignInActivity) launch(shadowOf(attend).getNextStartedActivity());
    }


    /** Hands the result the started screen finished with back to the screen that started it. */
    private static void result(Activity from, Intent started, Activity done) {
        // Unlike the base class's back(), this does not assert that done is finishing. The caller
        // waits for that itself, for example with await(remark::isFinishing).
        shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * A PullToRefreshListView is a wrapper, not a ListView. Its refreshable view is the real list
     * whose adapter and item clicks the tests use. A plain ListView is returned as it is.
     */
    private static ListView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
                : (ListView) view;
    }

    /** The list's own adapter, without the rows a pull-to-refresh list adds. */
    private static ListAdapter adapter(ListView list) {
        // Once a header view is added, ListView wraps its adapter in a HeaderViewListAdapter.
        // Unwrapping it makes index 0 the first data row and excludes the header from getCount().
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    /**
     * Builds each data row through the unwrapped adapter, gathers its visible texts one per line,
     * and ends each row with a bar. For example, a row showing a time, an address and a status
     * becomes "time\naddress\nstatus\n|". A null row adds just "|".
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row, so the texts
            // reflect the adapter's data and not a recycled view.
            View row = adapter(list).getView(i, null, list);
            sb.append(row == null ? "" : texts(row)).append("|");
        }
        return sb.toString();
    }


    /**
     * A user whose attendance type has two fixed slots and a location range signs in slot 1 from
     * inside that range.
     */
    @Test
    public void signInForASlotWithinTheTypesRange() throws Exception {
        AttendActivity attend = attendance("zhangsan", "111111");
        assertEquals(2, ((ViewGroup) attend.findViewById(R.id.attend_sign_fixgrid)).getChildCount());
        assertEquals("您的签到类型：研发弹性考勤", text(attend, R.id.attend_type));
        // Only the admin sees this title button; the admin test clicks it to open the type list.
        assertEquals(View.GONE, attend.findViewById(R.id.textTitleRight2).getVisibility());
        // The fix is set before the slot screen opens, so the screen finds the phone inside the
        // range and enables signing.
        fix(39.9840, 116.3105);
        AttendSignInActivity sign = slot(attend, 1);
        await(() -> "您当前位置可以签到".equals(text(sign, R.id.attend_out_tip)));
        sign.findViewById(R.id.out_sign).performClick();
        awaitToast("签到成功!");
        ListView signed = list(sign, R.id.out_sign_lv);
        assertEquals(1, signed.getAdapter().getCount());
        // The row ends with the address line the StreetGeocoder shadow returns and the status
        // text; only the time before it is not fixed.
        assertTrue(rows(signed).endsWith("\n北京市海淀区中关村大街1号\n正常\n|"));

        // the slot is signed once; the attendance page shows the sign-in
        sign.findViewById(R.id.out_sign).performClick();
        // The second click on the same slot is rejected with a toast and adds no row.
        awaitToast("您已经签到了，请不要重复签到");
        // The server's attendance page for uid 2 lists today's date in a cell followed by the
        // slot's label, so the sign-in reached the server.
        assertTrue(page("/app/web/attend/p/index.php?uid=2").contains(
                "<td>" + DateUtils.getNowDate("yyyy-MM-dd") + "</td><td>上班</td>"));
    }

    @Test
    public void signInNeedsTheRangeOrTheCompanyWifi() throws Exception {
        // The fix is set before login here, so the slot screen opens with the phone already
        // outside the range.
        fix(39.9000, 116.4000);
        AttendSignInActivity far = slot(attendance("zhangsan", "111111"), 2);
        await(() -> "您不在签到范围内".equals(text(far, R.id.attend_out_tip)));
        // Out of range, both the sign button and the photo/remark button are disabled.
        assertFalse(far.findViewById(R.id.out_sign).isEnabled());
        assertFalse(far.findViewById(R.id.bt_takephoto).isEnabled());

        // lisi's type goes by WiFi wherever she is
        wifi("0c:82:68:1a:2b:99");
        AttendActivity attend = attendance("lisi", "222222");
        AttendSignInActivity other = slot(attend, 1);
        // A BSSID that differs from the type's router disables signing.
        await(() -> "您的WiFi不是公司WiFi".equals(text(other, R.id.attend_out_tip)));
        assertFalse(other.findViewById(R.id.out_sign).isEnabled());
        // The connection changes on the same attendance screen, and the slot is opened again; the
        // new screen reads the router when it opens.
        wifi("0c:82:68:1a:2b:3d");
        AttendSignInActivity office = slot(attend, 1);
        await(() -> "您现在可以签到".equals(text(office, R.id.attend_out_tip)));
        assertTrue(office.findViewById(R.id.out_sign).isEnabled());
    }

    @Test
    public void signInWithARemarkAndFieldSignInWithAPhoto() throws Exception {
        // Inside the range the photo button on slot 2 becomes enabled. It opens the remark screen,
        // not the camera.
        fix(39.9840, 116.3105);
        AttendActivity attend = attendance("zhangsan", "111111");
        AttendSignInActivity sign = slot(attend, 2);
        await(() -> sign.findViewById(R.id.bt_takephoto).isEnabled());
        sign.findViewById(R.id.bt_takephoto).performClick();
        Intent remarkIntent = shadowOf(sign).getNextStartedActivity();
        AttendRemarkActivity remark = (AttendRemarkActivity) launch(remarkIntent);
        // A slot's remark screen hides the photo grid; the field sign-in remark below shows it.
        assertEquals(View.GONE, remark.findViewById(R.id.newsay_gv).getVisibility());
        ((EditText) remark.findViewById(R.id.newsay_input)).setText("加班到深夜");
        remark.findViewById(R.id.textTitleRight).performClick();
        // Saving the remark is asynchronous. The screen only finishes after the server has
        // answered, so the result can be passed back only then.
        await(remark::isFinishing);
        result(sign, remarkIntent, remark);
        // The slot's list now carries the remark text, which means the sign-in went through with
        // it.
        assertTrue(rows(list(sign, R.id.out_sign_lv)).contains("加班到深夜"));

        // field sign-in: a remark with a photo taken by the camera
        attend.findViewById(R.id.attend_out).performClick();
        AttendOutActivity out = (AttendOutActivity) launch(shadowOf(attend).getNextStartedActivity());
        // The field screen fills its location text once the fix has been geocoded; before that
        // there is nothing to sign with.
        await(() -> text(out, R.id.attend_out_location).length() > 0);
        out.findViewById(R.id.bt_takephoto).performClick();
        Intent outRemarkIntent = shadowOf(out).getNextStartedActivity();
        AttendRemarkActivity outRemark = (AttendRemarkActivity) launch(outRemarkIntent);
        GridView photos = (GridView) outRemark.findViewById(R.id.newsay_gv);
        // The first cell's picture view starts the camera for a result.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.newsay_picture_iv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(outRemark).getNextStartedActivityForResult();
        // mkdirs first, because File.list() returns null for a missing directory and Arrays.asList
        // would then fail.
        Info.PHOTO_DIR.mkdirs();
        List<String> before = Arrays.asList(Info.PHOTO_DIR.list());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No camera app runs, so the test writes a small JPEG itself to the path the app put in
        // EXTRA_OUTPUT.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // RESULT_OK with no data, as a camera gives when it writes to EXTRA_OUTPUT. The app reads
        // the photo from the file it named.
        shadowOf(outRemark).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The grid now has two cells, which shows that the written shot was taken in.
        assertEquals(2, photos.getAdapter().getCount());
        ((EditText) outRemark.findViewById(R.id.newsay_input)).setText("拜访新客户");
        outRemark.findViewById(R.id.textTitleRight).performClick();
        await(outRemark::isFinishing);
        result(out, outRemarkIntent, outRemark);
        ListView done = list(out, R.id.out_sign_lv);
        // The field list holds exactly one row, the field sign-in just made with its remark.
        assertEquals(1, done.getAdapter().getCount());
        assertTrue(rows(done).contains("拜访新客户"));
        done.performItemClick(null, 0, 0);
        AttendOutDetailsActivity details = (AttendOutDetailsActivity) launch(shadowOf(out).getNextStartedActivity());
        assertEquals("拜访新客户", text(details, R.id.remark_details));
        assertEquals("北京市海淀区中关村大街1号", text(details, R.id.address));
        // The image view is visible only because the field sign-in carries a photo.
        assertEquals(View.VISIBLE, details.findViewById(R.id.attendout_img).getVisibility());
        // the camera's and the upload's copies are this test's alone
        for (File photo : Info.PHOTO_DIR.listFiles()) {
            // Files listed before the test keep their names in before; only files that are new
            // since the camera step are deleted.
            if (!before.contains(photo.getName())) {
                photo.delete();
            }
        }
    }

    @Test
    public void aFieldSignInAloneIsListedOnTheFieldScreenAndInMyRecord() throws Exception {
        // With no remark or photo, the sign button signs the field visit directly.
        fix(39.9840, 116.3105);
        AttendActivity attend = attendance("zhangsan", "111111");
        attend.findViewById(R.id.attend_out).performClick();
        AttendOutActivity out = (AttendOutActivity) launch(shadowOf(attend).getNextStartedActivity());
        await(() -> text(out, R.id.attend_out_location).length() > 0);
        out.findViewById(R.id.out_sign).performClick();
        awaitToast("签到成功!");
        // no slot is signed today: the field sign-in still shows when the screens open again
        attend.findViewById(R.id.attend_out).performClick();
        AttendOutActivity again = (AttendOutActivity) launch(shadowOf(attend).getNextStartedActivity());
        // The list of the reopened screen comes from the server, so the count has to be awaited.
        await(() -> list(again, R.id.out_sign_lv).getAdapter().getCount() == 1);
        attend.findViewById(R.id.textTitleRight).performClick();
        AttendRecordActivity record = (AttendRecordActivity) launch(shadowOf(attend).getNextStartedActivity());
        // The record screen's field list shows the same sign-in on today's date, which the record
        // opens on.
        await(() -> list(record, R.id.mysignin_lv_out).getAdapter().getCount() == 1);
    }

    @Test
    public void myRecordShowsTheDayTappedOnTheCalendar() throws Exception {
        AttendActivity attend = attendance("zhangsan", "111111");
        attend.findViewById(R.id.textTitleRight).performClick();
        AttendRecordActivity record = (AttendRecordActivity) launch(shadowOf(attend).getNextStartedActivity());
        // The record screen opens on the current month, formatted as the header shows it.
        assertEquals(DateUtils.getNowDate("yyyy年M月"), text(record, R.id.mysignin_calendarCenter));
        Calendar now = Calendar.getInstance();
        // Counts the months from the month the assertion names up to now; a positive count means
        // now is later, so the test pages left. For example, three months later gives months = 3
        // and three clicks on the left arrow.
        int months = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.JUNE;
        for (int i = 0; i < Math.abs(months); i++) {
            record.findViewById(months > 0 ? R.id.mysignin_calendarLeft : R.id.mysignin_calendarRight)
                    .performClick();
        }
        assertEquals("2026年6月", text(record, R.id.mysignin_calendarCenter));
        // 2026-06-01, a Monday: the first row's second cell
        View calendar = record.findViewById(R.id.mysignin_calendar);
        // The tap assumes the calendar height is a 0.7-unit header plus six week rows of 0.8 units
        // each. For example, a height of 550 gives a unit of 100.
        float unit = calendar.getHeight() / (0.7f + 6 * 0.8f);
        // x is one and a half column widths, the middle of the second of seven columns. y is the
        // header plus half a row, 70 + 40 = 110 when the unit is 100, which lands in the middle of
        // the first week row.
        tap(calendar, calendar.getWidth() / 7f * 1.5f, unit * 0.7f + unit * 0.4f);
        assertEquals("2026年06月01日打卡记录", text(record, R.id.mysignin_timerecode));
        ListView signs = list(record, R.id.mysignin_lv);
        ListView outs = list(record, R.id.mysignin_lv_out);
        // The day's records load after the tap, and the field list is awaited before either list
        // is checked.
        await(() -> outs.getAdapter().getCount() == 1);
        // The exact rows of the fixed slot list for that day: time, short address and status, with
        // one bar for its single row.
        assertEquals("08:40\n海淀区中关村大街1号\n正常\n|", rows(signs));
        assertTrue(rows(outs).contains("拜访客户"));
        outs.performItemClick(null, 0, 0);
        assertEquals(AttendOutDetailsActivity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a down and an up at the same point and time straight to the view, which is enough for
     * a view that turns a tap into a choice of day.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A page of the server, as the user logged in last sees it. */
    private String page(String path) throws Exception {
        // Adds the token saved by the latest login, with "&" when the path already has a query and
        // "?" otherwise. For example, "/x?uid=2" becomes "/x?uid=2&login_token=…".
        String url = server.getUrl() + path + (path.contains("?") ? "&" : "?") + "login_token="
                + Cfg.loadStr(app, "login_token", "");
        try (InputStream in = new URL(url).openStream()) {
            // The server's pages are read as GBK. The "\\A" delimiter makes the Scanner return the
            // whole response as one token, and an empty response throws NoSuchElementException.
            return new Scanner(in, "GBK").useDelimiter("\\A").next();
        }
    }

    @Test
    public void attendanceStatisticsShowTheRecordsOfItsKind() throws Exception {
        // Only the login matters here; it stores the admin's token that the WebView URL and page()
        // both use.
        login("admin", "123456");
        String url = server.getUrl() + "/app/web/attend/p/stype.php?uid=1&time=2026-6";
        // The statistics screen is opened directly with the extras it reads: the kind of record
        // and the page URL.
        AttendStypeActivity late = (AttendStypeActivity) launch(new Intent(app, AttendStypeActivity.class)
                .putExtra("isAttend", "3").putExtra("url", url + "&isAttend=3"));
        assertEquals("异常考勤", text(late, R.id.textTitleName));
        String loaded = shadowOf((WebView) late.findViewById(R.id.web_attend)).getLastLoadedUrl();
        // The screen appends the stored token and the logged-in uid to the URL it was given before
        // loading it.
        assertEquals(url + "&isAttend=3&login_token=" + Cfg.loadStr(app, "login_token", "")
                + "&login_uid=1", loaded);
        // The loaded URL is fetched again without the server prefix; page() adds one more token,
        // and the page is the same one.
        String page = page(loaded.substring(server.getUrl().length()));
        assertTrue(page.contains("<td>2026-06-02</td><td>王建国</td><td>上班 09:12</td><td>迟到</td>"));
        // The page for this kind shows the late record and leaves out a day whose records were
        // normal.
        assertFalse(page.contains("2026-06-01"));
    }

    @Test
    public void adminAddsATypeWithPlaceWorkDaysAndWifiThenDeletesIt() throws Exception {
        AttendActivity attend = attendance("admin", "123456");
        attend.findViewById(R.id.textTitleRight2).performClick();
        Intent typesIntent = shadowOf(attend).getNextStartedActivity();
        AttendSettingsActivity types = (AttendSettingsActivity) launch(typesIntent);
        await(() -> list(types, R.id.attend_settings_list).getAdapter() != null);
        // The fixture has three types; the new one becomes the fourth, at position 3.
        assertEquals(3, list(types, R.id.attend_settings_list).getAdapter().getCount());
        types.findViewById(R.id.textTitleRight).performClick();
        AttendSettingsDetailActivity detail = (AttendSettingsDetailActivity) launch(
                shadowOf(types).getNextStartedActivity());
        detail.findViewById(R.id.textTitleRight).performClick();
        // Both validation toasts are shown at once on save, so they are read without waiting.
        assertEquals("类型名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.group_name)).setText("夜班考勤");
        // Turning on the range check makes a place required, which the second toast reports.
        detail.findViewById(R.id.isAttend_distance).performClick();
        detail.findViewById(R.id.textTitleRight).performClick();
        assertEquals("请选择位置与范围", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.switch1).performClick();
        detail.findViewById(R.id.time1).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 21:05 and confirms; the label shows it zero-padded.
        time.updateTime(21, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", text(detail, R.id.time1));
        // the place is picked on the map around the phone's fix, then the range
        fix(39.9840, 116.3105);
        detail.findViewById(R.id.change_location).performClick();
        Intent gpsIntent = shadowOf(detail).getNextStartedActivity();
        Activity gps = launch(gpsIntent);
        await(() -> ((ListView) gps.findViewById(R.id.gps_lv)).getAdapter().getCount() == 1);
        // The picker's confirm button finishes it with the chosen place, whose feature name
        // becomes the button's label.
        gps.findViewById(R.id.textTitleRight).performClick();
        result(detail, gpsIntent, gps);
        assertEquals("中关村大厦", text(detail, R.id.change_location));
        detail.findViewById(R.id.distance).performClick();
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) range.findViewById(R.id.dialog_distance_picker)).setValue(5);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saturday is a work day too
        detail.findViewById(R.id.iswork).performClick();
        Intent workIntent = shadowOf(detail).getNextStartedActivity();
        Activity work = launch(workIntent);
        ((ListView) work.findViewById(R.id.lv_favadd_listview)).performItemClick(null, 5, 5);
        work.onBackPressed();
        result(detail, workIntent, work);
        assertEquals("星期一,星期二,星期三,星期四,星期五,星期六", text(detail, R.id.iswork));
        // the office router, seen in a WiFi scan
        wifi("0c:82:68:1a:2b:3c");
        // The scan offers two networks; the label check below shows that the tapped first row is
        // the office network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:dd:ee:ff", "", -70, 2412),
                ShadowScanResult.newInstance("Office-5G", "0c:82:68:1a:2b:3c", "", -50, 5200)));
        // This switch turns on the WiFi check for the type before the network is chosen.
        detail.findViewById(R.id.isWifiAttendOut).performClick();
        detail.findViewById(R.id.tv_wifiValues).performClick();
        Intent wifiIntent = shadowOf(detail).getNextStartedActivity();
        Activity wifiList = launch(wifiIntent);
        ((ListView) wifiList.findViewById(R.id.lv_wifi)).performItemClick(null, 0, 0);
        wifiList.findViewById(R.id.textTitleRight2).performClick();
        result(detail, wifiIntent, wifiList);
        assertEquals("Office-5G", text(detail, R.id.tv_wifiValues));
        detail.findViewById(R.id.textTitleRight).performClick();
        // Saving is asynchronous, so the toast is awaited.
        awaitToast("保存成功！");

        // back on the list the new type is there, saved as chosen
        AttendSettingsActivity again = (AttendSettingsActivity) launch(typesIntent);
        ListView saved = list(again, R.id.attend_settings_list);
        await(() -> saved.getAdapter() != null);
        assertTrue(rows(saved).contains("夜班考勤\n中关村大厦"));
        saved.performItemClick(null, 3, 3);
        AttendSettingsDetailActivity edit = (AttendSettingsDetailActivity) launch(
                shadowOf(again).getNextStartedActivity());
        await(() -> "夜班考勤".equals(((EditText) edit.findViewById(R.id.group_name)).getText().toString()));
        assertEquals("21:05", text(edit, R.id.time1));
        // The index 5 chosen above is saved and shown as 100 metres.
        assertEquals("100m", text(edit, R.id.distance));
        assertEquals("星期一,星期二,星期三,星期四,星期五,星期六", text(edit, R.id.iswork));
        assertEquals("Office-5G", text(edit, R.id.tv_wifiValues));
        // The delete view is clicked on a freshly built row for position 3. The count drops back
        // to the fixture's three once the server has deleted the type.
        saved.getAdapter().getView(3, null, saved).findViewById(R.id.ll_settings_del).performClick();
        await(() -> saved.getAdapter().getCount() == 3);
    }

    @Test
    public void untickingEveryWifiOfATypeSavesItWithNone() throws Exception {
        AttendActivity attend = attendance("admin", "123456");
        attend.findViewById(R.id.textTitleRight2).performClick();
        AttendSettingsActivity types = (AttendSettingsActivity) launch(shadowOf(attend).getNextStartedActivity());
        ListView typeList = list(types, R.id.attend_settings_list);
        await(() -> typeList.getAdapter() != null);
        // Position 2 is a type that already has two networks, as the awaited label shows.
        typeList.performItemClick(null, 2, 2);
        AttendSettingsDetailActivity edit = (AttendSettingsDetailActivity) launch(
                shadowOf(types).getNextStartedActivity());
        await(() -> "Office-5G,Office".equals(text(edit, R.id.tv_wifiValues)));
        wifi("0c:82:68:1a:2b:3c");
        // Only one network is in the scan, and it is one the type already has, so tapping it
        // unticks it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office-5G", "0c:82:68:1a:2b:3c", "", -50, 5200)));
        edit.findViewById(R.id.tv_wifiValues).performClick();
        Intent wifiIntent = shadowOf(edit).getNextStartedActivity();
        Activity wifiList = launch(wifiIntent);
        ((ListView) wifiList.findViewById(R.id.lv_wifi)).performItemClick(null, 0, 0);
        wifiList.findViewById(R.id.textTitleRight2).performClick();
        result(edit, wifiIntent, wifiList);
        edit.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功！");
        // The server's own data for type 3 shows both WiFi fields empty. The page is the assertion
        // message, so a failure prints it.
        String saved = page("/app/web/attend/a/data.php?flag=4&sid=3");
        assertTrue(saved, saved.contains("\"wifi_addr\":\"\"") && saved.contains("\"wifi_name\":\"\""));
    }

    /** The footprints screen as the Mine tab's row opens it. */
    private static ActivityController<TraceActivity> footprints(String name, String password) throws Exception {
        // Returns the controller, not the activity, so a test can later pause, stop and destroy
        // the screen.
        MineActivity mine = (MineActivity) launch(tab(login(name, password), "mine"));
        mine.findViewById(R.id.my_foot).performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        // Checks that the Mine row really opens the footprints screen before it is built with the
        // intent that row gave.
        assertEquals(TraceActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TraceActivity.class, opened).setup();
    }

    /** The footprints query as the footprints screen opens it. */
    private static TraceQueryActivity query(String name, String password) throws Exception {
        TraceActivity trace = footprints(name, password).get();
        trace.findViewById(R.id.mytrace_query).performClick();
        return (TraceQueryActivity) launch(shadowOf(trace).getNextStartedActivity());
    }

    @Test
    public void footprintsAreRecordedAndQueriedMineOrEveryones() throws Exception {
        // The fix comes first, so both the point recording starts with and the hand step have a
        // location.
        fix(39.9840, 116.3105);
        ActivityController<TraceActivity> controller = footprints("admin", "123456");
        TraceActivity trace = controller.get();
        assertEquals("我的足迹", text(trace, R.id.mytrace_foot));
        trace.findViewById(R.id.mytrace_tog).performClick();
        // The toggle stores the recording flag, which the service test below sets directly
        // instead.
        assertTrue(Cfg.loadBool(app, "foot", false));
        trace.findViewById(R.id.mytrace_hand).performClick();
        awaitToast("踩了一脚!");
        String today = DateUtils.getNowDate("yyyy-MM-dd");
        // the point recording started with and the one stepped by hand (recording may add more)
        assertTrue(page("/app/web/foot/a/data.php?flag=3&uid=1&day=" + today).split("\"lng\"").length - 1 >= 2);

        trace.findViewById(R.id.mytrace_query).performClick();
        TraceQueryActivity query = (TraceQueryActivity) launch(shadowOf(trace).getNextStartedActivity());
        ListView days = list(query, R.id.query_traceinfo_plistview);
        // The count excludes the pull-to-refresh header. The logged-in user's list starts with
        // their own today's row.
        await(() -> adapter(days).getCount() == 2);
        assertTrue(rows(days).startsWith("王建国\n总经理办公室\n" + today));
        // The button for others' footprints gets its label only once the user's rights have come
        // from the server.
        await(() -> "他人足迹".equals(text(query, R.id.textTitleRight2)));
        query.findViewById(R.id.textTitleRight2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pw_all_foot).performClick();
        // The list of everyone includes the other users, which the rows check by name.
        await(() -> rows(days).contains("张三") && rows(days).contains("李四"));
        // The index is found in adapter terms, without the header.
        int zhang = 0;
        while (!texts(adapter(days).getView(zhang, null, days)).contains("张三")) {
            zhang++;
        }
        // the list's first row is its pull-to-refresh header
        days.performItemClick(null, zhang + 1, zhang + 1);
        Intent his = shadowOf(query).getNextStartedActivity();
        // The row's bean travels in the intent and names the user whose footprints open.
        assertEquals("2", ((TraceBean) his.getSerializableExtra("data")).getUid());
        TraceActivity other = (TraceActivity) launch(his);
        assertEquals("张三的足迹", text(other, R.id.mytrace_foot));
        // The opened screen shows that user's day from the row, not today.
        assertEquals("2026-06-01", text(other, R.id.mytrace_time));

        // closing the screen leaves the recording to the service, which goes on where it left
        controller.pause().stop().destroy();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(5, service.getIntExtra("time", 0));
        assertEquals(39.9840, service.getDoubleExtra("lat", 0), 1e-9);
        // the screen's own location client stops with it: no fix reaches the closed screen
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No location listener is left registered after destroy.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theServiceRecordsFootprintsFromTheStartWhenRecordingIsOn() throws Exception {
        Intent main = login("zhangsan", "111111");
        // The flag is set before the tabs open, so opening the workbench tab starts the service by
        // itself.
        Cfg.saveBool(app, "foot", true);
        fix(39.9840, 116.3105);
        MainTabActivity tabs = (MainTabActivity) launch(main);
        launch(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("third")).getContentAsIntent());
        Intent[] started = new Intent[1];
        // The service start happens asynchronously after the tab loads, so the started intent is
        // polled for.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertTrue(started[0].getBooleanExtra("SELF_START", false));
        // Robolectric does not run a started service, so it is created and handed the start
        // command here.
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        String points = "/app/web/foot/a/data.php?flag=3&uid=2&day=" + DateUtils.getNowDate("yyyy-MM-dd");
        // page() throws checked exceptions, which a BooleanSupplier cannot throw, so any failure
        // becomes an AssertionError. Polling ends when the service's point, geocoded to the
        // shadow's address line, has reached the server.
        await(() -> {
            try {
                return page(points).contains("\"location\":\"北京市海淀区中关村大街1号\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void othersFootprintsFollowTheRights() throws Exception {
        TraceQueryActivity none = query("lisi", "222222");
        ListView hers = list(none, R.id.query_traceinfo_plistview);
        // A user without rights to others' footprints sees one row, their own, and the button
        // stays blank.
        await(() -> adapter(hers).getCount() == 1);
        assertEquals("", text(none, R.id.textTitleRight2));

        TraceQueryActivity query = query("zhangsan", "111111");
        await(() -> "他人足迹".equals(text(query, R.id.textTitleRight2)));
        query.findViewById(R.id.textTitleRight2).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first user may see the department's footprints but not everyone's, so that choice is
        // hidden.
        assertEquals(View.GONE, pop.findViewById(R.id.pw_all_foot).getVisibility());
        pop.findViewById(R.id.pw_department_foot).performClick();
        ListView dept = list(query, R.id.query_traceinfo_plistview);
        await(() -> rows(dept).contains("张三"));
        // The department list holds only this user's department, and it leaves out users from
        // other departments.
        assertFalse(rows(dept).contains("李四") || rows(dept).contains("王建国"));
    }
}
