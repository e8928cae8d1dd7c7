/*
 * Compares user, device, family, floor and user-term domain objects field by field, and adds small
 * helpers for token lifetime, guarded callbacks, building auth data from an argument map and
 * checking the environment. Each public deepEquals first rejects null input through isAnyNull. It
 * then splits its field comparisons across numbered private helpers joined with &&, so most
 * comparisons stop at the first field that differs. Nested objects and lists are compared by
 * calling the private overloads. A list matches when the sizes are equal and each element of the
 * first list has an equal element somewhere in the second, whatever the order.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.delegate.TimeDelegate;
import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.impl.AuthDataImpl;

import java.util.List;

/**
 * Has no fields, so every result depends only on the arguments and, for checkRemainingTime, on the
 * clock that is passed in.
 */
public final class UpUserDomainHelper {
    /**
     * Returns true when the varargs array itself is null or when any element is null; an empty
     * argument list gives false.
     */
    private static boolean isAnyNull(Object... args) {
        // A caller can pass a null array explicitly, for example isAnyNull((Object[]) null), and
        // that counts as null input.
        if (args == null) {
            return true;
        }

        for (Object arg : args) {
            if (arg == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null on either side gives false, so two null UserInfo references never count as equal.
     */
    public static boolean deepEquals(UserInfo info, UserInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        // The 18 fields are split across three helpers and joined with &&, so the later groups are
        // not read once an earlier group differs.
        return deepEqualsUserInfo1(info, other) &&
                deepEqualsUserInfo2(info, other) &&
                deepEqualsUserInfo3(info, other);
    }

    /**
     * Compares the identity and contact fields: id, mobile, email, username, given name, nickname
     * and family number.
     */
    private static boolean deepEqualsUserInfo1(UserInfo info, UserInfo other) {
        return UpBaseHelper.equals(info.getUserId(), other.getUserId()) &&
                UpBaseHelper.equals(info.getMobile(), other.getMobile()) &&
                UpBaseHelper.equals(info.getEmail(), other.getEmail()) &&
                UpBaseHelper.equals(info.getUsername(), other.getUsername()) &&
                UpBaseHelper.equals(info.getGivenName(), other.getGivenName()) &&
                UpBaseHelper.equals(info.getNickname(), other.getNickname()) &&
                UpBaseHelper.equals(info.getFamilyNum(), other.getFamilyNum());
    }

    /**
     * Compares the profile fields, from gender through income.
     */
    private static boolean deepEqualsUserInfo2(UserInfo info, UserInfo other) {
        return UpBaseHelper.equals(info.getGender(), other.getGender()) &&
                UpBaseHelper.equals(info.getMarriage(), other.getMarriage()) &&
                UpBaseHelper.equals(info.getBirthday(), other.getBirthday()) &&
                UpBaseHelper.equals(info.getEducation(), other.getEducation()) &&
                UpBaseHelper.equals(info.getAvatarUrl(), other.getAvatarUrl()) &&
                UpBaseHelper.equals(info.getExtraPhone(), other.getExtraPhone()) &&
                UpBaseHelper.equals(info.getIncome(), other.getIncome());
    }

    /**
     * Compares the body measurements and both country codes, which ends the UserInfo comparison.
     */
    private static boolean deepEqualsUserInfo3(UserInfo info, UserInfo other) {
        return UpBaseHelper.equals(info.getHeight(), other.getHeight()) &&
                UpBaseHelper.equals(info.getWeight(), other.getWeight()) &&
                UpBaseHelper.equals(info.getPrivacyCountryCode(), other.getPrivacyCountryCode()) &&
                UpBaseHelper.equals(info.getCountryCode(), other.getCountryCode());
    }

    /**
     * Compares every listed DeviceInfo field, including the shared card list and the sub-device id
     * array, through the helpers below.
     */
    public static boolean deepEquals(DeviceInfo info, DeviceInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        // The device id is checked on its own first, so two different devices are rejected before
        // any of the other groups is read.
        if (!UpBaseHelper.equals(info.deviceId(), other.deviceId())) {
            return false;
        }

        return deepEqualsDeviceInfo1(info, other) &&
                deepEqualsDeviceInfo2(info, other) &&
                deepEqualsDeviceInfo3(info, other) &&
                deepEqualsDeviceInfo4(info, other) &&
                deepEqualsDeviceInfo5(info, other) &&
                deepEqualsDeviceInfo6(info, other);
    }

    /**
     * The online flag is compared with ==, so it must match exactly, just like the type and room
     * fields.
     */
    private static boolean deepEqualsDeviceInfo1(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.deviceName(), other.deviceName()) &&
                info.online() == other.online() &&
                UpBaseHelper.equals(info.typeId(), other.typeId()) &&
                UpBaseHelper.equals(info.typeCode(), other.typeCode()) &&
                UpBaseHelper.equals(info.typeName(), other.typeName()) &&
                UpBaseHelper.equals(info.roomName(), other.roomName()) &&
                UpBaseHelper.equals(info.roomId(), other.roomId());
    }

    /**
     * The shared card list is compared without regard to order, through
     * deepEqualsShareDeviceCardInfoList. That method returns false when either list is null, so a
     * device whose list is null never matches, not even a copy of itself.
     */
    private static boolean deepEqualsDeviceInfo2(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.brand(), other.brand()) &&
                UpBaseHelper.equals(info.model(), other.model()) &&
                UpBaseHelper.equals(info.prodNo(), other.prodNo()) &&
                UpBaseHelper.equals(info.barcode(), other.barcode()) &&
                UpBaseHelper.equals(info.category(), other.category()) &&
                UpBaseHelper.equals(info.categoryCode(), other.categoryCode()) &&
                UpBaseHelper.equals(info.image1(), other.image1()) &&
                UpBaseHelper.equals(info.image2(), other.image2()) &&
                UpBaseHelper.equals(info.getCardPageIcon(), other.getCardPageIcon()) &&
                UpBaseHelper.equals(info.getCardPageImg(), other.getCardPageImg()) &&
                info.getSmallCardSort() == other.getSmallCardSort() &&
                info.getLargeCardSort() == other.getLargeCardSort() &&
                info.getCardSort() == other.getCardSort() &&
                info.getCardStatus() == other.getCardStatus() &&
                UpBaseHelper.equals(info.getAggregationParentId(), other.getAggregationParentId()) &&
                info.getSupportAggregationFlag() == other.getSupportAggregationFlag() &&
                UpBaseHelper.equals(info.getDeviceAggregateType(), other.getDeviceAggregateType()) &&
                deepEqualsShareDeviceCardInfoList(info.getShareDeviceCardInfoList(), other.getShareDeviceCardInfoList()) &&
                info.getSharedDeviceFlag() == other.getSharedDeviceFlag();
    }

    /**
     * Compares the binding, ownership and family fields, including comunicationMode, which is
     * spelled this way in the accessor.
     */
    private static boolean deepEqualsDeviceInfo3(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.bindType(), other.bindType()) &&
                UpBaseHelper.equals(info.categoryGrouping(), other.categoryGrouping()) &&
                UpBaseHelper.equals(info.accessType(), other.accessType()) &&
                UpBaseHelper.equals(info.ownerId(), other.ownerId()) &&
                UpBaseHelper.equals(info.ownerPhone(), other.ownerPhone()) &&
                UpBaseHelper.equals(info.ucUserId(), other.ucUserId()) &&
                UpBaseHelper.equals(info.familyId(), other.familyId()) &&
                UpBaseHelper.equals(info.comunicationMode(), other.comunicationMode());
    }

    /**
     * Compares the authorisation and configuration fields, then the four capability flags, each
     * with ==.
     */
    private static boolean deepEqualsDeviceInfo4(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.authType(), other.authType()) &&
                UpBaseHelper.equals(info.configType(), other.configType()) &&
                UpBaseHelper.equals(info.appTypeIcon(),other.appTypeIcon()) &&
                info.noKeepAlive() == other.noKeepAlive() &&
                info.canCtrl() == other.canCtrl() &&
                info.canEdit() == other.canEdit() &&
                info.canView() == other.canView();
    }

    /**
     * Compares the parent, role and floor placement fields.
     */
    private static boolean deepEqualsDeviceInfo5(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.parentId(), other.parentId()) &&
                UpBaseHelper.equals(info.deviceRole(), other.deviceRole()) &&
                UpBaseHelper.equals(info.deviceRoleType(), other.deviceRoleType()) &&
                UpBaseHelper.equals(info.deviceFloorName(), other.deviceFloorName()) &&
                UpBaseHelper.equals(info.deviceFloorId(), other.deviceFloorId()) &&
                UpBaseHelper.equals(info.twoGroupingName(), other.twoGroupingName());
    }

    /**
     * Sub-device ids are compared as an unordered array through deepEqualsString; the remaining
     * ids, types and bind time are compared directly.
     */
    private static boolean deepEqualsDeviceInfo6(DeviceInfo info, DeviceInfo other) {
        return UpBaseHelper.equals(info.deviceFloorOrderId(), other.deviceFloorOrderId()) &&
                deepEqualsString(info.subDevIds(), other.subDevIds()) &&
                UpBaseHelper.equals(info.deviceNetType(), other.deviceNetType()) &&
                UpBaseHelper.equals(info.deviceGroupId(), other.deviceGroupId()) &&
                UpBaseHelper.equals(info.deviceGroupType(), other.deviceGroupType()) &&
                UpBaseHelper.equals(info.bindTime(), other.bindTime());
    }

    /**
     * Unlike the list helpers below, this treats two null arrays as equal, while exactly one null
     * array gives false.
     */
    private static boolean deepEqualsString(String[] strings1, String[] strings2) {
     if ((strings1 == null) && (strings2 == null)) {
         return true;
     }

     if (isAnyNull(strings1, strings2)) {
         return false;
     }

     // Equal length is required first. Membership is then checked in one direction only, so
     // {"a","b"} and {"b","a"} match.
     if (strings1.length != strings2.length) {
        return false;
     }

     // For each entry of the first array, the loop scans the whole second array until an equal
     // entry is found. The cost is quadratic in the length.
     for (String string1 : strings1) {
         boolean exsist = false;
         for (String string2 : strings2) {
            if (UpBaseHelper.equals(string1, string2)) {
                exsist = true;
                break;
            }
         }
         // One entry of the first array with no partner anywhere in the second ends the comparison
         // with false.
         if (!exsist) {
             return false;
         }
     }

     return true;
    }

    /**
     * Returns false when either family is null. Otherwise it needs the scalar fields, the owner,
     * the members, the location and the floors to match.
     */
    public static boolean deepEquals(FamilyInfo info, FamilyInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        return deepEqualsFamilyInfo1(info, other) &&
                deepEqualsFamilyInfo2(info, other) &&
                deepEqualsFamilyInfo3(info, other);
    }

    /**
     * Compares the app id, creation time, id, name, position, both boolean flags and the device
     * count.
     */
    private static boolean deepEqualsFamilyInfo1(FamilyInfo info, FamilyInfo other) {
        return UpBaseHelper.equals(info.getAppId(), other.getAppId()) &&
                UpBaseHelper.equals(info.getCreateTime(), other.getCreateTime()) &&
                UpBaseHelper.equals(info.getFamilyId(), other.getFamilyId()) &&
                UpBaseHelper.equals(info.getFamilyName(), other.getFamilyName()) &&
                UpBaseHelper.equals(info.getFamilyPosition(), other.getFamilyPosition()) &&
                info.isLocationChangeFlag() == other.isLocationChangeFlag() &&
                info.isDefaultFamily() == other.isDefaultFamily() &&
                UpBaseHelper.equals(info.getFamilyDeviceCount(), other.getFamilyDeviceCount());
    }

    /**
     * All three checks below are computed before they are combined, so a mismatching owner does
     * not stop the member and location comparisons from running.
     */
    private static boolean deepEqualsFamilyInfo2(FamilyInfo info, FamilyInfo other) {
        // The owner is only compared when the second family has one. If other's owner is null, the
        // result is true whatever info holds; if only info's owner is null, deepEquals(UserInfo)
        // returns false.
        boolean ownerOk = other.getOwner() != null ?
                deepEquals(info.getOwner(), other.getOwner()) :
                true;

        // Same one-sided rule as the owner: a null member list on other skips the check, while a
        // null list on info alone fails it.
        boolean memberListOk = other.getMemberList() != null ?
                deepEqualsFamilyMemberList(info.getMemberList(), other.getMemberList()) :
                true;

        // The location has no null skip. deepEquals(FamilyLocation) returns false for any null, so
        // two families that both lack a location do not match.
        boolean locationOk = deepEquals(info.getFamilyLocation(), other.getFamilyLocation());

        return ownerOk && memberListOk && locationOk;
    }

    /**
     * Floors follow the same rule as members: the check runs only when other has a floor list, and
     * is otherwise true.
     */
    private static boolean deepEqualsFamilyInfo3(FamilyInfo info, FamilyInfo other) {
        return other.getFloorList() != null ?
                deepEqualsFamilyFloorList(info.getFloorList(), other.getFloorList()) :
                true;
    }

    /**
     * Both lists must be non-null and the same size. Each member of the first list is then
     * searched for across the whole second list, so order does not matter.
     */
    private static boolean deepEqualsFamilyMemberList(List<FamilyMember> members, List<FamilyMember> others) {
        if (isAnyNull(members, others)) {
            return false;
        }

        if (members.size() != others.size()) {
            return false;
        }

        // Each member is matched through deepEquals(FamilyMember), which also compares the nested
        // MemberInfo.
        for (FamilyMember member : members) {
            boolean ok = false;
            for (FamilyMember other : others) {
                if (deepEquals(member, other)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same unordered matching as the member list, with each floor compared through
     * deepEquals(FloorInfo), which in turn compares the rooms.
     */
    private static boolean deepEqualsFamilyFloorList(List<FloorInfo> infos, List<FloorInfo> others) {
        if (isAnyNull(infos, others)) {
            return false;
        }

        if (infos.size() != others.size()) {
            return false;
        }

        for (FloorInfo info : infos) {
            boolean ok = false;
            for (FloorInfo other : others) {
                if (deepEquals(info, other)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                return false;
            }
        }

        return true;
    }

    /**
     * The shared device count is compared with ==, and the nested MemberInfo must be non-null on
     * both sides for the result to be true.
     */
    private static boolean deepEquals(FamilyMember member, FamilyMember other) {
        if (isAnyNull(member, other)) {
            return false;
        }

        return UpBaseHelper.equals(member.getFamilyId(), other.getFamilyId()) &&
                UpBaseHelper.equals(member.getJoinTime(), other.getJoinTime()) &&
                UpBaseHelper.equals(member.getMemberName(), other.getMemberName()) &&
                member.getSharedDeviceCount() == other.getSharedDeviceCount() &&
                deepEquals(member.getMemberInfo(), other.getMemberInfo());
    }

    /**
     * Only the family id, sort value and status of a card are compared.
     */
    private static boolean deepEquals(DeviceCardInfo cardInfo, DeviceCardInfo other) {
        if (isAnyNull(cardInfo, other)) {
            return false;
        }

        return UpBaseHelper.equals(cardInfo.familyId(), other.familyId()) &&
                cardInfo.cardSort() == other.cardSort() &&
                cardInfo.cardStatus() == other.cardStatus();
    }

    /**
     * A null list on either side gives false. Otherwise the sizes must match and every card must
     * have an equal card somewhere in the other list.
     */
    private static boolean deepEqualsShareDeviceCardInfoList(List<DeviceCardInfo> cardInfoList, List<DeviceCardInfo> others) {
        if (isAnyNull(cardInfoList, others)) {
            return false;
        }

        if (cardInfoList.size() != others.size()) {
            return false;
        }

        for (DeviceCardInfo cardInfo : cardInfoList) {
            boolean ok = false;
            for (DeviceCardInfo other : others) {
                if (deepEquals(cardInfo, other)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the user id, name, avatar and mobile; a null on either side gives false.
     */
    private static boolean deepEquals(MemberInfo info, MemberInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        return UpBaseHelper.equals(info.getUserId(), other.getUserId()) &&
                UpBaseHelper.equals(info.getName(), other.getName()) &&
                UpBaseHelper.equals(info.getAvatar(), other.getAvatar()) &&
                UpBaseHelper.equals(info.getMobile(), other.getMobile());
    }

    /**
     * Equality requires the same city code, latitude and longitude, compared through
     * UpBaseHelper.equals.
     */
    private static boolean deepEquals(FamilyLocation location, FamilyLocation other) {
        if (isAnyNull(location, other)) {
            return false;
        }

        return UpBaseHelper.equals(location.getCityCode(), other.getCityCode()) &&
                UpBaseHelper.equals(location.getLatitude(), other.getLatitude()) &&
                UpBaseHelper.equals(location.getLongitude(), other.getLongitude());
    }

    /**
     * Public entry point, also used when the floor lists of two families are matched.
     */
    public static boolean deepEquals(FloorInfo info, FloorInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        // A floor id mismatch returns false at once, before the descriptive fields and the room
        // list are read.
        if (!UpBaseHelper.equals(info.getFloorId(), other.getFloorId())) {
            return false;
        }

        // The rooms are compared last and without regard to order. A null room list on either side
        // makes the whole floor unequal.
        return UpBaseHelper.equals(info.getFloorClass(), other.getFloorClass()) &&
                UpBaseHelper.equals(info.getFloorCreateTime(), other.getFloorCreateTime()) &&
                UpBaseHelper.equals(info.getFloorLabel(), other.getFloorLabel()) &&
                UpBaseHelper.equals(info.getFloorLogo(), other.getFloorLogo()) &&
                UpBaseHelper.equals(info.getFloorName(), other.getFloorName()) &&
                UpBaseHelper.equals(info.getFloorOrderId(), other.getFloorOrderId()) &&
                UpBaseHelper.equals(info.getFloorPicture(), other.getFloorPicture()) &&
                deepEqualsFamilyRoomList(info.getRooms(), other.getRooms());
    }

    /**
     * Same unordered size-and-membership matching as the other list helpers, with each room
     * compared through deepEquals(Room).
     */
    private static boolean deepEqualsFamilyRoomList(List<Room> rooms, List<Room> others) {
        if (isAnyNull(rooms, others)) {
            return false;
        }

        if (rooms.size() != others.size()) {
            return false;
        }

        for (Room room : rooms) {
            boolean ok = false;
            for (Room other : others) {
                if (deepEquals(room, other)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares every listed Room field, from id to label.
     */
    private static boolean deepEquals(Room room, Room other) {
        if (isAnyNull(room, other)) {
            return false;
        }

        return UpBaseHelper.equals(room.getId(), other.getId()) &&
                UpBaseHelper.equals(room.getName(), other.getName()) &&
                UpBaseHelper.equals(room.getImage(), other.getImage()) &&
                UpBaseHelper.equals(room.getLogo(), other.getLogo()) &&
                UpBaseHelper.equals(room.getType(), other.getType()) &&
                UpBaseHelper.equals(room.getCreateTime(), other.getCreateTime()) &&
                UpBaseHelper.equals(room.getLabel(), other.getLabel());
    }

    /**
     * Unlike most overloads here, two null addresses count as equal; exactly one null address
     * gives false.
     */
    private static boolean deepEquals(UserAddr addr, UserAddr other) {
        if ((addr == null) && (other == null)) {
            return true;
        }

        if (isAnyNull(addr, other)) {
            return false;
        }

        return deepEqualsUserAddr1(addr, other) &&
                deepEqualsUserAddr2(addr, other);
    }

    /**
     * Compares the owner, address id, contact and receiver fields, plus source and tag.
     */
    private static boolean deepEqualsUserAddr1(UserAddr addr, UserAddr other) {
        return UpBaseHelper.equals(addr.getUserId(), other.getUserId()) &&
                UpBaseHelper.equals(addr.getAddrId(), other.getAddrId()) &&
                UpBaseHelper.equals(addr.getEmail(), other.getEmail()) &&
                UpBaseHelper.equals(addr.getReceiverMobile(), other.getReceiverMobile()) &&
                UpBaseHelper.equals(addr.getReceiverName(), other.getReceiverName()) &&
                UpBaseHelper.equals(addr.getSource(), other.getSource()) &&
                UpBaseHelper.equals(addr.getTag(), other.getTag());
    }

    /**
     * The two flags are compared with ==. The nested AddrInfo must be non-null on both sides,
     * because deepEquals(AddrInfo) rejects null.
     */
    private static boolean deepEqualsUserAddr2(UserAddr addr, UserAddr other) {
        return addr.isDefault() == other.isDefault() &&
               addr.isService() == other.isService() &&
               deepEquals(addr.getAddrInfo(), other.getAddrInfo());
    }

    /**
     * Splits the location fields into two groups joined with &&.
     */
    private static boolean deepEquals(AddrInfo info, AddrInfo other) {
        if (isAnyNull(info, other)) {
            return false;
        }

        return deepEqualsAddrInfo1(info, other) && deepEqualsAddrInfo2(info, other);
    }

    /**
     * Compares the administrative region fields, from country code down to district.
     */
    private static boolean deepEqualsAddrInfo1(AddrInfo info, AddrInfo other) {
        return UpBaseHelper.equals(info.getCountryCode(), other.getCountryCode()) &&
                UpBaseHelper.equals(info.getPostcode(), other.getPostcode()) &&
                UpBaseHelper.equals(info.getProvince(), other.getProvince()) &&
                UpBaseHelper.equals(info.getProvinceId(), other.getProvinceId()) &&
                UpBaseHelper.equals(info.getCity(), other.getCity()) &&
                UpBaseHelper.equals(info.getCityId(), other.getCityId()) &&
                UpBaseHelper.equals(info.getDistrict(), other.getDistrict());
    }

    /**
     * Compares the remaining district id, town fields and the two address lines.
     */
    private static boolean deepEqualsAddrInfo2(AddrInfo info, AddrInfo other) {
        return UpBaseHelper.equals(info.getDistrictId(), other.getDistrictId()) &&
                 UpBaseHelper.equals(info.getTown(), other.getTown()) &&
                 UpBaseHelper.equals(info.getTownId(), other.getTownId()) &&
                 UpBaseHelper.equals(info.getLine1(), other.getLine1()) &&
                 UpBaseHelper.equals(info.getLine2(), other.getLine2());
    }

    /**
     * Two terms match when the user id, user name, client id and action time are equal.
     */
    private static boolean deepEquals(UserTerm term, UserTerm other) {
        if (isAnyNull(term, other)) {
            return false;
        }

        return UpBaseHelper.equals(term.getUserId(), other.getUserId()) &&
                UpBaseHelper.equals(term.getUserName(), other.getUserName()) &&
                UpBaseHelper.equals(term.getClientId(), other.getClientId()) &&
                UpBaseHelper.equals(term.getActionAt(), other.getActionAt());

    }

    /**
     * Public, unordered comparison of term lists. Two null lists give false, as does a size
     * mismatch. For example, [A,B] against [B,A] gives true, while [A] against [A,B] gives false
     * on size.
     */
    public static boolean  deepEqualsUserTermList(List<UserTerm> terms, List<UserTerm> others) {
        if (isAnyNull(terms, others)) {
            return false;
        }

        if (terms.size() != others.size()) {
            return false;
        }

        for (UserTerm term : terms) {
            boolean ok = false;
            for (UserTerm other : others) {
                if (deepEquals(term, other)) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only when more than expiredThresholdMillis remains before the token expires. A
     * missing or non-numeric expiration, for which Long.parseLong throws NumberFormatException,
     * gives false.
     */
    public static boolean checkRemainingTime(AuthData authData, long expiredThresholdMillis, TimeDelegate timeDelegate) {
        UpUserDomainLog.logger().debug("checkRemainingTime: threshold={}, authData={}", expiredThresholdMillis, authData);

        long authDataCreateTime = authData.getCreateTime();
        // The time comes from the TimeDelegate that is passed in, so tests can supply a fixed
        // clock.
        long now = timeDelegate.currentTimeMillis();

        long expiredAt;
        try {
            // Expiry is the creation time plus the expiration in seconds times 1000. For example,
            // created at 1,000,000 with "7200" gives 1,000,000 + 7,200,000 = 8,200,000.
            expiredAt = authDataCreateTime + Long.parseLong(authData.getExpirationInSeconds()) * 1000L;
        } catch (NumberFormatException e) {
            // A parse failure is logged and treated as "not enough time left", so callers take the
            // same path as for an expired token.
            UpUserDomainLog.logger().error("checkRemainingTime: parse getExpirationInSeconds error.", e);
            return false;
        }

        // Strictly greater: with expiredAt 8,200,000, now 5,000,000 and a threshold of 3,600,000,
        // the remaining 3,200,000 gives false. Equality with the threshold also gives false.
        boolean remain = (expiredAt - now) > expiredThresholdMillis;

        UpUserDomainLog.logger().debug("checkRemainingTime: {}, threshold={}, authData={}", remain, expiredThresholdMillis, authData);
        return remain;
    }

    /**
     * Callback with no arguments and no result, run by require.
     */
    public interface Consumer {
        void apply();
    }

    /**
     * Runs the callback only when ok is true and the callback is non-null, and reports whether it
     * ran. A false ok or a null callback returns false without side effects.
     */
    public static boolean require(boolean ok, Consumer consumer) {
        if (ok && (consumer != null)) {
            consumer.apply();
            return true;
        }

        return false;
    }

    /**
     * Reads ten values from the argument map by fixed string keys and passes them to AuthDataImpl
     * in the same order.
     */
    public static AuthData createAuthDataByArgs(AuthDataArgs args) {
        // The key strings must match those used where the AuthDataArgs map is filled, or the value
        // will not be found.
        String accessToken = args.getArgMap().get("arg-access-token");
        String expirationInSeconds = args.getArgMap().get("arg-expiration-in-seconds");
        String refreshToken = args.getArgMap().get("arg-refresh-token");
        String scope = args.getArgMap().get("arg-scope");
        String tokenType = args.getArgMap().get("arg-token-type");
        String uhomeToken = args.getArgMap().get("arg-uhome-token");
        String uhomeUserId = args.getArgMap().get("arg-uhome-user-id");
        String ucUserId = args.getArgMap().get("arg-uc-user-id");
        String identify = args.getArgMap().get("arg-identify");
        String zoneInfo = args.getArgMap().get("arg-zoneInfo");

        // The constructor arguments are positional strings, so swapping two of them would compile
        // but store the values in the wrong fields.
        return new AuthDataImpl(
                accessToken,
                expirationInSeconds,
                refreshToken,
                scope,
                tokenType,
                uhomeToken,
                uhomeUserId,
                ucUserId,
                identify,zoneInfo);

    }

    /**
     * Returns true only for the three China environments (CHINA, CHINA_DEBUG and CHINA_TEST); any
     * other value, including null, gives false.
     */
    public static boolean isCheckParam(UpUserDomainEnv env) {
        return env == UpUserDomainEnv.CHINA || env == UpUserDomainEnv.CHINA_DEBUG || env == UpUserDomainEnv.CHINA_TEST;
    }
}
