/*
 * Owns a page's plugin table and both directions of its message path. receiveFromJs parses the
 * script's JSON and runs it through the request interceptors. It then either hands the request to
 * the named handler or answers at once with the interceptor's data and error. respond wraps every
 * answer in a ResponseMessage and sends it through MessageCenter to the web view, and events take
 * the same route via sendEvent, which plugins reach through MessageSender. The table is filled in
 * init and emptied by onRelease, which releases each handler under every name it held.
 */
package com.galdarix.uhome.uplus.lite.hainer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.browse.CallBackFunction
import com.galdarix.uhome.uplus.lite.hainer.browse.DefaultHandler
import com.galdarix.uhome.uplus.lite.hainer.browse.PluginHandler
import com.galdarix.uhome.uplus.lite.hainer.business.HainerExceptionReporter
import com.galdarix.uhome.uplus.lite.hainer.core.ReceiveEngine
import com.galdarix.uhome.uplus.lite.hainer.core.SendEngine
import com.galdarix.uhome.uplus.lite.hainer.core.SendEngineImpl
import com.galdarix.uhome.uplus.lite.hainer.interceptor.InterceptorCallback
import com.galdarix.uhome.uplus.lite.hainer.interceptor.request.RequestInterceptorGroupImpl
import com.galdarix.uhome.uplus.lite.hainer.message.EventMessage
import com.galdarix.uhome.uplus.lite.hainer.message.Message
import com.galdarix.uhome.uplus.lite.hainer.message.RequestMessage
import com.galdarix.uhome.uplus.lite.hainer.message.ResponseMessage
import com.galdarix.uhome.uplus.lite.hainer.plugins.GetResumeParamPlugin
import com.galdarix.uhome.uplus.lite.hainer.plugins.ManualCloseH5pagePlugin
import com.galdarix.uhome.uplus.lite.hainer.plugins.OpenSpeechViewPlugin
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import org.json.JSONObject

/**
 * The plugins of one container page. A request of the page's script (a [RequestMessage]) passes
 * the request interceptors, then goes to the plugin registered under its name (else the
 * [DefaultHandler]); the plugin's answer goes back as a [ResponseMessage] with the request's id.
 * Events (resume, pause, back, and those plugins send) go to the page as [EventMessage]s.
 */
class ContainerPluginManager(private val context: Context, webView: BridgeWebView) : ContainerPluginInterface, ReceiveEngine {

    /**
     * Public so other container parts, such as the blank-screen check, reach the page's exception
     * reporter through it.
     */
    val messageCenter = MessageCenter(SendEngineImpl(webView))

    /**
     * Insertion order is kept, and one handler may sit under several names, as the compat plugin
     * does. Registering a name again overwrites the entry without calling release on the old
     * handler.
     */
    private val plugins = LinkedHashMap<String, PluginHandler>()

    private val requestInterceptors = RequestInterceptorGroupImpl()

    init {
        // Interceptors get the context before any request can arrive.
        requestInterceptors.init(context)
        // The built-in plugins cast context to Activity, so the manager must be built with an
        // activity context or these calls throw ClassCastException.
        registerPlugin("getResumeParam", object : PluginHandler() {
            override fun handler(pluginName: String, data: String?, function: CallBackFunction) {
                GetResumeParamPlugin().getResumeParam(context as Activity, function)
            }
        })
        registerPlugin("manualCloseH5page", object : PluginHandler() {
            override fun handler(pluginName: String, data: String?, function: CallBackFunction) {
                // This plugin never calls function, so the script gets no response for this
                // request.
                ManualCloseH5pagePlugin().doCloseH5Page(context as Activity)
            }
        })
        registerPlugin("openSpeechView", object : PluginHandler() {
            override fun handler(pluginName: String, data: String?, function: CallBackFunction) {
                OpenSpeechViewPlugin().openSpeechView(context as Activity, function)
            }
        })
        // The compat plugin is registered after the built-ins, so a name it shares with them
        // replaces the built-in handler. If creating it fails, the error is logged and only the
        // built-ins remain.
        val creator = HainerInjection.getInstance().creator
        if (creator != null) {
            try {
                val compatPlugin = creator.createCompatPlugin(webView, MessageSender())
                registerPlugins(compatPlugin.pluginNames.toMutableList(), compatPlugin)
            } catch (e: Exception) {
                HainerLog.logger().error("ContainerPluginManager create compat plugin error", e)
            }
        }
    }

    override fun registerPlugin(pluginName: String?, handler: PluginHandler?) {
        // A null name or handler is dropped without notice.
        if (pluginName != null && handler != null) {
            plugins[pluginName] = handler
        }
    }

    override fun findPluginHandlerByName(pluginName: String?): PluginHandler? {
        // A null or unknown name gives null, and receiveFromJs then falls back to DefaultHandler.
        return plugins[pluginName]
    }

    override fun unRegisterPlugin(pluginName: String?) {
        if (pluginName != null) {
            // release runs only for a name that was registered. A handler shared by several names
            // is released once per name as each one is removed.
            plugins.remove(pluginName)?.release(pluginName)
        }
    }

    override fun registerPlugins(pluginNames: MutableList<String?>?, handler: PluginHandler?) {
        // A null list is a no-op, and each entry goes through registerPlugin, so null names are
        // skipped.
        pluginNames?.forEach { registerPlugin(it, handler) }
    }

    override fun unRegisterPlugins(pluginNames: MutableList<String?>?) {
        pluginNames?.forEach { unRegisterPlugin(it) }
    }

    override fun sendEvent(eventName: String?, data: String?) {
        val message = EventMessage()
        message.eventName = eventName
        message.data = data
        messageCenter.send(message)
    }

    /**
     * A request of the page: interceptors first, then its plugin; each answer goes back once with
     * the request's id.
     */
    override fun receiveFromJs(message: String) {
        // Anything thrown here goes back to BridgeWebView's postMessage, which logs it.
        val request = RequestMessage.toObject(message)
        HainerLog.logger().info("ContainerPluginManager receive request={}", request.requestName)
        requestInterceptors.process(request, object : InterceptorCallback {
            override fun onContinue(message: Message) {
                // A missing name becomes the empty string, which finds no handler unless one is
                // registered under "", so DefaultHandler answers. The message passed to onContinue
                // is not used; the handler gets the original request's name and data.
                val name = request.requestName ?: ""
                val handler = findPluginHandlerByName(name) ?: DefaultHandler()
                handler.handler(name, request.data, object : CallBackFunction {
                    override fun onCallBack(data: String?) {
                        // Each onCallBack call sends one response carrying the original request's
                        // id, so the script can match it.
                        respond(request.messageId, data, null)
                    }
                })
            }

            override fun onInterrupt(message: Message, exception: Throwable?) {
                // An interrupt answers with the interceptor message's id and data plus the
                // exception text, and no plugin runs.
                respond(message.messageId, message.data, exception)
            }
        })
    }

    private fun respond(messageId: String?, data: String?, exception: Throwable?) {
        val response = ResponseMessage()
        response.messageId = messageId
        response.data = data
        // Only the throwable's message text travels; with no exception the field stays null.
        response.exception = exception?.message
        messageCenter.send(response)
    }

    fun sendActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // toSet() makes a handler registered under several names get each result only once.
        plugins.values.toSet().forEach { it.activityResult(context, requestCode, resultCode, data) }
    }

    /** The page goes: every plugin is released under each of its names. */
    fun onRelease() {
        // The keys are copied first, since removing entries while iterating the map's own key set
        // would throw ConcurrentModificationException.
        val names = ArrayList(plugins.keys)
        for (name in names) {
            plugins.remove(name)?.release(name)
        }
    }

    /** Sends plugins' events to the page. */
    inner class MessageSender {
        /**
         * As an inner class it holds this manager and sends through its sendEvent.
         */
        fun sendEventToH5(eventName: String?, data: String?) {
            sendEvent(eventName, data)
        }
    }

    /** Carries messages to the page's script and keeps the page's exception reporter. */
    class MessageCenter(private val sendEngine: SendEngine) {
        val reporter = HainerExceptionReporter()

        fun send(message: Message) {
            // Each message is serialised with toJson and pushed to the page's script straight
            // away; nothing is queued here.
            sendEngine.sendToJS(message.toJson())
        }
    }
}
