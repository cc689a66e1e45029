/*
 * Rebuilds the saved Weibo access token from app-private preferences, so callers can check whether
 * a session is still valid.
 */
package com.lz.beauty.compare.shop.support.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权信息的本地存储：the Weibo access token kept in the "weibo_token" preferences (keys
 * access_token, and expires_time in milliseconds since the epoch).
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * 读取保存的 token；nothing stored gives a token whose isSessionValid() is false.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // Without a context there is nothing to read, so an empty token with expiry 0 is returned
        // instead of null.
        if (context == null) {
            return new Oauth2AccessToken(null, 0);
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Missing keys fall back to a null token and expiry 0, the same result as the null-context
        // case.
        return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, null), pref.getLong(KEY_EXPIRES_TIME, 0));
    }
}
