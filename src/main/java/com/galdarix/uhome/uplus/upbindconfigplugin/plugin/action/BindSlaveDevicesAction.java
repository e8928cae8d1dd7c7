/*
 * Binds the sub-devices of a gateway. execute reads gatewayDeviceId and a timeout, checks for an
 * event name and starts the provider's bindSlaveDevices with this object as SlaveBindCallback.
 * Each slave event is forwarded as change data, carrying the bound device's details when the event
 * reports success. onComplete ends the call with an empty success result, and onFailure ends it
 * with the provider's code and message.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.SlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.SlaveBindEvent;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定子设备
 */
public class BindSlaveDevicesAction extends UpBindConfigPluginAction implements SlaveBindCallback {

  public static final String ACTION_NAME = "BindSlaveDevicesForBindConfigPlugin";

  private static final String GATEWAY_DEVICE_ID = "gatewayDeviceId";
  private static final String TIMEOUT_INTERVAL = "timeoutInterval";

  public BindSlaveDevicesAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindSlaveDevicesAction execute param is {}", params);

    // Stays null when the key is missing or JSON null. An exception from getString is printed and
    // also leaves it null.
    String gatewayDeviceId = null;
    try {
      if (params.has(GATEWAY_DEVICE_ID) && !params.isNull(GATEWAY_DEVICE_ID)) {
        gatewayDeviceId = params.getString(GATEWAY_DEVICE_ID);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // optInt gives 0 when timeoutInterval is missing or not a number.
    int timeout = params.optInt(TIMEOUT_INTERVAL);

    //get eventName
    String eventName = parseAndSetEventName(params);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().info("action = {} eventName = {}", getAction(), eventName);

    // An empty or missing event name fails the call with code 900003 before the provider is
    // started.
    if (TextUtils.isEmpty(eventName)) {
      invokeFailureResult("900003",
          "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
      return;
    }

    UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindSlaveDevices(gatewayDeviceId, timeout, this);
  }

  @Override
  public void onFailure(BindFailure bindFailure) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "BindSlaveDevicesAction onFailure :: retCode = {}, retInfo = {}",
        bindFailure.getRetCode(), bindFailure.getRetInfo());
    invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
  }

  @Override
  public void onSlaveEvent(SlaveBindEvent slaveBindEvent) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindSlaveDevicesAction onSlaveEvent :: slaveBindEvent = {}",
        slaveBindEvent.getBindEvent());

    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", slaveBindEvent.getBindEvent());
      // Only the "BindEventBindDeviceSuccess" event carries successDevice, which Gson serializes
      // into a nested object. Any other event yields just {"bindEvent": value}.
      if (TextUtils.equals(slaveBindEvent.getBindEvent(), "BindEventBindDeviceSuccess")) {
        Gson gson = new Gson();
        JSONObject successDevice = new JSONObject(gson.toJson(slaveBindEvent.getSuccessDevice()));
        data.put("successDevice", successDevice);
      }
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onComplete() {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindSlaveDevicesAction onComplete");
    try {
      // The completion result is an empty JSONObject; device details were sent with each success
      // event instead.
      invokeSuccessResult(new JSONObject());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isListener() {
    return true;
  }
}
