/*
 * Wraps a DeviceInfo and a reason code behind the Device interface, and gets its domain store and
 * operator manager from an injected provider. The read accessors pass through to the held info, so
 * setInfo must run before any of them. familyRoom resolves the room through the provider's store.
 * Both rename methods check their input, then send a named operation to OperatorManager, with
 * arguments built from the info, and the result comes back through the callback.
 */
package com.galdarix.uhome.uplus.foundation.entity.impl;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.RoomImpl;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.device.ModifyDeviceNameOp;
import com.galdarix.uhome.uplus.foundation.operator.device.UpdateAndCheckDeviceNameOp;

public class DeviceImpl implements Device {
    /**
     * Assigned only through setInfo, and every accessor and operation dereferences it.
     */
    private DeviceInfo info;
    private String reasonCode;
    /**
     * Supplies the store that familyRoom reads and the operator manager used by both rename
     * operations.
     */
    private UpUserDomainProvider provider;

    public DeviceImpl(UpUserDomainProvider provider) {
        this.provider = provider;
    }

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
        return info;
    }

    @Override
    public String getReasonCode() {
        return reasonCode;
    }

    @Override
    public String toString() {
        return "DeviceImpl{" +
                "reasonCode=" + reasonCode +
                "info=" + info +
                '}';
    }

    /**
     * 获取设备所在的房间
     *
     * @return 返回房间信息
     */
    @Override
    public Room familyRoom() {
        String familyId = info.familyId();
        String roomId = info.roomId();
        String deviceFloorId = info.deviceFloorId();
        // Looks up the device's floor in the store, keyed by the family id and floor id recorded
        // on the device itself.
        FloorInfo floorInfo = provider.provideUpUserDomainStore().getFloorById(familyId, deviceFloorId);
        // With no floor, or a floor without rooms, a room is built from the device's own room id
        // and room name, so callers still get a Room.
        if (floorInfo == null || floorInfo.getRooms() == null || floorInfo.getRooms().isEmpty()) {
            RoomImpl roomInfo = new RoomImpl();
            roomInfo.setId(roomId);
            roomInfo.setName(info.roomName());
            return roomInfo;
        }
        // Compares ids with UpBaseHelper.equals and returns the first matching room as the store
        // holds it.
        for (Room room : floorInfo.getRooms()) {
            if (UpBaseHelper.equals(room.getId(), roomId)) {
                return room;
            }
        }
        // Same fallback as above, for a floor whose rooms exist but none of them has the device's
        // room id.
        RoomImpl roomInfo = new RoomImpl();
        roomInfo.setId(roomId);
        roomInfo.setName(info.roomName());
        return roomInfo;
    }

    @Override
    public void modifyDeviceName(String newName, UpBaseCallback<String> callback) {
        // The INVALID result with its message is built only when newName is blank and a callback
        // was given; the value require returns decides whether to stop here.
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(newName) && callback != null,
                () -> callback.onResult(
                        new UpBaseResult<>(UpBaseCode.INVALID, null, null, "修改设备名称参数不能为NULL或空字符串")))) {
            return;
        }
        // Pairs arguments created from the current info with the requested name.
        ModifyDeviceNameOp.Args args = new ModifyDeviceNameOp.Args(DeviceInfoArgs.create(info), newName);
        // The string key picks the operator to run, and the callback receives that operator's
        // result.
        OperatorManager.operate(provider.provideOperatorManager(), "op-modify_device_name", args, callback);
    }

    @Override
    public void updateAndCheckDeviceName(String name, boolean check, String type, UpBaseCallback<String> callback) {
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(name) && callback != null,
                () -> callback.onResult(
                        new UpBaseResult<>(UpBaseCode.INVALID, null, null, "修改设备名称参数不能为NULL或空字符串")))) {
            return;
        }
        // Checked after the name, so when both name and type are blank only the name message is
        // reported.
        if (UpUserDomainHelper.require(UpBaseHelper.isBlank(type) && callback != null,
                () -> callback.onResult(
                        new UpBaseResult<>(UpBaseCode.INVALID, null, null, "修改设备名称类型不能为NULL或空字符串")))) {
            return;
        }
        // The check flag and type go to the operator as given.
        UpdateAndCheckDeviceNameOp.Args args = new UpdateAndCheckDeviceNameOp.Args(
                DeviceInfoArgs.create(info), name, check, type);
        OperatorManager.operate(provider.provideOperatorManager(), "op-update_and_check_device_name", args, callback);
    }

    /**
     * Must be called before deviceId, familyRoom or either rename method is used.
     */
    public void setInfo(DeviceInfo info) {
        this.info = info;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
