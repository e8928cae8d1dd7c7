package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to setting the umesh switch.
 */
public class DeviceSetUmeshSwitchResp extends DeviceUmeshSwitchResp {
}
