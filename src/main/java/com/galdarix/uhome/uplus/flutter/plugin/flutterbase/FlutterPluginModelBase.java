/*
 * Shared base for the Flutter plugins. It binds a Dart-to-native method channel and, when a
 * subclass names one, a native-to-Dart message channel, then passes each incoming call to the
 * Flutter call helper. On engine attach it builds the channels, gives the helper a sender that
 * posts messages onto the main thread, and only then runs the subclass init. Each Dart call goes
 * out with the module identifier, method name, arguments as a JSON object and the current
 * activity. The helper's callbacks answer the call once, on the main thread. The activity
 * lifecycle callbacks keep the activity field current.
 */
package com.galdarix.uhome.uplus.flutter.plugin.flutterbase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.call.CallMethodCallBack;
import com.galdarix.uhome.uplus.plugin.basecore.call.CallMethodHelper;
import com.galdarix.uhome.uplus.plugin.basecore.call.MessageChannel;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 插件基类
 */
public abstract class FlutterPluginModelBase implements FlutterPlugin, MethodChannel.MethodCallHandler,
        BasicMessageChannel.MessageHandler, ActivityAware {

    private static final String TAG = "FlutterPluginModelBase";

    protected MethodChannel channel;
    protected BasicMessageChannel basicMessageChannel;
    private Activity activity;
    /**
     * Fetched again in onAttachedToEngine right before the message sender is set on it.
     */
    private CallMethodHelper callMethodHelper = CallMethodHelper.getCallMethod(PluginPlatform.Flutter);

    private List<UpPluginAction> actionList = new ArrayList<>();

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        BasePluginLog.logger().error("onAttachedToEngine getDownStreamChannelName : " + getDownStreamChannelName());

        // 通过方法通道实现dart调用原生
        channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), getDownStreamChannelName());
        // From here on, Dart calls on the down-stream name reach onMethodCall.
        channel.setMethodCallHandler(this);

        // The up-stream channel is optional: the default name is null, and a null or blank name
        // skips this block, leaving basicMessageChannel null.
        if (!StringsUtil.isNullOrBlank(getUpStreamChannelName())) {
            BasePluginLog.logger().error("onAttachedToEngine UpStreamChannelName : " + getUpStreamChannelName());

            // 通过消息通道实现原生调用dart
            basicMessageChannel = new BasicMessageChannel(binding.getBinaryMessenger(), getUpStreamChannelName(), StandardMessageCodec.INSTANCE);
            basicMessageChannel.setMessageHandler(this);
        }

        // 初始化action操作类
        PluginActionManager.initialize(null);

        callMethodHelper = CallMethodHelper.getCallMethod(PluginPlatform.Flutter);
        // The sender checks basicMessageChannel when a message is sent, so messages are not sent
        // at all when no up-stream channel was created.
        callMethodHelper.setMessageChannel(new MessageChannel() {
            @Override
            public <Data> void sendMessage(Data data) {
                if (basicMessageChannel != null) {
                    // Flutter channels are used from the platform main thread, so the send is
                    // posted there; unwrap turns JSON objects and arrays into plain maps and lists
                    // the standard codec can encode.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BasePluginLog.logger().info("Plugin MessageChannel {} sendMessage :{}",basicMessageChannel, JSONUtil.unwrap(data));
                            basicMessageChannel.send(JSONUtil.unwrap(data));
                        }
                    });
                }
            }
        });

        // 子类提供具体插件初始化工作
        init();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        handleMethodCall(call, result);
    }

    /**
     * 处理dart调用消息
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        BasePluginLog.logger().error("Plugin handleMethodCall method: {}", call.method);
        // Only the first callback that runs gets through getAndSet and replies to Result; any
        // later callback for the same call is ignored, since a Flutter Result takes a single
        // reply.
        final AtomicBoolean isReplied = new AtomicBoolean(false);
        // With no activity binding yet, or after a detach, falls back to the app's current
        // activity and keeps it in the field for later calls.
        if (activity == null) {
            activity = AppUtils.getCurrentActivity();
            BasePluginLog.logger().error("handleMethodCall activity is null, set form AppUtils.getCurrentActivity activity == {} method is {}",activity, call.method);
        }

        // Arguments go through toJsonObject, so a null or non-map argument reaches the helper as
        // an empty JSON object.
        callMethodHelper.callMethod(getModuleUnid(), call.method, toJsonObject(call.arguments), activity, new CallMethodCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BasePluginLog.logger().info("Plugin handelMethodCall onSuccess:{}", jsonObject);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReplied.getAndSet(true)) {
                            result.success(JSONUtil.unwrap(jsonObject));
                        }
                    }
                });

            }

            @Override
            public void onError(JSONObject jsonObject) {
                BasePluginLog.logger().error("Plugin handelMethodCall onError:{} method:{}", jsonObject,call.method);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReplied.getAndSet(true)) {
                            // Code and message are read from the JSON error reply; details are
                            // always sent as an empty string.
                            String code = ResultUtil.getRetCode(jsonObject);
                            String message = ResultUtil.getRetInfo(jsonObject);
                            result.error(code, message, "");
                        }
                    }
                });

            }

            @Override
            public void notImplemented() {
                BasePluginLog.logger().error("Plugin handelMethodCall notImplemented: {}", call.method);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isReplied.getAndSet(true)){
                            result.notImplemented();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to the main looper even when already on the main thread, so the runnable runs later
     * and never inline.
     */
    private void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 解除插件绑定以及一些资源释放
     */
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // channel is still null if the engine never attached, so the null check avoids a crash
        // here.
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }

        // 子类提供具体插件释放工作
        release();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        BasePluginLog.logger().info("Plugin onAttachedToActivity name = {}", binding.getActivity().getClass().getName());
        // The bound activity replaces any fallback found in handleMethodCall.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        BasePluginLog.logger().info("Plugin onDetachedFromActivity");
        // Cleared so that the next Dart call looks up the current activity again.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        BasePluginLog.logger().info("Plugin onReattachedToActivityForConfigChanges name = {}", binding.getActivity().getClass().getName());
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        BasePluginLog.logger().info("Plugin onDetachedFromActivityForConfigChanges");
        // Cleared for the configuration change; onReattachedToActivityForConfigChanges sets it
        // again.
        activity = null;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Messages from Dart on the up-stream channel are only logged and answered with null.
        BasePluginLog.logger().info(getModuleUnid() + " plugin info = {}", message);
        reply.reply(null);
    }

    /**
     * Map arguments from the standard codec are wrapped into a JSONObject, and an existing
     * JSONObject passes through as is; null and any other type become an empty object. For
     * example, a map with key id and value 1 gives a JSONObject with that key, while the list [1,
     * 2] gives {}.
     */
    private JSONObject toJsonObject(Object obj) {
        if (obj == null) {
            return new JSONObject();
        }

        if (obj instanceof Map) {
            return (JSONObject) JSONUtil.wrap(obj);
        }

        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }

        return new JSONObject();
    }

    /**
     * 插件初始化，子类需要提供插件原生初始化内容。
     */
    protected abstract void init();

    /**
     * 资源释放，子类需要提供插件原生侧的资源释放。
     */
    protected abstract void release();

    /**
     * 获取插件唯一标识，实现类需要自行提供
     *
     * @return
     */
    protected abstract String getModuleUnid();

    /**
     * 提供下行通道名称
     *
     * @return
     */
    protected abstract String getDownStreamChannelName();

    /**
     * 默认上行通道名称为空，但是实现类可以提供上行通道名称，使用上行通道
     *
     * @return
     */
    protected String getUpStreamChannelName() {
        // Null tells onAttachedToEngine to skip the message channel; subclasses override this to
        // turn it on.
        return null;
    }
}
