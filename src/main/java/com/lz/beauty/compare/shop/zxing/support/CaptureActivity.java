/*
 * Shows a camera preview on a surface and decodes preview frames on worker threads until one
 * yields a barcode, then returns its text. The camera is opened in onResume (or in the permission
 * callback on API 23+) and released in onPause. The surface callbacks track whether a display
 * exists, and the preview starts only once both camera and surface are ready, whichever comes
 * second. The decoding and done flags are reset only through the main-thread handler; they keep at
 * most one frame in flight and allow a single result.
 */
package com.lz.beauty.compare.shop.zxing.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.torverio.baabd.R;

import java.io.IOException;

/**
 * 扫码界面：摄像头预览画面逐帧（NV21）交给 ZXing 识别二维码和条形码，识别出来就
 * setResult(RESULT_OK, extra "result" = 码的文字) 并关闭；返回键取消（RESULT_CANCELED）。
 * 由 ActivityIntegrator 以请求码 0xc0de 打开；extra EXTRA_CAMERA_ID 指定摄像头编号，没有这个摄像头时用默认的。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_CAMERA_ID = "camera_id";
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Created on the main thread, so the posts from decode threads run there.
     */
    private final Handler handler = new Handler();
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera starts the preview only while
     * it is set.
     */
    private boolean hasSurface;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * onResume runs again when the permission dialog closes, and this flag keeps that from raising
     * a second request.
     */
    private boolean permissionRequested;
    /** 正在识别一帧，这期间来的帧跳过 */
    private boolean decoding;
    /** 已经返回结果 */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgets_capture);
        SurfaceView svPreview = (SurfaceView) findViewById(R.id.svPreview);
        surfaceHolder = svPreview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission, opening waits for onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grant array, as on a cancelled request, counts as a denial and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有使用摄像头的权限，无法扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super, and onResume reopens it.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // This guard makes repeated calls from onResume and the permission callback harmless, and
        // it stops a reopen after a result was returned.
        if (camera != null || done) {
            return;
        }
        // -1, or an id outside 0..getNumberOfCameras()-1, falls back to Camera.open(); e.g. id 3
        // on a two-camera device opens the default camera.
        int cameraId = getIntent().getIntExtra(EXTRA_CAMERA_ID, -1);
        try {
            if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // This rotates only the on-screen preview; frames still arrive in landscape, which is why
        // decode tries a rotated copy in portrait.
        if (isPortrait()) {
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame is delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧在后台线程识别，识别完回到主线程；识别出来就返回结果
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive during a decode, after a result, or without a buffer are dropped, not
        // queued.
        if (decoding || done || data == null) {
            return;
        }
        decoding = true;
        // Size and orientation are copied now, so the worker thread reads no fields that the main
        // thread may change.
        final int width = previewWidth;
        final int height = previewHeight;
        final boolean portrait = isPortrait();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height, portrait);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        // done and isFinishing() prevent a second result, or one that arrives
                        // after the screen has closed.
                        if (text != null && !done && !isFinishing()) {
                            done = true;
                            closeCamera();
                            setResult(RESULT_OK, new Intent().putExtra("result", text));
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 识别一帧 NV21 画面（只用前 width*height 字节的亮度）。竖屏时条形码在横向的画面里是竖着的，认不出就转 90 度再试。
     */
    private static String decode(byte[] data, int width, int height, boolean portrait) {
        // NV21 stores width*height luminance bytes first, so any shorter buffer is rejected.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        String text = decodeLuminance(data, width, height);
        if (text == null && portrait) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // This is a clockwise turn into a height-wide image; e.g. with width 4 and
                    // height 2, pixel x=1,y=0 goes to index 1*2+2-1-0 = 3.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height are swapped for the rotated buffer.
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private static String decodeLuminance(byte[] luminance, int width, int height) {
        // The crop covers the whole frame from (0,0), and false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width,
                height, false);
        try {
            // A fresh reader is made per call, so decode threads share no reader. Any
            // ReaderException counts as no code in this frame.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
