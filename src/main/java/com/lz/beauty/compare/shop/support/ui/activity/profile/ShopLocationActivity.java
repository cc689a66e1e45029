/*
 * Lists shop addresses near the user. onCreate binds an empty list to ShopLocationAdapter and
 * starts the application's location service in battery-saving mode with bd09ll coordinates. The
 * listener passes the first usable fix to the adapter and posts it to the shop-address endpoint.
 * processData appends the returned shops to the same list the adapter shows.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.profile.ShopLocationAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.ShopLocationModel;
import com.lz.beauty.compare.shop.support.service.LocationService;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopLocationActivity extends BaseActivity {
    
    private ListView lvShopLocation;
    /**
     * Backing list owned by the adapter; adding to it and notifying the adapter is how rows
     * appear.
     */
    private List<ShopLocationModel.ShopLocation> list;
    private ShopLocationAdapter adapter;
    /**
     * Taken from BeautyApplication in getSelfLocation; onDestroy uses it, so getSelfLocation must
     * run during onCreate.
     */
    private LocationService locService;
    /**
     * 定位信息接口实现
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes are used; a failed one of any type is skipped, and the
            // service keeps running until a usable fix arrives. The first usable fix removes the
            // listener and stops the service, so each screen sends only one address request.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                try {
                    locService.unregisterListener(mListener); // 注销掉监听
                    locService.stop(); // 停止定位服务
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Plain string conversion of the doubles; the same strings go to the adapter and
                // to the request.
                String myLongitude = location.getLongitude() + "";
                String myLatitude= location.getLatitude() + "";
                // Set before the request so rows built from the reply already have the user's
                // position.
                adapter.setLocation(myLongitude, myLatitude);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("longitude", myLongitude);
                params.put("latitude", myLatitude);
                // Reply arrives in processData; the type 0 passed here is not checked there.
                HttpRequestClient.doPost(ShopLocationActivity.this,
                        "http://shop-api.example/10013/api/1.4/shops/addresses", params, ShopLocationActivity.this, 0);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_shop_location);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.shop_location);
        // init must come first so the adapter exists before any fix calls setLocation.
        init();
        getSelfLocation();
    }
    
    /**
     * 初始化
     */
    private void init() {
        lvShopLocation = (ListView)findViewById(R.id.lvShopLocation);
        list = new ArrayList<ShopLocationModel.ShopLocation>();
        adapter = new ShopLocationAdapter(this, list);
        lvShopLocation.setAdapter(adapter);
    }
    
    /**
     * 获取本人位置信息
     */
    private void getSelfLocation() {
        locService = BeautyApplication.getLocationService();
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        // The default option object is changed and then applied by setLocationOption.
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // bd09ll asks the Baidu SDK for latitude and longitude in its BD-09 system.
        mOption.setCoorType("bd09ll");
        locService.setLocationOption(mOption);
        locService.registerListener(mListener);
        locService.start();
    }
    
    @Override
    protected void onDestroy() {
        // A screen left before its fix stops the lookup, as the first usable fix does.
        locService.unregisterListener(mListener);
        locService.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }
    
    @Override
    public <T> void processData(T obj, boolean success, int type) {
        JSONObject res = Utils.toJson(obj);
        // A null reply, or an empty or absent shop list, leaves the list as it was.
        if (res != null) {
            Gson gson = new Gson();
            ShopLocationModel shopLocationModel = gson.fromJson(res.toString(), ShopLocationModel.class);
            if (shopLocationModel.getAddObj() != null && shopLocationModel.getAddObj().size() != 0) {
                // Results are appended, not replacing earlier rows; only one request is sent per
                // screen.
                list.addAll(shopLocationModel.getAddObj());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
