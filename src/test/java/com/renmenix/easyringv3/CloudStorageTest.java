/*
 * Runs the cloud-storage screen and the screens it hands over to under Robolectric against a local
 * back end. Each test logs in during setup; purchases are made through direct posts, and the
 * storage number is written to the "comm" preferences under the device id plus _s0 or _s1. Test
 * files are copied into a folder tree by device and day, and each file is recorded so tearDown can
 * remove it and its emptied folders. Tests then poll list rows, toasts and the server's storage
 * info reply, so every check waits on network work rather than on a fixed delay.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.kyleduo.switchbutton.SwitchButton;
import com.renmenix.easyringv3.bean.ShopCarBean;
import com.renmenix.easyringv3.commutil.ImageCacheDir;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.YunPhotoFragment;
import com.renmenix.easyringv3.notify.YunPhotoFragment2;
import com.renmenix.easyringv3.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Cloud storage: the snapshot and video tabs of YunStorageActivity, one snapshot full
 * size and the recharge hand-over to payment. Nothing in the app starts YunStorageActivity,
 * so each test logs in and starts it with the "_did" extra its fragments read. The purchase is made
 * by the test's own server calls (order, payment confirmation, submit) and the service number is put
 * where the app keeps it after a verified payment.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    /**
     * Account logged in before every test; all purchases below are made under it.
     */
    private static final String ACCOUNT = "a09@mail.example";
    /**
     * Device whose storage is bought, whose folder holds the files, and which is passed as the
     * _did extra.
     */
    private static final String DID = "DEVK000000000011K";

    /**
     * Kept per instance: JUnit makes a new test object for each test, so tearDown only removes
     * files this test wrote.
     */
    private final List<File> cloudFiles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.settleRequests();
        // the package lists the tabs keep in statics, empty as in a new process
        YunPhotoFragment.serviceDetails = new ArrayList<>();
        YunPhotoFragment2.serviceDetails = new ArrayList<>();
        // Login runs after the statics are replaced, so every test starts signed in with empty
        // package lists.
        TestSupport.loginToMain(ACCOUNT, "abc123");
    }

    @After
    public void tearDown() {
        for (File f : cloudFiles) {
            // File.delete() returns false without throwing while a folder still holds files; with
            // two files in one day folder, the first pass leaves the folder and the last pass
            // removes it.
            f.delete();
            f.getParentFile().delete();                  // the day and device folders go when empty
            f.getParentFile().getParentFile().delete();
        }
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the same "comm" file is read back in the recharge test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("comm", 0);
    }

    /** A form POST to the stub back end at the host the app's requests use; returns the reply text. */
    private static String post(String path, String... fields) throws Exception {
        return TestSupport.postForm("http://api.example" + path, fields);
    }

    /** Buys one month of storage (kind "0" snapshots, "1" videos) and keeps its number as the app does. */
    private static String buyStorage(String kind) throws Exception {
        // Kind "0" maps to service 1 and any other kind to 2, e.g. buyStorage("1") buys service 2.
        int serid = "0".equals(kind) ? 1 : 2;
        String id = TestSupport.buyCloudService(DID, serid, kind, "1", "512").getString("storageid");
        // The key is the device id followed by _s and the kind, e.g. a snapshot number goes under
        // the DID plus "_s0"; commit() writes synchronously, so a screen opened next reads it.
        prefs().edit().putString(DID + "_s" + kind, id).commit();
        return id;
    }

    private static JSONObject storageInfo(String id) throws Exception {
        // Storage info reply for one service number; tests read endtime, buytime and ispush from
        // it.
        return new JSONObject(post("/cloudservice/storageinfo.html", "id", id));
    }

    private static String day(JSONObject info, String field) throws Exception {
        // The field holds epoch milliseconds as a string, and it is formatted as yyyy-MM-dd in the
        // default time zone, the form the screen shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(info.getString(field))));
    }

    /** Puts a file into the device's cloud folder of today, as the server holds them. */
    private String putCloudFile(String ext) throws Exception {
        // nanoTime keeps names unique, so a row can only belong to this test's file.
        String name = "t10_" + System.nanoTime() + "." + ext;
        // The path is the device folder, then today as yyyyMMdd, then the name, relative to the
        // working directory.
        File f = new File("stubs/cloud/" + DID + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + name);
        f.getParentFile().mkdirs();
        // Every file is a copy of one fixed png, whatever its extension; only the name differs.
        Files.copy(new File("stubs/cloud/DEVA000000000001A/20240105/snapshot1.png").toPath(), f.toPath());
        cloudFiles.add(f);
        return name;
    }

    private static YunStorageActivity openStorage() {
        // Starts the storage screen with only the _did extra, through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YunStorageActivity.class).putExtra("_did", DID);
        return Robolectric.buildActivity(YunStorageActivity.class, intent).setup().get();
    }

    private static View fragmentView(YunStorageActivity a, Class<? extends Fragment> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Position of the list row showing this file name, -1 if none. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh by the adapter with no recycled view, so any position can be
            // read without scrolling.
            if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_icon_name))) return i;
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        // Passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // ---- snapshot and video tabs ----

    @Test
    public void storageNotBoughtShowsNoneAndKeepsTheCalendarShut() throws Exception {
        int toasts = TestSupport.toastsShown();
        // Opening the screen alone must raise the not-purchased toast, since the service loads on
        // start.
        YunStorageActivity storage = openStorage();
        View photos = fragmentView(storage, YunPhotoFragment2.class);
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.no_purchased_snapshot_service), 10000));
        // With no service, both the end date and the state show the none string.
        assertEquals(storage.getString(R.string.none), text(photos, R.id.tv_daoqi_time));
        assertEquals(storage.getString(R.string.none), text(photos, R.id.tv_service_state));
        toasts = TestSupport.toastsShown();
        // The calendar menu is refused with the same toast, and the mask stays gone, so no popup
        // was opened.
        shadowOf(storage).clickMenuItem(R.id.action_ok);
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.no_purchased_snapshot_service), 10000));
        assertEquals(View.GONE, storage.findViewById(R.id.ll_mask).getVisibility());
    }

    @Test
    public void snapshotsOfTodayAreListedWithTheEndDateAndOneIsDeleted() throws Exception {
        String id = buyStorage("0");
        String kept = putCloudFile("png");
        String gone = putCloudFile("png");
        // Read before the screen opens; the end date shown must match its endtime.
        JSONObject info = storageInfo(id);
        YunStorageActivity storage = openStorage();
        View photos = fragmentView(storage, YunPhotoFragment2.class);
        ListView list = photos.findViewById(R.id.lv_yun);
        // Both files must be listed before anything is deleted.
        assertTrue(TestSupport.waitFor(() -> row(list, kept) >= 0 && row(list, gone) >= 0, 10000));
        assertEquals(day(info, "endtime"), text(photos, R.id.tv_daoqi_time));
        assertEquals(storage.getString(R.string.service_normal), text(photos, R.id.tv_service_state));
        // Without a picked day, the list shows today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(photos, R.id.tv_day));

        // The delete button is found in a freshly built row for gone's position, and clicking it
        // asks for confirmation first.
        list.getAdapter().getView(row(list, gone), null, list).findViewById(R.id.ibtn_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(storage.getString(R.string.yun_storage_del_tip), ((TextView) ask.findViewById(R.id.tv_mesg)).getText().toString());
        int toasts = TestSupport.toastsShown();
        ask.findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.yun_storage_del_yes), 10000));
        // Once the delete is confirmed, gone leaves the adapter while kept stays listed.
        assertEquals(-1, row(list, gone));
        assertTrue(row(list, kept) >= 0);

        SwitchButton storing = photos.findViewById(R.id.st_pic_switch);
        // A new service shows storing checked, and one click must leave ispush at "1" on the
        // server.
        assertTrue(storing.isChecked());
        toasts = TestSupport.toastsShown();
        storing.performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.host_setting_success), 10000));
        assertEquals("1", storageInfo(id).getString("ispush"));

        // a new visit lists what the server still holds
        YunStorageActivity again = openStorage();
        // A second screen reloads from the server, which shows the delete reached the server and
        // not only the adapter.
        ListView list2 = fragmentView(again, YunPhotoFragment2.class).findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> row(list2, kept) >= 0, 10000));
        assertEquals(-1, row(list2, gone));
    }

    @Test
    public void dayWithoutSnapshotsEmptiesTheList() throws Exception {
        buyStorage("0");
        String name = putCloudFile("png");
        YunStorageActivity storage = openStorage();
        ListView list = fragmentView(storage, YunPhotoFragment2.class).findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> row(list, name) >= 0, 10000));
        // The menu opens the calendar before a day is reported.
        shadowOf(storage).clickMenuItem(R.id.action_ok);
        int toasts = TestSupport.toastsShown();
        storage.onDaySelected(null, "2000-01-01-0");           // as the calendar reports a tapped day
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.recode_no_recode_files), 10000));
        // Counts the ListView's own items, which are zero once the empty day's reply has replaced
        // the rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void videoTabShowsTheEndDateSendsTheFirstToggleAndPlaysAClip() throws Exception {
        String id = buyStorage("1");
        String clip = putCloudFile("mp4");
        post("/cloudservice/storageswtich.html", "id", id, "oc", "1");   // switched off elsewhere
        JSONObject info = storageInfo(id);
        // Purchase and end fall on different days, so showing the purchase day cannot pass the end
        // date check.
        assertNotEquals(day(info, "buytime"), day(info, "endtime"));
        YunStorageActivity storage = openStorage();
        storage.findViewById(R.id.ll_video).performClick();
        // The video fragment only exists after the tab click, so the test polls for it.
        assertTrue(TestSupport.waitFor(() -> fragmentView(storage, YunPhotoFragment.class) != null, 5000));
        View videos = fragmentView(storage, YunPhotoFragment.class);
        ListView list = videos.findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> row(list, clip) >= 0, 10000));
        assertEquals(day(info, "endtime"), text(videos, R.id.tv_daoqi_time));

        SwitchButton storing = videos.findViewById(R.id.st_pic_switch);
        // The server switch was turned off before opening, so the switch opens unchecked, and one
        // click must set ispush to "0".
        assertFalse(storing.isChecked());
        int toasts = TestSupport.toastsShown();
        storing.performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, storage.getString(R.string.host_setting_success), 10000));
        assertEquals("0", storageInfo(id).getString("ispush"));

        click(list, row(list, clip));
        Intent play = TestSupport.nextStarted(5000);
        assertEquals(VideoPalyActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("ali", play.getStringExtra("way"));
        // The path must end with the device, vod, day_ plus today's yyyyMMdd, and the clip name.
        assertTrue(play.getStringExtra("path").endsWith("/" + DID + "/vod/day_"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + clip));
    }

    // ---- one snapshot full size ----

    /** Taps the snapshot in the storage screen's list: the full-size screen the app asks for. */
    private Intent tapSnapshot(String name) throws Exception {
        YunStorageActivity storage = openStorage();
        ListView list = fragmentView(storage, YunPhotoFragment2.class).findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> row(list, name) >= 0, 10000));
        click(list, row(list, name));
        // The intent is captured rather than run, so each caller decides whether and how to start
        // the full-size screen.
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull(next);
        assertEquals(BigImageReviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private BigImageReviewActivity openSnapshot(String name) throws Exception {
        return (BigImageReviewActivity) TestSupport.start(tapSnapshot(name));
    }

    @Test
    public void tappedSnapshotOpensFullSizeUnderItsNameAndSaves() throws Exception {
        buyStorage("0");
        String name = putCloudFile("png");
        BigImageReviewActivity big = openSnapshot(name);
        // Looked up from the decor view, which holds the action bar as well as the content.
        assertEquals(name, text(big.getWindow().getDecorView(), R.id.tv_title));
        ImageView image = big.findViewById(R.id.iv_big);
        // the picture at the signed address replaces the placeholder
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() instanceof GlideDrawable, 10000));
        // save keeps a copy in the app's pictures folder
        File pictures = new File(ImageCacheDir.getImageDir());
        // Counted before saving; the save must add exactly one file to the folder.
        int saved = pictures.list().length;
        int toasts = TestSupport.toastsShown();
        big.findViewById(R.id.tv_save_photo).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, big.getString(R.string.save_success), 10000));
        assertEquals(saved + 1, pictures.list().length);
    }

    @Test
    public void snapshotLeftBeforeItsAddressCameClosesQuietly() throws Exception {
        buyStorage("0");
        Intent big = tapSnapshot(putCloudFile("png"));
        // The app sends one request at a time: one left unanswered holds the screen's request back
        // until the screen is gone.
        try (ServerSocket slow = new ServerSocket(0)) {
            // accept() waits at most 10 s and then throws, so a request that never arrives fails
            // the test instead of hanging.
            slow.setSoTimeout(10000);
            // The request's address is passed under the map's url key; the connection is accepted
            // but never answered.
            new HttpTask(null, 0).execute(Collections.singletonMap("url", "http://localhost:" + slow.getLocalPort() + "/"));
            Socket held = slow.accept();
            // The full-size screen goes through its whole lifecycle while its own request is still
            // waiting.
            Robolectric.buildActivity(BigImageReviewActivity.class, big).setup().pause().stop().destroy();
            // Closing the held connection lets the waiting request go ahead after the screen is
            // destroyed.
            held.close();
        }
        // The condition never holds, so this only waits 2 s for late replies; the test fails if
        // anything throws in that time.
        TestSupport.waitFor(() -> false, 2000);
    }

    @Test
    public void snapshotGoneFromTheCloudShowsTheServerError() throws Exception {
        buyStorage("0");
        String name = putCloudFile("png");
        YunStorageActivity storage = openStorage();
        ListView list = fragmentView(storage, YunPhotoFragment2.class).findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> row(list, name) >= 0, 10000));
        // The file is deleted after the list is shown, so the row is still there to tap.
        cloudFiles.get(0).delete();   // removed from the cloud after the list was shown
        click(list, row(list, name));
        int toasts = TestSupport.toastsShown();
        // The toast count was taken before the start so that the full-size screen's server error
        // is caught.
        TestSupport.start(TestSupport.nextStarted(5000));
        assertTrue(TestSupport.waitForToastAfter(toasts, "no such file", 10000));
    }

    // ---- recharge ----

    @Test
    public void rechargeHandsThePackageToPaymentAndAnUnpaidOrderGrantsNothing() throws Exception {
        String id = buyStorage("0");
        // The raw endtime is kept so it can be compared after the payment attempt.
        String end = storageInfo(id).getString("endtime");
        YunStorageActivity storage = openStorage();
        View photos = fragmentView(storage, YunPhotoFragment2.class);
        // Waits until the end date shows real text, which means the service info has arrived.
        assertTrue(TestSupport.waitFor(() -> !text(photos, R.id.tv_daoqi_time).equals(storage.getString(R.string.none))
                && text(photos, R.id.tv_daoqi_time).length() > 0, 10000));
        // the packages arrive after the service info; a user taps again until they are there
        assertTrue(TestSupport.waitFor(() -> {
            // A dialog counts only once it is showing and holds the package list; otherwise the
            // poll clicks again.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.lv_sound) != null) return true;
            photos.findViewById(R.id.tv_charge).performClick();
            return false;
        }, 10000));
        Dialog packages = ShadowDialog.getLatestDialog();
        ListView choices = packages.findViewById(R.id.lv_sound);
        assertEquals(2, choices.getAdapter().getCount());   // the two picture-storage packages
        // The first package must give a total of 10.0 and extracommonp "1".
        click(choices, 0);
        packages.findViewById(R.id.tv_right).performClick();

        Intent pay = TestSupport.nextStarted(5000);
        assertEquals(ZhifuActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(10.0, pay.getDoubleExtra("total_price", 0), 0.001);
        assertEquals("1", pay.getStringExtra("extracommonp"));
        ShopCarBean goods = OrderTiJiaoActivity.selectedGoods.get(0);
        assertEquals(DID, goods.getDid());
        // The goods item must carry the bought storage number as well as the device.
        assertEquals(id, goods.getServiceno());

        Activity zhifu = TestSupport.start(pay);
        zhifu.findViewById(R.id.rl_wx_pay).performClick();
        // Chooses the WeChat option and confirms; the test only waits for an order id to appear,
        // and nothing is paid.
        zhifu.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue("no order was made", TestSupport.waitFor(() -> ZhifuActivity.serviceOrderIds.length() > 0, 10000));
        // the payment app reports success, the order server says unpaid
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode 0 is the SDK's success code, passed straight to onResp as the payment app's
        // report would be.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        result.onResp(resp);
        // For 3 s neither the end time nor the stored number may change; waitFor returning false
        // means the condition never held.
        assertFalse(TestSupport.waitFor(() -> !end.equals(storageInfo(id).getString("endtime"))
                || !id.equals(prefs().getString(DID + "_s0", "")), 3000));
    }
}
