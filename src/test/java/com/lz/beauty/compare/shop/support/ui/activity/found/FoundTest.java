package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.ReportComplaintsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The found tab, its channels and banner, the forum pages, and reporting a post. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    private static final String[] CHANNELS = {"美食推荐", "水果百科", "健康饮食", "门店活动", "会员专区"};

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void foundTabListsChannelsOpensChannelManagerAndBanner() {
        AppRunner.splashArea();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.setCurrentTab(3);
        assertTrue(AppRunner.runUntil(() -> found(main).getAdapter().getCount() == 2 + CHANNELS.length, 10000));
        ListView list = found(main);
        for (int i = 0; i < CHANNELS.length; i++) {
            assertEquals(CHANNELS[i], ((TextView) list.getAdapter().getView(i + 2, null, list)
                    .findViewById(R.id.tvChannelTitle)).getText().toString());
        }
        View row = list.getAdapter().getView(3, null, list);
        list.performItemClick(row, 3, 0);
        ChannelActivity channel = AppRunner.follow(main);
        assertEquals("水果百科", ((TextView) channel.findViewById(R.id.title)).getText().toString());
        assertEquals(2, channel.getIntent().getIntExtra("channel_id", 0));

        // the channel manager lists the channels kept through ChannelManage
        list.getAdapter().getView(1, null, list).performClick();
        FoundChannelActivity manager = AppRunner.follow(main);
        ListView kept = (ListView) manager.findViewById(R.id.lvChannel);
        assertEquals(CHANNELS.length, kept.getAdapter().getCount());
        kept.performItemClick(kept.getAdapter().getView(4, null, kept), 4, 0);
        assertEquals("会员专区", ((TextView) AppRunner.<ChannelActivity>follow(manager).findViewById(R.id.title))
                .getText().toString());

        // the banner's pages open the product and the product list they name
        ViewPager banner = (ViewPager) list.getAdapter().getView(0, null, list);
        assertEquals(2, banner.getAdapter().getCount());
        page(banner, "5-3-3-1").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", ((OrderListModel.Order) detail.getSerializableExtra("order")).product_id);
        page(banner, "5-3-1").performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("category_id:2", order.getStringExtra("entityId"));
    }

    @Test
    public void forumPagesOpenByTheirPageIds() {
        String[] ids = {"7-9-1-1", "6-1-3-2", "6-1-4"};
        Class<?>[] screens = {TopicActivity.class, FoundDetailActivity.class, CommentsDetailActivity.class};
        int[] titles = {R.string.screens_topic, R.string.screens_found_detail, R.string.screens_comments_detail};
        MainActivity host = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).create().get();
        for (int i = 0; i < ids.length; i++) {
            Jump2Page.startActivity(ids[i], host, new Intent().putExtra("entityId", "1"), false, 0);
            Activity page = AppRunner.follow(host);
            assertEquals(screens[i], page.getClass());
            assertEquals(host.getString(titles[i]), ((TextView) page.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void reportNeedsTypeAndLoginThenIsStored() throws Exception {
        ReportComplaintsActivity report = Robolectric.buildActivity(ReportComplaintsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportComplaintsActivity.class)
                        .putExtra("article_id", "a-17")).setup().get();
        View submit = report.findViewById(R.id.actionRightText);
        submit.performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());

        View ad = report.findViewById(R.id.tvGuanggao);
        ad.performClick();
        int chosen = ((ColorDrawable) ad.getBackground()).getColor();
        submit.performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // the chosen type stays shown after the login detour
        assertEquals(chosen, ((ColorDrawable) ad.getBackground()).getColor());
        assertTrue(chosen != ((ColorDrawable) report.findViewById(R.id.tvYinhui).getBackground()).getColor());

        AppRunner.signIn();
        submit.performClick();
        assertTrue(AppRunner.runUntil(report::isFinishing, 10000));
        assertEquals("您的举报已提交", ShadowToast.getTextOfLatestToast());
    }

    private static ListView found(Activity main) {
        return (ListView) main.findViewById(R.id.lvFound);
    }

    private static View page(ViewPager banner, String pageId) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (pageId.equals(banner.getChildAt(i).getTag())) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page " + pageId);
    }
}
