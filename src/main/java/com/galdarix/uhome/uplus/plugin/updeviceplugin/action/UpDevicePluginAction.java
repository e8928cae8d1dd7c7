/*
 * Base for device plugin actions that turns each outcome into a JSON result, logs it and hands it
 * to onResult. Subclasses call execute, do their work, then finish through one of the invoke
 * methods or pass errors to throwableConsumer, which maps UpException, UpDeviceException and any
 * other Throwable to codes. Operation results use 9000xx codes and missing devices use 1200xx
 * codes, while the generic failure code depends on the plugin platform. Ongoing updates go through
 * doChange to onChanged rather than to onResult.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpDevicePluginAction extends UpPluginAction {

    public static final int DEFAULT_OPERATION_TIMEOUT = 15;//默认控制超时时间

    /**
     * Generic failure code chosen by getFailureCode: 000001 on any platform but Flutter and 900003
     * on Flutter. invokeArgumentFailureResult and getArgumentException use the Flutter code on
     * every platform.
     */
    public final static String FAILURE_CODE_NEBULA = "000001";
    public final static String FAILURE_CODE_FLUTTER = "900003";

    public final static String DEVICE_NOT_EXIST = "120000";
    public final static String SUB_DEVICE_NOT_EXIST = "120001";
    public final static String SDK_DEVICE_NOT_EXIST = "120006";

    /**
     * Same value as DEVICE_NOT_EXIST; this constant is the key the constructor registers in
     * failureCodeInfoMap.
     */
    public static final String FAILURE_CODE_DEVICE_NOT_EXIST = "120000";

    public static final String FAILURE_INFO_DEVICE_NOT_EXIST = "设备不存在";
    public static final String FAILURE_INFO_SUB_DEVICE_NOT_EXIST = "子设备不存在";
    public static final String FAILURE_INFO_SDK_DEVICE_NOT_EXIST = "uSDKDevice对象不存在";
    /**
     * Format template for getFailureInfo, which fills %s with the request argument's JSON, so
     * {"a":1} gives 参数无效({"a":1}).
     */
    public static final String FAILURE_INFO_ILLEGAL = "参数无效(%s)";

    /**
     * Code-to-message table read by getFailureInfo. The constructor registers only the
     * device-not-exist entry, so every other code goes to the formatting path.
     */
    private HashMap<String, String> failureCodeInfoMap = new HashMap<>();

    public UpDevicePluginAction(PluginPlatform pluginPlatform) {
        this.setPluginPlatform(pluginPlatform);
        failureCodeInfoMap.put(FAILURE_CODE_DEVICE_NOT_EXIST, FAILURE_INFO_DEVICE_NOT_EXIST);
    }

    @Override
    public void execute(String requestId, JSONObject argument, Activity activity) {
        // Logs after the parent call. getAction() is the subclass override, so the log names the
        // concrete action.
        super.execute(requestId, argument, activity);
        Log.logger().info("action = {}, argument = {}", getAction(), argument);
    }

    /**
     * Error consumer for streams: the data of an UpDeviceException is returned as extraCode and
     * extraData.
     */
    public void throwableConsumer(Throwable throwable) {
        throwableConsumerCommon(throwable, true);
    }

    /**
     * Variant whose UpDeviceException result carries retUsdkCode and retUsdkInfo instead of
     * extraCode and extraData.
     */
    public void checkBoardInfoThrowableConsumer(Throwable throwable) {
        throwableConsumerCommon(throwable, false);
    }

    private void throwableConsumerCommon(Throwable throwable, boolean isRetData) {
        Log.logger().warn("throwableConsumer: " + throwable.getMessage(), throwable);
        if (throwable instanceof UpException) {
            final UpException exception = (UpException) throwable;
            Log.logger().warn("throwableConsumer:UpException exception.getExtraCode() =" + exception.getExtraCode(), "exception.getExtraInfo() =" + exception.getExtraInfo());
            final JSONObject failureResult = createFailureResult(exception.getExtraCode(), exception.getExtraInfo());
            doResult(failureResult);
        } else if (throwable instanceof UpDeviceException) {
            final UpDeviceException exception = (UpDeviceException) throwable;
            JSONObject result = null;
            // With isRetData, result stays null when both the extra code and the extra data are
            // null, so the reply carries no data; otherwise only the non-null fields appear.
            if (isRetData) {//此处自定义返回参数。 retUsdkCode和retUsdkInfo字段为自定义。
                if (exception.getExtraCode() != null || exception.getExtraData() != null) {
                    result = putErrorRetData(exception.getExtraCode(), exception.getExtraData());
                }
            } else {
                // Without isRetData the object is always created, even when both values are null.
                result = new JSONObject();
                try {
                    result.put("retUsdkCode", exception.getExtraCode());
                    result.put("retUsdkInfo", exception.getExtraInfo());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            Log.logger().warn("throwableConsumer:result =" + result);
            String errorCode = "900000";
            String errorInfo = "操作失败";
            // Maps the error kind: INVALID gives 900001 操作无效, TIMEOUT gives 900002 操作超时, and any
            // other kind keeps 900000 操作失败.
            switch (exception.getErrorCode()) {
                case INVALID:
                    errorCode = "900001";
                    errorInfo = "操作无效";
                    break;
                case TIMEOUT:
                    errorCode = "900002";
                    errorInfo = "操作超时";
            }
            Log.logger().warn("throwableConsumer:result1 =" + result);
            JSONObject json = ResultUtil.createJsonResult(errorCode, errorInfo, result);
            doResult(json);
        } else {
            // Any other Throwable, including a plain runtime exception, yields 900000 未知错误 with no
            // data.
            Log.logger().warn("throwableConsumer: UpPluginErrors.ExtraInfo.UNKNOWN");
            final JSONObject failureResult = createFailureResult("900000", "未知错误");
            doResult(failureResult);
        }
    }

    /**
     * Holds only the non-null arguments, so with both null it is empty. A JSON error is logged and
     * the partly filled object is returned.
     */
    public JSONObject putErrorRetData(String extraCode, Object extraData) {
        JSONObject result = new JSONObject();
        try {
            if (extraCode != null) {
                result.put("extraCode", extraCode);
            }
            if (extraData != null) {
                result.put("extraData", extraData);
            }
        } catch (JSONException eo) {
            Log.logger().warn(eo.getMessage(), eo);
        }
        return result;
    }

    protected String getFailureCode() {
        final PluginPlatform platform = getPluginPlatform();
        if (platform == PluginPlatform.Flutter) {
            return FAILURE_CODE_FLUTTER;
        } else {
            return FAILURE_CODE_NEBULA;
        }
    }

    /**
     * Returns the registered message for the code if that message is non-blank; otherwise it uses
     * the code string itself as a format template for the argument's JSON. A template with %s,
     * such as FAILURE_INFO_ILLEGAL, gets the JSON inserted. A plain code such as 900003 has no
     * specifier, so String.format returns it unchanged as the info.
     */
    private String getFailureInfo(String failureCode, JSONObject requestArgument) {
        final String info = failureCodeInfoMap.get(failureCode);
        if (UpBaseHelper.isNotBlank(info)) {
            return info;
        }
        return String.format(failureCode, requestArgument.toString());
    }

    /**
     * Single exit for final results: every invoke method and throwableConsumer ends here, so each
     * result is logged before onResult.
     */
    private void doResult(JSONObject result) {
        Log.logger().info("action = {} doResult = {}", getAction(), result);
        onResult(result);
    }

    protected void doChange(JSONObject result) {
        Log.logger().info("action = {} doChange = {}, getListener = {}", getAction(), result, getListener());
        onChanged(result);
    }

    /**
     * Success always uses 000000 操作成功. extraData may be null, and callers pass null when there is
     * nothing to return.
     */
    protected <ExtraData> void invokeSuccessResult(ExtraData extraData) {
        final JSONObject successResult = ResultUtil.createJsonResult("000000", "操作成功", extraData);
        doResult(successResult);
    }

    protected void invokeFailureResult(String failureCode, JSONObject requestArgument) {
        String failureInfo = getFailureInfo(failureCode, requestArgument);
        final JSONObject failureResult = createFailureResult(failureCode, failureInfo);
        doResult(failureResult);
    }

    /**
     * Uses the platform's generic code. Neither 000001 nor 900003 is in the map, so the info comes
     * from getFailureInfo's formatting path.
     */
    protected void invokeFailureResult(JSONObject requestArgument) {
        String failureCode = getFailureCode();
        String failureInfo = getFailureInfo(failureCode, requestArgument);
        final JSONObject failureResult = createFailureResult(failureCode, failureInfo);
        doResult(failureResult);
    }

    /**
     * Always 900003 regardless of platform, with the info 参数无效(<argument JSON>).
     */
    protected void invokeArgumentFailureResult(JSONObject requestArgument) {
        String failureCode = FAILURE_CODE_FLUTTER;
        String failureInfo = getFailureInfo(FAILURE_INFO_ILLEGAL, requestArgument);
        final JSONObject failureResult = createFailureResult(failureCode, failureInfo);
        doResult(failureResult);
    }

    /**
     * Same mapping as the UpDeviceException branch of throwableConsumer, but with no data; FAILURE
     * and other kinds give 900000.
     */
    protected void invokeFailureResult(UpDeviceResult.ErrorCode errorCode) {
        String failureCode = "900000";
        String failureInfo = "操作失败";
        switch (errorCode) {
            case INVALID:
                failureCode = "900001";
                failureInfo = "操作无效";
                break;
            case TIMEOUT:
                failureCode = "900002";
                failureInfo = "操作超时";
                break;
        }
        final JSONObject failureResult = createFailureResult(failureCode, failureInfo);
        doResult(failureResult);
    }

    protected void invokeDeviceNotExistResult() {
        final JSONObject failureResult = createFailureResult(DEVICE_NOT_EXIST, FAILURE_INFO_DEVICE_NOT_EXIST);
        doResult(failureResult);
    }

    protected void invokeSubDeviceNotExistResult() {
        final JSONObject failureResult = createFailureResult(SUB_DEVICE_NOT_EXIST, FAILURE_INFO_SUB_DEVICE_NOT_EXIST);
        doResult(failureResult);
    }

    /**
     * Returns, without sending, an exception carrying the same code and info that
     * invokeArgumentFailureResult would send.
     */
    protected UpException getArgumentException(JSONObject requestArgument) {
        String failureInfo = getFailureInfo(FAILURE_INFO_ILLEGAL, requestArgument);
        return new UpException(FAILURE_CODE_FLUTTER, failureInfo);
    }

    protected UpException getDeviceNotExistException() {
        return new UpException(DEVICE_NOT_EXIST, FAILURE_INFO_DEVICE_NOT_EXIST);
    }

    protected UpException getSubDeviceNotExistException() {
        return new UpException(SUB_DEVICE_NOT_EXIST, FAILURE_INFO_SUB_DEVICE_NOT_EXIST);
    }

    protected UpException getSdkDeviceNotExistException() {
        //设备对象不存在
        return new UpException(SDK_DEVICE_NOT_EXIST, FAILURE_INFO_SDK_DEVICE_NOT_EXIST);
    }

    /**
     * Wraps a failed device result; when this is thrown inside a stream, it reaches the
     * UpDeviceException branch of throwableConsumer, which maps the result's error code.
     */
    protected UpDeviceException getFailureException(UpDeviceResult result) {
        return new UpDeviceException(result);
    }
}
