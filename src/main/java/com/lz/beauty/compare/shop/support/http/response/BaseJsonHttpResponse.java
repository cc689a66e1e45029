/*
 * Turns each outcome of an asynchronous JSON request into a single call of
 * ResponseCallBack.resCallBack, tagged with the type given at construction, so one callback can
 * tell several requests apart. Object bodies pass through unchanged and array bodies are wrapped
 * under "addObj". Plain-text bodies and every failure pass null. When showProgress is set, onStart
 * shows the hosting BaseActivity's progress view and onFinish hides it.
 */
package com.lz.beauty.compare.shop.support.http.response;

import android.content.Context;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * HttpReqClient 的 JSON 返回处理：把返回的 JSONObject 交给 ResponseCallBack.resCallBack(type, json)，
 * 数组包成 {"addObj":[...]}，请求失败或返回的不是 JSON 时交 null。
 */
public class BaseJsonHttpResponse extends JsonHttpResponseHandler {

    private Context context;
    /**
     * This class never reads the value; it is only handed back to the callback.
     */
    private int type;
    private ResponseCallBack callBack;
    /**
     * 为 true 时请求期间显示 BaseActivity 标题栏上的进度条（首页加载用）
     */
    private boolean showProgress;

    public BaseJsonHttpResponse(Context context, int type, ResponseCallBack callBack, boolean showProgress) {
        super();
        this.context = context;
        this.type = type;
        this.callBack = callBack;
        this.showProgress = showProgress;
    }

    @Override
    public void onStart() {
        super.onStart();
        setProgressVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        setProgressVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        System.out.println("Response ===>> " + response);
        callBack(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        System.out.println("Response ===>> " + response);
        JSONObject json = new JSONObject();
        try {
            json.put("addObj", response);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        // json is null here only when put threw, so callers see the same null as for a failed
        // request.
        callBack(json);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // 返回的不是 JSON
        System.out.println("Response ===>> " + responseString);
        callBack(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        printError(statusCode, throwable);
        callBack(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        printError(statusCode, throwable);
        callBack(null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        printError(statusCode, throwable);
        callBack(null);
    }

    /**
     * With a null callback, every outcome does nothing beyond logging.
     */
    private void callBack(JSONObject json) {
        if (callBack != null) {
            callBack.resCallBack(type, json);
        }
    }

    private void printError(int statusCode, Throwable throwable) {
        System.out.println("Response failed ===>> " + statusCode);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * Any exception from the cast or the view is printed and not rethrown, so the request's
     * callbacks still run. This covers a context that is not a BaseActivity and a missing progress
     * view.
     */
    private void setProgressVisibility(int visibility) {
        if (!showProgress) {
            return;
        }
        try {
            ((BaseActivity) context).actionProgress.setVisibility(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
