/*
 * Starts the scan screen for a result from the given activity, optionally passing a camera id as
 * an intent extra. The result arrives in that activity's onActivityResult under REQUEST_CODE.
 */
package com.lz.beauty.compare.shop.support.utils.widget.scan;

import android.app.Activity;
import android.content.Intent;

import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

/**
 * 打开扫码界面（CaptureActivity）等结果：调用方在 onActivityResult 里收到请求码 REQUEST_CODE（0xc0de = 49374），
 * 扫到时 resultCode 为 RESULT_OK，扫出的文字在 String extra "result" 里；返回键取消时为 RESULT_CANCELED。
 */
public class ActivityIntegrator {

    public static final int REQUEST_CODE = 0xc0de;

    private final Activity activity;

    public ActivityIntegrator(Activity activity) {
        this.activity = activity;
    }

    /**
     * 用默认（后置）摄像头扫码
     */
    public void initiateScan() {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE);
    }

    /**
     * 用编号为 cameraId 的摄像头扫码；设备没有这个编号的摄像头时用默认摄像头
     */
    public void initiateScan(int cameraId) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // Only this overload sets EXTRA_CAMERA_ID; the other leaves the extra absent.
        intent.putExtra(CaptureActivity.EXTRA_CAMERA_ID, cameraId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
