/*
 * Turns a JSON request into a camera-scan QR code bind and relays what happens back to the plugin
 * caller. execute reads the Wi-Fi info, uplus ID, product code and timeout, and requires an event
 * name. It then hands this object to the provider twice: once as the receiver of the QR code image
 * and once as the receiver of the bind result. The image arrives first as a Bitmap, is encoded as
 * base64 PNG, and is pushed to the caller as a change event under the event name. The final
 * success or failure then goes back through the base action's result methods. The event name saved
 * by parseAndSetEventName in execute is what later image callbacks use, so execute must run before
 * any callback.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QRCodeImageCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceByCameraScanQRCodeAction extends UpBindConfigPluginAction implements QRCodeImageCallback, BindCallback {
    public static final String ACTION_NAME = "BindDeviceByCameraScanForBindConfigPlugin";

    private static final String WIFI_INFO = "wiFiInfo";
    private static final String UPLUS_ID = "uplusID";
    private static final String PRODUCT_CODE = "productCode";
    private static final String TIMEOUT_INTERVAL = "timeoutInterval";

    public BindDeviceByCameraScanQRCodeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonParams, Activity activity) {
        super.execute(action,jsonParams,activity);
        Log.logger().debug("BindDeviceByCameraScanQRCodeAction execute param is {}", jsonParams);
        final JSONObject oWiFiInfo = jsonParams.optJSONObject(WIFI_INFO);
        // A missing or non-object wiFiInfo gives null from optJSONObject, and that null goes to
        // convertWiFiInfo as it is.
        final WiFiInfo wiFiInfo = WifiUtil.convertWiFiInfo(oWiFiInfo);
        String uplusId = null;
        try {
            // If the key is missing or JSON null the ID stays null, and an exception from
            // getString is swallowed, which also leaves null.
            uplusId = jsonParams.has(UPLUS_ID) && !jsonParams.isNull(UPLUS_ID) ? jsonParams.getString(UPLUS_ID) : null;
        }catch (Exception e){
        }
        String productCode = null;
        try {
            productCode = jsonParams.has(PRODUCT_CODE) && !jsonParams.isNull(PRODUCT_CODE) ? jsonParams.getString(PRODUCT_CODE) : null;
        }catch (Exception e){
        }
        // optInt gives 0 when timeoutInterval is absent or cannot be read as a number, and that 0
        // is passed on as the timeout.
        final int timeoutInterval = jsonParams.optInt(TIMEOUT_INTERVAL);
        String eventName = parseAndSetEventName(jsonParams);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // Without an event name the QR image could not be routed back, so the request fails with
        // 900003 and the provider is never called.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误");
            return;
        }
        // This object is passed as both QRCodeImageCallback and BindCallback, so the image events
        // and the final result reach the same action.
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindDeviceByCameraScanQRCode(wiFiInfo,uplusId,productCode,timeoutInterval,this,this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void onSuccess(BindSuccess bindSuccess) {
        Log.logger().debug("BindDeviceByCameraScanQRCodeAction onSuccess :: deviceId = {}, uplusId = {}", bindSuccess.getDeviceId(), bindSuccess.getUplusId());
        try {
            // The BindSuccess is turned into a JSON string with Gson and reparsed into a
            // JSONObject. If either step throws, the stack trace is printed and no success result
            // is sent.
            invokeSuccessResult(new JSONObject(new Gson().toJson(bindSuccess)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure bindFailure) {
        Log.logger().debug("BindDeviceByCameraScanQRCodeAction onFailure :: retCode = {}, retInfo = {}", bindFailure.getRetCode(), bindFailure.getRetInfo());
        // The provider's retCode and retInfo are passed straight through as the failure code and
        // message.
        invokeFailureResult(bindFailure.getRetCode(),bindFailure.getRetInfo());
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void onEvent(String bindEvent) {
    }

    @Override
    public void onQRCodeImageCallback(Bitmap bitmap) {
        Log.logger().debug("BindDeviceByCameraScanQRCodeAction onQRCodeImageCallback :: bitmap = {}", bitmap);
        JSONObject object = new JSONObject();
        try {
            // If bitmap is null, bitmapToBase64 returns null, and put with a null value removes
            // the key, so the event carries an empty object.
            object.put("base64Image",bitmapToBase64(bitmap));
            // The image goes out as a change event tagged with the event name saved in execute,
            // not as the final result, so later events and the result can still follow.
            doChange(createChangedData(getEventName(), object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 将bitmap编码为base64
     *
     * @param bitmap 二维码bitmap
     * @return 二维码图片base64编码
     */
    private String bitmapToBase64(Bitmap bitmap) {

        // The result stays null for a null bitmap or when an IOException occurs, and callers must
        // handle that null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray on the next line
                // still returns the compressed bytes.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();

                // NO_WRAP keeps the base64 text on one line with no newlines, which suits a single
                // JSON string value.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs again on a stream that may already be closed, which is harmless for
            // ByteArrayOutputStream.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
