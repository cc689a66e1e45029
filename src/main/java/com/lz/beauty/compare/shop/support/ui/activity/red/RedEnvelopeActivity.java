/*
 * Shows the signed-in user's gifts in two tabs, available and history, as a paged list with
 * pull-to-refresh and loading on scroll-to-bottom, and lets the user share gift content. Tab
 * clicks, onResume, the refresh listener and the scroll listener all call getResponse, which posts
 * a request tagged 0 or 2. The reply reaches processData, where Gson parses it into
 * RedPackageModel and its gifts are appended to the list shared with the adapter. The fields page,
 * onLoading, noData, onRefresh and chooseType decide when another page may be requested, and
 * onFailed rolls back a failed next page. The share button fetches share content (tag 1), which
 * fills the share fields and opens a dialog whose entries post to QQ, Qzone, WeChat or Weibo;
 * those SDKs report back through the listener methods at the end, which show toasts.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.torverio.baabd.wxapi.WXShare;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.red.RedEnvelopeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.weibo.WeiboShare;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的紅包
 *
 */
public class RedEnvelopeActivity extends BaseActivity implements IWeiboHandler.Response, IUiListener {

    /**
     * Renders the same list instance that processData fills, so every change to list must be
     * followed by notifyDataSetChanged.
     */
    private RedEnvelopeAdapter adapter;
    private TextView tvCanUse, tvHistoryUse, tvOutOfDateNum;
    private Button btnSendRed;
    private ListView lvRedEnvelope;
    // 是否顯示可用紅包
    private boolean showCanUse = true;
    // 0: available gifts, 1: gift history
    private int chooseType = 0;
    private LinearLayout llRedHeader;
    /**
     * Created once in init and handed to the adapter; later code only clears and refills it and
     * never replaces it, so the adapter keeps seeing current data.
     */
    private List<RedPackageModel.Gift> list;

    private RedPackageModel canUseModel;
    private TextView description;
    private ProgressBar progress_bar;
    /**
     * 1-based page of the current tab. It is raised before each next-page request, reset to 1 on
     * reload or tab switch, and lowered again by onFailed when that next page fails.
     */
    private int page = 1;
    /**
     * True while a next-page request is pending; it keeps the scroll listener from sending a
     * second request for the same page.
     */
    private boolean onLoading = false;
    /**
     * Set when a reply carries no gifts, which stops scroll paging until a later reply with gifts
     * clears it.
     */
    private boolean noData = false;
    /**
     * Set by pull-to-refresh; processData or onFinish, whichever runs first, clears it and ends
     * the refresh animation.
     */
    private boolean onRefresh = false;
    /**
     * Created with the activity, so posted work runs on the activity's main thread.
     */
    private Handler handler = new Handler();
    private RefreshableView refreshableView;

    private TextView actionRightText;

    private LinearLayout llQQ, llQZone, llWeChat, llWeChatMoments, llWeibo;
    /**
     * The four share fields are filled only from a tag-1 reply, and the share dialog is shown only
     * after all four were read.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    private String shareWeb;
    private Dialog shareDialog;

    /**
     * Prompt to bind a phone number; its button is routed through onClick to the bind screen.
     */
    private Dialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.red_envelope);
        // Built once; it is shown here only when an account exists without a phone number, and
        // again after a login that returns such an account.
        alert = Utils.createRedEnvelopeDialog(this);
        alert.findViewById(R.id.btnBind).setOnClickListener(this);
        if(PrefController.getAccount() != null && !PrefController.getAccount().isHas_cell_phone_number()){
            alert.show();
        }
        init();

    }

    @SuppressLint("InflateParams")
    private void init() {
        actionRightText = (TextView) findViewById(R.id.actionRightText);
        actionRightText.setVisibility(View.VISIBLE);
        actionRightText.setText(ResLoader.getString(R.string.exchange_red));
        // Built once and reused; each of its five entries goes through onClick, which runs the
        // share and then dismisses the dialog.
        shareDialog = Utils.createShareDialog(this);
        llQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
        llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
        llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
        llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
        llWeibo = (LinearLayout) shareDialog.findViewById(R.id.llWeibo);

        llQQ.setOnClickListener(this);
        llQZone.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llWeChatMoments.setOnClickListener(this);
        llWeibo.setOnClickListener(this);
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        // Sets onRefresh first so the reply clears the list, then posts a reload of page 1 for the
        // tab now shown.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getResponse(chooseType);
                    }
                });

            }
        });
        list = new ArrayList<>();
        tvCanUse = (TextView) findViewById(R.id.tvCanUse);
        tvHistoryUse = (TextView) findViewById(R.id.tvHistoryUse);
        lvRedEnvelope = (ListView) findViewById(R.id.lvRedEnvelope);
        btnSendRed = (Button) findViewById(R.id.btnSendRed);
        // The adapter holds the list created just above, which is the only list this screen ever
        // fills.
        adapter = new RedEnvelopeAdapter(this, list);

        // 列表頭
        View headView = LayoutInflater.from(this).inflate(
                R.layout.can_use_red_text, null);
        llRedHeader = (LinearLayout) headView.findViewById(R.id.llRedHeader);
        tvOutOfDateNum = (TextView) headView.findViewById(R.id.tvOutOfDateNum);

        // 列表尾
        View foot = LayoutInflater.from(this).inflate(
                R.layout.footer_view, null);
        progress_bar = (ProgressBar) foot.findViewById(R.id.progress_bar);
        description = (TextView) foot.findViewById(R.id.description);
        // Header and footer are added before setAdapter, which older Android versions require for
        // a ListView.
        lvRedEnvelope.addHeaderView(headView);
        lvRedEnvelope.addFooterView(foot);
        lvRedEnvelope.setAdapter(adapter);
        lvRedEnvelope.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and the footer. Example: header, 10 gifts and
                // footer make 12 items; once firstVisibleItem 3 plus 9 visible reaches 12, page 2
                // is requested. The size check stops an empty list, where header and footer alone
                // fill the view, from paging.
                if (list.size() != 0
                        && !onLoading
                        && !noData
                        && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                    onLoading = true;
                    page++;
                    getResponse(chooseType);
                }
            }
        });
        actionRightText.setOnClickListener(this);
        tvCanUse.setOnClickListener(this);
        tvHistoryUse.setOnClickListener(this);
        btnSendRed.setOnClickListener(this);
    }

    /**
     * A type different from the one currently shown restarts paging at page 1, so switching tabs
     * never carries over the other list's page number, nor its pending page, whose reply is dropped.
     */
    private void getResponse(int type) {
        if (type != chooseType) {
            page = 1;
            chooseType = type;
            onLoading = false;
        }
        // With no account, nothing is requested and login opens under request code 11011.
        // After a successful login onResume loads the list; otherwise onActivityResult closes
        // this screen.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            // Every request carries the account's customer id and the current page.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("page", page);

            // Type 0 asks for available gifts and any other value asks for history. The trailing 0
            // or 2 is the request type that processData and onFinish get back, which routes the
            // reply to the gift-list branch and tells which tab asked for it.
            HttpRequestClient.doPost(this,
                    (type == 0 ? "https://www.shop-api.example/10013/api/1.4/customers/gifts/available"
                            : "https://www.shop-api.example/10013/api/1.4/customers/gifts/history"),
                    params, this, type == 0 ? 0 : 2);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the exchange screen; when it closes, onResume reloads the current tab.
            case R.id.actionRightText:
                startActivity(new Intent(this, ExchangeRedEnvelopeActivity.class));
                break;
            // The dialog is dismissed after the bind screen is started; onResume reloads the list
            // on return.
            case R.id.btnBind:
                startActivity(new Intent(this,BindPhoneActivity.class));
                alert.dismiss();
                break;
            case R.id.tvCanUse:
                // Acts only when history is shown. The list is cleared and the adapter notified at
                // once, so the old tab's gifts vanish before the reply; getResponse(0) resets the
                // page because the type changes.
                if (!showCanUse) {
                    llRedHeader.setVisibility(View.VISIBLE);
                    btnSendRed.setVisibility(View.VISIBLE);
                    showCanUse = true;
                    tvCanUse
                            .setBackgroundResource(R.drawable.left_radius_sel);
                    tvCanUse.setTextColor(ResLoader.getColor(R.color.E));
                    tvHistoryUse.setBackgroundResource(0);
                    tvHistoryUse.setTextColor(ResLoader.getColor(R.color.A1));
                    list.clear();
                    getResponse(0);
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.tvHistoryUse:
                // Mirror of the available-tab branch: it hides the expiry header and the share
                // button, which belong to available gifts only.
                if (showCanUse) {
                    llRedHeader.setVisibility(View.GONE);
                    btnSendRed.setVisibility(View.GONE);
                    showCanUse = false;
                    tvHistoryUse
                            .setBackgroundResource(R.drawable.right_radius_sel);
                    tvHistoryUse.setTextColor(ResLoader.getColor(R.color.E));
                    tvCanUse.setBackgroundResource(0);
                    tvCanUse.setTextColor(ResLoader.getColor(R.color.A1));

                    list.clear();

                    getResponse(1);
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.btnSendRed:
                // Without an account a toast appears and login opens without a request code, so
                // this screen stays open whatever the login outcome.
                if (PrefController.getAccount() == null) {
                    // 如果帳號為空，提示先登入
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("customer_id", PrefController.getAccount().getCustomer_id());
                    // The tag-1 reply is handled in processData, where it fills the share fields
                    // and opens the share dialog.
                    HttpRequestClient.doPost(this, "https://www.shop-api.example/10013/api/1.4/customers/gifts/share",
                            params, this, 1);
                }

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

                // The first argument is the only difference between the two WeChat entries: 0 here
                // and 1 for the moments entry.
                WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;
            case R.id.llWeChatMoments:

                WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;
            case R.id.llWeibo:
                WeiboShare wb = new WeiboShare();
                wb.sendMultiMessage(this, shareTitle, shareDesc, shareImg, shareWeb);
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * Builds the QQ share bundle from the four share fields plus the app name; the outcome comes
     * back to this activity's onComplete, onError or onCancel.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDesc);
        params.putString("targetUrl", shareWeb);
        params.putString("imageUrl", shareImg);
        params.putString("appName",
                ResLoader.getString(R.string.app_name));
        BeautyApplication.getTencent().shareToQQ(this, params, this);

    }

    /**
     * Qzone takes its image as a list under "imageUrl", here holding the one share image.
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", shareTitle);

        params.putString("summary",
                shareDesc);
        params.putString("targetUrl",
                shareWeb);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(shareImg);
        params.putStringArrayList("imageUrl", imageUrls);
        BeautyApplication.getTencent().shareToQzone(this, params, this);


    }
    /**
     * Runs on first display and after each return from login, exchange or bind, so page 1 of the
     * current tab is always reloaded; chooseType is unchanged, so getResponse keeps onLoading as
     * it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getResponse(chooseType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under request code 11101 go to the Tencent SDK, which then calls this activity's
        // IUiListener methods.
        if (requestCode == 11101) {
            try {
                Tencent.handleResultData(data, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
            if(resultCode == RESULT_OK){
                // A successful login returns here before onResume, so the phone prompt opens and
                // the list reloads right after.
                if (!PrefController.getAccount().isHas_cell_phone_number()) {
                    alert.show();
                }
                // The list is reloaded by onResume, which follows.
            }else{
                finish();
            }
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T obj, boolean success, int type) {
        JSONObject response = Utils.toJson(obj);
        switch (type) {
            case 0:
            case 2:
                // A reply for the tab no longer shown is dropped.
                if (type != (chooseType == 0 ? 0 : 2)) {
                    break;
                }
                if (onRefresh) {
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                    list.clear();
                }
                // A page-1 reply replaces the list instead of appending to it.
                if (page == 1) {
                    list.clear();
                }
                if (response != null) {

                    canUseModel = new Gson().fromJson(response.toString(), RedPackageModel.class);
                    tvOutOfDateNum.setText(canUseModel.getAlmost_expire_count());


                    // An empty page ends paging: noData stops the scroll listener and the footer
                    // shows the nothing-more text.
                    if (canUseModel.getGifts() == null || canUseModel.getGifts().size() == 0) {
                        noData = true;
                        onLoading = false;
                        progress_bar.setVisibility(View.GONE);
                        description.setText(ResLoader
                                .getString(R.string.have_none));
                    } else {
                        noData = false;
                        onLoading = false;
                        list.addAll(canUseModel.getGifts());
                        adapter.notifyDataSetChanged();
                        // Positions count the header as 0, so list.size() is the position of the
                        // last gift; when that gift is the last visible item the footer reads
                        // nothing-more, otherwise it shows the loading state.
                        if (lvRedEnvelope.getLastVisiblePosition() == list
                                .size()) {
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader
                                    .getString(R.string.have_none));
                        } else {
                            noData = false;
                            progress_bar.setVisibility(View.VISIBLE);
                            description.setText(ResLoader
                                    .getString(R.string.refreshing));
                            // After page 1 the next page is fetched at once. Example: page 1
                            // brings 10 gifts, page becomes 2, onLoading is set, and a second
                            // request goes out without any scrolling.
                            if(page == 1){
                                onLoading = true;
                                page++;
                                getResponse(chooseType);
                            }
                        }
                    }
                } else {
                    // An unreadable reply gets the same rollback as a failed request.
                    onFailed(type);// 回复不能解析，同取失败
                }

                break;
            // A missing key throws JSONException before show, so the dialog stays closed and
            // earlier share values may remain.
            case 1:
                if (response != null) {
                    try {
                        shareTitle = response.getString("title");
                        shareDesc = response.getString("description");
                        shareImg = response.getString("image_url");
                        shareWeb = response.getString("sharing_url");
                        shareDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
        // 这个标签的下一页没取到：清掉加载标记，下次滑到底重取这一页
        if (type == (chooseType == 0 ? 0 : 2) && onLoading && page > 1) {
            onLoading = false;
            page--;
        }
    }

    @Override
    public void onFinish(int type) {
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
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "分享已取消", Toast.LENGTH_LONG).show();
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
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
