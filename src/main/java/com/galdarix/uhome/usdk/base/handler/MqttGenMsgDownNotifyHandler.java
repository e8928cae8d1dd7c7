/*
 * Routes generic MQTT down messages to one handler instance per business type, kept in a static
 * map shared by every instance. registerSubHandler creates a handler by reflection and stores it
 * under its getBusinessType key. handleReceive then looks up that key with the notify's type and
 * calls the matching instance's handleWork. Notifies are dropped with a warning when they are null
 * or when no handler is registered for their type.
 */
package com.galdarix.uhome.usdk.base.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.MqttGenMsgDownNotify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理MqttGenMsgDownNotify
 */
public class MqttGenMsgDownNotifyHandler extends NotifyHandler {

    /**
     * 已注册的通知处理器
     */
    private static Map<Integer, MqttGenMsgDownNotifyHandler> mSubMqttGenMsgDownNotifyHandlerMap =
            new ConcurrentHashMap<>();

    /**
     * 收到消息,转发到对应的处理模块
     */
    @Override
    public void handleReceive(BasicNotify notify) {
        if (notify == null) {
            uSDKLogger.w("MqttGenMsgDownNotifyHandler : handleReceive notify is null.");
            return;
        }

        //根据通知的功能分发消息
        MqttGenMsgDownNotify mqttGenMsgDownNotify = (MqttGenMsgDownNotify) notify;

        uSDKLogger.d("MqttGenMsgDownNotifyHandler msg notify : %s", mqttGenMsgDownNotify);

        // The notify's type must match a key registered through registerSubHandler, or the message
        // goes no further.
        MqttGenMsgDownNotifyHandler childHandler = mSubMqttGenMsgDownNotifyHandlerMap.get(mqttGenMsgDownNotify.getBusinType());

        if (childHandler == null) {
            uSDKLogger.w("MqttGenMsgDownNotifyHandler : Don't find handler, please register handler. BusinessType[%d]", mqttGenMsgDownNotify.getBusinType());
            return;
        }

        childHandler.handleWork(mqttGenMsgDownNotify);
    }

    /**
     * The base implementation only replaces the data field with its Base64-decoded text, using the
     * platform default charset. setData runs only after decoding succeeds, so on bad input or null
     * data the field stays unchanged and the exception is logged.
     */
    public void handleWork(MqttGenMsgDownNotify mqttGenMsgDownNotify) {
        //解base64
        try {
            String data = mqttGenMsgDownNotify.getData();
            mqttGenMsgDownNotify.setData(new String(Base64.decode(data.getBytes(), Base64.NO_WRAP)));
        } catch (Exception e) {
            uSDKLogger.w("MqttGenMsgDownNotifyHandler : Decode base64 data error. Error = %s", e.toString());
        }
    }

    /**
     * 注册handler业务类型
     */
    protected Integer getBusinessType() {
        //0表示基类handler
        return 0;
    }


    /**
     * 不要使用匿名内部类。
     * 静态方法注册唯一的业务处理类
     *
     * @param classType 处理类
     */
    public static void registerSubHandler(Class<? extends MqttGenMsgDownNotifyHandler> classType) {
        // A null class is logged and ignored, so the map is never touched.
        if (classType == null) {
            uSDKLogger.w("handler class is null.");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor, so the registered class has
            // to be a named class that a caller can build by reflection.
            MqttGenMsgDownNotifyHandler handler = classType.newInstance();
            // This check matters when a subclass returns null, since a ConcurrentHashMap key
            // cannot be null.
            if (handler.getBusinessType() == null) {
                uSDKLogger.w("Invalid handler, BusinessType is null.");
                return;
            }
            // The first handler registered for a type is kept, and later ones for the same type
            // are logged and skipped.
            if (mSubMqttGenMsgDownNotifyHandlerMap.get(handler.getBusinessType()) != null) {
                uSDKLogger.w("Module handler[%s] is already register.", handler);
                return;
            }
            mSubMqttGenMsgDownNotifyHandlerMap.put(handler.getBusinessType(), handler);
        } catch (Exception e) {
            uSDKLogger.e("MqttGenMsgDownNotifyHandler : registerSubHandler error",e);
        }
    }
}
