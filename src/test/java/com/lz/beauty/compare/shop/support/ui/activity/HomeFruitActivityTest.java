/*
 * Drives the take-out home screen under Robolectric the way a user would. Each test opens it
 * through the splash at a chosen location with openHome, then reads and taps views through helpers
 * that scroll the grid or a list until the wanted row is laid out. AppRunner supplies the starting
 * state, fake locations, sign-in and the waiting loops. Every screen opened is recorded in homes
 * so tearDown can stop it before the next test. Assertions compare visible text, the cart bar
 * flattened into one string by bar, and the intents the screen starts.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.AppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ChooseAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ShopLocationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.SettingActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.torverio.baabd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The take-out home: its data, community picker, filters, cart bar, 结算, taps and drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeFruitActivityTest {

    /**
     * Tests compare the unfiltered grid against this whole array, or against its first ten entries
     * for the offline start, so its order is the order the grid must show.
     */
    private static final String[] ALL = {"红富士苹果", "海南香蕉", "赣南脐橙", "新疆哈密瓜", "泰国山竹", "草莓", "鲜榨橙汁",
            "矿泉水", "原味酸奶", "可乐", "薯片", "坚果礼盒", "牛肉干", "黑巧克力"};

    /** The home screens a test opened, stopped after it as the system would. */
    private static final List<ActivityController<HomeFruitActivity>> homes = new ArrayList<>();

    /**
     * Runs before every test so each one starts from the state AppRunner.freshStart sets up rather
     * than from what the previous test left behind.
     */
    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @After
    public void tearDown() {
        // their banner threads and replies end here, not in the next test (which clears the area)
        for (ActivityController<HomeFruitActivity> home : homes) {
            // Each screen is paused before it is stopped, the order the system itself uses.
            home.pause().stop();
        }
        // The list is static, so without clearing it the next test's tearDown would stop these
        // controllers a second time.
        homes.clear();
        // Lets the work queued by the stops run to its end now.
        AppRunner.settle();
    }

    /** The splash at the given fix, then the home screen it leads to, once the grid is in. */
    private static ActivityController<HomeFruitActivity> openHome(double lat, double lng) {
        // The fix must be set before the splash is built, so that the splash's lookup sees it.
        AppRunner.giveLocation(lat, lng);
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The tap is repeated on every round because the splash may ignore it until its own
        // loading is done. peek leaves the started intent queued for the build below, and the wait
        // is longer than elsewhere.
        assertTrue(AppRunner.runUntil(() -> {
            splash.findViewById(R.id.vEnter).performClick();
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, 15000));
        // Built from the intent the splash really started, so the home screen gets whatever extras
        // the splash put on it.
        ActivityController<HomeFruitActivity> home = Robolectric.buildActivity(HomeFruitActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // Each call removes one entry, so the empty loop drains the queue and stops at the first
        // null.
        while (shadowOf(splash).getNextStartedActivityForResult() != null) {
            // the splash's own start of the home screen
        }
        homes.add(home);
        final GridView grid = (GridView) home.get().findViewById(R.id.gvHome);
        // More than six entries means the first answer has reached the adapter; only then do the
        // helpers below find rows.
        assertTrue(AppRunner.runUntil(() -> grid.getAdapter().getCount() > 6, 10000));
        // as a person would, the test goes on once the screen has finished loading
        AppRunner.settle();
        return home;
    }

    private static void layout() {
        // The main looper is paused in these tests, so a 40 ms idle is what runs pending layout
        // and posted callbacks after a scroll or click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Scrolls the grid through and returns the product names in order. */
    private static List<String> products(HomeFruitActivity home) {
        // Only the visible children exist after each setSelection. Stepping two positions at a
        // time and keying names by absolute position means overlapping windows write the same key
        // twice, not twice into the result. For example, if 0–3 show at p=0 and 2–5 at p=2,
        // positions 2 and 3 are simply overwritten.
        GridView grid = (GridView) home.findViewById(R.id.gvHome);
        TreeMap<Integer, String> names = new TreeMap<Integer, String>();
        // getCount is read on every pass, so if scrolling near the end asks for the next page, the
        // loop goes on over the new rows.
        for (int p = 0; p < grid.getAdapter().getCount(); p += 2) {
            grid.setSelection(p);
            layout();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Children without a title, such as the load-more footer, are skipped.
                if (grid.getChildAt(i).findViewById(R.id.tvTitle) != null) {
                    names.put(grid.getFirstVisiblePosition() + i, text(grid.getChildAt(i), R.id.tvTitle));
                }
            }
        }
        return new ArrayList<String>(names.values());
    }

    /** The grid row of the named product, scrolled into view. */
    private static View row(HomeFruitActivity home, String name) {
        // Same scan as products, but it stops at the first match. The returned view is only valid
        // until the grid scrolls again.
        GridView grid = (GridView) home.findViewById(R.id.gvHome);
        for (int p = 0; p < grid.getAdapter().getCount(); p += 2) {
            grid.setSelection(p);
            layout();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View v = grid.getChildAt(i);
                if (v.findViewById(R.id.tvTitle) != null && name.equals(text(v, R.id.tvTitle))) {
                    return v;
                }
            }
        }
        // Reaching here means no laid-out row had that title at any scroll position.
        throw new AssertionError("no row " + name);
    }

    private static void tap(HomeFruitActivity home, String name, int id) {
        row(home, name).findViewById(id).performClick();
        // Laying out after the click redraws the row counter and the cart bar before a test reads
        // them.
        layout();
    }

    /**
     * The result has four fields: count|total|missing-to-minimum|checkout label. The last field is
     * empty while tvGetOrder is hidden, so with one apple the bar reads "1|12.8|还差￥7.2起送|".
     */
    private static String bar(HomeFruitActivity home) {
        View getOrder = home.findViewById(R.id.tvGetOrder);
        return text(home, R.id.tvCarNum) + "|" + text(home, R.id.tvAmount) + "|" + text(home, R.id.tvDetailContent)
                + "|" + (getOrder.getVisibility() == View.VISIBLE ? text(home, R.id.tvGetOrder) : "");
    }

    private static Class<?> next(HomeFruitActivity home) {
        // Consumes the entry, so a second call looks at the next start or gets null.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the component name back into a class so assertions can compare classes. The
            // checked exception is rethrown unchecked so callers need no throws clause.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void homeShowsCommunityRegionsTipsGridAndCartBar() {
        HomeFruitActivity home = openHome(AppRunner.LAT, AppRunner.LNG).get();
        assertEquals("东单小区", text(home, R.id.title));
        ViewPager banner = (ViewPager) home.findViewById(R.id.bannerPager);
        // The banner adapter is filled after the home screen is set up, so the test waits for its
        // four pages rather than reading them at once.
        assertTrue(AppRunner.runUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4, 10000));
        assertEquals(Arrays.asList("外卖点餐", "水果", "预约", "附近门店"), Arrays.asList(text(home, R.id.tvOne),
                text(home, R.id.tvTwo), text(home, R.id.tvThree), text(home, R.id.tvFour)));
        assertEquals("全天营业，满50元免配送费", text(home, R.id.tvTips));
        assertEquals(View.GONE, home.findViewById(R.id.tvShopClosed).getVisibility());

        // page 1, page 2, then at the bottom an empty page 3: nothing more
        assertTrue(AppRunner.runUntil(() -> products(home).size() == ALL.length, 10000));
        assertEquals(Arrays.asList(ALL), products(home));
        // The "没有更多了" text only appears once the empty third page has come back, hence a second
        // wait after the list is already complete.
        assertTrue(AppRunner.runUntil(() -> products(home).size() == ALL.length
                && text(home, R.id.description).equals("没有更多了"), 10000));

        // the cart bar: count, total and what is missing to the shop's minimum (20.00);
        // 矿泉水 does not count towards the minimum
        assertEquals("0|0.0|还差￥20.0起送|", bar(home));
        tap(home, "红富士苹果", R.id.ivAddToCar);
        // 20.0 − 12.8 = 7.2 still missing.
        assertEquals("1|12.8|还差￥7.2起送|", bar(home));
        tap(home, "矿泉水", R.id.ivAddToCar);
        // 矿泉水 at 2.0 raises the total to 14.8, but the missing amount stays 7.2.
        assertEquals("2|14.8|还差￥7.2起送|", bar(home));
        tap(home, "红富士苹果", R.id.ivAddToCar);
        // Two apples make 25.6, which reaches the 20.00 minimum. The missing text empties and 去结算
        // appears, while the total of 27.6 still includes the water.
        assertEquals("3|27.6||去结算", bar(home));
        assertEquals("2", text(row(home, "红富士苹果"), R.id.tvAddNum));
        tap(home, "红富士苹果", R.id.ivRemoveToCar);
        tap(home, "矿泉水", R.id.ivRemoveToCar);
        assertEquals("1|12.8|还差￥7.2起送|", bar(home));
        // At a count of zero the row hides its minus button.
        assertEquals(View.GONE, row(home, "矿泉水").findViewById(R.id.ivRemoveToCar).getVisibility());
    }

    @Test
    public void nextStartShowsCachedDataAndKeepsTheCart() {
        HomeFruitActivity first = openHome(AppRunner.LAT, AppRunner.LNG).get();
        tap(first, "红富士苹果", R.id.ivAddToCar);
        tap(first, "红富士苹果", R.id.ivAddToCar);

        // started again without network: everything shown comes from what the first start kept
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen behave as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built directly with a plain intent, bypassing the splash, so nothing here can come from
        // a fresh location lookup.
        ActivityController<HomeFruitActivity> again = Robolectric.buildActivity(HomeFruitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeFruitActivity.class)).setup();
        homes.add(again);
        HomeFruitActivity home = again.get();
        assertEquals("东单小区", text(home, R.id.title));
        assertEquals("外卖点餐", text(home, R.id.tvOne));
        assertEquals(4, ((ViewPager) home.findViewById(R.id.bannerPager)).getAdapter().getCount());
        assertEquals("全天营业，满50元免配送费", text(home, R.id.tvTips));
        // Offline, only the first ten names are expected.
        assertEquals(Arrays.asList(ALL).subList(0, 10), products(home));
        // The cart survived the restart: 2 × 12.8 = 25.6 meets the 20.00 minimum, so 去结算 shows.
        assertEquals("2|25.6||去结算", bar(home));
        assertEquals("2", text(row(home, "红富士苹果"), R.id.tvAddNum));
    }

    @Test
    public void switchingCommunityFollowsItsShopAndEachShopKeepsItsCart() {
        HomeFruitActivity home = openHome(AppRunner.LAT, AppRunner.LNG).get();
        tap(home, "红富士苹果", R.id.ivAddToCar);

        pick(home, "西单花园");
        assertEquals("西单花园", text(home, R.id.title));
        // Picking a community also closes the dropdown.
        assertEquals(View.GONE, home.findViewById(R.id.llSpinner).getVisibility());
        assertEquals("2", PrefController.getArea().getDefaultArea().shop_id);
        // The global response is stored per shop id, so this waits until shop "2"'s has arrived.
        assertTrue(AppRunner.runUntil(() -> Utils.globalDBManager.getGlobalResponse("2") != null, 10000));
        assertTrue(AppRunner.runUntil(() -> products(home).size() == ALL.length, 10000));
        // The new shop's cart starts empty even though the apple is still in the first shop's
        // cart.
        assertTrue(bar(home).startsWith("0|0.0|"));
        assertEquals(View.GONE, row(home, "红富士苹果").findViewById(R.id.tvAddNum).getVisibility());

        pick(home, "东单小区");
        assertEquals("东单小区", text(home, R.id.title));
        // Back at the first shop, its own cart of one apple (12.8, 7.2 missing) is shown again.
        assertEquals("1|12.8|还差￥7.2起送|", bar(home));
    }

    @Test
    public void pickAfterAnotherScreenStoredTheCommunitiesLoadsThePickedShop() {
        HomeFruitActivity home = openHome(AppRunner.LAT, AppRunner.LNG).get();
        // Kept by reference; the wait below compares identity, so it passes once any new area
        // object has been stored.
        Object stored = PrefController.getArea();
        // Another screen storing its own community list is what sets up the case this test covers.
        Robolectric.buildActivity(ChooseAddressActivity.class).setup();
        assertTrue(AppRunner.runUntil(() -> PrefController.getArea() != stored, 10000));
        AppRunner.settle();

        pick(home, "西单花园");
        // Both of shop "2"'s responses must arrive for the pick to count as loaded.
        assertTrue(AppRunner.runUntil(() -> Utils.orderDBManager.getOrderResponse("2") != null
                && Utils.globalDBManager.getGlobalResponse("2") != null, 10000));
        assertEquals("西单花园", PrefController.getArea().getDefaultArea().name);
    }

    @Test
    public void checkoutFoundBelowTheMinimumTellsSoAndSendsNothingLater() {
        ActivityController<HomeFruitActivity> controller = openHome(AppRunner.LAT, AppRunner.LNG);
        HomeFruitActivity home = controller.get();
        tap(home, "红富士苹果", R.id.ivAddToCar);
        tap(home, "红富士苹果", R.id.ivAddToCar);
        // 结算 tapped near 西单花园, whose shop starts delivery at 30.00
        AppRunner.giveLocation(39.907, 116.374);
        home.findViewById(R.id.tvGetOrder).performClick();
        // At 西单花园 the minimum is 30.00, so 30.00 − 25.6 = 4.4 is missing and the bar loses 去结算.
        assertTrue(AppRunner.runUntil(() -> bar(home).equals("2|25.6|还差￥4.4起送|"), 10000));
        assertEquals("商家起送价格有变", ShadowToast.getTextOfLatestToast());

        // back home the cart is enough again: the bar offers 结算, nothing is started unasked
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        // Pause and resume make the screen re-check its community and minimum at the restored
        // location.
        controller.pause().resume();
        assertTrue(AppRunner.runUntil(() -> bar(home).equals("2|25.6||去结算"), 10000));
        AppRunner.settle();
        // The earlier 结算 tap must not turn into a start once the minimum is met again.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void pick(HomeFruitActivity home, String community) {
        // The centre title opens the community dropdown.
        home.findViewById(R.id.actionCenter).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSpinner).getVisibility());
        ListView areas = (ListView) home.findViewById(R.id.lvArea);
        layout();
        // Five communities are expected in the list.
        assertEquals(5, areas.getAdapter().getCount());
        // Only laid-out children are searched, so the wanted community must be visible without
        // scrolling the list.
        for (int i = 0; i < areas.getChildCount(); i++) {
            if (community.equals(text(areas.getChildAt(i), R.id.tvShopName))) {
                areas.getChildAt(i).performClick();
                // The pick starts loading the new shop; settling lets it finish before the caller
                // reads the screen.
                AppRunner.settle();
                return;
            }
        }
        throw new AssertionError("no community " + community);
    }

    @Test
    public void filterBarNarrowsTheGridAndPullToRefreshGoesBackToAll() {
        HomeFruitActivity home = openHome(AppRunner.LAT, AppRunner.LNG).get();
        filter(home, R.id.llType, "饮品");
        assertEquals("饮品", text(home, R.id.tvType));
        // The 饮品 type keeps the four drinks in their unfiltered order.
        assertTrue(AppRunner.runUntil(() -> products(home).equals(Arrays.asList("鲜榨橙汁", "矿泉水", "原味酸奶", "可乐")), 10000));
        filter(home, R.id.llSynthetism, "价格从低到高");
        // The sort applies on top of the type, reordering the same four by price.
        assertTrue(AppRunner.runUntil(() -> products(home).equals(Arrays.asList("矿泉水", "可乐", "原味酸奶", "鲜榨橙汁")), 10000));
        filter(home, R.id.llPrice, "10元以下");
        assertEquals("10元以下", text(home, R.id.tvPrice));
        // The price band applies on top of both and removes 鲜榨橙汁, keeping the ascending order.
        assertTrue(AppRunner.runUntil(() -> products(home).equals(Arrays.asList("矿泉水", "可乐", "原味酸奶")), 10000));

        // pull the grid down: labels and filters reset, all products again
        GridView grid = (GridView) home.findViewById(R.id.gvHome);
        // The grid is at its top first, since the pull gesture below starts from there.
        grid.setSelection(0);
        layout();
        AppRunner.settle();
        View refresh = home.findViewById(R.id.rvRefresh);
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 300};
        // A down at y=10, moves to 40 and 300, then up: a 290-pixel drag whose timestamps run 10
        // ms apart.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
        // the grid is read once the refresh has finished, as a person would (a scroll before asks for page 2)
        AppRunner.settle();
        assertTrue(AppRunner.runUntil(() -> products(home).size() == ALL.length, 10000));
        // The filter labels go back to their defaults along with the list.
        assertEquals("全部|综合|价格", text(home, R.id.tvType) + "|" + text(home, R.id.tvSynthetism) + "|"
                + text(home, R.id.tvPrice));
    }

    private static void filter(HomeFruitActivity home, int bar, String choice) {
        // The bar id chooses which filter list opens in the shared llFilterList panel.
        home.findViewById(bar).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFilterList).getVisibility());
        ListView items = (ListView) home.findViewById(R.id.lvFilteritems);
        layout();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (choice.equals(text(items.getChildAt(i), R.id.tvFilterText))) {
                // Passes the position as the id too. The panel must close as soon as a choice is
                // made.
                items.performItemClick(items.getChildAt(i), i, i);
                assertEquals(View.GONE, home.findViewById(R.id.llFilterList).getVisibility());
                AppRunner.settle();
                return;
            }
        }
        // Reached when the wanted text is not among the laid-out filter rows.
        throw new AssertionError("no filter " + choice);
    }

    @Test
    public void checkoutAsksForLoginThenOpensConfirmOrderWithTheServersOrder() throws Exception {
        ActivityController<HomeFruitActivity> controller = openHome(AppRunner.LAT, AppRunner.LNG);
        HomeFruitActivity home = controller.get();
        tap(home, "红富士苹果", R.id.ivAddToCar);
        tap(home, "海南香蕉", R.id.ivAddToCar);
        home.findViewById(R.id.tvGetOrder).performClick();
        // Not signed in, 结算 starts login for a result.
        assertTrue(AppRunner.runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 10000));
        assertEquals(11011, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // next consumes the same start from the plain queue, and the following check shows nothing
        // else was started.
        assertEquals(LoginActivity.class, next(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        AppRunner.signIn();
        controller.pause().resume();
        // After sign-in and a resume, the button is waited on until it becomes enabled before
        // being tapped.
        assertTrue(AppRunner.runUntil(() -> home.findViewById(R.id.tvGetOrder).isEnabled(), 10000));
        home.findViewById(R.id.tvGetOrder).performClick();
        Intent confirm = AppRunner.started(home, ConfirmOrderActivity.class);
        // The intent carries the order id that the server answer stored under "Waimai".
        assertEquals(PrefController.loadParam("Waimai", "order_id"), confirm.getStringExtra("order_id"));
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        assertTrue(AppRunner.runUntil(() -> text(order, R.id.tvGetOrderNumber).equals("2"), 10000));
        // The amount field is compared exactly as the confirm screen renders it.
        assertEquals("26.", text(order, R.id.tvAmout));
    }

    @Test
    public void closedShopShowsItsNoticeOrRestsAsItsConfigSays() throws Exception {
        // 建外SOHO's shop takes orders while closed: 结算 shows the close notice first
        AppRunner.signIn();
        HomeFruitActivity home = openHome(39.904, 116.459).get();
        assertEquals("建外SOHO", text(home, R.id.title));
        // Read from the screen, not assumed, so the test holds whether or not the shop is closed
        // at the time it runs.
        boolean closed = home.findViewById(R.id.tvShopClosed).getVisibility() == View.VISIBLE;
        tap(home, "红富士苹果", R.id.ivAddToCar);
        tap(home, "红富士苹果", R.id.ivAddToCar);
        assertEquals("2|25.6||去结算", bar(home));
        home.findViewById(R.id.tvGetOrder).performClick();
        if (closed) {
            assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("本店已打烊，可预订明日配送", text(notice.getWindow().getDecorView(), R.id.tvDialogMsg));
            // While the notice is up, nothing has been started yet.
            assertNull(shadowOf(home).peekNextStartedActivity());
            notice.findViewById(R.id.btnIKnow).performClick();
        }
        // Open or closed, after the notice is dismissed 结算 leads to the confirm screen.
        AppRunner.started(home, ConfirmOrderActivity.class);

        // 西单花园's shop takes no orders while closed: the bar says 商家休息 and cannot be tapped
        HomeFruitActivity xidan = openHome(39.907, 116.374).get();
        assertEquals("西单花园", text(xidan, R.id.title));
        // Read from the screen again, this time for the second shop.
        closed = xidan.findViewById(R.id.tvShopClosed).getVisibility() == View.VISIBLE;
        for (int i = 0; i < 3; i++) {
            tap(xidan, "红富士苹果", R.id.ivAddToCar);
        }
        // 3 × 12.8 = 38.4.
        assertEquals("3|38.4||" + (closed ? "商家休息" : "去结算"), bar(xidan));
        // When closed, the label changes and the button is also disabled.
        assertEquals(!closed, xidan.findViewById(R.id.tvGetOrder).isEnabled());
    }

    @Test
    public void bannerMenusAndSearchOpenTheirPages() {
        HomeFruitActivity home = openHome(AppRunner.LAT, AppRunner.LNG).get();
        ViewPager banner = (ViewPager) home.findViewById(R.id.bannerPager);
        assertTrue(AppRunner.runUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4, 10000));

        // The first banner page opens the product detail for take-out with product "6".
        bannerPage(banner, 0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class, classOf(detail));
        assertEquals("6", ((OrderListModel.Order) detail.getSerializableExtra("order")).product_id);
        assertTrue(detail.getBooleanExtra("isWaimai", false));

        // The fourth page opens a link in the browser, not an app screen.
        bannerPage(banner, 3).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.shop.example/10013/mobile-site/app/prepare_download", web.getDataString());

        home.findViewById(R.id.llMenuTwo).performClick();
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class, classOf(order));
        // The second menu opens the order list filtered to category 1.
        assertEquals("category_id:1", order.getStringExtra("entityId"));
        home.findViewById(R.id.llMenuThree).performClick();
        assertEquals(AppointmentActivity.class, next(home));
        home.findViewById(R.id.llMenuFour).performClick();
        assertEquals(ShopLocationActivity.class, next(home));

        // The right action in the title bar opens search.
        home.findViewById(R.id.actionRight).performClick();
        assertEquals(SearchActivity.class, next(home));
    }

    private static View bannerPage(ViewPager banner, int position) {
        // Jumping without animation means the page is attached by the following layout.
        banner.setCurrentItem(position, false);
        layout();
        // instantiateItem hands back a page view. Matching on its tag finds the child the pager
        // really holds for that position, whichever view object instantiateItem returned.
        Object image = ((View) banner.getAdapter().instantiateItem(banner, position)).getTag();
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (image.equals(banner.getChildAt(i).getTag())) {
                return banner.getChildAt(i);
            }
        }
        // No attached child carried that page's tag.
        throw new AssertionError("no banner page " + position);
    }

    @Test
    public void drawerShowsAccountRowAndOpensEachFeature() throws Exception {
        ActivityController<HomeFruitActivity> controller = openHome(AppRunner.LAT, AppRunner.LNG);
        HomeFruitActivity home = controller.get();
        home.findViewById(R.id.actionLeft).performClick();
        // The left action opens the drawer.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llProfile).getVisibility());
        // Signed out, the account row shows 请登录 and leads to login.
        assertEquals("请登录", text(home, R.id.tvName));
        home.findViewById(R.id.llAccount).performClick();
        assertEquals(LoginActivity.class, next(home));

        ListView features = (ListView) home.findViewById(R.id.lvProfile);
        // Thirteen entries once the list is filled; the count is waited on because it fills after
        // the drawer opens.
        assertTrue(AppRunner.runUntil(() -> features.getAdapter().getCount() == 13, 10000));
        // the list is taller than the drawer: scrolled to its footer and back, rows stay rows
        for (int p = 12; p >= 0; p--) {
            features.setSelection(p);
            layout();
        }
        feature(features, "我的红包");
        assertEquals(RedEnvelopeActivity.class, next(home));
        feature(features, "设置");
        // Settings is started for a result with the same request code that login uses.
        ShadowActivity.IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class, classOf(setting.intent));
        assertEquals(11011, setting.requestCode);

        AppRunner.signIn();
        controller.pause().resume();
        // After sign-in and a resume, the account row shows the stored nickname and opens personal
        // details.
        assertEquals(PrefController.getAccount().getNickname(), text(home, R.id.tvName));
        home.findViewById(R.id.llAccount).performClick();
        assertEquals(PersonalDetailActivity.class, next(home));
        home.findViewById(R.id.llHideProfile).performClick();
        // llHideProfile closes the drawer.
        assertEquals(View.GONE, home.findViewById(R.id.llProfile).getVisibility());
    }

    @Test
    public void awayFromEveryCommunityTheChosenOneStays() {
        ActivityController<HomeFruitActivity> controller = openHome(AppRunner.LAT, AppRunner.LNG);
        HomeFruitActivity home = controller.get();
        // far from every community: the nearby list comes back empty, the config is the nearest shop's
        AppRunner.giveLocation(31.2304, 121.4737);
        controller.pause().resume();
        // The tips text switching to the opening-hours text shows that the new location's answer
        // has been applied.
        assertTrue(AppRunner.runUntil(() -> text(home, R.id.tvTips).equals("营业时间09:00-21:00"), 10000));
        AppRunner.settle();
        tap(home, "红富士苹果", R.id.ivAddToCar);
        // Only count and total are compared, since the missing-amount part depends on which
        // minimum now applies.
        assertEquals("1|12.8", bar(home).substring(0, 6));
        // Both the stored area and the title keep 东单小区 although the location moved.
        assertEquals("东单小区", PrefController.getArea().getDefaultArea().name);
        assertEquals("东单小区", text(home, R.id.title));
    }

    private static void feature(ListView features, String name) {
        for (int p = 0; p < features.getAdapter().getCount(); p++) {
            // Scrolls one position at a time so every row, footer included, is laid out at some
            // point.
            features.setSelection(p);
            layout();
            for (int i = 0; i < features.getChildCount(); i++) {
                View v = features.getChildAt(i);
                if (v.findViewById(R.id.tvProfileItemName) != null && name.equals(text(v, R.id.tvProfileItemName))) {
                    // The click position is absolute (first visible + child index), which the
                    // list's item listener uses to pick the feature.
                    features.performItemClick(v, features.getFirstVisiblePosition() + i, 0);
                    return;
                }
            }
        }
        // No laid-out row had that feature name at any scroll position.
        throw new AssertionError("no feature " + name);
    }
}
