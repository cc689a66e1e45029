package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.found.FoundAdapter;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现--频道管理：用户的频道
 */
public class FoundChannelActivity extends BaseActivity {
    private ListView lvChannel;
    private List<ChannelItemModel.Channel> userChannelList = new ArrayList<>();
    private FoundAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_channel);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_channel_manage);
        init();
    }

    private void init() {
        lvChannel = (ListView) findViewById(R.id.lvChannel);
        adapter = new FoundAdapter(this, userChannelList);
        lvChannel.setAdapter(adapter);
        // A row opens its channel the same way the found tab's rows do.
        lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FoundChannelActivity.this, ChannelActivity.class);
                intent.putExtra("title", ((TextView) view.findViewById(R.id.tvChannelTitle)).getText().toString());
                intent.putExtra("channel_id", ((Integer) view.findViewById(R.id.tvChannelTitle).getTag()).intValue());
                startActivity(intent);
            }
        });
        userChannelList.clear();
        try {
            List<ChannelItemModel.Channel> channels = ChannelManage.getManage(BeautyApplication.getSQLHelper())
                    .getUserChannel("1");
            if (channels != null) {
                userChannelList.addAll(channels);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }
}
