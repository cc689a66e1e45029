/*
 * Maps page-ID strings such as "7-12-1" to activity classes through a static table filled once at
 * class load, and opens the matching page. Both startActivity overloads look up the tag and do
 * nothing when it is unknown. A CaptureActivity target starts a scan through ActivityIntegrator
 * instead of an intent. Any other target is started either plainly or for a result. The second
 * overload reuses the caller's intent, so extras the caller set are carried through, and a few
 * tags add their own isWaimai value.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lz.beauty.compare.shop.support.ui.activity.appointment.AppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.MyAppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.CommentsDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.TopicActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.LocationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MsgDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayBillActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.point.MyExchangeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.point.MyPointsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.CheckInActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ShopLocationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.QueueActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.SettingActivity;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面跳转的工具类，根据页面ID打开对应页面
 */

public class Jump2Page {

    public static final String KEY = "key";
    public static final String VALUE = "value";

    /**
     * Page ID to target activity. The map is private and filled only here, so it is fixed after
     * class load. Several IDs share one class (OrderActivity, OrderDetailActivity,
     * FoodOrderActivity, OrderCarActivity); startActivity puts an isWaimai extra only for "5-3-1",
     * "5-2-4-1" and "5-3-3-1".
     */
    private static Map<String, Class<?>> jump = new HashMap<String, Class<?>>();
    static {
        // 主页--扫一扫
        jump.put("3-1-1", CaptureActivity.class);
        // 主页--预约--去ONLLYME预约
        jump.put("3-1-2", AppointmentActivity.class);
        // 商超--点餐
        jump.put("5-2-1", OrderActivity.class);
        // 商超-- 买单--买单--》支付--支付成功--订单详情
        jump.put("5-2-4-1", OrderDetailActivity.class);
        // 外卖--点餐--更多--》选择地址
        jump.put("5-3-1", OrderActivity.class);
        jump.put("5-3-0", LocationActivity.class);
        // 外卖--购物--更多--》选择地址--确认订单--》支付--》订单详情
        jump.put("5-3-3-1", OrderDetailActivity.class);
        // 发现--话题内容2资讯内容3评价及点赞4评价二级回复--评论详情
        jump.put("6-1-4", CommentsDetailActivity.class);
        // 发现--话题--发布评论
        jump.put("6-1-3-2", FoundDetailActivity.class);
        // 我的--登录点头像--个人信息
        jump.put("7-1-2-1", PersonalDetailActivity.class);
        // 我的--消息
        jump.put("7-2-1", NotificationActivity.class);
        // 我的--堂食订单
        jump.put("7-3-1", FoodOrderActivity.class);
        // 我的--堂食订单--订单详情
        jump.put("7-3-2", FoodOrderDetailActivity.class);
        // 我的--购物单订单--购物车
        jump.put("7-4-1", OrderCarActivity.class);
        // 购物单订单--购物车--》买单--》支付
        jump.put("7-4-2", PayBillActivity.class);
        // 我的--外卖订单
        jump.put("7-5-1", FoodOrderActivity.class);
        // 我的--外卖订单--订单详情
        jump.put("7-5-2-1", TakeOutOrderDetailActivity.class);
        // 我的--购物车
        jump.put("7-6-1", OrderCarActivity.class);
        // 购物单订单--购物车--》买单--》确认支付
        jump.put("7-6-2", ConfirmOrderActivity.class);
        // 我的--外卖购物--我的购物车--结算--确认支付==
        jump.put("7-6-3", PayAlertActivity.class);
        // 我的--PLAC 积分
        jump.put("7-7-1", MyPointsActivity.class);
        // 我的--积分兑换--我的兑换
        jump.put("7-8-1", MyExchangeActivity.class);
        // 我的--我的话题详情
        jump.put("7-9-1-1", TopicActivity.class);
        // 我的--外卖地址
        jump.put("7-10-1", MyAddressActivity.class);
        // 选择外卖地址--地址详情
        jump.put("7-10-2", MsgDetailActivity.class);
        // 我的--附近门店
        jump.put("7-11-1", ShopLocationActivity.class);
        // 我的--设置
        jump.put("7-12-1", SettingActivity.class);
        // 我的--demo--(my预约)
        jump.put("7-13-1", MyAppointmentActivity.class);
        // 我的--我的排队
        jump.put("7-14-1", MyQueueActivity.class);
        // 我的--到店签到--到店签到--取票
        jump.put("7-15-1-1", CheckInActivity.class);
        // 排队--取票
        jump.put("8-1-1-1", QueueActivity.class);
        // 红包领取的点击
        jump.put("9-1", RedEnvelopeActivity.class);
    }

    /**
     * Returns null for any ID missing from the table. Both startActivity overloads treat null as
     * "open nothing".
     */
    public static Class<?> getJumpClass(String pageId) {
        return jump.get(pageId);
    }

    /**
     * Builds a fresh intent, so the only possible extra is isWaimai for "5-3-1". For example,
     * "5-3-1" opens OrderActivity with isWaimai=true, while "5-2-1" opens the same class with no
     * extra.
     */
    public static void startActivity(String tag, FragmentActivity activity, boolean
            needResult, int requestCode) {
        Class<?> activityJumpCls = Jump2Page.getJumpClass(tag);
        if (activityJumpCls != null) {
            // The scan check comes first, so needResult and requestCode are ignored for the
            // scanner. This overload passes 3 to initiateScan; the intent overload uses the
            // no-argument form.
            if (activityJumpCls == CaptureActivity.class) {
                ActivityIntegrator integrator = new ActivityIntegrator(activity);
                integrator.initiateScan(3);
            } else if (needResult) {
                activity.startActivityForResult(new Intent(activity, activityJumpCls),
                        requestCode);
            } else if (tag.equals("5-3-1")) {
                activity.startActivity(new Intent(activity, activityJumpCls).putExtra
                        ("isWaimai", true));
            } else {
                activity.startActivity(new Intent(activity, activityJumpCls));
            }
        }
    }

    /**
     * The caller's intent keeps its extras. For example, ProfileFragment's isWaimai=true reaches
     * the target for any tag except the two overridden below.
     */
    public static void startActivity(String tag, FragmentActivity activity, Intent intent,
                                    boolean needResult, int requestCode) {
        Class<?> activityJumpCls = Jump2Page.getJumpClass(tag);
        if (activityJumpCls != null) {
            // "5-2-4-1" and "5-3-3-1" both map to OrderDetailActivity, and only this flag tells
            // them apart: false for the first, true for the second. Either value replaces whatever
            // the caller put.
            if (tag.equals("5-2-4-1")) {
                intent.putExtra("isWaimai", false);
            } else if (tag.equals("5-3-3-1")) {
                intent.putExtra("isWaimai", true);
            }
            // On the scan path the prepared intent and its extras are not used.
            if (activityJumpCls == CaptureActivity.class) {
                ActivityIntegrator integrator = new ActivityIntegrator(activity);
                integrator.initiateScan();
            } else {
                // setClass points the intent at the mapped activity and replaces any component the
                // caller set.
                intent.setClass(activity, activityJumpCls);
                if (needResult) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            }
        }
    }
}
