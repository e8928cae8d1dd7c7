/*
 * Hosts a Flutter screen in an activity that runs its own engine from a shared engine group, then
 * links that engine to native navigation and back handling through platform channels. During
 * super.onCreate, provideFlutterEngine builds the Dart entrypoint arguments from the URL, intent
 * params, screen size, orientation and theme, starts the engine and creates the
 * "multiple-flutters" channel. attach() must run after that, because it registers handlers on that
 * channel and opens two more channels on the same engine. Resume, pause and screen changes are
 * broadcast in-process with a hex id of this activity, and onDestroy destroys the engine and
 * clears every handler.
 */
package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils
import com.galdarix.uhome.vdn.VirtualDomain

import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

open class MultiEnginesContainer : FlutterActivity() {

    /**
     * Set by initUpCustomFlutterEngine and destroyed in detach; attach dereferences it with !!, so
     * it must already exist when attach runs.
     */
    private var engine: FlutterEngine? = null

    /**
     * Created next to the engine in initUpCustomFlutterEngine, but its handler is only installed
     * by attach.
     */
    private var channel: MethodChannel? = null

    /**
     * Flat argument list for the Dart entrypoint: the URL comes first, followed by alternating key
     * and value entries from the intent params and then from the screen and theme data.
     */
    private val params = arrayListOf<String>()

    private var eventChannel: EventChannel? = null

    private var systemBackChannel: MethodChannel? = null

    /**
     * Non-null only while the Dart side listens on the back event channel; onBackPressed treats
     * null as "nobody to intercept back".
     */
    private var eventSink: EventSink? = null

    /**
     * Changed only by Dart calls on systemBackChannel; it has an effect only while eventSink is
     * non-null.
     */
    private var disAllowSystemBack = false

    private val eventChannelName = "com.galdarix.uhome.uplus.back.eventChannelName"

    private val methodChannelName = "com.galdarix.uhome.uplus.back.methodChannelName"

    private val actionAllowSystemBack = "allowSystemBack"

    private val actionDisAllowSystemBack = "disallowSystemBack"

    private fun attach() {
        MultiEnginesLog.logger().info("MultiEnginesVdn attach start.")
        // Answers "goToPage" and "close"; any other method gets notImplemented.
        channel!!.setMethodCallHandler { call, result ->
            if (call.method == "goToPage") {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val data = call.arguments as HashMap<String, Any?>
                    // A missing or non-String url throws here, and the outer catch replies with
                    // error 000001.
                    val url = data["url"] as String
                    val map = data["params"] as HashMap<*, *>?
                    MultiEnginesLog.logger()
                        .info("MultiEnginesVdn container goToPage with params={}, data={}", map, data)
                    val builder = Uri.parse(url).buildUpon()
                    if (map != null) {
                        try {
                            for ((key, v) in map) {
                                key as String
                                val value = v ?: continue
                                builder.appendQueryParameter(key, value.toString())
                            }
                        } catch (e: Exception) {
                            MultiEnginesLog.logger().error("MultiEnginesVdn container params parse error={}", e)
                        }
                    }
                    val newUrl = builder.build().toString()
                    MultiEnginesLog.logger().info("MultiEnginesVdn container goToPage with url={}", newUrl)
                    // The Dart call is answered only once the opened page returns its bundle, so
                    // the Future on the Dart side stays pending until then.
                    VirtualDomain.getInstance().goToPageForResult(
                        newUrl
                    ) { bundle ->
                        MultiEnginesLog.logger().info("MultiEnginesVdn container with page result={}", bundle)
                        val map = bundle.keySet()
                        val hashMap = mutableMapOf<String, Any>()
                        map.forEach { key ->
                            val v = bundle[key] ?: ""
                            hashMap[key] = v
                        }
                        MultiEnginesLog.logger().info("MultiEnginesVdn container success data={}", hashMap)
                        // The channel codec throws for value types it cannot encode, and that
                        // becomes error 000002 instead of a crash.
                        try {
                            result.success(hashMap)
                        } catch (e: Exception) {
                            result.error("000002", "页面回传结果错误不支持的数据类型", e.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("000001", "参数错误", e.toString())
                }
            } else if (call.method == "close") {
                try {
                    MultiEnginesLog.logger().info("MultiEnginesVdn container close with params={}.", call.arguments)
                    // With no arguments the activity just finishes and returns no result.
                    // Otherwise the arguments go back as a result bundle, with any
                    // non-Serializable value stored as null under its key.
                    if (call.arguments == null) {
                        finish()
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val data =
                            (call.arguments as Map<String, Any>).map {
                                val key = it.key
                                val value = it.value
                                key to if (value is Serializable) {
                                    value
                                } else {
                                    null
                                }
                            }.toMap()
                        val bundle = Bundle()
                        data.forEach {
                            bundle.putSerializable(it.key, it.value)
                        }
                        MultiEnginesLog.logger().info("MultiEnginesVdn container goBackWithResult bundle with bundle={}.", bundle)
                        VirtualDomain.getInstance().goBackWithResult(bundle)
                    }
                    // Success is sent after both branches; a failed cast of the arguments to a Map
                    // is reported as 000001.
                    result.success(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.error("000001", "参数错误", e.toString())
                }
            } else {
                result.notImplemented()
            }
        }
        eventChannel = EventChannel(engine!!.dartExecutor.binaryMessenger, eventChannelName)
        // Dart subscribes to this stream to be told when a back press was intercepted.
        eventChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventSink?) {
                MultiEnginesLog.logger().info("MultiEnginesVdn container back stream onListen.")
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {
                MultiEnginesLog.logger().info("MultiEnginesVdn container back stream onCancel.")
                eventSink = null
            }
        })
        systemBackChannel = MethodChannel(engine!!.dartExecutor.binaryMessenger, methodChannelName)
        // Lets Dart turn back interception on or off; the flag only has an effect while a stream
        // listener exists.
        systemBackChannel!!.setMethodCallHandler { call, result ->
            if (call.method == actionAllowSystemBack) {
                MultiEnginesLog.logger().info("MultiEnginesVdn container allow system back.")
                disAllowSystemBack = false
                result.success(null)
            } else if (call.method == actionDisAllowSystemBack) {
                MultiEnginesLog.logger().info("MultiEnginesVdn container disallow system back.")
                disAllowSystemBack = true
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
    }

    private fun detach() {
        MultiEnginesLog.logger().info("MultiEnginesVdn detach start.")
        // The engine is destroyed first, and the channel handlers on its messenger are cleared
        // after it.
        engine?.destroy()
        channel?.setMethodCallHandler(null)
        eventSink?.let {
            eventSink = null
        }
        eventChannel?.setStreamHandler(null)
        systemBackChannel?.setMethodCallHandler(null)
    }

    /**
     * updateScreenDirection runs before super.onCreate, so the requested orientation is set before
     * the engine is provided and the Flutter view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        updateScreenDirection()
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, which calls provideFlutterEngine; before that, channel and
        // engine are null and the !! in attach would throw.
        attach()
        // Sets the baseline that onConfigurationChanged compares against. During engine setup
        // these fields are still null, so initUpCustomFlutterEngine asks UpSystemUtils directly.
        currentLevel = UpSystemUtils.getScreenType(this)
        currentOrientation = UpSystemUtils.getCurrentOrientation(this)
    }

    override fun onResume() {
        super.onResume()
        val identifier = getIdentifier()
        MultiEnginesLog.logger().error("MultiEnginesVdn onResume identifier data is {}", identifier)
        // Each shown or hidden broadcast carries the JSON id from getIdentifier, so listeners can
        // tell which container changed state.
        sendBroadcastToFlutterMessagePlugin(KEY_FLUTTER_CONTAINER_SHOWN, identifier)
    }

    override fun onPause() {
        super.onPause()
        val identifier = getIdentifier()
        MultiEnginesLog.logger().error("MultiEnginesVdn onPause identifier data is {}", identifier)
        sendBroadcastToFlutterMessagePlugin(KEY_FLUTTER_CONTAINER_HIDDEN, identifier)
    }

    override fun onDestroy() {
        super.onDestroy()
        detach()
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // Passes empty init data and a null URL, so the URL and params come from the launching
        // intent.
        return initUpCustomFlutterEngine(context, hashMapOf(), null)
    }

    fun initUpCustomFlutterEngine(
        context: Context,
        initData: HashMap<String, String>,
        initUrl: String?,
    ): FlutterEngine? {
        MultiEnginesLog.logger().info("MultiEnginesVdn init custom flutterEngine with url={},data={}", initUrl, initData)
        // Called before MultiEnginesManager.getEngines() is used below to create this engine.
        MultiEnginesManager.initMultiEngines(context)
        // If the "params" extra is missing or not a HashMap, the safe cast gives null and no
        // intent pairs are added.
        @Suppress("UNCHECKED_CAST") val data = intent.getSerializableExtra("params") as? HashMap<String, String>
        // A null or empty initUrl falls back to the intent's "url" extra.
        val url = if (initUrl.isNullOrEmpty()) intent.getStringExtra("url") else initUrl
        MultiEnginesLog.logger().info("MultiEnginesVdn params fetch in activity url={},map={}", url, data)
        params.add(url.orEmpty())
        val keys = data?.keys ?: mutableSetOf()
        for (key in keys) {
            params.add(key.orEmpty())
            params.add(data?.get(key).orEmpty())
        }
        MultiEnginesLog.logger().info("MultiEnginesVdn provide engine with params={}", params)

        /**
         * screen_orientation 屏幕方向
         * screen_type 屏幕类型（small 记为 normal）
         * screen_width 屏幕宽度
         * theme_mode 暗色模式（light，dark）
         */
        initData["screen_orientation"] = currentOrientation ?: UpSystemUtils.getCurrentOrientation(this)
        // The "small" screen type is reported as "normal"; every other type is passed through
        // unchanged.
        val level = currentLevel ?: UpSystemUtils.getScreenType(this)
        if (level == "small") {
            initData["screen_type"] = "normal"
        } else {
            initData["screen_type"] = level
        }
        initData["screen_width"] = UpSystemUtils.getLogicalWidth(this).toString()
        initData["theme_mode"] = getThemeModeResult()
        MultiEnginesLog.logger().info("MultiEnginesVdn provide engine with setData={}", initData)
        for (key in initData.keys) {
            params.add(key.orEmpty())
            params.add(initData[key].orEmpty())
        }
        MultiEnginesLog.logger().info("MultiEnginesVdn provide engine with params with setData params={}", params)
        // Runs the "main" function from the app bundle that the Flutter loader has located.
        val entryPoint = DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main")
        val options = FlutterEngineGroup.Options(this).setDartEntrypoint(entryPoint)
        options.dartEntrypointArgs = params
        // Each container gets its own engine from the shared group, and the method channel is
        // opened on that engine's messenger.
        engine = MultiEnginesManager.getEngines().createAndRunEngine(options)
        channel = MethodChannel(engine!!.dartExecutor.binaryMessenger, "multiple-flutters")
        return engine
    }

    private fun getThemeModeResult(): String {
        // When following the system, the UI style comes from the system plugin. If that call
        // throws, the style becomes "" and the result is "light".
        val isFollow = UpStorageInjection.getStorage().getBooleanValue("app_follow_system", false)
        if (isFollow) {
            /*跟随系统时取系统的界面风格*/
            val style: String = try {
                UpSystemPluginManager.getInstance().init()
                UpSystemPluginManager.getInstance().getiProvider().getUserInterfaceStyle(this)
            } catch (e: Exception) {
                MultiEnginesLog.logger().info("MultiEnginesContainer getThemeModeResult Exception = $e")
                ""
            }
            return if (style == "dark") {
                "dark"
            } else {
                "light"
            }
        }
        //未跟随系统时取手动设置的暗色模式
        val isManualDarkMode = UpStorageInjection.getStorage().getBooleanValue("app_manual_dark", false)
        // When not following the system, the stored manual flag picks the mode, and the default is
        // "light".
        return if (isManualDarkMode) {
            "dark"
        } else {
            "light"
        }
    }

    override fun onBackPressed() {
        // With no Dart listener, back behaves as normal.
        if (eventSink == null) {
            super.onBackPressed()
            return
        }
        MultiEnginesLog.logger().info("MultiEnginesVdn detach back success notify.")
        // With a listener, back is swallowed and reported as an event only when Dart has
        // disallowed it; otherwise the default back handling runs.
        if (disAllowSystemBack) {
            eventSink!!.success("intercept success")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Last screen type seen; null until onCreate fills it.
     */
    private var currentLevel: String? = null

    /**
     * Last orientation seen; null until onCreate fills it.
     */
    private var currentOrientation: String? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation rules are applied again on every configuration change, not only at creation.
        updateScreenDirection()
        //屏幕类型是否改变
        val level = UpSystemUtils.getScreenType(this)
        // Both values are checked, and the cached fields are updated before any event is sent, so
        // the event reports the new state.
        var screenSizeChanged = currentLevel != level
        if (screenSizeChanged) {
            currentLevel = level
        }
        //屏幕方向是否改变
        val orientation = UpSystemUtils.getCurrentOrientation(this)
        var orientationChanged = currentOrientation != orientation
        if (orientationChanged) {
            currentOrientation = orientation
        }
        // One screenChanged event is sent even when both the type and the orientation changed.
        if (screenSizeChanged || orientationChanged) {
            sendScreenChangeEvent(currentLevel!!, currentOrientation!!)
        }
    }

    private fun sendScreenChangeEvent(level: String, orientation: String) {
        val data = hashMapOf<String, String>()
        // Uses the same hex form of the activity hash as getIdentifier, so the two kinds of
        // message name the same container; a hash of 255 gives "ff".
        val engineId = Integer.toHexString(activity.hashCode())
        data[KEY_FLUTTER_ENGINE_ID] = engineId
        val currentLevel = this.currentLevel ?: UpSystemUtils.getScreenType(this)
        if (currentLevel == "small") {
            data["screen_type"] = "normal"
        } else {
            data["screen_type"] = currentLevel
        }
        data["orientation"] = orientation
        data["screen_width"] = UpSystemUtils.getLogicalWidth(this).toString()
        // Example payload:
        // {"flutter_napi_native_shell_hold_id":"ff","screen_type":"normal","orientation":...,"screen_width":...}.
        val jsonStr = Gson().toJson(data)
        MultiEnginesLog.logger().error("MultiEnginesVdn sendScreenChangeEvent screenChanged = $jsonStr")
        sendBroadcastToFlutterMessagePlugin("screenChanged", jsonStr)
    }

    /**
     * 屏幕方向改变
     * 需要确定当前页面是否支持横竖屏，如果支持则需要判断当前屏幕状态
     */
    private fun updateScreenDirection() {
        // This branch only logs the current orientation and changes nothing.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                Log.e("MultiEnginesVdn", "当前是竖屏状态")
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                Log.e("MultiEnginesVdn", "当前是横屏状态")
            }
            else -> {
                Log.e("MultiEnginesVdn", "当前屏幕状态未知")
            }
        }
        Log.e("MultiEnginesVdn", "current requestedOrientation = $requestedOrientation")
        //已请求横屏时不改变屏幕方向
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        ) {
            Log.e("MultiEnginesVdn", "当前是横屏，不改变屏幕方向，由业务侧处理")
            return
        }
        //处理拍照场景
        val urlFromIntent = this.intent.getStringExtra("url")
        Log.e("MultiEnginesVdn", "页面地址urlFromIntent = $urlFromIntent")
        // The prefix check ignores case, so camera entry URLs keep whatever orientation the page
        // sets.
        if (urlFromIntent != null && urlFromIntent.startsWith("flutter://cameraentry", true)) {
            Log.e("MultiEnginesVdn", "拍照功能，不改变屏幕方向，由业务侧处理")
            return
        }
        //可旋转时跟随用户，否则恢复竖屏
        this.requestedOrientation = if (UpSystemUtils.canRotate(this)) {
            Log.e("MultiEnginesVdn", "跟随用户 ActivityInfo.SCREEN_ORIENTATION_USER")
            ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            Log.e("MultiEnginesVdn", "恢复竖屏状态")
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 容器标识：{"flutter_napi_native_shell_hold_id":"hexId"}
     */
    private fun getIdentifier(): String {
        // Returns a one-key JSON object, such as {"flutter_napi_native_shell_hold_id":"ff"}.
        val data = hashMapOf<String, String>()
        val engineId = Integer.toHexString(activity.hashCode())
        data.put(KEY_FLUTTER_ENGINE_ID, engineId)
        return Gson().toJson(data)
    }

    /**
     * Action for every broadcast this container sends; receivers tell messages apart by the name
     * extra.
     */
    private val ACTION_COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE"

    private val KEY_MESSAGE_NAME = "messageName"

    private val KEY_MESSAGE_DATA = "messageData"

    private val KEY_FLUTTER_ENGINE_ID = "flutter_napi_native_shell_hold_id"

    private val KEY_FLUTTER_CONTAINER_SHOWN = "FlutterContainerShown"

    private val KEY_FLUTTER_CONTAINER_HIDDEN = "FlutterContainerHidden"

    /**
     * A null or empty msgData leaves out the data extra. Any exception is logged and not rethrown,
     * so a lifecycle callback never fails because of a broadcast.
     */
    private fun sendBroadcastToFlutterMessagePlugin(msgName: String, msgData: String? = null) {
        try {
            MultiEnginesLog.logger().error("MultiEnginesVdn sendBroadcast with msgName: {}, msgData: {}", msgName, msgData)
            val intent = Intent(ACTION_COMMON_EVENT_MESSAGE)
            intent.putExtra(KEY_MESSAGE_NAME, msgName)
            if (!msgData.isNullOrEmpty()) {
                intent.putExtra(KEY_MESSAGE_DATA, msgData)
            }
            // LocalBroadcastManager delivers only inside this app's process.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            MultiEnginesLog.logger().error("MultiEnginesVdn sendBroadcast success")
        } catch (e: Exception) {
            MultiEnginesLog.logger().error("MultiEnginesVdn sendBroadcast failed", e)
        }
    }
}
