package com.galdarix.uhome.config.json.resp;

/**
 * Answer to BleCfgSetSimpleParamReq: a BLE config answer (BleConfigManager reads it as one).
 */
public class BleCfgSetSimpleParamResp extends BleConfigResp {

}
