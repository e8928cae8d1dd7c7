package com.galdarix.uhome.uplus.page.trace;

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

    private static final class Singleton {
        private static final PageTraceInjection INSTANCE = new PageTraceInjection();
    }

    public static PageTraceInjection getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 初始化页面打点，只有首次调用生效。
     *
     * @param uploader 上传通道。
     */
    public static void initialize(PageTraceUploader uploader) {
        PageTraceLog.initialize();
        getInstance().managerRef.compareAndSet(null, new PageTraceManager(null, null, null,
                uploader, null, Executors.newSingleThreadExecutor()));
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
