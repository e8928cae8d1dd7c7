/*
 * Deletes a family as its administrator through the family data source, then removes that family
 * and its devices from the local store and broadcasts change events. onSuccess builds info lists
 * from the stored family and device lists and drops the deleted entries from both the entity lists
 * and the info lists. It then writes the info lists back to the store. Four events follow: family
 * list refreshed, device list refreshed, current family changed, and a request to refresh the
 * device list.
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

public class DeleteFamilyAsAdminOp extends Operator<String> {

    public static final String OP_KEY = "op-delete_family_as_admin";

    public static class Args implements OperatorArgs {
        public final String familyId;

        public Args(String familyId) {
            this.familyId = familyId;
        }
    }


    public DeleteFamilyAsAdminOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        Args opArgs = (Args) args;
        return this.userDomainProvider.provideFamilyDataSource().deleteFamilyAsAdmin(opArgs.familyId);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }


    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // Failed results skip the local cleanup and all four events.
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args operatorArgs = (Args) this.operatorArgs;

        List<Family> familyList = this.userDomainProvider.provideUpUserDomainStore().getFamilyList();

        List<FamilyInfo> familyInfoList = new ArrayList<>();
        Family deletedFamily = null;

        // One pass collects every family's info and finds the family with the matching id; if
        // several families share that id, the last one found is used.
        for (Family family : familyList) {
            familyInfoList.add(family.getInfo());

            if (family.familyId().equals(operatorArgs.familyId)) {
                deletedFamily = family;
            }
        }

        if (deletedFamily != null) {
            // The family is removed from the list the store returned as well as from the info
            // list, but the store is updated from the info list.
            familyList.remove(deletedFamily);
            familyInfoList.remove(deletedFamily.getInfo());
            this.userDomainProvider.provideUpUserDomainStore().updateFamilyList(familyInfoList);
        }


        List<Device> deviceList = this.userDomainProvider.provideUpUserDomainStore().getDeviceList(null);
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        List<Device> deleteDevices = new ArrayList<>();

        for (Device device : deviceList) {
            deviceInfoList.add(device.getInfo());
            // UpBaseHelper.equals compares each device's family id with the deleted one, so every
            // device of that family is gathered.
            if (UpBaseHelper.equals(device.getInfo().familyId(), operatorArgs.familyId)) {
                deleteDevices.add(device);
            }
        }

        // If no device belonged to the family, the stored device list is left untouched.
        if (!deleteDevices.isEmpty()) {
            for (Device device : deleteDevices) {
                deviceList.remove(device);
                deviceInfoList.remove(device.getInfo());
            }
            this.userDomainProvider.provideUpUserDomainStore().updateDeviceList(deviceInfoList);
        }


        // These events are sent after any successful deletion, even when nothing matched in the
        // local store.
        this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
        this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_LIST_SUCCESS);
        this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_CHANGED);
        this.userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);

        return super.onSuccess(result);
    }

}
