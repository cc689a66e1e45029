/*
 * Exercises booking a table through AppointmentActivity, then the booking's
 * AppointmentDetailActivity and MyAppointmentActivity. The helpers drive the form as a user would.
 * open waits until the shop wheel has been filled, and fill sets the four text fields. pickShop
 * and pickTime set wheel positions in the latest dialog and press its tvConfrim view. A successful
 * submit finishes the form and starts the detail screen with the booking id as the
 * "reservation_id" extra. The tests then use that screen to cancel, delete, order or call.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book a table ("3-1-2"), the booking's detail, and my bookings ("7-13-1"). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * Each test starts fresh, since sign-in state decides whether a submit goes through or is sent
     * to login.
     */
    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void bookWhileLoggedOutThenLoginSubmitsAndDetailCancelsAndDeletes() throws Exception {
        // Signing in and then clearing the account leaves the form logged out while an account
        // still exists for the login screen to accept.
        LoginUserModel user = AppRunner.signIn();
        PrefController.clearAccount();
        final AppointmentActivity form = open();
        fill(form, "张三", "13900001111", "4", "靠窗");
        pickShop(form, 1);
        // Slot 20 on a day other than the first counts half hours from 00:00: 20 / 2 = 10 hours
        // and 20 % 2 * 30 = 0 minutes, giving "10:00".
        pickTime(form, 1, 20);
        String time = text(form, R.id.tvArriveTime);
        assertTrue(time, time.endsWith("  10:00"));

        // A logged-out confirm must show the please-log-in toast and start LoginActivity, which
        // follow then picks up from the form.
        form.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请登录后继续预约！", ShadowToast.getTextOfLatestToast());
        final LoginActivity login = AppRunner.follow(form);
        ((EditText) login.findViewById(R.id.etAccount)).setText(user.getNickname());
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppRunner.runUntil(login::isFinishing, 10000));
        // The login's result is handed to the form by hand with the login's recorded result code
        // and intent; on that result the form must submit on its own and finish.
        shadowOf(form).receiveResult(new Intent(form, LoginActivity.class),
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(AppRunner.runUntil(form::isFinishing, 10000));
        assertEquals("预约提交成功，等待商家确认！", ShadowToast.getTextOfLatestToast());

        final AppointmentDetailActivity detail = AppRunner.follow(form);
        String id = detail.getIntent().getStringExtra("reservation_id");
        // A non-empty contact name marks that the detail reply has been shown, so the field checks
        // below see loaded data.
        assertTrue(AppRunner.runUntil(() -> !text(detail, R.id.tvContacts).isEmpty(), 10000));
        assertEquals("预约成功", text(detail, R.id.tvAppointmentStatus));
        // Shop index 1 picked on the form must come back as that shop's name.
        assertEquals("西单店", text(detail, R.id.tvAppointmentShop));
        assertEquals(time, text(detail, R.id.tvArriveTime));
        assertEquals("4", text(detail, R.id.tvEstimatedNum));
        assertEquals("13900001111", text(detail, R.id.tvContactsPhone));
        assertEquals("靠窗", text(detail, R.id.tvLeaveMsg));
        // The booking number shown equals the id the form passed in the intent.
        assertEquals(id, text(detail, R.id.tvAppointmentNum));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llAppointmentSucc).getVisibility());

        detail.findViewById(R.id.btnCancelAppointment).performClick();
        assertTrue(AppRunner.runUntil(detail::isFinishing, 10000));
        assertEquals("预约已取消！", ShadowToast.getTextOfLatestToast());

        // The cancelled booking is reopened by id: its status reads cancelled and btnConfirm is
        // relabelled to delete, and pressing it deletes the booking and finishes the screen.
        final AppointmentDetailActivity cancelled = openDetail(id);
        assertTrue(AppRunner.runUntil(() -> "已取消".equals(text(cancelled, R.id.tvAppointmentStatus)), 10000));
        assertEquals(form.getString(R.string.delete), text(cancelled, R.id.btnConfirm));
        cancelled.findViewById(R.id.btnConfirm).performClick();
        assertTrue(AppRunner.runUntil(cancelled::isFinishing, 10000));
        assertEquals("预约已删除！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Missing fields are refused one at a time in a fixed order: contact, shop, time, then people.
     * Each step supplies only the field the previous toast asked for, and the phone stays empty
     * throughout without ever being reported ahead of these.
     */
    @Test
    public void missingFieldsAreRefusedInOrderAndTodayLeavesOutPastSlots() {
        AppointmentActivity form = open();
        String[] toasts = {"请填写联系人！", "请选择分店！", "请填选择到达时间！", "请填写到店人数！"};
        for (int step = 0; step < 4; step++) {
            if (step == 1) {
                fill(form, "张三", "", "", "");
            } else if (step == 2) {
                pickShop(form, 0);
            } else if (step == 3) {
                pickTime(form, 0, 0);
            }
            form.findViewById(R.id.btnConfirm).performClick();
            assertEquals(toasts[step], ShadowToast.getTextOfLatestToast());
        }
        // No step may have started another screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        // the first day's first slot is the next half hour (tomorrow's 00:00 from 23:30 on); another
        // day starts at 00:00, and back to the first day
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 30);
        // Rounds now + 30 minutes down to a half-hour index. At 14:10 it gives 14:40, index 14 * 2
        // + 1 = 29, shown as 14:30. At 23:40 it gives 00:10, index 0, shown as 00:00.
        int next = cal.get(Calendar.HOUR_OF_DAY) * 2 + (cal.get(Calendar.MINUTE) >= 30 ? 1 : 0);
        assertTrue(text(form, R.id.tvArriveTime).endsWith(
                String.format("  %02d:%02d", next / 2, next % 2 * 30)));
        pickTime(form, 2, 0);
        assertTrue(text(form, R.id.tvArriveTime).endsWith("  00:00"));
        // Returning to day 0 must bring the shortened first-day list back, so the slot list is
        // rebuilt on every day change.
        pickTime(form, 0, 0);
        assertTrue(text(form, R.id.tvArriveTime).endsWith(
                String.format("  %02d:%02d", next / 2, next % 2 * 30)));

        // another day confirmed, then today scrolled to and backed out of: the day's slots still count
        pickTime(form, 2, 4);
        form.findViewById(R.id.tvArriveTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((AbstractWheel) d.findViewById(R.id.wvvWheel_one)).setCurrentItem(0);
        // The day wheel is moved to the first day, but the dialog is closed without confirming.
        d.dismiss();
        pickTime(form, 2, 4);
        // 02:00 proves that the abandoned scroll to the first day did not leave its shorter slot
        // list behind for day 2.
        assertTrue(text(form, R.id.tvArriveTime).endsWith("  02:00"));
    }

    /**
     * Already signed in, so the confirm submits straight away; the detail screen then offers
     * ordering, the cart and a call to the shop.
     */
    @Test
    public void detailLeadsToOrderingAndCartAndMyBookingsOpens() throws Exception {
        LoginUserModel user = AppRunner.signIn();
        final AppointmentActivity form = open();
        fill(form, "李四", "13900002222", "2", "");
        pickShop(form, 0);
        // Shop 0, and day 3 slot 30, which is 30 / 2 = 15:00.
        pickTime(form, 3, 30);
        form.findViewById(R.id.btnConfirm).performClick();
        assertTrue(AppRunner.runUntil(form::isFinishing, 10000));
        final AppointmentDetailActivity detail = AppRunner.follow(form);
        assertTrue(AppRunner.runUntil(() -> "王府井店".equals(text(detail, R.id.tvAppointmentShop)), 10000));
        assertEquals("李四", text(detail, R.id.tvContacts));

        // btnGetOrder opens OrderActivity for shop "1" with from = 1, and btnHasOrder opens the
        // cart.
        detail.findViewById(R.id.btnGetOrder).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("shop_id"));
        assertEquals(1, order.getIntExtra("from", 0));
        detail.findViewById(R.id.btnHasOrder).performClick();
        assertEquals(OrderCarActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // actionRight dials the shop's phone as a tel: URI through ACTION_DIAL.
        detail.findViewById(R.id.actionRight).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65120001", dial.getDataString());

        // Taps before the detail has come: the call button waits for the phone, cancel cancels.
        final AppointmentDetailActivity early = Robolectric.buildActivity(AppointmentDetailActivity.class,
                detail.getIntent()).create().get();
        // The early screen is only created, never started, so no detail has arrived; the call
        // button has no phone and starts nothing, while btnConfirm still cancels.
        early.findViewById(R.id.actionRight).performClick();
        assertNull(shadowOf(early).getNextStartedActivity());
        early.findViewById(R.id.btnConfirm).performClick();
        assertTrue(AppRunner.runUntil(early::isFinishing, 10000));
        assertEquals("预约已取消！", ShadowToast.getTextOfLatestToast());

        // MyAppointmentActivity must open and show its own title.
        Activity mine = Robolectric.buildActivity(MyAppointmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAppointmentActivity.class)).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.screens_my_appointment),
                text(mine, R.id.title));
    }

    /**
     * Builds and starts the form, then polls by opening the shop picker until a showing dialog
     * holds wvvWheel. Each found dialog is dismissed so that later helpers open a fresh one.
     */
    private static AppointmentActivity open() {
        final AppointmentActivity form = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)).setup().get();
        // the shops from options/shops fill the shop wheel
        assertTrue(AppRunner.runUntil(() -> {
            form.findViewById(R.id.tvChooseShop).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // d is null until some dialog has been shown, so the check guards both the dialog and
            // its wheel.
            boolean in = d != null && d.isShowing() && d.findViewById(R.id.wvvWheel) != null;
            if (in) {
                d.dismiss();
            }
            return in;
        }, 10000));
        return form;
    }

    private static void fill(Activity form, String contact, String phone, String people, String msg) {
        ((EditText) form.findViewById(R.id.etContacts)).setText(contact);
        ((EditText) form.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.etArrivePersion)).setText(people);
        ((EditText) form.findViewById(R.id.etLeaveMsg)).setText(msg);
    }

    /**
     * The wheel index is set directly, and the form reads it only when tvConfrim is pressed.
     */
    private static void pickShop(Activity form, int index) {
        form.findViewById(R.id.tvChooseShop).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((AbstractWheel) d.findViewById(R.id.wvvWheel)).setCurrentItem(index);
        d.findViewById(R.id.tvConfrim).performClick();
    }

    /**
     * The day wheel is set before the slot wheel, since the slot list depends on the chosen day.
     */
    private static void pickTime(Activity form, int day, int slot) {
        form.findViewById(R.id.tvArriveTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((AbstractWheel) d.findViewById(R.id.wvvWheel_one)).setCurrentItem(day);
        ((AbstractWheel) d.findViewById(R.id.wvvWheel_two)).setCurrentItem(slot);
        d.findViewById(R.id.tvConfrim).performClick();
    }

    private static AppointmentDetailActivity openDetail(String id) {
        return Robolectric.buildActivity(AppointmentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailActivity.class)
                        .putExtra("reservation_id", id)).setup().get();
    }

    /**
     * Casting to TextView also covers buttons such as btnConfirm, because Button extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
