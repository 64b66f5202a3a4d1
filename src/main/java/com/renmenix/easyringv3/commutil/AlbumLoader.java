/*
 * loadAlbums starts a plain thread that runs one MediaStore query, then posts the finished list to
 * a Handler on the main looper, so the listener always runs on the UI thread. Rows come newest
 * first, and rows without a file path are skipped. A missing cursor or a SecurityException gives
 * an empty list, never null.
 */
package com.renmenix.easyringv3.commutil;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.renmenix.easyringv3.bean.AlbumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's picture gallery (MediaStore images) off the main thread and hands the list
 * back on the main thread. Every entry starts unselected (state 2).
 */
public class AlbumLoader {

    /**
     * Receives the finished list, always on the main thread.
     */
    public interface OnAlbumsLoadedListener {
        void onAlbumsLoaded(List<AlbumBean> albums);
    }

    public static void loadAlbums(Context context, Bundle args, final OnAlbumsLoadedListener listener) {
        // The application context is captured so the background thread does not keep the caller's
        // activity alive.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumBean> albums = queryImages(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the query still runs, but its result is
                        // dropped.
                        if (listener != null) {
                            listener.onAlbumsLoaded(albums);
                        }
                    }
                });
            }
        }).start();
    }

    private static List<AlbumBean> queryImages(Context context) {
        List<AlbumBean> albums = new ArrayList<AlbumBean>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return albums;
            }
            int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int timeIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathIndex);
                // Entries without a file path are left out, so every bean in the list carries a
                // non-null path.
                if (path == null) {
                    continue;
                }
                AlbumBean bean = new AlbumBean();
                bean.setName(cursor.getString(nameIndex));
                bean.setPath(path);
                // A DATE_ADDED of 1000 seconds becomes 1,000,000 ms, the unit
                // System.currentTimeMillis uses.
                bean.setTime(cursor.getLong(timeIndex) * 1000L); // DATE_ADDED is in seconds
                bean.setIsCheckOrVisi(2);
                albums.add(bean);
            }
        } catch (SecurityException e) {
            // No permission to read the gallery: the list stays empty.
            Log.w("AlbumLoader", "gallery not readable: " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including the early empty return and the
            // permission failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }
}
