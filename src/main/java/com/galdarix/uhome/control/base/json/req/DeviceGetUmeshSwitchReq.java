/*
 * Adds no fields; only the fixed request name distinguishes it from the ModuleTimeoutReq it
 * extends.
 */
package com.galdarix.uhome.control.base.json.req;

import device.request.ModuleTimeoutReq;

/**
 * 获取设备Umesh开关状态的请求
 * <p>
 * 使用 protocol 值为 'device_get_umesh_switch_req'
 */
public class DeviceGetUmeshSwitchReq extends ModuleTimeoutReq {

    @Override
    public String protocol() {
        return "device_get_umesh_switch_req";
    }
}
