/*
 * Draws a vertical picker that shows the current item centered between two lines, with neighbors
 * above and below, and moves it by touch. Touch moves and scroller animation both go through
 * scrollByPixels. That method adds to offset and changes currentItem, notifying listeners, each
 * time offset passes half an item. On release a fast fling runs the scroller; otherwise, or after
 * a fling ends, justify animates offset back to zero so the wheel rests on an item. computeScroll
 * feeds scroller positions into scrollByPixels on each frame.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.torverio.baabd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 5 行，中间两条线之间的是当前项。上下拖动或甩动换当前项，松手后停在最近的一项上；
 * 当前项每变一次就通知 addChangingListener 加的监听。可直接写在布局里。
 */
public class AbstractWheel extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;

    private ArrayWheelAdapter<?> viewAdapter;
    /**
     * Index of the centered item, kept within 0..count-1 whenever items exist.
     */
    private int currentItem;
    /** 内容相对当前项的位移（像素，向下为正），拖动时在 ±itemHeight/2 之间 */
    private float offset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private int itemHeight;
    private TextPaint textPaint;
    private Paint linePaint;
    private int currentColor;
    private int otherColor;

    private Scroller scroller;
    /**
     * True while the scroller runs a snap from justify rather than a fling; computeScroll uses it
     * to decide whether to snap again when the scroller finishes.
     */
    private boolean justifying;
    /**
     * Scroller Y already applied, so each frame applies only the difference; it is reset to 0
     * whenever a new scroller run starts at 0.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private float lastY;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public AbstractWheel(Context context) {
        super(context);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // 40dp rounded to whole pixels; all row positions and the measured size derive from it.
        itemHeight = (int) (40 * density + 0.5f);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(17 * getResources().getDisplayMetrics().scaledDensity);
        currentColor = getResources().getColor(R.color.B5);
        otherColor = getResources().getColor(R.color.B2);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.B2));
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        stopScrolling();
        int count = getItemsCount();
        // When the new adapter has fewer items, the index moves to the last one (or 0 when empty)
        // without notifying listeners.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 直接跳到某一项（超出范围时取最近的一端），变了就通知监听
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        stopScrolling();
        // Clamps to range: with 10 items, setCurrentItem(15) goes to 9 and setCurrentItem(-3) goes
        // to 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            changeCurrentItem(index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        // Iterating over a copy lets a listener add listeners during the callback without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        justifying = false;
        offset = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is three rows wide and five rows tall plus padding; resolveSize lets
        // an exact or at-most spec from the parent override it.
        int width = resolveSize(itemHeight * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center of the content area; the current item's row lies between the two lines drawn
        // itemHeight/2 above and below it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Draws three items on each side of the current one, one more than the two visible, so a
        // row partly scrolled into view is already drawn.
        int range = VISIBLE_ITEMS / 2 + 1;
        int first = Math.max(0, currentItem - range);
        int last = Math.min(count - 1, currentItem + range);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        for (int i = first; i <= last; i++) {
            // Row i sits (i - currentItem) rows from the center plus offset: with itemHeight 110
            // and offset 30, the item just above the current one is at centerY - 80.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            // Only the row whose center is within half a row of the middle gets currentColor.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? currentColor : otherColor);
            CharSequence text = TextUtils.ellipsize(viewAdapter.getItemText(i), textPaint, textWidth,
                    TextUtils.TruncateAt.END);
            // drawText takes a baseline, so subtracting the mean of ascent and descent centers the
            // glyphs vertically on y.
            canvas.drawText(text, 0, text.length(), centerX, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the wheel is disabled or has no items, the event is consumed but ignored.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            justifying = false;
            lastY = event.getY();
            if (getParent() != null) {
                // Stops parents such as a scroll view from taking the gesture while the wheel is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scrollByPixels(event.getY() - lastY);
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is in pixels per second, capped at maxFlingVelocity; the tracker is
            // recycled on every UP or CANCEL, so the next DOWN obtains a new one.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocity = (int) velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                justifying = false;
                lastScrollY = 0;
                // The fling starts at 0 and is bounded by the wheel's total height in both
                // directions; scrollByPixels still stops it at the first or last item.
                scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemsCount(),
                        itemHeight * getItemsCount());
                postInvalidateOnAnimation();
            } else {
                justify();
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * 内容移动 dy 像素，越过半行就换当前项；到了第一项或最后一项就停住。返回是否被挡住。
     */
    private boolean scrollByPixels(float dy) {
        int count = getItemsCount();
        offset += dy;
        // Loops so that one large step can pass several items: with itemHeight 100 and offset 260,
        // three passes give 160, 60 and then -40, moving the current item up by three.
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            changeCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            changeCurrentItem(currentItem + 1);
        }
        boolean blocked = false;
        // At either end the overshoot is dropped, so the wheel never drifts past the first or last
        // item; returning true tells computeScroll to stop a fling.
        if ((currentItem <= 0 && offset > 0) || (currentItem >= count - 1 && offset < 0)) {
            offset = 0;
            blocked = true;
        }
        invalidate();
        return blocked;
    }

    /**
     * 停在最近的一项上
     */
    private void justify() {
        // Offsets under one pixel are cleared directly instead of starting a near-zero animation.
        if (Math.abs(offset) < 1) {
            offset = 0;
            invalidate();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // Scrolling by -offset over 200 ms brings offset back to zero; any fraction left by
        // rounding is cleared when computeScroll sees the snap finish.
        scroller.startScroll(0, 0, 0, Math.round(-offset), JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        boolean blocked = scrollByPixels(y - lastScrollY);
        lastScrollY = y;
        // A blocked fling stops at once, while a snap is left to finish.
        if (blocked && !justifying) {
            scroller.forceFinished(true);
        }
        if (scroller.isFinished()) {
            if (justifying) {
                justifying = false;
                offset = 0;
                invalidate();
            } else {
                // When a fling ends, whether normally or blocked, a snap follows so the wheel
                // rests on an item.
                justify();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }
}
