/*
 * Opens the system picker for an image, then starts the system crop activity, which writes a JPEG
 * into BEAUTY_PATH/crop. It also turns a returned uri into a file path. The calling activity gets
 * both results in onActivityResult under the request codes below. cropPicture casts the activity
 * to BaseActivity and hands it the output file first, so the activity knows where the cropped
 * image will be. getPath tries a direct path first, then the MediaStore data column, and as a last
 * resort copies the content into a local file.
 */
package com.lz.beauty.compare.shop.support.utils.imgcrop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选图与裁剪。
 * 相册结果的 requestCode：KITKAT 以下为 0，KITKAT 起为 1（返回的是文档 uri，调用方先用 getPath 转成文件）；
 * 裁剪结果的 requestCode 为 2，裁剪前先通过 BaseActivity.refreshList(File) 告诉界面输出文件。
 */
public class CropUtils {

    /**
     * Fixed once, when the class loads, from the running SDK level, so the pick code never changes
     * on a given device.
     */
    private static final int REQUEST_PICK = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0;
    private static final int REQUEST_CROP = 2;

    /** 头像裁剪成的边长（像素） */
    private static final int AVATAR_SIZE = 300;

    /**
     * The class keeps no state besides constants, so this lazy singleton only saves allocations.
     */
    private static CropUtils instance;

    private CropUtils() {
    }

    public static synchronized CropUtils getInstance() {
        if (instance == null) {
            instance = new CropUtils();
        }
        return instance;
    }

    /**
     * 打开相册选一张图片
     */
    public void selectPicture(Activity activity) {
        // CATEGORY_OPENABLE limits the choice to items that can be opened as a stream, which
        // copyToFile needs when no file path is available.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * 裁剪图片：先把输出文件交给界面（refreshList），再启动系统裁剪，结果为 requestCode 2。
     *
     * @param isAvatar true 为头像（1:1，300x300），false 为评论图片（自由比例）
     * @param activity 必须是 BaseActivity
     * @param uri      要裁剪的图片
     */
    public void cropPicture(boolean isAvatar, Activity activity, Uri uri) {
        File dir = new File(Contants.BEAUTY_PATH, "crop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp in the name, e.g. avatar_ followed by the current millis and .jpg, gives
        // every crop its own file. Nothing here deletes old files.
        File output = new File(dir, (isAvatar ? "avatar_" : "comment_") + System.currentTimeMillis() + ".jpg");
        ((BaseActivity) activity).refreshList(output);

        // refreshList is called before the crop starts, so the activity already holds the output
        // file when the result with code 2 arrives.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read the source uri, which matters for content uris coming from the
        // picker.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Only avatars get a fixed 1:1 ratio and a 300x300 output; comment images keep whatever
        // frame the user draws.
        if (isAvatar) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", AVATAR_SIZE);
            intent.putExtra("outputY", AVATAR_SIZE);
        }
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop app writes the image to the file
        // instead of putting a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 由 uri 得到图片的文件路径。file uri 直接取路径；媒体库与文档 uri 查 _data；
     * content uri 查不到可读的路径时把内容复制到 BEAUTY_PATH/crop 下的文件并返回它的路径；都不行时返回 null。
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        // Checks in this order: file scheme, then document uris on KITKAT and later, then any
        // other content uri.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // If the copy fails, the unreadable path, or null, is still returned as it is.
        if ((path == null || !new File(path).canRead()) && "content".equalsIgnoreCase(uri.getScheme())) {
            String copied = copyToFile(context, uri);
            if (copied != null) {
                path = copied;
            }
        }
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        // Only the primary volume is mapped, to the external storage root plus the relative part.
        // Ids on other volumes fall through to the data-column query at the end.
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/img.jpg"
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            try {
                // The document id is read as a numeric download id. A non-numeric id returns null
                // here, and getPath then tries the copy.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // "image:123"
            String[] split = docId.split(":");
            // The prefix picks the MediaStore collection, and anything other than video or audio
            // is looked up as an image. The number after the colon is matched against _ID.
            if (split.length > 1) {
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[] { split[1] });
            }
        }
        // Other authorities, and ids that did not match above, query the document uri itself for
        // the data column.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Returns the first row's data column. An empty cursor, a missing column or an exception from
     * the provider all give null.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToFile(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from the resolver counts as a failed copy.
            if (in == null) {
                return null;
            }
            File dir = new File(Contants.BEAUTY_PATH, "crop");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The copy is always named .jpg, whatever its real type. It is copied in 8 KB chunks
            // until read returns -1.
            File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Errors while closing are only printed; the path already chosen is still returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
