/*
 * Fetches one family's details from the family data source, wraps the returned info in a new
 * FamilyImpl and, on success, writes that info into the local store. createOperation maps the data
 * source result to a Family result while keeping its error code, extra code and extra info.
 * onSuccess then saves the info only when both the family and its info are non-null.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.impl.FamilyImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorCheckEqualsArgs;

import io.reactivex.Observable;

/**
 * 刷新家庭详情操作
 */
public class RefreshFamilyInfoOp extends Operator<Family> {

    public static final String OP_KEY = "op-refresh_family_info";

    public RefreshFamilyInfoOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<Family>> createOperation(OperatorArgs operatorArgs) {
        Args args = (Args) operatorArgs;
        // A failed reply keeps its codes and messages but drops the data, so callers get null
        // rather than a partly built family.
        return userDomainProvider.provideFamilyDataSource().refreshFamilyInfo(args.familyId).map(result -> {
            UpBaseResult<Family> newResult;
            if (result.isSuccessful()) {
                // Each successful reply builds a fresh FamilyImpl around the fetched info,
                // separate from any Family object already held in the store.
                FamilyImpl family = new FamilyImpl(userDomainProvider.provideOperatorManager());
                family.setInfo(result.getExtraData());
                newResult = new UpBaseResult<>(result.getErrorCode(), family, result.getExtraCode(), result.getExtraInfo());
            } else {
                newResult = new UpBaseResult<>(
                        result.getErrorCode(), null, result.getExtraCode(), result.getExtraInfo());
            }
            return newResult;
        });
    }

    @Override
    protected boolean onSuccess(UpBaseResult<Family> result) {
        if (result.isSuccessful()) {
            // 更新本地缓存
            Family family = result.getExtraData();
            if (family != null && family.getInfo() != null) {
                userDomainProvider.provideUpUserDomainStore().updateFamilyInfo(family.getInfo());
            }
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }

    public static class Args extends OperatorCheckEqualsArgs {

        public final String familyId;

        public Args(String familyId) {
            this.familyId = familyId;
        }

        /**
         * Two requests count as equal when their family ids match under UpBaseHelper.equals; the
         * cast assumes the other args are of this Args type.
         */
        @Override
        protected boolean checkEquals(OperatorArgs operatorArgs) {
            Args args = (Args) operatorArgs;
            return UpBaseHelper.equals(args.familyId, familyId);
        }
    }
}
