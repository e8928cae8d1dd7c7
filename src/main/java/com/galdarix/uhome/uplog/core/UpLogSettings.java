/*
 * Mutable configuration bag shared by the logging core. UpLoggerManager owns one instance and
 * passes it to the printer wrapper, the exception handler and the file writer, so later setter
 * calls are seen by all of them. The size setters clamp their input to fixed ranges. Setting the
 * save path also appends a fixed folder name, and changing the user id is forwarded to the
 * LogRouter sink when routing is enabled.
 */
package com.galdarix.uhome.uplog.core;

import com.galdarix.uhome.uplog.core.define.UpLogEnvDef;
import com.galdarix.uhome.uplog.core.define.UpLogPlatDef;

import java.util.UUID;

/**
 * 日志参数设置
 *
 */
public class UpLogSettings {

  /**
   * 日志保存的根路径。日志文件的保存路径为：path + "/" + versionName.
   */
  private String path;
  private boolean isOpenDebug;
  /**
   * 单个日志文件的最大大小，默认为20M，单位为字节。范围: 5 - 50M
   */
  private long maxFileSize = 1024 * 1024 * 20;
  /**
   * 总的日志文件的大小. 范围 100- 600 M
   */
  private long totalLogSize = 1024L * 1024L * 600;
  /**
   * 日志文件后缀名.
   */
  private String logSuffix = "log";
  /**
   * 日志保存的版本路径.
   */
  private String versionName;
  /**
   * 当前登陆用户的id.
   */
  private String userId = "0";
  private String sessionId;
  private UpLogEnvDef env;
  private UpLogPlatDef plat;
  private boolean optimizeStreamToggle;

  //是否打开日志记录开关, 默认为false。
  private boolean enableWrite;
  //是否优化日志, 默认为false。
  private boolean enableOptimize;

    /**
     * Repeats the field defaults and adds a fresh random UUID as the session id, so each settings
     * instance starts with its own session.
     */
    public UpLogSettings() {
      this.maxFileSize = 1024 * 1024 * 20;
      this.totalLogSize = 1024L * 1024L * 600;
      this.logSuffix = "log";
      this.userId = "0";
      this.sessionId = UUID.randomUUID().toString();
      this.env = UpLogEnvDef.SC;
      this.plat = UpLogPlatDef.ZHIJIA;
      this.optimizeStreamToggle = false;
    }

    public String getSaveRootPath() {
    return path;
  }

  /**
   * 返回日志文件的路径。为path + "/" + versionName
   */
  public String getSaveLogPath() {
    // Both parts are concatenated as they stand, so setVersionName should be called before this
    // value is used to build file paths.
    return path + "/" + versionName;
  }

  public void enableWriteLog(boolean enable) {
    enableWrite = enable;
  }

  public boolean isEnableWrite() {
    return enableWrite;
  }

  public void enableOptimize(boolean enable) {
    enableOptimize = enable;
  }

  public boolean isEnableOptimize() {
    return enableOptimize;
  }

  public boolean isOptimizeStreamToggle() {
    return optimizeStreamToggle;
  }

  public void setOptimizeStreamToggle(boolean optimizeStreamToggle) {
    this.optimizeStreamToggle = optimizeStreamToggle;
  }

  /**
   * A null path turns writing off and keeps the previous path. Otherwise a slash is added only
   * when missing, so "/data" and "/data/" both become "/data/uhomelog".
   */
  public void setSaveLogPath(String path) {
    if (path == null) {
      enableWrite = false;
      return;
    }
    this.path = path;
    if (!path.endsWith("/")) {
      this.path += "/";
    }
    this.path += "uhomelog";
  }

  public boolean isOpenDebug() {
    return isOpenDebug;
  }

  public void setIsOpenDebug(boolean isOpenDebug) {
    this.isOpenDebug = isOpenDebug;
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  /**
   * 设置保存日志文件的最大值。范围[5-50M]
   */
  public void setMaxFileSize(long maxFileSize) {
    final long maxSize = 1024 * 1024 * 50; //最多50M
    final long minSize = 1024 * 1024 * 5;  //最低5M
    // Clamps to the closed range [5 MiB, 50 MiB]; e.g. 2 MiB becomes 5 MiB, 80 MiB becomes 50 MiB,
    // and 10 MiB is kept.
    this.maxFileSize = Math.min(maxSize, Math.max(minSize, maxFileSize));
  }

  public long getTotalLogSize() {
    return totalLogSize;
  }

  /**
   * 设置日志保存的所有文件的总值。范围[100-600M]
   */
  public void setTotalLogSize(long totalLogSize) {
    final long maxSize = 1024L * 1024L * 600;// 600M
    final long minSize = 1024L * 1024L * 100;// 100M
    // Same clamping to [100 MiB, 600 MiB]; e.g. 20 MiB is raised to 100 MiB, and any larger
    // request is cut to 600 MiB.
    this.totalLogSize = Math.min(maxSize, Math.max(minSize, totalLogSize));
  }

  public String getLogSuffix() {
    return logSuffix;
  }

  public void setLogSuffix(String suffix) {
    logSuffix = suffix;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getUserId() {
    // Null is reported as "0", matching the default, so callers never get a null user id.
    return userId == null ? "0" : userId;
  }

  public void setUserId(String userId) {
    // The local field is updated first and unconditionally; forwarding to the sink is best-effort,
    // and any Throwable from it is swallowed so a failing sink cannot break this setter.
    this.userId = userId;
    try {
      if (LogRouter.isEnabled() && LogRouter.getSink() != null) {
        LogRouter.getSink().updateUserId(userId);
      }
    } catch (Throwable ignored) {}
  }

  public void setLogEnv(UpLogEnvDef env) {
    this.env = env;
  }

  public UpLogEnvDef getLogEnv() {
    return env;
  }

  public void setLogPlatform(UpLogPlatDef plat) {
    this.plat = plat;
  }

  public UpLogPlatDef getLogPlatform() {
    return plat;
  }

  public String getSessionId() {
    // Like getUserId, a null session id set through setSessionId is reported as "0".
    return sessionId == null ? "0" : sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
}
