/*
 * Shows the signed-in customer's orders as a paged list with pull-to-refresh, load-more on scroll
 * and a detail screen on tap. Every fetch goes through getResponse, which posts the customer id
 * and the current page; the reply comes back in processData under request tag 0. The fields page,
 * onLoading, onRefresh and noData are shared by the scroll listener, the refresh listener and the
 * response callbacks. A fetch sets page first, and the callbacks then replace or extend list and
 * reset the flags. onResume always restarts from page 1, so the list is rebuilt whenever the
 * screen returns to the front.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FoodOrderActivity extends BaseActivity {
    private ListView lvFoodOrder;
    private List<FoodOrderModel.FoodOrder> list;
    private FoodOrderAdapter adapter;
    private RefreshableView refreshableView;
    private FoodOrderModel model;
    /**
     * Set by the pull-to-refresh listener and cleared by whichever of processData or onFinish runs
     * first, so finishRefreshing is called once per pull.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    /**
     * 1-based page number sent with each request; a reply for page 1 replaces the list, and a
     * reply for any higher page appends to it.
     */
    private int page = 1;
    private ProgressBar progress_bar;
    private TextView description;
    /**
     * True while a next-page request is in flight; it stops the scroll listener from firing again
     * and tells onFailed to roll page back.
     */
    private boolean onLoading = false;
    /**
     * Set once a later page comes back empty, which stops further load-more requests until a
     * non-empty reply clears it.
     */
    private boolean noData = false;
    /**
     * Nothing in this class reassigns it, so the takeaway title, endpoint and detail screen are
     * always the ones used.
     */
    private boolean isWaimai = true;  //true 为外卖订单 false 为点菜订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, isWaimai ? R.string.take_out_order : R.string.food_order);
        init();
    }

    private void init() {
        lvFoodOrder = (ListView)findViewById(R.id.lvFoodOrder);
        refreshableView = (RefreshableView)findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                page = 1;
                // The request is queued on handler rather than sent inside the listener callback;
                // handler was built with the activity, so the request runs on that thread's
                // looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse();
                    }
                });
            }
        });
        list = new ArrayList<FoodOrderModel.FoodOrder>();
        adapter = new FoodOrderAdapter(this, list,isWaimai);
        lvFoodOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load more only when the list already holds orders, no page is in flight, the
                // last page was not empty, and the last row (the footer) is visible. For example,
                // 10 orders plus the footer give totalItemCount 11, so firstVisibleItem 4 with 7
                // visible rows fetches page 2.
                if (list.size() != 0 && !onLoading && !noData && firstVisibleItem + visibleItemCount == totalItemCount) {
                    onLoading = true;
                    page++;
                    getResponse();
                }
            }
        });
        lvFoodOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 点击底部加载视图时不跳转
                if(i >= list.size()){
                    return;
                }
                if(isWaimai){
                    // The detail screens read the order id back from the "order_id" extra.
                    startActivity(new Intent(FoodOrderActivity.this, TakeOutOrderDetailActivity.class).putExtra("order_id",list.get(i).order_id));
                }else{
                    startActivity(new Intent(FoodOrderActivity.this,FoodOrderDetailActivity.class).putExtra("order_id",list.get(i).order_id));
                }
            }
        });
        // The footer holds a spinner and a text line that processData switches between the loading
        // and no-more states; it is added before setAdapter.
        View footView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        progress_bar = (ProgressBar) footView.findViewById(R.id.progress_bar);
        description = (TextView) footView.findViewById(R.id.description);
        lvFoodOrder.addFooterView(footView);
        lvFoodOrder.setAdapter(adapter);
    }

    private void getResponse(){
        // Without a stored account no request is sent. The login result reaches onActivityResult,
        // and a successful login leads back through onResume, which fetches again.
        if(PrefController.getAccount() == null){
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id",PrefController.getAccount().getCustomer_id());
            params.put("page",page);
            // Tag 0 identifies this request in processData, onFailed and onFinish.
            HttpRequestClient.doPost(this, isWaimai ? "https://www.shop.example/10013/api/1.4/customers/takeaway-orders" : "https://www.shop.example/10013/api/1.4/customers/meals", params, this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed login closes the order list, because it cannot load without an
        // account.
        if(resultCode != Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes the reply clear and rebuild the list, both on first display
        // and on every return from another screen.
        page = 1;
        getResponse();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean success, int type) {
        JSONObject obj = Utils.toJson(object);
        switch (type){
            case 0:
                // The refresh indicator stops before parsing, so it also stops when the reply is
                // null.
                if(onRefresh){
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                }
                if(obj != null){
                    // The list is cleared only after a parsable reply arrives, so a failed refresh
                    // keeps the old orders on screen.
                    if(page ==1)list.clear();
                    model = new Gson().fromJson(obj.toString(),FoodOrderModel.class);
                    if(model.getAddObj()==null || model.getAddObj().size() == 0){
                        // An empty first page hides the whole list area. An empty later page keeps
                        // the rows and turns the footer into the have_none message.
                        if(page == 1){
                            refreshableView.setVisibility(View.GONE);
                        }else{
                            noData = true;
                            onLoading = false;
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        }
                    }else{
                        noData = false;
                        onLoading = false;
                        refreshableView.setVisibility(View.VISIBLE);
                        list.addAll(model.getAddObj());
                        // The footer sits at adapter position list.size(). This check runs before
                        // notifyDataSetChanged, so the positions still reflect the previous
                        // layout. When they match, the footer shows have_none; otherwise it shows
                        // the spinner.
                        if (lvFoodOrder.getLastVisiblePosition() == list.size()) {
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        } else {
                            noData = false;
                            progress_bar.setVisibility(View.VISIBLE);
                            description.setText(ResLoader.getString(R.string.refreshing));
                            // After a first page that takes the spinner branch, page 2 is
                            // requested at once. onLoading is set first so the scroll listener
                            // does not request the same page again.
                            if(page == 1){
                                onLoading = true;
                                page++;
                                getResponse();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    onFailed(type);// 回复不能解析，同取失败
                }
                break;
            default:break;
        }

    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
        if (onLoading) {// 下一页没取到：清掉加载标记，下次滑到底重取这一页
            onLoading = false;
            page--;
        }
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        try{
            // Ends a refresh that processData left running; when processData already ended it, the
            // cleared flag makes this a no-op.
            if(onRefresh){
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
