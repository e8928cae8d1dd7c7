package com.galdarix.uhome.uplus.page.trace;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzer;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDatabase;
import com.galdarix.uhome.uplus.page.trace.exporter.PageTraceExporter;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceClickModel;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceCommonModel;
import com.galdarix.uhome.uplus.page.trace.model.PageTraceModel;
import com.galdarix.uhome.uplus.page.trace.provider.PageTraceDataProvider;
import com.galdarix.uhome.uplus.page.trace.provider.PageTraceUserDataProvider;
import com.galdarix.uhome.uplus.page.trace.scheduler.PageTraceScheduler;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceReportDelegate;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 页面数据管理类
 */
public class PageTraceManager {

    /**
     * 页面配置
     */
    public static class Settings {
        /**
         * Holds no state and ignores the manager passed in.
         */
        Settings(PageTraceManager manager) {
        }

        /**
         * 设置 Client id
         *
         * @param clientId Client id
         */
        public void setClientId(String clientId) {
        }

        /**
         * 设置 Page Trace SDK 资源目录路径
         *
         * @param path 路径
         */
        public void setResourceDirPath(String path) {
        }

        /**
         * 设置 数据保留期限
         */
        public void setTraceRetention(long days) {
        }

        /**
         * 设置 - 是否上传数据
         */
        public void setUploadEnabled(boolean enabled) {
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
         * Always false; setLifecycleLogEnabled does not change it.
         */
        public boolean isLifecycleLogEnabled() {
            return false;
        }

        /**
         * Ignores its argument.
         */
        public void setLifecycleLogEnabled(boolean enabled) {
        }

        /**
         * 是否清除已发送的请求
         */
        public boolean isTrimUploadedRecordEnabled() {
            // Always false, whatever setTrimUploadedRecordEnabled received.
            return false;
        }

        /**
         * 设置是否清除已发送的请求
         */
        public void setTrimUploadedRecordEnabled(boolean enabled) {
        }
    }

    /**
     * Created once in the constructor, so getSettings always returns the same instance.
     */
    private final Settings settings;

    /**
     * Only the Settings object is built; every dependency passed in is dropped.
     */
    PageTraceManager(PageTraceDataProvider pageTraceDataProvider,
                     PageTraceDatabase pageTraceDatabase,
                     PageTraceAnalyzer defaultPageTraceAnalyzer,
                     PageTraceUploader defaultPageTraceUploader,
                     PageTraceExporter pageTraceExporter,
                     Executor executor) {
        settings = new Settings(this);
    }

    /**
     * 获取当前页面session值
     */
    public String getCurrentSession() {
        // Always returns an empty string, never null.
        return "";
    }

    /**
     * 保存页面点击事件
     */
    public void savePageClickEvent(PageTraceClickModel pageTrackModel) {

    }

    /**
     * Like the other save, report, trim and export methods here, this returns without storing,
     * uploading or calling back.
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

    }

    /**
     * 手动触发一次过期清理
     */
    public void trimPageTraces(UpBaseCallback<String> callback) {

    }

    /**
     * 手动触发一次 UploadList 过期清理
     */
    public void trimUploadList(UpBaseCallback<String> callback) {

    }

    /**
     * 导出数据
     */
    public void exportPageTraces(String outputFilePath, String key, UpBaseCallback<String> callback) {

    }

    /**
     * The callback is never invoked, so callers waiting on it never resume.
     */
    public void exportUploadList(String outputFilePath, String key, UpBaseCallback<String> callback) {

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

    }

    /**
     * 设置自定义调度器
     */
    public void setScheduler(PageTraceScheduler scheduler) {

    }


    /**
     * Always true, while Settings.isTrimUploadedRecordEnabled always returns false; the two are
     * not linked.
     */
    boolean isTrimUploadedRecordEnabled() {
        return true;
    }

    /**
     * Ignores its argument; isTrimUploadedRecordEnabled stays true.
     */
    void setTrimUploadedRecordEnabled(boolean enabled) {

    }
}
