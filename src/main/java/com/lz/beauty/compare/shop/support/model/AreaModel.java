/*
 * Keeps a list of AreaInfo entries whose isDefault flags mark the default one; setDefault rewrites
 * those flags and getDefaultArea reads them back, and both loop over addObj, so it must be set
 * before either is called.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取小区
 */
public class AreaModel implements Serializable {
    private List<AreaInfo> addObj;

    /**
     * Returns the first entry whose isDefault is true, or null when the list is empty or no entry
     * is flagged.
     */
    public AreaInfo getDefaultArea() {
        AreaInfo area = null;
        for (AreaInfo areaInfo : addObj) {
            if (areaInfo.isDefault) {
                area = areaInfo;
                break;
            }
        }
        return area;
    }

    /**
     * Matches by community_id rather than by reference, so an AreaInfo taken from another copy of
     * the list still works; every entry with that id is flagged and all others cleared. Example:
     * ids a, b, c and an argument with id b leave only b flagged.
     */
    public void setDefault(AreaInfo area) {
        for (AreaInfo areaInfo : addObj) {
            if (area.community_id.equals(areaInfo.community_id)) {
                areaInfo.isDefault = true;
            } else {
                areaInfo.isDefault = false;
            }
        }
    }

    public List<AreaInfo> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<AreaInfo> addObj) {
        this.addObj = addObj;
    }

    public class AreaInfo implements Serializable {
        public String name;
        public String community_id;
        public String shop_id;
        public boolean isDefault;
    }
}
