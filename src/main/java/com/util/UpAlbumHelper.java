/*
 * Static helpers in which mkdirs makes sure a directory exists and the picture methods pass
 * straight through to ImageUtils.
 */
package com.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Album file helpers of the camera screen; the picture work is ImageUtils'.
 */
public class UpAlbumHelper {

    public static boolean mkdirs(String dir) {
        File file = new File(dir);
        // Returns true when the directory already exists or was just created, and false when a
        // plain file sits at that path.
        return file.isDirectory() || file.mkdirs();
    }

    public static int readPictureDegree(String path) {
        return ImageUtils.readPictureDegree(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        return ImageUtils.rotateBitmap(bitmap, degree);
    }

    public static void saveBmp(String path, Bitmap bitmap, int quality) {
        ImageUtils.saveBmp(path, bitmap, quality);
    }
}
