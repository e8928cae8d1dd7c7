package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to ModuleStartReq; errNo says whether the module started.
 */
public class ModuleStartResp extends BasicResp {

}
