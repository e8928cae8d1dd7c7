/*
 * Copies local images into the system photo gallery. execute checks that "filePaths" is non-empty,
 * asks for write-storage permission only below Android Q, then saves the paths in order on the io
 * scheduler and collects one {filePath, code, info} object per path. save registers a single file
 * with MediaStore: from Q by inserting a row under RELATIVE_PATH and copying into its Uri, before
 * Q by copying into the public pictures directory under a name from uniqueTarget and inserting
 * that path. Per-file problems become entries in the array; only a refused permission or an
 * unexpected exception fails the whole request.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.action;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.log.UpAlbumPluginLog;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.util.UpAlbumUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存图片到系统相册："filePaths" 中每张图片（去掉 file:// 与虚拟前缀）以原文件名（重名时加序号）加入媒体库
 * （Android Q 起在 Pictures/examplebrand，之前复制到公共图片目录后登记，需写存储权限）。
 * 每个路径一项结果 {filePath, code, info}。
 */
public class UpSaveImagesAction extends UpAlbumPluginAction {
  public static final String ACTION_NAME = "saveImagesForAlbumPlugin";

  private static final String RELATIVE_PATH = "Pictures/examplebrand";

  public UpSaveImagesAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public void execute(String action, JSONObject args, Activity activity) {
    super.execute(action, args, activity);
    UpAlbumPluginLog.logger().debug("UpSaveImagesAction arguments is {}", args);
    JSONArray jsonArray = args.optJSONArray("filePaths");
    if (jsonArray == null || jsonArray.length() == 0) {
      invokeInvalidResult("180003", args.toString());
      return;
    }
    // From Q on, writing through MediaStore needs no storage permission, so the request is skipped
    // and true flows on.
    Observable.just(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            .flatMap(requestPermission -> {
              if (requestPermission) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                return UpAlbumPluginManager.getInstance().getPermissionProvider().requestAlbumPermission(activity, permissions);
              }
              return Observable.just(true);
            })
            .flatMap(hasPermission -> {
              if (hasPermission) {
                // Paths are emitted one by one, stripped of VIRTUAL_PREFIX and FILE_PREFIX, saved
                // in order and gathered by toList, so the result array keeps the order of
                // filePaths.
                return Observable.fromIterable(UpAlbumUtil.getListPaths(jsonArray));
              }
              // The refusal travels as UpException so the error handler can answer with its own
              // code 180001 rather than the generic 900000.
              return Observable.error(new UpException("180001", "用户拒绝授予权限"));
            })
            .map(path -> save(activity.getContentResolver(), path.replace(VIRTUAL_PREFIX, "").replace(FILE_PREFIX, "")))
            .toList()
            .map(list -> {
              JSONArray retDat = new JSONArray();
              for (JSONObject data : list) {
                retDat.put(data);
              }
              return retDat;
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::invokeSuccessResult, throwable -> {
              UpAlbumPluginLog.logger().error("UpSaveImagesAction error", throwable);
              // Only exceptions that escape save land here, such as the permission refusal or a
              // runtime error from MediaStore; IOExceptions have already become per-file 900000
              // entries.
              if (throwable instanceof UpException) {
                invokeFailureResult(((UpException) throwable).getExtraCode(), ((UpException) throwable).getExtraInfo());
              } else {
                invokeFailureResult("900000", "保存失败");
              }
            });
  }

  private JSONObject save(ContentResolver resolver, String path) throws JSONException {
    if (TextUtils.isEmpty(path)) {
      return getPathData("", "230005", "文件路径为空");
    }
    // isImageFile decides existence and type together; a missing or non-image file answers 230006.
    if (!UpAlbumPluginManager.getInstance().getFileUtilProvider().isImageFile(path)) {
      return getPathData(path, "230006", "文件不存在");
    }
    File file = new File(path);
    // The MIME type is guessed from the extension only, e.g. "a.png" gives image/png; an unknown
    // extension falls back to image/jpeg.
    String mimeType = URLConnection.guessContentTypeFromName(file.getName());
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType == null ? "image/jpeg" : mimeType);
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, RELATIVE_PATH);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means no row was created; throwing sends this file down the same per-file
        // failure path as a failed copy.
        if (uri == null) {
          throw new IOException("MediaStore refused " + path);
        }
        try {
          copy(file, resolver.openOutputStream(uri));
        } catch (IOException e) {
          // The row exists before the copy, so a failed copy deletes it to leave no empty gallery
          // entry.
          resolver.delete(uri, null, null);
          throw e;
        }
      } else {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = uniqueTarget(dir, file.getName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
          throw new IOException("no directory " + dir);
        }
        copy(file, new FileOutputStream(target));
        // DISPLAY_NAME is overwritten with the deduplicated name so it matches the path actually
        // written.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Images.Media.DATA, target.getPath());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
    } catch (IOException e) {
      UpAlbumPluginLog.logger().warn("UpSaveImagesAction save {} failed", path, e);
      return getPathData(path, "900000", "保存失败");
    }
    return getPathData(path, "000000", "保存成功");
  }

  private static File uniqueTarget(File dir, String name) {
    // Adds (1), (2) and so on before the extension until no file exists, e.g. photo.jpg becomes
    // photo(1).jpg, then photo(2).jpg; a name whose only dot is first, like .nomedia, is all base,
    // giving .nomedia(1).
    File target = new File(dir, name);
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String ext = dot > 0 ? name.substring(dot) : "";
    for (int i = 1; target.exists(); i++) {
      target = new File(dir, base + "(" + i + ")" + ext);
    }
    return target;
  }

  private static void copy(File file, OutputStream target) throws IOException {
    // The passed stream is taken over and closed here together with the source, even when reading
    // or writing throws.
    try (InputStream in = new FileInputStream(file); OutputStream out = target) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
    }
  }

  private JSONObject getPathData(String filePath, String code, String info) throws JSONException {
    JSONObject retData = new JSONObject();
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
