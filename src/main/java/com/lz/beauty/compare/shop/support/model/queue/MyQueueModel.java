/*
 * Holds the user's queue entries under "addObj"; every field, including the counts, is a String.
 */
package com.lz.beauty.compare.shop.support.model.queue;

import java.util.List;

/**
 * 我的排队
 */
public class MyQueueModel {

    private List<MyQueue> addObj;

    public List<MyQueue> getAddObj() {
        return addObj;
    }

    /**
     * cancelled 为 "true" 或 "false"
     */
    public class MyQueue {
        public String queue_position_id;
        public String shop_name;
        public String table_type;
        /**
         * queue_number, waiting_number and waiting_time are text, so treat them as display values
         * or parse them first.
         */
        public String queue_number;
        public String waiting_number;
        public String waiting_time;
        public String cancelled;
    }
}
