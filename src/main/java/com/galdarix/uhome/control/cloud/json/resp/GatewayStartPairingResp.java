package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting the pairing of a gateway.
 */
public class GatewayStartPairingResp extends BasicDeviceResp {
}
