/*
 * Gives the logic core a log prefix and the device's attributes by name.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;

/**
 * 逻辑计算所需的设备一侧：日志前缀与设备当前上报的属性。
 */
interface LogicEngineBroker {

    String getEnginePrefix();

    UpDeviceAttribute getDeviceAttributeByName(String name);
}
