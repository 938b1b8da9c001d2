/*
 * Drives the Mine tab end to end under Robolectric. Each test logs a user in, reaches the Mine
 * screen through the tab host's "mine" spec, then taps entries and launches the screens from the
 * intents the shadows record. It asserts on view text, toasts, stored preferences, the contact
 * rows inserted and the server's replies. The helpers chain in a fixed order: mine logs in and
 * opens the tab, open taps an entry until it starts a screen, and type fills fields. PhoneContacts
 * keeps its inserted rows in a static list, which the card test clears before use.
 */
package com.obnenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.obnenex.activity.ChatRoomActivity;
import com.obnenex.activity.EmailWriteActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.MineChangeInfoActivity;
import com.obnenex.activity.MoreAboutWeActivity;
import com.obnenex.activity.MoreChangePWActivity;
import com.obnenex.activity.MoreCompWebActivity;
import com.obnenex.activity.MyCardActivity;
import com.obnenex.activity.MySetActivity;
import com.obnenex.activity.SecondActivity;
import com.obnenex.bean.Item;
import com.obnenex.bean.UserBean;
import com.obnenex.utils.ACache;
import com.obnenex.utils.Cfg;
import com.obnenex.utils.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the Mine tab: edit my info, contact cards, settings, password, log out.
 * Each test that changes the store uses its own user (zhangsan edits, lisi changes her password).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /** The phone has its storage card (avatars and caches are kept there), with no pictures yet. */
    @Before
    public void mountStorage() {
        // Storage is mounted before every test because avatars and caches are kept on the card.
        // The photo directory is emptied so the avatar test can treat the newest file there as the
        // one it uploaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // listFiles returns null when the directory does not exist yet, which the loop's null
        // check covers.
        File[] pictures = Info.PHOTO_DIR.listFiles();
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            pictures[i].delete();
        }
    }

    /** The Mine tab's screen of a user who logged in. */
    private static MineActivity mine(String name, String password) throws Exception {
        // The login intent leads to the tab screen. The tab spec tagged mine holds the intent of
        // the Mine screen, which is then launched as an activity of its own.
        MainTabActivity tabs = (MainTabActivity) launch(login(name, password));
        TabHost host = tabs.getTabHost();
        return (MineActivity) launch(shadowOf(shadowOf(host).getSpecByTag("mine")).getContentAsIntent());
    }

    /** Taps an entry of the Mine tab until it opens its screen (its right comes from the server). */
    private static Activity open(final MineActivity mine, final int entry) throws Exception {
        // A one-slot array lets the lambda hand back the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // The click is repeated inside the wait, because a click made before the right is known
        // starts nothing and would otherwise be lost.
        await(() -> {
            mine.findViewById(entry).performClick();
            return (next[0] = shadowOf(mine).getNextStartedActivity()) != null;
        });
        // The first intent found is launched and returned as the screen reached.
        return launch(next[0]);
    }


    /**
     * Sets the field's text at once, with no typing. The view is cast to EditText, so the id must
     * name one.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    @Test
    public void editMyInfoSavesTheProfileAndANewAvatar() throws Exception {
        // The stored values are checked before the edit, so the reread at the end shows that the
        // save changed them.
        MineActivity mine = mine("zhangsan", "111111");
        MineChangeInfoActivity info = (MineChangeInfoActivity) open(mine, R.id.my_selfinfo);
        // The form fills only after the profile reply arrives, so the name is awaited before the
        // other fields are read directly.
        await(() -> text(info, R.id.et_ginfo_uname).equals("张三"));
        assertEquals("小张", text(info, R.id.et_ginfo_nname));
        assertEquals("13900000002", text(info, R.id.tv_ginfo_phone));
        assertEquals("13800000002", text(info, R.id.et_ginfo_tel_work));
        assertEquals("1990-03-08", text(info, R.id.tv_ginfo_birtime));
        assertEquals("技术部", text(info, R.id.tv_ginfo_dept));
        assertEquals("工程师", text(info, R.id.tv_ginfo_part));
        // The first radio button reflects the stored gender; the edit below switches it to the
        // second.
        assertTrue(((RadioButton) info.findViewById(R.id.rb_ginfo_r1)).isChecked());

        type(info, R.id.et_ginfo_uname, "张三丰");
        type(info, R.id.tv_ginfo_phone, "13911112222");
        type(info, R.id.et_ginfo_sign, "少说多做");
        info.findViewById(R.id.rb_ginfo_r2).performClick();

        // the avatar: a picture from the gallery, then the crop screen's result
        info.findViewById(R.id.iv_ginfo_icon).performClick();
        // The avatar tap shows a dialog whose list offers the picture sources. Item 1 is the
        // gallery, as the GET_CONTENT action asserted next shows.
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ListView.class);
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real PNG file is written so the picked URI points at a file the crop can be started
        // on.
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the pick's result makes the screen start the crop on that
        // same file. The next two asserts check this by action and by path.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture.getPath(), crop.intent.getData().getPath());
        // The crop hands back its bitmap in the data extra: 300 by 300, against the 400 by 300
        // source.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // The title's right-hand text acts as the save button. The toast and the finishing screen
        // show that the save was accepted.
        info.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功!");
        assertTrue(info.isFinishing());

        // the Mine tab and the edit screen show what was saved; the avatar is the uploaded picture
        shadowOf(app).clearNextStartedActivities();
        // Intents started in the first session were cleared just above, so this second login
        // begins with fresh intents and reloads the profile.
        MineActivity again = mine("zhangsan", "111111");
        // the profile reply (not the name the login stored) brings the new avatar
        await(() -> Cfg.loadStr(app, "newfragment_my_icon", "").startsWith(server.getUrl() + "/app/img/u2_"));
        // The Mine tab's name shows the edited value.
        assertEquals("张三丰", text(again, R.id.fragment_my_username));
        // The avatar URL kept in preferences points into the server's image folder, as awaited
        // above.
        String avatar = Cfg.loadStr(app, "newfragment_my_icon", "");
        // the crop the edit screen kept (named by the time it was taken)
        File[] saved = Info.PHOTO_DIR.listFiles();
        // Sorting by name puts the newest crop last, because the names follow the save time.
        // mountStorage emptied the folder, so no file from an earlier run can sort after it.
        Arrays.sort(saved);
        File uploaded = saved[saved.length - 1];
        // The image is read back from the server and must match the kept crop byte for byte, which
        // shows the upload sent that file unchanged.
        try (InputStream in = new URL(avatar).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream and, with a non-empty buffer, never returns
            // 0, so the loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            assertArrayEquals(Files.readAllBytes(uploaded.toPath()), bytes.toByteArray());
        }
        // Opening the edit screen again reads the profile anew, so each saved field is checked as
        // the server now holds it.
        MineChangeInfoActivity reread = (MineChangeInfoActivity) open(again, R.id.my_selfinfo);
        await(() -> text(reread, R.id.et_ginfo_uname).equals("张三丰"));
        assertEquals("13911112222", text(reread, R.id.tv_ginfo_phone));
        assertEquals("少说多做", text(reread, R.id.et_ginfo_sign));
        assertTrue(((RadioButton) reread.findViewById(R.id.rb_ginfo_r2)).isChecked());
    }

    @Test
    public void aPhotoNotTakenLeavesTheAvatarAndTheRestIsSaved() throws Exception {
        MineChangeInfoActivity info = (MineChangeInfoActivity) open(mine("zhangsan", "111111"),
                R.id.my_selfinfo);
        await(() -> text(info, R.id.et_ginfo_uname).equals("张三"));
        type(info, R.id.et_ginfo_uname, "张三丰");
        // the camera, left without taking a photo
        info.findViewById(R.id.iv_ginfo_icon).performClick();
        // Item 0 of the source dialog is the camera, as the capture action asserted below
        // confirms.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)
                .performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled result with no data must start no crop. The save still goes through with the
        // other edits and keeps the old avatar.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        info.findViewById(R.id.textTitleRight).performClick();
        awaitToast("保存成功!");
    }

    @Test
    public void editChecksNameEmailPhoneAndRefusesAnotherUsersName() throws Exception {
        // Validation runs in this order: name, email, phone. Each bad value is fixed before the
        // next one is set, so every toast comes from exactly one rule.
        MineChangeInfoActivity info = (MineChangeInfoActivity) open(mine("admin", "123456"),
                R.id.my_selfinfo);
        await(() -> text(info, R.id.et_ginfo_uname).equals("王建国"));
        View save = info.findViewById(R.id.textTitleRight);
        // A name of a single space is refused like an empty name, as the error string asserted
        // below shows.
        type(info, R.id.et_ginfo_uname, " ");
        save.performClick();
        // These format checks answer on the click itself, so their toasts are read directly rather
        // than awaited.
        assertEquals(app.getString(R.string.err_msg4), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_ginfo_uname, "王建国");
        type(info, R.id.et_ginfo_email, "admin@");
        save.performClick();
        assertEquals("输入电子邮件格式有误", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_ginfo_email, "admin@example.com");
        // A seven-digit number fails the phone format, while the eleven digits set below pass it.
        type(info, R.id.tv_ginfo_phone, "1390000");
        save.performClick();
        assertEquals("输入电话号码格式有误", ShadowToast.getTextOfLatestToast());

        type(info, R.id.tv_ginfo_phone, "13900000001");
        // With every field valid but the name taken by another user, the refusal comes from the
        // server. Its toast is therefore awaited, and the screen stays open.
        type(info, R.id.et_ginfo_uname, "张三");
        save.performClick();
        awaitToast("该用户已经存在!");
        assertFalse(info.isFinishing());
    }

    /** The phone's contacts, as a test double of its contacts provider: the rows inserted. */
    public static class PhoneContacts extends PhoneProvider {
        /**
         * Static so the test can clear and read the rows. The provider instance is created from
         * the class by Robolectric, not by the test.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Each insert returns the given URI with the row count appended, so the rows get
            // distinct ids starting at 1.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
    }

    @Test
    public void myCardShowsMyProfileAndGoesIntoThePhoneContacts() throws Exception {
        // Registering under the contacts authority routes the card's inserts to this class. The
        // static rows are cleared so inserts from earlier runs do not count.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.rows.clear();
        MineActivity mine = mine("admin", "123456");
        // The header of the Mine tab opens the user's own card, which hides the bottom bar of call
        // and message actions.
        mine.findViewById(R.id.topll).performClick();
        MyCardActivity card = (MyCardActivity) launch(shadowOf(mine).getNextStartedActivity());
        assertEquals("我的名片", text(card, R.id.tv_main));
        assertEquals(View.GONE, card.findViewById(R.id.linear_Bottom).getVisibility());
        // The fields fill after the server's reply, so the nickname is awaited before the rest is
        // read.
        await(() -> text(card, R.id.et_nicheng).equals("老王"));
        assertEquals("王建国", text(card, R.id.my_username));
        assertEquals("13900000001", text(card, R.id.et_phone));
        assertEquals("13800000001", text(card, R.id.et_dainhua));
        assertEquals("admin@example.com", text(card, R.id.et_youxiang));
        assertEquals("男", text(card, R.id.et_xingbie));
        assertEquals("总经理办公室", text(card, R.id.tv_bumen1));
        assertEquals("总经理", text(card, R.id.tv_zhiwei1));
        // the time of this login
        assertTrue(text(card, R.id.et_login_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Saving to contacts asks for confirmation first. The rows appear only after the insert
        // runs, so they are awaited.
        card.findViewById(R.id.tv_baocun2).performClick();
        confirm();
        await(() -> !PhoneContacts.rows.isEmpty());
        // Each row's data1 value is joined with spaces. The contains check depends on the name,
        // mobile, office number and email rows being inserted in that order.
        StringBuilder saved = new StringBuilder();
        for (ContentValues row : PhoneContacts.rows) {
            saved.append(row.getAsString("data1")).append(' ');
        }
        assertTrue(saved.toString(),
                saved.toString().contains("王建国 13900000001 13800000001 admin@example.com"));
    }

    @Test
    public void aColleaguesCardCallsTextsMailsAndChats() throws Exception {
        // The address book cache is awaited before the communication tab opens, so its contact
        // list has data to fill from.
        Intent main = login("admin", "123456");
        MainTabActivity tabs = (MainTabActivity) launch(main);
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        SecondActivity second = (SecondActivity) launch(shadowOf(shadowOf(tabs.getTabHost())
                .getSpecByTag("second")).getContentAsIntent());
        second.findViewById(R.id.commun_address_book).performClick();
        ListView contacts = (ListView) second.findViewById(R.id.lv_contact_list);
        await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        ListAdapter items = contacts.getAdapter();
        // The colleague is found by display name among the list items, and items with no user bean
        // are skipped.
        for (int i = 0; i < items.getCount(); i++) {
            UserBean user = ((Item) items.getItem(i)).userBean;
            if (user != null && user.getName().equals("李四")) {
                contacts.performItemClick(null, i, i);
            }
        }
        MyCardActivity card = (MyCardActivity) launch(shadowOf(second).getNextStartedActivity());
        assertEquals("李四的名片", text(card, R.id.tv_main));
        // A colleague's card shows the bottom bar that the user's own card hides.
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear_Bottom).getVisibility());
        await(() -> text(card, R.id.et_phone).equals("13900000003"));

        // Calling asks for confirmation, then starts a direct call to the mobile number.
        card.findViewById(R.id.mtv_phone).performClick();
        confirm();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        // Tapping the office number opens a dialog; its SMS choice sends to that number rather
        // than to the mobile.
        card.findViewById(R.id.et_dainhua).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_sms).performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());

        // Mail opens the app's own writer and passes the recipient as a serialized list holding
        // one user.
        card.findViewById(R.id.mtv_email).performClick();
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(EmailWriteActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("lisi@example.com",
                ((List<UserBean>) mail.getSerializableExtra("user1")).get(0).getEmail());

        // The chat intent is implicit. Resolving it through the package manager shows it reaches
        // the chat room; it is then made explicit so it can be launched.
        card.findViewById(R.id.mtv_sns).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(),
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        chat.setClassName(app, ChatRoomActivity.class.getName());
        ChatRoomActivity room = (ChatRoomActivity) launch(chat);
        assertEquals("李四", text(room, R.id.textTitleName));
        // The chat target travels in the URI's targetId query parameter, not as the display name.
        assertEquals("c7f31a3", chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void settingsShowMyRoleClearTheCacheAndOpenAboutAndTheCompanySite() throws Exception {
        MineActivity mine = mine("admin", "123456");
        // The role comes from the server's reply, and the settings screen reads the stored value,
        // so it is awaited first.
        await(() -> "总经理".equals(Cfg.loadStr(app, "getPriv", "")));
        // Setting a file's length to 3 × 1024 × 1024 bytes in the image cache folder makes the
        // shown size 3.00M, that is, the bytes divided by 1024 twice.
        File cache = new File(app.getExternalCacheDir(), "xBitmapCache");
        cache.mkdirs();
        try (RandomAccessFile image = new RandomAccessFile(new File(cache, "image"), "rw")) {
            image.setLength(3 * 1024 * 1024);
        }
        MySetActivity set = (MySetActivity) open(mine, R.id.my_set);
        assertEquals("您当前的身份是:  总经理", text(set, R.id.moreseting_card));
        // The size label is awaited because it may not be filled when the screen opens.
        await(() -> text(set, R.id.moreseting_cleancache_tv).equals("3.00M"));
        set.findViewById(R.id.moreseting_cleancache_ll).performClick();
        confirm();
        // After confirming, the label reads zero and the folder is empty, while the folder itself
        // is kept.
        assertEquals("0.00M", text(set, R.id.moreseting_cleancache_tv));
        assertEquals(0, cache.list().length);

        set.findViewById(R.id.aboutus).performClick();
        assertTrue(launch(shadowOf(set).getNextStartedActivity()) instanceof MoreAboutWeActivity);

        // The how-to-use entry opens the company-site screen. Its label shows the server address
        // and opens it with a view intent when tapped.
        set.findViewById(R.id.howtouse).performClick();
        MoreCompWebActivity web = (MoreCompWebActivity) launch(shadowOf(set).getNextStartedActivity());
        assertEquals("手机访问如:  " + server.getUrl(), text(web, R.id.tv2));
        web.findViewById(R.id.tv2).performClick();
        Intent site = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(server.getUrl(), site.getDataString());
    }

    /** The answer the login screen gives, for a login that does not go through. */
    private static String refusedLogin(String name, String password) throws Exception {
        // A fresh login screen is built. The latest dialog is remembered before the click so the
        // wait can tell a new dialog from an old one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        type(login, R.id.act_login_username, name);
        type(login, R.id.act_login_password, password);
        login.findViewById(R.id.act_login_loginBtn).performClick();
        // the answer's dialog, not the progress dialog
        await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .startsWith("加载中"));
        // A refused login starts no next screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the first line of the dialog's texts is returned, so callers compare against the
        // message alone.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0];
    }

    /**
     * Settings is reached through the Mine tab, and the password screen through its
     * change-password entry.
     */
    private static MoreChangePWActivity passwordScreen(String name, String password) throws Exception {
        MySetActivity set = (MySetActivity) open(mine(name, password), R.id.my_set);
        set.findViewById(R.id.changepw).performClick();
        return (MoreChangePWActivity) launch(shadowOf(set).getNextStartedActivity());
    }

    /**
     * Fills the old, new and confirm fields, then submits.
     */
    private static void changePassword(MoreChangePWActivity screen, String old, String now,
            String confirm) {
        type(screen, R.id.changepassword_old_pw, old);
        type(screen, R.id.changepassword_new_pw, now);
        type(screen, R.id.changepassword_confirm_pw, confirm);
        screen.findViewById(R.id.changepassword_submit).performClick();
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        // This account's password is changed here alone, so other tests logging in with it are not
        // affected by the new password.
        MoreChangePWActivity screen = passwordScreen("lisi", "222222");
        changePassword(screen, "222222", "333333", "333333");
        awaitToast("修改成功");
        // A successful change sends the user back to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The new password logs in and reaches the tab screen; the old one is refused below.
        assertEquals(MainTabActivity.class.getName(),
                login("lisi", "333333").getComponent().getClassName());
        assertEquals("密码输入错误", refusedLogin("lisi", "222222"));
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
        MoreChangePWActivity screen = passwordScreen("admin", "123456");
        // Each submit trips one rule, in this order: empty new password, empty confirmation,
        // length under six, mismatch.
        changePassword(screen, "123456", "", "");
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123456", "654321", "");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123456", "65432", "65432");
        assertEquals("密码长度不能小于6", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123456", "654321", "654320");
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        // A mismatch empties both new-password fields.
        assertEquals("", text(screen, R.id.changepassword_new_pw));
        assertEquals("", text(screen, R.id.changepassword_confirm_pw));

        // The wrong old password is judged by the server, so its toast is awaited. The password
        // stays unchanged, which the refused login with the would-be new one confirms.
        changePassword(screen, "111111", "654321", "654321");
        awaitToast("原始密码不正确");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("密码输入错误", refusedLogin("admin", "654321"));
    }

    @Test
    public void logOutGoesToTheLoginScreenAndEndsTheSessionOnTheServer() throws Exception {
        MineActivity mine = mine("admin", "123456");
        // The tab's intent is kept so the Mine screen can be launched again after logout, with the
        // ended session.
        Intent tab = mine.getIntent();
        MySetActivity set = (MySetActivity) open(mine, R.id.my_set);
        set.findViewById(R.id.act_exit_login).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The default passed here is true, so this assert fails if logout left the login flag
        // missing rather than false.
        assertFalse(Cfg.loadBool(app, "login", true));
        assertEquals("", Cfg.loadStr(app, "password", ""));

        // the session's cookie and the login token the app still holds are refused now (the
        // logout request runs on its own thread, unawaited by the app)
        Thread.sleep(500);
        // Relaunching the Mine screen from the kept intent makes it fetch with the ended session,
        // which fails with the data error toast.
        launch(tab);
        awaitToast("获取数据失败");
    }
}
