// Stand-in for the Baidu push SDK's PushManager. There is no push server: startWork answers at
// once (on the main thread) with a bind broadcast to the app's own package
// (PushMessageReceiver.ACTION_BIND) carrying error code 0 and a channel id and user id made once
// for this installation and kept in the stand-in's own preferences. Without an api key the bind
// answers an error code and no ids. Pushes themselves are broadcasts of the other
// PushMessageReceiver actions, sent by a test or by a person (adb). Written from the app's callers
// (BeautyApplication.initPush, MyPushMessageReceiver).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PushManager {

    /** Error code of a bind without an api key. */
    public static final int ERROR_NO_API_KEY = 10001;

    private static final String PREFS = "push_stand_in";
    private static final Map<Integer, CustomPushNotificationBuilder> builders =
            new HashMap<Integer, CustomPushNotificationBuilder>();

    /**
     * loginType is ignored here, while the Baidu SDK reads it to know what kind of key apiKey
     * holds (such as PushConstants.LOGIN_TYPE_API_KEY).
     */
    public static void startWork(Context context, int loginType, final String apiKey) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PushMessageReceiver.ACTION_BIND);
                intent.setPackage(app.getPackageName());
                String requestId = UUID.randomUUID().toString().replace("-", "");
                intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, requestId);
                if (apiKey == null || apiKey.length() == 0) {
                    intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
                } else {
                    SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
                    intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
                    intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, storedId(prefs, "user_id"));
                    intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, storedId(prefs, "channel_id"));
                }
                app.sendBroadcast(intent);
            }
        });
    }

    /**
     * The builder is only stored and never read, so it styles no notification, unlike the Baidu
     * SDK, where it sets the look of pushed notifications that name this id.
     */
    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /** A numeric id of 19 digits, made on first use and kept for this installation. */
    private static String storedId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            sb.append(1 + random.nextInt(9));
            for (int i = 1; i < 19; i++) {
                sb.append(random.nextInt(10));
            }
            id = sb.toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
