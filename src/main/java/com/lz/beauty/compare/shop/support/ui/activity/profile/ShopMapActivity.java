/*
 * Shows the user and a shop as two markers on a Baidu map, centred between them and zoomed so both
 * fit. The extras "my" and "shop" each hold longitude and latitude joined by "&beauty&", and
 * "title" replaces the action-bar title. init parses the points, draws the markers and picks a
 * zoom from a distance table. The lifecycle methods pass resume, pause and destroy on to the
 * MapView.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 地图定位界面
 */
public class ShopMapActivity extends BaseActivity {
    
    /**
     * MapView 是地图主控件
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private String myLong; //经度
    private String myLati; //纬度
    /**
     * Shop longitude and latitude as strings, parsed from the "shop" extra like the user's pair.
     */
    private String shopLong;
    private String shopLati;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_shop_map);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.find_you_on_earth);
        try {
            // A failure here is only printed, and the default title stays.
            title.setText(getIntent().getStringExtra("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }
    
    private void init() {
        try {
            // Index 0 is longitude and index 1 latitude, so "116.40&beauty&39.90" gives longitude
            // 116.40 and latitude 39.90.
            myLong = getIntent().getStringExtra("my").split("&beauty&")[0];
            myLati = getIntent().getStringExtra("my").split("&beauty&")[1];
            shopLong = getIntent().getStringExtra("shop").split("&beauty&")[0];
            shopLati = getIntent().getStringExtra("shop").split("&beauty&")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starting zoom only; the last setMapStatus in init replaces it.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        
        //移除百度Logo
        mMapView.removeViewAt(1);
        //隐藏缩放控件
        int count = mMapView.getChildCount(); 
        View zoom = null;
        // The first ZoomControls child found is hidden.
        for (int i = 0; i < count; i++) { 
            View child = mMapView.getChildAt(i); 
            if (child instanceof ZoomControls) { 
                zoom = child; 
                break; 
            } 
        }
        zoom.setVisibility(View.GONE);
        
        LatLng pointMy = new LatLng(Double.parseDouble(myLati), Double.parseDouble(myLong));
        BitmapDescriptor bitmapMy = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_openmap_focuse_mark);
        OverlayOptions optionMy = new MarkerOptions().position(pointMy).icon(bitmapMy);
        LatLng pointShop = new LatLng(Double.parseDouble(shopLati), Double.parseDouble(shopLong));
        BitmapDescriptor bitmapShop = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_openmap_mark);
        OverlayOptions optionShop = new MarkerOptions().position(pointShop).icon(bitmapShop);
        // Clears any earlier overlays so only the two markers remain.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(optionMy);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pointMy));
        mBaiduMap.addOverlay(optionShop);
        // These centre moves are overridden by the combined centre and zoom set at the end.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(pointShop));
        
        // Distance steps in metres, largest first, 17 entries; a step's index plus 4 gives the
        // zoom level.
        int[] d = { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
                10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
        // Centre is the plain average of the two latitudes and of the two longitudes.
        double midlat = (Double.parseDouble(myLati) + Double.parseDouble(shopLati)) / 2;
        double midlon = (Double.parseDouble(myLong) + Double.parseDouble(shopLong)) / 2;
        LatLng ll = new LatLng(midlat, midlon);
        // Straight-line distance in metres from DistanceUtil, truncated to an int.
        int jl = (int) DistanceUtil
                .getDistance(new LatLng(Double.parseDouble(myLati), Double.parseDouble(myLong)),
                        new LatLng(Double.parseDouble(shopLati), Double.parseDouble(shopLong)));
        int i = 0;
        // Stops at the first step smaller than the distance. At 3000 m, steps 2000000 through 5000
        // are not smaller, 2000 at index 10 is, so zoom is 14; at 2,500,000 m zoom is 4.
        for (; i < 17; i++) {
            if (d[i] < jl) {
                break;
            }
        }
        
        // When no step is smaller, as at 0 m, i ends at 17 and zoom is 21.
        float zoomF = i + 4;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, zoomF);
        mBaiduMap.setMapStatus(u);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle call is passed to the MapView, which the Baidu map SDK needs for its map
        // state and resources.
        mMapView.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
