package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to removing an umesh pairing; the proxy return code is handed to the caller.
 */
public class RemoveUmeshPairResp extends BasicDeviceResp {
}
