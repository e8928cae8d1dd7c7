/*
 * Singleton that starts the kit's services at app startup. It lazily builds one UPlusKit bound to
 * the server environment, starts crash reporting and a one-time app-start upload, and opens the
 * common UpStorage. It also starts push with a language listener, and starts the device layer with
 * a provider that reads multi-data-center endpoints each time it is asked. Three AtomicBoolean
 * flags limit the push, device and upload steps to one run each. initUpPush and initUpDevice never
 * check their own flags, so callers must claim them through the trySet methods, while
 * uploadAppStart checks its flag itself and returns early until initUpCrash has initialized
 * UpCrash.
 */
package com.galdarix.uhome.uplus.seasia.baseinit;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.crash.monitor.config.InitConfig;
import com.galdarix.uhome.crash.monitor.config.UpCrashManager;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKit;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitManager;
import com.galdarix.uhome.uplus.kit.upluskit.entity.UPMConfig;
import com.galdarix.uhome.uplus.kit.upluskit.helper.InitUtils;
import com.galdarix.uhome.uplus.rust.security.RustSecurity;
import com.galdarix.uhome.uplus.seasia.baseinit.pushmessage.PushMessageHandle;
import com.galdarix.uhome.uplus.seasia.multi.manager.MultiDataCenterManager;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.CrashUniqueIdUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;
import repackage.com.haier.uhome.crash.monitor.ProcessUtils;
import com.galdarix.uhome.uplus.sedeviceinitkit.DeviceInjection;
import com.galdarix.uhome.uplus.sedeviceinitkit.MultiDataCenterProvider;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 注入初始化UplusKit, 组件余下的服务
 */
public class UPInitKitInjection {

    private static final String TAG = "UPInitKitInjection";

    /**
     * Claimed only through trySetUpPushInit; initUpPush does not read it, so the caller must
     * honour the trySet result to keep push from starting twice.
     */
    private final AtomicBoolean isUpPushInitialized = new AtomicBoolean(false);
    /**
     * Same pattern as the push flag, claimed through trySetUpDeviceInit and never read by
     * initUpDevice.
     */
    private final AtomicBoolean isUpDeviceInitialized = new AtomicBoolean(false);
    /**
     * Built on the first getUplusKit call and reused by every later call, including the one inside
     * initUpPush.
     */
    private UPlusKit uplusKit;
    /**
     * Set by the first uploadAppStart call that passes its early checks, so the start upload
     * happens at most once for the life of the singleton.
     */
    private final AtomicBoolean uploadAppStart = new AtomicBoolean(false);

    /**
     * Holder idiom: the JVM creates INSTANCE when Singleton is first touched, that is on the first
     * getInstance call, and class initialization keeps that creation to a single instance across
     * threads.
     */
    private static class Singleton {
        private static final UPInitKitInjection INSTANCE = new UPInitKitInjection();
    }

    private UPInitKitInjection() {
    }

    public static UPInitKitInjection getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Once the kit exists, the application argument is ignored, so a later call with a different
     * Application still gets the first kit.
     */
    public UPlusKit getUplusKit(final Application application) {
        if (uplusKit == null) {
            uplusKit = new UPlusKitManager(application, getKitEnvironment());
        }
        return uplusKit;
    }

    /**
     * Translates the app's server environment into the kit's enum; any value other than the four
     * listed cases becomes UNKNOWN.
     */
    public UPlusKitEnvironment getKitEnvironment(){
        UPlusKitEnvironment upEnv;
        switch (AppUtils.getServerEnv()){
            case EV_SC:
                upEnv = UPlusKitEnvironment.SC;
                break;
            case EV_LT:
                upEnv = UPlusKitEnvironment.LT;
                break;
            case EV_YS:
                upEnv = UPlusKitEnvironment.YS;
                break;
            case EV_YZ:
                upEnv = UPlusKitEnvironment.YZ;
                break;
            default:
                upEnv = UPlusKitEnvironment.UNKNOWN;
        }
        return upEnv;
    }

    /**
     * Returns true only for the first caller, which flips the flag from false to true; every later
     * call returns false, and nothing in this class resets it.
     */
    public boolean trySetUpPushInit() {
        return isUpPushInitialized.compareAndSet(false, true);
    }

    public boolean trySetUpDeviceInit() {
        return isUpDeviceInitialized.compareAndSet(false, true);
    }

    /**
     * 设置UpCrash
     */
    public void initUpCrash(final Application application) {
        // All three conditions must hold: main process, the locale utility asks for UpCrash, and
        // UpCrash is not yet initialized. Otherwise the method does nothing, so repeat calls are
        // harmless.
        if (ProcessUtils.isMainProcess(application) && LocalManageUtil.isNeedInitUpCrash()
                && !UpCrashManager.INSTANCE.isInitialize()) {
            UPInitKitInjectionLog.info("UpCrash", "initUpCrash");
            // Debug builds log a note and return, leaving UpCrash uninitialized, which in turn
            // makes uploadAppStart return early.
            if (InitUtils.isDebugApp(application)) {
                UPInitKitInjectionLog.info("UpCrash", "\u6ce8\u610f: Debug app\u4e0d\u4f1a\u521d\u59cb\u5316UpCrash.");
                return;
            }

            final String appId = InitUtils.getAppId(application);
            final String packageType = InitUtils.getPackageType(application);
            // Only the package type "test" yields "shengchan"; any other value, including null,
            // yields "yanshou", and calling equals on the literal avoids a NullPointerException.
            final String env = "test".equals(packageType) ? "shengchan" : "yanshou";
            // The UPM config entry carries the encrypted app id; when the entry is missing or its
            // id is empty, upmAppId stays "" and an error is logged.
            UPMConfig mConfig = UpConfigManager.getInstance().optConfigData("UPM", UPMConfig.class);
            String upmAppId = "";
            if (mConfig != null && !TextUtils.isEmpty(mConfig.getUpmAppId())) {
                String upmAesAppId = mConfig.getUpmAppId();
                String iv = UpConfigManager.getInstance().optGlobalValue("aesIV");
                // A missing IV is replaced so the decrypt call is never handed null.
                if (null == iv) {
                    iv = "";
                }
                upmAppId = RustSecurity.INSTANCE.aesDecrypt(iv, upmAesAppId);
                // A failed decrypt falls back to "" so that crash reporting is still initialized,
                // just without a UPM app id.
                if (upmAppId == null) {
                    UPInitKitInjectionLog.error("UpCrash", "UPInitKitInjection RustSecurity aes null");
                    upmAppId = "";
                }
            } else {
                UPInitKitInjectionLog.error("UpCrash", "upConfigManager optConfigData crashConfig is null");
            }
            UPInitKitInjectionLog.info("UpCrash", "initUpCrash, appId = " + appId + ", upmAppId = " + upmAppId + ", packageType:" + packageType);
            // Switches off every optional capture and reporting feature listed here: logcat,
            // network and thread dumps, OOM extras, custom info and related-log upload.
            InitConfig config = new InitConfig();
            config.setJavaLogcat(false);
            config.setJavaDumpNetworkInfo(false);
            config.setNativeLogcat(false);
            config.setNativeDumpNetwork(false);
            config.setNativeDumpAllThreads(false);
            config.setNativeDumpMap(false);
            config.setOomLogcat(false);
            config.setOomAllThreadStack(false);
            config.setCustomDeviceInfo(false);
            config.setCustomTopTaskInfo(false);
            config.setCustomUserInfo(false);
            config.setReportUserInfo(false);
            config.setUploadRelatedLog(false);
            // The region is fixed as "SoutheastAsia"; the environment is the value chosen from the
            // package type above.
            UpCrashManager.INSTANCE.initCrashReportManager(application, appId, upmAppId, "SoutheastAsia", env, config);
        }
    }

    /**
     * 上传APP启动参数
     */
    public void uploadAppStart(Application context) {
        if (InitUtils.isDebugApp(context)) {
            UPInitKitInjectionLog.info("UpCrash", "UPCrashUploadConfig, is debug app. return.");
            return;
        }
        // Returns before claiming the flag, so a call made after initUpCrash has succeeded can
        // still upload.
        if (!UpCrashManager.INSTANCE.isInitialize()) {
            UPInitKitInjectionLog.info("UpCrash", "UpCrash not init. return.");
            return;
        }
        // Only the first call to get past both checks uploads; concurrent or later calls skip the
        // block.
        if (uploadAppStart.compareAndSet(false, true)) {
            boolean isAgree = PrivateUtil.getInstance().isUserAcceptPrivate(context);
            // The user's privacy consent is handed to UpCrash before any identifiers are set or
            // uploaded.
            UpCrashManager.INSTANCE.setPrivacyAgree(isAgree);
            String clientId = CrashUniqueIdUtil.getCrashUniqueId(context);
            String appChannel = AppUtils.getAppChannel();
            String appkey = AppUtils.getAppKey();
            boolean isGray = AppUtils.isGrayMode();
            // Logged before the null replacements below, so missing values appear here as "null".
            UPInitKitInjectionLog.info("UpCrash", "setUpCrashConfig crashUniqueId=" + clientId + ",appChannel=" + appChannel + ",appKey=" + appkey + ",isGray=" + isGray);
            // Missing client id and channel become empty strings, while a missing app key becomes
            // the literal "appkey".
            if(clientId == null) {
                clientId = "";
            }
            if(appChannel == null) {
                appChannel = "";
            }
            if(appkey == null) {
                appkey = "appkey";
            }
            UpCrashManager.INSTANCE.setClientId(clientId)
                    .setAppChannel(appChannel)
                    .setAppKey(appkey)
                    .setGrayMode(isGray)
                    .upload(true, false);
        }
    }

    /**
     * 初始化UpStorage.
     */
    public void initUpStorage(Context context) {
        // Opens the common storage under a fixed name; initUpPush registers its language listener
        // on this same UpStorageInjection storage.
        UpStorageInjection.INSTANCE.initialize(context, "_UPLUS_APP_COMMON_STORAGE_", false);
    }

    public void initUpPush(final Application application) {
        // 初始化推送.
        getInstance().getUplusKit(application).initUpPush();
        UpStorageInjection
                .INSTANCE
                .getStorage()
                .registerNodeChangeListener(
                        "app_current_lan_key",
                        (storage, nodeName, key) -> {
                            String appCurrentLan = storage.getStringValue(key, "en");
                            Log.logger().info("language changed, UpStorage key = {} , value = {}", key, appCurrentLan);
                            Settings.getInstance().setLanguage(appCurrentLan);
                        }
                );

        // Every push message now also passes through the shared trace interceptor.
        PushCenter.getInstance().addMessageInterceptor(TraceMessageInterceptor.getInstance());
    }

    /**
     * 初始化Upplug.
     */
    public void initUpDevice(Application application) {
        UPInitKitInjectionLog.debug(TAG, "initUpDevice begin");
        // Each getter asks MultiDataCenterManager again on every call instead of caching, so the
        // device layer sees the current data center's values rather than a snapshot from startup.
        // Each value is also logged at debug level.
        MultiDataCenterProvider multiDataCenterProvider = new MultiDataCenterProvider() {
            @Override
            public String getUplugDomain() {
                String uplugDomain = MultiDataCenterManager.getInstance().getUplugDomain();
                MultiDataCenterProviderLog.debug(TAG, "uplugDomain=" + uplugDomain);
                return uplugDomain;
            }

            @Override
            public int getUplugPort() {
                int uplugPort = MultiDataCenterManager.getInstance().getUplugPort();
                MultiDataCenterProviderLog.debug(TAG, "uplugPort=" + uplugPort);
                return uplugPort;
            }

            @Override
            public String getUserDomain() {
                String userDomain = MultiDataCenterManager.getInstance().getUserDomain();
                MultiDataCenterProviderLog.debug(TAG, "userDomain=" + userDomain);
                return userDomain;
            }

            @Override
            public int getUserPort() {
                int userPort = MultiDataCenterManager.getInstance().getUserPort();
                MultiDataCenterProviderLog.debug(TAG, "userPort=" + userPort);
                return userPort;
            }

            @Override
            public String getUwsDomain() {
                String uwsDomain = MultiDataCenterManager.getInstance().getUwsDomain();
                MultiDataCenterProviderLog.debug(TAG, "uwsDomain=" + uwsDomain);
                return uwsDomain;
            }

            @Override
            public String getProfileDomain() {
                String profileDomain = MultiDataCenterManager.getInstance().getProfileDomain();
                MultiDataCenterProviderLog.debug(TAG, "profileDomain=" + profileDomain);
                return profileDomain;
            }

            @Override
            public String getHaigeekDomain() {
                String haigeekDomain = MultiDataCenterManager.getInstance().getHaigeekDomain();
                MultiDataCenterProviderLog.debug(TAG, "haigeekDomain=" + haigeekDomain);
                return haigeekDomain;
            }

            @Override
            public int getCAType() {
                int caType = MultiDataCenterManager.getInstance().getCAType();
                MultiDataCenterProviderLog.debug(TAG, "caType=" + caType);
                return caType;
            }

            @Override
            public String getUserRegisterCountryCodeIso() {
                String userRegisterCountryCodeIso = MultiDataCenterManager.getInstance().getUserRegisterCountryCodeIso();
                MultiDataCenterProviderLog.debug(TAG, "userRegisterCountryCodeIso=" + userRegisterCountryCodeIso);
                return userRegisterCountryCodeIso;
            }

            @Override
            public String getAnalyticsDomain() {
                String analyticsDomain = MultiDataCenterManager.getInstance().getAnalyticsDomain();
                MultiDataCenterProviderLog.debug(TAG, "analyticsDomain=" + analyticsDomain);
                return analyticsDomain;
            }

            @Override
            public int getIdentify() {
                // Parses the country identify string. For example, "66" gives 66, while null or
                // any non-numeric text makes parseInt throw, and the catch leaves the default 0.
                String identifyValue = CountryUtil.getIdentify();
                int identify = 0;
                try {
                    identify = Integer.parseInt(identifyValue);
                } catch (Exception e) {
                    // 非数字时使用默认值0
                }
                MultiDataCenterProviderLog.debug(TAG, "identify=" + identify);
                return identify;
            }
        };
        // The provider is installed before initialize is called, so it is already in place when
        // device initialization runs.
        DeviceInjection.setMultiDataCenterProvider(multiDataCenterProvider);
        DeviceInjection.initialize(application);

        // The handler is created but not stored; nothing here keeps a reference to it.
        new PushMessageHandle(application.getApplicationContext());
    }

}
