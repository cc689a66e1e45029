/*
 * Lets the user pick a community for the order. On creation it starts a location lookup, and when
 * locationCallBack delivers coordinates it posts them to the nearby-communities endpoint. The
 * response arrives in processData, which parses it into an AreaModel, makes its first entry the
 * default and saves it through PrefController. initData then redraws the screen, reading only from
 * that stored copy. The header row shows the default community and each list row shows a stored
 * one; tapping either returns it to the caller as the "addr" extra with RESULT_OK and closes the
 * screen. Until a response has been stored, the list stays empty and the header tap does nothing.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.AddressAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：选择地址的界面 <br>
 */
public class ChooseAddressActivity extends BaseActivity implements LocationCallBack {
    private ListView lvLocation;
    private AddressAdapter adapter;
    private LocationUtil locationUtil;
    private TextView tvDefaultCommunityName;
    /**
     * Backing list shared with the adapter; initData refills it in place so the adapter shows the
     * new rows after notifyDataSetChanged.
     */
    private List<AreaModel.AreaInfo> list;
    private AreaModel model;
    /**
     * Kept so the anonymous item listener can call setResult on this activity.
     */
    private ChooseAddressActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_address);
        act = this;
        locationUtil = new LocationUtil(this);
        // Coordinates come back later through locationCallBack, which starts the request that
        // fills the list.
        locationUtil.startGetLocation();
        init();
        initData();
    }

    private void init() {
        lvLocation = (ListView) findViewById(R.id.lvLocation);
        View header = LayoutInflater.from(this).inflate(R.layout.address_header, null);
        tvDefaultCommunityName = (TextView) header.findViewById(R.id.tvDefaultCommunityName);
        tvDefaultCommunityName.setOnClickListener(this);
        lvLocation.addHeaderView(header);
        list = new ArrayList<AreaModel.AreaInfo>();
        adapter = new AddressAdapter(this, list);
        lvLocation.setAdapter(adapter);
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    try {
                        Intent data = new Intent();
                        // The row's tvCommunityName view carries the AreaInfo as its tag; a
                        // missing or differently typed tag is caught below and the screen stays
                        // open.
                        AreaModel.AreaInfo model = (AreaModel.AreaInfo) view.findViewById(R.id.tvCommunityName)
                                .getTag();
                        data.putExtra("addr", model);
                        act.setResult(RESULT_OK, data);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initData() {
        // Reads only the stored area, so on entry it shows whatever an earlier visit saved, and it
        // runs again once a fresh response is stored; nothing stored or an empty list leaves the
        // screen unchanged.
        if (PrefController.getArea() == null || PrefController.getArea().getAddObj().size() == 0) {
            return;
        }
        list.clear();
        list.addAll(PrefController.getArea().getAddObj());
        adapter.notifyDataSetChanged();
        tvDefaultCommunityName.setText(PrefController.getArea().getDefaultArea().name);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tvDefaultCommunityName:
            if (PrefController.getArea() == null) {// 还没有存下的小区（首次定位未回）
                break;
            }
            Intent data = new Intent();
            data.putExtra("addr", PrefController.getArea().getDefaultArea());
            setResult(RESULT_OK, data);
            finish();
            break;

        default:
            break;
        }
    }

    public void onHttpStart(){
        super.onHttpStart();
    }
    @Override
    public <T> void processData(T object, boolean result, int type) {
        JSONObject json = Utils.toJson(object);
        try {
            model = new Gson().fromJson(json.toString(), AreaModel.class);
            // The first community of the response becomes the default; an empty list makes get(0)
            // throw, and the catch below then skips storing and redrawing.
            model.setDefault(model.getAddObj().get(0));
            PrefController.storageArea(model);
            initData();
        } catch (Exception e) {
        }
    }
    
    public void onFinish(int type){
        super.onFinish(type);
    }
    
    public void onFailed(int type){
        super.onFailed(type);
    };
    
    @Override
    public void locationCallBack(double longitude, double latitude) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Request type 0; the reply reaches processData, which does not look at the type.
        HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/communities/near",
                params, this, 0);
    }
}
