/*
 * Lets the user pick images with the system content picker and returns them as local file paths.
 * goToPageForResult registers an OnActivityResult listener with ActivityResultManager and starts
 * the picker under REQUEST_CODE; when that code comes back the listener removes itself, copies
 * each image into the cache directory and passes a Bundle with a "data" list of {path, size} maps
 * to the callback. A cancelled pick or missing data gives a Bundle without "data".
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.galdarix.uhome.uplus.PhotoResultCallBack;
import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.plugin.basecore.OnActivityResult;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumNativeProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The phone's own picker (ACTION_GET_CONTENT for images, several unless "singleChoice"); each
 * picked image is copied to the cache so the pages get a file path. The answer reaches the
 * callback through the container's activity results.
 */
public class AlbumNativeProviderImpl implements AlbumNativeProvider {
    static final int REQUEST_CODE = 0x4A1B;

    @Override
    public void goToPageForResult(int type, Activity activity, JSONObject args, final PhotoResultCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !args.optBoolean("singleChoice", false));
        ActivityResultManager.getInstance().put(new OnActivityResult() {
            @Override
            public void onGetResult(Context context, int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored and leave the listener registered
                // until its own code arrives.
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                ActivityResultManager.getInstance().remove(this);
                Bundle bundle = new Bundle();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    bundle.putSerializable("data", pictures(context, data));
                }
                // The callback is called once the code matches, also when the user cancelled.
                callBack.onResult(bundle);
            }
        });
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static ArrayList<HashMap<String, Object>> pictures(Context context, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData, while a single pick may come only through getData;
        // ClipData is checked first so a multi-select result is not cut to one item.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (Uri uri : uris) {
            File copy = copy(context, uri);
            // An image that could not be copied is left out, so the list can be shorter than the
            // selection; size is the copied file's length in bytes.
            if (copy != null) {
                HashMap<String, Object> picture = new HashMap<>();
                picture.put("path", copy.getAbsolutePath());
                picture.put("size", copy.length());
                list.add(picture);
            }
        }
        return list;
    }

    private static File copy(Context context, Uri uri) {
        // Time-based fallback, kept when the provider reports no usable display name or the query
        // fails.
        String name = "album_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // Keeping only the last path segment and rejecting empty, "." and ".." names keeps
                // the copy inside the cache directory.
                String display = new File(cursor.getString(0)).getName();
                if (!display.isEmpty() && !display.equals(".") && !display.equals("..")) {
                    name = display;
                }
            }
        } catch (Exception ignored) {
            // the generated name stays
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // No stream from the provider, and any read or write failure below, gives null, which
            // pictures treats as an image to skip.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
