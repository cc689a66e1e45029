/*
 * Shows a product's sale comments: a header with per-level comment counts and age and skin
 * percentage bars, above a paged comment list that can be filtered by level. onResume posts two
 * requests through HttpRequestClient, a detail request tagged 0 and a comments request tagged 1,
 * and processData routes each reply by that tag, either filling orderDetailModel and the header or
 * adding rows to the shared list. The fields page, ratingLevel, onLoading and noData are shared by
 * the scroll listener, the filter clicks, pull-to-refresh and processData. A filter change or
 * refresh resets page to 1, so the next reply clears the list, while scrolling to the end asks for
 * page + 1. Bar sizes are set only after layout, in a global layout listener, and the share
 * callbacks only show toasts.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailCommentsModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.NumberUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SaleCommentsActivity extends BaseActivity implements IWeiboHandler.Response, IUiListener {
    /**
     * The adapter is built on this same list object, so clear and addAll here followed by
     * notifyDataSetChanged are what update the rows on screen.
     */
    private List<OrderDetailCommentsModel.OrderComment> list;
    private OrderDetailAdapter adapter;

    private TextView tvAll, tvOrderGood, tvOrderMid, tvOrderBad;
    private LinearLayout llOrderAll, llOrderGood, llOrderMid, llOrderBad;
    private RadioButton rbUnderLineAll, rbUnderLineGood, rbUnderLineMid, rbUnderLineBad;
    private RefreshableView refreshableView;

    private LinearLayout llPhone, llQQ;
    private TextView tvCollect, tvConsult;

    private TextView description;
    private ProgressBar progress_bar;
    private ListView lvOrderList;
    /**
     * Taken from the order passed in, and sent as product_id with both the detail and the comments
     * requests.
     */
    private String productId;

    private OrderDetailModel orderDetailModel;
    private final String KPercentSymbol = "%";

    private final String KAgeScaleDescPrefix = "makup_comment_age_scale_desc";
    private final String KSkinScaleDescPrefix = "makup_comment_skin_scale_desc";
    private final String KSkinScaleIconUpPrefix = "makup_comment_icon_skin_scale_up";
    private final String KSkinScaleIconMidPrefix = "makup_comment_icon_skin_scale_mid";
    private final String KSkinScaleIconDownPrefix = "makup_comment_icon_skin_scale_down";

    private LinearLayout mLayoutAge;
    private LinearLayout mLayoutSkin;
    private View mLayoutChart;

    /**
     * Set by pull-to-refresh so that onFinish knows to end the refresh animation; other requests
     * leave it false.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    private OrderListModel.Order tagOrder;
    /**
     * True while a request for a page after the first is pending; onScroll checks it so that one
     * scroll to the end triggers one request, not one per scroll event.
     */
    private boolean onLoading = false;
    /**
     * Set when a comments reply has no rows, which stops onScroll from asking for more pages until
     * a later reply brings rows again.
     */
    private boolean noData = false;
    /**
     * Filter sent as rating_level: the empty string means all comments, and "0", "1" and "2" are
     * the good, mid and bad tabs set in onClick.
     */
    private String ratingLevel = "";
    /**
     * One-based page number of the next comments request; processData clears the list only for
     * page 1 replies.
     */
    private int page = 1;
    private boolean isWaimai = true;
    private String detailUrl = "";
    private String commentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // The caller may pass a whole order; if not, an order is built with only product_id, read
        // from the entity_id extra.
        tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        if (tagOrder == null) {
            // Order is an inner class of OrderListModel, so an outer instance has to be created
            // first to construct it.
            tagOrder = new OrderListModel().new Order();
            tagOrder.product_id = getIntent().getStringExtra("entity_id");
        }
        // Both URLs are chosen here once, from isWaimai, and getResponse and getComments read them
        // later.
        detailUrl = isWaimai ? "http://www.shop.example/10013/api/1.4/meals/products/details"
                : "http://www.shop.example/10013/api/1.4/takeaways/products/details";
        commentUrl = isWaimai ? "http://www.shop.example/10013/api/1.4/meals/products/ratings"
                : "http://www.shop.example/10013/api/1.4/takeaways/products/ratings";
        productId = tagOrder.product_id;
        initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22, true, 0, false, R.string.sale_comments);
        actionRight.setOnClickListener(this);
        // init only wires views; the first data load happens in onResume, which runs after
        // onCreate.
        init();
    }

    private void init() {
        findViewById(R.id.llBottom).setVisibility(View.GONE);
        actionRight.setOnClickListener(this);
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        // A pull reloads the comments for the current filter from page 1; the detail header is not
        // requested again here.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                page = 1;
                // Posting puts the request on the main thread's queue instead of starting it
                // inside the refresh callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getComments();
                    }
                });
            }
        });
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        llPhone.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvConsult.setOnClickListener(this);
        lvOrderList = (ListView) findViewById(R.id.lvOrderList);
        list = new ArrayList<OrderDetailCommentsModel.OrderComment>();
        adapter = new OrderDetailAdapter(this, list);

        // The header holds the chart and the four filter tabs and scrolls with the list; its views
        // must be found through header, because they are not in the activity layout.
        View header = LayoutInflater.from(this).inflate(R.layout.sale_comment_list_header, null);
        mLayoutChart = header.findViewById(R.id.makup_comment_header_layout_age_and_skin);
        mLayoutAge = (LinearLayout) header.findViewById(R.id.makup_comment_header_layout_age_items);
        mLayoutSkin = (LinearLayout) header.findViewById(R.id.makup_comment_header_layout_skin_items);
        llOrderAll = (LinearLayout) header.findViewById(R.id.llOrderAll);
        llOrderGood = (LinearLayout) header.findViewById(R.id.llOrderGood);
        llOrderMid = (LinearLayout) header.findViewById(R.id.llOrderMid);
        llOrderBad = (LinearLayout) header.findViewById(R.id.llOrderBad);
        rbUnderLineAll = (RadioButton) header.findViewById(R.id.rbUnderLineAll);
        rbUnderLineGood = (RadioButton) header.findViewById(R.id.rbUnderLineGood);
        rbUnderLineMid = (RadioButton) header.findViewById(R.id.rbUnderLineMid);
        rbUnderLineBad = (RadioButton) header.findViewById(R.id.rbUnderLineBad);
        tvAll = (TextView) header.findViewById(R.id.tvAll);
        tvOrderGood = (TextView) header.findViewById(R.id.tvOrderGood);
        tvOrderMid = (TextView) header.findViewById(R.id.tvOrderMid);
        tvOrderBad = (TextView) header.findViewById(R.id.tvOrderBad);
        // Each tab has two click targets, a row and its underline radio button; onClick handles
        // both kinds.
        llOrderAll.setOnClickListener(this);
        llOrderGood.setOnClickListener(this);
        llOrderMid.setOnClickListener(this);
        llOrderBad.setOnClickListener(this);
        rbUnderLineAll.setOnClickListener(this);
        rbUnderLineGood.setOnClickListener(this);
        rbUnderLineMid.setOnClickListener(this);
        rbUnderLineBad.setOnClickListener(this);
        lvOrderList.addHeaderView(header);
        // The footer shows either a progress bar with loading text or a text saying nothing is
        // left, set in processData.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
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
                // Nothing is fetched while the list is empty, a page request is still pending, or
                // the last reply was empty.
                if (list.size() == 0 || onLoading || noData)
                    return;
                // The counts include the header and the footer, so the sum is equal only when the
                // last adapter position, the footer, is on screen. Example: header, 10 comments
                // and footer make 12 items; with first visible 5 and 7 visible, 5 + 7 = 12 loads
                // the next page.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    onLoading = true;
                    page++;
                    getComments();
                }
            }
        });
    }

    /**
     * Runs only after a detail reply has been parsed into orderDetailModel, and it fills the tab
     * counts and the charts.
     */
    private void initData() {
        OrderDetailModel.Product product = orderDetailModel.getProduct();

        tagOrder.app_price = product.app_price;
        tagOrder.image_url = product.image_url;
        tagOrder.sold_out = product.sold_out;

        // Entries 0 to 3 of the ratings by level are written to the all, good, mid and bad tab
        // labels, in that order.
        tvAll.setText(orderDetailModel.getRatings_by_level().get(0).ratings_count);
        tvOrderGood.setText(orderDetailModel.getRatings_by_level().get(1).ratings_count);
        tvOrderMid.setText(orderDetailModel.getRatings_by_level().get(2).ratings_count);
        tvOrderBad.setText(orderDetailModel.getRatings_by_level().get(3).ratings_count);

        ageAndSkin();
    }


    /**
     * Its reply arrives in processData with type 0.
     */
    private void getResponse() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_id", productId);
        HttpRequestClient.doPost(this, detailUrl, params, this, 0);
    }

    /**
     * Sends the current filter and page, and its reply arrives in processData with type 1.
     */
    private void getComments() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_id", productId);
        params.put("rating_level", ratingLevel);
        params.put("page", page);
        HttpRequestClient.doPost(this, commentUrl, params, this, 1);
    }

    private void ageAndSkin() {
        //年龄部分
        List<OrderDetailModel.RatingByAgeRange> ageRange = orderDetailModel.getRatings_by_age_range();
        // Percentages are stored as fractions, for example 35 becomes 0.35; they are multiplied
        // back by 100 for the labels and used as fractions to size the bars.
        final List<Float> ages = new ArrayList<Float>();
        for (OrderDetailModel.RatingByAgeRange range : ageRange) {
            ages.add(range.rating_percentage.floatValue() / 100);
        }
        for (int i = 0; i < mLayoutAge.getChildCount(); i++) {
            View parent = mLayoutAge.getChildAt(i);
            // Rows beyond the number of ranges the server sent are hidden, so the layout's row
            // count is an upper bound on what can be shown.
            if (i >= ages.size()) {
                parent.setVisibility(View.GONE);
                continue;
            }
            TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_percentage);
            tvPercent.setText(NumberUtils.limitFloatDecimal(ages.get(i) * 100, 1) + KPercentSymbol);
            TextView tvDesc = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_desc);
            // The label resource is found by name from prefix plus row index, so row 2 reads the
            // string resource named makup_comment_age_scale_desc2.
            tvDesc.setText(ResLoader.getIdentifier(KAgeScaleDescPrefix + i, "string"));
        }

        //皮肤部分
        List<OrderDetailModel.RatingByScore> scores = orderDetailModel.getRatings_by_score();
        final List<Float> skins = new ArrayList<Float>();
        for (OrderDetailModel.RatingByScore score : scores) {
            skins.add(score.rating_percentage.floatValue() / 100);
        }
        // Same handling as the age rows, but each skin row also gets up, mid and down icons looked
        // up by name with its index.
        for (int i = 0; i < mLayoutSkin.getChildCount(); i++) {
            View parent = mLayoutSkin.getChildAt(i);
            if (i >= skins.size()) {
                parent.setVisibility(View.GONE);
                continue;
            }
            TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_percentage);
            tvPercent.setText(NumberUtils.limitFloatDecimal(skins.get(i) * 100, 1) + KPercentSymbol);
            TextView tvDesc = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_desc);
            tvDesc.setText(ResLoader.getIdentifier(KSkinScaleDescPrefix + i, "string"));
            ImageView ivUp = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_up);
            ImageView ivMid = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_mid);
            ImageView ivDown = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_down);
            ivUp.setImageResource(ResLoader.getIdentifier(KSkinScaleIconUpPrefix + i, "drawable"));
            ivMid.setImageResource(ResLoader.getIdentifier(KSkinScaleIconMidPrefix + i, "drawable"));
            ivDown.setImageResource(ResLoader.getIdentifier(KSkinScaleIconDownPrefix + i, "drawable"));
        }

        // Views have no size until layout has run, so bar sizes are computed in this listener,
        // which can run several times until both charts have been measured.
        mLayoutChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                boolean ageReady = false;
                boolean skinReady = false;
                float scaleMax = -100;
                float scaleMin = 100;
                int i;
                for (i = 0; i < ages.size(); i++) {
                    float tmp = ages.get(i);
                    if (tmp > scaleMax) {
                        scaleMax = tmp;
                    }
                    if (tmp < scaleMin) {
                        scaleMin = tmp;
                    }
                }
                // The bar lengths cover the span between the smallest and largest value, not 0 to
                // 100 percent.
                float diff = scaleMax - scaleMin;
                for (i = 0; i < mLayoutAge.getChildCount(); i++) {
                    View parent = mLayoutAge.getChildAt(i);
                    View layout = parent.findViewById(R.id.makup_comment_age_item_layout);
                    View stripLeft = parent.findViewById(R.id.makup_comment_age_item_v_strip_left);
                    View stripMid = parent.findViewById(R.id.makup_comment_age_item_v_strip_mid);
                    View stripRight = parent.findViewById(R.id.makup_comment_age_item_v_strip_right);
                    TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_age_item_tv_percentage);
                    int totalWidth = layout.getWidth();
                    totalWidth -= tvPercent.getWidth();
                    totalWidth -= stripLeft.getWidth();
                    totalWidth -= stripRight.getWidth();
                    // A zero space means this row has not been measured yet; the loop stops and
                    // ageReady stays false, so the listener keeps running on later layouts.
                    if (totalWidth == 0) {
                        break;
                    }
                    ageReady = true;
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) stripMid.getLayoutParams();
                    // The weight is cleared so that the fixed width set below takes effect instead
                    // of the weighted share.
                    p.weight = 0;
                    // This simplifies to (value - scaleMin) * totalWidth / diff. Example: ages
                    // 0.2, 0.5 and 0.3 with 300 px free give diff 0.3, so the bars are 0, 300 and
                    // 100 px wide.
                    p.width = (int) ((diff - (scaleMax - ages.get(i))) * ((float) totalWidth / diff));
                    stripMid.setLayoutParams(p);
                }

                for (i = 0; i < skins.size(); i++) {
                    float tmp = skins.get(i);
                    if (tmp > scaleMax) {
                        scaleMax = tmp;
                    }
                    if (tmp < scaleMin) {
                        scaleMin = tmp;
                    }
                }
                diff = scaleMax - scaleMin;
                for (i = 0; i < mLayoutSkin.getChildCount(); i++) {
                    View parent = mLayoutSkin.getChildAt(i);
                    View layout = parent.findViewById(R.id.makup_comment_skin_item_layout);
                    ImageView ivUp = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_up);
                    ImageView ivMid = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_mid);
                    ImageView ivDown = (ImageView) parent.findViewById(R.id.makup_comment_skin_item_iv_down);
                    TextView tvPercent = (TextView) parent.findViewById(R.id.makup_comment_skin_item_tv_percentage);
                    int totalHeight = layout.getHeight();
                    totalHeight -= tvPercent.getHeight();
                    totalHeight -= ivUp.getHeight();
                    totalHeight -= ivDown.getHeight();
                    if (totalHeight == 0) {
                        break;
                    }
                    skinReady = true;
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ivMid.getLayoutParams();
                    p.weight = 0;
                    // Same formula as the age bars, applied to the free height of the mid icon
                    // between the up and down icons.
                    p.height = (int) ((diff - (scaleMax - skins.get(i))) * ((float) totalHeight / diff));
                    ivMid.setLayoutParams(p);
                }

                // The listener is removed only after both charts have had at least one row sized;
                // until then each layout pass tries again.
                if (ageReady && skinReady) {
                    mLayoutChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, for example after writing a comment, reloads the details
        // and the first page. ratingLevel is not reset, so the chosen filter stays.
        page = 1;
        getResponse();
        getComments();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionRight:
                // The compose screen gets the same isWaimai flag and product id used for the
                // requests here.
                startActivity(new Intent(this, WriteCommentsActivity.class)
                        .putExtra("isWaimai", isWaimai).putExtra("product_id", productId));
                break;
            case R.id.llOrderAll:
                // The row has no checked state of its own, so whether this tab is already chosen
                // is read from its radio button, and a click on the current tab sends nothing.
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
                // A radio button is already checked by the time its click listener runs, so the
                // guard compares ratingLevel instead of isChecked.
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
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T obj, boolean success, int type) {
        // type is the code passed to HttpRequestClient.doPost: 0 detail, 1 comments. A null
        // response leaves the view unchanged; for a next comment page it is a failure.
        JSONObject response = Utils.toJson(obj);
        switch (type) {
            case 0:
                if (response != null) {
                    Gson gson = new Gson();
                    orderDetailModel = gson.fromJson(response.toString(), OrderDetailModel.class);
                    initData();
                }
                break;
            case 1:
                if (response != null) {
                    if (page == 1)
                        list.clear();
                    Gson gson = new Gson();
                    OrderDetailCommentsModel commentsModel = gson.fromJson(response.toString(), OrderDetailCommentsModel.class);
                    // An empty page ends paging: the footer shows the none-left text. Only on page
                    // 1 are the cleared rows redrawn, because a later page left the list
                    // unchanged.
                    if (commentsModel.getAddObj() == null || commentsModel.getAddObj().size() == 0) {
                        noData = true;
                        onLoading = false;
                        progress_bar.setVisibility(View.GONE);
                        description.setText(ResLoader.getString(R.string.have_none));
                        if (page == 1)
                            adapter.notifyDataSetChanged();
                        return;
                    }
                    noData = false;
                    onLoading = false;
                    list.addAll(commentsModel.getAddObj());
                    adapter.notifyDataSetChanged();
                    // The header takes position 0, so the last comment is at position list.size();
                    // when that is the last visible position, the footer reports that nothing is
                    // left.
                    if (lvOrderList.getLastVisiblePosition() == list.size()) {
                        progress_bar.setVisibility(View.GONE);
                        description.setText(ResLoader.getString(R.string.have_none));
                    } else {
                        noData = false;
                        progress_bar.setVisibility(View.VISIBLE);
                        description.setText(ResLoader.getString(R.string.refreshing));
                        // After a first page that does not reach this point in the list, page 2 is
                        // asked for right away instead of waiting for a scroll.
                        if (page == 1) {
                            onLoading = true;
                            page++;
                            getComments();
                        }
                    }

                } else {
                    // an empty body is handled as a failure
                    onFailed(type);
                }
                break;
        }
    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
        // A next page that brought no comments back is asked for again on the next scroll.
        if (type == 1 && onLoading && page > 1) {
            onLoading = false;
            page--;
        }
    }

    @Override
    public void onFinish(int type) {
        // Runs after each request. The refresh animation is ended only when a pull started the
        // request, and any exception from ending it is printed, not thrown.
        super.onFinish(type);
        try {
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
