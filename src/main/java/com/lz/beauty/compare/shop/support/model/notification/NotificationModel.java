/*
 * Holds the notification types under "addObj", each a numeric notice_type_id with its display
 * name.
 */
package com.lz.beauty.compare.shop.support.model.notification;

import java.util.List;

/**
 * 消息类型
 */
public class NotificationModel {

    private List<MyNotification> addObj;

    public List<MyNotification> getAddObj() {
        return addObj;
    }

    /**
     * notice_type_id 为 0~4，图标为 drawable "_" + notice_type_id
     */
    public class MyNotification {
        public int notice_type_id;
        public String name;
    }
}
