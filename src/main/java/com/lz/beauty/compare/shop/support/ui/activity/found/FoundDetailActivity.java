/*
 * Shows a topic detail page under the found section and puts a report action in the action bar.
 * Tapping it opens the complaint screen, passing this page's entityId on as article_id.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.ReportComplaintsActivity;

/**
 * 发现--话题--发布评论；栏上的“举报”举报这个话题（entityId）
 */
public class FoundDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_found_detail);
        TextView report = (TextView) findViewById(R.id.actionRightText);
        report.setVisibility(View.VISIBLE);
        report.setText("举报");
        // The activity itself is the listener, so the tap reaches onClick below after
        // BaseActivity's own handling.
        report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.actionRightText) {
            // If the starting intent carried no entityId, article_id is sent as null.
            startActivity(new Intent(this, ReportComplaintsActivity.class)
                    .putExtra("article_id", getIntent().getStringExtra("entityId")));
        }
    }
}
