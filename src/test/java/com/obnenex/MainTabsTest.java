/*
 * Robolectric tests that log in before each test, launch the main tab activity from the returned
 * intent, and pull each tab's content intent out of its TabHost so Home, the workbench or Mine can
 * be launched on its own. Most data on these screens (badges, favourites, profile, rights, address
 * book) arrives after launch, so each test waits with await before it asserts. Tests that need
 * another user call login again and overwrite main, so later tab() calls build that user's tabs.
 */
package com.obnenex;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnenex.activity.EmailActivity;
import com.obnenex.activity.HomeActivity;
import com.obnenex.activity.MineActivity;
import com.obnenex.activity.SecondActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.bean.FavorBean;
import com.obnenex.bean.FavorBeanList;
import com.obnenex.bean.MoreBean;
import com.obnenex.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs and what Home, the workbench and Mine show for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestSupport {
    /**
     * Intent returned by the latest login; tab() launches the tabs from it, so replacing it
     * switches every later lookup to the new user.
     */
    private Intent main;

    @Before
    public void logIn() throws Exception {
        // The first test expects every tab intent built from this login to carry uid "1".
        main = login("admin", "123456");
    }

    /**
     * Launches a fresh MainTabActivity on each call and returns the content intent registered
     * under the tag, without switching tabs; the caller launches that intent to get the screen.
     */
    private Intent tab(String tag) throws Exception {
        MainTabActivity tabs = (MainTabActivity) launch(main);
        TabHost host = tabs.getTabHost();
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void mainTabsHoldTheFourScreensAndCacheTheAddressBook() throws Exception {
        // Parallel arrays: tag i must map to screens[i], and both must keep the same length.
        String[] tags = { "home", "second", "third", "mine" };
        Class<?>[] screens = { HomeActivity.class, SecondActivity.class, ThirdActivity.class,
                MineActivity.class };
        for (int i = 0; i < tags.length; i++) {
            Intent tab = tab(tags[i]);
            assertEquals(screens[i].getName(), tab.getComponent().getClassName());
            assertEquals("1", tab.getStringExtra("uid"));
        }
        // The address book is cached in the background after the tabs start, so the key is awaited
        // before its content is checked for a known name.
        await(() -> ACache.get(app).getAsString("addressbook") != null);
        assertTrue(ACache.get(app).getAsString("addressbook").contains("张三"));
        SecondActivity second = (SecondActivity) launch(tab("second"));
        assertTrue(second != null);
    }

    @Test
    public void theWorkbenchTabShowsTheUnreadTotalTheWorkbenchSends() throws Exception {
        // The tab spec is kept rather than only its intent, because the count badge lives on the
        // spec's indicator view, not inside the workbench screen.
        MainTabActivity tabs = (MainTabActivity) launch(main);
        TabHost.TabSpec third = shadowOf(tabs.getTabHost()).getSpecByTag("third");
        // The workbench screen has to be launched before the indicator's badge turns visible; the
        // assertion expects it to show the total of 4.
        launch(shadowOf(third).getContentAsIntent());
        TextView badge = (TextView) shadowOf(third).getIndicatorAsView().findViewById(R.id.number);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void homeListsFavouritesThatOpenTheirScreensAndShowsTheToDoBadge() throws Exception {
        HomeActivity home = (HomeActivity) launch(tab("home"));
        final ListFragment favourites = (ListFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_layout);
        // The favourites fragment fills its adapter later; waiting for at least one group lets the
        // nested loop reach entries instead of finishing with mail still false.
        await(() -> favourites.getListAdapter() != null && favourites.getListAdapter().getCount() > 0);
        TextView badge = (TextView) home.findViewById(R.id.work_count);
        await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().length() > 0);
        assertEquals("4", badge.getText().toString());

        // every entry opens a screen; mail opens the mail box
        boolean mail = false;
        // Each adapter item is a FavorBeanList group rendered as a row holding a GridView of its
        // apps; getView gets no convertView, so a fresh row is built for every group.
        for (int g = 0; g < favourites.getListAdapter().getCount(); g++) {
            List<FavorBean> apps = ((FavorBeanList) favourites.getListAdapter().getItem(g)).getApp();
            View row = favourites.getListAdapter().getView(g, null, favourites.getListView());
            GridView grid = (GridView) row.findViewById(R.id.fav_list_gv);
            for (int a = 0; a < apps.size(); a++) {
                // Click position a indexes the group's app list, so apps.get(a) is the entry that
                // was tapped.
                grid.performItemClick(null, a, a);
                // a form-built app opens once its settings come
                Intent opened = awaitStarted(home);
                if ("email".equals(apps.get(a).getPath_url())) {
                    assertEquals(EmailActivity.class.getName(), opened.getComponent().getClassName());
                    mail = true;
                }
            }
        }
        // Fails unless some group held an entry whose path_url is "email".
        assertTrue(mail);
    }

    @Test
    public void workbenchShowsTilesCountsAndRights() throws Exception {
        ThirdActivity third = (ThirdActivity) launch(tab("third"));
        GridView tiles = (GridView) third.findViewById(R.id.appStoreGridView);
        // For admin the grid holds 12 tiles, and tile 0 opens EmailActivity.
        assertEquals(12, tiles.getAdapter().getCount());
        TextView badge = (TextView) third.findViewById(R.id.topview_message_count);
        await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().length() > 0);
        assertEquals("4", badge.getText().toString());
        assertEquals("示例协同平台", ((TextView) third.findViewById(R.id.title)).getText().toString());
        // No wait before this click: the test relies on tile 0 starting its screen at once, which
        // is read back through getNextStartedActivity.
        tiles.performItemClick(null, 0, 0);
        assertEquals(EmailActivity.class.getName(),
                shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void workbenchShowsTheWeatherOfWhereThePhoneIs() throws Exception {
        // With the StreetGeocoder shadow configured and 39.9, 116.4 passed to fix, the city label
        // must begin with "北京 " and the temperature must end in a degree sign.
        fix(39.9, 116.4);
        ThirdActivity third = (ThirdActivity) launch(tab("third"));
        TextView city = (TextView) third.findViewById(R.id.tv_cityT);
        await(() -> city.getText().toString().startsWith("北京 "));
        assertTrue(((TextView) third.findViewById(R.id.tv_temperature)).getText().toString().endsWith("°"));
    }

    @Test
    public void workbenchRefusesATileWithoutTheRight() throws Exception {
        // Replaces admin's login for this test only; tab() then builds lisi's tabs.
        main = login("lisi", "222222");
        ThirdActivity third = (ThirdActivity) launch(tab("third"));
        GridView tiles = (GridView) third.findViewById(R.id.appStoreGridView);
        // lisi may not open the workflow tile
        await(() -> "0".equals(((MoreBean) tiles.getAdapter().getItem(3)).getRead()));
        tiles.performItemClick(null, 3, 3);
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        // The refusal is only a toast: no activity may start.
        assertTrue(shadowOf(third).getNextStartedActivity() == null);
    }

    @Test
    public void mineShowsTheProfile() throws Exception {
        MineActivity mine = (MineActivity) launch(tab("mine"));
        TextView name = (TextView) mine.findViewById(R.id.fragment_my_username);
        TextView dept = (TextView) mine.findViewById(R.id.my_bumen);
        // The profile fills in later; once the department text contains the expected office, the
        // name and title are read without waiting.
        await(() -> dept.getText().toString().contains("总经理办公室"));
        assertEquals("王建国", name.getText().toString());
        assertEquals("职 务 : 总经理", ((TextView) mine.findViewById(R.id.my_zhiwu)).getText().toString());
    }

    @Test
    public void mineEntriesFollowTheUsersRights() throws Exception {
        main = login("lisi", "222222");
        MineActivity mine = (MineActivity) launch(tab("mine"));
        // the schedule is hers once the rights have come
        await(() -> {
            mine.findViewById(R.id.my_anpai).performClick();
            return shadowOf(mine).getNextStartedActivity() != null;
        });
        // The rights are loaded by now, so the refusal of the plan entry is final: a toast and no
        // started activity.
        mine.findViewById(R.id.my_jihua).performClick();
        assertEquals("暂无权限!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(mine).getNextStartedActivity() == null);
    }
}
