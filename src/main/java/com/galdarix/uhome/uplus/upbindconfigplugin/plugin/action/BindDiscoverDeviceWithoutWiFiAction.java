/*
 * Binds a device by its id alone, with no Wi-Fi credentials. execute reads deviceId, checks for an
 * event name and starts the provider's bindDeviceWithoutWiFi with this object as callback.
 * Progress strings return through onEvent as change data, and onFailure passes the provider's
 * error through. onSuccess returns the serialized BindSuccess and then reports a binding result to
 * GIO. The device id and Activity are kept in fields because that report happens in the later
 * onSuccess callback, not in execute.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.GrowingBaseInfo;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;
import com.galdarix.uhome.uplus.upbindconfigplugin.util.GioUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备(无wifi)
 */
public class BindDiscoverDeviceWithoutWiFiAction extends UpBindConfigPluginAction implements
    BindCallback {

  public static final String ACTION_NAME = "BindDeviceWithoutWiFiForBindConfigPlugin";

  private static final String DEVICE_ID = "deviceId";

  /**
   * Set by execute and read in onSuccess to look up GIO base info for the bound device.
   */
  private String deviceId = null;

  /**
   * Activity from execute, handed to the GIO binding-result report in onSuccess.
   */
  private Activity activity;

  public BindDiscoverDeviceWithoutWiFiAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindDiscoverDeviceWithoutWiFiAction execute param is {}", params);
    this.activity = activity;
    // A missing or JSON-null deviceId leaves the field unchanged, and any exception from getString
    // is swallowed.
    try {
      if (params.has(DEVICE_ID) && !params.isNull(DEVICE_ID)) {
        deviceId = params.getString(DEVICE_ID);
      }
    } catch (Exception e) {
    }

    //get eventName
    String eventName = parseAndSetEventName(params);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().info("action = {} eventName = {}", getAction(), eventName);

    // An empty or missing event name fails the call with code 900003 and skips the provider.
    if (TextUtils.isEmpty(eventName)) {
      invokeFailureResult("900003",
          "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
      return;
    }

    UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindDeviceWithoutWiFi(deviceId,
        this);
  }

  @Override
  public void onSuccess(BindSuccess bindSuccess) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "BindDiscoverDeviceWithoutWiFiAction onSuccess :: deviceId = {}, uplusId = {}",
        bindSuccess.getDeviceId(), bindSuccess.getUplusId());
    try {
      Gson gson = new Gson();
      JSONObject json = new JSONObject(gson.toJson(bindSuccess));
      // The success result goes out before the GIO report. Both share one try, so a Gson or JSON
      // failure here skips the report as well.
      invokeSuccessResult(json);
      // GIO
      GrowingBaseInfo gioBaseInfoFromUpStorage =
          GioUtils.INSTANCE.getGioBaseInfoFromUpStorage(deviceId);
      // GIO base info is looked up by the stored deviceId and reported with the stored Activity
      // and the fixed argument "2".
      GioUtils.INSTANCE.gioBindingResult(gioBaseInfoFromUpStorage, activity, "2");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(BindFailure bindFailure) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "BindDiscoverDeviceWithoutWiFiAction onFailure :: retCode = {}, retInfo = {}",
        bindFailure.getRetCode(), bindFailure.getRetInfo());
    invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
  }

  @Override
  public void onEvent(String bindEvent) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("BindDiscoverDeviceWithoutWiFiAction onBindEvent :: bindEvent = {}",
        bindEvent);

    // The event is wrapped as {"bindEvent": value} and sent as change data tagged with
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
  public boolean isListener() {
    return true;
  }
}
