/*
 * Holds the process-wide page trace manager and a privacy-consent flag. The first initialize call
 * builds the manager from a database, analyzer, uploader, exporter and single-thread executor;
 * later calls leave it unchanged. provideManager returns null until then, so callers must
 * initialize first. privacyAgree defaults to false and is only stored and read here.
 */
package com.galdarix.uhome.uplus.page.trace;

import android.content.Context;

import com.galdarix.uhome.uplus.page.trace.analyzer.impl.PageTraceAnalyzerImpl;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDatabase;
import com.galdarix.uhome.uplus.page.trace.database.impl.PageTraceDatabaseImpl;
import com.galdarix.uhome.uplus.page.trace.exporter.impl.PageTraceExporterImpl;
import com.galdarix.uhome.uplus.page.trace.seasiauploader.SeAsiaPageTraceUploaderImpl;
import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;
import com.galdarix.uhome.uplus.page.trace.util.PageTraceLog;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 依赖注入类：创建页面打点管理（首次初始化生效），记录隐私协议状态。
 */
public class PageTraceInjection {

    private final AtomicReference<PageTraceManager> managerRef = new AtomicReference<>();
    private volatile boolean privacyAgree;

    private PageTraceInjection() {
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static final class Singleton {
        private static final PageTraceInjection INSTANCE = new PageTraceInjection();
    }

    public static PageTraceInjection getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 初始化页面打点（默认的东南亚上传通道），只有首次调用生效。
     */
    public static void initialize(Context context) {
        // The uploader is built even when the manager already exists, and is then not kept.
        initialize(context, new SeAsiaPageTraceUploaderImpl(context));
    }

    /**
     * 初始化页面打点，只有首次调用生效。
     *
     * @param uploader 上传通道。
     */
    public static synchronized void initialize(Context context, PageTraceUploader uploader) {
        // Runs on every call, before the already-initialized check.
        PageTraceLog.initialize();
        if (getInstance().managerRef.get() != null) {
            return;
        }
        PageTraceDatabase database = new PageTraceDatabaseImpl(context);
        // The same database instance is shared by the manager and the exporter.
        getInstance().managerRef.set(new PageTraceManager(null, database, new PageTraceAnalyzerImpl(),
                uploader, new PageTraceExporterImpl(database), Executors.newSingleThreadExecutor()));
    }

    /**
     * @return 页面打点管理，未初始化时为 null。
     */
    public static PageTraceManager provideManager() {
        return getInstance().managerRef.get();
    }

    public void setPrivacyAgree(boolean privacyAgree) {
        this.privacyAgree = privacyAgree;
    }

    public boolean isPrivacyAgree() {
        return privacyAgree;
    }
}
