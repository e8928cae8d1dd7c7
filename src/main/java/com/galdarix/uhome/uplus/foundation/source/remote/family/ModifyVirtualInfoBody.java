/*
 * Carries the editable fields of a virtual member, keyed by id. VirtualApi.modifyVirtualMember
 * sends it as the request body and answers with ModifyVirtualRoleResp.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Edits a virtual member.
 */
public class ModifyVirtualInfoBody {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String birthday;
    /**
     * A primitive boolean, so it starts false and can never be null; a body built without
     * setCreater(true) always sends false.
     */
    private boolean creater;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isCreater() {
        return creater;
    }

    public void setCreater(boolean creater) {
        this.creater = creater;
    }
}
