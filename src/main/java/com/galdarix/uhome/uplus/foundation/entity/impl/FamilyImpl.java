/*
 * Implements a family entity as a thin layer over a FamilyInfo snapshot and the shared user-domain
 * store. Read accessors answer from the snapshot or from store queries filtered by this family's
 * id. Every mutating or remote call follows one path: check its arguments, report an INVALID
 * UpBaseResult through the callback on bad input, and otherwise wrap the arguments in an operator
 * Args object and dispatch it by string key through OperatorManager, which delivers the result to
 * the callback. setInfo must run before almost any other call, because familyId() and the
 * accessors read the snapshot directly.
 */
package com.galdarix.uhome.uplus.foundation.entity.impl;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.callback.UpListResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainStore;
import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyInfoImpl;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;
import com.galdarix.uhome.uplus.foundation.operator.device.GetGroupDevicesOp;
import com.galdarix.uhome.uplus.foundation.operator.family.AddVirtualMemberOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ChangeFamilyAdminOp;
import com.galdarix.uhome.uplus.foundation.operator.family.CreateFloorOp;
import com.galdarix.uhome.uplus.foundation.operator.family.CreateRoomByInfoOp;
import com.galdarix.uhome.uplus.foundation.operator.family.CreateRoomInFloorOp;
import com.galdarix.uhome.uplus.foundation.operator.family.DeleteFamilyAsAdminOp;
import com.galdarix.uhome.uplus.foundation.operator.family.DeleteFloorOp;
import com.galdarix.uhome.uplus.foundation.operator.family.DeleteRoomByIdOp;
import com.galdarix.uhome.uplus.foundation.operator.family.EditFloorOp;
import com.galdarix.uhome.uplus.foundation.operator.family.EditRoomNameOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ExitFamilyAsAdminOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ExitFamilyAsMemberOp;
import com.galdarix.uhome.uplus.foundation.operator.family.InviteFamilyMemberOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ModifyFamilyMemberTypeOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ModifyMemberRoleOp;
import com.galdarix.uhome.uplus.foundation.operator.family.ModifyVirtualMemberRoleOp;
import com.galdarix.uhome.uplus.foundation.operator.family.MoveDevicesToFamilyOp;
import com.galdarix.uhome.uplus.foundation.operator.family.MoveDevicesToFamilyOrRoomOp;
import com.galdarix.uhome.uplus.foundation.operator.family.MoveDevicesToRoomOp;
import com.galdarix.uhome.uplus.foundation.operator.family.QueryFirstMemberOp;
import com.galdarix.uhome.uplus.foundation.operator.family.RefreshFamilyInfoOp;
import com.galdarix.uhome.uplus.foundation.operator.family.RefreshRoomListOp;
import com.galdarix.uhome.uplus.foundation.operator.family.RemoveDevicesFromFamilyOp;
import com.galdarix.uhome.uplus.foundation.operator.family.RemoveFamilyMemberOp;
import com.galdarix.uhome.uplus.foundation.operator.family.SetAggDeviceHomePageHiddenOp;
import com.galdarix.uhome.uplus.foundation.operator.family.UnbindDevicesFromFamilyOp;
import com.galdarix.uhome.uplus.foundation.operator.family.room.SaveRoomsOrderNewOp;
import com.galdarix.uhome.uplus.foundation.operator.family.room.SaveRoomsOrderOp;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Family implementation whose identity comes entirely from the injected FamilyInfo, so one
 * instance can be re-pointed at fresh data by calling setInfo again.
 */
public class FamilyImpl implements Family {

    /**
     * Dispatcher for every remote operation, and the source of the user-domain provider used here
     * for the store and for the current user's auth data.
     */
    private final OperatorManager opManager;

    /**
     * Fetched once in the constructor and kept for the object's lifetime; device, floor and room
     * queries go through it rather than through the snapshot.
     */
    private final UpUserDomainStore userDomainStore;

    /**
     * Null until setInfo is called; familyId(), isDefaultFamily(), getMemberList() and the other
     * accessors dereference it without a null check.
     */
    private FamilyInfo info;

    /**
     * The provider must already return a usable store at construction time, since it is resolved
     * here and not lazily.
     */
    public FamilyImpl(OperatorManager opManager) {
        this.opManager = opManager;
        userDomainStore = opManager.getUserDomainProvider().provideUpUserDomainStore();
    }

    @Override
    public FamilyInfo getInfo() {
        return info;
    }

    /**
     * Looks up the logged-in user among the members; when no matching member is found, for example
     * with no auth data or no member list, it returns 2.
     */
    @Override
    public int getCurrentMemberType() {
        FamilyMember familyMember = findCurrentFamilyMember();
        return familyMember != null ? familyMember.getMemberType() : 2;
    }

    /**
     * Same member lookup as getCurrentMemberType; an unmatched user yields the empty string rather
     * than null.
     */
    @Override
    public String getCurrentMemberJoinTime() {
        FamilyMember familyMember = findCurrentFamilyMember();
        return familyMember != null ? familyMember.getJoinTime() : "";
    }

    /**
     * The cast requires the snapshot to be a FamilyInfoImpl; any other FamilyInfo implementation
     * set through setInfo makes this throw ClassCastException.
     */
    @Override
    public void setDefaultFamily(boolean defaultFamily) {
        ((FamilyInfoImpl) info).setDefaultFamily(defaultFamily);
    }

    @Override
    public boolean isDefaultFamily() {
        return info.isDefaultFamily();
    }

    /**
     * Replaces the snapshot reference as given; later accessor calls see whatever object was
     * passed.
     */
    public void setInfo(FamilyInfo info) {
        this.info = info;
    }

    @Override
    public String familyId() {
        return info.getFamilyId();
    }

    @Override
    public List<FamilyMember> getMemberList() {
        return info.getMemberList();
    }

    @Override
    public MemberInfo getOwnerInfo() {
        return info.getOwner();
    }

    /**
     * Filters getDeviceList() to devices whose owner id equals the family owner's user id, keyed
     * by device id. Example: owner "u1", devices A(owner u1) and B(owner u2) give {A→A}. A
     * duplicate device id keeps the last device seen. getOwner() must be non-null.
     */
    @Override
    public Map<String, Device> getSharedDeviceMap() {
        List<Device> deviceList = getDeviceList();
        Map<String, Device> deviceMap = new HashMap<>();
        String ownerId = getInfo().getOwner().getUserId();
        for (Device device : deviceList) {
            if (UpBaseHelper.equals(ownerId, device.getInfo().ownerId())) {
                deviceMap.put(device.deviceId(), device);
            }
        }
        return deviceMap;
    }

    /**
     * Queries the store with a filter instead of reading the snapshot, so the result reflects the
     * store's current device list. A device passes when it has info and either belongs to this
     * family id or has the shared-device flag set. A shared device from another family is
     * therefore included too.
     */
    @Override
    public List<Device> getDeviceList() {
        return userDomainStore.getDeviceList(new DeviceFilter() {
            @Override
            public boolean accept(Device device) {
                return device != null && device.getInfo() != null
                        && (UpBaseHelper.equals(familyId(), device.getInfo().familyId()) || device.getInfo().getSharedDeviceFlag());
            }
        });
    }

    /**
     * Answers from the store without a network call when force is false and the floor already has
     * a non-null room list; otherwise it dispatches the refresh op. Example: force=false with
     * floor "f1" cached holding 3 rooms returns those 3 rooms with SUCCESS; force=true always goes
     * remote.
     */
    @Override
    public void refreshRoomList(boolean force, String floorId, UpBaseCallback<List<Room>> callback) {
        String familyId = familyId();
        FloorInfo floorInfo = userDomainStore.getFloorById(familyId, floorId);
        if (!force && floorInfo != null && floorInfo.getRooms() != null) {
            // An empty but non-null cached room list still counts as cached and is returned as-is.
            UpListResult result = new UpListResult<>(UpBaseCode.SUCCESS, floorInfo.getRooms(), null, null);
            if (callback != null) {
                callback.onResult(result);
            }
        } else {
            RefreshRoomListOp.Args args = new RefreshRoomListOp.Args(familyId(), floorId);
            // Uses operateCheckArgs like the two family-info refreshes, unlike the other
            // operations here, which use operate.
            OperatorManager.operateCheckArgs(opManager, "op-refresh_room_list", args, callback);
        }
    }

    /**
     * Sends the same op key and the same Args as requestFamilyInfo; only the callback's declared
     * result type differs.
     */
    @Override
    public void refreshFamilyInfo(UpBaseCallback<String> callback) {
        RefreshFamilyInfoOp.Args args = new RefreshFamilyInfoOp.Args(familyId());
        OperatorManager.operateCheckArgs(opManager, "op-refresh_family_info", args, callback);
    }

    /**
     * Shares the op key and Args with refreshFamilyInfo, but the callback is typed to receive a
     * Family.
     */
    @Override
    public void requestFamilyInfo(UpBaseCallback<Family> callback) {
        RefreshFamilyInfoOp.Args args = new RefreshFamilyInfoOp.Args(familyId());
        OperatorManager.operateCheckArgs(opManager, "op-refresh_family_info", args, callback);
    }

    /**
     * Requires a non-null RoomArgs whose arg map carries non-blank "arg-room-name" and
     * "arg-room-floor-id" entries; when a callback is given, a failing check reports INVALID and
     * nothing is dispatched.
     */
    @Override
    public void createRoom(RoomArgs roomArgs, UpBaseCallback<String> callback) {
        if (roomArgs == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建房间参数不能为NULL"));
            return;
        }
        // The map values are cast to CharSequence, so a non-text value under either key throws
        // ClassCastException instead of failing validation.
        if ((UpBaseHelper.isBlank((CharSequence) roomArgs.getArgMap().get("arg-room-name"))
                || UpBaseHelper.isBlank((CharSequence) roomArgs.getArgMap().get("arg-room-floor-id"))) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建房间参数中房间名称，楼层ID不能为NULL或者空字符串"));
            return;
        }
        CreateRoomByInfoOp.Args args = new CreateRoomByInfoOp.Args(familyId(), roomArgs);
        OperatorManager.operate(opManager, "op-create_room_by_info", args, callback);
    }

    /**
     * Does no local validation; name, floor id and picture URL go straight into the Args along
     * with this family's id.
     */
    @Override
    public void createRoomInFloor(String roomName, String floorId, String picUrl,
            UpBaseCallback<Room> callback) {
        CreateRoomInFloorOp.Args args = new CreateRoomInFloorOp.Args(roomName, familyId(), floorId, picUrl);
        OperatorManager.operate(opManager, "op-create_room_in_floor", args, callback);
    }

    /**
     * Only the room's id is sent with the family id; the rest of the Room object is not used.
     */
    @Override
    public void deleteRoom(com.galdarix.uhome.uplus.foundation.family.Room room, UpBaseCallback<String> callback) {
        if (room == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除房间参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank(room.getId()) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除房间参数中房间ID不能为NULL或者空字符串"));
            return;
        }
        DeleteRoomByIdOp.Args args = new DeleteRoomByIdOp.Args(familyId(), room.getId());
        OperatorManager.operate(opManager, "op-delete_room_by_id", args, callback);
    }

    /**
     * Needs a non-null room, a non-blank room id and a non-blank new name. The op also needs the
     * floor id, which is not taken from the caller but resolved through the store from the room
     * id.
     */
    @Override
    public void editRoomName(com.galdarix.uhome.uplus.foundation.family.Room room, String newName,
            UpBaseCallback<String> callback) {
        if (room == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑房间名称参数不能为NULL"));
            return;
        }
        if ((UpBaseHelper.isBlank(room.getId()) || UpBaseHelper.isBlank(newName)) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑房间名称参数中房间ID、房间名称不能为NULL或者空字符串"));
            return;
        }
        // Looks the floor up in the store, so a room the store does not yet know about fails with
        // INVALID even if it exists remotely.
        final FloorInfo floorInfo = userDomainStore.getFloorByRoomId(familyId(), room.getId());
        if (floorInfo == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑房间名称中楼层不存在"));
            return;
        }
        EditRoomNameOp.Args args = new EditRoomNameOp.Args(familyId(), room.getId(), newName, floorInfo.getFloorId());
        OperatorManager.operate(opManager, "op-edit_room_name", args, callback);
    }

    /**
     * Checks user id, this family's id and fromName; nickName and memberType are passed on
     * unchecked. The callback is invoked without a null check, so callers must supply one.
     */
    @Override
    public void adminInviteMember(String userId, String nickName, int memberType, String fromName,
            UpBaseCallback<FamilyInfo> callback) {
        if (UpBaseHelper.isBlank(userId) || UpBaseHelper.isBlank(familyId()) || UpBaseHelper.isBlank(fromName)) {
            callback.onResult(new UpBaseResult<FamilyInfo>(UpBaseCode.INVALID, null, null,
                    "管理员邀请成员: userId, nickname, familyId, memberType 为必传参数"));
            return;
        }
        InviteFamilyMemberOp.Args args = new InviteFamilyMemberOp.Args(familyId(), userId, nickName, memberType, fromName);
        OperatorManager.operate(opManager, "op-invite_family_member", args, callback);
    }

    /**
     * Accepts a member only when both it and its MemberInfo are non-null; the removal is keyed by
     * the member's uc user id, which must be non-blank.
     */
    @Override
    public void adminDeleteMember(FamilyMember familyMember, UpBaseCallback<String> callback) {
        if ((familyMember == null || familyMember.getMemberInfo() == null) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员删除成员参数不能为NULL"));
            return;
        }
        if ((UpBaseHelper.isBlank(familyMember.getMemberInfo().getUcUserId())) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员删除成员参数中用户ID不能为NULL或者空字符串"));
            return;
        }
        RemoveFamilyMemberOp.Args args = new RemoveFamilyMemberOp.Args(familyId(), familyMember.getMemberInfo().getUcUserId());
        OperatorManager.operate(opManager, "op-remove_family_member", args, callback);
    }

    /**
     * Validated identically to removeDevices, including the same message, but dispatched under a
     * different op key.
     */
    @Override
    public void unbindDevices(List<Device> devices, UpBaseCallback<DeviceList> callback) {
        if ((devices == null || devices.size() == 0) && callback != null) {
            callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移除设备参数不能为NULL"));
            return;
        }
        UnbindDevicesFromFamilyOp.Args args = new UnbindDevicesFromFamilyOp.Args(familyId(), devices);
        OperatorManager.operate(opManager, "op-unbind_devices_from_family", args, callback);

    }

    /**
     * Rejects a null or empty device list when a callback is given; otherwise the whole list is
     * sent with this family's id.
     */
    @Override
    public void removeDevices(List<Device> devices, UpBaseCallback<DeviceList> callback) {
        if ((devices == null || devices.size() == 0) && callback != null) {
            callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移除设备参数不能为NULL"));
            return;
        }
        RemoveDevicesFromFamilyOp.Args args = new RemoveDevicesFromFamilyOp.Args(familyId(), devices);
        OperatorManager.operate(opManager, "op-remove_devices_from_family", args, callback);
    }

    /**
     * Requires a room and a non-empty device list; the full Room object is passed to the op, not
     * just its id.
     */
    @Override
    public void moveDevicesToRoom(com.galdarix.uhome.uplus.foundation.family.Room room, List<Device> devices,
            UpBaseCallback<DeviceList> callback) {
        if ((room == null || devices == null || devices.size() == 0) && callback != null) {
            callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到房间参数不能为NULL"));
            return;
        }
        MoveDevicesToRoomOp.Args args = new MoveDevicesToRoomOp.Args(familyId(), room, devices);
        OperatorManager.operate(opManager, "op-move_devices_to_room", args, callback);
    }

    /**
     * Target family must have a non-blank id. Args take the target family id first and this
     * family's id second.
     */
    @Override
    public void moveDevicesToFamily(Family family, List<Device> devices, UpBaseCallback<DeviceList> callback) {
        if ((family == null || devices == null || devices.size() == 0) && callback != null) {
            callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank(family.familyId()) && callback != null) {
            callback.onResult(
                    new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭参数中家庭ID不能为NULL或者空字符串"));
            return;
        }
        MoveDevicesToFamilyOp.Args args = new MoveDevicesToFamilyOp.Args(family.familyId(), familyId(), devices);
        OperatorManager.operate(opManager, "op-move_devices_to_family", args, callback);
    }

    /**
     * Requires a target family, non-null floor and room ids and a non-empty device list; floor and
     * room ids are checked for null only, so empty strings pass. Unlike moveDevicesToFamily, Args
     * here take this family's id first and the target family's id second.
     */
    @Override
    public void moveDevicesToFamilyOrRoom(Family toFamily, String floorId, String roomId, List<Device> devices,
            UpBaseCallback<DeviceList> callback) {
        if ((toFamily == null || floorId == null || roomId == null || devices == null || devices.size() == 0)
                && callback != null) {
            callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭房间参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank(toFamily.familyId()) && callback != null) {
            callback.onResult(
                    new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭房间参数中家庭ID不能为NULL或者空字符串"));
            return;
        }
        MoveDevicesToFamilyOrRoomOp.Args args = new MoveDevicesToFamilyOrRoomOp.Args(familyId(), toFamily.familyId(),
                floorId, roomId, devices);
        OperatorManager.operate(opManager, "op-move_devices_to_family_or_room", args, callback);
    }

    /**
     * The new administrator's user id must be non-blank; it is sent together with this family's
     * id.
     */
    @Override
    public void exitFamilyAsAdmin(String newAdminUserId, UpBaseCallback<String> callback) {
        if (UpBaseHelper.isBlank(newAdminUserId) && callback != null) {
            callback.onResult(
                    new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员退出家庭参数中指定新管理员的用户ID不能为NULL或者空字符串"));
            return;
        }
        ExitFamilyAsAdminOp.Args args = new ExitFamilyAsAdminOp.Args(familyId(), newAdminUserId);
        OperatorManager.operate(opManager, "op-exit_family_as_admin", args, callback);
    }

    /**
     * No validation; only this family's id is sent.
     */
    @Override
    public void exitFamilyAsMember(UpBaseCallback<String> callback) {
        ExitFamilyAsMemberOp.Args args = new ExitFamilyAsMemberOp.Args(familyId());
        OperatorManager.operate(opManager, "op-exit_family_as_member", args, callback);
    }

    /**
     * No validation; the op receives only this family's id.
     */
    @Override
    public void deleteFamilyAsAdmin(UpBaseCallback<String> callback) {
        DeleteFamilyAsAdminOp.Args args = new DeleteFamilyAsAdminOp.Args(familyId());
        OperatorManager.operate(opManager, "op-delete_family_as_admin", args, callback);
    }

    /**
     * The caller's FamilyInfoArgs are dispatched directly, so the family id checked and sent is
     * the one inside args, not this instance's familyId().
     */
    @Override
    public void editFamilyInfo(FamilyInfoArgs args, UpBaseCallback<String> callback) {
        if (args == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑家庭信息参数不能为NULL"));
            return;
        }
        // Only the family id and the "arg-family-name" entry are checked; the value is cast to
        // CharSequence.
        if ((UpBaseHelper.isBlank(args.getFamilyId()) || UpBaseHelper.isBlank(
                (CharSequence) args.getArgMap().get("arg-family-name"))) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null,
                    "编辑家庭信息参数中家庭ID、家庭位置、城市编码、经纬度不能为NULL或者空字符串"));
            return;
        }
        OperatorManager.operate(opManager, "op-edit_family_info", args, callback);
    }

    /**
     * The new administrator is identified by uc user id, which must be non-blank.
     */
    @Override
    public void changeFamilyAdmin(String newAdminUcUserId, UpBaseCallback<String> callback) {
        if (UpBaseHelper.isBlank(newAdminUcUserId) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改家庭管理员参数中用户ID不能为NULL或者空字符串"));
            return;
        }
        ChangeFamilyAdminOp.Args args = new ChangeFamilyAdminOp.Args(familyId(), newAdminUcUserId);
        OperatorManager.operate(opManager, "op-change_family_admin", args, callback);
    }

    /**
     * Requires non-null args with a non-blank "arg-floor-order-id" entry. The second check invokes
     * the callback without a null check, so a callback is required once args is non-null.
     */
    @Override
    public void createFloor(FloorArgs args, UpBaseCallback<String> callback) {
        if (args == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建楼层信息参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank((CharSequence) args.getArgMap().get("arg-floor-order-id"))) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建楼层信息参数中楼层次序不能为NULL或者空字符串"));
            return;
        }
        // The caller's FloorArgs are wrapped together with this family's id rather than being
        // modified.
        CreateFloorOp.Args floorArgs = new CreateFloorOp.Args(familyId(), args);
        OperatorManager.operate(opManager, "op-create_floor", floorArgs, callback);
    }

    /**
     * A blank floor id is rejected when a callback is given; otherwise family and floor ids are
     * sent.
     */
    @Override
    public void deleteFloor(String floorId, UpBaseCallback<String> callback) {
        if (UpBaseHelper.isBlank(floorId) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除楼层参数中楼层ID不能为NULL或者空字符串"));
            return;
        }
        DeleteFloorOp.Args args = new DeleteFloorOp.Args(familyId(), floorId);
        OperatorManager.operate(opManager, "op-delete_floor", args, callback);
    }

    /**
     * Needs non-null args and a non-blank floor id from args.getFloorId(); as in createFloor, the
     * second failure path calls the callback directly.
     */
    @Override
    public void editFloor(FloorArgs args, UpBaseCallback<String> callback) {
        if (args == null && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑楼层信息参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank(args.getFloorId())) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑楼层信息参数中楼层ID不能为NULL或者空字符串"));
            return;
        }
        EditFloorOp.Args editArgs = new EditFloorOp.Args(familyId(), args);
        OperatorManager.operate(opManager, "op-edit_floor", editArgs, callback);
    }

    /**
     * No validation; the op receives this family's id and reports a FamilyMember.
     */
    @Override
    public void queryFirstJoinMember(UpBaseCallback<FamilyMember> callback) {
        QueryFirstMemberOp.Args args = new QueryFirstMemberOp.Args(familyId());
        OperatorManager.operate(opManager, "op-query_first_member", args, callback);
    }

    /**
     * Both the virtual member's uc user id and nickname must be non-blank.
     */
    @Override
    public void addVirtualMember(String ucUserId, String nickName, UpBaseCallback<String> callback) {
        if ((UpBaseHelper.isBlank(ucUserId) || UpBaseHelper.isBlank(nickName)) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "虚拟用户加入家庭参数中的参数不能为null或者空字符串"));
            return;
        }
        AddVirtualMemberOp.Args args = new AddVirtualMemberOp.Args(familyId(), ucUserId, nickName);
        OperatorManager.operate(opManager, "op-add_virtual_member", args, callback);
    }

    /**
     * Reads "arg-virtual-id" and "arg-virtual-nick-name" from args, which must therefore be
     * non-null. On success it writes this family's id into the caller's args object before
     * dispatch, so the same object carries the family id afterwards.
     */
    @Override
    public void modifyVirtualMember(VirtualMemberArgs args, UpBaseCallback<String> callback) {
        String ucUserId = args.getArgMap().get("arg-virtual-id");
        String nickName = args.getArgMap().get("arg-virtual-nick-name");
        if ((UpBaseHelper.isBlank(ucUserId) || UpBaseHelper.isBlank(nickName)) && callback != null) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑虚拟角色信息参数中的id和name不能为null或者空字符串"));
            return;
        }
        args.setFamilyId(familyId());
        OperatorManager.operate(opManager, "op-modify_virtual_member", args, callback);
    }

    /**
     * Member uc user id and role name must both be non-blank; the member is not looked up locally.
     */
    @Override
    public void modifyMemberRole(String familyMemberUcUserId, String roleName, UpBaseCallback<String> callback) {
        if ((UpBaseHelper.isBlank(familyMemberUcUserId) || UpBaseHelper.isBlank(roleName)) && callback != null) {
            callback.onResult(
                    new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改成员身份参数memberId和memberRole不能为null或者空字符串"));
            return;
        }
        ModifyMemberRoleOp.Args args = new ModifyMemberRoleOp.Args(familyId(), familyMemberUcUserId, roleName);
        OperatorManager.operate(opManager, "op-modify_member_role", args, callback);
    }

    /**
     * Same checks as modifyMemberRole, sent under the virtual-member op key.
     */
    @Override
    public void modifyVirtualMemberRole(String virtualUcUserId, String roleName, UpBaseCallback<String> callback) {
        if ((UpBaseHelper.isBlank(virtualUcUserId) || UpBaseHelper.isBlank(roleName)) && callback != null) {
            callback.onResult(
                    new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改虚拟成员身份参数memberId和memberRole不能为null或者空字符串"));
            return;
        }
        ModifyVirtualMemberRoleOp.Args args = new ModifyVirtualMemberRoleOp.Args(familyId(), virtualUcUserId, roleName);
        OperatorManager.operate(opManager, "op-modify_virtual_member_role", args, callback);
    }

    /**
     * Sends this family's id with the text "false" from Boolean.FALSE.toString(); the op key
     * starts with "get-" rather than the "op-" used elsewhere.
     */
    @Override
    public void getGroupDeviceList(UpBaseCallback<List<Device>> callback) {
        GetGroupDevicesOp.Args args = new GetGroupDevicesOp.Args(familyId(), Boolean.FALSE.toString());
        OperatorManager.operate(opManager, "get-group_device_list", args, callback);
    }

    /**
     * The room id array must be non-empty and the floor id non-blank. Unlike several other
     * methods, the callback is null-checked before INVALID is reported.
     */
    @Override
    public void saveRoomsOrder(String[] roomIds, String floorId, UpBaseCallback<String> callback) {
        if (roomIds == null || roomIds.length == 0 || UpBaseHelper.isBlank(floorId)) {
            if (callback != null) {
                callback.onResult(
                        new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "保存房间参数，房间数组和楼层id不能为空"));
            }
            return;
        }

        SaveRoomsOrderOp.Args args = new SaveRoomsOrderOp.Args(roomIds, familyId(), floorId);
        OperatorManager.operate(opManager, "op-save-room-order", args, callback);
    }

    /**
     * Keys of roomsMap are floor ids and values are lists of room entries. Every entry is checked
     * before anything is dispatched, and the first bad floor or room stops the call. Example:
     * {"f1":["a","b"], "f2":[]} fails on "f2" with the floor/room message. The callback is
     * required, since it is called without a null check.
     */
    @Override
    public void saveRoomsOrderNew(Map<String, List<String>> roomsMap, UpBaseCallback<String> callback) {

        // 判断房间为空
        if (roomsMap == null || roomsMap.isEmpty()) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "房间信息不能为空"));
            return;
        }

        // 判断房间信息是否为空
        Iterator<Entry<String, List<String>>> iterator = roomsMap.entrySet().iterator();
        // Validation order follows the map's own iteration order, so which error is reported first
        // depends on the map type passed in.
        while (iterator.hasNext()) {
            Entry<String, List<String>> next = iterator.next();
            String floorId = next.getKey();
            List<String> rooms = next.getValue();

            if (UpBaseHelper.isBlank(floorId) || rooms == null || rooms.isEmpty()) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "楼层id和房间信息不能为空"));
                return;
            }

            // A single blank entry in any floor's list rejects the whole request.
            for (String roomName : rooms) {
                if (UpBaseHelper.isBlank(roomName)) {
                    callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "房间名字不能为空"));
                    return;
                }
            }
        }

        // 执行新的保存方式
        SaveRoomsOrderNewOp.Args args = new SaveRoomsOrderNewOp.Args(familyId(), roomsMap);
        // The validated map is passed as given together with this family's id.
        OperatorManager.operate(opManager, "op-save-room-order-new", args, callback);

    }

    /**
     * Only a null args object is rejected; its contents are not inspected, and family id is not
     * added here.
     */
    @Override
    public void operateDeviceCardStatus(DeviceCardStatusArgs args, UpBaseCallback<String> callback) {
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑卡片状态参数不能为NULL"));
            }
            return;
        }
        OperatorManager.operate(opManager, "op-device_card_status", args, callback);
    }

    /**
     * Rejects null args and a null or empty aggregation card list; both checks tolerate a null
     * callback.
     */
    @Override
    public void operateDeviceCardAggregation(DeviceCardAggregationArgs args, UpBaseCallback<String> callback) {
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑卡片聚合管理参数不能为NULL"));
            }
            return;
        }
        if (args.getAggCard() == null || args.getAggCard().isEmpty()) {
            if (callback != null) {
                callback.onResult(
                        new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑卡片聚合管理参数中aggCard不能为NULL或空列表"));
            }
            return;
        }
        OperatorManager.operate(opManager, "op-device_card_aggregation", args, callback);
    }

    /**
     * Family id and uc user id must be non-blank; memberType is passed through unchecked. The
     * callback is called directly on failure, so it must be non-null.
     */
    @Override
    public void modifyFamilyMemberType(String ucUserId, int memberType, UpBaseCallback<String> callback) {
        String familyId = familyId();
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(ucUserId)) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null,
                    "设置家庭成员在家庭里的权限类型: familyId、memberId、memberType 为必传参数"));
            return;
        }

        ModifyFamilyMemberTypeOp.Args args = new ModifyFamilyMemberTypeOp.Args(familyId, ucUserId, memberType);
        OperatorManager.operate(opManager, "op-modify_family_member_type", args, callback);
    }

    /**
     * Only clientId is checked; the card id and hidden-flag arrays go to the op unchecked, and
     * this family's id is not included in the Args.
     */
    @Override
    public void setAggDeviceHomePageHidden(String clientId, String[] aggCardId, String[] hiddens,
            UpBaseCallback<String> callback) {
        if (UpBaseHelper.isBlank(clientId)) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null,
                    "设置家庭成员在家庭里的权限类型: familyId、memberId、memberType 为必传参数"));
            return;
        }

        SetAggDeviceHomePageHiddenOp.Args args = new SetAggDeviceHomePageHiddenOp.Args(clientId, aggCardId, hiddens);
        OperatorManager.operate(opManager, "op-set_agg_device_homepage_hidden", args, callback);
    }

    /**
     * Writes rooms into the store under this family and the given floor, the same store that
     * refreshRoomList consults by family and floor id when not forced.
     */
    public void setRoomList(String floorId, List<Room> rooms) {
        userDomainStore.updateRoomList(familyId(), floorId, rooms);
    }

    /**
     * Reports only the family id, read from the snapshot, so it also needs setInfo to have been
     * called.
     */
    @Override
    public String toString() {
        return "CacheFamily{" + "familyId=" + info.getFamilyId() +   "}";
    }

    /**
     * Matches the logged-in user's uc user id against each member's MemberInfo and returns the
     * first match. Returns null when there is no auth data, no uc user id, no member list, or no
     * match, which the two callers turn into their fallback values.
     */
    private FamilyMember findCurrentFamilyMember() {
        AuthData authData = opManager.getUserDomainProvider().provideUpUseDomain().getAuthData();
        if (authData != null) {
            String ucUserId = authData.getUcUserId();
            if (ucUserId != null) {
                List<FamilyMember> memberList = getMemberList();
                if (memberList != null) {
                    for (FamilyMember familyMember : memberList) {
                        MemberInfo memberInfo = familyMember.getMemberInfo();
                        // Members without MemberInfo are skipped instead of ending the search.
                        if (memberInfo == null) {
                            continue;
                        }
                        if (ucUserId.equals(memberInfo.getUcUserId())) {
                            return familyMember;
                        }
                    }
                }
            }
        }
        return null;
    }

}
