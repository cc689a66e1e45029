/*
 * Implemented by a host activity, which receives BackHandledFragment instances through
 * setSelectedFragment.
 */
package com.lz.beauty.compare.shop.support.interfaces;

import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;

/**
 * 宿主 Activity 记录当前显示的 Fragment，返回键先交给它处理
 */
public interface BackHandledInterface {

    void setSelectedFragment(BackHandledFragment selectedFragment);
}
