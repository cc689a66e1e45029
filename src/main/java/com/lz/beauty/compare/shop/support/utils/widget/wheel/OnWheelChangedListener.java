/*
 * Contract by which a wheel reports that its current item moved from one index to another.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel;

/**
 * 滚轮当前项变化的回调：拖动、甩动或 setCurrentItem 使当前项从 oldValue 变成 newValue 时调用
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
