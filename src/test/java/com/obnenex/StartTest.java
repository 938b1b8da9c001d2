/*
 * Drives the app's start-up screens under Robolectric (splash, guide pager, address setting and
 * login) and checks which activity each one starts next and what it stores through Cfg. Each test
 * presets Cfg keys such as "guide", "login", "username", "password" and "regUrl" to choose the
 * splash's path. It then builds an activity and waits either for the intent it starts or for the
 * latest dialog. Login outcomes are read back as dialog text through loginAnswer. The licence test
 * starts extra OaServer instances from edited copies of a seed data file.
 */
package com.obnenex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.obnenex.utils.Cfg;

import oastub.OaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, first-run guide, server address and login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // This test saves no flags first, and the splash's first started intent is expected to be
        // the guide.
        Intent guide = awaitStarted(logo);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = (GuideActivity) launch(guide);
        ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.pager_container);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages checked above.
        pager.setCurrentItem(2);
        await(() -> true);
        // getChildAt(2) relies on the pager holding all three page views as children, in page
        // order.
        Button on = (Button) pager.getChildAt(2).findViewById(R.id.btn_guide_on);
        on.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
        // The click must persist "guide" as true, so a later splash can skip the guide.
        assertTrue(Cfg.loadBool(app, "guide", false));
    }

    @Test
    public void addressScreenSetsTheServer() throws Exception {
        // Clearing the address first means the final assertion passes only if leaving the screen
        // saved the typed URL.
        Cfg.saveStr(app, "regUrl", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.act_login_set).performClick();
        SetAddressActivity set = (SetAddressActivity) launch(shadowOf(login).getNextStartedActivity());
        ((EditText) set.findViewById(R.id.setting_url_address)).setText(server.getUrl());
        // No save button is pressed; the address must be stored on back.
        set.onBackPressed();
        assertEquals(server.getUrl(), Cfg.loadStr(app, "regUrl", ""));
    }

    @Test
    public void autoLoginWithAPasswordChangedSinceGoesToTheLoginScreen() throws Exception {
        Cfg.saveBool(app, "guide", true);
        Cfg.saveBool(app, "login", true);
        Cfg.saveStr(app, "username", "admin");
        // The stored password differs from what the server accepts, so the splash's automatic
        // login is refused.
        Cfg.saveStr(app, "password", "old");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStarted(logo).getComponent().getClassName());
        // The default passed here is true, so a false result proves a false value was written.
        assertFalse(Cfg.loadBool(app, "login", true));
    }

    @Test
    public void splashWithoutNetworkSaysSoAndStays() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline to the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.err_msg_upload)));
        // Staying means no activity was started after the error dialog.
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void loginAddsHttpToAnAddressWithout() throws Exception {
        Cfg.saveStr(app, "regUrl", server.getUrl().substring("http://".length()));
        assertEquals(MainTabActivity.class.getName(), login("zhangsan", "111111").getComponent().getClassName());
        assertEquals(server.getUrl(), Cfg.loadStr(app, "regUrl", ""));
    }

    @Test
    public void loginAnswersEmptyNameWrongPasswordAndUnknownUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // All three calls reuse one activity; loginAnswer dismisses each answer, so the next call
        // waits for a fresh dialog.
        assertEquals("请输入正确账号", loginAnswer(login, "", "123456"));
        assertEquals("密码输入错误", loginAnswer(login, "admin", "nope"));
        assertEquals("该用户不存在", loginAnswer(login, "nobody", "123456"));
        // None of the three refused logins may start an activity.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void loginIsRefusedPastTheLicencesEndOrOverItsUserLimits() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // a store whose company has another licence: its data file in a temporary folder, beside the seed's areas
        Path dir = Files.createTempDirectory("licence");
        // The link makes the temporary folder's "data" entry resolve to the seed's folder, so the
        // edited data.json sits beside it. This needs a file system that allows symbolic links.
        Files.createSymbolicLink(dir.resolve("data"), Paths.get("stubs/server/data").toAbsolutePath());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the text to find in the seed, its replacement, and the expected first
        // line of the refusal. The end date becomes yesterday, formatted without zero padding on
        // month and day.
        String[][] licences = {{"end_date\": \"2099-12-31", "end_date\": \""
                + DateTimeFormatter.ofPattern("yyyy/M/d").format(LocalDate.now().minusDays(1)), "超出时间限制"},
                {"trial_users\": \"6", "trial_users\": \"2", "超出试用用户限制"},
                {"app_users\": \"6", "app_users\": \"0", "超出APP人数限制"}};
        for (String[] licence : licences) {
            // String.replace swaps every occurrence, so the first string must appear verbatim in
            // the seed for the row to change anything.
            Path data = Files.write(dir.resolve("data.json"),
                    seed.replace(licence[0], licence[1]).getBytes(StandardCharsets.UTF_8));
            OaServer other = new OaServer(0, data.toString());
            other.start();
            // The file is deleted right after start so the next row can write its own edit under
            // the same name.
            Files.delete(data);
            Cfg.saveStr(app, "regUrl", other.getUrl());
            // The answer's first line must equal the row's expected message.
            assertEquals(licence[2], loginAnswer(login, "admin", "123456"));
            // the next start of one who logged in before: the splash says so and stays
            Cfg.saveBool(app, "guide", true);
            Cfg.saveBool(app, "login", true);
            Cfg.saveStr(app, "username", "admin");
            Cfg.saveStr(app, "password", "123456");
            LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
            await(() -> ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(licence[2]));
            // Dismissing here leaves no showing licence dialog behind for the next row's
            // loginAnswer.
            ShadowDialog.getLatestDialog().dismiss();
            assertNull(shadowOf(logo).getNextStartedActivity());
            other.stop();
        }
        // The link goes first because Files.delete refuses a non-empty directory. Deleting a link
        // removes only the link, not the seed folder it points to.
        Files.delete(dir.resolve("data"));
        Files.delete(dir);
    }

    /**
     * Types the name and password, clicks the login button, and returns the first line of the
     * answer dialog's text.
     */
    private String loginAnswer(LoginActivity login, String name, String password) throws Exception {
        // Kept so the wait below ignores whichever dialog was already latest, such as the previous
        // call's answer.
        final Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.act_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.act_login_password)).setText(password);
        login.findViewById(R.id.act_login_loginBtn).performClick();
        // the answer's dialog, not the progress dialog
        await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()
                && !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("加载中"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        // Only the text before the first newline is returned, which is the part the callers
        // compare.
        return text.split("\n")[0];
    }

    @Test
    public void loginOpensMainTabsAndNextStartLogsInByItself() throws Exception {
        Intent main = login("admin", "123456");
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // The server is expected to identify admin as uid "1".
        assertEquals("1", main.getStringExtra("uid"));
        assertTrue(Cfg.loadBool(app, "login", false));

        // "login" was set true by the successful login above. With the guide flag also set, the
        // splash logs in by itself and opens the main tabs with the same uid.
        Cfg.saveBool(app, "guide", true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent again = awaitStarted(logo);
        assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1", again.getStringExtra("uid"));
    }
}
