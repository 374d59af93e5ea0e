/*
 * Walks the shop from the product list through details and cart to checkout, checking both the
 * screen and the cart rows the app keeps in its SQLite table. cart reads those rows for one user
 * as productId=count@price sorted by id, so a whole cart is compared as one string. tap sends real
 * touch events instead of performClick, so it reaches whichever view lies under that point.
 * openShop and openCart wait for the list header text and the three shipping fees, since both fill
 * in from replies.
 */
package com.synolor.townhealth;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.synolor.townhealth.Helper.DBOpenHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: product list, details, cart and checkout. */
public class ShopTest extends AppTest {

    private View openShop() {
        tab(R.id.item_shopping);
        View shop = page();
        waitFor(() -> texts(shop).contains("Showing 1-10 of 12 results"));
        return shop;
    }

    /** A product row of the list (the header is row 0). */
    private View row(View shop, int row) {
        // getChildAt indexes laid-out children, so this matches the adapter row only while the
        // list is not scrolled.
        return ((RecyclerView) shop.findViewById(R.id.rv_shopping)).getChildAt(row);
    }

    /** productId to "count@price" for the user's cart rows. */
    private String cart(int userId) {
        // A new helper on the app's database file on each call; one row of product 21, count 2 and
        // price 2980 reads as 21=2@2980.
        SQLiteDatabase db = new DBOpenHelper(context(), "TownHealth.db", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("select productId, count, productPrice from tb_cart where userId = ? order by productId",
                new String[]{String.valueOf(userId)});
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getInt(0)).append('=').append(c.getInt(1)).append('@').append(c.getString(2)).append(' ');
        }
        c.close();
        db.close();
        // trim drops the space after the last row; an empty cart gives an empty string.
        return out.toString().trim();
    }

    /** Taps the middle of the view as a finger would. */
    private void tap(View view) {
        // The view's window position plus half its width and height gives its centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down so it reads as a short tap; idling the main
        // looper runs the click that results.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openCart() {
        click(R.id.Topbar_shopcart);
        View cart = screen();
        // All three shipping fees must be listed before the cart is used, since checkout follows
        // the fee picked here.
        waitFor(() -> ((RadioGroup) cart.findViewById(R.id.cart_fees)).getChildCount() == 3);
        return cart;
    }

    @Test
    public void categoriesAndPagingAndAddFromTheList() {
        start();
        View shop = openShop();
        ViewGroup categories = shop.findViewById(R.id.ll_categories);
        assertEquals("保健食品", ((TextView) categories.getChildAt(0)).getText().toString());
        assertEquals("基因測試", ((TextView) categories.getChildAt(2)).getText().toString());
        assertEquals("保健食品", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());

        // Ten products a page, so page 2 shows results 11-12 of 12.
        click(findText(shop, "2"));
        waitFor(() -> texts(shop).contains("Showing 11-12 of 12 results"));
        assertTrue(texts(shop).contains("綜合維他命"));

        // Two categories tapped before the first answers: only the second one's products show,
        // and its product without an image leaves the others listed.
        categories.getChildAt(1).performClick();
        // No wait between the clicks puts both requests in flight together; settling after the
        // wait lets the earlier reply arrive before the result is checked again.
        categories.getChildAt(2).performClick();
        waitFor(() -> texts(shop).contains("Showing 1-1 of 1 results"));
        settle();
        assertTrue(texts(shop).contains("Showing 1-1 of 1 results"));
        assertTrue(texts(shop).contains("基因健康測試"));
        // The empty right half of the last row takes no taps.
        tap(row(shop, 1).findViewById(R.id.shopping_item_right));
        assertEquals(shop, page());

        click(categories.getChildAt(1));
        waitFor(() -> texts(shop).contains("Showing 1-2 of 2 results"));
        assertEquals("檢查套餐", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
        Button add = row(shop, 1).findViewById(R.id.shopping_item_addtocart);
        click(add);
        // Each add raises the stored count by one, while the badge counts distinct rows: two adds
        // of product 21 give 21=2@2980 and a badge of 1.
        assertEquals("成功添加到購物車,數量為：1", toast());
        assertEquals("加到購物車 √", add.getText().toString());
        assertEquals(View.VISIBLE, row(shop, 1).findViewById(R.id.shopping_item_tocart).getVisibility());
        click(add);
        assertEquals("成功添加到購物車,數量為：2", toast());
        assertEquals("21=2@2980", cart(0));
        assertEquals("1", badge());
    }

    @Test
    public void productDetailsAddAQuantityAtTheListedPrice() {
        start();
        View shop = openShop();
        click(row(shop, 2).findViewById(R.id.shopping_item_left));
        View details = screen();
        waitFor(() -> ((TextView) details.findViewById(R.id.shopping_item_name)).getText().toString().equals("鈣片"));
        // The price shows two decimals here but is stored as 12.5.
        assertEquals("$12.50", ((TextView) details.findViewById(R.id.shopping_item_price)).getText().toString());

        // A count of 0 is refused with a toast and nothing is stored.
        type(details, R.id.shopping_item_count, "0");
        click(details.findViewById(R.id.shopping_item_addtocart));
        assertEquals("添加到購物車失敗，請輸入正確的數量", toast());

        // From an empty count, minus gives 1 rather than going lower; two taps on plus then make
        // 3.
        type(details, R.id.shopping_item_count, "");
        click(details.findViewById(R.id.shopping_item_reduce));
        assertEquals("1", ((TextView) details.findViewById(R.id.shopping_item_count)).getText().toString());
        click(details.findViewById(R.id.shopping_item_plus));
        click(details.findViewById(R.id.shopping_item_plus));
        click(details.findViewById(R.id.shopping_item_addtocart));
        assertEquals("成功添加到購物車,數量為：3", toast());
        assertEquals("3=3@12.5", cart(0));
        assertEquals("1", badge());

        click(details.findViewById(R.id.shopping_item_gotocart));
        View cart = openCart();
        assertEquals("$37.50", ((TextView) cart.findViewById(R.id.cart_subTotal)).getText().toString());
    }

    @Test
    public void cartUpdateRemoveAndShippingChoiceKeepTheBadge() {
        start();
        View shop = openShop();
        // The left and right buttons of row 1 and the left one of row 2 add three distinct
        // products, so the badge reads 3.
        click(row(shop, 1).findViewById(R.id.shopping_item_addtocart));
        click(row(shop, 1).findViewById(R.id.shopping_item_addtocart2));
        click(row(shop, 2).findViewById(R.id.shopping_item_addtocart));
        assertEquals("3", badge());

        View cart = openCart();
        RecyclerView list = cart.findViewById(R.id.cart_list);
        // Newest first: 鈣片 12.5, 魚油 168, 維他命C 98.
        ((EditText) list.getChildAt(0).findViewById(R.id.cart_item_count)).setText("0");
        ((EditText) list.getChildAt(1).findViewById(R.id.cart_item_count)).setText("2");
        // A count of 0 drops that row and the other counts are written back: 1 × 98 + 2 × 168 =
        // 434.
        click(findText(cart, "更新購物車"));
        assertEquals("1=1@98 2=2@168", cart(0));
        assertEquals("$434.00", ((TextView) cart.findViewById(R.id.cart_subTotal)).getText().toString());
        assertEquals("$434.00", ((TextView) cart.findViewById(R.id.cart_total)).getText().toString());
        assertEquals("2", badge());
        settle();
        // After settling the list is rebuilt, and its first row is now the product with count 2.
        assertEquals("2", ((EditText) list.getChildAt(0).findViewById(R.id.cart_item_count)).getText().toString());

        click(list.getChildAt(0).findViewById(R.id.cart_item_delete));
        // Deleting a row shows a message with the product's name and updates the stored cart,
        // subtotal and badge.
        assertEquals("\"魚油\" removed.", ((TextView) cart.findViewById(R.id.cart_tips_info)).getText().toString());
        assertEquals("1=1@98", cart(0));
        assertEquals("$98.00", ((TextView) cart.findViewById(R.id.cart_subTotal)).getText().toString());
        assertEquals("1", badge());

        // Picking the third fee in the cart must show the shipping button with id 2 checked at
        // checkout.
        click(((RadioGroup) cart.findViewById(R.id.cart_fees)).getChildAt(2));
        click(cart.findViewById(R.id.settle_accounts));
        View checkout = screen();
        waitFor(() -> ((ViewGroup) checkout.findViewById(R.id.address_your_order)).getChildCount() > 0);
        RadioGroup shipping = checkout.findViewById(R.id.shipping_radiogroup);
        assertEquals(2, shipping.getCheckedRadioButtonId());
    }

    @Test
    public void payBeforeTheCountriesArriveAsksForEveryStarredField() {
        start();
        View shop = openShop();
        click(row(shop, 1).findViewById(R.id.shopping_item_addtocart));
        View cart = openCart();
        // Every later request that reads this property is sent to a port where nothing answers, so
        // checkout fills no country list and paying asks for the starred fields although both
        // names are filled.
        System.setProperty("townhealth.server", "http://127.0.0.1:1");
        click(cart.findViewById(R.id.settle_accounts));
        View checkout = screen();
        waitFor(() -> ((ViewGroup) checkout.findViewById(R.id.address_your_order)).getChildCount() > 0);
        type(checkout, R.id.address_firstname, "Tai Man");
        type(checkout, R.id.address_lastname, "Chan");
        click(checkout.findViewById(R.id.go_topay));
        assertEquals("帶*的不能為空", toast());
    }

    @Test
    public void checkoutIsPrefilledAndChecksRequiredFieldsAndEmail() {
        startLoggedIn();
        View shop = openShop();
        click(row(shop, 1).findViewById(R.id.shopping_item_addtocart));
        View cart = openCart();
        click(cart.findViewById(R.id.settle_accounts));
        View checkout = screen();
        Spinner state = checkout.findViewById(R.id.address_state);
        // Prefill is complete once the state spinner has its adapter and shows the saved province.
        waitFor(() -> state.getAdapter() != null && state.getSelectedItem().equals("廣東"));
        assertEquals("Tai Man", ((EditText) checkout.findViewById(R.id.address_firstname)).getText().toString());
        assertEquals("中國", ((Spinner) checkout.findViewById(R.id.address_country)).getSelectedItem());
        assertEquals(View.GONE, checkout.findViewById(R.id.login_tips).getVisibility());
        String order = texts(checkout.findViewById(R.id.address_your_order));
        assertTrue(order, order.contains("維他命C × 1\n$98.00"));
        assertTrue(order, order.contains("總數\n$98.00"));

        click(checkout.findViewById(R.id.go_topay));
        // With all required fields filled, paying only shows a toast; a malformed email is refused
        // before that.
        assertEquals("正在開發中...", toast());
        type(checkout, R.id.address_email, "taiman-at-example");
        click(checkout.findViewById(R.id.go_topay));
        assertEquals("請輸入正確的電子郵件", toast());
        type(checkout, R.id.address_email, "tai.man@my-clinic.example");
        click(checkout.findViewById(R.id.go_topay));
        assertEquals("正在開發中...", toast());
        // A single space counts as empty for a starred field.
        type(checkout, R.id.address_firstname, " ");
        click(checkout.findViewById(R.id.go_topay));
        assertEquals("帶*的不能為空", toast());
    }
}
