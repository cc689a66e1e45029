/*
 * Builds home page variant one. onCreateView inflates the layout once and keeps it; init then
 * binds a new adapter to the shared component list and fills it from the cached reply, if that
 * parses. The first view creation after MainActivity sets newOnCreate also posts to the server.
 * resCallBack stores the reply as cache key "1", reparses it and refills the list through
 * initData.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.home.HomeAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region.Component;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Home page variant 1: the components of every region, in order, as rows of HomeAdapter. Filled
 * from the response cached under key "1" and refreshed from the server.
 */
public class HomeOneFragment extends BackHandledFragment implements ResponseCallBack {

    private View home;
    private ListView lvHomeOne;
    private List<Component> list = new ArrayList<Component>();
    private HomeAdapter adapter;
    private Gson gson = new Gson();
    private HomeModel hModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view creations, so returning to this fragment reuses it
        // instead of inflating again.
        if (home == null) {
            home = inflater.inflate(R.layout.fragment_home_one, null);
        }
        // init runs on every view creation, binding a fresh HomeAdapter to the same list and
        // reloading the cache each time.
        init();
        // As in the other variants, the network fetch runs only while MainActivity.newOnCreate
        // is set; later view creations render from the cache.
        if (MainActivity.newOnCreate) {
            MainActivity.newOnCreate = false;
            getResponse();
        }
        return home;
    }

    private void init() {
        lvHomeOne = (ListView) home.findViewById(R.id.lvHomeOne);
        adapter = new HomeAdapter(getActivity(), list);
        lvHomeOne.setAdapter(adapter);
        // A missing or unparsable cache entry leaves hModel null. The list then stays as it was
        // until the server reply arrives.
        try {
            hModel = gson.fromJson(Utils.homeDBManager.getHomeResponse("1"), HomeModel.class);
        } catch (Exception e) {
            hModel = null;
            e.printStackTrace();
        }
        if (hModel != null) {
            initData();
        }
    }

    private void getResponse() {
        // The reply comes back to resCallBack with type 0.
        HttpReqClient.post("http://www.shop-api.example/10013/api/1.4/", null,
                new BaseJsonHttpResponse(getContext(), 0, this, true));
    }

    private void initData() {
        // Rows are flattened region by region, in reply order. For example, regions with 2 and 3
        // components give 5 rows, and a region with null components adds none.
        list.clear();
        if (hModel.getRegions() != null) {
            for (Region region : hModel.getRegions()) {
                if (region.components != null) {
                    list.addAll(region.components);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves every back press to the host.
        return false;
    }

    @Override
    public void resCallBack(int type, JSONObject response) {
        switch (type) {
        case 0:
            if (response != null) {
                // The raw reply is cached before it is parsed, so the next start can render it
                // even without a network.
                Utils.homeDBManager.add(response.toString(), "1");
                hModel = gson.fromJson(response.toString(), HomeModel.class);
                initData();
            }
            break;
        }
    }

}
