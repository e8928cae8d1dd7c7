/*
 * Copies a DeviceAlarm's name, value, unique id and timestamp into a new uSDKDeviceAlarm.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.DeviceAlarm;

public class uSDKDeviceAlarm extends DeviceAlarm {

	public uSDKDeviceAlarm(DeviceAlarm arm) {
		super(arm.getName(), arm.getValue(), arm.getUniqueId());
		this.setTimestamp(arm.getTimestamp());
	}

}
