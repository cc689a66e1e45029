/*
 * Lets a signed-in user rate a product, write a review and attach pictures, then posts all of them
 * in one multipart request. Picture results arrive in onActivityResult and go into the shared
 * paths list, which the grid adapter also reads, so a change to the list only shows after
 * notifyDataSetChanged. sendRequest builds the request from the rating bar, the text box and that
 * list, and resCallBack closes the screen once the server reports success.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.adapter.order.WriteCommentsAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 写评论
 * 
 */
public class WriteCommentsActivity extends BaseActivity {
	private RatingBar rbRating;
	private EditText etComments;
	private GridView gvPics;
	private Button btnSend;
	private WriteCommentsAdapter adapter;

	/**
	 * Read from the "product_id" intent extra in init; if the extra is missing it stays null and
	 * is still sent as the product_id parameter.
	 */
	private String productId;

	/**
	 * Order matters: the file at index i is uploaded under the key "image" + (i + 1).
	 */
	private List<File> paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comments);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.write_comments);
		init();
	}

	private void init() {
		productId = getIntent().getStringExtra("product_id");

		paths = new ArrayList<File>();

		// The adapter is handed this same list instance, so later adds and removes on paths reach
		// the grid without passing the list again; reassigning paths would cut the grid off from
		// it.
		adapter = new WriteCommentsAdapter(this, paths, 3);

		rbRating = (RatingBar) findViewById(R.id.rbRating);
		etComments = (EditText) findViewById(R.id.etComments);
		gvPics = (GridView) findViewById(R.id.gvPics);
		btnSend = (Button) findViewById(R.id.btnSend);
		gvPics.setAdapter(adapter);
		etComments.setOnKeyListener(onKeyListener);
		btnSend.setOnClickListener(this);
	}

	/**
	 * 刷新图片列表
	 * 
	 * @param path
	 */
	@Override
	public void refreshList(File path) {
		// Appends without notifying the adapter; the grid is redrawn when a request-code-2 result
		// comes back with data.
		paths.add(path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String thePath = "";
		File newFile = null;

		// Any non-OK result is treated as a cancel, but only code 2 undoes anything: it drops the
		// last file; on an empty list get(-1) throws and the exception is caught and printed.
		if (resultCode != Activity.RESULT_OK) {
			// 裁剪取消时移除最后添加的图片
			if (2 == requestCode) {
				try {
					paths.remove(paths.get(paths.size() - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Uri mImageCaptureUri = null;
			// Code 0 with no data crops the fixed DCIM/img.jpg file, and only when external
			// storage is mounted; with data, the URI is resolved to a path and added to the list
			// directly, without cropping.
			if (0 == requestCode) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File cameraDir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(cameraDir, "img.jpg");
						mImageCaptureUri = Uri.fromFile(tempFile);

						CropUtils.getInstance().cropPicture(false, this,
								mImageCaptureUri);

					}
				} else {
					mImageCaptureUri = data.getData();

					thePath = CropUtils.getInstance().getPath(this,
							mImageCaptureUri);
					newFile = new File(thePath);
					paths.add(newFile);
					adapter.notifyDataSetChanged();

				}
			} else if (1 == requestCode) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File cameraDir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(cameraDir, "img.jpg");
						mImageCaptureUri = Uri.fromFile(tempFile);

						CropUtils.getInstance().cropPicture(false, this,
								mImageCaptureUri);

					}
				} else {
					mImageCaptureUri = data.getData();

					thePath = CropUtils.getInstance().getPath(this,
							mImageCaptureUri);

					CropUtils.getInstance().cropPicture(false, this,
							Uri.fromFile(new File(thePath)));

				}
			} else if (2 == requestCode) {
				if (data != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 发送评论
	 */
	private void sendRequest() {
		String comments = etComments.getText().toString();
		// An empty comment stops here with a hint, before the login check, so a signed-out user
		// with no text sees only the hint.
		if (!StringUtils.isEmpty(comments)) {
			if (PrefController.getAccount() != null) {
				RequestParams params = new RequestParams();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("product_id", productId);
				params.put("rating", rbRating.getRating());
				params.put("content", etComments.getText());
				// Example: with two files the request carries image1 and image2; if one put
				// throws, it is printed and skipped and the other files are still sent.
				for (int i = 0; i < paths.size(); i++) {
					try {
						params.put("image" + (i+1), paths.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The response handler is built with this activity and type 0, so the reply comes
				// back through resCallBack.
				HttpReqClient.post("http://www.shop.example/10013/api/1.4/products/ratings/create", params,
						new BaseJsonHttpResponse(this, 0, this, false));
			} else {
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else {
			Toast.makeText(this, "请填写点评内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSend:
			sendRequest();
			break;
		}
	}

	@Override
	public void resCallBack(int type, JSONObject response) {
		// Success needs a non-null response whose "success" field is true; a null response, a
		// false value, or a missing or non-boolean field (the exception is caught) all show the
		// same failure toast and keep the screen open.
		if (response != null) {
			try {
				if (response.getBoolean("success")) {
					Toast.makeText(this, "点评已提交", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "点评提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "点评提交失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "点评提交失败", Toast.LENGTH_SHORT).show();
		}
	}

}
