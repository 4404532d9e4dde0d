/*
 * Drives the home screen inside MainTabActivity under Robolectric while TestApplication's
 * ForumServer answers the requests; tests edit server.data to change later answers. Helpers pump
 * the main looper until background replies land, fake drags and taps with MotionEvents, and read
 * started intents, dialogs, toasts and permission requests from shadows. Application subclasses
 * seed a signed-in user or closed publishing before MyApplication.onCreate reads them, and
 * CityGeocoder fixes the city that a location resolves to.
 */
package com.zenvavan.forum.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvavan.forum.MainTabActivity;
import com.zenvavan.forum.MyApplication;
import com.zenvavan.forum.R;
import com.zenvavan.forum.TestApplication;
import com.zenvavan.forum.entity.UserDataEntity;
import com.zenvavan.forum.event.RefreshHomeEvent;
import com.zenvavan.forum.event.SearchUrlEvent;
import com.zenvavan.forum.util.ACache;
import com.zenvavan.forum.util.PreferenceHelper;
import com.zenvavan.forum.wedgit.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by start, which each test calls to build a fresh activity.
     */
    MainTabActivity activity;
    HomeFragment fragment;

    /** A user that the rest of the program signed in before the app starts. */
    public static class SignedIn extends TestApplication {
        @Override
        protected void prepare() {
            // Written in prepare, before super.onCreate reads the same user_data_key, so the app
            // starts signed in.
            ACache.get(this).put("user_data_key", new UserDataEntity());
        }
    }

    public static class PublishClosed extends SignedIn {
        @Override
        protected void prepare() {
            super.prepare();
            // Changed before the app's settings request goes out, so the app sees publishing
            // closed: no home publish button and no open type.
            server.data.getAsJsonObject("settings").addProperty("home_page_publish", 0);
            server.data.getAsJsonObject("settings").add("open_publish", new JsonArray());
        }
    }

    /** The device's geocoder: every location lies in {@code city}. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because Robolectric creates the shadow instances, so tests set the city here
         * directly, even between requests.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(null);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /**
     * setup takes the activity through create, start and resume; the fragment is the one that
     * MainTabActivity added to fl_content.
     */
    void start() throws Exception {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        waitFor(() -> entries() > 0);
    }

    void startOnPageTwo() throws Exception {
        start();
        drag(3000);
        // Page one holds 10 entries, and the long drag is expected to load page two, which makes
        // 20.
        waitFor(() -> entries() == 20);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds. Each round sleeps 10 ms of real time for the background request
        // thread and then advances 10 ms of main-looper time for posted callbacks. That allows
        // about ten seconds before the final assert fails.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.call());
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock, which runs delayed messages that fall due, such
        // as carousel ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Subtracts the header and footer rows that the adapter always counts.
     */
    int entries() {
        return fragment.home_recyclerview.getAdapter().getItemCount() - 2;
    }

    /** What the list shows at a position: an entry's title, the footer (-1), or the weather line (0). */
    String shown(int position) {
        RecyclerView.Adapter adapter = fragment.home_recyclerview.getAdapter();
        // Wraps negative positions to the end: with 12 rows, -1 becomes (-1 + 12) % 12 = 11, the
        // footer.
        position = (position + adapter.getItemCount()) % adapter.getItemCount();
        // A fresh holder is bound instead of reading on-screen views, so rows out of view can be
        // read as well.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(fragment.home_recyclerview, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) (position == 0 ? holder.itemView.findViewById(R.id.tv_weather) : holder.itemView)).getText().toString();
    }

    /** The next screen started, past the system's permission requests. */
    String started() {
        Intent intent;
        // Permission requests show up as intents with no component, and skipping them leaves the
        // next real screen. The short class name is relative to the package, for example
        // ".activity.LoginActivity".
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** A finger drags the list up by dy and lets go without a fling. */
    void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        // Each move is {action, ms after down, dy}. The finger starts at y 300 and ends at 300 -
        // dy, so dy 3000 ends at -2700. Holding still for 440 ms before lifting leaves no velocity
        // for a fling.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 10, dy}, {MotionEvent.ACTION_MOVE, 450, dy}, {MotionEvent.ACTION_UP, 500, dy}};
        for (int[] move : moves) {
            fragment.home_recyclerview.dispatchTouchEvent(MotionEvent.obtain(t, t + move[1], move[0], 100, 300 - move[2], 0));
        }
    }

    JsonObject firstEntry() {
        // This is the server's live data, so an edit shows up in the next response.
        return TestApplication.server.data.getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /**
     * Posts the event that the fragment answers by reloading page one.
     */
    void refresh() {
        MyApplication.getBus().post(new RefreshHomeEvent());
    }

    void grantLocation(String city) {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CityGeocoder.city = city;
        // A last known GPS fix lets location succeed, and CityGeocoder then turns that fix into
        // the chosen city.
        shadowOf((LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location("gps"));
    }

    /**
     * Signed out with the server's default settings, the title text shows with no title image, and
     * both search and the publish menu are visible.
     */
    @Test
    public void startShowsTheHomeScreen() throws Exception {
        start();
        assertEquals("论坛", fragment.tv_hometitle.getText().toString());
        assertEquals(View.GONE, fragment.imv_title.getVisibility());
        assertEquals(View.VISIBLE, fragment.imv_search.getVisibility());
        assertEquals(View.VISIBLE, fragment.famHome.getVisibility());
    }

    @Test
    public void homeFeedShowsPageOneAndCachesIt() throws Exception {
        start();
        // One page is 10 entries. The footer still offers more, the carousel has the server's 3
        // slides, and page one is cached.
        assertEquals(10, entries());
        assertEquals("新人报到，请多关照", shown(1));
        assertEquals("正在加载更多…", shown(-1));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_slide)).getAdapter().getCount());
        assertNotNull(ACache.get(activity).getAsObject("home_fragment_cache_key"));
    }

    @Test
    public void loadMoreFollowsTheLastEntryThatIsNotAnAd() throws Exception {
        startOnPageTwo();
        assertEquals("正在加载更多…", shown(-1));
        drag(3000);
        // A third page brings 8 more entries, after which the footer reports the end.
        waitFor(() -> entries() == 28);
        assertEquals("没有更多了", shown(-1));
    }

    @Test
    public void nonZeroRetShowsTheTextAndTheCachedPageOne() throws Exception {
        startOnPageTwo();
        // commit writes synchronously, so the next request sends the expired key and the server
        // answers with a non-zero ret.
        activity.getSharedPreferences("forum_preference", 0).edit().putString("user_key", "expired").commit();
        refresh();
        // The list falls back to the 10 cached entries of page one, and the server's text is
        // toasted.
        waitFor(() -> entries() == 10);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("加载失败，点击重新加载", shown(-1));
    }

    @Test
    public void networkErrorShowsTheCacheAndTheFooterReloads() throws Exception {
        startOnPageTwo();
        TestApplication.server.stop();
        // Set here so that the wait below also proves the failure path stops the refresh spinner.
        fragment.swipeRefreshLayout.setRefreshing(true);
        refresh();
        waitFor(() -> entries() == 10 && !fragment.swipeRefreshLayout.isRefreshing());
        assertEquals("加载失败，点击重新加载", shown(-1));
        TestApplication.server.start(activity.getString(R.string.forum_server));
        firstEntry().addProperty("title", "重新加载");
        // With 10 entries the footer is row 11; scrolling first gives it a view to click.
        fragment.home_recyclerview.scrollToPosition(11);
        idle(10);
        fragment.home_recyclerview.getLayoutManager().findViewByPosition(11).performClick();
        // The click fetched page one again and reset the footer to loading.
        waitFor(() -> shown(1).equals("重新加载"));
        assertEquals("正在加载更多…", shown(-1));
    }

    @Test
    public void doubleTapOnTheTitleAndRefreshEventReloadPageOne() throws Exception {
        start();
        firstEntry().addProperty("title", "双击刷新");
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart fall within the double-tap window, and the fragment must
        // start refreshing at once.
        for (int down : new int[]{0, 100}) {
            fragment.tv_hometitle.dispatchTouchEvent(MotionEvent.obtain(t + down, t + down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            fragment.tv_hometitle.dispatchTouchEvent(MotionEvent.obtain(t + down, t + down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertTrue(fragment.swipeRefreshLayout.isRefreshing());
        waitFor(() -> shown(1).equals("双击刷新") && !fragment.swipeRefreshLayout.isRefreshing());
        firstEntry().addProperty("title", "事件刷新");
        refresh();
        waitFor(() -> shown(1).equals("事件刷新"));
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void weatherLineShowsTheCitysWeatherOrItsFailure() throws Exception {
        grantLocation("北京");
        start();
        waitFor(() -> shown(0).equals("北京 晴 12~25℃"));
        // A city the server has no weather for makes the line show the failure text.
        CityGeocoder.city = "火星";
        refresh();
        waitFor(() -> shown(0).equals("获取天气信息失败，稍后会自动重试"));
        // These last steps only need to throw nothing: a granted permission result, then removing
        // the fragment while work may still be pending.
        fragment.onRequestPermissionsResult(124, new String[1], new int[1]);
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        idle(10);
    }

    @Test
    public void locationFailureOffersTheSettingsDialog() throws Exception {
        // The permission is granted but there is no last known location, so locating fails.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        assertEquals("定位失败，请手动设置城市", shown(0));
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // Confirm closes the dialog and opens the system settings.
        dialog.getConfirmButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        refresh();
        // A refresh locates again, fails again and shows a new dialog; cancel only closes that
        // one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getCancelButton().performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLocationPermissionIsNotAskedAgain() throws Exception {
        start();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // The support library keeps the fragment's own code in the low 16 bits and uses the upper
        // bits to route the answer, hence the mask.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        // -1 is PackageManager.PERMISSION_DENIED.
        fragment.onRequestPermissionsResult(124, new String[1], new int[]{-1});
        idle(10);
        assertEquals("定位失败，请手动设置城市", shown(0));
        assertFalse(PreferenceHelper.getInstance().getLocationPermission());
        firstEntry().addProperty("title", "再次加载");
        refresh();
        waitFor(() -> shown(1).equals("再次加载"));
        // The same request object proves the reload asked for nothing new.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loggedOutAvatarIsTintedAndOpensTheSidePanel() throws Exception {
        start();
        // Signed out, the avatar carries a colour filter, and a click opens the start drawer.
        assertNotNull(fragment.sdv_icon.getColorFilter());
        fragment.sdv_icon.performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawer.computeScroll(); // what each drawn frame does; the host draws none
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void searchIconOpensSearchAndTheEventShowsIt() throws Exception {
        start();
        fragment.imv_search.performClick();
        // started returns the short class name of the next real screen.
        assertEquals(".activity.Forum.ForumSearchActivity", started());
        fragment.imv_search.setVisibility(View.GONE);
        // The event brings the hidden icon back.
        MyApplication.getBus().post(new SearchUrlEvent());
        assertEquals(View.VISIBLE, fragment.imv_search.getVisibility());
    }

    @Test
    public void publishMenuShowsTheCoverAndHidesWhileScrolling() throws Exception {
        start();
        // The cover appears only after a short delay, hence the checks before and after 100 ms.
        fragment.famHome.expand();
        assertEquals(View.GONE, fragment.cover.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, fragment.cover.getVisibility());
        fragment.cover.performClick();
        assertFalse(fragment.famHome.isExpanded());
        assertEquals(View.GONE, fragment.cover.getVisibility());
        // Scrolling the list hides the expand button, and a drag that ends without a fling shows
        // it again.
        fragment.home_recyclerview.scrollBy(0, 50);
        assertEquals(View.GONE, fragment.fabExpandMenuButton.getVisibility());
        drag(100);
        assertEquals(View.VISIBLE, fragment.fabExpandMenuButton.getVisibility());
    }

    @Test
    @Config(application = SignedIn.class)
    public void publishActionsOpenTheirScreensWhenSignedIn() throws Exception {
        start();
        // Signed in, the avatar has no colour filter.
        assertNull(fragment.sdv_icon.getColorFilter());
        fragment.fabForum.performClick();
        assertEquals(".activity.Forum.ForumPublishActivity", started());
        fragment.fabPai.performClick();
        assertEquals(".activity.Pai.PaiPublishActivity", started());
        fragment.fabVideo.performClick();
        // The video action asks for permissions with code 0 in the low 16 bits.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        // Any denied entry (-1) among the three results toasts camera_author_failure and starts
        // nothing. All granted (zeros) opens the recorder.
        fragment.onRequestPermissionsResult(0, new String[3], new int[]{0, 0, -1});
        assertEquals(activity.getString(R.string.camera_author_failure), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        fragment.onRequestPermissionsResult(0, new String[3], new int[3]);
        assertEquals(".activity.video.RecordVideoActivity", started());
    }

    @Test
    public void publishingLoggedOutGoesToLogin() throws Exception {
        start();
        fragment.fabPai.performClick();
        assertEquals(".activity.LoginActivity", started());
        fragment.fabForum.performClick();
        assertEquals(".activity.LoginActivity", started());
    }

    @Test
    @Config(application = PublishClosed.class)
    public void closedPublishingHidesTheMenuAndRefusesToPublish() throws Exception {
        start();
        // The publish menu is hidden. Each click toasts once, which gives two toasts and no
        // started screen.
        assertEquals(View.GONE, fragment.famHome.getVisibility());
        fragment.fabPai.performClick();
        fragment.fabForum.performClick();
        assertEquals("暂未开放发布", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(started());
    }

    @Test
    public void carouselAdvancesWrapsAndWaitsWhileNotReady() throws Exception {
        start();
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.vp_slide);
        // Every 3000 ms the carousel moves on, wrapping from the last of the 3 slides back to 0.
        for (int page : new int[]{1, 2, 0}) {
            idle(3000);
            assertEquals(page, viewPager.getCurrentItem());
        }
        // While the pager is not ready, a tick leaves it where it is. Once it is ready again, it
        // moves within 500 ms.
        fragment.setViewPagerReady(false);
        idle(3000);
        assertEquals(0, viewPager.getCurrentItem());
        fragment.setViewPagerReady(true);
        idle(500);
        assertEquals(1, viewPager.getCurrentItem());
    }
}
