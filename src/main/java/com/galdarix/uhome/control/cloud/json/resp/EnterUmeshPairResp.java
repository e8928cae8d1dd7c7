package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to putting a gateway into umesh pairing; the proxy return code is handed to the caller.
 */
public class EnterUmeshPairResp extends BasicDeviceResp {
}
