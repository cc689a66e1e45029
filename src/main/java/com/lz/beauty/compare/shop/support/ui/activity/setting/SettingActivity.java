/*
 * Builds the settings screen, which shows the size of the cache directory, clears it on request
 * and offers one button that logs out when an account is stored or leads to login when none is.
 * Every click goes through onClick. A logout sends a POST through HttpRequestClient with this
 * activity as the callback, and the reply comes back in processData. On success processData wipes
 * the account and the stored cart data, then finishes with RESULT_OK.
 */
package com.lz.beauty.compare.shop.support.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private LinearLayout llContactUs, llNowVersion, llClearCache;
    private Button btnLogout;
    private TextView tvCache;
    private boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗体属性
        setContentView(R.layout.activity_setting);
        // 设置ActionBar
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.setting);
        init();
    }

    private void init() {
        llContactUs = (LinearLayout) findViewById(R.id.llContactUs);
        llNowVersion = (LinearLayout) findViewById(R.id.llNowVersion);
        llClearCache = (LinearLayout) findViewById(R.id.llClearCache);
        tvCache = (TextView) findViewById(R.id.tvCache);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        // With no stored account the same button is relabelled here, and its click branch in
        // onClick opens LoginActivity instead of logging out.
        if (PrefController.getAccount() == null) {
            btnLogout.setText("登录");
        }
        // The cache label is a prefix string resource, then the formatted size of BEAUTY_PATH,
        // then a closing string resource. onClick rebuilds it the same way after clearing so it
        // shows the size that is left.
        tvCache.setText(ResLoader.getString(R.string.clear_cache)
                + Utils.getAutoFileOrFilesSize(Contants.BEAUTY_PATH)
                + ResLoader.getString(R.string.get_the_order_right_kh));
        llContactUs.setOnClickListener(this);
        llNowVersion.setOnClickListener(this);
        llClearCache.setOnClickListener(this);

        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llClearCache: // 清除缓存
                // Deletes every child of BEAUTY_PATH but keeps the directory itself. When the
                // directory does not exist it is created instead, and the label is left unchanged.
                File file = new File(Contants.BEAUTY_PATH);
                if (file.exists()) {
                    for (File f : file.listFiles()) {
                        Utils.delete(f);
                    }
                    tvCache.setText(ResLoader.getString(R.string.clear_cache)
                            + Utils.getAutoFileOrFilesSize(Contants.BEAUTY_PATH)
                            + ResLoader.getString(R.string.get_the_order_right_kh));
                } else
                    file.mkdirs();
                break;
            case R.id.btnLogout:
                // The account is checked again at click time rather than relying on the label set
                // in init.
                if(PrefController.getAccount()==null){
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }else{
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("customer_id", PrefController.getAccount().getCustomer_id());
                    // Request type 0 comes back as the type argument of processData, and this
                    // activity receives the reply.
                    HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/customers/logout", params, this, 0);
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
        // The success flag and the type are ignored. The outcome depends only on the "success"
        // boolean in the JSON. If that key is missing, getBoolean throws and the catch shows the
        // same failure toast.
        JSONObject response = Utils.toJson(obj);
        try {
            if (response!=null && response.getBoolean("success")){
                //退出登录成功
                PrefController.clearAccount();
                //清空购物车
                PrefController.clearOrderCar();
                // Besides the PrefController helpers, the "order_car" and "Waimai" preference
                // files are cleared directly. commit writes synchronously before the activity
                // finishes.
                PrefController.sharedPref("order_car").edit().clear().commit();
                PrefController.clearShoppingCar();
                PrefController.sharedPref("Waimai").edit().clear().commit();
                // RESULT_OK tells the calling activity that the logout went through.
                setResult(RESULT_OK);
                finish();
            }else{
                Toast.makeText(this, "退出登录失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "退出登录失败！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
