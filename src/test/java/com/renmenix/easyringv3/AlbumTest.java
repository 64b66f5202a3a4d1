/*
 * Drives the device album screens under Robolectric. Each test writes files into the device's
 * picture or video folder, logs in, opens the device's row from the photos tab (2) or the videos
 * tab (3), and checks what the album lists and what tapping, sharing and deleting do to the files
 * on disk. openDeviceFromTab chains listTab and openRow: they find the tab's fragment, wait for
 * HostFragment's device list, and start the screen the row opens for the device id. sharedName
 * reads the share chooser out of the queue of started activities, so it must be called right after
 * the share tap.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renmenix.easyringv3.activity.AlbumPhotoActivity;
import com.renmenix.easyringv3.activity.AlbumVideoActivity;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.notify.AlbumPhotoFragment2;
import com.renmenix.easyringv3.notify.AlbumVideoFragment2;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** A device's snapshots and recordings, reached from the photos and videos tabs. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Login used by every test through listTab; ACCOUNT is expected to own the device DID, since
     * openRow waits for that device to appear in the list.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    /**
     * Device whose picture and video folders the tests fill; CommUtil derives both folder paths
     * from it.
     */
    private static final String DID = "DEVA000000000001A";
    /** 2023-11-15 12:00 UTC and two days before: a minute later is the same day in every time zone. */
    private static final long DAY1 = 1700049600000L;
    /**
     * Two days, not one, before DAY1, so the two groups of files always fall on different calendar
     * days, whatever the zone's offset.
     */
    private static final long DAY0 = DAY1 - 2 * 86400000L;

    /**
     * Runs before each test. The reflection below reaches a private static field, hence
     * setAccessible and get(null).
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // FileProvider keeps the roots of the first test's storage folder; each test has its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Four pictures, two per day a minute apart, should give two day rows of two pictures each,
     * newest day first. The viewer then opens on the tapped picture, pages over the whole set and
     * deletes one file.
     */
    @Test
    public void snapshotsByDayOpenTheTappedPictureToShareSwipeAndDelete() throws Exception {
        String dir = CommUtil.getImagePath(RuntimeEnvironment.getApplication(), DID);
        write(dir, "Front door_" + (DAY1 + 60000) + ".png");
        write(dir, "Front door_" + DAY1 + ".png");
        write(dir, "Front door_" + (DAY0 + 60000) + ".png");
        File oldest = write(dir, "Front door_" + DAY0 + ".png");

        AlbumPhotoActivity album = (AlbumPhotoActivity) openDeviceFromTab(2, AlbumPhotoFragment2.class, DID);
        ListView days = album.findViewById(R.id.lv_album);
        // Rows are built after a background scan, so the test polls instead of checking at once.
        assertTrue("no day rows", TestSupport.waitFor(() -> days.getChildCount() == 2, 10000));
        assertEquals(DateUtil.formatDate(new Date(DAY1)), text(days.getChildAt(0), R.id.tv_time));
        assertEquals(DateUtil.formatDate(new Date(DAY0)), text(days.getChildAt(1), R.id.tv_time));
        // Row 0 is DAY1, holding the DAY1 and DAY1 + 60000 pictures.
        assertEquals(2, ((ViewGroup) days.getChildAt(0).findViewById(R.id.gv_image)).getChildCount());

        // First picture of the older day: the third of four, newest first.
        ((ViewGroup) days.getChildAt(1).findViewById(R.id.gv_image)).getChildAt(0).performClick();
        // The album starts the viewer for a result. Request code 1 is what it later hands back
        // through receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(BigImageActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.requestCode);
        assertEquals(0, opened.intent.getIntExtra("type", -1));
        BigImageActivity big = (BigImageActivity) TestSupport.start(opened.intent);
        shadowOf(big).clickMenuItem(R.id.action_share);
        // The newest-first order is DAY1+60s, DAY1, DAY0+60s, DAY0. Index 2 is DAY0 + 60000, so
        // the viewer opened on the tapped picture and not on the first one.
        assertEquals("Front door_" + (DAY0 + 60000) + ".png", sharedName());

        ((ViewPager) big.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(big).clickMenuItem(R.id.action_share);
        assertEquals(oldest.getName(), sharedName());

        big.findViewById(R.id.ll_delete).performClick();
        // tv_right is the confirm button of the delete dialog. The file must be gone before the
        // viewer finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(oldest.exists());
        assertTrue(big.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
        // Feeds the viewer's RESULT_OK back to the album, which should rebuild its list. Until
        // then the album still shows the deleted picture.
        shadowOf(album).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue("album not rescanned", TestSupport.waitFor(() -> {
            ListView now = album.findViewById(R.id.lv_album);
            // Requires a new ListView instance, not just new rows, with the older day now holding
            // one picture.
            return now != days && now.getChildCount() == 2
                    && ((ViewGroup) now.getChildAt(1).findViewById(R.id.gv_image)).getChildCount() == 1;
        }, 10000));
    }

    /**
     * Three recordings and a non-video file should list as three rows, newest first. The test then
     * plays the middle one, shares the newest, and deletes the oldest in select mode.
     */
    @Test
    public void recordingsNewestFirstPlayShareAndDelete() throws Exception {
        String dir = CommUtil.getVideoPath(RuntimeEnvironment.getApplication(), DID);
        File newest = write(dir, "Front door_" + (DAY1 + 60000) + ".mp4");
        File middle = write(dir, "Front door_" + DAY1 + ".mp4");
        File oldest = write(dir, "Front door_" + DAY0 + ".mp4");
        write(dir, "notes.txt");

        AlbumVideoActivity videos = (AlbumVideoActivity) openDeviceFromTab(3, AlbumVideoFragment2.class, DID);
        ListView list = videos.findViewById(R.id.lv_videos);
        // Album recordings get local-time labels. The list must equal this exactly, which also
        // proves notes.txt is left out.
        List<String> newestFirst = Arrays.asList(DateUtil.formatLocalDateTime(DAY1 + 60000, false),
                DateUtil.formatLocalDateTime(DAY1, false), DateUtil.formatLocalDateTime(DAY0, false));
        assertTrue("recordings not listed newest first", TestSupport.waitFor(() -> times(list).equals(newestFirst), 10000));
        // The row's source line is the event_from string, a space, and the name HostFragment holds
        // for DID.
        assertEquals(videos.getString(R.string.event_from) + " " + HostFragment.findHost(videos, DID).name,
                text(list.getChildAt(0), R.id.tv_from));

        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        // Row 1 is the DAY1 recording. The player must receive its file path as the video URI.
        Intent play = TestSupport.nextStarted(5000);
        assertEquals(VideoPalyActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("album", play.getStringExtra("way"));
        VideoView view = TestSupport.start(play).findViewById(R.id.video_view);
        assertEquals(middle.getPath(), shadowOf(view).getVideoURIString());

        list.getChildAt(0).findViewById(R.id.ibtn_share).performClick();
        assertEquals(newest.getName(), sharedName());

        // Select mode shows the iv_select markers, but possibly not at once. The wait's result is
        // ignored and the click that follows fails if the marker never appears.
        shadowOf(videos).clickMenuItem(R.id.select_action);
        TestSupport.waitFor(() -> list.getChildAt(2).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE, 2000);
        list.getChildAt(2).findViewById(R.id.iv_select).performClick();
        videos.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(oldest.exists());
        assertTrue(newest.exists() && middle.exists());
        // Only the selected file is deleted. The list shrinks to two rows and the delete bar hides
        // once the deletion is done.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2, 5000));
        assertEquals(View.GONE, videos.findViewById(R.id.ll_delete).getVisibility());
    }

    /**
     * Shows which picture names count. Names split at the last "_" keep a device name that has
     * underscores. The preview picture, a name with no time and a non-PNG file are skipped. A
     * device with no pictures gets the no_data toast.
     */
    @Test
    public void snapshotFolderSkipsPreviewAndUntimedFilesAndEmptyFolderSaysNoData() throws Exception {
        String dir = CommUtil.getImagePath(RuntimeEnvironment.getApplication(), DID);
        write(dir, "Back_gate_" + DAY1 + ".png");       // a device name with "_"
        write(dir, "Back_gate_" + DAY0 + ".png");
        write(dir, "snapshot.png");                       // the live view's preview picture
        write(dir, "notes.png");                          // no time in the name
        // Same time as a counted picture but a .txt, so it must not add a third picture to the
        // DAY0 row.
        write(dir, "Back_gate_" + DAY0 + ".txt");

        RecyclerView devices = listTab(2, AlbumPhotoFragment2.class);
        // Opened from the same device list, a device with an empty folder shows the no_data toast
        // and no rows.
        Activity empty = openRow(devices, "PPCS-000002-BBBBB");
        assertTrue(TestSupport.waitFor(() -> empty.getString(R.string.no_data).equals(TestSupport.lastToast()), 10000));
        assertEquals(0, ((ListView) empty.findViewById(R.id.lv_album)).getChildCount());

        Activity album = openRow(devices, DID);
        assertTrue(TestSupport.waitFor(() -> ((ListView) album.findViewById(R.id.lv_album)).getChildCount() == 2, 10000));
        ListView days = album.findViewById(R.id.lv_album);
        for (int i = 0; i < 2; i++) {
            // Each day row holds exactly one picture: only the two timed "Back_gate_" PNGs are
            // counted.
            assertEquals(DateUtil.formatDate(new Date(i == 0 ? DAY1 : DAY0)), text(days.getChildAt(i), R.id.tv_time));
            assertEquals(1, ((ViewGroup) days.getChildAt(i).findViewById(R.id.gv_image)).getChildCount());
        }
    }

    /**
     * A file named by seconds only is a download from the event list, remembered under the pref
     * key "DID_seconds". Deleting it from the album must clear that pref and leave other
     * recordings alone.
     */
    @Test
    public void deletingADownloadedEventRecordingClearsTheEventsLink() throws Exception {
        String dir = CommUtil.getVideoPath(RuntimeEnvironment.getApplication(), DID);
        File live = write(dir, "Front door_" + DAY1 + ".mp4");
        // DAY0 / 1000 gives whole seconds, the form the event list uses for its download names.
        File download = write(dir, (DAY0 / 1000) + ".mp4");   // the event list's download name
        String link = DID + "_" + (DAY0 / 1000);
        CommUtil.setStringPref(RuntimeEnvironment.getApplication(), link, download.getPath());

        AlbumVideoActivity videos = (AlbumVideoActivity) openDeviceFromTab(3, AlbumVideoFragment2.class, DID);
        ListView list = videos.findViewById(R.id.lv_videos);
        // The live recording keeps its local-time label, while the downloaded one is labelled in
        // GMT. Both are newest first.
        List<String> shown = Arrays.asList(DateUtil.formatLocalDateTime(DAY1, false), DateUtil.formatGmtDateTime(DAY0, false));
        assertTrue(TestSupport.waitFor(() -> times(list).equals(shown), 10000));
        shadowOf(videos).clickMenuItem(R.id.select_action);
        TestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE, 2000);
        list.getChildAt(1).findViewById(R.id.iv_select).performClick();
        videos.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(download.exists());
        assertTrue(live.exists());
        // The link pref reads back as the empty string once the file is deleted.
        assertEquals("", CommUtil.getStringPref(videos, link));
    }

    // ---- helpers ----

    private static File write(String dir, String name) throws Exception {
        // Overwrites any file of the same name. Three bytes are enough, since the album only looks
        // at names.
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        return f;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The time labels of the rows a list shows. */
    private static List<String> times(ListView list) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) times.add(text(list.getChildAt(i), R.id.tv_time));
        return times;
    }

    /** Logs in, opens a list tab, taps the device's row and starts the screen it opens. */
    private static Activity openDeviceFromTab(int tab, Class<? extends Fragment> page, String did) throws Exception {
        return openRow(listTab(tab, page), did);
    }

    /** Logs in and opens a list tab; its device list. */
    private static RecyclerView listTab(int tab, Class<? extends Fragment> page) throws Exception {
        // Logs in fresh every time, so each call goes through the full login flow.
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, tab, R.id.rv_photos);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Both tabs use R.id.rv_photos, so the fragment's class decides which list is
            // returned. This fails if the tab's fragment has no view yet.
            if (page.isInstance(f)) return f.getView().findViewById(R.id.rv_photos);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /**
     * Waits up to 15 s for the device list, scrolls the device's row into view, finds the row by
     * its tv_dev_did text and taps it. It then checks that the started screen carries the device
     * id in "_did" and returns that screen, already started.
     */
    private static Activity openRow(RecyclerView rv, String did) throws Exception {
        assertTrue("device list never loaded",
                TestSupport.waitFor(() -> HostFragment.findHost(rv.getContext(), did) != null, 15000));
        final View[] row = new View[1];
        // findHost only succeeds once the device list has loaded, so its index in hostDevices is
        // valid here. Scrolling first makes the row a child of the RecyclerView.
        rv.scrollToPosition(HostFragment.hostDevices.indexOf(HostFragment.findHost(rv.getContext(), did)));
        assertTrue("no row for " + did, TestSupport.waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                // If more than one child shows the same id, the last one wins. The loop repeats on
                // every poll until a child matches.
                if (did.equals(text(rv.getChildAt(i), R.id.tv_dev_did))) row[0] = rv.getChildAt(i);
            }
            return row[0] != null;
        }, 5000));
        row[0].findViewById(R.id.rl_index_content).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull(next);
        assertEquals(did, next.getStringExtra("_did"));
        return TestSupport.start(next);
    }

    /** Name of the file the last share chooser offers. */
    private static String sharedName() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                // The chooser wraps the real send intent in EXTRA_INTENT. Its EXTRA_STREAM URI
                // ends in the shared file's name.
                Uri uri = ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
                return new File(uri.getPath()).getName();
            }
        }
        throw new AssertionError("no share chooser");
    }
}
