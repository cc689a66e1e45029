/*
 * Shows one product's detail page, its ratings list and two distribution charts, and a
 * spec-and-quantity picker that either adds the chosen item to a locally stored cart or posts it
 * straight to checkout. onCreate reads the launching intent and calls init, which wires the views
 * and dialogs. onResume then requests the detail (reply type 0) and the first ratings page (type
 * 1). Every network reply lands in processData, which switches on the integer type passed to
 * HttpRequestClient.doPost, so each request and its handler must agree on that number. The shared
 * tagOrder carries product, SKU, unit price and quantity from the picker to the cart merge or to
 * sendRequest.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.torverio.baabd.wxapi.WXShare;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailCommentsModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.NumberUtils;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.support.weibo.WeiboShare;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives Weibo share results through onResponse and QQ/Qzone share results through the
 * IUiListener callbacks; clicks on every view registered with this arrive in onClick.
 */
public class OrderDetailActivity_backup extends BaseActivity implements IWeiboHandler.Response, IUiListener {

    private LinearLayout mLayoutAge;
    private LinearLayout mLayoutSkin;
    private LinearLayout llEvaluation;
    private LinearLayout llGraphicDetails;
    private LinearLayout llShare;
    private LinearLayout llQQQ;
    private LinearLayout llQZone;
    private LinearLayout llWeChat;
    private LinearLayout llWeChatMoments;
    private LinearLayout llWeibo;
    private LinearLayout llPhone;
    private LinearLayout llQQ;
    private TextView tvCollect;
    private TextView tvConsult;
    private ImageView ivDetailPic;
    private TextView tvDishName;
    private TextView tvMoney;
    private TextView tvMoneyDecimals;
    private TextView tvOldMoney;
    private TextView tvVipPrice;
    private LinearLayout llVip;
    private LinearLayout llHint;
    private TextView tvHint;
    private TextView tvAll;
    private TextView tvOrderGood;
    private TextView tvOrderMid;
    private TextView tvOrderBad;
    private LinearLayout llOrderAll;
    private LinearLayout llOrderGood;
    private LinearLayout llOrderMid;
    private LinearLayout llOrderBad;
    private RadioButton rbUnderLineAll;
    private RadioButton rbUnderLineGood;
    private RadioButton rbUnderLineMid;
    private RadioButton rbUnderLineBad;
    private ListView lvOrderList;
    private OrderDetailAdapter adapter;
    /**
     * Backing list of the ratings adapter. processData clears it when a page-1 reply arrives and
     * appends later pages, so it must stay the same instance the adapter was built with.
     */
    private List<OrderDetailCommentsModel.OrderComment> list;
    /**
     * Set by the detail reply and null until then; initData, the phone and QQ buttons and the
     * graphic-details link read it.
     */
    private OrderDetailModel orderDetailModel;
    /**
     * Last spec list from the type-2 reply; the add button reads its spec names to say which
     * choice is missing.
     */
    private SpecificationModel specificationModel;
    private View mLayoutChart;
    private final String KPercentSymbol = "%";
    /**
     * The prefixes below get the row index appended to form a resource name, e.g. the third age
     * row uses the age prefix with suffix 2.
     */
    private final String KAgeScaleDescPrefix = "makup_comment_age_scale_desc";
    private final String KSkinScaleDescPrefix = "makup_comment_skin_scale_desc";
    private final String KSkinScaleIconUpPrefix = "makup_comment_icon_skin_scale_up";
    private final String KSkinScaleIconMidPrefix = "makup_comment_icon_skin_scale_mid";
    private final String KSkinScaleIconDownPrefix = "makup_comment_icon_skin_scale_down";
    private ImageView ivPic;
    private ImageView ivClose;
    private TextView tvAmount;
    private TextView tvNum;
    private ScrollView svChoose;
    private LinearLayout llChoose;
    private Button btnAddOrderCar;
    private TextView tvBuyNum;
    /**
     * Product id sent with the detail and ratings requests; copied once from tagOrder in onCreate.
     */
    private String productId;
    private Dialog shareDialog;
    private Dialog selDialog;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    private String shareWeb;
    private RefreshableView refreshableView;
    /**
     * True while a pull-to-refresh is pending, so the next ratings reply closes the refresh
     * header.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    private ProgressBar progress_bar;
    private TextView description;

    /**
     * onLoading blocks a second scroll-triggered page request until a reply arrives; noData stops
     * paging once an empty page has come back.
     */
    private boolean onLoading = false;
    private boolean noData = false;
    /**
     * Rating filter sent with each ratings request: empty for all, "0", "1" or "2" for the three
     * level tabs.
     */
    private String ratingLevel = "";
    /**
     * 1-based ratings page; setting it back to 1 makes the next reply replace the list instead of
     * extending it.
     */
    private int page = 1;
    /**
     * Item being configured in the picker: product id, chosen SKU id, unit price, image, sold-out
     * flag and quantity all live here and are read by the cart merge and by sendRequest.
     */
    private OrderListModel.Order tagOrder;
    /**
     * In-memory copy of the stored cart for the current mode; it is written back to preferences
     * after every change.
     */
    private List<OrderListModel.Order> saveOrders;
    private boolean isWaimai = true;//true:外卖，false：桌台
    private String detailUrl = "";
    private String commentUrl = "";
    /**
     * Spec index to chosen option id; a missing key means that spec has no choice yet. It is
     * replaced by an empty map whenever the picker is reopened or every choice is cleared.
     */
    private Map<Integer, Integer> chooseSpecs;
    /**
     * Number of specs in the last type-2 reply; the add button requires a choice for each index
     * from 0 up to this count.
     */
    private int specsSize;
    /**
     * Total quantity across all cart entries, shown as the badge in tvBuyNum.
     */
    private int numInCar = 0;
    private int from;//from为1时是弹出付款弹框

    /**
     * Lets the first onResume reuse the cart that init just loaded; later resumes reload it from
     * preferences before recounting.
     */
    private boolean isFirst = true;
    /**
     * Arrival-confirmation dialog. It is only created when from is 1, and each show() call below
     * is guarded by the same check.
     */
    private Dialog dialog;
    private String tableId = "";
    private String shopId = "";
    /**
     * Set by the bottom button that opened the picker: false adds to the cart, true goes through
     * check() to checkout.
     */
    private boolean isBuy = false;
    private TextView tvMinus;
    private ImageView ivToCar;
    private TextView tvPlus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // from defaults to 0 when the extra is absent; 1 adds the arrival-confirmation step before
        // any order is sent.
        from = getIntent().getIntExtra("from", 0);
        tableId = PrefController.loadParam("order_car", "table_id");
        // shopId starts as a fixed non-empty value, so check() sends takeaway orders without
        // opening the shop list until an activity result replaces it.
        shopId = "1";

        // A passed-in order is reused as the working item; otherwise a blank one is built around
        // the entity_id extra, so product_id comes from one of the two extras.
        tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        if (tagOrder == null) {
            tagOrder = new OrderListModel().new Order();
            tagOrder.product_id = getIntent().getStringExtra("entity_id");
        }
        // isWaimai is initialised true and never reassigned in this class, so the takeaway
        // endpoints are chosen here and the takeaway branches are taken throughout.
        detailUrl = isWaimai ? "http://api.shop.example/10013/api/1.4/takeaways/products/details" : "http://api.shop.example/10013/api/1.4/meals/products/details";
        commentUrl = isWaimai ? "http://api.shop.example/10013/api/1.4/takeaways/products/ratings" : "http://api.shop.example/10013/api/1.4/meals/products/ratings";
        productId = tagOrder.product_id;
        // Action bar icon and title follow the same mode flag; its right button opens the cart
        // screen through onClick.
        initActionBar(R.drawable.xt_ico44, true, isWaimai ? R.drawable.xt_ico21 : R.drawable.xt_ico20, true, 0, false, isWaimai ? R.string.take_out_detail : R.string.order_detail);
        actionRight.setOnClickListener(this);

        // init must run after tagOrder, from and the mode are set, because its listeners and the
        // cart count read them.
        init();
    }

    private void init() {
        ivToCar = (ImageView) findViewById(R.id.ivToCar);
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        // Pull-to-refresh restarts the ratings at page 1. The request is posted to the handler,
        // which was created on the main thread, and the type-1 reply calls finishRefreshing.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                page = 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getComments();
                    }
                });
            }
        });
        // The share dialog is built once; its five targets route clicks to onClick, which
        // dismisses it after sharing.
        shareDialog = Utils.createShareDialog(OrderDetailActivity_backup.this);
        llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
        llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
        llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
        llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
        llWeibo = (LinearLayout) shareDialog.findViewById(R.id.llWeibo);
        llQQQ.setOnClickListener(this);
        llQZone.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llWeChatMoments.setOnClickListener(this);
        llWeibo.setOnClickListener(this);

        if (from == 1) {//必须要选择一个桌子后弹框
            // Only the right button is wired here: it sends the order and then closes the dialog.
            dialog = Utils.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                    dialog.dismiss();
                }
            });
        }

        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        llPhone.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvConsult.setOnClickListener(this);
        //右下角布局
        tvBuyNum = (TextView) findViewById(R.id.tvBuyNum);
        tvBuyNum.setVisibility(View.VISIBLE);
        numInCar = 0;

        // The cart is read once here; a null from preferences becomes an empty list so the loops
        // and the add button can iterate it directly.
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders == null) {
            saveOrders = new ArrayList<>();
        }
        if (saveOrders != null) {
            // The badge shows total quantity, not entry count: entries with quantities 2 and 3
            // give 5, and a total of 0 hides it.
            for (OrderListModel.Order order : saveOrders) {
                numInCar += order.chooseNum;
            }
        }
        if (numInCar == 0) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText(numInCar + "");
        }
        //listView
        lvOrderList = (ListView) findViewById(R.id.lvOrderList);
        list = new ArrayList<>();
        adapter = new OrderDetailAdapter(this, list);
        // Product details, rating tabs and charts live in a list header so they scroll together
        // with the comments; the footer holds the load-more spinner and text.
        View view = LayoutInflater.from(this).inflate(R.layout.order_detail_list_header_backup, null);
        mLayoutChart = view.findViewById(R.id.makup_comment_header_layout_age_and_skin);
        mLayoutAge = (LinearLayout) view.findViewById(R.id.makup_comment_header_layout_age_items);
        mLayoutSkin = (LinearLayout) view.findViewById(R.id.makup_comment_header_layout_skin_items);
        llEvaluation = (LinearLayout) view.findViewById(R.id.llEvaluation);
        llGraphicDetails = (LinearLayout) view.findViewById(R.id.llGraphicDetails);
        llOrderAll = (LinearLayout) view.findViewById(R.id.llOrderAll);
        llOrderGood = (LinearLayout) view.findViewById(R.id.llOrderGood);
        llOrderMid = (LinearLayout) view.findViewById(R.id.llOrderMid);
        llOrderBad = (LinearLayout) view.findViewById(R.id.llOrderBad);
        llHint = (LinearLayout) view.findViewById(R.id.llHint);
        rbUnderLineAll = (RadioButton) view.findViewById(R.id.rbUnderLineAll);
        rbUnderLineGood = (RadioButton) view.findViewById(R.id.rbUnderLineGood);
        rbUnderLineMid = (RadioButton) view.findViewById(R.id.rbUnderLineMid);
        rbUnderLineBad = (RadioButton) view.findViewById(R.id.rbUnderLineBad);
        llVip = (LinearLayout) view.findViewById(R.id.llVip);
        llShare = (LinearLayout) view.findViewById(R.id.llShare);

        ivDetailPic = (ImageView) view.findViewById(R.id.ivDetailPic);
        tvDishName = (TextView) view.findViewById(R.id.tvDishName);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvMoneyDecimals = (TextView) view.findViewById(R.id.tvMoneyDecimals);
        tvOldMoney = (TextView) view.findViewById(R.id.tvOldMoney);
        tvVipPrice = (TextView) view.findViewById(R.id.tvVipPrice);
        tvHint = (TextView) view.findViewById(R.id.tvHint);
        tvAll = (TextView) view.findViewById(R.id.tvAll);
        tvOrderGood = (TextView) view.findViewById(R.id.tvOrderGood);
        tvOrderMid = (TextView) view.findViewById(R.id.tvOrderMid);
        tvOrderBad = (TextView) view.findViewById(R.id.tvOrderBad);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Image height is width × 4/3, e.g. 1080 px wide gives 1440 px.
        ivDetailPic.getLayoutParams().height = (int) (dm.widthPixels * 4f / 3f);//宽高3:4

        llEvaluation.setOnClickListener(this);
        llGraphicDetails.setOnClickListener(this);
        llOrderAll.setOnClickListener(this);
        llOrderGood.setOnClickListener(this);
        llOrderMid.setOnClickListener(this);
        llOrderBad.setOnClickListener(this);
        rbUnderLineAll.setOnClickListener(this);
        rbUnderLineGood.setOnClickListener(this);
        rbUnderLineMid.setOnClickListener(this);
        rbUnderLineBad.setOnClickListener(this);
        llShare.setOnClickListener(this);

        // The header is added before setAdapter. With it in place, comment rows sit at positions
        // 1..list.size() and the footer follows them.
        lvOrderList.addHeaderView(view);
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_view, null);
        progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
        description = (TextView) footerView.findViewById(R.id.description);
        lvOrderList.addFooterView(footerView);

        lvOrderList.setAdapter(adapter);
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (list.size() == 0 || onLoading || noData)
                    return;
                // Requests the next page once the last row, the footer, comes into view. This is
                // skipped while the list is empty, a request is in flight, or the last page came
                // back empty. page is advanced before the call so getComments sends the new
                // number.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    onLoading = true;
                    page++;
                    getComments();
                }
            }
        });

        // Spec picker dialog: item image, live total, minus/plus quantity, one row per spec inside
        // llChoose, and the confirm button.
        selDialog = Utils.createChooseOrderDialog(OrderDetailActivity_backup.this);
        ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
        ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);
        tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
        tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
        tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
        tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
        svChoose = (ScrollView) selDialog.findViewById(R.id.svChoose);
        llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
        btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);

        chooseSpecs = new HashMap<>();
        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOrder.chooseNum++;
                // Total is quantity × current unit price, e.g. 3 × "12.5" gives 37.5. app_price
                // must already hold a parseable number, which initData or the SKU reply sets.
                tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)) + "");
                tvNum.setText(tagOrder.chooseNum + "");
            }
        });
        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity can drop to 0 but not below.
                if (tagOrder.chooseNum > 0) {
                    tagOrder.chooseNum--;
                    tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)) + "");
                    tvNum.setText(tagOrder.chooseNum + "");
                }
            }
        });

        btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里校验规格是否已全部选择
                for (int i = 0; i < specsSize; i++) {
                    // Every spec index below specsSize must have a choice; the first missing one
                    // is named in a toast and nothing else happens.
                    if (chooseSpecs.get(i) == null) {
                        Toast.makeText(OrderDetailActivity_backup.this, "请选择" + specificationModel.getSpecs().get(i).name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!isBuy) {//加入购物车并执行动画
                    // Start position is in window coordinates; startAnim moves ivToCar there
                    // before animating.
                    int[] start_location = new int[2];
                    ivPic.getLocationInWindow(start_location);
                    tagOrder.isCheck = true;
                    ImageView ii = new ImageView(OrderDetailActivity_backup.this);
                    ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
                    boolean has = false;
                    // Cart entries are merged by SKU id. An existing match gains the chosen
                    // quantity (2 in the cart plus 3 chosen becomes 5) and the cart is stored
                    // right away.
                    for (OrderListModel.Order saveOrder : saveOrders) {
                        if (!tagOrder.product_sku_id.equals(saveOrder.product_sku_id))
                            continue;
                        has = true;
                        saveOrder.chooseNum += tagOrder.chooseNum;
                        if (isWaimai)
                            PrefController.storageShoppingCar(saveOrders);
                        else
                            PrefController.storageOrderCar(saveOrders);
                        break;
                    }
                    if (!has) {
                        // With no match, the working order itself is appended and stored.
                        saveOrders.add(tagOrder);
                        if (isWaimai)
                            PrefController.storageShoppingCar(saveOrders);
                        else
                            PrefController.storageOrderCar(saveOrders);
                        // The car keeps stored copies, so reopening the dialog (which resets
                        // tagOrder) leaves the entry alone.
                        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
                    }
                    startAnim(ii, start_location, tagOrder.image_url);
                    selDialog.dismiss();
                } else {
                    // Buy-now skips the cart and goes through the login, shop/table and
                    // confirmation checks.
                    check();
                }
            }
        });
    }

    @Override
    public void startAnim(ImageView iView, int[] arr, String imgUrl) {
        // Copies the start location into the margins of the throwaway view's RelativeLayout
        // params, hands those params to ivToCar so it appears over the picker image, loads the
        // item image and lets startAnimForView run the flight. The cast holds because the add
        // button builds those params as RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView.getLayoutParams();
        params.leftMargin = arr[0];
        params.topMargin = arr[1];
        ivToCar.setLayoutParams(iView.getLayoutParams());
        ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
        ivToCar.setVisibility(View.VISIBLE);
        startAnimForView(ivToCar, arr);
    }

    @Override
    public void showDialog(Object obj, Object order) {
        if (obj instanceof int[]) {//处理选择规格
            // Picking the option already chosen is ignored, as is clearing a spec with no choice,
            // so no request goes out for a no-op.
            if (chooseSpecs.get(((int[]) obj)[0]) != null && chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1])
                return;
            if (((int[]) obj)[1] == -1) {
                if (chooseSpecs.get(((int[]) obj)[0]) == null)
                    return;
                chooseSpecs.remove(((int[]) obj)[0]);
            } else {
                chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
            }
            // Chosen option ids are joined with commas in the map's iteration order and the
            // trailing comma is dropped, e.g. {0→12, 1→7} can give "12,7".
            String optionIds = "";

            for (Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Integer> entry = it.next();
                optionIds += entry.getValue() + ",";
            }
            if (!StringUtils.isEmpty(optionIds))
                optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
            // With every choice cleared, the full spec list is fetched again (type 2) instead of
            // asking what an empty set allows.
            if (StringUtils.isEmpty(optionIds)) {
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", tagOrder.product_id);
                HttpRequestClient.doPost(OrderDetailActivity_backup.this,
                        "http://api.shop.example/10013/api/1.4/products/specs", params, this, 2);
                return;
            }
            // Otherwise the server is asked which options stay available with these choices; the
            // type-4 reply rebuilds the rows and then queries the matching SKU.
            Map<String, Object> params = new HashMap<>();
            params.put("product_id", tagOrder.product_id);
            params.put("option_ids", optionIds);
            HttpRequestClient.doPost(OrderDetailActivity_backup.this,
                    "http://api.shop.example/10013/api/1.4/products/specs/available", params, this, 4);
        } else if (obj instanceof String) {
            // A fresh open starts at quantity 1, uses the product id as the SKU id and clears all
            // choices, then loads the specs; the type-2 reply shows the dialog.
            String productId = tagOrder.product_id;
            if (productId != null) {
                tagOrder.chooseNum = 1;
                tagOrder.product_sku_id = tagOrder.product_id;
                tvNum.setText("1");
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", productId);
                HttpRequestClient.doPost(OrderDetailActivity_backup.this,
                        "http://api.shop.example/10013/api/1.4/products/specs", params, this, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: scanner, shop/table list (10001), login, and the
        // takeaway order page (123).
        if (resultCode == RESULT_OK) {
            if (requestCode == ActivityIntegrator.REQUEST_CODE) {//扫码之间
                String urlData = data.getStringExtra("result");
                if (urlData.equals("000")) {//扫台码
                    startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                } else if (urlData.startsWith("http://api.shop.example/10013/api/1.4/")) {//二维码
                    if (urlData.startsWith("http://tables.shop.example/v1/shops/tables"))
                        HttpRequestClient.doPost(this, urlData, null, this, 0);
                    else
                        Toast.makeText(this, "您扫描的二维码有误 :(", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "不知道您扫描的是神马呀 :(", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 10001) {//选台成功
                // The shop/table list returns shop_id and table_id, which replace the current
                // values before the order is sent.
                shopId = data.getStringExtra("shop_id");
                tableId = data.getStringExtra("table_id");
                sendRequest();
            } else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
                // After a successful login the arrival dialog is shown again only when from is 1;
                // otherwise nothing is resent here.
                if (from == 1) {
                    dialog.show();
                }
            } else if (requestCode == 123) {//外卖下单成功
                // The takeaway order page was started with request code 123; its success closes
                // this page too and reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Backing out of login closes the product page.
            if (requestCode == LoginActivity.LOGIN_REQUESTCODE)
                finish();
        }
    }

    /**
     * Gate before ordering. Without a login it shows a toast and opens login without waiting for a
     * result. Otherwise it picks a shop (takeaway) or scans a table (dine-in) when none is known,
     * and then sends the order directly or through the confirmation dialog.
     */
    private void check() {
        if (PrefController.getAccount() == null) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            selDialog.dismiss();

            if (isWaimai) {
                if (StringUtils.isEmpty(shopId)) {//获取不到商铺，跳转到商铺选择
                    startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                } else {
                    if (from == 1) {//必须要选择一个桌子后弹框
                        dialog.show();
                    } else {
                        sendRequest();
                    }
                }
            } else {
                // A table counts as known if either a table id or a stored meal id exists.
                if (StringUtils.isEmpty(tableId) && StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
                    //获取不到桌台，跳转到扫一扫
                    ActivityIntegrator ig = new ActivityIntegrator(this);
                    ig.initiateScan();
                } else {
                    //跳转到订单确认
                    if (from == 1) {//必须要选择一个桌子后弹框
                        dialog.show();
                    } else {
                        sendRequest();
                    }
                }
            }
        }
    }

    /**
     * Records the table taken from a reply, then follows the same confirm-or-send rule as check().
     */
    private void sendOrder(String tableId, String tableName) {
        this.tableId = tableId;
        if (from == 1) {//必须要选择一个桌子后弹框
            dialog.show();
        } else {
            sendRequest();
        }
    }

    private void sendRequest() {
        // Posts one checkout for the working item as type 5. Without a login it opens login for a
        // result, and that result re-enters through onActivityResult.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            // Dine-in sends the table, the stored meal id and a fixed party of 1; takeaway sends
            // the stored order id and the shop id.
            if (!isWaimai) {
                params.put("table_id", tableId);
                params.put("meal_id", PrefController.loadParam("order_car", "meal_id"));
                params.put("people_count", 1);
                params.put("comment", "");
            } else {
                params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
                params.put("shop_id", shopId);

            }
            // Only tagOrder is sent, so product_sku_ids and quantity each carry one value, e.g. a
            // SKU id and "2"; the stored cart is not included.
            String productArr = tagOrder.product_sku_id;
            String quantityArr = tagOrder.chooseNum + "";
            params.put("product_sku_ids", productArr);
            params.put("quantity", quantityArr);
            HttpRequestClient.doPost(OrderDetailActivity_backup.this, isWaimai ? "http://api.shop.example/10013/api/1.4/customers/takeaway-orders/checkout" : "http://api.shop.example/10013/api/1.4/meals/orders", params, this, 5);
        }
    }

    private void initData() {
        // Fills the header from the detail reply and copies price, image and sold-out flag onto
        // tagOrder, which the picker total and the sold-out check read later. It must run after
        // orderDetailModel is set.
        OrderDetailModel.Product product = orderDetailModel.getProduct();
        tagOrder.app_price = product.app_price;
        tagOrder.image_url = product.image_url;
        tagOrder.sold_out = product.sold_out;
        shareTitle = product.name;
        // Share text is the app's price label followed by the price; the product image URL serves
        // as both the picture and the link.
        shareDesc = getString(R.string.app_bill) + product.app_price;
        shareImg = product.image_url;
        shareWeb = product.image_url;
        ImageLoader.getInstance().displayImage(product.image_url, ivDetailPic, Utils.getImageOptions(R.drawable.default300));
        tvDishName.setText(product.name);
        // Price is split at the first dot with the dot kept in the integer part: "12.50" gives
        // "12." and "50", and "12" gives "12" and an empty decimal part.
        if (product.app_price.indexOf(".") != -1) {
            tvMoney.setText(product.app_price.substring(0, product.app_price.indexOf(".") + 1));
            tvMoneyDecimals.setText(product.app_price.substring(product.app_price.indexOf(".") + 1));
        } else {
            tvMoney.setText(product.app_price);
            tvMoneyDecimals.setText("");
        }
        // The flags replace the paint's existing flags with strike-through plus anti-aliasing.
        tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvOldMoney.setText(product.original_price);

        // The VIP row is hidden when there is no membership price; the hint row is shown only when
        // tips exist.
        if (StringUtils.isEmpty(product.membership_price)) {
            llVip.setVisibility(View.GONE);
        } else {
            tvVipPrice.setText(product.membership_price);
        }
        if (!StringUtils.isEmpty(product.tips)) {
            llHint.setVisibility(View.VISIBLE);
            tvHint.setText(product.tips);
        }
        // Level entries are read by position (0 all, 1 good, 2 middle, 3 bad), matching the tab
        // order, so the reply needs at least four entries.
        tvAll.setText(orderDetailModel.getRatings_by_level().get(0).ratings_count);
        tvOrderGood.setText(orderDetailModel.getRatings_by_level().get(1).ratings_count);
        tvOrderMid.setText(orderDetailModel.getRatings_by_level().get(2).ratings_count);
        tvOrderBad.setText(orderDetailModel.getRatings_by_level().get(3).ratings_count);

        ageAndSkin();
    }

    private void getResponse() {
        // Detail request; the reply arrives as type 0 and drives initData.
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        HttpRequestClient.doPost(OrderDetailActivity_backup.this, detailUrl, params, this, 0);
    }

    private void getComments() {
        // Sends the current page and rating filter. Callers set page and ratingLevel first, and
        // the type-1 reply replaces or extends the list depending on page.
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("rating_level", ratingLevel);
        params.put("page", page);
        HttpRequestClient.doPost(OrderDetailActivity_backup.this, commentUrl, params, this, 1);
    }

    private void ageAndSkin() {
        //---------------------------------------------- 年龄分布图 ---------------------------------------------
        List<OrderDetailModel.RatingByAgeRange> ageRange = orderDetailModel.getRatings_by_age_range();
        final List<Float> ages = new ArrayList<>();
        for (OrderDetailModel.RatingByAgeRange range : ageRange) {
            // Percentages become fractions (35.5 becomes 0.355) and are turned back into
            // one-decimal text below, so that row reads 35.5%.
            ages.add(range.rating_percentage.floatValue() / 100f);
        }
        // Layout rows are paired with data by index, and a row past the end of the data is hidden.
        for (int i = 0; i < mLayoutAge.getChildCount(); i++) {
            final View parent = mLayoutAge.getChildAt(i);
            if (i >= ages.size()) {
                parent.setVisibility(View.GONE);
                break;
            }
            TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_percentage);
            tvPercent.setText(NumberUtils.limitFloatDecimal((ages.get(i) * 100), 1) + KPercentSymbol);

            TextView tvDesc = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_desc);
            // Row labels come from resources named by prefix plus index, so the layout rows and
            // those resource names must line up.
            tvDesc.setText(ResLoader.getIdentifier(KAgeScaleDescPrefix + i, "string"));
        }

        //---------------------------------------------- 肤质分布图 ---------------------------------------------
        List<OrderDetailModel.RatingByScore> scores = orderDetailModel.getRatings_by_score();
        final List<Float> skins = new ArrayList<>();
        for (OrderDetailModel.RatingByScore score : scores) {
            skins.add(score.rating_percentage.floatValue() / 100f);
        }
        for (int i = 0; i < mLayoutSkin.getChildCount(); i++) {
            final View parent = mLayoutSkin.getChildAt(i);
            if (i >= skins.size()) {
                parent.setVisibility(View.GONE);
                break;
            }
            TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_percentage);
            tvPercent.setText(NumberUtils.limitFloatDecimal((skins.get(i) * 100), 1) + KPercentSymbol);

            TextView tvDesc = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_desc);
            tvDesc.setText(ResLoader.getIdentifier(KSkinScaleDescPrefix + i, "string"));

            ImageView ivUp = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_up);
            ImageView ivMid = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_mid);
            ImageView ivDown = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_down);
            // Each skin row gets its own top, middle and bottom drawable, chosen by index.
            ivUp.setImageResource(ResLoader.getIdentifier(KSkinScaleIconUpPrefix + i, "drawable"));
            ivMid.setImageResource(ResLoader.getIdentifier(KSkinScaleIconMidPrefix + i, "drawable"));
            ivDown.setImageResource(ResLoader.getIdentifier(KSkinScaleIconDownPrefix + i, "drawable"));
        }

        //---------------------------------------------- 年龄分布图 & 肤质分布图 ---------------------------------------------
        mLayoutChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean ageReady = false;
                boolean skinReady = false;
                float scaleMax = -100f;
                float scaleMin = 100f;
                float diff;

                for (int i = 0; i < ages.size(); i++) {
                    float tmp = ages.get(i);
                    if (tmp > scaleMax)
                        scaleMax = tmp;
                    if (tmp < scaleMin)
                        scaleMin = tmp;
                }
                // Bar length is (value − min) / (max − min) of the free space: for 0.1, 0.3 and
                // 0.6 with 200 px free, the bars get 0, 80 and 200 px. The smallest value always
                // gets an empty bar.
                diff = scaleMax - scaleMin;
                for (int i = 0; i < mLayoutAge.getChildCount(); i++) {
                    final View parent = mLayoutAge.getChildAt(i);
                    View layout = parent.findViewById(R.id.makup_comment_age_item_layout);
                    View stripLeft = parent.findViewById(R.id.makup_comment_age_item_v_strip_left);
                    View stripMid = parent.findViewById(R.id.makup_comment_age_item_v_strip_mid);
                    View stripRight = parent.findViewById(R.id.makup_comment_age_item_v_strip_right);
                    TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_percentage);
                    // Free space is the row width minus the percent label and the two end strips.
                    int totalWidth = layout.getWidth() - tvPercent.getWidth() - stripLeft.getWidth() - stripRight.getWidth();
                    if (totalWidth == 0)
                        break;
                    ageReady = true;
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) stripMid.getLayoutParams();
                    // Weight is zeroed so the fixed width takes effect inside the LinearLayout.
                    p.weight = 0;
                    p.width = (int) ((diff - (scaleMax - ages.get(i))) * (totalWidth / diff));
                    stripMid.setLayoutParams(p);
                }
                // scaleMax and scaleMin are not reset, so the skin scale spans both the age and
                // the skin values.
                for (int i = 0; i < skins.size(); i++) {
                    float tmp = skins.get(i);
                    if (tmp > scaleMax)
                        scaleMax = tmp;
                    if (tmp < scaleMin)
                        scaleMin = tmp;
                }
                diff = scaleMax - scaleMin;
                for (int i = 0; i < mLayoutSkin.getChildCount(); i++) {
                    final View parent = mLayoutSkin.getChildAt(i);
                    View layout = parent.findViewById(R.id.makup_comment_skin_item_layout);
                    ImageView ivUp = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_up);
                    ImageView ivMid = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_mid);
                    ImageView ivDown = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_down);
                    TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_percentage);
                    // Free height is the row height minus the label and the top and bottom icons;
                    // the middle icon is stretched to the bar height.
                    int totalHeight = layout.getHeight() - tvPercent.getHeight() - ivUp.getHeight() - ivDown.getHeight();
                    if (totalHeight == 0)
                        break;
                    skinReady = true;
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ivMid.getLayoutParams();
                    p.weight = 0;
                    p.height = (int) ((diff - (scaleMax - skins.get(i))) * (totalHeight / diff));
                    ivMid.setLayoutParams(p);
                }
                // The listener removes itself only after both charts got real sizes, so a chart
                // measured later is still sized.
                if (ageReady && skinReady)
                    mLayoutChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onResume() {
        // Every resume reloads the detail and the first ratings page and recounts the cart badge.
        super.onResume();

        page = 1;
        getResponse();
        getComments();

        numInCar = 0;
        if (isFirst)
            isFirst = false;
        else {
            saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
            if (saveOrders == null) {
                saveOrders = new ArrayList<>();
            }
        }
        if (saveOrders != null) {
            for (OrderListModel.Order order : saveOrders) {
                numInCar += order.chooseNum;
            }
        }
        if (numInCar == 0) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText(numInCar + "");
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for clicks the base class handles. The cases below cover the
        // cart button, contact buttons, picker openers, rating tabs, share entries and header
        // links.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionRight:
                startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai).putExtra("from", from));
                break;
            case R.id.llPhone:
                // Dial and QQ chat intents sit in try/catch, so a missing handler app or detail
                // data that has not arrived only logs a stack trace.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetailModel.getProduct().merchant_phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llQQ:
                try {
                    String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin=" + orderDetailModel.getProduct().merchant_qq + "&version=1";
                    Intent intentQQ = new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ));
                    startActivity(intentQQ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvCollect:
                // Both bottom buttons refuse a sold-out item, then open the picker. isBuy records
                // which button was used, so the confirm button knows whether to add to the cart or
                // check out.
                if (tagOrder.sold_out.equals("true")) {
                    Toast.makeText(this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
                    return;
                }
                isBuy = false;
                showDialog("1", null);
                break;
            case R.id.tvConsult:
                if (tagOrder.sold_out.equals("true")) {
                    Toast.makeText(this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
                    return;
                }
                isBuy = true;
                showDialog("1", null);
                break;
            case R.id.llOrderAll:
                // Tab layouts and their radio buttons both switch the filter; each refetches page
                // 1 only when the filter actually changes.
                if (!rbUnderLineAll.isChecked()) {
                    rbUnderLineAll.setChecked(true);
                    ratingLevel = "";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderGood:
                if (!rbUnderLineGood.isChecked()) {
                    rbUnderLineGood.setChecked(true);
                    ratingLevel = "0";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderMid:
                if (!rbUnderLineMid.isChecked()) {
                    rbUnderLineMid.setChecked(true);
                    ratingLevel = "1";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderBad:
                if (!rbUnderLineBad.isChecked()) {
                    rbUnderLineBad.setChecked(true);
                    ratingLevel = "2";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineAll:
                if (!ratingLevel.equals("")) {
                    ratingLevel = "";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineGood:
                if (!ratingLevel.equals("0")) {
                    ratingLevel = "0";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineMid:
                if (!ratingLevel.equals("1")) {
                    ratingLevel = "1";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineBad:
                if (!ratingLevel.equals("2")) {
                    ratingLevel = "2";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llShare:
                // Sharing needs a login; without one the login page opens without waiting for a
                // result.
                if (PrefController.getAccount() == null) {
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    shareDialog.show();
                }
                break;
            case R.id.llGraphicDetails:
                // The page needs the shop's phone and QQ from the detail reply.
                if (orderDetailModel == null)
                    break;
                Intent intent = new Intent(this, OrderPicTextDetailActivity.class);
                intent.putExtra("isWaimai", isWaimai);
                intent.putExtra("order", tagOrder);
                intent.putExtra("from", from);
                intent.putExtra("shop_id", shopId);
                intent.putExtra("phone", orderDetailModel.getProduct().merchant_phone);
                intent.putExtra("qq", orderDetailModel.getProduct().merchant_qq);
                startActivity(intent);
                break;
            case R.id.llEvaluation:
                //写点评
                startActivity(
                        new Intent(this, WriteCommentsActivity.class)
                                .putExtra("isWaimai", isWaimai)
                                .putExtra("product_id", productId));
                break;

            case R.id.llQQQ:
                shareToQQ();
                shareDialog.dismiss();
                break;
            case R.id.llQZone:
                shareToQzone();
                shareDialog.dismiss();
                break;
            case R.id.llWeChat:
                // The two WeChat entries differ only in the first argument passed to WXShare.
                WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;
            case R.id.llWeChatMoments:
                WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;
            case R.id.llWeibo:
                new WeiboShare().sendMultiMessage(this, shareTitle, shareDesc, shareImg, shareWeb);
                shareDialog.dismiss();
                break;
        }
    }

    private void shareToQQ() {
        // QQ share bundle: type 1 with title, summary, link and a single image URL. Results come
        // back through onComplete, onError and onCancel.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDesc);
        params.putString("targetUrl", shareWeb);
        params.putString("imageUrl", shareImg);
        params.putString("appName", ResLoader.getString(R.string.app_name));
        BeautyApplication.getTencent().shareToQQ(OrderDetailActivity_backup.this, params, this);
    }

    private void shareToQzone() {
        //分享类型
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDesc);
        params.putString("targetUrl", shareWeb);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareImg);
        params.putStringArrayList("imageUrl", imageUrls);
        BeautyApplication.getTencent().shareToQzone(OrderDetailActivity_backup.this, params, this);
    }

    @Override
    public void upDateNum() {
        // Adds the current quantity to the badge count and makes the badge visible.
        numInCar += tagOrder.chooseNum;
        tvBuyNum.setText(numInCar + "");
        tvBuyNum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean success, int type) {
        // Single callback for every request: type selects the handler and Utils.toJson converts
        // the payload. A null result means there is no usable reply, and then the cases skip their
        // work, apart from closing a pending refresh.
        JSONObject response = Utils.toJson(object);
        switch (type) {
            case 0:
                if (response != null) {
                    orderDetailModel = new Gson().fromJson(response.toString(), OrderDetailModel.class);
                    initData();
                }
                break;

            case 1:
                // The refresh header closes on any ratings reply, even one without data, so the
                // pull does not stay open.
                if (onRefresh) {
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                }
                if (response != null) {
                    if (page == 1)
                        list.clear();
                    OrderDetailCommentsModel model = new Gson().fromJson(response.toString(), OrderDetailCommentsModel.class);
                    // An empty page ends paging: noData blocks further scroll requests until a
                    // non-empty reply arrives, and the footer shows the no-more text.
                    if (model.getAddObj() == null || model.getAddObj().size() == 0) {
                        noData = true;
                        onLoading = false;
                        progress_bar.setVisibility(View.GONE);
                        description.setText(ResLoader.getString(R.string.have_none));
                        if (page == 1)
                            adapter.notifyDataSetChanged();
                    } else {
                        noData = false;
                        onLoading = false;
                        list.addAll(model.getAddObj());
                        adapter.notifyDataSetChanged();
                        // The header at position 0 puts the last comment at position list.size(),
                        // so this compares the last visible row with the last comment row.
                        if (lvOrderList.getLastVisiblePosition() == list.size()) {
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        } else {
                            // Otherwise the spinner shows, and after the first page the second is
                            // requested at once, so two pages load without scrolling.
                            noData = false;
                            progress_bar.setVisibility(View.VISIBLE);
                            description.setText(ResLoader.getString(R.string.refreshing));
                            if (page == 1) {
                                page++;
                                getComments();
                            }
                        }
                    }
                }
                break;
            case 2://规格列表
                if (response != null) {
                    // Spec list reply: shows the base SKU's image and price × quantity, builds one
                    // row per spec and passes each row its index so choices can be keyed by it,
                    // then opens the picker.
                    specificationModel = new Gson().fromJson(response.toString(), SpecificationModel.class);
                    ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
                    tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)) + "");
                    llChoose.removeAllViews();
                    for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
                        SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
                        View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                        ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
                        ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.options, i));
                        llChoose.addView(view);
                    }
                    // With no specs the scroll area is hidden, and the add button's check passes
                    // at once because specsSize is 0.
                    if (llChoose.getChildCount() == 0)
                        svChoose.setVisibility(View.GONE);
                    specsSize = specificationModel.getSpecs().size();
                    selDialog.show();
                    //更新商品规格
                    Map<String, Object> params = new HashMap<>();
                    params.put("product_id", tagOrder.product_id);
                    String optionIds = "";
                    for (Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Integer, Integer> entry = it.next();
                        if (StringUtils.isEmpty("" + String.valueOf(entry.getValue())))
                            continue;
                        optionIds += entry.getValue() + ",";
                    }
                    if (!StringUtils.isEmpty(optionIds))
                        optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                    params.put("option_ids", optionIds);
                    HttpRequestClient.doPost(OrderDetailActivity_backup.this,
                            "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
                }
                break;
            case 3://查询商品规格
                // SKU reply: updates the image and total and stores the unit price and SKU id on
                // tagOrder for the cart merge and checkout. A missing field stops the update at
                // that point and is only logged.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(obj.getString("price"))) + "");
                        tagOrder.app_price = obj.getString("price");
                        tagOrder.product_sku_id = obj.getString("product_sku_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4://可选规格
                if (response != null) {
                    try {
                        // Available-options reply: rebuilds the spec rows from the addObj array,
                        // copying each option's id, name and available and selected flags into the
                        // models handed to SpecsAdapter.
                        JSONArray array = response.getJSONArray("addObj");
                        List<SpecificationModel.Specs> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            SpecificationModel.Specs specs = new SpecificationModel().new Specs();
                            specs.name = array.getJSONObject(i).getString("name");
                            List<SpecificationModel.Specs.Option> options = new ArrayList<>();
                            JSONArray ar = array.getJSONObject(i).getJSONArray("options");
                            for (int j = 0; j < ar.length(); j++) {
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
                        for (int i = 0; i < list.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, list.get(i).options, i));
                            llChoose.addView(view);
                        }
                        if (llChoose.getChildCount() == 0)
                            svChoose.setVisibility(View.GONE);
                        //更新商品规格
                        Map<String, Object> params = new HashMap<>();
                        params.put("product_id", tagOrder.product_id);
                        String optionIds = "";
                        for (Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<Integer, Integer> entry = it.next();
                            optionIds += entry.getValue() + ",";
                        }
                        if (!StringUtils.isEmpty(optionIds))
                            optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                        params.put("option_ids", optionIds);
                        HttpRequestClient.doPost(OrderDetailActivity_backup.this,
                                "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5://请求确认订单
                // Checkout reply: on success the returned ids are stored and the next page opens.
                // Takeaway waits for request code 123, while dine-in closes this page right away.
                if (response != null) {
                    try {
                        if (response.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("from", from);
                            intent.putExtra("isBuy", isBuy);
                            if (isWaimai) {
                                // The takeaway order id is saved so the next checkout sends it
                                // back as order_id.
                                PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
                                intent.putExtra("order_id", response.getString("order_id"));
                                Jump2Page.startActivity("7-6-2", this, intent, true, 123);
                            } else {
                                // Dine-in saves meal, shop, table and a head count of "1"; later
                                // orders send the meal id again, and check() treats the table as
                                // known because of it.
                                PrefController.sharedPref("order_car").edit()
                                        .putString("meal_id", response.getString("meal_id"))
                                        .putString("shop_name", response.getString("shop_name"))
                                        .putString("table_name", response.getString("table_name"))
                                        .putString("table_id", tableId)
                                        .putString("pcount", "1")
                                        .commit();
                                intent.putExtra("order_id", response.getString("meal_id"));
                                Jump2Page.startActivity("7-6-3", this, intent, false, 0);
                                finish();
                            }
                        } else {
                            // An already-paid meal clears the table id and the whole order_car
                            // store, so the next attempt starts a new meal; other errors are
                            // ignored.
                            if (response.getString("error_code").equals("MEAL_ALREADY_PAID")) {
                                Toast.makeText(OrderDetailActivity_backup.this, response.getString("error_message") + "\n再次点击下单将生成新的订单！", Toast.LENGTH_SHORT).show();
                                tableId = "";
                                PrefController.sharedPref("order_car").edit().clear().commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6://检测桌台是否有订单
                if (response != null) {
                    try {
                        // Table check: if others have unpaid orders at that table, the user can
                        // join by taking over their meal id before ordering, or decline and drop
                        // the table. Otherwise the order goes ahead with the returned table.
                        if (response.getBoolean("has_unpaid_meals")) {
                            final Dialog dialog = Utils.createTwoBtnDiolog(this, response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
                            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        PrefController.sharedPref("order_car").edit().putString("meal_id", response.getString("meal_id")).commit();
                                        sendOrder(response.getString("table_id"), response.getString("table_name"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tableId = "";
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            sendOrder(response.getString("table_id"), response.getString("table_name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7://检测店铺是否营业
                if (response != null) {
                    try {
                        // An open shop continues with check(); a closed one shows the closed page
                        // and leaves this one.
                        if (response.getBoolean("is_open")) {
                            check();
                        } else {
                            startActivity(new Intent(this, ShopClosedActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "分享已取消", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onError(UiError arg0) {
        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Object arg0) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "分享已取消", Toast.LENGTH_SHORT).show();
    }
}
