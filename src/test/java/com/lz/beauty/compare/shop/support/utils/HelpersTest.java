/*
 * Checks, under Robolectric, the helpers the screens rely on. These are ArithUtil's decimal
 * arithmetic, StringHelper's phone-number check, and the per-shop JSON caches kept by Utils' DB
 * managers.
 */
package com.lz.beauty.compare.shop.support.utils;

import com.lz.beauty.compare.shop.support.model.GlobalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: money sums, the phone check, the per-shop JSON caches. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void moneyIsSummedExactly() {
        // Plain doubles give 0.30000000000000004 for 0.1 + 0.2 and 0.09999999999999998 for 1.0 -
        // 0.9, so these asserts show ArithUtil does not carry that rounding.
        assertEquals("0.3", ArithUtil.add(0.1, 0.2) + "");
        assertEquals("0.1", ArithUtil.sub(1.0, 0.9) + "");
        assertEquals("0.3", ArithUtil.mul(3, 0.1) + "");
        assertEquals("19.9", ArithUtil.mul(1.99, 10) + "");
    }

    @Test
    public void onlyMobileNumbersPass() {
        StringHelper helper = StringHelper.getInstance();
        assertTrue(helper.isPhoneNumber("13812345678", true));
        // Only exactly 11 digits pass: 10 or 12 digits, a letter, or null all give false, and null
        // does not throw.
        assertFalse(helper.isPhoneNumber("1381234567", true));
        assertFalse(helper.isPhoneNumber("138123456789", true));
        assertFalse(helper.isPhoneNumber("1381234567a", true));
        assertFalse(helper.isPhoneNumber(null, true));
    }

    @Test
    public void cachesKeepTheLatestReplyPerShop() {
        Utils.globalDBManager.add("{\"is_closed\":\"false\",\"shipping_start_amount\":\"20\"}", "1");
        Utils.globalDBManager.add("{\"is_closed\":true,\"shipping_start_amount\":\"30\"}", "2");
        // Shop 1 is written twice and reads back 25, so a later add replaces the earlier reply for
        // the same shop.
        Utils.globalDBManager.add("{\"is_closed\":\"false\",\"shipping_start_amount\":\"25\"}", "1");

        GlobalModel one = Utils.globalDBManager.getGlobalResponse("1");
        GlobalModel two = Utils.globalDBManager.getGlobalResponse("2");
        assertEquals("25", one.getShipping_start_amount());
        // Shop 2's is_closed was a JSON boolean and still reads back as the string "true".
        assertEquals("true", two.getIs_closed());
        assertNull(Utils.globalDBManager.getGlobalResponse("3"));

        Utils.homeDBManager.add("[1]", "1");
        assertEquals("[1]", Utils.homeDBManager.getHomeResponse("1"));
        // The order cache has nothing for shop 1 even though the home cache does, so each manager
        // keeps its own store.
        assertNull(Utils.orderDBManager.getOrderResponse("1"));
    }
}
