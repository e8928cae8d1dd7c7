/*
 * Fetches the room list for one family and floor and saves it in the local store under that family
 * and floor. When that family is the user's current family, it also raises a room-list-changed
 * event. The same Args reach onSuccess through operatorArgs, so the cache key matches the request
 * that produced the rooms.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorCheckEqualsArgs;

import io.reactivex.Observable;

import java.util.List;

/**
 * 刷新指定家庭和楼层房间列表操作
 */
public class RefreshRoomListOp extends Operator<List<Room>> {

    public static final String OP_KEY = "op-refresh_room_list";

    public RefreshRoomListOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<Room>>> createOperation(OperatorArgs operatorArgs) {
        Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().refreshRoomList(args.familyId, args.floorId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<List<Room>> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        Args args = (Args) operatorArgs;
        // 更新本地房间列表缓存
        userDomainProvider.provideUpUserDomainStore().updateRoomList(args.familyId, args.floorId, result.getExtraData());
        Family currentFamily = userDomainProvider.provideUpUseDomain().getUser().getCurrentFamily();
        // TextUtils.equals treats two null ids as equal; with no current family the event is
        // skipped, so rooms fetched for another family only update the cache.
        if (currentFamily != null && TextUtils.equals(currentFamily.familyId(), args.familyId)) {
            // 通知当前家庭房间列表变化
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_ROOM_LIST_CHANGE);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }

    public static class Args extends OperatorCheckEqualsArgs {

        public final String familyId;
        public final String floorId;

        public Args(String familyId, String floorId) {
            this.familyId = familyId;
            this.floorId = floorId;
        }

        @Override
        protected boolean checkEquals(OperatorArgs operatorArgs) {
            // Requests match only when both the family id and the floor id agree; e.g. the same
            // family on floors 1 and 2 gives two different requests.
            Args args = (Args) operatorArgs;
            return UpBaseHelper.equals(args.familyId, familyId) && UpBaseHelper.equals(args.floorId, floorId);
        }
    }
}
