/*
 * Builds MainActivity, switches to its profile tab and checks the list there. Row 0 is the account
 * header, rows 1 to 12 are the feature items and row 13 is a strip that takes no tap, giving 14
 * entries. Tests cover the logged-out header and where each item leads, the logged-in header with
 * the badges that stored preferences and the cart produce, and logging in from the header.
 * openProfile must run before row, because it sets main and list.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab of MainActivity: account header, feature rows with their badges, each row's screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Set by openProfile and read by row and the tests.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        AppRunner.freshStart();
        AppRunner.splashArea();
    }

    @Test
    public void loggedOutHeaderOffersLoginAndEachRowOpensItsScreen() {
        openProfile();
        View header = row(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvLoginBtn).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.llAccount).getVisibility());
        // Logged out, the header shows only the login button, and tapping it starts LoginActivity.
        header.findViewById(R.id.tvLoginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each item is checked by its shown name rather than its position, and that name doubles
        // as the failure message.
        for (int pos = 1; pos <= 12; pos++) {
            View item = row(pos);
            TextView name = (TextView) item.findViewById(R.id.tvItemName);
            list.performItemClick(item, pos, pos);
            Intent next = shadowOf(main).getNextStartedActivity();
            // With no unpaid order, the pay item starts nothing and shows a toast instead.
            if (name.getText().toString().equals("买单")) {
                assertNull(next);
                assertEquals("当前没有未支付的订单！", ShadowToast.getTextOfLatestToast());
            } else {
                // Each item's tag is its page id, and the screen it starts must be the class
                // Jump2Page gives for that id.
                assertEquals(name.getText().toString(), Jump2Page.getJumpClass((String) name.getTag()).getName(),
                        next.getComponent().getClassName());
            }
        }
        // One of the items is started for a result, and that record must carry request code 11011.
        assertEquals(11011, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // the strip under the list takes no tap
        list.performItemClick(row(13), 13, 13);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInHeaderAndBadges() throws Exception {
        LoginUserModel user = AppRunner.signIn();
        // Gender "1" must show the boy drawable below, and the age and vip text appear as stored.
        user.setGender("1");
        user.setAge("18-24岁");
        user.setVip("会员");
        PrefController.storageAccount(user);
        // These stored preferences and the cart below feed the badges: the loop expects dots on
        // the messages and pay rows.
        PrefController.sharedPref("notification").edit().putInt("2", 1).commit();
        PrefController.sharedPref("order_car").edit().putString("meal_id", "m1").commit();
        List<OrderListModel.Order> cart = new ArrayList<OrderListModel.Order>();
        // Two orders with chooseNum 2 and 3 make the cart row's count 5 (2 + 3).
        for (int n : new int[]{2, 3}) {
            OrderListModel.Order order = new OrderListModel().new Order();
            order.chooseNum = n;
            cart.add(order);
        }
        PrefController.storageShoppingCar(cart);

        openProfile();
        View header = row(0);
        assertEquals(View.GONE, header.findViewById(R.id.tvLoginBtn).getVisibility());
        assertEquals(user.getNickname(), text(header, R.id.tvAccountName));
        assertEquals(R.drawable.boy, shadowOf(((ImageView) header.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());
        assertEquals("18-24岁", text(header, R.id.tvAge));
        assertEquals("ID:" + user.getCustomer_id(), text(header, R.id.tvCustomerId));
        assertEquals("会员", text(header, R.id.tvVip));

        int cartRow = 0, pay = 0;
        for (int pos = 1; pos <= 12; pos++) {
            View item = row(pos);
            String name = text(item, R.id.tvItemName);
            // The cart and pay positions are found by name and kept for the reuse check after the
            // loop.
            cartRow = name.equals("购物车") ? pos : cartRow;
            pay = name.equals("买单") ? pos : pay;
            View dot = item.findViewById(R.id.rlSmallNotify);
            if (name.equals("消息") || name.equals("买单")) {
                assertEquals(name, View.VISIBLE, dot.getVisibility());
            } else if (name.equals("购物车")) {
                assertEquals("5", text(item, R.id.tvItemNotify));
            } else {
                assertEquals(name, View.GONE, dot.getVisibility());
                assertEquals(name, View.GONE, item.findViewById(R.id.tvItemNotify).getVisibility());
            }
        }
        // The cart's row, scrolled off and reused for the pay-bill item, takes no count along.
        View reused = list.getAdapter().getView(pay, row(cartRow), list);
        assertEquals(View.GONE, reused.findViewById(R.id.tvItemNotify).getVisibility());
    }

    @Test
    public void loginFromTheHeaderShowsTheAccount() throws Exception {
        openProfile();
        row(0).findViewById(R.id.tvLoginBtn).performClick();
        // The login request is kept so its result can be delivered after signing in.
        Intent request = shadowOf(main).getNextStartedActivity();

        // Signing in before the OK result reaches main means the header finds an account when it
        // rebuilds.
        LoginUserModel user = AppRunner.signIn();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);

        View header = row(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.llAccount).getVisibility());
        assertEquals("ID:" + user.getCustomer_id(), text(header, R.id.tvCustomerId));
        // With an account, tapping the header's account block opens PersonalDetailActivity.
        header.findViewById(R.id.llAccount).performClick();
        assertEquals(PersonalDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void openProfile() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The tab bar's tap, as MainActivity itself switches tabs.
        main.setCurrentTab(4);
        // The short run lets the tab switch settle before the list is looked up.
        AppRunner.run(100);
        list = (ListView) main.findViewById(R.id.lvProfile);
        // The list fills asynchronously. Fourteen entries means the header, the 12 items and the
        // strip are all present.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 14, 15000));
    }

    private View row(int pos) {
        // A null convertView inflates a fresh row on each call, so no test reads a view left over
        // from an earlier one.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
