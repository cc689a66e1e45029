/*
 * Drives the points, exchange and check-in screens under Robolectric and checks what their code
 * and layouts show. Screens are opened in two ways: through the page ids that Jump2Page maps to
 * activity classes, or by building the activity class directly. The text helper reads a TextView
 * from an activity or from an adapter row alike. Every test starts from AppRunner.freshStart in
 * setUp.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.ui.activity.profile.CheckInActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points and check-in screens: what their code and layouts show (no server data behind them). */
@RunWith(RobolectricTestRunner.class)
public class PointsScreensTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void myPointsMyExchangeAndCheckInOpenFromTheirPageIds() {
        // The page id alone picks the activity class. "7-7-1" lands on the points screen, whose
        // total reads "0" with no account data behind it.
        Activity points = open("7-7-1");
        assertEquals("我的积分", text(points, R.id.title));
        assertEquals("0", text(points, R.id.tvAllPoints));
        TextView rule = (TextView) points.findViewById(R.id.tvCheckRule);
        // The rule link is told apart from plain text only by the underline bit in its paint
        // flags.
        assertTrue((rule.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        ListView rows = (ListView) points.findViewById(R.id.lvMyPoints);
        assertEquals(10, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so row 0 is read without the list
        // ever being laid out.
        assertEquals("积分明细", text(rows.getAdapter().getView(0, null, rows), R.id.tvPointsFrom));

        Activity exchanged = open("7-8-1");
        assertEquals("我的兑换", text(exchanged, R.id.title));
        ListView list = (ListView) exchanged.findViewById(R.id.lvMyExchange);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("已兑换", text(list.getAdapter().getView(9, null, list), R.id.tvPayStatus));

        Activity checkIn = open("7-15-1-1");
        // The class is checked as well as the title, since a title view alone could belong to any
        // screen.
        assertEquals(CheckInActivity.class, checkIn.getClass());
        assertEquals("签到", text(checkIn, R.id.title));
        assertEquals("每天签到领积分", text(checkIn, R.id.tvTips));
        assertEquals("0", text(checkIn, R.id.tvConsecutiveDays));
    }

    @Test
    public void pointsExchangeTabsRecolourAndRowsOpenTheDetail() {
        PointsExchangeActivity exchange = Robolectric.buildActivity(PointsExchangeActivity.class).setup().get();
        assertEquals("积分兑换", text(exchange, R.id.title));
        // After the dishes tab is tapped, only that tab takes colour A1 and the other three keep
        // B4. The loop compares each tab with the resource colour.
        exchange.findViewById(R.id.tvDishs).performClick();
        int[] tabs = {R.id.tvAll, R.id.tvGroupBuy, R.id.tvDishs, R.id.tvDiscountCoupon};
        for (int tab : tabs) {
            int colour = ((TextView) exchange.findViewById(tab)).getCurrentTextColor();
            assertEquals(ResLoader.getColor(tab == R.id.tvDishs ? R.color.A1 : R.color.B4), colour);
        }

        ListView rows = (ListView) exchange.findViewById(R.id.lvCredits);
        assertEquals(10, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(3, null, rows);
        assertEquals("兑换商品", text(row, R.id.tvOrderItemTitle));
        // Clicking row 3 must start the detail screen, which AppRunner.follow(exchange) then hands
        // back as the started activity.
        rows.performItemClick(row, 3, 3);
        ExchangeDetailActivity detail = AppRunner.follow(exchange);
        assertEquals("兑换详情", text(detail, R.id.title));
        detail.findViewById(R.id.btnExchange).performClick();
        // Pressing exchange on the detail screen starts no further screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The screen a profile row or home component with this page id opens (Jump2Page). */
    @SuppressWarnings("unchecked")
    private static Activity open(String pageId) {
        // The unchecked cast holds only because every page id used here maps to an activity class.
        return Robolectric.buildActivity((Class<? extends Activity>) Jump2Page.getJumpClass(pageId)).setup().get();
    }

    private static String text(Object parent, int id) {
        // Takes an Activity or a View, so the same helper reads both screen titles and adapter
        // rows.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
