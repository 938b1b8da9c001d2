package com.obnenex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obnenex.activity.HomeActivity;
import com.obnenex.activity.ThirdActivity;
import com.obnenex.bean.FavorBean;
import com.obnenex.bean.MoreBean;
import com.obnenex.utils.Cfg;

import oastub.OaServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in OA server on loopback for a test class, and waiting on the app's HTTP callbacks. */
public abstract class AppTestSupport {
    protected static OaServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new OaServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A fresh store for each test (the jobs change it), at the address the address screen stores. */
    @Before
    public void pointAtServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.stop();
        server.start();
        Cfg.saveStr(app, "regUrl", server.getUrl());
    }

    /** Runs the main looper, 50 ms of clock at a time, until done holds (200 rounds, some 20 s at the most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The next activity that activity started, waiting for it. */
    public static Intent awaitStarted(final Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in through the login screen; returns the intent it opens the main tabs with. */
    public static Intent login(String name, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.act_login_password)).setText(password);
        login.findViewById(R.id.act_login_loginBtn).performClick();
        return awaitStarted(login);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The main tabs' screen of that tag ("home", "second", "third", "mine"), as MainTabActivity starts it. */
    public static Intent tab(Intent main, String tag) throws Exception {
        MainTabActivity tabs = (MainTabActivity) launch(main);
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The screen Home's favourite of that path opens (waiting for it) for the user main logged in. */
    public static Activity openFavourite(Intent main, String pathUrl) throws Exception {
        HomeActivity home = (HomeActivity) launch(tab(main, "home"));
        ListFragment favourites = (ListFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_layout);
        await(() -> favourites.getListAdapter() != null && favourites.getListAdapter().getCount() > 0);
        for (int g = 0; g < favourites.getListAdapter().getCount(); g++) {
            View row = favourites.getListAdapter().getView(g, null, favourites.getListView());
            GridView grid = (GridView) row.findViewById(R.id.fav_list_gv);
            for (int a = 0; a < grid.getAdapter().getCount(); a++) {
                if (pathUrl.equals(((FavorBean) grid.getAdapter().getItem(a)).getPath_url())) {
                    while (shadowOf(home).getNextStartedActivity() != null) {
                        continue; // what earlier screens started
                    }
                    grid.performItemClick(null, a, a);
                    return launch(awaitStarted(home));
                }
            }
        }
        throw new AssertionError(pathUrl);
    }

    /** The text of a screen's TextView. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the toast that says text. */
    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The visible texts under view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The first view of type under view (itself included), or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    public static void back(Activity finished, Activity to, ShadowActivity.IntentForResult started) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Opens workbench tile position for the user main logged in, once its right has come. */
    public static Activity tile(Intent main, int position) throws Exception {
        ThirdActivity third = (ThirdActivity) launch(tab(main, "third"));
        GridView tiles = (GridView) third.findViewById(R.id.appStoreGridView);
        await(() -> "1".equals(((MoreBean) tiles.getAdapter().getItem(position)).getRead()));
        tiles.performItemClick(null, position, position);
        return launch(awaitStarted(third));
    }

    /** Taps the confirm button of the app's latest dialog. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
    }

    /** What the server answers at url, read in charset. */
    public static String fetch(String url, String charset) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), charset);
    }

    /** Deletes file, with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** A phone's content provider, as a test double: what a subclass gives, nothing else. */
    public abstract static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone is at latitude, longitude. */
    protected void fix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        Location network = new Location(fix);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(manager).simulateLocation(network);
    }

    /** A phone's geocoder: one place at the point asked about. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市海淀区中关村大街1号");
            address.setFeatureName("中关村大厦");
            address.setLocality("北京市");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
