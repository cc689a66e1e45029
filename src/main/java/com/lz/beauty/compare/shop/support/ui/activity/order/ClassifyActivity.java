/*
 * Shows the category list: onCreate binds the ListView and at once issues a GET for the category
 * redirections with request type 0. processData parses the JSON into a ClassifyModel and, only
 * when its list is non-empty, attaches a new ClassifyAdapter over it; a null response or an empty
 * list leaves the ListView without an adapter.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.appointment.ClassifyAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ClassifyModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

/**
 * 描述：外卖分类的class <br>
 */
public class ClassifyActivity extends BaseActivity {
    private ListView lvClassify;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.classify);
        init();
        getResponse();
    }

    private void init() {
        lvClassify = (ListView) findViewById(R.id.lvClassify);
    }

    /**
     * 获取服务器数据
     */
    private void getResponse() {
        // The reply comes back through processData, which replaces the adapter each time instead
        // of updating an existing one.
        HttpRequestClient.doGet(this,
                "http://www.shop.example/10013/api/1.4/category-redirections", this, 0);
    }

    public void onClick(View v) {
        super.onClick(v);
    }

    public void onHttpStart(){
        super.onHttpStart();
    }
    
    @Override
    public <T> void processData(T object, boolean result, int type) {
        JSONObject response = Utils.toJson(object);
        if (response != null) {
            ClassifyModel model = new Gson().fromJson(response.toString(), ClassifyModel.class);
            if (model.getAddObj() == null || model.getAddObj().size() == 0) {
                return;
            }
            lvClassify.setAdapter(new ClassifyAdapter(ClassifyActivity.this, model.getAddObj()));
        }
    }
}
