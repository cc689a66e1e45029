/*
 * Drives the cart screen through Robolectric. Each test writes a cart into preferences with car,
 * opens OrderCarActivity and waits for the rows that the server refresh fills in. It then clicks
 * checkboxes, plus, minus and delete, and reads the bar. row, text and bar read only the views on
 * screen, so every number checked is one the user would see. Totals are the per-item price times
 * the count, over checked rows only, and the water is left out of the 20.0 minimum, as the bar's
 * shortfall text shows. settle clicks checkout and waits for the next screen: the bill when signed
 * in, the login screen when not.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car: items refreshed from the server, check / count / delete, totals and the minimum, checkout. */
@RunWith(RobolectricTestRunner.class)
public class OrderCarActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        OrderActivityTest.nearShop();
    }

    /** Car entries as the product grid's + leaves them: product, SKU and count (details come from cart/items). */
    private static void car(String... productSkuCount) {
        // Each argument is "product:sku:count", for example "1:1001:2" for two of SKU 1001 of
        // product 1. A missing part throws ArrayIndexOutOfBoundsException, and a non-numeric count
        // throws NumberFormatException.
        List<OrderListModel.Order> car = new ArrayList<>();
        for (String e : productSkuCount) {
            String[] p = e.split(":");
            // Order is an inner class, so each entry has to be created from an OrderListModel
            // instance.
            OrderListModel.Order o = new OrderListModel().new Order();
            o.product_id = p[0];
            o.product_sku_id = p[1];
            // The default SKU is the same SKU, so the entry names one SKU throughout.
            o.default_product_sku_id = p[1];
            o.chooseNum = Integer.parseInt(p[2]);
            // Price and sold-out are set only so the stored entry is complete. The screen shows
            // the server's values: two apples later read 25.6, not 2.00.
            o.app_price = "1.00";
            o.sold_out = "false";
            car.add(o);
        }
        // The list is stored as the whole car, which OrderCarActivity reads when opened, so this
        // must run before open.
        PrefController.storageShoppingCar(car);
    }

    private static OrderCarActivity open() {
        // setup runs create through visible, so the list can lay out rows once the refresh
        // replies.
        return Robolectric.buildActivity(OrderCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderCarActivity.class)).setup().get();
    }

    /**
     * Only rows the ListView has laid out are children, so a product not yet on screen gives null,
     * and the tests poll until it doesn't.
     */
    private static View row(OrderCarActivity a, String name) {
        ListView rows = a.findViewById(R.id.lvOrderCar);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by product name, not by position, because rows shift when one is
            // deleted.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tvDishName)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "count / total / what is missing for the minimum" as the car bar shows them. */
    private static String bar(OrderCarActivity a) {
        View num = a.findViewById(R.id.tvCarNum);
        // tvAmount is looked up under the parent of tvCarNum because every row also has a
        // tvAmount. The parts join as "count / total / shortfall", for example "5 / 31.6 / " when
        // the minimum is met and the shortfall is empty.
        return text(num, R.id.tvCarNum) + " / " + text((View) num.getParent(), R.id.tvAmount) + " / "
                + text(a.getWindow().getDecorView(), R.id.tvDetailContent);
    }

    private static void settle(final OrderCarActivity a) {
        // peekNextStartedActivity leaves the intent in place, so after this wait of up to 10
        // seconds the caller can still take it with getNextStartedActivity.
        a.findViewById(R.id.tvGetOrder).performClick();
        assertTrue(AppRunner.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
    }

    @Test
    public void refreshedItemsCheckCountDeleteAndCheckOut() throws Exception {
        // Product 12 is the sold-out nuts, product 1 is two apples and product 8 is three waters.
        car("12:12001:1", "1:1001:2", "8:8001:3");
        final OrderCarActivity a = open();
        assertEquals("购物车", text(a.getWindow().getDecorView(), R.id.title));
        assertTrue(AppRunner.runUntil(() -> row(a, "红富士苹果") != null && row(a, "矿泉水") != null, 10000));
        // the sold-out nuts leave the car and its totals
        assertNull(row(a, "坚果礼盒"));
        // The sold-out entry is dropped from the stored car too, not only from the list.
        assertEquals(2, PrefController.getShoppingCar().size());
        // Two apples at 12.80 each give 25.6.
        assertEquals("25.6", text(row(a, "红富士苹果"), R.id.tvAmount));
        assertEquals("500g", text(row(a, "红富士苹果"), R.id.tvSpecs));
        assertEquals("该商品不计入起送、红包金额", text(row(a, "矿泉水"), R.id.tvSpecs));
        // 2 apples plus 3 waters make 5 items, and 25.6 + 3 × 2.00 = 31.6. The empty shortfall
        // means the minimum is met.
        assertEquals("5 / 31.6 / ", bar(a));
        assertTrue(a.findViewById(R.id.tvGetOrder).isEnabled());
        CheckBox all = a.findViewById(R.id.cbCheckAll);
        assertTrue(all.isChecked());

        // uncheck the apples: water alone does not count toward the minimum
        ((CheckBox) row(a, "红富士苹果").findViewById(R.id.cbCheck)).performClick();
        // Only the waters stay checked, giving 3 items and 6.0. Water is left out, so the whole
        // 20.0 minimum is still missing.
        assertEquals("3 / 6.0 / 还差￥20.0起送", bar(a));
        assertFalse(a.findViewById(R.id.tvGetOrder).isEnabled());
        assertFalse(all.isChecked());
        all.performClick();
        // Lets the updates posted by select-all run before the bar is read.
        AppRunner.run(100);
        assertEquals("5 / 31.6 / ", bar(a));

        row(a, "矿泉水").findViewById(R.id.tvPlus).performClick();
        row(a, "红富士苹果").findViewById(R.id.tvMinus).performClick();
        AppRunner.run(100);
        // Four waters and one apple make 5 items, and 12.8 + 8.0 = 20.8. Only the apple counts
        // toward the minimum, so 20.0 − 12.8 = 7.2 is missing.
        assertEquals("5 / 20.8 / 还差￥7.2起送", bar(a));
        assertEquals("4", text(row(a, "矿泉水"), R.id.tvNum));
        row(a, "红富士苹果").findViewById(R.id.tvPlus).performClick();
        row(a, "矿泉水").findViewById(R.id.ivDelete).performClick();
        AppRunner.run(100);
        assertNull(row(a, "矿泉水"));
        // Two apples again with the water deleted: 2 items and 25.6, which clears the minimum.
        assertEquals("2 / 25.6 / ", bar(a));
        // after a count change the checks still count
        ((CheckBox) row(a, "红富士苹果").findViewById(R.id.cbCheck)).performClick();
        // With nothing checked, the count and total are 0 and the whole minimum is missing. The
        // next click checks the apples again for checkout.
        assertEquals("0 / 0.0 / 还差￥20.0起送", bar(a));
        ((CheckBox) row(a, "红富士苹果").findViewById(R.id.cbCheck)).performClick();

        // 结算: signed in, the bill opens for this order; checking out again keeps the same draft
        AppRunner.signIn();
        settle(a);
        // getNextStartedActivity takes the intent that settle only peeked at.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        String orderId = next.getStringExtra("order_id");
        final ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        // "30." is the integer part of the bill: 25.60 for the apples plus the 5.00 delivery fee
        // gives 30.60.
        assertTrue(AppRunner.runUntil(() -> text(confirm.getWindow().getDecorView(), R.id.tvAmout).equals("30."), 10000));
        // Checkout must be enabled again before the second click, or that click would not reach
        // the screen.
        assertTrue(AppRunner.runUntil(() -> a.findViewById(R.id.tvGetOrder).isEnabled(), 5000));
        settle(a);
        // A second checkout of the same car carries the same order_id, so the draft order is
        // reused.
        assertEquals(orderId, shadowOf(a).getNextStartedActivity().getStringExtra("order_id"));
    }

    @Test
    public void deletingARowLeavesTheOthersChecksAsTheyWere() {
        // Three waters, one cola and two apples.
        car("8:8001:3", "10:10001:1", "1:1001:2");
        final OrderCarActivity a = open();
        // the list shows two rows: after the delete the apples take the cola's row
        assertTrue(AppRunner.runUntil(() -> row(a, "矿泉水") != null && row(a, "可乐") != null, 10000));
        ((CheckBox) row(a, "可乐").findViewById(R.id.cbCheck)).performClick();
        row(a, "矿泉水").findViewById(R.id.ivDelete).performClick();
        AppRunner.run(100);
        assertNull(row(a, "矿泉水"));
        // The cola's unchecked state moved with the item, not with the row position it used to
        // hold.
        assertFalse(((CheckBox) row(a, "可乐").findViewById(R.id.cbCheck)).isChecked());
        // Only the two checked apples count: 2 items and 2 × 12.80 = 25.6.
        assertEquals("2 / 25.6 / ", bar(a));
    }

    /** A shop whose config is not cached yet and no fix yet: select-all before the items' reply, then a count change. */
    @Test
    public void carCountsBeforeTheShopConfigAndTheItems() {
        // Makes the community with shop_id "2" the default area. The others stay as they are.
        AreaModel area = PrefController.getArea();
        for (AreaModel.AreaInfo community : area.getAddObj()) {
            if (community.shop_id.equals("2")) {
                area.setDefault(community);
            }
        }
        PrefController.storageArea(area);
        // Clearing the last known location for every provider leaves the screen with no position
        // fix.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        car("1:1001:2");
        // The controller stops after resume, without visible, so the list has laid out no rows
        // when select-all is clicked.
        ActivityController<OrderCarActivity> opening = Robolectric.buildActivity(OrderCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderCarActivity.class)).create().start().resume();
        final OrderCarActivity a = opening.get();
        a.findViewById(R.id.cbCheckAll).performClick(); // before the items' reply
        // Only the first seven characters, the count and total, are compared, because the
        // shortfall part depends on the shop config that is not cached here.
        assertEquals("0 / 0.0", bar(a).substring(0, 7));
        // Making the activity visible lets the list lay out the row once the items arrive.
        opening.visible();
        assertTrue(AppRunner.runUntil(() -> row(a, "红富士苹果") != null, 10000));
        a.findViewById(R.id.cbCheckAll).performClick();
        row(a, "红富士苹果").findViewById(R.id.tvPlus).performClick();
        // After select-all and one plus, the two apples become three: 3 × 12.80 = 38.4. The first
        // eight characters cover only the count and total.
        assertEquals("3 / 38.4", bar(a).substring(0, 8));
    }

    @Test
    public void emptyCarSaysSoAndCheckoutNeedsSignIn() {
        OrderCarActivity empty = open();
        // With nothing stored in the car, the bar is hidden and the empty-car message is shown
        // instead.
        assertEquals(View.GONE, empty.findViewById(R.id.llCar).getVisibility());
        assertEquals("购物车还是空的，去逛逛吧", text(empty.getWindow().getDecorView(), R.id.tvCarComment));

        car("13:13001:1");
        final OrderCarActivity a = open();
        assertTrue(AppRunner.runUntil(() -> row(a, "牛肉干") != null, 10000));
        // The single beef-jerky row is enough to enable checkout. The wait covers the update that
        // follows the refresh.
        assertTrue(AppRunner.runUntil(() -> a.findViewById(R.id.tvGetOrder).isEnabled(), 5000));
        settle(a);
        // Not signed in, checkout shows the sign-in toast and starts LoginActivity instead of the
        // bill.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
