/*
 * Exercises the gifts screen. Each tab shows a header row, gift rows and a paging footer whose
 * text reads "没有更多了" once the last page is in. Tests also cover pull-to-refresh, sharing, the
 * login and bind-phone prompts and the exchange screen. open builds the screen through setup and
 * keeps its controller, activity and list in fields, and row and footer inflate adapter entries
 * from that list. Loading is asynchronous, so tests wait on the footer text or the count before
 * reading gifts.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;
import com.torverio.baabd.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RedEnvelopeActivity ("9-1"): gift tabs, paging, refresh, sharing, the bind-phone prompt and exchange. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {

    /**
     * Kept so a test can pause and resume the screen around a delivered result.
     */
    private ActivityController<RedEnvelopeActivity> controller;
    private RedEnvelopeActivity red;
    private ListView list;

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void availableAndHistoryTabsShowTheGifts() throws Exception {
        AppRunner.signIn();
        open();
        // A count of 4 is the header, two gifts and the footer.
        assertTrue(AppRunner.runUntil(() -> "没有更多了".equals(text(footer(), R.id.description)), 15000));
        assertEquals(4, list.getAdapter().getCount());
        // Row 0, the header, shows the number of expired gifts, here 1.
        assertEquals("1", text(row(0), R.id.tvOutOfDateNum));
        View first = row(1);
        assertEquals("新用户红包", text(first, R.id.tvRedFrom));
        // The amount is split at the decimal point, so 10.00 shows as "10." and "00".
        assertEquals("10.", text(first, R.id.tvAmount));
        assertEquals("00", text(first, R.id.tvAmountPoint));
        assertEquals("满50元可用", text(first, R.id.tvCanUseAmount));
        // Available gifts show no status. On the history tab, status reads expired or used.
        assertEquals(View.GONE, first.findViewById(R.id.tvRedStatus).getVisibility());
        assertEquals("5.", text(row(2), R.id.tvAmount));

        red.findViewById(R.id.tvHistoryUse).performClick();
        // The send button is hidden on the history tab.
        assertEquals(View.GONE, red.findViewById(R.id.btnSendRed).getVisibility());
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 4
                && "没有更多了".equals(text(footer(), R.id.description)), 15000));
        assertEquals("周末红包", text(row(1), R.id.tvRedFrom));
        assertEquals("已过期", text(row(1), R.id.tvRedStatus));
        assertEquals("首单红包", text(row(2), R.id.tvRedFrom));
        assertEquals("已使用", text(row(2), R.id.tvRedStatus));

        // Pull to refresh reloads page 1 of the tab shown.
        View refresh = red.findViewById(R.id.rvRefresh);
        long t = SystemClock.uptimeMillis();
        // DOWN at y 10, MOVE to 40 and then to 300, UP at 300: a 290-pixel downward drag at x 100,
        // all stamped with the same event time.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
        for (int[] e : pull) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        final View pullHeader = ((ViewGroup) refresh).getChildAt(0);
        // Right after release, the pull header is fully shown with top margin 0.
        assertEquals(0, ((MarginLayoutParams) pullHeader.getLayoutParams()).topMargin);
        // Refresh is over when the header slides back up to a negative margin and the list again
        // holds four entries. Row 1 still being a history gift shows the tab on screen was the one
        // reloaded.
        assertTrue(AppRunner.runUntil(() -> ((MarginLayoutParams) pullHeader.getLayoutParams()).topMargin < 0
                && list.getAdapter().getCount() == 4, 15000));
        assertEquals("周末红包", text(row(1), R.id.tvRedFrom));
    }

    @Test
    public void theTabLeftWhileItsGiftsLoadShowsNoneOfThem() throws Exception {
        AppRunner.signIn();
        // Switching tab before any reply leaves the first tab's gifts still loading when history
        // is chosen.
        red = Robolectric.buildActivity(RedEnvelopeActivity.class).create().start().resume().get();
        list = (ListView) red.findViewById(R.id.lvRedEnvelope);
        red.findViewById(R.id.tvHistoryUse).performClick();
        // After everything settles, only the history gifts may show.
        AppRunner.settle();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("周末红包", text(row(1), R.id.tvRedFrom));
        assertEquals("首单红包", text(row(2), R.id.tvRedFrom));
    }

    @Test
    public void loggedOutAsksLoginThenPromptsToBindPhone() throws Exception {
        open();
        // Logged out, opening the screen starts login first.
        Intent login = shadowOf(red).getNextStartedActivity();
        assertEquals("com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity", login.getComponent().getClassName());

        LoginUserModel user = AppRunner.signIn();
        // An account without a phone number is what brings up the bind prompt.
        user.setHas_cell_phone_number(false);
        PrefController.storageAccount(user);
        // Pausing before the result and resuming after follows the platform order, where a
        // returned result reaches a paused activity before it resumes.
        controller.pause();
        shadowOf(red).receiveResult(login, Activity.RESULT_OK, null);
        controller.resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppRunner.runUntil(() -> "没有更多了".equals(text(footer(), R.id.description)), 15000));
        // An extra run gives any further reply time to arrive, and the count must still be four.
        AppRunner.run(500);
        assertEquals(4, list.getAdapter().getCount());

        prompt.findViewById(R.id.btnBind).performClick();
        // The bind button closes the prompt and opens BindPhoneActivity.
        assertFalse(prompt.isShowing());
        BindPhoneActivity bind = AppRunner.follow(red);
        assertEquals("绑定手机", text(bind, R.id.title));
        // The action bar's right text opens the red-envelope exchange screen.
        red.findViewById(R.id.actionRightText).performClick();
        ExchangeRedEnvelopeActivity exchange = AppRunner.follow(red);
        assertEquals("兑换红包", text(exchange, R.id.title));

        // Login given up: the gifts screen closes.
        PrefController.clearAccount();
        open();
        shadowOf(red).receiveResult(shadowOf(red).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(red.isFinishing());
    }

    @Test
    public void giftsAreSharedToQqQzoneWeChatMomentsAndWeibo() throws Exception {
        AppRunner.signIn();
        open();
        for (int target : new int[]{R.id.llQQQ, R.id.llQZone, R.id.llWeChat, R.id.llWeChatMoments, R.id.llWeibo}) {
            // Clearing toasts stops the previous round's success toast from satisfying this
            // round's wait.
            ShadowToast.reset();
            red.findViewById(R.id.btnSendRed).performClick();
            // The latest dialog must be the share dialog, recognised by its llQQQ option, and it
            // must be showing.
            assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llQQQ) != null
                    && ShadowDialog.getLatestDialog().isShowing(), 15000));
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(target).performClick();
            assertFalse(share.isShowing());
            if (target == R.id.llWeChat || target == R.id.llWeChatMoments) {
                // WeChat answers through the app's WXEntryActivity.
                assertTrue(AppRunner.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
                Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
            }
            assertTrue(AppRunner.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(RedEnvelopeActivity.class).setup();
        red = controller.get();
        list = (ListView) red.findViewById(R.id.lvRedEnvelope);
    }

    private View row(int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private View footer() {
        // The footer is always the adapter's last entry.
        return row(list.getAdapter().getCount() - 1);
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
