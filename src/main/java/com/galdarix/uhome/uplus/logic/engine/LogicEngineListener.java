/*
 * Callback contract for users of the engine; each method delivers a batch: a list of changed
 * attributes, a list of cautions, or the new connection state.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import java.util.List;

/**
 * 逻辑引擎的监听：设备属性（按配置换算后的显示值）、告警与连接状态的变化。
 */
public interface LogicEngineListener {

    void onAttributesChange(List<Attribute> attributeList);

    void onDeviceCaution(List<Caution> cautionList);

    void onConnectionChange(UpDeviceConnection connection);
}
