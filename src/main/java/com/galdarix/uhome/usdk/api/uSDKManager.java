/*
 * Runs the SDK lifecycle as a process-wide singleton. Native libraries load when the class is
 * first used, and init(context) fills SDKRuntime from the Application and its manifest. startSDK
 * checks and applies the start options on the caller's thread, then hands startInternal to a
 * serial executor. startInternal waits up to seven seconds for the core module callback before
 * marking the SDK started. stopSdkNow tears the modules down and waits on a latch of five or six
 * callbacks. The shared sdkState reference records the lifecycle, and setState drives
 * system-listener and network-observer registration through onStateChanged, so init must run
 * before startSDK.
 */
package com.galdarix.uhome.usdk.api;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.BuildConfigUtil;
import com.galdarix.library.common.util.ManifestUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;
import com.galdarix.uhome.account.util.CommonUtil;
import com.galdarix.uhome.mesh.api.MeshNetworkManager;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.NetSituationTrace;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.base.DevConfig;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IDCAreaCustomData;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ISystemListener;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.dns.DNSManager;
import com.galdarix.uhome.usdk.base.dns.SharedPreferencesUtils;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.core.Settings;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.scanner.DeviceScannerV2;

import app.bind.UpdateRouterInfoManager;
import app.cloud.DeviceListCacheManager;
import app.device.HrdpNativeService;
import app.discovery.NetworkSearchService;
import app.mesh.callback.DeviceConfigManager;
import app.report.UsdkCallbackUtils;
import app.device.session.DeviceScanner2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * uSDKManager是SDK的管理类，负责提供管理SDK的相关方法。<br>
 * 客户代码调用:<br>
 * 1. 首先调用init初始化<br>
 * 2. 调用startSDK方法启动SDK <br>
 */
public class uSDKManager {

    static {
        // Both libraries must load for initError to become RET_USDK_OK. Any Throwable, including a
        // failed load of only the second library, leaves ERR_INTERNAL, and startSDK later rejects
        // the start with that code.
        try {
            System.loadLibrary("all-in-one");
            uSDKLogger.e("uSDKManager: %s", "load lib: all-in-one done");
            System.loadLibrary("OSDK");
            uSDKLogger.e("uSDKManager: %s", "load lib: OSDK done");

            uSDKManager.initError = ErrorConst.RET_USDK_OK;
        } catch (Throwable e) {
            e.printStackTrace();
            uSDKLogger.e("uSDKManager: %s", "load lib:" + e.toString());
            uSDKManager.initError = ErrorConst.ERR_INTERNAL;
            uSDKLogger.e("uSDKManager: %s", "load lib all-in-one error!");
        }
    }

    /**
     * 空实现的回调，供模块启动回调继承
     */
    public class NoOpCallback<T> implements ICallback<T>, ISimpleCallback {

        /**
         * All three callbacks are empty, so a subclass overrides only the ones it needs;
         * newModuleCallback overrides each. Being an inner class, every instance keeps a reference
         * to its enclosing manager.
         */
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(uSDKError error) {
        }

        @Override
        public void onCallback(ErrorConst error) {
        }
    }



    /**
     * startSDK treats only IDC_AREA_CUSTOM specially, requiring valid custom data;
     * SDKRuntime.setArea decides whether any other value is accepted.
     */
    public static final int IDC_AREA_CHINA = 0;
    public static final int IDC_AREA_NORTH_AMERICA = 1;
    public static final int IDC_AREA_EUROPE = 2;
    public static final int IDC_AREA_SOUTHEAST_ASIA = 3;
    public static final int IDC_AREA_CUSTOM = 4;

    /**
     * FEATURE_DEFAULT is the first argument the constructor passes to VersionManager.init.
     */
    public static final int FEATURE_DEFAULT = 1;
    public static final int FEATURE_EXTENDED = 5;

    /** 开启会话跟踪消息上报 */
    public static final int SDK_FEATURE_TRACE = uSDKFeature.TRACE.mask;
    /** 开启网络质量检测 */
    public static final int SDK_FEATURE_TRACE_NET_SITUATION = uSDKFeature.TRACE_NET_SITUATION
            .mask;
    /** 不开启HttpDNS等可选功能 */
    public static final int SDK_FEATURE_NONE = uSDKFeature.NONE.mask;
    /** 默认可选项:开启后sdk将使用httpdns服务解析ip */
    public static final int SDK_FEATURE_SAFE_DNS = uSDKFeature.SAFE_DNS.mask;

    /**
     * initLog stores the level id under this key as a decimal string, and initLogLevelFromStorage
     * parses it back, so the chosen level survives a restart.
     */
    public static String LOG_LEVEL_KEY = "USDK_LOG_LEVEL";

    /**
     * 业务管理状态监听器
     */
    public IuSDKManagerListener managerListener;

    /**
     * Copy-on-write lets callers iterate the list returned by getManagerListeners while listeners
     * are added or removed; additions also lock the list so the duplicate check and the add happen
     * together.
     */
    public final List<IuSDKManagerListener> managerListeners = new CopyOnWriteArrayList<>();

    /**
     * sdk状态
     */
    public AtomicReference<uSDKState> sdkState = new AtomicReference<>(uSDKState.STATE_UNSTART);


    /**
     * startSDK queues startInternal here, so overlapping start calls run one after another; a
     * second start that finds the state STARTED returns OK at once.
     */
    public SerialExecutor executor;

    /**
     * 业务回调
     */
    public final BusinessNotifierImpl notifier = new BusinessNotifierImpl();

    /***
     * features 设置
     */
    public volatile int features;

    /***
     * liballinone init result
     */
    public static ErrorConst initError;

    /**
     * Runs once, when ChannelHolder is first initialised: it registers version data, applies any
     * stored log level and creates the serial executor that startSDK depends on.
     */
    public uSDKManager() {

        VersionManager.getInstance().init(FEATURE_DEFAULT, "Phone", "10.16.0", "20260325091920");

        initLogLevelFromStorage();
        executor = SerialExecutor.getNewInstance();
    }

    /**
     * The JVM initialises this holder class on first access, which creates the single manager that
     * getSingleInstance returns.
     */
    public static class ChannelHolder {
        public static uSDKManager instance = new uSDKManager();

        public static uSDKManager getInstance() {
            return instance;
        }
    }

    /**
     * 获取唯一实例
     *
     * @return 单例
     */
    public static uSDKManager getSingleInstance() {
        return ChannelHolder.getInstance();
    }

    /**
     * This method is a tool that user can use to load library form SDCard.
     *
     * @param ctx The context of Activity
     * @param sdCardLibLocation The SDCard path of library, such as: Uri.parse("/sdcard/libs/xxx.so");
     * @param localLib The file name of the local copy of the library
     */
    public static void loadSoFromSdcard(Context ctx, Uri sdCardLibLocation, String localLib) {
        // Copies a library from a content Uri into the app-private "libs" directory and loads it
        // from there. The canonical target path must lie inside that directory: a name such as
        // "../x.so" resolves outside it and raises IllegalArgumentException before anything is
        // copied.
        File libDirLocation = ctx.getDir("libs", 0);
        File localLibFile = new File(libDirLocation, localLib);
        try {
            String dirPath = libDirLocation.getCanonicalPath() + File.separator;
            if (!localLibFile.getCanonicalPath().startsWith(dirPath)) {
                throw new IllegalArgumentException("Invalid library file name: " + localLib);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        uSDKLogger.e("uSDKManager:loadSoFromSdcard ");
        // Both streams close through try-with-resources; the copy stops when read returns -1 at
        // end of stream.
        try (InputStream in = ctx.getContentResolver().openInputStream(sdCardLibLocation);
             OutputStream out = new FileOutputStream(localLibFile);) {
            byte[] buffer = new byte[1024];
            int readed = 0;
            while ((readed = in.read(buffer)) > 0) {
                out.write(buffer, 0, readed);
            }
            out.flush();
            //close
            out.close();
            // The output is flushed and closed first so the whole file is on disk before
            // System.load maps it; a load failure surfaces as an UnsatisfiedLinkError, which these
            // catch blocks do not wrap.
            System.load(localLibFile.getAbsolutePath());
            uSDKLogger.e("uSDKManager load lib: %s done", localLib);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 增加业务管理状态监听器。<br>
     *
     * @param listener 业务管理状态监听器
     */
    public void addManagerListener(IuSDKManagerListener listener) {
        // A null listener is only logged and never stored.
        if (listener == null) {
            uSDKLogger.w("addManagerListener param null!");
            return;
        }
        uSDKLogger.d("addManagerListener <%s>", listener);
        // Locking the list makes the contains check and the add atomic against other adders and
        // setManagerListener, so the same listener is never stored twice.
        synchronized (this.managerListeners) {
            if (!containsManagerListener(listener)) {
                this.managerListeners.add(listener);
            }
        }
    }

    /**
     * 查询业务管理状态监听器是否存在。<br>
     *
     * @param listener  业务管理状态监听器
     * @return          已经存在true
     *                  不存在false
     */
    public boolean containsManagerListener(IuSDKManagerListener listener) {
        uSDKLogger.d("containsManagerListener <%s>", listener);
        return this.managerListeners.contains(listener);
    }

    /**
     * Start DomainModel
     */
    public final void startDomainModel() {
        // Looks up the domain-model class by reflection, obtains an instance through its static
        // newInstance and calls initJsDm. Any failure, including an absent class, is only logged
        // at debug level, so a start never fails here.
        try {
            Class clazz = Class.forName("com.galdarix.uhome.domain.DomainModel");
            Method newInstance = clazz.getMethod("newInstance");
            Object dm = newInstance.invoke(null);
            Method dmInit = clazz.getDeclaredMethod("initJsDm");
            dmInit.invoke(dm);
            uSDKLogger.d("start DomainModel <%s>", "init success!");
        } catch (Exception e) {
            uSDKLogger.d("start DomainModel <%s> <%s>", "init fail!", e);
        }
    }

    public final void initLogLevelFromStorage() {

        // A missing key keeps the current logger level, and a value that does not parse as an int
        // is silently ignored.
        String levelStr = SharedPreferencesUtils.get(LOG_LEVEL_KEY);
        if (levelStr == null) {
            return;
        }
        try {
            int level = Integer.parseInt(levelStr);
            uSDKLogger.setLogLevel(level);
            uSDKLogger.i("initToStorageLogLevel:" + level);
        } catch (Exception e) {

        }
    }

    /**
     * 设置功能特性<br>
     * 该接口已经废弃，请使用新的接口：startSDK(uSDKStartOptions options, ICallback<Void> callback)<br>
     *
     */
    @Deprecated
    public void enableFeatures(int features) {
        // The features argument is ignored; features now take effect only through the start
        // options, which go through applyFeatures.
        uSDKLogger.w("call Deprecated fun<enableFeatures>，please use the \"startSDK(uSDKStartOptions options, ICallback<Void> callback)\" ");

    }

    /**
     * 开启网络质量检测。<br>
     */
    public uSDKError enableNetEnv() {
        // Net-situation tracing can be switched on here only while the state is STARTED; in any
        // other state ERR_USDK_UNSTARTED comes back and nothing changes.
        if (uSDKState.STATE_STARTED != getSDKState()) {
            return ErrorConst.ERR_USDK_UNSTARTED.toError();
        }
        NetSituationTrace.getSingleInstance().setEnable(true);
        return uSDKError.RET_USDK_OK;
    }

    public boolean isStarted() {
        return uSDKState.STATE_STARTED == getSDKState();
    }

    public final boolean isAppClientIdSame() {
        // Compares the client id set by the app with the one held by the runtime; refreshClientId
        // uses the result to decide which id to report.
        return StringUtil.equals(SDKRuntime.getInstance().getAppClientId(), SDKRuntime.getInstance().getClientId());
    }

    /**
     * 获取SDK管理监听器的集合。<br>
     */
    public List<IuSDKManagerListener> getManagerListeners() {
        // Returns the live copy-on-write list rather than a snapshot, so changes made by the
        // caller affect notification.
        return this.managerListeners;
    }

    /**
     * 获取clientId。<br>
     * 该接口已经废弃。请使用getClientId()方法<br>
     */
    @Deprecated
    public String getClientId(Context context) {
        return getClientId();
    }

    /**
     * 获取clientId。<br>
     */
    public String getClientId() {
        return SDKRuntime.getInstance().getAppClientId();
    }

    /**
     * 获取开启的功能设置<br>
     */
    public int getFeatures() {
        return features;
    }

    /**
     * 获取业务管理监听器。<br>
     * 该接口已废弃，请使用addManagerListener()。<br>
     */
    @Deprecated
    public IuSDKManagerListener getManagerListener() {
        return this.managerListener;
    }

    /**
     * 获取SDK状态。<br>
     */
    public uSDKState getSDKState() {
        return this.sdkState.get();
    }

    /**
     * 获取uSDK编译时间<br>
     */
    public String getuReleaseDate() {
        return SDKManager.getInstance().getReleaseDate();
    }

    /**
     * 获取uSDK版本号。<br>
     */
    public String getuSDKVersion() {
        // Appends the first ten characters of the release date to the version, so a release date
        // shorter than ten characters raises StringIndexOutOfBoundsException.
        return SDKManager.getInstance().getSDKVersion() + "_" + SDKManager.getInstance().getReleaseDate().substring(0, 10);
    }

    /**
     * uSDK start success log，Log uSDK version release date<br>
     */
    public final void logStartOk() {
        // Setting STARTED first also registers the system listener and the network observer
        // through onStateChanged, before the version is logged.
        setState(uSDKState.STATE_STARTED);

        uSDKLogger.d(String.format(
                "uSDK start ok, version is %s, Release date is %s ClientId is %s",
                this.getuSDKVersion(),
                SDKManager.getInstance().getReleaseDate(),
                SDKRuntime.getInstance().getClientId()));
    }

    public ISystemListener systemListener;

    /**
     * 注册用户相关事件监听器<br>
     */
    public final void registerSystemListener() {
        // The listener is created only once and then reused, so unregisterSystemListener removes
        // the very object that was added.
        if (this.systemListener == null) {
            this.systemListener = new ISystemListener() {

                @Override
                public void onAppStateChanged(final boolean isForeground) {
                    // Send model to another thread and handle.
                    EventBus.getInstance().sendEvent(() -> uSDKManager.this.handleForeground(isForeground));
                }

                // The screen state is not used by the manager.
                @Override
                public void onScreenStateChanged(boolean screenOn) {
                }
            };
        }

        // The listener is added every time the state becomes STARTED; unregisterSystemListener
        // removes it when the state returns to UNSTART.
        SDKManager.getInstance().addSystemListener(this.systemListener);
    }

    /**
     * 初始化SDK，在启动SDK前做相关的准备工作。<br>
     *
     * @param context Android应用上下文
     */
    public uSDKErrorConst init(Context context) {
        // Only an Application context is accepted. Any other Context fails with
        // ERR_USDK_INVALID_PARAM before SDKRuntime is touched, so a later start reports
        // ERR_USDK_NOT_CALL_INIT.
        if(!(context instanceof Application)){
            uSDKLogger.e("uSDK init error, the context is not application Context!");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // A hot patch that is absent or fails to start only produces a warning, and initialisation
        // continues.
        if(!startHotPatch(context)){
            uSDKLogger.w("uSDK init warn, startHotPatch false");
        }

        // 注册版本号信息
        uSDKLogger.registerModel(VersionManager.getInstance().getSDKTypeName(),
                SDKManager.getInstance().getSDKVersion());

        // startInternal treats a null context in SDKRuntime as a sign that init was never called,
        // so this assignment is what later enables a start.
        SDKRuntime.getInstance().setContext(context);
        // These manifest values serve as defaults; startSDK overwrites each with a non-empty App
        // ID or App Key from the start options.
        SDKRuntime.getInstance().setAppId(ManifestUtil.getStringFromManifest(context, "APP_ID"));
        SDKRuntime.getInstance().setAppKey(ManifestUtil.getStringFromManifest(context, "APP_KEY"));

        // 获取 app version 并进行保存
        String appVersion = CommonUtil.getAppVersionName(context, context.getPackageName());
        SDKRuntime.getInstance().setAppVersion(appVersion);
        // 注册版本号信息
        uSDKLogger.registerModel("base", BuildConfigUtil.baseVersion());

        // 打印初始化日志
        uSDKLogger.i("sdk start init,version is %s, appVer is %s", this.getuSDKVersion(), appVersion);

        initLogLevelFromStorage();

        // The internal ErrorConst from SDKManager.init is mapped to the public uSDKErrorConst that
        // callers receive.
        return uSDKErrorConst.getErrorConst(SDKManager.getInstance().init());
    }

    public void initLog(uSDKLogLevelConst level, boolean isSave, IuSDKCallback callback) {
        // A null level posts ERR_USDK_INVALID_PARAM to the callback and neither stores nor changes
        // any level.
        if(level == null){
            uSDKLogger.e("InitLog error,level can not be null!");
            UsdkCallbackUtils.postCallback(callback, uSDKErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }

        uSDKLogger.w("InitLog to %s", level);

        // The level is persisted before it is applied, so the constructor of the next process
        // restores it even if the steps below fail.
        SharedPreferencesUtils.put(LOG_LEVEL_KEY, "" + level.getLevelId());

        int levelId = level.getLevelId();
        uSDKLogger.setLogLevel(levelId);

        // Only this step reports to the callback: it posts OK at once when the SDK is not started,
        // or else waits for the result of the base service.
        setLogLevelAndNotify(levelId, callback);

        // The mesh module gets the level only when it is compiled in, while the native layer
        // always gets it.
        if (DevConfig.MODULE_MESH_OPEN) {
            MeshNetworkManager.getInstance().setLogLevel(levelId);
        }

        //Native的日志等级
        HrdpNativeService.getInstance().setLogLevel(levelId);

    }

    /**
     * 上报当前clientId。<br>
     */
    public void refreshClientId() {

        // When the two ids match, the runtime client id is traced with isApp true; otherwise the
        // app-set id is traced with isApp false, which changes the "user" and "from" fields of the
        // trace node.
        if (isAppClientIdSame()) {
            traceClientId(SDKRuntime.getInstance().getClientId(), true);
        } else {
            traceClientId(SDKRuntime.getInstance().getAppClientId(), false);
        }
    }

    /**unInit DomainModel*/
    public final void unInitDomainModel() {
        // Mirrors startDomainModel but calls unInitJsDm, and any reflective failure is likewise
        // only logged.
        try {
            Class clazz = Class.forName("com.galdarix.uhome.domain.DomainModel");
            Method newInstance = clazz.getMethod("newInstance");
            Object dm = newInstance.invoke(null);
            Method dmInit = clazz.getDeclaredMethod("unInitJsDm");
            dmInit.invoke(dm);
            uSDKLogger.d("stop DomainModel <%s>", "init success!");
        } catch (Exception e) {
            uSDKLogger.d("stop DomainModel <%s> <%s>", "init fail!", e);
        }
    }

    /**
     * 清除缓存文件
     */
    public final void clearCaches() {
        // Deletes three SDK directories under the files directory, then the DNS and device-list
        // caches. An exception in one step skips every later step and is swallowed, but a deletion
        // that merely fails returns false and does not stop the sequence.
        try {
            deleteCacheDir(SDKRuntime.getInstance().getContext(), "com.galdarix.uhome.usdk");
            deleteCacheDir(SDKRuntime.getInstance().getContext(), "ota_pkg");
            deleteCacheDir(SDKRuntime.getInstance().getContext(), "com.galdarix.uhome.smart");
            DNSManager.getInstance().clearCatch();
            DeviceListCacheManager.clearCache();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 清除缓存文件夹
     * @param context 应用上下文
     * @param pdb 文件夹
     * @return 是否删除成功
     */
    public boolean deleteCacheDir(Context context, String pdb) {
        // The folder name is resolved under context.getFilesDir(), so only app-private storage is
        // affected.
        File projectDataBaseDir = new File(context.getFilesDir(), pdb);
        return this.deleteFile(projectDataBaseDir);
    }

    /**
     * 删除文件
     * @param file 文件或文件夹
     * @return 是否删除成功
     */
    public boolean deleteFile(File file) {
        return deleteRecursive(file);
    }

    /**
     * 递归删除文件及文件夹
     * @param file 文件或文件夹
     * @return 是否删除成功
     */
    public final boolean deleteRecursive(File file) {
        // A null or missing file counts as deleted. Deletion goes depth-first; the first child
        // that cannot be deleted stops the walk and returns false, leaving the parent and its
        // remaining children in place.
        if (file == null) {
            return true;
        }
        // 如果是一个目录，先删除其下的内容；
        if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (File tempFile : files) {
                        if (!deleteRecursive(tempFile)) {
                            return false;
                        }
                    }
                }
            }
        } else {
            // 文件都不存在 返回true
            return true;
        }
        // 最后删除自身
        boolean deleteFlag = file.delete();

        // A directory whose listing returned null still gets a delete attempt, which fails if the
        // directory is not empty.
        uSDKLogger.d("delete SDKCatchFile<%s> result<%s>", file.getAbsolutePath(), deleteFlag);
        return deleteFlag;
    }

    /**
     * 停止SDK<br>
     *
     * @param callback 结果回调
     */
    public void stopSDK(final IuSDKCallback callback) {
        // Runs stopSdkNow on a background task and hands its result to the callback in
        // onPostExecute; the DI stop trace is recorded only when a callback was supplied.
        new uSDKAsyncTask<Void, Void, uSDKErrorConst>() {

            @Override
            public uSDKErrorConst doInBackground(Void... params) {
                return stopSdkNow();
            }

            @Override
            public void onPostExecute(uSDKErrorConst result) {
                if (null != callback) {
                    DITraceFactory.getSingleInstance().diStopSDK("" + result.getErrorId());
                    callback.onCallback(result);
                } else {
                    uSDKLogger.i("stopSDK callback is null");
                }
            }
        }.execute();
    }

    /**
     * Shares the instance monitor with startInternal, so a stop and a start never interleave. When
     * the state is not STARTED, this returns OK without tearing anything down.
     */
    public final synchronized uSDKErrorConst stopSdkNow() {
        uSDKLogger.d("stop sdk now!");
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKLogger.e("sdk is not start so stopSDK OK!!");
            return uSDKErrorConst.RET_USDK_OK;
        }

        // The message queue and the business notifier are released first, before the module stops
        // that are counted below.
        UHomeMq.instance().release();
        BusinessNotifier.getInstance().destroy();


        // stop allow multicast
        NetUtil.unAllowMulticast();

        // if there's a scan running, stop it first.(must)
        SearchManager searchManager = SearchManager.getInstance();

        final List<ErrorConst> errorConsts = new CopyOnWriteArrayList<>();
        // Five results are always expected: network search, the DeviceScanner2 stop,
        // stopAllConfig, stopNoPasswordConfig and the mesh stop. The BLE control-search stop adds
        // a sixth when that search is enabled.
        int initLatchCount = 5;

        if (searchManager.isControlSearchEnable()) {
            initLatchCount++;
        }
        final CountDownLatch signalLatch = new CountDownLatch(initLatchCount);
        // Each stop callback records one result and counts the latch down once; the list is
        // copy-on-write because callbacks may arrive on other threads.
        ISimpleCallback simpleCallback = errorStop -> {
            errorConsts.add(errorStop);
            signalLatch.countDown();
        };
        ICallback<Void> callbackStop = new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                errorConsts.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError error) {
                // A failure code is mapped back to its ErrorConst by id so that every result is
                // compared in the same form below.
                errorConsts.add(ErrorConst.getErrorConstById(error.getCode()));
                signalLatch.countDown();
            }
        };

        searchManager.stopNetWorkSearch(callbackStop);
        if (searchManager.isControlSearchEnable()) {
            searchManager.stopBleControlSearch(callbackStop);
        }
        BusinessNotifier.getInstance().removeNotifier(this.notifier);

        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();

        // 停止设备扫描
        DeviceScanner2.getInstance().stop(simpleCallback);
        DeviceConfigManager.getInstance().stopAllConfig(simpleCallback);
        DeviceConfigManager.getInstance().stopScan();

        // 停止导频扫描
        DeviceConfigManager.getInstance().stopNoPasswordConfig(simpleCallback);

        // 停止mesh模块
        MeshNetworkManager.getInstance().stopMeshModule(simpleCallback);

        // 等待
        try {
            // Waits at most 7000 ms and then continues with whatever results have arrived; an
            // interrupt is logged and the thread's interrupt flag is restored.
            boolean isFinish = signalLatch.await(7 * 1000, TimeUnit.MILLISECONDS);
            uSDKLogger.d("stopSDK await count reached zero ? %s", isFinish);
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            Thread.currentThread().interrupt();
        }

        //放在需要等待完之后
        deviceManager.stopUser();

        // The device manager, SDKManager and the net-situation trace are shut down whatever the
        // module results were, because the result checks only come afterwards.
        deviceManager.release();

        SDKManager.getInstance().uninit();
        SDKManager.getInstance().unregisterReceiver();

        NetSituationTrace.getSingleInstance().setEnable(false);

        // 返回结果不足预期个数视为超时
        if (errorConsts.size() < initLatchCount) {
            // Fewer results than expected count as a timeout. For example, with BLE enabled six
            // results are expected, so only five arrivals return ERR_USDK_TIMEOUT; the state then
            // stays STARTED and the caches are not cleared.
            return uSDKErrorConst.ERR_USDK_TIMEOUT;
        }

        // The first non-OK result in arrival order becomes the return value, which also skips
        // clearing the caches and resetting the state.
        for (ErrorConst error : errorConsts) {
            if (error != ErrorConst.RET_USDK_OK) {
                return uSDKErrorConst.getErrorConst(error);
            }
        }

        if (hasDomainModel()) {
            unInitDomainModel();
        }

        // Only a fully successful stop clears the caches and returns the state to UNSTART, which
        // unregisters the system listener and the network observer.
        clearCaches();
        setState(uSDKState.STATE_UNSTART);
        return uSDKErrorConst.RET_USDK_OK;
    }

    /**
     * 设置clientId并上报。<br>
     */
    public void setClientId(String clientId) {
        // The id is stored as the app client id and reported with isApp false.
        SDKRuntime.getInstance().setAppClientId(clientId);
        traceClientId(clientId, false);
    }

    /**
     * 设置业务管理状态监听器。<br>
     * 该接口已废弃，请使用addManagerListener()。<br>
     */
    @Deprecated
    public void setManagerListener(IuSDKManagerListener listener) {
        // Replaces the single legacy listener: the previous one is removed (null is ignored the
        // first time), then the new one is added and remembered. addManagerListener locks the same
        // list again, which is allowed because Java monitors are reentrant.
        uSDKLogger.d("setManagerListener <%s>", listener);
        synchronized (this.managerListeners) {
            this.removeManagerListener(this.managerListener);
            this.addManagerListener(listener);
            this.managerListener = listener;
        }
    }

    /**
     * 启动SDK<br>
     * 该接口已经废弃，请使用新的接口：startSDK(uSDKStartOptions options, ICallback<Void> callback)<br>
     *
     * @param callback 结果回调
     */
    @Deprecated
    public void startSDK(IuSDKCallback callback) {
        // Legacy entry point that starts with only the SAFE_DNS feature.
        startSDK(SDK_FEATURE_SAFE_DNS, callback);
    }

    /**
     * 启动SDK<br>
     * 该接口已经废弃，请使用新的接口：startSDK(uSDKStartOptions options, ICallback<Void> callback)<br>
     *
     * @param features 配置SDK特性
     * @param callback 结果回调
     */
    @Deprecated
    public void startSDK(int features, IuSDKCallback callback) {
        // Legacy starts always use the China area and no custom area data.
        uSDKStartOptions uSDKStartOptions = new uSDKStartOptions.Builder()
                .setArea(IDC_AREA_CHINA)
                .setFeatures(features)
                .build();

        startSDK(uSDKStartOptions, new ICallback<Void>() {
            @Override
            public void onFailure(uSDKError error) {
                if (callback == null) {
                    return;
                }
                // Converts the uSDKError code back to an ErrorConst and then to the legacy
                // uSDKErrorConst; with a null callback the result is dropped.
                ErrorConst errorConst = ErrorConst.getErrorConstById(error.getCode());
                callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
            }

            @Override
            public void onSuccess(Void result) {
                if (callback == null) {
                    return;
                }
                callback.onCallback(uSDKErrorConst.RET_USDK_OK);
            }
        });
    }

    /**
     * 启动SDK<br>
     *
     * @param uSDKStartOptions 配置SDK特性
     * @param callback 结果回调
     */
    public void startSDK(uSDKStartOptions uSDKStartOptions, ICallback<Void> callback) {
        // The start time is taken first so that both DI traces below report the elapsed
        // milliseconds.
        long startSdkMillTime = System.currentTimeMillis();
        // 1. check param
        if (uSDKStartOptions == null) {
            uSDKLogger.e("startSDK with null uSDKStartOptions");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            // Of the failures on this thread, only null options record a DI start trace; the other
            // early returns report to the callback alone.
            DITraceFactory.getSingleInstance().diStartSDK("" + ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), System.currentTimeMillis() - startSdkMillTime);
            return;
        }

        // 配置自定义IDC区域信息
        IDCAreaCustomData customData = uSDKStartOptions.getAreaCustomData();
        // Custom area data is stored before the area is checked, so it is saved even when the
        // chosen area is not custom.
        SDKRuntime.getInstance().setCustomData(customData);

        // 2. check area
        int area = uSDKStartOptions.getArea();
        // A custom area needs non-null custom data that IDCAreaCustomData.validate accepts;
        // otherwise the start fails with that error.
        if (uSDKStartOptions.getArea() == IDC_AREA_CUSTOM) {
            if (customData == null) {
                uSDKLogger.e("startSDK with null area custom data");
                uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("Area is IDC_AREA_CUSTOM but custom data is null!");
                CallbackCaller.failure(callback, error);
                return;
            }

            // 验证自定义IDC参数信息
            uSDKError error = IDCAreaCustomData.validate(customData);
            if (error != uSDKError.RET_USDK_OK) {
                uSDKLogger.e("startSDK with illegal area custom data");
                CallbackCaller.failure(callback, error);
                return;
            }
        }

        // setArea returns false for an area it does not accept, and the start then fails with
        // invalid param.
        if (!SDKRuntime.getInstance().setArea(area)) {
            uSDKLogger.e("startSDK with illegal area");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // 3. check and set features
        if (!applyFeatures(uSDKStartOptions.getFeatures())) {
            uSDKLogger.e("feature not support");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_FEATURE_NOT_SUPPORT.toError());
            return;
        }

        // The native-library result is checked only after area and features have been applied, so
        // those settings stay in place even when the start is refused here.
        if (ErrorConst.ERR_INTERNAL == initError) {
            uSDKLogger.e("liballinone init failure");
            CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        // 4. check and set user params
        if (!TextUtils.isEmpty(uSDKStartOptions.getAppID())) {
            // An empty App ID or App Key in the options keeps the value read from the manifest
            // during init.
            SDKRuntime.getInstance().setAppId(uSDKStartOptions.getAppID());
        }
        if (!TextUtils.isEmpty(uSDKStartOptions.getAppKey())) {
            SDKRuntime.getInstance().setAppKey(uSDKStartOptions.getAppKey());
        }

        // 5. 配置是否允许自动更新路由信息
        UpdateRouterInfoManager.getInstance().setEnable(uSDKStartOptions.isAutoUpdateRouterInfo());


        int businessType = uSDKStartOptions.getBusinessType();
        // Only 0 and 1 are valid, so for example 2 fails with invalid param; the area, features
        // and app credentials set above are not rolled back.
        if (businessType < 0 || businessType > 1) {
            uSDKLogger.e("illegal param businessType, should be [0, 1]");
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        SDKRuntime.getInstance().setBusinessType(businessType);
        SDKRuntime.getInstance().setGetAppVirtualGroupDevice(uSDKStartOptions.isGetAPPVirtualGroupDevice());
        SDKRuntime.getInstance().setUseDevListLocalCache(uSDKStartOptions.isUseDevListLocalCache());
        // The executor set here is the one that delivers the final start callback below.
        AppExecutor.getInstance().setAppExecutor(uSDKStartOptions.getToAppExecutor());

        uSDKLogger.d("startSDK with options :" + uSDKStartOptions);

        uSDKLogger.must("startSDK with options :" + uSDKStartOptions);

        //init UHomeMq
        Settings settings = Settings.newBuilder()
                .mode(Settings.Mode.Complicated)
                .threadPoolFactory(uSDKAsyncTask::execute)
                .build();

        // The message queue is initialised on the caller's thread in Complicated mode, taking its
        // threads from uSDKAsyncTask.execute.
        UHomeMq.instance().initialize(settings);

        //提前初始化ScannerV2
        DeviceScannerV2.sharedScanner();

        // The remaining work runs on the serial executor, so startSDK returns before the start
        // finishes and the outcome arrives only through the callback.
        executor.dispatchToThread(() -> {
            uSDKError resultInternal = this.startInternal(uSDKStartOptions);

            // The DI trace records "00000" on success and otherwise the numeric error code,
            // together with the elapsed milliseconds.
            DITraceFactory.getSingleInstance().diStartSDK(resultInternal.sameAs(ErrorConst.RET_USDK_OK) ? "00000" : "" + resultInternal.getCode(), System.currentTimeMillis() - startSdkMillTime);

            if (callback != null) {
                // The callback runs through AppExecutor rather than on the serial executor thread.
                AppExecutor.getInstance().execute(() -> {
                    if (resultInternal.sameAs(ErrorConst.RET_USDK_OK)) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(resultInternal);
                    }
                });
            }

            //初始化dns模块
            DNSManager.getInstance().init();
        });

    }

    /**
     * The state is stored before onStateChanged runs on the caller's thread, so any code reached
     * from that step already sees the new value.
     */
    public void setState(uSDKState state) {
        uSDKLogger.d("setState to :" + state.name());
        this.sdkState.set(state);
        this.onStateChanged(state);
    }

    /**
     * 删除业务管理状态监听器。<br>
     *
     * @param listener 业务管理状态监听器
     */
    public void removeManagerListener(IuSDKManagerListener listener) {
        // Null is ignored with a warning, which matters for the first setManagerListener call,
        // when no legacy listener exists yet.
        if (listener == null) {
            uSDKLogger.w("removeManagerListener param null!");
            return;
        }
        uSDKLogger.d("removeManagerListener <%s>", listener);
        this.managerListeners.remove(listener);
    }

    public final void handleForeground(boolean isForeground) {
        // Going to the background stops network search. Returning to the foreground restarts it
        // only when NetUtil.getType returns 1 or the Wi-Fi hotspot is enabled.
        if (!isForeground) {
            NetworkSearchService.getInstance().stopService(null);
        } else {
            int connectType = NetUtil.getType(SDKRuntime.getInstance().getContext());
            uSDKLogger.d("Monitor: app to foreground start search type = %d", connectType);
            if (connectType == 1
                    || NetUtil.isWifiApEnabled(SDKRuntime.getInstance().getContext())) {
                NetworkSearchService.getInstance().startService(null);
            }
        }
    }

    /***
     * 不等待的
     * @param name 模块名
     * @return 模块启动回调
     */
    public final NoOpCallback<Void> newModuleCallback(String name) {
        // No latch and no result list are given, so this module's outcome is only logged and never
        // affects the start result.
        return this.newModuleCallback(null, null, name, false);
    }

    public final NoOpCallback<Void> newModuleCallback(
            final List<ErrorConst> errorConsts,
            final CountDownLatch signalLatch, final String name,
            final boolean isWaiting) {
        // When isWaiting is false every callback just logs. When it is true, each call adds one
        // result and counts the latch down once.
        uSDKLogger.d("start startModule<%s> wait<%s> begin", name, isWaiting);
        return new NoOpCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                uSDKLogger.d("start startModule<%s> wait<%s>: <%s> ", name, isWaiting, uSDKErrorConst.RET_USDK_OK.toError());
                if (!isWaiting) {
                    return;
                }
                errorConsts.add(ErrorConst.RET_USDK_OK);
                signalLatch.countDown();
            }

            @Override
            public void onCallback(ErrorConst errorConst) {
                uSDKLogger.d("start startModule<%s> wait<%s>: <%s> ", name, isWaiting, uSDKErrorConst.RET_USDK_OK.toError());
                if (!isWaiting) {
                    return;
                }
                // startModule成功后启动DomainModel
                if (errorConst == ErrorConst.RET_USDK_OK && StringUtil.equals("startModule", name)) {
                    // On a successful "startModule" result, the smart listener and the domain
                    // model are set up before the latch is released, so they run before
                    // waitForStart sees the result.
                    uSDKDeviceManager.getSingleInstance().initSmartListener();
                    startDomainModel();
                }
                errorConsts.add(errorConst);
                signalLatch.countDown();
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("start startModule<%s> wait<%s>: <%s> ", name, isWaiting, uSDKErrorConst.RET_USDK_OK.toError());
                if (!isWaiting) {
                    return;
                }
                errorConsts.add(ErrorConst.getErrorConstById(error.getCode()));
                signalLatch.countDown();
            }
        };
    }

    public final uSDKErrorConst waitForStart(final CountDownLatch signalLatch, final List<ErrorConst> errorConsts) {
        try {
            // Waits at most 7000 ms. With a latch of one and no callback in that time, the list is
            // empty and the start fails with ERR_USDK_TIMEOUT.
            boolean isFinish = signalLatch.await(7 * 1000, TimeUnit.MILLISECONDS);
            uSDKLogger.d("tryStartSDK await count reached zero ? %s", isFinish);
        } catch (InterruptedException e) {
            uSDKLogger.e("signalLatch get excp %s ", e);
            Thread.currentThread().interrupt();
        }

        if (errorConsts.size() < 1) {
            uSDKLogger.e("start usdk fail error ,errorConsts.size() =  " + errorConsts.size());
            this.onStartFailed(uSDKErrorConst.ERR_USDK_TIMEOUT);
            return uSDKErrorConst.ERR_USDK_TIMEOUT;
        }

        // Any non-OK result resets the state to UNSTART through onStartFailed and becomes the
        // returned error.
        for (ErrorConst errorConst : errorConsts) {
            if (errorConst != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("start usdk fail error : " + errorConst.toString());
                this.onStartFailed(uSDKErrorConst.getErrorConst(errorConst));
                return uSDKErrorConst.getErrorConst(errorConst);
            }
        }
        uSDKLogger.d("start usdk success");
        return uSDKErrorConst.RET_USDK_OK;
    }

    public final synchronized uSDKError startInternal(
            final uSDKStartOptions uSDKStartOptions) {

        // The context is present only after a successful init, so it serves as proof that init was
        // called.
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("uSDK start error, not call init");
            return uSDKErrorConst.ERR_USDK_NOT_CALL_INIT.toError();
        }
        // A start that finds the SDK already started reports OK without starting the modules
        // again.
        if (this.getSDKState() == uSDKState.STATE_STARTED) {
            return uSDKErrorConst.RET_USDK_OK.toError();
        }
        // STARTING is visible through getSDKState during the start, but onStateChanged takes no
        // action for it.
        setState(uSDKState.STATE_STARTING);

        // allow multicast
        NetUtil.allowMulticast(context);

        // The notifier is registered before SDKManager.start and removed again if that start
        // fails.
        BusinessNotifier.getInstance().addNotifier(notifier);

        uSDKError error = SDKManager.getInstance().start();
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            uSDKLogger.e("init start server fail!!!");
            BusinessNotifier.getInstance().removeNotifier(notifier);
            this.onStartFailed(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
            return error;
        }

        List<ErrorConst> errorConsts = new CopyOnWriteArrayList<>();

        // Only startModule is counted; the config scan, network search and BLE search use
        // non-waiting callbacks, so their failures do not fail the start.
        int initLatchCount = 1;
        final CountDownLatch signalLatch = new CountDownLatch(initLatchCount);

        // begin
        boolean hasDomainModel = hasDomainModel();
        uSDKLogger.d("hasDm <%s>", hasDomainModel);

        SDKManager.getInstance().startModule(hasDomainModel, newModuleCallback(errorConsts, signalLatch, "startModule", true));

        //设备导频扫描
        DeviceScanner2.getInstance().start(newModuleCallback("startConfigScan"));

        SearchManager.getInstance().startNetWorkSearch(newModuleCallback("startNetWorkSearch"));
        if (uSDKStartOptions.isBleSearchControllableDevice()) {
            SearchManager.getInstance().startBleControlSearch(newModuleCallback("startBleControlSearch"));
        }

        DeviceConfigManager.getInstance().loadRemoteStrategy();

        // Blocks the serial executor thread, and the instance monitor, for up to seven seconds.
        uSDKErrorConst result = this.waitForStart(signalLatch, errorConsts);

        if (result != uSDKErrorConst.RET_USDK_OK) {
            uSDKLogger.e("start usdk fail error : " + result.toString());
            return result.toError();
        }

        // STARTED is set, and its listeners registered, before the device manager is told the SDK
        // has started.
        logStartOk();
        uSDKDeviceManager.getSingleInstance().onSDKStarted();

        return result.toError();
    }

    public void traceClientId(String clientId, boolean isApp) {
        // When createDITrace returns null, nothing is reported.
        Trace traceInstance = Trace.createDITrace();
        if (traceInstance == null) {
            return;
        }

        // 事件类型：clientID事件
        String eventkey = "clientId";

        //指的是Group Id，业务ID，指产品的组
        String gid = "common";

        // Every client-id event uses group "common", event key "clientId", code "00000" and the
        // current SDK version.
        DITraceNode diNode = new DITraceNode(gid, eventkey, null, "00000", VersionManager.getInstance().getSDKVersion());

        Map<String, Object> ipm = new HashMap<String, Object>(1);
        // The "user" flag is 1 for an app-side report and 0 otherwise, and it is sent as a JSON
        // string.
        ipm.put("user", isApp ? 1 : 0);
        diNode.add("aId", SDKRuntime.getInstance().getAppId());
        diNode.add("ipm", JSON.toJSONString(ipm));
        diNode.add("tk", SDKRuntime.getInstance().getToken());
        diNode.add("uId", SDKRuntime.getInstance().getUserId());
        diNode.add("sys", TraceNodeSystem.USDK.name());
        diNode.add("mdl", String.format("%s|%s", android.os.Build.BRAND, android.os.Build.MODEL));
        diNode.add("mver", android.os.Build.VERSION.RELEASE);
        diNode.add("clientId", clientId);
        // The "from" field is AndroidDeviceUtil.getDCIDFrom() for an app-side report and 5
        // otherwise.
        diNode.add("from", (isApp ? AndroidDeviceUtil.getDCIDFrom() : 5) + "");

        traceInstance.addDITraceNode(diNode);
    }

    /**
     * Tells the manager listeners that the user's session could not be set up, with the token it
     * was tried with.
     */
    public final void notifyUserInfoFailed() {
        notifier.notifySessionException(SDKRuntime.getInstance().getToken());
    }

    /**
     * Returning to UNSTART also unregisters the system listener and the network observer through
     * onStateChanged.
     */
    public final void onStartFailed(uSDKErrorConst result) {
        setState(uSDKState.STATE_UNSTART);
        uSDKLogger.d("uSDK start failed, result is " + result);
    }

    public final void onStateChanged(final uSDKState value) {
        // STARTED registers the listeners, UNSTART removes them, and STARTING changes nothing.
        if (value == uSDKState.STATE_STARTED) {
            registerSystemListener();
            NetworkSearchService.getInstance().registerNetworkObserver();
        } else if (value == uSDKState.STATE_UNSTART) {
            this.unregisterSystemListener();
            NetworkSearchService.getInstance().unregisterNetworkObserver();
        }
    }

    public final void setLogLevelAndNotify(int level, IuSDKCallback callback) {
        // When the SDK is not started, only the local level has been set, and OK is posted at
        // once; otherwise the base service's result is posted.
        if (!this.isStarted()) {
            UsdkCallbackUtils.postCallback(callback, uSDKErrorConst.RET_USDK_OK);
            return;
        }

        SDKBaseService.getInstance().setLogLevel(level, errorConst -> UsdkCallbackUtils.postCallback(callback, uSDKErrorConst.getErrorConst(errorConst)));
    }


    /**
     * Each bit of the mask switches its own service on or off. For example, SAFE_DNS combined with
     * TRACE enables HttpDNS, trace and DI trace, and disables net-situation tracing. The mask is
     * stored in features first.
     */
    public final boolean applyFeatures(int fs) {
        uSDKLogger.i("features set to " + fs);
        this.features = fs;

        //设置安全DNS
        HttpDnsHelper.getInstance().setEnable((this.features & uSDKFeature.SAFE_DNS.mask) != 0);

        TraceService.getInstance().setTraceEnable((this.features & uSDKFeature.TRACE.mask) != 0);
        TraceService.getInstance().setDITraceEnable((this.features & uSDKFeature.TRACE.mask) != 0);
        NetSituationTrace.getSingleInstance().setEnable((this.features & uSDKFeature.TRACE_NET_SITUATION.mask) != 0);
        return true;
    }

    public final void unregisterSystemListener() {
        // With no listener ever created there is nothing to remove, so the call is only logged.
        if (null == this.systemListener) {
            uSDKLogger.e("unRegisterSystemListener with a null SystemListener object");
            return;
        }

        SDKManager.getInstance().rmSystemListener(this.systemListener);
    }

    /**
     * Returning false means startInternal passes false to startModule and stopSdkNow skips
     * unInitDomainModel.
     */
    public final boolean hasDomainModel() {
        return false;
    }

    public boolean isSupportVirtualGroupDevice() {
        return true;
    }

    /**
     * Loads the hot-patch class by reflection and calls its start(Context). It returns true only
     * when start completes without an exception; an absent class or any reflective failure,
     * including an exception thrown inside start, returns false after a warning.
     */
    public final boolean startHotPatch(Context context){

        try {
            Class clazz = Class.forName("com.galdarix.uhome.usdk.hotpatch.HotPatch");
            Object hotPatch = clazz.newInstance();

            Method startMethod = clazz.getMethod("start", new Class[]{Context.class});
            startMethod.invoke(hotPatch, context);
            return  true;
        } catch (ClassNotFoundException e) {
            uSDKLogger.w("startHotPatch get ClassNotFoundException:%s", e.getMessage());
            return  false;
        } catch (IllegalAccessException e) {
            uSDKLogger.w("startHotPatch get IllegalAccessException:%s", e.getMessage());
        } catch (InstantiationException e) {
            uSDKLogger.w("startHotPatch get InstantiationException:%s", e.getMessage());
        } catch (NoSuchMethodException e) {
            uSDKLogger.w("startHotPatch get NoSuchMethodException:%s", e.getMessage());
        } catch (InvocationTargetException e) {
            uSDKLogger.w("startHotPatch get InvocationTargetException:%s", e.getMessage());
        }

        return false;
    }
}
