/*
 * Turns requests into JSON and hands them to TalnerixControlNative through a singleton that is
 * registered on the EventBus. On construction, the singleton gives the native wrapper a
 * MessageCommunication receiver and subscribes itself to the EventBus. sendReq wraps the request
 * JSON under "json" in an EventMessage with what 4099 and calls onReceiveEventMessage directly.
 * That handler then passes the string to callbackString.
 */
package com.galdarix.uhome.control.talnerix.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import java.util.HashMap;

public class NativeService implements INativeSender {


    public static NativeService getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        /**
         * The instance is created when InstanceHolder is initialised, which happens on the first
         * getInstance call.
         */
        public static NativeService instance = new NativeService();

        public static NativeService getInstance() {
            return instance;
        }
    }

    private TalnerixControlNative talnerixControlNative = new TalnerixControlNative();

    private NativeService() {
        talnerixControlNative.setUserPackageReceive(MessageCommunication.newInstance());
        // Because registration happens here, creating the singleton also subscribes it to EventBus
        // events.
        registerEventBus();
    }

    public void registerEventBus() {
        EventBus.getInstance().register(this);
    }

    public void unRegisterEventBus() {
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onReceiveEventMessage(EventMessage message) {
        uSDKLogger.d("onReceiveEventMessage message<%s>", message.toString());
        switch (message.what) {
            // Only message code 4099 is handled; every other message is logged and then ignored.
            case 4099: {
                String json = (String) message.extendInfo
                        .get("json");
                talnerixControlNative.callbackString(json);
            }
            break;
        }
    }

    @Override
    public int sendReq(BasicReq req) {
        String reqJson = req.buildJson();
        // A null or empty request JSON returns -1 without reaching the native wrapper. Otherwise
        // the method returns 0, whatever the native side does.
        if (TextUtils.isEmpty(reqJson)) {
            return -1;
        }
        HashMap<String, Object> extendInfo = new HashMap<>(1);
        extendInfo.put("json", reqJson);
        EventMessage message = new EventMessage(extendInfo, 4099);
        // The handler runs on the caller's thread instead of being posted through the EventBus.
        onReceiveEventMessage(message);
        return 0;
    }
}
