/*
 * Writes exception text to files under the exception folder of the log root and lists those files
 * for upload. It can also map crash times to log files. The log file name minus its suffix must
 * parse with TIME_PATTERN for the mapping to work, and a log file is picked when its name time is
 * at or before the crash.
 */
package com.galdarix.uhome.uplog.core.delegate.impl;

import com.galdarix.uhome.uplog.core.UpLogLogger;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplog.core.utils.WriteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 异常与崩溃信息：写入日志根目录下的 exception 目录，供上传；崩溃后按崩溃时间找出当时正在写的日志文件。
 */
public class ExceptionHandler {
    private static final String EXCEPTION_DIR = "exception";
    /**
     * Must match the pattern used for log file names, or searchLogForException cannot parse them.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd-HH:mm:ss.SSSSSSZ";

    private final UpLogSettings settings;

    public ExceptionHandler(UpLogSettings settings) {
        this.settings = settings;
    }

    /**
     * 写一个异常文件，文件名为 类型_时间.txt。日志路径未设置时不写。
     */
    public void writeException(String message, String type) {
        File dir = getExceptionDir();
        // Gives up silently when no root path is set or the message is null.
        if (dir == null || message == null) {
            return;
        }
        // Returns without writing if the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The timestamp goes into the file name, for example a type of crash produces
        // crash_<time>.txt.
        String time = new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
        File file = new File(dir, type + "_" + time + ".txt");
        // Opened in append mode, so a second write in the same instant adds to the same file.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is logged and swallowed, so callers never see a failed write.
            UpLogLogger.logger().error("writeException error", e);
        }
    }

    /**
     * 待上传的异常文件（不含 zip）。
     */
    public List<File> checkExceptionFile() {
        File dir = getExceptionDir();
        // listFiles returns null for a missing folder or one that is not a directory, and both
        // cases give an empty list.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> result = new ArrayList<>();
        for (File file : files) {
            // Checks for "zip" with no dot, so any name ending in those letters is skipped, not
            // just .zip files.
            if (file.isFile() && !file.getName().endsWith("zip")) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * 对每个崩溃时间，找出文件名时间不晚于它的最近一个日志文件，即崩溃时正在写的文件。
     */
    public List<File> searchLogForException(List<String> times) {
        if (times == null || times.isEmpty()) {
            return Collections.emptyList();
        }
        // Collects files from the log save path into a fresh list and scans them once for every
        // crash time.
        List<File> logFiles = WriteUtil.getFiles(settings.getSaveLogPath(), new ArrayList<File>());
        String suffix = "." + settings.getLogSuffix();
        // One format shared by every parse in this call. It is local, so no other thread uses it.
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
        // Removes duplicates when several crash times match the same file, and keeps the order of
        // first match.
        Set<File> result = new LinkedHashSet<>();
        for (String time : times) {
            // Unparsable times are skipped rather than failing the whole search.
            Date crashTime = parse(format, time);
            if (crashTime == null) {
                continue;
            }
            File match = null;
            // Starts at the lowest long, so the first qualifying file always replaces it.
            long matchTime = Long.MIN_VALUE;
            for (File file : logFiles) {
                String name = file.getName();
                if (!name.endsWith(suffix)) {
                    continue;
                }
                // Strips the log suffix so only the time part is parsed, and names that fail to
                // parse are ignored.
                Date fileTime = parse(format, name.substring(0, name.length() - suffix.length()));
                // Keeps the latest file that is not after the crash. For example, with files at
                // 10:00 and 10:30 and a crash at 10:20, the 10:00 file is chosen. A crash earlier
                // than every file finds nothing.
                if (fileTime != null && !fileTime.after(crashTime) && fileTime.getTime() > matchTime) {
                    match = file;
                    matchTime = fileTime.getTime();
                }
            }
            if (match != null) {
                result.add(match);
            }
        }
        return new ArrayList<>(result);
    }

    private File getExceptionDir() {
        String root = settings.getSaveRootPath();
        // An empty root gives null, which makes both writing and listing do nothing.
        return WriteUtil.isEmptyString(root) ? null : new File(root, EXCEPTION_DIR);
    }

    /**
     * Returns null on failure instead of throwing, so callers just skip that entry.
     */
    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
