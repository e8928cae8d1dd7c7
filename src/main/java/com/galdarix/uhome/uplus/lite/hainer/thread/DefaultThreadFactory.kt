package com.galdarix.uhome.uplus.lite.hainer.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the container's pool threads "hainer-pool-N"; they do not keep the process alive.
 */
class DefaultThreadFactory : ThreadFactory {
    private val count = AtomicInteger(1)

    override fun newThread(r: Runnable): Thread {
        val thread = Thread(r, "hainer-pool-" + count.getAndIncrement())
        thread.isDaemon = true
        return thread
    }
}
