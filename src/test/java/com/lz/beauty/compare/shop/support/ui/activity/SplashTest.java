/*
 * Drives the splash screen LoadingActivity under Robolectric and checks what it stores and which
 * screen it starts. Each test resets state, sometimes hands in a position through
 * AppRunner.giveLocation, and then advances the main looper. Three results are checked: the area
 * saved in PrefController, the shop config in Utils.globalDBManager under that area's shop_id, and
 * the next started activity. Without a position nothing is stored and a tap on vEnter is ignored.
 * Stopping the activity halts its location requests until it is started again.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.os.Looper;

import com.baidu.location.BDLocationListener;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: location fix, nearest community, its shop's config, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Resets through AppRunner.freshStart before each test, because assertions such as the null
     * area below depend on no earlier test's saved area being present.
     */
    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    /**
     * With a position given and no tap, the splash must start HomeFruitActivity on its own within
     * the 20000 bound and finish itself.
     */
    @Test
    public void splashStoresNearestCommunityAndConfigThenMovesOnToHome() {
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it; using get inside the condition would consume it.
        assertTrue(AppRunner.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeFruitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AreaModel area = PrefController.getArea();
        assertEquals("东单小区", area.getDefaultArea().name);
        // The config is looked up by the default area's shop_id, so this proves the splash fetched
        // config for that particular shop.
        assertNotNull(Utils.globalDBManager.getGlobalResponse(area.getDefaultArea().shop_id));

        // The home screen is built from the very intent the splash started, and its title must
        // show the stored community's name.
        HomeFruitActivity home = Robolectric.buildActivity(HomeFruitActivity.class, next).setup().get();
        assertEquals("东单小区", ((android.widget.TextView) home.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutFixSplashWaitsAndIgnoresTap() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // No position is ever given, so no area is stored however long the splash runs.
        AppRunner.run(3500);
        splash.findViewById(R.id.vEnter).performClick();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(PrefController.getArea());
    }

    /**
     * Counts location callbacks to show that a stopped splash makes no requests and a restarted
     * one resumes them.
     */
    @Test
    public void stoppedSplashAsksForNoLocationUntilStartedAgain() {
        // A one-element array, because the lambda may only capture effectively final locals but
        // must still increment the count.
        final int[] lookups = {0};
        BDLocationListener counter = location -> lookups[0]++;
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the second frame starts the poll
        splash.pause().stop();
        // The counter is registered only after the stop, so every callback it sees comes from a
        // request made after stopping.
        BeautyApplication.getLocationService().registerListener(counter);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(0, lookups[0]);
            splash.start().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue(lookups[0] > 0);
        } finally {
            // Unregistered in finally so that a failed assertion does not leave the counter on the
            // shared location service.
            BeautyApplication.getLocationService().unregisterListener(counter);
        }
    }

    @Test
    public void tapMovesOnOnceDataIsIn() {
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        final LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The && short-circuits, so getDefaultArea is never called on a null area while the splash
        // is still working.
        assertTrue(AppRunner.runUntil(() -> PrefController.getArea() != null
                && Utils.globalDBManager.getGlobalResponse(PrefController.getArea().getDefaultArea().shop_id) != null, 8000));

        // The tap comes only after both the area and its config are present, and it must then
        // start HomeFruitActivity.
        splash.findViewById(R.id.vEnter).performClick();

        assertEquals(HomeFruitActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
