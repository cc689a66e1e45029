/*
 * Loads one order's details by its "order_id" extra and fills several parts of the screen: a
 * header with number, date and status, the line-item list, two text footers for credit and price
 * change, and a bottom bar with item count and total. getResponse posts the customer id and order
 * id, and processData parses the reply into model, which also gates the bottom bar's click.
 * Pull-to-refresh repeats the same request and replaces every row. Without a stored account the
 * login screen opens first, and the screen closes unless login succeeds.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FoodOrderDetailActivity extends BaseActivity {
    private ListView lvFoodOrderDetail;
    private List<FoodOrderDetailModel.LineItem> list;
    private FoodOrderDetailAdapter adapter;
    private RefreshableView refreshableView;
    /**
     * Last parsed reply; it stays null until the first successful response, which onClick checks
     * before jumping.
     */
    private FoodOrderDetailModel model;
    /**
     * Raised by the pull listener and cleared by processData or onFinish, whichever runs first.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    private TextView tvOrderAmount;
    private TextView tvGetOrderNumber;
    private LinearLayout llGetOrder;
    private TextView tvOrderNum;
    private TextView tvOrderDate;
    private TextView tvOrderStatus;
    /**
     * Footer rows built in code: footerView shows the credit amount and footerView2 the price
     * change.
     */
    private TextView footerView;
    private TextView footerView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.take_out_order_status);
        init();
        // The first load runs after init has bound every view, so processData always finds them
        // set.
        getResponse(true);
    }

    private void init() {
        refreshableView = (RefreshableView)findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                // The request is queued on handler, which is bound to the thread that built the
                // activity, instead of being sent inside the listener callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(false);
                    }
                });
            }
        });
        lvFoodOrderDetail = (ListView)findViewById(R.id.lvFoodOrderDetail);
        llGetOrder = (LinearLayout)findViewById(R.id.llGetOrder);
        tvOrderAmount = (TextView)findViewById(R.id.tvOrderAmount);
        tvGetOrderNumber = (TextView)findViewById(R.id.tvGetOrderNumber);
        llGetOrder.setOnClickListener(this);
        // The header is inflated without a parent and added before setAdapter.
        View header = LayoutInflater.from(this).inflate(R.layout.food_order_detail_header,null);
        tvOrderNum = (TextView)header.findViewById(R.id.tvOrderNum);
        tvOrderDate = (TextView)header.findViewById(R.id.tvOrderDate);
        tvOrderStatus = (TextView)header.findViewById(R.id.tvOrderStatus);
        list = new ArrayList<FoodOrderDetailModel.LineItem>();
        adapter = new FoodOrderDetailAdapter(this, list,false);
        lvFoodOrderDetail.addHeaderView(header);
        footerView = new TextView(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setPadding(0,40,60,40);
        footerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        footerView.setTextColor(ResLoader.getColor(R.color.A1));
        footerView.setTextSize(12);
        // Both footers are added before setAdapter and in this order, so the credit line sits
        // above the price-change line.
        lvFoodOrderDetail.addFooterView(footerView);
        footerView2 = new TextView(this);
        footerView2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        footerView2.setPadding(0,0,60,40);
        footerView2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        footerView2.setTextColor(ResLoader.getColor(R.color.D));
        footerView2.setTextSize(12);
        lvFoodOrderDetail.addFooterView(footerView2);
        lvFoodOrderDetail.setAdapter(adapter);
    }

    private void getResponse(boolean isRefresh){
        if(PrefController.getAccount() == null){
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id",PrefController.getAccount().getCustomer_id());
            // The id comes from the "order_id" string extra put by the order list; if that extra
            // is absent, getStringExtra yields null.
            params.put("order_id",getIntent().getStringExtra("order_id"));
            // The request carries tag 0, but processData handles every reply the same way
            // regardless of tag.
            HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/meals/details", params, this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login repeats the detail request; any other result closes the screen.
        if(resultCode == Activity.RESULT_OK){
            getResponse(false);
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.llGetOrder:
                if(model == null){// 订单详情还没取到
                    break;
                }
                Intent intent = new Intent();
                // The order id is passed on under the "meal_id" key.
                intent.putExtra("meal_id",model.getOrder_id());
                Jump2Page.startActivity("7-4-2",this,intent,false,0);
                break;
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean success, int type) {
        // The refresh ends first, so it stops even when the reply cannot be parsed.
        if(onRefresh){
            onRefresh = false;
            refreshableView.finishRefreshing();
        }
        JSONObject obj = Utils.toJson(object);
        if(obj != null){
            model = new Gson().fromJson(obj.toString(),FoodOrderDetailModel.class);
            tvGetOrderNumber.setText(model.getLine_items_count());
            tvOrderAmount.setText(model.getTotal());
            tvOrderNum.setText(model.getOrder_id());
            tvOrderDate.setText(model.getOrder_date());
            tvOrderStatus.setText(model.getStatus());
            //红包
            if (StringUtils.isEmpty(model.getCredit_total())) {
                model.setCredit_total("");
            }
            footerView.setText("红包：" + "-" + (StringUtils.isEmpty(model.getCredit_total())?"0.0":model.getCredit_total()));
            footerView2.setText("改价：" + model.getTotal_updated_diff());
            // The bottom bar is hidden for any status other than the literal 未支付, and nothing here
            // shows it again, so it stays hidden after later refreshes.
            if(!model.getStatus().equals("未支付")){
                llGetOrder.setVisibility(View.GONE);
            }
            // Rows are replaced, not appended, so a refresh never duplicates items.
            list.clear();
            list.addAll(model.getLine_items());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        try{
            if(onRefresh){
                onRefresh = false;
                // Ends a refresh that processData did not reach; the flag keeps finishRefreshing
                // from running twice.
                refreshableView.finishRefreshing();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
