/*
 * Sends form-encoded POSTs to the test server the way the app's screens do and hands each reply
 * back as a JSONObject. On top of that it builds the order fixtures: the nearby area stored in
 * preferences, a saved address, a checked-out and submitted takeaway order, and an order's
 * details. The rest drives Robolectric. It reads rows and texts, builds the activity an Intent
 * names, and polls a screen's Order field until the SKU reply lands. It also walks one WeChat pay
 * round trip. Every member is static, so the only shared state is what the server and
 * PrefController keep.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the order screens' tests: the stand-in server called as the app calls it (the nearby
 * communities, addresses, the cart's checkout, submitting), and the rows of a list as it shows them.
 */
final class OrderRun {

    /**
     * Base every api path is appended to, so paths are given without a leading slash.
     */
    static final String API = "http://www.shop.example/10013/api/1.4/";

    private OrderRun() {
    }

    static JSONObject post(String api, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(API + api).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // The body must be written before getInputStream, which is what sends the request and
        // waits for the reply.
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        // A top-level array reply is wrapped under the key addObj so JSONObject can parse it, e.g.
        // [{…},{…}] becomes {"addObj":[{…},{…}]}; this is the list nearArea reads through
        // getAddObj.
        return new JSONObject(reply.startsWith("[") ? "{\"addObj\":" + reply + "}" : reply);
    }

    /** The communities near the test fix, stored with the nearest (东单小区, shop 1) as default, as ChooseAddressActivity stores them. */
    static AreaModel nearArea() throws Exception {
        // The reply goes JSONObject to string to Gson, so AreaModel's field names must match the
        // reply's keys.
        AreaModel area = new Gson().fromJson(post("communities/near",
                "longitude=" + AppRunner.LNG + "&latitude=" + AppRunner.LAT).toString(), AreaModel.class);
        // Index 0 is taken as default; an empty community list throws here.
        area.setDefault(area.getAddObj().get(0));
        // Stored so screens that read the saved area find this one.
        PrefController.storageArea(area);
        return area;
    }

    /** A delivery address saved as MsgDetailActivity saves it (made the default); its id. */
    static String address(String customerId, String name, String communityId) throws Exception {
        // Values go in as given, as UTF-8 bytes with no URL encoding; the name also forms the
        // address text, e.g. name X gives X家1号.
        return post("customers/addresses/save", "customer_id=" + customerId + "&contact_name=" + name
                + "&phone=13800138000&address=" + name + "家1号&is_default=true&community_id=" + communityId)
                .getString("address_id");
    }

    /** A takeaway order at shop 1, checked out as the cart's checkout sends it; its id. */
    static String checkout(String customerId, String skuIds, String quantities) throws Exception {
        // skuIds and quantities are comma lists paired by position, e.g. "2001,10001" with "2,1";
        // order_id is sent empty and the reply's order_id is returned.
        return post("customers/takeaway-orders/checkout", "customer_id=" + customerId
                + "&order_id=&shop_id=1&product_sku_ids=" + skuIds + "&quantity=" + quantities).getString("order_id");
    }

    /** Submits an order as ConfirmOrderActivity does after its pay step; the new status. */
    static String submit(String customerId, String orderId, String addressId, int pay, String transaction)
            throws Exception {
        return post("customers/takeaway-orders/submit", "customer_id=" + customerId + "&order_id=" + orderId
                + "&transaction_id=" + transaction + "&payment_method_id=" + pay + "&address_id=" + addressId
                + "&comment=").getString("status");
    }

    static JSONObject details(String kind, String customerId, String orderId) throws Exception {
        // Only the kind "meal" takes the meals path; any other kind reads takeaway details.
        return post(kind.equals("meal") ? "meals/details" : "customers/takeaway-orders/details",
                "customer_id=" + customerId + "&order_id=" + orderId);
    }

    /** The row the list shows at the position (headers counted), made by its adapter. */
    static View row(ListView list, int position) {
        // With a null convertView the adapter builds a fresh row on each call, so item rows are
        // not the ones attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The screen the given one started last, not yet taken, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name an explicit component; its class is loaded by name, and setup runs
        // create, start, resume and visible.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Waits until the spec dialog's screen will order the given SKU, as the skus/query reply sets it
     * (a person sees that reply's price before tapping).
     */
    static void awaitSku(Activity screen, String skuId) {
        assertTrue("the dialog's SKU reply", AppRunner.runUntil(() -> {
            // Only the screen class's own declared fields are scanned, not its superclasses', and
            // the first field typed Order decides.
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == OrderListModel.Order.class) {
                    field.setAccessible(true);
                    return skuId.equals(((OrderListModel.Order) field.get(screen)).product_sku_id);
                }
            }
            // With no such field the poll never succeeds, and the assertion fails after 10 s.
            return false;
        }, 10000));
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** WeChat's pay screen opens, answers as the stand-in decides, and the paying screen comes back. */
    static void payInWechat(ActivityController<? extends Activity> controller) {
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] pay = new Intent[1];
        assertTrue(AppRunner.runUntil(() -> (pay[0] = next(controller.get())) != null, 10000));
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // Pausing the payer, running WeChat's entry screen through setup, then resuming mirrors
        // leaving the app and coming back, so the payer's resume work sees the answer.
        controller.pause();
        Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup();
        controller.resume();
    }
}
