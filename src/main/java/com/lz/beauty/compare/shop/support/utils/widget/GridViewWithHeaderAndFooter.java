/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which lays the grid out as one flat list of
 * cells. Every header and footer fills a whole row of cells: its first cell holds the view and the
 * rest hold placeholders. Items follow the header rows, and when footers exist the last item row
 * is padded with placeholders. Each placeholder copies the height of the first cell in its row so
 * rows line up. Positions are mapped back to item indexes for clicks. The column count is read
 * again whenever the wrapper is notified, including after a measure pass that settles an automatic
 * column count.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部和尾部的 GridView。每个头部/尾部独占一整行（占满该行的所有格子，多出的格子是看不见的占位），
 * 最后一行商品不满时也用占位补齐，尾部总是另起一行。
 * 头部、尾部和占位不可点击，也不交给 OnItemClickListener；listener 收到的 position 是商品在 adapter 里的下标。
 * getFirstVisiblePosition、getLastVisiblePosition、setSelection 和滚动回调里的位置按格子计算（含头部和尾部的格子）。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Kept in the order they were added; with c columns, header i fills cells i*c through i*c+c-1.
     */
    private final List<FixedView> headers = new ArrayList<FixedView>();
    private final List<FixedView> footers = new ArrayList<FixedView>();
    /**
     * Null until setAdapter. The wrapper reads both lists live, so headers added before it exists
     * still appear.
     */
    private HeaderFooterAdapter wrapper;
    /** 布局或 setNumColumns 设的列数；父类构造时就会设，所以不给初值 */
    private int requestedColumns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adding a header after setAdapter notifies the wrapper, so the cell count includes the new
     * row.
     */
    public void addHeaderView(View v) {
        headers.add(new FixedView(getContext(), v));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        footers.add(new FixedView(getContext(), v));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each new adapter gets a new wrapper that reads the current column count. Passing null
        // clears the wrapper, so clicks then go straight to the listener.
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Stored before calling super, so that columns() already returns the new value when the
        // wrapper is notified.
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a wrapper, positions already are item indexes.
                if (wrapper == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                // Header, footer and placeholder cells map to -1 and are ignored. For example,
                // with 2 columns and 1 header, position 2 is item 0.
                int index = wrapper.toItemIndex(position);
                if (index >= 0) {
                    listener.onItemClick(parent, view, index, id);
                }
            }
        });
    }

    /**
     * 当前的列数：测量前用布局里设的列数，自动列数时用测量出来的
     */
    private int columns() {
        // An explicit count wins. With AUTO_FIT the measured count is used, and 1 is used while
        // that is not yet positive.
        if (requestedColumns > 0) {
            return requestedColumns;
        }
        int measured = getNumColumns();
        return measured > 0 ? measured : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Item rows only line up when the wrapper uses the grid's real column count. When the
        // count has changed, the cell counts are rebuilt and measuring runs again with the new
        // count.
        if (wrapper != null && wrapper.columns != columns()) {
            // 自动列数测量后才知道，格子数随之变了
            wrapper.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void layoutChildren() {
        // Runs after the parent has placed the visible cells.
        super.layoutChildren();
        // 移出屏幕后没再放回来的头部和尾部，像 ListView 那样正式移除
        removeUnusedFixedViews(headers);
        removeUnusedFixedViews(footers);
    }

    private void removeUnusedFixedViews(List<FixedView> views) {
        for (FixedView fixed : views) {
            // A header or footer that has no parent but is still attached to the window is removed
            // from the detached state, so a later getView can attach it again.
            if (fixed.getParent() == null && fixed.isAttachedToWindow()) {
                removeDetachedView(fixed, false);
            }
        }
    }

    /**
     * 装头部或尾部的格子，宽度占满整行
     */
    private class FixedView extends FrameLayout {

        FixedView(Context context, View content) {
            super(context);
            // Height follows the content's own layout params, or wrap content when it has none;
            // the width always fills.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            addView(content, flp);
            // AbsListView layout params, so the grid accepts this view as one of its cells.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The width spans the whole grid inside its padding, not one column, so the view shows
            // across the row. Before the grid is measured, the given spec is kept.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 看不见的占位格子，高度跟同一行第一个格子一样（GridView 按一行最后一个格子的高度排下一行）
     */
    private static class Placeholder extends View {

        /**
         * The first cell of the same row; when null, the placeholder is 0 high.
         */
        View leader;

        Placeholder(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        public boolean isLayoutRequested() {
            // 同一行第一个格子的高度可能变了，每次排版都重新量
            forceLayout();
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = leader == null ? 0 : leader.getMeasuredHeight();
            // Width comes from the grid's spec and height from the leader, so a leader measured at
            // 240 px gives a 240 px placeholder.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * 格子的顺序：头部（每个一行）、商品、补齐最后一行的占位、尾部（每个一行）
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        /**
         * The column count the current cell layout was built with. notifyDataSetChanged refreshes
         * it and the grid's onMeasure compares it.
         */
        int columns;
        /** 最后一行第一个商品的格子，补齐用的占位照它的高度 */
        private View lastRowLeader;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            this.columns = columns();
        }

        private int headerCells() {
            // For example, 2 headers in 3 columns take 6 cells.
            return headers.size() * columns;
        }

        private int fillerCells() {
            // Padding is added only when footers exist and the last row is partial. 7 items in 3
            // columns leave 1 over, so 2 placeholders are added; without footers the short row
            // stays short.
            int rest = adapter.getCount() % columns;
            return footers.isEmpty() || rest == 0 ? 0 : columns - rest;
        }

        /**
         * 格子位置对应的商品下标，不是商品时为 -1
         */
        int toItemIndex(int position) {
            // Items start right after the header rows. Positions past the last item, such as
            // fillers and footers, also give -1.
            int index = position - headerCells();
            return index >= 0 && index < adapter.getCount() ? index : -1;
        }

        @Override
        public void notifyDataSetChanged() {
            // Read before super, so observers see counts built on the current column count.
            columns = columns();
            super.notifyDataSetChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The inner adapter's change events reach the grid's observer directly, so notifying
            // the caller's own adapter also refreshes the grid.
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // For example, 1 header, 7 items, 3 columns and 1 footer give 3 + 7 + 2 + 3 = 15
            // cells.
            return headerCells() + adapter.getCount() + fillerCells() + footers.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            int index = toItemIndex(position);
            return index >= 0 ? adapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = toItemIndex(position);
            return index >= 0 ? adapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header or footer means some cells are disabled, so the grid has to ask isEnabled
            // for each position.
            return headers.isEmpty() && footers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int index = toItemIndex(position);
            // Only item cells can be enabled; header, footer and placeholder cells cannot be
            // clicked or selected.
            return index >= 0 && adapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            // 商品的各种格子，加一种占位
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = toItemIndex(position);
            if (index >= 0) {
                return adapter.getItemViewType(index);
            }
            // Headers and footers get the type the grid never recycles. Placeholders get the extra
            // type numbered just after the inner adapter's types, so they are recycled only among
            // themselves.
            return fixedView(position) != null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
        }

        /**
         * 头部或尾部所在行的第一个格子放它本身，其余格子为 null
         */
        private FixedView fixedView(int position) {
            if (position < headerCells()) {
                // With 3 columns, positions 0, 3 and 6 hold headers 0, 1 and 2; the other cells in
                // those rows return null and become placeholders.
                return position % columns == 0 ? headers.get(position / columns) : null;
            }
            // Position counted from the first footer cell; a negative value means an item or
            // filler cell.
            int footerPos = position - headerCells() - adapter.getCount() - fillerCells();
            if (footerPos >= 0 && footerPos % columns == 0) {
                return footers.get(footerPos / columns);
            }
            return null;
        }

        /**
         * 占位所在行的第一个格子
         */
        private View rowLeader(int position) {
            // Placeholders in a header or footer row follow that header or footer. Filler
            // placeholders follow the first item of the last row.
            if (position < headerCells()) {
                return headers.get(position / columns);
            }
            int footerPos = position - headerCells() - adapter.getCount() - fillerCells();
            if (footerPos >= 0) {
                return footers.get(footerPos / columns);
            }
            return lastRowLeader;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = toItemIndex(position);
            if (index >= 0) {
                View view = adapter.getView(index, convertView, parent);
                // This is the index of the first item in the last row. With 7 items and 3 columns,
                // 6 - 6 % 3 = 6, so item 6 leads the last row. Its view is remembered for the
                // fillers, which come after it.
                if (index == adapter.getCount() - 1 - (adapter.getCount() - 1) % columns) {
                    lastRowLeader = view;
                }
                return view;
            }
            FixedView fixed = fixedView(position);
            if (fixed != null) {
                // A fixed view left with no parent is taken out of the detached state before being
                // returned, so the grid can attach it again.
                if (fixed.getParent() == null && fixed.isAttachedToWindow()) {
                    removeDetachedView(fixed, false);
                }
                return fixed;
            }
            // Reuses a recycled placeholder when one is given. The leader is set on every call,
            // because the same object may serve another row.
            Placeholder placeholder = convertView instanceof Placeholder ? (Placeholder) convertView
                    : new Placeholder(parent.getContext());
            placeholder.leader = rowLeader(position);
            return placeholder;
        }
    }
}
