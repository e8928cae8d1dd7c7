package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to an iv index update of the mesh network.
 */
public class UpdateIvIndexResp extends BasicResp {
}
