/*
 * Sends two kinds of OTA requests to the cloud through uAccount.sendCustomRequest, using the
 * SDKRuntime domain, appId and token. checkLocalUpgrade checks the version strings first, then
 * builds a POST body from the device identity and trimmed hardware and software versions. It runs
 * the request inside a RetryDo, which makes one attempt per onceBegin call. Network errors lead to
 * another attempt until three have occurred, while a cloud rejection stops at once; finish then
 * turns the last result into a callback. batchQueryUpgradeStatus sends one request for a list of
 * device IDs with no retry and returns the raw data string.
 */
package usdk.ota;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.local.model.OtaInfoWrapper;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.RetryDo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OtaUpgradeChecker {

    //最大重试次数
    public static final int MAX_RETRY_COUNT = 3;
    //重试间隔 1S
    public static final long RETRY_INTERVAL_MS = 1000L;
    //重试超时 5S
    public static final long RETRY_TIMEOUT_MS = 5000L;

    /**
     * 本地升级检查
     *
     * @param typeId typeId
     * @param deviceId 设备Id
     * @param macAddress 设备mac地址
     * @param verHard 硬件版本号
     * @param verSoft 软件版本号
     * @param softType 软件类型
     * @param otaInfoWrapperICallback 请求回调
     */
    public static void checkLocalUpgrade(String typeId, String deviceId, String macAddress,
                                         String verHard, String verSoft,
                                         String softType,
                                         ICallback<OtaInfoWrapper> otaInfoWrapperICallback) {

        uSDKLogger.d("[ota] checkUpgradeState : verHard = " + verHard + ", verSoft = "+ verSoft+ ", hardwareType = " + verHard + ", softwareType = " + softType);

        // All three must be non-empty before any substring below; typeId, deviceId and macAddress
        // are sent without a check. On failure no request is made.
        if (TextUtils.isEmpty(verHard) || TextUtils.isEmpty(verSoft) || TextUtils.isEmpty(softType)) {
            CallbackCaller.failure(otaInfoWrapperICallback, ErrorConst.ERR_INTERNAL.toError());
        } else {

            final String urlCheckUpgradeState = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/ota/v2/protected/module/localupgrade/check";

            CustomReqInfo reqInfo = new CustomReqInfo();
            reqInfo.setUrl(urlCheckUpgradeState);
            //封装body
            Map<String, Object> body = new HashMap<>(7);
            //模组类型，固定传 wifimodule
            body.put("moduleType", "wifimodule");
            body.put("typeId", typeId);
            body.put("deviceId", deviceId);
            body.put("macAddress", macAddress);
            //硬件类型
            body.put("hardType", verHard.substring(0, 1));
            //硬件版本
            int subIndex = verHard.length() - 6;
            // Keeps only the last six characters. A 10-character version gives subIndex 4 and
            // sends indexes 4 to 9; a 4-character one gives -2, clamped to 0, so the whole string
            // is sent. The hardType entry above is the first character, which the empty check
            // guarantees exists.
            subIndex = subIndex < 0 ? 0 : subIndex;
            body.put("hardVer", verHard.substring(subIndex, verHard.length()));
            //software类型
            body.put("softType", softType);
            //software版本号
            subIndex = verSoft.length() - 6;
            // Same six-character tail rule, applied to the software version.
            subIndex = subIndex < 0 ? 0 : subIndex;
            body.put("softVer", verSoft.substring(subIndex, verSoft.length()));

            reqInfo.setBody(body);

            //封装header
            Map<String, String> header = new HashMap<>(1);
            // The appId and token are read from SDKRuntime when the request is built, so each
            // check uses the current token, and every retry reuses this same request.
            header.put("appId", SDKRuntime.getInstance().getAppId());
            header.put("accessToken", SDKRuntime.getInstance().getToken());
            reqInfo.setHeaders(header);
            //指定使用post请求
            reqInfo.setRequestType(HttpRequestType.POST);
            //使用https协议
            reqInfo.setHttps(true);
            reqInfo.setNotUwsType(false);
            reqInfo.setTimeout(5);
            uSDKLogger.d("[ota] reqInfo: " + reqInfo.toString());

            // Each check counts its own HTTP errors, so an overlapping check cannot cut its three
            // retries short.
            final AtomicInteger httpErrorCount = new AtomicInteger(0);

            // Built with a 5000 ms timeout and a 1000 ms interval, and launched by start() at the
            // end. Each attempt must end with onceEnd(result) for RetryDo to learn its outcome.
            new RetryDo<OtaInfoWrapper>(RETRY_TIMEOUT_MS, RETRY_INTERVAL_MS) {

                @Override
                public void onceBegin(long deadline) {
                    // A new result for each attempt, so an earlier attempt's error never leaks
                    // into a later one.
                    CommonResult<OtaInfoWrapper> result = new CommonResult<>();


                    uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), reqInfo, new IAccountListener<String>() {
                        @Override
                        public void onResponseSuccess(String responseBody) {
                            uSDKLogger.d("[ota] getlocalinfoSuccess " + responseBody);
                            // The response is a JSON envelope; its data member is taken as a
                            // string and then mapped into OtaInfoWrapper.
                            String data = JSON.parseObject(responseBody).getString("data");

                            OtaInfoWrapper otaInfoWrapper = JSON.parseObject(data, OtaInfoWrapper.class);

                            // This success error is the marker that finish compares against.
                            result.setError(ErrorConst.RET_USDK_OK.toError());
                            result.setData(otaInfoWrapper);

                            onceEnd(result);
                        }

                        @Override
                        public void onHttpError(RespCommonModel model) {
                            uSDKLogger.d("[ota] getlocalinfoonHttpError " + model.toString());

                            // Network failure keeps the server retCode as the description and
                            // retInfo as the failure reason.
                            uSDKError sdkError = ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError();
                            sdkError.setDescription(model.getRetCode());
                            sdkError.setFailureReason(model.getRetInfo());

                            result.setError(sdkError);

                            //最大重试次数是3次
                            if (httpErrorCount.incrementAndGet() >= MAX_RETRY_COUNT) {
                                // Trace: the first and second HTTP errors give counts 1 and 2 and
                                // allow another attempt; the third gives 3, so stop() is called
                                // and this error becomes the final result.
                                stop();
                            }

                            // Called on every HTTP error, including the last one, so each attempt
                            // reports its result.
                            onceEnd(result);

                        }

                        @Override
                        public void onResponseFailed(RespCommonModel model) {
                            uSDKLogger.d("[ota] getlocalinfoFailed " + model.toString());

                            // A cloud rejection is not retried; its retCode and retInfo are copied
                            // as in the network case.
                            uSDKError sdkError = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            sdkError.setDescription(model.getRetCode());
                            sdkError.setFailureReason(model.getRetInfo());

                            result.setError(sdkError);
                            //非http_error,不需要重试，停止
                            stop();
                            onceEnd(result);
                        }
                    });
                }

                @Override
                public void finish(CommonResult<OtaInfoWrapper> result) {
                    // Only these three error kinds produce a callback: success passes the parsed
                    // data, and the two failure kinds pass their error.
                    if (ErrorConst.RET_USDK_OK.toError().sameAs(result.getError())) {
                        CallbackCaller.success(otaInfoWrapperICallback, result.getData());
                    } else if (ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError().sameAs(result.getError()) || ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError().sameAs(result.getError())) {
                        CallbackCaller.failure(otaInfoWrapperICallback, result.getError());
                    }
                }
            }.start();


        }
    }

    /**
     * 批量查询设备升级状态
     * 
     * @param deviceIdList 设备ID列表
     * @param callback 回调
     */
    public static void batchQueryUpgradeStatus(List<String> deviceIdList, ICallback<String> callback) {
        
        // 参数校验
        if (deviceIdList == null || deviceIdList.isEmpty()) {
            // A null or empty list fails with an invalid-parameter error before any request is
            // built.
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        
        // A null callback ends the call here, and no request is sent.
        if (callback == null) {
            return;
        }
        
        // 构建请求URL
        final String url = "https://" + SDKRuntime.getInstance().getUwsDomain()
                + "/ota/v2/protected/fota/batchQueryOtaStatus";
        
        // 封装请求信息
        CustomReqInfo reqInfo = new CustomReqInfo();
        reqInfo.setUrl(url);
        
        // 封装body
        Map<String, Object> body = new HashMap<>();
        // The whole list goes in one body field, so one request covers every device.
        body.put("deviceIdList", deviceIdList);
        reqInfo.setBody(body);
        
        // 封装header
        Map<String, String> header = new HashMap<>(2);
        header.put("appId", SDKRuntime.getInstance().getAppId());
        header.put("accessToken", SDKRuntime.getInstance().getToken());
        reqInfo.setHeaders(header);
        
        // 设置请求参数
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setNotUwsType(false);
        // A longer timeout than the single check's 5, for a request covering many devices.
        reqInfo.setTimeout(30);
        
        uSDKLogger.d("[ota] batchCheckOTAUpgrade reqInfo: " + reqInfo.toString());
        
        // 发送请求
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), reqInfo, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String responseBody) {
                uSDKLogger.d("[ota] batchCheckOTAUpgrade success: " + responseBody);
                // Unlike checkLocalUpgrade, the data member is passed on as a raw string without
                // mapping to a model.
                String data = JSON.parseObject(responseBody).getString("data");
                
                CallbackCaller.success(callback, data);
            }
            
            @Override
            public void onHttpError(RespCommonModel model) {
                uSDKLogger.d("[ota] batchCheckOTAUpgrade http error: " + model.toString());
                
                // An HTTP error is reported as a timeout and not retried; the server details are
                // only logged.
                CallbackCaller.failure(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
            }
            
            @Override
            public void onResponseFailed(RespCommonModel model) {
                uSDKLogger.d("[ota] batchCheckOTAUpgrade failed: " + model.toString());
                
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                // Code and info are joined with a colon, so retCode A and retInfo B give the
                // reason A:B.
                error.setFailureReason(model.getRetCode() + ":" + model.getRetInfo());
                CallbackCaller.failure(callback, error);
            }
        });
    }

}
