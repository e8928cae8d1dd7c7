package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to UcomGenTTReq; errNo says whether the device took the pass-through data.
 */
public class UcomGenTTResp extends BasicResp {

}
