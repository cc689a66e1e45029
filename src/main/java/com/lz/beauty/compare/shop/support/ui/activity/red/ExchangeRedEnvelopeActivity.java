/*
 * Shows the red envelope exchange page: a plain page layout with the common action bar and the
 * exchange title, with no further logic.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.os.Bundle;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 红包--兑换红包
 */
public class ExchangeRedEnvelopeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.exchange_red);
    }
}
