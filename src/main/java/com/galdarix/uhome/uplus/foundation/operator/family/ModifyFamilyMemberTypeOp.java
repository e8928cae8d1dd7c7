/*
 * Changes a family member's type on the server and, when the reply reports success, patches the
 * same member in the locally stored family so the cache matches without a full refresh.
 * createOperation sends familyId, memberId and memberType. onSuccess hands off to
 * updateFamilyMemberTypeCache, which reads the same Args from operatorArgs, edits the member in
 * place, saves the family info and announces the change.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyMemberImpl;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

public class ModifyFamilyMemberTypeOp extends Operator<String> {

    public static final String OP_KEY = "op-modify_family_member_type";

    public ModifyFamilyMemberTypeOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().setFamilyMemberType(
                args.familyId, args.memberId, (args.memberType));
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        updateFamilyMemberTypeCache();
        return super.onSuccess(result);
    }

    /**
     * Does nothing when the family is not cached; the member is matched by comparing memberId with
     * the member's uc user id, and the loop stops at the first match, so at most one member is
     * updated.
     */
    private void updateFamilyMemberTypeCache() {
        Args args = (Args) operatorArgs;
        Family family = userDomainProvider.provideUpUserDomainStore().getFamilyById(args.familyId);
        if (family == null) {
            return;
        }

        // The casts to FamilyInfoImpl and FamilyMemberImpl are needed to reach the setter; any
        // other implementation coming from the store would raise ClassCastException here.
        FamilyInfoImpl familyInfo = (FamilyInfoImpl) family.getInfo();
        for (FamilyMember member : familyInfo.getMemberList()) {
            FamilyMemberImpl familyMember = (FamilyMemberImpl) member;
            if (args.memberId.equals(familyMember.getMemberInfo().getUcUserId())) {
                // The store write and the event happen only when a member matched; with no match
                // the cache stays as is and no event is sent.
                familyMember.setMemberType(args.memberType);
                // 更新数据库缓存
                userDomainProvider.provideUpUserDomainStore().updateFamilyInfo(familyInfo);
                // 发生家庭变化事件
                userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_FAMILY_LIST_SUCCESS);
                break;
            }
        }
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String familyId;
        public final String memberId;
        public final int memberType;

        public Args(String familyId, String memberId, int memberType) {
            this.familyId = familyId;
            this.memberId = memberId;
            this.memberType = memberType;
        }
    }
}
