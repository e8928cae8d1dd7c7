/*
 * Static helpers for the album plugin. They turn a JSON array into path strings, decide whether
 * the storage permission must be requested for a list of paths, and read file sizes. They also
 * send a tracking event through the interface held by UpAlbumPluginManager.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galdarix.uhome.uplus.plugin.upalbumplugin.GrowingIOInterface;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UpAlbumUtil {

    public static ArrayList<String> getListPaths(JSONArray array) throws JSONException {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // JSON nulls become empty strings, so list indexes match array indexes, and
            // isRequestPermission skips those entries.
            paths.add(array.isNull(i) ? "" : array.getString(i));
        }
        return paths;
    }

    /**
     * Reading needs the storage permission only for files outside the app's own directories
     * while it is not granted yet.
     */
    public static boolean isRequestPermission(Context context, List<String> paths) {
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || paths == null) {
            // An already granted permission or a null list needs no request.
            return false;
        }
        // The parent of files/ is the app's data directory; paths under it can be read without the
        // permission.
        String filesDir = context.getFilesDir().getParent();
        for (String path : paths) {
            String plain = path.replace("file://", "");
            if (!plain.isEmpty() && (filesDir == null || !plain.startsWith(filesDir))) {
                return true;
            }
        }
        return false;
    }

    public static long fileSize(String path) {
        // A null path counts as 0 bytes, and File.length also gives 0 for a missing file.
        return path == null ? 0 : new File(path).length();
    }

    public static void gioTrace(String eventId, String value) {
        GrowingIOInterface growingIO = UpAlbumPluginManager.getInstance().getGrowingIOInterface();
        if (growingIO != null) {
            // The value is sent as a one-entry map under "value"; without a registered tracking
            // interface the event is dropped.
            growingIO.track(eventId, Collections.singletonMap("value", value));
        }
    }
}
