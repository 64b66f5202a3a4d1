/*
 * Shows a device's saved photos as a list grouped by day, newest first. onCreate opens a loading
 * dialog, and onCreateView starts a thread that scans the image folder for path, sorts the images
 * by time and rebuilds the static albumGroups list. The thread then posts 0 or 1 to the handler,
 * which either installs an AlbumAdapter over albumGroups or shows a no-data toast, and closes the
 * dialog in both cases. refreshAdapter and selectItem act only once that adapter exists.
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
import com.renmenix.easyringv3.adapter.AlbumAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AlbumPhotoFragment extends Fragment {

    private ListView listView;
    /**
     * Static, so every instance of this fragment shares one grouping, and each load clears it
     * first. Each map in the list holds a single date key with that day's images.
     */
    public static List<Map<String, List<AlbumBean>>> albumGroups = new ArrayList<Map<String, List<AlbumBean>>>();
    public AlbumAdapter adapter;
    private CountdownLoadingDialog loadingDialog = null;
    private Context context;
    private String path;

    public AlbumPhotoFragment() {}

    /**
     * path and context are set only here; the no-argument constructor leaves both null.
     */
    public AlbumPhotoFragment(Context context, String path) {
        this.path = path;
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_photo, container, false);
        listView = view.findViewById(R.id.lv_album);
        new Thread(new Runnable() {
            @Override
            public void run() {

                loadAlbums();
                // An empty folder leaves albumGroups empty and so posts 1, the same as an
                // unreadable or missing folder.
                if (albumGroups != null && albumGroups.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

        return view;
    }

    /**
     * Created as a field with the no-argument Handler constructor, so messages are handled on the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter is built only after loading finishes, so refreshAdapter and
                    // selectItem do nothing before this point.
                    adapter = new AlbumAdapter(getActivity(), albumGroups);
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


    /**
     * Returns albumGroups after refilling it, or null when there is no folder or it cannot be
     * listed. onCreateView ignores this return value and checks the static list.
     */
    private List<Map<String, List<AlbumBean>>> loadAlbums() {
        String picPath = CommUtil.getImagePath(getActivity(), path);
        // A null folder path shows a toast but still falls through, which leaves Images null and
        // the groups empty.
        if (picPath == null) {
            ToastUtil.showToast(getActivity(), getText(R.string.insert_sdcare).toString());
        }
        List<AlbumBean> Images = picPath == null ? null : scanImages(picPath);

        if (Images == null) {
            albumGroups.clear();
            return null;
        } else {
            // Sorting newest first before grouping puts the groups in order of their newest image,
            // and each day's images stay newest first as they are appended.
            Collections.sort(Images, new DateDescComparator());
            albumGroups.clear();

            Map<String, List<AlbumBean>> groupMap;
            for (AlbumBean image : Images) {
                Date date = new Date(image.getTime());
                // Images whose times give the same DateUtil.formatDate string share one group.
                String dateStr = DateUtil.formatDate(date);
                boolean findDate = false;
                groupMap = null;

                // Each map has exactly one key, and a new map is only added when no match is
                // found, so at most one group matches dateStr.
                for (Map<String, List<AlbumBean>> map : albumGroups) {
                    if (map.containsKey(dateStr)) {
                        groupMap = map;
                        findDate = true;
                        break;
                    }
                }

                if (findDate) {
                    groupMap.get(dateStr).add(image);
                } else {
                    groupMap = new HashMap<String, List<AlbumBean>>();
                    List<AlbumBean> imageList = new ArrayList<AlbumBean>();
                    imageList.add(image);
                    groupMap.put(dateStr, imageList);
                    albumGroups.add(groupMap);
                }
            }
        }

        return albumGroups;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshGrid();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * flag is passed straight to AlbumAdapter.setAllCheckState. Nothing happens before the adapter
     * exists or when no images are loaded.
     */
    public void selectItem(int flag) {
        if (adapter != null && albumGroups != null && albumGroups.size() > 0) {
            adapter.setAllCheckState(flag);
        }

    }

    /**
     * Returns null only when listFiles fails, as for a missing folder or a non-directory.
     * Otherwise it returns a possibly empty, unsorted list in listFiles order.
     */
    public List<AlbumBean> scanImages(String folderPath) {
        List<AlbumBean> picsName = new ArrayList<AlbumBean>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        } else {
            for (File file : files) {
                // && binds tighter than ||, so this accepts a file ending in .png but not
                // snapshot.png, or one ending in .jpg but not snapshot.jpg; other extensions are
                // ignored.
                if (file.isFile() && file.getPath().endsWith(".png") && !file.getPath().endsWith("snapshot.png") || file.isFile() && file.getPath().endsWith(".jpg") && !file.getPath().endsWith("snapshot.jpg")) {
                    // 15-character names hold a seconds timestamp after the first character
                    if (file.getName().length() == 15) {
                        // Example: "A1700000000.jpg" gives substring(1, 11) = "1700000000", which
                        // is stored as 1700000000000 ms.
                        String time = file.getName().substring(1, file.getName().lastIndexOf("."));
                        AlbumBean image = new AlbumBean();
                        image.setName(file.getName());
                        image.setPath(file.getPath());
                        // A seconds part that is not numeric skips the file here as well.
                        try { image.setTime((Long.valueOf(time)) * 1000); } catch (NumberFormatException e) { continue; }
                        // Every scanned image starts with the check/visibility state -1.
                        image.setIsCheckOrVisi(-1);
                        picsName.add(image);
                    } else {
                        // Other names carry milliseconds between the last "_" and the extension.
                        // A file whose time part is not all digits is skipped.
                        String time = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().lastIndexOf("."));
                        AlbumBean image = new AlbumBean();
                        image.setName(file.getName());
                        image.setPath(file.getPath());
                        // Example: "cam_1700000000123.png" yields "1700000000123". A name with no
                        // "_" makes lastIndexOf return -1, so the whole base name is parsed.
                        try { image.setTime(Long.valueOf(time)); } catch (NumberFormatException e) { continue; }
                        image.setIsCheckOrVisi(-1);
                        picsName.add(image);
                    }
                }
            }
        }

        return picsName;
    }

    /**
     * Orders newest first: it returns -1 when the first image is later, 0 on equal times and 1
     * otherwise.
     */
    public class DateDescComparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            AlbumBean image0 = (AlbumBean) arg0;
            AlbumBean image1 = (AlbumBean) arg1;

            if (image0.getTime() > image1.getTime())
                return -1;
            return image0.getTime() == image1.getTime() ? 0 : 1;
        }

    }

    /**
     * The dialog is shown here, before onCreateView starts loading, and only the handler dismisses
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new CountdownLoadingDialog(getActivity(), getString(R.string.dialog_loading), false);
        loadingDialog.show();
    }
}
