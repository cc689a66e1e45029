/*
 * Checks two takeaway screens against the backend. The category list's rows open the product
 * screen filtered by that category. The closed-shop notice lists the delivery slots.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Takeaway categories (ClassifyActivity) and the closed-shop notice (ShopClosedActivity). */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    /**
     * Reads a TextView's text. A missing id or a view that is not a TextView throws instead of
     * returning.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOpenTheirProductList() {
        ClassifyActivity activity = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvClassify);
        // The adapter is set only when the category reply arrives, hence the null check before
        // counting its three rows.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        assertEquals("分类", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("水果", text(list.getAdapter().getView(0, null, list), R.id.tvClassifyName));
        View drinks = list.getAdapter().getView(1, null, list);
        assertEquals("饮品", text(drinks, R.id.tvClassifyName));

        drinks.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The filter travels as a field:value string, here category_id with the second category's
        // id.
        assertEquals("category_id:2", next.getStringExtra("entityId"));
    }

    @Test
    public void closedShopShowsDeliveryTimes() {
        final ShopClosedActivity activity = Robolectric.buildActivity(ShopClosedActivity.class).setup().get();
        final TextView times = (TextView) activity.findViewById(R.id.tvOpenTime);
        // Waiting for the text to end with the last slot's end time confirms that the whole slot
        // list was filled in.
        assertTrue(AppRunner.runUntil(() -> times.getText().toString().endsWith("21:00"), 10000));
        assertEquals("配送时间：09:00-11:00  11:00-13:00  17:00-19:00  19:00-21:00", times.getText().toString());
        assertEquals("外卖", text(activity.getWindow().getDecorView(), R.id.title));
    }
}
