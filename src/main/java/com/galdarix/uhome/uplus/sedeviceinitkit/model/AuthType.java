package com.galdarix.uhome.uplus.sedeviceinitkit.model;

/**
 * Fields here are implicitly public static final String constants.
 */
public interface AuthType {

    String  OWNER = "owner";            // 设备拥有者 (owner)
    String  SHARE_FAMILY = "home";      // 家庭 (home)
    String  SHARE_PERSON = "share";     // 分享 (share)
}
