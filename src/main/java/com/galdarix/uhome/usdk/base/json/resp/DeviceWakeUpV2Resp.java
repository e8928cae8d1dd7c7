package com.galdarix.uhome.usdk.base.json.resp;

/**
 * Answer to DeviceWakeUpV2Req.
 */
public class DeviceWakeUpV2Resp extends BaseSleepStateResp {

}
