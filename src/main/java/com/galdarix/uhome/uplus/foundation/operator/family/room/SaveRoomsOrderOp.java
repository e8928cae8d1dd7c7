/*
 * Saves the room order of one floor and reflects it in the local store. createOperation sends the
 * ordered room names with the family and floor ids. After a successful result, onSuccess collects
 * that floor's cached rooms in the order of the names and hands them to the store. No sort code is
 * set here, so the order is carried only by list position.
 */
package com.galdarix.uhome.uplus.foundation.operator.family.room;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.RoomImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SaveRoomsOrderOp extends Operator<String> {

    public static final String OP_KEY = "op-save-room-order";

    public SaveRoomsOrderOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        SaveRoomsOrderOp.Args args = (SaveRoomsOrderOp.Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().saveRoomsOrder(args.rooms, args.familyId, args.floorId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        SaveRoomsOrderOp.Args args = (SaveRoomsOrderOp.Args) this.operatorArgs;

        // A missing floor or room list ends the local step without events, and the result still
        // goes to the base class.
        FloorInfo floorInfo = userDomainProvider.provideUpUserDomainStore().getFloorById(args.familyId, args.floorId);

        if (floorInfo == null || floorInfo.getRooms() == null) {
            return super.onSuccess(result);
        }

        List<Room> rooms = new ArrayList<>();
        // Names with no cached room are dropped, and for each name only the first room with that
        // name is taken. Example: names [Bed, Attic, Kitchen] with no Attic cached produce [Bed,
        // Kitchen].
        for (String name : args.rooms) {
            for (Room room : floorInfo.getRooms()) {
                if (UpBaseHelper.equals(room.getName(), name)) {
                    RoomImpl roomImpl = (RoomImpl) room;
                    roomImpl.setName(name);
                    rooms.add(roomImpl);
                    break;
                }
            }
        }

        // Both the store update and the events depend on at least one name having matched.
        if (!rooms.isEmpty()) {
            userDomainProvider.provideUpUserDomainStore().updateRoomList(args.familyId, args.floorId, rooms);
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
            // The current family is read from the user object, not the store, and a null family
            // skips the room list event.
            Family currentFamily = userDomainProvider.provideUpUseDomain().getUser().getCurrentFamily();
            if (currentFamily != null && TextUtils.equals(currentFamily.familyId(), args.familyId)) {
                userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_ROOM_LIST_CHANGE);
            }
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        /**
         * Room names in their new order.
         */
        public final String[] rooms;
        public final String familyId;
        public final String floorId;

        public Args(String[] rooms, String familyId, String floorId) {
            this.rooms = rooms;
            this.familyId = familyId;
            this.floorId = floorId;
        }
    }

}
