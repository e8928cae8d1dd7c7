/*
 * Renames one room remotely and, on success, renames it in the cached floor as well.
 * createOperation forwards the family, floor and room ids and the new name to the data source.
 * onSuccess locates the floor holding the room through the store, edits the matching RoomImpl in
 * place and writes the room list back. Every successful result sends the family-list refresh, and
 * a room-list change event goes out only when a room was renamed and it belongs to the current
 * family.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import android.text.TextUtils;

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

import java.util.List;

/**
 * 编辑房间名称操作。
 */
public class EditRoomNameOp extends Operator<String> {

    public static final String OP_KEY = "op-edit_room_name";

    public EditRoomNameOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs arg) {

        Args args = (Args) arg;
        return userDomainProvider.provideFamilyDataSource().editRoomName(args.familyId, args.floorId, args.roomId, args.roomName);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {

        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args args = (Args) operatorArgs;

        // The floor is found from the room id, so args.floorId plays no part in the cache update.
        FloorInfo floor = userDomainProvider.provideUpUserDomainStore().getFloorByRoomId(args.familyId, args.roomId);
        List<Room> rooms = floor.getRooms();
        boolean changed = false;
        for (Room room : rooms) {
            if (args.roomId.equals(room.getId())) {
                ((RoomImpl) room).setName(args.roomName);
                changed = true;
                break;
            }
        }
        // The store is written only when a matching room was renamed.
        if (changed) {
            userDomainProvider.provideUpUserDomainStore().updateRoomList(args.familyId, floor.getFloorId(), rooms);
        }

        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);//我的家列表刷新

        Family currentFamily = userDomainProvider.provideUpUseDomain().getUser().getCurrentFamily();
        // TextUtils.equals tolerates a null family id on either side.
        if (changed && currentFamily != null && TextUtils.equals(currentFamily.familyId(), args.familyId)) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_ROOM_LIST_CHANGE);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String familyId;

        public final String roomId;

        public final String roomName;

        public final String floorId;

        /**
         * The constructor order is family, room, name, floor, which differs from the order of the
         * data-source call.
         */
        public Args(String familyId, String roomId, String roomName, String floorId) {
            this.familyId = familyId;
            this.roomId = roomId;
            this.roomName = roomName;
            this.floorId = floorId;
        }
    }
}
