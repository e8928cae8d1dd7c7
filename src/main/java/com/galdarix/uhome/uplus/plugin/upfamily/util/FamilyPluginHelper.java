/*
 * Holds static helpers of two kinds. Readers turn action arguments, namely JSON arrays of ids or
 * room specs, into strings, domain rooms and devices. Converters copy the user domain's Family,
 * Room, Device and DeviceList objects into the page models. The two family converters share the
 * private builders for details, floors, rooms and owners, as well as the public convertMember; the
 * H5 variant also adds shared devices. Missing lists and nested info mostly become empty lists or
 * unset fields, but the Family, Room or Device passed in is dereferenced directly.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.util;

import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.plugin.upfamily.model.BatchProcessDeviceList;
import com.galdarix.uhome.uplus.plugin.upfamily.model.FamilyDetail;
import com.galdarix.uhome.uplus.plugin.upfamily.model.FloorInfoModel;
import com.galdarix.uhome.uplus.plugin.upfamily.model.MemberDetail;
import com.galdarix.uhome.uplus.plugin.upfamily.model.RoomInfo;
import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterFamilyModel;
import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterFamilyOwner;
import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterMemberInfo;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5FamilyModel;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5FamilyOwner;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the family actions' arguments and turns the user domain's families, rooms and device
 * lists into the models the pages get.
 */
public class FamilyPluginHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private FamilyPluginHelper() {
    }

    /** The array under the key, or null when it is missing or not an array. */
    public static JSONArray optJsonArray(JSONObject json, String key) {
        // A null json gives null rather than throwing, so callers need only one null check.
        return json == null ? null : json.optJSONArray(key);
    }

    /** The array's entries as strings; null entries are skipped. */
    public static List<String> getStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            if (!array.isNull(i)) {
                // optString writes non-string entries as text, so a number 12 becomes "12".
                // Entries that isNull reports are skipped instead of being added.
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Writes an empty string for null because org.json's put with a null value removes the key;
     * this way the key is always present.
     */
    public static void putJsonDefaultEmptyStr(JSONObject json, String key, String value) throws JSONException {
        json.put(key, value == null ? "" : value);
    }

    /** Rooms to create with a family: each entry has a roomName and may have a roomClass. */
    public static List<CreateFamilyArgs.RoomArgs> parseFamilyRoomArgs(JSONArray roomNames) throws JSONException {
        List<CreateFamilyArgs.RoomArgs> roomArgs = new ArrayList<>();
        if (roomNames == null) {
            return roomArgs;
        }
        for (int i = 0; i < roomNames.length(); i++) {
            // getJSONObject and getString throw JSONException when an entry is not an object or
            // lacks roomName, so one bad entry fails the whole list. A missing roomClass becomes
            // null.
            JSONObject room = roomNames.getJSONObject(i);
            roomArgs.add(new CreateFamilyArgs.RoomArgs(room.getString(JsonKeys.RoomKeys.ROOM_NAME),
                    room.optString(JsonKeys.RoomKeys.ROOM_CLASS, null)));
        }
        return roomArgs;
    }

    /** The room of the family's floors with this id, or null. */
    public static Room getRoomById(Family family, String roomId) {
        // Walks rooms in floor order and returns the first match, so if two floors held the same
        // id the earlier floor wins. A null roomId never matches.
        for (Room room : getRooms(family)) {
            if (roomId != null && roomId.equals(room.getId())) {
                return room;
            }
        }
        return null;
    }

    /** The user's devices with the given ids; ids the user has no device for are left out. */
    public static List<Device> getBatchDeviceList(JSONArray deviceIds, User user) {
        List<Device> devices = new ArrayList<>();
        if (deviceIds == null || user == null) {
            return devices;
        }
        // Duplicate ids are looked up and added again, so ["d1","d1"] yields the same device
        // twice.
        for (String deviceId : getStringList(deviceIds)) {
            Device device = user.getDeviceById(deviceId);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Builds one flat JSON object per room, including its floor id and floor order id. A null list
     * gives an empty array. org.json drops keys put with null, so a room without a label has no
     * label key.
     */
    public static JSONArray convertRoomList(List<Room> rooms) throws JSONException {
        JSONArray array = new JSONArray();
        if (rooms == null) {
            return array;
        }
        for (Room room : rooms) {
            JSONObject json = new JSONObject();
            json.put(JsonKeys.RoomKeys.ROOM_ID, room.getId());
            json.put(JsonKeys.RoomKeys.ROOM_NAME, room.getName());
            json.put(JsonKeys.RoomKeys.ROOM_CLASS, room.getType());
            json.put(JsonKeys.RoomKeys.ROOM_LABEL, room.getLabel());
            json.put(JsonKeys.RoomKeys.ROOM_LOGO, room.getLogo());
            json.put(JsonKeys.RoomKeys.ROOM_IMAGE, room.getImage());
            // sortCode has no JsonKeys constant and is written under this literal key.
            json.put("sortCode", room.getSortCode());
            json.put(JsonKeys.FloorInfoKeys.FLOOR_ID, room.getFloorId());
            json.put(JsonKeys.FloorInfoKeys.FLOOR_ORDER_ID, room.getFloorOrderId());
            array.put(json);
        }
        return array;
    }

    /**
     * Both lists are always set, and each is empty when deviceList or that list is null, so the
     * result never holds a null list.
     */
    public static BatchProcessDeviceList convertBatchProcessDeviceList(DeviceList deviceList) {
        BatchProcessDeviceList batch = new BatchProcessDeviceList();
        batch.setSuccessList(toDeviceModels(deviceList == null ? null : deviceList.getSuccessList()));
        batch.setFailureList(toDeviceModels(deviceList == null ? null : deviceList.getFailureList()));
        return batch;
    }

    /**
     * The family id and the current member's type and join time come from the Family itself.
     * Creation time, location flag, details, floors, owner id and first member need FamilyInfo and
     * stay unset when it is null. Members and owner are filled either way.
     */
    public static FlutterFamilyModel convertFlutterFamilyModel(Family family) {
        FlutterFamilyModel model = new FlutterFamilyModel();
        FamilyInfo info = family.getInfo();
        model.setFamilyId(family.familyId());
        model.setMemberType(family.getCurrentMemberType());
        model.setJoinTime(family.getCurrentMemberJoinTime());
        if (info != null) {
            model.setCreateTime(info.getCreateTime());
            model.setLocationChangeFlag(info.isLocationChangeFlag());
            model.setInfo(toFamilyDetail(info));
            model.setFloorInfos(toFloorModels(info.getFloorList()));
            model.setOwnerId(info.getOwnerId());
            // The first member is converted into its own new object, separate from the entries
            // built for the members list.
            if (info.getFirstMember() != null) {
                model.setFirstMember(convertMember(new FlutterMemberInfo(), info.getFirstMember()));
            }
        }
        List<FlutterMemberInfo> members = new ArrayList<>();
        // memberList turns a null member list into an empty one, so members is never null in the
        // model.
        for (FamilyMember member : memberList(family)) {
            members.add(convertMember(new FlutterMemberInfo(), member));
        }
        model.setMembers(members);
        // toOwner returns null when getOwnerInfo does, so the owner can be null even when members
        // is filled.
        model.setOwner(toOwner(new FlutterFamilyOwner(), family.getOwnerInfo()));
        return model;
    }

    /**
     * Follows the same steps as convertFlutterFamilyModel but with H5 member and owner types. The
     * owner id goes into setFamilyOwner, and the family's shared devices are added.
     */
    public static H5FamilyModel convertH5FamilyModel(Family family) {
        H5FamilyModel model = new H5FamilyModel();
        FamilyInfo info = family.getInfo();
        model.setFamilyId(family.familyId());
        model.setMemberType(family.getCurrentMemberType());
        model.setJoinTime(family.getCurrentMemberJoinTime());
        if (info != null) {
            model.setCreateTime(info.getCreateTime());
            model.setLocationChangeFlag(info.isLocationChangeFlag());
            model.setInfo(toFamilyDetail(info));
            model.setFloorInfos(toFloorModels(info.getFloorList()));
            model.setFamilyOwner(info.getOwnerId());
            if (info.getFirstMember() != null) {
                model.setFirstMember(convertMember(new H5MemberInfo(), info.getFirstMember()));
            }
        }
        List<H5MemberInfo> members = new ArrayList<>();
        for (FamilyMember member : memberList(family)) {
            members.add(convertMember(new H5MemberInfo(), member));
        }
        model.setMembers(members);
        model.setOwner(toOwner(new H5FamilyOwner(), family.getOwnerInfo()));
        List<DeviceInfoModel> sharedDevices = new ArrayList<>();
        // Only the map's values are used, so the list follows the map's iteration order. A null
        // map leaves an empty list.
        if (family.getSharedDeviceMap() != null) {
            for (Device device : family.getSharedDeviceMap().values()) {
                sharedDevices.add(toDeviceInfoModel(device));
            }
        }
        model.setSharedDevices(sharedDevices);
        return model;
    }

    /**
     * Returns the family's own list object when it is not null, otherwise a new empty list.
     */
    private static List<FamilyMember> memberList(Family family) {
        List<FamilyMember> members = family.getMemberList();
        return members == null ? new ArrayList<>() : members;
    }

    /**
     * Flattens rooms across all floors, in floor order, into a new list. A null family, info,
     * floor list or per-floor room list just contributes nothing.
     */
    private static List<Room> getRooms(Family family) {
        List<Room> rooms = new ArrayList<>();
        FamilyInfo info = family == null ? null : family.getInfo();
        if (info == null || info.getFloorList() == null) {
            return rooms;
        }
        for (FloorInfo floor : info.getFloorList()) {
            if (floor.getRooms() != null) {
                rooms.addAll(floor.getRooms());
            }
        }
        return rooms;
    }

    private static List<BatchProcessDeviceList.DeviceModel> toDeviceModels(List<Device> devices) {
        List<BatchProcessDeviceList.DeviceModel> models = new ArrayList<>();
        if (devices == null) {
            return models;
        }
        for (Device device : devices) {
            BatchProcessDeviceList.DeviceModel model = new BatchProcessDeviceList.DeviceModel();
            model.setDeviceId(device.deviceId());
            model.setDeviceName(device.deviceName());
            // Each entry copies only id, name and reason code, with no room or online state.
            model.setReasonCode(device.getReasonCode());
            models.add(model);
        }
        return models;
    }

    private static FamilyDetail toFamilyDetail(FamilyInfo info) {
        FamilyDetail detail = new FamilyDetail();
        detail.setFamilyName(info.getFamilyName());
        detail.setFamilyPosition(info.getFamilyPosition());
        detail.setAppId(info.getAppId());
        detail.setInviteCode(info.getInviteCode());
        detail.setFamilyDeviceCount(info.getFamilyDeviceCount());
        FamilyLocation location = info.getFamilyLocation();
        if (location != null) {
            FamilyDetail.Location detailLocation = new FamilyDetail.Location();
            detailLocation.setLongitude(location.getLongitude());
            detailLocation.setLatitude(location.getLatitude());
            detailLocation.setCityCode(location.getCityCode());
            detail.setFamilyLocation(detailLocation);
        }
        return detail;
    }

    /**
     * Keeps floor order as FamilyInfo gives it. Each floor's rooms become RoomInfo entries with a
     * null familyId, since toRoomInfo is passed null here.
     */
    private static List<FloorInfoModel> toFloorModels(List<FloorInfo> floors) {
        List<FloorInfoModel> models = new ArrayList<>();
        if (floors == null) {
            return models;
        }
        for (FloorInfo floor : floors) {
            FloorInfoModel model = new FloorInfoModel();
            model.setFloorId(floor.getFloorId());
            model.setFloorName(floor.getFloorName());
            model.setFloorOrderId(floor.getFloorOrderId());
            model.setFloorClass(floor.getFloorClass());
            model.setFloorLabel(floor.getFloorLabel());
            model.setFloorLogo(floor.getFloorLogo());
            model.setFloorPicture(floor.getFloorPicture());
            model.setFloorCreateTime(floor.getFloorCreateTime());
            List<RoomInfo> rooms = new ArrayList<>();
            if (floor.getRooms() != null) {
                for (Room room : floor.getRooms()) {
                    rooms.add(toRoomInfo(room, null));
                }
            }
            model.setRooms(rooms);
            models.add(model);
        }
        return models;
    }

    /**
     * familyId is whatever the caller passes: null for rooms under a floor, and the device info's
     * familyId for a device's room. The room's image is stored as roomPicture.
     */
    private static RoomInfo toRoomInfo(Room room, String familyId) {
        RoomInfo info = new RoomInfo();
        info.setRoomId(room.getId());
        info.setRoomName(room.getName());
        info.setFamilyId(familyId);
        info.setRoomClass(room.getType());
        info.setRoomLabel(room.getLabel());
        info.setRoomLogo(room.getLogo());
        info.setSortCode(room.getSortCode());
        info.setRoomPicture(room.getImage());
        return info;
    }

    /**
     * Generic so the same copier fills H5MemberInfo and its Flutter subclass and returns the
     * caller's object with its own type. For example, convertMember(new FlutterMemberInfo(), m)
     * returns a FlutterMemberInfo. memberInfo is left unset when the member has no MemberInfo.
     */
    public static <M extends H5MemberInfo> M convertMember(M model, FamilyMember member) {
        model.setFamilyId(member.getFamilyId());
        model.setJoinTime(member.getJoinTime());
        model.setMemberName(member.getMemberName());
        model.setMemberRole(member.getMemberRole());
        model.setMemberType(member.getMemberType());
        model.setShareDeviceCount(member.getSharedDeviceCount());
        MemberInfo info = member.getMemberInfo();
        if (info != null) {
            MemberDetail detail = new MemberDetail();
            detail.setUserId(info.getUserId());
            detail.setName(info.getName());
            detail.setAvatarUrl(info.getAvatar());
            detail.setMobile(info.getMobile());
            detail.setVirtualUserFlag(info.getVirtualUserFlag());
            detail.setUcUserId(info.getUcUserId());
            detail.setHostUserId(info.getHostUserId());
            detail.setBirthday(info.getBirthday());
            model.setMemberInfo(detail);
        }
        return model;
    }

    /**
     * Returns null instead of the passed object when info is null. The type parameter lets
     * H5FamilyOwner use the same code.
     */
    private static <O extends FlutterFamilyOwner> O toOwner(O owner, MemberInfo info) {
        if (info == null) {
            return null;
        }
        owner.setUserId(info.getUserId());
        owner.setName(info.getName());
        owner.setAvatarUrl(info.getAvatar());
        owner.setMobile(info.getMobile());
        owner.setUcUserId(info.getUcUserId());
        return owner;
    }

    /**
     * Id, name, model and product number come from the Device itself. Every other field needs
     * DeviceInfo and stays unset without it. That includes the room, which is also skipped when
     * the device has no family room.
     */
    private static DeviceInfoModel toDeviceInfoModel(Device device) {
        DeviceInfoModel model = new DeviceInfoModel();
        model.setDeviceId(device.deviceId());
        model.setDeviceName(device.deviceName());
        model.setModel(device.model());
        model.setProdNo(device.prodNo());
        DeviceInfo info = device.getInfo();
        if (info != null) {
            model.setOnline(info.online());
            model.setBrand(info.brand());
            model.setApptypeName(info.typeName());
            model.setDeviceType(info.typeId());
            model.setDeviceRole(info.deviceRole());
            model.setDeviceRoleType(info.deviceRoleType());
            model.setBindType(info.bindType());
            model.setBindTime(info.bindTime());
            model.setComunicationMode(info.comunicationMode());
            model.setOwnerId(info.ownerId());
            model.setDevFloorId(info.deviceFloorId());
            model.setDevFloorOrderId(info.deviceFloorOrderId());
            model.setDevFloorName(info.deviceFloorName());
            model.setDeviceNetType(info.deviceNetType());
            model.setNoKeepAlive(info.noKeepAlive());
            model.setSharedDeviceFlag(info.getSharedDeviceFlag());
            model.setReBind(info.isReBind());
            if (device.familyRoom() != null) {
                model.setRoom(toRoomInfo(device.familyRoom(), info.familyId()));
            }
        }
        return model;
    }
}
