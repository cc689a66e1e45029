/*
 * Walks delivery addresses through the confirm-order, my-addresses, address-form and
 * community-picker screens. Each started intent is fed into a freshly built activity, and results
 * are returned by hand with receiveResult. setUp resets the app, signs in and stores a nearby area
 * through OrderRun.nearArea, so every screen sees the same customer and community. The saved
 * helper reads the server's address list back, so edits and deletes are checked where they land
 * and not only on screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.next;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.row;
import static com.lz.beauty.compare.shop.support.ui.activity.order.OrderRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses: added with a nearby community, chosen for an order, edited, made default, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Customer of the signed-in account, sent both when creating addresses and by the saved
     * lookup.
     */
    private String customerId;

    @Before
    public void setUp() throws Exception {
        AppRunner.freshStart();
        customerId = AppRunner.signIn().getCustomer_id();
        OrderRun.nearArea();
    }

    @Test
    public void orderWithoutAddressGetsOneAddedAndChosenInMyAddresses() throws Exception {
        // The checkout is for one unit of a single product. The account has no address yet, so the
        // confirm screen must show its choose-address prompt.
        String orderId = OrderRun.checkout(customerId, "10001", "1");
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("order_id", orderId)).setup().get();
        final View prompt = confirm.findViewById(R.id.tvLocation);
        // Payment-method rows arrive with the order's details, so their presence marks that the
        // screen has finished loading.
        assertTrue(AppRunner.runUntil(() -> ((android.view.ViewGroup) confirm.findViewById(R.id.rgPaymentMethod))
                .getChildCount() > 0, 10000));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        confirm.findViewById(R.id.llGetOrder).performClick();
        // Submitting with no address chosen is refused locally with a toast.
        assertEquals("请选择你的地址！", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.llChooseLocation).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        ActivityController<MyAddressActivity> mine = Robolectric.buildActivity(MyAddressActivity.class, pick.intent).setup();
        final ListView list = (ListView) mine.get().findViewById(R.id.lvMyAddress);
        // Row 0 of the address list is the add-address header, present even when the customer has
        // no addresses.
        row(list, 0).findViewById(R.id.llAddAddress).performClick();
        MsgDetailActivity add = AppRunner.follow(mine.get());
        // actionRight is hidden because the form opened for a new address, with nothing to delete.
        assertEquals(View.GONE, add.findViewById(R.id.actionRight).getVisibility());
        ((EditText) add.findViewById(R.id.etName)).setText("孙七");
        ((EditText) add.findViewById(R.id.etPhone)).setText("1391234");
        ((EditText) add.findViewById(R.id.etDetailAddr)).setText("金宝街8号");
        add.findViewById(R.id.btnSave).performClick();
        // A 7-digit phone fails the phone check. That check runs before the community check, which
        // the next save reaches.
        assertEquals("请正确填写手机号码！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etPhone)).setText("13912345678");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());

        // The location fix is given before the picker opens, so the picker can list communities
        // near that point.
        AppRunner.giveLocation(AppRunner.LAT, AppRunner.LNG);
        add.findViewById(R.id.llChooseCommunity).performClick();
        ShadowActivity.IntentForResult community = shadowOf(add).getNextStartedActivityForResult();
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class, community.intent)
                .setup().get();
        ListView communities = (ListView) choose.findViewById(R.id.lvLocation);
        // Row 0 of the picker is the default-community header. Nearby communities start at row 1,
        // which is why the loop begins there.
        assertEquals("东单小区", text(row(communities, 0), R.id.tvDefaultCommunityName));
        for (int i = 1; i < communities.getAdapter().getCount(); i++) {
            if (text(row(communities, i), R.id.tvCommunityName).equals("金宝街社区")) {
                communities.performItemClick(row(communities, i), i, i);
            }
        }
        assertTrue(choose.isFinishing());
        // Results are not delivered between separately built activities, so the picker's result
        // code and intent are passed back by hand.
        shadowOf(add).receiveResult(community.intent, shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        assertEquals("收货地址  金宝街社区", text(add.getWindow().getDecorView(), R.id.tvDetailAddr));
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(AppRunner.runUntil(add::isFinishing, 10000));
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list makes it reload. Two rows means the header plus the one
        // saved address.
        mine.pause().resume();
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
        View saved = row(list, 1);
        assertEquals("孙七", text(saved, R.id.tvContactName));
        // The first address a customer saves comes back marked as default.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.tvDefault).getVisibility());
        saved.performClick();
        // Pressing back on the list returns the clicked address as its result, which is then
        // handed to the confirm screen.
        mine.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(mine.get()).getResultCode(),
                shadowOf(mine.get()).getResultIntent());
        // With an address chosen, the prompt hides and the contact name and detail address fill
        // the address block.
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("孙七", text(confirm.getWindow().getDecorView(), R.id.tvTabNumber));
        assertEquals("金宝街8号", text(confirm.getWindow().getDecorView(), R.id.tvLocationDetail));
    }

    @Test
    public void addressesAreMadeDefaultEditedAndDeleted() throws Exception {
        // Two addresses are created straight on the server. As the checks below show, the one made
        // with "11" is in delivery range and the one made with "21" is not. Only the near one's id
        // is kept for the saved lookups.
        final String near = OrderRun.address(customerId, "周八", "11");
        OrderRun.address(customerId, "吴九", "21");
        ActivityController<MyAddressActivity> controller = Robolectric.buildActivity(MyAddressActivity.class).setup();
        MyAddressActivity mine = controller.get();
        final ListView list = (ListView) mine.findViewById(R.id.lvMyAddress);
        // Three rows: the add header plus the two addresses.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        View far = address(list, "吴九");
        assertEquals(View.VISIBLE, far.findViewById(R.id.tvOutOfScope).getVisibility());
        // An out-of-range address is refused with a toast instead of being chosen.
        far.performClick();
        assertEquals("该地址不在配送范围内！", ShadowToast.getTextOfLatestToast());
        // This list was opened without a picking intent, so clicking an in-range address saves it
        // as the default on the server.
        address(list, "周八").performClick();
        assertTrue(AppRunner.runUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(saved(near).getBoolean("is_default"));

        address(list, "周八").findViewById(R.id.tvEdit).performClick();
        // The edit intent is kept because the form is opened from it twice: once to edit, then
        // again to delete.
        Intent editIntent = next(mine);
        MsgDetailActivity edit = OrderRun.open(editIntent);
        View form = edit.getWindow().getDecorView();
        assertEquals("周八", text(form, R.id.etName));
        // The form shows the address's community name in its detail-address field.
        assertEquals("东单小区", text(form, R.id.tvDetailAddr));
        ((EditText) edit.findViewById(R.id.etPhone)).setText("13987654321");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(AppRunner.runUntil(edit::isFinishing, 10000));
        assertEquals("13987654321", saved(near).getString("phone"));

        MsgDetailActivity delete = OrderRun.open(editIntent);
        delete.findViewById(R.id.actionRight).performClick();
        assertTrue(AppRunner.runUntil(delete::isFinishing, 10000));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // saved returns an empty object once the address is gone, so a missing address_id proves
        // the delete reached the server.
        assertFalse(saved(near).has("address_id"));
        controller.pause().resume();
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
    }

    /** First launch, no community stored yet and no fix: the default-community header picks nothing. */
    @Test
    public void defaultCommunityHeaderBeforeAnyCommunityPicksNothing() {
        PrefController.clearArea();
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
        // With no stored area and no location fix, the header has nothing to select, so clicking
        // it must leave the picker open.
        row((ListView) choose.findViewById(R.id.lvLocation), 0).findViewById(R.id.tvDefaultCommunityName).performClick();
        assertFalse(choose.isFinishing());
    }

    /**
     * Finds an address row by contact name, skipping the header at index 0. An unknown name fails
     * the test with that name as the message.
     */
    private static View address(ListView list, String name) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.tvContactName).equals(name)) {
                return row(list, i);
            }
        }
        throw new AssertionError(name);
    }

    /** The address as the server now holds it (empty when gone). */
    private JSONObject saved(String addressId) throws Exception {
        // Posts for the customer's addresses in shop 1 and scans the addObj array for the matching
        // id.
        JSONArray all = OrderRun.post("customers/addresses", "customer_id=" + customerId + "&shop_id=1")
                .getJSONArray("addObj");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("address_id").equals(addressId)) {
                return all.getJSONObject(i);
            }
        }
        return new JSONObject();
    }
}
