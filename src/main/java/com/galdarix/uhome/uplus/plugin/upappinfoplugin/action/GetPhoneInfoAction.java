/*
 * Builds a JSON description of the device screen and hardware for the phone-info plugin call.
 * Pixel width and height go under dpi, and the same values divided by the provider's density go
 * under size. Status and navigation bar heights divided by that density go under safeArea. Model,
 * lowercased brand, device id, memory in whole GB and core count sit at the top level. Everything
 * is built in one try block, and the success reply is sent even if it fails partway.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.log.UpAppInfoLog;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.utils.SystemInfoUtil;

import org.json.JSONObject;

public class GetPhoneInfoAction extends UpAppInfoPluginAction {
    private static final String TAG = "GetPhoneInfoAction";

    public static final String ACTION = "getPhoneInfoForAppInfo";

    public GetPhoneInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        handleResult(activity);
    }

    // 执行回调
    private void handleResult(Activity activity) {
        UpAppInfoLog.logger().error("getPhoneInfoForAppInfo handleResult#thread=" + Thread.currentThread().getName() + " activity=" + activity);

        JSONObject valueJson = new JSONObject();
        JSONObject dpi = new JSONObject();
        JSONObject size = new JSONObject();
        JSONObject safeArea = new JSONObject();
        try {
            // dpi
            int screenWidthPixels = UpAppInfoPluginManager.getInstance().getiProvider().getWidthPixels(new DisplayMetrics(), activity);
            int screenHeightPixels = UpAppInfoPluginManager.getInstance().getiProvider().getHeightPixels(new DisplayMetrics(), activity);
            JsonUtils.put(dpi, "x", screenWidthPixels);
            JsonUtils.put(dpi, "y", screenHeightPixels);

            // size
            float densityDpi0 = UpAppInfoPluginManager.getInstance().getiProvider().getDensityDpi(activity);
            // Float division by the density: a 1080 px width with density 2.75 gives about 392.7.
            JsonUtils.put(size, "width", screenWidthPixels / densityDpi0);
            JsonUtils.put(size, "height", screenHeightPixels / densityDpi0);

            // safeArea
            float statusBarHeight = UpAppInfoPluginManager.getInstance().getiProvider().getStatusBarHeight(activity);
            JsonUtils.put(safeArea, "top", statusBarHeight / densityDpi0);
            float navigationBarHeight = UpAppInfoPluginManager.getInstance().getiProvider().getNavigationBarHeight(activity);
            JsonUtils.put(safeArea, "bottom", navigationBarHeight / densityDpi0);

            // model
            JsonUtils.put(valueJson, "model", UpAppInfoPluginManager.getInstance().getiProvider().getModel());

            // brand
            JsonUtils.put(valueJson, "brand", UpAppInfoPluginManager.getInstance().getiProvider().getBrand().toLowerCase());

            // uniqueDeviceId
            JsonUtils.put(valueJson, "uniqueDeviceId", UpAppInfoPluginManager.getInstance().getiProvider().getDeviceIdentifier());

            JsonUtils.put(valueJson, "dpi", dpi);
            JsonUtils.put(valueJson, "size", size);
            JsonUtils.put(valueJson, "safeArea", safeArea);

            //获取总内存（GB，至少为1）
            long totalMemory = (long) Math.ceil(SystemInfoUtil.getTotalMemory(AppContext.getApplication()) / 1e9);
            if (totalMemory < 1) {
                totalMemory = 1;
            }
            int coreNumber = SystemInfoUtil.getCpuCoreCount();
            // Memory and core count are sent as strings, not numbers.
            JsonUtils.put(valueJson, "totalMem", String.valueOf(totalMemory));
            JsonUtils.put(valueJson, "processorCount", String.valueOf(coreNumber));
            UpAppInfoLog.logger().error("getPhoneInfoForAppInfo#result=" + valueJson.toString() + " densityDpi=" + densityDpi0);
        } catch (Exception e) {
            UpAppInfoLog.logger().error(TAG + "execute err: " + e.getMessage());
        }
        // Outside the try, so a caught error still yields a success reply holding the keys put
        // before the failure.
        invokeSuccessResult(valueJson);
    }
}
