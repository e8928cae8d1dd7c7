/*
 * Runs trace tasks on one background executor and changes that executor's interval as device load
 * changes. The static setup caps the queue, turns off its logging and sets a 500 interval for the
 * launch phase. After 5 seconds, adjustTraceInterval switches to a busy or an idle value, and
 * lazyTrace re-checks load every 128 calls. takeLazyTraceBreak sets a 3000 interval for 3 seconds,
 * and the shared inTakeABreak flag stops adjustTraceInterval from overriding it in that time.
 */
package com.galdarix.uhome.trace.util;

import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceUtils {
  //繁忙时间间隔append
  private final static int LAZY_TRACE_INTERVAL_BUSY = AndroidDeviceUtil.isLowPlatform() ? 200 : 50;
  //空闲时间间隔append
  private final static int LAZY_TRACE_INTERVAL_NOT_BUSY = !AndroidDeviceUtil.isLowPlatform() ? 5 : 50;
  //log任务队列容量
  private final static int LAZY_TRACE_TASK_CAPACITY = 10000 * 50;

  //API调用次数统计基数
  private static short callTraceCount = 0;

  //API调用打点任务执行类
  private static SerialExecutor lazyTraceExecutor =
      SerialExecutor.getNewInstance("TraceUtils");

  //返回当前是否处于休息中
  private static AtomicBoolean inTakeABreak = new AtomicBoolean(false);


  private static final int LAUNCH_BUSY_PHASE_DURATION_SECONDS = 5;
  private static final int LAUNCH_BUSY_PHASE_DURATION_INTERVAL = 500;

  static {
    // 10000 * 50 allows up to 500000 queued tasks.
    lazyTraceExecutor.setTaskDequeCapacity(LAZY_TRACE_TASK_CAPACITY);
    lazyTraceExecutor.setNeedLog(false);
    lazyTraceExecutor.setInterval(LAUNCH_BUSY_PHASE_DURATION_INTERVAL);

    //启动5秒钟后降低TraceCheck的处理优先级，适当增大执行间隔以便腾出执行时间
    uSDKAsyncTask.execute(() -> adjustTraceInterval(), LAUNCH_BUSY_PHASE_DURATION_SECONDS, TimeUnit.SECONDS);
  }


  //生成traceId：uuid
  public static String newTraceId() {
    UUID uuid = UUID.randomUUID();
    // A random UUID string is 36 characters with four hyphens, so the returned id is 32 hex
    // characters.
    return uuid.toString().replaceAll("-", "");
  }

  //低性能平台下按递增计数返回 0、4、8、12 秒的延迟
  private static final long DELAY_MASK = 0b1100;
  private static long random = 0;

  @Deprecated
  public static long getRandomDelaySeconds() {
    if (!SDKRuntime.getInstance().isLowPlatform()) {
      return 0;
    }

    // The mask keeps bits 2 and 3 of the counter: values 0 to 3 give 0, 5 gives 4, 14 gives 12,
    // and 16 wraps back to 0.
    return DELAY_MASK & (random++);
  }


  //在新的线程lazyTrace
  public static void lazyTrace(Runnable runnable) {
    if (runnable == null) {
      return;
    }

    //分时段标记繁忙时段
    if ((++callTraceCount & 127) == 0) {
      // Reached on every 128th call, when the counter hits 128 and 128 & 127 is 0. Resetting it
      // keeps the short counter small, and load is re-read once per 128 traces.
      callTraceCount = 0;

      adjustTraceInterval();
    }

    lazyTraceExecutor.dispatchToThread(runnable);
  }

  @Deprecated
  public static void lazyTrace(Runnable runnable, long delay, TimeUnit timeUnit) {
    //忽略延迟参数
    lazyTrace(runnable);
  }


  /**
   * 暂停日志提交任务3秒钟，中间允许添加新的日志。
   */
  public static void takeLazyTraceBreak() {
    // The interval change runs as a task on the trace executor itself, not on the caller's thread.
    lazyTraceExecutor.dispatchToThread(() -> {
      //降低日志快速提交的效率，便于添加后续日志
      lazyTraceExecutor.setInterval(30 * 100);
      inTakeABreak.set(true);

      uSDKAsyncTask.execute(() -> {
        inTakeABreak.set(false);
        //启动调节器
        adjustTraceInterval();
      }, 3, TimeUnit.SECONDS);
    });
  }

  private static void adjustTraceInterval() {
    // While a break is active, this keeps the 3000 interval in place; the break's timer clears the
    // flag and calls back here.
    if (inTakeABreak.get()) {
      //正在taking abreak，留白，避免出现脏数据
      return;
    }

    // Low platforms get 200 when busy and 50 when idle; other devices get 50 and 5.
    int interval = uSDKAsyncTask.isBusy() ? LAZY_TRACE_INTERVAL_BUSY : LAZY_TRACE_INTERVAL_NOT_BUSY;
    lazyTraceExecutor.setInterval(interval);
  }

}
