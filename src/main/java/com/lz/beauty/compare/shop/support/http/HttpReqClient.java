/*
 * Static helpers send HTTP requests through a shared loopj client. Every request gets a
 * counter_customer_id when an account is stored, and always a device_token. When there is no
 * network, the request is skipped, a toast is shown, and the response handler is never called.
 * Both clients share one configuration: 20-second timeouts and up to three retries.
 */
package com.lz.beauty.compare.shop.support.http;

import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class HttpReqClient {
    /**
     * Shared by every caller for the life of the process and configured once in the static block
     * below.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();

    static {
        client.setTimeout(20000);
        client.setConnectTimeout(20000);
        client.setResponseTimeout(20000);
        client.setMaxRetriesAndTimeout(3, 20000);
        syncClient.setTimeout(20000);
        syncClient.setConnectTimeout(20000);
        syncClient.setResponseTimeout(20000);
        syncClient.setMaxRetriesAndTimeout(3, 20000);
    }

    /**
     * A null params is replaced with an empty RequestParams so the identifiers can still be added;
     * a non-null params is modified in place, so the caller's object gains these keys.
     */
    public static void post(String urlString, RequestParams params, JsonHttpResponseHandler res) {
        if (params != null) {
            // Logs only the caller's params, before the identifiers are added.
            System.out.println("Params ========>> " + params.toString());
        } else {
            params = new RequestParams();
        }
        if (PrefController.getAccount() != null) {
            params.put("counter_customer_id", PrefController.getAccount().getCustomer_id());
        }
        params.put("device_token", Utils.getUniqueIdentification());
        // When offline, res is never invoked, so callers relying on a callback to hide progress
        // get none.
        if (Utils.isNetworkConnected())
            getClient().post(urlString, params, res);
        else{
            Toast.makeText(BeautyApplication.getBeautyContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    public static void get(String urlString, JsonHttpResponseHandler res) {
        if (Utils.isNetworkConnected()) {
            // Always appends "?", so urlString must carry no query of its own. For example,
            // "/api/list" becomes "/api/list?counter_customer_id=42&device_token=abc". Values are
            // appended as they are, without encoding.
            urlString += "?";
            if (PrefController.getAccount() != null)
                urlString += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
            urlString += "device_token=" + Utils.getUniqueIdentification();
            getClient().get(urlString, res);
        }else{
            Toast.makeText(BeautyApplication.getBeautyContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    // Threads without a Looper cannot receive async callbacks, so they use the blocking client
    private static AsyncHttpClient getClient() {
        // On a thread with no Looper, post and get block until the response has been handled; on a
        // Looper thread they return at once.
        if (Looper.myLooper() == null) {
            return syncClient;
        }
        return client;
    }
    
}
