/*
 * Extends the logic-engine device so that its security listener registration follows the extension
 * API lifecycle. Each prepare or release result from the parent stream is logged. A successful
 * prepare registers this device with the shared SecurityDeviceListener, and a successful release
 * unregisters it. A failed result leaves the registration unchanged.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.SecurityDeviceListener;

import io.reactivex.Observable;

public class SeAsiaDevice extends UpEngineDevice {

    public SeAsiaDevice(String id, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(id, info, broker, factory, scheduler);
    }

    @Override
    public Observable<UpDeviceResult<String>> onPrepareExtApi() {
        // doAfterNext runs the side effect after each result has gone downstream, so subscribers
        // see the prepare result before the listener is registered.
        return super.onPrepareExtApi().doAfterNext(result -> {
            Log.logger().info("SeAsiaDevice: LogicEngine prepare result: {}", result);
            if (result.isSuccessful()) {
                SecurityDeviceListener.getInstance().registerLogicEngineListener(this);
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> onReleaseExtApi() {
        return super.onReleaseExtApi().doAfterNext(result -> {
            Log.logger().info("SeAsiaDevice: LogicEngine release result: {}", result);
            if (result.isSuccessful()) {
                SecurityDeviceListener.getInstance().unregisterLogicEngineListener(this);
            }
        });
    }
}
