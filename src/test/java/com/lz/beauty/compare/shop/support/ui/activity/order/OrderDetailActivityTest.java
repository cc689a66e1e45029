/*
 * Opens the product detail screen in one of two ways: from the category grid with fromGrid, or
 * from an intent carrying only a product id with fromBanner. Each test then waits for the server's
 * product data and works the header plus and minus, the spec dialog, buy now, the call and QQ
 * links and the share dialog. option and specDialog find dialog option cells by their text, and
 * carCount reads the stored car by SKU, so the assertions check both the screen and what was
 * saved. Prices are the chosen SKU's price times the count, and the car bar applies a 20.0
 * minimum.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.torverio.baabd.R;
import com.torverio.baabd.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail: details, header +/−, the spec dialog, buy now, call and share. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        OrderActivityTest.nearShop();
    }

    /** The detail screen as the product grid opens it for the named product. */
    static <T extends android.app.Activity> T fromGrid(String name) {
        // The grid opens on category 1, and the tile with that name is waited on for up to 20
        // seconds.
        final OrderActivity grid = OrderActivityTest.open("category_id:1");
        assertTrue(AppRunner.runUntil(() -> OrderActivityTest.tile(grid, name) != null, 20000));
        GridViewWithHeaderAndFooter cells = grid.findViewById(R.id.lvOrder);
        View tile = OrderActivityTest.tile(grid, name);
        // The click uses the position the grid reports for the tile view, not the child index.
        // performItemClick goes through the grid's item click listener, as a tap would.
        cells.performItemClick(tile, cells.getPositionForView(tile), 0);
        // AppRunner.follow returns the screen the grid started, typed by the caller's variable.
        return AppRunner.follow(grid);
    }

    private static String text(android.app.Activity a, int id) {
        // Reuses OrderActivityTest's text lookup for an activity. The overload below reads from a
        // dialog, whose views are not in the activity's window.
        return OrderActivityTest.text(a, id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The option cell of the spec dialog with the given name. */
    static TextView option(Dialog d, String name) {
        // Each child of llChoose is one spec row with its own grid of options. Rows are searched
        // in order, so a name shared by two specs returns the first match.
        ViewGroup rows = d.findViewById(R.id.llChoose);
        for (int r = 0; r < rows.getChildCount(); r++) {
            GridView cells = rows.getChildAt(r).findViewById(R.id.gvChoose);
            // Only laid-out cells are children, so null means the name is not shown yet, and
            // callers poll until it appears.
            for (int i = 0; i < cells.getChildCount(); i++) {
                TextView cell = cells.getChildAt(i).findViewById(R.id.tvSpecsName);
                if (cell.getText().toString().equals(name)) {
                    return cell;
                }
            }
        }
        return null;
    }

    private static int carCount(String skuId) {
        // Returns the count of the first car entry with that SKU, or 0 when no entry has it.
        for (OrderListModel.Order o : PrefController.getShoppingCar()) {
            if (skuId.equals(o.product_sku_id)) {
                return o.chooseNum;
            }
        }
        return 0;
    }

    @Test
    public void detailsCarSpecDialogAndCall() {
        final OrderDetailActivity a = fromGrid("红富士苹果");
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvDishName).equals("红富士苹果"), 10000));
        // The price 12.80 is split into the integer part with its point and the two decimals.
        assertEquals("12.", text(a, R.id.tvMoney));
        assertEquals("80", text(a, R.id.tvMoneyDecimals));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llHint).getVisibility());
        assertEquals("产地直供，当日新鲜到货", text(a, R.id.tvHint));
        assertEquals("全天营业，满50元免配送费", text(a, R.id.tvTips));
        final ListView rows = a.findViewById(R.id.lvOrderList);
        assertTrue(AppRunner.runUntil(() -> rows.getAdapter().getCount() == 3, 10000));

        // header + and −
        assertEquals(View.GONE, a.findViewById(R.id.tvAddNum).getVisibility());
        // The header count starts hidden. Two clicks on plus give 2 in the header and in the car
        // bar, and 2 × 12.80 = 25.6 meets the minimum, so the shortfall is empty and checkout is
        // enabled.
        a.findViewById(R.id.ivAddToCar).performClick();
        a.findViewById(R.id.ivAddToCar).performClick();
        assertEquals("2", text(a, R.id.tvAddNum));
        assertEquals("2", text(a, R.id.tvCarNum));
        assertEquals("25.6", text(a, R.id.tvCarAmount));
        assertEquals("", text(a, R.id.tvDetailContent));
        assertTrue(a.findViewById(R.id.tvGetOrder).isEnabled());
        a.findViewById(R.id.ivRemoveToCar).performClick();
        // One minus leaves 12.8, so 20.0 − 12.8 = 7.2 is missing and checkout is disabled. The
        // stored car follows with one of SKU 1001.
        assertEquals("1", text(a, R.id.tvCarNum));
        assertEquals("还差￥7.2起送", text(a, R.id.tvDetailContent));
        assertFalse(a.findViewById(R.id.tvGetOrder).isEnabled());
        assertEquals(1, carCount("1001"));

        // 加入购物车: the 1kg SKU, two of them
        assertEquals("加入购物车", text(a, R.id.tvCollect));
        assertEquals("立即购买", text(a, R.id.tvConsult));
        a.findViewById(R.id.tvCollect).performClick();
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && option(ShadowDialog.getLatestDialog(), "1kg") != null, 10000));
        final Dialog spec = ShadowDialog.getLatestDialog();
        assertEquals("重量", text((Dialog) spec, R.id.tvChooseTitle));
        option(spec, "1kg").performClick();
        // Picking 1kg switches the dialog price to that SKU's 23.8.
        assertTrue(AppRunner.runUntil(() -> text(spec, R.id.tvAmount).equals("23.8"), 10000));
        // The count is raised only after OrderRun.awaitSku returns for SKU 1002.
        OrderRun.awaitSku(a, "1002");
        spec.findViewById(R.id.tvPlus).performClick();
        assertEquals("2", text(spec, R.id.tvNum));
        // Two of 23.8 give 47.6.
        assertEquals("47.6", text(spec, R.id.tvAmount));
        spec.findViewById(R.id.btnAddOrderCar).performClick();
        assertFalse(spec.isShowing());
        // The add closes the dialog and stores two of SKU 1002 as its own entry, beside the one of
        // 1001.
        assertEquals(2, carCount("1002"));
        // the car bar follows once the item has flown into the car
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvCarNum).equals("3"), 5000));
        // The count is 1 + 2 = 3 and the total 12.8 + 47.6 = 60.4, which clears the minimum.
        assertEquals("60.4", text(a, R.id.tvCarAmount));
        assertEquals("", text(a, R.id.tvDetailContent));
        assertTrue(a.findViewById(R.id.tvGetOrder).isEnabled());

        // call the merchant, or chat on QQ
        a.findViewById(R.id.llPhone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The call opens the dialer with the merchant's number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65120001", dial.getDataString());
        a.findViewById(R.id.llQQ).performClick();
        // The QQ link carries the merchant's QQ number as uin.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("uin=800001"));
    }

    /** The detail screen as a home banner ("5-3-3-1") opens it: an Order holding only the product id. */
    static <T extends android.app.Activity> T fromBanner(Class<T> screen, String productId) {
        // Only the product id is set, so the name, price and specs come from the server, as the
        // waits on the name show. isWaimai is set true.
        OrderListModel.Order order = new OrderListModel().new Order();
        order.product_id = productId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order)
                .putExtra("isWaimai", true);
        // setup runs the lifecycle through visible before the screen is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the spec dialog with the given button and waits for its options. */
    static Dialog specDialog(android.app.Activity a, int button, String anOption) {
        // With anOption null, the wait ends as soon as a dialog is showing. Otherwise it also
        // waits for that option's cell to be laid out.
        a.findViewById(button).performClick();
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && (anOption == null || option(ShadowDialog.getLatestDialog(), anOption) != null), 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void specOptionsFollowAvailabilityAndPickTheMatchingSku() {
        // Product 6 is the strawberries, whose dialog has two specs: origin and weight.
        final OrderDetailActivity a = fromBanner(OrderDetailActivity.class, "6");
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvDishName).equals("草莓"), 10000));
        // This product has no hint, so the hint row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llHint).getVisibility());
        final Dialog spec = specDialog(a, R.id.tvCollect, "丹东");

        spec.findViewById(R.id.btnAddOrderCar).performClick();
        // Adding with nothing chosen is refused with a toast naming the first unchosen spec, the
        // origin.
        assertEquals("请选择产地", ShadowToast.getTextOfLatestToast());

        option(spec, "丹东").performClick();
        // Choosing 丹东 disables 500g while 250g stays enabled, so the weights follow what that
        // origin offers.
        assertTrue(AppRunner.runUntil(() -> !option(spec, "500g").isEnabled(), 10000));
        assertTrue(option(spec, "250g").isEnabled());
        spec.findViewById(R.id.btnAddOrderCar).performClick();
        // With the origin chosen, the refusal moves on to the weight.
        assertEquals("请选择重量", ShadowToast.getTextOfLatestToast());

        option(spec, "昌平").performClick();
        // Switching the origin to 昌平 enables 500g again.
        assertTrue(AppRunner.runUntil(() -> option(spec, "500g").isEnabled(), 10000));
        option(spec, "500g").performClick();
        // 昌平 with 500g resolves to SKU 6004 at 40.0.
        assertTrue(AppRunner.runUntil(() -> text(spec, R.id.tvAmount).equals("40.0"), 10000));
        OrderRun.awaitSku(a, "6004");
        spec.findViewById(R.id.btnAddOrderCar).performClick();
        assertEquals(1, carCount("6004"));
        // The strawberries are the only car entry. The refused adds stored nothing.
        assertEquals(1, PrefController.getShoppingCar().size());

        final OrderDetailActivity nuts = fromBanner(OrderDetailActivity.class, "12");
        assertTrue(AppRunner.runUntil(() -> text(nuts, R.id.tvDishName).equals("坚果礼盒"), 10000));
        nuts.findViewById(R.id.tvCollect).performClick();
        // A sold-out product refuses the add with a toast.
        assertEquals("当前商品已售完！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyNowOrdersTheChosenSkuOnlyAndKeepsItsDraft() throws Exception {
        // Signing in first makes buy now lead to the bill instead of the login screen.
        AppRunner.signIn();
        final OrderDetailActivity a = fromBanner(OrderDetailActivity.class, "1");
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvDishName).equals("红富士苹果"), 10000));
        String first = null;
        // The first round opens the bill and reads its total. The second checks that the same
        // draft order is reused.
        for (int round = 0; round < 2; round++) {
            final Dialog spec = specDialog(a, R.id.tvConsult, "1kg");
            option(spec, "1kg").performClick();
            assertTrue(AppRunner.runUntil(() -> text(spec, R.id.tvAmount).equals("23.8"), 10000));
            OrderRun.awaitSku(a, "1002");
            spec.findViewById(R.id.btnAddOrderCar).performClick();
            // Buy now starts ConfirmOrderActivity with isBuy set instead of adding to the car.
            Intent next = AppRunner.started(a, ConfirmOrderActivity.class);
            assertTrue(next.getBooleanExtra("isBuy", false));
            if (first == null) {
                first = next.getStringExtra("order_id");
                final ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
                // 23.80 and the 5.00 delivery fee
                assertTrue(AppRunner.runUntil(() -> text(confirm, R.id.tvAmout).equals("28."), 10000));
            } else {
                // back from the bill unpaid: the same draft order is checked out again
                assertEquals(first, next.getStringExtra("order_id"));
            }
        }
        // Both buy-now rounds left the car empty.
        assertTrue(PrefController.getShoppingCar().isEmpty());
    }

    @Test
    public void shareNeedsSignInThenReachesEachApp() throws Exception {
        final OrderDetailActivity a = fromBanner(OrderDetailActivity.class, "1");
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvDishName).equals("红富士苹果"), 10000));
        // Sharing without sign-in shows the sign-in toast and starts LoginActivity.
        a.findViewById(R.id.llShare).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        AppRunner.signIn();
        for (int id : new int[]{R.id.llQQQ, R.id.llQZone, R.id.llWeibo}) {
            // The toast is reset each round so the success toast checked below comes from this
            // round.
            ShadowToast.reset();
            a.findViewById(R.id.llShare).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share.isShowing());
            share.findViewById(id).performClick();
            // Choosing a target closes the share dialog.
            assertFalse(share.isShowing());
            assertTrue(AppRunner.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        // WeChat and Moments go through WXEntryActivity, which is started from the application.
        // Its intent is therefore peeked on the application's shadow, not the activity's.
        for (int id : new int[]{R.id.llWeChat, R.id.llWeChatMoments}) {
            ShadowToast.reset();
            a.findViewById(R.id.llShare).performClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertTrue(AppRunner.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
            Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
            // Running WXEntryActivity's lifecycle raises the success toast.
            Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }
}
