/*
 * Builds and reads the plugin's result envelope, a JSONObject with retCode, retInfo and an
 * optional retData. The readers go through JsonUtil.optString, so a missing or null field reads as
 * an empty string. isSuccessful compares retCode with the success code from UpPluginErrors, and
 * CallMethodHelper uses it to choose between onSuccess and onError.
 */
package com.galdarix.uhome.uplus.plugin.basecore.utils;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultUtil {
    public static final String KEY_RET_CODE = "retCode";
    public static final String KEY_RET_INFO = "retInfo";
    public static final String KEY_RET_DATA = "retData";

    public static boolean isSuccessful(JSONObject result) {
        // For example, {"retCode":"000000"} is successful, while {"retCode":"900000"} and {} are
        // not.
        return UpPluginErrors.ExtraCode.SUCCESS.equals(JsonUtil.optString(result, KEY_RET_CODE));
    }

    public static String getRetCode(JSONObject result) {
        return JsonUtil.optString(result, KEY_RET_CODE);
    }

    public static String getRetInfo(JSONObject result) {
        return JsonUtil.optString(result, KEY_RET_INFO);
    }

    public static Object getRetData(JSONObject result) {
        Object retData = null;
        try {
            // Returns null and logs an error when retData is absent; a stored JSON null comes back
            // as JSONObject.NULL.
            retData = result.get(KEY_RET_DATA);
        } catch (Exception e) {
            Log.logger().error("getRetData:" + e.getMessage(), e);
        }
        return retData;
    }

    /**
     * Concat a token to an extra information string.
     * The token is appended in quotes after a colon; a blank token leaves the extra information unchanged.
     *
     * @param extraInfo the extra information that the scene (API, etc.) interpreting error
     * @return the concatenated extra information
     */
    private static String concatExtraInfo(String extraInfo, String token) {
        if (StringsUtil.isNullOrBlank(token)) return extraInfo;
        return extraInfo + ": '" + token + "'";
    }

    public static JSONObject createResult(String extraCode, String extraInfo) {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    public static JSONObject createJsonResult(UpBaseResult<?> result) {
        // Maps the UpBaseResult's extra code, info and data onto retCode, retInfo and retData.
        return createJsonResult(result.getExtraCode(), result.getExtraInfo(), result.getExtraData());
    }

    public static JSONObject createJsonResult(String retCode, String retInfo, Object data) {
        JSONObject result = new JSONObject();
        try {
            JsonUtils.put(result, KEY_RET_CODE, retCode);
            JsonUtils.put(result, KEY_RET_INFO, retInfo);
            // retData is left out when data is null, so getRetData on such a result returns null.
            if (data != null) {
                JsonUtils.put(result, KEY_RET_DATA, data);
            }
        } catch (JSONException e) {
            Log.logger().warn(e.getMessage(), e);
        }

        return result;
    }


}
