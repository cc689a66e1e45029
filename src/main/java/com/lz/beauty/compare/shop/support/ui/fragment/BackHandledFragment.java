/*
 * The host only learns of fragments whose activity implements BackHandledInterface. In any other
 * activity onStart registers nothing, and the back key never reaches onBackPressed.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

import android.support.v4.app.Fragment;

import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;

/**
 * 能处理返回键的 Fragment。每次显示（onStart）时通过 BackHandledInterface.setSelectedFragment 告诉宿主
 * 自己是当前的 Fragment，宿主按返回键时先交给它的 onBackPressed。
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * 返回键：处理了返回 true，否则宿主自己处理
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
