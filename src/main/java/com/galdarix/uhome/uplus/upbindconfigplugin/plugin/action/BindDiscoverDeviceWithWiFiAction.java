/*
 * Binds a discovered device using Wi-Fi credentials. execute turns the JSON params into a
 * WiFiInfo, a DiscoverDevInfo, an optional NFCInfo and a timeout, then checks that an event name
 * was supplied. It hands all of them to the bind-config provider, with this object as the
 * BindCallback. Progress strings then come back through onEvent and go out as change data under
 * the event name, while onSuccess and onFailure deliver the final result.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter.JsonObjectToDiscoverDevInfoAdapter;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备(wifi)
 */
public class BindDiscoverDeviceWithWiFiAction extends UpBindConfigPluginAction implements
    BindCallback {

  /**
   * Name under which this action is known; getAction returns it.
   */
  public static final String ACTION_NAME = "BindDiscoverDeviceWithWiFiForBindConfigPlugin";

  /**
   * Keys read from the execute params. timeoutInterval is read with optInt, so a missing or
   * non-numeric value gives a timeout of 0.
   */
  private static final String WIFI_INFO = "wiFiInfo";
  private static final String DISCOVER_DEV_INFO = "discoverDevInfo";
  private static final String NFC_INFO = "nfcInfo";
  private static final String TIMEOUT_INTERVAL = "timeoutInterval";

  public BindDiscoverDeviceWithWiFiAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindDiscoverDeviceWithWiFiAction execute param is {}", params);

    WiFiInfo wiFiInfo = WifiUtil.convertWiFiInfo(params.optJSONObject(WIFI_INFO));
    DiscoverDevInfo discoverDevInfo = JsonObjectToDiscoverDevInfoAdapter
        .execute(params.optJSONObject(DISCOVER_DEV_INFO));
    // NFC info is optional. When the nfcInfo key is absent, optJSONObject returns null and the
    // toString call throws. The catch then leaves nfcInfo null, and it is passed to the provider
    // as is.
    NFCInfo nfcInfo = null;
    try {
      Gson gson = new Gson();
      nfcInfo = gson.fromJson(params.optJSONObject(NFC_INFO).toString(), NFCInfo.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    int timeout = params.optInt(TIMEOUT_INTERVAL);

    //get eventName
    String eventName = parseAndSetEventName(params);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().info("action = {} eventName = {}", getAction(), eventName);

    // An empty or missing event name ends the call here with failure code 900003, before the
    // provider is started.
    if (TextUtils.isEmpty(eventName)) {
      invokeFailureResult("900003",
          "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
      return;
    }

    // This object is passed as the callback, so the provider's results return through onEvent,
    // onSuccess and onFailure below.
    UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindDeviceDiscoverWithWiFi(wiFiInfo, discoverDevInfo, nfcInfo, timeout, this);
  }

  @Override
  public void onSuccess(BindSuccess bindSuccess) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "BindDiscoverDeviceWithWiFiAction onSuccess :: deviceId = {}, uplusId = {}",
        bindSuccess.getDeviceId(), bindSuccess.getUplusId());
    // Gson turns BindSuccess into a JSON string, which is re-parsed into a JSONObject. The success
    // result's keys therefore follow BindSuccess's Gson field names.
    try {
      Gson gson = new Gson();
      JSONObject json = new JSONObject(gson.toJson(bindSuccess));
      invokeSuccessResult(json);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(BindFailure bindFailure) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "BindDiscoverDeviceWithWiFiAction onFailure :: retCode = {}, retInfo = {}",
        bindFailure.getRetCode(), bindFailure.getRetInfo());
    // The provider's return code and message pass straight through as the failure result.
    invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
  }

  @Override
  public void onEvent(String bindEvent) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindDiscoverDeviceWithWiFiAction onBindEvent :: bindEvent = {}",
        bindEvent);

    // Each progress event is wrapped as {"bindEvent": value} and sent with doChange, tagged with
    // getEventName(). It is not a final result.
    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", bindEvent);
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isListener() {
    return true;
  }
}
