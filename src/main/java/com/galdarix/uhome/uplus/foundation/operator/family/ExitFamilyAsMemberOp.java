/*
 * Asks the family data source for the current user to leave a family. On a successful reply it
 * prunes the local store: it drops the family with that id and every cached device whose family id
 * matches, writes the shortened info lists back, then sends refresh events. createOperation only
 * builds the request. onSuccess reads the same Args through the inherited operatorArgs field, so
 * both steps use one familyId.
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

public class ExitFamilyAsMemberOp extends Operator<String> {

    public static final String OP_KEY = "op-exit_family_as_member";

    public ExitFamilyAsMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().exitFamilyAsMember(args.familyId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A reply that arrives but reports failure skips all cache edits and goes straight to the
        // base handler.
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        final Args args = (Args) operatorArgs;
        final List<Family> familyList = userDomainProvider.provideUpUserDomainStore().getFamilyList();
        final List<FamilyInfo> familyInfos = new ArrayList<>();
        Family deletedFamily = null;
        // Builds a parallel list of FamilyInfo for every cached family, because updateFamilyList
        // takes infos rather than Family objects; if several families share the id, the last one
        // seen is the one removed.
        for (Family family : familyList) {
            familyInfos.add(family.getInfo());
            if (family.familyId().equals(args.familyId)) {
                deletedFamily = family;
            }
        }

        if (deletedFamily != null) {
            familyList.remove(deletedFamily);
            // Removes the very info object added in the loop, so the written list is the old list
            // minus that one entry; with no match nothing is written.
            familyInfos.remove(deletedFamily.getInfo());
            userDomainProvider.provideUpUserDomainStore().updateFamilyList(familyInfos);
        }

        final List<Device> deviceList = userDomainProvider.provideUpUserDomainStore().getDeviceList(null);
        final List<DeviceInfo> deviceInfos = new ArrayList<>();
        final List<Device> deletedDevices = new ArrayList<>();
        for (Device device : deviceList) {
            deviceInfos.add(device.getInfo());
            // Unlike the family scan, every matching device is collected; e.g. three devices in
            // the left family give three removals from deviceInfos and then a single
            // updateDeviceList call.
            if (UpBaseHelper.equals(device.getInfo().familyId(), args.familyId)) {
                deletedDevices.add(device);
            }
        }

        if (!deletedDevices.isEmpty()) {
            for (Device device : deletedDevices) {
                deviceList.remove(device);
                deviceInfos.remove(device.getInfo());
            }
            userDomainProvider.provideUpUserDomainStore().updateDeviceList(deviceInfos);
        }

        // These three events go out after any successful reply, even when neither cache held
        // anything to remove.
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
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

        public Args(String familyId) {
            this.familyId = familyId;
        }
    }
}
