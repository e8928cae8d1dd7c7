/*
 * Sends device-binding, binding-status, protected-binding and session-key requests to the cloud as
 * HTTPS POSTs through the account library's custom-request call, then reports each outcome to
 * CloudControlClient. doHttpRequest posts work to the MessageCommunication handler and dispatches
 * by method id to startBinding or getBindingStatus. Their listeners pass success (code 0 with the
 * response body) or failure (numeric retCode with an empty body) to sendResp, tagged with the
 * caller's ExtPtr. getSessionKey replies through sendUcomResp with a destAddr instead, and
 * bindDeviceProtected hands its listener straight to the caller. Signed requests take one
 * timestamp and reuse it both in the signature and in the timestamp header, so the two always
 * match.
 */
package app.binding;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import java.util.HashMap;
import java.util.Map;

public class DeviceBindingApi {
    /**
     * Method ids shared with CloudControlClient replies; doHttpRequest dispatches only the first
     * two, so METHOD_SESSION_KEY sent there falls to its default branch.
     */
    public static final int METHOD_BINDING = 0;
    public static final int METHOD_BINDING_STATUS = 1;
    public static final int METHOD_SESSION_KEY = 2;

    /**
     * Thin wrapper that the listeners below call to report a result for a given ExtPtr.
     */
    public static void sendResp(int methodId, int code, String body, long ExtPtr) {
        sendHttpResp(methodId, code, body, ExtPtr);
    }

    /**
     * Turns the server's string return code into an int: "401" becomes 401, while a non-numeric or
     * null string makes parseInt throw, and ERR_INTERNAL's id is returned instead.
     */
    public static int parseRetCode(String retCode) {
        uSDKLogger.d("https parserRetCode %s", retCode);

        try {
            return Integer.parseInt(retCode);
        } catch (NumberFormatException e) {
            return ErrorConst.ERR_INTERNAL.getErrorId();
        }
    }

    /**
     * Alias of parseRetCode used by every failure callback in this class.
     */
    public static int toRetCode(String retCode) {
        return parseRetCode(retCode);
    }

    public static void sendUcomResp(int methodId, int code, String body, long ExtPtr, long destAddr) {
        sendUcomHttpResp(methodId, code, body, ExtPtr, destAddr);
    }

    /**
     * Returns at once and runs the request on the MessageCommunication handler; parameters are
     * final because the lambda captures them, and upid and deviceName matter only for binding
     * while lastBts and btsOffset matter only for the status query.
     */
    public static void doHttpRequest(int methodId, final String devId, final String upid, final String deviceName, final long bindCode, final int bindCodeType, final int timeoutInSec, final long ExtPtr, final long lastBts, final long btsOffset, final String uTraceId) {
        uSDKLogger.d("doHttpReq methodId = %d,devId = %s,bindCode = %d, bindCodeFrom = %d, ExtPtr=%d", methodId, devId, bindCode, bindCodeType, ExtPtr);
        final int inMethodId = methodId;
        MessageCommunication.newInstance().getHandler().post(()->{
        	try {
           	 switch (inMethodId) {
	       			 case METHOD_BINDING:
	              			uSDKLogger.d("doHttpReq BINDING ExtPtr=%d", ExtPtr);
	              			startBinding(devId, upid, deviceName, bindCode, bindCodeType, uTraceId,timeoutInSec, ExtPtr);
	               			break;
	       		case METHOD_BINDING_STATUS:
	       	     	uSDKLogger.d("doHttpReq GET_BINDING_STATUS ExtPtr=%d", ExtPtr);
	       	 			getBindingStatus(devId, bindCode, bindCodeType, uTraceId, timeoutInSec, ExtPtr, lastBts, btsOffset);
	       	     		break;
	       	     default:
	       	    	 	// Any other method id, including METHOD_SESSION_KEY, gets code -9999 and
	       	    	 	// an empty body, so the caller still receives a reply for its ExtPtr.
	       	    	 	sendHttpResp(inMethodId, -9999,"", ExtPtr);
	       	    	 	break;
	       	 }
            } catch (Exception e) {
            	uSDKLogger.e("doHttpReq get excp %s", e.getMessage());
            	sendHttpResp(inMethodId, -9998,"", ExtPtr);
            }
        });
   }

    public static void sendHttpResp(int methodId, int code, String body, long ExtPtr) {
        uSDKLogger.d("sendHttpResp methodId = %d,code = %d", methodId, code);
        CloudControlClient.getInstance().sendHttpResponse(methodId, code, body, ExtPtr);
    }

    public static void sendUcomHttpResp(int methodId, int code, String body, long ExtPtr, long destAddr) {
        uSDKLogger.d("sendUcomHttpResp methodId = %d,code = %d", methodId, code);
        CloudControlClient.getInstance().sendUcomHttpResponse(methodId, code, body, ExtPtr, destAddr);
    }

    /**
     * bindCodeFrom 0 forces the bind code in the body to 0, whatever was passed in, while the
     * bindCodeType header still carries the 0.
     */
    public static void startBinding(String devId, String upid, String deviceName, long bindCode, int bindCodeFrom, String uTraceId, int timeoutInSec, final long ExtPtr) {
        if (bindCodeFrom == 0) {
            bindCode = 0L;
        }

        // Timestamp string computed once, because the signature and the timestamp header must use
        // the same value.
        String timestamp = "" + System.currentTimeMillis();
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/add/user/device/binding/other";
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl(url);
        req.setBody(bindingBody(devId, upid, deviceName, bindCode));
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        // Converts seconds to milliseconds and keeps a 500 ms margin: timeoutInSec 10 gives 9500
        // ms.
        req.setTimeout(timeoutInSec * 1000L - 500L);
        req.setNotFixResult(true);
        req.setTimestamp(timestamp);
        // The signature covers the timestamp, the JSON form of the body and the request path, so
        // it must be built after setBody and must repeat the exact path used in url.
        req.setSign(CloudControlService.getInstance().buildAuthToken(timestamp, JSON.toJSONString(req.getBody()), "/dcs/device-service-2c/add/user/device/binding/other"));
        HashMap headers = new HashMap(3);
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("apiVersion", "v1");
        headers.put("bindCodeType", "" + bindCodeFrom);
        headers.put("uTraceId", uTraceId);
        headers.put("sdkType", "uSDK_Android");
        headers.put("sdkVer", VersionManager.getInstance().getSDKVersion());
        headers.put("timestamp", timestamp);
        headers.put("sign", req.getSign());
        req.setHeaders(headers);
        // All three callbacks reply with method id 0 (METHOD_BINDING) and the same ExtPtr;
        // failures carry the server retCode through toRetCode.
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req, new IAccountListener<String>() {
            public void onResponseSuccess(String resp) {
                uSDKLogger.d("onResponseSuccess[bindDevice] ExtPtr=%d", ExtPtr);
                DeviceBindingApi.sendResp(0, 0, resp, ExtPtr);
            }

            public void onHttpError(RespCommonModel error) {
                uSDKLogger.w("onHttpError errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendResp(0, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr);
            }

            public void onResponseFailed(RespCommonModel error) {
                uSDKLogger.w("onResponseFailed errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendResp(0, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr);
            }
        });
    }

    /**
     * Builds the binding body; bindCode is boxed as a Long, so it serializes as a number.
     */
    public static Map<String, Object> bindingBody(String devId, String upid, String deviceName, long bindCode) {
        Map<String, Object> body = new HashMap();
        body.put("deviceId", devId);
        body.put("upid", upid);
        body.put("deviceName", deviceName);
        body.put("bindCode", bindCode);
        return body;
    }

    /**
     * Status query sent with apiVersion v2 and, unlike the binding call, without timestamp or sign
     * headers.
     */
    public static void getBindingStatus(String devId, long bindCode, int bindCodeFrom, String uTraceId, int timeoutInSec, final long ExtPtr, final long lastBts, final long btsOffset) {
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/get/device/binding/status";
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl(url);
        req.setBody(bindingStatusBody(devId, bindCode, lastBts, btsOffset));
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        // Multiplies as int before the cast: 10 seconds gives 10 * 1000 - 500 = 9500 ms.
        req.setTimeout((long)(timeoutInSec * 1000 - 500));
        req.setNotFixResult(true);
        HashMap headers = new HashMap(3);
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("apiVersion", "v2");
        headers.put("bindCodeType", "" + bindCodeFrom);
        headers.put("uTraceId", uTraceId);
        req.setHeaders(headers);
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req, new IAccountListener<String>() {
            public void onResponseSuccess(String resp) {
                uSDKLogger.d("onResponseSuccess[getBindingStatus] ExtPtr=%d", ExtPtr);
                // Replies tagged with method id 1 (METHOD_BINDING_STATUS), otherwise the same as
                // the binding callbacks.
                DeviceBindingApi.sendResp(1, 0, resp, ExtPtr);
            }

            public void onHttpError(RespCommonModel error) {
                uSDKLogger.w("onHttpError errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendResp(1, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr);
            }

            public void onResponseFailed(RespCommonModel error) {
                uSDKLogger.w("onResponseFailed errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendResp(1, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr);
            }
        });
    }

    /**
     * lastBts is added only when positive, e.g. 0 leaves the key out, while btsOffset is always
     * sent, even when 0.
     */
    public static Map<String, Object> bindingStatusBody(String devId, long bindCode, long lastBts, long btsOffset) {
        Map<String, Object> body = new HashMap(4);
        body.put("deviceId", devId);
        body.put("bindCode", bindCode);
        if (lastBts > 0L) {
            body.put("lastBts", lastBts);
        }

        body.put("btsOffset", btsOffset);
        return body;
    }

    /**
     * Unlike the other calls, results go straight to the caller's listener rather than through
     * sendResp and an ExtPtr.
     */
    public static void bindDeviceProtected(String devId, String name, String data, String uTraceId, IAccountListener<String> callback)
    {
        String timestamp = "" + System.currentTimeMillis();
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/protected/bindDevice";
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl(url);

        Map<String, Object> body = new HashMap();
        body.put("deviceId", devId);
        body.put("name", name);
        body.put("data", data);
        req.setBody(body);
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        req.setTimeout(15L);
        req.setNotFixResult(true);
        req.setTimestamp(timestamp);
        // Signed the same way as startBinding, over this request's own path.
        req.setSign(CloudControlService.getInstance().buildAuthToken(timestamp, JSON.toJSONString(req.getBody()), "/dcs/device-service-2c/protected/bindDevice"));
        Map<String, String> headers = new HashMap<>();
        // Adds appId, clientId and an explicit JSON content type, which the other requests here do
        // not send.
        headers.put("appId", SDKRuntime.getInstance().getAppId());
        headers.put("clientId", SDKRuntime.getInstance().getAppClientId());
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("apiVersion","v1");
        headers.put("uTraceId",uTraceId);
        headers.put("sdkType", "uSDK_Android");
        headers.put("sdkVer", VersionManager.getInstance().getSDKVersion());
        headers.put("securityCheck", "0");
        headers.put("timestamp", timestamp);
        headers.put("sign", req.getSign());
        headers.put("Content-type", "application/json");

        req.setHeaders(headers);
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req, callback);
	}
    
    /**
     * The body comes from the caller as a JSON string, is parsed into a HashMap and re-serialized
     * for signing, so the signature matches the JSON the request carries rather than the caller's
     * text.
     */
    public static void getSessionKey(int methodId, long ExtPtr, int devGuidType,int bindCodeFrom, String bodyInfo, long destAddr) {
    	String timestamp = "" + System.currentTimeMillis();
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-info/router/sessionKey";
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl(url);
        
        req.setBody((HashMap) JSON.parseObject(bodyInfo,HashMap.class));
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        req.setTimeout(15L);
        req.setNotFixResult(true);
        req.setTimestamp(timestamp);
        req.setSign(CloudControlService.getInstance().buildAuthToken(timestamp, JSON.toJSONString(req.getBody()), "/dcs/device-info/router/sessionKey"));
        HashMap headers = new HashMap(3);
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("apiVersion", "v1");
        headers.put("sdkType", "uSDK_Android");
        headers.put("sdkVer", VersionManager.getInstance().getSDKVersion());
		headers.put("timestamp", timestamp);
		headers.put("sign", req.getSign());
        req.setHeaders(headers);
            	
        // Every outcome is sent through sendUcomResp with the caller's own methodId and destAddr;
        // failures carry toRetCode's value and an empty body.
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req, new IAccountListener<String>() {
            public void onResponseSuccess(String resp) {
                uSDKLogger.d("onResponseSuccess[getSessionKey] ExtPtr=%d", ExtPtr);
                DeviceBindingApi.sendUcomResp(methodId, 0, resp, ExtPtr, destAddr);
            }

            public void onHttpError(RespCommonModel error) {
                uSDKLogger.w("onHttpError getSessionKey errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendUcomResp(methodId, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr, destAddr);
            }

            public void onResponseFailed(RespCommonModel error) {
                uSDKLogger.w("onResponseFailed getSessionKey errInfo:<%s>, ExtPtr=%d", error.getRetInfo(), ExtPtr);
                DeviceBindingApi.sendUcomResp(methodId, DeviceBindingApi.toRetCode(error.getRetCode()), "", ExtPtr, destAddr);
            }
        });
    }
}
