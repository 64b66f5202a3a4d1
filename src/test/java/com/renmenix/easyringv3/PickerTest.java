/*
 * Tests the photo and video pickers, the BigImageActivity preview and BigImageSeeActivity using
 * small files written into each device's image and video folders, plus the Gallery content
 * provider registered under the MediaStore authority. The pickers list the folders of the devices
 * in HostFragment.hostDevices, so most tests call loginWithDevices first and only then write files
 * and build a picker. Two tests use latches, Gallery.hold and SlowFolders.release, to hold a
 * background load until a menu tap has happened; both are released in finally so a failed
 * assertion leaves no thread blocked. Picked photos live in the static
 * SelectPhotoActivity.selectedPhotos, and setUp calls TestSupport.reset before each test.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.renmenix.easyringv3.activity.BigImageSeeActivity;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.CircleListBean;
import com.renmenix.easyringv3.bean.TopicListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The photo and video pickers of a new post and the full-screen post pictures.
 * Nothing the app reaches starts these screens (their callers, the post editor, the post details
 * and the home page, are not reachable), so the tests start them with the extras those callers pass.
 * The phone's gallery is a content provider the tests supply.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * DID and GATE are two devices of the tester2 account; loginWithDevices waits until both are
     * listed.
     */
    private static final String DID = "DEVA000000000001A";
    private static final String GATE = "PPCS-000002-BBBBB";
    /**
     * A capture time in milliseconds that goes into file names; DAY0 is 2 × 86400000 = 172800000
     * ms, two days earlier, so files from two different days sort apart.
     */
    private static final long DAY1 = 1700049600000L;
    private static final long DAY0 = DAY1 - 2 * 86400000L;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void pickUpToSixPhotosOfAllDevicesAndHandThemBack() throws Exception {
        loginWithDevices();
        Set<String> files = new HashSet<>();
        // Seven files across two devices: four from DID on DAY1 and three from GATE on DAY0; paths
        // are compared as sets, so grid order does not matter here.
        for (int i = 0; i < 4; i++) files.add(write(CommUtil.getImagePath(app(), DID), "Front door_" + (DAY1 + i) + ".png"));
        for (int i = 0; i < 3; i++) files.add(write(CommUtil.getImagePath(app(), GATE), "Back_gate_" + (DAY0 + i) + ".png"));
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gv_image);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 7, 5000));
        assertEquals(files, paths(grid, 0, 7));
        TextView done = picker.findViewById(R.id.tv_done);

        // Checking six boxes reaches the "(6/6)" label; the seventh tap is refused with a toast,
        // and its box is polled because the uncheck may land after the click.
        for (int i = 0; i < 6; i++) box(grid, i).performClick();
        assertEquals("(6/6)  " + picker.getString(R.string.done), done.getText().toString());
        box(grid, 6).performClick();
        assertEquals("最多只能选择6张", TestSupport.lastToast());
        assertTrue("refused box stays checked", TestSupport.waitFor(() -> !box(grid, 6).isChecked(), 2000));
        // The toast count is saved to prove that unchecking box 0 raises no refusal; that frees
        // one place, so box 6 can then be checked.
        int toasts = ShadowToast.shownToastCount();
        box(grid, 0).performClick();
        assertEquals("(5/6)  " + picker.getString(R.string.done), done.getText().toString());
        assertEquals("unchecking is no refusal", toasts, ShadowToast.shownToastCount());
        box(grid, 6).performClick();
        assertEquals("(6/6)  " + picker.getString(R.string.done), done.getText().toString());

        done.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Set<String> picked = new HashSet<>();
        // After Done the static list holds exactly the cells at positions 1 to 6, because box 0
        // was unchecked.
        for (AlbumBean b : SelectPhotoActivity.selectedPhotos) picked.add(b.getPath());
        assertEquals(paths(grid, 1, 7), picked);
    }

    @Test
    public void uncheckingTheOnlyPickedPhotoLeavesNoPick() throws Exception {
        loginWithDevices();
        write(CommUtil.getImagePath(app(), DID), "Front door_" + DAY1 + ".png");
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gv_image);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 1, 5000));
        // Checking and unchecking the only photo must bring the count back to 0 and leave the
        // static list empty, not holding a stale entry.
        box(grid, 0).performClick();
        box(grid, 0).performClick();
        assertEquals("(0/6)  " + picker.getString(R.string.done), ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());
        assertTrue(SelectPhotoActivity.selectedPhotos.isEmpty());
    }

    @Test
    public void tappedPhotoOpensItsPreviewWhereSelectingChecksItsCell() throws Exception {
        loginWithDevices();
        for (int i = 0; i < 3; i++) write(CommUtil.getImagePath(app(), DID), "Front door_" + (DAY1 + i) + ".png");
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class).setup();
        SelectPhotoActivity picker = controller.get();
        GridView grid = picker.findViewById(R.id.gv_image);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 3, 5000));

        // Tapping the picture rather than its box opens the preview with type 1; the picker is
        // paused and stopped to mimic leaving its screen.
        grid.getChildAt(2).findViewById(R.id.iv).performClick();
        Intent preview = TestSupport.nextStarted(5000);
        assertEquals(1, preview.getIntExtra("type", -1));
        controller.pause().stop();
        BigImageActivity big = (BigImageActivity) TestSupport.start(preview);
        // The preview pager opens at index 2, the tapped cell; selecting there shows "(1/6)" in
        // the preview's own label.
        assertEquals(2, ((ViewPager) big.findViewById(R.id.pager)).getCurrentItem());
        shadowOf(big).clickMenuItem(R.id.action_select);
        assertEquals("(1/6)  完成", ((TextView) big.findViewById(R.id.tv_done)).getText().toString());
        big.findViewById(R.id.tv_done).performClick();
        assertTrue(big.isFinishing());

        // Back on the picker, restart and resume must check cell 2 from the preview's pick;
        // checking cell 0 then gives 2/6, so picks from both screens count toward the same limit.
        controller.restart().resume();
        assertTrue(TestSupport.waitFor(() -> box(grid, 2).isChecked(), 2000));
        assertFalse(box(grid, 0).isChecked());
        assertEquals("(1/6)  " + picker.getString(R.string.done), ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());
        box(grid, 0).performClick();
        assertEquals("(2/6)  " + picker.getString(R.string.done), ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());
    }

    @Test
    public void selectionPreviewUnselectsAndTheGalleryToggleStillWorksAfterwards() throws Exception {
        loginWithDevices();
        for (int i = 0; i < 2; i++) write(CommUtil.getImagePath(app(), DID), "Front door_" + (DAY1 + i) + ".png");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class).setup();
        SelectPhotoActivity picker = controller.get();
        GridView grid = picker.findViewById(R.id.gv_image);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 2, 5000));
        box(grid, 0).performClick();
        box(grid, 1).performClick();

        // The preview button starts the preview for a result with request code 1, showing only the
        // two picked photos.
        picker.findViewById(R.id.tv_perview).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1, preview.requestCode);
        controller.pause().stop();
        BigImageActivity big = (BigImageActivity) TestSupport.start(preview.intent);
        assertEquals(2, ((ViewPager) big.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("(2/6)  完成", ((TextView) big.findViewById(R.id.tv_done)).getText().toString());
        // Unselecting in the preview drops the count to 1/6; the result is then delivered as
        // cancelled with no data, and the picker must still keep one pick.
        shadowOf(big).clickMenuItem(R.id.action_select);
        assertEquals("(1/6)  完成", ((TextView) big.findViewById(R.id.tv_done)).getText().toString());
        big.findViewById(R.id.tv_done).performClick();

        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertEquals(1, SelectPhotoActivity.selectedPhotos.size());
        assertEquals("(1/6)  " + picker.getString(R.string.done), ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());
        // The photo menu item toggles the grid to the library's three images and back to the two
        // device photos.
        shadowOf(picker).clickMenuItem(R.id.action_photo);
        assertEquals(Gallery.IMAGES.length, grid.getAdapter().getCount());
        shadowOf(picker).clickMenuItem(R.id.action_photo);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void pickOneRecordingPreviewItAndHandItBack() throws Exception {
        loginWithDevices();
        // Three recordings; the list shows newest first, so the rows are GATE at DAY1 + 60000,
        // then DID at DAY1, then DID at DAY0 (kept as older).
        String older = write(CommUtil.getVideoPath(app(), DID), "Front door_" + DAY0 + ".mp4");
        write(CommUtil.getVideoPath(app(), DID), "Front door_" + DAY1 + ".mp4");
        write(CommUtil.getVideoPath(app(), GATE), "Back_gate_" + (DAY1 + 60000) + ".mp4");
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lv_album);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3, 10000));
        assertEquals(DateUtil.formatDateTime(new Date(DAY1 + 60000)),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_cam_time)).getText().toString());

        // Only one recording can be picked: checking row 2 unchecks row 0.
        box(list, 0).performClick();
        box(list, 2).performClick();
        assertTrue(TestSupport.waitFor(() -> !box(list, 0).isChecked() && box(list, 2).isChecked(), 2000));
        // Preview starts the player with way "life_circle" on the picked file, row 2, which is the
        // DAY0 recording.
        picker.findViewById(R.id.tv_perview).performClick();
        Intent play = TestSupport.nextStarted(5000);
        assertEquals("life_circle", play.getStringExtra("way"));
        VideoView view = TestSupport.start(play).findViewById(R.id.video_view);
        assertEquals(older, shadowOf(view).getVideoURIString());

        picker.findViewById(R.id.tv_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result marks a device recording with isLocalVideo 0 and gives its row, 2, in
        // nowPostion.
        assertEquals(0, result.getIntExtra("isLocalVideo", -1));
        assertEquals(2, result.getIntExtra("nowPostion", -1));
    }

    @Test
    public void choosingInTheGalleryAfterARecordingReplacesTheChoice() throws Exception {
        loginWithDevices();
        for (int i = 0; i < 3; i++) write(CommUtil.getVideoPath(app(), DID), "Front door_" + (DAY1 + i) + ".mp4");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.lv_album);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3, 10000));
        // A recording is picked, then the library replaces the list; picking its row 0 must
        // replace the choice, so the result gives isLocalVideo 1 and position 0.
        box(list, 2).performClick();

        shadowOf(picker).clickMenuItem(R.id.action_photo);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == Gallery.VIDEOS.length, 2000));
        box(list, 0).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, result.getIntExtra("isLocalVideo", -1));
        assertEquals(0, result.getIntExtra("nowPostion", -1));
    }

    @Test
    public void mediaLibraryChosenBeforeItIsReadFillsWhenRead() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // With hold set, the library's video query blocks, so the menu tap happens while the
        // library is still being read.
        Gallery.hold = new CountDownLatch(1);
        try {
            SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
            ListView list = picker.findViewById(R.id.lv_album);
            shadowOf(picker).clickMenuItem(R.id.action_photo);
            // After release, the list must fill with the library's single video once the delayed
            // read finishes.
            Gallery.hold.countDown();
            assertTrue(TestSupport.waitFor(() -> list.getChildCount() == Gallery.VIDEOS.length, 5000));
        } finally {
            // Counting down again does nothing if the latch is already open; clearing it keeps
            // later queries from waiting.
            Gallery.hold.countDown();
            Gallery.hold = null;
        }
    }

    @Test
    public void deviceFoldersReadAfterSwitchingToTheMediaLibraryLeaveItShown() throws Exception {
        loginWithDevices();
        write(CommUtil.getVideoPath(app(), DID), "Front door_" + DAY0 + ".mp4");
        write(CommUtil.getVideoPath(app(), DID), "Front door_" + DAY1 + ".mp4");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ArrayList<HostDevBean> devices = HostFragment.hostDevices;
        // Wraps the device list so the background folder reader blocks until release, letting the
        // library switch happen first.
        SlowFolders slow = new SlowFolders(devices);
        HostFragment.hostDevices = slow;
        try {
            SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
            ListView list = picker.findViewById(R.id.lv_album);
            shadowOf(picker).clickMenuItem(R.id.action_photo);
            slow.release.countDown();
            // Waits until the folder reader has stored its first video, then idles the main looper
            // so any result it posted runs; the list must still show the library.
            assertTrue(TestSupport.waitFor(() -> SelectVideoActivity.getAppVideoAt(0) != null, 10000));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Gallery.VIDEOS.length, list.getAdapter().getCount());
        } finally {
            slow.release.countDown();
            // The original device list goes back in place even if an assertion fails.
            HostFragment.hostDevices = devices;
        }
    }

    @Test
    public void circlePostPicturesOpenAtTheTappedOneAndCountPages() throws Exception {
        CircleListBean post = new CircleListBean();
        post.setCreateTm("2023-11-15 12:00:00");
        ArrayList<CircleListBean.Images> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            CircleListBean.Images image = new CircleListBean.Images();
            // Three images with ids 71, 72 and 73; asking for id "72" opens the second page, so
            // the counter reads "2/3" and turning to page 2 makes it "3/3".
            image.setId("7" + i);
            image.setImgUrl("upload/p" + i + ".png");
            images.add(image);
        }
        Intent intent = new Intent(app(), BigImageSeeActivity.class);
        intent.putExtra("imageType", 0);
        intent.putExtra("imageId", "72");
        intent.putExtra("imageList", images);
        intent.putExtra("isDetailPicture", true);
        intent.putExtra("lifeCircleBean", post);
        BigImageSeeActivity see = (BigImageSeeActivity) TestSupport.start(intent);
        assertEquals("2/3", text(see, R.id.tv_picture_number));
        assertEquals("2023-11-15 12:00:00", text(see, R.id.tv_title));
        // For a detail picture the details area is INVISIBLE, and the title shows the post's
        // creation time.
        assertEquals(View.INVISIBLE, see.findViewById(R.id.picture_details).getVisibility());
        ((ViewPager) see.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", text(see, R.id.tv_picture_number));
    }

    @Test
    public void topicPicturesOpenAtTheFirstAndCountPages() throws Exception {
        // A topic parsed from JSON with two images and no imageId extra opens at the first page,
        // "1/2".
        TopicListBean topic = new Gson().fromJson("{\"id\":5,\"createtm\":\"2023-11-14 08:30:00\","
                + "\"imgs\":[{\"imgUrl\":\"upload/t1.png\"},{\"imgUrl\":\"upload/t2.png\"}]}", TopicListBean.class);
        Intent intent = new Intent(app(), BigImageSeeActivity.class);
        intent.putExtra("imageList", (Serializable) topic.getImgs());
        intent.putExtra("topicListBean", topic);
        BigImageSeeActivity see = (BigImageSeeActivity) TestSupport.start(intent);
        assertEquals("1/2", text(see, R.id.tv_picture_number));
        assertEquals("2023-11-14 08:30:00", text(see, R.id.tv_title));
        ((ViewPager) see.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", text(see, R.id.tv_picture_number));
    }

    // ---- helpers ----

    /** The phone's media library, which Robolectric lacks: pictures and videos by path. */
    public static class Gallery extends ContentProvider {
        /**
         * The query returns VIDEOS for any URI containing "video" and IMAGES for any other URI,
         * one row per path.
         */
        static final String[] IMAGES = {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"};
        static final String[] VIDEOS = {"/sdcard/Movies/trip.mp4"};
        /** While set, the video query waits for it, as a slow media library would. */
        static volatile CountDownLatch hold;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The latch is read once into a local, so a test clearing hold mid-query cannot make
            // the wait dereference null.
            CountDownLatch wait = hold;
            if (wait != null && uri.toString().contains("video")) {
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : uri.toString().contains("video") ? VIDEOS : IMAGES) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Each requested column is filled by name: DATA gets the path, DISPLAY_NAME
                    // gets the file name, and every other column gets the same fixed value.
                    row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? path
                            : MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i]) ? new File(path).getName() : "1700049600";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods do nothing
         * and return null or 0, because only query is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The account's devices, handed to a loader thread only once released, as when their folders are slow to read. */
    static class SlowFolders extends ArrayList<HostDevBean> {
        final CountDownLatch release = new CountDownLatch(1);

        SlowFolders(List<HostDevBean> devices) {
            super(devices);
        }

        @Override
        public Iterator<HostDevBean> iterator() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.iterator();
        }
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in so that the main screen loads the account's devices, whose folders the pickers read. */
    private static void loginWithDevices() throws Exception {
        MainActivity main = TestSupport.loginToMain("tester2@mail.example", "abc123");
        assertTrue("device list never loaded", TestSupport.waitFor(() ->
                HostFragment.findHost(main, DID) != null && HostFragment.findHost(main, GATE) != null, 15000));
    }

    /**
     * Writes three bytes so the file is non-empty, and returns its path for comparison with the
     * paths the pickers list; the folder must already exist, or FileOutputStream throws.
     */
    private static String write(String dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        return f.getPath();
    }

    /**
     * Takes the row's checkbox by child index, which matches the adapter position only while the
     * first row is shown at the top.
     */
    private static CheckBox box(AdapterView<?> list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.cb_select_all);
    }

    /**
     * from is inclusive and to exclusive: paths(grid, 1, 7) collects positions 1 to 6, six paths.
     */
    private static Set<String> paths(AdapterView<?> list, int from, int to) {
        Set<String> paths = new HashSet<>();
        for (int i = from; i < to; i++) paths.add(((AlbumBean) list.getAdapter().getItem(i)).getPath());
        return paths;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
