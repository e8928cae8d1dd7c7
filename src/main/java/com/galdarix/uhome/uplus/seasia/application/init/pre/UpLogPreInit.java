/*
 * Startup task that configures the logger through the kit. It first passes the current privacy
 * consent to UpLoggerInjection. It then builds a parameter object with optimization and writing
 * turned off, a rate cap, the SA platform definition and an upload delegate, and hands it to
 * initUpLog.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.callback.UpLoadCallback;
import com.galdarix.uhome.uplog.core.define.UpLogPlatDef;
import com.galdarix.uhome.uplog.core.delegate.UploadFileDelegate;
import com.galdarix.uhome.uplus.kit.upluskit.uplog.UPlusKitUpLogParam;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;

import java.io.File;
import java.util.List;

public class UpLogPreInit extends Task {

    public static final String TASK_NAME = "UpLogPreInit";
    private final Application application;

    public UpLogPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    /**
     * 60 * 40 gives a cap of 2400 logs per second, which is passed to setMaxLogsPerSecond.
     */
    private static final long MAX_LOGS_PER_SECOND = 60 * 40;

    @Override
    protected void run(String s) {
        boolean isAgreeProtocol = PrivateUtil.getInstance().isUserAcceptPrivate(this.application);
        // Consent is set before initUpLog, so the logger is given the consent state as it stands
        // at startup.
        UpLoggerInjection.setPrivacyAgree(isAgreeProtocol);
        UPlusKitUpLogParam upLogParam = new UPlusKitUpLogParam();
        upLogParam.setEnableOptimize(false);
        upLogParam.setEnableWrite(false);
        upLogParam.setMaxLogsPerSecond(MAX_LOGS_PER_SECOND);
        upLogParam.setPlatDef(UpLogPlatDef.SA);
        upLogParam.setUploadDelegate(new LogUploadImpl());
        UPInitKitInjection.getInstance().getUplusKit(this.application).initUpLog(upLogParam);
    }

    /**
     * Upload delegate given to the logger parameters; each run creates a new instance.
     */
    public static class LogUploadImpl implements UploadFileDelegate {
        @Override
        public void uploadLogFile(List<File> list, UpLoadCallback upLoadCallback) {

        }
    }
}
