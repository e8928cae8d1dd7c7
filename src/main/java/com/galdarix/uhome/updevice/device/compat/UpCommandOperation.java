/*
 * Sends a grouped attribute command to a device through its broker's toolkit, and can first push
 * expected attribute values into the local device so listeners see the change before the device
 * answers. When a non-empty expect map was supplied and the device is an UpCompatDevice, a failed
 * result or an error re-reads and re-analyses the local attributes. If either condition is
 * missing, local state is left alone. The command runs on the scheduler's io thread, and the
 * callback is invoked on its ui thread. processGroupName separately turns numeric group names into
 * six uppercase hex digits.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.UpCommonCallback;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class UpCommandOperation {

    private final UpDevice device;

    private final int timeout;

    private final String groupName;

    private final String targetId;

    private final Map<String, String> attributeMap;

    private final Map<String, String> expectAttributeMap;

    private final UpDeviceScheduler scheduler;

    /**
     * Gates both the early local update and the rollback, so those two steps always happen
     * together or not at all.
     */
    private final boolean isRollback;

    public UpCommandOperation(final UpDevice device, final String targetId, final int timeout,
                              final String groupName,
                              final Map<String, String> attributeMap,
                              final Map<String, String> expectAttributeMap,
                              final UpDeviceScheduler scheduler) {
        this.device = device;
        this.targetId = targetId;
        this.timeout = timeout;
        this.groupName = groupName;
        this.attributeMap = attributeMap;
        this.expectAttributeMap = expectAttributeMap;
        // A null or empty expect map gives false, so the command is sent without touching local
        // attributes.
        this.isRollback = expectAttributeMap != null && !expectAttributeMap.isEmpty();
        this.scheduler = scheduler;
    }

    /**
     * The local update runs before the command is subscribed, so listeners are notified of the
     * expected values first. A null callback is allowed; results are then only logged.
     */
    void operate(final UpCommonCallback<String> callback) {

        UpCompatDeviceLog.logger().info("Device['{}'].operate: targetId='{}', timeout={}, groupName='{}', attrMap={}, expectMap={}",
                device.getInfo().deviceId(),
                targetId, timeout, groupName, attributeMap, expectAttributeMap);

        updateAttribute();

        final DeviceCommand uSDKDeviceCommand = new DeviceCommand(groupName, attributeMap);

        device.getBroker().getToolkit().executeDeviceCommand(targetId,
                uSDKDeviceCommand, timeout)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(result -> {
                    UpCompatDeviceLog.logger().info("executeDeviceCommand : result={}", result);
                    if (!result.isSuccessful()) {
                        rollbackAttribute();
                    }
                    if (callback != null) {
                        callback.invoke(result);
                    }
                }, e -> {
                    // Every error rolls back, then becomes a result. An UpDeviceException keeps
                    // its error code and joins extra code and info as "extraCode:extraInfo"; any
                    // other throwable becomes a failure result carrying its message.
                    UpCompatDeviceLog.logger().info("executeDevice exception={}", e.getMessage());
                    rollbackAttribute();
                    UpDeviceResult r;
                    if (e instanceof UpDeviceException) {
                        UpDeviceException de = (UpDeviceException) e;
                        r = new UpDeviceResult<>(de.getErrorCode(), de.getExtraCode() + ":" + de.getExtraInfo());
                    } else {
                        r = new UpStringResult.UpFailureResult(e.getMessage());
                    }
                    if (callback != null) {
                        callback.invoke(r);
                    }
                });
    }
    /**
     * Returns null for any other device type, which makes both the local update and the rollback
     * do nothing.
     */
    private UpCompatDevice toCompatDevice() {
        if (device instanceof UpCompatDevice) {
            return (UpCompatDevice) device;
        }
        return null;
    }

    /**
     * Turns each expect-map entry into a DeviceAttribute, writes the list into the device,
     * re-analyses that list, recomputes device status, and only then fires the change callback, so
     * listeners observe fully updated state.
     */
    private void updateAttribute() {
        //需要回滚属性
        if (!isRollback) {
            return;
        }
        final UpCompatDevice compatDevice = toCompatDevice();
        if (compatDevice == null) {
            return;
        }
        //刷新本地数据
        final List<UpDeviceAttribute> uSDKDeviceAttributes = new ArrayList<>();
        for (Map.Entry<String, String> entry : expectAttributeMap.entrySet()) {
            uSDKDeviceAttributes.add(new DeviceAttribute(entry.getKey(), entry.getValue()));
        }
        compatDevice.updateAttribute(uSDKDeviceAttributes);
        //解析新数据
        compatDevice.analysisAttributeData(uSDKDeviceAttributes);
        compatDevice.analysisDeviceStatus();
        //刷新状态
        compatDevice.invokeDeviceChangeCallback();
    }

    /**
     * Mirrors the update steps, but analyses whatever getAttributeList returns after
     * refreshAttributeData instead of the expected values.
     */
    private void rollbackAttribute() {
        //不需要回滚属性
        if (!isRollback) {
            return;
        }
        final UpCompatDevice compatDevice = toCompatDevice();
        if (compatDevice == null) {
            return;
        }
        //刷新本地数据
        compatDevice.refreshAttributeData();
        //解析回滚数据
        compatDevice.analysisAttributeData(compatDevice.getAttributeList());
        compatDevice.analysisDeviceStatus();
        //刷新状态
        compatDevice.invokeDeviceChangeCallback();
    }

    /**
     * Both patterns allow at most six digits, so every match fits in an int and prints as exactly
     * six hex characters; decimal 999999 is 0xF423F and becomes "0F423F".
     */
    private static final Pattern PATTERN_DEC = Pattern.compile("^[0-9]{1,6}$");
    private static final Pattern PATTERN_HEX = Pattern.compile("^0x[0-9a-fA-F]{1,6}$");

    /**
     * Numeric names are rewritten as six uppercase hex digits: "4096" is 0x1000 and gives
     * "001000", and "0x1a" is 26 and gives "00001A". Any other name, including one with a "0X"
     * prefix or more than six digits, is returned unchanged.
     */
    static String processGroupName(String name) {
        if (PATTERN_DEC.matcher(name).matches()) {
            name = String.format(Locale.US, "%06x", Integer.parseInt(name)).toUpperCase(Locale.US);
        } else if (PATTERN_HEX.matcher(name).matches()) {
            name = String.format(Locale.US, "%06x", Integer.parseInt(name.substring(2), 16)).toUpperCase(Locale.US);
        }
        return name;
    }
}
