/*
 * Process-wide settings for the sign-request plugin: a lazily created UpHttpPlugin, a one-time
 * init and switches read by request code. init runs only once however often it is called,
 * initialising the plugin log and installing UpSignRequestImpl as SignRequestManager's sign
 * provider. UpSignRequestHelper.signRequest reads the returnHttpErrorCodeWhenRequestFail flag as
 * each result arrives. The other switches and the MultiDataCenterProvider are stored here for
 * callers to read.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.impl.UpSignRequestImpl;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpSignRequestPluginManager {

    private UpHttpPlugin httpPlugin;

    /**
     * Set by the first init call and never cleared.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * false keeps plain UpNebulaException errors; true lets errors carry the HTTP code through
     * UpSignRequestHelper.onHttpResult.
     */
    private boolean returnHttpErrorCodeWhenRequestFail = false;
    private boolean addCountryAndLanguageToHeader = false;
    private boolean addIdentifyToHeader = false; //是否添加identify到请求头中
    private MultiDataCenterProvider multiDataCenterProvider = null;

    private UpSignRequestPluginManager() {
    }

    public static UpSignRequestPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Creates the plugin on first use and returns that same object afterwards.
     */
    public UpHttpPlugin getHttpPlugin() {
        if (httpPlugin == null) {
            httpPlugin = new UpHttpPlugin();
        }
        return httpPlugin;
    }

    public synchronized void init() {
        if (isInit.compareAndSet(false, true)) { // 避免重复初始化

            Log.initialize();

            SignRequestManager.getInstance().setSignRequestProvider(new UpSignRequestImpl());
        }
    }

    public void setReturnHttpErrorCodeWhenRequestFail(boolean returnHttpErrorCodeWhenRequestFail) {
        this.returnHttpErrorCodeWhenRequestFail = returnHttpErrorCodeWhenRequestFail;
    }

    public boolean isReturnHttpErrorCodeWhenRequestFail() {
        return returnHttpErrorCodeWhenRequestFail;
    }

    public boolean isAddCountryAndLanguageToHeader() {
        return addCountryAndLanguageToHeader;
    }

    public void setAddCountryAndLanguageToHeader(boolean addCountryAndLanguageToHeader) {
        this.addCountryAndLanguageToHeader = addCountryAndLanguageToHeader;
    }

    public boolean isAddIdentifyToHeader() {
        return addIdentifyToHeader;
    }

    public void setAddIdentifyToHeader(boolean addIdentifyToHeader) {
        this.addIdentifyToHeader = addIdentifyToHeader;
    }

    public MultiDataCenterProvider getMultiDataCenterProvider() {
        return multiDataCenterProvider;
    }

    public void setMultiDataCenterProvider(MultiDataCenterProvider multiDataCenterProvider) {
        this.multiDataCenterProvider = multiDataCenterProvider;
    }

    /**
     * Holder class: the JVM builds INSTANCE once, when getInstance first touches it.
     */
    private static final class Singleton {
        private static final UpSignRequestPluginManager INSTANCE = new UpSignRequestPluginManager();
    }
}
