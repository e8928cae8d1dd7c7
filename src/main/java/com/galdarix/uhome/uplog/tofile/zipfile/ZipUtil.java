/*
 * Writes the given files into one zip archive, one entry per file named by its bare file name,
 * after creating the archive's parent directories. packSingleFile is the one-file case of pack.
 */
package com.galdarix.uhome.uplog.tofile.zipfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把日志文件打包成 zip，每个文件以文件名为条目名。
 */
public final class ZipUtil {
    private ZipUtil() {
    }

    public static void pack(List<File> files, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The try-with-resources closes the archive even when a copy fails; on success, closing
        // also finishes the zip file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Only the file name is kept, so two files with the same name in different
                // directories collide, and ZipOutputStream rejects the second with a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }

    public static void packSingleFile(File file, File zipFile) throws IOException {
        pack(Collections.singletonList(file), zipFile);
    }
}
