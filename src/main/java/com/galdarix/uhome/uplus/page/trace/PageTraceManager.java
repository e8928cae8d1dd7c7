/*
 * Records page lifecycle events in a local database and uploads pending records in batches, and
 * can also trim or export the stored data. All database, upload and export work runs as tasks on
 * the injected executor. Settings and the user-data provider live in volatile fields that callers
 * write from any thread and those tasks read. saveLifeCycle builds a LifecycleItem, inserts it
 * with its JSON form, and then calls upload. upload reads up to 50 records not yet sent and marks
 * them only when the uploader reports success. The nested Settings writes straight into the
 * manager's fields.
 */
package com.galdarix.uhome.uplus.page.trace;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzer;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDataColumns;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDatabase;
import com.galdarix.uhome.uplus.page.trace.database.item.BigDataItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LifecycleItem;
import com.galdarix.uhome.uplus.page.trace.exporter.PageTraceExporter;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceClickModel;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceCommonModel;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceModel;
import com.galdarix.uhome.uplus.page.trace.provider.PageTraceDataProvider;
import com.galdarix.uhome.uplus.page.trace.provider.PageTraceUserDataProvider;
import com.galdarix.uhome.uplus.page.trace.scheduler.PageTraceScheduler;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceReportDelegate;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;
import com.galdarix.uhome.uplus.page.trace.util.PageTraceLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * 页面数据管理类
 */
public class PageTraceManager {

    /**
     * 页面配置
     */
    public static class Settings {
        /**
         * Keeps no state of its own: the settings are the manager's.
         */
        private final PageTraceManager manager;

        /**
         * Package-private, so the manager's own constructor makes the only instance, which
         * getSettings returns.
         */
        Settings(PageTraceManager manager) {
            this.manager = manager;
        }

        /**
         * 设置 Client id
         *
         * @param clientId Client id
         */
        public void setClientId(String clientId) {
            manager.clientId = clientId;
        }

        /**
         * 设置 Page Trace SDK 资源目录路径
         *
         * @param path 路径
         */
        public void setResourceDirPath(String path) {
            // The path is handed to the analyzer and not stored on the manager.
            manager.analyzer.setResourceDirPath(path);
        }

        /**
         * 设置 数据保留期限
         */
        public void setTraceRetention(long days) {
            // Counted in days: retentionStart subtracts it from now, so 7 gives a cutoff
            // 604,800,000 ms in the past.
            manager.traceRetention = days;
        }

        /**
         * 设置 - 是否上传数据
         */
        public void setUploadEnabled(boolean enabled) {
            // Checked at the start of every upload. With false, upload returns before querying,
            // and records stay pending.
            manager.uploadEnabled = enabled;
        }

        /**
         * 设置 - 重试次数
         */
        public void setRetryTimes(int times) {
        }

        /**
         * 设置 - 相邻两次重试的间隔
         */
        public void setRetryDelay(long delay) {
        }

        /***
         * 是否写日志
         */
        public void setUploadLogEnabled(boolean enabled) {
        }

        /**
         * 是否在上传数据时添加 header
         */
        public void setUploadFixHeaderEnabled(boolean enabled) {
        }

        /**
         * 是否记录生命周期日志
         */
        public boolean isLifecycleLogEnabled() {
            return manager.lifecycleLogEnabled;
        }

        public void setLifecycleLogEnabled(boolean enabled) {
            // When true, every saved lifecycle item logs its app event and static URL.
            manager.lifecycleLogEnabled = enabled;
        }

        /**
         * 是否清除已发送的请求
         */
        public boolean isTrimUploadedRecordEnabled() {
            return manager.isTrimUploadedRecordEnabled();
        }

        /**
         * 设置是否清除已发送的请求
         */
        public void setTrimUploadedRecordEnabled(boolean enabled) {
            // Goes through the manager's package-private setter, which upload reads when marking
            // records sent.
            manager.setTrimUploadedRecordEnabled(enabled);
        }
    }

    private final Settings settings;

    /**
     * 一次上传的最多记录数
     */
    private static final int UPLOAD_LIMIT = 50;

    private final PageTraceDatabase database;
    private final PageTraceAnalyzer analyzer;
    private final PageTraceUploader uploader;
    private final PageTraceExporter exporter;
    private final Executor executor;
    private final Gson gson = new Gson();
    /**
     * 本次运行的 session
     */
    private final String session = UUID.randomUUID().toString();
    /**
     * Volatile because setters run on caller threads, while getUserId reads the field inside
     * executor tasks.
     */
    private volatile PageTraceUserDataProvider userDataProvider;
    private volatile String clientId;
    /**
     * Defaults: uploading on, a seven-day retention, lifecycle logging off, and uploaded records
     * trimmed.
     */
    private volatile boolean uploadEnabled = true;
    private volatile long traceRetention = 7;
    private volatile boolean lifecycleLogEnabled;
    private volatile boolean trimUploadedRecordEnabled = true;

    /**
     * The data provider (an interface without members) is not kept.
     */
    PageTraceManager(PageTraceDataProvider pageTraceDataProvider,
                     PageTraceDatabase pageTraceDatabase,
                     PageTraceAnalyzer defaultPageTraceAnalyzer,
                     PageTraceUploader defaultPageTraceUploader,
                     PageTraceExporter pageTraceExporter,
                     Executor executor) {
        this.database = pageTraceDatabase;
        this.analyzer = defaultPageTraceAnalyzer;
        this.uploader = defaultPageTraceUploader;
        this.exporter = pageTraceExporter;
        this.executor = executor;
        // Settings is built last and holds only this reference, so it always reflects the current
        // field values.
        settings = new Settings(this);
    }

    /**
     * 获取当前页面session值
     */
    public String getCurrentSession() {
        return session;
    }

    /**
     * 保存页面点击事件
     */
    public void savePageClickEvent(PageTraceClickModel pageTrackModel) {

    }

    /**
     * Nothing in the app saves click, exposure, load-time, common or custom events; like those
     * saves, this stores nothing.
     */
    public void savePageClickEvent(String eventName, String pageName, Map<String, String> params) {

    }

    public void savePageClickEvent(String eventName, String pageName, Map<String, String> params, String pageSessionId, String htmlId) {

    }

    private void trackClickEvent(PageTraceClickModel clickModel) {

    }

    /**
     * 上报页面曝光数据
     */
    public void savePageExposureEvent(PageTraceClickModel pageTrackModel) {

    }

    /**
     * 上报Activity页面生命周期数据
     */
    public void savePageLifeCycle(Activity activity, PageTraceModel pageTraceModel) {
        // The page name is the activity's class name; a null activity still saves the event with a
        // null page name.
        saveLifeCycle(activity != null ? activity.getClass().getName() : null, pageTraceModel);
    }

    /**
     * 上报页面加载成功数据
     */
    public void reportPageLoadSuccess(Activity activity, String pageName, String pageId) {

    }

    /**
     * 上报自定义页面埋点事件
     */
    public void savePageTrace(Activity activity, String pageName, String pageId, String eventName, Map<String, String> params) {

    }

    public void reportPageLoadSuccess(Fragment fragment, String pageName, String pageId) {

    }

    /**
     * 上报自定义页面埋点事件
     */
    public void savePageTrace(Fragment fragment, String pageName, String pageId, String eventName, Map<String, String> params) {

    }

    /**
     * 上报Fragment 页面生命周期数据
     */
    public void savePageLifeCycle(Fragment fragment, PageTraceModel pageTraceModel) {
        saveLifeCycle(fragment != null ? fragment.getClass().getName() : null, pageTraceModel);
    }

    /**
     * Keeps the event (page key and extend info from the analyzer) with its upload record, then
     * uploads what is pending, on the manager's thread.
     */
    private void saveLifeCycle(String pageName, PageTraceModel pageTraceModel) {
        if (pageTraceModel == null) {
            return;
        }
        // The time is taken on the caller's thread before queuing, so it records when the event
        // was reported, not when the task ran.
        final long time = System.currentTimeMillis();
        executor.execute(() -> {
            final LifecycleItem item = new LifecycleItem();
            // Every item saved by this instance carries the same random session id, created once
            // when the manager is constructed.
            item.setSession(session);
            // The user id is read when the task runs, so a provider set after the event was
            // reported still applies.
            item.setUserId(getUserId());
            item.setPageName(pageName);
            item.setUrl(pageTraceModel.getUrl());
            item.setStaticUrl(analyzer.analyzeStaticUrl(pageTraceModel.getUrl()));
            item.setExtendInfo(analyzer.analyzeExtendInfo(pageTraceModel.getUrl(), null));
            item.setAppEvent(pageTraceModel.getAppEvent());
            item.setBrowser(pageTraceModel.getBrowser());
            item.setTime(time);
            if (lifecycleLogEnabled) {
                PageTraceLog.logger().info("savePageLifeCycle: {} {}", item.getAppEvent(), item.getStaticUrl());
            }
            database.insertLifecycle(item, gson.toJson(item));
            // upload runs in the same task, right after the insert.
            upload();
        });
    }

    /**
     * 保存 公参上报数据
     */
    public void savePageCommonEvent(PageTraceCommonModel pageTraceCommonModel) {

    }

    /**
     * 保存页面加载时间数据
     */
    public void savePageLoadTime(String pageLoadTime, String pagePerformanceInfo) {
    }

    /**
     * 保存页面加载时间数据
     */
    public void savePageLoadTime(String pageLoadTime, String pagePerformanceInfo, String fromPageID) {

    }

    /**
     * 手动触发一次上传
     */
    public void triggerUpload() {
        // Queued like the other work; the same gates in upload still apply.
        executor.execute(this::upload);
    }

    /**
     * Sends the pending upload records once the user has agreed to the privacy terms.
     */
    private void upload() {
        // Privacy agreement is asked of PageTraceInjection on every call, so uploads start once
        // the user agrees, without any reconfiguring.
        if (!uploadEnabled || uploader == null || !PageTraceInjection.getInstance().isPrivacyAgree()) {
            return;
        }
        // Selects rows whose uploaded column equals "0", passing the ID column and a batch size of
        // 50. With 120 pending, successive calls send 50, 50, then 20.
        final List<BigDataItem> items = database.searchBigDataList(PageTraceDataColumns.BD_UPLOADED + "=?",
                new String[]{"0"}, PageTraceDataColumns.ID, String.valueOf(UPLOAD_LIMIT));
        if (items.isEmpty()) {
            return;
        }
        // Only each record's content string is sent, in the order the query returned them.
        final List<String> records = new ArrayList<>();
        for (BigDataItem item : items) {
            records.add(item.getContent());
        }
        // On failure nothing is marked, so the same records are picked up by the next upload. The
        // trim flag is read at this moment.
        if (uploader.upload(clientId, getUserId(), records)) {
            database.onBigDataUploaded(items, isTrimUploadedRecordEnabled());
        }
    }

    private String getUserId() {
        // The volatile field is copied once, so the null check and the call use the same provider.
        final PageTraceUserDataProvider provider = userDataProvider;
        return provider != null ? provider.getUserId() : null;
    }

    private long retentionStart() {
        // A retention of 0 makes the cutoff the current time.
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(traceRetention);
    }

    /**
     * A null callback is skipped. Otherwise the code and data are wrapped in one UpBaseResult.
     */
    private static void callBack(UpBaseCallback<String> callback, UpBaseCode code, String data) {
        if (callback != null) {
            callback.onResult(new UpBaseResult<>(code, data));
        }
    }

    /**
     * 手动触发一次过期清理
     */
    public void trimPageTraces(UpBaseCallback<String> callback) {
        // Reports SUCCESS with the count returned by the delete, turned into a string, so 12 rows
        // give "12".
        executor.execute(() -> callBack(callback, UpBaseCode.SUCCESS,
                String.valueOf(database.deletePageTracesBefore(retentionStart()))));
    }

    /**
     * 手动触发一次 UploadList 过期清理
     */
    public void trimUploadList(UpBaseCallback<String> callback) {
        // Same flow as trimPageTraces, but it deletes uploaded-list records older than the
        // retention cutoff.
        executor.execute(() -> callBack(callback, UpBaseCode.SUCCESS,
                String.valueOf(database.deleteUploadedBefore(retentionStart()))));
    }

    /**
     * 导出数据
     */
    public void exportPageTraces(String outputFilePath, String key, UpBaseCallback<String> callback) {
        // The exporter's stream is subscribed inside the executor task. Success reports the output
        // path; failure reports the error's message with the FAILURE code.
        executor.execute(() -> exporter.exportPageTraces(outputFilePath, key).subscribe(
                done -> callBack(callback, UpBaseCode.SUCCESS, outputFilePath),
                error -> callBack(callback, UpBaseCode.FAILURE, error.getMessage())));
    }

    /**
     * 导出上报数据
     */
    public void exportUploadList(String outputFilePath, String key, UpBaseCallback<String> callback) {
        // Same callback mapping as exportPageTraces, for the upload-list export.
        executor.execute(() -> exporter.exportUploadList(outputFilePath, key).subscribe(
                done -> callBack(callback, UpBaseCode.SUCCESS, outputFilePath),
                error -> callBack(callback, UpBaseCode.FAILURE, error.getMessage())));
    }

    /**
     * 设置回调
     */
    public void setReportDelegate(PageTraceReportDelegate delegate) {

    }

    /**
     * 获得可维护的配置
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * 设置自定义的用户数据提供者
     */
    public void setUserDataProvider(PageTraceUserDataProvider userDataProvider) {
        this.userDataProvider = userDataProvider;
    }

    /**
     * 设置自定义调度器
     */
    public void setScheduler(PageTraceScheduler scheduler) {

    }


    /**
     * 是否清除已发送的请求（默认清除）
     */
    boolean isTrimUploadedRecordEnabled() {
        return trimUploadedRecordEnabled;
    }

    /**
     * Package-private; Settings exposes the public setter that calls this.
     */
    void setTrimUploadedRecordEnabled(boolean enabled) {
        trimUploadedRecordEnabled = enabled;
    }
}
