package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineListener;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import java.util.List;

/**
 * Base of the logic-engine listeners attached per device by SecurityDeviceListener. It keeps the
 * device manager and the device id; on each attribute change the device's current cautions, read
 * from its logic engine, go to onHandleCautionList.
 */
public abstract class AbsLogicEngineListener implements LogicEngineListener {

    private final UpDeviceManager deviceManager;
    private final String deviceId;

    public AbsLogicEngineListener(UpDeviceManager deviceManager, String deviceId) {
        this.deviceManager = deviceManager;
        this.deviceId = deviceId;
    }

    protected UpDeviceManager getDeviceManager() {
        return deviceManager;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    @Override
    public void onAttributesChange(List<Attribute> attributeList) {
        LogicEngine engine = getLogicEngine();
        if (engine != null) {
            onHandleCautionList(engine.getCautionList());
        }
    }

    @Override
    public void onDeviceCaution(List<Caution> cautionList) {
        onHandleCautionList(cautionList);
    }

    @Override
    public void onConnectionChange(UpDeviceConnection connection) {
    }

    /**
     * The device's cautions; nothing by default.
     */
    protected void onHandleCautionList(List<Caution> list) {
    }

    private LogicEngine getLogicEngine() {
        UpDevice device = deviceManager == null ? null : deviceManager.getDevice(deviceId);
        return device instanceof UpEngineDevice ? ((UpEngineDevice) device).getLogicEngine() : null;
    }
}
