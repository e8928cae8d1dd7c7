package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to SetLogLevelReq; errNo says whether the level was taken.
 */
public class SetLogLevelResp extends BasicResp {

}
