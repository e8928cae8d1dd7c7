/*
 * Sets up the app process in two stages. attachBaseContext first sets up storage and saves the
 * system language in every process. In the main process it then starts Rustup, the Rx error
 * handler, config and crash reporting, and the trace privacy flag; other processes only give
 * WebView its own data directory. onCreate, again only in the main process, runs AndroidX startup,
 * bug fixes, the watchdog stop, AppContext and activity callbacks, the trace channel and uSDK. It
 * then either runs the full init at once or defers it to a privacy callback.
 */
package com.galdarix.uhome.uplus.seasia.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.ProcessLifecycleInitializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.seasia.application.screenloadinit.ScreenLoadLifecycle;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;
import repackage.com.haier.uhome.crash.monitor.ProcessUtils;
import com.galdarix.uhome.uplus.seasia.utils.SysAndThirdModuleBugFixUtil;
import com.galdarix.uhome.uplus.seasia.utils.WebViewCompat;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.upfirebasetrace.impl.FirebaseChannel;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uplus.uptrace.UpTraceInjection;
import com.galdarix.uhome.uplus.util.SuCheck;
import com.galdarix.uhome.uppush.ActivityLifecycle;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * description: 首工程 application
 */
public class SeasiaApplication extends Application {

    private final static String TAG = "SeasiaApplication";
    /**
     * Privacy acceptance read once in attachBaseContext for the trace setup; checkPrivacy reads
     * the value again instead of using this field.
     */
    private boolean isUserAcceptLaunchPrivacy;

    static {
        // Loaded during class initialisation, so the native library is loaded before
        // attachBaseContext reaches Rustup.INSTANCE.init().
        System.loadLibrary("rust_uplus");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Uses base rather than this because the application's own context is not attached until
        // super.attachBaseContext runs.
        initUpStorage(base);
        LocalManageUtil.saveSystemCurrentLanguage();
        super.attachBaseContext(base);
        if (ProcessUtils.isMainProcess(this)) {
            Rustup.INSTANCE.init();
            // Registered first in the main process, so errors RxJava cannot deliver are only
            // printed instead of reaching the thread's uncaught exception handler.
            setRxErrorHandler();
            // Must come before onCreate: it initialises UpConfigManager and loads the function
            // toggles that isNeedStopWatcher later reads through optFunctionToggle.
            initializeUpCrash();
            isUserAcceptLaunchPrivacy = PrivateUtil.getInstance().isUserAcceptPrivate(this);
            initializeUpTrace(isUserAcceptLaunchPrivacy);
            SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_info(TAG, "attach upPri = " + isUserAcceptLaunchPrivacy);
        } else {
            //非主进程
            setDataDirectorySuffix();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ProcessUtils.isMainProcess(this)) {
            SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_info(TAG,"========onCreate=========");
            // 初始化系统的一些出参
            initSystemSetting();
            // 修复系统/三方模块的一些Bug
            SysAndThirdModuleBugFixUtil.fixIssue();
            //关闭析构方法超时看门狗
            stopWatchDogDaemon();
            // 模块的初始化准备工作
            initModulePrepare();
            // 事件埋点渠道初始化
            initEventTraceChannel();
            initUsdk();
            checkPrivacy();
        }
    }


    /**
     * 检查用户隐私是否同意
     */
    private void checkPrivacy() {
        // Reads the flag again instead of using isUserAcceptLaunchPrivacy. If the user has
        // accepted, the launch init and the root check run now. Otherwise only the pre-init and
        // the WebView fix run, and a callback is registered so initSeAsiaModule runs when
        // PrivateUtil later calls startSeasiaInit.
        if (PrivateUtil.getInstance().isUserAcceptPrivate(getApplicationContext())) {
            InitHelper.initByAgreePrivacyLaunch(this);
            suCheck();
        } else {
            InitHelper.preInit(this);
            WebViewCompat.llvmGlnextFix(this);
            PrivateUtil.getInstance().setPrivacyCallBack(new PrivateUtil.PrivacyCallBack() {
                @Override
                public void startSeasiaInit() {
                    initSeAsiaModule();
                }
            });

        }
    }

    /**
     * 用户同意隐私后初始化各模块
     */
    private void initSeAsiaModule() {
        // initUpCrash is also called from initializeUpCrash during attachBaseContext; here it is
        // followed by the app start upload, the full InitHelper.init and the root check.
        UPInitKitInjection.getInstance().initUpCrash(this);
        UPInitKitInjection.getInstance().uploadAppStart(this);
        InitHelper.init(this);
        suCheck();

    }

    /**
     * 系统修改字体影响app字体大小
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the reset below before the superclass handles the new
        // configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 系统修改字体影响app字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Replaces the configuration with defaults, whose fontScale is 1, so app text ignores the
        // system font size; for example a system scale of 1.3 is reset to 1, and later calls skip
        // this block.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @SuppressLint("CheckResult")
    private void suCheck() {
        // The check runs on a computation thread and the result is handled on the main thread,
        // where the toast is built. The value is true only when SuCheck.isSuChecked() is false and
        // SuCheck.isSuEnable() is true.
        io.reactivex.Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            e.onNext(!SuCheck.isSuChecked() && SuCheck.isSuEnable());
            e.onComplete();
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasSu -> {
                    // Errors from the check go to the error callback and are logged there, so they
                    // never reach the Rx error handler as undelivered.
                    if (hasSu) {
                        SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_warn(TAG, "设备已经root");
                        // The toast text is looked up under the key "root_info", with the
                        // main_system_is_not_safe string passed alongside.
                        MToast mToast = new MToast(SeasiaApplication.this, CommonUtil.localization
                                ("root_info", SeasiaApplication.this.getString(R.string.main_system_is_not_safe)));
                    }
                }, throwable -> SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error(TAG, "检查root失败" + throwable));
    }

    /**
     * 初始化埋点
     */
    private void initializeUpTrace(boolean isPre) {
        // Only turns trace privacy on when the user had already accepted at launch; false leaves
        // the trace untouched, and any exception is printed so startup continues.
        try {
            if (isPre) {
                UpTraceInjection.getInstance().setPrivacyAgree(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化埋点渠道
     */
    private void initEventTraceChannel() {
        // UserDomainListener later sets and clears the user id on this same UpEventTrace.
        UpEventTrace.setTraceChannel(new FirebaseChannel());

    }

    /**
     * 初始化Androidx启动器功能
     */
    private void initAndroidXStartUp() {

        // 初始化Process级别的生命周期监测器
        new ProcessLifecycleInitializer().create(getApplicationContext());

        // The emoji initializer's result is only logged; nothing else reads it.
        Boolean emojiResult = new EmojiCompatInitializer().create(getApplicationContext());
        SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_info(TAG, "initAndroidXStartUp emoji result is " + emojiResult.booleanValue());
    }

    /**
     * 设置Rx错误信息默认的处理方法
     */
    private void setRxErrorHandler() {
        // 主要处理事件无法向下游发送时抛出的异常。
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    }

    private void initSystemSetting() {
        // 初始化Androidx启动器功能
        initAndroidXStartUp();
    }

    private void initModulePrepare() {
        AppContext.initContext(this);
        AppContext.initApplication(this);
        registerActivityLifecycleCallbacks();
    }

    private void registerActivityLifecycleCallbacks() {
        // Registers two different ActivityLifecycle singletons plus a ScreenLoadLifecycle. The
        // util one is told that HomePageActivity is the main activity, and it is the singleton
        // that UserDomainListener queries for its activity stack and main activity.
        registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
        registerActivityLifecycleCallbacks(com.galdarix.uhome.uplus.util.ActivityLifecycle.getInstance());
        com.galdarix.uhome.uplus.util.ActivityLifecycle.getInstance().setMainActivityClass(HomePageActivity.class);
        registerActivityLifecycleCallbacks(new ScreenLoadLifecycle());

    }

    private void initUsdk() {
        uSDKManager manager = uSDKManager.getSingleInstance();
        manager.init(this);
        uSDKLogger.setLogLevel(4);
    }

    private void initializeUpCrash() {
        // 初始化UpConfig
        UpConfigManager.getInstance().init(this);

        loadUpConfig();

        // 初始化UpCrash
        UPInitKitInjection.getInstance().initUpCrash(this);
    }

    private void loadUpConfig() {
        UpConfigManager.getInstance().loadFunctionToggle();
    }

    private void initUpStorage(Context base) {
        UPInitKitInjection.getInstance().initUpStorage(base);
    }

    private void setDataDirectorySuffix() {
        // From Android P, one WebView data directory cannot be shared by several processes, so
        // each non-main process uses its process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(getProcessName());
        }
    }

    // 停止 java.lang.Daemons$FinalizerWatchdogDaemon，避免析构超时
    private void stopWatchDogDaemon() {
        if (isNeedStopWatcher()) {
            Class clazz;
            Field field;
            try {
                SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "---stopWatchdogDaemon---");
                clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object daemonInstance = field.get(null);
                try {
                    // Without a superclass, neither the thread field nor stop can be reached, so
                    // nothing is changed.
                    if (clazz.getSuperclass() == null) {
                        return;
                    }
                    // The first attempt clears the daemon's thread field in its superclass. If
                    // that throws, the fallback calls the superclass's stop method instead. If
                    // both fail, the error is only logged, and any failure before this point is
                    // logged by the outer catch.
                    Field threadField = clazz.getSuperclass().getDeclaredField("thread");
                    threadField.setAccessible(true);
                    threadField.set(daemonInstance, null);
                } catch (Throwable e) {
                    try {
                        if (clazz.getSuperclass() == null) {
                            return;
                        }
                        Method stopMethod = clazz.getSuperclass().getDeclaredMethod("stop");
                        stopMethod.setAccessible(true);
                        stopMethod.invoke(daemonInstance);
                    } catch (Throwable e2) {
                        try {
                            Log.e("Uplus", "stopWatchDogDaemon", e2);
                        } catch (Throwable throwable) {
                            Log.e("Uplus", "stopWatchDogDaemon", throwable);
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e("Uplus", "stopWatchDogDaemon", throwable);
            }
        }
    }

    private boolean isNeedStopWatcher() {
        // Both values are lowercased so that matching against the lowercase lists below ignores
        // case.
        String manufacture = Build.MANUFACTURER.toLowerCase();
        String phoneModel = Build.MODEL.toLowerCase();
        // An empty manufacturer or model returns false without checking any list.
        if (!TextUtils.isEmpty(manufacture) && !TextUtils.isEmpty(phoneModel)) {
            // API level 29 with manufacturer exactly "huawei" or "honor" returns true whatever the
            // model.
            if (this.isNeedStopWatcherSpecial(manufacture, Build.VERSION.SDK_INT)) {
                return true;
            } else {
                List<String> disableWatcher = Arrays.asList("huawei mla-al10", "oppo r9", "oppo a59", "g0245d", "g0215d", "dub-al00", "dub-tl00", "dub-al20", "ldn-al20");
                try {
                    // A non-null FinalizerTimeOut toggle replaces the built-in list, parsed from
                    // its toString() as a JSON string array; a null toggle keeps the built-in
                    // list.
                    Object functionToggleTemp = UpConfigManager.getInstance().optFunctionToggle("FinalizerTimeOut");
                    if (functionToggleTemp == null) {
                        SeasiaApplication$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_warn(TAG, "isNeedStopWatcher functionToggle is null!");
                    } else {
                        disableWatcher = new Gson().fromJson(functionToggleTemp.toString(), new TypeToken<List<String>>() {
                        }.getType());
                    }

                    Iterator iterator = disableWatcher.iterator();

                    while (iterator.hasNext()) {
                        String phone = (String) iterator.next();
                        // Substring match: model "OPPO R9s" lowercases to "oppo r9s", which
                        // contains "oppo r9", so the method returns true.
                        if (phoneModel.contains(phone)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a toggle that is not valid JSON, returns false and
                    // leaves the watchdog running.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Example: SDK 29 with "honor" returns true; SDK 28 with "huawei" returns false at the first
     * check.
     */
    private boolean isNeedStopWatcherSpecial(String manufacture, int currentApiVersion) {
        if (currentApiVersion != 29) {
            return false;
        } else {
            String[] mfgs = new String[]{"huawei", "honor"};
            for (int i = 0; i < mfgs.length; i++) {
                if (mfgs[i].equals(manufacture)) {
                    return true;
                }
            }
            return false;
        }
    }
}
