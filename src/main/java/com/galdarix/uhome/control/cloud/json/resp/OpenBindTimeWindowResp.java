package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to opening the user's bind time window.
 */
public class OpenBindTimeWindowResp extends BasicResp {
}
