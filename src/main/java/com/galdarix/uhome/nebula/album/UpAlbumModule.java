/*
 * Routes album and camera requests from an H5 page to native handlers and returns each result to
 * the page through the bridge context. onPrepare registers six action names and creates one
 * UpAlbumPlugin that every handler shares as its delegate. handleEvent switches on the action
 * name. Each action method creates its handler on first use, sets a fresh callback that converts
 * the result to fastjson, logs it and sends it to the current bridge context, then executes. For
 * openCamera in an app where UpAlbumHelper.isSeasiaApp is false, the request goes instead to a
 * flutter camera page opened through VirtualDomain, and its Bundle result is reshaped into the
 * bridge reply.
 */
package com.galdarix.uhome.nebula.album;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galdarix.uhome.nebula.album.impl.NebulaFileToBase64;
import com.galdarix.uhome.nebula.album.impl.NebulaGetLastScreenshot;
import com.galdarix.uhome.nebula.album.impl.NebulaImagePicker;
import com.galdarix.uhome.nebula.album.impl.NebulaImageSelector;
import com.galdarix.uhome.nebula.album.impl.NebulaOpenCamera;
import com.galdarix.uhome.nebula.album.impl.NebulaSaveImages;
import com.galdarix.uhome.nebula.album.impl.NebulaShowPickerView;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugins.album.UpAlbumPlugin;
import com.galdarix.uhome.uplus.plugins.album.util.UpAlbumHelper;
import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.HashMap;

/**
 * Each action name is both a filter entry in onPrepare and a case label in handleEvent, so a new
 * action needs both to be reachable.
 */
public class UpAlbumModule extends H5SimplePlugin {
    public static final String SAVE_IMAGE = "saveImages";
    public static final String SHOW_PICKER_VIEW = "showPickerView";
    public static final String IMAGE_PICKER = "imagePicker";
    public static final String OPEN_CAMERA = "openCamera";
    public static final String FILE_TO_BASE64 = "fileToBase64";
    public static final String GET_LAST_SCREENSHOT = "getLastScreenshot";

    /**
     * Assigned in onPrepare, so onPrepare must run before any handleEvent call or the handlers get
     * a null delegate.
     */
    private UpAlbumPlugin upAlbumPlugin;

    /**
     * Handler fields start null and are built the first time their action arrives. Each keeps the
     * activity of that first event and is reused for every later event.
     */
    private NebulaSaveImages saveImages;
    private NebulaShowPickerView showPicView;
    private NebulaImagePicker nebulaImagePicker;
    private NebulaImageSelector nebulaImageSelector;
    private NebulaOpenCamera nebulaOpenCamera;
    private NebulaFileToBase64 fileToBase64;
    private NebulaGetLastScreenshot getLastScreenshot;
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(SAVE_IMAGE);
        filter.addAction(SHOW_PICKER_VIEW);
        filter.addAction(IMAGE_PICKER);
        filter.addAction(OPEN_CAMERA);
        filter.addAction(FILE_TO_BASE64);
        filter.addAction(GET_LAST_SCREENSHOT);

        upAlbumPlugin = new UpAlbumPlugin();
    }

    /**
     * Returns true for the six registered actions and false for any other name, which leaves
     * unknown actions to other plugins.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        NebulaLog.logger().info("module: {}, action: {}, param: {}",
                this.getClass().getSimpleName(), event.getAction(), event.getParam());

        switch (event.getAction()) {
            case SAVE_IMAGE:
                saveImages(event, context);
                break;
            case SHOW_PICKER_VIEW:
                showPickerView(context);
                break;
            // The imagePicker action is served by NebulaImageSelector, not NebulaImagePicker.
            case IMAGE_PICKER:
                imageSelector(event, context);
                break;
            case OPEN_CAMERA:
                // Checked on every call, so the same action can reach the native camera or the
                // flutter page depending on the app the activity belongs to.
                if (UpAlbumHelper.isSeasiaApp(event.getActivity())) {
                    openCamera(event, context);
                } else {
                    gotoFlutterCamera(event, context);
                }
                break;
            case FILE_TO_BASE64:
                fileToBase64(event, context);
                break;
            case GET_LAST_SCREENSHOT:
                getLastScreenshot(event, context);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Same lazy create, callback, execute sequence as the other handlers, using NebulaImagePicker.
     */
    private void imagePicker(H5Event event, H5BridgeContext context) {
        if(nebulaImagePicker == null) {
            nebulaImagePicker = new NebulaImagePicker(event.getActivity());
            nebulaImagePicker.setDelegate(upAlbumPlugin);
        }

        // The callback is replaced before each execute because the lambda captures this call's
        // event and bridge context. Keeping an older callback would send the result to the page
        // that asked earlier.
        nebulaImagePicker.setCallback((success, data, callbackContext) -> {
            // The success flag is not read, so failures reach the page as whatever JSON the
            // handler puts in data.
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        nebulaImagePicker.execute(event, context);
    }

    private void imageSelector(H5Event event, H5BridgeContext context) {
        if(nebulaImageSelector == null) {
            nebulaImageSelector = new NebulaImageSelector(event.getActivity());
            nebulaImageSelector.setDelegate(upAlbumPlugin);
        }

        nebulaImageSelector.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        nebulaImageSelector.execute(event, context);
    }

    private void openCamera(H5Event event, H5BridgeContext context) {
        if(nebulaOpenCamera == null) {
            nebulaOpenCamera = new NebulaOpenCamera(event.getActivity());
            nebulaOpenCamera.setDelegate(upAlbumPlugin);
        }

        nebulaOpenCamera.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        nebulaOpenCamera.execute(event, context);
    }

    private void saveImages(H5Event event, H5BridgeContext context) {
        if(saveImages == null) {
            saveImages = new NebulaSaveImages(event.getActivity());
            saveImages.setDelegate(upAlbumPlugin);
        }

        saveImages.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        saveImages.execute(event, context);
    }

    /**
     * Takes no event, so the log line uses the constant action name, and the bridge context is
     * passed as both execute arguments.
     */
    private void showPickerView(H5BridgeContext context) {
        if(showPicView == null) {
            showPicView = new NebulaShowPickerView();
            showPicView.setDelegate(upAlbumPlugin);
        }

        showPicView.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", SHOW_PICKER_VIEW, jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        showPicView.execute(context, context);
    }

    private void fileToBase64(H5Event event, H5BridgeContext context) {
        if (fileToBase64 == null) {
            fileToBase64 = new NebulaFileToBase64(event.getActivity());
            fileToBase64.setDelegate(upAlbumPlugin);
        }

        fileToBase64.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        fileToBase64.execute(event, context);
    }

    private void getLastScreenshot(H5Event event, H5BridgeContext context) {
        if (getLastScreenshot == null) {
            getLastScreenshot = new NebulaGetLastScreenshot(event.getActivity());
            getLastScreenshot.setDelegate(upAlbumPlugin);
        }

        getLastScreenshot.setCallback((success, data, callbackContext) -> {
            JSONObject jsonResult = NebulaHelper.convertJsonObject(data);
            NebulaLog.logger().info("H5 {},out:{}", event.getAction(), jsonResult);
            context.sendBridgeResult(jsonResult);
        });

        getLastScreenshot.execute(event, context);
    }

    /**
     * Builds the flutter camera route from four page parameters and answers the bridge only when
     * the flutter page returns a result. Missing parameters default to saveToPhotoAlbum false,
     * destinationType 1, quality 50 and an empty clipPicParam.
     */
    private void gotoFlutterCamera(H5Event event, H5BridgeContext h5BridgeContext) {
        boolean saveToPhotoAlbum = NebulaHelper.optBoolean(event.getParam(), "saveToPhotoAlbum", false);
        int destinationType = NebulaHelper.optInteger(event.getParam(), "destinationType",1);
        int quality = NebulaHelper.optInteger(event.getParam(), "quality",50);
        String clipPicParam = NebulaHelper.optString(event.getParam(), "clipPicParam","");

        String url = String.format("flutter://cameraentry?saveToPhotoAlbum=%s&" +
                "destinationType=%s&quality=%s&clipPicParam=%s",saveToPhotoAlbum,destinationType, quality,clipPicParam);
        // onPageResult runs later, when the flutter page closes, and it is the only place that
        // replies to this bridge call.
        VirtualDomain.getInstance().goToPageForResult(url, new PageResultListener() {
            @Override
            public void onPageResult(Bundle bundle) {
                NebulaLog.logger().info("goToPageForResult bundle {}", bundle.toString());
                try {
                    String retCode = (String) bundle.get("retCode");
                    String retInfo = (String) bundle.get("retInfo");
                    // retData must be a HashMap holding a String under "data". A missing retData
                    // or a different type throws and ends in the catch below.
                    HashMap<String, Object> re = (HashMap<String, Object>) bundle.get("retData");
                    // When data is null or empty the map is sent as received, without a base64Data
                    // key.
                    String data = (String) re.get("data");

                    //根据destinationType决定是否把返回的文件转为base64
                    if (!TextUtils.isEmpty(data)) {
                        // destinationType values other than 1 and 2 leave the map unchanged.
                        if (destinationType == 2) {
                            // 如果是文件path_uri方式,base64Data为base64字符串
                            String base64Data = UpAlbumHelper.encodeBase64File(data);
                            re.put("base64Data", base64Data);
                            re.put("data", "");
                        } else if(destinationType == 1){
                            // 如果是base64数据方式,base64Data返回空
                            re.put("base64Data", "");
                        }
                    }

                    // The reply keeps the flutter page's retCode and retInfo and wraps the
                    // possibly modified map as retData.
                    JSONObject retData = new JSONObject(re);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("retCode", retCode);
                    resultJson.put("retInfo", retInfo);
                    resultJson.put("retData", retData);
                    NebulaLog.logger().info("H5 {},out:{}", event.getAction(), resultJson);
                    h5BridgeContext.sendBridgeResult(resultJson);
                } catch (Exception e) {
                    NebulaLog.logger().error("cast to JsonObject exception",e);
                    // Any failure while reading or reshaping the Bundle still answers the page
                    // with the common failed result, so the H5 caller is never left waiting.
                    h5BridgeContext.sendBridgeResult(CommonResultHelper.obtainFailedResult(null));
                }
            }
        });
    }

}
