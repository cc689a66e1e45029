/*
 * Draws an ImageView's content clipped to a rounded rectangle the size of the view, with a default
 * 6dp radius; setCornerRadiusDimen changes the radius and redraws.
 */
package com.lz.beauty.compare.shop.support.utils.widget.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角矩形裁剪后再画图。默认圆角 6dp，可用 setCornerRadiusDimen 换成某个 dimen 的大小。
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cornerRadius = 6 * getResources().getDisplayMetrics().density;
    }

    /**
     * 圆角半径取 dimen 资源的值
     */
    public void setCornerRadiusDimen(int resId) {
        cornerRadius = getResources().getDimension(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius skips clipping and draws as a plain ImageView.
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt on every draw from the current width and height, so it follows size
        // changes; reusing the fields avoids allocating during draw.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Restoring to the saved count removes the clip after the image is drawn, so later drawing
        // on this canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
