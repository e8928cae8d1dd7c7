/*
 * Answers three file questions for the album plugin: whether a path is a decodable image, a
 * size-limited JPEG copy of an image, and a file's bytes as Base64. zipFile decodes the full
 * bitmap and recompresses it in memory at falling quality. It writes the file only once, after the
 * loop ends. When the file is already small enough, cannot be decoded, or cannot be written,
 * zipFile hands back the input path.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.FileUtilProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Images are what BitmapFactory can decode; a larger one is scaled down and saved as JPEG of
 * falling quality until it fits.
 */
public class AlbumUtilProviderImpl implements FileUtilProvider {

    @Override
    public boolean isImageFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header without allocating pixels, so an unreadable file
        // leaves both dimensions non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    @Override
    public String zipFile(Context context, String path, int maxKb) {
        File file = new File(path);
        // The long multiply keeps the limit from overflowing; with maxKb 200 the limit is 204800
        // bytes, and a file that size or smaller is returned as is.
        if (file.length() <= maxKb * 1024L) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tries quality 90, 80, ... down to 20 (at most 8 passes): after the pass at 20, quality
        // becomes 10 and the loop stops, even if the output is still too large.
        int quality = 90;
        do {
            // Clearing the buffer makes out.size() measure only the current pass.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxKb * 1024L && quality > 10);
        // A source named photo.png becomes zip_photo.png.jpg in the cache, so a later image with
        // the same name overwrites it.
        File zipped = new File(context.getCacheDir(), "zip_" + file.getName() + ".jpg");
        try (FileOutputStream fileOut = new FileOutputStream(zipped)) {
            out.writeTo(fileOut);
            return zipped.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    @Override
    public String encodeBase64File(String path) throws Exception {
        // NO_WRAP yields one line with no newlines; the whole file is read into memory, and read
        // errors reach the caller.
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }
}
