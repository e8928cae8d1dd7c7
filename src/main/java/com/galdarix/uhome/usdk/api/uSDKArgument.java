package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceArgument;

/**
 * Name and value of one argument of a device operation.
 */
public class uSDKArgument extends DeviceArgument {

	public uSDKArgument(String name, String value) {
		super(name, value);
	}

}
