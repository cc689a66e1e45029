/*
 * Holds a take-out order's progress steps under "addObj", in list order.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 外卖订单进度
 */
public class ScheduleInfoModel {

    private List<ScheduleInfo> addObj;

    public List<ScheduleInfo> getAddObj() {
        return addObj;
    }

    /**
     * 一条进度：状态文字和时间
     */
    public class ScheduleInfo {
        public String status;
        public String time;
    }
}
