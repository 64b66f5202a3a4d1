/*
 * Lets the user pick one video and returns the choice to the caller. The video is either a device
 * recording found by scanning each host device's video folder, or an .mp4 from the system media
 * library. onCreate resets the shared static lists and starts a background thread that scans both
 * sources. Each scan hands its results to the main-thread handler, which appends, sorts and shows
 * them. The choice is tracked by position in whichever list is shown, and the options menu toggles
 * between the two lists. The done button returns the list kind and the position as a result, and
 * preview opens a player with the same position.
 */
package com.renmenix.easyringv3;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.VideoListAdapter;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectVideoActivity extends AppCompatActivity implements VideoListAdapter.VideoCheckListener,
        View.OnClickListener {

    /**
     * Static, so the lists outlive this activity and other screens can read them by position
     * through the getters below. onCreate clears them so that each new instance starts empty.
     */
    public static List<AlbumBean> localVideos = new ArrayList<AlbumBean>();
    public static List<AlbumBean> appVideos = new ArrayList<AlbumBean>();
    /**
     * Position of the checked video in the list currently shown, or -1 when none is checked. It is
     * static like the lists, so onCreate resets it.
     */
    private static int selectedPosition = -1;
    private VideoListAdapter adapter;
    public static int isLocalVideo = 0; // 0: 设备录像; 1: 媒体库视频
    private ListView listView;
    private TextView doneButton, previewButton;
    private CountdownLoadingDialog loadingDialog = null;
    /**
     * Position that was checked before the current one. It is used to uncheck that bean when
     * another video is picked.
     */
    private int previousPosition = -1;

    /**
     * Returns null instead of throwing for any position outside the list, including -1 for no
     * selection.
     */
    public static AlbumBean getLocalVideoAt(int position) {
        if (localVideos != null && position >= 0 && position < localVideos.size()) {
            return localVideos.get(position);
        }
        return null;
    }

    public static AlbumBean getAppVideoAt(int position) {
        if (appVideos != null && position >= 0 && position < appVideos.size()) {
            return appVideos.get(position);
        }
        return null;
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(R.string.album_video);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_album);
        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);
        previewButton = (TextView) findViewById(R.id.tv_perview);
        previewButton.setOnClickListener(this);
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages and posted
     * runnables run there, in the order they were queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (localVideos != null && localVideos.size() >= 0) {
                DescendingTimeComparator comparator = new DescendingTimeComparator();
                // Sorting here rather than in the scan means each device folder's batch is merged
                // into one list ordered newest first.
                Collections.sort(localVideos, comparator);
                // An empty list after the sort only dismisses the loading dialog, and no adapter
                // is set.
                if (localVideos != null && localVideos.size() > 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (localVideos.size() == 0) {
                        ToastUtil.showToast(SelectVideoActivity.this, getString(R.string.select_video_no_recode_video));
                        return;
                    }
                    // While the media library is shown, the toggle shows the device list later.
                    if (isLocalVideo != 0) {
                        return;
                    }
                    // A new adapter replaces the old one on every message, so the list view shows
                    // the merged, sorted list after each device folder is processed.
                    adapter = new VideoListAdapter(SelectVideoActivity.this, localVideos);
                    adapter.setMode(0);
                    adapter.setListener(SelectVideoActivity.this);
                    listView.setAdapter(adapter);
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                super.handleMessage(msg);
            }
        }
    };

    //降序排列
    public class DescendingTimeComparator implements Comparator {
        /**
         * Orders newest first. For times 9 and 5, compare(9, 5) gives -1, so 9 comes before 5;
         * equal times give 0.
         */
        public int compare(Object o1, Object o2) {
            AlbumBean temp1 = (AlbumBean) o1;
            AlbumBean temp2 = (AlbumBean) o2;
            return (temp1.getTime() > temp2.getTime() ? -1 : temp1.getTime() == temp2.getTime() ? 0 : 1);
        }
    }


    /**
     * 加载各设备的本地录像
     */
    private void loadLocalVideos() {
        // Runs on the background thread started in onCreate. Each device folder is scanned in turn
        // and posts its own batch and message.
        localVideos.clear();
        for (HostDevBean hostdev : (List<HostDevBean>) HostFragment.hostDevices) {
            String path = CommUtil.getVideoPath(SelectVideoActivity.this, hostdev.did);
            scanVideoDirectory(path);
        }

    }

    /**
     * 扫描视频目录文件
     *
     * @param path
     */
    public void scanVideoDirectory(String path) {
        // listFiles gives null for a path that is missing or is not a directory, and that ends the
        // scan for that device.
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null)
            return;

        final List<AlbumBean> found = new ArrayList<AlbumBean>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                int fileEndIndex = files[i].getPath().lastIndexOf(".");
                if (fileEndIndex > 0) {
                    // The extension is lowercased, so ".MP4" is accepted too; files with any other
                    // extension are passed over.
                    String fileEnd = files[i].getPath().substring(fileEndIndex).toLowerCase();
                    if (fileEnd.equals(".mp4")) {
                        // Expects names shaped as "<camName>_<time>.mp4": "cam1_1234.mp4" gives
                        // camName "cam1" and time 1234 (split at the last "_"). A name without "_"
                        // gives an empty camName; a file whose time is not a number is skipped.
                        String time = files[i].getName().substring(files[i].getName().lastIndexOf("_") + 1, files[i].getName().lastIndexOf("."));
                        String name = files[i].getName().substring(0, Math.max(0, files[i].getName().lastIndexOf("_")));
                        AlbumBean bean = new AlbumBean();
                        bean.setName(files[i].getName());
                        bean.setPath(files[i].getPath()); // video path
                        // Thumbnails are built here on the background thread, one per file, before
                        // the bean reaches the list.
                        bean.setBitmap(CommUtil.createVideoThumbnail(files[i].getPath()));
                        bean.setCamName(name);
                        try { bean.setTime(Long.valueOf(time)); } catch (NumberFormatException e) { continue; }
                        bean.setIsCheckOrVisi(2); // 默认都不选择
                        found.add(bean);
                    }
                }
            }
        }
        // Sent only after a directory was listed; a directory that cannot be listed returns above
        // without posting. The files join the list on the main thread, which sorts and shows it.
        handler.post(new Runnable() {
            public void run() {
                localVideos.addAll(found);
            }
        });
        // Queued after the post above, so when the handler sorts, this batch is already in the
        // list.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onVideoChecked(int position, AlbumBean bean) {
        // Example: picking 2 and then 5 leaves previousPosition at 2 and selectedPosition at 5,
        // and bean 2 is set back to unchecked (2). Picking the same position again changes
        // nothing.
        if (selectedPosition != -1) {
            previousPosition = selectedPosition;
        }
        selectedPosition = position;
        if (previousPosition != -1 && selectedPosition != -1
                && previousPosition != selectedPosition) {
            // isLocalVideo tells which list the positions refer to.
            if (isLocalVideo == 0) {
                localVideos.get(previousPosition).setIsCheckOrVisi(2);
                adapter.notifyDataSetChanged();
            } else {
                appVideos.get(previousPosition).setIsCheckOrVisi(2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                Bundle bundle = new Bundle();
                // The caller gets the list kind and the position, which is -1 if nothing was
                // picked. The done button finishes the activity in that case too.
                bundle.putInt("isLocalVideo", isLocalVideo);
                bundle.putInt("nowPostion", selectedPosition);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_perview:
                if (selectedPosition != -1) {
                    // Only the position is passed, with "way" set to "life_circle"; the video
                    // itself stays in the static lists.
                    Intent intent2 = new Intent(this, VideoPalyActivity.class);
                    intent2.putExtra("postion", selectedPosition);
                    intent2.putExtra("way", "life_circle");
                    startActivity(intent2);
                } else {
                    ToastUtil.showToast(this, getString(R.string.album_no_select_video));
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        initViews();

        // Reset before the loader thread starts, so leftovers from an earlier instance don't mix
        // with the new scan.
        localVideos.clear();
        appVideos.clear();
        selectedPosition = -1;
        isLocalVideo = 0;
        // Dismissed by the handler when it processes the first device folder's message.
        loadingDialog = new CountdownLoadingDialog(SelectVideoActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        // 线程加载本次视频文件
        new Thread() {
            public void run() {
                super.run();
                // Device recordings load first and the media library second, on one thread, so the
                // library's results are posted after every device batch.
                loadLocalVideos();
                loadAppVideos();
            }

            ;
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_life_circle_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_photo) {
            // Switches between the two lists and swaps the menu title. The choice is a position in
            // the list shown, so the switch drops it.
            if (selectedPosition != -1) (isLocalVideo == 0 ? localVideos : appVideos).get(selectedPosition).setIsCheckOrVisi(2);
            selectedPosition = previousPosition = -1;
            if (isLocalVideo == 0) {
                // The mode matches the list: 1 for the media library and 0 for device recordings,
                // the same value the handler sets.
                adapter = new VideoListAdapter(this, appVideos);
                adapter.setMode(1);
                adapter.setListener(this);
                listView.setAdapter(adapter);
                item.setTitle(R.string.select_video_app_video);
                isLocalVideo = 1;
            } else if (isLocalVideo == 1) {
                adapter = new VideoListAdapter(this, localVideos);
                adapter.setMode(0);
                adapter.setListener(this);
                listView.setAdapter(adapter);
                item.setTitle(R.string.select_video_local_video);
                isLocalVideo = 0;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取媒体库中的视频
     */
    public void loadAppVideos() {
        ContentResolver cr = getContentResolver();
        String[] projection = {MediaStore.Video.VideoColumns.DATA};
        // Results come sorted by title, and only the file path column is read.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.VideoColumns.TITLE);
        if (cursor == null) return; // no media library (query may return null)

        // When the result is empty, count is 0, so the loop never reads the row that moveToFirst
        // failed to reach.
        cursor.moveToFirst();
        final List<AlbumBean> found = new ArrayList<AlbumBean>();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            int columnIndex = cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            String file = cursor.getString(columnIndex);

            Log.w("iiuyt", "----------------------file is: " + file);
            // 只有后缀为.mp4 的才处理
            if (file.endsWith(".mp4")) {
                // Example: "/sdcard/DCIM/a.mp4" gives the name "a.mp4".
                String fileName = file.substring(file.lastIndexOf("/") + 1,
                        file.length());
                Log.w("iiuyt", "----------------------file name is: " + fileName);
                AlbumBean bean = new AlbumBean();
                bean.setName(fileName);
                bean.setPath(file);
                bean.setBitmap(CommUtil.createVideoThumbnail(file));
                bean.setIsCheckOrVisi(2); // 初始为未选择状态
                found.add(bean);

            }
            cursor.moveToNext();
        }
        cursor.close();
        // The videos join the list on the main thread, where the list view may already show it.
        handler.post(new Runnable() {
            public void run() {
                appVideos.addAll(found);
                // Refreshes whichever adapter is showing. If that adapter holds appVideos, the new
                // items appear at once.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
