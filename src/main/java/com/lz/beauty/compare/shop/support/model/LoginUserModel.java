/*
 * Holds the logged-in user's details as plain getter and setter fields: the login type, the
 * third-party authorization values and the profile values from the server. Every field is a String
 * except has_cell_phone_number, so values are stored as received, with no parsing or checks.
 * Because it is Serializable, the whole object can be written out and read back as one unit.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/**
 * 登录用户信息（由 PrefController 序列化保存）
 */
public class LoginUserModel implements Serializable {

    /**
     * 登录方式："QQ"、"WeChat"、"Weibo"，手机号登录为空
     */
    private String type;
    // 第三方授权信息
    private String openid;
    private String access_token;
    /**
     * expires_in is text, so any expiry arithmetic must parse it first.
     */
    private String expires_in;
    private String refresh_token;
    private String unionid;
    // 服务器返回的用户信息
    private String customer_id;
    private String avatar;
    private String nickname;
    private String gender;
    private String age;
    /**
     * age and age_range_id are separate fields, and setting one leaves the other unchanged.
     */
    private String age_range_id;
    private String vip;
    /**
     * This is a primitive, so a user object that was never given this value reads false rather
     * than null.
     */
    private boolean has_cell_phone_number;

    /**
     * Fields start null, and has_cell_phone_number starts false; nothing is filled until the
     * setters are called.
     */
    public LoginUserModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAge_range_id(String age_range_id) {
        this.age_range_id = age_range_id;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public boolean isHas_cell_phone_number() {
        return has_cell_phone_number;
    }

    public void setHas_cell_phone_number(boolean has_cell_phone_number) {
        this.has_cell_phone_number = has_cell_phone_number;
    }
}
