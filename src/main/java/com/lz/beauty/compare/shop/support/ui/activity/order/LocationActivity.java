/*
 * Shows the address choice page for takeout orders: a plain page with the common action bar and
 * the choose-address title, and no address logic.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 外卖--选择地址（定位不在外卖范围内时打开）
 */
public class LocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_address);
    }
}
