/*
 * Security listener for the water-leak typeId. Its handler reacts only to cautions named
 * floodingAlarm, uses a fixed English title and message, and always asks for a detail link. The
 * SecurityEngineListener base supplies the device manager, device id and shared notifier.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.security.listener;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.SecurityNotifier;

/**
 * 水浸探测设备的EngineListener
 *
 */
public class Hs22zwListener extends SecurityEngineListener {

    /**
     * 安防的紧急消息的名称
     */
    private static final String CAUTION_FLOODING_ALARM = "floodingAlarm";

    private  static final  String MESSAGE_FLOODING_TITLE = "Water leak sensor alarm";

    /**
     * 通知内容
     */
    private static final String MESSAGE_FLOODING_ALARM = "The water leak sensor in your home has a water leak alarm, please deal with it in time.";

    /**
     * 安防的紧急消息的处理器
     */
    private final SecurityCautionHandler cautionHandler = new SecurityCautionHandler() {
        @Override
        protected boolean isHandledCaution(String cautionName) {
            // Any other caution name makes the base handler produce no label, so it is dropped
            // before any notification.
            return UpBaseHelper.equals(CAUTION_FLOODING_ALARM, cautionName);
        }

        @Override
        protected String getNotifyMessage(String cautionName) {
            // The empty branch is unreachable from handle, which has already filtered by
            // isHandledCaution.
            if (UpBaseHelper.equals(CAUTION_FLOODING_ALARM, cautionName)) {
                return MESSAGE_FLOODING_ALARM;
            } else {
                return EMPTY_STRING;
            }
        }

        @Override
        protected String getNotifyTitle() {
            return MESSAGE_FLOODING_TITLE;
        }

        @Override
        protected boolean isOpenDetailView(String cautionName) {
            // Always true, so a detail URL is attached whenever the engine reports a non-blank
            // device id.
            return true;
        }
    };

    public Hs22zwListener(UpDeviceManager deviceManager,String deviceId, SecurityNotifier securityNotifier) {
        super(deviceManager,deviceId, securityNotifier);
    }

    /**
     * Returns the same handler each time, so its record of already-notified labels lasts as long
     * as this listener.
     */
    @Override
    protected SecurityCautionHandler getCautionHandler() {
        return cautionHandler;
    }

}
