/*
 * Holds the menu entries under "addObj"; each entry gives its label, an app_page_id and an image
 * file name.
 */
package com.lz.beauty.compare.shop.support.model.home;

import java.util.List;

/**
 * 首页右上角菜单
 */
public class HomeRightMenuModel {

    private List<HomeMenu> addObj;

    public List<HomeMenu> getAddObj() {
        return addObj;
    }

    /**
     * image_name 如 "menu-search.png"，HomeRightMenuAdapter 把它转成 drawable 名 "_menu_search"
     */
    public class HomeMenu {
        public String text;
        public String app_page_id;
        public String image_name;
    }
}
