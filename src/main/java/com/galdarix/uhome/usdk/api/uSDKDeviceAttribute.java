/*
 * Copies a DeviceAttribute's name, value, unique id, timestamp and attribute serial number into a
 * new uSDKDeviceAttribute.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAttribute;

public class uSDKDeviceAttribute extends DeviceAttribute {

	public uSDKDeviceAttribute(DeviceAttribute attr) {
		super(attr.getName(), attr.getValue(), attr.getUniqueId(),
				attr.getTimeStamp(), attr.getAttrSn());
	}

}
