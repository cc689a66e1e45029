/*
 * Returns a new empty FrameLayout as its view on every call, so the tab has a valid but blank
 * content area; the fragment keeps no state.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 空白页：底部“扫一扫”标签的内容。选中这个标签时直接打开扫码界面，这里不显示任何东西。
 */
public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
