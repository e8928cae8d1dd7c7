/*
 * Reloads the user's family list, stores it locally and sends events telling listeners whether the
 * list or the current family changed. The currentFamilyId field links the two halves. The map in
 * createOperation records the store's current family id before the new list is saved, and
 * onSuccess compares it with the id after saving, then keeps the new id for the next run. When the
 * settings disable refreshing, a successful result with null data is returned at once without
 * calling the data source.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpCheckListBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.UpUserDomainStore;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.event.EventHandlerManager;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;

/**
 * 刷新家庭列表操作
 */
public class RefreshFamilyListOp extends Operator<List<Family>> {

    public static final String OP_KEY = "op-refresh_family_list";

    /**
     * Null until a run records a value, and onSuccess treats null as the first load and answers it
     * with a current-family-changed event.
     */
    private String currentFamilyId;

    public RefreshFamilyListOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<Family>>> createOperation(OperatorArgs args) {
        // With refreshing disabled, onSuccess still sees a successful plain UpBaseResult. It
        // therefore sends the refresh-all-details and list-success events and checks the current
        // family against the id kept from the previous run.
        if (!userDomainProvider.provideUpUseDomain().getSettings().isRefreshFamilyListEnabled()) {
            return Observable.just(new UpBaseResult<>(UpBaseCode.SUCCESS, null, null,
                    "isRefreshFamilyListEnabled is false, RefreshFamilyListOp return SUCCESS"));
        }

        return userDomainProvider.provideFamilyDataSource().refreshFamilyList()
                .map(result -> {
                    UpUserDomainLog.logger().debug("RefreshFamilyListOp.createOperation <-- {}", result);
                    UpBaseResult<List<Family>> newResult;
                    if (result.isSuccessful()) {
                        // Read before updateFamilyList runs, so onSuccess can detect a current
                        // family id that the update changed.
                        currentFamilyId = userDomainProvider.provideUpUserDomainStore().getCurrentFamilyId();
                        List newFamilyList = result.getExtraData();
                        // The comparison is made before the cache is written, so it tells whether
                        // the server list differs from the cached one; a null or empty list never
                        // replaces the cache, and the result then carries the old cached list.
                        boolean equal = userDomainProvider.provideUpUserDomainStore().checkFamilyEqual(newFamilyList);
                        if (newFamilyList != null && newFamilyList.size() > 0) {
                            // 更新本地缓存
                            userDomainProvider.provideUpUserDomainStore().updateFamilyList(newFamilyList);
                        }
                        newResult = new UpCheckListBaseResult<>(
                                result.getErrorCode(), userDomainProvider.provideUpUserDomainStore().getFamilyList(),
                                result.getExtraCode(), result.getExtraInfo(), equal);
                    } else {
                        newResult = new UpBaseResult<>(
                                result.getErrorCode(), null, result.getExtraCode(), result.getExtraInfo());
                    }
                    return newResult;
                });
    }

    @Override
    protected boolean onSuccess(UpBaseResult<List<Family>> result) {
        final UpUserDomainStore store = userDomainProvider.provideUpUserDomainStore();
        // The completed flag only moves from false to the outcome of this reply; once it is true,
        // a later failed reply here does not clear it, though onFailure can.
        if (!store.isRefreshFamilyListCompleted()) {
            store.setRefreshFamilyListCompleted(result.isSuccessful());
        }

        EventHandlerManager eventManager = userDomainProvider.provideEventManager();
        if (result.isSuccessful()) {
            eventManager.sendEvent(Event.OPERATE_REFRESH_ALL_FAMILY_DETAIL);
        }

        // No list event is sent only when the event manager reports the success event as notified
        // and the server list equals the cache; a failed reply or the disabled-settings result
        // always sends the failed or success event.
        boolean isNotified = userDomainProvider.provideEventManager().isNotified(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
        if (result instanceof UpCheckListBaseResult && result.isSuccessful() && isNotified) {
            final UpCheckListBaseResult<Family> checkResult = (UpCheckListBaseResult<Family>) result;
            if (!checkResult.isEqual()) {
                UpUserDomainLog.logger().debug("tryUpdateFamilyList: notify family list refreshed.");
                notifyRefreshFamilyList(result.isSuccessful());
            }

        } else {
            notifyRefreshFamilyList(result.isSuccessful());
        }

        String familyId = userDomainProvider.provideUpUserDomainStore().getCurrentFamilyId();
        if (currentFamilyId == null) {
            // 第一次获取家庭列表
            // 初始化当前家庭
            notifyCurrentFamilyChanged();
        } else {
            if (!UpBaseHelper.equals(currentFamilyId, familyId)) {
                notifyCurrentFamilyChanged();
            }
        }
        currentFamilyId = familyId;

        return super.onSuccess(result);
    }

    void notifyRefreshFamilyList(boolean isSuccess) {
        EventHandlerManager eventManager = userDomainProvider.provideEventManager();
        if (isSuccess) {
            eventManager.sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
        } else {
            eventManager.sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_FAILED);
        }
    }

    void notifyCurrentFamilyChanged() {
        EventHandlerManager eventManager = userDomainProvider.provideEventManager();
        UpUserDomainLog.logger().debug("tryUpdateFamilyList: family changed");
        eventManager.sendEvent(Event.NOTIFY_CURRENT_FAMILY_CHANGED);
    }

    @Override
    protected boolean onFailure(Throwable throwable) {
        UpUserDomainLog.logger().warn("RefreshFamilyListOp onFailure " + throwable);
        // An IOException leaves the completed flag as it was, while any other error clears it; the
        // failed event is sent in both cases.
        if (!(throwable instanceof IOException)) {
            userDomainProvider.provideUpUserDomainStore().setRefreshFamilyListCompleted(false);
        }
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_FAILED);
        return super.onFailure(throwable);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }
}
