/*
 * Marks a family's devices as shown on or hidden from the home page, both in the local device
 * store and on the server. createOperation first rewrites the cached device infos through
 * modifyDeviceListCacheAndNotify, using id sets built by getData. It then returns the data source
 * call that carries the same raw arrays to the server. The cache edit and its refresh event happen
 * when the operation is created, before the remote result is known and whatever it turns out to
 * be. Args holds the family id and the two id arrays.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceInfoImpl;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetAggDeviceHomePageHiddenOp extends Operator<String> {

    public static final String OP_KEY = "op-set_agg_device_homepage_hidden";

    public SetAggDeviceHomePageHiddenOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // Reads the arguments kept on the operator rather than the args parameter; when they are
        // null the local cache step is skipped.
        Args launch = (Args) this.operatorArgs;

        if (launch != null) {
            // Both arrays are turned into sets without null or empty ids before the cache is
            // touched.
            modifyDeviceListCacheAndNotify(launch.familyId,
                    getData(launch.devicesDisplayedIds), getData(launch.devicesHiddenIds));
        }

        return userDomainProvider.provideFamilyDataSource().setAggDeviceHomePageHidden(
                launch.familyId,
                launch.devicesDisplayedIds,
                launch.devicesHiddenIds
        );
    }

    /**
     * 修改本地库
     */
    private void modifyDeviceListCacheAndNotify(String familyId, Set<String> displayedIds, Set<String> hiddenIds) {

        UpUserDomainLog.logger().debug("SetAggDeviceHomePageHiddenOp.modifyDeviceListCache args = {}", familyId);

        // Without a family id no device can be matched, so nothing is changed and no event is
        // sent.
        if (familyId == null || familyId.isEmpty()) {
            return;
        }

        // Returns early when neither set has an id, so there is no store write and no refresh
        // event.
        if ((displayedIds == null || displayedIds.isEmpty())
                && (hiddenIds == null || hiddenIds.isEmpty())) {
            return;
        }

        final String familyIdFilter = familyId;
        // The store returns only devices whose info carries the requested family id; devices with
        // no info are rejected by the filter.
        List<Device> deviceList = userDomainProvider.provideUpUserDomainStore().getDeviceList(new DeviceFilter() {
            @Override
            public boolean accept(Device device) {
                return device != null && device.getInfo() != null &&
                        UpBaseHelper.equals(device.getInfo().familyId(), familyIdFilter);
            }
        });

        List<DeviceInfo> list = new ArrayList<>();
        if (deviceList == null) {
            return;
        }

        // Every device of the family goes into the update list, changed or not, so the store
        // receives the family's full list.
        for (Device device : deviceList) {
            if (device == null || device.getInfo() == null) {
                continue;
            }

            list.add(device.getInfo());

            // Assumes the store hands out DeviceInfoImpl instances, whose values can be written
            // through putInfo.
            DeviceInfoImpl deviceInfo = (DeviceInfoImpl) device.getInfo();

            // An id found in both sets is marked displayed because that check runs first, and a
            // device in neither set keeps its current value. Example: displayed {d1} and hidden
            // {d1, d2} give d1 the value 1 and d2 the value 2.
            if (displayedIds.contains(deviceInfo.deviceId())) {
                deviceInfo.putInfo("DI-Product.displayedInHomePage", 1);
            }else if (hiddenIds.contains(deviceInfo.deviceId())) {
                deviceInfo.putInfo("DI-Product.displayedInHomePage", 2);
            }
        }

        // Writes the edited infos back in one call, and only after that does the event tell
        // listeners to reload the device cache.
        this.userDomainProvider.provideUpUserDomainStore().updateDeviceList(list);//更新
        UpUserDomainLog.logger().debug("modifyDeviceListCacheAndNotify sendEvent -> NOTIFY_REFRESH_DEVICE_CACHE_LIST");
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_CACHE_LIST);
    }

    /**
     * Copies the non-null, non-empty ids into a new set, so duplicates are dropped, and a null
     * array yields an empty set. Example: {"a", null, "", "a"} gives {"a"}.
     */
    private Set<String> getData(String[] devicesDisplayedIds) {

        Set<String> data = new HashSet<>();
        if (devicesDisplayedIds == null) {
            return data;
        }
        for (String item : devicesDisplayedIds) {
            if (item == null || item.isEmpty()) {
                continue;
            }
            data.add(item);
        }
        return data;
    }


    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {
        public final String familyId;
        public final String[] devicesDisplayedIds;
        public final String[] devicesHiddenIds;

        public Args(String familyId, String[] devicesDisplayedIds, String[] devicesHiddenIds) {
            this.familyId = familyId;
            this.devicesDisplayedIds = devicesDisplayedIds;
            this.devicesHiddenIds = devicesHiddenIds;
        }

        @Override
        public String toString() {
            // Arrays.toString puts the array contents, not their identity hashes, into the log
            // text.
            return "Args{" +
                    "familyId='" + familyId + '\'' +
                    ", devicesDisplayedIds=" + Arrays.toString(devicesDisplayedIds) +
                    ", devicesHiddenIds=" + Arrays.toString(devicesHiddenIds) +
                    '}';
        }
    }
}
