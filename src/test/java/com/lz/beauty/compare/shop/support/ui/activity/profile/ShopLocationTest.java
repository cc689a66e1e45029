/*
 * Checks the nearby-shops list and the shop map. The list waits for a location fix, loads the
 * shops and sorts them by distance; the map places two markers and picks a centre and zoom from
 * their distance. Fixes are supplied with AppRunner.giveLocation, and a screen destroyed before
 * its fix must not fill its list. zoomFor opens the map straight from "my" and "shop" extras to
 * read the zoom it chooses.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nearby shops ("7-11-1") and a shop's map. */
@RunWith(RobolectricTestRunner.class)
public class ShopLocationTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
    }

    @Test
    public void nearbyShopsByDistanceThenMapOfOne() {
        // The fix is given before the screen opens, so it is already waiting when the screen asks
        // for a position.
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        final ShopLocationActivity activity = Robolectric.buildActivity(ShopLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopLocationActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvShopLocation);
        // Waits up to 10 s for the three shops.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));

        String[] names = {"王府井店", "西单店", "国贸店"};
        int last = -1;
        View first = null;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (i == 0) {
                first = row;
            }
            assertEquals(names[i], text(row, R.id.tvShopTitle));
            String meter = text(row, R.id.tvMeter);
            assertTrue(meter, meter.endsWith("M"));
            // Strips the trailing "M" and parses the metres, so "850M" gives 850. Each value must
            // exceed the one before, so rows run nearest first.
            int m = Integer.parseInt(meter.substring(0, meter.length() - 1));
            assertTrue(m > last);
            last = m;
        }
        assertEquals("北京市东城区王府井大街138号", text(first, R.id.tvShopDesc));
        assertEquals("010-65120001", text(first, R.id.tvShopTel));

        // The buy button on a row opens that shop's map, titled with the shop name.
        first.findViewById(R.id.tvBuy).performClick();
        ShopMapActivity map = AppRunner.follow(activity);
        assertEquals("王府井店", ((TextView) map.findViewById(R.id.title)).getText().toString());
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        BaiduMap baiduMap = mapView.getMap();
        assertEquals(2, baiduMap.getOverlays().size());
        // Overlay 0 is the user's marker at the given fix, and overlay 1 is the shop's.
        MarkerOptions me = (MarkerOptions) baiduMap.getOverlays().get(0);
        MarkerOptions shop = (MarkerOptions) baiduMap.getOverlays().get(1);
        assertEquals(AppRunner.LAT, me.getPosition().latitude, 1e-6);
        assertEquals(AppRunner.LNG, me.getPosition().longitude, 1e-6);
        assertEquals(39.9149, shop.getPosition().latitude, 1e-6);
        assertEquals(116.4108, shop.getPosition().longitude, 1e-6);
        // about 1.3 km apart: centred between them at zoom 15
        assertEquals((AppRunner.LAT + 39.9149) / 2, baiduMap.getTarget().latitude, 1e-6);
        assertEquals(15f, baiduMap.getZoom(), 0);
        // Any zoom controls the map view holds must be hidden.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof ZoomControls) {
                assertEquals(View.GONE, mapView.getChildAt(i).getVisibility());
            }
        }
    }

    @Test
    public void leftBeforeAFixTheScreenLooksNoLonger() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopLocationActivity.class);
        ActivityController<ShopLocationActivity> left = Robolectric.buildActivity(ShopLocationActivity.class, intent).setup();
        // The first screen is torn down before any fix arrives. A second screen then opens and
        // receives the fix.
        left.pause().stop().destroy();
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        final ListView list = (ListView) Robolectric.buildActivity(ShopLocationActivity.class, intent).setup().get()
                .findViewById(R.id.lvShopLocation);
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        // settle lets any late work reach the destroyed screen, whose list must still be empty.
        AppRunner.settle();
        assertEquals(0, ((ListView) left.get().findViewById(R.id.lvShopLocation)).getAdapter().getCount());
    }

    @Test
    public void zoomFollowsDistance() {
        // Identical points give the highest zoom, 21. A 0.027-degree latitude gap of about 3 km
        // gives 14, and points continents apart give 4.
        assertEquals(21f, zoomFor("116.4108&beauty&39.9149", "116.4108&beauty&39.9149"), 0);
        assertEquals(14f, zoomFor("116.40&beauty&39.90", "116.40&beauty&39.927"), 0); // 3 km
        assertEquals(4f, zoomFor("116.40&beauty&39.90", "-74.0&beauty&40.7"), 0); // Beijing to New York
    }

    private static float zoomFor(String my, String shop) {
        // Each extra is longitude then latitude, joined by "&beauty&".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopMapActivity.class)
                .putExtra("my", my).putExtra("shop", shop).putExtra("title", "店");
        ShopMapActivity map = Robolectric.buildActivity(ShopMapActivity.class, intent).setup().get();
        return ((MapView) map.findViewById(R.id.bmapView)).getMap().getZoom();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
