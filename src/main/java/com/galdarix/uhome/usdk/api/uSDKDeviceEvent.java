package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceEvent;

public class uSDKDeviceEvent extends DeviceEvent {

	/**
	 * Copies the name, type and attributes of the given event.
	 */
	public uSDKDeviceEvent(DeviceEvent event) {
		super(event.getName(), event.getType(), event.getAttrs());
	}

}
