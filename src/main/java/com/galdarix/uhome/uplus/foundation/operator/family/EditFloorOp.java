/*
 * Edits one floor of a family remotely and, once the call reports success, copies the new floor
 * fields into the cached family info. createOperation sends the family id and FloorArgs to the
 * data source, and onSuccess later reads Args back from the operator's stored arguments. The
 * family-list refresh event is sent on every successful result, whether or not the floor was found
 * in the cache.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.impl.FloorInfoImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;

import io.reactivex.Observable;

import java.util.List;

/**
 * 编辑楼层操作。
 */
public class EditFloorOp extends Operator<String> {

    public static final String OP_KEY = "op-edit_floor";

    public EditFloorOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs arg) {
        Args args = (Args) arg;
        return userDomainProvider.provideFamilyDataSource().editFloor(args.familyId, args.args);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {

        // Unsuccessful results go straight to the base handling without touching the cache or
        // sending the event.
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        // operatorArgs must be an Args instance, as in createOperation.
        Args args = (Args) operatorArgs;

        Family family = userDomainProvider.provideUpUserDomainStore().getFamilyById(args.familyId);
        if (family.familyId().equals(args.familyId)) {
            List<FloorInfo> floorInfoList = family.getInfo().getFloorList();
            FloorInfoImpl floor = null;
            if (floorInfoList != null) {
                // The floor is matched by floor id against the family's cached floor list, and the
                // first match wins.
                for (FloorInfo floorInfo : floorInfoList) {
                    if (UpBaseHelper.equals(floorInfo.getFloorId(), args.args.getFloorId())) {
                        floor = (FloorInfoImpl) floorInfo;
                        break;
                    }
                }
            }
            if (floor != null) {
                // Each field is read from the argument map under its arg-floor-* key and written
                // onto the cached FloorInfoImpl in place.
                floor.setFloorOrderId(args.args.getArgMap().get("arg-floor-order-id"));
                floor.setFloorName(args.args.getArgMap().get("arg-floor-name"));
                floor.setFloorLabel(args.args.getArgMap().get("arg-floor-label"));
                floor.setFloorLogo(args.args.getArgMap().get("arg-floor-logo"));
                floor.setFloorPicture(args.args.getArgMap().get("arg-floor-picture"));

                // Writing the family info back persists the in-place floor edits.
                userDomainProvider.provideUpUserDomainStore().updateCachedFamilyInfo(family.getInfo());
            }
        }

        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);//我的家列表刷新
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String familyId;
        public final FloorArgs args;

        public Args(String familyId, FloorArgs args) {
            this.familyId = familyId;
            this.args = args;
        }
    }

}
