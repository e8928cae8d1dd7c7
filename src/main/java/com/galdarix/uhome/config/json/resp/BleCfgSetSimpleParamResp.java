package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to BleCfgSetSimpleParamReq.
 */
public class BleCfgSetSimpleParamResp extends BasicResp {

}
