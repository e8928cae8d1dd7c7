package com.galdarix.uhome.analytics.util;

import android.os.Build;

/**
 * Device info
 */
public final class DeviceInfo2 {

	/**
	 * Only static Build fields are read, so an instance holds no state.
	 */
	public DeviceInfo2() {
	}

	public static String getModel(){
		return Build.MODEL;
	}

	public static String getBrand(){
		return Build.BRAND;
	}
}
