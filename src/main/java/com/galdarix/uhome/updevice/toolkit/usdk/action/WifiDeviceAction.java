/*
 * Base for actions that act on one device by id. Subclasses call getDevice, which asks the shared
 * device manager and turns an unknown id into NotExistsException, so execute code can use the
 * result without a null check.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

/**
 * 针对一台设备的 uSDK 动作。
 */
public abstract class WifiDeviceAction extends WifiToolkitAction {

    protected WifiDeviceAction(String name, UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(name, manager, deviceManager);
    }

    /**
     * The uSDK device; NotExistsException when the uSDK does not know it.
     */
    protected UsdkDeviceDelegate getDevice(String deviceId) {
        UsdkDeviceDelegate device = getDeviceManager().getDevice(deviceId);
        // A null lookup means the manager has no such device, so this method never returns null.
        if (device == null) {
            throw new WifiDeviceException.NotExistsException(deviceId);
        }
        return device;
    }
}
