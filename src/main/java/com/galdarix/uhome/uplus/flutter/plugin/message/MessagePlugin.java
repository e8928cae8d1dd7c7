/*
 * Bridges Flutter and Android in-process broadcasts in both directions. A map arriving on the
 * basic message channel becomes a local broadcast whose action is the map's message name and whose
 * extra carries its data as JSON. A local broadcast with the common event action goes the other
 * way: it becomes a map and reaches Dart through a main-looper Handler that spaces sends at least
 * 500 ms apart. The receiver reserves send slots and the Handler records actual sends, and both
 * use the same timestamp. onAttachedToEngine must run before any traffic, since it creates the
 * Gson, the Handler and both channels.
 */
package com.galdarix.uhome.uplus.flutter.plugin.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MessagePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, BasicMessageChannel.MessageHandler, ActivityAware {

    /**
     * Channel name shared with the Dart side for two-way map messages; the separate "message"
     * method channel only answers getPlatformVersion.
     */
    private final static String NAME_MESSAGE_CHANNEL = "upflutter_message_channel";
    private final static String ACTION_COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE";
    private final static String ACTION_FLUTTER_COMMON_EVENT_MESSAGE = "com.galdarix.uhome.uplus.message.FLUTTER_EVENT_MESSAGE";
    private final static String KEY_MESSAGE_NAME = "messageName";
    private final static String KEY_MESSAGE_DATA = "messageData";
    /**
     * Key looked for inside a broadcast's JSON data; when present, its value must equal identifier
     * or this instance drops the message.
     */
    private final static String KEY_FLUTTER_ENGINE_ID = "flutter_napi_native_shell_hold_id";
    /**
     * Minimum gap, in milliseconds, kept between consecutive sends to Flutter.
     */
    private final static long TIMEOUT_FLUTTER_MESSAGE_SEND = 500;

    /**
     * Bound to the main looper, so messageChannel.send runs on the main thread and throttled sends
     * can be scheduled for later.
     */
    private MessageHandler mHandler;
    private BasicMessageChannel messageChannel;
    private MethodChannel channel;
    private Gson gson;
    // 全局Context
    private Context context;

    // 上次向flutter发送消息的时间, 单位: ms
    private long lastMsgSendTime = 0L;
    /**
     * Hex form of the current activity's hashCode, set on attach and reattach and kept on detach;
     * it stays null until an activity attaches.
     */
    private String identifier;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Both channels are built on this engine's DartExecutor, so they exchange messages with
        // this engine only.
        DartExecutor dartExecutor = flutterPluginBinding.getFlutterEngine().getDartExecutor();
        channel = new MethodChannel(dartExecutor, "message");
        channel.setMethodCallHandler(this);


        context = flutterPluginBinding.getApplicationContext();
        MessagePluginLog.initialize();
        gson = new Gson();
        mHandler = new MessageHandler(Looper.getMainLooper());
        messageChannel = new BasicMessageChannel<>(dartExecutor, NAME_MESSAGE_CHANNEL, StandardMessageCodec.INSTANCE);
        messageChannel.setMessageHandler(this);
        mHandler.removeMessages(MessageHandler.MSG_NOTIFY_FLUTTER_INFO);
        // Registers with the application context; unregistBroadcast uses the stored context field,
        // so both act on the same LocalBroadcastManager.
        listenToBroadcast(flutterPluginBinding.getApplicationContext());
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "message");
        channel.setMethodCallHandler(new MessagePlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        messageChannel.setMessageHandler(null);
        // Unregistering stops new broadcasts, and removing queued MSG_NOTIFY_FLUTTER_INFO messages
        // drops throttled sends still waiting so none fire after detach.
        unregistBroadcast();
        mHandler.removeMessages(MessageHandler.MSG_NOTIFY_FLUTTER_INFO);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        // A recreated activity is a different instance and usually yields a different value, so
        // tagged messages must carry the new identifier to match.
        identifier = Integer.toHexString(activity.hashCode());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        identifier = Integer.toHexString(activity.hashCode());
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply reply) {
        // Every path, including a non-map message or an exception, reaches reply(null), so Dart
        // always gets a null reply.
        try {
            MessagePluginLog.logger().debug("up-message plugin info = {} type is {}", message, message.getClass().toString());
            if (message instanceof HashMap) {
                HashMap<String, Object> map = (HashMap<String, Object>) message;

                // The message name becomes the intent action, and a missing name gives the action
                // "null"; data, when present, is re-encoded as JSON so receivers read it as a
                // String extra.
                Intent intent = new Intent(String.valueOf(map.get(KEY_MESSAGE_NAME)));
                if (map.get(KEY_MESSAGE_DATA) != null) {
                    intent.putExtra(KEY_MESSAGE_DATA, gson.toJson(map.get(KEY_MESSAGE_DATA)));
                }

                // Goes through LocalBroadcastManager, so only receivers registered in this process
                // see it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                MessagePluginLog.logger().debug("onMessage message type is error!");
            }
        } catch (Exception e) {
            MessagePluginLog.logger().error("onMessage error", e);
        }
        reply.reply(null);
    }

    /**
     * Acts only on MSG_NOTIFY_FLUTTER_INFO, whose obj is the map built by the broadcast receiver.
     */
    class MessageHandler extends Handler {

        public static final int MSG_NOTIFY_FLUTTER_INFO = 1;

        public MessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NOTIFY_FLUTTER_INFO) {
                // 更新最近一次向flutter发送消息的时间
                lastMsgSendTime = Math.max(lastMsgSendTime, System.currentTimeMillis());
                // Taking the max keeps a later slot the receiver already reserved for a queued
                // message, instead of moving the reference time back to now.
                Map messageData = (Map) msg.obj;
                MessagePluginLog.logger().info("up-message plugin send to flutter = {}", messageData);
                messageChannel.send(messageData);
            }
        }
    }

    /**
     * Turns a common event broadcast into a map, filters it by engine id, then queues it on the
     * handler under the 500 ms spacing rule.
     */
    private BroadcastReceiver eventMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msgName = intent.getStringExtra(KEY_MESSAGE_NAME);
            String msgData = intent.getStringExtra(KEY_MESSAGE_DATA);

            MessagePluginLog.logger().error("up-message plugin receive broadcast with msg name = {}, data = {}", msgName, msgData);

            // An empty or missing name or data is left out, so Dart may receive an empty map.
            Map messageData = new HashMap();
            if (!TextUtils.isEmpty(msgName)) {
                messageData.put(KEY_MESSAGE_NAME, msgName);
            }
            if (!TextUtils.isEmpty(msgData)) {
                messageData.put(KEY_MESSAGE_DATA, msgData);
            }

            // 判断下msgData里是否包含flutter引擎标识，如果包含则只有本flutter引擎能处理，否则不做处理
            if (!TextUtils.isEmpty(msgData) && msgData.contains(KEY_FLUTTER_ENGINE_ID)) {
                // The trigger is a substring test, so the key appearing anywhere in msgData starts
                // parsing; data that does not parse as a flat string map is dropped, not
                // forwarded.
                try {
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    HashMap<String, String> data = gson.fromJson(msgData, type);
                    // 获取来源FlutterEngine标识
                    String fromIdentify = data.get(KEY_FLUTTER_ENGINE_ID);
                    // 比较引擎标识是否相同
                    if (!TextUtils.equals(fromIdentify, identifier)) {
                        MessagePluginLog.logger().error("up-message plugin receive fromId: {} currentId: {} not equal return !", fromIdentify, identifier);
                        return;
                    }
                } catch (Exception e) {
                    MessagePluginLog.logger().error("up-message plugin parse engineId error", e);
                    return;
                }
            }

            long current = System.currentTimeMillis();
            // 两次发送消息间隔不超过500ms时，延迟发送
            if (0 != lastMsgSendTime && (current - lastMsgSendTime) <= TIMEOUT_FLUTTER_MESSAGE_SEND) {
                MessagePluginLog.logger().error("up-message plugin sendDelayMessage {}", msgName);
                // Example: with lastMsgSendTime 1000 and current 1200, delay is 300 and the slot
                // moves to 1500. A broadcast at 1300 then waits 700 ms until 2000, so queued sends
                // stay 500 ms apart. A slot already in the future gives a negative difference,
                // which also takes this branch.
                long delay = lastMsgSendTime + TIMEOUT_FLUTTER_MESSAGE_SEND - current;
                lastMsgSendTime = current + delay;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MessageHandler.MSG_NOTIFY_FLUTTER_INFO, messageData), delay);
            } else {
                MessagePluginLog.logger().error("up-message plugin sendMessage {}", msgName);
                // Nothing has been sent yet, or more than 500 ms have passed, so the map is posted
                // at once and now becomes the reference time.
                lastMsgSendTime = current;
                mHandler.sendMessage(mHandler.obtainMessage(MessageHandler.MSG_NOTIFY_FLUTTER_INFO, messageData));
            }
        }
    };

    private void listenToBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter(ACTION_COMMON_EVENT_MESSAGE);
        // With a null context nothing is registered and only an error is logged.
        if (null != context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(eventMessageBroadcastReceiver, intentFilter);
            MessagePluginLog.logger().info("up-message plugin listen to broadcast. ");
        } else {
            MessagePluginLog.logger().error("up-message plugin listen to broadcast with context null.");
        }
    }

    private void unregistBroadcast() {
        if (null != context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventMessageBroadcastReceiver);
        }
    }
}
