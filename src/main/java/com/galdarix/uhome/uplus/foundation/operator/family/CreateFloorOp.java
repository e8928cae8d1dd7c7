/*
 * Creates a floor in the given family through the family data source, using the FloorArgs in Args.
 * A successful result sends OPERATE_REFRESH_FAMILY_LIST so the family list is reloaded.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import io.reactivex.Observable;

/**
 * Creates a floor in a family.
 */
public class CreateFloorOp extends Operator<String> {

    public static final String OP_KEY = "op-create_floor";

    public CreateFloorOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a CreateFloorOp.Args; the family id and floor values are forwarded
        // separately.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().createFloor(args.familyId, args.floorArgs);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // The refresh event follows only a successful creation, so a rejected floor leaves the
        // family list as it was.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    /**
     * Pairs the target family id with the floor's values.
     */
    public static class Args implements OperatorArgs {
        public final String familyId;
        public final FloorArgs floorArgs;

        public Args(String familyId, FloorArgs floorArgs) {
            this.familyId = familyId;
            this.floorArgs = floorArgs;
        }
    }
}
