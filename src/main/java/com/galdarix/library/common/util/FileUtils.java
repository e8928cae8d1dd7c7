package com.galdarix.library.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

    private FileUtils() {
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static String readFileToString(File file, Charset charset) throws IOException {
        return new String(readFileToByteArray(file), charset);
    }

    /**
     * Writes data to file, creating its parent folders, replacing what was there.
     */
    public static void writeByteArrayToFile(byte[] data, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), data);
    }

    public static void writeStringToFile(File file, String data, Charset charset) throws IOException {
        writeByteArrayToFile(data.getBytes(charset), file);
    }

    /**
     * Deletes a file or a folder with its content; failures are ignored.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
