/*
 * Tests WriteCommentsActivity: rating, text and photos, each taken from the gallery or the camera
 * and then cropped, sent as one review. The test plays the system screens itself: pick taps the
 * grid's last cell and a dialog button and peeks at the intent that was started; the caller then
 * takes that intent with getNextStartedActivity and answers it with receiveResult; crop then takes
 * and answers the crop request the app starts next. That order (pick, its result, then crop) must
 * be kept, because each step takes the next started intent.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a review (WriteCommentsActivity): score, text, photos cropped through CropUtils, a multipart upload. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentsActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        AppRunner.splashArea();
        // External storage is set as mounted before any screen is created in the tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** As the ratings screen's pen icon starts it. */
    private static WriteCommentsActivity open(String productId) {
        // isWaimai true and the product id, as the ratings screen passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteCommentsActivity.class)
                .putExtra("isWaimai", true).putExtra("product_id", productId);
        return Robolectric.buildActivity(WriteCommentsActivity.class, intent).setup().get();
    }

    private static View cell(GridView grid, int position) {
        // A new adapter view, so any cell can be read or clicked.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the grid's add cell and one button of the picture dialog; returns what the app started. */
    private static Intent pick(WriteCommentsActivity activity, int button) {
        GridView grid = (GridView) activity.findViewById(R.id.gvPics);
        // The add cell is always the last one, so with no photos the grid has just that cell.
        cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.ivPicComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // Only peeked, so the caller can still take the same intent to deliver its result.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The system's crop screen: writes a picture to the output it was given and answers. */
    private static void crop(WriteCommentsActivity activity, int resultCode) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        if (resultCode == Activity.RESULT_OK) {
            // On success a picture is written where EXTRA_OUTPUT points, as a real crop screen
            // would; on cancel nothing is written and the data is null.
            png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        shadowOf(activity).receiveResult(crop, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
    }

    private static void png(File file) throws Exception {
        // The parent folder may not exist yet; the picture is an 8 by 8 one-colour PNG.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void reviewWithTwoCroppedPhotosIsKeptAndListed() throws Exception {
        AppRunner.signIn();
        final WriteCommentsActivity activity = open("13");
        GridView grid = (GridView) activity.findViewById(R.id.gvPics);
        assertEquals(1, grid.getAdapter().getCount());
        // The time makes the text unique, so the listing check finds this review and not one from
        // an earlier run.
        String content = "很有嚼劲 " + System.nanoTime();
        ((RatingBar) activity.findViewById(R.id.rbRating)).setRating(4);
        ((EditText) activity.findViewById(R.id.etComments)).setText(content);

        // From the gallery, then cropped.
        Intent gallery = pick(activity, R.id.btnSel);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        png(picked);
        // The gallery answers with the picked file's Uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        crop(activity, Activity.RESULT_OK);
        // One photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        // A photo from the camera, whose crop is cancelled: nothing is added.
        Intent camera = pick(activity, R.id.btnGetPhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT path the app supplies, so its result carries no
        // data.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(shot);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        crop(activity, Activity.RESULT_CANCELED);
        // A cancelled crop adds no photo, even though the shot was taken.
        assertEquals(2, grid.getAdapter().getCount());

        // The camera again, cropped this time.
        pick(activity, R.id.btnGetPhoto);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        crop(activity, Activity.RESULT_OK);
        // Two photos plus the add cell, and photo cells show a delete icon.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.ivDelete).getVisibility());

        activity.findViewById(R.id.btnSend).performClick();
        // The upload takes a while, hence the longer wait for the screen to finish.
        assertTrue(AppRunner.runUntil(activity::isFinishing, 15000));
        assertEquals("点评已提交", ShadowToast.getTextOfLatestToast());

        // The product's ratings now show it first, with its two photos.
        OrderListModel.Order jerky = new OrderListModel().new Order();
        jerky.product_id = "13";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleCommentsActivity.class)
                .putExtra("isWaimai", true).putExtra("order", jerky);
        final ListView list = (ListView) Robolectric.buildActivity(SaleCommentsActivity.class, intent).setup().get()
                .findViewById(R.id.lvOrderList);
        // Row 1 is checked as the newest review, so row 0 is not a review.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() > 2, 10000));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals(content, ((TextView) first.findViewById(R.id.tvCommentContent)).getText().toString());
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.rbCommentRating)).getRating(), 0.01);
        // Two photos show the second slot and leave the third INVISIBLE, keeping its space.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivCommentPicTwo).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ivCommentPicThree).getVisibility());
    }

    @Test
    public void reviewNeedsTextAndAnAccount() {
        WriteCommentsActivity activity = open("13");
        activity.findViewById(R.id.btnSend).performClick();
        // Empty text stops the send with a toast and starts nothing.
        assertEquals("请填写点评内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.etComments)).setText("不错");
        activity.findViewById(R.id.btnSend).performClick();
        // With text but no sign-in, the send asks for a login and the screen stays open.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
