/*
 * Starts a QC bind for a device and streams its progress. execute reads deviceId, checks for an
 * event name and answers the call at once with an empty success. Only then does it start the
 * provider's startQCBind, with this object as QCBindCallback and false as the last argument. After
 * that, plain bind events, type-id and model, SSID, offline status and device id each reach the
 * caller as change data under the event name: a JSON object holding bindEvent plus the extra
 * fields. onFailure still sends a failure result after that early success.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动QC绑定
 */
public class StartQCBindAction extends UpBindConfigPluginAction implements QCBindCallback {

  public static final String ACTION_NAME = "StartQCBindForBindConfigPlugin";

  private static final String DEVICE_ID = "deviceId";

  public StartQCBindAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction execute param is {}", params);

    // Null when the key is missing or JSON null; getString exceptions are swallowed.
    String deviceId = null;
    try {
      if (params.has(DEVICE_ID) && !params.isNull(DEVICE_ID)) {
        deviceId = params.getString(DEVICE_ID);
      }
    } catch (Exception e) {
    }

    //get eventName
    String eventName = parseAndSetEventName(params);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().info("action = {} eventName = {}", getAction(), eventName);

    // An empty or missing event name fails the call with code 900003, so neither the early success
    // nor the bind happens.
    if (TextUtils.isEmpty(eventName)) {
      invokeFailureResult("900003",
          "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
      return;
    }

    // The call is acknowledged before the bind begins, so the caller learns the outcome from the
    // events that follow, not from this result.
    invokeSuccessResult(null);

    // Unlike the other bind actions here, this one passes the Activity through to the provider.
    UpBindConfigPluginManager.getInstance().getBindConfigProvider().startQCBind(deviceId, activity, this, false);
  }

  /**
   * BindSuccess is only logged; execute has already returned a success result.
   */
  @Override
  public void onSuccess(BindSuccess bindSuccess) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "StartQCBindAction onSuccess :: deviceId = {}, uplusId = {}", bindSuccess.getDeviceId(),
        bindSuccess.getUplusId());
  }

  @Override
  public void onFailure(BindFailure bindFailure) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "StartQCBindAction onFailure :: retCode = {}, retInfo = {}", bindFailure.getRetCode(),
        bindFailure.getRetInfo());
    // Goes through invokeFailureResult even though execute has already invoked success.
    invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
  }

  @Override
  public void onEvent(String bindEvent) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction onBindEvent :: bindEvent = {}", bindEvent);

    // The plain event is wrapped as {"bindEvent": value} and sent as change data tagged with
    // getEventName().
    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", bindEvent);
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBindFailure(BindFailure bindFailure) {

  }

  @Override
  public void onConfigFailure(BindFailure bindFailure) {

  }

  @Override
  public void onTypeIdAndModelEvent(String bindEvent, String typeId, String model) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction onTypeIdAndModelEvent :: bindEvent = {}, typeId = {}, model = {}", bindEvent, typeId, model);

    // Example: onTypeIdAndModelEvent("e", "t", "m") emits
    // {"bindEvent":"e","typeId":"t","model":"m"} as change data.
    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", bindEvent);
      data.put("typeId", typeId);
      data.put("model", model);
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSsidEvent(String bindEvent, String ssid) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction onSsidEvent :: bindEvent = {}, ssid = {}", bindEvent, ssid);

    // The SSID travels next to the event value in one change-data object.
    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", bindEvent);
      data.put("ssid", ssid);
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDeviceOfflineEvent(String bindEvent, String status) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction onDeviceOfflineEvent :: bindEvent = {}, status = {}", bindEvent, status);

    // The offline status is sent under the key "status" next to the event value.
    JSONObject data = new JSONObject();
    try {
      data.put("bindEvent", bindEvent);
      data.put("status", status);
      doChange(createChangedData(getEventName(), data));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDeviceIdEvent(String bindEvent, String deviceId) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("StartQCBindAction onDeviceIdEvent :: bindEvent = {}, deviceId = {}", bindEvent, deviceId);

    JSONObject data = new JSONObject();
    try {
      // The incoming bindEvent is not forwarded. This event is always tagged with the fixed code
      // "400001", alongside the device id.
      data.put("bindEvent", "400001");
      data.put("deviceId", deviceId);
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
