/*
 * Base for the album actions: its constructor initializes the plugin manager and binds the
 * platform, and its helpers wrap results in a retCode/retInfo/retData envelope handed to onResult.
 * Success always uses code 000000, and invalid-argument results wrap the message as 参数无效(msg).
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.action;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpAlbumPluginAction extends UpPluginAction {

  protected final static String FILE_PREFIX = "file://";

  protected final static String VIRTUAL_PREFIX = "https://resource.example/";

  protected static final String URL_ALBUM = "flutter://photocheck";

  protected static final String URL_OPEN_CAMERA = "flutter://cameraentry";



  protected Map<String, String> errorMap;

  public UpAlbumPluginAction(PluginPlatform platform) {
    //错误码定义
    errorMap = new HashMap<>();
    errorMap.put("180001", "获取相机权限失败");
    errorMap.put("180002", "用户取消拍照");
    errorMap.put("180003", "拍照失败");

    // Runs each time an action is constructed; only the first call does any work, so the providers
    // exist before any execute method fetches them.
    UpAlbumPluginManager.getInstance().init();
    setPluginPlatform(platform);
  }

  protected void invokeSuccessResult(Object dat) {
    JSONObject object;
    // A null payload goes through the local builder below instead of ResultUtil, so the envelope
    // is built field by field here with retData given as null.
    if (dat == null) {
      object = createNullDataJsonResult("000000", "执行成功");
    } else {
      object = ResultUtil.createJsonResult("000000", "执行成功", dat);
    }
    onResult(object);
  }

  protected void invokeInvalidResult(String code, String msg) {
    onResult(ResultUtil.createJsonResult(code, "参数无效(" + msg + ")", null));
  }


  protected void invokeFailureResult(String code, String msg) {
    onResult(ResultUtil.createJsonResult(code, msg, null));
  }

  /**
   * A JSONException while filling fields is only logged, so the caller can get a partly filled
   * object instead of an exception.
   */
  private JSONObject createNullDataJsonResult(String code, String info) {
    JSONObject resultData = new JSONObject();
    try {
      JsonUtils.put(resultData, "retCode", code);
      JsonUtils.put(resultData, "retInfo", info);
      JsonUtils.put(resultData, "retData", null);
    } catch (JSONException e) {
      Log.logger().warn(e.getMessage(), e);
    }
    return resultData;
  }
}
