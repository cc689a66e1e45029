/*
 * Exercises OrderActivity, the takeaway product grid, against the backend. It covers the shop
 * header, category and price filters, sort order, paging, pull-to-refresh, and adding to the cart
 * until checkout is allowed. setUp runs the splash via nearShop, so the nearest community and its
 * shop's config are stored before any grid opens. The static helpers open the screen, read tiles,
 * drive filter popups and count products, and other order tests share them. Checks on
 * server-loaded content wait with AppRunner.runUntil, since pages arrive asynchronously.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product grid (page "5-3-1"): shop header, filters, paging, +/− into the car, 结算. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        nearShop();
    }

    /** The splash as the app runs it: nearest community and its shop's config stored. */
    public static void nearShop() {
        // The fix is given before the splash starts, so the splash picks the community nearest
        // that point.
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The wait ends only once both the area and its default shop's config are stored, the
        // config being looked up by that shop's id.
        assertTrue(AppRunner.runUntil(() -> PrefController.getArea() != null
                && Utils.globalDBManager.getGlobalResponse(PrefController.getArea().getDefaultArea().shop_id) != null, 10000));
    }

    static OrderActivity open(String entityId) {
        // isWaimai selects takeaway mode. entityId, a field:value filter, is added only when one
        // is given.
        Intent intent = new Intent().putExtra("isWaimai", true);
        if (entityId != null) {
            intent.putExtra("entityId", entityId);
        }
        return Robolectric.buildActivity(OrderActivity.class, intent.setClassName(
                "com.torverio.baabd", OrderActivity.class.getName())).setup().get();
    }

    /**
     * Collects the titles of the tiles currently laid out in the grid. Children without tvTitle
     * are skipped, so only products on screen are listed.
     */
    static List<String> titles(OrderActivity a) {
        GridViewWithHeaderAndFooter grid = a.findViewById(R.id.lvOrder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tvTitle);
            if (t != null) {
                names.add(t.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first laid-out tile with that title, or null when none is on screen, in which
     * case callers fail on the null.
     */
    static View tile(OrderActivity a, String name) {
        GridViewWithHeaderAndFooter grid = a.findViewById(R.id.lvOrder);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tvTitle);
            if (t != null && t.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends a press, two moves and a release at one x, dragging from y 10 to 600 in 10 ms steps.
     * The refresh view takes this as a pull.
     */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /** The default community moved to one of shop 2, whose config the splash did not store. */
    static void shopWithoutConfig() throws Exception {
        // Stores the near area, then moves its default to a community whose shop_id is 2; if
        // several match, the last one wins. Only the area is stored again, so shop 2 stays without
        // a config.
        AreaModel area = OrderRun.nearArea();
        for (AreaModel.AreaInfo community : area.getAddObj()) {
            if (community.shop_id.equals("2")) {
                area.setDefault(community);
            }
        }
        PrefController.storageArea(area);
    }

    /** Picks the row at pos of the filter popup that the column opened. */
    public static void pick(android.app.Activity a, int column, int pos) {
        a.findViewById(column).performClick();
        // The popup is taken as the application's latest popup window, so the column click must
        // have shown it synchronously.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getContentView().findViewById(R.id.lvSpiner);
        // A null view is passed because only the position matters here. Row 0 is the column's
        // no-filter row, as the price resets below show.
        rows.performItemClick(null, pos, pos);
    }

    /** Products in the grid (the grid wraps the app's adapter with its header and footer cells). */
    public static int count(android.app.Activity a) throws Exception {
        ListAdapter cells = ((GridViewWithHeaderAndFooter) a.findViewById(R.id.lvOrder)).getAdapter();
        // Reflection reads the wrapper's adapter field, so header and footer cells are not
        // counted. A wrapper without that field throws NoSuchFieldException.
        java.lang.reflect.Field inner = cells.getClass().getDeclaredField("adapter");
        inner.setAccessible(true);
        return ((ListAdapter) inner.get(cells)).getCount();
    }

    @Test
    public void browseFilteredListAddToCarAndCheckOut() throws Exception {
        final OrderActivity a = open("category_id:1");
        assertTrue(AppRunner.runUntil(() -> titles(a).contains("红富士苹果"), 10000));
        assertEquals("王府井店", text(a, R.id.tvShopAndTable));
        assertEquals("水果", text(a, R.id.tvType));
        assertTrue(!titles(a).contains("可乐"));

        tile(a, "红富士苹果").findViewById(R.id.ivAddToCar).performClick();
        AppRunner.run(100);
        assertEquals("1", text(a, R.id.tvCarNum));
        // One apple costs 12.8 and the hint says 7.2 is still missing, so the delivery minimum is
        // 20 and checkout stays hidden.
        assertEquals("12.8", ((TextView) a.findViewById(R.id.llOrderCar).findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("还差￥7.2起送", text(a, R.id.tvDetailContent));
        assertEquals(View.GONE, a.findViewById(R.id.tvGetOrder).getVisibility());
        assertEquals("1", ((TextView) tile(a, "红富士苹果").findViewById(R.id.tvAddNum)).getText().toString());

        // Three adds and one remove leave 2 apples worth 25.6, above the 20 minimum, so the hint
        // empties and checkout appears.
        tile(a, "红富士苹果").findViewById(R.id.ivAddToCar).performClick();
        tile(a, "红富士苹果").findViewById(R.id.ivAddToCar).performClick();
        tile(a, "红富士苹果").findViewById(R.id.ivRemoveToCar).performClick();
        AppRunner.run(100);
        assertEquals("2", text(a, R.id.tvCarNum));
        assertEquals("", text(a, R.id.tvDetailContent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvGetOrder).getVisibility());
        assertEquals(a.getString(R.string.jiesuan), text(a, R.id.tvGetOrder));

        // Checkout creates an order for an account, so the test signs in before clicking it.
        AppRunner.signIn();
        a.findViewById(R.id.tvGetOrder).performClick();
        Intent next = AppRunner.started(a, ConfirmOrderActivity.class);
        assertNotNull(next.getStringExtra("order_id"));
        final ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        // The confirm screen's count text holds the 2 items checked out.
        assertTrue(AppRunner.runUntil(() -> text(confirm, R.id.tvGetOrderNumber).contains("2"), 10000));

        // a tile opens its detail screen; a flash-sale tile the sale screen
        GridViewWithHeaderAndFooter grid = a.findViewById(R.id.lvOrder);
        View apple = tile(a, "红富士苹果");
        // The grid position counts header cells, hence getPositionForView rather than a tile
        // index.
        grid.performItemClick(apple, grid.getPositionForView(apple), 0);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((OrderListModel.Order) next.getSerializableExtra("order")).product_id);
        View melon = tile(a, "新疆哈密瓜");
        grid.performItemClick(melon, grid.getPositionForView(melon), 0);
        assertEquals(SaleDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersPagingAndRefresh() throws Exception {
        final OrderActivity a = open(null);
        // 14 products: page 2 is asked for at once, as page 1 leaves room on the screen
        assertTrue(AppRunner.runUntil(() -> count(a) == 14, 20000));

        // Sort row 3 orders by price from low to high, which puts the cheapest product first.
        pick(a, R.id.llSynthetism, 3);
        assertEquals("价格从低到高", text(a, R.id.tvSynthetism));
        // (each step waits for both pages: the app does not tell a late page of the last filter from a new one)
        assertTrue(AppRunner.runUntil(() -> count(a) == 14 && titles(a).get(0).equals("矿泉水"), 20000));

        pick(a, R.id.llPrice, 3);
        assertEquals("30元以上", text(a, R.id.tvPrice));
        // Above 30 only two products remain, and the have_none footer shows that no further page
        // follows.
        assertTrue(AppRunner.runUntil(() -> count(a) == 2 && titles(a).get(0).equals("泰国山竹")
                && text(a, R.id.description).equals(a.getString(R.string.have_none)), 20000));

        pick(a, R.id.llPrice, 0);
        assertEquals("价格", text(a, R.id.tvPrice));
        assertTrue(AppRunner.runUntil(() -> count(a) == 14, 20000));

        pull(a.findViewById(R.id.rvRefresh));
        // The header switches to its refreshing text at once, and back to its idle text when the
        // reload ends.
        assertEquals("正在刷新…", text(a, R.id.tvRefreshState));
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvRefreshState).equals("下拉可以刷新"), 20000));
        assertTrue(AppRunner.runUntil(() -> count(a) == 14 && titles(a).get(0).equals("矿泉水"), 20000));
    }

    /** Before the shop's config has arrived the screen opens. */
    @Test
    public void opensBeforeTheShopsConfigIsStored() throws Exception {
        shopWithoutConfig();
        OrderActivity a = open(null);
        // The title shows the take-out label even though the shop's config was never stored.
        assertEquals(a.getString(R.string.take_out), text(a, R.id.title));
        AppRunner.settle(); // its replies don't reach the next test
    }

    /** Back from a product's page, the reloaded list shows each product once. */
    @Test
    public void returningToTheListShowsEachProductOnce() throws Exception {
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class, new Intent()
                .putExtra("isWaimai", true).setClassName("com.torverio.baabd", OrderActivity.class.getName())).setup();
        assertTrue(AppRunner.runUntil(() -> count(c.get()) == 14, 20000));
        // Leaving and returning through stop and restart reloads the list. After settle the count
        // must still be 14, not a doubled list.
        c.pause().stop().restart().start().resume();
        AppRunner.settle();
        assertEquals(14, count(c.get()));
    }

    /** An entry's filter is kept under its own column: clearing that column clears it. */
    @Test
    public void preselectedPriceFilterIsClearedWithItsColumn() throws Exception {
        // The entry filter price_range:0-10 preselects the lowest price range, leaving 6 products
        // and no apple.
        final OrderActivity a = open("price_range:0-10");
        assertTrue(AppRunner.runUntil(() -> count(a) == 6, 20000));
        assertEquals("10元以下", text(a, R.id.tvPrice));
        assertTrue(!titles(a).contains("红富士苹果"));

        // Clearing the price column must drop the entry filter too, bringing back all 14 products.
        pick(a, R.id.llPrice, 0);
        assertEquals("价格", text(a, R.id.tvPrice));
        assertTrue(AppRunner.runUntil(() -> count(a) == 14, 10000));
    }
}
