/*
 * Builds a request, sent under the protocol name "user_token_update_req", that pairs a module name
 * with a new token. It extends BasicReq directly rather than BasicDeviceReq like the other
 * requests here. toString prints the module and the token.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UserTokenUpdateReq extends BasicReq {
    @JSONField(name = "module")
    private String module;

    @JSONField(name = "token")
    private String token;

    public String getModule() {
        return module;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String protocol() {
        return "user_token_update_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "UserTokenUpdateReq{" +
                "module='" + module + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
