/*
 * Wraps a DeviceInfo converted from the Rust user-domain model as a Device, delegating identity
 * getters to it and building a Room from its room id and name. Rename operations validate their
 * input locally, then call the RustUserDomain singleton asynchronously and turn its result into an
 * UpBaseResult through ResultUtils, always with empty-string data. Static factories convert a
 * single Rust device, a list, a map's values and a batch operation result. Batch results yield
 * minimal anonymous devices that carry only id, name and reason code.
 */
package com.galdarix.uhome.uplus.foundation.strategy.device;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.strategy.family.RustRoomImpl;
import com.galdarix.uhome.uplus.foundation.utils.ResultUtils;
import com.galdarix.uhome.uplus.rust.userdomain.DeviceOperationResult;
import com.galdarix.uhome.uplus.rust.userdomain.DeviceResult;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RustDeviceImpl implements Device {

    /**
     * Filled only by fromRustDevice from the Rust device's info. Every identity getter and
     * familyRoom read through it.
     */
    private DeviceInfo info;

    @Override
    public String deviceId() {
        return info.deviceId();
    }

    @Override
    public String deviceName() {
        return info.deviceName();
    }

    @Override
    public String typeId() {
        return info.typeId();
    }

    @Override
    public String model() {
        return info.model();
    }

    @Override
    public String prodNo() {
        return info.prodNo();
    }

    @Override
    public DeviceInfo getInfo() {
        return this.info;
    }

    @Override
    public String getReasonCode() {
        // Full devices report an empty reason code; only devices built by createSimpleDevice
        // return one from the Rust result.
        return "";
    }

    @Override
    public Room familyRoom() {

        // A new RustRoomImpl is built on each call, so callers get a fresh object reflecting
        // info's room id and name at that moment.
        RustRoomImpl room = new RustRoomImpl();
        room.setId(info.roomId());
        room.setName(info.roomName());

        return room;
    }

    @Override
    public void modifyDeviceName(String name, UpBaseCallback<String> callback) {

        // Substituting a no-op callback lets the validation and Rust result paths call onResult
        // without null checks.
        if (callback == null) {
            callback = result -> {};
        }

        // A blank name is rejected before any Rust call with an INVALID result and null data, and
        // the domain is never contacted.
        if (UpBaseHelper.isBlank(name)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                    "修改设备名称参数不能为NULL或空字符串"));
            return;
        }

        // The lambda needs an effectively final variable because callback may have been reassigned
        // above.
        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.updateDeviceName(deviceId(), name, result -> {

            // ResultUtils converts the Rust result, and the t -> "" mapper replaces any payload
            // with an empty string.
            finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(result, t -> ""));

            // The Rust callback is a function with a return value; returning null only satisfies
            // that signature.
            return null;
        });
    }

    @Override
    public void updateAndCheckDeviceName(String deviceName, boolean controlDevFlag, String categoryId, UpBaseCallback<String> callback) {

        if (callback == null) {
            callback = result -> {};
        }

        if (UpBaseHelper.isBlank(deviceName)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                    "修改设备名称参数不能为NULL或空字符串"));
            return;
        }

        // The category id is checked after the name, so when both are blank only the name error is
        // reported.
        if(UpBaseHelper.isBlank(categoryId)){
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                    "修改设备名称类型不能为NULL或空字符串"));
            return;
        }

        UpBaseCallback<String> finalCallback = callback;
        // The Rust call takes categoryId before controlDevFlag, the reverse of this method's
        // parameter order.
        RustUserDomain.INSTANCE.updateDeviceNameAndCheck(deviceId(), deviceName, categoryId, controlDevFlag, result -> {

            finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(result, t -> ""));

            return null;
        });
    }

    public static Device fromRustDevice(com.galdarix.uhome.uplus.rust.userdomain.model.Device rustDevice) {

        // A null Rust device gives null rather than a device with null info.
        if (rustDevice == null) return null;

        RustDeviceImpl device = new RustDeviceImpl();
        device.info = RustDeviceInfoImpl.fromRustDeviceInfo(rustDevice.getDeviceInfo());

        return device;
    }

    public static List<Device> fromRustDeviceList(List<com.galdarix.uhome.uplus.rust.userdomain.model.Device> rustDeviceList) {

        if (rustDeviceList == null) return null;

        List<Device> deviceList = new ArrayList<>();

        // Size and order match the input; a null element becomes a null entry because
        // fromRustDevice returns null for it.
        for (com.galdarix.uhome.uplus.rust.userdomain.model.Device rustDevice : rustDeviceList) {
            deviceList.add(fromRustDevice(rustDevice));
        }

        return deviceList;
    }

    public static List<Device> fromRustDeviceMap(Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Device> rustDeviceMap) {

        if (rustDeviceMap == null) return null;

        List<Device> deviceList = new ArrayList<>();

        // Map keys are ignored, and the result follows the map's iteration order.
        for (Map.Entry<String, com.galdarix.uhome.uplus.rust.userdomain.model.Device> entry : rustDeviceMap.entrySet()) {
            deviceList.add(fromRustDevice(entry.getValue()));
        }

        return deviceList;
    }

    public static List<String> createDeviceIdList(List<Device> deviceList){
        // Unlike the converters above, a null input gives an empty list here rather than null.
        if(deviceList == null) return new ArrayList<>();

        List<String> deviceIdList = new ArrayList<>();
        for(Device device : deviceList){
            deviceIdList.add(device.deviceId());
        }
        return deviceIdList;
    }

    public static DeviceList fromRustDeviceOperationResult(DeviceOperationResult rustData){

        if(rustData == null) return null;

        DeviceList deviceList = new DeviceList();

        List<Device> successDeviceList = new ArrayList<>();
        // Success and failure lists are filled independently; for example, two successful results
        // and one failed result give a DeviceList with two and one simple devices.
        for(DeviceResult deviceResult : rustData.getSuccessDevices()){
            successDeviceList.add(createSimpleDevice(deviceResult));
        }
        deviceList.setSuccessList(successDeviceList);

        List<Device> failureDeviceList = new ArrayList<>();
        for(DeviceResult deviceResult : rustData.getFailedDevices()){
            failureDeviceList.add(createSimpleDevice(deviceResult));
        }
        deviceList.setFailureList(failureDeviceList);

        return deviceList;
    }

    private static Device createSimpleDevice(DeviceResult device){
        // The anonymous Device reads id, name and reason code from the DeviceResult on each call.
        // All other getters return null, and both rename methods do nothing and never invoke the
        // callback.
        return new Device() {

            @Override
            public String deviceId() {
                return device.getDeviceId();
            }

            @Override
            public String deviceName() {
                return device.getDeviceName();
            }

            @Override
            public String getReasonCode() {
                return device.getReasonCode();
            }

            @Override
            public Room familyRoom() {
                return null;
            }

            @Override
            public DeviceInfo getInfo() {
                return null;
            }

            @Override
            public void modifyDeviceName(String deviceName, UpBaseCallback<String> callback) {

            }

            @Override
            public void updateAndCheckDeviceName(String deviceName, boolean controlDevFlag, String categoryId, UpBaseCallback<String> callback) {

            }

            @Override
            public String prodNo() {
                return null;
            }

            @Override
            public String model() {
                return null;
            }

            @Override
            public String typeId() {
                return null;
            }
        };
    }
}
