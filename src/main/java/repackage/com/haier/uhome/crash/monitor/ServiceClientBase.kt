/*
 * Subscribes to its binder client's state changes as soon as it is constructed, so state changes
 * after bind() reach onStateChanged, which subclasses override and which by default logs the
 * state's name.
 */
package repackage.com.haier.uhome.crash.monitor

import android.content.Context
import android.os.IInterface
import android.os.Looper

/**
 * 服务客户端：通过 binderClient 绑定服务，并把连接状态的变化交给 onStateChanged。
 */
abstract class ServiceClientBase<T : IInterface>(
    context: Context,
    val name: String,
    looper: Looper,
    private val binderClient: BinderClientBase<T>
) {
    init {
        binderClient.addStateListener { onStateChanged(it) }
    }

    fun bind(): BinderClientBase<T> = binderClient.bind()

    open fun onStateChanged(state: Int) {
        CrashLog.debug(name, "onStateChanged: ${BinderClientBase.connectionStateName(state)}")
    }
}
