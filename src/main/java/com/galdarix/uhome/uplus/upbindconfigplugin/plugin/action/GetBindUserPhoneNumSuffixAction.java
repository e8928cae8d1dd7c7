/*
 * Fetches the phone-number suffix of the user bound to a device. execute reads deviceId and calls
 * the provider's getBindUserPhoneNumSuffix, passing this object both as BindCallback and as
 * StringCallback. The suffix arrives in onStringCallback and is returned as {"phoneNumSuffix":
 * suffix}. A BindFailure is passed through as the failure result. No event name is checked, and no
 * change data is sent.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StringCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONObject;

/**
 * 获取绑定用户手机号后缀
 */
public class GetBindUserPhoneNumSuffixAction extends UpBindConfigPluginAction implements BindCallback, StringCallback {

  public static final String ACTION_NAME = "GetBindUserPhoneNumSuffixForBindConfigPlugin";

  private static final String DEVICE_ID = "deviceId";

  public GetBindUserPhoneNumSuffixAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("GetBindUserPhoneNumSuffixAction execute param is {}", params);

    // Null when the key is missing or JSON null. Exceptions from getString are swallowed and also
    // leave it null.
    String deviceId = null;
    try {
      if (params.has(DEVICE_ID) && !params.isNull(DEVICE_ID)) {
        deviceId = params.getString(DEVICE_ID);
      }
    } catch (Exception e) {
    }

    // The same object fills both callback slots, so the suffix and a failure reach this action
    // through different interfaces.
    UpBindConfigPluginManager.getInstance().getBindConfigProvider().getBindUserPhoneNumSuffix(deviceId, this, this);
  }

  /**
   * The suffix comes back only through onStringCallback; this hook sends nothing to the caller.
   */
  @Override
  public void onSuccess(BindSuccess bindSuccess) {
  }

  @Override
  public void onFailure(BindFailure bindFailure) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug(
        "GetBindUserPhoneNumSuffixAction onFailure :: retCode = {}, retInfo = {}",
        bindFailure.getRetCode(), bindFailure.getRetInfo());
    invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
  }

  @Override
  public void onEvent(String bindEvent) {

  }

  @Override
  public void onStringCallback(String suffix) {
    com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("GetBindUserPhoneNumSuffixAction onStringCallback :: suffix = " + suffix);
    try {
      JSONObject data = new JSONObject();
      // org.json's put with a null value removes the key, so a null suffix yields an empty result
      // object.
      data.put("phoneNumSuffix", suffix);
      invokeSuccessResult(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isListener() {
    return true;
  }
}
