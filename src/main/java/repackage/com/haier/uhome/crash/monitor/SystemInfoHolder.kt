/*
 * Snapshots the process's thread count, virtual and resident memory, and open descriptor count
 * from /proc/self. refresh swaps a new SystemInfo into a volatile field, so getSystemInfo returns
 * the latest whole snapshot, all zeros before the first refresh.
 */
package repackage.com.haier.uhome.crash.monitor

import java.io.File

/**
 * 进程的线程与内存概况（/proc/self/status），用于 OOM 时的线程信息
 */
class SystemInfoHolder private constructor() {

    class SystemInfo(val threads: Int, val vmSizeKb: Long, val vmRssKb: Long, val fdCount: Int) {
        fun describe(): String = "threads=$threads, vmSize=${vmSizeKb}kB, vmRss=${vmRssKb}kB, fds=$fdCount"
    }

    @Volatile
    private var systemInfo = SystemInfo(0, 0, 0, 0)

    fun refresh() {
        val status = runCatching { File("/proc/self/status").readLines() }.getOrDefault(emptyList())
        // Takes the first number after the colon, so "VmRSS:   51200 kB" gives 51200; a missing
        // key or unreadable file gives 0.
        fun value(key: String): Long = status.firstOrNull { it.startsWith("$key:") }
            ?.substringAfter(":")?.trim()?.substringBefore(" ")?.toLongOrNull() ?: 0L
        val fds = runCatching { File("/proc/self/fd").list()?.size ?: 0 }.getOrDefault(0)
        systemInfo = SystemInfo(value("Threads").toInt(), value("VmSize"), value("VmRSS"), fds)
    }

    fun getSystemInfo(): SystemInfo = systemInfo

    companion object {
        val instance: SystemInfoHolder by lazy { SystemInfoHolder() }
    }
}
