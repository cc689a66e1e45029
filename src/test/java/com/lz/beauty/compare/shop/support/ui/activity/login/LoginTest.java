/*
 * Drives the login, registration and user-agreement screens under Robolectric against a live
 * backend. Each flow is checked by what it leaves behind: the result code, the account stored
 * through PrefController and the latest toast. Every test starts from AppRunner.freshStart and a
 * freshly set-up LoginActivity. Server-bound steps are awaited with AppRunner.runUntil and a
 * 15-second limit, because replies arrive asynchronously. The enter helper fills the fields that
 * the login and register layouts share by id.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login with name and password or QQ, register, and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        AppRunner.freshStart();
        // setup() takes the activity through create, start and resume, so the form is laid out and
        // clickable before a test touches it.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginStoresAccountAndReturnsOk() throws Exception {
        // Signing in yields a registered account whose nickname is the full phone number. Clearing
        // the stored account afterwards leaves the login below as the only thing that can store
        // one.
        String phone = AppRunner.signIn().getNickname();
        String id = PrefController.getAccount().getCustomer_id();
        PrefController.clearAccount();

        enter(login, phone, "secret1");
        login.findViewById(R.id.btnLogin).performClick();

        // Finishing is the sign that the login reply was handled. runUntil gives false after 15
        // seconds, so the test fails instead of hanging.
        assertTrue(AppRunner.runUntil(() -> login.isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        LoginUserModel account = PrefController.getAccount();
        assertEquals(id, account.getCustomer_id());
        // The stored nickname is the phone with its middle masked. For an 11-digit number such as
        // 13912345678, substring(0, 3) and substring(8) keep 139 and 678, giving 139*****678.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), account.getNickname());
        assertEquals("Login", account.getType());
        assertTrue(account.isHas_cell_phone_number());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // With both fields empty, the name check comes first and refuses before any request, so
        // the toast is read at once without waiting.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        enter(login, "13900000000", "");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

        // This is a wrong password for a real account. The account is cleared first, so the null
        // check below proves that a failed login stores nothing.
        String phone = AppRunner.signIn().getNickname();
        PrefController.clearAccount();
        enter(login, phone, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppRunner.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNull(PrefController.getAccount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginStoresAccount() {
        // QQ login needs no typed fields. The nickname prefix, gender and non-empty id asserted
        // below all come from the QQ login reply.
        login.findViewById(R.id.loginQQ).performClick();

        assertTrue(AppRunner.runUntil(() -> login.isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        LoginUserModel account = PrefController.getAccount();
        assertEquals("QQ", account.getType());
        assertTrue(account.getNickname().startsWith("QQ用户"));
        assertEquals("男", account.getGender());
        assertFalse(account.getCustomer_id().isEmpty());
    }

    @Test
    public void registerLogsInAndTheCallerSeesTheAccount() {
        login.findViewById(R.id.tvRegister).performClick();
        // The intent is captured before follow consumes it, because the register result is later
        // handed back to login against this same request.
        Intent request = shadowOf(login).peekNextStartedActivity();
        final RegisterActivity register = AppRunner.follow(login);
        // nanoTime keeps the name unique on the shared backend, so this registration cannot hit
        // the taken-name refusal.
        String name = "user" + System.nanoTime();
        enter(register, name, "secret1");
        register.findViewById(R.id.btnLogin).performClick();

        assertTrue(AppRunner.runUntil(() -> register.isFinishing(), 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        LoginUserModel account = PrefController.getAccount();
        assertEquals(name, account.getNickname());
        assertEquals("", account.getGender());
        assertFalse(account.isHas_cell_phone_number());

        // Login must pass the register screen's OK on by finishing with OK itself.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerRefusesTakenNameAndUncheckedAgreement() {
        String name = "user" + System.nanoTime();
        final RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        enter(first, name, "secret1");
        first.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppRunner.runUntil(() -> first.isFinishing(), 15000));
        // Clearing the first registration's account lets the final null check show that the
        // refused attempt stored nothing.
        PrefController.clearAccount();

        final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) again.findViewById(R.id.cbCheck)).setChecked(false);
        enter(again, name, "secret1");
        // With the agreement box unchecked, the click is refused locally, so the toast is checked
        // with no wait.
        again.findViewById(R.id.btnLogin).performClick();
        assertEquals("请同意服务协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) again.findViewById(R.id.cbCheck)).setChecked(true);
        again.findViewById(R.id.btnLogin).performClick();
        // Once the box is re-checked, the same name reaches the server. The taken-name refusal
        // arrives asynchronously and leaves the screen open.
        assertTrue(AppRunner.runUntil(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(again.isFinishing());
        assertNull(PrefController.getAccount());
    }

    @Test
    public void userAgreementLoadsTheServersPage() throws Exception {
        login.findViewById(R.id.tvUserAgreement).performClick();
        UserAgreementActivity agreement = AppRunner.follow(login);

        String url = shadowOf((WebView) agreement.findViewById(R.id.wvAgreement)).getLastLoadedUrl();
        assertEquals("http://api.shop-api.example/c10002/service_agreement", url);
        // Opens a real HTTP connection to the URL the WebView loaded, so this test needs the
        // server reachable. It expects status 200 and a body holding the agreement title.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("服务协议"));
    }

    /**
     * Both login and register layouts use etAccount and etPassword, so one helper fills either
     * screen.
     */
    private static void enter(Activity screen, String name, String password) {
        ((EditText) screen.findViewById(R.id.etAccount)).setText(name);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
    }
}
