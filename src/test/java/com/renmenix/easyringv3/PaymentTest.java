/*
 * Exercises buying products and services and the my-orders screen against the back end that the
 * app's requests reach. setUp logs in, replaces the account's addresses with one new address, and
 * logs in again so the main screen caches it along with the services and the device. Tests drive
 * the screens by their buttons, use direct form POSTs to make, confirm and ship orders, read order
 * rows back from the list endpoints, and read the server log from logMark on to check what payment
 * was asked for. ZhifuActivity's static productOrderIds and serviceOrderIds hold the ids it
 * ordered as comma-terminated text. Every screen opened through open() is torn down in tearDown.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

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

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment and my orders. Nothing in the app starts the product or service
 * screen or MyOrderActivity, so the tests log in (the main screen loads the account's address) and
 * start them directly: ProductDetailsActivity / MoreServiceDetailsActivity with the extras the cart
 * rows pass, MyOrderActivity with none; the order form and the payment screen are reached through
 * the app's own buttons. The chat-app pay SDK has no chat app to talk to, so each test plays its
 * answer by handing a PayResp to WXPayEntryActivity.onResp; the server's payment check answers
 * unpaid until the test itself confirms the payment (/stub/pay/confirm.html).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String ACCOUNT = "a10@mail.example";
    /**
     * The device on the account that the service orders name and that grants are stored for.
     */
    private static final String DID = "DEVL000000000012L";
    /**
     * Log file the back end appends to; the path is resolved against the working directory.
     */
    private static final Path LOG = Paths.get("target/stub-server.log");

    /**
     * Every controller started through open(), so tearDown can end them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The id returned by /receipt/add.html, passed as reid in product orders and expected back as
     * receiptid.
     */
    private String addressId;
    /**
     * Byte offset in the log where this test's requests begin.
     */
    private long logMark;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // Cleared first so that afterwards the account has exactly the one address asserted below.
        TestSupport.clearAddresses();
        addressId = post("/receipt/add.html", "token", TestSupport.appToken(), "prov", "广东省", "city", "深圳市", "county", "南山区",
                "address", "Shop Road 1", "zipcode", "518052", "default", "0", "name", "Ann", "phone", "13900000001").getString("data");
        // The second login is what makes the main screen load the new address and the device into
        // its static lists.
        TestSupport.loginToMain(ACCOUNT, "abc123");      // the main screen loads the address and the device
        // Waits for one address, at least one more-service entry and at least one host, which the
        // product and service screens read.
        assertTrue(TestSupport.waitFor(() -> MainActivity.addressList.size() == 1 && !MainActivity.moreServices.isEmpty()
                && !HostFragment.hostDevices.isEmpty(), 15000));
        // Set after setUp's own requests, so newLog() shows only what the test caused.
        logMark = Files.size(LOG);
    }

    @After
    public void tearDown() throws Exception {
        // Each controller goes through pause, stop and destroy in the order it was opened.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Leaves the account without addresses, as the next setUp expects to start from.
        TestSupport.clearAddresses();
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The "comm" preference file, opened in mode 0 (MODE_PRIVATE), where grants are stored
        // under keys such as DID + "_s0".
        return RuntimeEnvironment.getApplication().getSharedPreferences("comm", 0);
    }

    /** A form POST to the stub back end at the host the app's requests use; returns the JSON reply. */
    private static JSONObject post(String path, String... fields) throws Exception {
        return TestSupport.postJson("http://api.example" + path, fields);
    }

    /** What the stub server logged since the test began. */
    private String newLog() throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(LOG.toFile(), "r")) {
            // Reads from logMark to the current end: with a mark of 1000 and a length of 1500, 500
            // bytes are read from offset 1000.
            byte[] b = new byte[(int) (f.length() - logMark)];
            f.seek(logMark);
            f.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    /** An order row of the account (the newest 100), by id; service orders when service is true. */
    private static JSONObject order(String id, boolean service) throws Exception {
        // Product and service orders come from different endpoints; only the first page of 100 is
        // searched, so an older order gives null.
        JSONObject r = service
                ? post("/service/serorders.html", "token", TestSupport.appToken(), "currentpage", "1", "pagesize", "100")
                : post("/order/list.html", "token", TestSupport.appToken(), "currentpage", "1", "pagesize", "100");
        JSONArray a = r.getJSONArray("data");
        // Rows are matched by their "id" text.
        for (int i = 0; i < a.length(); i++) if (id.equals(a.getJSONObject(i).getString("id"))) return a.getJSONObject(i);
        return null;
    }

    /** A product order of one plug-in chime made on the server; returns its order row. */
    private JSONObject chimeOrder() throws Exception {
        // One product row: pid 201, count 1, total 59, ordertype "0", at the setup address;
        // orderno is left empty.
        JSONObject r = post("/order/add.html", "token", TestSupport.appToken(), "data", "{\"size\":1,\"data\":[{\"reid\":" + addressId
                + ",\"pid\":201,\"orderno\":\"\",\"cnt\":\"1\",\"bsay\":\"\",\"allprice\":59,\"ordertype\":\"0\"}]}");
        // The add reply gives only the new orderid, so the full row is fetched from the order
        // list.
        return order(r.getJSONArray("data").getJSONObject(0).getString("orderid"), false);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the whole start lifecycle; the controller is recorded for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Starts the next screen the app asked for, which must be cls. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        // Fails if nothing was started within 5 s or if the started screen is not cls.
        Intent i = TestSupport.nextStarted(5000);
        assertNotNull("nothing was started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the decor view, so the lookup is the same as for list rows.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The payment screen of a product bought at once from its detail screen. */
    private ZhifuActivity buyProduct(int pid) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("pid", pid);
        ProductDetailsActivity p = open(ProductDetailsActivity.class, i);
        // The name is filled in after the product loads, so buying waits for it.
        assertTrue(TestSupport.waitFor(() -> text(p, R.id.tv_product_name).length() > 0, 10000));
        p.findViewById(R.id.tv_immediately_buy).performClick();
        // "Buy now" leads to the order form, whose submit leads to the payment screen.
        next(OrderTiJiaoActivity.class).findViewById(R.id.tv_order_tijiao).performClick();
        return next(ZhifuActivity.class);
    }

    /** The chat app's answer to the payment request reaching the app's result screen. */
    private static WXPayEntryActivity payAppAnswers(int errCode) {
        // The result screen is built by the test and its onResp called directly with the answer
        // code.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        result.onResp(resp);
        return result;
    }

    private static String ids(CharSequence ids) {
        // Strips one trailing comma: "17," becomes "17" and "17,18," becomes "17,18", which
        // order() would then not find.
        return ids.toString().replaceAll(",$", "");
    }

    private static View orderRow(ListView list, String orderNo) {
        // Rows show the order_no label followed by the number, and the match is exact.
        String want = str(R.string.order_no) + orderNo;
        // Only laid-out rows are searched, so a row beyond the visible ones gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (want.equals(text(list.getChildAt(i), R.id.tv_order_number))) return list.getChildAt(i);
        }
        return null;
    }

    private MyOrderActivity openOrders() {
        return open(MyOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
    }

    // ---- pay ----

    @Test
    public void productPaymentMakesAnUnpaidOrderThatACancelLeavesUnpaid() throws Exception {
        ZhifuActivity pay = buyProduct(101);
        // The total label of pid 101 reads 299.0.
        assertEquals("合计：￥299.0", text(pay, R.id.tv_taotal_price1));
        // Tapping the row checks its box, selecting the cb_wx payment.
        pay.findViewById(R.id.rl_wx_pay).performClick();
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_wx)).isChecked());
        pay.findViewById(R.id.btn_sure_pay).performClick();
        // The pay button makes the order before paying; its id appears in productOrderIds.
        assertTrue("no order was made", TestSupport.waitFor(() -> ZhifuActivity.productOrderIds.length() > 0, 10000));

        JSONObject order = order(ids(ZhifuActivity.productOrderIds), false);
        assertEquals("0", order.getString("orderstate"));
        assertEquals(299, order.getInt("orderprice"));
        assertEquals(addressId, order.getString("receiptid"));
        // The log line proves the payment was requested for this order number at its full price.
        assertTrue("the payment asks for the order's price", newLog().contains("for order " + order.getString("orderno") + " amount 299.0"));

        // Code -2 gives the "user cancelled" toast and closes the result screen, and the order
        // stays in state "0".
        WXPayEntryActivity result = payAppAnswers(-2);
        assertEquals("用户取消支付", TestSupport.lastToast());
        assertTrue(result.isFinishing());
        assertEquals("0", order(order.getString("id"), false).getString("orderstate"));
    }

    @Test
    public void unpaidServiceGrantsNothingAndAConfirmedPaymentGrantsIt() throws Exception {
        // The extras a cart row passes for a service: its number and type 0.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreServiceDetailsActivity.class)
                .putExtra("bean_no", "SV-PIC").putExtra("type", 0);
        MoreServiceDetailsActivity s = open(MoreServiceDetailsActivity.class, i);
        TestSupport.waitForDetailImages(s);
        // Waits for the detail images and the price ¥10 before buying.
        assertTrue(TestSupport.waitFor(() -> "¥10".equals(text(s, R.id.tv_product_price)), 10000));
        s.findViewById(R.id.tv_immediately_buy).performClick();
        next(OrderTiJiaoActivity.class).findViewById(R.id.tv_order_tijiao).performClick();
        ZhifuActivity pay = next(ZhifuActivity.class);
        pay.findViewById(R.id.rl_wx_pay).performClick();
        pay.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue("no order was made", TestSupport.waitFor(() -> ZhifuActivity.serviceOrderIds.length() > 0, 10000));
        String id = ids(ZhifuActivity.serviceOrderIds);
        // The service order names the account's device and starts at status 0.
        assertEquals(DID, order(id, true).getString("did"));
        assertEquals(0, order(id, true).getInt("status"));

        // the pay app says paid, the order server says not: nothing is granted
        payAppAnswers(0);
        // A false assert over a full 3 s: neither grant key appears in the prefs and the log shows
        // no grant.
        assertFalse(TestSupport.waitFor(() -> prefs().contains(DID + "_s0") || prefs().contains(DID + "_s1")
                || newLog().contains(" granted "), 3000));

        // Only after the server marks the order paid does the same answer from the pay app lead to
        // a grant.
        post("/stub/pay/confirm.html", "orderids", id);
        payAppAnswers(0);
        assertTrue("the paid service was not granted", TestSupport.waitFor(() -> prefs().contains(DID + "_s0"), 10000));
        assertEquals("交易成功", TestSupport.lastToast());
        // The grant's stored id is looked up on the server and must be active storage of service
        // number 1.
        JSONObject storage = post("/cloudservice/storageinfo.html", "id", prefs().getString(DID + "_s0", ""));
        assertEquals("0", storage.getString("state"));
        assertEquals("1", storage.getString("serviceno"));
    }

    @Test
    public void walletAndPayPalOnlyMakeUnpaidOrders() throws Exception {
        ZhifuActivity pay = buyProduct(101);
        // Kept so a second payment screen can be opened with the same order data.
        Intent again = pay.getIntent();
        // The rl_zhifubao_pay method makes the order and logs a "(wallet)" request, but the order
        // stays unpaid.
        pay.findViewById(R.id.rl_zhifubao_pay).performClick();
        pay.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue(TestSupport.waitFor(() -> ZhifuActivity.productOrderIds.length() > 0, 10000));
        assertEquals("0", order(ids(ZhifuActivity.productOrderIds), false).getString("orderstate"));
        assertTrue(newLog().contains("(wallet)"));

        // The PayPal method likewise leaves the order unpaid; nothing is started and the screen
        // stays open.
        ZhifuActivity pay2 = open(ZhifuActivity.class, again);
        pay2.findViewById(R.id.rl_paypal_pay).performClick();
        pay2.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue(TestSupport.waitFor(() -> ZhifuActivity.productOrderIds.length() > 0, 10000));
        assertEquals("0", order(ids(ZhifuActivity.productOrderIds), false).getString("orderstate"));
        assertNull(TestSupport.nextStarted(1000));
        assertFalse(pay2.isFinishing());
    }

    // ---- my orders ----

    @Test
    public void shippedOrderIsConfirmedReceived() throws Exception {
        JSONObject order = chimeOrder();
        String no = order.getString("orderno");
        // Paid and shipped on the server before the list opens, so the row shows as shipped.
        post("/stub/pay/confirm.html", "orderids", order.getString("id"));
        post("/stub/shop/ship.html", "orderno", no);

        MyOrderActivity m = openOrders();
        ListView list = m.findViewById(R.id.ls_order);
        assertTrue(TestSupport.waitFor(() -> orderRow(list, no) != null, 10000));
        assertEquals(str(R.string.order_have_send), text(orderRow(list, no), R.id.tv_order_statue));
        // On a shipped row the shouhuo button asks for confirmation in a dialog; tv_right
        // confirms.
        orderRow(list, no).findViewById(R.id.tv_product_shouhuo).performClick();
        assertEquals(str(R.string.sure_shouhuo), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_mesg));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitFor(() -> str(R.string.order_receiver).equals(text(orderRow(list, no), R.id.tv_order_statue)), 10000));
        // After confirming, the row shows order_receiver and the server stores state "4".
        assertEquals("4", order(order.getString("id"), false).getString("orderstate"));
    }

    @Test
    public void unpaidOrderIsPaidAgainUnderItsOwnNumber() throws Exception {
        JSONObject order = chimeOrder();
        String no = order.getString("orderno");
        // Moved past the order made just above, so the log checks below see only the second
        // payment.
        logMark = Files.size(LOG);
        MyOrderActivity m = openOrders();
        ListView list = m.findViewById(R.id.ls_order);
        assertTrue(TestSupport.waitFor(() -> orderRow(list, no) != null, 10000));
        assertEquals(str(R.string.order_no_pay), text(orderRow(list, no), R.id.tv_order_statue));
        // On an unpaid row the same button opens the order form with the order's own number.
        orderRow(list, no).findViewById(R.id.tv_product_shouhuo).performClick();

        OrderTiJiaoActivity form = next(OrderTiJiaoActivity.class);
        assertEquals(no, form.getIntent().getStringExtra("order_no"));
        form.findViewById(R.id.tv_order_tijiao).performClick();
        ZhifuActivity pay = next(ZhifuActivity.class);
        pay.findViewById(R.id.rl_wx_pay).performClick();
        pay.findViewById(R.id.btn_sure_pay).performClick();
        // The ids string is exactly the old id plus its comma, so the existing order is paid, not
        // a new one.
        assertTrue(TestSupport.waitFor(() -> (order.getString("id") + ",").equals(ZhifuActivity.productOrderIds.toString()), 10000));
        String log = newLog();
        assertTrue(log.contains("for order " + no + " amount 59.0"));
        // The log has no "row(s), unpaid" line, so the server made no second order.
        assertFalse("no second order is made", log.contains("row(s), unpaid"));
    }

    @Test
    public void unpaidServiceOrderFromTheServiceTabIsGrantedOncePaid() throws Exception {
        // A service order for the device, ordertype "1", total 20; a product order is made too so
        // the tab filter can be checked.
        JSONObject r = post("/order/add.html", "token", TestSupport.appToken(), "data", "{\"size\":1,\"data\":[{\"did\":\"" + DID
                + "\",\"serid\":2,\"sermesgid\":21,\"orderno\":\"\",\"cnt\":\"1\",\"allprice\":20,\"ordertype\":\"1\"}]}");
        String id = r.getJSONArray("data").getJSONObject(0).getString("orderid");
        String no = order(id, true).getString("orderno");
        String product = chimeOrder().getString("orderno");

        MyOrderActivity m = openOrders();
        ListView list = m.findViewById(R.id.ls_order);
        assertTrue(TestSupport.waitFor(() -> orderRow(list, product) != null, 10000));
        // tv_m_info switches the list to service orders, so the product row must disappear.
        m.findViewById(R.id.tv_m_info).performClick();
        assertTrue(TestSupport.waitFor(() -> orderRow(list, no) != null, 10000));
        assertNull(orderRow(list, product));
        View row = orderRow(list, no);
        assertEquals(str(R.string.order_no_pay), text(row, R.id.tv_order_statue));
        // Each order row nests its own list of parts; the first part names the service.
        assertEquals("Cloud video storage", text(((ListView) row.findViewById(R.id.lv_order_part)).getAdapter()
                .getView(0, null, list), R.id.tv_product_msg));

        row.findViewById(R.id.tv_product_shouhuo).performClick();
        next(OrderTiJiaoActivity.class).findViewById(R.id.tv_order_tijiao).performClick();
        ZhifuActivity pay = next(ZhifuActivity.class);
        pay.findViewById(R.id.rl_wx_pay).performClick();
        pay.findViewById(R.id.btn_sure_pay).performClick();
        // The unpaid service order is paid again under its own id.
        assertTrue(TestSupport.waitFor(() -> (id + ",").equals(ZhifuActivity.serviceOrderIds.toString()), 10000));
        post("/stub/pay/confirm.html", "orderids", id);
        payAppAnswers(0);
        // Service 2 is granted under the "_s1" key, and the server reports service number "2" for
        // it.
        assertTrue("the paid video storage was not granted", TestSupport.waitFor(() -> prefs().contains(DID + "_s1"), 10000));
        assertEquals("2", post("/cloudservice/storageinfo.html", "id", prefs().getString(DID + "_s1", "")).getString("serviceno"));
    }

    @Test
    public void orderListLoadsTheNextPageAtItsEnd() throws Exception {
        // Six orders while the first page shows five, so there is a next page to load.
        for (int k = 0; k < 6; k++) chimeOrder();
        MyOrderActivity m = openOrders();
        ListView list = m.findViewById(R.id.ls_order);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 5, 10000));

        // Swiping up at the list's end is what asks for the next page.
        TestSupport.swipeUpAtEnd(list, m.findViewById(R.id.custom_view));
        assertTrue("the next page was not added", TestSupport.waitFor(() -> list.getAdapter().getCount() > 5, 10000));
    }
}
