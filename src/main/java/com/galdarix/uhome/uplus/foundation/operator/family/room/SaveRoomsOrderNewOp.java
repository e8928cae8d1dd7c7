/*
 * Saves a new room order for several floors of a family at once and mirrors it in the local store.
 * createOperation sends the family id and a map from floor id to room names in their new order.
 * After a successful result, onSuccess gives the matching cached rooms consecutive sort codes per
 * floor and writes them back floor by floor. Refresh events follow only if at least one room on
 * any floor was matched.
 */
package com.galdarix.uhome.uplus.foundation.operator.family.room;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.RoomImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveRoomsOrderNewOp extends Operator<String> {
    public static final String OP_KEY = "op-save-room-order-new";

    public SaveRoomsOrderNewOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        SaveRoomsOrderNewOp.Args args = (SaveRoomsOrderNewOp.Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().saveRoomsOrderNew(args.familyId, args.sortList);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        /*
        * 接口调用修改成功之后的本地数据库-房间列表的修改
        * */
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        // Reads the arguments kept on the operator, not a parameter of this callback.
        SaveRoomsOrderNewOp.Args args = (SaveRoomsOrderNewOp.Args) this.operatorArgs;

        boolean roomSortChanged = false;
        for (Map.Entry<String, List<String>> entry : args.sortList.entrySet()) {
            String floorId = entry.getKey();
            List<String> roomsNameSeq = entry.getValue();

            // Floors missing from the store, or floors without a room list, are skipped and do not
            // count toward the events.
            FloorInfo floorInfo = userDomainProvider.provideUpUserDomainStore().getFloorById(args.familyId, floorId);
            if (floorInfo == null || floorInfo.getRooms() == null) {
                continue;
            }

            List<Room> rooms = new ArrayList<>();
            // Sort codes restart at 0 on each floor and count only names that match a cached room.
            // Example: names [Kitchen, Attic, Bed] with no Attic cached give Kitchen "0" and Bed
            // "1".
            int sortCode = 0;
            for (String name : roomsNameSeq) {
                // Stops at the first room with an equal name. A name repeated in the list matches
                // the same room again, so that room appears twice and keeps the later code.
                for (Room room : floorInfo.getRooms()) {
                    if (UpBaseHelper.equals(room.getName(), name)) {
                        RoomImpl roomImpl = (RoomImpl) room;
                        roomImpl.setName(name);
                        roomImpl.setSortCode(String.valueOf(sortCode));
                        sortCode++;
                        rooms.add(roomImpl);
                        roomSortChanged = true;
                        break;
                    }
                }
            }

            // Only the matched rooms are passed to the store, and a floor with no match is not
            // written at all.
            if (!rooms.isEmpty()) {
                userDomainProvider.provideUpUserDomainStore().updateRoomList(args.familyId, floorId, rooms);
            }
        }

        /*
        * 主要根据接口返回结果成功后 房间列表排序是否修改了
        * 来发送相应的通知*/
        if (roomSortChanged) {
            // The family list event goes out whenever any room changed. The room list event is
            // added only when this family is the store's current one, and TextUtils.equals treats
            // two null ids as equal.
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
            if (TextUtils.equals(userDomainProvider.provideUpUserDomainStore().getCurrentFamilyId(), args.familyId)) {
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

        public final String familyId;
        /**
         * Maps each floor id to its room names in the desired order.
         */
        public final Map<String, List<String>> sortList;

        public Args(String familyId, Map<String, List<String>> sortList) {
            this.familyId = familyId;
            this.sortList = sortList;
        }
    }

}
