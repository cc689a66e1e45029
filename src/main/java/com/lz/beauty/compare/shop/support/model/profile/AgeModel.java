/*
 * Holds the age ranges under "addObj" and derives an array of their texts.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 年龄段
 */
public class AgeModel {

    private List<AgeRange> addObj;

    public List<AgeRange> getAddObj() {
        return addObj;
    }

    /**
     * 各年龄段的文字，顺序与 addObj 相同；没有数据时为 null
     */
    public String[] getAgeArr() {
        if (addObj == null) {
            return null;
        }
        // Built anew on each call. For ranges with texts X and Y the result is [X, Y], and the
        // matching age_range_id sits at the same index of addObj.
        String[] ageArr = new String[addObj.size()];
        for (int i = 0; i < addObj.size(); i++) {
            ageArr[i] = addObj.get(i).text;
        }
        return ageArr;
    }

    public class AgeRange {
        public int age_range_id;
        public String text;
    }
}
