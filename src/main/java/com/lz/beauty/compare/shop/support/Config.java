/*
 * Reads theme choices from the Theme preference file: Color holds a color resource id, falling
 * back to R.color.E, resolved through ResLoader, and Home selects the home fragment class.
 */
package com.lz.beauty.compare.shop.support;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeOneFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeThreeFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeTwoFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

public class Config {
    /**
     * 获取主题颜色
     */
    public static int getThemeColor() {
        return ResLoader.getColor(PrefController.sharedPref("Theme").getInt("Color",R.color.E));
    }

    /**
     * Home 1 or unset gives HomeOneFragment, 2 gives HomeTwoFragment, and any other value, such as
     * 0 or 3, gives HomeThreeFragment.
     */
    public static Class<?> getHomePage(){
        int type = PrefController.sharedPref("Theme").getInt("Home",1);
        if(type == 1){
            return HomeOneFragment.class;
        }else if(type == 2){
            return HomeTwoFragment.class;
        }else{
            return HomeThreeFragment.class;
        }
    }

}
