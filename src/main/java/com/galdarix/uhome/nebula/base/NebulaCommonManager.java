/*
 * Runs one-time startup for the Nebula container and holds two app-wide display settings. The
 * static initialize passes only once, guarded by an AtomicBoolean, even if called again or from
 * several threads. That first pass initializes LauncherApplicationAgent with the Application, sets
 * up NebulaLog and storage, and registers BasePageModule and UpBaseModule as page-scope H5 plugins
 * for fixed event lists. The instance is a lazily created holder singleton.
 */
package com.galdarix.uhome.nebula.base;

import android.app.Application;
import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.concurrent.atomic.AtomicBoolean;

public class NebulaCommonManager {
    private static class Singleton {
        static final NebulaCommonManager INSTANCE = new NebulaCommonManager();
    }

    public static NebulaCommonManager getInstance() {
        return Singleton.INSTANCE;
    }

    private NebulaCommonManager() {
    }

    private Context context;
    /**
     * Static and atomic so compareAndSet lets exactly one caller run the setup. Later calls return
     * at once, even with a different context.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(final Context context) {
        if (initialized.compareAndSet(false, true)) {
            // The context's application context must be an Application, or this cast throws and
            // initialization is already marked done.
            Application application = (Application) context.getApplicationContext();
            //初始化LauncherApplicationAgent
            LauncherApplicationAgent.getInstance().initialize(application);
            // 统一log
            NebulaLog.initialize();
            // 其他初始化工作
            getInstance().onInit(context);
        }
    }

    private void onInit(final Context context) {
        this.context = context;
        doInit();
        initPageBasePlugin();
    }

    private void doInit() {
        UpStorageInjection.INSTANCE.initialize(context, "nebula_test");
    }

    private void initPageBasePlugin() {
        // These five event names match the actions BasePageModule adds in onPrepare and must be
        // kept in step with them.
        MPNebula.registerH5Plugin(
                BasePageModule.class.getName(), null, "page",
                new String[]{
                        "h5PageStarted",
                        "h5PageFinished",
                        "h5PageProgress",
                        "h5PageReceivedTitle",
                        BasePageModule.MANUAL_CLOSE_H5_PAGE
                });
        MPNebula.registerH5Plugin(
                UpBaseModule.class.getName(), null, "page",
                new String[]{
                        "h5PagePhysicalBack",
                        "getAppLanguage",
                        "setAppLanguage",
                        "getNebulaRuntimeVersion",
                        "processBack",
                        "getValueFromLocal",
                        "saveValueToLocal",
                        "setScreenSecure",
                        "createDesktopShortcut",
                        "sendInfraredCommand",
                        "isSupportInfrared",
                        "preventAutomaticLockScreen"
                });
    }

    /**
     * Starts empty and is only stored and returned here.
     */
    private String appendUa = "";

    public String getAppendUa() {
        return appendUa;
    }

    public void setAppendUa(String appendUa) {
        this.appendUa = appendUa;
    }

    /**
     * Starts true and is only stored and returned here.
     */
    private boolean showSslTipPage = true;

    public boolean isShowSslTipPage() {
        return showSslTipPage;
    }

    public void setShowSslTipPage(boolean showSslTipPage) {
        this.showSslTipPage = showSslTipPage;
    }


}
