/*
 * Manages one bound service for subclasses, which supply the intent, the looper and the conversion
 * from IBinder to the interface. bind calls bindService within this app's own package. The
 * ServiceConnection callbacks then store or clear the interface, update the state and release or
 * replace the latch that awaitConnected waits on. Each state change is posted to the listeners
 * through a Handler on the subclass looper, not called directly.
 */
package repackage.com.haier.uhome.crash.monitor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 绑定服务并持有其接口；状态 1 断开、2 连接中、3 已连接，状态变化在 looper 线程上通知。
 */
abstract class BinderClientBase<T : IInterface>(context: Context, val name: String) {
    private val context: Context = context.applicationContext ?: context

    @Volatile
    private var service: T? = null

    @Volatile
    var state: Int = DISCONNECTED
        private set

    /**
     * A counted-down latch cannot be reset, so a fresh one replaces it on disconnect, and
     * awaitConnected waits on whichever latch is current.
     */
    @Volatile
    private var connectedLatch = CountDownLatch(1)

    private val stateListeners = ListenerRegistry<(Int) -> Unit>()

    abstract fun asInterface(binder: IBinder?): T
    abstract val looper: Looper
    abstract fun createIntent(): Intent

    /**
     * Lazy so that the abstract looper is first read at the first state change, not during
     * construction before the subclass has initialised it.
     */
    private val handler: Handler by lazy { Handler(looper) }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            service = asInterface(binder)
            setState(CONNECTED)
            connectedLatch.countDown()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            service = null
            // The new latch exists before DISCONNECTED is published, so a later awaitConnected
            // blocks until the next connection.
            connectedLatch = CountDownLatch(1)
            setState(DISCONNECTED)
        }
    }

    fun addStateListener(listener: (Int) -> Unit) {
        stateListeners.add(listener)
    }

    /**
     * Binds once; later calls while connecting or connected do nothing.
     */
    @Synchronized
    fun bind(): BinderClientBase<T> {
        if (state != DISCONNECTED) {
            return this
        }
        setState(CONNECTING)
        val intent = createIntent().setPackage(context.packageName)
        // runCatching turns an exception thrown by bindService into false, which the check below
        // treats like a refused bind.
        val bound = runCatching { context.bindService(intent, connection, Context.BIND_AUTO_CREATE) }
            .onFailure { CrashLog.warn(name, "bindService error: ", it) }.getOrDefault(false)
        if (!bound) {
            setState(DISCONNECTED)
        }
        return this
    }

    fun awaitConnected(timeoutMillis: Long): BinderClientBase<T> {
        // Waits at most timeoutMillis and swallows interruption, so callers must check binder() or
        // state afterwards.
        runCatching { connectedLatch.await(timeoutMillis, TimeUnit.MILLISECONDS) }
        return this
    }

    fun binder(): T? = service

    private fun setState(newState: Int) {
        if (state == newState) return
        state = newState
        handler.post { stateListeners.forEach { it(newState) } }
    }

    companion object {
        const val DISCONNECTED = 1
        const val CONNECTING = 2
        const val CONNECTED = 3

        fun connectionStateName(state: Int): String = when (state) {
            DISCONNECTED -> "DISCONNECTED"
            CONNECTING -> "CONNECTING"
            CONNECTED -> "CONNECTED"
            else -> "UNKNOWN($state)"
        }
    }
}
