/*
 * Shows the discovery screen, a list of channels with two list headers: an auto-rotating banner
 * ViewPager and a fixed row that opens channel management. onResume first fills the list from the
 * local ChannelManage store and then sends a GET. processData parses the reply with Gson into
 * ChannelItemModel, rebuilds the banner images, saves the channels through manage.initData and
 * reloads the user channels into the list. A background BannerThread moves the shared index what
 * forward every two seconds and posts it to viewHandler, which moves the pager. The lifecycle
 * methods and a touch listener toggle threadRun and isContinue to stop or pause the rotation.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.found;

import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.found.FoundAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.found.ChannelActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundChannelActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 发现
 */
public class FoundFragment extends BackHandledFragment implements DataCallBack {

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment.
     * handleMessage treats msg.what as the banner page index, so BannerThread never touches the
     * pager directly.
     */
    private android.os.Handler viewHandler;
    private ListView lvFound;

    private ViewPager bannerPager;
    private List<View> advPics;
    private AdvAdapter advAdapter;
    /**
     * The thread that should be running. Setting this to null or to a new thread makes any older
     * BannerThread leave its loop.
     */
    private volatile Thread bThread;

    /**
     * threadRun ends the banner loop. isContinue only pauses posting and advancing while the loop
     * keeps running.
     */
    private volatile boolean threadRun = true;
    private volatile boolean isContinue = true;
    /**
     * The current banner page. BannerThread and the page-change listener both write it, so it is
     * atomic.
     */
    private AtomicInteger what = new AtomicInteger(0);

    private View foundView, headerView;
    private ChannelManage manage; // 频道管理
    private FoundAdapter adapter;
    /**
     * item的title和id实体类
     */
    private List<ChannelItemModel.Channel> userChannelList = new ArrayList<>();

    private ChannelItemModel channelModel;

    public FoundFragment() {
        super();
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                bannerPager.setCurrentItem(msg.what);
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
        // Inflated without a parent. The view is returned to the framework, which attaches it.
        foundView = inflater.inflate(R.layout.fragment_found, null);
        lvFound = (ListView) foundView.findViewById(R.id.lvFound);
        init();
        return foundView;
    }

    private void init() {
        adapter = new FoundAdapter(getContext(), userChannelList);
        lvFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the headers, so position 0 is the banner pager. The
                // clicked row must carry an Integer tag on tvChannelTitle, or the cast below
                // throws.
                if (position >= 1) {
                    Intent intent = new Intent(getContext(), ChannelActivity.class);
                    intent.putExtra("title",((TextView) view.findViewById(R.id.tvChannelTitle)).getText().toString());
                    intent.putExtra("channel_id",((Integer) view.findViewById(R.id.tvChannelTitle).getTag()).intValue());
                    startActivity(intent);
                }
            }
        });
        bannerPager = new ViewPager(getContext());
        // The height is 154dp converted to pixels. AbsListView.LayoutParams is used because the
        // pager becomes a ListView header.
        bannerPager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(154)));


        advPics = new ArrayList<>();
        advAdapter = new AdvAdapter(advPics);
        bannerPager.setAdapter(advAdapter);
        bannerPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageSelected(int position) {
                        // Storing the page the user swiped to makes automatic rotation continue
                        // from there instead of jumping back.
                        what.getAndSet(position);
                    }

                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        // Rotation pauses while a finger is down or moving and resumes on release or any other
        // action. Returning false leaves the pager free to handle the swipe itself.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        // Starts the rotation thread only when none is recorded. onResume applies the same guard,
        // so the two calls do not start two threads.
        if (bThread == null) {
            bThread = new BannerThread();
            bThread.start();
        }

        // Both headers are added before setAdapter, in order: banner at position 0, management row
        // at position 1.
        lvFound.addHeaderView(bannerPager);

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.found_item, null);


        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), FoundChannelActivity.class));
            }
        });

        lvFound.addHeaderView(headerView);
        lvFound.setAdapter(adapter);
    }

    /**
     * 异步请求板块数据
     *
     */
    private void getResponse() {
        // The reply comes back in processData with type 0.
        HttpRequestClient.doGet(getActivity(), "http://www.shop.example/10013/api/1.4/forum/channels", this, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both threadRun and bThread makes both loop conditions fail, so the current
        // thread exits. onResume creates a fresh one.
        threadRun = false;
        isContinue = false;
        bThread = null;

    }

    @Override
    public void onStop() {
        super.onStop();
        // The same shutdown as onDestroy, because the fragment can be stopped and later resumed
        // without being destroyed.
        threadRun = false;
        isContinue = false;
        bThread = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        // 图片轮播
        isContinue = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        //图片轮播开始
        isContinue = true;
        // Re-enables the loop after onStop, then starts a new thread if the old one was cleared.
        threadRun = true;
        if (bThread == null) {
            bThread = new BannerThread();
            bThread.start();
        }
        manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
        userChannelList.clear();
        try {
            // The local list is shown immediately. getResponse below then refreshes it from the
            // network on every resume.
            if (manage.getUserChannel("1") != null) {
                userChannelList.addAll(manage.getUserChannel("1"));
                adapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        getResponse();
    }

    private class BannerThread extends Thread {
        @Override
        public void run() {
            // Checking bThread == this means only the currently registered thread keeps looping
            // after a restart.
            while (threadRun && bThread == this) {
                if (isContinue) {
                    // Posts the current page first, then advances the index and sleeps. The first
                    // page is shown before any wait.
                    viewHandler.sendEmptyMessage(what.get());
                    whatOption();
                }
            }
        }
    }

    /**
     * Advances the index and wraps it past the last page. Example with 3 banners: what is 2, it
     * becomes 3, 3 > 2, so adding -3 gives 0. The 2000 ms sleep sets the rotation interval, and an
     * interrupt just cuts the wait short.
     */
    private void whatOption() {
        what.incrementAndGet();
        if (what.get() > advPics.size() - 1) {
            what.getAndAdd(-advPics.size());
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the host activity.
        return false;
    }

    @Override
    public void onHttpStart() {
    }

    @Override
    public <T> void processData(T obj, boolean success, int type) {
        // The success flag and the type are ignored. Any non-null JSON is parsed, and any
        // exception is logged while the list keeps its current contents.
        JSONObject result = Utils.toJson(obj);
        if (result != null) {

            try {
                channelModel = new Gson().fromJson(result.toString(), ChannelItemModel.class);
                if (channelModel.getChannels() != null) {
                    // The banner views are rebuilt from scratch on every response, and each ad
                    // gets a new ImageView.
                    advPics.clear();
                    for (final ChannelItemModel.ChannelAds bannerChannelAds : channelModel.getChannel_ads()) {
                        ImageView iView = new ImageView(getContext());
                        iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage(bannerChannelAds.image, iView, Utils.getImageOptions(R.drawable.default300));
                        // The tag stores the app_page_id that the click handler uses.
                        iView.setTag(bannerChannelAds.app_page_id);
                        iView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                if (bannerChannelAds.app_page_id.startsWith("http://")) {
                                    String url = bannerChannelAds.app_page_id;
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    startActivity(intent);
                                } else if (bannerChannelAds.app_page_id.equals("5-3-3-1")) {
                                    OrderListModel orderListModel = new OrderListModel();
                                    // Order is an inner class, so it needs an OrderListModel
                                    // instance to be created.
                                    OrderListModel.Order orders = orderListModel.new Order();
                                    orders.product_id = bannerChannelAds.entity_id;
                                    intent.putExtra("order", orders);
                                    Jump2Page.startActivity(bannerChannelAds.app_page_id, getActivity(), intent, false, 0);
                                } else {
                                    intent.putExtra("entityId", bannerChannelAds.entity_id);
                                    Jump2Page.startActivity(bannerChannelAds.app_page_id, getActivity(), intent, false, 0);
                                }
                            }
                        });
                        advPics.add(iView);

                    }
                    advAdapter.notifyDataSetChanged();
                    // The channels are stored first, then the user channels are read back, so the
                    // list shows what the store holds rather than the raw response.
                    manage.initData(channelModel.getChannels());
                    userChannelList.clear();
                    try {
                        List<ChannelItemModel.Channel> channelList = manage.getUserChannel("1");
                        // With a null or empty result the list stays cleared. notifyDataSetChanged
                        // still runs so the ListView shows it empty.
                        if (channelList != null && channelList.size() != 0) {
                            userChannelList.addAll(channelList);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFinish(int type) {
    }

    @Override
    public void onFailed(int type) {
    }

}
