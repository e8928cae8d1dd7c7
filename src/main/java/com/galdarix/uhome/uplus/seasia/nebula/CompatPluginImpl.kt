/*
 * Exposes a fixed set of H5SimplePlugin modules to the container as one CompatPlugin. The
 * constructor loads each module class by name and initializes it. Each module fills an
 * H5EventFilter with the action names it accepts, and every such action is mapped to that module.
 * handler turns a call into an H5Event that targets one shared H5PageImpl. It then runs the event
 * on the UI thread through an H5BridgeContextImpl, which hands results back to the caller's
 * callback.
 */
package com.galdarix.uhome.uplus.seasia.nebula

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.alipay.mobile.nebula.activity.H5ActivityResultManager
import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.browse.CallBackFunction
import com.galdarix.uhome.uplus.lite.hainer.browse.WebView
import com.galdarix.uhome.uplus.lite.hainer.business.compat.CompatPlugin
import com.galdarix.uhome.uplus.lite.hainer.interceptor.MainLooper
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog

class CompatPluginImpl(webView: WebView, messageSender: ContainerPluginManager.MessageSender) : CompatPlugin(webView, messageSender) {

    // Maps each action name registered by a module to that module
    private var pluginModules: MutableMap<String, H5SimplePlugin> = HashMap()

    /**
     * Every event built here targets this one page object. Its lateinit webView and messageSender
     * are set before any module is prepared.
     */
    private val h5page = H5PageImpl()

    init {

        try {


            // Modules load in this order, so if two modules register the same action, the later
            // module wins in pluginModules.
            val moduleNames = arrayListOf(
                "com.galdarix.uhome.nebula.plugins.NebulaPluginCommonModule",
                "com.galdarix.uhome.nebula.permission.UpPermissionModule",
                "com.galdarix.uhome.nebula.network.UpNetworkModule",
                "com.galdarix.uhome.nebula.phone.network.UpNetChangModule",
                "com.galdarix.uhome.nebula.phone.phoneinfo.UpPhoneInfoModule",
                "com.galdarix.uhome.nebula.log.UpH5PageLogModule",
                "com.galdarix.uhome.nebula.vdn.UpVdnModule",
                "com.galdarix.uhome.nebula.base.UpBaseModule",
                "com.galdarix.uhome.nebula.message.UpCommonSubscribeModule",
                "com.galdarix.uhome.nebula.storage.UpStorageModule",
                "com.galdarix.uhome.nebula.album.UpAlbumModule",
                "com.galdarix.uhome.nebula.app.UpAppInfoModule",
                "com.galdarix.uhome.nebula.device.UpDeviceModule",
                "com.galdarix.uhome.nebula.device.logic.engine.UpNebulaLogicEngineModule",
                "com.galdarix.uhome.nebula.phone.clipboard.UpClipBoardModule",
                "com.galdarix.uhome.nebula.user.UpUserModule",
                "com.galdarix.uhome.nebula.resource.UpResourceModule"
            )

            h5page.webView = webView
            h5page.messageSender = messageSender
            for (module in moduleNames){
                try {
                    // Needs a public no-argument constructor. A missing class, a failing
                    // constructor or a non-H5SimplePlugin is caught below, so the remaining
                    // modules still load.
                    val instance: Any = Class.forName(module).getConstructor().newInstance()!!
                    val h5SimplePlugin = instance as H5SimplePlugin
                    // onInitialize gets no parent node. onPrepare then registers the module's
                    // actions into the fresh filter that is read below.
                    h5SimplePlugin.onInitialize(null)
                    val h5EventFilter = H5EventFilter()
                    h5SimplePlugin.onPrepare(h5EventFilter)
                    // The subscription module gets a synthetic h5PageStarted event right after
                    // preparation, before its actions are mapped.
                    if (module.contains("UpCommonSubscribeModule")) {
                        notifyCommonSubscribeModuleH5PageStart(h5SimplePlugin)
                    }
                    HainerLog.logger()?.info("NebulaModuleManager init module=$module")
                    val actionIterator: MutableIterator<String> = h5EventFilter.actionIterator()
                    while (actionIterator.hasNext()) {
                        val next = actionIterator.next()
                        pluginModules[next] = h5SimplePlugin
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    HainerLog.logger().error("NebulaModuleManager init module=$module exception", e as Throwable)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Built from the map at call time, so actions removed by release no longer appear.
     */
    override val pluginNames: List<String>
        get() = pluginModules.keys.toList()

    /**
     * The work is posted to the UI thread. For an action with no mapped module, module is null and
     * nothing is dispatched, so callBack is called only if an exception occurs.
     */
    override fun handler(pluginName: String, param: String?, callBack: CallBackFunction) {
        MainLooper.runOnUiThread {
            try {
                val module = pluginModules[pluginName]
                HainerLog.logger()?.info("NebulaModuleManager handler pluginName=$pluginName,param=$param,module=${module?.javaClass?.name}")
                val h5Event = createH5event(pluginName, param)
                // If the web context is not an Activity, the ClassCastException lands in the catch
                // below and becomes an error reply.
                val h5BridgeContext = H5BridgeContextImpl(webView.webContext as Activity, callBack)
                // handleEvent runs only when interceptEvent does not return true, so an
                // intercepted event is not dispatched a second time.
                if (module?.interceptEvent(h5Event, h5BridgeContext) != true) {
                    module?.handleEvent(h5Event, h5BridgeContext)
                }
            }catch (e: Exception){
                e.printStackTrace()
                HainerLog.logger()?.error("NebulaModuleManager handler =$pluginName exception", e as Throwable)
                (webView as BridgeWebView).containerManager.messageCenter.reporter.reportNativeException(pluginName, e as Throwable)
                // Any failure, including unparsable param text, is answered with retCode 000001.
                // Its retInfo is the action name, a fixed failure text and the exception message.
                val json = org.json.JSONObject()
                json.put("retCode", "000001")
                json.put("retInfo", pluginName + " 执行失败：" + e.message)
                callBack.onCallBack(json.toString())
            }
        }
    }


    /**
     * Only this action's entry is removed after onRelease. Other actions mapped to the same module
     * stay and still point at the released module.
     */
    override fun release(pluginName: String) {
        super.release(pluginName)
        try {
            if (pluginModules.containsKey(pluginName)){
                HainerLog.logger()?.error("CompatPluginImpl NebulaModuleManager $pluginName release")
                pluginModules[pluginName]?.onRelease()
                pluginModules.remove(pluginName)
            }
        }catch (e: Exception){
            e.printStackTrace()
            (webView as BridgeWebView).containerManager.messageCenter.reporter.reportNativeException(pluginName, e as Throwable)
            HainerLog.logger()?.error("NebulaModuleManager release", e as Throwable)
        }
    }


    override fun activityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.activityResult(context, requestCode, resultCode, intent)
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, intent)
    }

    /**
     * A null or empty param gives an empty JSONObject. Otherwise fastjson parses it, and a parse
     * failure propagates to the caller.
     */
    private fun createH5event(action: String?, param: String?): H5Event {
        var jsonParam: JSONObject
        if (TextUtils.isEmpty(param)) {
            jsonParam = JSONObject()
        } else {
            jsonParam = JSONObject.parseObject(param)
        }
        return H5Event.Builder()
            .action(action).param(jsonParam)
            .target(h5page)
            .build()
    }

    /**
     * The context has no callback, so any result the module sends is dropped, and the value
     * interceptEvent returns is ignored.
     */
    private fun notifyCommonSubscribeModuleH5PageStart(module: H5SimplePlugin) {
        val context = H5BridgeContextImpl(webView.webContext as Activity, null)
        module.interceptEvent(createH5event("h5PageStarted", null), context)
    }
}
