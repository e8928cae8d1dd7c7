/*
 * Receives each PLC slave-device report as the JSON object built by PlcBindManager.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind.listener;

import org.json.JSONObject;

public interface PlcDataListener {

    public void onPlcDataReceived(JSONObject plcData);

}
