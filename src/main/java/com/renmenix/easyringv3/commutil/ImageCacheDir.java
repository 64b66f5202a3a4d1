/*
 * Returns the absolute path of the app's external pictures folder, falling back to a folder of the
 * same name in internal storage when getExternalFilesDir returns null, and creates the folder when
 * it does not exist yet.
 */
package com.renmenix.easyringv3.commutil;

import android.os.Environment;

import com.renmenix.easyringv3.IhomeCareApp;

import java.io.File;

/**
 * Folder where full-size pictures are saved: the app's external pictures folder, created.
 */
public class ImageCacheDir {
    public static String getImageDir() {
        File dir = IhomeCareApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(IhomeCareApp.getInstance().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
