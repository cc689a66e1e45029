/*
 * Receives callbacks from the push SDK's PushMessageReceiver and turns them into app state and
 * navigation. Every callback logs a summary line, and most also append it with a timestamp to
 * PushUtils.logStringCache through updateContent. A successful bind stores the channel id in
 * BeautyApplication. Notification arrivals and clicks keep a per-type counter in the notification
 * preferences, keyed by notice_type_id, and a click then goes through notifyClick, which starts
 * MainActivity when no activity is current and, through the shared handler, either shows a dialog
 * for type 4 or opens the notification list. The handler and BeautyApplication.getCurActivity are
 * the state that all routing paths share.
 */
package com.lz.beauty.compare.shop.support.receiver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationListActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.utils.LogUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.push.PushUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

    /** TAG to Log */
    private final String TAG = MyPushMessageReceiver.class.getSimpleName();

    private LogUtil myLog = new LogUtil(TAG);

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The summary is built and logged whether or not the bind succeeded, and the same text
        // goes on to updateContent.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        myLog.i(responseString);

        // Only errorCode 0 counts as success; on failure the channel id held by BeautyApplication
        // is left as it was.
        if (errorCode == 0) {
            BeautyApplication.setPushChannelId(channelId);
            myLog.i("绑定成功");
        }

        updateContent(context, responseString);
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        myLog.i(messageString);

        // 自定义内容获取方式
        if (!TextUtils.isEmpty(customContentString)) {
            // The custom content is parsed only when it is non-empty; malformed JSON is printed
            // and dropped, and the message line is still appended to the log cache afterwards.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("message_type")) {
                    customJson.getString("message_type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateContent(context, messageString);
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        myLog.i(notifyString);
        // Without custom content or a notice_type_id key, the click is only logged: no counter
        // reset, no navigation, and unlike most callbacks nothing is appended to the log cache.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("notice_type_id")) {
                    String messageType = customJson.getString("notice_type_id");
                    // Setting this type's counter to 0 before routing pairs with
                    // onNotificationArrived, which raises it by one per arrival; commit writes
                    // synchronously, so the value is stored before navigation begins.
                    PrefController.sharedPref("notification").edit().putInt(
                            messageType, 0).commit();
                    // The raw notice_type_id string goes to notifyClick, which compares it with
                    // "4" and parses it as an int for other types, and the notification
                    // description becomes the dialog text.
                    notifyClick(context, messageType, description);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arrivals are only counted: no navigation and nothing appended to the log cache, and when
     * custom content, a notice_type_id key or valid JSON is missing, nothing is stored.
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        myLog.i(notifyString);
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("notice_type_id")) {
                    String messageType = customJson.getString("notice_type_id");
                    // Reads the stored count under this type key and writes it back one higher, so
                    // each arrival of the same notice_type_id raises it by one until a click sets
                    // it to 0.
                    int num = PrefController.loadIntParam("notification", messageType);
                    PrefController.sharedPref("notification").edit().putInt(messageType, num + 1).commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // The tag callbacks only log: the tag lists appear in the text through their toString, and
        // errorCode is reported but never acted on.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        myLog.i(responseString);
        updateContent(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        myLog.i(responseString);
        updateContent(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        // Unlike the other tag callbacks, this line leaves out requestId.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        myLog.i(responseString);
        updateContent(context, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        myLog.i(responseString);

        // Unbinding changes no state: success only adds a log line, and the channel id saved by
        // onBind stays in BeautyApplication.
        if (errorCode == 0) {
            myLog.i("解绑成功");
        }
        updateContent(context, responseString);
    }

    /**
     * Created when the receiver is constructed, so its runnables run on the looper of that thread,
     * and that thread must have a Looper or this initializer throws; both the delayed list opening
     * and the dialog go through it.
     */
    private Handler handler = new Handler();

    /**
     * Both branches first call startToMain, which launches MainActivity only when no activity is
     * current. Type "4" then shows the queue dialog through CreateDialog; any other type opens or
     * refreshes NotificationListActivity after a 300 ms delay, which in the usual case lets a
     * MainActivity just launched become current first. Example: type "12" opens the list with
     * notice_type_id 12.
     */
    private void notifyClick(final Context context, final String messageType, final String des) {

        myLog.i("updateContent");
        if (messageType.equals("4")) {
            startToMain(context);
            CreateDialog(des);
        } else {
            startToMain(context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A non-numeric messageType makes Integer.parseInt throw; it is caught here
                    // and only printed.
                    try {
                        // A MainActivity not yet current (a slow cold start) is not waited for:
                        // the list starts from the application context, above it in its task.
                        // An open notification list is refreshed to the new type instead of a
                        // second one being started.
                        if (BeautyApplication.getCurActivity() == null) {
                            context.getApplicationContext().startActivity(new Intent(context.getApplicationContext(),
                                    NotificationListActivity.class).putExtra("notice_type_id", Integer.parseInt(messageType))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else if (!BeautyApplication
                                .getCurActivity()
                                .getClass()
                                .getName()
                                .equals(NotificationListActivity.class.getName())) {
                            // Here the current activity starts the list itself, so
                            // FLAG_ACTIVITY_NEW_TASK is not needed and the list joins that
                            // activity's task.
                            BeautyApplication
                                    .getCurActivity()
                                    .startActivity(
                                            new Intent(BeautyApplication
                                                    .getCurActivity(),
                                                    NotificationListActivity.class).putExtra(
                                                    "notice_type_id", Integer.parseInt(messageType)));
                        } else {
                            ((NotificationListActivity) BeautyApplication.getCurActivity()).RefreshType(Integer.parseInt(messageType));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Exception =====>> " + e.getMessage());
                    }

                }
            }, 300);
        }
    }

    /**
     * Returns true only when it launched MainActivity because BeautyApplication had no current
     * activity, and false when an activity was already current and nothing was started.
     */
    private boolean startToMain(Context context) {
        if (BeautyApplication.getCurActivity() == null) {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), MainActivity.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it the startActivity call below throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a two-button dialog with the notification text on whatever activity is current when
     * the posted runnable runs, not when it was posted. Its right button is relabelled with the
     * check string and opens MyQueueActivity unless that activity is already current, and the
     * dialog is dismissed in both cases.
     */
    private void CreateDialog(final String des) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("getCurActivity ==>> " + BeautyApplication.getCurActivity());
                if (BeautyApplication.getCurActivity() != null) {
                    final Dialog dialog = Utils.createTwoBtnDiolog(BeautyApplication.getCurActivity(), des);
                    Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
                    btnRight.setText(ResLoader.getString(R.string.check));
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getCurActivity is read again at click time, so both the check and
                            // the launch use the activity current then, which may not be the one
                            // the dialog opened on.
                            if (!(BeautyApplication.getCurActivity().getClass().getSimpleName().equals(MyQueueActivity.class.getSimpleName()))) {
                                BeautyApplication
                                        .getCurActivity()
                                        .startActivity(
                                                new Intent(BeautyApplication
                                                        .getCurActivity(),
                                                        MyQueueActivity.class));
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // 当前界面尚未就绪，重新投递等待
                    CreateDialog(des);
                }
            }
        });

    }

    /**
     * 用来测试时显示信息
     *
     * @param context
     * @param content
     */
    private void updateContent(Context context, String content) {
        myLog.i("updateContent");
        // Rebuilds the cache text: a newline goes in only when the cache already holds text, then
        // an HH-mm-ss stamp and the content are appended. Example: cache "A" and content "B" at
        // 09:30:05 give "A\n09-30-05: B", and an empty cache gives "09-30-05: B".
        String logText = "" + PushUtils.logStringCache;
        if (!logText.equals("")) {
            logText += "\n";
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss",
                Locale.getDefault());
        logText += sDateFormat.format(new Date()) + ": ";
        logText += content;

        // The whole text is written back to the static field, so every call grows the one log
        // string that all callbacks feed.
        PushUtils.logStringCache = logText;
    }


}
