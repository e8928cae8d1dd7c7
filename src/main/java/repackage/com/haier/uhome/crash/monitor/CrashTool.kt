/*
 * Gives the app lazily built clients for the crash tools. One binds a service found by an intent
 * action, and the other reaches a content provider by URI. Both turn the IBinder they receive into
 * a ToolsInterface on the main looper, and getTools collects whichever of the two currently yields
 * one.
 */
package repackage.com.haier.uhome.crash.monitor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import com.galdarix.uhome.crash.monitor.tools.CrashCollectProvider
import com.galdarix.uhome.crash.monitor.tools.CrashCollectService

class CrashTool {
    /**
     * Built on first access, and only once even when several threads access it, so
     * AppContext2.instance must already hold the application by then.
     */
    private val serviceClientLazy: CrashServiceClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CrashServiceClient(AppContext2.instance.application)
    }

    private val providerClientLazy: CrashProviderClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CrashProviderClient(AppContext2.instance.application)
    }

    val providerClient: CrashProviderClient
        get() = providerClientLazy

    val serviceClient: CrashServiceClient
        get() = serviceClientLazy

    /**
     * The tools that are connected now: the bound service and the provider's binder.
     */
    fun getTools(): List<ToolsInterface> =
        listOfNotNull(serviceClient.bind().binder(), providerClient.service)

    class CrashServiceClient(
        context: Context
    ) : ServiceClientBase<ToolsInterface>(
        context, "CrashCollectService", context.mainLooper,
        object : BinderClientBase<ToolsInterface>(
            context, "CrashCollectService"
        ) {
            // Logs 0 in place of the hash when the binder is null, then passes the binder to the
            // stub, which builds the interface.
            override fun asInterface(binder: IBinder?): ToolsInterface {
                CrashLog.debug(Tag2, "asInterface, binder: ${binder?.hashCode() ?: 0}")
                return ToolsInterface.ToolsInterfaceStub.asInterface(binder)
            }

            override val looper: Looper
                get() = Looper.getMainLooper()

            // The intent carries only an action and no component, so the target service is
            // resolved from that action alone.
            override fun createIntent(): Intent {
                return Intent().apply {
                    action = CrashCollectService.getAction()
                }
            }
        }
    ) {
        override fun onStateChanged(state: Int) {
            // Only when the state equals 3 does the main-process-started dispatch run, and it runs
            // before the base class handles the state.
            if (state == 3) {
                UpCrashConfigHelper.dispatchMainProcessStarted()
            }
            super.onStateChanged(state)
        }
    }

    class CrashProviderClient(
        context: Context
    ) : ProviderConnector<ToolsInterface>(
        context, "CrashCollectProvider"
    ), StateListener {

        /**
         * Registers itself as a listener so that every connection state change of this connector
         * reaches onStateChanged below and is logged.
         */
        init {
            addListener(this)
        }

        override fun asInterface(binder: IBinder): ToolsInterface {
            return ToolsInterface.ToolsInterfaceStub.asInterface(binder)
        }

        override fun getLooper(): Looper = Looper.getMainLooper()

        /**
         * The action from CrashCollectProvider is used as the URI authority, and the path /crash
         * is appended to it.
         */
        override fun getProviderUri(): Uri = Uri.parse("content://${CrashCollectProvider.getAction()}/crash")

        override fun onStateChanged(state: Int) {
            CrashLog.debug(
                Tag2, "$name onStateChanged: ${BinderClientBase.connectionStateName(state)}"
            )
        }
    }


    companion object {
        private const val Tag2 = "CrashToolClient"
    }
}
