/*
 * Sends cloud requests for mesh devices: binding and version updates, user-group create, add,
 * remove, delete and delayed reporting, and lookups of gateway capacity, gateway sub-network,
 * mobile mesh network and device out-of-band data. Each method reads the domain and credentials
 * from the shared SDKRuntime instance and appends a path constant to form the URL. It serializes a
 * map to a JSON body and passes it, with a callback, to one of two request factories. The
 * DeviceCenterRequestFactoryV2 methods send the trace id as a uTraceId header and either hand the
 * caller's IResponseCallback straight through or wrap a CreateGroupResponse handler. The
 * DeviceCenterRequestFactory methods also give client id, token and trace id to the factory's
 * setHeader and turn a RetDataResponse into a typed result for an ICallback.
 */
package com.galdarix.uhome.mesh.http;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControl;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactory;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactoryV2;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state, so one instance can serve every request; only the path constants and
 * the lazily built singleton live on the class.
 */
public class MeshHttpRequestManager {
    public static final String TAG = "MeshHttpRequestManager";
    public static final String HTTPS_REQ_DEVICE_BIND = "/dcs/device-mesh/bind";
    public static final String HTTPS_REQ_UPDATE_DEVICE_VER = "/dcs/device-mesh/update/device-version";
    public static final String HTTPS_REQ_DELAY_REPORT_USER_GROUP = "/dcs/device-group/user-group/delayed-reporting";
    public static final String HTTPS_REQ_ADD_USER_GROUP = "/dcs/device-group/user-group/add";
    public static final String HTTPS_REQ_REMOVE_USER_GROUP = "/dcs/device-group/user-group/remove";
    public static final String HTTPS_REQ_DELETE_USER_GROUP = "/dcs/device-group/user-group/delete";
    public static final String HTTPS_REQ_CREATE_USER_GROUP = "/dcs/device-group/user-group/create";
    public static final String HTTPS_REQ_GET_GATEWAY_INFO = "/channel-m2m/mesh-net/gateway/capacity";
    public static final String HTTPS_REQ_SAVE_GATEWAY_INFO = "/channel-m2m/mesh-net/gateway/add-device";
    public static final String HTTPS_REQ_GET_GATEWAY_SUB_NET_INFO = "/channel-m2m/mesh-net/gws/net";
    /**
     * These two paths are private, unlike the ones above. They are used only inside this class, by
     * the mobile-info and device out-of-band lookups.
     */
    private static final String HTTPS_REQ_MOBILE_INFO = "/channel-m2m/mesh-net/mobile/net";
    private static final String HTTPS_REQ_DEVICE_OBB = "/channel-m2m/mesh-net/device/oob/byFamilyId";

    /**
     * Set once by getInstance and never reset, so every caller after the first gets the same
     * object.
     */
    private static MeshHttpRequestManager mHttpRequestManager;

    /**
     * Lazily creates the single instance. The outer null check skips the lock once the field is
     * set. The inner check, made while holding the class lock, stops two threads that both saw
     * null from each building an instance.
     */
    public static MeshHttpRequestManager getInstance() {
        if (mHttpRequestManager == null) {
            synchronized (MeshHttpRequestManager.class) {
                if (mHttpRequestManager == null) {
                    mHttpRequestManager = new MeshHttpRequestManager();
                }
            }
        }
        return mHttpRequestManager;
    }
	
	/**
	 * Sends the bind request with version fields in one body. Unlike the other V2 calls here, it
	 * sets the app id and sends no uTraceId header. The traceNode parameter is not read in this
	 * method.
	 */
	@Deprecated
    public void httpDeviceBindAndSaveVersion(TraceNode traceNode, DeviceBindParm deviceBindParm,
                                             IResponseCallback<CommonResponse> callback) {
        uSDKLogger.d("httpDeviceBind start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        // The domain is read from the runtime on every call rather than cached, so a domain change
        // in SDKRuntime affects the next request.
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_DEVICE_BIND;
        // Every field is copied from deviceBindParm whatever its value, so a null getter result
        // goes into the map under its key. How the JSON library writes such an entry is up to that
        // library.
        Map<String, Object> postData = new HashMap<>();
        postData.put("deviceId", deviceBindParm.getDeviceId());
        postData.put("meshDevKey", deviceBindParm.getMeshDevKey());
        postData.put("typeId", deviceBindParm.getTypeId());
        postData.put("meshNetId", deviceBindParm.getMeshNetId());
        postData.put("gatewayDeviceId", deviceBindParm.getGatewayDeviceId());
        postData.put("upVers", deviceBindParm.getUpVers());
        postData.put("upgrade", deviceBindParm.getUpgrade());
        postData.put("modules", deviceBindParm.getModules());
        postData.put("productCode", deviceBindParm.getProductCode());
        postData.put("channel", deviceBindParm.getChannel());

        // ResponseCallControlV2 wraps the caller's callback, so the caller receives the parsed
        // CommonResponse directly and no success check is made in this class.
        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setAppId(runtime.getAppId())
                .setBody(JSON.toJSONString(postData))
                .setCallback(new ResponseCallControlV2<>(callback))
                .setTimeout(15)
                .isMainThread(false)
                .httpDnsEnable(true)
                .build();
        // execute() is called explicitly on the built V2 factory. The V2 builder chains in this
        // class all end with build() followed by execute().
        factory.execute();
    }

    /**
     * Reports a device's version data (upVers, the upgrade int and the module list) for one
     * deviceId. The response goes unchanged to the caller's IResponseCallback through
     * ResponseCallControlV2.
     */
    public void httpUpdateDeviceVer(TraceNode traceNode, String deviceId,
                                    String upVers, int upgrade, List<Module> modules, IResponseCallback<CommonResponse> callback) {
        uSDKLogger.d("httpUpdateDeviceVer start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_UPDATE_DEVICE_VER;
        // Starts as an empty string, so without a TraceNode the uTraceId header is still set, just
        // with an empty value. Every method below uses the same pattern.
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("deviceId", deviceId);
        postData.put("upVers", upVers);
        postData.put("upgrade", upgrade);
        // The Module list is put into the map as is and serialized by JSON.toJSONString together
        // with the other fields.
        postData.put("modules", modules);

        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(JSON.toJSONString(postData))
                .setCallback(new ResponseCallControlV2<>(callback))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Tells the cloud to report a user group with a delay. Success only means the response's
     * isSuccess() was true; the callback then gets back the same groupDeviceId that was passed in,
     * not a value from the response.
     */
    public void httpDelayReportUserGroup(TraceNode traceNode, String groupDeviceId,
                                         String groupAddr, ICallback<String> callback) {
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_DELAY_REPORT_USER_GROUP;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("groupDeviceId", groupDeviceId);
        postData.put("groupAddr", groupAddr);
        // The body is serialized once and reused three times: for the start log, as the request
        // body, and in the failure log inside onSuccess.
        String body = JSON.toJSONString(postData);
        uSDKLogger.d("httpDelayReportUserGroup start: %s", body);
        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(body)
                .setCallback(new ResponseCallControl<>(new IResponseCallback<CreateGroupResponse>() {
                    // Transport or parse errors reach here. The exception message is only logged;
                    // the callback gets a plain common cloud error with no description. The null
                    // check lets callers pass no callback.
                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + " https error :" + e.getMessage());
                        if (callback != null) {
                            callback.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                        }
                    }

                    // The response is parsed as CreateGroupResponse, the same type used by
                    // httpCreateUserGroup, but only its success flag and retCode are read here.
                    @Override
                    public void onSuccess(CreateGroupResponse createGroupResponse) {
                        // On a failed response, the cloud retCode is copied into the error's
                        // failure reason, and the method returns so onSuccess is never also
                        // called.
                        if (!createGroupResponse.isSuccess()) {
                            uSDKLogger.d(TAG + " postData:%s, https error: %s", body, createGroupResponse);
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(createGroupResponse.getRetCode());
                            if (callback != null) {
                                callback.onFailure(error);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(groupDeviceId);
                        }
                    }
                }))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Adds deviceId to the user group groupDeviceId. needSendCmd is a String and goes into the
     * body unchanged. The result goes to the caller through ResponseCallControl (not the V2
     * wrapper used by the version update).
     */
    public void httpAddUserGroup(TraceNode traceNode, String deviceId, String groupDeviceId,
                                 String needSendCmd, IResponseCallback<CommonResponse> callback) {
        uSDKLogger.d("httpAddUserGroup start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_ADD_USER_GROUP;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("deviceId", deviceId);
        postData.put("groupDeviceId", groupDeviceId);
        postData.put("needSendCmd", needSendCmd);

        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        // Apart from the path and body, this chain is the same as httpRemoveUserGroup's, so the
        // two requests differ only in what the server does with the path.
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(JSON.toJSONString(postData))
                .setCallback(new ResponseCallControl<>(callback))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Mirror of httpAddUserGroup with the remove path. The body has the same three fields
     * (deviceId, groupDeviceId, needSendCmd) and the response is passed through untouched.
     */
    public void httpRemoveUserGroup(TraceNode traceNode, String deviceId, String groupDeviceId,
                                    String needSendCmd, IResponseCallback<CommonResponse> callback) {
        uSDKLogger.d("httpRemoveUserGroup start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_REMOVE_USER_GROUP;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("deviceId", deviceId);
        postData.put("groupDeviceId", groupDeviceId);
        postData.put("needSendCmd", needSendCmd);

        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(JSON.toJSONString(postData))
                .setCallback(new ResponseCallControl<>(callback))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Deletes a whole user group. Only groupDeviceId is sent, so no member deviceId is needed.
     */
    public void httpDeleteUserGroup(TraceNode traceNode, String groupDeviceId,
                                    IResponseCallback<CommonResponse> callback) {
        uSDKLogger.d("httpRemoveUserGroup start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_DELETE_USER_GROUP;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("groupDeviceId", groupDeviceId);

        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(JSON.toJSONString(postData))
                .setCallback(new ResponseCallControl<>(callback))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Asks the cloud to create a user group for deviceId and, on success, returns the new group's
     * device id read from the response payload. listener is called without a null check, so it
     * must not be null.
     */
    public void httpCreateUserGroup(TraceNode traceNode, String deviceId,
                                    ICallback<String> listener) {
        uSDKLogger.d("httpCreateUserGroup start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_CREATE_USER_GROUP;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("deviceId", deviceId);
        // Kept in a local so the failure log in onSuccess can print exactly the body that was
        // sent.
        String body = JSON.toJSONString(postData);
        DeviceCenterRequestFactoryV2.Builder builder = new DeviceCenterRequestFactoryV2.Builder();
        DeviceCenterRequestFactoryV2 factory = builder
                .requestType(2)
                .setUrl(url)
                .setHeader("uTraceId", traceId)
                .setBody(body)
                .setCallback(new ResponseCallControl<>(new IResponseCallback<CreateGroupResponse>() {
                    // Unlike httpDelayReportUserGroup, the exception message is copied into the
                    // error description, so the caller can see why the transport failed.
                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + " https error :" + e.getMessage());
                        uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                        error.setDescription(e.getMessage());
                        listener.onFailure(error);
                    }

                    @Override
                    public void onSuccess(CreateGroupResponse response) {
                        // A successful response has three outcomes: payload missing, payload read,
                        // or an exception while reading it. Each ends in exactly one listener
                        // call, and the return after the try keeps the failure path below from
                        // also running.
                        if (response.isSuccess()) {
                            try {
                                // A success flag with a null payload is still a failure. The error
                                // carries the response retCode through toError(retCode) and a
                                // fixed "payload data is empty!" description.
                                if (response.payload == null) {
                                    uSDKLogger.d(TAG + "https create user group response:" + response);
                                    uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(
                                            response.getRetCode());
                                    error.setDescription("payload data is empty!");
                                    listener.onFailure(error);
                                } else {
                                    uSDKLogger.d("CreateGroupResponse: %s", response);
                                    // The group id is taken from the payload key devId. If that
                                    // key is absent, the call returns whatever getString yields
                                    // for a missing key, and that is passed to onSuccess as is.
                                    String groupDeviceId = response.payload.getString("devId");
                                    listener.onSuccess(groupDeviceId);
                                }
                            } catch (Exception e) {
                                // An exception while reading the payload becomes a failure that
                                // carries the retCode and the exception message.
                                uSDKLogger.d(TAG + "https: parser create user group response error :" + e);
                                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(
                                        response.getRetCode());
                                error.setDescription(e.getMessage());
                                listener.onFailure(error);
                            }
                            return;
                        }
                        // Reached only when isSuccess() is false. The error gets both the retCode
                        // and the server's retInfo text as its description.
                        uSDKLogger.d(TAG + " postData:%s, https error: %s", body, response);
                        uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(response.getRetCode());
                        error.setDescription(response.getRetInfo());
                        listener.onFailure(error);
                    }
                }))
                .setTimeout(15)
                .isMainThread(false)
				.httpDnsEnable(true)
                .build();
        factory.execute();
    }

    /**
     * Fetches the available capacity of the user's mesh gateways. It sends an empty body and gives
     * back a list that is never null.
     */
    public void httpGetMeshGatewayDevInfo(TraceNode traceNode,
                                          ICallback<List<GwAvailableCapacity>> listener) {
        uSDKLogger.d("httpGetMeshGatewayDevInfo start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_GET_GATEWAY_INFO;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        // The older factory takes credentials separately. The token, client id and trace id go to
        // setHeader, and the app id and key go to their own setters.
        String token = runtime.getToken();
        String appId = runtime.getAppId();
        String appKey = runtime.getAppKey();
        String clientId = runtime.getAppClientId();
        // Unlike the V2 methods, this chain ends with build() and no explicit execute(). It also
        // sets callTimeout(true) and postMainThread(false) in addition to the 15 timeout.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                // Url请填入对应的uws地址
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
				.callTimeout(true)
                // 填入接口需要的Header
                .setHeader("", HTTPS_REQ_GET_GATEWAY_INFO, clientId, token, traceId,
                        null)
                .setCallback(new ResponseCallControl<RetDataResponse>(new IResponseCallback<RetDataResponse>() {
                    // retData is a JSON array string parsed into GwAvailableCapacity objects. A
                    // failed response stops here with the retCode as the failure reason.
                    @Override
                    public void onSuccess(RetDataResponse retDataResponse) {
                        uSDKLogger.d(TAG + "https resp :" + retDataResponse);
                        if (!retDataResponse.isSuccess()) {
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(retDataResponse.getRetCode());
                            listener.onFailure(error);
                            return;
                        }
                        try {
                            List<GwAvailableCapacity> gwCapacities = JSON.parseArray(retDataResponse.getRetData(),
                                    GwAvailableCapacity.class);
                            // If parseArray returns null (for example with empty retData), the
                            // result is an empty list, so callers can iterate it without a null
                            // check.
                            if (gwCapacities == null) {
                                gwCapacities = new ArrayList<GwAvailableCapacity>(0);
                            }
                            listener.onSuccess(gwCapacities);
                        } catch (Exception e) {
                            // A parse exception is logged together with the whole response and
                            // reported as a plain common cloud error. No retry is done here,
                            // whatever the log text says.
                            uSDKLogger.d(TAG + "parse obb resp error so try Retry" + retDataResponse);
                            uSDKLogger.d(TAG + e);
                            listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                        }
                    }

                    // Any transport error maps to the same common cloud error; the exception
                    // message is only logged.
                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + "https error :" + e.getMessage());
                        listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                }))
                .setBody("")
                .postMainThread(false)
                .setTimeout(15).build();
    }


    /**
     * Looks up the sub-network information of one gateway, gwDeviceId, and returns it as a
     * SubNetInfo.
     */
    public void httpGetSubNetInfo(TraceNode traceNode, String gwDeviceId,
                                  ICallback<SubNetInfo> listener) {
        uSDKLogger.d("httpGetSubNetInfo start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_GET_GATEWAY_SUB_NET_INFO;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        String token = runtime.getToken();
        String appId = runtime.getAppId();
        String appKey = runtime.getAppKey();
        String clientId = runtime.getAppClientId();
        // The JSON of this one-entry map is given both to setHeader and to setBody, so both
        // receive the same postData string.
        Map<String, String> body = new HashMap<String, String>();
        body.put("gwDeviceId", gwDeviceId);
        String postData = JSON.toJSONString(body);
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                // Url请填入对应的uws地址
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
				.callTimeout(true)
                // 填入接口需要的Header
                .setHeader(postData, HTTPS_REQ_GET_GATEWAY_SUB_NET_INFO, clientId, token, traceId,
                        null)
                .setCallback(new ResponseCallControl<RetDataResponse>(new IResponseCallback<RetDataResponse>() {
                    @Override
                    public void onSuccess(RetDataResponse retDataResponse) {
                        // Failures keep the server retCode in the failure reason. Successes go on
                        // to parse retData.
                        if (!retDataResponse.isSuccess()) {
                            uSDKLogger.d(TAG + "https error :" + retDataResponse);
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(retDataResponse.getRetCode());
                            listener.onFailure(error);
                            return;
                        }
                        try {
                            SubNetInfo subNetInfo = JSON.parseObject(retDataResponse.getRetData(),
                                    SubNetInfo.class);
                            // A null parse result, as with empty retData, is a failure rather than
                            // a null success, so onSuccess only ever receives a non-null
                            // SubNetInfo.
                            if (subNetInfo == null) {
                                listener.onFailure(
                                        ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                            } else {
                                listener.onSuccess(subNetInfo);
                            }
                        } catch (Exception e) {
                            uSDKLogger.d(TAG + "parse  error：" + e.getMessage() + "-" + "response:" + retDataResponse);
                            listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + "https error :" + e.getMessage());
                        listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                }))
                .setBody(postData)
                .postMainThread(false)
                .setTimeout(15).build();
    }

    /**
     * Fetches the caller's mesh network information for the mobile side. idType selects the kind
     * of lookup, and elementNum is passed through as a string.
     */
    public void httpObtainMeshMobileInfo(TraceNode traceNode, String idType, String familyId,
                                         String elementNum, ICallback<UserMeshNetInfo> listener) {
        uSDKLogger.d("httpObtainMeshMobileInfo start, idType: %s, familyId: %s", idType, familyId);
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_MOBILE_INFO;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        String token = runtime.getToken();
        String appId = runtime.getAppId();
        String appKey = runtime.getAppKey();
        String clientId = runtime.getAppClientId();
        // Although created with a capacity of 1, the map holds up to four entries; HashMap grows
        // as needed, so the argument only affects the first allocation.
        Map<String, String> body = new HashMap<String, String>(1);
        body.put("clientId", clientId);
        body.put("idType", idType);
        // The id field is sent only for a family lookup, matched without regard to case. For
        // example, idType "FAMILYID" adds id=familyId, while any other idType leaves familyId out
        // of the body.
        if ("familyId".equalsIgnoreCase(idType)) {
            body.put("id", familyId);
        }
        body.put("elementNum", elementNum);
        String postData = JSON.toJSONString(body);
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                // Url请填入对应的uws地址
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
				.callTimeout(true)
                // 填入接口需要的Header
                .setHeader(postData, HTTPS_REQ_MOBILE_INFO, clientId, token, traceId,
                        null)
                .setCallback(new ResponseCallControl<RetDataResponse>(new IResponseCallback<RetDataResponse>() {
                    @Override
                    public void onSuccess(RetDataResponse retDataResponse) {
                        if (!retDataResponse.isSuccess()) {
                            uSDKLogger.d(TAG + "https error :" + retDataResponse);
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(retDataResponse.getRetCode());
                            listener.onFailure(error);
                            return;
                        }
                        // Parsing runs in try/finally so that both a parse exception and a null
                        // result end in the same failure. The finally block makes exactly one
                        // listener call either way.
                        UserMeshNetInfo info = null;
                        try {
                            info = JSON.parseObject(retDataResponse.getRetData(),
                                    UserMeshNetInfo.class);
                        } catch (Exception e) {
                            uSDKLogger.d(TAG + "parse obb resp error so try Retry" + retDataResponse);
                        } finally {
                            // info is null either because parseObject threw or because it returned
                            // null. Both cases report a plain common cloud error without the
                            // retCode.
                            if (info == null) {
                                listener.onFailure(
                                        ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                            } else {
                                listener.onSuccess(info);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + "https error :" + e.getMessage());
                        listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                }))
                .setBody(postData)
                .postMainThread(false)
                .setTimeout(15).build();
    }

    /**
     * Tells the cloud that deviceId was added under gateway gwDeviceId. On success the raw retData
     * string is returned without parsing.
     */
    public void httpSaveGatewayInfo(TraceNode traceNode, String deviceId, String gwDeviceId,
                                    ICallback<String> listener) {
        uSDKLogger.d("httpSaveGatewayInfo start");
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_SAVE_GATEWAY_INFO;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        String token = runtime.getToken();
        String appId = runtime.getAppId();
        String appKey = runtime.getAppKey();
        String clientId = runtime.getAppClientId();
        // Both ids go into the body under fixed keys. The serialized string is shared by setHeader
        // and setBody.
        Map<String, String> body = new HashMap<String, String>();
        body.put("deviceId", deviceId);
        body.put("gwDeviceId", gwDeviceId);
        String postData = JSON.toJSONString(body);
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                // Url请填入对应的uws地址
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
				.callTimeout(true)
                // 填入接口需要的Header
                .setHeader(postData, HTTPS_REQ_SAVE_GATEWAY_INFO, clientId, token, traceId, null)
                .setCallback(new ResponseCallControl<RetDataResponse>(new IResponseCallback<RetDataResponse>() {
                    @Override
                    public void onSuccess(RetDataResponse retDataResponse) {
                        if (!retDataResponse.isSuccess()) {
                            uSDKLogger.d(TAG + "https error :" + retDataResponse);
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(retDataResponse.getRetCode());
                            listener.onFailure(error);
                            return;
                        }
                        // retData is read directly from the field instead of through getRetData().
                        // A response with no retData is a failure, even when isSuccess() was true.
                        String data = null;
                        try {
                            data = retDataResponse.retData;
                        } catch (Exception e) {
                            uSDKLogger.d(TAG + "parse error" + retDataResponse);
                        } finally {
                            // The finally block runs after the read, so a null value, whatever its
                            // cause, reports a failure, and any other value, including an empty
                            // string, is passed to onSuccess.
                            if (data == null) {
                                listener.onFailure(
                                        ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                            } else {
                                listener.onSuccess(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d(TAG + "https error :" + e.getMessage());
                        listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                }))
                .setBody(postData)
                .postMainThread(false)
                .setTimeout(15).build();
    }

    /**
     * Fetches the out-of-band data for one mesh device, identified by uuid, product code, type id
     * and gateway, and optionally scoped to a family.
     */
    public void httpObtainMeshDeviceInfo(TraceNode traceNode, String uuid, String productCode,
                                         String gwDeviceId, String typeId,
                                         String familyId, ICallback<DeviceOOBInfo> listener) {
        uSDKLogger.d("httpObtainMeshDeviceInfo: %s start,  productCode: %s, typeId: %s, familyId: %s, gwDeviceId: %s",
                HTTPS_REQ_DEVICE_OBB, productCode, typeId, familyId, gwDeviceId);
        SDKRuntime runtime = SDKRuntime.getInstance();
        String url = "https://" + runtime.getUwsDomain() + HTTPS_REQ_DEVICE_OBB;
        String traceId = "";
        if (traceNode != null) {
            traceId = traceNode.getTraceId();
        }
        String appId = runtime.getAppId();
        String appKey = runtime.getAppKey();
        String clientId = runtime.getAppClientId();
        String token = runtime.getToken();

        // Keys with null values (uuid, productCode, typeId, gwDeviceId) are still put into the
        // map; only familyId is checked first.
        Map<String, String> body = new HashMap<>();
        body.put("uuid", uuid);
        body.put("productCode", productCode);
        body.put("typeId", typeId);
        // elementNum is always the string "1" here, unlike httpObtainMeshMobileInfo, where the
        // caller passes it.
        body.put("elementNum", "1");
        // TextUtils.isEmpty is true for both null and "", so either leaves familyId out of the
        // body entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(familyId)) {
            body.put("familyId", familyId);
        }
        body.put("gwDeviceId", gwDeviceId);

        // This string is what setHeader receives; setBody below serializes the same map again
        // instead of reusing postData.
        String postData = JSON.toJSONString(body);

        // Unlike the other DeviceCenterRequestFactory chains in this class, this one sets neither
        // callTimeout nor postMainThread, so those settings keep whatever defaults the factory
        // has.
        DeviceCenterRequestFactory.create()
                .setRequestType(2)
                .setUrl(url)
                .setAppId(appId)
                .setAppKey(appKey)
                .setHeader(postData, HTTPS_REQ_DEVICE_OBB, clientId, token, traceId, null)
                .setCallback(new ResponseCallControl<RetDataResponse>(new IResponseCallback<RetDataResponse>() {
                    // Logs use the method name as prefix instead of TAG. A failed response carries
                    // the retCode as the failure reason.
                    @Override
                    public void onSuccess(RetDataResponse retDataResponse) {
                        if (!retDataResponse.isSuccess()) {
                            uSDKLogger.d("httpObtainMeshDeviceInfo" + "https error :" + retDataResponse);
                            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            error.setFailureReason(retDataResponse.getRetCode());
                            listener.onFailure(error);
                            return;
                        }
                        // Same try/finally pattern as the mobile lookup: a parse exception or a
                        // null result from parseObject both report a plain failure, and only a
                        // non-null DeviceOOBInfo reaches onSuccess.
                        DeviceOOBInfo info = null;
                        try {
                            info = JSON.parseObject(retDataResponse.getRetData(),
                                    DeviceOOBInfo.class);
                        } catch (Exception e) {
                            uSDKLogger.d("httpObtainMeshDeviceInfo" + "parse obb resp error so try Retry"
                                    + retDataResponse);
                        } finally {
                            if (info == null) {
                                listener.onFailure(
                                        ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());

                            } else {
                                listener.onSuccess(info);
                            }
                        }
                    }

                    // A transport error is logged with its message and reported as a common cloud
                    // error, with no retCode because there is no response.
                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.d("httpObtainMeshDeviceInfo" + "https error :" + e.getMessage());
                        listener.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                }))
                .setBody(JSON.toJSONString(body))
                .setTimeout(15).build();
    }


}
