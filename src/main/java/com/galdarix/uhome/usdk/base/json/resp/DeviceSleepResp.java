package com.galdarix.uhome.usdk.base.json.resp;

/**
 * Answer to DeviceSleepReq.
 */
public class DeviceSleepResp extends BaseSleepStateResp {

}
