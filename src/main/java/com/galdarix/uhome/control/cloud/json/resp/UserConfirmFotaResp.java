package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to the user's confirmation of a FOTA.
 */
public class UserConfirmFotaResp extends BasicResp {
}
