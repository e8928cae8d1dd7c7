package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a cloud device info request.
 */
public class CloudGetDeviceInfoResp extends BasicDeviceResp {
}
