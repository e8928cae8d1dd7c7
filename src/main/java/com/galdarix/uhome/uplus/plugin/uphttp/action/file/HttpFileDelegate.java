/*
 * Turns caller-supplied paths into readable files and guesses each file's MIME type from its
 * extension through Android's MimeTypeMap.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.file;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class HttpFileDelegate implements FileDelegate {
    private static final String FILE_SCHEME = "file://";

    @Override
    public File getFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith(FILE_SCHEME)) {
            path = path.substring(FILE_SCHEME.length());
        }
        File file = new File(path);
        return file.isFile() && file.canRead() ? file : null;
    }

    @Override
    public String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is lower-cased first, so "A.JPG" looks up "jpg"; no dot or an unknown
        // extension gives application/octet-stream.
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }
}
