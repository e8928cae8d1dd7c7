package com.galdarix.uhome.uplus.kit.upluskit.uplog;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplog.RustLogSink;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.LogRouter;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;

import java.util.HashMap;

/**
 * <p>日志初始化</p>
 * 初始化日志模块，按参数设置日志（优化、写文件、平台、版本、每秒条数），再把日志交给 Rust 日志。
 */
public class UPlusKitUpLogInit implements UPlusKitInit<UPlusKitUpLogParam> {

    public static final String INIT_KEY = "up_log";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitUpLogParam param) {
        UpLoggerInjection.initialize(application, param.getUploadDelegate(), new HashMap<>());
        UPlusKitLog.initialize();

        UpLogSettings settings = UpLoggerInjection.provideManager().getUpLogSettings();
        settings.enableOptimize(param.isEnableOptimize());
        settings.enableWriteLog(param.isEnableWrite());
        settings.setLogPlatform(param.getPlatDef());
        settings.setVersionName(AppUtils.getVersionName(application));
        UpLoggerInjection.provideManager().setMaxLogsPerSecond(param.getMaxLogsPerSecond());

        // The Rust sink is registered before the switch, which captures it.
        LogRouter.setSink(new RustLogSink());
        LogRouter.setEnabled(true);
        UpLoggerInjection.switchToRustLog();
    }
}
