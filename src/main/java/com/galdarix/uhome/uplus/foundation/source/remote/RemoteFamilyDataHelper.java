/*
 * Converts remote family beans into the domain's family model objects, and turns a device-handling
 * response into a FamilyDeviceResult. beanToFamilyInfo is the entry point for a family. It copies
 * the scalar fields, then builds the members, owner, location and floors through the other
 * converters, and each floor in turn converts its rooms. Lists go through toListData, which hands
 * the element converter to UpListFunc. The converters keep no shared state, and each bean
 * converter returns null for a null bean; parseDouble is a separate, lenient string-to-number
 * helper.
 */
package com.galdarix.uhome.uplus.foundation.source.remote;

import com.galdarix.uhome.upbase.UpBaseFunc;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.UpListFunc;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyLocationImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyMemberImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.FloorInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.MemberInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.RoomImpl;
import com.galdarix.uhome.uplus.foundation.source.FamilyDeviceResult;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyDeviceHandle;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyDeviceHandlingRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyFloorBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyLocationBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyMemberBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyRoomBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.MemberBean;

import java.util.ArrayList;
import java.util.List;

public class RemoteFamilyDataHelper {

    /**
     * Wraps the element converter in UpListFunc and returns what its doFunc produces for the
     * source list, so how a null or empty list is handled is up to UpListFunc.
     */
    public static <S, R> List<R> toListData(List<S> src, UpBaseFunc<S, R> srcToRFunc) {
        return new UpListFunc<>(srcToRFunc).doFunc(src);
    }

    public static FamilyInfoImpl beanToFamilyInfo(FamilyBean bean) {
        if (bean == null) {
            return null;
        }
        FamilyInfoImpl familyInfo = new FamilyInfoImpl();
        familyInfo.setFamilyId(bean.getFamilyId());
        familyInfo.setFamilyName(bean.getFamilyName());
        familyInfo.setLocationChangeFlag(bean.isLocationChangeFlag());
        familyInfo.setFamilyPosition(bean.getFamilyPosition());
        familyInfo.setCreateTime(bean.getCreateTime());
        familyInfo.setFamilyDeviceCount(bean.getFamilyDeviceCount());
        FamilyLocationBean locationInfo = bean.getFamilyLocation();
        // Without a location bean the family still gets a non-null location whose latitude,
        // longitude and city code are empty strings, so readers need no null check.
        if (locationInfo != null) {
            familyInfo.setFamilyLocation(beanToFamilyLocation(locationInfo));
        } else {
            familyInfo.setFamilyLocation(defaultLocation());
        }
        familyInfo.setOwnerId(bean.getOwnerId());
        MemberBean ownerBean = bean.getFamilyOwnerInfo();
        // The owner stays unset when the bean has no owner info, although ownerId is copied either
        // way.
        if (ownerBean != null) {
            familyInfo.setOwner(beanToMemberInfo(ownerBean));
        }
        familyInfo.setMemberList(
                toListData(bean.getFamilyMembers(), RemoteFamilyDataHelper::beanToFamilyMember));
        familyInfo.setFloorList(
                toListData(bean.getFamilyFloor(), RemoteFamilyDataHelper::beanToFamilyFloor));
        // A blank value leaves the default flag untouched; "1" sets it true, and any other
        // non-blank value, such as "0" or "true", sets it false.
        if (UpBaseHelper.isNotBlank(bean.getDefaultFamily())) {
            familyInfo.setDefaultFamily("1".equals(bean.getDefaultFamily()));
        }
        return familyInfo;
    }

    public static FamilyMember beanToFamilyMember(FamilyMemberBean bean) {
        if (bean == null) {
            return null;
        }
        FamilyMemberImpl familyMember = new FamilyMemberImpl();
        familyMember.setFamilyId(bean.getFamilyId());
        familyMember.setJoinTime(bean.getJoinTime());
        familyMember.setMemberName(bean.getMemberName());
        familyMember.setSharedDeviceCount(bean.getShareDeviceCount());
        familyMember.setMemberRole(bean.getMemberRole());
        familyMember.setMemberType(bean.getMemberType());
        // The nested member bean is passed straight through, so a member bean without member info
        // yields a member whose member info is null.
        familyMember.setMemberInfo(beanToMemberInfo(bean.getMemberInfo()));
        return familyMember;
    }

    public static MemberInfo beanToMemberInfo(MemberBean bean) {
        if (bean == null) {
            return null;
        }
        MemberInfoImpl memberInfo = new MemberInfoImpl();
        memberInfo.setUserId(bean.getUserId());
        memberInfo.setName(bean.getName());
        memberInfo.setAvatar(bean.getAvatarUrl());
        memberInfo.setMobile(bean.getMobile());
        memberInfo.setVirtualUserFlag(bean.getVirtualUserFlag());
        memberInfo.setUcUserId(bean.getUcUserId());
        memberInfo.setHostUserId(bean.getHostUserId());
        memberInfo.setBirthday(bean.getBirthday());
        return memberInfo;
    }

    public static FamilyLocation beanToFamilyLocation(FamilyLocationBean bean) {
        if (bean == null) {
            return null;
        }
        FamilyLocationImpl familyLocation = new FamilyLocationImpl();
        familyLocation.setLatitude(bean.getLatitude());
        familyLocation.setLongitude(bean.getLongitude());
        familyLocation.setCityCode(bean.getCityCode());
        return familyLocation;
    }

    /**
     * Fallback used only by beanToFamilyInfo; a fresh instance is built on each call, so no two
     * families share one location object.
     */
    private static FamilyLocation defaultLocation() {
        FamilyLocationImpl familyLocation = new FamilyLocationImpl();
        familyLocation.setLatitude("");
        familyLocation.setLongitude("");
        familyLocation.setCityCode("");
        return familyLocation;
    }

    public static Room beanToFamilyRoom(FamilyRoomBean bean) {
        if (bean == null) {
            return null;
        }
        RoomImpl room = new RoomImpl();
        room.setId(bean.getRoomId());
        room.setName(bean.getRoomName());
        room.setLogo(bean.getRoomLogo());
        room.setType(bean.getRoomType());
        room.setLabel(bean.getRoomLabel());
        room.setImage(bean.getRoomPicture());
        room.setCreateTime(bean.getCreateTime());
        room.setSortCode(bean.getSortCode());
        return room;
    }

    public static FloorInfo beanToFamilyFloor(FamilyFloorBean bean) {
        if (bean == null) {
            return null;
        }
        FloorInfoImpl floor = new FloorInfoImpl();
        floor.setFloorId(bean.getFloorId());
        floor.setFloorOrderId(bean.getFloorOrderId());
        floor.setFloorClass(bean.getFloorClass());
        floor.setFloorLabel(bean.getFloorLabel());
        floor.setFloorName(bean.getFloorName());
        floor.setFloorLogo(bean.getFloorLogo());
        floor.setFloorPicture(bean.getFloorPicture());
        floor.setFloorCreateTime(bean.getFloorCreateTime());
        // Rooms are converted per floor with the same list helper, which gives the family to floor
        // to room nesting.
        floor.setRooms(toListData(bean.getRooms(), RemoteFamilyDataHelper::beanToFamilyRoom));
        return floor;
    }

    public static List<FamilyInfo> familyBeanListToInfoList(List<FamilyBean> beans) {
        // Null or empty input yields null rather than an empty list, so callers must check for
        // null.
        if (beans == null || beans.isEmpty()) {
            return null;
        }
        List<com.galdarix.uhome.uplus.foundation.family.FamilyInfo> familyList = new ArrayList<>();
        // Null entries are skipped, so the result can be shorter than the input; for example, [a,
        // null, b] gives two families.
        for (FamilyBean bean : beans) {
            FamilyInfoImpl impl = beanToFamilyInfo(bean);
            if (impl != null) {
                familyList.add(impl);
            }
        }
        return familyList;
    }

    public static FamilyDeviceResult toFamilyDeviceResult(FamilyDeviceHandlingRespBody body) {
        FamilyDeviceResult result;
        // body is dereferenced without a null check, so it must not be null; retCode and retInfo
        // are forwarded in both branches.
        if (body.isSuccess()) {
            FamilyDeviceResult.Data data = toFamilyDeviceResultData(body.getData());
            result = new FamilyDeviceResult(
                    UpBaseCode.SUCCESS, data, body.getRetCode(), body.getRetInfo());
        } else {
            // On failure the payload is dropped and data is null, even if the response carried
            // one.
            result = new FamilyDeviceResult(
                    UpBaseCode.FAILURE, null, body.getRetCode(), body.getRetInfo());
        }
        return result;
    }

    private static FamilyDeviceResult.Data toFamilyDeviceResultData(
            FamilyDeviceHandlingRespBody.Data data
    ) {

        if (data == null) {
            return null;
        }

        FamilyDeviceResult.Data familyDeviceResultData = new FamilyDeviceResult.Data();

        // Ids and reasons are kept as parallel lists, where index i of each belongs to the same
        // device; for example, handles (d1, r1) and (d2, r2) give ids [d1, d2] and reasons [r1,
        // r2]. The capacity of 3 is only a sizing hint.
        List<String> successId = new ArrayList<>(3);
        List<String> successReason = new ArrayList<>(3);
        // A missing list leaves both lists empty rather than null, and the same holds for the
        // failure list below.
        if (data.getSuccessList() != null) {
            for (FamilyDeviceHandle success : data.getSuccessList()) {
                successId.add(success.getDeviceId());
                successReason.add(success.getReasonCode());
            }
        }
        familyDeviceResultData.setSuccessIds(successId);
        familyDeviceResultData.setSuccessReason(successReason);

        List<String> failureId = new ArrayList<>(3);
        List<String> failureReason = new ArrayList<>(3);
        if (data.getFailureList() != null) {
            for (FamilyDeviceHandle failure : data.getFailureList()) {
                failureId.add(failure.getDeviceId());
                failureReason.add(failure.getReasonCode());
            }
        }
        familyDeviceResultData.setFailureIds(failureId);
        familyDeviceResultData.setFailureReason(failureReason);

        return familyDeviceResultData;
    }

    public static double parseDouble(String str) {
        // The result starts at zero, so blank input and unparsable input both return 0.0.
        double res = 0f;
        try {
            // Blank input is replaced by "0", so it parses to zero instead of throwing.
            if (UpBaseHelper.isBlank(str)) {
                str = "0";
            }
            res = Double.parseDouble(str);
        } catch (Exception e) {
            UpUserDomainLog.error("parse double err{}", e);
        }
        return res;
    }
}
