/*
 * Deletes a room by id through the family data source, then removes it from the cached floor that
 * holds it and notifies listeners. The floor is found by room id through the store. The room
 * object is matched by id in that floor's rooms and passed to removeRoomById together with the
 * floor id. The family-list event always follows a success; the current-family room-list event is
 * sent only when a room was removed and its family is the user's current family.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

public class DeleteRoomByIdOp extends Operator<String> {

    public static final String OP_KEY = "op-delete_room_by_id";

    public static class Args implements OperatorArgs {
        public final String familyId, roomId;

        public Args(String familyId, String roomId) {
            this.familyId = familyId;
            this.roomId = roomId;
        }
    }

    public DeleteRoomByIdOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        Args opArgs = (Args) args;
        return this.userDomainProvider.provideFamilyDataSource().deleteRoomById(opArgs.familyId, opArgs.roomId);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args operatorArgs = (Args) this.operatorArgs;
        FloorInfo floorInfo = this.userDomainProvider.provideUpUserDomainStore().getFloorByRoomId(operatorArgs.familyId, operatorArgs.roomId);
        Room deleteRoom = null;
        for (Room room : floorInfo.getRooms()) {
            // equals is called on the requested id, so a room whose id is null is simply skipped.
            if (operatorArgs.roomId.equals(room.getId())) {
                deleteRoom = room;
                break;
            }
        }
        // If no room in the floor matched, the store is not changed.
        if (deleteRoom != null) {
            this.userDomainProvider.provideUpUserDomainStore().removeRoomById(operatorArgs.familyId, floorInfo.getFloorId(), deleteRoom);
        }

        this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);

        Family currentFamily = this.userDomainProvider.provideUpUseDomain().getUser().getCurrentFamily();
        // For example, deleting a room in family "A" while "A" is the current family sends both
        // events; if the current family is "B", only the family-list event is sent.
        if (deleteRoom != null && currentFamily != null
                && TextUtils.equals(operatorArgs.familyId, currentFamily.familyId())) {
            this.userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_ROOM_LIST_CHANGE);
        }


        return super.onSuccess(result);
    }

}
