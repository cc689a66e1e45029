/*
 * Shows two channel lists read from the local database: the user's channels and the rest. A tap on
 * either side writes the new selected flag through ChannelManage and then reloads both lists, so
 * after each tap the screen shows what the database holds. The list objects are shared with their
 * adapters and are only cleared and refilled, never replaced.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.found.FoundAdapter;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现--频道管理：用户的频道和其他频道，点击一个频道把它移到另一边，存进数据库
 */
public class FoundChannelActivity extends BaseActivity {
    private List<ChannelItemModel.Channel> userChannelList = new ArrayList<>();
    private List<ChannelItemModel.Channel> otherChannelList = new ArrayList<>();
    /**
     * Each adapter keeps the list it was given, which is why load() refills these lists in place.
     */
    private FoundAdapter userAdapter, otherAdapter;
    private ChannelManage manage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_channel);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_channel_manage);
        init();
    }

    private void init() {
        // Must run before load(), which uses both manage and the adapters.
        manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
        userAdapter = new FoundAdapter(this, userChannelList);
        otherAdapter = new FoundAdapter(this, otherChannelList);
        ListView lvChannel = (ListView) findViewById(R.id.lvChannel);
        ListView lvOtherChannel = (ListView) findViewById(R.id.lvOtherChannel);
        lvChannel.setAdapter(userAdapter);
        lvOtherChannel.setAdapter(otherAdapter);
        lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list as last loaded, which matches what the adapter shows
                // because both read the same list.
                move(userChannelList.get(position), "0");
            }
        });
        lvOtherChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(otherChannelList.get(position), "1");
            }
        });
        load();
    }

    /** 把频道存为用户的频道（"1"）或其他频道（"0"），再读出两边 */
    private void move(ChannelItemModel.Channel channel, String selected) {
        try {
            manage.setSelected(channel.channel_id, selected);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reloads even when the update failed, so the lists keep matching the stored state.
        load();
    }

    private void load() {
        userChannelList.clear();
        otherChannelList.clear();
        try {
            // If the first query throws, the second is skipped and the other list stays empty
            // until the next load.
            userChannelList.addAll(manage.getUserChannel("1"));
            otherChannelList.addAll(manage.getUserChannel("0"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both adapters are notified even after a failure, so cleared lists are redrawn as empty
        // rather than left stale.
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }
}
