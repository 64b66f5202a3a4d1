/*
 * Lists a device's recorded .mp4 clips with thumbnails, newest first. onCreate shows a loading
 * dialog. onCreateView looks up the host for savePath and starts a thread that fills the static
 * videoList from the video folder and posts 0 or 1 to the handler. Message 0 sorts the list and
 * installs an AlbumPhotoAdapter2 labelled with the host's name, and message 1 shows a no-data
 * toast; both close the dialog.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.AlbumPhotoAdapter2;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ValidFragment")
public class AlbumVideoFragment extends Fragment {

    private ListView listView;
    /**
     * Static and shared by all instances. loadVideos clears it and then replaces it with the scan
     * result, which can be null.
     */
    public static List<AlbumBean> videoList = new ArrayList<AlbumBean>();
    private AlbumPhotoAdapter2 adapter;
    private Context context;
    private String savePath;
    private CountdownLoadingDialog loadingDialog = null;
    private HostDevBean hostDevBean;

    public AlbumVideoFragment() {}

    public AlbumVideoFragment(Context context, String savePath) {
        this.savePath = savePath;
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album_video, container, false);
        listView = view.findViewById(R.id.lv_album);
        // Looked up before the scan thread starts, because scanVideos names each video after this
        // host.
        hostDevBean= HostFragment.findHost(getActivity(), savePath);
        new Thread() {
            public void run() {
                super.run();
                loadVideos();
            }
        }.start();

        return view;
    }

    private void loadVideos() {
        // The null check covers an earlier scan that returned null for a folder it could not list.
        if (videoList != null) {
            videoList.clear();
        }
        String videoPath = CommUtil.getVideoPath(getActivity(), savePath);
        if (videoPath == null) {
            ToastUtil.showToast(getActivity(), getText(R.string.insert_sdcare).toString());
            return;
        }

        videoList = scanVideos(videoPath);

        // Only a folder that cannot be listed gives null here. An empty folder yields an empty
        // list and posts 0, so the user sees an empty list instead of the no-data toast.
        if (videoList != null) {
            handler.sendEmptyMessage(0);

        } else {
            handler.sendEmptyMessage(1);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Comparator comp = new TimeDescComparator();
                    // Sorting runs on the main thread once the scan has finished; the list then
                    // shows the videos under this host's name.
                    Collections.sort(videoList, comp);
                    // When no host was found, the list is labelled with an empty string.
                    adapter = new AlbumPhotoAdapter2(listView.getContext(), videoList, hostDevBean == null ? "" : hostDevBean.name);
                    listView.setAdapter(adapter);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.showToast(getActivity(), getString(R.string.no_data));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public List<AlbumBean> scanVideos(String folderPath) {
        List<AlbumBean> picsName = new ArrayList<AlbumBean>();
        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        } else {
            for (File file : files) {
                if (file.isFile() && file.getPath().endsWith(".mp4")) {
                    // The time part runs from the first "_" to ".mp4"; for example,
                    // "rec_1700000000.mp4" gives "1700000000".
                    String time = file.getName().substring(file.getName().indexOf("_") + 1, file.getName().indexOf(".mp4"));
                    AlbumBean video = new AlbumBean();
                    video.setName(hostDevBean.name);
                    video.setPath(file.getPath());
                    // A thumbnail is built for each clip during the scan, on the loading thread.
                    video.setBitmap(CommUtil.createVideoThumbnail(file.getPath()));
                    // 10 digits are seconds, 11 carry a one-character prefix, anything else is milliseconds
                    if (time.length() == 10) {
                        // Example: the 10-digit "1700000000" becomes 1700000000000 ms,
                        // "A1700000000" first drops its leading character, and "1700000000123" is
                        // used as it is.
                        video.setTime(Long.valueOf(time) * 1000);
                    } else if (time.length() == 11) {
                        time = time.substring(1, time.length());
                        video.setTime(Long.valueOf(time) * 1000);
                    } else {
                        video.setTime(Long.valueOf(time));
                    }
                    video.setIsCheckOrVisi(-1);
                    picsName.add(video);
                }
            }
        }

        return picsName;
    }

    /**
     * Refreshes only when videoList is null or empty; when it holds items, the adapter is left as
     * it is.
     */
    public void notifyAdapter() {
        if (adapter != null && (videoList == null || videoList.size() <= 0)) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onSelected(int type) {

    }

    /**
     * Puts later times first by returning -1 when the first is newer and 1 in every other case,
     * equal times included.
     */
    public class TimeDescComparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            AlbumBean image0 = (AlbumBean) arg0;
            AlbumBean image1 = (AlbumBean) arg1;

            if (image0.getTime() > image1.getTime())
                return -1;
            return 1;
        }

    }

    /**
     * The dialog opens before onCreateView starts the scan, and the handler's messages close it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dialog_loading), false);
        loadingDialog.show();

    }
}
