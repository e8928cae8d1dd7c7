/*
 * Creates a room in the given family from the RoomArgs in Args, through the family data source. A
 * successful result sends OPERATE_REFRESH_FAMILY_LIST so the family list is reloaded; the result
 * passes through unchanged.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import io.reactivex.Observable;

/**
 * Creates a room from its description.
 */
public class CreateRoomByInfoOp extends Operator<String> {

    public static final String OP_KEY = "op-create_room_by_info";

    public CreateRoomByInfoOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a CreateRoomByInfoOp.Args.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().createRoomByInfo(args.familyId, args.roomArgs);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // No event is sent for a failed creation.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    /**
     * Pairs the target family id with the room's description.
     */
    public static class Args implements OperatorArgs {
        public final String familyId;
        public final RoomArgs roomArgs;

        public Args(String familyId, RoomArgs roomArgs) {
            this.familyId = familyId;
            this.roomArgs = roomArgs;
        }
    }
}
