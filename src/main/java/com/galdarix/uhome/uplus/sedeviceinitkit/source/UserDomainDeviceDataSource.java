/*
 * Adapts a user domain into a device data source. getDeviceList first checks that a user is logged
 * in and loaded, then either asks that user to refresh its device list or reuses the list it
 * already holds, and converts each Device into a DeviceInfo. Problems found during the check reach
 * subscribers as Observable errors, while refresh outcomes arrive as an UpDeviceResult carrying a
 * mapped error code. getDeviceFromLocal reads the held list synchronously, without refreshing.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.source;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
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

public class UserDomainDeviceDataSource implements UpDeviceDataSource {

    /**
     * Shared by every method; getDeviceFromLocal returns null when it is null.
     */
    private final UpUserDomain userDomain;

    public UserDomainDeviceDataSource(UpUserDomain userDomain) {
        this.userDomain = userDomain;
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(final boolean forceRefresh) {
        // The refresh only runs after checkAndGetUser has emitted a user, so a login or
        // missing-user error goes straight to the subscriber and skips the refresh.
        return checkAndGetUser().flatMap(user -> refreshDeviceList(forceRefresh, user));
    }

    private Observable<User> checkAndGetUser() {
        // Observable.create runs this block on each subscription, so login state and user are read
        // at subscribe time, not when the Observable is built.
        return Observable.create(emitter -> {
            if (!userDomain.getLoginState().equals(UpUserLoginState.LOGGED_IN)) {
                emitter.onError(new RuntimeException("用户未登录！"));
            } else {
                final User user = userDomain.getUser();
                if (user == null) {
                    emitter.onError(new RuntimeException("用户数据还未刷新完成！"));
                } else {
                    emitter.onNext(user);
                    emitter.onComplete();
                }
            }
        });
    }

    private Observable<UpDeviceResult<List<UpDeviceInfo>>> refreshDeviceList(final boolean forceRefresh, final User user) {
        return Observable.create(e -> {
            // A refresh is requested when the caller forces one or the domain has not finished its
            // own refresh; otherwise the held list is reused.
            if (forceRefresh || !userDomain.isRefreshDeviceListCompleted()) {
                // The callback emits one result and then completes. A failed refresh is delivered
                // through onNext with a non-success code rather than through onError.
                user.refreshDeviceList(upResult -> {
                    // On failure the data list is left null, so the result carries a null list;
                    // for example, a TIMEOUT result yields ErrorCode.TIMEOUT with no devices.
                    final List<Device> deviceList = upResult.isSuccessful() ? upResult.getExtraData() : null;
                    final List<UpDeviceInfo> ret = deviceList != null ? createDeviceList(deviceList) : null;
                    final UpDeviceResult.ErrorCode errorCode = baseCode2ErrorCode(upResult.getErrorCode());
                    e.onNext(new UpDeviceResult<>(errorCode, ret, upResult.getExtraCode(), upResult.getExtraInfo()));
                    e.onComplete();
                });
            } else {
                // Device list already refreshed by the user domain; use the cached copy
                final List<Device> devices = user.getDeviceList(null);
                // This path always reports SUCCESS with an empty extra code; a null held list
                // becomes an empty list in createDeviceList.
                e.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, createDeviceList(devices), "", "获取用户设备数据成功"));
                e.onComplete();
            }
        });
    }

    private UpDeviceResult.ErrorCode baseCode2ErrorCode(UpBaseCode baseCode) {
        final UpDeviceResult.ErrorCode errorCode;
        // Only SUCCESS, INVALID and TIMEOUT keep their meaning; every other base code becomes
        // FAILURE.
        switch (baseCode) {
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
     * A null input gives an empty list. Null devices and devices without an id are dropped, so
     * three devices with one null and one empty id yield a single entry.
     */
    private List<UpDeviceInfo> createDeviceList(final List<Device> devices) {
        if (devices == null) {
            return new ArrayList<>();
        }
        final List<UpDeviceInfo> deviceInfoList = new ArrayList<>(devices.size());
        for (Device device : devices) {
            if (device == null) {
                continue;
            }
            final DeviceInfo deviceInfo = createDeviceInfoForGetList(device);
            if (deviceInfo == null) {
                continue;
            }
            deviceInfoList.add(deviceInfo);
        }
        return deviceInfoList;
    }

    private DeviceInfo createDeviceInfoForGetList(final Device device) {
        // A null or empty id makes this return null, which the caller skips.
        if (TextUtils.isEmpty(device.deviceId())) {
            return null;
        }
        // Every part of the DeviceInfo is parsed from the same device.getInfo() value.
        final DeviceBaseInfo baseInfo = UpUserDomainParser.createDeviceBaseInfo(device.getInfo());
        final DeviceInfo info = new DeviceInfo(baseInfo);
        info.setBasic(UpUserDomainParser.createDeviceBasic(device.getInfo()));
        info.setProduct(UpUserDomainParser.createDeviceBusiness(device.getInfo()));
        info.setRelation(UpUserDomainParser.createDeviceRelation(device.getInfo()));
        info.setPermission(UpUserDomainParser.createDevicePermission(device.getInfo()));
        return info;
    }

    /**
     * Returns null when there is no domain, no logged-in state or no loaded user; otherwise
     * returns the user's held list as is.
     */
    public List<Device> getDeviceFromLocal(){
        if(userDomain == null || userDomain.getLoginState() != UpUserLoginState.LOGGED_IN)
            return null;

        final User user = userDomain.getUser();

        if(user == null)
            return null;

        return user.getDeviceList(null);

    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(final String clusterId) {
        return null;
    }
}
