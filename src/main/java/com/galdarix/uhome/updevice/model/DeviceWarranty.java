package com.galdarix.uhome.updevice.model;

/**
 * 保修信息，整体保存在设备信息的附加数据里（键 "DI-Warranty"）。
 **/
public class DeviceWarranty {
}
