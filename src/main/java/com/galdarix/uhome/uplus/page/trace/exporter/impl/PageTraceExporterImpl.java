/*
 * Exports trace records read from the PageTraceDatabase into a new file in a given folder, one
 * Gson JSON object per line. exportPageTraces writes lifecycle, click and load-time records into a
 * ".dump" file. exportUploadList writes big-data records into an ".upload" file. Both return an
 * Observable that does the work only when subscribed, then emits true and completes, or emits an
 * error. A non-blank session id limits every query to that session and is added to the file name;
 * a blank one exports all rows.
 */
package com.galdarix.uhome.uplus.page.trace.exporter.impl;

import com.google.gson.Gson;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDataColumns;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDatabase;
import com.galdarix.uhome.uplus.page.trace.database.item.BigDataItem;
import com.galdarix.uhome.uplus.page.trace.database.item.ClickItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LifecycleItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LoadTimeItem;
import com.galdarix.uhome.uplus.page.trace.exporter.PageTraceExporter;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 页面路径打点 Exporter 实现
 */
public class PageTraceExporterImpl implements PageTraceExporter, PageTraceDataColumns {

    /**
     * Source of every record written; each dump method runs one search on it per export.
     */
    private final PageTraceDatabase database;

    private final Gson gson = new Gson();

    public PageTraceExporterImpl(PageTraceDatabase database) {
        this.database = database;
    }

    @Override
    public Observable<Boolean> exportPageTraces(String path, String sessionId) {
        // Nothing runs until subscription, and each subscription writes its own new file.
        return Observable.create(emitter -> {
            if (UpBaseHelper.isBlank(path)) {
                emitter.onError(new RuntimeException("Export folder path cannot be NULL."));
                return;
            }
            final File folder = new File(path);
            // An existing directory skips mkdirs; a missing path is created with its parents; if a
            // plain file already sits at the path, mkdirs fails and the error is emitted.
            if ((!folder.exists() || !folder.isDirectory()) && !folder.mkdirs()) {
                emitter.onError(new RuntimeException("Create export folder failed. path='" + path + "'"));
                return;
            }
            // Name is the current time in milliseconds plus an optional session suffix, e.g. 123
            // and "s1" give "123_s1.dump", while a blank session gives "123.dump".
            final StringBuilder fileName = new StringBuilder();
            fileName.append(System.currentTimeMillis());
            if (UpBaseHelper.isNotBlank(sessionId)) {
                fileName.append('_').append(sessionId);
            }
            fileName.append(".dump");
            FileOutputStream outputStream = null;
            try {
                // Opening truncates any file of the same name; if opening throws, outputStream
                // stays null and the finally block still runs.
                outputStream = new FileOutputStream(new File(folder, fileName.toString()));
                // The three record kinds are appended back to back with no header, so the call
                // order is the only boundary between sections.
                dumpLifecycleData(outputStream, sessionId);
                dumpClickData(outputStream, sessionId);
                dumpLoadTimeData(outputStream, sessionId);
                outputStream.flush();
                emitter.onNext(true);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            } finally {
                // Runs on success and on error, including the case where the stream was never
                // opened.
                UpBaseHelper.closeQuietly(outputStream);
            }
        });
    }

    @Override
    public Observable<Boolean> exportUploadList(String path, String sessionId) {
        return Observable.create(emitter -> {
            if (UpBaseHelper.isBlank(path)) {
                emitter.onError(new RuntimeException("Export folder path cannot be NULL."));
                return;
            }
            final File folder = new File(path);
            if ((!folder.exists() || !folder.isDirectory()) && !folder.mkdirs()) {
                emitter.onError(new RuntimeException("Create export folder failed. path='" + path + "'"));
                return;
            }
            final StringBuilder fileName = new StringBuilder();
            fileName.append(System.currentTimeMillis());
            if (UpBaseHelper.isNotBlank(sessionId)) {
                fileName.append('_').append(sessionId);
            }
            // The ".upload" suffix keeps these files apart from ".dump" exports in the same
            // folder.
            fileName.append(".upload");
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(new File(folder, fileName.toString()));
                dumpUploadData(outputStream, sessionId);
                outputStream.flush();
                emitter.onNext(true);
                emitter.onComplete();
            } catch (IOException e) {
                emitter.onError(e);
            } finally {
                UpBaseHelper.closeQuietly(outputStream);
            }
        });
    }

    /**
     * 导出页面生命周期打点信息
     *
     * @param outputStream 输出流
     * @param sessionId    session id
     * @throws IOException 写出文件错误
     */
    private void dumpLifecycleData(FileOutputStream outputStream, String sessionId) throws IOException {
        // With a session id the query becomes "pt_lc_session=?" with the id bound as its argument;
        // otherwise selection and arguments are null, so all lifecycle rows are returned.
        final String selection;
        final String[] selectionArgs;
        if (UpBaseHelper.isNotBlank(sessionId)) {
            selection = "pt_lc_session=?";
            selectionArgs = new String[]{sessionId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        for (LifecycleItem item : database.searchLifecycleList(selection, selectionArgs, null, null)) {
            // Each item becomes one JSON line; getBytes uses the platform default charset.
            outputStream.write((gson.toJson(item) + "\n").getBytes());
        }
    }

    /**
     * 导出按钮点击事件打点信息
     *
     * @param outputStream 输出流
     * @param sessionId    session id
     * @throws IOException 写出文件错误
     */
    private void dumpClickData(FileOutputStream outputStream, String sessionId) throws IOException {
        final String selection;
        final String[] selectionArgs;
        if (UpBaseHelper.isNotBlank(sessionId)) {
            selection = "pt_c_session=?";
            selectionArgs = new String[]{sessionId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        // Filters on pt_c_session the same way, so a blank session exports every click row.
        for (ClickItem item : database.searchClickList(selection, selectionArgs, null, null)) {
            outputStream.write((gson.toJson(item) + "\n").getBytes());
        }
    }

    /**
     * 导出界面加载时长打点信息
     *
     * @param outputStream 输出流
     * @param sessionId    session id
     * @throws IOException 写出文件错误
     */
    private void dumpLoadTimeData(FileOutputStream outputStream, String sessionId) throws IOException {
        final String selection;
        final String[] selectionArgs;
        if (UpBaseHelper.isNotBlank(sessionId)) {
            selection = "pt_lt_session=?";
            selectionArgs = new String[]{sessionId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        // Filters on pt_lt_session; written last in a ".dump" file.
        for (LoadTimeItem item : database.searchLoadTimeList(selection, selectionArgs, null, null)) {
            outputStream.write((gson.toJson(item) + "\n").getBytes());
        }
    }

    /**
     * 导出上报详情数据
     *
     * @param outputStream 输出流
     * @param sessionId    session id
     * @throws IOException 写出文件错误
     */
    private void dumpUploadData(FileOutputStream outputStream, String sessionId) throws IOException {
        final String selection;
        final String[] selectionArgs;
        if (UpBaseHelper.isNotBlank(sessionId)) {
            selection = "pt_bd_session=?";
            selectionArgs = new String[]{sessionId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        // Filters on pt_bd_session; used only by exportUploadList.
        for (BigDataItem item : database.searchBigDataList(selection, selectionArgs, null, null)) {
            outputStream.write((gson.toJson(item) + "\n").getBytes());
        }
    }

}
