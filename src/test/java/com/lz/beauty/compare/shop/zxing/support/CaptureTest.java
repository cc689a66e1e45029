/*
 * Exercises the scan tab end to end under Robolectric. MainActivity's tab 2 starts CaptureActivity
 * for a result. The test feeds the shadow camera NV21 preview frames built by frame, then hands
 * CaptureActivity's result back to MainActivity, which opens SearchActivity for a code. The second
 * test passes results straight to receiveResult to cover a numeric result that yields no code, a
 * text that is not a code, and a refused camera permission. The app field is set after freshStart
 * and serves for permissions and intents.
 */
package com.lz.beauty.compare.shop.zxing.support;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning from the scan tab ("3-1-1"): a product's EAN-13 label in a camera frame, and what its code opens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Application app;

    @Before
    public void setUp() {
        AppRunner.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void scanTabDecodesBarcodeFrameAndSearchFindsItsProduct() throws Exception {
        AppRunner.splashArea();
        // The permission is granted before MainActivity is built, so the scanner it starts finds
        // the camera already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.setCurrentTab(2);
        // The scanner is started for a result with ActivityIntegrator.REQUEST_CODE. The same
        // intent builds CaptureActivity below and routes its result back to MainActivity.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(ActivityIntegrator.REQUEST_CODE, scan.requestCode);

        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The camera comes from CaptureActivity's private field camera. Its preview size sets the
        // frame dimensions, so every frame's length matches width * height * 3 / 2 for that size.
        final Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // frames keep coming while the scanner looks; one without a code leaves it open
        final byte[] blank = frame(null, size.width, size.height);
        final byte[] code = frame("6900000020012", size.width, size.height);
        // The blank frame is fed for a full second; assertFalse holds only if the scanner never
        // finished in that time.
        assertFalse(AppRunner.runUntil(() -> {
            shadowOf(camera).invokePreviewCallback(blank);
            return capture.isFinishing();
        }, 1000));
        // The coded frame is fed again on every poll, for up to 10 seconds, until the scanner
        // finishes.
        assertTrue(AppRunner.runUntil(() -> {
            shadowOf(camera).invokePreviewCallback(code);
            return capture.isFinishing();
        }, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The 13 decoded digits come back under the extra "result".
        assertEquals("6900000020012", shadowOf(capture).getResultIntent().getStringExtra("result"));

        // The result goes back to MainActivity as onActivityResult would deliver it, keyed by the
        // original request intent.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("codeSearch", false));
        assertEquals("6900000020012", search.getStringExtra("code"));
        // the seeded banana's label: the search finds it
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        final ListView list = found.findViewById(R.id.lvSearch);
        // Two rows are expected; row 0 is built afresh with getView rather than read from laid-out
        // children.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
        assertEquals("海南香蕉", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tvSearchName)).getText().toString());
    }

    @Test
    public void otherResultsAndRefusedCamera() {
        // No camera permission is granted and splashArea is not called; this test needs only the
        // started intents.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.setCurrentTab(2);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // "000" still opens a code search, but the search intent carries no code extra.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "000"));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("codeSearch", false));
        assertNull(search.getStringExtra("code"));

        // Leaving tab 2 and returning starts the scanner again, giving a fresh request to answer.
        main.setCurrentTab(0);
        main.setCurrentTab(2);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drains every other queued start, so the assertNull after the "hello" result sees only
        // what that result started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only the scanner was started
        }
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
        // A result that is not a code shows the error toast and starts nothing.
        assertEquals("您扫描的二维码有误 :(", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // without the camera permission the scanner asks, and a refusal closes it
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied, the scanner requests it. The answer reuses that request's
        // code, with -1, which is PackageManager.PERMISSION_DENIED.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        capture.onRequestPermissionsResult(shadowOf(capture).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("没有使用摄像头的权限，无法扫码", ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        // RESULT_CANCELED means MainActivity gets no code from a refused camera.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    /** An NV21 frame: the EAN-13 label of a code (or nothing) in black on white, centred. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 stores width * height luma bytes followed by half as many interleaved chroma bytes;
        // a 640x480 preview takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the picture has no colour.
        Arrays.fill(nv21, (byte) 128);
        // Only the luma plane is set to 255, which makes the whole frame white.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        if (text != null) {
            // The label spans three quarters of the shorter side and is half as tall; a 480-pixel
            // side gives 360 by 180.
            int side = Math.min(width, height) * 3 / 4;
            BitMatrix m = new EAN13Writer().encode(text, BarcodeFormat.EAN_13, side, side / 2);
            // Centring uses the matrix's own size, since the writer may return a width other than
            // the one asked; a 360-wide matrix in 640 gives left = 140.
            int left = (width - m.getWidth()) / 2;
            int top = (height - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // The index addresses the luma plane only, so black bars leave the chroma
                        // untouched.
                        nv21[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
