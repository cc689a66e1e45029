/*
 * Exercises the take-out tab, tab index 1, of MainActivity against the nearby shop that
 * OrderActivityTest.nearShop seeds. Products are read through the item helper and
 * OrderActivityTest's count, text and pick helpers. One test opens the tab with a price range
 * already set through initOrder, then clears it from the price column. The other seeds a shopping
 * car and checks the header, the car badge and a price, then the activities started by a product
 * tap and the two action buttons. Both tests wait with AppRunner.runUntil, because products appear
 * only after the list loads.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivityTest;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The take-out tab of the main screen: shop, products, car badge, detail, car and search. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        OrderActivityTest.nearShop();
    }

    /**
     * Finds a product cell by its visible name. It scans only the GridView's laid-out children and
     * returns the first whose tvName matches exactly. It returns null when the grid is missing or
     * empty or nothing matches, so callers can poll it inside runUntil.
     */
    private static View item(MainActivity a, String name) {
        GridView grid = a.findViewById(R.id.lvOrder);
        // The null check sits in the loop condition, so a layout without lvOrder yields null
        // instead of throwing.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tvName);
            if (t != null && t.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** A product's price range, opened from elsewhere, is kept under the price column: clearing that column clears it. */
    @Test
    public void preselectedPriceFilterIsClearedWithItsColumn() {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The range is set before the tab is shown, so the first load the test waits for already
        // carries the filter.
        a.initOrder("price_range:0-10", 0);
        a.setCurrentTab(1);
        // With the 0-10 range, the seeded shop lists 6 products, and the price column shows that
        // range as its label.
        assertTrue(AppRunner.runUntil(() -> OrderActivityTest.count(a) == 6, 20000));
        assertEquals("10元以下", OrderActivityTest.text(a, R.id.tvPrice));
        // Picking entry 0 of the price column clears it; the count rising from 6 to 14 shows the
        // preselected range went with it.
        OrderActivityTest.pick(a, R.id.llPrice, 0);
        assertTrue(AppRunner.runUntil(() -> OrderActivityTest.count(a) == 14, 20000));
        AppRunner.settle();
    }

    @Test
    public void takeOutTabListsProductsAndOpensDetailCarAndSearch() {
        // The car holds one line of product 8, sku 8001, quantity 3. The badge expected below is
        // "3", the quantity, not "1", the number of lines.
        List<OrderListModel.Order> car = new ArrayList<>();
        OrderListModel.Order water = new OrderListModel().new Order();
        water.product_id = "8";
        water.product_sku_id = "8001";
        water.chooseNum = 3;
        car.add(water);
        PrefController.storageShoppingCar(car);

        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.setCurrentTab(1);
        assertTrue(AppRunner.runUntil(() -> item(a, "红富士苹果") != null, 20000));
        assertEquals(a.getString(R.string.take_out), OrderActivityTest.text(a, R.id.title));
        assertEquals("王府井店", OrderActivityTest.text(a, R.id.tvShopAndTable));
        assertEquals("3", OrderActivityTest.text(a, R.id.tvBuyNum));
        // The apple's amount is shown with two decimals.
        assertEquals("12.80", ((TextView) item(a, "红富士苹果").findViewById(R.id.tvAmount)).getText().toString());

        GridView grid = a.findViewById(R.id.lvOrder);
        View apple = item(a, "红富士苹果");
        // The tap passes the cell's own adapter position. The detail intent carries the apple's
        // Order with product_id "1", not the car's product 8.
        grid.performItemClick(apple, grid.getPositionForView(apple), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((OrderListModel.Order) next.getSerializableExtra("order")).product_id);

        // getNextStartedActivity removes each intent as it returns it, so each assert sees the
        // activity started by the click just before it.
        a.findViewById(R.id.actionRight).performClick();
        assertEquals(OrderCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.actionRight2).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
