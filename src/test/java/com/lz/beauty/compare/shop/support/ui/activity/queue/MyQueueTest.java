/*
 * Checks the my-queue list, cancelling a place, a cancel that no longer applies, the logged-out
 * path through login, and the queue page's title. Each open builds a new MyQueueActivity from an
 * explicit intent. The list fills asynchronously, so tests wait for the row count before reading
 * rows. Cancel state lives on the server, so a later screen sees a cancel made by an earlier one.
 */
package com.lz.beauty.compare.shop.support.ui.activity.queue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My queue positions ("7-14-1") and the queue page ("8-1-1-1"). */
@RunWith(RobolectricTestRunner.class)
public class MyQueueTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void myQueueListedAndCancelShowsCancelled() throws Exception {
        AppRunner.signIn();
        final MyQueueActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.lvMyQueue);
        // One queued place is expected for the signed-in account.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王府井店", text(row, R.id.tvShopName));
        // A live place shows "取消" as its status view, which is also the cancel button.
        assertEquals("取消", text(row, R.id.tvStatus));
        assertFalse(text(row, R.id.tvTableSizeNum).isEmpty());

        row.findViewById(R.id.tvStatus).performClick();
        assertTrue(AppRunner.runUntil(() -> "排队已取消！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The row is inflated again, because only a freshly built row reflects the adapter after
        // the cancel.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("已取消", text(row, R.id.tvStatus));
        // A cancelled place's status is disabled, so it cannot be cancelled twice.
        assertFalse(row.findViewById(R.id.tvStatus).isEnabled());

        // the server keeps it cancelled
        final MyQueueActivity again = open();
        final ListView list2 = (ListView) again.findViewById(R.id.lvMyQueue);
        assertTrue(AppRunner.runUntil(() -> list2.getAdapter().getCount() == 1, 10000));
        assertEquals("已取消", text(list2.getAdapter().getView(0, null, list2), R.id.tvStatus));
    }

    @Test
    public void staleCancelFailsAndLoggedOutGoesToLoginOrCloses() throws Exception {
        AppRunner.signIn();
        // Two screens load the same place before either one cancels.
        final MyQueueActivity first = open();
        final MyQueueActivity second = open();
        final ListView l1 = (ListView) first.findViewById(R.id.lvMyQueue);
        final ListView l2 = (ListView) second.findViewById(R.id.lvMyQueue);
        assertTrue(AppRunner.runUntil(() -> l1.getAdapter().getCount() == 1 && l2.getAdapter().getCount() == 1, 10000));
        l1.getAdapter().getView(0, null, l1).findViewById(R.id.tvStatus).performClick();
        assertTrue(AppRunner.runUntil(() -> "排队已取消！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        View row = l2.getAdapter().getView(0, null, l2);
        // The second screen still shows the place as live, so its cancel is sent, refused, and the
        // row keeps "取消".
        row.findViewById(R.id.tvStatus).performClick();
        assertTrue(AppRunner.runUntil(() -> "排队取消失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("取消", text(l2.getAdapter().getView(0, null, l2), R.id.tvStatus));

        // A fresh start leaves no account, so the next screen sends the user to login.
        AppRunner.freshStart();
        MyQueueActivity loggedOut = open();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Giving up on login closes the screen.
        shadowOf(loggedOut).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(loggedOut.isFinishing());

        Activity queue = Robolectric.buildActivity(QueueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueueActivity.class)).setup().get();
        // The queue page's title is the screens_queue string.
        assertEquals(queue.getString(R.string.screens_queue),
                ((TextView) queue.findViewById(R.id.title)).getText().toString());
    }

    private static MyQueueActivity open() {
        return Robolectric.buildActivity(MyQueueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyQueueActivity.class)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
