/*
 * Shared HandlerThread at background priority; start() must run before handler is first read,
 * because the lazy Handler takes this thread's looper.
 */
package repackage.com.haier.uhome.crash.monitor

import android.os.Handler
import android.os.HandlerThread

object LoopThread : HandlerThread("LoopThread", android.os.Process.THREAD_PRIORITY_BACKGROUND) {

    private val handlerLazy = lazy { Handler(looper) }

    val handler: Handler
        get() = handlerLazy.value

    val instance: LoopThread
        get() = this
}
