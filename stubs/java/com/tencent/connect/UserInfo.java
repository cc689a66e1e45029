// Stand-in for the QQ SDK's UserInfo: the profile of the signed-in QQ user. getUserInfo answers
// (on the main thread) a JSON object with ret 0, nickname, gender and the avatar URL
// figureurl_qq_2, made from the token's openid; with no valid session it answers onError.
// Written from the app's caller (LoginActivity).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /** Where the stand-in's avatar points (a host of the stand-in server). */
    public static final String AVATAR_URL = "http://mtest.image-host.example/app_images/avatar/qq.png";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(-1, "session invalid", null));
                    return;
                }
                try {
                    String openId = token.getOpenId();
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    // Nickname and gender are made up here (the last four characters of the
                    // openid, always 男), while the QQ SDK returns the user's real profile with
                    // more fields such as figureurl_qq_1.
                    json.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                    json.put("gender", "男");
                    json.put("figureurl_qq_2", AVATAR_URL);
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
