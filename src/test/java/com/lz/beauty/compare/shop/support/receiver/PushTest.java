/*
 * Tests push handling by sending the push library's broadcast intents straight to the app, then
 * checking stored counts, started activities and dialogs. Arrived notices raise a per-type counter
 * in the notification preferences, which the message list shows as badges and the profile tab
 * shows as a dot. Clicked notices clear that counter and go to the main screen and the list of
 * that type, or, for type 4, to a dialog leading to the queue screen. setUp resets the account,
 * the current activity and the counters, so tests do not leak state into each other.
 */
package com.lz.beauty.compare.shop.support.receiver;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationListActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push through the push stand-in: bind, arrived notices counted per type, clicks routed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        AppRunner.freshStart();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with no screen recorded as current.
        BeautyApplication.setCurActivity(null);
        // commit writes synchronously, so the reset is in place before the test reads any count.
        PrefController.sharedPref("notification").edit().clear().commit();
    }

    @Test
    public void bindGivesChannelIdAndArrivalsCountPerTypeOnProfileAndMessages() {
        // the stand-in's bind answer, posted at the application's start, reaches the receiver:
        // the channel id the login requests send
        BeautyApplication.setPushChannelId(null);
        // The id was cleared just before, so a non-null value here must have arrived during this
        // wait.
        assertTrue(AppRunner.runUntil(() -> BeautyApplication.getPushChannelId() != null, 5000));
        assertEquals(app.getSharedPreferences("push_stand_in", 0).getString("channel_id", null),
                BeautyApplication.getPushChannelId());

        // Two type-2 notices and one type-4 notice should count 2 and 1. The non-JSON content must
        // be ignored without crashing and must change no badge.
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"notice_type_id\":2}");
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"notice_type_id\":2}");
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"notice_type_id\":4}");
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "not json");

        final NotificationActivity messages = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class)).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lvNotification);
        // Rows load asynchronously, so the test waits for all five.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 5, 10000));
        // Row 2 shows 2 and row 4 shows 1; every other row hides its badge.
        String[] badges = {"", "", "2", "", "1"};
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView badge = (TextView) row.findViewById(R.id.tvItemNotify);
            // Row i carries tag i, which ties each row to the notice type that clicking it opens.
            assertEquals(String.valueOf(i), String.valueOf(row.findViewById(R.id.tvItemName).getTag()));
            assertEquals(badges[i].isEmpty() ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (!badges[i].isEmpty()) {
                assertEquals(badges[i], badge.getText().toString());
            }
        }

        // Clicking row 2 must request the type-2 list; building that list screen then clears the
        // type-2 counter to 0.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Intent typeList = shadowOf(messages).getNextStartedActivity();
        assertEquals(2, typeList.getIntExtra("notice_type_id", -1));
        Robolectric.buildActivity(NotificationListActivity.class, typeList).setup();
        assertEquals(0, PrefController.loadIntParam("notification", "2"));
        // Row 4 goes to the queue screen instead of a type list.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
        assertEquals(MyQueueActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

        // the profile tab's 消息 row shows the dot (the home tab needs the community the splash stores)
        AppRunner.splashArea();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Index 4 selects the profile tab.
        main.setCurrentTab(4);
        // The 消息 row is polled because the profile list may not be filled yet.
        assertTrue(AppRunner.runUntil(() -> messageRow((ListView) main.findViewById(R.id.lvProfile)) != null, 10000));
        assertEquals(View.VISIBLE, messageRow((ListView) main.findViewById(R.id.lvProfile))
                .findViewById(R.id.rlSmallNotify).getVisibility());
    }

    @Test
    public void clickOpensMainThenTheListOfItsTypeOrRefreshesIt() {
        // Counters for types 2 and 1 are preset, so the clicks can be seen resetting them to 0.
        PrefController.sharedPref("notification").edit().putInt("2", 3).putInt("1", 1).commit();
        // The type here is a JSON string, while the later click uses a number, so both forms are
        // covered.
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"notice_type_id\":\"2\"}");
        // The receiver clears the counter itself, before any screen is built.
        assertEquals(0, PrefController.loadIntParam("notification", "2"));
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Main opens the type list only after a delay, so the test polls for up to 3 s.
        assertTrue(AppRunner.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(2, toList.getIntExtra("notice_type_id", -1));

        // the list in front is refreshed to the new type instead of a second one opening
        NotificationListActivity listScreen = Robolectric.buildActivity(NotificationListActivity.class, toList).setup().get();
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"notice_type_id\":1}");
        AppRunner.run(500);
        assertEquals(0, PrefController.loadIntParam("notification", "1"));
        // Both queues are empty, which shows that neither a second list nor the main screen was
        // launched.
        assertNull(shadowOf(listScreen).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickOnAColdStartSlowerThanTheDelayStillOpensTheList() {
        // No activity is built first, so the click arrives on a cold start.
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"notice_type_id\":\"2\"}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // MainActivity is not current yet when the receiver goes on
        assertTrue(AppRunner.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
        // The list start comes from the application, because no activity took over.
        Intent toList = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(2, toList.getIntExtra("notice_type_id", -1));
    }

    @Test
    public void queueNoticeClickShowsDialogLeadingToMyQueue() {
        // Main is built first, because the dialog's button starts the queue screen from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        PrefController.sharedPref("notification").edit().putInt("4", 2).commit();
        Intent click = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "排队")
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "您排的号快到了")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"notice_type_id\":4}");
        // The broadcast is sent directly instead of through push(), so the dialog carries a
        // description it can be checked against.
        app.sendBroadcast(click);
        AppRunner.run(200);
        assertEquals(0, PrefController.loadIntParam("notification", "4"));
        // No activity is started for this type; only the dialog appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("您排的号快到了", ((TextView) dialog.findViewById(R.id.tvDialogMsg)).getText().toString());
        TextView check = (TextView) dialog.findViewById(R.id.btnRight);
        assertEquals("查看", check.getText().toString());
        check.performClick();
        assertEquals(MyQueueActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The click that opens the queue screen also closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    private void push(String action, String customContent) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "通知")
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "内容")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        // A short looper run delivers the broadcast and any work it posts.
        AppRunner.run(50);
    }

    private static View messageRow(ListView profile) {
        // getView without a convertView inflates a fresh row for each index. The method returns
        // null until a row titled 消息 exists, and runUntil treats that as not ready.
        for (int i = 0; i < profile.getAdapter().getCount(); i++) {
            View row = profile.getAdapter().getView(i, null, profile);
            TextView name = (TextView) row.findViewById(R.id.tvItemName);
            if (name != null && "消息".equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
