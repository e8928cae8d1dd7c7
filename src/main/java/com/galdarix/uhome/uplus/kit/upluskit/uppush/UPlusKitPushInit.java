/*
 * Starts the push stack during kit initialization. It picks a ProductType from the Push config's
 * data source and a NetType from the kit environment. It then initializes UpPushInjection and the
 * push presenter, registers one message interceptor and runs channel handling. notifyHelper must
 * exist before the interceptor is added, since process broadcasts through it. intercept consumes
 * every message with a non-empty body and stores an unread marker, while process forwards the raw
 * body to local listeners and H5 and lets the message continue.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush;

import android.app.Application;
import android.text.TextUtils;

import com.galdarix.uhome.pushui.UPPushPresenter;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.kit.upluskit.entity.UPPushConfig;
import com.galdarix.uhome.uplus.kit.upluskit.helper.UPNotifyHelper;
import com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor.ChannelManager;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uppush.NetType;
import com.galdarix.uhome.uppush.ProductType;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.UpPushInjection;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.interceptors.MessageInterceptor;
import com.galdarix.uhome.uppush.model.UpPushMessage;

public class UPlusKitPushInit implements UPlusKitInit<UPlusKitPushParam> {

    public static final String INIT_KEY = "up_push";
    /**
     * Storage key for the latest unread-message marker written by saveMessageForMessageCenter.
     */
    private static final String GET_MSG_PUSH = "GET_MSG_PUSH";

    UPNotifyHelper notifyHelper;

    @Override
    public void init(Application app, UPlusKitEnvironment env, UPlusKitPushParam param) {
        notifyHelper = new UPNotifyHelper(app);
        UPPushConfig config = UpConfigManager.getInstance().optConfigData("Push", UPPushConfig.class);
        // Stays CHINA when the config is missing, has no data source or names an unlisted value.
        ProductType productType = ProductType.CHINA;
        if (config == null || TextUtils.isEmpty(config.getDataSource())) {
            UPlusKitLog.logger().error("UPPush config, no push getDataSource have configured");
        } else {
            switch (config.getDataSource()) {
                case "SE_ASIA":
                    productType = ProductType.SE_ASIA;
                    break;
                case "EUROPE":
                    productType = ProductType.EUROPE;
                    break;
                case "SYN_SCENE":
                    productType = ProductType.SYN_SCENE;
                    break;
                case "CHINA":
                    productType = ProductType.CHINA;
                    break;
                default:
                    break;
            }
        }
        UpPushInjection.initialize(app, productType, getPushNetType(env), AppUtils.isDebug());
        UPPushPresenter.getInstance().init(app);

        addApiMessageInterceptor();

        executeChannelProcessing(app);
    }

    private NetType getPushNetType(UPlusKitEnvironment env) {
        // Environments other than YZ, YS, LT and SC map to UNKNOWN.
        NetType netType = NetType.UNKNOWN;
        switch (env) {
            case YZ:
                netType = NetType.YZ;
                break;
            case YS:
                netType = NetType.YS;
                break;
            case LT:
                netType = NetType.LT;
                break;
            case SC:
                netType = NetType.SC;
                break;
            default:
                break;
        }
        return netType;
    }

    private void addApiMessageInterceptor() {
        PushCenter.getInstance().addMessageInterceptor(new MessageInterceptor() {
            @Override
            public boolean intercept(PushData pushData) {
                // Null data or an empty body returns false, leaving the message to later handlers.
                if (!hasValidMessage(pushData)) {
                    return false;
                }

                UpPushMessage message = UpPushMessage.build(pushData.getMessage());
                //拦截并处理消息，消息将不再进入透传消息流程
                saveMessageForMessageCenter(message);
                return true;
            }

            @Override
            public boolean process(PushData pushData) {
                if (!hasValidMessage(pushData)) {
                    return false;
                }

                // The raw body is broadcast even when UpPushMessage.build returns null; only the
                // H5 forward needs the parsed name.
                notifyHelper.notifyMessage(UPNotifyHelper.PUSH_MESSAGE_API, pushData.getMessage());
                UpPushMessage message = UpPushMessage.build(pushData.getMessage());
                UPlusKitLog.logger().info("process a push message is: {}", message);
                if (message != null){
                    notifyHelper.sendMessageToH5(message.getMsgName(), pushData.getMessage());
                }
                //将消息交给下一个拦截器处理/消息最终将进入消息流
                return false;
            }
        });
    }

    private boolean hasValidMessage(PushData pushData) {
        return pushData != null && !TextUtils.isEmpty(pushData.getMessage());
    }

    //保存消息给消息中心，表示有未读消息
    private void saveMessageForMessageCenter(UpPushMessage msg) {
        // A body that fails to parse is still reported as intercepted, but nothing is stored.
        if (msg == null) {
            return;
        }
        // 当接收到消息的时候：saveMessage("GET_MSG_PUSH",msg类型,msg时间戳,msgid)
        StringBuffer sb = new StringBuffer().append(msg.getBusinessType())
                .append(",")
                .append(tempEmpty(msg.getTimestamp()))
                .append(",")
                .append(tempEmpty(msg.getMsgId()));

        // The value is businessType,timestamp,msgId, with a null timestamp or id written as empty
        // text; type ORDER, timestamp null and id 42 give ORDER,,42. Each call overwrites the
        // previous value, so only the latest message is kept.
        UpStorageInjection.INSTANCE.getStorage().putStringValue(GET_MSG_PUSH, sb.toString());
    }

    private String tempEmpty(String str) {
        return str == null ? "" : str;
    }

    private void executeChannelProcessing(Application app) {
        UPlusKitLog.logger().debug("Starting push notification channel processing");
        // Runs last in init, after push setup and interceptor registration.
        ChannelManager.handlePushChannel(app);
        UPlusKitLog.logger().debug("Channel processing completed successfully");
    }
}
