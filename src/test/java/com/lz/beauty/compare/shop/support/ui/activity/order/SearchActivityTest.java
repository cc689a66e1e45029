/*
 * Drives SearchActivity under Robolectric: each test opens the screen through open (plain, or with
 * the extras of a scanned code), types a keyword with search, and then polls with
 * AppRunner.runUntil until the list adapter shows the expected rows, because results arrive
 * asynchronously. Rows and spec options are read through fresh adapter views, so positions outside
 * the visible area can be checked too. The cart and the search history are read back through
 * PrefController and carry over between activity instances within one test, which the history test
 * relies on when it opens the screen three times.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppRunner;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baabd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product search (SearchActivity): keyword with paging, history, barcode, add to cart, open a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        AppRunner.freshStart();
        AppRunner.splashArea();
    }

    /** Started as the home screen's search icon does, or with the extras MainActivity adds for a scanned code. */
    private static SearchActivity open(String code) {
        // Without a code the intent carries no extras, like a plain start; with one, codeSearch is
        // true and code holds the value, and the history test expects that alone to start a search
        // with no typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (code != null) {
            intent.putExtra("codeSearch", true);
            intent.putExtra("code", code);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void search(SearchActivity activity, String keyword) {
        // The box is clicked before its text is set, as a user would; on an empty screen this same
        // click is what brings up the history list in the last test.
        activity.findViewById(R.id.etSearch).performClick();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Asking the adapter for a new view with no convertView works for any position, including ones
     * scrolled out of sight, but the view is not a child of the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The footer is found by R.id.description anywhere in the window, and its text changing to the
     * no-more message is the signal that the last page came back empty.
     */
    private static boolean footerSaysNoMore(SearchActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.description).equals("没有更多了");
    }

    @Test
    public void keywordSearchPagesAddsToCartAndOpensResult() {
        final SearchActivity activity = open(null);
        final ListView list = (ListView) activity.findViewById(R.id.lvSearch);
        search(activity, "g");

        // 14 products in two pages, plus the footer row.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 15, 10000));
        // List prices are shown with the yuan sign and two decimals, as in 12.80.
        assertEquals("红富士苹果", text(row(list, 0), R.id.tvSearchName));
        assertEquals("￥12.80", text(row(list, 0), R.id.tvMoney));
        assertEquals("黑巧克力", text(row(list, 13), R.id.tvSearchName));
        // Scrolling to the end asks for page 3, which is empty; the list stays where the user is.
        list.setSelection(14);
        assertTrue(AppRunner.runUntil(() -> footerSaysNoMore(activity), 10000));
        // Running a little longer after the footer changes gives any late reload a chance to
        // happen, so the count check below would catch rows being cleared or added twice.
        AppRunner.run(300);
        assertEquals(15, list.getAdapter().getCount());
        // A first visible position above 0 shows the empty page did not scroll the list back to
        // the top.
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Position 14 is the footer, one past the 14 products at 0 to 13, so a tap on it must
        // start no activity.
        list.performItemClick(row(list, 14), 14, 14); // the footer takes no tap
        assertNull(shadowOf(activity).getNextStartedActivity());

        View banana = row(list, 1);
        banana.findViewById(R.id.tvAddToCar).performClick();
        // The second tap waits until getClickAble is true again, so both adds count; the cart then
        // holds one line for sku 2001 with chooseNum 2, which means a repeated add of the same sku
        // raises the count instead of adding a line.
        assertTrue(AppRunner.runUntil(activity::getClickAble, 5000));
        banana.findViewById(R.id.tvAddToCar).performClick();
        List<OrderListModel.Order> car = PrefController.getShoppingCar();
        assertEquals(1, car.size());
        assertEquals("2001", car.get(0).product_sku_id);
        assertEquals(2, car.get(0).chooseNum);

        // The row still carries the quantity added above, so the detail screen gets chooseNum 2
        // and is opened for takeaway (isWaimai true).
        list.performItemClick(banana, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        OrderListModel.Order order = (OrderListModel.Order) detail.getSerializableExtra("order");
        assertEquals("海南香蕉", order.name);
        assertEquals(2, order.chooseNum);
        assertTrue(detail.getBooleanExtra("isWaimai", false));
    }

    @Test
    public void specDialogNeedsEveryChoiceAndAddsTheMatchingSku() {
        final SearchActivity activity = open(null);
        final ListView list = (ListView) activity.findViewById(R.id.lvSearch);
        search(activity, "草莓");
        // One product plus the footer makes 2, and the no-more footer shows this search fits in a
        // single page.
        assertTrue(AppRunner.runUntil(() -> list.getAdapter().getCount() == 2 && footerSaysNoMore(activity), 10000));

        // A product with specs opens a choice dialog instead of going straight into the cart.
        row(list, 0).findViewById(R.id.tvAddToCar).performClick();
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final LinearLayout choose = (LinearLayout) dialog.findViewById(R.id.llChoose);
        assertEquals(2, choose.getChildCount());
        assertEquals("产地", text(choose.getChildAt(0), R.id.tvChooseTitle));

        // Adding with nothing chosen only shows a toast naming the first missing spec group.
        dialog.findViewById(R.id.btnAddOrderCar).performClick();
        assertEquals("请选择产地", ShadowToast.getTextOfLatestToast());

        option(choose, 0, 0).performClick(); // 丹东: its 500g is sold out
        // Availability of the second group changes only after the first choice, and
        // asynchronously, hence the wait.
        assertTrue(AppRunner.runUntil(() -> !option(choose, 1, 1).isEnabled(), 10000));
        assertEquals("500g", ((TextView) option(choose, 1, 1)).getText().toString());
        // Choosing the available size sets the amount; the dialog shows it without a currency
        // sign, unlike the list.
        option(choose, 1, 0).performClick(); // 250g
        final TextView amount = (TextView) dialog.findViewById(R.id.tvAmount);
        assertTrue(AppRunner.runUntil(() -> amount.getText().toString().equals("19.9"), 10000));
        OrderRun.awaitSku(activity, "6001");
        // The plus is pressed only after OrderRun.awaitSku sees sku 6001, and the amount then
        // updates at once to unit price times quantity: 19.9 × 2 = 39.8.
        dialog.findViewById(R.id.tvPlus).performClick();
        assertEquals("39.8", amount.getText().toString());
        dialog.findViewById(R.id.btnAddOrderCar).performClick();

        // A complete choice closes the dialog in the same click and stores the matching sku with
        // the chosen quantity.
        assertFalse(dialog.isShowing());
        List<OrderListModel.Order> car = PrefController.getShoppingCar();
        assertEquals(1, car.size());
        assertEquals("6001", car.get(0).product_sku_id);
        assertEquals(2, car.get(0).chooseNum);
    }

    /**
     * spec picks the child of llChoose and option the cell of its grid; because every call builds
     * a new view, the enabled check reads state the adapter keeps, not the view that was clicked.
     */
    private static View option(LinearLayout choose, int spec, int option) {
        GridView grid = (GridView) choose.getChildAt(spec).findViewById(R.id.gvChoose);
        return grid.getAdapter().getView(option, null, grid).findViewById(R.id.tvSpecsName);
    }

    @Test
    public void historyKeepsEveryTermAcrossVisitsAndBarcodeSearchFindsTheProduct() {
        SearchActivity first = open(null);
        ListView list = (ListView) first.findViewById(R.id.lvSearch);
        first.findViewById(R.id.btnSearch).performClick();
        // An empty box only shows a toast and starts no search.
        assertEquals("请输入产品名！", ShadowToast.getTextOfLatestToast());
        search(first, "果");
        assertTrue(AppRunner.runUntil(() -> footerSaysNoMore(first), 10000));
        // Seven products plus the footer, all in one page.
        assertEquals(7 + 1, list.getAdapter().getCount());

        // A scanned code: searched at once, by barcode.
        SearchActivity scanned = open("6900000020012");
        ListView found = (ListView) scanned.findViewById(R.id.lvSearch);
        // A scanned code is searched by barcode at once; one product plus the footer gives 2.
        assertTrue(AppRunner.runUntil(() -> found.getAdapter().getCount() == 2, 10000));
        assertEquals("海南香蕉", text(row(found, 0), R.id.tvSearchName));

        SearchActivity again = open(null);
        ListView history = (ListView) again.findViewById(R.id.lvSearch);
        again.findViewById(R.id.etSearch).performClick();
        // Both earlier terms are kept, the typed one and the scanned code, plus one more row,
        // making 3.
        assertEquals(2 + 1, history.getAdapter().getCount());
        // The order of the two terms is not asserted, so at locates the typed term and 1 - at must
        // be the code.
        int at = text(row(history, 0), R.id.tvTitle).equals("果") ? 0 : 1;
        assertEquals("6900000020012", text(row(history, 1 - at), R.id.tvTitle));
        // Picking a history entry puts it back in the box and runs the search again, replacing the
        // history rows with 7 results and the footer.
        history.performItemClick(row(history, at), at, at);
        assertEquals("果", ((EditText) again.findViewById(R.id.etSearch)).getText().toString());
        assertTrue(AppRunner.runUntil(() -> history.getAdapter().getCount() == 8, 10000));
        assertEquals("红富士苹果", text(row(history, 0), R.id.tvSearchName));
    }
}
