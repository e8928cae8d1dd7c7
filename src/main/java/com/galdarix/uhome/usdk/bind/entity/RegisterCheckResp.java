/*
 * Holds a registration check reply, whether registration succeeded and the space ID, with both
 * fields bound to JSON keys of the same names and toString giving a readable dump.
 */
package com.galdarix.uhome.usdk.bind.entity;

import com.galdarix.library.json.annotation.JSONField;

public class RegisterCheckResp {

    @JSONField(name = "registerResult")
    public boolean registerResult;

    @JSONField(name = "spaceId")
    public String spaceId;

    public String getSpaceId() {
        return spaceId;
    }

    public boolean isRegisterResult() {
        return registerResult;
    }

    public void setRegisterResult(boolean registerResult) {
        this.registerResult = registerResult;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    @Override
    public String toString() {
        // spaceId is wrapped in single quotes, so a null value prints as 'null' inside quotes.
        return "RegisterCheckResp{" +
                "registerResult=" + registerResult +
                ", spaceId='" + spaceId + '\'' +
                '}';
    }
}
