package com.galdarix.uhome.uplus.resource;

import io.reactivex.Scheduler;

/**
 * 资源管理使用的调度器。
 */
public interface UpResourceScheduler {

    /**
     * @return 执行耗时任务（请求、安装）的线程。
     */
    Scheduler io();

    /**
     * @return 主线程。
     */
    Scheduler ui();

    /**
     * @return 后台拷贝文件等守护任务的线程。
     */
    Scheduler daemon();

    /**
     * @return 上报使用的单线程。
     */
    Scheduler reportSingleThreadPool();
}
