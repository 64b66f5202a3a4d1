/*
 * Shows the snapshot album of one device by placing an AlbumPhotoFragment, built with the device
 * id, in the fl_album container. The fragment fills the static AlbumPhotoFragment.albumGroups. The
 * two static helpers read that shared state to turn a tap in the grid into a position in one flat
 * list of pictures. When a result reports a deleted picture, showAlbum runs again and puts in a
 * new fragment.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.notify.AlbumPhotoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Snapshots of one device (extra "_did"), grouped by day by AlbumPhotoFragment. A picture tapped in
 * the grid opens BigImageActivity (type 0) for result 1; a delete there rescans the folder.
 */
public class AlbumPhotoActivity extends AppCompatActivity {

    /**
     * Read once from the "_did" extra and handed to every new fragment, so a rescan shows the same
     * device.
     */
    private String deviceId;

    /**
     * The pictures in the order the day groups show them: newest day first, newest first within a day.
     */
    public static List<AlbumBean> getAlbumList() {
        // The list is built anew on each call from the current albumGroups, so it always matches
        // the last scan; with no groups it is empty.
        List<AlbumBean> albums = new ArrayList<AlbumBean>();
        for (Map<String, List<AlbumBean>> group : AlbumPhotoFragment.albumGroups) {
            for (List<AlbumBean> dayAlbums : group.values()) {
                albums.addAll(dayAlbums);
            }
        }
        return albums;
    }

    /**
     * Index in getAlbumList() of picture gridPosition of day group listPosition.
     */
    public static int getAlbumIndex(int listPosition, int gridPosition) {
        // Adds up the picture counts of every day group before listPosition, then adds
        // gridPosition. For example, with groups of 3 and 5 pictures, (1, 2) gives 3 + 2 = 5. The
        // loop stops at the number of groups, so a listPosition past the end counts every picture.
        // gridPosition is added without a check.
        int index = 0;
        for (int i = 0; i < listPosition && i < AlbumPhotoFragment.albumGroups.size(); i++) {
            for (List<AlbumBean> dayAlbums : AlbumPhotoFragment.albumGroups.get(i).values()) {
                index += dayAlbums.size();
            }
        }
        return index + gridPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.album_phtot);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceId = getIntent().getStringExtra("_did");
        showAlbum();
    }

    /**
     * A new fragment instance is used each time so the folder is scanned again.
     * commitAllowingStateLoss lets this run from onActivityResult without throwing if the state
     * has already been saved.
     */
    private void showAlbum() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_album, new AlbumPhotoFragment(this, deviceId))
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture was deleted in BigImageActivity: scan the folder again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showAlbum();
        }
    }
}
