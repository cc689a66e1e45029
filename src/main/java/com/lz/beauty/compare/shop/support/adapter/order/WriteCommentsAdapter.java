/*
 * Drives the picture grid of a comment form: each held image file is shown with a delete button.
 * While fewer than size files are held, one extra slot acts as an add button. Tapping that slot
 * opens a chooser dialog built once in the constructor. Its two buttons start either picture
 * selection through CropUtils or the camera, and the result goes back to the hosting BaseActivity.
 * Deleting removes the file from the shared paths list and redraws the grid.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 写评价界面反馈图片选择
 */
public class WriteCommentsAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<File> paths;
    private Context context;
    /**
     * Upper limit on pictures; once paths reaches it, the add slot disappears.
     */
    private int size;
    private Dialog dialog;

    public WriteCommentsAdapter(Context context, List<File> paths, int size) {
        inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.context = context;
        this.size = size;

        // The dialog is created once and reused for every tap on the add slot.
        dialog = Utils.createChoosePicDialog(this.context);
        dialog.findViewById(R.id.btnSel).setOnClickListener(this);
        dialog.findViewById(R.id.btnGetPhoto).setOnClickListener(this);
    }

    @Override
    public int getCount() {
        // With size 3 and two files the count is 3: positions 0 and 1 show images and position 2
        // is the add slot. With three files the count stays 3 and no add slot is shown.
        if (paths.size() < size) {
            return paths.size() + 1;
        } else {
            return paths.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pic_comment, null);
            holder = new ViewHolder();
            holder.ivPicComment = (ImageView) convertView.findViewById(R.id.ivPicComment);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = null;
        try {
            // For the add slot the position is one past the end of paths, so get throws; the
            // exception is caught and path stays null, which selects the add-button branch below.
            path = Uri.fromFile(paths.get(position)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (path == null) {
            holder.ivPicComment.setEnabled(true);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.xt_ico16, holder.ivPicComment);
            holder.ivPicComment.setImageResource(R.drawable.xt_ico16);
            holder.ivDelete.setVisibility(View.INVISIBLE);

            holder.ivPicComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        } else {
            // Disabling the image stops a listener left over from a recycled add slot from opening
            // the dialog on a picture cell.
            holder.ivPicComment.setEnabled(false);

            ImageLoader.getInstance().displayImage(path, holder.ivPicComment);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this row was drawn;
                    // notifyDataSetChanged then rebinds every row, so later pictures shift down
                    // one place.
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView ivPicComment, ivDelete;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSel:
                // Selection is handed to CropUtils with the hosting activity, which receives the
                // result; the dialog is closed afterwards.
                CropUtils.getInstance().selectPicture((BaseActivity) context);
                dialog.dismiss();
                break;
            case R.id.btnGetPhoto:
                // The intent is started with request code 0 below KitKat and 1 from KitKat on, so
                // the activity's result handler can tell the two apart.
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The capture goes to a fixed img.jpg in the public DCIM directory, so each
                    // new photo replaces the previous one.
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File file = new File(path, "img.jpg");
                    Uri u = Uri.fromFile(file);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, u);
                }

                ((BaseActivity) context).startActivityForResult(intentFromCapture, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : 1);
                dialog.dismiss();
                break;
        }
    }
}
