/*
 * Holds several String values and a list of OpenTime ranges behind plain getters and setters with
 * no parsing or checks, so is_closed, is_orderable and shipping_start_amount all stay text and
 * callers must convert or compare them. GlobalModel and OpenTime both implement Serializable, and
 * OpenTime is a non-static inner class, so serializing one range also serializes the enclosing
 * GlobalModel.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取全局信息
 */
public class GlobalModel implements Serializable {

    private String is_closed;// 是否打烊
    private String shipping_start_amount;

    public String getShipping_start_amount() {
        return shipping_start_amount;
    }

    public void setShipping_start_amount(String shipping_start_amount) {
        this.shipping_start_amount = shipping_start_amount;
    }

    public String getIs_closed() {
        return is_closed;
    }

    public void setIs_closed(String is_closed) {
        this.is_closed = is_closed;
    }

    private String is_orderable;
    private String close_notice;
    private String global_notice;
    private List<OpenTime> open_times;

    public String getIs_orderable() {
        return is_orderable;
    }

    public void setIs_orderable(String is_orderable) {
        this.is_orderable = is_orderable;
    }

    public String getClose_notice() {
        return close_notice;
    }

    public void setClose_notice(String close_notice) {
        this.close_notice = close_notice;
    }

    public String getGlobal_notice() {
        return global_notice;
    }

    public void setGlobal_notice(String global_notice) {
        this.global_notice = global_notice;
    }

    public List<OpenTime> getOpen_times() {
        return open_times;
    }

    public void setOpen_times(List<OpenTime> open_times) {
        this.open_times = open_times;
    }

    /**
     * Each range is a pair of strings with no check that start_time comes before end_time.
     */
    public class OpenTime implements Serializable {
        public String start_time;
        public String end_time;
    }
}
