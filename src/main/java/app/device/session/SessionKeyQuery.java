/*
 * Caches session-key lookups per device temp id in a static map of QueryState objects and drives
 * them by polling. resolveState creates a state on first sight, launches a request when the state
 * is FAILED, returns null while a request is pending, and returns the state once it holds SUCCESS.
 * The two device-service requests fill the state from their network callbacks, and
 * querySessionKeyAndRssi does the same through HttpRequestManager. isReady and isCached only read
 * the cache. This class never removes entries, so a success is reused by every later resolveState
 * for that temp id.
 */
package app.device.session;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.SessionKeyInfoDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactoryV2;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.SessionKeyResponse;
import com.galdarix.uhome.search.service.entity.DeviceInfoResultDto;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.discovery.BleSearcher;
import softap.parse.DeviceIdUtils;

public class SessionKeyQuery {
    public static final String sessionKeyPath = "/dcs/device-service-2c/get/device/binding/appCodeType-sessionKey";
    /**
     * Keyed by device temp id. It is public and static, so all devices share it, and its state
     * objects are changed from the network callbacks.
     */
    public static final Map<String, QueryState> queryCache = new ConcurrentHashMap<>();

    /**
     * A new state starts as FAILED, so the first resolveState call sends a request.
     */
    public interface QueryStatus {
        int STATE_FAILED = 0;
        int STATE_QUERYING = 1;
        int STATE_SUCCESS = 2;
    }

    /**
     * finished is set when a request completes either way, and state tells the outcome. resultCode
     * is "00000" on success, or the ApiException failure reason on error.
     */
    public static class QueryState {
        public String deviceTmpId;
        public String resultCode;
        public String productCode;
        public SessionKeyInfoDto sessionKeyInfo = null;
        public int state = QueryStatus.STATE_FAILED; // default is failed
        public boolean finished = false;
        public int lastBindStatus;
        public DevicePowerInfo devicePowerInfo;

    }

    public static QueryState createState(String tmpId) {
        QueryState status = new QueryState();
        status.deviceTmpId = tmpId;
        return status;
    }

    /**
     * Returns null both while a request is pending and on the call that starts one, so callers
     * poll again later. Example: the first call creates a FAILED state, sends a request and
     * returns null; once onSuccess sets SUCCESS, the next call returns the state. A failed request
     * is re-sent on the next call.
     */
    public static QueryState resolveState(UHomeDeviceInfo device) {
        String tid = device.getDeviceTmpId();
        QueryState status = queryCache.get(tid);
        if (status == null) {
            status = createState(tid);
            // The entry is stored before the state check, so even the first call leaves one that
            // isCached reports.
            queryCache.put(tid, status);
        }
        if (status.state == QueryStatus.STATE_QUERYING) {
            return null;
        }
        if (status.state == QueryStatus.STATE_FAILED) {
            // The BleSearcher flag selects the v2 request, which sends optional fields only when
            // non-empty and also records bind status and power info.
            if (BleSearcher.getInstance().getUnbindFoundEnabled().get())
                queryDeviceInfoV2(device, status);
            else
                queryDeviceInfo(device, status);
            return null;
        }
        return status;
    }

    /**
     * Legacy request keyed by MAC with timeout 5. The state is set to QUERYING before sending, so
     * concurrent resolveState calls do not send a second request.
     */
    public static void queryDeviceInfo(UHomeDeviceInfo unbindDevice, QueryState queryState) {
        String host = "https://" + SDKRuntime.getInstance().getUwsDomain() + sessionKeyPath;
        ConfigurableDeviceInfo configurableInfo = unbindDevice.getConfigurableInfo();
        QCDeviceInfo qcDeviceInfo = unbindDevice.getQCDeviceInfo();
        Map<String, Object> body = new HashMap<>(2);
        body.put("mac", unbindDevice.getMac());
        body.put("shortProductCode", configurableInfo.getModelShortID());
        body.put("appTypeCodeName", configurableInfo.getAppTypeName());
        body.put("rootKeyVer", TextUtils.isEmpty(configurableInfo.getKeyVer()) ? "1" : configurableInfo.getKeyVer());

        queryState.state = QueryStatus.STATE_QUERYING;
        new DeviceCenterRequestFactoryV2.Builder()
                .requestType(2)
                .setUrl(host)
                .setBody(JSON.toJSONString(body))
                .setCallback(new ResponseCallControlV2<>(new IResponseCallback<DeviceInfoResultDto>() {
                    @Override
                    public void onSuccess(DeviceInfoResultDto response) {
                        uSDKLogger.d("queryDeviceInfo<%s> success %s %s", unbindDevice.getMac(),
                                response.toString());
                        qcDeviceInfo.setInvalidSessionKey(false);
                        queryState.sessionKeyInfo = response.getSessionKeyInfoDto();
                        // This path marks every successful result as discoverable, whatever the
                        // server returned.
                        queryState.sessionKeyInfo.setDiscoverability(true);
                        queryState.productCode = response.getProductCode();
                        queryState.resultCode = "00000";
                        queryState.state = QueryStatus.STATE_SUCCESS;
                        queryState.finished = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d("queryDeviceInfo<%s> onError %s", unbindDevice.getMac(), e);
                        if (e instanceof ApiException) {
                            // Errors other than ApiException leave resultCode as it was, so a
                            // value from an earlier attempt can remain.
                            queryState.resultCode = ((ApiException) e).getError().getFailureReason();
                        }
                        queryState.state = QueryStatus.STATE_FAILED;
                        queryState.finished = true;
                    }
                }))
                .setTimeout(5)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build()
                .execute();
    }

    /**
     * Unlike the actuator's request, this one sends controllable=false and identifies the device
     * by MAC rather than by device id.
     */
    public static void queryDeviceInfoV2(UHomeDeviceInfo unbindDevice, QueryState queryState) {
        String host = "https://" + SDKRuntime.getInstance().getUwsDomain() + sessionKeyPath;
        Map<String, Object> body = new HashMap<>();
        body.put("mac", unbindDevice.getMac());
        body.put("controllable", false);

        if (!TextUtils.isEmpty(unbindDevice.getConfigurableInfo().getModelShortID())) {
            body.put("shortProductCode", unbindDevice.getConfigurableInfo().getModelShortID());
        }
        if (!TextUtils.isEmpty(unbindDevice.getConfigurableInfo().getAppTypeName())) {
            body.put("appTypeCodeName", unbindDevice.getConfigurableInfo().getAppTypeName());
        }
        body.put("rootKeyVer", TextUtils.isEmpty(unbindDevice.getConfigurableInfo().getKeyVer()) ? "1" : unbindDevice.getConfigurableInfo().getKeyVer());
        body.put("supportQC", DeviceIdUtils.supportsWithoutWifi(unbindDevice.getConfigurableInfo().getConfigVer()));
        uSDKLogger.d("queryDeviceInfoV2 <%s> configVer<%s>", unbindDevice.getMac(), unbindDevice.getConfigurableInfo().getConfigVer());

        queryState.state = QueryStatus.STATE_QUERYING;
        QCDeviceInfo qcDeviceInfo = unbindDevice.getQCDeviceInfo();
        new DeviceCenterRequestFactoryV2.Builder()
                .setApiVersion("v2")
                .requestType(2)
                .setUrl(host)
                .setBody(JSON.toJSONString(body))
                .setCallback(new ResponseCallControlV2<>(new IResponseCallback<DeviceInfoResultDto>() {
                    @Override
                    public void onSuccess(DeviceInfoResultDto response) {
                        // A null body counts as failure, and finished is still set, so isReady
                        // turns true.
                        if (response != null) {
                            uSDKLogger.d("queryDeviceInfoV2<%s> success %s %s", unbindDevice.getMac(),
                                    response.toString());
                            qcDeviceInfo.setInvalidSessionKey(false);
                            queryState.sessionKeyInfo = response.getSessionKeyInfoDto();
                            queryState.productCode = response.getProductCode();
                            queryState.lastBindStatus = response.getLastBindStatus();
                            queryState.devicePowerInfo = response.getDevicePowerInfo();
                            queryState.resultCode = "00000";
                            queryState.state = QueryStatus.STATE_SUCCESS;
                        } else {
                            queryState.state = QueryStatus.STATE_FAILED;
                        }
                        queryState.finished = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d("queryDeviceInfoV2<%s> onError %s", unbindDevice.getMac(), e);
                        if (e instanceof ApiException) {
                            queryState.resultCode = ((ApiException) e).getError().getFailureReason();
                        }
                        queryState.state = QueryStatus.STATE_FAILED;
                        queryState.finished = true;
                    }
                }))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build()
                .execute();
    }

    /**
     * Null or empty temp ids are never reported as cached.
     */
    public static boolean isCached(String tid) {
        if(TextUtils.isEmpty(tid)) return false;
        return queryCache.containsKey(tid);
    }

    /**
     * Fetches the session key through HttpRequestManager using the product code; without one it
     * returns at once and leaves status untouched. It never sets finished, productCode or
     * resultCode, so isReady does not change because of this call.
     */
    public static void querySessionKeyAndRssi(UHomeDeviceInfo device, QueryState status) {
        ConfigurableDeviceInfo configurableDeviceInfo = device.getConfigurableInfo();
        QCDeviceInfo qcDeviceInfo = device.getQCDeviceInfo();
        String PC = configurableDeviceInfo.getProductCode();
        if (TextUtils.isEmpty(PC)) {
            return;
        }
        uSDKLogger.d("querySessionKeyAndRSSI start %s", device);
        status.state = QueryStatus.STATE_QUERYING;
        Map<String, Object> params = new HashMap<>(4);
        // mac is filled from getDevId, not from getMac.
        params.put("mac", configurableDeviceInfo.getDevId());
        params.put("appTypeName", configurableDeviceInfo.getAppTypeName());
        params.put("keyVersion", configurableDeviceInfo.getKeyVer());
        params.put("productCode", PC);
        String phoneUserId = SDKRuntime.getInstance().getUserId();
        // userId is sent only when the runtime has a non-blank one.
        if (StringUtil.isNotBlank(phoneUserId)) {
            params.put("userId", phoneUserId);
        }

        HttpRequestManager.getInstance().queryDevAuthSessionKey(params, new IResponseCallback<SessionKeyResponse>() {
            @Override
            public void onSuccess(SessionKeyResponse response) {
                uSDKLogger.d("querySessionKeyAndRSSI success %s %s", response, device);
                // A response that reports failure is treated like a transport error.
                if (response.isSuccess()) {
                    qcDeviceInfo.setInvalidSessionKey(false);
                    status.sessionKeyInfo = response.getPayload();
                    status.state = QueryStatus.STATE_SUCCESS;
                } else {
                    status.state = QueryStatus.STATE_FAILED;
                }
            }

            @Override
            public void onError(Exception e) {
                uSDKLogger.d("querySessionKeyAndRSSI onError %s", e);
                status.state = QueryStatus.STATE_FAILED;
            }
        });
    }

    /**
     * True once a request has finished, whether it succeeded or failed; callers must read state to
     * tell which.
     */
    public static boolean isReady(UHomeDeviceInfo device) {
        String tid = device.getDeviceTmpId();
        QueryState status = queryCache.get(tid);
        if (status == null) {
            return false;
        }
        return status.finished;
    }
}
