/*
 * Shows the current customer's queue positions. onCreate builds the list and adapter, then
 * getResponse either posts the customer id to the server or, when no account is stored, starts
 * LoginActivity first. onActivityResult retries after a successful login and closes the screen
 * otherwise. Replies arrive in processData, which refills the shared list in place.
 */
package com.lz.beauty.compare.shop.support.ui.activity.queue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.queue.MyQueueAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.queue.MyQueueModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的--我的排队
 */
public class MyQueueActivity extends BaseActivity {
    private ListView lvMyQueue;
    private List<MyQueueModel.MyQueue> list;
    private MyQueueAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_queue);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_my_queue);
        init();
        getResponse();
    }

    private void init() {
        lvMyQueue = (ListView) findViewById(R.id.lvMyQueue);
        list = new ArrayList<MyQueueModel.MyQueue>();
        adapter = new MyQueueAdapter(this, list);
        lvMyQueue.setAdapter(adapter);
    }

    private void getResponse() {
        if (PrefController.getAccount() == null) {
            // onActivityResult does not look at the request code, so every result reaching this
            // activity is handled as the result of this login.
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            // The reply is delivered to processData with type 0.
            HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/queue-positions", params, this, 0);
        }
    }

    /**
     * A login that did not succeed closes this screen, since the queue positions are the
     * customer's own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK triggers a second getResponse, which now finds the stored account and posts
        // the request.
        if (resultCode == RESULT_OK) {
            getResponse();
        } else {
            finish();
        }
    }

    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int type) {
        JSONObject response = Utils.toJson(paramObject);
        if (response != null) {
            MyQueueModel model = new Gson().fromJson(response.toString(), MyQueueModel.class);
            // A reply without addObj leaves the rows unchanged. Otherwise the old rows are dropped
            // before the new ones are added, so nothing is listed twice.
            if (model.getAddObj() != null) {
                list.clear();
                list.addAll(model.getAddObj());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
