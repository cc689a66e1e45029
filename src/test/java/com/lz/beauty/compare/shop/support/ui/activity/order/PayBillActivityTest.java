/*
 * Robolectric tests of the dine-in bill, run against the test server. Each test starts fresh and
 * signs in. meal() places an order of 2 bananas and a cola at the first table whose reply yields
 * an order, and it records that table's name for the bill's header. Meals the tests add to meals
 * are checked out in tearDown. tearDown also resets the Alipay and WeChat pay switches, the static
 * wechatPaySuccess flag and the order_car preferences, so no run leaks into the next one.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayClient;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.torverio.baabd.wxapi.WXPayEntryActivity;
import com.torverio.baabd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.next;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.payInWechat;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.row;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.text;
import static org.junit.Assert.*;

/** A dine-in bill: its detail, and paying it in cash, by Alipay or by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayBillActivityTest {

    /**
     * The signed-in customer, fresh for each test; every request and the cleanup use it.
     */
    private String customerId;
    private final List<String> meals = new ArrayList<String>();
    /**
     * Overwritten on every table meal() tries, so it holds the table of the meal it returned.
     */
    private String tableName;

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        customerId = AppRunner.signIn().getCustomer_id();
    }

    @After
    public void tearDown() throws Exception {
        // Both pay switches default to unpaid; a test that set one to paid would otherwise make
        // the next test's first payment succeed.
        PayClient.setPaid(false);
        StandInWXAPI.setPayPaid(false);
        Contants.wechatPaySuccess = false;
        PrefController.sharedPref("order_car").edit().clear().commit();
        // a meal that a failed run left unpaid would hold its table for the next runs
        for (String meal : meals) {
            // Each listed meal is closed so its table is free; the reply is not checked, so a meal
            // already paid is harmless here.
            OrderRun.post("meals/checkout-complete", "customer_id=" + customerId + "&order_id=" + meal
                    + "&payment_method_id=3&transaction_id=");
        }
    }

    @Test
    public void billShownInOrderDetailIsPaidInCash() throws Exception {
        String meal = meal();
        // Built only up to resume; visible() comes after the early click is shown to start
        // nothing.
        ActivityController<FoodOrderDetailActivity> opening = Robolectric.buildActivity(FoodOrderDetailActivity.class,
                new Intent().putExtra("order_id", meal)).create().start().resume();
        final FoodOrderDetailActivity detail = opening.get();
        detail.findViewById(R.id.llGetOrder).performClick(); // before the detail's reply: no bill to open yet
        assertNull(next(detail));
        opening.visible();
        final View screen = detail.getWindow().getDecorView();
        // The amount appearing is the sign the detail's reply has arrived; the assertions below
        // depend on it.
        assertTrue(AppRunner.runUntil(() -> "20.50".equals(text(screen, R.id.tvOrderAmount)), 10000));
        ListView lines = (ListView) detail.findViewById(R.id.lvFoodOrderDetail);
        // Row 0 of the list, built fresh through its adapter.
        assertEquals("未支付", text(row(lines, 0), R.id.tvOrderStatus));
        // 3 is the sum of the quantities 2 and 1 that meal() orders.
        assertEquals("3", text(screen, R.id.tvGetOrderNumber));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llGetOrder).getVisibility());

        detail.findViewById(R.id.llGetOrder).performClick();
        final PayBillActivity bill = AppRunner.follow(detail);
        // The pay button turns enabled once the bill has loaded, so the reads below wait for this.
        assertTrue(AppRunner.runUntil(() -> bill.findViewById(R.id.llGetOrder).isEnabled(), 10000));
        View billScreen = bill.getWindow().getDecorView();
        assertEquals(tableName, text(billScreen, R.id.tvTabNumber));
        assertEquals("20.50", text(billScreen, R.id.tvAmout));
        assertEquals("3", text(billScreen, R.id.tvGetOrderNumber));
        android.widget.LinearLayout rows = (android.widget.LinearLayout) bill.findViewById(R.id.llClearingList);
        // Row 0 is the first line, the two bananas; rows 3 and 4 are the total and a zero
        // discount.
        assertEquals("2", text(rows.getChildAt(0), R.id.tvNum));
        assertEquals("￥20.50", text(rows.getChildAt(3), R.id.tvUnitPrice));
        assertEquals("-￥0.00", text(rows.getChildAt(4), R.id.tvUnitPrice));
        // Cash is picked before the pay tap; the screen then finishes without any pay round trip.
        bill.findViewById(R.id.rbCash).performClick();
        bill.findViewById(R.id.llGetOrder).performClick();
        assertTrue(AppRunner.runUntil(bill::isFinishing, 10000));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        Intent notice = next(bill);
        assertEquals(PayAlertActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(meal, notice.getStringExtra("order_id"));
        // The notice gets the meal id and type 2, the same values the WeChat path passes.
        assertEquals(2, notice.getIntExtra("type", 0));
        assertPaid(meal);
    }

    /** WeChat answers a general failure (-1, ERR_COMM): its pay screen says so and closes. */
    @Test
    public void wechatPayFailureClosesItsScreen() {
        // Built with no intent; only onResp is exercised.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp failed = new PayResp();
        failed.errCode = -1;
        pay.onResp(failed);
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /** The server holds the meal paid, and its detail no longer offers 去支付. */
    private void assertPaid(String meal) throws Exception {
        // The server's status is checked first, then a freshly opened detail, which hides its pay
        // row once it has loaded.
        assertEquals("已支付", OrderRun.details("meal", customerId, meal).getString("status"));
        final FoodOrderDetailActivity paid = Robolectric.buildActivity(FoodOrderDetailActivity.class,
                new Intent().putExtra("order_id", meal)).setup().get();
        assertTrue(AppRunner.runUntil(() -> paid.findViewById(R.id.llGetOrder).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void onlinePaymentsGoOnOnlyWhenPaidAndBuyNowKeepsTheDiningCart() throws Exception {
        String first = meal();
        meals.add(first);
        // A marker meal_id in the dining cart shows whether paying with isBuy leaves the cart
        // alone.
        PrefController.sharedPref("order_car").edit().putString("meal_id", "in-cart").commit();
        PayBillActivity alipay = load(new Intent().putExtra("meal_id", first).putExtra("isBuy", true)).get();
        alipay.findViewById(R.id.rbAliPay).performClick();
        alipay.findViewById(R.id.llGetOrder).performClick();
        // With Alipay still unpaid, 1.5 s of running must leave the screen open.
        AppRunner.run(1500);
        assertFalse(alipay.isFinishing());
        // Only after the switch is flipped does the second tap go through and close the screen.
        PayClient.setPaid(true);
        alipay.findViewById(R.id.llGetOrder).performClick();
        assertTrue(AppRunner.runUntil(alipay::isFinishing, 10000));
        assertEquals(PayAlertActivity.class.getName(), next(alipay).getComponent().getClassName());
        assertEquals("in-cart", PrefController.loadParam("order_car", "meal_id"));
        // Alipay told the server at the notify_url the app passed
        assertPaid(first);

        String second = meal();
        meals.add(second);
        // the profile's 买单 opens the bill of the meal the dining cart ordered
        PrefController.sharedPref("order_car").edit().putString("meal_id", second).commit();
        // No meal_id extra, so the screen takes its meal from order_car's meal_id, set just above.
        ActivityController<PayBillActivity> controller = load(new Intent());
        PayBillActivity wechat = controller.get();
        wechat.findViewById(R.id.rbWeChat).performClick();
        wechat.findViewById(R.id.llGetOrder).performClick();
        // The first round trip answers unpaid, so the screen stays open; the second, after the
        // switch, closes it.
        payInWechat(controller);
        assertFalse(wechat.isFinishing());
        StandInWXAPI.setPayPaid(true);
        wechat.findViewById(R.id.llGetOrder).performClick();
        payInWechat(controller);
        assertTrue(wechat.isFinishing());
        Intent notice = next(wechat);
        assertEquals(second, notice.getStringExtra("order_id"));
        assertEquals(2, notice.getIntExtra("type", 0));
        // Without isBuy a paid bill empties the cart's meal_id, unlike the Alipay run above.
        assertTrue(PrefController.loadParam("order_car", "meal_id").isEmpty());
        assertPaid(second);
    }

    /** A dine-in order of 2 bananas and a cola at a free table of shop 1, as the dining cart orders it. */
    private String meal() throws Exception {
        // Tables are tried in the order 103, 102, 101. A meal counts as placed only when its
        // details carry an order_id; otherwise the next table is tried.
        for (String table : new String[]{"103", "102", "101"}) {
            org.json.JSONObject reply = OrderRun.post("meals/orders", "customer_id=" + customerId + "&table_id="
                    + table + "&meal_id=&people_count=2&comment=&product_sku_ids=2001,10001&quantity=2,1");
            String meal = reply.getString("meal_id");
            tableName = reply.getString("table_name");
            if (OrderRun.details("meal", customerId, meal).has("order_id")) {
                return meal;
            }
        }
        // Reached when all three tables give meals without an order_id.
        throw new AssertionError("no free table");
    }

    private static ActivityController<PayBillActivity> load(Intent intent) {
        ActivityController<PayBillActivity> controller = Robolectric.buildActivity(PayBillActivity.class, intent).setup();
        final View pay = controller.get().findViewById(R.id.llGetOrder);
        // Enabled pay means the bill's reply is in, so callers can tap at once.
        assertTrue(AppRunner.runUntil(pay::isEnabled, 10000));
        return controller;
    }
}
