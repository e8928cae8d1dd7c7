/*
 * Adapts a scanned ConfigurableDevice to the ConfigurableDeviceDelegate interface by forwarding
 * each query to the wrapped device and converting the result. The type enum becomes its name, the
 * control state goes through PackUsdkHelper, and a blank id or a value the device does not supply
 * becomes the literal "empty".
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ConfigurableDeviceDelegate;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class PackConfigurableDevice implements ConfigurableDeviceDelegate {

    private ConfigurableDevice configurableDevice;

    /**
     * The wrapped device must not be null, because every accessor except getTypeCode and getModel
     * dereferences it.
     */
    public PackConfigurableDevice(ConfigurableDevice configurableDevice) {
        this.configurableDevice = configurableDevice;
    }

    @Override
    public String deviceId() {
        return configurableDevice.getDevId();
    }

    @Override
    public String getType() {
        uSDKDeviceTypeConst typeConst = configurableDevice.getType();
        // A device with no type yields null here instead of a name.
        if(typeConst == null) return null;
        return typeConst.name();
    }

    @Override
    public String getUplusId() {
        if (UpDeviceHelper.isBlank(configurableDevice.getUplusId())){
            return "empty";
        }

        return configurableDevice.getUplusId();
    }

    @Override
    public UpDeviceControlState getDeviceControlState() {
        return PackUsdkHelper.convertControlState(configurableDevice.getControlState());
    }

    @Override
    public String getProductCode() {
        return configurableDevice.getProductCode();
    }

    @Override
    public String getTypeCode() {
        // This returns the literal "empty" without reading the wrapped device; getModel below does
        // the same.
        return "empty";
    }

    @Override
    public String getModel() {
        return "empty";
    }
}
