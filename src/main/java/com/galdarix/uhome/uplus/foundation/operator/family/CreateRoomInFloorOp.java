/*
 * Creates a room on a floor of a family through the family data source. Once the room is created,
 * it starts the room-list refresh operator for that floor. The refresh is dispatched through the
 * operator manager with a callback that only logs its result, so this operator's own outcome does
 * not depend on the refresh.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;

import io.reactivex.Observable;

public class CreateRoomInFloorOp extends Operator<Room> {

    public static final String OP_KEY = "op-create_room_in_floor";
    private static final String TAG = "CreateRoomInFloorOp";

    public static class Args implements OperatorArgs {
        public final String roomName, familyId, floorOrderId, roomClass;

        public Args(String roomName, String familyId, String floorOrderId, String roomClass) {
            this.roomName = roomName;
            this.familyId = familyId;
            this.floorOrderId = floorOrderId;
            this.roomClass = roomClass;
        }

    }

    public CreateRoomInFloorOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    public Observable<UpBaseResult<Room>> createOperation(OperatorArgs args) {
        Args opArgs = (Args) args;
        // The four args are passed in the order the data source call takes them: room name, family
        // id, floor order id, room class.
        return this.userDomainProvider.provideFamilyDataSource().createRoomInFloor(opArgs.roomName, opArgs.familyId, opArgs.floorOrderId, opArgs.roomClass);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    @Override
    protected boolean onSuccess(UpBaseResult<Room> result) {
        // A failed creation skips the refresh and goes straight to the base handling.
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }
        // operatorArgs holds the args this run was started with; it is cast back to this class's
        // Args to recover the family id.
        Args operatorArgs = (Args) this.operatorArgs;
        //create成功，刷新所在楼层的房间列表
        RefreshRoomListOp.Args refreshArgs = new RefreshRoomListOp.Args(operatorArgs.familyId, result.getExtraData().getFloorId());
        OperatorManager.operateCheckArgs(this.userDomainProvider.provideOperatorManager(), "op-refresh_room_list", refreshArgs,
                roomResult -> UpUserDomainLog.logger().debug("{}: refreshFamilyRoomList: roomResult = {}", TAG, roomResult));

        return super.onSuccess(result);
    }

}
