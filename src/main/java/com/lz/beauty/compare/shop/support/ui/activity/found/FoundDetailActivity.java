package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.os.Bundle;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 发现--话题--发布评论
 */
public class FoundDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_found_detail);
    }
}
