/*
 * Shows a paged, filterable product grid for the shop of the stored default area, lets the user
 * pick specs and a quantity in a dialog, keeps a cart in preferences and starts checkout. Each
 * request goes through HttpRequestClient.doPost with a type number, and its response is handled in
 * processData by that type: 0 filter header, 1 list page, 2 product specs, 4 option availability,
 * 3 SKU price and image, 5 checkout, 10 shop config. onResume requests the header, and only the
 * header response starts the first list request, so filters preselected from entity_id are part of
 * it. The cart list saveOrders is shared by the grid callbacks, the choice dialog, upDateCar and
 * sendRequest, and the add paths write it back to preferences. Checkout is a chain: the order
 * button asks for a location fix, locationCallBack fetches the shop config, and upDateCar with
 * reCheck set decides whether sendRequest runs.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.order.OrderHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.AbstractSpinerAdapter;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.SpinerPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for picks in the filter popup, for taps on grid cells and for location fixes;
 * BaseActivity supplies the HTTP callbacks, the action bar views and the canClick flag this class
 * reads and sets.
 */
@SuppressLint("UseSparseArrays") public class OrderActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener, AdapterView.OnItemClickListener,LocationCallBack
{
    /**
     * Which filter column the popup shows: 1 category, 2 other filters, 3 price range, 0 before
     * any menu was opened. onItemClick uses it both as the switch key and as the filter-map key,
     * which matches the keys 1 to 3 read by getOrderListResponse.
     */
    private int selMenu = 0;
    // 商品分类
    private TextView tvType;
    /**
     * Scroll container for the spec rows in the choice dialog; the specs response hides it when
     * the product has no specs and shows it otherwise.
     */
    private ScrollView svChoose;
    // 综合排序
    private TextView tvSynthetism;
    //价格区间
    private TextView tvPrice;

    /**
     * Shop config with the closed flag, notice text and orderable flag; read from the local DB in
     * onCreate and replaced by each type 10 response. It stays null when the DB lookup throws, and
     * upDateCar checks for that before reading it.
     */
    private GlobalModel globalModel;
    /**
     * Source of location fixes; each fix arrives in locationCallBack, which requests the shop
     * config.
     */
    private LocationUtil locationUtil;
    private AreaModel areaModel;
    /**
     * Pull-to-refresh wrapper around the grid; hidden when the first page comes back empty and
     * shown again when a page has items.
     */
    private RefreshableView refreshableView;
    /**
     * Adapter over list; list is cleared and appended in place, so notifyDataSetChanged is enough
     * after each page.
     */
    private HomeGridAdapter adapter;
    private GridViewWithHeaderAndFooter lvOrder;
    /**
     * Footer spinner and text: the list response switches them between the loading text and the
     * no-more text.
     */
    private ProgressBar progress_bar;
    private TextView description;
    /**
     * Products shown in the grid, in page order.
     */
    private List<OrderListModel.Order> list;
    /**
     * Page number of the next list request, starting at 1; reset to 1 by refresh, filter picks and
     * header responses, and raised by scroll paging and by the automatic second request after page
     * 1.
     */
    private int page = 1;
    /**
     * Set by pull-to-refresh so the next list response or request finish stops the refresh
     * animation, after which it is cleared so the animation is stopped only once.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    /**
     * True while a scroll-triggered page request is pending, so further scroll callbacks send
     * nothing; cleared by a list response that carries data or an empty later page.
     */
    private boolean onLoading = false;
    /**
     * Set when a later page comes back empty, which stops scroll paging; cleared when a page with
     * items arrives.
     */
    private boolean noData = false;

    /**
     * Selected filter per column key 1 to 3 for the non-takeaway header. A null value or missing
     * key means no filter, and getOrderListResponse then leaves that column out of the request.
     */
    private Map<Integer, OrderHeaderModel.Filter.FilterInFilter> inFilterMaps;
    /**
     * Same per-column selection for the takeaway header, filled by onItemClick and by
     * initTakeOutFilter.
     */
    private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
    // 商家标题
    private TextView tvShopAndTable;
    /**
     * Notice line from the shop config, or a fixed placeholder text when the notice is empty.
     */
    private TextView tvTips;
    /**
     * Closed banner, shown when the config's is_closed string equals "true".
     */
    private TextView tvShopClosed;

    // 筛选层
    private SpinerPopWindow mSpinerPopWindow;

    private String headerUrl;
    private String orderListUrl;
    /**
     * Initialized true and not reassigned in this class, so the takeaway header model,
     * takeOutFilterMaps and the shopping-car preference are the ones in use; the other branches
     * handle the order-car preference.
     */
    private boolean isWaimai = true;

    /**
     * Anchor view the filter popup drops down from.
     */
    private View vFirstLine;
    private View vLine;
    /**
     * Content area made visible once a header response has been parsed.
     */
    private LinearLayout llData;

    private LinearLayout llType;
    private LinearLayout llSynthetism;
    private LinearLayout llPrice;

    // 中间控制view
    private TextView tvAmount;
    private TextView tvMinus;
    private TextView tvNum;
    private TextView tvPlus;
    private LinearLayout llChoose;

    /**
     * Adds the configured product to the cart once every spec row has a choice.
     */
    private Button btnAddOrderCar;

    /**
     * In-memory cart. upDateData and the dialog's add button change it and store it right away;
     * onResume and upDateCar replace it with the stored list.
     */
    private List<OrderListModel.Order> saveOrders;

    /**
     * Lets the first onResume skip rereading the cart, since onCreate has just loaded, pruned and
     * saved it.
     */
    private boolean isFirst = true;
    //跳转入口
    private int from = 0;

    // 加入购物车动画
    private ImageView ivToCar;
    private ImageView ivPic;

    // 单品选择
    private Dialog selDialog;
    /**
     * Product being configured in the dialog. Its chooseNum, app_price and product_sku_id are
     * edited in place, and the object itself goes into the cart when its SKU is not there yet.
     */
    private OrderListModel.Order cacheOrder;
    /**
     * Chosen option id per spec row index. The HashMap's iteration order decides the order of ids
     * in every option_ids string built from it.
     */
    private Map<Integer, Integer> chooseSpecs;
    /**
     * Number of spec rows of the current product; the add button requires a chooseSpecs entry for
     * each row index from 0 to specsSize - 1.
     */
    private int specsSize;

    /**
     * Specs of the product in the dialog, from the type 2 response; the add button uses it to name
     * a row that still has no choice.
     */
    private SpecificationModel specificationModel;
    /**
     * Filter headers parsed from the type 0 response; the menu taps and onItemClick read their
     * filter lists, and a pick position indexes a list directly.
     */
    private OrderHeaderModel headerModel;
    private TakeOutHeaderModel takeOutHeaderModel;
    // 购物车
    private View llOrderCar;
    /**
     * Cart bar views, bound by initOrderCar and filled by upDateCar.
     */
    private TextView tvCarNum;
    private TextView tvAmountTwo;
    private TextView tvDetailContent;
    private TextView tvGetOrder;
    //进入商家详情入口
    private String entity_id;
    /**
     * Close-notice dialog built during checkout; its button sends the order and then dismisses the
     * dialog.
     */
    private Dialog shopAlert;

    /**
     * Reads the entry extras, loads the cart and drops lines with quantity 0 before saving it
     * back, shows the cached shop state, and builds the views. Network loading starts in onResume,
     * not here.
     */
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // from is passed on to the search screen; entity_id drives the filter preselection once
        // the header arrives.
        from = getIntent().getIntExtra("from", 0);
        entity_id = getIntent().getStringExtra("entityId");
        headerUrl = "https://www.shop-api.example/10013/api/1.4/takeaways/products/header";
        orderListUrl = "https://www.shop-api.example/10013/api/1.4/takeaways/products";
        locationUtil=new LocationUtil(this);
        inFilterMaps = new HashMap<>();
        takeOutFilterMaps = new HashMap<>();
        areaModel = PrefController.getArea();
        list = new ArrayList<>();
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders != null)
        {
            // Lines to drop are collected first and removed after the loop, because removing from
            // saveOrders inside its own for-each would throw ConcurrentModificationException.
            // Example: a stored cart with quantities 2 and 0 keeps only the first line.
            List<OrderListModel.Order> delList = new ArrayList<>();
            for (OrderListModel.Order order : saveOrders)
            {
                if (order.chooseNum == 0)
                {
                    delList.add(order);
                }
            }
            if (delList.size() != 0)
            {
                saveOrders.removeAll(delList);
            }
        }
        else
        {
            saveOrders = new ArrayList<>();
        }
        // The pruned or new empty cart is saved back so the preference matches saveOrders before
        // anything reads it.
        if (isWaimai)
        {
            PrefController.storageShoppingCar(saveOrders);
        }
        else
        {
            PrefController.storageOrderCar(saveOrders);
        }
        adapter = new HomeGridAdapter(this, list);
        initActionBar(R.drawable.xt_ico44, true, R.drawable.search, true, 0, false, R.string.take_out);
        // The right action button opens search through onClick.
        actionRight.setOnClickListener(this);
        // 提示
        tvTips = findViewById(R.id.tvTips);
        tvShopClosed = findViewById(R.id.tvShopClosed);
        // Any exception from the config lookup, including a missing default area, leaves
        // globalModel null; the banner and tips then keep their layout state.
        try {
            globalModel=Utils.globalDBManager.getGlobalResponse(areaModel.getDefaultArea().shop_id);
        } catch (Exception e) {
            globalModel=null;
            e.printStackTrace();
        }
        if (globalModel != null) {
            // The flag is compared as the exact string "true"; any other value counts as open.
            if (globalModel.getIs_closed().equals("true")) {
                tvShopClosed.setVisibility(View.VISIBLE);
            } else {
                tvShopClosed.setVisibility(View.GONE);
            }
            if(!StringUtils.isEmpty(globalModel.getGlobal_notice())){
                tvTips.setText(globalModel.getGlobal_notice());
            }else{
                tvTips.setText("暂无提示");
            }
        }
        // init builds the grid and the choice dialog, and initOrderCar binds the cart bar; both
        // must run here because onResume calls upDateCar, which writes into the cart bar views.
        init();
        initOrderCar();
    }

    /**
     * Binds the filter bar, grid and footer, builds the product choice dialog once for reuse, and
     * wires their listeners.
     */
    private void init()
    {
        ivToCar = findViewById(R.id.ivToCar);

        tvShopAndTable = findViewById(R.id.tvShopAndTable);
        tvType = findViewById(R.id.tvType);
        tvSynthetism = findViewById(R.id.tvSynthetism);
        tvPrice = findViewById(R.id.tvPrice);
        llData = findViewById(R.id.llData);
        llType = findViewById(R.id.llType);
        llSynthetism = findViewById(R.id.llSynthetism);
        llPrice = findViewById(R.id.llPrice);
        vFirstLine = findViewById(R.id.vFirstLine);
        refreshableView = findViewById(R.id.rvRefresh);
        // Pull-to-refresh restarts at page 1. The request is posted through the handler, which was
        // created with the activity on the main thread, so getOrderListResponse and its view work
        // run there whichever thread calls onRefresh.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                onRefresh = true;
                page = 1;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getOrderListResponse();
                    }
                });
            }
        });
        lvOrder = findViewById(R.id.lvOrder);
        lvOrder.setOnItemClickListener(this);
        lvOrder.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Loads the next page when the last adapter position is on screen, but only after
                // something is loaded and while no page request is pending and no end was reached.
                // Example: first visible 8 plus 4 visible equals a total of 12, so page 2 is
                // requested.
                if (list.size() != 0)
                {
                    if (!onLoading && !noData)
                    {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount)
                        {
                            // onLoading is set before the request so scroll callbacks during the
                            // fetch send no duplicate for the same page.
                            onLoading = true;
                            page++;
                            getOrderListResponse();
                        }
                    }
                }
            }
        });
        lvOrder.addHeaderView(LayoutInflater.from(this).inflate(R.layout.empty_header, null));
        // The footer carries the paging spinner and the end text that the list response switches.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        progress_bar = footerView.findViewById(R.id.progress_bar);
        description = footerView.findViewById(R.id.description);
        lvOrder.addFooterView(footerView);
        lvOrder.setAdapter(adapter);
        llType.setOnClickListener(this);
        llSynthetism.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        // 初始化筛选层
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setItemListener(this);

        // The dialog and its views are looked up once here and reused for every product;
        // showDialog and the spec responses refill them.
        selDialog = Utils.createChooseOrderDialog(this);
        ivPic = selDialog.findViewById(R.id.ivPic);
        tvAmount = selDialog.findViewById(R.id.tvAmount);
        tvMinus = selDialog.findViewById(R.id.tvMinus);
        tvNum = selDialog.findViewById(R.id.tvNum);
        vLine = selDialog.findViewById(R.id.vLine);
        svChoose = selDialog.findViewById(R.id.svChoose);
        tvPlus = selDialog.findViewById(R.id.tvPlus);
        llChoose = selDialog.findViewById(R.id.llChoose);
        btnAddOrderCar = selDialog.findViewById(R.id.btnAddOrderCar);
        chooseSpecs = new HashMap<>();

        // Raises the quantity with no upper bound and shows quantity times app_price, which must
        // parse as a number. Example: 3 at 12.5 shows 37.5.
        tvPlus.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                cacheOrder.chooseNum++;
                tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
                tvNum.setText(cacheOrder.chooseNum + "");
            }
        });
        // Lowers the quantity by one but never below 0; a tap at 0 changes nothing.
        tvMinus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (cacheOrder.chooseNum > 0)
                {
                    cacheOrder.chooseNum--;
                    tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
                    tvNum.setText(cacheOrder.chooseNum + "");
                }
            }
        });

        btnAddOrderCar.setOnClickListener(new View.OnClickListener()
        {
            // 加入购物车
            @Override
            public void onClick(View v)
            {
                // Checks row indexes 0 to specsSize - 1 in order; the first row with no choice is
                // named in a toast and nothing is added.
                for (int i = 0; i < specsSize; i++)
                {
                    if (chooseSpecs.get(i) == null)
                    {
                        Toast.makeText(OrderActivity.this, "请选择" + specificationModel.getSpecs().get(i).name, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // The picture's window position is the start point of the fly-to-cart animation.
                int[] start_location = new int[2];
                ivPic.getLocationInWindow(start_location);// 商品图片的坐标
                // isCheck marks the line for checkout; sendRequest includes only lines with it
                // set.
                cacheOrder.isCheck = true;
                ImageView ii = new ImageView(OrderActivity.this);
                ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
                // Lines merge by product_sku_id, so two spec combinations of one product stay
                // separate while a repeat of one SKU adds to its quantity. Example: adding 2 and
                // then 3 of the same SKU leaves one line of 5.
                boolean has = false;
                for (OrderListModel.Order saveOrder : saveOrders)
                {
                    if (cacheOrder.product_sku_id.equals(saveOrder.product_sku_id))
                    {
                        has = true;
                        saveOrder.chooseNum += cacheOrder.chooseNum;
                        if (isWaimai)
                        {
                            PrefController.storageShoppingCar(saveOrders);
                        }
                        else
                        {
                            PrefController.storageOrderCar(saveOrders);
                        }
                        break;
                    }
                }
                if (!has)
                {
                    // A new SKU is stored as the cacheOrder object itself.
                    saveOrders.add(cacheOrder);
                    if (isWaimai)
                    {
                        PrefController.storageShoppingCar(saveOrders);
                    }
                    else
                    {
                        PrefController.storageOrderCar(saveOrders);
                    }
                }
                // The animation starts from the picture's position; the dialog closes after the
                // cart is saved.
                startAnim(ii, start_location, cacheOrder.image_url);
                selDialog.dismiss();
            }
        });
    }

    /**
     * Entry point from the grid and from spec options, with two shapes. An int[] {row, optionId}
     * changes one spec choice; optionId -1 clears that row. A String product id, with order as its
     * Order, opens the dialog fresh. Other argument types do nothing.
     */
    public void showDialog(Object obj, Object order)
    {
        if (obj instanceof int[])
        {
            // specs
            if (chooseSpecs.get(((int[]) obj)[0]) != null)
            {
                if (chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1])
                {
                    return;
                }
            }
            // Option id -1 clears the row; clearing a row that has no choice returns early.
            if (((int[]) obj)[1] == -1)
            {
                if (chooseSpecs.get(((int[]) obj)[0]) != null)
                {
                    chooseSpecs.remove(((int[]) obj)[0]);
                }
                else
                {
                    return;
                }
            }
            else
            {
                chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
            }
            // Joins the chosen option ids with commas and cuts the last comma. Example: rows 0 and
            // 1 with options 5 and 9 give "5,9".
            String optionIds = "";
            for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet())
            {
                optionIds = optionIds + entry.getValue() + ",";
            }
            if (!StringUtils.isEmpty(optionIds))
            {
                optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
            }
            // With every choice cleared the specs are fetched again from scratch as type 2;
            // otherwise type 4 asks which options remain available with the current ones.
            if (StringUtils.isEmpty(optionIds))
            {
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", cacheOrder.product_id);
                HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/products/specs", params, this, 2);
            }
            else
            {
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", cacheOrder.product_id);
                params.put("option_ids", optionIds);
                HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/products/specs/available", params, this, 4);
            }
        }
        else if (obj instanceof String)
        {
            String productId = null;
            try
            {
                productId = (String) obj;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (productId != null)
            {
                // A fresh open resets quantity to 1 and the SKU id to the product id, so a product
                // without specs is stored in the cart under its product id.
                cacheOrder = (OrderListModel.Order) order;
                cacheOrder.chooseNum = 1;
                cacheOrder.product_sku_id = cacheOrder.product_id;// 首次沒有选择单品 product_id == product_sku_id
                tvNum.setText("1");
                // Choices from the previous product are dropped before its specs are requested.
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", productId);
                HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/products/specs", params, this, 2);
            }
        }
    }

    /**
     * Starts a new location fix after removing any earlier listener, with failures of the removal
     * ignored; the fix ends in locationCallBack.
     */
    private void getGlobal() {
        try {
            locationUtil.unRegisterListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationUtil.startGetLocation();
    }

    // 加入购物车动画
    public void startAnim(final ImageView iView, int[] arr, String imgUrl)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView.getLayoutParams();
        params.leftMargin = arr[0];
        params.topMargin = arr[1];
        ivToCar.setLayoutParams(iView.getLayoutParams());
        ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
        ivToCar.setVisibility(View.VISIBLE);
        startAnimForView(ivToCar, arr);
    }

    // 商品分类筛选选项
    private void getHeaderResponse(boolean showLoading)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
        HttpRequestClient.doPost(this, headerUrl, params, this, 0);
    }

    // 比价列表
    private void getOrderListResponse()
    {
        Map<String, Object> params = new HashMap<>();
        for (int i = 1; i < 4; i++)
        {
            // 防止传空值
            try
            {
                params.put(isWaimai ? takeOutFilterMaps.get(i).filter_name : inFilterMaps.get(i).filter_name,
                        isWaimai ? takeOutFilterMaps.get(i).filter_value : inFilterMaps.get(i).filter_value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        params.put("page", page);
        params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
        HttpRequestClient.doPost(this, orderListUrl, params, this, 1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getHeaderResponse(true);
        if (isFirst)
        {
            isFirst = false;
        }
        else
        {
            // Later resumes reread the cart so changes saved by other screens appear; a missing
            // stored cart becomes an empty list.
            saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
            if (saveOrders == null)
            {
                saveOrders = new ArrayList<>();
            }
        }
        // In order-car mode the title comes from the order_car preferences and is hidden when no
        // shop name is stored.
        if (!isWaimai)
        {
            if (StringUtils.isEmpty(PrefController.sharedPref("order_car").getString("shop_name", "")))
            {
                tvShopAndTable.setVisibility(View.GONE);
            }
            else
            {
                tvShopAndTable.setText(PrefController.sharedPref("order_car").getString("shop_name", ""));
            }
        }
        // Recomputes the cart bar from the stored cart.
        upDateCar();
    }

    @Override
    public void upDateNum()
    {
        canClick = true;
    }

    // 加购物车
    @Override
    public void upDateData(Object obj)
    {
        OrderListModel.Order order = (OrderListModel.Order) obj;
        boolean has = false;
        for (OrderListModel.Order saveOrder : saveOrders)
        {
            if (order.product_id.equals(saveOrder.product_id))
            {
                has = true;
                saveOrder.chooseNum++;
                if (isWaimai)
                {
                    PrefController.storageShoppingCar(saveOrders);
                }
                else
                {
                    PrefController.storageOrderCar(saveOrders);
                }
                break;
            }
        }
        if (!has)
        {
            order.chooseNum = 1;
            saveOrders.add(order);
            if (isWaimai)
            {
                PrefController.storageShoppingCar(saveOrders);
            }
            else
            {
                PrefController.storageOrderCar(saveOrders);
            }
        }
    }

    /**
     * super.onClick runs first for BaseActivity's own views; the switch handles this screen's ids.
     */
    public void onClick(android.view.View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.actionRight:// 搜索
                // Search gets the entry value and, in takeaway mode, the takeaway flag.
                Intent in = new Intent();
                if (isWaimai)
                {
                    in.putExtra("isWaimai", isWaimai);
                }
                in.putExtra("from", from);
                in.setClass(this, SearchActivity.class);
                startActivity(in);
                break;
            case R.id.llOrderCar:// 购物车
                startActivity(new Intent(this, OrderCarActivity.class));
                break;
            // Each filter menu records its column in selMenu, loads that column's names from the
            // active header model and opens the popup; the header response must have arrived for
            // the model to be set.
            case R.id.llType:// 分类
                selMenu = 1;
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getCategoryNames() : headerModel.getCategoryNames(), 0);
                showSpinWindow();
                break;
            case R.id.llSynthetism:// 综合筛选
                selMenu = 2;
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getOtherNames() : headerModel.getOtherNames(), 0);
                showSpinWindow();
                break;
            case R.id.llPrice:// 价格
                selMenu = 3;
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getPriceRangeNames() : headerModel.getPriceRangeNames(), 0);
                showSpinWindow();
                break;
            // Checkout starts with a fresh location fix rather than sending at once: the fix
            // fetches the shop config as type 10, whose handler calls upDateCar, and reCheck makes
            // that pass continue to the order. The button stays disabled until upDateCar sets it
            // again.
            case R.id.tvGetOrder:
                reCheck=true;
                tvGetOrder.setEnabled(false);
                locationUtil.unRegisterListener();
                locationUtil.startGetLocation();
                break;
            default:
                break;
        }
    }

    // 筛选层显示方法
    private void showSpinWindow()
    {
        mSpinerPopWindow.setWidth((int) Utils.getDensity(this)[0]);
        mSpinerPopWindow.setHeight((int) Utils.getDensity(this)[1]);
        mSpinerPopWindow.showAsDropDown(vFirstLine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 123)
        {
            if (resultCode == RESULT_OK)
            {
                finish();
            }
        }
        else
        {
            if (resultCode == RESULT_OK)
            {
                getHeaderResponse(false);
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int pos)
    {
        switch (selMenu)
        {
            case 1:
                if (pos == 0)
                {
                    // The label text also serves as the current selection, so comparing it avoids
                    // a reload for an unchanged pick.
                    if (!tvType.getText().toString().equals(ResLoader.getString(R.string.type)))
                    {
                        // Both maps are cleared so the column is dropped whichever header mode is
                        // active.
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);
                        tvType.setText(ResLoader.getString(R.string.type));
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    if (isWaimai)
                    {
                        if (!tvType.getText().toString()
                                .equals(takeOutHeaderModel.getFilters().category_filters.get(pos).filter_text))
                        {
                            takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().category_filters.get(pos));
                            tvType.setText(takeOutHeaderModel.getFilters().category_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (!tvType.getText().toString()
                                .equals(headerModel.getFilters().category_filters.get(pos).filter_text))
                        {
                            inFilterMaps.put(selMenu, headerModel.getFilters().category_filters.get(pos));
                            tvType.setText(headerModel.getFilters().category_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                }
                break;
            case 2:
                if (pos == 0)
                {
                    if (!tvSynthetism.getText().toString().equals(ResLoader.getString(R.string.synthetism)))
                    {
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);
                        tvSynthetism.setText(ResLoader.getString(R.string.synthetism));
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    if (isWaimai)
                    {
                        if (!tvSynthetism.getText().toString()
                                .equals(takeOutHeaderModel.getFilters().other_filters.get(pos).filter_text))
                        {
                            takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().other_filters.get(pos));
                            tvSynthetism.setText(takeOutHeaderModel.getFilters().other_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (!tvSynthetism.getText().toString()
                                .equals(headerModel.getFilters().other_filters.get(pos).filter_text))
                        {
                            inFilterMaps.put(selMenu, headerModel.getFilters().other_filters.get(pos));
                            tvSynthetism.setText(headerModel.getFilters().other_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                }
                break;
            case 3:
                if (pos == 0)
                {
                    if (!tvPrice.getText().toString().equals(ResLoader.getString(R.string.price)))
                    {
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);
                        tvPrice.setText(ResLoader.getString(R.string.price));
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    if (isWaimai)
                    {
                        if (!tvPrice.getText().toString()
                                .equals(takeOutHeaderModel.getFilters().price_range_filters.get(pos).filter_text))
                        {
                            takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().price_range_filters.get(pos));
                            tvPrice.setText(takeOutHeaderModel.getFilters().price_range_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (!tvPrice.getText().toString()
                                .equals(headerModel.getFilters().price_range_filters.get(pos).filter_text))
                        {
                            inFilterMaps.put(selMenu, headerModel.getFilters().price_range_filters.get(pos));
                            tvPrice.setText(headerModel.getFilters().price_range_filters.get(pos).filter_text);
                        }
                        else
                        {
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // A changed filter restarts paging from the first page.
        page = 1;
        getOrderListResponse();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        OrderListModel.Order tagOrder = (OrderListModel.Order) view.findViewById(R.id.tvAmount).getTag();
        tagOrder.isCheck = true;
        Intent intent=new Intent();
        if(tagOrder.is_flash_sale){
            intent.setClass(this,SaleDetailActivity.class);
            intent.putExtra("order", tagOrder);
            intent.putExtra("from", 0);
            intent.putExtra("isWaimai", true);
            startActivity(intent);
        }else{
            intent=new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order", tagOrder);
            intent.putExtra("from", 0);
            intent.putExtra("isWaimai", true);
            startActivity(intent);
        }
    }

    // 根据入口 entity_id 预选筛选项
    private void initTakeOutFilter(int type, List<TakeOutHeaderModel.Filter.FilterInFilter> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (String.valueOf(list.get(i).filter_value).equals(entity_id)
                    || (list.get(i).filter_name + ":" + list.get(i).filter_value).equals(entity_id))
            {
                if (type == 0)
                {
                    tvType.setText(list.get(i).filter_text);
                }
                else if (type == 1)
                {
                    tvSynthetism.setText(list.get(i).filter_text);
                }
                else
                {
                    if (canClick)
                    {
                        tvPrice.setText(list.get(i).filter_text);
                    }
                }
                takeOutFilterMaps.put(type + 1, list.get(i));
                return;
            }
        }
    }

    // 根据入口 entity_id 预选筛选项
    private void initFilter(int type, List<OrderHeaderModel.Filter.FilterInFilter> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (String.valueOf(list.get(i).filter_value).equals(entity_id)
                    || (list.get(i).filter_name + ":" + list.get(i).filter_value).equals(entity_id))
            {
                if (type == 0)
                {
                    tvType.setText(list.get(i).filter_text);
                }
                else if (type == 1)
                {
                    tvSynthetism.setText(list.get(i).filter_text);
                }
                else
                {
                    if (canClick)
                    {
                        tvPrice.setText(list.get(i).filter_text);
                    }
                }
                inFilterMaps.put(1, list.get(i));
                return;
            }
        }
    }

    @Override
    public void onHttpStart()
    {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean success, int type)
    {
        JSONObject response = Utils.toJson(object);
        switch (type)
        {
            case 0:
                // 商品分类筛选选项
                if (response != null)
                {
                    if (isWaimai)
                    {
                        // The shop title is the name plus " : " and the table name when one
                        // exists; example: name A and table 3 give "A : 3". With no shop name the
                        // title is hidden.
                        takeOutHeaderModel = new Gson().fromJson(response.toString(), TakeOutHeaderModel.class);
                        if (StringUtils.isEmpty(takeOutHeaderModel.getShop().name))
                        {
                            tvShopAndTable.setVisibility(View.GONE);
                        }
                        else
                        {
                            tvShopAndTable
                                    .setText(takeOutHeaderModel.getShop().name + (
                                            StringUtils.isEmpty(takeOutHeaderModel.getTable_name()) ? ""
                                                    : " : " + takeOutHeaderModel.getTable_name()));
                        }
                        initTakeOutFilter(0, takeOutHeaderModel.getFilters().category_filters);
                        initTakeOutFilter(1, takeOutHeaderModel.getFilters().other_filters);
                        initTakeOutFilter(2, takeOutHeaderModel.getFilters().price_range_filters);
                    }
                    else
                    {
                        headerModel = new Gson().fromJson(response.toString(), OrderHeaderModel.class);
                        initFilter(0, headerModel.getFilters().category_filters);
                        initFilter(1, headerModel.getFilters().other_filters);
                        initFilter(2, headerModel.getFilters().price_range_filters);
                    }
                    // The list is first requested only after the header is parsed, so preselected
                    // filters are included in it. It starts again from page 1, replacing the list.
                    llData.setVisibility(View.VISIBLE);
                    page = 1;
                    getOrderListResponse();
                }
                break;
            case 1:
                // 比价列表
                if (onRefresh)
                {
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                }
                if (response != null)
                {
                    // Page 1 replaces the list contents; later pages append.
                    if (page == 1)
                    {
                        list.clear();
                    }
                    OrderListModel model = new Gson().fromJson(response.toString(), OrderListModel.class);
                    // An empty first page hides the whole grid; an empty later page marks the end,
                    // so paging stops and the footer shows the no-more text.
                    if (model.getAddObj() == null || model.getAddObj().size() == 0)
                    {
                        if (page == 1)
                        {
                            refreshableView.setVisibility(View.GONE);
                        }
                        else
                        {
                            noData = true;
                            onLoading = false;
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        noData = false;
                        onLoading = false;
                        refreshableView.setVisibility(View.VISIBLE);
                        list.addAll(model.getAddObj());
                        adapter.notifyDataSetChanged();
                        // When the last visible position equals list.size() after the append, the
                        // footer shows the end text; otherwise it shows the loading text, and
                        // after page 1 the next page is requested right away.
                        if (lvOrder.getLastVisiblePosition() == list.size())
                        {
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        }
                        else
                        {
                            noData = false;
                            progress_bar.setVisibility(View.VISIBLE);
                            description.setText(ResLoader.getString(R.string.refreshing));
                            if (page == 1)
                            {
                                page++;
                                getOrderListResponse();
                            }
                        }
                    }

                }
                break;
            case 2:
                if (response != null)
                {
                    // Specs for the dialog: shows the default SKU image and quantity times its
                    // price, and builds one row of options per spec, each adapter given its row
                    // index, which is the row key in showDialog's int[] form.
                    specificationModel = new Gson().fromJson(response.toString(), SpecificationModel.class);
                    ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic,
                            Utils.getImageOptions(R.drawable.empty));
                    tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)) + "");
                    llChoose.removeAllViews();
                    for (int i = 0; i < specificationModel.getSpecs().size(); i++)
                    {
                        SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
                        View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                        ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
                        ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.options, i));
                        llChoose.addView(view);
                    }
                    // A product with no specs moves the divider up and hides the options scroller;
                    // a product with specs shows it again.
                    if (llChoose.getChildCount() == 0)
                    {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vLine.getLayoutParams();
                        params.topMargin = Utils.dip2px(95);
                        vLine.setBackgroundResource(R.color.transparent);
                        svChoose.setVisibility(View.GONE);
                    }
                    else
                    {
                        svChoose.setVisibility(View.VISIBLE);
                    }
                    // specsSize is taken from this response and is what the add button checks
                    // against.
                    specsSize = specificationModel.getSpecs().size();
                    selDialog.show();
                    // After the dialog opens, the current choices are sent to the SKU query as
                    // type 3; after a fresh open chooseSpecs is empty, so option_ids is sent as an
                    // empty string.
                    Map<String, Object> params = new HashMap<>();
                    params.put("product_id", cacheOrder.product_id);
                    String optionIds = "";
                    for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet())
                    {
                        if (!StringUtils.isEmpty("" + String.valueOf(entry.getValue())))
                        {
                            optionIds = optionIds + entry.getValue() + ",";
                        }
                    }
                    if (!StringUtils.isEmpty(optionIds))
                    {
                        optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                    }
                    params.put("option_ids", optionIds);
                    HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/products/skus/query", params, this, 3);
                }
                break;
            case 3:
                // SKU query result: updates the picture and total, then stores the SKU's price and
                // id on cacheOrder, so the add button merges by this SKU and the plus and minus
                // buttons use its price. A missing field throws and is caught, leaving the steps
                // before it applied.
                if (response != null)
                {
                    try
                    {
                        JSONObject obj = new JSONObject(response.toString());
                        ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText(
                                ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(obj.getString("price"))) + "");
                        cacheOrder.app_price = obj.getString("price");
                        cacheOrder.product_sku_id = obj.getString("product_sku_id");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (response != null)
                {
                    try
                    {
                        // Availability result: rebuilds every spec row from addObj with each
                        // option's available and selected flags, then queries the SKU for the
                        // current choices. specificationModel and specsSize keep the values from
                        // the last type 2 response.
                        JSONArray array = response.getJSONArray("addObj");
                        List<SpecificationModel.Specs> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                        {
                            // Specs and Option are inner classes, which need an enclosing
                            // instance, so a new SpecificationModel, and a Specs for each Option,
                            // is created only to construct them.
                            SpecificationModel.Specs specs = new SpecificationModel().new Specs();
                            specs.name = array.getJSONObject(i).getString("name");
                            List<SpecificationModel.Specs.Option> options = new ArrayList<>();
                            JSONArray ar = array.getJSONObject(i).getJSONArray("options");
                            for (int j = 0; j < ar.length(); j++)
                            {
                                SpecificationModel.Specs.Option opt = new SpecificationModel().new Specs().new Option();
                                JSONObject obj = ar.getJSONObject(j);
                                opt.available = obj.getBoolean("available");
                                opt.name = obj.getString("name");
                                opt.option_id = obj.getInt("option_id");
                                opt.selected = obj.getBoolean("selected");
                                options.add(opt);
                            }
                            specs.options = options;
                            list.add(specs);
                        }
                        llChoose.removeAllViews();
                        for (int i = 0; i < list.size(); i++)
                        {
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, list.get(i).options, i));
                            llChoose.addView(view);
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("product_id", cacheOrder.product_id);
                        String optionIds = "";
                        for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet())
                        {
                            optionIds = optionIds + entry.getValue() + ",";
                        }
                        if (!StringUtils.isEmpty(optionIds))
                        {
                            optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                        }
                        params.put("option_ids", optionIds);
                        HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/products/skus/query", params, this, 3);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                // 下单请求
                if (response != null)
                {
                    // Checkout result: on success the order_id is stored under the Waimai
                    // preferences, where sendRequest reads it for the next checkout, and the order
                    // page opens with request code 123 for onActivityResult. MEAL_ALREADY_PAID
                    // shows the message, says the next order tap makes a new order and clears the
                    // order_car preferences; other errors show nothing.
                    try
                    {
                        if (response.getBoolean("success"))
                        {
                            // commit writes synchronously, so the id is stored before the order
                            // page is started.
                            PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
                            Intent intent = new Intent();
                            intent.putExtra("order_id", response.getString("order_id"));
                            Jump2Page.startActivity("7-6-2", this, intent, true, 123);
                        }
                        else
                        {
                            if (response.getString("error_code").equals("MEAL_ALREADY_PAID"))
                            {
                                Toast.makeText(this, response.getString("error_message") + "\n再次点击下单将生成新的订单！",
                                        Toast.LENGTH_SHORT).show();
                                PrefController.sharedPref("order_car").edit().clear().commit();
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            // Shop config after a location fix: cached in the DB for the default shop, applied to
            // the closed banner and tips, then upDateCar reevaluates the order button, which is
            // where a pending checkout continues.
            case 10:
                if (response != null)
                {
                    try
                    {
                        Utils.globalDBManager.add(response.toString(),areaModel.getDefaultArea().shop_id);
                        globalModel = new Gson().fromJson(response.toString(), GlobalModel.class);
                        if (globalModel.getIs_closed().equals("true"))
                        {
                            tvShopClosed.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tvShopClosed.setVisibility(View.GONE);
                        }
                        if(!StringUtils.isEmpty(globalModel.getGlobal_notice())){
                            tvTips.setText(globalModel.getGlobal_notice());
                        }else{
                            tvTips.setText("暂无提示");
                        }
                        upDateCar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(int type)
    {
        super.onFinish(type);
        try
        {
            if (onRefresh)
            {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the cart bar; its total view is the tvAmount inside llOrderCar, separate from the
     * dialog's view with the same id.
     */
    private void initOrderCar()
    {
        llOrderCar = findViewById(R.id.llOrderCar);
        tvCarNum = findViewById(R.id.tvCarNum);
        tvAmountTwo = llOrderCar.findViewById(R.id.tvAmount);
        tvDetailContent = findViewById(R.id.tvDetailContent);
        tvGetOrder = findViewById(R.id.tvGetOrder);
        llOrderCar.setOnClickListener(this);
        tvGetOrder.setOnClickListener(this);
    }

    /**
     * Cart totals, recomputed from zero on each upDateCar.
     */
    private int chooseNumber;
    private double amount = 0;
    /**
     * Part of amount from lines whose attend_shipping_start_amount is false; those lines do not
     * count toward the minimum order amount.
     */
    private double notEnough = 0;
    /**
     * Set by the order button so the next upDateCar continues to checkout or shows the close
     * notice; cleared there once acted on.
     */
    private boolean reCheck=false;

    @Override
    public void upDateCar()
    {
        saveOrders = PrefController.getShoppingCar();
        chooseNumber = 0;
        amount = 0;
        notEnough = 0;
        for (OrderListModel.Order order : saveOrders)
        {
            chooseNumber += order.chooseNum;
            // A line whose price does not parse is left out of amount but still counts in the item
            // number.
            try
            {
                amount = ArithUtil.add(amount, ArithUtil.mul(Double.parseDouble(order.app_price), order.chooseNum));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!order.attend_shipping_start_amount)
            {
                notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
            }
        }
        tvAmountTwo.setText(amount + "");
        tvCarNum.setText(chooseNumber + "");
        // A missing config or an unparsable start amount leaves the minimum at 0.
        double startAmount = 0;
        try
        {
            startAmount = Double.parseDouble(
                    (Utils.globalDBManager.getGlobalResponse(PrefController.getArea().getDefaultArea().shop_id).getShipping_start_amount()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only counting lines meet the minimum. Example: amount 30 with 10 from non-counting lines
        // and a start of 25 gives 20 < 25 and shows 25 - 30 + 10 = 5 still needed.
        if (amount - notEnough < startAmount)
        {
            tvDetailContent.setText("还差￥" + (ArithUtil.add(ArithUtil.sub(startAmount, amount), notEnough)) + "起送");
            tvGetOrder.setVisibility(View.GONE);
        }
        else
        {
            tvDetailContent.setText("");
            tvGetOrder.setVisibility(View.VISIBLE);
            // The order button is disabled only when the shop is both closed and not orderable;
            // with no config yet it stays enabled. The close notice toast appears only when this
            // pass was triggered by the order button (reCheck).
            if (globalModel != null && globalModel.getIs_closed().equals("true")&&globalModel.getIs_orderable().equals("false"))
            {
                tvGetOrder.setBackgroundResource(R.color.B2);
                tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                tvGetOrder.setEnabled(false);
                tvGetOrder.setText("商家休息");
                if(reCheck){
                    Toast.makeText(this,globalModel.getClose_notice(),Toast.LENGTH_SHORT).show();
                    reCheck=false;
                }
            }
            else
            {
                tvGetOrder.setBackgroundResource(R.color.shaxian_text_color);
                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                    tvGetOrder.setEnabled(true);
                    tvGetOrder.setText(getString(R.string.jiesuan));
                if(reCheck){
                    reCheck=false;
                    if (amount - notEnough < startAmount)
                    {
                        Toast.makeText(this, "商家起送价格有变", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The button is disabled while the order is sent; a closed shop first
                        // shows its close notice, and the order is sent when the user taps its
                        // button.
                        tvGetOrder.setEnabled(false);
                        if(globalModel.getIs_closed().equals("true"))
                        {
                            shopAlert=Utils.createShopCloseDialog(this,globalModel.getClose_notice());
                            shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendRequest();
                                    shopAlert.dismiss();
                                }
                            });
                            shopAlert.show();
                        } else
                        {
                            sendRequest();
                        }
                    }
                }
            }
        }
        // Grid cells are redrawn after the cart totals change; a failure here is ignored.
        try
        {
            adapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Without an account it opens login instead; a successful login reloads the header through
     * onActivityResult. With an account it posts the checked lines as two comma lists in the same
     * order, SKU ids and quantities, together with the stored order_id. Example: SKUs a with 2 and
     * b with 1 give "a,b" and "2,1".
     */
    private void sendRequest()
    {
        if (PrefController.getAccount() != null)
        {
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
            params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
            String productArr = "";
            String quantityArr = "";
            for (int i = 0; i < saveOrders.size(); i++)
            {
                OrderListModel.Order commitOrder = saveOrders.get(i);
                if (commitOrder.isCheck)
                {
                    productArr = productArr + saveOrders.get(i).product_sku_id + ",";
                    quantityArr = quantityArr + saveOrders.get(i).chooseNum + ",";
                }
            }
            // Trailing commas are cut only when some line was checked; with none, both lists are
            // sent as empty strings.
            if (!StringUtils.isEmpty(productArr))
            {
                productArr = productArr.substring(0, productArr.lastIndexOf(","));
                quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
            }
            params.put("product_sku_ids", productArr);
            params.put("quantity", quantityArr);
            HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/customers/takeaway-orders/checkout", params, this, 5);
        }
        else
        {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        }
    }

    @Override
    public void locationCallBack(double longitude, double latitude) {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/global-configs", params, this, 10);
    }
}
