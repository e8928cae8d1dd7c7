package com.galdarix.uhome.control.base.api;

/**
 * Auto is the channel CommandInfo substitutes when none is given.
 */
public enum CommunicationChannel {
    Auto, //局域网优先
    Local, //局域网
    Remote,//广域网
    BLE,//低功耗蓝牙
    BLEMesh,//低功耗蓝牙mesh
    BLEMeshGateway, //低功耗蓝牙mesh设备作为网关的方式
    Hrdp

}
