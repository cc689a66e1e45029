/*
 * Robolectric tests of SaleCommentsActivity against the server's ratings. Product 1 has four fixed
 * ratings: two good, one middling and one bad. The first test checks the header's level counts,
 * the age and score charts, and how the level tabs filter the list. Product 14 gets eleven more
 * ratings on every run, and the second test scrolls until every one of its ratings is shown.
 * text() and contents() read rows through the list's adapter, and contents() skips the first and
 * last positions.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's ratings (SaleCommentsActivity): counts by level, age and score charts, level filter, paging. */
@RunWith(RobolectricTestRunner.class)
public class SaleCommentsActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        // Stores the area the screen's requests need before any screen is built.
        AppRunner.splashArea();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The comment texts the list shows now (the header and the footer left out). */
    private static String contents(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Position 0 is the header and the last position is the footer, e.g. a count of 6 yields
        // positions 1 to 4, the four comments.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            sb.append(text(list.getAdapter().getView(i, null, list), R.id.tvCommentContent)).append('|');
        }
        return sb.toString();
    }

    @Test
    public void levelCountsChartsAndFilterOfAProduct() {
        // As the product detail's 图文详情 row starts it.
        OrderListModel.Order apple = new OrderListModel().new Order();
        apple.product_id = "1";
        apple.name = "红富士苹果";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleCommentsActivity.class)
                .putExtra("isWaimai", true).putExtra("order", apple).putExtra("from", 0);
        final SaleCommentsActivity activity = Robolectric.buildActivity(SaleCommentsActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvOrderList);
        // For a header position the list's header-aware adapter returns the header view itself, so
        // reads and clicks here act on the live header.
        View header = list.getAdapter().getView(0, null, list);

        // 6 is the header, the four ratings and the footer; the footer text confirms no further
        // page is coming.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 6
                && text(activity.getWindow().getDecorView(), R.id.description).equals("没有更多了"), 10000));
        assertEquals("商品评价", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("4", text(header, R.id.tvAll));
        assertEquals("2", text(header, R.id.tvOrderGood));
        assertEquals("1", text(header, R.id.tvOrderMid));
        assertEquals("1", text(header, R.id.tvOrderBad));
        LinearLayout ages = (LinearLayout) header.findViewById(R.id.makup_comment_header_layout_age_items);
        assertEquals("18-24岁", text(ages.getChildAt(1), R.id.makup_comment_age_item_tv_desc));
        // Each of the four ratings is 25.0%, so two ratings in 18-24岁 give 50.0% and an empty band
        // gives 0.0%.
        assertEquals("50.0%", text(ages.getChildAt(1), R.id.makup_comment_age_item_tv_percentage));
        assertEquals("0.0%", text(ages.getChildAt(4), R.id.makup_comment_age_item_tv_percentage));
        LinearLayout scores = (LinearLayout) header.findViewById(R.id.makup_comment_header_layout_skin_items);
        assertEquals("5星", text(scores.getChildAt(0), R.id.makup_comment_skin_item_tv_desc));
        // One 5星 rating out of four is 25.0%.
        assertEquals("25.0%", text(scores.getChildAt(0), R.id.makup_comment_skin_item_tv_percentage));
        assertEquals("0.0%", text(scores.getChildAt(3), R.id.makup_comment_skin_item_tv_percentage));
        // The ratings are listed newest first.
        assertEquals("很甜很脆，下次还买。|个头不大，味道不错。|有两个碰伤了。|送得太慢了。|", contents(list));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("小王", text(first, R.id.tvCommentName));
        assertEquals("25-30岁", text(first, R.id.tvCommentAge));

        // Tapping the 差评 row, not its radio button, must still check that tab's button and clear
        // 全部.
        header.findViewById(R.id.llOrderBad).performClick();
        assertTrue(AppRunner.runUntil(() -> contents(list).equals("送得太慢了。|"), 10000));
        assertTrue(((RadioButton) header.findViewById(R.id.rbUnderLineBad)).isChecked());
        assertFalse(((RadioButton) header.findViewById(R.id.rbUnderLineAll)).isChecked());
        // The radio button itself also filters, the same as its row.
        header.findViewById(R.id.rbUnderLineGood).performClick();
        assertTrue(AppRunner.runUntil(() -> contents(list).equals("很甜很脆，下次还买。|个头不大，味道不错。|"), 10000));
        header.findViewById(R.id.llOrderMid).performClick();
        assertTrue(AppRunner.runUntil(() -> contents(list).equals("有两个碰伤了。|"), 10000));
        // Back to a filter chosen before: the tabs' marks follow the choice.
        header.findViewById(R.id.llOrderBad).performClick();
        assertTrue(AppRunner.runUntil(() -> contents(list).equals("送得太慢了。|"), 10000));
        header.findViewById(R.id.llOrderAll).performClick();
        // 全部 brings back all four comments, so the count returns to 6.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 6, 10000));

        activity.findViewById(R.id.actionRight).performClick();
        // The write button passes only the product id on, taken from the Order extra.
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteCommentsActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("1", write.getStringExtra("product_id"));
    }

    @Test
    public void pagesThroughEveryRatingOfAProduct() throws Exception {
        String customer = AppRunner.signIn().getCustomer_id();
        // Eleven ratings are added on each run, so product 14 holds at least eleven.
        for (int i = 0; i < 11; i++) {
            rate(customer, "14", "第" + i + "条");
        }
        // Started with only the product id, as a page link gives it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleCommentsActivity.class)
                .putExtra("entity_id", "14");
        final SaleCommentsActivity activity = Robolectric.buildActivity(SaleCommentsActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvOrderList);
        final TextView all = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAll);
        final TextView footer = (TextView) activity.findViewById(R.id.description);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() > 10 && all.getText().length() > 0, 10000));

        // The header's total may be above eleven when earlier runs left ratings behind, so the
        // paging target is read from the screen, not assumed.
        final int total = Integer.parseInt(all.getText().toString());
        assertTrue(total >= 11);
        assertTrue(AppRunner.runUntil(() -> {
            // Selecting the last row on each poll scrolls to the list's end, which asks for the
            // next page. Done is total plus 2 rows, counting the header and footer.
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == total + 2 && footer.getText().toString().equals("没有更多了");
        }, 20000));
        // Newest first: the last one made, 第10条, leads.
        assertTrue(contents(list).startsWith("第10条|第9条|"));
    }

    /** A rating made on the stand-in server, as another customer's review would be. */
    private static void rate(String customer, String product, String content) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "http://www.shop.example/10013/api/1.4/products/ratings/create").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(("customer_id=" + customer + "&product_id=" + product
                + "&rating=4&content=" + content).getBytes("UTF-8"));
        // Fails unless the reply reports success, so a rejected rating stops the test before
        // paging.
        assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("\"success\":true"));
    }
}
