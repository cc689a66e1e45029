/*
 * Drives SettingActivity under Robolectric and checks four things: the cache label and its
 * clearing, logout of a signed-in account, the logged-out button, and a logout the server refuses.
 * Each test builds the activity only after seeding the files or preferences it needs, because the
 * label and the button text are read when the activity is set up. The logout cases poll with
 * AppRunner.runUntil for up to 15 seconds rather than asserting right after the click, because
 * finishing or the failure toast comes after the click returns.
 */
package com.lz.beauty.compare.shop.support.ui.activity.setting;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity ("7-12-1"): cache size and clearing, log out, login when logged out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Runs before each test, so every test starts from the state these two AppRunner calls leave
     * and not from what an earlier test stored.
     */
    @Before
    public void setUp() {
        AppRunner.freshStart();
        AppRunner.splashArea();
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        // The whole BEAUTY_PATH tree is removed first, so the size shown counts only the one file
        // written below.
        File root = new File(Contants.BEAUTY_PATH);
        if (root.exists()) {
            // Reverse order sorts children before their parents, so files are deleted before their
            // folders; File.delete fails on a folder that is not empty.
            Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }
        File cached = new File(root, "pic_cache/a.png");
        cached.getParentFile().mkdirs();
        // 2048 zero bytes give a known size: 2048 / 1024 = 2.00 KB, shown with two decimals in the
        // label.
        Files.write(cached.toPath(), new byte[2048]);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) setting.findViewById(R.id.tvCache);
        assertEquals("清除缓存（2.00KB）", size.getText().toString());

        setting.findViewById(R.id.llClearCache).performClick();
        // After clearing, the label shows zero as 0B with no decimals, and the seeded file is gone
        // from disk, not just hidden from the count.
        assertEquals("清除缓存（0B）", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutClearsAccountAndCartsAndTellsTheCaller() throws Exception {
        // Signs in, then fills both carts and the two preference keys, so the asserts below can
        // show that logout empties every one of them.
        AppRunner.signIn();
        List<OrderListModel.Order> car = new ArrayList<OrderListModel.Order>();
        // Order is an inner class, so it needs an enclosing OrderListModel instance to be created.
        car.add(new OrderListModel().new Order());
        PrefController.storageOrderCar(car);
        PrefController.storageShoppingCar(car);
        PrefController.sharedPref("order_car").edit().putString("meal_id", "m1").commit();
        PrefController.sharedPref("Waimai").edit().putString("order_id", "o1").commit();

        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With an account stored, the button shows the logout text; without one it shows the login
        // text, as the logged-out test checks.
        assertEquals("退出登录", ((Button) setting.findViewById(R.id.btnLogout)).getText().toString());
        setting.findViewById(R.id.btnLogout).performClick();

        assertTrue(AppRunner.runUntil(() -> setting.isFinishing(), 15000));
        // Logout finishes the activity with RESULT_OK for its caller, and only after that are the
        // account, both carts and both keys checked.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertNull(PrefController.getAccount());
        assertTrue(PrefController.getOrderCar().isEmpty());
        assertTrue(PrefController.getShoppingCar().isEmpty());
        // A removed key reads back through loadParam as the empty string, not null.
        assertEquals("", PrefController.loadParam("order_car", "meal_id"));
        assertEquals("", PrefController.loadParam("Waimai", "order_id"));
    }

    @Test
    public void loggedOutButtonLeadsToLoginAndRefusedLogoutKeepsAccount() {
        // No account is stored here, so the same button acts as a login button.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Button button = (Button) setting.findViewById(R.id.btnLogout);
        assertEquals("登录", button.getText().toString());
        button.performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // One click does three things: it toasts, starts LoginActivity, and finishes settings.
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // An account the server does not know.
        LoginUserModel stale = new LoginUserModel();
        // Customer id "0" stored as a plain Login account gives the logout call an account it will
        // refuse.
        stale.setCustomer_id("0");
        stale.setType("Login");
        PrefController.storageAccount(stale);
        final SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.btnLogout).performClick();
        // A refused logout shows the failure toast, leaves settings open and keeps the stored
        // account with its id unchanged.
        assertTrue(AppRunner.runUntil(() -> "退出登录失败！".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(again.isFinishing());
        assertEquals("0", PrefController.getAccount().getCustomer_id());
    }
}
