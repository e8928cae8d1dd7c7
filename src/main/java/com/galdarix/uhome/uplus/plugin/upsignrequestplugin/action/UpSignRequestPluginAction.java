/*
 * Base for the plugin's bridge actions: it initialises the plugin manager on construction and
 * offers helpers that wrap outcomes into result JSON or into UpBaseResult and HttpCodeResult
 * objects. The helpers use "000000" for success and "000001" for failure, while the exception
 * paths may carry the exception's own code. handleException picks between a plain error shape and
 * one that embeds an HTTP status in the data, based on a manager flag read on each call.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestHelper;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestPluginManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.HttpCodeException;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.HttpCodeResult;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpNebulaException;

import org.json.JSONObject;

public abstract class UpSignRequestPluginAction extends UpPluginAction {

    public UpSignRequestPluginAction(final PluginPlatform pluginPlatform) {
        // The manager singleton's init runs before the platform is set, once for each action
        // instance constructed.
        UpSignRequestPluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);

    }

    @Override
    public <ExtraData> JSONObject createSuccessResult(ExtraData data) {
        return ResultUtil.createJsonResult("000000", "执行成功", data);
    }

    public void invokeSuccessResult(final String retInfo, final Object data) {
        onResult(ResultUtil.createJsonResult("000000", retInfo, data));
    }

    public void invokeFailResult(final String retInfo, final Object data) {
        onResult(ResultUtil.createJsonResult("000001", retInfo, data));
    }

    public void invokeArgumentFailResult(final String jsonParams) {
        // The raw params text is embedded in the message, e.g. params {"url":""} give the info
        // 参数错误({"url":""}) with null data.
        onResult(ResultUtil.createJsonResult("000001", "参数错误(" + jsonParams + ")", null));
    }

    public void handleException(String action, Throwable e) {
        Log.logger().info("H5 {},exception:{}", action, e.getMessage());
        // The flag is read on every call, so changing it in the manager affects the next failure
        // handled.
        if (UpSignRequestPluginManager.getInstance().isReturnHttpErrorCodeWhenRequestFail()) {
            handleHttpException(e);
        } else {
            // An UpNebulaException passes its own retCode, retInfo and retData through unchanged,
            // and any other throwable becomes "000001" with its message as data.
            if (e instanceof UpNebulaException) {
                UpNebulaException ne = (UpNebulaException) e;
                onResult(ResultUtil.createJsonResult(ne.getRetCode(), ne.getRetInfo(), ne.getRetData()));
            } else {
                onResult(ResultUtil.createJsonResult("000001", "执行失败", e.getMessage()));
            }
        }
    }

    /**
     * 按HTTP状态码格式返回异常结果
     */
    private void handleHttpException(Throwable e) {
        // HttpCodeException is tested first, so a throwable matching it uses its own HTTP status;
        // the later branches use DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL.
        if (e instanceof HttpCodeException) {
            HttpCodeException httpCodeException = (HttpCodeException) e;
            int httpCode = httpCodeException.getHttpCode();
            String retCode = httpCodeException.getRetCode();
            String retInfo = httpCodeException.getRetInfo();

            // String.valueOf turns a null retData into the text "null" before it is wrapped with
            // the status code.
            JSONObject retData = UpSignRequestHelper.getHttpCodeResponseJSONObject(httpCode, String.valueOf(httpCodeException.getRetData()));
            Log.logger().info("handleHttpException HttpCodeException httpCode=" + httpCode + ",retCode=" + retCode + ",retInfo=" + retInfo + ",retData=" + retData);
            onResult(ResultUtil.createJsonResult(retCode, retInfo, retData));

        } else if (e instanceof UpNebulaException) {
            UpNebulaException ne = (UpNebulaException) e;
            String retCode = ne.getRetCode();
            String retInfo = ne.getRetInfo();
            int httpCode = UpSignRequestHelper.DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL;
            JSONObject retData = UpSignRequestHelper.getHttpCodeResponseJSONObject(httpCode, String.valueOf(ne.getRetData()));
            Log.logger().info("handleHttpException UpNebulaException retCode=" + retCode + ",retInfo=" + retInfo + ",retData=" + retData);
            onResult(ResultUtil.createJsonResult(retCode, retInfo, retData));

        } else {
            int httpCode = UpSignRequestHelper.DEFAULT_HTTP_CODE_WHEN_REQUEST_FAIL;
            // Here the exception message, which may be null, serves as the response text because
            // there is no ret data.
            JSONObject retData = UpSignRequestHelper.getHttpCodeResponseJSONObject(httpCode, e.getMessage());
            Log.logger().info("handleHttpException else retCode=000001,retInfo=执行失败,retData=" + retData);
            onResult(ResultUtil.createJsonResult("000001", "执行失败", retData));
        }
    }

    public <ExtraData> void invokeCallback(UpBaseResult<String> result, UpBaseCallback<String> callback) {
        // A null callback is ignored, so passing one is optional.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public UpBaseResult<String> createBaseFailureResult(String retData) {
        return createResult(UpBaseCode.FAILURE, retData, "000001", "执行失败");
    }

    public <ExtraData> UpBaseResult<ExtraData> createResult(UpBaseCode code, Object retData, String retCode, String retInfo) {
        return new UpBaseResult<>(code, (ExtraData) retData, retCode, retInfo);
    }

    public <ExtraData> UpBaseResult<ExtraData> createBaseSuccessResult(ExtraData retData) {
        return new UpBaseResult<>(UpBaseCode.SUCCESS, retData, "000000", "执行成功");
    }

    /**
     * The HTTP result factories add a status code to the same code and info pairs that the
     * UpBaseResult factories use.
     */
    public HttpCodeResult<String> createHttpFailureResult(int httpCode, String retData) {
        return new HttpCodeResult<>(httpCode, UpBaseCode.FAILURE, retData, "000001", "执行失败");
    }

    public <ExtraData> HttpCodeResult<ExtraData> createHttpSuccessResult(int httpCode, ExtraData retData) {
        return new HttpCodeResult<>(httpCode, UpBaseCode.SUCCESS, retData, "000000", "执行成功");
    }
}
