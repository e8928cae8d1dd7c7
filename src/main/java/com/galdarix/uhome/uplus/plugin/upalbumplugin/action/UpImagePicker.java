/*
 * Opens an album picker and returns the chosen images. execute fills in default options for any
 * keys the caller left out and turns every argument into a query parameter on the Flutter album
 * route. It then either navigates to that route or, with the Flutter album turned off, requests
 * read-storage permission and opens the native album with the merged arguments. Both paths feed
 * the page result into handleResult, which turns the returned list of maps into a JSON list of
 * path, size and dimension objects under eventType nextStep.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.action;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.PhotoResultCallBack;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.log.UpAlbumPluginLog;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.util.UpAlbumUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册选择图片
 */
public class UpImagePicker extends UpAlbumPluginAction {
  public static final String ACTION_NAME = "imagePickerForAlbumPlugin";

  private static int TYPE_ALBUM = 1;

  /**
   * Option defaults, stored as strings; they are merged into the caller's arguments only for
   * missing keys, so explicit caller values always win.
   */
  private final Map<String, String> defaultParam = new HashMap<>();

  public UpImagePicker(PluginPlatform platform) {
    super(platform);
    //相册的默认参数
    defaultParam.put("max", String.valueOf(9));
    defaultParam.put("typeMode", String.valueOf(0));
    defaultParam.put("cropImage", String.valueOf(false));
    defaultParam.put("singleChoice", String.valueOf(false));
    defaultParam.put("showOriginalBtn", String.valueOf(true));
    defaultParam.put("showCamera", String.valueOf(false));
    defaultParam.put("tips", "");
    defaultParam.put("videoLimitSecond", String.valueOf(30));
    defaultParam.put("allFileSizeByteLimit", String.valueOf(471859200));
    defaultParam.put("isDefaultOriginal", String.valueOf(false));
    defaultParam.put("clipPicParam", "");
  }

  @Override
  public void execute(String action, JSONObject args, Activity activity) {
    super.execute(action, args, activity);
    UpAlbumPluginLog.logger().debug("UpImagePicker execute arguments is {}", args);
    // Mutates args in place, so the native branch below also receives the defaults.
    addDefaultParam(args);
    Uri.Builder builder = Uri.parse(URL_ALBUM).buildUpon();
    for (Iterator<String> it = args.keys(); it.hasNext(); ) {
      String key = it.next();
      // optString turns every value into text, so a nested object or array appears as its JSON
      // text in the query; with no caller value, max appears as max=9.
      String value = args.optString(key);
      builder.appendQueryParameter(key, value);
    }
    String url = builder.build().toString();
    UpAlbumPluginLog.logger().debug("UpImagePicker url is {}", url);
    //根据配置选择flutter相册或原生相册
    if (UpAlbumPluginManager.getInstance().getUseFlutterAlbum()) {
      // Only this branch uses the built URL; the native branch receives the JSON arguments
      // instead, and the manager's flag, set from config or an init overload, decides which one
      // runs.
      flutterImageSelector(url);
    } else {
      nativeImageSelector(activity, args);
    }
  }

  private void nativeImageSelector(Activity activity, JSONObject args) {
    UpAlbumUtil.gioTrace("MB17692", "本地存储");
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    UpAlbumPluginManager.getInstance().getPermissionProvider()
            .requestAlbumPermission(activity, permissions)
            .subscribe(
                    hasAlbumPermission -> {
                      // Denied permission fails with code 180001; an error from the permission
                      // request itself fails with 180003.
                      if (hasAlbumPermission) {
                        UpAlbumPluginManager.getInstance().getAlbumNativeProvider()
                                .goToPageForResult(TYPE_ALBUM, activity, args, new PhotoResultCallBack() {
                                  @Override
                                  public void onResult(Bundle bundle) {
                                    handleResult(bundle);
                                  }
                                });
                      } else {
                        invokeFailureResult("180001", "用户拒绝授予权限");
                      }
                    },
                    throwable -> {
                      UpAlbumPluginLog.logger().info("throwable is :{}", throwable);
                      invokeFailureResult("180003", "打开相册异常");
                    }
            );
  }

  public void flutterImageSelector(String url) {
    UpAlbumPluginManager.getInstance().getVdnProvider().goToPageForResult(url, bundle -> {
      handleResult(bundle);
    });
  }

  private void handleResult(Bundle bundle) {
    UpAlbumPluginLog.logger().debug("UpImagePicker onPageResult data={}", bundle);
    // A null or empty bundle gives 180003; a bundle whose data holds no usable maps counts as a
    // user cancel with 180002; anything else is reported as success.
    if (bundle == null || bundle.isEmpty()) {
      invokeFailureResult("180003", "图片浏览失败");
    } else {
      ArrayList<HashMap<String, Object>> datas = getListResult(bundle.get("data"));
      if (datas == null || datas.isEmpty()) {
        invokeFailureResult("180002", "用户取消图片选择");
      } else {
        try {
          JSONArray imgList = new JSONArray();
          for (int i = 0; i < datas.size(); i++) {
            HashMap<String, Object> data = datas.get(i);
            JSONObject exifObj = new JSONObject();
            //图片基本信息
            addExifData(data, exifObj);
            //图片路径
            JSONObject imgObj = new JSONObject();
            addPathData(data, imgObj);

            imgObj.put("exif", exifObj);
            imgList.put(i, imgObj);
          }
          JSONObject retData = new JSONObject();
          retData.put("eventType", "nextStep");
          retData.put("list", imgList);
          invokeSuccessResult(retData);
        } catch (JSONException exception) {
          // A JSON failure is reported through the invalid-argument helper, so the message reads
          // 参数无效(操作失败) with code 180001.
          UpAlbumPluginLog.logger().error("UpImagePicker decode json error", exception);
          invokeInvalidResult("180001", "操作失败");
        }
      }
    }
  }

  private void addDefaultParam(JSONObject object) {
    Set<Map.Entry<String, String>> entries = defaultParam.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      String key = entry.getKey();
      // Only absent keys are filled; a key that is present, even with an empty value, keeps the
      // caller's value.
      if (!object.has(key)) {
        try {
          object.put(key, entry.getValue());
        } catch (JSONException e) {
          UpAlbumPluginLog.logger().error("UpImagePicker add default param error", e);
        }
      }
    }
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  private void addExifData(HashMap<String, Object> data, JSONObject exifObj) throws JSONException {
    int len = 0;
    if (data.containsKey("size")) {
      try {
        // Size arrives in bytes and is truncated to whole kilobytes by integer division: 1500
        // gives 1 and 2097152 gives 2048. A missing or non-numeric size, or one beyond int range,
        // leaves 0.
        len = Integer.parseInt(String.valueOf(data.get("size"))) / 1024;
      } catch (NumberFormatException exception) {
        UpAlbumPluginLog.logger().error("UpImagePicker addExifData parse size error", exception);
      }
    }
    //单位是k
    exifObj.put("size", String.valueOf(len));
    // Orientation is copied as given, or as an empty string when absent.
    exifObj.put("orientation", data.containsKey("orientation") ? data.get("orientation") : "");
  }

  private void addPathData(HashMap<String, Object> data, JSONObject imgObj) throws JSONException {
    if (data.containsKey("path") && !TextUtils.isEmpty(String.valueOf(data.get("path")))) {
      // Paths get VIRTUAL_PREFIX and then FILE_PREFIX in front, the same pair UpFileToBase64
      // strips before reading the file; a missing or empty path becomes an empty string.
      imgObj.put("path", VIRTUAL_PREFIX + FILE_PREFIX + data.get("path"));
    } else {
      imgObj.put("path", "");
    }

    if (data.containsKey("thumbPath") && !TextUtils.isEmpty(String.valueOf(data.get("thumbPath")))) {
      imgObj.put("thumbPath", VIRTUAL_PREFIX + FILE_PREFIX + data.get("thumbPath"));
    } else {
      imgObj.put("thumbPath", "");
    }

    imgObj.put("width", data.containsKey("width") ? data.get("width") : "");
    imgObj.put("height", data.containsKey("height") ? data.get("height") : "");
    // With org.json, putting null removes the key, so qrCode is left out of the object when the
    // map has none.
    imgObj.put("qrCode", data.containsKey("qrCode") ? data.get("qrCode") : null);
  }


  /**
   * Returns null when the value is not an ArrayList and skips elements that are not HashMaps, so a
   * list of other types comes back empty; handleResult treats both cases as a cancel.
   */
  private ArrayList<HashMap<String, Object>> getListResult(Object dat) {
    ArrayList<HashMap<String, Object>> resList = null;
    if (dat instanceof ArrayList) {
      resList = new ArrayList<>();
      ArrayList<?> tmpList = (ArrayList<?>) dat;
      for (Object object : tmpList) {
        if (object instanceof HashMap) {
          resList.add((HashMap<String, Object>) object);
        }
      }
    }
    return resList;
  }

}
