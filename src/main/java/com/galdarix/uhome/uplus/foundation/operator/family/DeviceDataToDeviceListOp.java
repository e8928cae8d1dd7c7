/*
 * Gives operators whose remote call reports per-device success and failure a shared way to turn
 * that report into a DeviceList of cached Device objects. A subclass passes its data-source
 * observable to toDeviceListObservable, which maps each emitted result and copies its error code,
 * extra code and extra info unchanged. toDeviceList resolves every id through the user domain
 * store and attaches the reason code found at the same index.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.impl.DeviceImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.source.FamilyDeviceResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备操作结果数据到 DeviceList 转换。
 */
public abstract class DeviceDataToDeviceListOp extends Operator<DeviceList> {

    protected DeviceDataToDeviceListOp(String opKey, UpUserDomainProvider userDomainProvider) {
        super(opKey, userDomainProvider);
    }

    protected Observable<UpBaseResult<DeviceList>> toDeviceListObservable(final Observable<UpBaseResult<FamilyDeviceResult.Data>> observationResult) {

        // A result with no extra data maps to a result whose DeviceList is null rather than to an
        // error.
        return observationResult.map(baseResult -> {
            FamilyDeviceResult.Data familyDeviceData = baseResult.getExtraData();
            DeviceList deviceList = toDeviceList(familyDeviceData);
            return new UpBaseResult<>(baseResult.getErrorCode(), deviceList, baseResult.getExtraCode(), baseResult.getExtraInfo());
        });
    }

    private DeviceList toDeviceList(FamilyDeviceResult.Data familyDeviceData) {

        if (familyDeviceData == null) {
            return null;
        }

        // Ids and reasons are paired by index. Example: success ids a and b with reasons 3 give a
        // the reason 3 and b the default 0.
        List<String> successfulDevices = familyDeviceData.getSuccessIds();
        int successDeviceCount = successfulDevices.size();
        List<String> successReasons = familyDeviceData.getSuccessReason();
        List<Device> successDeviceList = new ArrayList<>(successDeviceCount);
        for (int i = 0; i < successDeviceCount; ++i) {
            String successDeviceId = successfulDevices.get(i);
            DeviceImpl device = (DeviceImpl) userDomainProvider.provideUpUserDomainStore().getDeviceById(successDeviceId);
            String reason = "0";
            // Any exception while reading the reason, such as from a shorter or null reason list,
            // leaves the default 0 in place.
            try {
                reason = successReasons.get(i);
            } catch (Exception exception) {
                //ignore exception: IndexOutOfBoundsException index: 0, size: 0
            }
            // Ids not found in the store are dropped, so the result lists may be shorter than the
            // id lists. The device object the store returns gets its reason code set directly.
            if (device != null) {
                device.setReasonCode(reason);
                successDeviceList.add(device);
            }
        }

        List<String> failureDevices = familyDeviceData.getFailureIds();
        int failureDeviceCount = failureDevices.size();
        List<String> failureReasons = familyDeviceData.getFailureReason();
        List<Device> failureDeviceList = new ArrayList<>(failureDeviceCount);
        // Failures follow the same pairing, default and lookup rules as successes.
        for (int i = 0; i < failureDeviceCount; ++i) {
            String failureDeviceId = failureDevices.get(i);
            DeviceImpl device = (DeviceImpl) userDomainProvider.provideUpUserDomainStore().getDeviceById(failureDeviceId);
            String reason = "0";
            try {
                reason = failureReasons.get(i);
            } catch (Exception exception) {
                //ignore exception: IndexOutOfBoundsException index: 0, size: 0
            }
            if (device != null) {
                device.setReasonCode(reason);
                failureDeviceList.add(device);
            }
        }
        DeviceList deviceList = new DeviceList();
        deviceList.setSuccessList(successDeviceList);
        deviceList.setFailureList(failureDeviceList);

        return deviceList;
    }

}
