/*
 * Lets a logged-in user edit the stored account's avatar, nickname, gender and age range. onCreate
 * requests the age-range list, and init then either sends the user to login or fills the views
 * from the account held by PrefController. Avatar changes go from the source dialog through camera
 * or gallery to onActivityResult, which hands the image to CropUtils. refreshList then receives
 * the cropped file, and the crop result uploads and shows it. Each request carries a type number
 * that picks its reply branch: 0 for age ranges, 1 for the avatar upload and 2 for the profile
 * update. A successful profile save stores the server's values and closes the screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.AgeModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDetailActivity extends BaseActivity { 

    /**
     * Cropped avatar file, set by refreshList; sendAvatarRequest uploads it and the crop-result
     * branch displays it.
     */
    private File path;
    private CircleImageView civAvatar;
    private EditText etContacts;
    private TextView tvSex;
    private TextView tvChooseAge;
    private Button btnFinish;
    /**
     * One wheel from chooseDialog that serves both the gender and the age pickers, with its
     * adapter swapped on each open.
     */
    private AbstractWheel chooseWheel;
    private AgeModel ageModel;
    /**
     * Age-range id sent as age_range. It starts at 1 and is replaced by the id matching the stored
     * age once ranges load, or by the wheel choice.
     */
    private int SelAgeId = 1;
    /**
     * Picker dialog shared by gender and age; each open installs a new confirm listener, so
     * confirm writes to whichever field opened it last.
     */
    private Dialog chooseDialog;
    /**
     * Picture-source dialog holding the gallery (btnSel) and camera (btnGetPhoto) buttons.
     */
    private Dialog dialog;
    /**
     * File in the public DCIM folder where the camera writes its photo. It is also read back when
     * a result intent carries no data.
     */
    private final String IMAGE_FILE_NAME = "img.jpg";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_personal_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.personal_detail);
        // Sent before init, so it goes out even when init redirects to login; the type 0 branch of
        // processData checks for an account for that reason.
        getAgeResponse();
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        // Without a stored account no views are bound and no listeners are set; the screen just
        // finishes after starting login.
        if (PrefController.getAccount() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Both dialogs are built once here and reused on every tap.
            dialog = Utils.createChoosePicDialog(this);
            dialog.findViewById(R.id.btnSel).setOnClickListener(this);
            dialog.findViewById(R.id.btnGetPhoto).setOnClickListener(this);
            chooseDialog = Utils.createChooseDialog(this);
            civAvatar = (CircleImageView)findViewById(R.id.civAvatar);
            etContacts = (EditText)findViewById(R.id.etContacts);
            tvSex = (TextView)findViewById(R.id.tvSex);
            tvChooseAge = (TextView)findViewById(R.id.tvChooseAge);
            btnFinish = (Button)findViewById(R.id.btnFinish);
            // The stored avatar URL is shown with a default placeholder image.
            ImageLoader.getInstance().displayImage(PrefController.getAccount().getAvatar(), civAvatar,
                    Utils.getImageOptions(R.drawable.xt_ico27));
            etContacts.setText(PrefController.getAccount().getNickname());
            tvSex.setText(PrefController.getAccount().getGender());
            tvChooseAge.setText(PrefController.getAccount().getAge());
            etContacts.setOnKeyListener(onKeyListener);
            civAvatar.setOnClickListener(this);
            tvSex.setOnClickListener(this);
            tvChooseAge.setOnClickListener(this);
            btnFinish.setOnClickListener(this);
        }
    }
    
    /**
     * 获取年龄段
     */
    private void getAgeResponse() {
        // Reply arrives in processData under type 0.
        HttpRequestClient.doGet(this,
                "http://shop-api.example/10013/api/1.4/options/age-ranges", this, 0);
    }
    
    /**
     * 发送上传头像请求
     */
    private void sendAvatarRequest() {
        // Multipart upload of the customer id and the cropped file. Its reply is type 1, which
        // resCallBack handles.
        RequestParams params = new RequestParams();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        // RequestParams.put with a File throws when the file cannot be found; the error is only
        // printed and the request is still sent.
        try {
            params.put("avatar", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpReqClient.post(
                "http://shop-api.example/10013/api/1.4/customers/avatar/update",
                params, new BaseJsonHttpResponse(this, 1, this, false));
    }
    
    /**
     * 修改资料请求
     */
    private void sendProfileRequest(String nickname) {
        // Gender comes from the label text, while age comes from SelAgeId rather than the age
        // label. The reply is type 2.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put("nickname", nickname);
        params.put("gender", tvSex.getText().toString());
        params.put("age_range", SelAgeId);
        HttpRequestClient.doPost(this, "http://shop-api.example/10013/api/1.4/customers/profile/update", params, 
                this, 2);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Uri uri;
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            // 0: 拍照, 1: 相册, 2: 裁剪完成
            if (requestCode == 0) {
                // When a capture was given EXTRA_OUTPUT, the photo is read from the DCIM file
                // instead; if external storage is not mounted nothing is cropped.
                if (data == null) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File path = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        CropUtils.getInstance().cropPicture(true,
                                this, Uri.fromFile(tempFile));
                    }
                } else {
                    // This branch crops the returned URI as it is, while the request-1 branch
                    // first resolves it to a file path.
                    uri = data.getData();
                    CropUtils.getInstance().cropPicture(true, this,
                            uri);
                }
            } else if (requestCode == 1) {
                // On KitKat and later a camera capture also returns here, as onClick uses request
                // code 1 there, so the DCIM fallback serves both sources.
                if (data == null) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File path = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        CropUtils.getInstance().cropPicture(true,
                                this, Uri.fromFile(tempFile));
                    }
                } else {
                    uri = data.getData();
                    // Gallery URIs are turned into a file path by CropUtils and cropped from a
                    // file URI.
                    String path = CropUtils.getInstance().getPath(
                            this, uri);
                    CropUtils.getInstance().cropPicture(true, this,
                            Uri.fromFile(new File(path)));
                }
            } else if (requestCode == 2) {
                // Crop finished. The upload sends the file already stored in path by refreshList;
                // with no result data, nothing is uploaded.
                if (data != null) {
                    sendAvatarRequest();
                    ImageLoader.getInstance().displayImage(
                            Uri.fromFile(path).toString(), civAvatar,
                                    Utils.getImageOptions(R.drawable.xt_ico27));
                }
            }
        }
    }
    
    @Override
    public void refreshList(File file) {
        // Only records the file; the upload waits for the crop result in onActivityResult.
        path = file;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        switch (v.getId()) {
        case R.id.btnSel:
            // CropUtils starts the gallery pick; the dialog is closed afterwards either way.
            CropUtils.getInstance().selectPicture(this);
            dialog.dismiss();
            break;
        case R.id.btnGetPhoto:
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File path = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File cameraFile = new File(path, IMAGE_FILE_NAME);
                // The output file is only set when external storage is mounted.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            // Request code 1 on API 19 and above, 0 below; both branches in onActivityResult
            // handle a capture.
            startActivityForResult(intentFromCapture, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0);
            dialog.dismiss();
            break;
        case R.id.civAvatar:
            dialog.show();
            break;
        case R.id.tvSex:
            // The wheel index maps straight into this array: index 0 gives the first label, index
            // 1 the second.
            final String[] sexArr = { "男", "女" };
            ArrayWheelAdapter<String> sexAdapter = new ArrayWheelAdapter<String>(
                    this, sexArr);
            chooseWheel = (AbstractWheel) chooseDialog
                    .findViewById(R.id.wvvWheel);
            chooseWheel.setViewAdapter(sexAdapter);
            chooseDialog.findViewById(R.id.tvConfrim).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvSex.setText(sexArr[chooseWheel.getCurrentItem()]);
                            chooseDialog.dismiss();
                        }
                    });
            chooseDialog.show();
            break;
        case R.id.tvChooseAge:
            // Before the age list has loaded, or if it failed, tapping the age field does nothing.
            if (ageModel != null && ageModel.getAgeArr() != null) {
                ArrayWheelAdapter<String> ageAdapter = new ArrayWheelAdapter<String>(
                        this, ageModel.getAgeArr());
                chooseWheel = (AbstractWheel) chooseDialog
                        .findViewById(R.id.wvvWheel);
                chooseWheel.setViewAdapter(ageAdapter);
                chooseDialog.findViewById(R.id.tvConfrim).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvChooseAge.setText(ageModel.getAgeArr()[chooseWheel
                                        .getCurrentItem()]);
                                // Label and id are read at the same wheel index, so getAgeArr and
                                // getAddObj must list the ranges in the same order; index 2 gives
                                // the third label and the third entry's id.
                                SelAgeId = ageModel.getAddObj()
                                        .get(chooseWheel.getCurrentItem()).age_range_id;
                                chooseDialog.dismiss();
                            }
                        });
                chooseDialog.show();
            }
            break;
        case R.id.btnFinish:
            String nickname = etContacts.getText().toString();
            // An empty nickname only shows a toast; no request is sent.
            if (StringUtils.isEmpty(nickname)) {
                Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            } else {
                sendProfileRequest(nickname);
            }
            break;
        }
    }
        
    @Override
    public void resCallBack(int type, JSONObject res) {
        // Only the avatar upload (type 1) is handled here; other types are ignored.
        switch (type) {
        case 1:
            if (res != null) {
                try {
                    // A reply without "avatar" throws and shows the failure toast; on success the
                    // new URL is saved into the stored account.
                    PrefController.getAccount().setAvatar(res.getString("avatar"));
                    PrefController.storageAccount(PrefController.getAccount());
                    Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
    
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }
    
    @Override
    public <T> void processData(T obj, boolean success, int type) {
        JSONObject json = Utils.toJson(obj);
        switch (type) {
        // Age ranges. The first entry whose text equals the stored age sets SelAgeId; with no
        // match it keeps its current value.
        case 0:
            // Without a stored account the screen has already handed over to login.
            if (json != null && PrefController.getAccount() != null) {
                Gson gson = new Gson();
                ageModel = gson.fromJson(json.toString(), AgeModel.class);
                for (int i = 0; i < ageModel.getAddObj().size(); i++) {
                    if (ageModel.getAddObj().get(i).text.equals(PrefController
                            .getAccount().getAge())) {
                        SelAgeId = ageModel.getAddObj().get(i).age_range_id;
                        break;
                    }
                }
            }
            break;
        // Profile update. The stored account takes the server's returned nickname, age range and
        // gender, not the local inputs.
        case 2:
            if (json != null) {
                try {
                    PrefController.getAccount().setNickname(json.getString("nickname"));
                    PrefController.getAccount().setAge(json.getString("age_range"));
                    PrefController.getAccount().setGender(json.getString("gender"));
                    PrefController.storageAccount(PrefController.getAccount());
                    Toast.makeText(this, "资料更新成功", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save; a failure leaves it open for
                    // another try.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "资料更新失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "资料更新失败", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
