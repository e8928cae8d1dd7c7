/*
 * Runs background work on a shared thread pool and hands results back to the main thread. Each
 * instance runs doInBackground once, either at once or after a delay through a two-thread
 * scheduler. Its result and progress go to the main looper through one lazily created handler,
 * which then calls onPostExecute or onCancelled. Static helpers send plain Runnables and Callables
 * to the same pool and log their run time when debug logging is on. Delayed and fixed-delay
 * helpers only use the scheduler threads to hand work to the pool, and fixed-delay timers are kept
 * in a shared map by Runnable so stopScheduled can cancel them.
 */
package com.galdarix.library.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务对外接口
 */
public abstract class uSDKAsyncTask<Params, Progress, Result> {
  /**
   * Two scheduler threads are enough because each scheduled job only hands its work on to
   * sIotThreadPool and returns.
   */
  private static final int CORE_POOL_SIZE_SCHEDULED = 2;
  /**
   * Fixed-delay timers registered through scheduleWithFixedDelay, keyed by their Runnable, so
   * stopScheduled can find and cancel them later.
   */
  private static final ConcurrentHashMap<Runnable, ScheduledFuture> SCHEDULED_TASKS =
      new ConcurrentHashMap<Runnable, ScheduledFuture>();
  private static final IotThreadPoolExecutor THREAD_POOL_EXECUTOR =
      new IotThreadPoolExecutor();
  private static final ScheduledThreadPoolExecutor SCHEDULED_THREAD_POOL_EXECUTOR =
      new ScheduledThreadPoolExecutor(CORE_POOL_SIZE_SCHEDULED,
          new SdkThreadFactory.Builder().namingPattern("uSDKSchedule-%d").build());
  private static final int MESSAGE_POST_PROGRESS = 2;
  private static final int MESSAGE_POST_RESULT = 1;
  /**
   * Pool used by every instance and static execute path; isBusy and the listener methods treat
   * null as no pool.
   */
  private static IotThreadPoolExecutor sIotThreadPool = THREAD_POOL_EXECUTOR;
  private static InternalHandler sHandler;
  private final WorkerRunnable<Params, Result> mWorker;
  private final FutureTask<Result> mFuture;
  /**
   * Set to RUNNING in executeOnExecutor on the caller's thread and to FINISHED in finish on the
   * main thread.
   */
  private Status mStatus = Status.PENDING;
  /**
   * Set by cancel before the future is cancelled, so finish chooses onCancelled and
   * publishProgress drops updates from then on.
   */
  private final AtomicBoolean mCancelled = new AtomicBoolean();
  /**
   * Becomes true as soon as the worker starts, so done() knows the worker has already posted, or
   * will post, its own result.
   */
  private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

  public uSDKAsyncTask(int threadPriority) {
    mWorker = new WorkerRunnable<Params, Result>() {
      @Override
      public Result call() throws Exception {
        // Must come before doInBackground: once the worker has started, a later cancel makes
        // done() post nothing, and the worker's own postResult gives the single delivery.
        mTaskInvoked.set(true);
        android.os.Process.setThreadPriority(threadPriority);
        // Posts the result to the main thread and also returns it, so get() on the future sees the
        // same value.
        return postResult(doInBackground(mParams));
      }
    };

    // done() runs on every way the future ends: normal return, exception or cancel.
    mFuture = new FutureTask<Result>(mWorker) {
      @Override
      public void done() {
        try {
          // get() does not block here because the future is already complete; if the worker ran,
          // this post is skipped.
          postResultIfNotInvoked(get());
        } catch (InterruptedException e) {
          uSDKLogger.w("get excp %s !", e);
          Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
          // A failure in doInBackground is thrown again on the completing thread, and no result is
          // posted, so finish never runs and the status stays RUNNING.
          throw new RuntimeException(
              "An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
          // Reached when the task was cancelled; if it was cancelled before it started, a null
          // result is posted and finish calls onCancelled(null).
          postResultIfNotInvoked(null);
        }
      }
    };
    logTraceAndPool();
  }


  /**
   * The class lock makes every instance share one handler, created on first use and bound to the
   * main looper.
   */
  private static Handler getHandler() {
    synchronized (uSDKAsyncTask.class) {
      if (sHandler == null) {
        sHandler = new InternalHandler();
      }
      return sHandler;
    }
  }

  /**
   * 默认线程等级 Process.THREAD_PRIORITY_BACKGROUND
   */
  public uSDKAsyncTask() {
    this(10);
  }

  public static boolean isBusy() {
    if (sIotThreadPool == null) {
      return false;
    }

    return sIotThreadPool.isBusy();
  }

  public static void addBusyStateListener(IBusyStateListener busyStateListener) {
    if (sIotThreadPool == null) {
      return;
    }

    sIotThreadPool.addBusyListener(busyStateListener);
  }

  public static void rmBusyStateListener(IBusyStateListener busyStateListener) {
    if (sIotThreadPool == null) {
      return;
    }

    sIotThreadPool.rmBusyListener(busyStateListener);
  }

  /**
   * 任务状态枚举类型
   */
  public enum Status {
    /**
     * Indicates that the task has not been executed yet.
     */
    PENDING,
    /**
     * Indicates that the task is running.
     */
    RUNNING,
    /**
     * Indicates that {@link uSDKAsyncTask#onPostExecute} has finished.
     */
    FINISHED,
  }

  protected static String getLastStack() {
    return uSDKLogger.getLastStack("uSDKAsyncTask", 6);
  }

  private void postResultIfNotInvoked(Result result) {
    final boolean wasTaskInvoked = mTaskInvoked.get();

    if (!wasTaskInvoked) {
      postResult(result);
    }
  }

  /**
   * The result is wrapped as a one-element array, which InternalHandler reads back as mData[0].
   */
  private Result postResult(Result result) {
    Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
        new AsyncTaskResult<Result>(this, result));
    message.sendToTarget();
    return result;
  }

  /**
   * 获得任务状态
   */
  public final Status getStatus() {
    return mStatus;
  }

  /**
   * 任务执行 之前工作
   */
  protected void onPreExecute() {
  }

  /**
   * 后台 进行耗时任务并返回 后台 工作结果
   */
  protected abstract Result doInBackground(Params... params);

  /**
   * 进度更新，在主线程中回调
   */
  protected void onProgressUpdate(Progress... values) {
  }

  /**
   * 任务执行完毕， 进行结果更新
   */
  protected void onPostExecute(Result result) {
  }

  protected void onCancelled(Result result) {
    onCancelled();
  }

  /**
   * 取消任务直接结束
   */
  protected void onCancelled() {
  }

  public final boolean isCancelled() {
    return mCancelled.get();
  }

  /**
   * The flag is set even when the future's cancel returns false, so a result posted after a failed
   * cancel still goes to onCancelled.
   */
  public final boolean cancel(boolean mayInterruptIfRunning) {
    mCancelled.set(true);
    return mFuture.cancel(mayInterruptIfRunning);
  }

  public final Result get() throws InterruptedException, ExecutionException {
    return mFuture.get();
  }

  public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
      ExecutionException, TimeoutException {
    return mFuture.get(timeout, unit);
  }

  public final uSDKAsyncTask<Params, Progress, Result> execute(Params... params) {
    return executeOnExecutor(sIotThreadPool, 0, null, params);
  }

  /**
   * The delay is in seconds, so execute(3, p) starts doInBackground about 3 seconds later.
   */
  public final uSDKAsyncTask<Params, Progress, Result> execute(long delay,
                                                               Params... params) {
    return execute(delay, TimeUnit.SECONDS, params);
  }

  public final uSDKAsyncTask<Params, Progress, Result> execute(long delay, TimeUnit unit,
                                                               Params... params) {
    return executeOnExecutor(sIotThreadPool, delay, unit, params);
  }

  /**
   * Only a PENDING task may pass, so a second execute throws. onPreExecute runs on the caller's
   * thread before the params are stored and the future is submitted.
   */
  private uSDKAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, long delay,
                                                                    TimeUnit unit, Params... params) {
    if (mStatus != Status.PENDING) {
      switch (mStatus) {
        case RUNNING:
          throw new IllegalStateException("Cannot execute task:"
              + " the task is already running.");
        case FINISHED:
          throw new IllegalStateException("Cannot execute task:"
              + " the task has already been executed "
              + "(a task can be executed only once)");
        default:
          break;
      }
    }

    mStatus = Status.RUNNING;

    onPreExecute();

    mWorker.mParams = params;

    // A delay of zero or less, or a null unit, runs at once; for example delay 5 with a null unit
    // is not delayed.
    if (delay > 0 && null != unit) {
      // Uses the static overload, which waits on the scheduler and then hands mFuture to the pool,
      // so the exec argument is not used on this path.
      execute(mFuture, delay, unit);
    } else {
      exec.execute(mFuture);
    }

    return this;
  }

  public static void execute(final Runnable runnable) {
    execute(runnable, getLastStack());
  }

  /**
   * A null runnable is still submitted and becomes a no-op on the pool. If run() throws, the
   * timing log is skipped.
   */
  public static void execute(final Runnable runnable, final String lastStack) {
    sIotThreadPool.execute(() -> {
      if (null == runnable) {
        return;
      }

      long beginTime = System.currentTimeMillis();
      runnable.run();

      if (uSDKLogger.isDebug()) {
        uSDKLogger.d("IotPool:%s-logTraceAndPool cost-%d id-%s %s",
            simplePoolStatus(sIotThreadPool.toString()),
            (System.currentTimeMillis() - beginTime), Thread.currentThread().getName(),
            lastStack);
      }
    });
  }

  public static <T> Future<T> execute(final Callable<T> callable) {
    // The stack is captured on the caller's thread, because inside the proxy it would only show
    // the pool thread.
    final String lastStack = getLastStack();

    Callable<T> callableProxy = () -> {
      if (null == callable) {
        return null;
      }

      long beginTime = System.currentTimeMillis();
      T result = callable.call();

      if (uSDKLogger.isDebug()) {
        uSDKLogger.d("IotPool:%s-logTraceAndPool cost-%d id-%s %s",
            simplePoolStatus(sIotThreadPool.toString()),
            (System.currentTimeMillis() - beginTime), Thread.currentThread().getName(),
            lastStack);
      }

      return result;
    };

    return sIotThreadPool.submit(callableProxy);
  }

  // the delay is always in seconds
  public static ScheduledFuture<?> execute(final Runnable runnable, long delay) {
    return execute(runnable, delay, TimeUnit.SECONDS);
  }

  /**
   * Returns a view whose isDone follows the flag. get() and cancel act on the scheduler's handoff
   * job, so get() returns once the work is handed to the pool, and cancel cannot stop work already
   * handed on. Returns null if either argument is null.
   */
  private static ScheduledFuture<?> getProxyFuture(ScheduledFuture<?> scheduledFuture, AtomicBoolean atomicBoolean) {
    if (null == scheduledFuture || null == atomicBoolean) {
      return null;
    }

    return new ScheduledFuture<Object>() {
      @Override
      public long getDelay(TimeUnit unit) {
        return scheduledFuture.getDelay(unit);
      }

      @Override
      public int compareTo(Delayed o) {
        return scheduledFuture.compareTo(o);
      }

      @Override
      public boolean cancel(boolean mayInterruptIfRunning) {
        return scheduledFuture.cancel(mayInterruptIfRunning);
      }

      @Override
      public boolean isCancelled() {
        return scheduledFuture.isCancelled();
      }

      @Override
      public boolean isDone() {
        return atomicBoolean.get();
      }

      @Override
      public Object get() throws ExecutionException, InterruptedException {
        return scheduledFuture.get();
      }

      @Override
      public Object get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        return scheduledFuture.get(timeout, unit);
      }
    };
  }

  public static ScheduledFuture<?> execute(final Runnable runnable, long delay,
                                           TimeUnit timeUnit) {
    return execute(runnable, delay, timeUnit, getLastStack());
  }

  public static ScheduledFuture<?> execute(final Runnable runnable, long delay,
                                           TimeUnit timeUnit, String lastStack) {
    if (null == runnable) {
      uSDKLogger.e("execute with null runnable!! so return null");
      return null;
    }

    // get uSDKLogger.getLastStack("uSDKAsyncTask", 6)first
    final String logStack = (null == lastStack ? getLastStack() : lastStack);

    logScheduledPool(delay, 0, timeUnit);
    // Set only when run() returns normally; if it throws, the proxy's isDone stays false.
    final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
    ScheduledFuture<?> scheduledFuture =
        SCHEDULED_THREAD_POOL_EXECUTOR.schedule(() -> execute(() -> {
          runnable.run();
          atomicBoolean.set(true);
        }, logStack), delay, timeUnit);

    // the proxy's isDone() turns true once runnable.run() has finished on the pool
    return getProxyFuture(scheduledFuture, atomicBoolean);
  }

  private static String simplePoolStatus(String oldPoolStatus) {
    if (TextUtils.isEmpty(oldPoolStatus)) {
      return "";
    }

    String poolStatus = oldPoolStatus;

    if (poolStatus.contains("@")) {
      try {
        poolStatus = poolStatus.substring(poolStatus.indexOf("@"));
      } catch (StringIndexOutOfBoundsException stringIndexOutOfBoundsException) {
        stringIndexOutOfBoundsException.printStackTrace();
      }
    }

    return poolStatus;
  }

  private static void logTraceAndPool() {
    if (!uSDKLogger.isDebug()) {
      return;
    }

    uSDKLogger.d("IotPool:%s-logTraceAndPool %s",
        simplePoolStatus(sIotThreadPool.toString()), getLastStack());
  }

  private static void logScheduledPool(long delay, long period, TimeUnit timeUnit) {
    if (!uSDKLogger.isDebug()) {
      return;
    }

    // A null unit is logged as the literal text "timeUnit".
    uSDKLogger.d("scheduledPool(%d-%d-%s):%s-logTraceAndPool %s",
        delay, period, (null == timeUnit ? "timeUnit" : timeUnit.toString()),
        simplePoolStatus(SCHEDULED_THREAD_POOL_EXECUTOR.toString()), getLastStack());
  }

  /**
   * 计时器
   */
  public static void scheduleWithFixedDelay(final Runnable r, long initialDelay,
                                            long delay, TimeUnit timeUnit) {
    // The lock makes the check and put one step, so a Runnable already registered keeps its first
    // timer and a later call with other delays is ignored.
    synchronized (SCHEDULED_TASKS) {
      if (SCHEDULED_TASKS.containsKey(r)) {
        return;
      }

      ScheduledFuture scheduledFuture = scheduleWithFixedDelayToFuture(r, initialDelay, delay, timeUnit);
      SCHEDULED_TASKS.put(r, scheduledFuture);
    }
  }

  /**
   * Timers started directly through this method are not added to SCHEDULED_TASKS, so stopScheduled
   * cannot find them; only the returned future can cancel them.
   */
  public static ScheduledFuture scheduleWithFixedDelayToFuture(final Runnable r,
                                                               long initialDelay,
                                                               long delay,
                                                               TimeUnit timeUnit) {
    logScheduledPool(initialDelay, delay, timeUnit);
    final String lastStack = getLastStack();

    // Each tick only hands r to the pool, so the fixed delay is counted from that handoff and not
    // from the end of r.run().
    return SCHEDULED_THREAD_POOL_EXECUTOR.scheduleWithFixedDelay(
        () -> execute(r, lastStack),
        initialDelay, delay, timeUnit);
  }

  public static boolean stopScheduled(final Runnable r) {
    return stopScheduled(r, true);
  }

  /**
   * Returns false for a Runnable that is not registered or is already cancelled. The map entry is
   * removed only when cancel succeeds.
   */
  public static boolean stopScheduled(final Runnable r, boolean mayInterruptIfRunning) {
    ScheduledFuture scheduledFuture = SCHEDULED_TASKS.get(r);
    if (scheduledFuture == null) {
      return false;
    } else {
      if (!scheduledFuture.isCancelled()) {
        boolean ifCancel = scheduledFuture.cancel(mayInterruptIfRunning);
        if (ifCancel) {
          SCHEDULED_TASKS.remove(r);
        }

        return ifCancel;
      }

      return false;
    }
  }

  /**
   * Progress is sent to the main thread as the whole varargs array and is dropped once the task is
   * cancelled.
   */
  protected final void publishProgress(Progress... values) {
    if (!isCancelled()) {
      getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
          new AsyncTaskResult<Progress>(this, values)).sendToTarget();
    }
  }

  /**
   * Runs on the main thread; the status becomes FINISHED only after the callback returns.
   */
  private void finish(Result result) {
    if (isCancelled()) {
      onCancelled(result);
    } else {
      onPostExecute(result);
    }

    mStatus = Status.FINISHED;
  }

  /**
   * Always bound to the main looper, whatever thread first creates it.
   */
  private static class InternalHandler extends Handler {

    public InternalHandler() {
      super(Looper.getMainLooper());
    }

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    @Override
    public void handleMessage(Message msg) {
      AsyncTaskResult result = (AsyncTaskResult) msg.obj;
      switch (msg.what) {
        case MESSAGE_POST_RESULT:
          // There is only one result
          result.mTask.finish(result.mData[0]);
          break;
        case MESSAGE_POST_PROGRESS:
          result.mTask.onProgressUpdate(result.mData);
          break;
        default:
          break;
      }
    }
  }

  /**
   * mParams is set in executeOnExecutor before the future is submitted and is read once in call().
   */
  private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
    Params[] mParams;
  }

  /**
   * Carries the task and its payload together so the shared static handler can route each message
   * to the right instance.
   */
  private static class AsyncTaskResult<Data> {

    final uSDKAsyncTask mTask;
    final Data[] mData;

    AsyncTaskResult(uSDKAsyncTask task, Data... data) {
      mTask = task;
      mData = data;
    }
  }
}
