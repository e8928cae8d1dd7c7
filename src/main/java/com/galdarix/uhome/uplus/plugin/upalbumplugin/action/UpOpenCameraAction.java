/*
 * Takes a photo for the page: it asks the permission provider for the camera permission, then
 * registers a one-shot callback with CallBackManager and starts ImageActivity with the arguments
 * as an OpenCameraRequest. ImageActivity reports back through that callback with a Bundle, which
 * handleResult turns into the page's answer. A denied permission answers 180001 and a failed
 * permission request 180003.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.uplus.camera.bean.OpenCameraRequest;
import com.galdarix.uhome.uplus.camera.presentation.CallBackManager;
import com.galdarix.uhome.uplus.camera.presentation.ImageActivity;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.log.UpAlbumPluginLog;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 拍照：取得相机权限后打开 ImageActivity（参数即 OpenCameraRequest：quality、saveToPhotoAlbum），
 * 它的结果（retCode，retData = {eventType, data: 图片路径, base64Data}）原样返回。
 */
public class UpOpenCameraAction extends UpAlbumPluginAction {
  public static final String ACTION_NAME = "openCameraForAlbumPlugin";

  public UpOpenCameraAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public void execute(String action, JSONObject args, Activity activity) {
    super.execute(action, args, activity);
    UpAlbumPluginLog.logger().debug("UpOpenCameraAction execute arguments is {}", args);
    String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };
    UpAlbumPluginManager.getInstance().getPermissionProvider()
            .requestAlbumPermission(activity, permissions)
            .subscribe(
                    hasCameraPermission -> {
                      if (hasCameraPermission) {
                        openCamera(activity, args);
                      } else {
                        invokeFailureResult("180001", errorMap.get("180001"));
                      }
                    },
                    throwable -> {
                      UpAlbumPluginLog.logger().info("throwable is :{}", throwable);
                      invokeFailureResult("180003", errorMap.get("180003"));
                    }
            );
  }

  private void openCamera(Activity activity, JSONObject args) {
    CallBackManager.getInstance().addCallBack(new CallBackManager.CallBack() {
      @Override
      public void onResult(Bundle result) {
        // The callback removes itself before handling, so it answers only the first result and
        // does not stay registered for later camera sessions.
        CallBackManager.getInstance().removeCallBack(this);
        handleResult(result);
      }
    });
    Bundle bundle = new Bundle();
    // Gson maps the raw arguments onto OpenCameraRequest and ignores unknown keys; the request
    // travels under "request_info" inside the Bundle passed as the "bundle" extra.
    bundle.putSerializable("request_info", new Gson().fromJson(args.toString(), OpenCameraRequest.class));
    activity.startActivity(new Intent(activity, ImageActivity.class).putExtra("bundle", bundle));
  }

  private void handleResult(Bundle result) {
    UpAlbumPluginLog.logger().debug("UpOpenCameraAction onResult data={}", result);
    String code = result.getString("retCode");
    // retData must be a Serializable Map, whose entries become the success JSON object. Any other
    // code, including a null one, is answered as a failure with that code and errorMap's text for
    // it.
    if (ImageActivity.CODE_SUCCESS.equals(code)) {
      invokeSuccessResult(new JSONObject((Map<?, ?>) result.getSerializable("retData")));
    } else {
      invokeFailureResult(code, errorMap.get(code));
    }
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }
}
