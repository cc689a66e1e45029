/*
 * Builds the profile tab: an account header, a menu list filled from a server response, and a
 * footer, all wrapped in a pull-to-refresh view. onCreateView inflates the layout, init() wires
 * the header, footer, adapter and item taps, and getResponse() starts the request. The fragment
 * itself receives the HTTP callbacks, and processData refills the shared list. The onRefresh flag
 * links a pull gesture to the callback that must end it. The header shows login state from
 * PrefController; onResume and a successful login result refresh it.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileFragment extends BackHandledFragment implements View.OnClickListener, DataCallBack {

    private View profile;
    private ListView lvProfile;
    private ProfileModel profileModel;
    private List<ProfileModel.ProfileItem> list;
    private ProfileAdapter adapter;
    private RefreshableView refreshableView;
    /**
     * True only while a pull-to-refresh request is running, so processData or onFinish stop the
     * refresh animation for that request but not for the first load from onCreateView.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();

    // 账户信息
    private TextView tvLoginBtn;
    private TextView tvAccountName, tvAge, tvCustomerId, tvVip;
    private LinearLayout llAccount;
    private CircleImageView civAvatar;
    private ImageView ivSex;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        profile = inflater.inflate(R.layout.fragment_profile, null);
        refreshableView = (RefreshableView) profile.findViewById(R.id.rvRefresh);
        context = getContext();

        // A pull gesture marks the refresh and posts getResponse() to the Handler's queue instead
        // of calling it inside the listener.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getResponse();
                    }
                });

            }
        });

        // lvProfile must be found before init(), which attaches the header, footer and adapter to
        // it. getResponse() runs last because its callback fills the list that init() creates.
        lvProfile = (ListView) profile.findViewById(R.id.lvProfile);
        init();
        getResponse();

        return profile;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.profile_header, null);
        tvLoginBtn = (TextView) view.findViewById(R.id.tvLoginBtn);
        tvAccountName = (TextView) view.findViewById(R.id.tvAccountName);
        tvAge = (TextView) view.findViewById(R.id.tvAge);
        tvCustomerId = (TextView) view.findViewById(R.id.tvCustomerId);
        tvVip = (TextView) view.findViewById(R.id.tvVip);
        llAccount = (LinearLayout) view.findViewById(R.id.llAccount);
        civAvatar = (CircleImageView) view.findViewById(R.id.civAvatar);
        ivSex = (ImageView) view.findViewById(R.id.ivSex);

        tvLoginBtn.setOnClickListener(this);
        llAccount.setOnClickListener(this);

        // The header and footer are added before setAdapter, which older Android ListView versions
        // require.
        lvProfile.addHeaderView(view);

        View foot = LayoutInflater.from(getContext()).inflate(R.layout.profile_bottom, null);
        lvProfile.addFooterView(foot);

        // This list object is handed to ProfileAdapter, and processData later refills it in place.
        list = new ArrayList<ProfileModel.ProfileItem>();
        adapter = new ProfileAdapter(getContext(), list);
        lvProfile.setAdapter(adapter);

        lvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getContext() is null once the fragment is detached, so a late tap is dropped.
                if (getContext() == null) {
                    return;
                }
                // Position 0 is the account header added in init(), so menu rows start at 1; the
                // footer after them takes no tap.
                if (position > 0 && position <= list.size()) {
                    TextView tView = (TextView) view.findViewById(R.id.tvItemName);
                    // The tag "6-1-1" switches MainActivity to tab 1 instead of opening a page. A
                    // null tag or a host that is not MainActivity throws here; the exception is
                    // only logged, and the tap falls through to the normal jump below.
                    try {
                        String tag = (String) tView.getTag();
                        if (tag.equals("6-1-1")) {
                            ((MainActivity) getActivity()).setCurrentTab(1);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    boolean needResult = false;
                    int requestCode = -1;
                    // Rows are told apart by their visible text. "购物订单" and "购物车" add
                    // isWaimai=true, and "设置" is started for a result with
                    // LoginActivity.LOGIN_REQUESTCODE.
                    if (tView.getText().toString().contains("购物订单")) {
                        intent.putExtra("isWaimai", true);
                    } else if (tView.getText().toString().equals("设置")) {
                        needResult = true;
                        requestCode = LoginActivity.LOGIN_REQUESTCODE;
                    } else if (tView.getText().toString().contains("购物车")) {
                        intent.putExtra("isWaimai", true);
                    } else if (tView.getText().toString().contains("买单") &&
                            StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
                        Toast.makeText(getActivity(), "当前没有未支付的订单！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The row's tag is the page ID. An ID that Jump2Page does not map starts
                    // nothing.
                    Jump2Page.startActivity((String) tView.getTag(), getActivity(), intent, needResult, requestCode);
                }
            }
        });
    }

    /**
     * 设置登录状态
     */
    private void setAccountStatus() {
        // A non-null stored account means logged in. Otherwise only the login button is shown.
        if (PrefController.getAccount() != null) {
            tvLoginBtn.setVisibility(View.GONE);
            llAccount.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(PrefController.getAccount().getAvatar(), civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
            tvAccountName.setText(PrefController.getAccount().getNickname());
            // A gender of "1" or "男" gets the boy icon, and any other value gets the girl icon.
            if (PrefController.getAccount().getGender().equals("1") || PrefController
                    .getAccount().getGender().equals("男")) {
                ivSex.setImageResource(R.drawable.boy);
            } else {
                ivSex.setImageResource(R.drawable.girl);
            }
            tvAge.setText(PrefController.getAccount().getAge());
            tvCustomerId.setText("ID:" + PrefController.getAccount().getCustomer_id());
            tvVip.setText(PrefController.getAccount().getVip());
        } else {
            tvLoginBtn.setVisibility(View.VISIBLE);
            llAccount.setVisibility(View.GONE);
        }
    }

    private void getResponse() {
        // Request type 0 comes back as the type argument of processData, onFinish and onFailed.
        HttpRequestClient.doGet(getActivity(), "http://shop.example/10013/api/1.4/features", this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions while updating the header are logged so that onResume still completes.
        try {
            setAccountStatus();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginBtn:
                // Started for a result so that onActivityResult can refresh the header after
                // login.
                startActivityForResult(new Intent(getContext(), LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
                break;
            case R.id.llAccount:
                startActivity(new Intent(getContext(), PersonalDetailActivity.class));
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with LoginActivity.LOGIN_REQUESTCODE redraws the header. Other codes and
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LoginActivity.LOGIN_REQUESTCODE:
                    setAccountStatus();
                    break;
            }
        }
    }

    @Override
    public void onHttpStart() {
    }

    @Override
    public <T> void processData(T data, boolean success, int type) {
        // Ends the refresh animation before parsing, so a response that cannot be parsed still
        // stops it.
        if (onRefresh) {
            onRefresh = false;
            refreshableView.finishRefreshing();
        }

        JSONObject response = Utils.toJson(data);
        if (response != null) {
            profileModel = new Gson().fromJson(response.toString(), ProfileModel.class);

            // A response with a null or empty addObj leaves the menu rows from an earlier load
            // unchanged.
            if (profileModel.getAddObj() == null || profileModel.getAddObj().size() == 0) {
                return;
            }
            // clear and addAll keep the same list object that init() gave to the adapter, and
            // notifyDataSetChanged then redraws the rows.
            list.clear();
            list.addAll(profileModel.getAddObj());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFinish(int type) {
        try {
            // Covers requests that end without processData resetting the flag. Because both places
            // check onRefresh, finishRefreshing runs only once per pull.
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int type) {
    }

}
