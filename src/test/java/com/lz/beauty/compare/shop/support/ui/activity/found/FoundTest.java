/*
 * Tests the found tab of MainActivity, its channel manager and banner, forum screens opened by
 * page id through Jump2Page, channel merging in ChannelManage, and the report screen. foundTab
 * starts MainActivity, switches to tab 3 and waits until the ViewPager in row 0 of lvFound has
 * three pages. Row 1 opens the channel manager and rows from 2 on are channel titles. The titles
 * and tap helpers read and click those rows, and page finds a banner page by its tag. The chosen
 * channels are checked on the tab, after a pause and resume, and on a newly started MainActivity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.ReportComplaintsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.found.FoundFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The found tab, its channels and banner, the forum pages, and reporting a post. */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {

    /**
     * The five channel names, in the order the tab and the manager show before the user changes
     * anything.
     */
    private static final String[] CHANNELS = {"美食推荐", "水果百科", "健康饮食", "门店活动", "会员专区"};

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    /** The found tab of a started MainActivity, once the forum/channels reply has filled its banner. */
    private static ActivityController<MainActivity> foundTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        final MainActivity main = controller.get();
        main.setCurrentTab(3);
        // The adapter builds a new view for row 0 on each poll, so a count of 3 is read from the
        // current banner rather than a stale one.
        assertTrue(AppRunner.runUntil(() -> ((ViewPager) found(main).getAdapter().getView(0, null, found(main)))
                .getAdapter().getCount() == 3, 10000));
        return controller;
    }

    /**
     * A banner thread that is inside its sleep when the activity stops must end by itself within
     * the 5000 bound, while the thread started on restart keeps running.
     */
    @Test
    public void bannerThreadOfAStopLeftWithinItsSleepEndsBesideTheNewOne() {
        AppRunner.splashArea();
        // Threads already present are recorded first, so newThreadIn can single out the one that
        // foundTab's start created.
        Set<Thread> before = AppRunner.threadsIn(FoundFragment.class);
        ActivityController<MainActivity> controller = foundTab();
        Thread first = AppRunner.newThreadIn(FoundFragment.class, before);
        // first is added to the known set so that the restart's new thread is not mistaken for it.
        before.add(first);
        controller.pause().stop().start().resume();
        Thread second = AppRunner.newThreadIn(FoundFragment.class, before);
        assertTrue(AppRunner.runUntil(() -> !first.isAlive(), 5000));
        assertTrue(second.isAlive());
    }

    /**
     * Builds each row's view through the adapter and reads tvChannelTitle; a from of 2 skips the
     * banner and manager rows on the tab.
     */
    private static List<String> titles(ListView list, int from) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvChannelTitle))
                    .getText().toString());
        }
        return titles;
    }

    private static void tap(ListView list, String title) {
        // The position is found from the row titles, so taps follow a row after the lists reorder.
        int at = titles(list, 0).indexOf(title);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
    }

    @Test
    public void foundTabListsChannelsOpensChannelManagerAndBanner() {
        AppRunner.splashArea();
        ActivityController<MainActivity> controller = foundTab();
        final MainActivity main = controller.get();
        ListView list = found(main);
        assertEquals(Arrays.asList(CHANNELS), titles(list, 2));
        // Row 3 is the second channel, since channel rows start at 2, and it must open
        // ChannelActivity with channel_id 2.
        View row = list.getAdapter().getView(3, null, list);
        list.performItemClick(row, 3, 0);
        ChannelActivity channel = AppRunner.follow(main);
        assertEquals("水果百科", ((TextView) channel.findViewById(R.id.title)).getText().toString());
        assertEquals(2, channel.getIntent().getIntExtra("channel_id", 0));

        // the channel manager: two channels dropped, one of them added back
        list.getAdapter().getView(1, null, list).performClick();
        // Row 1 was clicked, and it opens FoundChannelActivity with every channel in the user's
        // list and none in the other list.
        FoundChannelActivity manager = AppRunner.follow(main);
        ListView mine = (ListView) manager.findViewById(R.id.lvChannel);
        ListView others = (ListView) manager.findViewById(R.id.lvOtherChannel);
        assertEquals(Arrays.asList(CHANNELS), titles(mine, 0));
        assertEquals(0, others.getAdapter().getCount());
        tap(mine, "水果百科");
        tap(mine, "门店活动");
        assertEquals(Arrays.asList("水果百科", "门店活动"), titles(others, 0));
        // The returned channel goes back between its original neighbours rather than to the end,
        // so the lists keep the original order.
        tap(others, "门店活动");
        List<String> chosen = Arrays.asList("美食推荐", "健康饮食", "门店活动", "会员专区");
        assertEquals(chosen, titles(mine, 0));
        assertEquals(Arrays.asList("水果百科"), titles(others, 0));

        // the tab shows the chosen ones, and still after a restart and a fresh forum/channels reply
        controller.pause().resume();
        assertEquals(chosen, titles(list, 2));
        // A second MainActivity, after its own reply, still shows the user's choice.
        assertEquals(chosen, titles(found(foundTab().get()), 2));

        // the banner's pages open the product and the product list they name
        ViewPager banner = (ViewPager) list.getAdapter().getView(0, null, list);
        // Each banner page is found by its tag and opens what it names: an order detail for
        // product "6", an order list for category 2, and the topic "101".
        page(banner, "5-3-3-1").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", ((OrderListModel.Order) detail.getSerializableExtra("order")).product_id);
        page(banner, "5-3-1").performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("category_id:2", order.getStringExtra("entityId"));
        page(banner, "6-1-3-2").performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(FoundDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("101", topic.getStringExtra("entityId"));
    }

    /**
     * A second initData drops the channel the server no longer sends, adds the new one to the
     * user's list, and keeps channel 2 unchosen.
     */
    @Test
    public void channelsFollowTheServerAndKeepTheUsersChoice() {
        ChannelManage manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
        manage.initData(Arrays.asList(channel(1, "美食推荐"), channel(2, "水果百科"), channel(3, "健康饮食")));
        // By the assertions below, "0" is the unchosen group and "1" the user's list.
        manage.setSelected(2, "0");
        // 健康饮食 gone from the server, 门店活动 new on it
        manage.initData(Arrays.asList(channel(1, "美食推荐"), channel(2, "水果百科"), channel(4, "门店活动")));
        assertEquals(Arrays.asList("美食推荐", "门店活动"), names(manage.getUserChannel("1")));
        assertEquals(Arrays.asList("水果百科"), names(manage.getUserChannel("0")));
    }

    /**
     * Only the id and the name are set, which is all initData needs here.
     */
    private static ChannelItemModel.Channel channel(int id, String name) {
        ChannelItemModel.Channel channel = new ChannelItemModel.Channel();
        channel.channel_id = id;
        channel.name = name;
        return channel;
    }

    private static List<String> names(List<ChannelItemModel.Channel> channels) {
        List<String> names = new ArrayList<>();
        for (ChannelItemModel.Channel channel : channels) {
            names.add(channel.name);
        }
        return names;
    }

    /**
     * Each page id must open its screen class with that screen's title; a created-only
     * MainActivity is enough to start them.
     */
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

    /**
     * Reporting from a topic: the submit is refused without a type, is sent to login without an
     * account, and goes through once signed in.
     */
    @Test
    public void reportFromTheTopicNeedsTypeAndLoginThenIsStored() throws Exception {
        // the topic page, as the banner opens it, reports its topic
        FoundDetailActivity topic = Robolectric.buildActivity(FoundDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FoundDetailActivity.class)
                        .putExtra("entityId", "101")).setup().get();
        TextView action = topic.findViewById(R.id.actionRightText);
        assertEquals("举报", action.getText().toString());
        action.performClick();
        ReportComplaintsActivity report = AppRunner.follow(topic);
        assertEquals("101", report.getIntent().getStringExtra("article_id"));
        View submit = report.findViewById(R.id.actionRightText);
        submit.performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        // The type check runs before the login check, so nothing is started yet.
        assertNull(shadowOf(report).getNextStartedActivity());

        View ad = report.findViewById(R.id.tvGuanggao);
        ad.performClick();
        // The chosen type is marked by its background colour, which is recorded to compare after
        // the login detour.
        int chosen = ((ColorDrawable) ad.getBackground()).getColor();
        submit.performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // the chosen type stays shown after the login detour
        assertEquals(chosen, ((ColorDrawable) ad.getBackground()).getColor());
        // The unchosen type tvYinhui has a different colour, so the kept colour is the chosen mark
        // and not a shared default.
        assertTrue(chosen != ((ColorDrawable) report.findViewById(R.id.tvYinhui).getBackground()).getColor());

        AppRunner.signIn();
        // After signing in, the same submit view sends the report and the screen finishes.
        submit.performClick();
        assertTrue(AppRunner.runUntil(report::isFinishing, 10000));
        assertEquals("您的举报已提交", ShadowToast.getTextOfLatestToast());
    }

    private static ListView found(Activity main) {
        return (ListView) main.findViewById(R.id.lvFound);
    }

    /**
     * Scrolls through every position without animation and checks the children's tags at each
     * step, since a page becomes a child only near the current item.
     */
    private static View page(ViewPager banner, String pageId) {
        for (int p = 0; p < banner.getAdapter().getCount(); p++) {
            // the pager holds only the pages beside the current one
            banner.setCurrentItem(p, false);
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (pageId.equals(banner.getChildAt(i).getTag())) {
                    return banner.getChildAt(i);
                }
            }
        }
        // Fails with the missing page id so a wrong tag is easy to spot.
        throw new AssertionError("no banner page " + pageId);
    }
}
