/*
 * Declares the family, room, floor and device operations the family layer calls, each returning an
 * Observable that emits an UpBaseResult wrapping its payload. Most mutations carry a String
 * payload, while queries and device moves return typed payloads such as FamilyInfo, Room or
 * FamilyDeviceResult.Data. Callers subscribe to the returned Observable and read success and data
 * from the UpBaseResult.
 */
package com.galdarix.uhome.uplus.foundation.source;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface FamilyDataSource extends BaseDataSource {

    /**
     * Returns all families in one result; refreshFamilyInfo below fetches a single family by id.
     */
    Observable<UpBaseResult<List<FamilyInfo>>> refreshFamilyList();

    Observable<UpBaseResult<FamilyInfo>> refreshFamilyInfo(String familyId);

    Observable<UpBaseResult<String>> setCurrentFamily(String currentId);

    Observable<UpBaseResult<String>> createFamily(CreateFamilyArgs args);

    Observable<UpBaseResult<String>> modifyVirtualMember(VirtualMemberArgs memberArgs);

    Observable<UpBaseResult<String>> editFamilyInfo(FamilyInfoArgs familyInfoArgs);

    Observable<UpBaseResult<String>> deleteFamilyAsAdmin(String familyId);

    /**
     * Unlike exitFamilyAsMember, the admin variant also takes the id of the member who becomes
     * admin.
     */
    Observable<UpBaseResult<String>> exitFamilyAsAdmin(String familyId, String newAdmin);

    Observable<UpBaseResult<String>> exitFamilyAsMember(String familyId);

    /**
     * Yields a single FamilyMember for the family, not a list.
     */
    Observable<UpBaseResult<FamilyMember>> queryFirstJoinMember(String familyId);

    Observable<UpBaseResult<String>> replyJoinFamily(String familyId, boolean agreed);

    /**
     * The member type is a plain int; this interface sets no range on it.
     */
    Observable<UpBaseResult<String>> setFamilyMemberType(String familyId, String memberId, int type);

    Observable<UpBaseResult<String>> virtualMemberJoinFamily(String memberName, String phoneNum, String familyId);

    /**
     * Unlike most mutations here, an invitation yields a FamilyInfo rather than a String.
     */
    Observable<UpBaseResult<FamilyInfo>> inviteFamilyMember(String familyId, String message, String userPhoneNum, int inviteType, String nickName);

    Observable<UpBaseResult<String>> createFamilyAndShareDevice(String familyName, String sharedUserId, String deviceId);

    Observable<UpBaseResult<String>> replyToFamilyInvitation(String memberId, String invitedId, String familyId, boolean agreed);

    Observable<UpBaseResult<String>> removeFamilyMember(String familyId, String memberName);

    Observable<UpBaseResult<String>> modifyMemberRole(String familyId, String familyMemberId, String careMode);

    Observable<UpBaseResult<String>> modifyVirtualMemberRole(String familyId, String memberId, String careMode);

    /**
     * Creating a room in a floor yields the Room itself, whereas createRoomByInfo below yields
     * only a String.
     */
    Observable<UpBaseResult<Room>> createRoomInFloor(String type, String name, String icon, String floorId);

    Observable<UpBaseResult<String>> createRoomByInfo(String login, RoomArgs args);

    Observable<UpBaseResult<String>> editRoomName(String type, String name, String icon, String htRoomId);

    /**
     * Takes the ordered room ids as an array scoped to one family and floor; saveRoomsOrderNew
     * instead takes a map of string keys to lists of room ids under one cpsId.
     */
    Observable<UpBaseResult<String>> saveRoomsOrder(String[] uplusRoomIds, String currentFamilyId, String currentFloorId);

    Observable<UpBaseResult<String>> saveRoomsOrderNew(String cpsId, Map<String, List<String>> floorRoomMap);

    /**
     * Floor create, edit and delete each take a type string alongside the floor id or FloorArgs.
     */
    Observable<UpBaseResult<String>> deleteFloor(String floorId, String type);

    Observable<UpBaseResult<String>> editFloor(String type, FloorArgs floorArgs);

    Observable<UpBaseResult<String>> createFloor(String type, FloorArgs floorArgs);

    Observable<UpBaseResult<String>> deleteRoomById(String familyId, String htRoomId);

    Observable<UpBaseResult<List<Room>>> refreshRoomList(String bizId, String familyId);

    Observable<UpBaseResult<String>> changeFamilyAdmin(String familyId, String newAdmin);

    /**
     * The device move, remove and unbind calls share the FamilyDeviceResult.Data payload, so one
     * result type is handled whichever of them ran.
     */
    Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToFamily(String oldFamilyId, String newFamilyId, List<Device> uplusDevices);

    Observable<UpBaseResult<FamilyDeviceResult.Data>> removeDevicesFromFamily(String familyId, List<Device> uplusDevices);

    Observable<UpBaseResult<FamilyDeviceResult.Data>> unbindDevicesFromFamily(String familyId, List<Device> uplusDevices);

    /**
     * Combines a family move with a target room and floor in one call, taking both the old and new
     * family ids.
     */
    Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToFamilyOrRoom(String oldFamilyId, String newFamilyId, String htRoomId, String floorId, List<Device> uplusDevices);

    /**
     * Takes the target as a Room object rather than a room id, unlike the other device moves.
     */
    Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToRoom(String familyId, Room newRoom, List<Device> movedDevices);

    Observable<UpBaseResult<String>> operateDeviceCardStatus(DeviceCardStatusArgs args);

    /**
     * Device ids and card codes are passed as two separate arrays.
     */
    Observable<UpBaseResult<String>> setAggDeviceHomePageHidden(String familyId, String[] devices, String[] cardCodes);

    Observable<UpBaseResult<String>> operateDeviceCardAggregation(DeviceCardAggregationArgs args);
}
