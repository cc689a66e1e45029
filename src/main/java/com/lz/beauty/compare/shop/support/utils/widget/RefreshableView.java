/*
 * Implements a pull-to-refresh container whose header view sits above the content, hidden by a
 * negative top margin equal to its height. onInterceptTouchEvent and onTouchEvent share downY and
 * dragging. The intercept step watches moves until canStartPull agrees, then takes over the
 * gesture. onTouchEvent then moves the header by half the finger travel and switches status
 * between the pull and release states. On release the header either opens fully and the listener
 * runs, or closes; finishRefreshing later resets it to idle from any thread.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverio.baabd.R;

/**
 * 下拉刷新容器：竖直的 LinearLayout，顶部是藏起来的刷新头，下面是布局里放进来的列表（ListView、GridView、ScrollView……）。
 * 列表已在顶部时往下拉，拉过刷新头的高度再松手，就调用一次 PullToRefreshListener.onRefresh()（在主线程），
 * 刷新头停在“正在刷新”，直到 finishRefreshing() 把它收起。
 */
public class RefreshableView extends LinearLayout {

    /**
     * 下拉刷新的回调
     */
    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * Status drives the header text in updateHeader and whether a new pull may start;
     * STATUS_REFRESHING blocks canStartPull until finishRefreshing runs.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PULL_TO_REFRESH = 1;
    private static final int STATUS_RELEASE_TO_REFRESH = 2;
    private static final int STATUS_REFRESHING = 3;

    /** 手指移动距离与刷新头露出距离之比 */
    private static final float RESISTANCE = 2f;

    private View header;
    private TextView tvRefreshState;
    private ProgressBar pbRefresh;
    /**
     * Header height in pixels. It is both the hidden top margin and the reveal distance needed to
     * arm a refresh.
     */
    private int headerHeight;
    private int touchSlop;
    private int status = STATUS_IDLE;
    private PullToRefreshListener listener;

    /**
     * Finger Y where the current pull starts. It is reset to the move position once dragging
     * begins, so the header starts from zero instead of jumping by the touch slop.
     */
    private float downY;
    private boolean dragging;

    public RefreshableView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 60 * 2.75 =
        // 165.0 gives 165.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        header = LayoutInflater.from(context).inflate(R.layout.widgets_refresh_header, this, false);
        tvRefreshState = (TextView) header.findViewById(R.id.tvRefreshState);
        pbRefresh = (ProgressBar) header.findViewById(R.id.pbRefresh);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to the header height pushes the header fully above the
        // view's top, so the first content child starts at the top edge.
        lp.topMargin = -headerHeight;
        // Index 0 places the header before every other child.
        addView(header, 0, lp);
        updateHeader();
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新结束，收起刷新头。不在刷新时调用也无妨；可以在任意线程调用。
     */
    public void finishRefreshing() {
        // Posting to the view's message queue moves the reset onto the main thread, where the
        // recursive call then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            });
            return;
        }
        status = STATUS_IDLE;
        setHeaderTop(-headerHeight);
        updateHeader();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Interception only begins on a downward move past the touch slop while no content
            // child can still scroll up; once this returns true, later events of the gesture go to
            // onTouchEvent.
            if (!dragging && canStartPull(ev.getY() - downY)) {
                dragging = true;
                downY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            // Returning true for DOWN keeps the rest of the gesture coming here when no child
            // consumed it.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                if (canStartPull(ev.getY() - downY)) {
                    dragging = true;
                    downY = ev.getY();
                }
                return true;
            }
            // RESISTANCE halves the travel: a 240px drag below downY gives 120, and with a 165px
            // header the top margin becomes 120 - 165 = -45, still pull-to-refresh.
            float distance = (ev.getY() - downY) / RESISTANCE;
            // Clamping at zero keeps an upward drag from moving the header above its hidden
            // position.
            if (distance < 0) {
                distance = 0;
            }
            setHeaderTop((int) distance - headerHeight);
            // Any reveal of at least headerHeight arms the refresh; moving back up before release
            // disarms it again.
            status = distance >= headerHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
            updateHeader();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // A cancelled gesture never triggers a refresh even when armed; it falls to the
                // closing branch.
                if (status == STATUS_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    status = STATUS_REFRESHING;
                    // Top margin 0 keeps the whole header visible while refreshing.
                    setHeaderTop(0);
                    updateHeader();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    status = STATUS_IDLE;
                    setHeaderTop(-headerHeight);
                    updateHeader();
                }
            }
            return true;
        default:
            return true;
        }
    }

    /**
     * 往下拉过了触发距离、不在刷新中、内容已在顶部时才开始下拉
     */
    private boolean canStartPull(float dy) {
        if (status == STATUS_REFRESHING || dy <= touchSlop) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header is skipped because it is always a child here; any other visible child
            // that can scroll toward its top blocks the pull.
            if (child != header && child.getVisibility() == VISIBLE && canScrollUp(child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recurses through visible descendants, so a scrollable list nested inside a wrapper layout
     * still blocks the pull while it is not at its top.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setHeaderTop(int top) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Skipping equal values avoids requesting a layout on every move event that leaves the
        // margin unchanged.
        if (lp.topMargin != top) {
            lp.topMargin = top;
            header.setLayoutParams(lp);
        }
    }

    private void updateHeader() {
        switch (status) {
        case STATUS_RELEASE_TO_REFRESH:
            tvRefreshState.setText("释放立即刷新");
            pbRefresh.setVisibility(View.GONE);
            break;
        case STATUS_REFRESHING:
            tvRefreshState.setText("正在刷新…");
            pbRefresh.setVisibility(View.VISIBLE);
            break;
        default:
            tvRefreshState.setText("下拉可以刷新");
            pbRefresh.setVisibility(View.GONE);
            break;
        }
    }
}
