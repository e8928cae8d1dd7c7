/*
 * Process-wide logging entry point, created lazily as a singleton. It configures slf4j loggers
 * with a shared level and a shared UpLogPrinterWrapper. initialize wires sensitive-word,
 * formatting and file-writing delegates into that wrapper, then starts a 100 ms timer that refills
 * and periodically resets the rate-limiting state. Loggers are handed out only for names whose
 * module prefix was registered; others get the default logger. After switchToRustLog, file writing
 * moves to a Rust-backed delegate, the timer stops, and several setters become no-ops while
 * exception handling goes through the LogRouter sink.
 */
package com.galdarix.uhome.uplog.core;

import com.galdarix.uhome.uplog.core.callback.WriteListener;
import com.galdarix.uhome.uplog.core.delegate.UpLogWriteFileDelegate;
import com.galdarix.uhome.uplog.core.delegate.UploadFileDelegate;
import com.galdarix.uhome.uplog.core.delegate.impl.ExceptionHandler;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogFormatMessage;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogSensitiveWords;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogWriteLogToFiles;
import com.galdarix.uhome.uplog.core.delegate.impl.UpLogWriteRustDelegate;
import com.galdarix.uhome.uplog.core.utils.WriteUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志入口类。为单例类。
 */
public class UpLoggerManager {
    public static final String DEFAULT_LOGGER_NAME = "UPLogDefaultLogger";
    private static final String VERSION = "3.3.3";

    private static final int PUT_TOKEN_INTERVAL = 100; //生成令牌间隔，100ms
    private static final Logger DEFAULT_LOGGER = LoggerFactory.getLogger(DEFAULT_LOGGER_NAME);

    private UploadFileDelegate mUploadFileDelegate;
    //是否已经调用了初始化
    private final AtomicBoolean initialized = new AtomicBoolean();
    //已创建的logger缓存。
    private final Map<String, Logger> loggerMap = new HashMap<>();

    /**
     * Current level, applied to the default logger in the constructor and to each logger when it
     * is created or when setLoggerLevel runs.
     */
    private final AtomicReference<UpLogLevel> levelRef = new AtomicReference<>();//日志等级

    private final UpLogSettings mUpLogSettings = new UpLogSettings();
    private final UpLogPrinterWrapper printerWrapper = new UpLogPrinterWrapper(mUpLogSettings);
    private final ExceptionHandler mExceptionHandler = new ExceptionHandler(mUpLogSettings);
    private UpLogWriteFileDelegate mWriteFileDelegate;
    /**
     * Kept here so a listener set before onInit or switchToRustLog can be attached to whichever
     * write delegate is created later.
     */
    private WriteListener mWriteFullListener;

    private ScheduledExecutorService executorService;

    //logger name map.
    private Map<String , String> mLoggerNameMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Becomes true once, in switchToRustLog; after that the console, sensitive-word, length, rate,
     * printer and level-propagation setters return early.
     */
    private final AtomicBoolean useRust = new AtomicBoolean(false);

    /**
     * 初始化日志模块.
     */
    public static void initialize(UploadFileDelegate delegate, Map<String,String> loggerMap) {
      getInstance().onInit(delegate, loggerMap);
    }

  @Deprecated
  public static void initialize() {
    System.out.println("无参初始化方法 initialize()被调用 ！！！");
  }

  public static boolean isInitialized() {
        return getInstance().initialized.get();
    }

    /**
     * 返回默认的logger.
     */
    public static Logger getDefaultLogger() {
        return DEFAULT_LOGGER;
    }

    private UpLoggerManager() {
        levelRef.set(UpLogLevel.INFO);
        Logger defaultLogger = getDefaultLogger();

        // 初始化默认的logger
        UpLoggerHelper.setLevelToLoggerApi(defaultLogger, levelRef.get());
        UpLoggerHelper.setPrinterToLoggerApi(defaultLogger, printerWrapper);
    }

    /**
     * Synchronized so concurrent initialize calls run one at a time. A repeated call only logs and
     * returns, so argument validation happens only on the first effective call.
     */
    private synchronized void onInit(UploadFileDelegate delegate, Map<String,String> loggerMap) {
        Logger defaultLogger = getDefaultLogger();
        if (initialized.get()) {
            defaultLogger.info("UpLoggerManager has already been initialized.");
            return;
        }

        // 确认是否是合法的参数。
        if (delegate == null || loggerMap == null) {
            throw new IllegalArgumentException("UpLoggerManager Illegal parameter error. Abort");
        }

        mLoggerNameMap.putAll(loggerMap);

        mUploadFileDelegate = delegate;

        // 初始化log日志
        UpLogLogger.initialize();

        // 初始化各个必须模块
        UpLogSensitiveWords upLogSensitiveWords = new UpLogSensitiveWords();// 初始化敏感词
        printerWrapper.setSensitiveWordsDelegate(upLogSensitiveWords);

        UpLogFormatMessage upLogFormatMessage = new UpLogFormatMessage(); //初始化格式化消息类
        printerWrapper.setFormatterDelegate(upLogFormatMessage);

        mWriteFileDelegate = new UpLogWriteLogToFiles(mUpLogSettings);
        // The listener may have been stored by setWriteListener before initialization; it is
        // attached here because the write delegate did not exist until now.
        if (mWriteFullListener != null) {
            mWriteFileDelegate.setWriteFullListener(mWriteFullListener);
        }
        printerWrapper.setWriteFileDelegate(mWriteFileDelegate);

        //启动定时器。
        executorService = Executors
            .newSingleThreadScheduledExecutor(new UpLogThreadFactory("UpLog#InitTimer"));
        // Starts at once and then runs every 100 ms on a single thread, so UpLogTimerTask's
        // counter is never touched concurrently.
        executorService.scheduleAtFixedRate(new UpLogTimerTask(printerWrapper), 0,
            PUT_TOKEN_INTERVAL, TimeUnit.MILLISECONDS);

        initialized.set(true);

        Logger logger = UpLogLogger.logger();
        logger.info("UpLoggerManager is initialized. version={}", VERSION);
      }

    /**
     * 创建一个logger。<br>
     * 若loggerName不存在，则返回默认的。<br>
     * 外部模块需要处理日志的优先级，必须调用该方法，在同步的方式下，创建logger.
     */
    public Logger createLogger(String loggerName) {
        if (WriteUtil.isEmptyString(loggerName)) {
            throw new IllegalArgumentException("ERROR! Illegal logger name: " + loggerName);
        }


        // The module key drops a trailing version part: "Net[core](1.2)" is cut at "(" to
        // "Net[core]", and "Net[core]x" is cut after the last "]" to "Net[core]"; a name with
        // neither is kept whole.
        String moduleName = disposeLoggerNameWithVersion(loggerName);

        // Unregistered modules get the shared default logger, which is not cached or added to the
        // priority list. Before onInit or appendModuleNames the map is empty, so every name falls
        // here.
        if(!mLoggerNameMap.containsKey(moduleName)){
          System.out.println("返回了默认的日志器，loggerName = " + loggerName);
          return getDefaultLogger();
        }

        // 通过synchronized对map加锁。避免出现并发错误
        synchronized (loggerMap) {
            Logger logger = loggerMap.get(loggerName);
            // Only the first request for a full name builds and configures a logger; later
            // requests, including ones with a different version suffix that map to the same
            // module, get their own cache entries keyed by the full name.
            if (logger == null) {
                logger = LoggerFactory.getLogger(loggerName);
                UpLoggerHelper.setLevelToLoggerApi(logger, levelRef.get());
                UpLoggerHelper.setPrinterToLoggerApi(logger, printerWrapper);
                loggerMap.put(loggerName, logger);

                //以loggerName为插入的日志名称，加入到优先级队列中。
                UpLogPriorityManager.getInstance().addLoggerToLoggerList(loggerName);
            }

            return logger;
        }
    }

    /**
     * Adds names to the registered module map without requiring initialization; a null map is
     * ignored, and existing keys are overwritten.
     */
    public void appendModuleNames(Map<String,String> map){
      if(map == null){
        return;
      }

      mLoggerNameMap.putAll(map);
    }

    /** 删除一个Logger */
    public void deleteLogger(String loggerName) {
        if (WriteUtil.isEmptyString(loggerName)) {
            return;
        }

      String moduleName = disposeLoggerNameWithVersion(loggerName);

      if(!mLoggerNameMap.containsKey(moduleName)){
        return;
      }

      // Removes the whole module key, so afterwards createLogger returns the default logger for
      // every name with this module prefix, while only this exact name is removed from the cache
      // and priority list.
      mLoggerNameMap.remove(moduleName);

        synchronized (loggerMap) { // 本地缓存
            loggerMap.remove(loggerName);

            // 从优先级队列中删除
            UpLogPriorityManager.getInstance().removeLoggerFromLoggerList(loggerName);
        }
    }

    private String disposeLoggerNameWithVersion(String loggerName) {
      if(loggerName.contains("(")){
        loggerName = loggerName.substring(0,loggerName.indexOf("("));
      }else if(loggerName.contains("]")){
        loggerName = loggerName.substring(0,loggerName.lastIndexOf("]") + 1);
      }
      return loggerName;
    }

    /**
     * 返回当前的日志等级。默认为INFO等级
     */
    public UpLogLevel getLoggerLevel() {
        return levelRef.get();
    }

    public void setLoggerLevel(UpLogLevel level) {
        if (level == null) {
            UpLogLogger.logger().warn("Logger levelRef cannot be NULL. Abort.");
            return;
        }
        levelRef.set(level);
        // The level is stored even in Rust mode, so getLoggerLevel reports it, but it is no longer
        // pushed to the slf4j loggers.
        if(useRust.get()){
          return;
        }
        UpLoggerHelper.setLevelToLoggerApi(getDefaultLogger(), levelRef.get());
        synchronized (loggerMap) {
            for (Logger logger : loggerMap.values()) {
                UpLoggerHelper.setLevelToLoggerApi(logger, levelRef.get());
            }
        }
    }

    /**
     * 是否输出日志到控制台
     */
    public void enableConsoleLog(boolean enable) {
      if(useRust.get()){
        return;
      }
      printerWrapper.setEnableConsoleLog(enable);
    }

    /**
     * 是否开启敏感词.
     */
    public void disEnableSensitiveWords(boolean enable) {
      if(useRust.get()){
        return;
      }
      printerWrapper.disEnableSensitiveWords(enable);
    }

    /**
     * 打印每行的最大长度.
     */
    public void setMaximumWordsLength(int maxLength) {
      if(useRust.get()){
        return;
      }
      printerWrapper.setMaximumWordsLength(maxLength);
    }

    /**
     * 设置每秒日志最大的记录条数。
     */
    public void setMaxLogsPerSecond(long maxCount) {
      if(useRust.get()){
        return;
      }
        // Before initialization the call is dropped, not remembered; it has to be repeated after
        // initialize.
        if (!isInitialized()) {
            return;
        }

        // 日志减少方式：1）根据令牌个数，2）根据每个logger的条数
        // 对这两种日志减少方式均做出限定。
        UpLogTokenManager.getInstance().setMaxTokenCount(maxCount);
        UpLogDynamicLimitManager.getInstance().setMaximumLimit(maxCount);
    }

    /**
     * 清除本地日志缓存
     */
    public void cleanLocalLogCache() {
        if (!isInitialized()) {
            return;
        }

        // Safe to call only after initialization because mWriteFileDelegate is created in onInit;
        // the guard above makes the call a no-op before that.
        mWriteFileDelegate.clearLocalCache();
    }

    /**
     * 清除历史日志缓存
     */
    public void cleanHistoryLogCache() {
        if (!isInitialized()) {
            return;
        }

        mWriteFileDelegate.cleanHistoryLogCache();
    }

    /**
     * 返回自定义的日志输出类.
     */
    public UpLogPrinter getLogPrinter() {
        return printerWrapper.getCustomPrinter();
    }

    public void setLogPrinter(UpLogPrinter printer) {
      if(useRust.get()){
        return;
      }
        if (printer == null) {
            UpLogLogger.logger().warn("Logger printerWrapper cannot be NULL. Abort.");
            return;
        }
        // The custom printer goes into the shared wrapper, and the wrapper is then reapplied to
        // the default logger and every cached logger.
        printerWrapper.setCustomPrinter(printer);
        UpLoggerHelper.setPrinterToLoggerApi(getDefaultLogger(), printerWrapper);
        synchronized (loggerMap) {
            for (Logger logger : loggerMap.values()) {
                UpLoggerHelper.setPrinterToLoggerApi(logger, printerWrapper);
            }
        }
    }


    /**
     * 写崩溃异常信息到文件
     */
    public void writeCrashException(String message) {
      // In Rust mode the sink receives the message; if no sink is registered, it falls through to
      // the local exception handler.
      if(useRust.get()) {
        LogSink sink = LogRouter.getSink();
        if (sink != null) {
          sink.writeCrashException(message);
          return;
        }
      }
        mExceptionHandler.writeException(message, "CrashException");
    }

    /**
     * 写异常信息到文件
     */
    public void writeExceptionInfo(String message) {
      if(useRust.get()) {
        LogSink sink = LogRouter.getSink();
        if (sink != null) {
          sink.writeExceptionInfo(message);
          return;
        }
      }

        mExceptionHandler.writeException(message, "ExceptionInfo");
    }

    /**
     * 查询异常日志文件.
     */
    public List<File> checkExceptionFile() {
      // Unlike the write methods, the query methods do not fall back in Rust mode: with no sink
      // they return an empty list.
      if(useRust.get()) {
        LogSink sink = LogRouter.getSink();
        if (sink != null) {
          return sink.listExceptionFiles();
        }
        return Collections.emptyList();
      }
        return mExceptionHandler.checkExceptionFile();
    }

    /**
     * 应用崩溃后，搜索崩溃前对日志。
     */
    public List<File> searchLogWhenCrash(List<String> list) {
      if(useRust.get()) {
        LogSink sink = LogRouter.getSink();
        if (sink != null) {
          return sink.searchLogForException(list);
        }
        return Collections.emptyList();
      }
        return mExceptionHandler.searchLogForException(list);
    }



    public static UpLoggerManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 返回日志配置选项.
     */
    public UpLogSettings getUpLogSettings() {
        return mUpLogSettings;
    }

    public File getTotalZipFile(String date) {
        // Builds a window at hour granularity from six days before now to now. For example, if now
        // formats as "...-14", the start is the same hour six calendar days earlier, and both ends
        // are "yyyy-MM-dd-HH" strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
        String endTime = format.format(new Date());

        Calendar cale = new GregorianCalendar();
        cale.setTime(new Date());
        cale.add(Calendar.DAY_OF_MONTH, -6);
        String startTime = format.format(cale.getTime());

        // Returns null before initialization; otherwise the date argument is passed as the user
        // parameter, and sensitive handling is requested.
        if (mWriteFileDelegate == null) {
            return null;
        }
        return mWriteFileDelegate.getZipFile(date, startTime, endTime, true);
    }

    /**
     * 检查是否有文件需要继续上传
     */
    public void checkNeedToUploadLogFiles() {
        if (!isInitialized()) {
            return;
        }

        List<File> list = mWriteFileDelegate.checkLogZipFiles();

        if (list == null || list.isEmpty()) {
            return;
        }

        UpLogLogger.logger().info("有{}个未上传成功的zip包需要上传.", list.size());

        // The upload delegate is set in onInit, and the initialized guard above ensures it exists
        // here; the second argument is always null from this call.
        mUploadFileDelegate.uploadLogFile(list, null);
    }

    public void setWriteListener(WriteListener listener) {
        mWriteFullListener = listener;
        if (mWriteFileDelegate != null) {
            mWriteFileDelegate.setWriteFullListener(listener);
        }
    }

  public void switchToRustLog() {
    UpLogLogger.logger().debug("switchToRustLog was called");
    // compareAndSet lets only the first caller switch; later calls just log.
    if (useRust.compareAndSet(false, true)) {
      UpLogLogger.logger().debug("setWriteListener execute ");
      // 只执行一次
      if(mWriteFileDelegate != null && mWriteFileDelegate instanceof UpLogWriteLogToFiles){
        UpLogWriteLogToFiles delegate = (UpLogWriteLogToFiles) mWriteFileDelegate;
        // The old file writer is shut down before the wrapper is pointed at the new delegate.
        delegate.shutdown();
      }
      mWriteFileDelegate = new UpLogWriteRustDelegate();
      printerWrapper.setWriteFileDelegate(mWriteFileDelegate);
      if(mWriteFullListener != null){
        mWriteFileDelegate.setWriteFullListener(mWriteFullListener);
      }

      if(executorService != null){
        // Stopping the timer ends the 100 ms token refill and the per-second resets, because in
        // Rust mode the rate-limit setters are no-ops.
        executorService.shutdown();
      }
    }else{
      UpLogLogger.logger().debug("switchToRustLog was called useRust was false");
    }
  }

  public interface OnInitCallback {
    void onInit(UpLoggerManager upLoggerManager);
  }

  private static class Singleton {
        /**
         * Built on first access of the holder class, which the JVM does lazily and thread-safely,
         * so getInstance needs no locking.
         */
        private static final UpLoggerManager INSTANCE = new UpLoggerManager();
    }

  /**
   * 每一秒重置一次允许输出日志数目
   */
  private static class UpLogTimerTask implements Runnable {
    private final UpLogPrinterWrapper wrapper;

    private int mCount = 0;
    public UpLogTimerTask(UpLogPrinterWrapper wrapper) {
      this.wrapper = wrapper;
    }

    @Override
    public void run() {
      // The counter wraps every 10 ticks of 100 ms, so the resets below happen about once per
      // second. For example, ticks 10, 20 and 30 run them, and the counter returns to 0 each time.
      mCount ++;
      if (mCount % 10 == 0) {
        UpLogDynamicLimitManager.getInstance().dynamicAdjustLimit();
        UpLogTokenManager.getInstance().resetTokenBucket(); //重置tokenManager
            wrapper.resetOutputCountPerSecond(); // 重置总体的限定
            wrapper.resetLoggerOutputCount(); // 重置每个logger的限定单位
        UpLogPriorityManager.getInstance().resetLoggerPriority(); //重置优先级
        mCount = 0;
      }

      // Runs on every tick, after any reset, so a freshly reset bucket already gets its first
      // token in the same tick.
      UpLogTokenManager.getInstance().putTokenToBucket(); //每隔100ms 添加token到桶里。
    }
  }
}
