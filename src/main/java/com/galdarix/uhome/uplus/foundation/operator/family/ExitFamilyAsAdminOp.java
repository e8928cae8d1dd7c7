/*
 * Removes the user from a family as its administrator through the data source and, after a
 * successful result, drops that family and every device belonging to it from the cached store.
 * onSuccess rebuilds full info lists from the cached families and devices, removes the matching
 * entries and writes the shortened lists back. Three refresh events follow on every successful
 * result.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员退出家庭操作。
 */
public class ExitFamilyAsAdminOp extends Operator<String> {

    public static final String OP_KEY = "op-exit_family_as_admin";

    public ExitFamilyAsAdminOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs arg) {
        Args args = (Args) arg;
        return userDomainProvider.provideFamilyDataSource().exitFamilyAsAdmin(args.familyId, args.userId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args args = (Args) operatorArgs;

        // Info lists are collected for all families, so the store receives the full remaining list
        // and not just the removed entry.
        List<Family> familyList = userDomainProvider.provideUpUserDomainStore().getFamilyList();

        List<FamilyInfo> familyInfoList = new ArrayList<>();
        Family wantToRemoveFamily = null;
        for (Family family : familyList) {
            familyInfoList.add(family.getInfo());
            if (family.familyId().equals(args.familyId)) {
                wantToRemoveFamily = family;
            }
        }
        // The family store is written only when a cached family with the given id exists.
        if (wantToRemoveFamily != null) {
            familyList.remove(wantToRemoveFamily);
            familyInfoList.remove(wantToRemoveFamily.getInfo());
            userDomainProvider.provideUpUserDomainStore().updateFamilyList(familyInfoList);
        }

        List<Device> deviceList = userDomainProvider.provideUpUserDomainStore().getDeviceList(null);
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        List<Device> removeDeviceList = new ArrayList<>();
        for (Device device : deviceList) {
            deviceInfoList.add(device.getInfo());
            // Every cached device of the exited family is queued for removal; removal happens
            // after the loop, so the list is not modified while it is being iterated.
            if (UpBaseHelper.equals(device.getInfo().familyId(), args.familyId)) {
                removeDeviceList.add(device);
            }
        }

        // The device store is written only when at least one device belonged to the family.
        if (!removeDeviceList.isEmpty()) {
            for (Device device : removeDeviceList) {
                deviceList.remove(device);
                deviceInfoList.remove(device.getInfo());
            }
            userDomainProvider.provideUpUserDomainStore().updateDeviceList(deviceInfoList);
        }

        // These events go out on every successful result, even when nothing was removed from the
        // cache.
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);//我的家列表刷新
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_LIST_SUCCESS);
        userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);

        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String familyId;

        /**
         * userId is sent to the data source together with the family id; onSuccess does not use
         * it.
         */
        public final String userId;

        public Args(String familyId, String userId) {
            this.familyId = familyId;
            this.userId = userId;
        }
    }

}
