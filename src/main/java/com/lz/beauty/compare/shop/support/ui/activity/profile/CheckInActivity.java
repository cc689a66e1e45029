/*
 * Builds the check-in screen. It sets the layout and an action bar titled with the check-in
 * string, then looks up the check-in image and the text views for tips, consecutive days, total
 * days, credits and the score tip. The shown code does not fill these views, and it passes clicks
 * straight to the base class.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class CheckInActivity extends BaseActivity {
    
    private ImageView ivToCheck;
    private TextView tvTips;
    private TextView tvConsecutiveDays;
    private TextView tvTotalDays;
    private TextView tvCredits;
    private TextView tvScoreTip;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_check_in);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.check_in);
        // Must run after setContentView, because findViewById only finds views once the layout is
        // inflated.
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        ivToCheck = (ImageView)findViewById(R.id.ivToCheck);
        tvTips = (TextView)findViewById(R.id.tvTips);
        tvConsecutiveDays = (TextView)findViewById(R.id.tvConsecutiveDays);
        tvTotalDays = (TextView)findViewById(R.id.tvTotalDays);
        tvCredits = (TextView)findViewById(R.id.tvCredits);
        tvScoreTip = (TextView)findViewById(R.id.tvScoreTip);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks get no handling here beyond BaseActivity's.
        super.onClick(v);
    }
}
