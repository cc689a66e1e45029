/*
 * Holds the option list and the selected index behind a BaseAdapter, and subclasses draw each row
 * in getView. refreshData replaces both and tells attached views to redraw.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框（SpinerPopWindow）的列表数据：选项列表和当前选中的下标；每行的样子由子类的 getView 决定。
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * 选中某一项的回调，pos 为选项在列表里的下标
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    /**
     * The adapter owns this list and refreshData copies into it, so later changes to the caller's
     * list are not seen until the next refresh.
     */
    private final List<T> objects = new ArrayList<T>();
    private int selectItem = -1;

    public void refreshData(List<T> objects, int selIndex) {
        this.objects.clear();
        if (objects != null) {
            this.objects.addAll(objects);
        }
        // selIndex is stored as given, with no range check; -1, the starting value, means nothing
        // is selected.
        selectItem = selIndex;
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
