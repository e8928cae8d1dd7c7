/*
 * Removes a member from a family on the server and, on a successful reply, drops that member from
 * the locally cached family. It then asks for fresh family and device lists through events.
 * deleteMember reads the same Args from operatorArgs and saves the family's info after taking the
 * member out.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

import java.util.List;

public class RemoveFamilyMemberOp extends Operator<String> {

    public static final String OP_KEY = "op-remove_family_member";

    public RemoveFamilyMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().removeFamilyMember(args.familyId, args.memberId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (!result.isSuccessful()) {
            return super.onSuccess(result);
        }

        // Both refresh events are sent after any successful reply, even when deleteMember found no
        // cached family or member.
        deleteMember();

        userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);

        return super.onSuccess(result);
    }

    // 删除家庭成员
    private void deleteMember() {
        Args args = (Args) operatorArgs;
        Family family = userDomainProvider.provideUpUserDomainStore().getFamilyById(args.familyId);
        if (family == null || family.getInfo() == null) {
            UpUserDomainLog.logger().debug("deleteMember: family or familyInfo is null");
            return;
        }

        List<FamilyMember> memberList = family.getMemberList();
        // A null member list ends the method with no store write and no log line.
        if (memberList == null) {
            return;
        }

        FamilyMember deletedMember = null;
        for (FamilyMember member : memberList) {
            MemberInfo memberInfo = member.getMemberInfo();
            if (memberInfo != null && UpBaseHelper.equals(memberInfo.getUserId(), args.memberId)) {
                deletedMember = member;
            }
        }

        if (deletedMember != null) {
            memberList.remove(deletedMember);
            UpUserDomainLog.logger().debug("deleteMember: members size: {}", memberList.size());
            userDomainProvider.provideUpUserDomainStore().updateFamilyInfo(family.getInfo());
        }
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String familyId;
        public final String memberId;

        public Args(String familyId, String memberId) {
            this.familyId = familyId;
            this.memberId = memberId;
        }
    }
}
