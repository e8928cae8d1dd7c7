/*
 * A request with no fields of its own, named config_get_smartlink_errno_req. Its toString shows
 * only the sn value inherited through getSn().
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ConfigGetSmartlinkErrNoReq extends BasicReq {

    @Override
    public String protocol() {
        return "config_get_smartlink_errno_req";
    }

    @Override
    public String toString() {
        return "ConfigGetSmartlinkErrNoReq{" +
                "sn=" + getSn() +
                '}';
    }
}
