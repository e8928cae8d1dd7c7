/*
 * Converts a list of image paths into Base64 strings. It reads filePaths, requests read-storage
 * permission when needed, and strips the prefixes UpImagePicker adds. Then, for each path, it
 * compresses the image through the FileUtilProvider and Base64-encodes the result. The work runs
 * on the io scheduler, and the answer arrives on the main thread as one array with an entry per
 * input path, in input order, each with its own code. Permission denial or an unexpected error
 * ends the whole call with a failure result instead.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.action;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.log.UpAlbumPluginLog;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.FileUtilProvider;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.util.UpAlbumUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpFileToBase64 extends UpAlbumPluginAction {
  public static final String ACTION_NAME = "fileToBase64ForAlbumPlugin";

  public UpFileToBase64(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public void execute(String action, JSONObject args, Activity activity) {
    super.execute(action, args, activity);
    UpAlbumPluginLog.logger().debug("UpFileToBase64 arguments is {}", args);
    JSONArray jsonArray = args.optJSONArray("filePaths");
    // An absent or empty filePaths array yields an invalid-argument result with code 180003 and
    // the raw arguments as the message.
    if (jsonArray != null && jsonArray.length() > 0) {
      //将json拼接的list地址转成集合形式
      List<String> listPaths = null;
      try {
        listPaths = UpAlbumUtil.getListPaths(jsonArray);
      } catch (JSONException e) {
        UpAlbumPluginLog.logger().warn("getListPaths error", e);
      }

      // isRequestPermission is evaluated right here on the calling thread, since Observable.just
      // takes an already computed value; only the later stages move to the io scheduler.
      Observable.just(UpAlbumUtil.isRequestPermission(activity, listPaths))
              .flatMap(requestPermission -> {
                  //如果需要权限的情况下，获取权限
                  if (requestPermission) {
                    String[] permissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    return UpAlbumPluginManager.getInstance().getPermissionProvider().requestAlbumPermission(activity, permissions);
                  }
                  return Observable.just(true);
              })
              .flatMap(hasPermission -> {
                if (hasPermission) {
                  // The paths are parsed again from the array instead of reusing listPaths; a
                  // JSONException here reaches the error handler and becomes code 900000.
                  ArrayList<String> pathList = UpAlbumUtil.getListPaths(jsonArray);
                  //移除加的前缀
                  removeVirtualAndFilePrefix(pathList);

                  return Observable.fromIterable(pathList);
                }
                // The code 180002 and message of this UpException reach the caller unchanged
                // through the error branch below.
                return Observable.error(new UpException("180002", "没有存储/读取的权限"));
              })
              .map(path -> {
                //图片或视频地址可能为空
                if (TextUtils.isEmpty(path)) {
                  // An empty entry does not fail the batch; it gets its own entry with code 230005
                  // and empty fields.
                  UpAlbumPluginLog.logger().debug("UpFileToBase64 deal path is empty");
                  return getPathEmptyData();
                } else {
                  FileUtilProvider fileUtilProvider = UpAlbumPluginManager.getInstance().getFileUtilProvider();
                  if (fileUtilProvider.isImageFile(path)) {
                    UpAlbumPluginLog.logger().debug("UpFileToBase64 deal path is image {}", path);
                    // The compressed file, not the original, is what gets encoded and what is
                    // reported back as filePath.
                    final String zipPath = fileUtilProvider.zipFile(activity, path, 2048);
                    UpAlbumPluginLog.logger().debug("UpFileToBase64 zip path is {} size is {}", zipPath, UpAlbumUtil.fileSize(zipPath));
                    long currentTimeMillis = System.currentTimeMillis();
                    final String base64Path = fileUtilProvider.encodeBase64File(zipPath);
                    UpAlbumPluginLog.logger().debug("UpFileToBase64 base64 path {}, 耗时{}", zipPath, System.currentTimeMillis() - currentTimeMillis);
                    return getPathData(base64Path, zipPath, "000000", "转换成功");
                  } else {
                    UpAlbumPluginLog.logger().debug("UpFileToBase64 deal path is not image");
                    // A path the provider does not treat as an image gets code 230006 with empty
                    // base64Data, and the path is echoed back.
                    return getPathTypeErrorData(path);
                  }
                }
              })
              .toList()
              .map(stringList -> {
                // Runs only after toList has gathered every entry, so one path that throws
                // discards the results of all the others.
                JSONArray retDat = new JSONArray();
                for (Object data : stringList) {
                  retDat.put((JSONObject) data);
                }
                return retDat;
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(retDat -> {
                UpAlbumPluginLog.logger().debug("UpFileToBase64 retDat is {}", retDat);
                invokeSuccessResult(retDat);
              }, throwable -> {
                UpAlbumPluginLog.logger().error("UpFileToBase64 error", throwable);
                if (throwable instanceof UpException) {
                  UpException upException = (UpException) throwable;
                  invokeFailureResult(upException.getExtraCode(), upException.getExtraInfo());
                } else {
                  invokeFailureResult("900000", "转换失败");
                }
              });
    } else {
      invokeInvalidResult("180003", args.toString());
    }
  }

  /**
   * Removes every occurrence of both prefixes, not only a leading one, working in place on the
   * given list: VIRTUAL_PREFIX + FILE_PREFIX + /sdcard/a.jpg becomes /sdcard/a.jpg.
   */
  private void removeVirtualAndFilePrefix(List<String> pathList) {
    for (int i = 0; i < pathList.size(); i++) {
      String path = pathList.get(i);
      if (path.contains(VIRTUAL_PREFIX) || path.contains(FILE_PREFIX)) {
        String newPath = path.replace(VIRTUAL_PREFIX, "").replace(FILE_PREFIX, "");
        pathList.set(i, newPath);
      }
    }
  }

  private JSONObject getPathEmptyData() throws JSONException {
    return getPathData("", "", "230005", "文件路径为空");
  }

  private JSONObject getPathTypeErrorData(String filePath) throws JSONException {
    return getPathData("", filePath, "230006", "文件不存在");
  }

  /**
   * Builds one per-path entry of base64Data, filePath, code and info; successful entries use code
   * 000000.
   */
  private JSONObject getPathData(String base64Path, String filePath, String code, String info) throws JSONException {
    JSONObject retData = new JSONObject();
    retData.put("base64Data", base64Path);
    retData.put("filePath", filePath);
    retData.put("code", code);
    retData.put("info", info);
    return retData;
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

}
