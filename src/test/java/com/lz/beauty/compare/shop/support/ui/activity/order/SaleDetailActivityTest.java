/*
 * Robolectric tests of the flash-sale detail screen, with a nearby shop stored before each test.
 * One test opens the screen before the shop's config is stored. The other walks the full sale:
 * price, old price and countdown, then the header's add button, the spec dialog and buy now, then
 * the phone call and the share. The car in PrefController carries over between steps, so each
 * step's amounts build on the last.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flash-sale detail: the sale price, old price and countdown, the car, buy now, call and share. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        OrderActivityTest.nearShop();
    }

    private static String text(android.app.Activity a, int id) {
        // Delegates to the same helper OrderActivityTest uses, so both read texts alike.
        return OrderActivityTest.text(a, id);
    }

    /** Before the shop's config has arrived the screen opens. */
    @Test
    public void opensBeforeTheShopsConfigIsStored() throws Exception {
        // Leaves the shop without its config, so the screen must open on missing settings.
        OrderActivityTest.shopWithoutConfig();
        SaleDetailActivity a = Robolectric.buildActivity(SaleDetailActivity.class,
                new Intent().putExtra("entity_id", "4")).setup().get();
        assertEquals("特卖详情", text(a, R.id.title));
        AppRunner.settle(); // its replies don't reach the next test
    }

    @Test
    public void saleWithCountdownAddsToCarBuysNowCallsAndShares() throws Exception {
        final SaleDetailActivity a = OrderDetailActivityTest.fromGrid("新疆哈密瓜");
        assertEquals("特卖详情", text(a, R.id.title));
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvDishName).equals("新疆哈密瓜"), 10000));
        // The price is split at the point: 19.90 shows as "19." and "90".
        assertEquals("19.", text(a, R.id.tvMoney));
        assertEquals("90", text(a, R.id.tvMoneyDecimals));
        TextView old = a.findViewById(R.id.tvOldMoney);
        assertEquals("29.90", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The countdown must read as days 00 to 02 followed by hours and minutes; the failure
        // message prints the actual text.
        assertTrue(text(a, R.id.tvVipPrice), text(a, R.id.tvVipPrice).matches("0[0-2]天\\d\\d小时\\d\\d分"));
        assertEquals("限时特卖，售完即止", text(a, R.id.tvHint));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBottom).getVisibility());

        // header +: one melon, below the 20.00 minimum
        a.findViewById(R.id.ivAddToCar).performClick();
        assertEquals("1", text(a, R.id.tvAddNum));
        // One melon is 19.9, and 20.00 − 19.9 leaves 0.1 short of the minimum, so the order button
        // stays disabled.
        assertEquals("19.9", text(a, R.id.tvCarAmount));
        assertEquals("还差￥0.1起送", text(a, R.id.tvDetailContent));
        assertFalse(a.findViewById(R.id.tvGetOrder).isEnabled());

        // 加入购物车 through the dialog: no specs, two more melons merge into the car entry
        a.findViewById(R.id.tvCollect).performClick();
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        final Dialog spec = ShadowDialog.getLatestDialog();
        // The dialog's amounts are only right once the skus/query reply has set SKU 4001.
        OrderRun.awaitSku(a, "4001");
        assertEquals(View.GONE, spec.findViewById(R.id.svChoose).getVisibility());
        spec.findViewById(R.id.tvPlus).performClick();
        // The plus takes the dialog from 1 to 2 melons: 2 × 19.9 = 39.8.
        assertEquals("39.8", ((TextView) spec.findViewById(R.id.tvAmount)).getText().toString());
        spec.findViewById(R.id.btnAddOrderCar).performClick();
        assertEquals(1, PrefController.getShoppingCar().size());
        // The two join the header's one in the same entry, making 3, not a second entry.
        assertEquals(3, PrefController.getShoppingCar().get(0).chooseNum);
        assertEquals("4001", PrefController.getShoppingCar().get(0).product_sku_id);
        assertTrue(AppRunner.runUntil(() -> text(a, R.id.tvCarNum).equals("3"), 5000));
        // 3 × 19.9 = 59.7, which clears the minimum, so the shortfall text empties and ordering is
        // enabled.
        assertEquals("59.7", text(a, R.id.tvCarAmount));
        assertEquals("", text(a, R.id.tvDetailContent));
        assertTrue(a.findViewById(R.id.tvGetOrder).isEnabled());

        // 立即购买 one melon
        AppRunner.signIn();
        final Dialog buy = OrderDetailActivityTest.specDialog(a, R.id.tvConsult, null);
        OrderRun.awaitSku(a, "4001");
        buy.findViewById(R.id.btnAddOrderCar).performClick();
        Intent next = AppRunner.started(a, ConfirmOrderActivity.class);
        // Buy now sets isBuy, and the confirm screen opens with it.
        assertTrue(next.getBooleanExtra("isBuy", false));
        final ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        assertTrue(AppRunner.runUntil(() -> text(confirm, R.id.tvAmout).equals("24."), 10000));
        // Buying one melon now leaves the car's count of 3 untouched.
        assertEquals(3, PrefController.getShoppingCar().get(0).chooseNum);

        a.findViewById(R.id.llPhone).performClick();
        assertEquals("tel:010-65120001", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.llShare).performClick();
        // The share dialog's Weibo choice must end in the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.llWeibo).performClick();
        assertTrue(AppRunner.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
