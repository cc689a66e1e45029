/*
 * Opens MainActivity the way a tapped push notification does: MyPushMessageReceiver is called with
 * no current activity, and the intent it starts is built. The tests then check which home fragment
 * the "Theme" preference's "Home" value selects, each tab's title and right action, the scanner
 * start and the update dialog. usedBefore runs the splash first so a community is stored for the
 * take-out tab. tab switches tabs and flushes fragment transactions before looking the fragment
 * up.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.receiver.MyPushMessageReceiver;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.found.FoundFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeOneFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeThreeFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeTwoFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.profile.ProfileFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab host that a clicked push notification opens, its home variants and version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Every test starts from AppRunner.freshStart, so preferences written by one test do not
        // carry into the next.
        AppRunner.freshStart();
    }

    /** The app has run before: the splash has stored the community (the take-out tab needs it). */
    private static void usedBefore() {
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Waits until the splash has stored an area. The splash is then destroyed so it cannot
        // start anything later.
        assertTrue(AppRunner.runUntil(() -> PrefController.getArea() != null, 10000));
        splash.pause().stop().destroy();
    }

    /** Clicks a notification while no screen is open, and opens what the receiver starts. */
    private static ActivityController<MainActivity> openFromPush() {
        Application app = RuntimeEnvironment.getApplication();
        // With no current activity, the click goes down the path that launches the app from the
        // application context.
        BeautyApplication.setCurActivity(null);
        // The payload carries notice type "1".
        new MyPushMessageReceiver().onNotificationClicked(app, "订单", "您的订单已送达", "{\"notice_type_id\":\"1\"}");
        // The start is recorded on the application, not on an activity, because none is open.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment tab(MainActivity main, int index, String tag) {
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setCurrentTab(index);
        // Switching tabs only queues the fragment transaction. Executing it now is what lets
        // findFragmentByTag return the new fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void pushOpensTabsWithHomeOneAndOffersTheNewerVersion() {
        // the installed build is older than the server's version 1
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 0 makes the server's version 1 the newer one, so
        // the update dialog appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        usedBefore();
        ActivityController<MainActivity> controller = openFromPush();
        final MainActivity main = controller.get();

        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("有新的版本可用", text(update.getWindow().getDecorView(), R.id.tvDialogMsg));
        assertEquals("更新", text(update.getWindow().getDecorView(), R.id.btnRight));
        // Tapping the right button accepts the update before the tabs are checked.
        update.findViewById(R.id.btnRight).performClick();

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeOneFragment);
        final ListView rows = (ListView) home.getView().findViewById(R.id.lvHomeOne);
        assertTrue(AppRunner.runUntil(() -> rows.getAdapter().getCount() > 0, 10000));
        // The first row is matched on the end of its title only.
        assertTrue(text(rows.getChildAt(0), R.id.tvTitle).endsWith("草莓上市"));
        assertEquals("首页", text(main.getWindow().getDecorView(), R.id.title));
        main.findViewById(R.id.actionRight).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The take-out tab changes the title to 外卖 and makes the right action open the cart.
        assertTrue(tab(main, 1, "chanpin") instanceof OrderFragment);
        assertEquals("外卖", text(main.getWindow().getDecorView(), R.id.title));
        main.findViewById(R.id.actionRight).performClick();
        assertEquals(OrderCarActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the scan tab opens the scanner; back from it, home is selected again
        tab(main, 2, "scan");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result with this request code.
        assertEquals(49374, scan.requestCode);
        // Resuming after the scanner is what puts the host back on the home tab.
        controller.pause().resume();
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals("home", host.getCurrentTabTag());

        assertTrue(tab(main, 3, "found") instanceof FoundFragment);
        assertEquals("发现", text(main.getWindow().getDecorView(), R.id.title));
        assertTrue(tab(main, 4, "profile") instanceof ProfileFragment);
        assertEquals("我的", text(main.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void homeTwoAndThreeEndTheirBannerThreadWhenDestroyed() {
        for (int type = 2; type <= 3; type++) {
            Class<?> fragment = type == 2 ? HomeTwoFragment.class : HomeThreeFragment.class;
            // Records the fragment's threads that already exist, so that the one created by this
            // opening can be told apart.
            Set<Thread> before = AppRunner.threadsIn(fragment);
            // commit writes synchronously, so the preference is in place before MainActivity reads
            // it.
            PrefController.sharedPref("Theme").edit().putInt("Home", type).commit();
            ActivityController<MainActivity> controller = openFromPush();
            Thread banner = AppRunner.newThreadIn(fragment, before);
            View view = controller.get().getSupportFragmentManager().findFragmentByTag("home").getView();
            // The banner thread is only checked once the regions have loaded.
            assertTrue(AppRunner.runUntil(() -> text(view, R.id.tvOne).equals("外卖点餐"), 10000));
            AppRunner.settle();
            controller.pause().stop().destroy();
            // The thread must end within five seconds of destroy, or the loop fails at that type.
            assertTrue(AppRunner.runUntil(() -> !banner.isAlive(), 5000));
        }
    }

    @Test
    public void homePreferencePicksHomeTwoOrThreeWithTheirRegions() {
        PrefController.sharedPref("Theme").edit().putInt("Home", 2).commit();
        final MainActivity two = openFromPush().get();
        Fragment home = two.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeTwoFragment);
        final View view = home.getView();
        // Waiting on tvOne confirms the regions have loaded before the other labels are read.
        assertTrue(AppRunner.runUntil(() -> text(view, R.id.tvOne).equals("外卖点餐"), 10000));
        // The first five regions of the Home 2 layout, joined into one string.
        assertEquals("预约|红包|红富士苹果|草莓|鲜榨橙汁", text(view, R.id.tvTwo) + "|" + text(view, R.id.tvThree) + "|"
                + text(view, R.id.tvNameOne) + "|" + text(view, R.id.tvNameTwo) + "|" + text(view, R.id.tvNameThree));
        // the installed version is the server's: no update offered
        assertNull(ShadowDialog.getLatestDialog());

        // A second MainActivity is opened from a new push with Home set to 3.
        PrefController.sharedPref("Theme").edit().putInt("Home", 3).commit();
        final MainActivity three = openFromPush().get();
        home = three.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeThreeFragment);
        final View view3 = home.getView();
        // Waits on the eighth label, 扫一扫, before reading the others.
        assertTrue(AppRunner.runUntil(() -> text(view3, R.id.tvEight).equals("扫一扫"), 10000));
        assertEquals("外卖点餐|附近门店|草莓|鲜榨橙汁|牛肉干", text(view3, R.id.tvOne) + "|" + text(view3, R.id.tvFour)
                + "|" + text(view3, R.id.tvNameOne) + "|" + text(view3, R.id.tvNameTwo) + "|"
                + text(view3, R.id.tvNameThree));
    }
}
