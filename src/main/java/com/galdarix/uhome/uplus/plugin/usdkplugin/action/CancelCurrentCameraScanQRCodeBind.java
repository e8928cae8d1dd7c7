/*
 * Cancels the current camera QR-code scan binding through the uSDK binding singleton, calling it
 * directly on the caller's thread. The result is reported as SUCCESS or EXCEPTION, both with an
 * empty JSON array as data.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.bind.Binding;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取消二维码扫码配网
 * api "cancelCurrentCameraScanQRCodeBind"
 */
public class CancelCurrentCameraScanQRCodeBind extends BindDeviceBaseAction {
  
  public static final String NAME = CancelCurrentCameraScanQRCodeBind.class.getName();
  public static final String ACTION = "cancelCurrentCameraScanQRCodeBind";
  
  /**
   * Constructor to get plugin platform
   *
   * @param pluginPlatform Plugin platform
   */
  public CancelCurrentCameraScanQRCodeBind(PluginPlatform pluginPlatform) {
    // The platform is handed to the BindDeviceBaseAction constructor.
    super(pluginPlatform);
  }
  
  @Override
  public String getAction() {
    return ACTION;
  }
  
  @Override
  public void execute(String action, JSONObject args, Activity activity) {
    super.execute(action, args, activity);
    UsdkPluginLog.logger().info("CancelCurrentCameraScanQRCodeBind");
    try {
      // Any exception thrown by the cancel is reported as EXCEPTION instead of escaping execute,
      // and the exception text is not included.
      Binding.getSingleInstance().cancelCurrentCameraScanQRCodeBind();
      onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(), PluginErrorCode.SUCCESS.getName(), new JSONArray()));
    }catch (Exception e){
      e.printStackTrace();
      onResult(ResultUtil.createJsonResult(PluginErrorCode.EXCEPTION.getCode(), PluginErrorCode.EXCEPTION.getName(),new JSONArray()));
    }

  }
}
