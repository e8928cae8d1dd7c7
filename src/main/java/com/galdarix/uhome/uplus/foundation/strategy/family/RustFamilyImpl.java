/*
 * Adapts a family record from the shared RustUserDomain.INSTANCE to the Family interface. Each
 * instance keeps one FamilyInfo, set by the static factories at the bottom. Member, owner and id
 * reads come from that stored info, while the device list and the current-user lookup query
 * RustUserDomain synchronously on every call. Each mutating operation checks its arguments and
 * answers bad input through the callback with an UpBaseCode.INVALID result, without calling the
 * domain. Otherwise it forwards to the matching asynchronous RustUserDomain call with familyId()
 * and turns the reply into an UpBaseResult through ResultUtils.createUpBaseResultFromRust and a
 * mapper lambda.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;
import com.galdarix.uhome.uplus.foundation.operator.family.CreateFloorOp;
import com.galdarix.uhome.uplus.foundation.strategy.device.RustDeviceImpl;
import com.galdarix.uhome.uplus.foundation.utils.ResultUtils;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;
import com.galdarix.uhome.uplus.rust.userdomain.args.AggCardItemArgs;
import com.galdarix.uhome.uplus.rust.userdomain.args.RoomOrderArgs;
import com.galdarix.uhome.uplus.rust.userdomain.model.AuthData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The static factories are what fill info. An instance made with the implicit constructor has a
 * null info, and familyId(), getInfo()-based reads and every domain call would then fail on it.
 */
public class RustFamilyImpl implements Family {

    /**
     * Written only by the static factories and never replaced afterwards. refreshFamilyInfo and
     * requestFamilyInfo leave it untouched, so it keeps the value the object was built with.
     */
    private FamilyInfo info;

    @Override
    public FamilyInfo getInfo() {
        return this.info;
    }

    @Override
    public boolean isDefaultFamily() {
        return info.isDefaultFamily();
    }

    @Override
    public void setDefaultFamily(boolean defaultFamily) {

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

    @Override
    public int getCurrentMemberType() {
        FamilyMember familyMember = findCurrentFamilyMember();
        // Returns the matched member's type, or the fixed value 2 when the current user cannot be
        // resolved. That happens when there is no oauth data, no member list or no member whose uc
        // user id matches.
        return familyMember != null ? familyMember.getMemberType() : 2;
    }

    @Override
    public String getCurrentMemberJoinTime() {
        FamilyMember familyMember = findCurrentFamilyMember();
        // Falls back to an empty string for the same unresolved cases as getCurrentMemberType.
        return familyMember != null ? familyMember.getJoinTime() : "";
    }

    @Override
    public void refreshRoomList(boolean forceRefresh, String floorId, UpBaseCallback<List<Room>> callback) {
        // The query is asynchronous, and forceRefresh is not forwarded to it. The lambda returns
        // null because the domain callback's functional type requires a return value.
        RustUserDomain.INSTANCE.queryRoomList(familyId(), floorId, roomList -> {
            if (callback != null) {
                // A successful reply's room list is converted with RustRoomImpl::fomRustRoomList.
                // Failure codes are carried over by ResultUtils.
                callback.onResult(ResultUtils.createUpBaseResultFromRust(roomList, RustRoomImpl::fomRustRoomList));
            }
            return null;
        });
    }

    @Override
    public Map<String, Device> getSharedDeviceMap() {
        // Fetches a fresh device list on every call rather than caching it. Example: owner "u1"
        // with devices A (owner "u1") and B (owner "u2") yields a map holding only A, keyed by A's
        // deviceId.
        List<Device> list = getDeviceList();
        Map<String, Device> map = new HashMap<>();
        // getOwner() must be non-null here, or this line throws NullPointerException before any
        // device is checked.
        String owner = getInfo().getOwner().getUserId();
        for (Device d1 : list) {
            if (UpBaseHelper.equals(owner, d1.getInfo().ownerId())) {
                // If two devices share a deviceId, the later one in the list overwrites the
                // earlier entry.
                map.put(d1.deviceId(), d1);
            }
        }
        return map;
    }

    @Override
    public List<Device> getDeviceList() {
        // Synchronous lookup, so it blocks for as long as RustUserDomain takes to answer.
        UserDomainResult<List<com.galdarix.uhome.uplus.rust.userdomain.model.Device>> queryRet = RustUserDomain.INSTANCE.getDeviceListByFamilyId(familyId());
        if (queryRet.isSuccess() && queryRet.getValue() != null) {
            return RustDeviceImpl.fromRustDeviceList(queryRet.getValue());
        }
        // A failed query or a null value both give a new empty mutable list, so callers never
        // receive null.
        return new ArrayList<>();
    }

    @Override
    public void refreshFamilyInfo(UpBaseCallback<String> callback) {
        RustUserDomain.INSTANCE.queryFamilyInfo(familyId(), ret -> {
            if (callback != null) {
                // The mapper discards the returned info and yields an empty string, so the
                // callback only learns success or failure. The info field is not updated.
                callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, rustInfo -> ""));
            }
            return null;
        });
    }

    @Override
    public void requestFamilyInfo(UpBaseCallback<Family> callback) {
        RustUserDomain.INSTANCE.queryFamilyInfo(familyId(), ret -> {
            if (callback != null) {
                // On success the reply is wrapped in a new RustFamilyImpl through
                // fromRustFamilyInfo. This object keeps its old info.
                callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustFamilyImpl::fromRustFamilyInfo));
            }
            return null;
        });
    }

    @Override
    public void createRoom(RoomArgs args, UpBaseCallback<String> callback) {

    }

    @Override
    public void createRoomInFloor(String roomName, String floorId, String roomTypeId, UpBaseCallback<Room> callback) {
        if (callback == null) {
            // A no-op callback replaces null so the later steps can call onResult without
            // repeating null checks.
            callback = k -> {
            };
        }
        if (UpBaseHelper.isBlank(roomName)) {
            // A blank room name is rejected before any domain call is made.
            callback.onResult(new UpBaseResult<Room>(UpBaseCode.INVALID, null, null, "创建房间参数中房间名称不能为NULL或者空字符串"));
            return;
        }
        // The lambda needs an effectively final variable, and callback was reassigned above, so a
        // copy is taken.
        UpBaseCallback<Room> finalCallback = callback;
        // The domain takes roomTypeId, floorId, roomName and then the family id, which is a
        // different order from this method's parameters. roomTypeId and floorId are passed without
        // checks.
        RustUserDomain.INSTANCE.addRoom(roomTypeId, floorId, roomName, familyId(),
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustRoomImpl::fromRustRoom));
                    return null;
                });

    }

    @Override
    public void deleteRoom(Room room, UpBaseCallback<String> callback) {
        if (room == null) {
            // Validation runs in two stages: first the room object itself, then its id.
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除房间参数不能为NULL"));
            }
            return;
        }
        if (UpBaseHelper.isBlank(room.getId())) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除房间参数中房间ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.removeRoom(room.getId(), familyId(),
                ret -> {
                    if (callback != null) {
                        // The mapper turns any successful reply into an empty string.
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, v -> ""));
                    }
                    return null;
                });
    }

    @Override
    public void editRoomName(Room room, String newName, UpBaseCallback<String> callback) {
        if (room == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑房间名称参数不能为NULL"));
            }
            return;
        }
        // Both the room id and the new name must be non-blank.
        if (UpBaseHelper.isBlank(room.getId()) || UpBaseHelper.isBlank(newName)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑房间名称参数中房间ID、房间名称不能为NULL或者空字符串"));
            }
            return;
        }
        // Here the family id comes first, unlike removeRoom, which takes the room id first.
        RustUserDomain.INSTANCE.updateRoomName(familyId(), room.getId(), newName,
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, v -> ""));
                    }
                    return null;
                });
    }

    @Override
    public void editFloor(FloorArgs args, UpBaseCallback<String> callback) {
    }

    @Override
    public void adminInviteMember(String userId, String account, int memberType, String nickName, UpBaseCallback<FamilyInfo> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        // Only userId, nickName and this family's id are checked. account and memberType pass
        // through unchecked.
        if (UpBaseHelper.isBlank(userId) || UpBaseHelper.isBlank(familyId()) || UpBaseHelper.isBlank(nickName)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "管理员邀请成员: userId, nickname, familyId, memberType 为必传参数"));
            return;
        }
        UpBaseCallback<FamilyInfo> finalCallback = callback;
        RustUserDomain.INSTANCE.adminInviteMember(familyId(), userId, nickName, account, memberType,
                ret -> {
                    // The mapper ignores the reply and yields a freshly constructed
                    // RustFamilyInfoImpl, so the FamilyInfo handed to the callback is not built
                    // from the domain's data.
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> new RustFamilyInfoImpl()));
                    return null;
                });
    }

    @Override
    public void adminDeleteMember(FamilyMember familyMember, UpBaseCallback<String> callback) {
        // Both the member and its MemberInfo must be present, because the member is identified by
        // MemberInfo's uc user id.
        if (familyMember == null || familyMember.getMemberInfo() == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员删除成员参数不能为NULL"));
            }
            return;
        }
        if (UpBaseHelper.isBlank(familyMember.getMemberInfo().getUcUserId())) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员删除成员参数中用户ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.deleteFamilyMember(familyId(), familyMember.getMemberInfo().getUcUserId(),
                ret -> {
                    if (callback != null) {
                        // The mapper yields null, so a successful result carries no data.
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, v -> null));
                    }
                    return null;
                });
    }

    @Override
    public void removeDevices(List<Device> deviceList, UpBaseCallback<DeviceList> callback) {

    }

    @Override
    public void unbindDevices(List<Device> deviceList, UpBaseCallback<DeviceList> callback) {
        // An empty list is rejected the same way as null, even though the message only mentions
        // NULL.
        if (deviceList == null || deviceList.isEmpty()) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移除设备参数不能为NULL"));
            }
            return;
        }
        // Only the device ids reach the domain, collected by RustDeviceImpl.createDeviceIdList.
        RustUserDomain.INSTANCE.unbindDevices(familyId(), RustDeviceImpl.createDeviceIdList(deviceList),
                ret -> {
                    if (callback != null) {
                        // The domain's per-device operation result is converted into a DeviceList
                        // for the caller.
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustDeviceImpl::fromRustDeviceOperationResult));
                    }
                    return null;
                });
    }

    @Override
    public void moveDevicesToRoom(Room room, List<Device> deviceList, UpBaseCallback<DeviceList> callback) {
        if (room == null || deviceList == null || deviceList.isEmpty()) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到房间参数不能为NULL"));
            }
            return;
        }
        // This family is the source. The devices go to room.getId() within it.
        RustUserDomain.INSTANCE.moveDevicesToOtherRoom(familyId(), room.getId(),
                RustDeviceImpl.createDeviceIdList(deviceList),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustDeviceImpl::fromRustDeviceOperationResult));
                    }
                    return null;
                });
    }

    @Override
    public void moveDevicesToFamily(Family toFamily, List<Device> deviceList, UpBaseCallback<DeviceList> callback) {
        if (toFamily == null || deviceList == null || deviceList.isEmpty()) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭参数不能为NULL"));
            }
            return;
        }
        // The target family must be non-null and have a non-blank id. The source is always this
        // family.
        if (UpBaseHelper.isBlank(toFamily.familyId())) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭参数中家庭ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.moveDevicesToOtherFamily(familyId(), toFamily.familyId(),
                RustDeviceImpl.createDeviceIdList(deviceList),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustDeviceImpl::fromRustDeviceOperationResult));
                    }
                    return null;
                });
    }

    @Override
    public void moveDevicesToFamilyOrRoom(Family toFamily, String toBigCard, String toRoom, List<Device> deviceList, UpBaseCallback<DeviceList> callback) {
        // toBigCard and toRoom must be non-null, but empty strings pass this check and are
        // forwarded as is.
        if (toFamily == null || toBigCard == null || toRoom == null || deviceList == null || deviceList.size() == 0) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭房间参数不能为NULL"));
            }
            return;
        }

        if (UpBaseHelper.isBlank(toFamily.familyId())) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<DeviceList>(UpBaseCode.INVALID, null, null, "移动设备到家庭房间参数中家庭ID不能为NULL或者空字符串"));
            }
            return;
        }
        // Forwards the source family id, the target family id, the card and room targets, and the
        // device ids, in that order.
        RustUserDomain.INSTANCE.moveDevicesToFamilyOrRoom(familyId(), toFamily.familyId(),toBigCard, toRoom,
                RustDeviceImpl.createDeviceIdList(deviceList),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustDeviceImpl::fromRustDeviceOperationResult));
                    }
                    return null;
                });
    }

    @Override
    public void exitFamilyAsAdmin(String newAdminUserId, UpBaseCallback<String> callback) {
        // The new admin's id is required, because the domain hands the admin role to that user
        // while the caller leaves.
        if (UpBaseHelper.isBlank(newAdminUserId)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "管理员退出家庭参数中指定新管理员的用户ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.exitFamilyAsAdmin(familyId(), newAdminUserId,
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                });
    }

    @Override
    public void exitFamilyAsMember(UpBaseCallback<String> callback) {
        // No validation is done here. The request is keyed only by this family's id.
        RustUserDomain.INSTANCE.exitFamilyAsMember(familyId(),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                });
    }

    @Override
    public void deleteFamilyAsAdmin(UpBaseCallback<String> callback) {
        // Like exitFamilyAsMember, this forwards only the family id and returns a null-data result
        // on success.
        RustUserDomain.INSTANCE.deleteFamilyAsAdmin(familyId(),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                });
    }

    @Override
    public void editFamilyInfo(FamilyInfoArgs args, UpBaseCallback<String> callback) {
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑家庭信息参数不能为NULL"));
            }
            return;
        }
        // Only the family id inside args and the "arg-family-name" entry are checked. Position,
        // city code, latitude and longitude may be null or blank and still go straight through.
        if (UpBaseHelper.isBlank(args.getFamilyId()) || UpBaseHelper.isBlank(args.getArgMap().get("arg-family-name"))) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "编辑家庭信息参数中家庭ID、家庭位置、城市编码、经纬度不能为NULL或者空字符串"));
            }
            return;
        }
        Map<String, String> argsMap = args.getArgMap();
        if (argsMap == null || argsMap.isEmpty()) {
            return;
        }
        // Uses args.getFamilyId() rather than familyId(), so the edit targets whichever family the
        // args name, not necessarily this one.
        RustUserDomain.INSTANCE.modifyFamilyInfo(
                args.getFamilyId(),
                argsMap.get("arg-family-name"),
                argsMap.get("arg-family-position"),
                argsMap.get("arg-family-city-code"),
                argsMap.get("arg-family-latitude"),
                argsMap.get("arg-family-longitude"),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                }
        );
    }

    @Override
    public void changeFamilyAdmin(String newAdminUserId, UpBaseCallback<String> callback) {
        if (UpBaseHelper.isBlank(newAdminUserId)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改家庭管理员参数中用户ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.changeFamilyAdmin(familyId(), newAdminUserId,
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                }
        );
    }

    @Override
    public void createFloor(FloorArgs args, UpBaseCallback<String> callback) {
        if (args == null) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建楼层信息参数不能为NULL"));
            }
            return;
        }
        // The floor order id is the only entry that must be non-blank. The name, picture, label
        // and logo may be missing and are then passed as null.
        String orderId = args.getArgMap().get("arg-floor-order-id");
        if (UpBaseHelper.isBlank(orderId)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "创建楼层信息参数中楼层次序不能为NULL或者空字符串"));
            }
            return;
        }
        // The Args object is used only for its familyId field below. It carries this family's id,
        // not an id taken from args.
        CreateFloorOp.Args realArgs = new CreateFloorOp.Args(familyId(), args);
        Map<String, String> argsMap = args.getArgMap();
        if (argsMap == null || argsMap.isEmpty()) {
            return;
        }
        // The arguments are positional: family id, name, order id, args.getFloorId(), picture,
        // label, logo, and then a fixed empty string in the last slot.
        RustUserDomain.INSTANCE.createFloor(
                realArgs.familyId,
                argsMap.get("arg-floor-name"),
                argsMap.get("arg-floor-order-id"),
                args.getFloorId(),
                argsMap.get("arg-floor-picture"),
                argsMap.get("arg-floor-label"),
                argsMap.get("arg-floor-logo"),
                "",
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> ""));
                    }
                    return null;
                }
        );
    }

    @Override
    public void deleteFloor(String floorId, UpBaseCallback<String> callback) {
        // The floor id must be non-blank. The deletion is scoped to this family's id.
        if (UpBaseHelper.isBlank(floorId)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "删除楼层参数中楼层ID不能为NULL或者空字符串"));
            }
            return;
        }
        RustUserDomain.INSTANCE.deleteFloor(familyId(), floorId,
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    }
                    return null;
                }
        );
    }

    /**
     * 获取第一个入家用户
     */
    @Override
    public void queryFirstJoinMember(UpBaseCallback<FamilyMember> callback) {
        // The reply is converted into a FamilyMember with
        // RustFamilyMemberImpl.fromRustFamilyMemberInfo. A failure passes through as the result's
        // error.
        RustUserDomain.INSTANCE.queryFirstMember(familyId(),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustFamilyMemberImpl::fromRustFamilyMemberInfo));
                    }
                    return null;
                }
        );
    }

    /**
     * 添加虚拟成员
     *
     * @param virtualId 虚拟成员id
     * @param nickName 虚拟成员昵称
     * @param callback callback
     */
    @Override
    public void addVirtualMember(String virtualId, String nickName, UpBaseCallback<String> callback) {
        // Both the virtual id and the nickname must be non-blank.
        if (UpBaseHelper.isBlank(virtualId) || UpBaseHelper.isBlank(nickName)) {
            if (callback != null) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "虚拟用户加入家庭参数中的参数不能为null或者空字符串"));
            }
            return;
        }
        // The domain takes the nickname before the virtual id, which is the reverse of this
        // method's parameter order.
        RustUserDomain.INSTANCE.addVirtualMember(familyId(), nickName, virtualId,
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> ""));
                    }
                    return null;
                }
        );
    }

    @Override
    public void modifyVirtualMember(VirtualMemberArgs args, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        // args itself is not null-checked, so a null args throws NullPointerException here rather
        // than producing an INVALID result.
        String id = args.getArgMap().get("arg-virtual-id");
        String nickname = args.getArgMap().get("arg-virtual-nick-name");
        if (UpBaseHelper.isBlank(id) || UpBaseHelper.isBlank(nickname)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑虚拟角色信息参数中的id和name不能为null或者空字符串"));
            return;
        }
        Map<String, String> argMap = args.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            return;
        }
        UpBaseCallback<String> finalCallback = callback;
        // The avatar URL and birthday entries are optional and arrive as null when absent.
        RustUserDomain.INSTANCE.modifyVirtualMember(
                familyId(),
                argMap.get("arg-virtual-nick-name"),
                argMap.get("arg-virtual-id"),
                argMap.get("arg-virtual-avatar-url"),
                argMap.get("arg-virtual-birthday"),
                Boolean.parseBoolean(argMap.get("arg-virtual-is-creator")),
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> ""));
                    return null;
                });
    }

    @Override
    public void modifyMemberRole(String memberId, String memberRole, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        // Both ids must be non-blank. The role string is forwarded as given.
        if (UpBaseHelper.isBlank(memberId) || UpBaseHelper.isBlank(memberRole)) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改成员身份参数memberId和memberRole不能为null或者空字符串"));
            return;
        }
        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.modifyMemberRole(
                familyId(),
                memberId,
                memberRole,
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });
    }

    @Override
    public void modifyVirtualMemberRole(String memberId, String memberRole, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        // This is the same check as modifyMemberRole, but the request goes to the virtual-member
        // variant of the domain call.
        if (UpBaseHelper.isBlank(memberId) || UpBaseHelper.isBlank(memberRole)) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "修改虚拟成员身份参数memberId和memberRole不能为null或者空字符串"));
            return;
        }
        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.modifyVirtualMemberRole(
                familyId(),
                memberId,
                memberRole,
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });
    }

    @Override
    public void getGroupDeviceList(UpBaseCallback<List<Device>> callback) {
        // A successful device list is converted with RustDeviceImpl::fromRustDeviceList. No
        // validation is done because only the family id is sent.
        RustUserDomain.INSTANCE.getGroupDeviceList(familyId(),
                ret -> {
                    if (callback != null) {
                        callback.onResult(ResultUtils.createUpBaseResultFromRust(ret, RustDeviceImpl::fromRustDeviceList));
                    }
                    return null;
                });
    }

    @Override
    public void saveRoomsOrder(String[] roomOrder, String floorId, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        // Requires at least one room id and a non-blank floor id. The individual room ids are not
        // checked, unlike in saveRoomsOrderNew.
        if (roomOrder == null || roomOrder.length == 0 || UpBaseHelper.isBlank(floorId)) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "保存房间参数，房间数组和楼层id不能为空"));
            return;
        }
        // Arrays.asList wraps the array as a fixed-size list backed by it, and that list keeps the
        // caller's order.
        RoomOrderArgs orderArgs = new RoomOrderArgs(floorId, Arrays.asList(roomOrder));
        UpBaseCallback<String> finalCallback = callback;
        // A single floor is sent as a one-element list through the same domain call that
        // saveRoomsOrderNew uses for several floors.
        RustUserDomain.INSTANCE.saveRoomsOrder(familyId(), Collections.singletonList(orderArgs),
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                }
        );
    }

    @Override
    public void saveRoomsOrderNew(Map<String, List<String>> roomsOrder, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = k -> {
            };
        }
        if (roomsOrder == null || roomsOrder.isEmpty()) {
            callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "房间信息不能为空"));
            return;
        }
        // Each map entry, keyed by floor id, becomes one RoomOrderArgs. The list follows the map's
        // iteration order, which for a HashMap is not insertion order.
        List<RoomOrderArgs> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : roomsOrder.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            // The first bad entry rejects the whole request and nothing is sent. Example: {"f1":
            // ["r1"], "f2": []} fails when "f2" is reached, even though "f1" is valid.
            if (UpBaseHelper.isBlank(key) || value == null || value.isEmpty()) {
                callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "楼层id和房间信息不能为空"));
                return;
            }
            for (String roomId : value) {
                // Every room id in the list must be non-blank. A single blank id aborts the
                // request.
                if (UpBaseHelper.isBlank(roomId)) {
                    callback.onResult(new UpBaseResult<String>(UpBaseCode.INVALID, null, null, "房间名字不能为空"));
                    return;
                }
            }
            RoomOrderArgs orderArgs = new RoomOrderArgs(key, value);
            list.add(orderArgs);
        }
        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.saveRoomsOrder(familyId(), list,
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                }
        );
    }

    /**
     * Resolves the logged-in user's uc id from the domain's oauth data, then scans the stored
     * member list and returns the first member whose MemberInfo has that id, or null. Members
     * without a MemberInfo are skipped.
     */
    private FamilyMember findCurrentFamilyMember() {
        UserDomainResult<AuthData> oauthDataRet = RustUserDomain.INSTANCE.getOauthData();
        if (!oauthDataRet.isSuccess()) {
            return null;
        }
        AuthData authData = oauthDataRet.getValue();
        if (authData == null) {
            return null;
        }
        String userId = authData.getUcUserId();
        List<FamilyMember> list = getMemberList();
        if (list == null) {
            return null;
        }
        for (FamilyMember member : list) {
            MemberInfo memberInfo = member.getMemberInfo();
            // authData.getUcUserId() is the receiver of equals, so it must be non-null for the
            // scan to run.
            if (memberInfo != null && userId.equals(memberInfo.getUcUserId())) {
                return member;
            }
        }
        return null;
    }

    @Override
    public void operateDeviceCardStatus(DeviceCardStatusArgs args, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = s -> {
            };
        }
        // Only args itself is checked. The four card lists below are forwarded as returned by
        // args, including null.
        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑卡片状态参数不能为NULL"));
            return;
        }

        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.modifyDeviceCardStatus(familyId(), args.getCardOrderList(), args.getBigCardList(),
                args.getMiddleCardList(), args.getSmallCardList(),
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });
    }

    @Override
    public void operateDeviceCardAggregation(DeviceCardAggregationArgs args, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = s -> {
            };
        }
        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑卡片聚合管理参数不能为NULL"));
            return;
        }
        // A non-empty aggCard list is required before any conversion happens.
        if (args.getAggCard() == null || args.getAggCard().isEmpty()) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "编辑卡片聚合管理参数中aggCard不能为NULL或空列表"));
            return;
        }
        List<AggCardItemArgs> list = new ArrayList<>();
        for (DeviceCardAggregationArgs.AggCard eachItem : args.getAggCard()) {
            // Null items are skipped, so the list sent may be shorter than the input. If every
            // item is null, an empty list is still sent to the domain.
            if (eachItem == null) {
                continue;
            }
            list.add(new AggCardItemArgs(
                    eachItem.getAggType(),
                    eachItem.getSortList() == null ? Collections.emptyList() : eachItem.getSortList(),
                    eachItem.getBigCardList() == null ? Collections.emptyList() : eachItem.getBigCardList(),
                    eachItem.getSmallCardList() == null ? Collections.emptyList() : eachItem.getSmallCardList()
            ));
        }
        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.modifyDeviceAggregation(familyId(), list,
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });
    }

    @Override
    public void modifyFamilyMemberType(String memberId, int newMemberType, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = s -> {
            };
        }
        // Only memberId is checked. newMemberType is forwarded unchanged, whatever value it has.
        if (UpBaseHelper.isBlank(memberId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "设置家庭成员在家庭里的权限类型: familyId、memberId、memberType 为必传参数"));
            return;
        }

        UpBaseCallback<String> finalCallback = callback;
        RustUserDomain.INSTANCE.modifyMemberType(familyId(), memberId, newMemberType,
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });

    }

    @Override
    public void setAggDeviceHomePageHidden(String tenantId, String[] allDeviceIds, String[] showDeviceIds, UpBaseCallback<String> callback) {
        if (callback == null) {
            callback = s -> {
            };
        }
        // tenantId is the only checked argument, and the request is keyed by it rather than by
        // this family's id.
        if (UpBaseHelper.isBlank(tenantId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "设置家庭成员在家庭里的权限类型: familyId、memberId、memberType 为必传参数"));
            return;
        }

        UpBaseCallback<String> finalCallback = callback;
        // Both id arrays must be non-null, because Arrays.asList throws NullPointerException on a
        // null array. Each resulting list is backed by its array.
        RustUserDomain.INSTANCE.setAggregationDeviceHomepageHidden(
                tenantId,
                Arrays.asList(allDeviceIds),
                Arrays.asList(showDeviceIds),
                ret -> {
                    finalCallback.onResult(ResultUtils.createUpBaseResultFromRust(ret, k -> null));
                    return null;
                });

    }


    /**
     * Returns null for null input. Otherwise it wraps the converted FamilyInfo taken from the
     * family record.
     */
    public static Family fromRustFamily(com.galdarix.uhome.uplus.rust.userdomain.model.Family family) {
        if (family == null) {
            return null;
        }
        RustFamilyImpl self = new RustFamilyImpl();
        self.info = RustFamilyInfoImpl.fromRustFamilyInfo(family.getFamilyInfo());
        return self;
    }

    /**
     * The same construction as fromRustFamily, but starting from the info record directly.
     */
    public static Family fromRustFamilyInfo(com.galdarix.uhome.uplus.rust.userdomain.model.FamilyInfo familyInfo) {
        if (familyInfo == null) {
            return null;
        }
        RustFamilyImpl self = new RustFamilyImpl();
        self.info = RustFamilyInfoImpl.fromRustFamilyInfo(familyInfo);
        return self;
    }

    /**
     * Returns a new empty list for null or empty input. Order is preserved, and null elements
     * become null entries because fromRustFamily returns null for them.
     */
    public static List<Family> fromRustFamilyList(List<com.galdarix.uhome.uplus.rust.userdomain.model.Family> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        List<Family> tmp = new ArrayList<>();
        for (com.galdarix.uhome.uplus.rust.userdomain.model.Family f1 : list) {
            tmp.add(fromRustFamily(f1));
        }
        return tmp;
    }

    /**
     * Map keys are ignored. The list follows the map's entry iteration order, and null values
     * become null entries.
     */
    public static List<Family> fromRustFamilyMap(Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Family> map) {
        if (map == null || map.isEmpty()) {
            return new ArrayList<>();
        }
        List<Family> list = new ArrayList<>();
        Iterator<Map.Entry<String, com.galdarix.uhome.uplus.rust.userdomain.model.Family>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, com.galdarix.uhome.uplus.rust.userdomain.model.Family> entry = it.next();
            list.add(fromRustFamily(entry.getValue()));
        }
        return list;
    }
}
