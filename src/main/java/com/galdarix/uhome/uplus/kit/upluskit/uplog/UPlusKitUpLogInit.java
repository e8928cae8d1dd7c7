/*
 * Order matters here. UpLoggerInjection is initialised before anything reads its manager or
 * settings. The settings get the version name before the Rust config copies it. The Rust logger is
 * initialised before the router is given its sink, enabled and switched over. Two values are
 * shared between the two loggers: the optimise flag and the rate limit.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uplog;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplog.LogLevelMapper;
import com.galdarix.uhome.uplog.RustLogSink;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.LogRouter;
import com.galdarix.uhome.uplog.core.UpLogSettings;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.rust.logger.LoggerConfig;
import com.galdarix.uhome.uplus.rust.logger.RustLogger;

import java.util.HashMap;

/**
 * <p>日志初始化</p>
 * 初始化日志模块，按参数设置日志（优化、写文件、平台、版本、每秒条数），初始化 Rust 日志（目录为应用的 files/logs），再把日志交给它。
 */
public class UPlusKitUpLogInit implements UPlusKitInit<UPlusKitUpLogParam> {

    public static final String INIT_KEY = "up_log";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitUpLogParam param) {
        UpLoggerInjection.initialize(application, param.getUploadDelegate(), new HashMap<>());
        // From here on, UPlusKitLog.logger() returns the UpLogger-backed logger. A repeated call
        // only logs a notice.
        UPlusKitLog.initialize();

        UpLogSettings settings = UpLoggerInjection.provideManager().getUpLogSettings();
        settings.enableOptimize(param.isEnableOptimize());
        settings.enableWriteLog(param.isEnableWrite());
        settings.setLogPlatform(param.getPlatDef());
        settings.setVersionName(AppUtils.getVersionName(application));
        UpLoggerInjection.provideManager().setMaxLogsPerSecond(param.getMaxLogsPerSecond());

        LoggerConfig config = new LoggerConfig();
        config.setLogLevel(LogLevelMapper.toRust(UpLoggerInjection.getLoggerLevel()));
        // Full logging is the inverse of the optimise flag, so optimise on means full log off.
        config.setEnableFullLog(!param.isEnableOptimize());
        // Both versions are read back from the settings written above, so setVersionName must stay
        // before this.
        config.setAppVersion(settings.getVersionName());
        config.setVersionName(settings.getVersionName());
        config.setPrivacyAgreed(UpLoggerInjection.getPrivacyAgree());
        // The rate is cast to int for the Rust config, while the manager above receives it uncast.
        config.setMaxLogsPerSecond((int) param.getMaxLogsPerSecond());
        RustLogger.INSTANCE.initialize(application, config, null);

        // The Rust sink is registered before the switch, which captures it.
        LogRouter.setSink(new RustLogSink());
        // Enabled only after the sink is in place, so routing never starts without a sink.
        LogRouter.setEnabled(true);
        UpLoggerInjection.switchToRustLog();
    }
}
