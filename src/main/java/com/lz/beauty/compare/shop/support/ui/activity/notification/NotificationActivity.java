/*
 * Lists the current user's notice types, each row with its unread count, loaded from the server
 * once in onCreate. init creates the list and hands it to NotificationAdapter, so processData only
 * replaces the list's contents and signals the adapter. init must therefore run before
 * getResponse, so the list exists when the reply arrives. Tapping a row opens either the queue
 * screen or the notice list for that type.
 */
package com.lz.beauty.compare.shop.support.ui.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.notification.NotificationAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.notification.NotificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的--消息：消息类型列表，每行显示该类型的未读数
 */
public class NotificationActivity extends BaseActivity {
    private ListView lvNotification;
    /**
     * Shared with the adapter; it is refilled in place and never reassigned after init.
     */
    private List<NotificationModel.MyNotification> list;
    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.screens_notification);
        init();
        getResponse();
    }

    private void init() {
        lvNotification = (ListView) findViewById(R.id.lvNotification);
        list = new ArrayList<NotificationModel.MyNotification>();
        adapter = new NotificationAdapter(this, list);
        lvNotification.setAdapter(adapter);
        lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the type id on the name view. Type "4" is the queue notice,
                // which opens the queue screen as a clicked push of that type does.
                String type = String.valueOf(view.findViewById(R.id.tvItemName).getTag());
                // parseInt throws on a tag that is not a number, for example "null" when no tag
                // was set; the catch then leaves the tap without effect.
                try {
                    if (type.equals("4")) {
                        startActivity(new Intent(NotificationActivity.this, MyQueueActivity.class));
                    } else {
                        // Any other type opens the list for that type, e.g. tag "2" opens
                        // NotificationListActivity with notice_type_id 2, which resets that type's
                        // unread count.
                        startActivity(new Intent(NotificationActivity.this, NotificationListActivity.class)
                                .putExtra("notice_type_id", Integer.parseInt(type)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getResponse() {
        // This activity is passed as the callback, so the reply comes back through processData
        // with type 0.
        HttpRequestClient.doGet(this, "http://www.shop.example/10013/api/1.4/notice-types", this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread counts change when a push arrives or a list is read, so the rows are rebound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int type) {
        // toJson yields null for a missing or non-object reply, in which case the current rows
        // stay.
        JSONObject response = Utils.toJson(paramObject);
        if (response != null) {
            NotificationModel model = new Gson().fromJson(response.toString(), NotificationModel.class);
            // A reply without addObj also keeps the old rows. The list is cleared only once a
            // usable reply is in hand, so a bad reply never empties the screen.
            if (model.getAddObj() != null) {
                list.clear();
                list.addAll(model.getAddObj());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
