package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to handing the module a new user token.
 */
public class UserTokenUpdateResp extends BasicResp {
}
