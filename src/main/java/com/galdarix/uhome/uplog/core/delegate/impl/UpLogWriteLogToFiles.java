/*
 * Runs a dedicated writer thread that stores log entries as length-delimited protobuf records in
 * rolling files under the configured log directory. It keeps a running byte total of the log root
 * and deletes old files or folders once a size limit is reached. Producers call writeToFile, which
 * caches entries and moves them ten at a time to writeLogQueue before waking the thread; a
 * 15-second timer also wakes it. For each entry, run calls executeWriteLog, which picks the
 * current file, prunes by total size, rolls to a new file when the current one is too big, and
 * then appends through writeFile. The total in currentTotalLogSizeRef is shared with the clearing
 * threads and the zip export, which adjust or reset it, and shutdown writes the remaining entries
 * and closes the buffered stream.
 */
package com.galdarix.uhome.uplog.core.delegate.impl;

import com.galdarix.uhome.uplog.core.UpLogLogger;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplog.core.UpLogThreadFactory;
import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.callback.WriteResult;
import com.galdarix.uhome.uplog.core.define.SymbolDef;
import com.galdarix.uhome.uplog.core.delegate.UpLogWriteFileDelegate;
import com.galdarix.uhome.uplog.core.model.LogMessageModel;
import com.galdarix.uhome.uplog.core.utils.WriteUtil;
import com.galdarix.uhome.uplog.tofile.LogMetaDataProto.LogMetaData;
import com.galdarix.uhome.uplog.tofile.zipfile.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

/**
 *   描述：0.日志文件都会按照设置写到文件里; 1.写文件满了,或者总体的占磁盘大小超过阙值... 会按照策略逻辑, 删除旧日志;
 */
public class UpLogWriteLogToFiles extends Thread implements UpLogWriteFileDelegate, SymbolDef {

    /**
     * Seconds between timer wakes; the first wake is scheduled at once because the delay is 0.
     */
    private static final int WRITE_LOG_INTERVAL = 15;
    private static final int WRITE_LOG_DELAY = 0;

    /**
     * Holds entries until ten have gathered; writeToFile and shutdown both touch it only while
     * synchronized on it.
     */
    private final ConcurrentLinkedQueue<LogMetaData> cachedLogQueue = new ConcurrentLinkedQueue<>();
    /**
     * Drained by the writer thread in run; entries here are waiting to be written in arrival
     * order.
     */
    private final ConcurrentLinkedQueue<LogMetaData> writeLogQueue = new ConcurrentLinkedQueue<>();

    private final AtomicReference<UpLogSettings> mSettingsRef = new AtomicReference<>();

    // 写文件的接口
    private final AtomicReference<WriteListener> writeListenerRef;
    /**
     * Name of the file being appended to, not its path; null until the first write picks one.
     */
    private final AtomicReference<String> currentWriteFileNameRef;
    /**
     * Running byte total of the log root; the value 0 also means the root has not been measured
     * yet.
     */
    private final AtomicLong currentTotalLogSizeRef;
    //使用BufferedOutputStream优化写入流程
    private volatile BufferedOutputStream currentStream = null;

    // 定时的线程
    private volatile boolean running = true;
    private volatile ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(new UpLogThreadFactory("UpLog#WriteTimer"));

    public UpLogWriteLogToFiles(UpLogSettings upLogSettings) {
        // The timer only unparks the writer, so it drains whatever is already in writeLogQueue.
        // Entries still in cachedLogQueue stay there until the tenth arrives or shutdown moves
        // them.
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                threadWake();
            }
        }, WRITE_LOG_DELAY, WRITE_LOG_INTERVAL, TimeUnit.SECONDS);

        writeListenerRef = new AtomicReference<>();
        currentWriteFileNameRef = new AtomicReference<>();
        currentTotalLogSizeRef = new AtomicLong(0);
        mSettingsRef.set(upLogSettings);
        this.setName("UpLog#Write");
        // Starting the thread last means every field assigned above, including the settings, is
        // visible to run, since Thread.start happens-before the new thread's actions.
        this.start();
    }

    @Override
    public void run() {
        // After shutdown the loop still runs until writeLogQueue is empty, so entries queued
        // before the flag was cleared are written.
        while (this.running || !writeLogQueue.isEmpty()) {
            while (!writeLogQueue.isEmpty()) {
                try {
                    //循环执行写进程
                    LogMetaData logMetaData = writeLogQueue.poll();
                    // An exception from one entry is printed and the loop moves to the next entry,
                    // so a single bad entry does not stop the writer.
                    executeWriteLog(logMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.running) {
                // park returns on unpark, spuriously, or at once if an earlier unpark left a
                // permit. So a wake that lands while entries are being written is not lost, and
                // the outer loop checks the queue again.
                LockSupport.park();
            }
        }
    }

    /**
     * 初始化当前文件名
     */
    private void initCurrentFileName(LogMetaData logMetaData) {
        //用来确定写入文件数据的文件地址
        if (currentWriteFileNameRef.get() == null) {
            // With no files in the log directory, the name is the entry's time, a dot and the
            // suffix, so the first file is named after its first entry.
            if (!WriteUtil.haveFilesUnderPath(mSettingsRef.get().getSaveLogPath())) {
                //如果当前路径没有文件，current = 时间.后缀
                currentWriteFileNameRef.set(logMetaData.getTime() + "." + mSettingsRef.get().getLogSuffix());
            } else {
                List<File> fileList = WriteUtil.getFiles(mSettingsRef.get().getSaveLogPath(), new ArrayList<File>());
                // A lone file is reused whatever its name or suffix.
                if (fileList.size() == 1) {
                    //如果当前路径下只有一个文件，current = 当前文件
                    currentWriteFileNameRef.set(fileList.get(0).getName());
                } else {
                    //如果有多个文件，current = 最近写入的文件
                    List<File> mListOfFiles = WriteUtil.listFileSortByModifyTime(mSettingsRef.get().getSaveLogPath());
                    // The last element of the modification-time list is taken here.
                    // updateCurrentTotalSize deletes element 0 of the same kind of list, so the
                    // two methods work from opposite ends.
                    currentWriteFileNameRef.set(mListOfFiles.get(mListOfFiles.size() - 1).getName());
                }
            }
        }
    }

    /**
     * 写文件的方法
     */
    private void executeWriteLog(LogMetaData logMetaData) {
        //FIXME 每次写前都寻找一下最大的文件?? 看看有没有优化的必要
        initCurrentFileName(logMetaData);

        // Pruning runs before each write and measures the root path rather than the log directory,
        // so every version folder under the root counts toward the limit.
        updateCurrentTotalSize(mSettingsRef.get().getSaveRootPath());

        //current = 写入日志的文件
        String current = mSettingsRef.get().getSaveLogPath() + "/" + currentWriteFileNameRef.get();
        File currentFile = new File(current);

        //如果文件不存在，重新建立文件，并保存在current中
        if (!currentFile.exists()) {
            // A missing file, for example one removed by pruning or clearing, is created again
            // under the same name, and the returned path is used for the append below.
            current = WriteUtil.createLogPath(mSettingsRef.get().getSaveLogPath(), currentWriteFileNameRef.get());
        }

        //如果文件存在，判断文件的大小
        if (currentFile.exists() && currentFile.isFile()) {
            long fileSize = currentFile.length();
            // Rollover needs the size to be strictly greater than the limit. With a limit of 1000
            // bytes, a 1000-byte file still takes the entry, while a 1001-byte file starts a new
            // one.
            if (fileSize > mSettingsRef.get().getMaxFileSize()) {
                //如果文件大小大于设置的文件大小，增加新文件并写文件
                if (writeListenerRef.get() != null) {
                    //回调已经超出了文件大小限制
                    currentTotalLogSizeRef.addAndGet(-fileSize);
                    writeListenerRef.get().fullMaxFileSize(currentFile);
                }
                String newFileName = logMetaData.getTime() + "." + mSettingsRef.get().getLogSuffix();
                currentWriteFileNameRef.set(newFileName);
                // Passing true makes the buffered path switch its stream to the new file. The
                // entry is written there, and the method ends without reaching the append below.
                writeFile(true, WriteUtil.createLogPath(mSettingsRef.get().getSaveLogPath(), currentWriteFileNameRef.get()), logMetaData);
                return;
            }
        }

        //如果文件大小小于设置的文件仍然向原来的log文件中写文件
        writeFile(false, current, logMetaData);

    }

    /**
     * 更新当前日志的总存储量
     *
     * @param path 日志根目录
     */
    private void updateCurrentTotalSize(String path) {
        // 0 counts as not measured, so the first call only measures the root and never prunes. If
        // the root measures 0 again, it is simply measured again on the next write.
        if (currentTotalLogSizeRef.get() == 0L) {
            currentTotalLogSizeRef.set(WriteUtil.getFileSizeBytes(path));
            UpLogLogger.logger().info("first, updateCurrentTotalSize={}", currentTotalLogSizeRef.get());
        } else {
            long maxTotalSize = mSettingsRef.get().getTotalLogSize();
            // At or above the limit, one item is removed per write. With a limit of 10 MB and a
            // total of 12 MB, each following write deletes element 0 of the modification-time list
            // until the total drops below 10 MB.
            if (currentTotalLogSizeRef.get() >= maxTotalSize) {
                UpLogLogger.logger().info("currentTotalSize={}, maxTotalSize={}", currentTotalLogSizeRef.get(), maxTotalSize);
                //如果当前日志文件总大小文件大小大于设置的文件大小， 删除旧的日志
                List<File> mListOfFiles = WriteUtil.listFileSortByModifyTime(path);
                if (!mListOfFiles.isEmpty()) {
                    deleteOldFileDir(mListOfFiles.get(0));
                }
            }
        }
    }

    /**
     * 删除旧日志
     *
     * @param file log文件
     */
    private void deleteOldFileDir(File file) {
        // A path with no parent part gives null here, and nothing is deleted.
        File dir = file.getParentFile();
        if (dir == null) {
            return;
        }
        boolean isDelSucceed;
        long dirSize;

        // When the file is the only entry in its folder, the whole folder is deleted and the
        // folder's measured size is subtracted; otherwise only the file goes. requireNonNull
        // throws NullPointerException if the folder cannot be listed.
        if (dir.isDirectory() && Objects.requireNonNull(dir.list()).length == 1) {
            dirSize = WriteUtil.getFileSizeBytes(dir.getAbsolutePath());
            isDelSucceed = WriteUtil.deleteFile(dir);
        } else {
            dirSize = file.length();
            isDelSucceed = WriteUtil.deleteFile(file);
        }
        // The total changes only when deletion reports success. After a failed delete the total
        // stays at or above the limit, and the next write tries again.
        if (isDelSucceed) {
            currentTotalLogSizeRef.addAndGet(-dirSize);
        }
    }

    /**
     * 写文件的方法
     *
     * @param istNewFile  用于区分是不是新文件
     * @param logFilePath 文件路径
     * @param logMetaData 写入内容
     */
    private void writeFile(boolean istNewFile, String logFilePath, LogMetaData logMetaData) {
        // With the toggle on, one BufferedOutputStream stays open across writes; with it off, each
        // entry opens, appends and closes the file. Both paths add the written size to the total
        // only on success.
        if (mSettingsRef.get().isOptimizeStreamToggle()) {
            writeMetaDataToFile(istNewFile, logFilePath, logMetaData, new WriteResult<Boolean, Integer>() {
                @Override
                public void onResult(Boolean isSuc, Integer size) {
                    if (isSuc) {
                        currentTotalLogSizeRef.addAndGet(size);
                    }
                }
            });
        } else {
            writeMetaDataToFile(logFilePath, logMetaData, new WriteResult<Boolean, Integer>() {
                @Override
                public void onResult(Boolean isSuc, Integer size) {
                    if (isSuc) {
                        currentTotalLogSizeRef.addAndGet(size);
                    }
                }
            });
        }

    }

    /**
     * 写文件的方法
     *
     * @param logFilePath 文件名称
     * @param logMetaData 写入内容
     * @param writeResult 写入结果回调
     */
    private void writeMetaDataToFile(String logFilePath, LogMetaData logMetaData, WriteResult<Boolean, Integer> writeResult) {
        // Opens the file in append mode for this one entry and closes it in finally, so each
        // record reaches the file before the method returns.
        File logFile = new File(logFilePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(logFile, true);
            logMetaData.writeDelimitedTo(fileOutputStream);

            if (writeResult != null) {
                // The size added is toByteArray().length, the message body only. writeDelimitedTo
                // also writes a varint length prefix before those bytes.
                writeResult.onResult(true, logMetaData.toByteArray().length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (writeResult != null) {
                writeResult.onResult(false, 0);
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps one buffered stream open across calls. logFilePath is used only when a stream is
     * opened, either the first time or when istNewFile is true, so later calls append to whichever
     * file the stream was opened on. Records stay in the buffer until it fills, the stream is
     * switched or closed, or shutdown closes it.
     */
    private void writeMetaDataToFile(boolean istNewFile, String logFilePath, LogMetaData logMetaData, WriteResult<Boolean, Integer> writeResult) {
        try {
            if (currentStream == null) {
                // 加锁 双重判断currentStream是否为空，避免重复创建currentStream
                synchronized (this) {
                    if (currentStream == null) {
                        //确保只有一个线程创建currentStream的流
                        File logFile = new File(logFilePath);
                        currentStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
                    }
                }
            }
            if (istNewFile) {
                synchronized (this) {
                    // The new stream is opened before the old one is closed. If opening fails,
                    // currentStream still holds the old stream, and the catch below closes it.
                    BufferedOutputStream lastBufferedOutputStream = currentStream;
                    File logFile = new File(logFilePath);
                    currentStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
                    if (lastBufferedOutputStream != null) {
                        try {
                            // Closing the old stream flushes its buffered records into the
                            // previous file.
                            lastBufferedOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            logMetaData.writeDelimitedTo(currentStream);
            if (writeResult != null) {
                writeResult.onResult(true, logMetaData.toByteArray().length);
            }
        } catch (Exception e) {
            // On any failure the stream is closed and cleared, so the next call opens a fresh one
            // on the path it is given. The entry is reported as 0 bytes.
            e.printStackTrace();
            try {
                if (currentStream != null) {
                    currentStream.close();
                    currentStream = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (writeResult != null) {
                writeResult.onResult(false, 0);
            }
        }

    }

    /**
     * 设置写文件回调
     *
     * @param listener 回调
     */
    @Override
    public void setWriteFullListener(WriteListener listener) {
        // Read on each rollover, so a listener set later applies to the rollovers that follow.
        writeListenerRef.set(listener);
    }

    /**
     * 缓存日志至缓存队列
     *
     * @param logMessageModel 日志消息
     */
    @Override
    public void writeToFile(LogMessageModel logMessageModel) {
        // Generated protobuf setters reject null, so every model field used here must be non-null,
        // or the build throws before the entry is queued.
        LogMetaData logMetaData = LogMetaData.newBuilder()
                .setTime(logMessageModel.getTimeStamp())
                .setLevel(logMessageModel.getLevel().name())
                .setTag(logMessageModel.getTag())
                .setTestMode(logMessageModel.getTestMode())
                .setLogMessage(logMessageModel.getLogMsg())
                .setSessionId(logMessageModel.getSessionId())
                .setUserId(logMessageModel.getUserId())
                .build();
        synchronized (cachedLogQueue) {
            cachedLogQueue.add(logMetaData);
            // Entries move in batches of ten. The tenth call moves all cached entries in arrival
            // order and wakes the writer, while calls one to nine only cache.
            if (cachedLogQueue.size() >= 10) {
                while (!cachedLogQueue.isEmpty()) {
                    writeLogQueue.add(cachedLogQueue.poll());
                }
                threadWake();
            }
        }

    }

    private void threadWake() {
        // If the writer is not parked, unpark leaves a permit so its next park returns at once.
        LockSupport.unpark(this);
    }

    /**
     * 回收资源
     */
    public void shutdown() {
        // Order: move the cached entries to the write queue, stop the loop flag, stop the timer,
        // wake the writer and wait until run() has written the queue and exited, then close the
        // stream so buffered bytes are flushed. Close errors are ignored.
        synchronized (cachedLogQueue) {
            while (!cachedLogQueue.isEmpty()) {
                writeLogQueue.add(cachedLogQueue.poll());
            }
        }
        running = false;
        executorService.shutdownNow();
        threadWake();
        try {
            join();
        } catch (InterruptedException e) {
            // After an interrupt the flag is restored and the method still goes on to close the
            // stream.
            Thread.currentThread().interrupt();
        }
        try {
            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * 删除本地所有日志， 只保留当前版本内最近2个log文件
     */
    @Override
    public void clearLocalCache() {
        // Root entries not named after the version are deleted whole. Inside the folder named
        // after the version, all files except the last two of the modification-time list are
        // deleted.
        String path = mSettingsRef.get().getSaveRootPath();
        if (WriteUtil.isEmptyString(path)) {
            return;
        }
        File logRootFile = new File(path);
        if (!logRootFile.exists()) {
            return;
        }
        // requireNonNull throws NullPointerException here if the root is not a directory or cannot
        // be listed.
        List<File> logFolders = Arrays.asList(Objects.requireNonNull(logRootFile.listFiles()));
        if (logFolders.isEmpty()) {
            return;
        }
        // Deletion runs on its own thread and this method returns at once. Afterwards the thread
        // measures the root again into currentTotalLogSizeRef.
        Thread clearThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (File logFile : logFolders) {
                    if (logFile.getName().equals(mSettingsRef.get().getVersionName())) {
                        List<File> files = WriteUtil.listFileSortByModifyTime(logFile.getPath());
                        if (!files.isEmpty() && files.size() > 2) {
                            // For example, with five files subList(0, 3) deletes the first three
                            // and the last two stay; with two or fewer files nothing is deleted.
                            List<File> list = files.subList(0, files.size() - 2);
                            for (File needDelFile : list) {
                                WriteUtil.deleteFile(needDelFile);
                            }
                        }
                    } else {
                        WriteUtil.deleteFile(logFile);
                    }
                }
                currentTotalLogSizeRef.set(WriteUtil.getFileSizeBytes(path));
            }
        }, "UpLog#Clear");
        clearThread.start();
    }

    /**
     * 删除日志，只保留当前版本的log，其他版本日志都删了
     */
    @Override
    public void cleanHistoryLogCache() {
        // Works like clearLocalCache except that the version folder is left untouched, and a root
        // that cannot be listed returns quietly instead of throwing.
        String path = mSettingsRef.get().getSaveRootPath();

        if (WriteUtil.isEmptyString(path)) {
            return;
        }

        File logRootFile = new File(path);
        if (!logRootFile.exists()) {
            return;
        }
        File[] logFolders = logRootFile.listFiles();
        if (logFolders == null) {
            return;
        }

        Thread clearThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (File logFile : logFolders) {
                    if (!logFile.getName().equals(mSettingsRef.get().getVersionName())) {
                        WriteUtil.deleteFile(logFile);
                    }
                }
                currentTotalLogSizeRef.set(WriteUtil.getFileSizeBytes(path));
            }
        }, "UpLog#Clear");
        clearThread.start();
    }

    /**
     * @param fileName             zip包的名字 问题单号
     * @param startTime            yyyy-MM-dd-HH
     * @param endTime              yyyy-MM-dd-HH
     * @param deleteOriginLogFiles 生成zip文件后是否删除原始日志文件
     */
    @Override
    public File getZipFile(String fileName, String startTime, String endTime, boolean deleteOriginLogFiles) {
        // The zip is written into the log directory as fileName plus .zip. Any exception,
        // including a time string that does not parse, is logged and gives null.
        File logDirFile = new File(mSettingsRef.get().getSaveLogPath());
        if (!logDirFile.exists()) {
            UpLogLogger.logger().warn("getZipFile, file not exist, path = {}", logDirFile.getAbsolutePath());
            return null;
        }

        try {
            List<File> logFileList = getLogFileList(logDirFile, startTime, endTime);
            if (logFileList == null || logFileList.isEmpty()) {
                return null;
            }
            String zipFilePath = mSettingsRef.get().getSaveLogPath() + "/" + fileName + ".zip";
            File zipFile = new File(zipFilePath);
            // Original files are deleted only after packing returns without an exception.
            ZipUtil.pack(logFileList, zipFile);
            if (deleteOriginLogFiles) {
                deleteOriginLogFiles(logFileList);
            }
            return zipFile;
        } catch (Exception e) {
            UpLogLogger.logger().error("getZipFile error", e);
            return null;
        }
    }

    private List<File> getLogFileList(File logDirFile, String startTime, String endTime) throws Exception {
        File[] logFiles = logDirFile.listFiles();
        if (logFiles == null || logFiles.length == 0) {
            UpLogLogger.logger().warn("{} 下没有日志文件", logDirFile.getAbsolutePath());
            return null;
        }
        // Both bounds and each file-name prefix are parsed with this hour-level pattern in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
        long startTimeMill = sdf.parse(startTime).getTime();
        long endTimeMill = sdf.parse(endTime).getTime();

        List<File> fileList = new ArrayList<>();
        for (File logFile : logFiles) {
            // Names ending in zip are skipped, so earlier exports are not packed again.
            if (logFile == null || logFile.getName().endsWith("zip")) {
                continue;
            }
            // The file's time is the part of the name before the first colon. A name without a
            // colon makes substring throw, which ends the whole listing through getZipFile's
            // catch.
            String fileTimeStr = logFile.getName().substring(0, logFile.getName().indexOf(":"));
            long fileTime = sdf.parse(fileTimeStr).getTime();
            // Both bounds are inclusive, so a file whose prefix parses to exactly startTime or
            // endTime is kept.
            if (fileTime < startTimeMill || fileTime > endTimeMill) {
                continue;
            }
            fileList.add(logFile);
        }
        return fileList;
    }

    private void deleteOriginLogFiles(List<File> deleteFiles) {
        long deleteSize = 0L;
        for (File file : deleteFiles) {
            //不删除正在使用的写入文件
            if (currentWriteFileNameRef.get() != null && file.getName().equals(currentWriteFileNameRef.get())) {
                continue;
            }
            long size = file.length();
            if (file.delete()) {
                deleteSize += size;
            }
        }
        // The deleted bytes are subtracted only when the total covers them, so this path never
        // drives the total below zero; otherwise the total is left unchanged.
        if (currentTotalLogSizeRef.get() >= deleteSize) {
            currentTotalLogSizeRef.addAndGet(-deleteSize);
        }
    }

    /**
     * 检索日志目录下的zip文件
     *
     * @return 日志目录下的zip文件列表
     */
    @Override
    public List<File> checkLogZipFiles() {
        // Only the top level of the log directory is scanned. A missing or empty directory gives
        // the immutable Collections.emptyList().
        String logDir = mSettingsRef.get().getSaveLogPath();
        File logDirFile = new File(logDir);
        if (!logDirFile.exists()) {
            return Collections.emptyList();
        }
        File[] logFiles = logDirFile.listFiles();
        if (logFiles == null || logFiles.length == 0) {
            return Collections.emptyList();
        }
        List<File> resultZipFiles = new ArrayList<>();
        for (File logFile : logFiles) {
            if (logFile == null) {
                continue;
            }
            if (logFile.getName().endsWith("zip")) {
                resultZipFiles.add(logFile);
            }
        }
        return resultZipFiles;
    }
}
