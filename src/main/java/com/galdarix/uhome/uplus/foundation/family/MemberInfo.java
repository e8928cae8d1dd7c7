package com.galdarix.uhome.uplus.foundation.family;

/**
 * The person behind a family member (a user or a virtual member).
 */
public interface MemberInfo {
    String getUserId();

    String getName();

    String getAvatar();

    String getMobile();

    boolean getVirtualUserFlag();

    String getUcUserId();

    String getHostUserId();

    String getBirthday();
}
