/*
 * Static facade that sets up and configures the logging module, then compresses and uploads its
 * log files. initialize stores the application, the upload delegate and a private
 * SharedPreferences, then reapplies the saved settings to UpLoggerManager. Each setter saves its
 * value and forwards it either to RustLogger or to the manager, depending on useRust. The upload
 * entry points do nothing until the module is initialized and privacy consent is given. They build
 * zip files on a shared single-thread executor and pass them to the delegate, whose callbacks
 * decide what is deleted afterwards.
 */
package com.galdarix.uhome.uplog;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.UpLogLogger;
import com.galdarix.uhome.uplog.core.UpLogThreadFactory;
import com.galdarix.uhome.uplog.core.UpLoggerManager;
import com.galdarix.uhome.uplog.core.callback.UpLoadCallback;
import com.galdarix.uhome.uplog.core.delegate.UploadFileDelegate;
import com.galdarix.uhome.uplog.hook.LogSysTool;
import com.galdarix.uhome.uplog.tofile.zipfile.ZipUtil;
import com.galdarix.uhome.uplus.rust.logger.LogLevel;
import com.galdarix.uhome.uplus.rust.logger.RustLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 这里有所有的 uplog 注入方法
 *
 */
public class UpLoggerInjection {


    // 最新保留的日志
    private static final int KEEP_MAX_ZIP = 20;

    /**
     * Name of the private preferences file; each key below holds one setting so it survives
     * restarts and is reapplied by initialize.
     */
    private static final String PREF_NAME = "prefs-uplus-uplog";
    private static final String PREF_FULL_LOGS = "isFullLogs";
    private static final String PREF_LOG_SWITCH = "isEnableConsole";
    private static final String PREF_LOG_LEVEL = "logLevel";
    private static final String PREF_LOG_MAX_LENGTH = "logMaxLength";
    private static final String PREF_LOG_DIS_SENSITIVE_SWITCH = "disSensitiveWords";
    private static final String PREF_LOG_HOOK_SYS_SWITCH = "isHookSysLog";

    /**
     * A single worker thread, so zip packing, cleanup and delete tasks from all upload paths run
     * one at a time in submission order, off the caller's thread.
     */
    private static final ExecutorService singleThreadExecutor =
            Executors.newSingleThreadExecutor(
                    new UpLogThreadFactory("UpLog#Zip")
            );

    /**
     * Consent gate checked by every upload entry point; it is kept only in memory, so it starts
     * false in each new process until setPrivacyAgree(true) is called.
     */
    private static boolean isPrivacyAgree = false;
    /**
     * Assigned together with sPrefs during initialize, so the mApplication != null checks below
     * also guarantee sPrefs is non-null before it is read or written.
     */
    private static Application mApplication = null;
    private static UploadFileDelegate mUploadDelegate = null;
    private static SharedPreferences sPrefs;

    /**
     * Set only by switchToRustLog and never reset; when true, most setters route to RustLogger
     * instead of the manager, and full-file compression uses the Rust compressor.
     */
    private static boolean useRust = false;

    private UpLoggerInjection() {
    }

    /**
     * Only prints a line: it initializes nothing and never calls the callback.
     */
    @Deprecated
    public static void initialize(final boolean isBeta, UpLoggerManager.OnInitCallback callBack) {
        System.out.println("UpLoggerInjection initialize(boolean, callback)初始化方法被调用");
    }

    /**
     * 配置上传代理并初始化日志模块；已初始化时仅追加模块名。
     */
    public static void initialize(
            Application application, UploadFileDelegate callBack, Map<String, String> modules) {
        // All three are validated before any static state changes, so a rejected call leaves the
        // facade untouched.
        if (application == null || callBack == null || modules == null) {
            throw new IllegalArgumentException("Illegal parameter error. Abort.");
        }

        // On repeat calls only the modules are merged; the new application and delegate passed in
        // are ignored.
        if (isInitialized()) {
            provideManager().appendModuleNames(modules);
            return;
        }

        // Fields are set before the manager is initialized, and the getters used below read
        // preferences only once isInitialized() is true, so they must run after
        // UpLoggerManager.initialize or they would return defaults.
        mApplication = application;
        mUploadDelegate = callBack;
        sPrefs = mApplication.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        UpLoggerManager.initialize(callBack, modules);

        // An AndroidPrinter is installed only when no printer was already set, so a printer
        // configured earlier is kept.
        if (provideManager().getLogPrinter() == null) {
            AndroidPrinter mPrinter = new AndroidPrinter();
            provideManager().setLogPrinter(mPrinter);
        }

        // update settings.
        provideManager().setLoggerLevel(getLoggerLevel());
        // Together with the level line above, these restore saved values; on a first run they are
        // the defaults: console off, filtering on, maximum length 4000.
        provideManager().enableConsoleLog(isEnableConsole());
        provideManager().disEnableSensitiveWords(isDisEnableSensitiveWords());
        provideManager().setMaximumWordsLength(getMaximumWordsLength());
        // 默认开启内存优化.
        provideManager().getUpLogSettings().enableOptimize(!getFullLogsStatus());
        
        // The system log hook is restored from preferences and defaults to off.
        LogSysTool.enableHook(isEnableHookSysLog());
    }

    /**
     * With the default ERROR level, agreeing does not register the full-file listener; the level
     * must already be DEBUG when consent is given for processWhenFullMaxSize to run.
     */
    public static void setPrivacyAgree(boolean agree) {
        isPrivacyAgree = agree;
        //同意以后， 执行压缩和上传操作
        if (useRust) {
            RustLogger.INSTANCE.setPrivacyAgreed(isPrivacyAgree);
        }
        if (isPrivacyAgree && getLoggerLevel() == UpLogLevel.DEBUG) {
            UpLogLogger.logger().info("upload log, processWhenFullMaxSize");
            processWhenFullMaxSize();
        }
    }

    public static boolean getPrivacyAgree() {
        return isPrivacyAgree;
    }

    /**
     * 判定，是否已经初始化过.
     *
     * @return true 已初始化； false 未初始化
     */
    public static boolean isInitialized() {
        // Initialization state lives only in the manager; this facade keeps no flag of its own.
        return UpLoggerManager.isInitialized();
    }

    /**
     * 控制台输出
     */
    public static void enableConsoleLog(boolean enable) {
        // Before initialization the call is dropped entirely, neither saved nor applied.
        if (!isInitialized() || mApplication == null) {
            return;
        }
        
        // apply() writes to disk asynchronously, but the in-memory value is visible at once to
        // isEnableConsole.
        sPrefs.edit().putBoolean(PREF_LOG_SWITCH, enable).apply();
        // Only one backend receives the switch: RustLogger when useRust is set, otherwise the
        // manager.
        if (useRust){
            RustLogger.INSTANCE.enableConsoleLog(enable);
        }else{
            provideManager().enableConsoleLog(enable);
        }
        
    }

    /**
     * 获取内容输出的现在状况.
     *
     * @return 输出开关的状态
     */
    public static boolean isEnableConsole() {
        // Returns false before initialization and when nothing has been saved.
        return isInitialized() && mApplication != null
                && sPrefs.getBoolean(PREF_LOG_SWITCH, false);
    }

    /**
     * 关闭敏感信息过滤
     */
    public static void disSensitiveWords(boolean status) {
        if (!isInitialized() || mApplication == null) {
            return;
        }
        
        // When true, sensitive-word filtering is turned off; the saved value is reapplied to the
        // manager on the next initialize.
        sPrefs.edit().putBoolean(PREF_LOG_DIS_SENSITIVE_SWITCH, status).apply();
        if (useRust) {
            RustLogger.INSTANCE.disableSensitiveWords(status);
        } else {
            provideManager().disEnableSensitiveWords(status);
        }
    }

    /**
     * 获取敏感信息过滤开关状态
     *
     * @return 输出开关的状态
     */
    public static boolean isDisEnableSensitiveWords() {
        return isInitialized() && mApplication != null
                && sPrefs.getBoolean(PREF_LOG_DIS_SENSITIVE_SWITCH, false);
    }

    /**
     * 设置日志最大输出长度，不超过4000个字符
     */
    public static void setMaximumWordsLength(int length) {
        if (!isInitialized() || mApplication == null) {
            return;
        }
        // Non-positive lengths are ignored and the previous value stays; larger ones are capped,
        // so 5000 is saved and applied as 4000.
        if (length <= 0) {
            return;
        }
        if (length > 4000) {
            length = 4000;
        }
        sPrefs.edit().putInt(PREF_LOG_MAX_LENGTH, length).apply();
        if (useRust){
            RustLogger.INSTANCE.setMaxLogLength(length);
        }else{
            provideManager().setMaximumWordsLength(length);
        }
    }

    /**
     * 获取最大输出长度
     *
     * @return 输出长度
     */
    public static int getMaximumWordsLength() {
        // Falls back to 4000 both before initialization and when no length has been saved.
        return isInitialized() && mApplication != null
                ? sPrefs.getInt(PREF_LOG_MAX_LENGTH, 4000) : 4000;
    }

    /**
     * 设置是否 hook 系统Log
     */
    public static void enableHookSysLog(boolean isHook) {
        if (!isInitialized() || mApplication == null) {
            return;
        }
        // The hook is toggled directly through LogSysTool whatever the value of useRust.
        sPrefs.edit().putBoolean(PREF_LOG_HOOK_SYS_SWITCH, isHook).apply();
        LogSysTool.enableHook(isHook);
    }

    /**
     * 获取 hook 系统Log的状态
     *
     * @return 输出开关的状态
     */
    public static boolean isEnableHookSysLog() {
        return isInitialized() && mApplication != null
                && sPrefs.getBoolean(PREF_LOG_HOOK_SYS_SWITCH, false);
    }

    /**
     * Full logs is the inverse of the manager's optimize flag: enableFullLogs(true) calls
     * enableOptimize(false).
     */
    public static void enableFullLogs(boolean value) {
        if (!isInitialized() || mApplication == null) {
            return;
        }

        sPrefs.edit().putBoolean(PREF_FULL_LOGS, value).apply();
        if (useRust){
            RustLogger.INSTANCE.enableFullLogs(value);
        }else{
            provideManager().getUpLogSettings().enableOptimize(!value);
        }
    }

    /**
     * Defaults to false, which is why initialize leaves optimization switched on.
     */
    public static boolean getFullLogsStatus() {
        return isInitialized() && mApplication != null
                && sPrefs.getBoolean(PREF_FULL_LOGS, false);
    }

    /**
     * 设置日志等级
     */
    public static void setLoggerLevel(UpLogLevel level) {
        if (!isInitialized() || mApplication == null) {
            return;
        }
        // The level is saved as its int value, so level must be non-null; getLoggerLevel converts
        // it back with valueToLevel.
        sPrefs.edit().putInt(PREF_LOG_LEVEL, level.intValue()).apply();
        // Unlike the other setters, the manager's level is updated even in Rust mode; RustLogger
        // additionally receives the level mapped through LogLevelMapper.
        if (useRust){
            final LogLevel l = LogLevelMapper.toRust(level);
            RustLogger.INSTANCE.setLogLevel(l);
        }
        provideManager().setLoggerLevel(level);
    }

    /**
     * 获取日志等级
     */
    public static UpLogLevel getLoggerLevel() {
        // Falls back to ERROR before initialization and when no level has been saved.
        return isInitialized() && mApplication != null
                ? UpLogLevel.valueToLevel(sPrefs.getInt(PREF_LOG_LEVEL, UpLogLevel.ERROR.intValue())) : UpLogLevel.ERROR;
    }

    public static UpLoggerManager provideManager() {
        return UpLoggerManager.getInstance();
    }

    /**
     * 切换到 rust 日志套件
     */
    public static void switchToRustLog() {
        // Ignored before initialization; once applied, the switch is one-way for the rest of the
        // process.
        if (!isInitialized() || mApplication == null) {
            return;
        }
        useRust = true;
        provideManager().switchToRustLog();
    }

    /**
     * 压缩并上传全部日志
     */
    public static void uploadLogFile(final UpLoadCallback callBack) {
        // All three conditions must hold; otherwise only a warning is logged and the callback is
        // never called.
        if (!isInitialized() || mUploadDelegate == null || !isPrivacyAgree) {
            UpLogLogger.logger().warn(
                    "uploadLogFile for H5 error，日志初始化为{},上传代理为{},同意隐私协议:{}",
                    isInitialized(),
                    mUploadDelegate,
                    isPrivacyAgree
            );
            return; // 这里必须要判定
        }
        // The zip is named after the current time in milliseconds, so calls made in different
        // milliseconds get different names.
        final String fileName = String.valueOf(System.currentTimeMillis());
        UpLogLogger.logger().info("uploadLogFile：name = {}.zip", fileName);

        // The handler is bound to the main looper whatever thread calls this, so the missing-zip
        // failure reaches the callback on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        singleThreadExecutor.execute(() -> {
            // On success the callback goes straight to the delegate, so the delegate decides which
            // thread its success and progress calls run on.
            File file = provideManager().getTotalZipFile(fileName);
            if (file != null) {
                List<File> fileList = new ArrayList<>(1);
                fileList.add(file);
                mUploadDelegate.uploadLogFile(fileList, callBack);
            } else {
                handler.post(() -> {
                    if (callBack != null) {
                        callBack.onFailed(new Throwable("没有获取到日志压缩包."));
                    }
                });
            }
        });
    }

    /**
     * 压缩并上传全部日志，并显示上传进度
     */
    public static void uploadLogFile(Context context) {
        if (!isInitialized() || mUploadDelegate == null || !isPrivacyAgree) {
            UpLogLogger.logger().warn(
                    "uploadLogFile error，日志初始化为{},上传代理为{},同意隐私协议:{}",
                    isInitialized(),
                    mUploadDelegate,
                    isPrivacyAgree
            );
            return; // 这里必须要判定
        }

        // The dialog is built and shown at once, so this must be called on the main thread with a
        // context that can show a dialog, such as an Activity.
        final ProgressDialog mProgress = new ProgressDialog(context);
        mProgress.setTitle("日志上传");
        mProgress.setMessage("日志上传中...");
        mProgress.setCancelable(false);
        mProgress.show();

        final String fileName = String.valueOf(System.currentTimeMillis());
        final Handler uiHandler = new Handler(context.getMainLooper());

        // Each call starts its own HandlerThread instead of using the shared executor; it is quit
        // either in onComplete or on the missing-zip path.
        HandlerThread uploadLogThread = new HandlerThread("UpLog-upload-on-test");
        uploadLogThread.start();

        final Handler asyncHandler = new Handler(uploadLogThread.getLooper());
        asyncHandler.post(() -> {
            File file = provideManager().getTotalZipFile(fileName);
            if (file != null) {
                List<File> fileList = new ArrayList<>(1);
                fileList.add(file);
                // Only progress updates are posted through uiHandler; onSuccess, onFailed and
                // onComplete touch the dialog and toasts on whatever thread the delegate uses to
                // call them.
                mUploadDelegate.uploadLogFile(fileList, new UpLoadCallback() {
                    @Override
                    public void onSuccess() {
                        mProgress.dismiss();
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        mProgress.dismiss();
                        Toast.makeText(
                                context, "上传失败, 错误信息: " + e.getMessage(), Toast.LENGTH_LONG
                        ).show();
                    }

                    @Override
                    public void progress(int percent) {
                        uiHandler.post(() -> mProgress.setMessage("上传进度：" + percent + "%"));
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(context, "上传完成", Toast.LENGTH_SHORT).show();
                        // On the upload path, the worker thread is stopped only after the delegate
                        // reports completion.
                        if (uploadLogThread.isAlive()) {
                            uploadLogThread.quitSafely();
                        }
                    }
                });
            } else {
                uiHandler.post(() -> {
                    mProgress.dismiss();
                    Toast.makeText(
                            context, "上传失败, 没有获取到zip文件.", Toast.LENGTH_LONG
                    ).show();

                    if (uploadLogThread.isAlive()) {
                        uploadLogThread.quitSafely();
                    }
                });
            }
        });
    }

    /**
     * 日志文件写满时压缩并上传
     */
    public static void processWhenFullMaxSize() {
        // Does no compression itself: it registers a listener that the manager calls with a log
        // file, and each file is then handled on the executor.
        if (!isInitialized() || mUploadDelegate == null || !isPrivacyAgree) {
            UpLogLogger.logger().warn(
                    "processWhenFullMaxSize error，日志初始化为{},上传代理为{},同意隐私协议:{}",
                    isInitialized(),
                    mUploadDelegate,
                    isPrivacyAgree
            );
            return; // 这里必须要判定
        }

        provideManager().setWriteListener(file -> {
            singleThreadExecutor.execute(() -> {
                File zipFile = null;
                if (useRust) {
                    // In Rust mode the zip path comes from the compressor's result data; a null or
                    // empty result leaves zipFile null, so nothing is uploaded.
                    final String data = RustLogger.INSTANCE.compressFiles(Collections.singletonList(file), true, null).getData();
                    if (data != null && !data.isEmpty()) {
                        zipFile = new File(data);
                    }

                } else {
                    final String absolutePath = file.getAbsolutePath();
                    // The last extension is replaced with .zip beside the source file; for
                    // example, /logs/a.log becomes /logs/a.zip.
                    final String zipPath = absolutePath.substring(0, absolutePath.lastIndexOf(".")) + ".zip";
                    try {
                        File zip = new File(zipPath);
                        ZipUtil.packSingleFile(file, zip);
                        zipFile = zip;
                    } catch (Exception e) {
                        // If packing fails, only an error is logged; zipFile stays null and the
                        // source file is kept.
                        UpLogLogger.logger().error("pack file error:{}", e.toString());
                    }
                }

                if (zipFile != null) {
                    // The source file is deleted here only in Java mode, and only after packing
                    // has succeeded.
                    if (!useRust) {
                        final boolean delete = file.delete();
                        if (delete) {
                            UpLogLogger.logger().info("processWhenFullMaxSize,delete origin file success.");
                        }
                    }

                    List<File> fileList = new ArrayList<>();
                    fileList.add(zipFile);
                    mUploadDelegate.uploadLogFile(fileList, new UpLoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void progress(int progress) {
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Upload success needs no action, but after a failed upload, old zips
                            // are pruned on the executor so failed uploads do not pile up without
                            // limit.
                            singleThreadExecutor.execute(this::checkAndDeleteZipFile);
                        }

                        @Override
                        public void onComplete() {
                        }

                        // Keeps only the KEEP_MAX_ZIP most recently modified zips in the save
                        // directory; for example, 23 matching files are sorted oldest first and
                        // subList(0, 3) deletes the three oldest.
                        private void checkAndDeleteZipFile() {
                            String dir = provideManager().getUpLogSettings().getSaveLogPath();
                            File zipDir = new File(dir);
                            if (!zipDir.exists() || !zipDir.isDirectory()) {
                                return;
                            }

                            // The match is on a name ending in "zip" with no dot, so any file
                            // whose name ends in those letters is counted.
                            File[] files = zipDir.listFiles(file -> file.getName().endsWith("zip"));
                            int size = files != null ? files.length : 0;
                            if (size <= KEEP_MAX_ZIP) {
                                return;
                            }

                            // Arrays.asList is backed by the array, so the sort reorders it in
                            // place and the subList view covers the oldest entries.
                            List<File> zipFiles = Arrays.asList(files);
                            Collections.sort(zipFiles, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
                            List<File> deleteFiles = zipFiles.subList(0, zipFiles.size() - KEEP_MAX_ZIP);
                            deleteFiles.forEach(it -> {
                                boolean delete = it.delete();
                                UpLogLogger.logger().info("processWhenFullMaxSize,[Upload Failure] -> {} delete {} .", it.getName(), delete ? "success" : "failure");
                            });
                        }
                    });
                }
            });
        });
    }

    /**
     * 上传异常日志.
     */
    public static void checkExceptionForUpload() {
        // Same gate as the other uploads; if it fails, a warning is logged and nothing is
        // searched.
        if (!isInitialized() || mUploadDelegate == null || !isPrivacyAgree) {
            UpLogLogger.logger().warn(
                    "checkExceptionForUpload error，日志初始化为{},上传代理为{},同意隐私协议:{}",
                    isInitialized(),
                    mUploadDelegate,
                    isPrivacyAgree
            );
            return; // 这里必须要判定
        }

        // 查找异常信息.
        final List<File> exceptionFiles = provideManager().checkExceptionFile();
        // With no exception files found, nothing is packed or queued.
        if (exceptionFiles == null || exceptionFiles.isEmpty()) {
            return;
        }
        UpLogLogger.logger().info("有{}个需要上传的exception文件", exceptionFiles.size());
        singleThreadExecutor.execute(() -> {
            File zipFile;
            String absolutePath = exceptionFiles.get(0).getAbsolutePath();
            // All exception files go into one zip named after the first file in the list, with its
            // extension replaced by .zip.
            String zipPath = absolutePath.substring(0, absolutePath.lastIndexOf(".")) + ".zip";
            try {
                zipFile = new File(zipPath);
                ZipUtil.pack(exceptionFiles, zipFile);
            } catch (Exception e) {
                zipFile = null;
                UpLogLogger.logger().info("checkExceptionForUpload, zip error.", e);
            }
            // Upload is attempted only if packing did not throw and the zip exists on disk.
            if (zipFile != null && zipFile.exists()) {
                List<File> zipList = new ArrayList<>(1);
                zipList.add(zipFile);
                final File finalZipFile = zipFile;
                mUploadDelegate.uploadLogFile(zipList, new UpLoadCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful upload the original exception files are deleted but
                        // the zip is kept.
                        singleThreadExecutor.execute(() -> {
                            for (File file : exceptionFiles) {
                                if (file.delete()) {
                                    UpLogLogger.logger().info("upload exception zip success, delete original file.");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // After a failed upload only the zip is deleted, so the originals remain
                        // and can be packed again on a later check.
                        singleThreadExecutor.execute(() -> {
                            // 删除zip.
                            if (finalZipFile.delete()) {
                                UpLogLogger.logger().info("upload exception zip failed, delete zip.");
                            }
                        });
                    }

                    @Override
                    public void progress(int progress) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }

    /**
     * 上传闪退时期的上下文日志
     */
    public static void uploadRelatedLogWhenCrash(List<String> times, UpLoadCallback callBack) {
        // This check does not include the upload delegate; if times is null or empty, the call is
        // refused.
        if (!isInitialized() || times == null || times.isEmpty() || !isPrivacyAgree) {
            UpLogLogger.logger().warn(
                    "uploadRelatedLogWhenCrash error，日志初始化为{},闪退时间为{},隐私协议状态为{}",
                    isInitialized(),
                    times,
                    isPrivacyAgree
            );
            return;
        }
        // Log files are picked by the given crash times; with no matches, the method returns
        // before any zipping.
        List<File> fileList = provideManager().searchLogWhenCrash(times);
        if (fileList.isEmpty()) {
            return;
        }

        UpLogLogger.logger().info("uploadRelatedLogWhenCrash，需要压缩{}个文件", fileList.size());
        singleThreadExecutor.execute(() -> {
            File zipFile;
            String absolutePath = fileList.get(0).getAbsolutePath();
            String zipPath = absolutePath.substring(0, absolutePath.lastIndexOf(".")) + ".zip";
            try {
                zipFile = new File(zipPath);
                // If packing throws, the error is logged and the callback is never called, so the
                // caller gets no failure notice.
                ZipUtil.pack(fileList, zipFile);
            } catch (Exception e) {
                zipFile = null;
                UpLogLogger.logger().error("uploadRelatedLogWhenCrash, zip error.", e);
            }

            if (zipFile != null && zipFile.exists()) {
                // Size is logged as whole kilobytes by integer division; for example, 1536 bytes
                // is logged as 1.
                UpLogLogger.logger().info("uploadRelatedLogWhenCrash，zip文件大小:{}KB.", zipFile.length() / 1024);
                List<File> zipList = new ArrayList<>(1);
                zipList.add(zipFile);
                mUploadDelegate.uploadLogFile(zipList, callBack);
            }
        });
    }

}
