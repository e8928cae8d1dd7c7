/*
 * Collects a virtual member's values as string entries in the inherited argMap. create returns an
 * instance with no entries, and each chained setter adds or replaces one key. A key whose setter
 * was never called stays absent from the map. ModifyVirtualMemberOp passes the instance itself as
 * its operator args.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

/**
 * New values of a virtual member.
 */
public class VirtualMemberArgs extends BaseArgs {
    public static final String ARG_FAMILY_ID = "arg-family-id";
    public static final String ARG_VIRTUAL_ID = "arg-virtual-id";
    public static final String ARG_VIRTUAL_NICK_NAME = "arg-virtual-nick-name";
    public static final String ARG_VIRTUAL_AVATAR_URL = "arg-virtual-avatar-url";
    public static final String ARG_VIRTUAL_IS_CREATOR = "arg-virtual-is-creator";
    public static final String ARG_VIRTUAL_BIRTHDAY = "arg-virtual-birthday";

    /**
     * Starts empty, and the setters fill in the fields; the family and member ids travel in the
     * map too, since this class has no fields of its own.
     */
    public static VirtualMemberArgs create() {
        return new VirtualMemberArgs();
    }

    public VirtualMemberArgs setFamilyId(String familyId) {
        argMap.put(ARG_FAMILY_ID, makeNoneNull(familyId));
        return this;
    }

    /**
     * The member id is stored under ARG_VIRTUAL_ID, whose name differs from the setter's.
     */
    public VirtualMemberArgs setMemberId(String memberId) {
        argMap.put(ARG_VIRTUAL_ID, makeNoneNull(memberId));
        return this;
    }

    public VirtualMemberArgs setNickName(String nickName) {
        argMap.put(ARG_VIRTUAL_NICK_NAME, makeNoneNull(nickName));
        return this;
    }

    public VirtualMemberArgs setAvatarUrl(String avatarUrl) {
        argMap.put(ARG_VIRTUAL_AVATAR_URL, makeNoneNull(avatarUrl));
        return this;
    }

    public VirtualMemberArgs setCreator(boolean creator) {
        // String.valueOf stores "true" or "false", not the "1"/"0" form used by UserAddrArgs.
        argMap.put(ARG_VIRTUAL_IS_CREATOR, String.valueOf(creator));
        return this;
    }

    public VirtualMemberArgs setBirthday(String birthday) {
        argMap.put(ARG_VIRTUAL_BIRTHDAY, makeNoneNull(birthday));
        return this;
    }
}
