/*
 * Drives ConfirmOrderActivity from server-made orders through payment and submission, then
 * PayAlertActivity, the notice shown afterwards. Each test signs in fresh and stores a nearby
 * area, while orders and addresses are created straight on the backend via OrderRun. Outcomes are
 * checked both on screen and in the server's order details. Payment success is switched by static
 * flags on PayClient, StandInWXAPI and Contants. load and method find the confirm screen's parts
 * once its payment methods have arrived.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayClient;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.HomeFruitActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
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
import java.util.Collections;

import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.next;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.payInWechat;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Confirming a takeaway order: the bill, the address, paying and submitting; then the order notice. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {

    private String customerId;

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        customerId = AppRunner.signIn().getCustomer_id();
        OrderRun.nearArea();
    }

    @After
    public void tearDown() {
        // The static pay flags outlive a test, so they are reset after every test, passed or
        // failed, and a paid state never leaks into the next one.
        PayClient.setPaid(false);
        StandInWXAPI.setPayPaid(false);
        Contants.wechatPaySuccess = false;
    }

    @Test
    public void confirmShowsBillAndShopAddressAndSubmitsPayOnDeliveryEmptyingCart() throws Exception {
        OrderRun.address(customerId, "张三", "11");
        OrderListModel.Order apple = new OrderListModel().new Order();
        apple.product_sku_id = "1001";
        // The cart is seeded with one product so the test can see that a successful submit empties
        // it.
        PrefController.storageShoppingCar(new ArrayList<OrderListModel.Order>(Collections.singletonList(apple)));
        // Two of product 1001 and one of 2001, which become the bill rows checked below.
        String orderId = OrderRun.checkout(customerId, "1001,2001", "2,1");
        // Storing the order id under the Waimai preferences lets the test check that submitting
        // clears it.
        PrefController.sharedPref("Waimai").edit().putString("order_id", orderId).commit();

        final ConfirmOrderActivity confirm = load(orderId).get();
        View screen = confirm.getWindow().getDecorView();
        android.view.ViewGroup total = (android.view.ViewGroup) confirm.findViewById(R.id.tvAmout).getParent();
        StringBuilder shown = new StringBuilder();
        // The total is split across several TextViews in one parent. Their texts are joined in
        // order up to the order-number view.
        for (int i = 0; total.getChildAt(i).getId() != R.id.tvGetOrderNumber; i++) {
            shown.append(((android.widget.TextView) total.getChildAt(i)).getText());
        }
        // 39.10 is the item subtotal 34.10 plus the 5.00 fee minus the 0.00 discount, as bill rows
        // 3, 4 and 5 show.
        assertEquals("实付：￥39.10", shown.toString());
        LinearLayout bill = (LinearLayout) confirm.findViewById(R.id.llClearingList);
        assertTrue(text(bill.getChildAt(0), R.id.tvDishName).startsWith("红富士苹果"));
        assertEquals("2", text(bill.getChildAt(0), R.id.tvNum));
        assertEquals("￥34.10", text(bill.getChildAt(3), R.id.tvUnitPrice));
        assertEquals("+￥5.00", text(bill.getChildAt(4), R.id.tvUnitPrice));
        assertEquals("-￥0.00", text(bill.getChildAt(5), R.id.tvUnitPrice));
        assertEquals("货到付款", text(method(confirm, 3), R.id.tvPaymentName));

        // the contact's name stands in the address block, beside its phone and address
        assertEquals("张三", text(screen, R.id.tvTabNumber));
        // Checks that the name sits inside the llLocation block, not merely somewhere on screen.
        assertEquals(R.id.llLocation, ((View) screen.findViewById(R.id.tvTabNumber).getParent()).getId());

        ((EditText) confirm.findViewById(R.id.etLeaveMsg)).setText("到了打电话 & 放门口+1");
        // Method 3 is pay on delivery, which submits with no payment step.
        method(confirm, 3).performClick();
        confirm.findViewById(R.id.llGetOrder).performClick();
        assertTrue(AppRunner.runUntil(confirm::isFinishing, 10000));
        Intent notice = next(confirm);
        assertEquals(PayAlertActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(orderId, notice.getStringExtra("order_id"));
        // type 1 marks the notice as a takeaway order's, whose pay button stays hidden.
        assertEquals(1, notice.getIntExtra("type", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(PrefController.getShoppingCar().isEmpty());
        assertTrue(PrefController.loadParam("Waimai", "order_id").isEmpty());
        org.json.JSONObject order = OrderRun.details("takeaway", customerId, orderId);
        assertEquals("待配送", order.getString("status"));
        assertEquals("张三", order.getString("contact"));
        assertEquals("货到付款", order.getString("payment_method"));
        // The comment's & and + must reach the server unchanged inside the submit request.
        assertEquals("到了打电话 & 放门口+1", order.getString("comment"));
    }

    @Test
    public void alipayAndWechatSubmitOnlyWhenPaidAndLeaveSubmitUsableWhenNot() throws Exception {
        OrderRun.address(customerId, "王五", "11");
        String first = OrderRun.checkout(customerId, "10001", "1");
        ConfirmOrderActivity confirm = load(first).get();
        final View submit = confirm.findViewById(R.id.llGetOrder);
        // Method 1 uses PayClient. While PayClient is unpaid, submitting must not go through.
        method(confirm, 1).performClick();
        submit.performClick();
        // The button is disabled while paying and enabled again once payment fails. No notice is
        // started, and the order stays unsubmitted on the server.
        assertFalse(submit.isEnabled());
        assertTrue(AppRunner.runUntil(submit::isEnabled, 10000));
        assertNull(next(confirm));
        assertEquals("未提交", OrderRun.details("takeaway", customerId, first).getString("status"));

        // Now that PayClient reports paid, the same order submits and is marked paid on the
        // server.
        PayClient.setPaid(true);
        submit.performClick();
        assertTrue(AppRunner.runUntil(confirm::isFinishing, 10000));
        assertEquals(PayAlertActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals("已支付", OrderRun.details("takeaway", customerId, first).getString("status"));

        String second = OrderRun.checkout(customerId, "10001", "1");
        ActivityController<ConfirmOrderActivity> controller = load(second);
        ConfirmOrderActivity wechat = controller.get();
        method(wechat, 2).performClick();
        wechat.findViewById(R.id.llGetOrder).performClick();
        // OrderRun.payInWechat carries the WeChat round trip through the controller. While
        // StandInWXAPI is unpaid, the trip ends with a cancel toast and submit stays usable.
        payInWechat(controller);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wechat.findViewById(R.id.llGetOrder).isEnabled());
        assertEquals("未提交", OrderRun.details("takeaway", customerId, second).getString("status"));

        StandInWXAPI.setPayPaid(true);
        wechat.findViewById(R.id.llGetOrder).performClick();
        payInWechat(controller);
        assertTrue(AppRunner.runUntil(wechat::isFinishing, 10000));
        assertEquals(PayAlertActivity.class.getName(), next(wechat).getComponent().getClassName());
        assertEquals("已支付", OrderRun.details("takeaway", customerId, second).getString("status"));
    }

    @Test
    public void orderNoticeGoesBackHomeOrOnToTheOrder() {
        // A takeaway notice hides its pay button. Its detail link opens the takeaway order detail
        // and closes the notice.
        PayAlertActivity takeaway = notice(new Intent().putExtra("order_id", "T1").putExtra("type", 1));
        assertEquals(View.GONE, takeaway.findViewById(R.id.btnPay).getVisibility());
        takeaway.findViewById(R.id.tvJump2Detail).performClick();
        Intent detail = next(takeaway);
        assertEquals(TakeOutOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T1", detail.getStringExtra("order_id"));
        assertTrue(takeaway.isFinishing());

        // A notice built with isBuy shows pay, which forwards isBuy to PayBillActivity.
        PayAlertActivity meal = notice(new Intent().putExtra("order_id", "M2").putExtra("isBuy", true));
        meal.findViewById(R.id.btnPay).performClick();
        Intent pay = next(meal);
        assertEquals(PayBillActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isBuy", false));

        // Reset first, so the assertion below proves that the confirm button set the static flag.
        HomeFruitActivity.RETURN_TOP = false;
        PayAlertActivity home = notice(new Intent().putExtra("order_id", "T2").putExtra("type", 1));
        home.findViewById(R.id.btnConfirm).performClick();
        assertTrue(HomeFruitActivity.RETURN_TOP);
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertTrue(home.isFinishing());
    }

    /**
     * The controller is returned rather than the activity, so WeChat payment can drive the
     * activity's lifecycle.
     */
    private static ActivityController<ConfirmOrderActivity> load(String orderId) {
        ActivityController<ConfirmOrderActivity> controller = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("order_id", orderId).putExtra("from", 0)).setup();
        final RadioGroup methods = (RadioGroup) controller.get().findViewById(R.id.rgPaymentMethod);
        assertTrue(AppRunner.runUntil(() -> methods.getChildCount() > 0, 10000));
        return controller;
    }

    /** The payment method's row, as the server listed it. */
    private static View method(ConfirmOrderActivity confirm, int id) {
        // Rows are matched by their tag, which holds the server's method id as an Integer. An id
        // that is not listed fails the test.
        RadioGroup methods = (RadioGroup) confirm.findViewById(R.id.rgPaymentMethod);
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (Integer.valueOf(id).equals(methods.getChildAt(i).getTag())) {
                return methods.getChildAt(i);
            }
        }
        throw new AssertionError("no payment method " + id);
    }

    private static PayAlertActivity notice(Intent intent) {
        return Robolectric.buildActivity(PayAlertActivity.class, intent).setup().get();
    }
}
