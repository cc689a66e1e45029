/*
 * Covers the detail screen behind the profile header. It edits and saves nickname, gender and age
 * range, picks, crops and uploads a new avatar, and redirects to login when there is no account.
 * setUp stores a default community, signs in and builds the screen, so each test starts signed in
 * with detail ready. The choose helper drives the wheel dialogs that gender and age use. The
 * picker and cropper are played by feeding results back through the activity's Robolectric shadow.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PersonalDetailActivity ("7-1-2-1", the profile header): nickname, gender, age range, avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailTest {

    /**
     * The signed-in account, kept so that saved values and the avatar name can be compared with
     * it.
     */
    private LoginUserModel user;
    private PersonalDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        // As the splash leaves it: a default community.
        AreaModel area = new Gson().fromJson("{\"addObj\":[{\"name\":\"东单小区\",\"community_id\":\"11\",\"shop_id\":\"1\"}]}", AreaModel.class);
        // The parsed area has no default until one of its communities is set as such; its first
        // and only entry is used.
        area.setDefault(area.getAddObj().get(0));
        PrefController.storageArea(area);
        user = AppRunner.signIn();
        detail = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
    }

    @Test
    public void changeNicknameGenderAndAgeThenSave() {
        // The nickname field starts filled from the signed-in account.
        assertEquals(user.getNickname(), ((EditText) detail.findViewById(R.id.etContacts)).getText().toString());
        ((EditText) detail.findViewById(R.id.etContacts)).setText("猫&老鼠");
        // Wheel index 1 on the gender dialog gives "女".
        choose(R.id.tvSex, 1);
        assertEquals("女", text(R.id.tvSex));
        // The age ranges come from options/age-ranges; until then the field does nothing.
        assertTrue(AppRunner.runUntil(() -> {
            detail.findViewById(R.id.tvChooseAge).performClick();
            return ShadowDialog.getLatestDialog().isShowing();
        }, 15000));
        // Index 2 of the loaded ranges is "25-30岁".
        choose(R.id.tvChooseAge, 2);
        assertEquals("25-30岁", text(R.id.tvChooseAge));

        detail.findViewById(R.id.btnFinish).performClick();
        // The screen finishes once the save reply comes back, so finishing is the signal that
        // saving is done and the account can be read.
        assertTrue(AppRunner.runUntil(() -> detail.isFinishing(), 15000));
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        LoginUserModel account = PrefController.getAccount();
        assertEquals("猫&老鼠", account.getNickname());
        assertEquals("女", account.getGender());
        assertEquals("25-30岁", account.getAge());

        // The profile tab shows the new values.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 is the profile tab, and the short run lets its list fill before row 0, the header,
        // is inflated.
        main.setCurrentTab(4);
        AppRunner.run(100);
        ListView list = (ListView) main.findViewById(R.id.lvProfile);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("猫&老鼠", ((TextView) header.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals("25-30岁", ((TextView) header.findViewById(R.id.tvAge)).getText().toString());
        // Gender "女" must show the girl drawable, checked by the resource it was created from.
        assertEquals(R.drawable.girl, shadowOf(((ImageView) header.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());

        // An empty nickname is refused before anything is sent.
        PersonalDetailActivity again = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etContacts)).setText("");
        // The toast is read at once, with no run or wait, since the refusal happens on the click
        // itself.
        again.findViewById(R.id.btnFinish).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // The picked image lives in the app's cache, so the file Uri handed back to the screen
        // points at a readable file.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        Files.write(picked.toPath(), png);

        // Tapping the avatar opens a choice dialog. btnSel takes the gallery route, which starts a
        // GET_CONTENT intent.
        detail.findViewById(R.id.civAvatar).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.btnSel).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as the result data, and the screen answers by starting the
        // crop intent.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The cropper writes its output where it was told.
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the same twelve bytes to the path of the EXTRA_OUTPUT Uri lets the upload be
        // compared byte for byte below.
        Files.write(new File(output.getPath()).toPath(), png);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload is asynchronous, so the wait is on its success toast.
        assertTrue(AppRunner.runUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        String avatar = PrefController.getAccount().getAvatar();
        // The stored avatar name carries the customer id. The message argument prints the actual
        // value when the prefix does not match.
        assertTrue(avatar, avatar.startsWith("http://mtest.image-host.example/uploads/avatar-" + user.getCustomer_id()));
        // Downloading the stored URL must give back exactly the bytes that were written, which
        // checks the whole round trip.
        assertArrayEquals(png, new URL(avatar).openStream().readAllBytes());
    }

    @Test
    public void withoutAccountLoginOpensAndTheAgeRangesReplyIsHarmless() {
        // With the account cleared, the screen finishes at once and starts login.
        PrefController.clearAccount();
        PersonalDetailActivity noAccount = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
        assertTrue(noAccount.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(noAccount).getNextStartedActivity().getComponent().getClassName());
        // The age-ranges request made on opening may still be pending. settle lets its reply
        // arrive after the screen has finished, and the test passes only if that raises nothing.
        AppRunner.settle();
    }

    private void choose(int field, int index) {
        // Clicks the field, takes the newest dialog, turns its wheel to index and confirms with
        // tvConfrim. It relies on the field's own dialog being the latest one shown.
        detail.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AbstractWheel) dialog.findViewById(R.id.wvvWheel)).setCurrentItem(index);
        dialog.findViewById(R.id.tvConfrim).performClick();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
