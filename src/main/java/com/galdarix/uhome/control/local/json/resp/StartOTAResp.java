package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting a module OTA.
 */
public class StartOTAResp extends BasicDeviceResp {
}
