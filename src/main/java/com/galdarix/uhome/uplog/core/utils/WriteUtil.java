/*
 * Static helpers for a log directory tree: they collect files recursively, order them by
 * modification time, sum their sizes, create a log file together with its directories, and delete
 * a file or a whole tree. getFiles is the shared walk that the listing, size and emptiness helpers
 * build on. A blank path counts as nothing, so it yields no files and a size of 0.
 */
package com.galdarix.uhome.uplog.core.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志文件的目录与文件操作。
 */
public final class WriteUtil {
    private WriteUtil() {
    }

    public static boolean isEmptyString(String value) {
        // Whitespace-only strings count as empty, so a path made of spaces is treated like no path
        // at all.
        return value == null || value.trim().isEmpty();
    }

    public static boolean haveFilesUnderPath(String path) {
        return !isEmptyString(path) && !getFiles(path, new ArrayList<File>()).isEmpty();
    }

    /**
     * 递归收集目录下的所有文件，加入并返回 list。
     */
    public static List<File> getFiles(String path, List<File> list) {
        if (isEmptyString(path)) {
            return list;
        }
        // listFiles returns null when the path is not a readable directory, and the list then
        // comes back unchanged. A plain file path therefore adds no entries.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getFiles(file.getPath(), list);
            } else {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * 目录下（递归）的文件，按修改时间从旧到新排列。
     */
    public static List<File> listFileSortByModifyTime(String path) {
        List<File> files = getFiles(path, new ArrayList<File>());
        files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return files;
    }

    /**
     * 在目录下建立日志文件（目录不存在时一并建立），返回文件路径。
     */
    public static String createLogPath(String dir, String fileName) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * 文件或目录（递归）的总字节数。
     */
    public static long getFileSizeBytes(String path) {
        if (isEmptyString(path)) {
            return 0L;
        }
        long size = 0L;
        for (File file : getFiles(path, new ArrayList<File>())) {
            size += file.length();
        }
        File self = new File(path);
        // For a single file the walk finds nothing, so the file's own length is returned. For a
        // directory the recursive sum is used instead.
        return self.isFile() ? self.length() : size;
    }

    /**
     * 删除文件或整个目录。
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are removed first because File.delete fails on a non-empty directory. The
        // result reports only whether the top-level file was removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
