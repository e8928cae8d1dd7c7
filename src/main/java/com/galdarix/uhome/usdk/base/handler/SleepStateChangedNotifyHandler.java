package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.SleepStateChangedNotify;

public class SleepStateChangedNotifyHandler extends NotifyHandler {

	@Override
	public void handleReceive(BasicNotify notify) {
		// The cast expects a SleepStateChangedNotify. The new state is written into the cached
		// device info found by device id.
		SleepStateChangedNotify sleep = (SleepStateChangedNotify) notify;

		// Get the DeviceID from notify
		String deviceId = sleep.getDeviceId();

		// Get the SleepingState in int type from notify
		int sleepState = sleep.getSleepState();

		// Get the DeviceInfo with DeviceId from manager

		UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoByDeviceId(deviceId);
		// An unknown device id drops the state change; it is logged as an error only.
		if (info == null) {
			uSDKLogger.e("sleepStateIn device sleep state is changed and notify but [DeviceInfo] is no found!");
			return;
		}
		// Use the device in info and modify the sleep state
		info.getDeviceInfo().setSleepState(sleepState);
	}
}
