/*
 * Gathers shared helpers: the four cache managers in static fields, JSON conversion of HTTP
 * replies, image options, unit conversion, a persisted device id, network state, MD5, folder
 * sizing and deletion, and dialog factories. The static managers stay null until
 * initializeDBManager runs, so readers such as HomeOneFragment depend on that call happening
 * first. Most dialogs come from createDialog plus dismissOnClick, which makes the listed views
 * close the dialog. A caller that replaces one of those listeners takes over the closing as well.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.home.HomeRightMenuAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.home.HomeRightMenuModel;
import com.lz.beauty.compare.shop.support.utils.db.FilterDBManager;
import com.lz.beauty.compare.shop.support.utils.db.GlobalDBManager;
import com.lz.beauty.compare.shop.support.utils.db.HomeDBManager;
import com.lz.beauty.compare.shop.support.utils.db.OrderDBManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 公共工具：JSON、图片选项、尺寸换算、设备标识、网络、MD5、缓存目录大小，以及各种对话框。
 * 对话框里的按钮默认点击即关闭，调用方可以 findViewById 后换成自己的监听。
 */
public class Utils {

    /** 商家全局配置缓存 */
    public static GlobalDBManager globalDBManager;
    /** 首页数据缓存 */
    public static HomeDBManager homeDBManager;
    /** 外卖筛选条件缓存 */
    public static FilterDBManager filterDBManager;
    /** 外卖商品列表缓存 */
    public static OrderDBManager orderDBManager;

    /**
     * Memory copy of the device id; once it is set, later calls skip the preferences read.
     */
    private static String uniqueId;

    /**
     * 创建四个接口数据缓存（Application 启动时调用一次）
     */
    public static void initializeDBManager(Context context) {
        // Calling this again replaces all four managers with new ones.
        globalDBManager = new GlobalDBManager(context);
        homeDBManager = new HomeDBManager(context);
        filterDBManager = new FilterDBManager(context);
        orderDBManager = new OrderDBManager(context);
    }

    /**
     * 把接口返回的文本转成 JSONObject，为 null 或不是 JSON 对象时返回 null
     */
    public static <T> JSONObject toJson(T obj) {
        if (obj == null) {
            return null;
        }
        // A JSONObject is returned as is; anything else is parsed from its toString. For example,
        // the String {"a":1} gives an object, while "[1]" or "ok" give null.
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        try {
            return new JSONObject(obj.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 图片加载选项：加载中、地址为空和加载失败时都显示 placeholder，图片缓存在内存和磁盘
     */
    public static DisplayImageOptions getImageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showStubImage(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    private static DisplayMetrics getDisplayMetrics() {
        return BeautyApplication.getBeautyContext().getResources().getDisplayMetrics();
    }

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static int px2dip(float pxValue) {
        // The same rounding in reverse: 25px at density 2 is 12.5, plus 0.5 gives 13.
        return (int) (pxValue / getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕尺寸：[0] 宽（px），[1] 高（px）
     */
    public static float[] getDensity(Context context) {
        // Unlike dip2px, this reads metrics from the given context; the values are whole pixels
        // widened to float.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new float[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * 设备标识（device_token）：第一次生成后存在 SharedPreferences 里，以后每次启动都相同。
     * 由 ANDROID_ID（取不到时用随机 UUID）做 MD5 得到。
     */
    public static synchronized String getUniqueIdentification() {
        // Being synchronized, the first generation and save happen only once, even if several
        // threads call at the same time.
        if (uniqueId != null) {
            return uniqueId;
        }
        Context context = BeautyApplication.getBeautyContext();
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("device_token", null);
        // isEmpty also treats a stored "null" text as missing, so such a value is replaced with a
        // new id.
        if (StringUtils.isEmpty(id)) {
            String seed = null;
            try {
                seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 9774d56d682e549c is the id many old devices share
            if (StringUtils.isEmpty(seed) || "9774d56d682e549c".equals(seed)) {
                // A random seed gives a different id on each generation. Once saved, that id is
                // returned until the app's preferences are cleared.
                seed = UUID.randomUUID().toString();
            }
            // Hashing gives a fixed 32-character form, whatever the length of the seed.
            id = MD5(seed);
            // commit writes synchronously, so the id is stored before this method returns.
            sp.edit().putString("device_token", id).commit();
        }
        uniqueId = id;
        return uniqueId;
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BeautyApplication.getBeautyContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service and no active network both count as offline, and so does a network that is
        // still connecting.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * MD5，32 位小写十六进制
     */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // null is hashed as the empty string rather than failing, and the text is encoded as
            // UTF-8 first.
            byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0..255, so toHexString gives at most two
                // digits: byte -1 gives ff, not ffffffff.
                int v = b & 0xff;
                // Values below 16 get a leading zero, e.g. 10 gives 0a. This keeps every byte at
                // two characters and the whole result at 32.
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or encoding lookup are rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 文件或文件夹（含子目录）的大小，格式如 "0B"、"12.50KB"、"3.20MB"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = 0;
        if (filePath != null) {
            size = getFileSize(new File(filePath));
        }
        return formatFileSize(size);
    }

    private static long getFileSize(File file) {
        // A missing path counts as 0 bytes, so a deleted cache folder shows "0B".
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, for example for an unreadable folder; its
        // contents then count as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The thresholds pick the unit. For example, 1023 gives "1023B", 12800 is 12800/1024 =
        // 12.5 and shows as "12.50KB", and 5242880 gives "5.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 删除文件；是文件夹时连同其中的内容一起删除
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete does not remove a folder that still has
        // contents.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // The result of delete is not checked, so a file that remains is not reported to the
        // caller.
        file.delete();
    }

    // ---------------------------------------------------------------- 对话框

    /**
     * 无标题、透明背景的对话框。center 为 true 时居中、宽为屏宽的 85%；否则贴底、满宽。
     */
    private static Dialog createDialog(Context context, int layoutRes, boolean center) {
        // requestWindowFeature must come before setContentView; once content is set, the window
        // decor can no longer be changed.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // instead of the default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            if (center) {
                // For example, a screen 1080px wide gives a dialog 918px wide.
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                lp.gravity = Gravity.CENTER;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Changes made to the attributes take effect once they are written back through
            // setAttributes.
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * 给对话框里的这些 view 设上"点击关闭"
     */
    private static void dismissOnClick(final Dialog dialog, int... ids) {
        // One listener is shared by all the given ids. Ids not present in the layout are skipped
        // rather than failing.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        for (int id : ids) {
            View v = dialog.findViewById(id);
            if (v != null) {
                v.setOnClickListener(dismiss);
            }
        }
    }

    private static void setMessage(Dialog dialog, String msg) {
        ((TextView) dialog.findViewById(R.id.tvDialogMsg)).setText(msg);
    }

    /**
     * 两个按钮的提示框：btnLeft "取消"，btnRight "确定"，都默认关闭对话框
     */
    public static Dialog createTwoBtnDiolog(Context context, String msg) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_two_btn, true);
        setMessage(dialog, msg);
        dismissOnClick(dialog, R.id.btnLeft, R.id.btnRight);
        return dialog;
    }

    /**
     * 两个按钮的提示框，按钮文字为 null 时用默认的"取消"/"确定"
     */
    public static Dialog createTwoBtnDiolog(Context context, String msg, String leftText, String rightText) {
        // The default dialog is built first, so both buttons already close it before their texts
        // are changed.
        Dialog dialog = createTwoBtnDiolog(context, msg);
        if (leftText != null) {
            ((Button) dialog.findViewById(R.id.btnLeft)).setText(leftText);
        }
        if (rightText != null) {
            ((Button) dialog.findViewById(R.id.btnRight)).setText(rightText);
        }
        return dialog;
    }

    /**
     * 一个按钮（btnOk "确定"，默认关闭）的提示框
     */
    public static Dialog createOneBtnDiolog(Context context, String msg) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_one_btn, true);
        setMessage(dialog, msg);
        dismissOnClick(dialog, R.id.btnOk);
        return dialog;
    }

    /**
     * 首页右上角的菜单（列表由 HomeRightMenuAdapter 显示，点一项即关闭），显示在右上角
     */
    public static Dialog createMenuDialog(Context context, List<HomeRightMenuModel.HomeMenu> list) {
        // Built by hand instead of through createDialog, because it is anchored top right with its
        // own size and offsets.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.utils_dialog_menu);
        dialog.setCanceledOnTouchOutside(true);
        ListView lvMenu = (ListView) dialog.findViewById(R.id.lvUtilsMenu);
        lvMenu.setAdapter(new HomeRightMenuAdapter(dialog, context, list));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            // 160dp wide, 4dp from the right and 48dp from the top. At density 2 that is 320px
            // wide, with offsets of 8px and 96px.
            lp.width = dip2px(160);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = dip2px(4);
            lp.y = dip2px(48);
            // dimAmount 0.2 darkens the screen behind the menu only lightly.
            lp.dimAmount = 0.2f;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * 商家休息的提示：显示 closeNotice，btnIKnow "我知道了" 默认关闭
     */
    public static Dialog createShopCloseDialog(Context context, String closeNotice) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_shop_close, true);
        // An empty or "null" notice keeps the message text that the layout already has.
        if (!StringUtils.isEmpty(closeNotice)) {
            setMessage(dialog, closeNotice);
        }
        dismissOnClick(dialog, R.id.btnIKnow);
        return dialog;
    }

    /**
     * 提示绑定手机的红包对话框：btnBind "立即绑定"、btnLater "以后再说"，都默认关闭
     */
    public static Dialog createRedEnvelopeDialog(Context context) {
        // Both buttons only close the dialog; a caller that wants btnBind to open a screen sets
        // its own listener on it.
        Dialog dialog = createDialog(context, R.layout.utils_dialog_red_envelope, true);
        dismissOnClick(dialog, R.id.btnBind, R.id.btnLater);
        return dialog;
    }

    /**
     * 分享面板（贴底）：llQQQ、llQZone、llWeChat、llWeChatMoments、llWeibo 和取消，都默认关闭
     */
    public static Dialog createShareDialog(Context context) {
        // A bottom panel at full width. The five share targets and cancel all close it, so a
        // caller replacing one of these listeners must dismiss the dialog itself.
        Dialog dialog = createDialog(context, R.layout.utils_dialog_share, false);
        dismissOnClick(dialog, R.id.llQQQ, R.id.llQZone, R.id.llWeChat, R.id.llWeChatMoments, R.id.llWeibo,
                R.id.btnShareCancel);
        return dialog;
    }

    /**
     * 选择图片（贴底）：btnSel 从相册选，btnGetPhoto 拍照，btnPicCancel 取消，都默认关闭
     */
    public static Dialog createChoosePicDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_choose_pic, false);
        dismissOnClick(dialog, R.id.btnSel, R.id.btnGetPhoto, R.id.btnPicCancel);
        return dialog;
    }

    /**
     * 单列滚轮选择（贴底）：滚轮 wvvWheel，tvConfrim "确定" 与 tvChooseCancel "取消" 默认关闭
     */
    public static Dialog createChooseDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_choose, false);
        dismissOnClick(dialog, R.id.tvConfrim, R.id.tvChooseCancel);
        return dialog;
    }

    /**
     * 双列滚轮选择（贴底）：滚轮 wvvWheel_one、wvvWheel_two，tvConfrim 与 tvChooseCancel 默认关闭
     */
    public static Dialog createDoubleChooseDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_double_choose, false);
        dismissOnClick(dialog, R.id.tvConfrim, R.id.tvChooseCancel);
        return dialog;
    }

    /**
     * 选规格与数量加入购物车（全屏，面板贴底）：vBackground 为面板上方的遮罩，ivPic、ivClose、tvAmount、
     * tvMinus、tvNum、tvPlus、vLine、svChoose（内含 llChoose 放规格行）、btnAddOrderCar。
     * vBackground 和 ivClose 默认关闭。
     */
    public static Dialog createChooseOrderDialog(Context context) {
        // Built without createDialog so the window fills the screen and vBackground covers the
        // area above the panel. dimAmount 0 leaves that area undimmed. With no outside area, the
        // dialog closes only through vBackground, ivClose or the back key.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.utils_dialog_choose_order);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0f;
            window.setAttributes(lp);
        }
        dismissOnClick(dialog, R.id.vBackground, R.id.ivClose);
        return dialog;
    }

    /**
     * 选规格（贴底）：llSpecs 放规格，ivMinus、tvChooseNum、ivPlus 为数量，rlConfirm "确定" 默认关闭
     */
    public static Dialog createChooseSpecsDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.utils_dialog_choose_specs, false);
        // Only rlConfirm closes this panel; the quantity controls are left for the caller to wire.
        dismissOnClick(dialog, R.id.rlConfirm);
        return dialog;
    }

    /**
     * 呼叫服务员：可填写需求（etCallContent），btnRight "呼叫" 把桌号和内容发给服务器，btnLeft "取消" 关闭
     */
    public static Dialog createEditDiolog(final Context context, final String tableId) {
        final Dialog dialog = createDialog(context, R.layout.utils_dialog_edit, true);
        // The text is read at click time, so what is sent is whatever is typed when the call
        // button is pressed.
        final EditText etCallContent = (EditText) dialog.findViewById(R.id.etCallContent);
        dismissOnClick(dialog, R.id.btnLeft);
        // btnRight is not set to close the dialog. It stays open until the server confirms, so a
        // failed call can be sent again with the same text.
        dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("table_id", tableId);
                params.put("content", etCallContent.getText().toString());
                // The reply goes to this anonymous callback rather than to the calling screen, so
                // only this dialog reacts to it.
                HttpRequestClient.doPost(context, "http://www.shop.example/10013/api/1.4/meals/call-waiter", params,
                        new DataCallBack() {
                            @Override
                            public void onHttpStart() {
                            }

                            @Override
                            public <T> void processData(T obj, boolean success, int type) {
                                JSONObject json = toJson(obj);
                                // optBoolean yields false when the success field is missing, so
                                // such a reply and an unparsable one both show the failure toast.
                                if (json != null && json.optBoolean("success")) {
                                    Toast.makeText(context, "已通知服务员，请稍候", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(context, "呼叫失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFinish(int type) {
                            }

                            @Override
                            public void onFailed(int type) {
                            }
                        }, 0);
            }
        });
        return dialog;
    }
}
