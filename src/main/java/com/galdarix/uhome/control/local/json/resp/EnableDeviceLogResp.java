package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to switching a device's log output.
 */
public class EnableDeviceLogResp extends BasicDeviceResp {
}
