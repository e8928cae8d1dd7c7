/*
 * Turns the signed-in user's device list from the user domain into the device module's result
 * stream. getDeviceList first runs checkAndGetUser, which emits an error when no user is logged in
 * or the user object is not yet loaded. Otherwise requestDevList either asks the user to refresh
 * its devices or reads the cached list. Each Device then passes through createDeviceList and
 * createDeviceInfo, which use UpUserDomainParser to build one DeviceInfo per usable device.
 * getDeviceFromLocal and the static createUpDeviceInfoList give the same cached read and the same
 * conversion to callers that do not use Rx.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.source;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.User;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class UpDeviceRepository implements UpDeviceDataSource {

    /**
     * May be null; checkAndGetUser and getDeviceFromLocal then treat the user as logged out.
     */
    private final UpUserDomain userDomain;

    public UpDeviceRepository(UpUserDomain userDomain) {
        this.userDomain = userDomain;
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh) {
        // If the user check emits an error, flatMap passes it straight to the subscriber and
        // requestDevList is never called.
        return checkAndGetUser().flatMap(user -> requestDevList(refresh, user));
    }

    private Observable<User> checkAndGetUser() {
        return Observable.create(emitter -> {
            // A null domain, or any login state other than LOGGED_IN, ends the stream with an
            // error and no value.
            if (userDomain == null || !userDomain.getLoginState().equals(UpUserLoginState.LOGGED_IN)) {
                emitter.onError(new RuntimeException("用户未登录！"));
                return;
            }
            User user = userDomain.getUser();
            // A user can be logged in while the user object is still null; that case gets its own
            // error.
            if (user == null) {
                emitter.onError(new RuntimeException("用户数据还未刷新完成！"));
                return;
            }
            emitter.onNext(user);
            emitter.onComplete();
        });
    }

    private Observable<UpDeviceResult<List<UpDeviceInfo>>> requestDevList(boolean refresh, User user) {
        return Observable.create(emitter -> {
            // The list is refreshed when the caller forces it or when the domain reports its
            // device-list refresh as not completed; otherwise the cached list is read with no
            // network call.
            if (refresh || !userDomain.isRefreshDeviceListCompleted()){
                user.refreshDeviceList((UpBaseResult<List<Device>> result) ->
                {
                    // The list stays null when the refresh failed or returned no devices, so the
                    // emitted result then carries a null list along with the mapped error code.
                    List<UpDeviceInfo> list = null;
                    if (result.isSuccessful()) {
                        List<Device> devices = result.getExtraData();
                        if (devices != null) {
                            list = createDeviceList(devices);
                        }
                    }
                    // The code is mapped even on success, so SUCCESS reaches the caller through
                    // the same path as failures.
                    UpDeviceResult.ErrorCode code = baseCode2ErrorCode(result.getErrorCode());
                    emitter.onNext(new UpDeviceResult<>(code, list, result.getExtraCode(), result.getExtraInfo()));
                    emitter.onComplete();
                });
            } else {
                // The cached path always reports SUCCESS; if getDeviceList returns null,
                // createDeviceList turns it into an empty list.
                List<Device> devices = user.getDeviceList(null);
                emitter.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, createDeviceList(devices), "", "获取用户设备数据成功"));
                emitter.onComplete();
            }
        });
    }

    /**
     * Only SUCCESS, INVALID and TIMEOUT map to the same-named device codes; every other base code
     * becomes FAILURE.
     */
    private UpDeviceResult.ErrorCode baseCode2ErrorCode(UpBaseCode code) {
        UpDeviceResult.ErrorCode errorCode;
        switch (code) {
            case SUCCESS:
                errorCode = UpDeviceResult.ErrorCode.SUCCESS;
                break;
            case INVALID:
                errorCode = UpDeviceResult.ErrorCode.INVALID;
                break;
            case TIMEOUT:
                errorCode = UpDeviceResult.ErrorCode.TIMEOUT;
                break;
            default:
                errorCode = UpDeviceResult.ErrorCode.FAILURE;
                break;
        }
        return errorCode;
    }

    /**
     * Keeps the input order and drops null entries and devices that createDeviceInfo rejects.
     * Example: [A, null, B with an empty id] gives [A].
     */
    private List<UpDeviceInfo> createDeviceList(List<Device> devices) {
        if (devices == null) {
            return new ArrayList<>();
        }
        List<UpDeviceInfo> upDevices = new ArrayList<>(devices.size());
        for (Device dev : devices) {
            if (dev == null) {
                continue;
            }
            DeviceInfo upDevice = createDeviceInfo(dev);
            if (upDevice == null) {
                continue;
            }
            upDevices.add(upDevice);
        }
        return upDevices;
    }

    /**
     * Returns null for a null or empty device id. Otherwise it builds the base info, then fills
     * the basic, product, relation and permission parts from the same getInfo() object.
     */
    private DeviceInfo createDeviceInfo(Device device) {
        if (TextUtils.isEmpty(device.deviceId())) {
            return null;
        }
        DeviceBaseInfo baseInfo = UpUserDomainParser.createDeviceBaseInfo(device.getInfo());
        DeviceInfo upDevice = new DeviceInfo(baseInfo);
        upDevice.setBasic(UpUserDomainParser.createDeviceBasic(device.getInfo()));
        upDevice.setProduct(UpUserDomainParser.createDeviceBusiness(device.getInfo()));
        upDevice.setRelation(UpUserDomainParser.createDeviceRelation(device.getInfo()));
        upDevice.setPermission(UpUserDomainParser.createDevicePermission(device.getInfo()));
        return upDevice;
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId) {
        return null;
    }

    /**
     * A synchronous read of the cached list with no refresh. It returns null, not an empty list,
     * when the domain is null, the user is logged out, or the user is not loaded.
     */
    public List<Device> getDeviceFromLocal() {
        if (userDomain != null && userDomain.getLoginState() == UpUserLoginState.LOGGED_IN) {
            User user = userDomain.getUser();
            if (user == null) {
                return null;
            }
            return user.getDeviceList(null);
        }
        return null;
    }

    /**
     * A static form of createDeviceList for callers without a repository, with the same filtering.
     * A null input gives an empty list.
     */
    public static List<UpDeviceInfo> createUpDeviceInfoList(List<Device> devices) {
        int size = devices != null ? devices.size() : 0;

        List<UpDeviceInfo> upDevices = new ArrayList<>(size);
        if (devices == null) {
            return upDevices;
        }
        for (Device dev : devices) {
            if (dev == null) {
                continue;
            }
            DeviceInfo upDevice = createUpDeviceInfo(dev);
            if (upDevice == null) {
                continue;
            }
            upDevices.add(upDevice);
        }
        return upDevices;
    }

    /**
     * Same rules as createDeviceInfo: an empty id gives null, which the caller skips.
     */
    private static DeviceInfo createUpDeviceInfo(Device device) {
        if (TextUtils.isEmpty(device.deviceId())) {
            return null;
        }
        DeviceBaseInfo baseInfo = UpUserDomainParser.createDeviceBaseInfo(device.getInfo());
        DeviceInfo upDevice = new DeviceInfo(baseInfo);
        upDevice.setBasic(UpUserDomainParser.createDeviceBasic(device.getInfo()));
        upDevice.setProduct(UpUserDomainParser.createDeviceBusiness(device.getInfo()));
        upDevice.setRelation(UpUserDomainParser.createDeviceRelation(device.getInfo()));
        upDevice.setPermission(UpUserDomainParser.createDevicePermission(device.getInfo()));
        return upDevice;
    }
}
