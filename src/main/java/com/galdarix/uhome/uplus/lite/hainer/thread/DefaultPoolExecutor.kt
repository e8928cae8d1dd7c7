/*
 * Provides one lazily built ThreadPoolExecutor for the whole process, with CPU count plus one
 * threads and a bounded queue of 128 tasks. Callers reach it only through the companion's instance
 * getter, which uses double-checked locking on a volatile field so that one pool is built. Tasks
 * that cannot be queued go to a handler that only logs them, so the task is dropped and no
 * exception reaches the submitter. After each task, afterExecute pulls out any failure and logs it
 * with a formatted stack trace.
 */
package com.galdarix.uhome.uplus.lite.hainer.thread

import com.galdarix.uhome.uplus.lite.hainer.utils.TextUtils
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DefaultPoolExecutor /*
 * 线程池通用参数
 * 1、corePoolSize：即刻创建
 * 2、maximumPoolSize：[corePoolSize, maximumPoolSize]之间需要缓存
 * 3、keepAliveTime：剩余的线程存活的时间
 * 4、unit：存活时间的单位
 * 5、workQueue：存储任务的队列
 *
 * 提交任务的时候如果队列满就开启临时线程执行任务，如果超出线程池最大线程数就拒绝任务
 */
private constructor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>,
        threadFactory: ThreadFactory) : ThreadPoolExecutor(corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        unit,
        workQueue,
        threadFactory, RejectedExecutionHandler { r, executor ->
    // 任务拒绝
    Log.logger().error("H5Container::", "Task rejected, too many task!")
         }) {


    override fun afterExecute(r: Runnable, t: Throwable?) {
        super.afterExecute(r, t)
        var exception: Throwable? = t
        // submit() wraps tasks in a Future that stores their exception, so t arrives null and the
        // failure has to be read back from the Future.
        if (exception == null && r is Future<*>) {
            try {
                // The task has already finished here, so get() returns at once or rethrows the
                // stored outcome.
                r.get()
            } catch (e: CancellationException) {
                exception = e
            } catch (e: ExecutionException) {
                // Unwrap the cause so the log shows the task's own exception rather than the
                // wrapper.
                exception = e.cause
            } catch (e: InterruptedException) {
                // Restore the interrupt flag so the worker thread still sees the interruption.
                Thread.currentThread().interrupt()
            }

        }
        exception?.run {
            Log.logger().info("H5Container::",
                    """
     Running task appeared exception! Thread [${Thread.currentThread().name}], because [${this.message}]
     ${TextUtils.formatStackTrace(this.stackTrace)}
     """.trimIndent())
        }
    }


    companion object {

        /**
         * 剩余线程存活时间
         */
        private val SURPLUS_THREAD_LIFE: Long = 30
        /**
         * CURRENT EXECUTOR
         */
        @Volatile
        private var sInstance: DefaultPoolExecutor? = null
        /**
         * CPU数量
         */
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * 初始化线程池数量
         */
        private val INIT_THREAD_COUNT = CPU_COUNT + 1
        /**
         * 最大线程数
         */
        private val MAX_THREAD_COUNT = INIT_THREAD_COUNT

        /**
         * 获取全局线程池
         *
         */
        val instance: DefaultPoolExecutor
            get() {
                // The first check skips locking once the pool exists; the second stops two racing
                // threads from each building a pool.
                if (sInstance == null) {
                    synchronized(DefaultPoolExecutor::class.java) {
                        if (sInstance == null) {
                            // MAX_THREAD_COUNT equals INIT_THREAD_COUNT, so the pool never grows
                            // past its core size: on a 4-CPU device it runs 5 threads, and a 129th
                            // waiting task is rejected.
                            sInstance = DefaultPoolExecutor(INIT_THREAD_COUNT,
                                    MAX_THREAD_COUNT,
                                    SURPLUS_THREAD_LIFE,
                                    TimeUnit.SECONDS,
                                    ArrayBlockingQueue(128),
                                    DefaultThreadFactory())
                        }
                    }
                }
                // The field is set inside the lock before this line, so it cannot be null here.
                return sInstance!!
            }
    }
}
