/*
 * Reads the current connection through the helper and returns type and ip along with cellType, mac
 * and ssid. Fields that do not apply to the connection type are sent as empty strings instead. Any
 * exception while reading or building the JSON becomes a failure result.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.model.UpNetworkInfo;

import org.json.JSONObject;

public class UpNetInfoAction extends UpNetworkPluginAction{
    private static final String TAG = UpNetInfoAction.class.getSimpleName();
    public static final String ACTION = "getNetworkInfoForNetwork";
    /**
     * Any SSID that contains this text is sent as an empty string, not as reported.
     */
    private static final String UNKNOWN_SSID = "unknown ssid";

    public UpNetInfoAction(PluginPlatform nativePlatform) {
        super(nativePlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String platform, JSONObject params, Activity activity) {
        super.execute(platform, params, activity);
        try {
            UpNetworkInfo  upNetworkInfo = UpPluginNetworkHelper.getUpNetwork(activity);
            JSONObject json = new JSONObject();
            json.put("type",upNetworkInfo.getType());
            json.put("ip",upNetworkInfo.getIp());
            // A null info object or a null type throws NullPointerException here, so the catch
            // below turns it into a failure result.
            switch (upNetworkInfo.getType()) {
                case "cell" :
                    json.put("cellType",upNetworkInfo.getCellType());
                    json.put("mac","");
                    json.put( "ssid","");
                    break;
                // Any type other than "cell" takes this branch, so mac and ssid come from the info
                // object and cellType is blank.
                default:
                    json.put("cellType", "");
                    String mac = upNetworkInfo.getMac();
                    if (mac==null) {
                        mac = "";
                    }
                    json.put("mac", mac);
                    String ssid = upNetworkInfo.getSsid();
                    if (!TextUtils.isEmpty(ssid)) {
                        if (ssid.contains(UNKNOWN_SSID)){
                            ssid = "";
                        }
                    }
                    // Handles the null case that the isEmpty guard above lets through, so ssid is
                    // never sent as null.
                    if (ssid == null) {
                        ssid = "";
                    }
                    json.put( "ssid",ssid);
                    break;
            }

            JSONObject result = createSuccessResult("获取当前连接的网络信息成功", json);
            onResult(result);

        } catch (Exception e) {
            invokeFailResult("获取当前连接的网络信息失败", null);

        }
    }

}
