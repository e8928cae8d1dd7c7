/*
 * Deletes a floor from a family through the family data source, then removes it from the cached
 * family info. On success it looks up the family by id, finds the first floor with the given id
 * and removes it in place from the family info's floor list. It then saves that family info back
 * to the store. The family-list-refreshed event is sent whenever the server call succeeded, even
 * if the family or floor was not found locally.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.List;

public class DeleteFloorOp extends Operator<String> {

    public static final String OP_KEY = "op-delete_floor";

    public static class Args implements OperatorArgs {
        public final String familyId, floorId;

        public Args(String familyId, String floorId) {
            this.familyId = familyId;
            this.floorId = floorId;
        }
    }

    public DeleteFloorOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        Args opArgs = (Args) args;
        return this.userDomainProvider.provideFamilyDataSource().deleteFloor(opArgs.familyId, opArgs.floorId);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A failed deletion leaves the cache untouched and sends no event.
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args operatorArgs = (Args) this.operatorArgs;
        // If the family is not in the store, the local update is skipped.
        Family family = this.userDomainProvider.provideUpUserDomainStore().getFamilyById(operatorArgs.familyId);
        if (family != null) {
            List<FloorInfo> floors = family.getInfo().getFloorList();
            FloorInfo deletedFloor = null;
            if (floors != null) {
                // The loop stops at the first floor whose id matches.
                for (FloorInfo floor : floors) {
                    if (UpBaseHelper.equals(floor.getFloorId(), operatorArgs.floorId)) {
                        deletedFloor = floor;
                        break;
                    }
                }
                floors.remove(deletedFloor);
            }

            // The store is written only when a matching floor was found.
            if (deletedFloor != null) {
                this.userDomainProvider.provideUpUserDomainStore().updateFamilyInfo(family.getInfo());
            }
        }

        this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);

        return super.onSuccess(result);
    }

}
