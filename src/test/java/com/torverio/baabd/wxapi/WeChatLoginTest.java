/*
 * Covers WeChat sign-in from LoginActivity. The loginWX click starts WXEntryActivity; the test
 * builds it from that intent and waits for it to finish. Pausing and resuming LoginActivity then
 * lets it finish with RESULT_OK and a stored account. Calling BeautyApplication.onCreate again
 * acts as a new start: it refreshes the stored WeChat token, or on refusal drops the account with
 * the expired toast. signInWithWeChat is the shared path for the first two tests and returns the
 * account PrefController holds.
 */
package com.torverio.baabd.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.SettingActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login: LoginActivity, the WeChat stand-in, WXEntryActivity's sns calls, customers/login; the token refresh at the next start. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    /** The login screen's WeChat button, through the WeChat stand-in; the account it stores. */
    private static LoginUserModel signInWithWeChat() {
        // The controller is kept so LoginActivity can be paused and resumed after WeChat returns.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.loginWX).performClick();

        // The WeChat screen's start is read from the application's queue of started activities.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        // WXEntryActivity finishes by itself once its calls are done; up to 15 seconds are
        // allowed.
        assertTrue(AppRunner.runUntil(() -> entry.isFinishing(), 15000));

        // Pause then resume brings LoginActivity back to the front. Only after that does it
        // finish, or toast a failure as in the refused case.
        controller.pause().resume();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return PrefController.getAccount();
    }

    @Test
    public void weChatLoginStoresAccountAndStaysValidAtNextStart() {
        LoginUserModel account = signInWithWeChat();
        // The stored account is typed WeChat, with a nickname carrying the fixed prefix, a gender
        // and a non-empty customer id.
        assertEquals("WeChat", account.getType());
        assertTrue(account.getNickname().startsWith("微信用户"));
        assertEquals("男", account.getGender());
        assertFalse(account.getCustomer_id().isEmpty());

        // Signed out in the settings and in again on this phone: the same WeChat user is the same customer.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btnLogout).performClick();
        assertTrue(AppRunner.runUntil(() -> PrefController.getAccount() == null, 15000));
        LoginUserModel again = signInWithWeChat();
        // A second sign-in maps to the same customer id and nickname, not a new customer.
        assertEquals(account.getCustomer_id(), again.getCustomer_id());
        assertEquals(account.getNickname(), again.getNickname());
        account = again;

        // The next start refreshes the WeChat token and keeps the account.
        final String oldToken = account.getAccess_token();
        ((BeautyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The start refreshes in the background, so the test waits until the stored token differs
        // from the old one while the customer id stays the same.
        assertTrue(AppRunner.runUntil(() -> !oldToken.equals(PrefController.getAccount().getAccess_token()), 15000));
        assertEquals(account.getCustomer_id(), PrefController.getAccount().getCustomer_id());
        // The expired toast must not be the latest, which shows the refresh was not refused.
        assertNotEquals("授权已过期，请重新登陆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRefreshLogsOutAndUnfinishedSignInIsRefused() {
        LoginUserModel user = new LoginUserModel();
        user.setCustomer_id("1");
        user.setType("WeChat");
        // A refresh token the refresh refuses, so the next start must drop the account.
        user.setRefresh_token("wxrt-unknown");
        PrefController.storageAccount(user);
        ((BeautyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(AppRunner.runUntil(() -> PrefController.getAccount() == null, 15000));
        assertEquals("授权已过期，请重新登陆！", ShadowToast.getTextOfLatestToast());

        // Back on the login screen without the WeChat sign-in completed: refused, still open.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // WXEntryActivity is never built here, so on resume the sign-in is incomplete: the test
        // expects the failure toast and LoginActivity staying open with no account.
        controller.get().findViewById(R.id.loginWX).performClick();
        controller.pause().resume();
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        assertNull(PrefController.getAccount());
    }

    @Test
    public void refusedCodeClosesTheAuthScreen() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.loginWX).performClick();
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        assertTrue(AppRunner.runUntil(() -> first.isFinishing(), 15000));

        // The same one-time code again: WeChat answers an error, and the auth screen closes.
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        AppRunner.settle();
        assertTrue(again.isFinishing());
    }
}
