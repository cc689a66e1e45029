/*
 * Holds the user's gifts plus a count of gifts about to expire, both as received.
 */
package com.lz.beauty.compare.shop.support.model.red;

import java.util.List;

/**
 * 红包
 */
public class RedPackageModel {

    private String almost_expire_count;
    private List<Gift> gifts;

    public String getAlmost_expire_count() {
        return almost_expire_count;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    /**
     * status：空为可用，"1" 为已使用，其它为已过期
     */
    public class Gift {
        public String title;
        /**
         * amount and min_limin_amount are text, so comparing an order amount with them needs
         * parsing first.
         */
        public String amount;
        public String min_limin_amount;
        public String valid_date_range;
        public String status;
    }
}
