/*
 * Opens the notices of one type, given by the notice_type_id extra, and marks that type as read by
 * storing 0 under its id in the notification preferences. Without the extra the id defaults to 0.
 */
package com.lz.beauty.compare.shop.support.ui.activity.notification;

import android.os.Bundle;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

/**
 * 一种消息类型的消息页，由 notice_type_id 指定类型
 */
public class NotificationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_notification);
        RefreshType(getIntent().getIntExtra("notice_type_id", 0));
    }

    /**
     * Switches to the given notice type, whose notices are then read, so its unread count goes
     * back to 0. The push receiver calls this instead of starting a second list when this screen
     * is already in front.
     */
    public void RefreshType(int noticeTypeId) {
        // The key is the type id as text, e.g. "2" for type 2. commit writes it synchronously
        // before returning.
        PrefController.sharedPref("notification").edit().putInt(String.valueOf(noticeTypeId), 0).commit();
    }
}
