/*
 * Builds SeAsiaDevice instances for the device framework and gives each one the resource package
 * manager supplied at construction. The constructor rejects a null manager, so every device this
 * factory creates receives the same non-null manager. All other creation arguments pass straight
 * through to the device.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.resource.UpResourceManager;

/**
 * 设备工厂实现类
 */
public class SeAsiaDeviceFactory implements UpDeviceFactory {

    /**
     * 资源包管理器
     */
    private final UpResourceManager resourceManager;

    public SeAsiaDeviceFactory(UpResourceManager resourceManager) {
       if (resourceManager == null) throw new IllegalArgumentException("UpResourceManager cannot be NULL.");
       this.resourceManager = resourceManager;
    }

    /**
     * 创建设备实例
     * @param deviceId
     * @param deviceInfo
     * @param deviceBroker
     * @param deviceFactory
     * @param deviceScheduler
     * @return
     */
    @Override
    public UpDevice create(String deviceId, UpDeviceInfo deviceInfo, UpDeviceBroker deviceBroker, UpDeviceFactory deviceFactory, UpDeviceScheduler deviceScheduler) {
        // The deviceFactory argument is forwarded as given, not replaced with this factory.
        SeAsiaDevice seAsiaDevice = new SeAsiaDevice(deviceId, deviceInfo, deviceBroker, deviceFactory, deviceScheduler);
        // The manager is set after construction, so SeAsiaDevice receives it through this setter
        // rather than through its constructor.
        seAsiaDevice.setResourceManager(resourceManager);
        return seAsiaDevice;
    }

}
