/*
 * Tests choosing a shop, and for dine-in a table, as the cart's checkout asks for one. State is
 * seeded directly, through sign-in, PrefController area and cart, and then each screen is driven
 * on its own: the intent the previous screen started for a result is opened with OrderRun.open,
 * and its result is handed back with receiveResult. The hand-offs are checked through request
 * codes and extras, and list loads are polled with AppRunner.runUntil since they arrive
 * asynchronously.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.row;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a shop (and for dine-in a table), as the cart's checkout asks for one when no shop is set. */
@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void cartCheckoutWithoutShopAsksForOneThenOpensTheOrderToConfirm() throws Exception {
        // The customer id is needed later to ask the server for the confirmed order.
        String customerId = AppRunner.signIn().getCustomer_id();
        AreaModel area = new AreaModel();
        // AreaInfo is an inner class, so it is built from an AreaModel instance; the empty shop_id
        // is what makes checkout ask for a shop.
        AreaModel.AreaInfo noShop = area.new AreaInfo();
        noShop.name = "东单小区";
        noShop.community_id = "11";
        noShop.shop_id = "";
        area.setAddObj(new ArrayList<AreaModel.AreaInfo>(Collections.singletonList(noShop)));
        // The same entry is both the only saved area and the default one.
        area.setDefault(noShop);
        PrefController.storageArea(area);
        OrderListModel.Order banana = new OrderListModel().new Order();
        banana.product_sku_id = "2001";
        banana.app_price = "8.50";
        banana.chooseNum = 3;
        // The cart holds one line: sku 2001, 3 at 8.50.
        PrefController.storageShoppingCar(new ArrayList<OrderListModel.Order>(Collections.singletonList(banana)));
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);

        final OrderCarActivity car = Robolectric.buildActivity(OrderCarActivity.class).setup().get();
        final View pay = car.findViewById(R.id.tvGetOrder);
        // The pay button starts disabled and is tapped only once it has been enabled.
        assertTrue(AppRunner.runUntil(pay::isEnabled, 10000));
        pay.performClick();
        // peek leaves the request in place; the get on the next line takes it, so the later peek
        // sees only the request that follows the shop choice.
        assertTrue(AppRunner.runUntil(() -> shadowOf(car).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult choose = shadowOf(car).getNextStartedActivityForResult();
        assertEquals(10001, choose.requestCode);
        ShopListActivity takeaway = OrderRun.open(choose.intent);
        ListView list = (ListView) takeaway.findViewById(R.id.lvShop);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        View shop = shopRow(list);
        assertEquals("010-65120001", text(shop, R.id.tvShopListPhone));
        // The shop row is tapped as a view (performClick), not through the list's item click, and
        // for takeaway that alone finishes the screen with shop_id 1.
        shop.performClick();
        assertTrue(takeaway.isFinishing());
        assertEquals("1", shadowOf(takeaway).getResultIntent().getStringExtra("shop_id"));

        // The shop screen's result code and intent are delivered to the cart under the request it
        // made, as the framework would.
        shadowOf(car).receiveResult(choose.intent, shadowOf(takeaway).getResultCode(), shadowOf(takeaway).getResultIntent());
        assertTrue(AppRunner.runUntil(() -> shadowOf(car).peekNextStartedActivityForResult() != null, 10000));
        Intent confirm = shadowOf(car).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The cart's second request carries the new order_id, which is confirmed against the
        // server directly.
        JSONObject order = OrderRun.post("customers/takeaway-orders/confirm", "customer_id=" + customerId
                + "&order_id=" + confirm.getStringExtra("order_id")).getJSONObject("order");
        // 3 × 8.50 = 25.50 is the item sum, so the server's total of 30.50 holds 5.00 beyond the
        // items.
        assertEquals("30.50", order.getString("total"));
    }

    @Test
    public void dineInGoesOnToChooseATableAndHandsItBack() throws Exception {
        // shops has already waited for the three rows, so the row can be found at once.
        ShopListActivity dineIn = shops(false);
        shopRow((ListView) dineIn.findViewById(R.id.lvShop)).performClick();
        // For dine-in the shop tap opens the table choice for a result instead of finishing.
        ShadowActivity.IntentForResult table = shadowOf(dineIn).getNextStartedActivityForResult();
        assertEquals(10001, table.requestCode);
        final TableChooseActivity tables = OrderRun.open(table.intent);
        final ListView lvTable = (ListView) tables.findViewById(R.id.lvTable);
        assertTrue(AppRunner.runUntil(() -> lvTable.getAdapter().getCount() == 3, 10000));
        // The table screen heads itself with the chosen shop's name and address.
        assertEquals("王府井店", text(tables.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("北京市东城区王府井大街138号", text(tables.getWindow().getDecorView(), R.id.tvLocation));
        View a1 = row(lvTable, 0);
        assertEquals("A1", text(a1, R.id.tvTableName));
        lvTable.performItemClick(a1, 0, 0);
        assertTrue(tables.isFinishing());

        shadowOf(dineIn).receiveResult(table.intent, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        // Once the table comes back, the shop list finishes on its own with RESULT_OK, passing on
        // the table and adding its shop_id.
        assertTrue(dineIn.isFinishing());
        Intent chosen = shadowOf(dineIn).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(dineIn).getResultCode());
        assertEquals("101", chosen.getStringExtra("table_id"));
        assertEquals("A1", chosen.getStringExtra("table_name"));
        assertEquals("1", chosen.getStringExtra("shop_id"));
    }

    /** A shop the server does not know answers an error without shop or tables: the screen stays, empty. */
    @Test
    public void unknownShopShowsNoTables() {
        TableChooseActivity tables = Robolectric.buildActivity(TableChooseActivity.class,
                new Intent().putExtra("shop_id", "9")).setup().get();
        // Nothing changes to wait for, since the list starts empty, so the test settles instead of
        // polling and then checks that no row appeared.
        AppRunner.settle();
        assertEquals(0, ((ListView) tables.findViewById(R.id.lvTable)).getAdapter().getCount());
    }

    /** The shop list as the cart opens it (dine-in: isWaimai false). */
    private static ShopListActivity shops(boolean isWaimai) {
        ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class,
                new Intent().putExtra("isWaimai", isWaimai)).setup().get();
        final ListView list = (ListView) shops.findViewById(R.id.lvShop);
        // Callers rely on the three shops having loaded before they look for a row.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        return shops;
    }

    private static View shopRow(ListView list) {
        // The shop is matched by name because its position is not asserted; each match builds the
        // row view again, and a missing shop fails with its name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.tvShopListName).equals("王府井店")) {
                return row(list, i);
            }
        }
        throw new AssertionError("王府井店");
    }
}
