/*
 * Covers the older product detail, OrderDetailActivity_backup, and the picture-and-text page it
 * opens, OrderPicTextDetailActivity. Each test builds a screen from an intent holding an Order and
 * reads the header row that the list adapter builds. The spec dialog is driven through option,
 * which asks the grid adapter for a fresh cell view rather than a laid-out child. Adds are checked
 * against the stored car, and buy now against the ConfirmOrderActivity intent and the bill it
 * opens. setUp uses AppRunner.splashArea instead of the near-shop setup of the other order tests.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older product detail (OrderDetailActivity_backup) and its picture-and-text page (OrderPicTextDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrderPicTextDetailActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        AppRunner.splashArea();
    }

    /**
     * Only the product id is set. Tests fill in other fields when a screen needs them from the
     * intent.
     */
    private static OrderListModel.Order order(String productId) {
        OrderListModel.Order order = new OrderListModel().new Order();
        order.product_id = productId;
        return order;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * spec picks the row of llChoose and option the cell in that row's grid. getView with a null
     * convertView builds a new cell, so this works before the grid lays out and shows the
     * adapter's current state for that option.
     */
    private static View option(Dialog dialog, int spec, int option) {
        LinearLayout choose = (LinearLayout) dialog.findViewById(R.id.llChoose);
        GridView grid = (GridView) choose.getChildAt(spec).findViewById(R.id.gvChoose);
        return grid.getAdapter().getView(option, null, grid).findViewById(R.id.tvSpecsName);
    }

    /**
     * Waits up to 10 seconds for the latest dialog to be showing, then returns it.
     */
    private static Dialog shownDialog() {
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderDetailShowsRatingsAndOpensPictureTextPageThatAddsToCart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity_backup.class)
                .putExtra("order", order("1"));
        // Only create runs, so the click below happens before the screen has its product data.
        ActivityController<OrderDetailActivity_backup> created = Robolectric.buildActivity(OrderDetailActivity_backup.class, intent).create();
        final OrderDetailActivity_backup detail = created.get();
        final ListView list = (ListView) detail.findViewById(R.id.lvOrderList);
        // Adapter position 0 is the header, with the name, price, ratings and links.
        final View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.llGraphicDetails).performClick(); // before the detail is asked for: waits for it
        // Nothing has been started, because the detail has not arrived yet.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // The rest of the lifecycle runs here, which lets the detail request complete.
        created.start().postCreate(null).resume().visible();
        // Six entries and a non-empty name are both waited on, so the header and the ratings are
        // both loaded.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 6
                && text(header, R.id.tvDishName).length() > 0, 10000));
        assertEquals("红富士苹果", text(header, R.id.tvDishName));
        // The price 12.80 reads as "12." plus "80".
        assertEquals("12." + "80", text(header, R.id.tvMoney) + text(header, R.id.tvMoneyDecimals));
        // Four ratings in all, one of them bad.
        assertEquals("4", text(header, R.id.tvAll));
        assertEquals("1", text(header, R.id.tvOrderBad));
        header.findViewById(R.id.llOrderBad).performClick();
        // Filtering to bad ratings shrinks the list to three entries, with the bad comment at
        // position 1, just below the header.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals("送得太慢了。", text(list.getAdapter().getView(1, null, list), R.id.tvCommentContent));

        header.findViewById(R.id.llEvaluation).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(WriteCommentsActivity.class.getName(), write.getComponent().getClassName());
        // Writing a rating opens WriteCommentsActivity for product 1.
        assertEquals("1", write.getStringExtra("product_id"));

        header.findViewById(R.id.llGraphicDetails).performClick();
        // Clicked now that the detail is loaded, the link starts OrderPicTextDetailActivity, which
        // follow returns.
        final OrderPicTextDetailActivity page = AppRunner.follow(detail);
        final ListView texts = (ListView) page.findViewById(R.id.lvOrderPicText);
        assertTrue(AppRunner.runUntil(() -> texts.getAdapter().getCount() == 2, 10000));
        assertEquals("图文详情", text(page.getWindow().getDecorView(), R.id.title));
        assertEquals("脆甜多汁的红富士苹果。", text(texts.getAdapter().getView(0, null, texts), R.id.tvDescriptionText));
        // The car is empty, so the page's count badge is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tvBuyNum).getVisibility());

        assertEquals("加入购物车", text(page.getWindow().getDecorView(), R.id.tvCollect));
        assertEquals("立即购买", text(page.getWindow().getDecorView(), R.id.tvConsult));
        page.findViewById(R.id.tvCollect).performClick();
        final Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btnAddOrderCar).performClick();
        // Adding before a weight is chosen is refused with a toast.
        assertEquals("请选择重量", ShadowToast.getTextOfLatestToast());
        option(dialog, 0, 0).performClick(); // 500g, then 1kg in its place
        option(dialog, 0, 1).performClick();
        // After 1kg is picked, a freshly built 500g cell is drawn in black, so the earlier pick no
        // longer shows as chosen.
        assertEquals(page.getColor(R.color.black), ((TextView) option(dialog, 0, 0)).getCurrentTextColor());
        final TextView amount = (TextView) dialog.findViewById(R.id.tvAmount);
        // 1kg resolves to 23.8 and SKU 1002.
        assertTrue(AppRunner.runUntil(() -> amount.getText().toString().equals("23.8"), 10000));
        OrderRun.awaitSku(page, "1002");
        dialog.findViewById(R.id.btnAddOrderCar).performClick();
        assertFalse(dialog.isShowing());
        List<OrderListModel.Order> car = PrefController.getShoppingCar();
        assertEquals(1, car.size());
        // There is one entry, of SKU 1002 only. The earlier 500g pick added nothing.
        assertEquals("1002", car.get(0).product_sku_id);
        final TextView badge = (TextView) page.findViewById(R.id.tvBuyNum);
        // The badge appears once the add has updated the page, showing the single item.
        assertTrue(AppRunner.runUntil(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", badge.getText().toString());

        page.findViewById(R.id.llPhone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65120001", dial.getDataString());
        // The title bar's right action opens the cart screen.
        page.findViewById(R.id.actionRight).performClick();
        assertEquals(OrderCarActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each page's dialog, opened twice, adds 1kg and then 500g as two car entries of one each. */
    @Test
    public void dialogOpenedAgainAddsASecondEntry() {
        // A bare Intent holding only the order extra is enough for setup here.
        final OrderDetailActivity_backup detail = Robolectric.buildActivity(OrderDetailActivity_backup.class,
                new Intent().putExtra("order", order("1"))).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.lvOrderList);
        final View header = list.getAdapter().getView(0, null, list);
        assertTrue(AppRunner.runUntil(() -> text(header, R.id.tvDishName).length() > 0, 10000));
        addBothSkus(detail);
        // The car is emptied between the two pages, so each page's two entries are counted alone.
        PrefController.storageShoppingCar(new java.util.ArrayList<>());
        header.findViewById(R.id.llGraphicDetails).performClick();
        // The same two adds run on the picture-and-text page opened from the detail.
        addBothSkus(AppRunner.follow(detail));
        // AppRunner.settle lets the work the adds posted finish before the test ends.
        AppRunner.settle();
    }

    private static void addBothSkus(android.app.Activity page) {
        // kg runs 1 then 0. Cell 1 is 1kg, SKU "100" + 2 = 1002, and cell 0 is 500g, SKU "100" + 1
        // = 1001.
        for (int kg = 1; kg >= 0; kg--) {
            page.findViewById(R.id.tvCollect).performClick();
            Dialog dialog = shownDialog();
            option(dialog, 0, kg).performClick();
            OrderRun.awaitSku(page, "100" + (1 + kg));
            dialog.findViewById(R.id.btnAddOrderCar).performClick();
        }
        List<OrderListModel.Order> car = PrefController.getShoppingCar();
        assertEquals(2, car.size());
        // Two entries, in the order added, each with a count of one: reopening the dialog adds a
        // separate entry instead of raising the first.
        assertEquals("1002x1 1001x1", car.get(0).product_sku_id + "x" + car.get(0).chooseNum + " "
                + car.get(1).product_sku_id + "x" + car.get(1).chooseNum);
    }

    @Test
    public void buyNowOrdersOnlyThisProductAndSoldOutIsRefused() throws Exception {
        AppRunner.signIn();
        // The cart holds something else, which buying now leaves out.
        OrderListModel.Order cola = order("10");
        // The cola, product 10 with SKU 10001, goes into the car three times over.
        cola.product_sku_id = "10001";
        cola.chooseNum = 3;
        PrefController.storageShoppingCar(new java.util.ArrayList<>(java.util.Arrays.asList(cola)));
        OrderListModel.Order banana = order("2");
        banana.sold_out = "false";
        // The page takes the banana's price and sold-out flag from the intent's order, and the
        // shop, phone and QQ from extras.
        banana.app_price = "8.50";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPicTextDetailActivity.class)
                .putExtra("isWaimai", true).putExtra("order", banana).putExtra("from", 0)
                .putExtra("shop_id", "1").putExtra("phone", "010-65120001").putExtra("qq", "800001");
        OrderPicTextDetailActivity page = Robolectric.buildActivity(OrderPicTextDetailActivity.class, intent).setup().get();
        // The badge counts the car's contents: the three colas.
        assertEquals("3", text(page.getWindow().getDecorView(), R.id.tvBuyNum));

        page.findViewById(R.id.tvConsult).performClick();
        Dialog dialog = shownDialog();
        OrderRun.awaitSku(page, "2001");
        // One plus makes two bananas.
        dialog.findViewById(R.id.tvPlus).performClick();
        dialog.findViewById(R.id.btnAddOrderCar).performClick();
        // Buy now starts ConfirmOrderActivity with isBuy set.
        Intent confirm = AppRunner.started(page, ConfirmOrderActivity.class);
        assertTrue(confirm.getBooleanExtra("isBuy", false));
        String orderId = confirm.getStringExtra("order_id");
        // The draft's order id is also kept in preferences under "Waimai" / "order_id".
        assertEquals(orderId, PrefController.loadParam("Waimai", "order_id"));
        final ConfirmOrderActivity bill = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        final TextView count = (TextView) bill.findViewById(R.id.tvGetOrderNumber);
        // The bill counts the two bananas, and its first line is the banana, not the cola.
        assertTrue(AppRunner.runUntil(() -> count.getText().toString().contains("2"), 10000));
        LinearLayout lines = (LinearLayout) bill.findViewById(R.id.llClearingList);
        assertEquals("海南香蕉", text(lines.getChildAt(0), R.id.tvDishName));
        // The cola's three stay in the car, untouched by buying now.
        assertEquals(3, PrefController.getShoppingCar().get(0).chooseNum);

        OrderListModel.Order nuts = order("12");
        nuts.sold_out = "true";
        // new Intent(intent) copies the extras, and putExtra then replaces only the order, with
        // the sold-out nuts.
        OrderPicTextDetailActivity soldOut = Robolectric.buildActivity(OrderPicTextDetailActivity.class,
                new Intent(intent).putExtra("order", nuts)).setup().get();
        soldOut.findViewById(R.id.tvCollect).performClick();
        assertEquals("当前商品已售完！", ShadowToast.getTextOfLatestToast());
        soldOut.findViewById(R.id.tvConsult).performClick();
        // Both buttons refuse with the sold-out toast.
        assertEquals("当前商品已售完！", ShadowToast.getTextOfLatestToast());
        // After 300 ms, no dialog owned by the sold-out page is showing.
        AppRunner.run(300);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getOwnerActivity() == soldOut);
    }
}
