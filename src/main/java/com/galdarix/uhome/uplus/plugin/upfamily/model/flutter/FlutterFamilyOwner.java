/*
 * Holds the owner fields that FamilyPluginHelper.toOwner fills from a MemberInfo. H5FamilyOwner
 * reuses them unchanged. toOwner yields null rather than an empty owner when no owner info exists.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model.flutter;

/**
 * The family's owner in the Flutter family model.
 */
public class FlutterFamilyOwner {
    private String userId;
    private String name;
    private String avatarUrl;
    private String mobile;
    private String ucUserId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }
}
