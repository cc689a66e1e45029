// Stand-in for the QQ SDK's Tencent entry class (QQ sign-in and QQ/Qzone share). There is no QQ
// app or server: login answers (on the main thread) a JSON object {ret, openid, access_token,
// expires_in} with an openid made once for this installation (kept in the stand-in's own
// preferences), a fresh access token and an expiry of 90 days, and starts that session.
// isSessionValid follows the expiry given to setAccessToken (seconds from then). Shares answer
// onComplete. handleResultData passes on a result put in an intent under RESULT_EXTRA (JSON
// text, to onComplete) or ERROR_EXTRA (to onError), otherwise onCancel. Written from the app's
// callers (BeautyApplication, LoginActivity and the share screens).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String RESULT_EXTRA = "qq_stand_in_result";
    public static final String ERROR_EXTRA = "qq_stand_in_error";

    /** Lifetime in seconds of a token made by login (90 days). */
    private static final String LOGIN_EXPIRES_IN = "7776000";
    private static final String PREFS = "qq_stand_in";

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

    private final Context context;
    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken();
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent instance = instances.get(appId);
        if (instance == null) {
            instance = new Tencent(appId, context);
            instances.put(appId, instance);
        }
        return instance;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * scope and activity are ignored: no QQ or web sign-in screen is shown, so a login here is
     * never cancelled or refused.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String openId = deviceOpenId();
        final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.setOpenId(openId);
        token.setAccessToken(accessToken, LOGIN_EXPIRES_IN);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", openId);
                    json.put("access_token", accessToken);
                    json.put("expires_in", LOGIN_EXPIRES_IN);
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    /**
     * params and activity are ignored; the SDK reads the share's content from params, but here
     * every share completes without being shown.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data != null && data.getStringExtra(RESULT_EXTRA) != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(RESULT_EXTRA)));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), data.getStringExtra(RESULT_EXTRA)));
            }
        } else if (data != null && data.getStringExtra(ERROR_EXTRA) != null) {
            listener.onError(new UiError(-1, data.getStringExtra(ERROR_EXTRA), null));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private void answerShare(final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    /** The openid of this installation's QQ user: 32 hex digits, made on first use and kept. */
    private String deviceOpenId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        return openId;
    }
}
