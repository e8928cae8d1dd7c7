/*
 * Implements the User interface over the RustUserDomain singleton, converting its results into
 * this layer's entity types and UpBaseResult callbacks. Synchronous getters query the domain
 * directly, except the device and family lists, which are cached in atomic references until the
 * matching clear method nulls them. Asynchronous operations first replace a null caller callback
 * with a no-op, check their arguments and report INVALID on bad input, then hand the domain a
 * lambda that maps its result to an UpBaseResult. Each such lambda returns null to satisfy the
 * domain callback's return type.
 */
package com.galdarix.uhome.uplus.foundation.strategy.user;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.ArgsChecker;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.family.ReplyToFamilyInvitationOp;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;
import com.galdarix.uhome.uplus.foundation.strategy.device.RustDeviceImpl;
import com.galdarix.uhome.uplus.foundation.strategy.family.RustFamilyImpl;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;
import com.galdarix.uhome.uplus.foundation.utils.ResultUtils;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;
import com.galdarix.uhome.uplus.rust.userdomain.args.FamilyAggItemArgs;
import com.galdarix.uhome.uplus.rust.userdomain.args.RoomArgs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Apart from the two list caches it keeps no user state; identity, info and current family are
 * read from RustUserDomain on every call.
 */
public class RustUserImpl implements User {

    /**
     * Result code that refreshDeviceList treats as success, though the devices are then reloaded
     * with getDevicesMapByUser instead of being read from the refresh payload.
     */
    private static final String USER_TASK_FAIL = "102";
    /**
     * Holds the converted, unfiltered device list; null means it was never loaded or has been
     * cleared. Two threads that miss at the same moment may both load it, and the later set wins.
     */
    private final AtomicReference<List<Device>> devicesCache = new AtomicReference<>();
    /**
     * Holds the converted family list on the same null-means-unloaded rule as devicesCache.
     */
    private final AtomicReference<List<Family>> familiesCache = new AtomicReference<>();

    @Override
    public String userId() {
        // A failed lookup yields null rather than an exception, so callers must null-check the id.
        UserDomainResult<String> result = RustUserDomain.INSTANCE.getUcUserId();
        if (result.isSuccess()) {
            return result.getValue();
        }
        return null;
    }

    @Override
    public String uHomeUserId() {
        // Same failure rule as userId: any unsuccessful domain result becomes null.
        UserDomainResult<String> result = RustUserDomain.INSTANCE.getIotUserId();
        if (result.isSuccess()) {
            return result.getValue();
        }
        return null;
    }

    @Override
    public UserInfo getInfo() {
        // The domain model is converted with RustUserInfoImpl only on success; failure returns
        // null.
        UserDomainResult<com.galdarix.uhome.uplus.rust.userdomain.model.UserInfo> result =
                RustUserDomain.INSTANCE.getUserInfo();
        if (result.isSuccess()) {
            return RustUserInfoImpl.fromRustUserInfo(result.getValue());
        }
        return null;
    }

    @Override
    public List<Device> getDeviceList(DeviceFilter filter) {
        // Cache-first: filtering is applied on every call to the cached full list, so different
        // filters share one load. Example: a first call with filter F loads 5 devices, caches all
        // 5 and returns the 2 that F accepts; a later call with a null filter returns all 5
        // without touching the domain.
        List<Device> cache = devicesCache.get();
        if (cache != null) {
            return filterDevices(cache, filter);
        }

        UserDomainResult<Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Device>> result =
                RustUserDomain.INSTANCE.getDevicesMapByUser();
        // A failed load is logged and returns an empty list without caching it, so the next call
        // tries the domain again.
        if (!result.isSuccess()) {
            UpUserDomainLog.logger().error(
                    "getDevicesMapByUser failed: code={}, errorMsg={}",
                    result.getCode(), result.getError());
            return Collections.emptyList();
        }

        List<Device> devices = RustDeviceImpl.fromRustDeviceMap(result.getValue());
        // The unfiltered list is stored before filtering so later calls can apply other filters to
        // it.
        devicesCache.set(devices);
        return filterDevices(devices, filter);
    }

    /**
     * With a null filter the given list itself is returned, which for cached data is the cached
     * instance; with a filter a new list holds only the devices for which accept returns true, in
     * the original order.
     */
    private List<Device> filterDevices(List<Device> devices, DeviceFilter filter) {

        if (filter == null) {
            return devices;
        }

        List<Device> filteredDevices = new ArrayList<>();
        for (Device device : devices) {
            if (filter.accept(device)) {
                filteredDevices.add(device);
            }
        }

        return filteredDevices;
    }

    /**
     * Forces the next getDeviceList to reload from the domain; refreshDeviceList in this class
     * does not clear or update this cache.
     */
    public void clearDeviceListCache() {
        devicesCache.set(null);
    }

    @Override
    public Device getDeviceById(String deviceId) {
        // Bypasses devicesCache and asks the domain each time; failure yields null.
        UserDomainResult<com.galdarix.uhome.uplus.rust.userdomain.model.Device> result =
                RustUserDomain.INSTANCE.getDeviceById(deviceId);
        if (!result.isSuccess()) {
            return null;
        }
        return RustDeviceImpl.fromRustDevice(result.getValue());
    }

    @Override
    public List<Family> getFamilyList() {
        // Returns the cached instance directly, and a failed load returns an empty list without
        // logging or caching, so the next call retries.
        List<Family> cache = familiesCache.get();
        if (cache != null) {
            return cache;
        }

        UserDomainResult<Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Family>> result =
                RustUserDomain.INSTANCE.getFamilyMapByUser();
        if (!result.isSuccess()) {
            return Collections.emptyList();
        }
        List<Family> families = RustFamilyImpl.fromRustFamilyMap(result.getValue());
        familiesCache.set(families);
        return families;
    }

    /**
     * Forces the next getFamilyList to reload; refreshFamilyList does not touch familiesCache.
     */
    public void clearFamilyListCache() {
        familiesCache.set(null);
    }

    @Override
    public Family getFamilyById(String familyId) {
        // Bypasses familiesCache; any unsuccessful result becomes null.
        UserDomainResult<com.galdarix.uhome.uplus.rust.userdomain.model.Family> result =
                RustUserDomain.INSTANCE.getFamilyById(familyId);
        if (!result.isSuccess()) {
            return null;
        }
        return RustFamilyImpl.fromRustFamily(result.getValue());
    }

    @Override
    public void qrWorkOrderInfo(String qrCode, UpBaseCallback<List<WorkOrder>> result) {
    }

    @Override
    public void confirmQrScan(String qrCode, UpBaseCallback<String> result) {
    }

    @Override
    public void confirmQrLogin(String token, UpBaseCallback<String> result) {
    }

    @Override
    public void qrLogin(String token, UpBaseCallback<String> result) {
    }

    @Override
    public void cancelQrLogin(String token, UpBaseCallback<String> result) {
    }

    @Override
    public void setCurrentFamily(Family family) {
        // Extracts the id null-safely, so a null family or a family with null info both end as a
        // null id.
        String familyId = family != null && family.getInfo() != null ? family.getInfo().getFamilyId() : null;

        // A null or blank id is logged as a warning and the domain is not called.
        if (UpBaseHelper.isBlank(familyId)) {
            UpUserDomainLog.logger().warn("setCurrentFamily-->当前家庭id不能为Null或者空字符串");
            return;
        }

        // Fire-and-forget: the domain's response is not inspected here.
        RustUserDomain.INSTANCE.setCurrentFamily(familyId);
    }

    @Override
    public Family getCurrentFamily() {

        // Unlike getFamilyList this is never cached; each call asks the domain for the current
        // family.
        UserDomainResult<com.galdarix.uhome.uplus.rust.userdomain.model.Family> result =
                RustUserDomain.INSTANCE.getCurrentFamily();

        if (!result.isSuccess()) {
            // Failure is logged with the domain's code and error, then surfaces to the caller only
            // as null.
            UpUserDomainLog.logger().error(
                    "getCurrentFamily failed: code={}, errorMsg={}",
                    result.getCode(), result.getError());
            return null;
        }

        return RustFamilyImpl.fromRustFamily(result.getValue());

    }

    @Override
    public void refreshUserInfo(UpBaseCallback<UserInfo> result) {
        // The success flag becomes SUCCESS or FAILURE, while r.getValue() is converted regardless
        // of outcome; the extra code field stays null and the domain error is passed through.
        RustUserDomain.INSTANCE.refreshUserInfo(r -> {
            if (result != null) {
                result.onResult(new UpBaseResult<>(
                        r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                        RustUserInfoImpl.fromRustUserInfo(r.getValue()),
                        null, r.getError()));
            }
            return null;
        });
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, UpBaseCallback<String> result) {

    }

    @Override
    public void queryLoginLogs(int page, int pageSize, UpBaseCallback<List<UserLoginLog>> result) {

    }

    @Override
    public void createFamily(CreateFamilyArgs args, UpBaseCallback<String> result) {
        // A null caller callback becomes a no-op so every later branch can report unconditionally.
        UpBaseCallback<String> callback = (result == null) ? (r) -> {
        } : result;

        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "创建家庭参数不能为NULL"));
            return;
        }
        // The family name under key "arg-family-name" is the only field checked; blank or missing
        // rejects with INVALID.
        if (UpBaseHelper.isBlank(args.getArgMap().get("arg-family-name"))) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "创建家庭参数中家庭名称不能为NULL或者空字符串"));
            return;
        }

        Map<String, String> argMap = args.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            return;
        }
        // Missing optional fields are sent as empty strings
        RustUserDomain.INSTANCE.createFamily(
                argMap.get("arg-family-name"),
                argMap.get("arg-family-position") == null ? "" : argMap.get("arg-family-position"),
                argMap.get("arg-family-city-code") == null ? "" : argMap.get("arg-family-city-code"),
                argMap.get("arg-family-latitude") == null ? "" : argMap.get("arg-family-latitude"),
                argMap.get("arg-family-longitude") == null ? "" : argMap.get("arg-family-longitude"),
                toRoomArgs(args.getRoomArgs()), r -> {
                    // The identity mapper forwards the domain's String value unchanged into the
                    // UpBaseResult.
                    callback.onResult(
                            ResultUtils.createUpBaseResultFromRust(r, (value) -> value));
                    return null;
                });
    }

    @Override
    public void replyToFamilyInvitation(String invitationCode, String memberName, String familyId,
                                        boolean reject, UpBaseCallback<String> result) {
        // Invitation code and family id must be non-blank; memberName is not checked and is passed
        // on as given.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (UpBaseHelper.isBlank(invitationCode) || UpBaseHelper.isBlank(familyId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "回复家庭邀请参数中邀请码、家庭Id、成员名称不能为NULL或者空字符串"));
            return;
        }
        // The Args object is built only to read back its code and memberName fields; the reject
        // flag goes to the domain as the string "true" or "false".
        ReplyToFamilyInvitationOp.Args targetArgs =
                new ReplyToFamilyInvitationOp.Args(invitationCode, memberName, familyId, reject);
        RustUserDomain.INSTANCE.replyFamilyInvite(familyId, targetArgs.code, targetArgs.memberName,
                String.valueOf(reject), r -> {
                    // The mapper discards the domain value, so even a successful reply carries a
                    // null value.
                    callback.onResult(
                            ResultUtils.createUpBaseResultFromRust(r, (value) -> (String) null));
                    return null;
                });
    }

    @Override
    public void replyJoinFamily(String applyId, boolean reject, UpBaseCallback<String> result) {
        // Only applyId is checked; reject is sent as "true" or "false" and the success value is
        // always null.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (UpBaseHelper.isBlank(applyId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "管理员同意家庭加入参数中申请ID不能为NULL或者空字符串"));
            return;
        }
        RustUserDomain.INSTANCE.replyJoinFamily(applyId,
                String.valueOf(reject), r -> {
                    callback.onResult(
                            ResultUtils.createUpBaseResultFromRust(r, (value) -> (String) null));
                    return null;
                });
    }

    @Override
    public void refreshFamilyList(UpBaseCallback<List<Family>> result) {
        // The result list is converted with RustFamilyImpl.fromRustFamilyList; familiesCache is
        // left alone, so getFamilyList can still return the older list until clearFamilyListCache
        // is called.
        RustUserDomain.INSTANCE.refreshFamilyList(r -> {
            if (result != null) {
                result.onResult(ResultUtils.createUpBaseResultFromRust(
                        r, RustFamilyImpl::fromRustFamilyList));
            }
            return null;
        });
    }

    @Override
    public void refreshDeviceList(UpBaseCallback<List<Device>> result) {
        // The callback is built only when the caller supplied one; with a null result the domain
        // refresh still runs but nothing is converted.
        RustUserDomain.INSTANCE.refreshDeviceList(r -> {
            if (result != null) {
                String code = r.getCode();
                // Example: code "000000" gives SUCCESS with devices from the refresh payload;
                // "102" gives SUCCESS with devices reloaded from the full device map; any other
                // code, such as "500", gives FAILURE, with devices taken from the payload only if
                // r.isSuccess() is true, otherwise an empty list.
                UpBaseCode upBaseCode = (!"000000".equals(code) && !USER_TASK_FAIL.equals(code))
                        ? UpBaseCode.FAILURE : UpBaseCode.SUCCESS;
                List<Device> devices = new ArrayList<>();
                if (USER_TASK_FAIL.equals(code)) {
                    // For USER_TASK_FAIL the device list comes from a synchronous
                    // getDevicesMapByUser call made inside the callback.
                    UserDomainResult<Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Device>> result1 =
                            RustUserDomain.INSTANCE.getDevicesMapByUser();
                    Map<String, com.galdarix.uhome.uplus.rust.userdomain.model.Device> value = result1.getValue();
                    devices = RustDeviceImpl.fromRustDeviceMap(value);
                } else if (r.isSuccess()) {
                    devices = RustDeviceImpl.fromRustDeviceList(r.getValue());
                }
                // The mapped UpBaseCode travels with the domain's raw code and error, and the
                // device list is never null.
                result.onResult(new UpBaseResult<>(upBaseCode, devices, r.getCode(), r.getError()));
            }
            return null;
        });
    }

    @Override
    public void refreshAddressList(UpBaseCallback<List<UserAddr>> result) {
        // Address records are converted with RustAddressImpl.fromRustAddressInfos; a null result
        // callback skips all conversion.
        RustUserDomain.INSTANCE.refreshAddressList(r -> {
            if (result != null) {
                result.onResult(ResultUtils.createUpBaseResultFromRust(
                        r, RustAddressImpl::fromRustAddressInfos));
            }
            return null;
        });
    }

    @Override
    public void createAddress(UserAddrArgs args, UpBaseCallback<String> result) {
        // A null args rejects with INVALID before ArgsChecker is consulted.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "创建地址参数不能为NULL"));
            return;
        }
        // ArgsChecker returns true when the arguments fail its check, which here rejects with
        // INVALID.
        if (ArgsChecker.checkCreateAddressArgs(args)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "创建地址参数中收货人姓名、收货人电话、省编码、省、市编码、市、城区编码、城区、来源不能为NULL或者空字符串"));
            return;
        }
        // The map is raw, so each value is cast to String at use; a value of any other type would
        // throw ClassCastException during the call.
        Map argMap = args.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            return;
        }
        // Arguments are positional and must follow the domain's parameter order. The two flags use
        // Boolean.parseBoolean, so only "true" in any letter case gives true, and a missing key or
        // any other text gives false.
        RustUserDomain.INSTANCE.createAddress(
                (String) argMap.get("arg-addr-city-id"),
                (String) argMap.get("arg-addr-city"),
                (String) argMap.get("arg-addr-district"),
                (String) argMap.get("arg-addr-district-id"),
                (String) argMap.get("arg-addr-province"),
                (String) argMap.get("arg-addr-province-id"),
                (String) argMap.get("arg-addr-line-1"),
                (String) argMap.get("arg-addr-line-2"),
                (String) argMap.get("arg-addr-postcode"),
                (String) argMap.get("arg-addr-town"),
                (String) argMap.get("arg-addr-town-id"),
                (String) argMap.get("arg-addr-email"),
                Boolean.parseBoolean((String) argMap.get("arg-addr-is-service")),
                Boolean.parseBoolean((String) argMap.get("arg-addr-is-default")),
                (String) argMap.get("arg-addr-receiver-name"),
                (String) argMap.get("arg-addr-receiver-mobile"),
                (String) argMap.get("arg-addr-tag"),
                (String) argMap.get("arg-addr-source"),
                (String) argMap.get("arg-addr-user-id"),
                args.getAddrId(), r -> {
                    // Success and failure both carry a null value; only the domain error is
                    // forwarded.
                    callback.onResult(new UpBaseResult<>(
                            r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                            null, null, r.getError()));
                    return null;
                });
    }

    @Override
    public void editAddress(UserAddrArgs args, UpBaseCallback<String> result) {
        // Same path as createAddress except for the edit-specific checker and message.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "编辑地址参数不能为NULL"));
            return;
        }
        if (ArgsChecker.checkEditAddressArgs(args)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "编辑地址参数中收货人姓名、收货人电话、省编码、省、市编码、市、城区编码、城区、来源、地址ID不能为NULL或者空字符串"));
            return;
        }
        Map argMap = args.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            return;
        }
        // Keeps the same positional order as createAddress, and args.getAddrId() is passed as the
        // last field as before.
        RustUserDomain.INSTANCE.editAddress(
                (String) argMap.get("arg-addr-city-id"),
                (String) argMap.get("arg-addr-city"),
                (String) argMap.get("arg-addr-district"),
                (String) argMap.get("arg-addr-district-id"),
                (String) argMap.get("arg-addr-province"),
                (String) argMap.get("arg-addr-province-id"),
                (String) argMap.get("arg-addr-line-1"),
                (String) argMap.get("arg-addr-line-2"),
                (String) argMap.get("arg-addr-postcode"),
                (String) argMap.get("arg-addr-town"),
                (String) argMap.get("arg-addr-town-id"),
                (String) argMap.get("arg-addr-email"),
                Boolean.parseBoolean((String) argMap.get("arg-addr-is-service")),
                Boolean.parseBoolean((String) argMap.get("arg-addr-is-default")),
                (String) argMap.get("arg-addr-receiver-name"),
                (String) argMap.get("arg-addr-receiver-mobile"),
                (String) argMap.get("arg-addr-tag"),
                (String) argMap.get("arg-addr-source"),
                (String) argMap.get("arg-addr-user-id"),
                args.getAddrId(), r -> {
                    callback.onResult(new UpBaseResult<>(
                            r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                            null, null, r.getError()));
                    return null;
                });
    }

    @Override
    public void deleteAddress(String addrId, UpBaseCallback<String> result) {
        // A blank or null id rejects with INVALID before the domain is called.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (UpBaseHelper.isBlank(addrId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "删除地址参数不能为NULL或者空字符串"));
            return;
        }
        // The result carries no value; only SUCCESS or FAILURE and the domain error reach the
        // caller.
        RustUserDomain.INSTANCE.deleteAddress(addrId, r -> {
            callback.onResult(new UpBaseResult<>(
                    r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                    null, null, r.getError()));
            return null;
        });
    }

    @Override
    public void refreshTerminalList(UpBaseCallback<List<UserTerm>> result) {

    }

    @Override
    public void modifyUserInfo(UserInfoArgs arg, UpBaseCallback<String> result) {
        // A null caller callback becomes a no-op, so every rejection below can call it
        // unconditionally.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (arg == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                    "编辑用户信息参数不能为NULL"));
            return;
        }
        // A true return rejects with INVALID and a null message.
        if (ArgsChecker.checkModifyAddressArgs(arg)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, null));
            return;
        }
        // A true return from the format check ends the call here without this method invoking
        // callback.
        if (ArgsChecker.checkModifyAddressArgsFormat(arg, result)) {
            return;
        }

        Map argMap = arg.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            return;
        }

        // The user id comes from arg.getUserId() and every other field from the map by key, in the
        // positional order the domain expects.
        RustUserDomain.INSTANCE.modifyUserInfo(
                arg.getUserId(),
                (String) argMap.get("arg-given-name"),
                (String) argMap.get("arg-nickname"),
                (String) argMap.get("arg-family-num"),
                (String) argMap.get("arg-gender"),
                (String) argMap.get("arg-marriage"),
                (String) argMap.get("arg-birthday"),
                (String) argMap.get("arg-avatar-url"),
                (String) argMap.get("arg-income"),
                (String) argMap.get("arg-extra-phone"),
                (String) argMap.get("arg-height"),
                (String) argMap.get("arg-weight"),
                r -> {
                    // Domain code "44008" on failure is reported as INVALID with message
                    // "invalid_nickname" instead of FAILURE.
                    if (!r.isSuccess() && "44008".equals(r.getCode())) {
                        callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null,
                                "invalid_nickname"));
                        return null;
                    }
                    // Every other outcome maps to SUCCESS or FAILURE with a null value and the
                    // domain error.
                    callback.onResult(new UpBaseResult<>(
                            r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                            null, null, r.getError()));
                    return null;
                });
    }

    @Override
    public void updateAvatar(File avatarFile, UpBaseCallback<String> result) {
        // Only a null file is rejected; the file is passed to the domain by its absolute path.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (avatarFile == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "上传头像参数不能为NULL"));
            return;
        }

        // Unlike the other edits, the domain value is forwarded to the caller as the success
        // value.
        RustUserDomain.INSTANCE.modifyUserAvatar(avatarFile.getAbsolutePath(), r -> {
            callback.onResult(
                    new UpBaseResult<>(r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                            r.getValue(), null, r.getError()));
            return null;
        });
    }

    @Override
    public void confirmDeviceSharingRelation(String deviceSharingId, UpBaseCallback<String> result) {
        // A blank or null sharing id rejects with INVALID; the success value is always null.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (UpBaseHelper.isBlank(deviceSharingId)) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "接受分享设备分享设备ID不能为NULL或者空字符串"));
            return;
        }

        RustUserDomain.INSTANCE.confirmDeviceSharingRelation(deviceSharingId, r -> {
            callback.onResult(
                    ResultUtils.createUpBaseResultFromRust(r, (value) -> (String) null));
            return null;
        });
    }

    @Override
    public void cancelDeviceSharingRelation(List<String> deviceSharingIds,
                                            UpBaseCallback<CancelDeviceSharingResult> result) {
        // A null or empty id list rejects with INVALID before any domain call.
        UpBaseCallback<CancelDeviceSharingResult> callback = (result != null) ? result : (r) -> {
        };
        if (deviceSharingIds == null || deviceSharingIds.isEmpty()) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "取消分享设备分享设备ID列表不能为NULL"));
            return;
        }

        // The callback value is always null, so no CancelDeviceSharingResult is built from the
        // domain's response here.
        RustUserDomain.INSTANCE.cancelDeviceSharingRelation(deviceSharingIds, r -> {
            callback.onResult(new UpBaseResult<>(
                    r.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                    null, null, r.getError()));
            return null;
        });
    }

    @Override
    public void operateAggregationSwitch(AggregationSwitchArgs args, UpBaseCallback<String> result) {
        // Requires a non-blank source and a non-null, non-empty familyAgg list; either failing
        // rejects with INVALID.
        UpBaseCallback<String> callback = (result != null) ? result : (r) -> {
        };
        if (args == null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "设置聚合开关参数不能为NULL"));
            return;
        }
        if (UpBaseHelper.isBlank(args.getSource()) || args.getFamilyAgg() == null || args.getFamilyAgg().isEmpty()) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID,
                    null, null, "设置聚合开关参数中source不能为NULL或者空字符串，familyAgg不能为NULL或空列表"));
            return;
        }
        // The success value is discarded by the mapper and always reaches the caller as null.
        RustUserDomain.INSTANCE.modifyAggregationSwitch(args.getSource(), getFamilyAggItemArgs(args), r -> {
            callback.onResult(
                    ResultUtils.createUpBaseResultFromRust(r, (value) -> (String) null));
            return null;
        });
    }

    /**
     * Null entries are skipped, so a list holding only nulls passes validation yet sends an empty
     * list. Example: [null, A] produces one FamilyAggItemArgs built from A.
     */
    private List<FamilyAggItemArgs> getFamilyAggItemArgs(AggregationSwitchArgs args) {
        List<FamilyAggItemArgs> fas = new ArrayList<>();
        for (AggregationSwitchArgs.FamilyAgg f : args.getFamilyAgg()) {
            if (f == null) {
                continue;
            }
            fas.add(new FamilyAggItemArgs(
                    f.getFamilyId(),
                    f.getLightAgg(),
                    f.getCurtainAgg(),
                    f.getEnvAgg(),
                    f.getOfflineAgg(),
                    f.getNonnetAgg(),
                    f.getCameraAgg()
            ));
        }
        return fas;
    }

    /**
     * A null list becomes an empty list, while a null element inside the list would throw
     * NullPointerException at origin.getRoomClass(); order is preserved.
     */
    private List<RoomArgs> toRoomArgs(List<CreateFamilyArgs.RoomArgs> originList) {
        if (originList == null) {
            return Collections.emptyList();
        }
        List<RoomArgs> result = new ArrayList<>();
        for (CreateFamilyArgs.RoomArgs origin : originList) {
            result.add(new RoomArgs(origin.getRoomClass(), origin.getRoomName()));
        }
        return result;
    }
}
