/*
 * Base for per-device security listeners: it keeps the shared notifier and requires each subclass
 * to supply a SecurityCautionHandler. onDeviceCaution is final and empty, so subclasses cannot
 * react through that callback. onHandleCautionList is an overridable hook that does nothing by
 * default.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.security.listener;

import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.sedeviceinitkit.AbsLogicEngineListener;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.SecurityNotifier;

import java.util.List;

abstract public class SecurityEngineListener extends AbsLogicEngineListener {

    /**
     * 安防通知对象
     */
    private final SecurityNotifier notifier;

    public SecurityEngineListener(UpDeviceManager deviceManager,String deviceId,SecurityNotifier securityNotifier) {
        // The device manager and device id go to AbsLogicEngineListener; only the notifier is kept
        // here.
        super(deviceManager,deviceId);
        this.notifier = securityNotifier;
    }

    /**
     * 紧急消息处理对象
     */
    abstract protected SecurityCautionHandler getCautionHandler();

    /**
     * 紧急消息列表的处理,默认不做任何处理
     * @param list 指定判断的消息集合
     */
    protected void onHandleCautionList(List<Caution> list) {
    }

    /**
     * 紧急消息通知回调,不做任何处理
     */
    @Override
    public final void onDeviceCaution(List<Caution> cautionList) {
    }


    /**
     * Returns the same notifier instance passed to the constructor.
     */
    protected SecurityNotifier getNotifier() {
        return notifier;
    }
}
