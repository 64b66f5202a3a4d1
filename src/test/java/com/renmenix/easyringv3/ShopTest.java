/*
 * Drives the shop screens against a back end the test also calls itself: post sends form fields to
 * the paths the app uses, so tests seed carts and addresses before opening a screen and read them
 * back afterwards to check what a tap stored. setUp logs in and waits until the main screen has
 * filled the static service, colour and device lists the shop screens read. Every activity is
 * built through open, which records its controller so tearDown can pause, stop and destroy it
 * before the cart and addresses are cleared again. Lists are read through their laid-out child
 * views, so row lookups come after waits on child counts.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop: product details, service details, the cart, the order form,
 * shipping addresses, the wallet and the bank cards. Nothing reachable from the start
 * screen opens a shop screen: the product and service screens and the cart open only each other, and
 * AddAddressActivity and MoneyActivity have no starter, BankCardListFragment no host. So each test
 * logs in (the main screen loads the shop lists: colours, services, cart, addresses) and starts
 * ProductDetailsActivity / MoreServiceDetailsActivity with the extras the cart rows pass, or the
 * address / wallet screen with none; the cart, the order form and the payment screen are reached
 * through the app's own buttons. The account's cart and addresses are emptied around each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private static final String ACCOUNT = "a10@mail.example";
    /**
     * Service purchases carry this device id; it is checked on the cart row and on the checkout
     * item.
     */
    private static final String DID = "DEVL000000000012L";

    /**
     * Filled only by open, in the order screens were built, and drained in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Static counter on MainActivity, set to zero before the login.
        MainActivity.sessionCount = 0;
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // the lists the shop screens read: services, colours, the device
        assertTrue(TestSupport.waitFor(() -> !MainActivity.moreServices.isEmpty() && !MainActivity.getColorById("1").isEmpty()
                && !com.renmenix.easyringv3.notify.HostFragment.hostDevices.isEmpty(), 15000));
        // Cleared before as well as after, so rows left by an earlier failed run do not change
        // counts such as the row count openCart expects.
        clearCart();
        TestSupport.clearAddresses();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        clearCart();
        TestSupport.clearAddresses();
    }

    // ---- helpers ----

    /** A form POST to the stub back end at the host the app's requests use; returns the JSON reply. */
    private static JSONObject post(String path, String... fields) throws Exception {
        // fields are name, value pairs in order; callers pass appToken(), the token of the
        // logged-in app.
        return TestSupport.postJson("http://api.example" + path, fields);
    }

    /** The account's cart rows on the server: products then services. */
    private static List<JSONObject> cartRows() throws Exception {
        JSONObject r = post("/cart/list.html", "token", TestSupport.appToken());
        List<JSONObject> rows = new ArrayList<>();
        // Status "0" is success; any other status gives an empty list, which clearCart then treats
        // as nothing to delete.
        if (!"0".equals(r.getString("status"))) return rows;
        // Products come from prosdata and services from servicedata, products first.
        for (String k : new String[] {"prosdata", "servicedata"}) {
            JSONArray a = r.getJSONObject("data").getJSONArray(k);
            for (int i = 0; i < a.length(); i++) rows.add(a.getJSONObject(i));
        }
        return rows;
    }

    private static void clearCart() throws Exception {
        StringBuilder ids = new StringBuilder();
        // Worked: rows with ids 5 and 9 give "5,9," with its trailing comma.
        for (JSONObject row : cartRows()) ids.append(row.getInt("id")).append(',');
        // Nothing is posted for an empty cart.
        if (ids.length() > 0) post("/cart/delete2.html", "cids", ids.toString());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the screen up to resumed, so its loads start at once.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded for tearDown; a screen built any other way is not closed there.
        opened.add(c);
        return c.get();
    }

    private ProductDetailsActivity openProduct(int pid) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("pid", pid);
        ProductDetailsActivity a = open(ProductDetailsActivity.class, i);
        // A non-empty name shows the product reply has arrived.
        assertTrue("product never shown", TestSupport.waitFor(() -> text(a, R.id.tv_product_name).length() > 0, 10000));
        return a;
    }

    private static View popup() {
        // The latest popup recorded across the whole application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean toast(String want) throws Exception {
        // forgotten once seen, so that the same text asked for again waits for its next toast
        return TestSupport.waitForToastAndForget(want, 10000);
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The row of a list whose TextView textId shows text, or null. */
    private static View row(ListView list, int textId, String text) {
        // Only child views are searched, the rows the ListView has laid out, so callers wait on
        // getChildCount first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // Invisible text views are skipped: address rows hold both tv__name and tv__name1, and
            // the id a caller passes picks which of them is matched.
            if (t != null && t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static void confirmDialog() {
        // Clicks tv_right of the latest dialog, so it must come right after the tap that opened
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
    }

    /** Adds an address on the server; default 0 makes it the default one. Returns its id. */
    private static String addAddress(String name, String phone, int dflt) throws Exception {
        // The region fields are fixed; data in the reply is the new address id, which the order
        // test parses as an int.
        return post("/receipt/add.html", "token", TestSupport.appToken(), "prov", "广东省", "city", "深圳市", "county", "南山区",
                "address", name + " Road 1", "zipcode", "518052", "default", String.valueOf(dflt), "name", name,
                "phone", phone).getString("data");
    }

    /** The cart screen, opened from the product screen's cart button as a user does. */
    private ShopCareActivity openCart() throws Exception {
        // Product 101 is opened only to reach its cart button; its screen stays open until
        // tearDown.
        openProduct(101).findViewById(R.id.ibtn_shop_care).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(ShopCareActivity.class.getName(), next.getComponent().getClassName());
        ShopCareActivity cart = open(ShopCareActivity.class, next);
        ListView list = cart.findViewById(R.id.ls_shop_care);
        // The count is read from the server when the cart opens, so seeded rows and earlier adds
        // are both counted.
        int want = cartRows().size();
        assertTrue("cart rows never shown", TestSupport.waitFor(() -> list.getChildCount() == want, 10000));
        return cart;
    }

    private static JSONObject cartRow(String key, int ref) throws Exception {
        // Products carry pid and services mesgid; the default -1 keeps a row without that key from
        // matching. The first match is returned.
        for (JSONObject r : cartRows()) if (r.optInt(key, -1) == ref) return r;
        return null;
    }

    // ---- product details ----

    @Test
    public void productDetailsShowColoursAndQuantity() throws Exception {
        ProductDetailsActivity p = openProduct(101);
        assertEquals("Video doorbell", text(p, R.id.tv_product_name));
        assertEquals("VD-100", text(p, R.id.tv_no));
        assertEquals("Placeholder Brand", text(p, R.id.tv_brand));

        // The count starts at 1: two adds give 3, one minus gives 2.
        p.findViewById(R.id.ibtn_add).performClick();
        p.findViewById(R.id.ibtn_add).performClick();
        assertEquals("3", text(p, R.id.tv_buy_number));
        p.findViewById(R.id.ibtn_jian).performClick();
        assertEquals("2", text(p, R.id.tv_buy_number));
        // The price follows the count: 2 × 299.0 = 598.0.
        assertEquals("¥598.0", text(p, R.id.tv_product_price));

        p.findViewById(R.id.ibtn_select_color).performClick();
        // the popup reloads the shown variant behind a loading dialog; the user waits for it to close
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 10000));
        LinearLayout colours = popup().findViewById(R.id.ll_color);
        // Two colour chips in order; tapping the second loads the other variant, shown by its
        // number VD-101.
        assertEquals(2, colours.getChildCount());
        assertEquals("Black", ((TextView) colours.getChildAt(0)).getText().toString());
        assertEquals("White", ((TextView) colours.getChildAt(1)).getText().toString());
        colours.getChildAt(1).performClick();
        assertTrue("the white variant never loaded", TestSupport.waitFor(() -> "VD-101".equals(text(p, R.id.tv_no)), 10000));
    }

    /** The cart button under the product takes the colour chosen, not the one the screen opened with. */
    @Test
    public void addToCartTakesTheChosenColour() throws Exception {
        ProductDetailsActivity p = openProduct(101);
        p.findViewById(R.id.ibtn_select_color).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 10000));
        ((LinearLayout) popup().findViewById(R.id.ll_color)).getChildAt(1).performClick();
        assertTrue("the white variant never loaded", TestSupport.waitFor(() -> "VD-101".equals(text(p, R.id.tv_no)), 10000));
        // The colour popup is dismissed before the add button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        p.findViewById(R.id.tv_add_to_shop_car).performClick();
        assertTrue(toast(str(R.string.add_success)));
        // The white variant is product 102; only it may be in the cart, and not the 101 the screen
        // opened with.
        assertNotNull("the white variant is not in the cart", cartRow("pid", 102));
        assertNull(cartRow("pid", 101));
    }

    @Test
    public void addToCartCountsOnBadgeAndShowsInCart() throws Exception {
        ProductDetailsActivity p = openProduct(101);
        // With an empty cart the badge is hidden; one add shows it with 1.
        assertEquals(View.GONE, p.findViewById(R.id.tv_point).getVisibility());
        p.findViewById(R.id.tv_add_to_shop_car).performClick();
        assertTrue(toast(str(R.string.add_success)));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_point).getVisibility());
        assertEquals("1", text(p, R.id.tv_point));
        // The server row has count 1, the screen's default quantity.
        assertEquals(1, cartRow("pid", 101).getInt("cnt"));

        ShopCareActivity cart = openCart();
        View row = row(cart.findViewById(R.id.ls_shop_care), R.id.tv_product_name, "Video doorbell");
        assertNotNull(row);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_buy_number)).getText().toString());
    }

    @Test
    public void quantityStopsAtStockAndAtOne() throws Exception {
        // The count starts at 1, and a minus at 1 keeps it there.
        ProductDetailsActivity p = openProduct(102);           // 30 in stock
        p.findViewById(R.id.ibtn_jian).performClick();
        assertEquals("1", text(p, R.id.tv_buy_number));
        // 30 taps from 1 would reach 31; the count stops at 30 and the last tap toasts that no
        // more stock is left.
        for (int i = 0; i < 30; i++) p.findViewById(R.id.ibtn_add).performClick();
        assertEquals("30", text(p, R.id.tv_buy_number));
        assertEquals(str(R.string.product_left_no), TestSupport.lastToast());
    }

    // ---- service details ----

    @Test
    public void serviceDetailsAddChosenPackageForTheDeviceToCart() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreServiceDetailsActivity.class)
                .putExtra("bean_no", "SV-PIC").putExtra("type", 0);
        MoreServiceDetailsActivity s = open(MoreServiceDetailsActivity.class, i);
        // The detail images are waited for before any field is read.
        TestSupport.waitForDetailImages(s);
        // The price arrives later than the title, so it is waited for; this price uses the ¥ sign,
        // while the package price below uses the full-width ￥.
        assertTrue(TestSupport.waitFor(() -> "¥10".equals(text(s, R.id.tv_product_price)), 10000));
        assertEquals("Cloud picture storage", text(s, R.id.tv_title));
        assertEquals("Loop storage 1 months", text(s, R.id.tv_three_desc));
        // Shows the name of the device with DID, from the host list that setUp waited for.
        assertEquals("ShopCamera", text(s, R.id.tv_yixuan_product));

        s.findViewById(R.id.ibtn_notofy_service).performClick();
        ListView packages = popup().findViewById(R.id.lv_pop);
        // Two packages; row 1 is the 12-month one at 100.
        assertTrue(TestSupport.waitFor(() -> packages.getChildCount() == 2, 5000));
        packages.getChildAt(1).performClick();
        assertEquals("￥100", text(s, R.id.tv_product_price));
        assertEquals("Loop storage 12 months", text(s, R.id.tv_three_desc));

        s.findViewById(R.id.tv_add_to_shop_car).performClick();
        assertTrue(toast(str(R.string.add_success)));
        assertEquals("1", text(s, R.id.tv_point));
        // 12 identifies the chosen package on the cart row, which also carries the device id and a
        // quantity of 1.
        JSONObject row = cartRow("mesgid", 12);
        assertEquals(DID, row.getString("did"));
        assertEquals(1, row.getInt("pronum"));
    }

    @Test
    public void notificationServiceNeedsABoundPhone() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreServiceDetailsActivity.class)
                .putExtra("bean_no", "SV-SMS").putExtra("type", 2);
        MoreServiceDetailsActivity s = open(MoreServiceDetailsActivity.class, i);
        TestSupport.waitForDetailImages(s);
        assertTrue(TestSupport.waitFor(() -> "¥10".equals(text(s, R.id.tv_product_price)), 10000));
        s.findViewById(R.id.tv_add_to_shop_car).performClick();
        // Both buttons refuse with the same no-phone toast.
        assertEquals(str(R.string.service_no_add_phone), TestSupport.lastToast());
        s.findViewById(R.id.tv_immediately_buy).performClick();
        assertEquals(str(R.string.service_no_add_phone), TestSupport.lastToast());
        // Nothing is started within a second, and the server cart stays empty.
        assertNull(TestSupport.nextStarted(1000));
        assertTrue(cartRows().isEmpty());
    }

    // ---- cart ----

    @Test
    public void cartRowsChangeCountAndDelete() throws Exception {
        // Seeded on the server: 101 × 1 and 201 × 2, type 0 for products, with no device.
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "101", "num", "1", "type", "0", "did", "");
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "201", "num", "2", "type", "0", "did", "");
        ShopCareActivity cart = openCart();
        ListView list = cart.findViewById(R.id.ls_shop_care);
        View bell = row(list, R.id.tv_product_name, "Video doorbell");
        TextView count = bell.findViewById(R.id.tv_buy_number);

        bell.findViewById(R.id.ibtn_add).performClick();
        // The row's count changes at once; the server follows later, hence the waits.
        assertEquals("2", count.getText().toString());
        assertTrue(TestSupport.waitFor(() -> cartRow("pid", 101).getInt("cnt") == 2, 5000));
        bell.findViewById(R.id.ibtn_jian).performClick();
        assertTrue(TestSupport.waitFor(() -> cartRow("pid", 101).getInt("cnt") == 1, 5000));
        // at 1 the minus button keeps 1 and asks the server for nothing (a refused update would toast)
        bell.findViewById(R.id.ibtn_jian).performClick();
        assertEquals("1", count.getText().toString());
        // False here means no failure toast came within 1.5 s; true would mean a refused update.
        assertFalse(TestSupport.waitFor(() -> str(R.string.update_cart_faild).equals(TestSupport.lastToast()), 1500));
        assertEquals(1, cartRow("pid", 101).getInt("cnt"));

        bell.findViewById(R.id.ibtn_delete).performClick();
        confirmDialog();
        assertTrue(toast(str(R.string.host_delete_success)));
        // One row left, the chime, and the server lost only the deleted row.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 5000));
        assertNull(cartRow("pid", 101));
        assertEquals(2, cartRow("pid", 201).getInt("cnt"));
    }

    @Test
    public void cartDeletesSelectedRowsAndChecksOutTheRest() throws Exception {
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "101", "num", "1", "type", "0", "did", "");
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "201", "num", "2", "type", "0", "did", "");
        ShopCareActivity cart = openCart();
        ListView list = cart.findViewById(R.id.ls_shop_care);

        // Selecting the chime row: 2 units make 118.00, so 59.00 each.
        row(list, R.id.tv_product_name, "Plug-in chime").findViewById(R.id.cb_isCheck).performClick();
        assertEquals("合计: 118.00", text(cart, R.id.tv_total_price));
        // Delete takes clicks once a row is selected.
        assertTrue("one selected row can be deleted", cart.findViewById(R.id.tv_delete).isClickable());
        cart.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        assertTrue(toast(str(R.string.host_delete_success)));
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 5000));
        assertNull(cartRow("pid", 201));

        // Only the doorbell row is left; selecting it and checking out passes 299.0 for one unit.
        row(list, R.id.tv_product_name, "Video doorbell").findViewById(R.id.cb_isCheck).performClick();
        cart.findViewById(R.id.tv_jie_suan).performClick();
        Intent order = TestSupport.nextStarted(5000);
        assertEquals(OrderTiJiaoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(299.0, order.getDoubleExtra("total_price", 0), 0.001);
        // select_list carries the chosen ShopCarBean rows, here one with pid 101.
        List<?> goods = (List<?>) order.getSerializableExtra("select_list");
        assertEquals(1, goods.size());
        assertEquals(101, ((com.renmenix.easyringv3.bean.ShopCarBean) goods.get(0)).getPid());
    }

    @Test
    public void cartServiceRowCountsFollowTheTotalOfTheSelection() throws Exception {
        // Type 1 makes a service row: pid 11 shows up as the row's mesgid, tied to DID.
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "11", "num", "1", "type", "1", "did", DID);
        ShopCareActivity cart = openCart();
        View row = row(cart.findViewById(R.id.ls_shop_care), R.id.tv_product_name, "Cloud picture storage");

        row.findViewById(R.id.ibtn_add).performClick();
        // The add raises pronum to 2 on the server.
        assertTrue(TestSupport.waitFor(() -> cartRow("mesgid", 11).getInt("pronum") == 2, 5000));
        // Unselected rows add nothing to the total, and checkout shows zero items.
        assertEquals("合计: 0.00", text(cart, R.id.tv_total_price));     // nothing selected yet
        assertEquals("去结算(0)", text(cart, R.id.tv_jie_suan));
        row.findViewById(R.id.cb_isCheck).performClick();
        // Worked: 2 × 10.00 = 20.00 once the row is selected.
        assertEquals("合计: 20.00", text(cart, R.id.tv_total_price));
        row.findViewById(R.id.ibtn_jian).performClick();
        assertTrue(TestSupport.waitFor(() -> cartRow("mesgid", 11).getInt("pronum") == 1, 5000));
        // One minus gives 1 × 10.00.
        assertEquals("合计: 10.00", text(cart, R.id.tv_total_price));
        row.findViewById(R.id.ibtn_jian).performClick();
        // At 1 the minus keeps the count, so the total stays 10.00.
        assertEquals("合计: 10.00", text(cart, R.id.tv_total_price));

        cart.findViewById(R.id.tv_jie_suan).performClick();
        Intent order = TestSupport.nextStarted(5000);
        List<?> goods = (List<?>) order.getSerializableExtra("select_list");
        assertEquals(1, goods.size());
        com.renmenix.easyringv3.bean.ShopCarBean item = (com.renmenix.easyringv3.bean.ShopCarBean) goods.get(0);
        assertEquals(DID, item.getDid());
        // pronum is a string on the bean; the total is 10.0 for one unit.
        assertEquals("1", item.getPronum());
        assertEquals(10.0, order.getDoubleExtra("total_price", 0), 0.001);
    }

    @Test
    public void cartRowsOpenTheirDetailScreens() throws Exception {
        // 102 is the white variant, whose cart row still shows the name Video doorbell.
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "102", "num", "1", "type", "0", "did", "");
        post("/cart/add.html", "token", TestSupport.appToken(), "pid", "11", "num", "1", "type", "1", "did", DID);
        ShopCareActivity cart = openCart();
        ListView list = cart.findViewById(R.id.ls_shop_care);

        // The row's image opens the product screen with the row's pid.
        row(list, R.id.tv_product_name, "Video doorbell").findViewById(R.id.iv_shop_care_item_product).performClick();
        Intent product = TestSupport.nextStarted(5000);
        assertEquals(102, product.getIntExtra("pid", 0));
        ProductDetailsActivity p = open(ProductDetailsActivity.class, product);
        assertTrue(TestSupport.waitFor(() -> "VD-101".equals(text(p, R.id.tv_no)), 10000));
        // already in the cart: adding raises the row's count
        p.findViewById(R.id.ibtn_add).performClick();
        p.findViewById(R.id.tv_add_to_shop_car).performClick();
        assertTrue(toast(str(R.string.add_success)));
        assertEquals(3, cartRow("pid", 102).getInt("cnt"));

        row(list, R.id.tv_product_name, "Cloud picture storage").findViewById(R.id.iv_shop_care_item_product).performClick();
        Intent service = TestSupport.nextStarted(5000);
        // The service row opens the service screen, showing the package held in the cart.
        assertEquals(MoreServiceDetailsActivity.class.getName(), service.getComponent().getClassName());
        MoreServiceDetailsActivity s = open(MoreServiceDetailsActivity.class, service);
        TestSupport.waitForDetailImages(s);
        assertEquals("Cloud picture storage", text(s, R.id.tv_title));
        assertTrue(TestSupport.waitFor(() -> "Loop storage 1 months".equals(text(s, R.id.tv_three_desc)), 10000));
        s.findViewById(R.id.tv_add_to_shop_car).performClick();
        assertTrue(toast(str(R.string.add_success)));
        // Adding the service again raises pronum to 2, and the cart still has two rows.
        assertEquals(2, cartRow("mesgid", 11).getInt("pronum"));
        assertEquals(2, cartRows().size());
    }

    // ---- order form ----

    @Test
    public void orderFormShowsDefaultAddressPicksAnotherAndGoesToPayment() throws Exception {
        // Flag 0 makes the first address the default; the second is not, and its id is kept for
        // the picker check.
        addAddress("Ann", "13900000001", 0);
        String bob = addAddress("Bob", "13900000002", 1);
        // Logging in again reloads MainActivity.addressList, which the product and order screens
        // read; setUp's login ran before these addresses existed.
        TestSupport.loginToMain(ACCOUNT, "abc123");      // the main screen loads the addresses
        assertTrue(TestSupport.waitFor(() -> MainActivity.addressList.size() == 2, 10000));

        ProductDetailsActivity p = openProduct(101);
        // Name and phone are joined by three spaces; the default address is the one shown.
        assertEquals("Ann   13900000001", text(p, R.id.tv__name_phone));
        p.findViewById(R.id.ibtn_change_address).performClick();
        android.widget.PopupWindow addresses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the popup's cancel is checked here.
        addresses.getContentView().findViewById(R.id.ibtn_cancle).performClick();
        assertFalse("the address popup's cancel closes it", addresses.isShowing());

        p.findViewById(R.id.tv_immediately_buy).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(OrderTiJiaoActivity.class.getName(), next.getComponent().getClassName());
        OrderTiJiaoActivity form = open(OrderTiJiaoActivity.class, next);
        assertEquals("Ann   13900000001", text(form, R.id.tv__name_phone));
        // One unit: 299.0.
        assertEquals("合计：￥299.0", text(form, R.id.tv_total_price));

        form.findViewById(R.id.ll_add_address).performClick();
        ListView picker = popup().findViewById(R.id.ls_address);
        // Both addresses are listed in the picker popup.
        assertTrue(TestSupport.waitFor(() -> picker.getChildCount() == 2, 5000));
        row(picker, R.id.tv__name_phone, "Bob   13900000002").performClick();
        assertEquals("Bob   13900000002", text(form, R.id.tv__name_phone));
        // selectedAddressId is static and holds the picked id, matched against addAddress's reply.
        assertEquals(Integer.parseInt(bob), OrderTiJiaoActivity.selectedAddressId);

        form.findViewById(R.id.tv_order_tijiao).performClick();
        Intent pay = TestSupport.nextStarted(5000);
        assertEquals(ZhifuActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(299.0, pay.getDoubleExtra("total_price", 0), 0.001);
        assertEquals("Video doorbell", pay.getStringExtra("product"));
        assertEquals("0", pay.getStringExtra("extracommonp"));
    }

    // ---- addresses ----

    private AddAddressActivity openAddresses(boolean empty) throws Exception {
        // Opened with no extras, since nothing in the app starts it.
        AddAddressActivity a = open(AddAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class));
        // With no addresses the screen toasts that the list is empty; waiting for it consumes it.
        if (empty) assertTrue(toast(str(R.string.receipt_address_is_empty)));
        return a;
    }

    /** Lets the screen's animations run to their end. */
    private static void settle() {
        // Advances the main looper by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void fill(AddAddressActivity a, String name, String phone, String street) {
        // Settling first lets the form's show animation end before the fields are filled.
        settle();
        EditText n = a.findViewById(R.id.et_name);
        n.requestFocus();
        shadowOf(a).setCurrentFocus(n);           // the field the user typed in has the focus
        n.setText(name);
        ((EditText) a.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.et_address_xiangxi)).setText(street);
    }

    private static JSONObject serverAddress(String name) throws Exception {
        JSONObject r = post("/receipt/list.html", "token", TestSupport.appToken());
        if (!"0".equals(r.getString("status"))) return null;
        JSONArray arr = r.getJSONArray("data");
        // The first address whose receiptName matches; null when none matches or the status is an
        // error.
        for (int i = 0; i < arr.length(); i++) if (name.equals(arr.getJSONObject(i).getString("receiptName"))) return arr.getJSONObject(i);
        return null;
    }

    @Test
    public void addressesAddWithRegionEditKeepsRegionDelete() throws Exception {
        AddAddressActivity a = openAddresses(true);
        ListView list = a.findViewById(R.id.lis_address);
        shadowOf(a).clickMenuItem(R.id.action_add_host);
        fill(a, "Carl", "13900000003", "Garden Street 5");
        // Tapping the region row shows the wheel.
        a.findViewById(R.id.ll_shouhuo).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_wheel).getVisibility());
        ((ListView) a.findViewById(R.id.id_province)).performItemClick(null, 1, 1);
        ((ListView) a.findViewById(R.id.id_district)).performItemClick(null, 1, 1);
        // Province row 1 and district row 1, confirmed, give province, city and county joined: 上海市
        // + 上海市 + 徐汇区.
        a.findViewById(R.id.tv_wheel_ok).performClick();
        assertEquals("上海市上海市徐汇区", text(a, R.id.et_sheng));
        shadowOf(a).clickMenuItem(R.id.action_ok);
        // After the save the new row appears; the server copy keeps county and street in separate
        // fields.
        assertTrue(TestSupport.waitFor(() -> row(list, R.id.tv__name, "Carl") != null, 10000));
        JSONObject carl = serverAddress("Carl");
        assertEquals("徐汇区", carl.getString("county"));
        assertEquals("Garden Street 5", carl.getString("address"));

        // later, on the screen opened again: the edit keeps the stored region
        a = openAddresses(false);
        ListView list2 = a.findViewById(R.id.lis_address);
        assertTrue(TestSupport.waitFor(() -> row(list2, R.id.tv__name, "Carl") != null, 10000));
        // Edit fills the form from the row, the stored region included.
        row(list2, R.id.tv__name, "Carl").findViewById(R.id.ibtn_edit).performClick();
        assertEquals("13900000003", text(a, R.id.et_phone_number));
        assertEquals("上海市上海市徐汇区", text(a, R.id.et_sheng));
        EditText phone = a.findViewById(R.id.et_phone_number);
        phone.requestFocus();
        shadowOf(a).setCurrentFocus(phone);
        // Only the phone changes; the save must keep province and county as stored.
        phone.setText("13900000004");
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertTrue(toast(str(R.string.host_setting_success)));
        carl = serverAddress("Carl");
        assertEquals("13900000004", carl.getString("receiptPhone"));
        assertEquals("上海市", carl.getString("province"));
        assertEquals("徐汇区", carl.getString("county"));

        // The delete goes through list2, the list of the reopened screen.
        row(list2, R.id.tv__name, "Carl").findViewById(R.id.ibtn_delete).performClick();
        confirmDialog();
        assertTrue(toast(str(R.string.host_delete_success)));
        assertNull(serverAddress("Carl"));
        assertTrue(TestSupport.waitFor(() -> row(list2, R.id.tv__name, "Carl") == null, 5000));
    }

    @Test
    public void aNewDefaultAddressTakesOverTheDefault() throws Exception {
        addAddress("Ann", "13900000001", 0);
        AddAddressActivity a = openAddresses(false);
        ListView list = a.findViewById(R.id.lis_address);
        assertTrue(TestSupport.waitFor(() -> row(list, R.id.tv__name, "Ann") != null, 10000));
        shadowOf(a).clickMenuItem(R.id.action_add_host);
        fill(a, "Erik", "13900000006", "Lake Road 3");
        ((CheckBox) a.findViewById(R.id.cb_is_default_address)).setChecked(true);
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertTrue(TestSupport.waitFor(() -> serverAddress("Erik") != null, 10000));
        // isDefault 0 marks the default on the server: the new address takes 0 and the earlier one
        // moves to 1.
        assertEquals(0, serverAddress("Erik").getInt("isDefault"));
        assertEquals(1, serverAddress("Ann").getInt("isDefault"));

        String dflt = str(R.string.defalut_address);
        // Default rows use tv__name1 and tv_address1, so the lookups switch ids; the default label
        // starts its address text.
        assertTrue(TestSupport.waitFor(() -> row(list, R.id.tv__name1, "Erik") != null, 5000));
        assertFalse(text(row(list, R.id.tv__name, "Ann"), R.id.tv_address).startsWith(dflt));
        assertTrue(text(row(list, R.id.tv__name1, "Erik"), R.id.tv_address1).startsWith(dflt));
    }

    @Test
    public void addressFormRefusesBadPhoneAndMissingStreet() throws Exception {
        AddAddressActivity a = openAddresses(true);
        shadowOf(a).clickMenuItem(R.id.action_add_host);
        // "12" fails the phone rule; the second fill has a valid phone but an empty street.
        fill(a, "Dora", "12", "Hill Road 2");
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertEquals(str(R.string.phone_rule), TestSupport.lastToast());
        fill(a, "Dora", "13900000005", "");
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertEquals(str(R.string.address_empt), TestSupport.lastToast());
        // Within a second no address reached the server.
        assertFalse(TestSupport.waitFor(() -> serverAddress("Dora") != null, 1000));
    }

    // ---- wallet, bank cards (nothing starts or hosts them: started / hosted directly) ----

    @Test
    public void walletOpensWithdrawalWhichGoesBack() throws Exception {
        MoneyActivity wallet = open(MoneyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoneyActivity.class));
        wallet.findViewById(R.id.rl_get_money).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(GetMoneyActivity.class.getName(), next.getComponent().getClassName());
        GetMoneyActivity withdraw = open(GetMoneyActivity.class, next);
        assertEquals("提现", text(withdraw, R.id.tv_title));
        android.view.ViewGroup bar = withdraw.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is its navigation button; clicking it finishes the
        // screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();    // back
        }
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void bankCardListShowsTheCards() throws Exception {
        // The fragment is hosted in a plain FragmentActivity and put in the content view;
        // commitNow attaches it before its list is looked up.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.renmenix.easyringv3.state.ui.fragment.BankCardListFragment()).commitNow();
        ListView banks = host.findViewById(R.id.lv_banks);
        // Three cards; the first shows its number masked except for the last four digits.
        assertTrue(TestSupport.waitFor(() -> banks.getChildCount() == 3, 5000));
        assertEquals("**** **** **** 2456", ((TextView) banks.getChildAt(0).findViewById(R.id.tv_card_number)).getText().toString());
    }
}
