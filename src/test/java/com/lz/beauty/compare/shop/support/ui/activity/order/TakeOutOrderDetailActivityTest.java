/*
 * Tests the takeaway order list (FoodOrderActivity) and an order's detail
 * (TakeOutOrderDetailActivity). setUp signs in, sets a nearby area and saves an address, and order
 * then creates each order on the server through OrderRun.checkout and submit before any screen is
 * opened. detail opens the detail screen and waits for the header row to show the expected status;
 * after every action waitStatus polls for the next one, because the screen reloads asynchronously.
 * Which buttons appear (btnLeft and btnRight in llTwoBtn, or a single btnOne) depends on the
 * status, and each test follows one path through them.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.next;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.row;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My takeaway orders: the list, and an order's detail with the actions its status allows. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutOrderDetailActivityTest {

    /**
     * Both are set again in setUp for each test and used by order to submit.
     */
    private String customerId;
    private String addressId;

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        customerId = AppRunner.signIn().getCustomer_id();
        OrderRun.nearArea();
        addressId = OrderRun.address(customerId, "赵六", "11");
    }

    @Test
    public void myOrdersPageRefreshDeleteAndOpen() throws Exception {
        // The controller is kept so the test can pause and resume the screen later.
        ActivityController<FoodOrderActivity> controller = Robolectric.buildActivity(FoodOrderActivity.class).setup();
        FoodOrderActivity orders = controller.get();
        assertEquals("外卖订单", ((TextView) orders.findViewById(R.id.title)).getText().toString());
        final View refresh = orders.findViewById(R.id.rvRefresh);
        // With no orders the refresh view is hidden.
        assertTrue(AppRunner.runUntil(() -> refresh.getVisibility() == View.GONE, 10000)); // none yet

        for (int i = 0; i < 10; i++) {
            order(1, "");
        }
        // Eleven orders in all, the last one cancelled, so it is the newest.
        String cancelled = order(1, "");
        OrderRun.post("customers/takeaway-orders/cancel", "customer_id=" + customerId + "&order_id=" + cancelled);
        // The orders were made after the screen had loaded, so pausing and resuming is what makes
        // it load them again.
        controller.pause().resume();
        final ListView list = (ListView) orders.findViewById(R.id.lvFoodOrder);
        // 11 orders plus the footer; the newest, the cancelled one, comes first.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 12, 10000)); // two pages and the footer
        View first = row(list, 0);
        assertEquals(cancelled, text(first, R.id.tvOrderNum));
        assertEquals("已取消", text(first, R.id.tvStatus));
        // The delete icon shows only on the cancelled order, not on the unpaid one below it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivDelete).getVisibility());

        first.findViewById(R.id.ivDelete).performClick();
        // Deleting removes the row (12 to 11) and the server no longer finds the order.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 11, 10000));
        assertEquals("删除订单成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(OrderRun.details("takeaway", customerId, cancelled).getBoolean("success"));

        final String newest = order(1, "");
        // The list is put back at the top and given time to settle, since a pull starts a refresh
        // only from there.
        list.setSelection(0); // back at the top, where a pull starts a refresh
        AppRunner.run(300);
        pull(orders.findViewById(R.id.rvRefresh));
        // the refresh reloads page 1 (page 2 follows only when the list reaches its end)
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() >= 11
                && newest.equals(text(row(list, 0), R.id.tvOrderNum)), 10000));

        // Opening a row passes its order_id to the detail screen.
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = next(orders);
        assertEquals(TakeOutOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, open.getStringExtra("order_id"));
    }

    @Test
    public void payOnDeliveryOrderTracksConfirmsReceiptThenIsDeleted() throws Exception {
        // Pay type 3 makes the order wait for delivery, with confirm-receipt and progress buttons.
        String orderId = order(3, "");
        final TakeOutOrderDetailActivity detail = detail(orderId, "待配送");
        View header = header(detail);
        assertEquals("赵六", text(header, R.id.tvName));
        assertEquals("赵六家1号", text(header, R.id.tvAddress));
        View screen = detail.getWindow().getDecorView();
        assertEquals("共1件", text(screen, R.id.tvAllNum));
        // A single cola, as created by order.
        assertEquals("8.50", text(screen, R.id.tvCommodityAmount));
        assertEquals("确认收货", text(screen, R.id.btnLeft));
        assertEquals("查看进度", text(screen, R.id.btnRight));

        detail.findViewById(R.id.btnRight).performClick();
        // The progress screen is built from the intent the detail screen started.
        ActivityController<ScheduleInfoActivity> track = Robolectric.buildActivity(ScheduleInfoActivity.class,
                next(detail)).setup();
        final ListView steps = (ListView) track.get().findViewById(R.id.lvScheduleInfo);
        // getChildCount counts the rows laid out in the list, two steps here, newest first.
        assertTrue(AppRunner.runUntil(() -> steps.getChildCount() == 2, 10000));
        assertEquals("货到付款订单已提交，等待配送", text(row(steps, 0), R.id.tvScheduleStatus));
        assertEquals("订单已创建", text(row(steps, 1), R.id.tvScheduleStatus));
        // Paused here so it can be brought back after the order is gone.
        track.pause();

        // After receipt one button is left, and it deletes the order.
        confirmReceipt(detail);
        assertEquals("删除订单", text(screen, R.id.btnOne));
        detail.findViewById(R.id.btnOne).performClick();
        // A successful delete finishes the detail screen, and the server no longer has the order.
        assertTrue(AppRunner.runUntil(detail::isFinishing, 10000));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(OrderRun.details("takeaway", customerId, orderId).getBoolean("success"));
        // the track back in front once the order is gone: the server has none, and the list shows none
        track.resume();
        // On resume the progress screen reloads and, with no order, lays out no rows.
        assertTrue(AppRunner.runUntil(() -> steps.getChildCount() == 0, 10000));
    }

    @Test
    public void unpaidOrderPaysOrCancelsAndPaidOrderIsRefundedAfterReceipt() throws Exception {
        String unpaid = order(1, "");
        TakeOutOrderDetailActivity detail = detail(unpaid, "未支付");
        // An unpaid order's left button goes to ConfirmOrderActivity for a result, with request
        // code 1001 and the order id.
        detail.findViewById(R.id.btnLeft).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ConfirmOrderActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(unpaid, pay.intent.getStringExtra("order_id"));
        assertEquals(1001, pay.requestCode);
        // Its right button cancels, after which only delete is offered.
        detail.findViewById(R.id.btnRight).performClick();
        waitStatus(detail, "已取消");
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("删除订单", text(detail.findViewById(R.id.rlButtons), R.id.btnOne));

        // Pay type 1 with a transaction gives a paid order.
        String paid = order(1, "2026121500000001");
        TakeOutOrderDetailActivity paidDetail = detail(paid, "已支付");
        // The call action starts an intent with a tel: URI for the shop's phone.
        paidDetail.findViewById(R.id.actionRight).performClick();
        assertEquals("tel:010-65120001", next(paidDetail).getData().toString());
        confirmReceipt(paidDetail);
        // A paid order that was received offers a refund and a delete.
        assertEquals("申请退款", text(paidDetail.findViewById(R.id.llTwoBtn), R.id.btnLeft));
        assertEquals("删除订单", text(paidDetail.findViewById(R.id.llTwoBtn), R.id.btnRight));
        paidDetail.findViewById(R.id.btnLeft).performClick();
        waitStatus(paidDetail, "已退款");
        assertEquals("已申请退款！", ShadowToast.getTextOfLatestToast());
        // After the refund no buttons remain.
        assertEquals(View.GONE, paidDetail.findViewById(R.id.llTwoBtn).getVisibility());
    }

    /** A submitted order of a cola: pay 3 on delivery, 1 Alipay (paid with a transaction, unpaid without). */
    private String order(int pay, String transaction) throws Exception {
        // checkout returns the order id, which submit then completes with the address and payment.
        String id = OrderRun.checkout(customerId, "10001", "1");
        OrderRun.submit(customerId, id, addressId, pay, transaction);
        return id;
    }

    private static TakeOutOrderDetailActivity detail(String orderId, String status) {
        TakeOutOrderDetailActivity detail = Robolectric.buildActivity(TakeOutOrderDetailActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        // A screen that never shows the status fails the test here.
        waitStatus(detail, status);
        return detail;
    }

    private static void waitStatus(final TakeOutOrderDetailActivity detail, final String status) {
        final View header = header(detail);
        // The status is the assertion message, so a timeout says which status never came; header
        // is built once and polled.
        assertTrue(status, AppRunner.runUntil(() -> status.equals(text(header, R.id.tvStatus)), 10000));
    }

    private static View header(TakeOutOrderDetailActivity detail) {
        // The first row of the detail list is the header with status, name and address.
        return row((ListView) detail.findViewById(R.id.lvFoodOrderDetail), 0);
    }

    private static void confirmReceipt(TakeOutOrderDetailActivity detail) {
        // Only valid while the left button reads 确认收货; the tap opens a dialog whose right button
        // confirms, then the status must reach 已完成.
        assertEquals("确认收货", text(detail.findViewById(R.id.llTwoBtn), R.id.btnLeft));
        detail.findViewById(R.id.btnLeft).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnRight).performClick();
        waitStatus(detail, "已完成");
        assertEquals("交易成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A finger pulls the list down past the refresh header and lets go. */
    private static void pull(View view) {
        // Every event shares one time; y goes 0, 100, 200, 1000 and the finger lifts at 1000, a
        // drag well past the header.
        long t = SystemClock.uptimeMillis();
        float[] ys = {0, 100, 200, 1000};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t, action, 10, ys[i], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }
}
