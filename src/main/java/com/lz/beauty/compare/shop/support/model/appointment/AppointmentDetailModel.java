/*
 * Read-only record of one reservation: every field is a private String with a getter, and no
 * setter or constructor in this class assigns them.
 */
package com.lz.beauty.compare.shop.support.model.appointment;

/**
 * 预约详情
 */
public class AppointmentDetailModel {

    private String reservation_id;
    private String status;
    private String reserve_time;
    private String shop_id;
    private String shop_name;
    private String shop_phone;
    private String arrival_time;
    /**
     * people_count is text as well, so count arithmetic needs Integer.parseInt first.
     */
    private String people_count;
    private String contact;
    private String phone;
    private String comment;
    // "true" 或 "false"
    private String deletable;
    /**
     * orderable is also a String, so these flags are tested by string comparison, for example
     * "true".equals(getDeletable()), not as booleans.
     */
    private String orderable;

    public String getReservation_id() {
        return reservation_id;
    }

    public String getStatus() {
        return status;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public String getPeople_count() {
        return people_count;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getComment() {
        return comment;
    }

    public String getDeletable() {
        return deletable;
    }

    public String getOrderable() {
        return orderable;
    }
}
