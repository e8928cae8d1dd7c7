/*
 * Sends one trace node per stage of a batch device bind: device search, bind codes, network setup,
 * progress, bound notices and results. It also holds the JSON helpers that build their input and
 * output text. Each report method gets its trace id from resolveTraceId, builds a DI entity tagged
 * with the shared sub-system, token and SDK version, and sends it under "bind". A
 * CallTraceSDKException is printed rather than rethrown, and most methods also turn the error into
 * a code string with getErrorCode. Two static fields link the calls: reportDevSearchStart clears
 * the per-device sent set and forces a new trace id, and later reports reuse that cached id.
 */
package app.report;

import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindCodeResultDto;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindResultDto;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceEntity;
import com.galdarix.uhome.trace.exception.CallTraceSDKException;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.scanner.ScanConfig;

import device.request2.DeviceRequest;
import app.batchdevice.DeviceWrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 批量绑定链路日志上报
 */
public class BindTraceReporter {

    /**
     * Every node carries subSys set to batchBindSubSys, so all nodes of a batch bind share one
     * sub-system tag.
     */
    public static final String subSysKey = "subSys";
    public static final String batchBindSubSys = "qualeTixSDK";

    /**
     * Event names passed to TraceEntity.newBuilder; each report method sends one node under
     * exactly one of them.
     */
    public static final String startDevSearchEvent = "startDevSearch";
    public static final String tempDevInfoNotifyEvent = "tempDevInfoNotify";
    public static final String bindDeviceBatchEvent = "bindDeviceBatch";
    public static final String sendConfigNetInfoEvent = "sendConfigNetINfoToModule";
    public static final String startZigbeeBatchBindEvent = "startZigbeeQualeTix";
    public static final String getBindResultEvent = "getBindResult";
    public static final String bindDeviceReportOnceEvent = "bindDeviceReportOnce";
    public static final String bindStopEvent = "bindStop";
    public static final String bindFinishEvent = "bindFinish";
    public static final String batchBindGetBindCodeEvent = "qualeTixGetBindCode";
    public static final String batchBindProgressNotifyEvent = "qualeTixProgressNotify";
    public static final String batchBindBoundNotifyEvent = "qualeTixBoundNotify";
    public static final String batchBindGetResultEvent = "qualeTixGetResult";

    /**
     * Key under which every node records the current SDK runtime token.
     */
    public static final String tokenKey = "tk";

    /**
     * Written as the code for a null error or an error code of 0.
     */
    public static final String successCode = "00000";
    public static final String spanKey = "span";

    public static final String argsKey = "args";

    /**
     * Third argument to newBuilder on every node this class sends.
     */
    public static final String bleType = "ble";

    // 记录是否发送过设备信息
    public static final Map<String, Boolean> tempDevInfoSent = new ConcurrentHashMap<>();

    // 缓存的traceId
    public static String cachedTraceId = null;

    /**
     * @param error 错误码
     * @return 错误码字符串
     */
    public static String getErrorCode(uSDKError error) {
        // Example: a null error or code 0 gives "00000", while code -13002 gives "-13002".
        String code = error == null ? successCode : error.getCode() + "";
        return "0".equals(code) ? successCode : code;

    }

    /**
     *  上报临时设备信息，每个临时设备只上报一次
     */
    public static void reportTempDevInfo(ConfigurableDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        String deviceTmpId = deviceInfo.getDeviceTmpId();

        // Only true is ever stored, so any entry means this temporary id was already reported.
        Boolean sent = tempDevInfoSent.get(deviceTmpId);
        if (sent != null && sent) {
            return;
        }
        // Marked before sending, so a send that throws is not repeated for this id until
        // reportDevSearchStart clears the set.
        tempDevInfoSent.put(deviceTmpId, true);

        String ipm = toDeviceInfoJson(deviceInfo);

        String traceId = resolveTraceId(null, false);

        try {
            TraceEntity
                    .newBuilder(tempDevInfoNotifyEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setIpm(ipm)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    // 优先使用缓存的traceId，否则取扫描过滤条件中的traceId，都没有时新建trace
    public static String resolveTraceId(ScanConfig scanConfig, boolean forceGenerate) {
        // With forceGenerate false, a non-empty cached id wins even when a scanConfig is passed; a
        // null or empty cache falls through and computes a new id.
        if (!forceGenerate && !TextUtils.isEmpty(cachedTraceId)) {
            return cachedTraceId;
        }

        String traceId = null;
        if (scanConfig != null && scanConfig.getZigbeeFilter() != null) {
            DeviceRequest deviceRequest = scanConfig.getZigbeeFilter();
            traceId = deviceRequest.getTraceId();
        }

        // When the filter gives no id a new trace is created; if that returns null, null is cached
        // and returned, and the next call tries again because an empty cache is not reused.
        if (TextUtils.isEmpty(traceId)) {
            Trace trace = Trace.createTrace("bind");
            traceId = trace == null ? null : trace.getTraceId();
        }

        // Cached on every computed path, so all later non-forced calls reuse the id from the
        // filter or the new trace.
        cachedTraceId = traceId;
        return traceId;
    }

    /**
     * span is a duration measured by the caller and is written as text under spanKey.
     */
    public static void reportBindCodes(uSDKError error, String[] deviceTmpIds,
                                              List<ServiceBindCodeResultDto> bindCodes, long span) {

        String code = getErrorCode(error);

        String traceId = resolveTraceId(null, false);

        JSONObject input = new JSONObject();
        // tmpIDs holds the array already serialised to text, so it is nested as a string rather
        // than a JSON array; null or empty input becomes the literal "[]".
        if (deviceTmpIds != null && deviceTmpIds.length > 0) {
            input.put("tmpIDs", JSONArray.toJSONString(deviceTmpIds));
        } else {
            input.put("tmpIDs", "[]");
        }

        // A null list gives an empty output string.
        String output = bindCodes == null ? "" : JSONArray.toJSONString(bindCodes);

        try {
            TraceEntity
                    .newBuilder(batchBindGetBindCodeEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(input.toJSONString())
                    .setRrt(output)
                    .add(spanKey, span + "")
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportBindResult(uSDKError error, String input, String output,
                                         long span) {
        // Nothing is sent when output is null; toBindResultJson returns null for a null or empty
        // list.
        if (output == null) {
            return;
        }

        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        try {
            // Same fields as reportBindCodes, but input and output arrive as ready-made strings.
            TraceEntity
                    .newBuilder(getBindResultEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(input)
                    .setRrt(output)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .add(spanKey, span + "")
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportBindOnce(uSDKError error, String deviceId) {
        // A null or empty device id sends nothing.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        try {
            TraceEntity
                    .newBuilder(bindDeviceReportOnceEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setDid(deviceId)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportBindProgress(String tmpId,
                                         String sn, int progress) {
        String traceId = resolveTraceId(null, false);

        // No code is set on this node; the ids and progress go into the input JSON unchanged.
        JSONObject args = new JSONObject();
        args.put("deviceID", tmpId);
        args.put("uplusID", sn);
        args.put("bindProgress", progress);

        try {
            TraceEntity
                    .newBuilder(batchBindProgressNotifyEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setIpm(args.toJSONString())
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static String toZigbeeBindJson(List<DeviceWrapper> deviceWrappers) {
        // Null or empty input gives "[]"; otherwise one object per wrapper, with netAddr taken
        // from the wrapped device's id and netType fixed to ZigBee.
        if (deviceWrappers == null || deviceWrappers.size() <= 0) {
            return "[]";
        }

        JSONArray array = new JSONArray();
        for (DeviceWrapper deviceWrapper : deviceWrappers) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceTmpId", deviceWrapper.getTempId());
            jsonObject.put("bindCode", deviceWrapper.getBindCode());
            jsonObject.put("netAddr", deviceWrapper.getDevice().getDevId());
            jsonObject.put("netType", "ZigBee");

            array.add(jsonObject);
        }

        return array.toJSONString();
    }

    public static void reportBound(uSDKError error, String tmpId) {
        // Two codes are recorded: the node code from getErrorCode and scode from the reason code,
        // both successCode for a null error. Unlike getErrorCode, a reason code of 0 is written as
        // "0", not mapped to successCode.
        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        JSONObject args = new JSONObject();
        args.put("scode", error == null ? successCode : error.getReasonCode() + "");

        try {
            TraceEntity
                    .newBuilder(batchBindBoundNotifyEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setDid(tmpId)
                    .setCode(code)
                    .add(argsKey, args.toJSONString())
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportBindResults(uSDKError error, String input,
                                          String output, long span) {

        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        JSONObject args = new JSONObject();

        // An empty or null input is recorded as "[]" under bindCodes; output goes into rrt as
        // given.
        if (TextUtils.isEmpty(input)) {
            args.put("bindCodes", "[]");
        } else {
            args.put("bindCodes", input);
        }

        try {
            TraceEntity
                    .newBuilder(batchBindGetResultEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setIpm(args.toJSONString())
                    .setCode(code)
                    .setRrt(output)
                    .add(spanKey, span + "")
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new bind session: the sent set is emptied so every temporary device is reported
     * again, and the trace id is recomputed with forceGenerate, so the zigbee filter's id is
     * preferred and a fresh trace is created only when it has none. Every later report joins this
     * chain until the next search start.
     */
    public static void reportDevSearchStart(uSDKError error, ScanConfig scanConfig) {
        // 开始发现设备时，清空
        tempDevInfoSent.clear();

        String code = getErrorCode(error);
        String ipm = toScanConfigJson(scanConfig);

        // 重新生成trace
        String traceId = resolveTraceId(scanConfig, true);

        try {
            // mdl records the phone brand and model joined by a vertical bar.
            TraceEntity
                    .newBuilder(startDevSearchEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(ipm)
                    .add(subSysKey, batchBindSubSys)
                    .add("mdl", String.format("%s|%s", Build.BRAND,
                            Build.MODEL))
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportBindDevices(uSDKError error, String[] input,
                                         List<ServiceBindCodeResultDto> output) {
        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        // The input array is serialised directly, and a null output gives an empty rrt.
        String ipm = JSONArray.toJSONString(input);

        String rrt = output == null ? "" : JSONArray.toJSONString(output);

        try {
            TraceEntity
                    .newBuilder(bindDeviceBatchEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(ipm)
                    .setRrt(rrt)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportConfigNetInfo(uSDKError error, String ssid, String pwd,
                                            DeviceWrapper deviceWrapper) {
        // A null wrapper sends nothing; ssid and pwd reach the trace only through toConfigNetJson.
        if (deviceWrapper == null) {
            return;
        }

        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);

        String ipm = toConfigNetJson(ssid, pwd, deviceWrapper);

        try {
            TraceEntity
                    .newBuilder(sendConfigNetInfoEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(ipm)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    public static void reportZigbeeBatchBind(uSDKError error, List<DeviceWrapper> deviceWrappers) {
        // A null list sends nothing, but an empty list still sends a node whose input is "[]".
        if (deviceWrappers == null) {
            return;
        }

        String code = getErrorCode(error);
        String traceId = resolveTraceId(null, false);
        String ipm = toZigbeeBindJson(deviceWrappers);

        try {
            TraceEntity
                    .newBuilder(startZigbeeBatchBindEvent, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .setCode(code)
                    .setIpm(ipm)
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * true sends bindStop and false bindFinish; neither clears the cached trace id, so a later
     * report without a new search still joins the same chain.
     */
    public static void reportBindStopOrFinish(boolean isStop) {
        String traceId = resolveTraceId(null, false);
        String event = isStop ? bindStopEvent : bindFinishEvent;

        try {
            TraceEntity
                    .newBuilder(event, TraceNodeType.DI, bleType)
                    .setSys(TraceNodeSystem.USDK.name())
                    .add(subSysKey, batchBindSubSys)
                    .add(tokenKey, SDKRuntime.getInstance().getToken())
                    .setVer(VersionManager.getInstance().getSDKVersion())
                    .build()
                    .sendDI("bind", traceId);
        } catch (CallTraceSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-null device info; reportTempDevInfo checks for null before calling it.
     */
    public static String toDeviceInfoJson(ConfigurableDeviceInfo deviceInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceTmpId", deviceInfo.getDeviceTmpId());
        jsonObject.put("productCode", deviceInfo.getProductCode());
        jsonObject.put("appTypeCode", deviceInfo.getAppTypeCode());
        return jsonObject.toJSONString();
    }

    /**
     * The password itself never enters the trace, only whether one was given. ssid is written as
     * given.
     */
    public static String toConfigNetJson(String ssid, String pwd, DeviceWrapper deviceWrapper) {
        // reportConfigNetInfo checks the wrapper for null before calling this.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceTmpId", deviceWrapper.getTempId());
        jsonObject.put("bindCode", deviceWrapper.getBindCode());
        jsonObject.put("SSID", ssid);
        // Example: "abc" is written as "***", while null or "" is written as an empty string.
        jsonObject.put("password", TextUtils.isEmpty(pwd) ? "" : "***");
        return jsonObject.toJSONString();
    }

    public static String toBindResultJson(List<ServiceBindResultDto> list) {
        // Returns null, not "[]", for a null or empty list, unlike toZigbeeBindJson.
        if (list == null || (list.size() <= 0)) {
            return null;
        }

        JSONArray array = new JSONArray();
        // Each result contributes its temporary id, bind code and device id.
        for (ServiceBindResultDto bindResult : list) {
            JSONObject json = new JSONObject();
            json.put("deviceTmpId", bindResult.getDeviceTmpId());
            json.put("bindCode", bindResult.getBindCode());
            json.put("deviceId", bindResult.getDeviceId());
            array.add(json);
        }

        return array.toJSONString();
    }

    /**
     * Returns an empty string without a zigbee filter; typeId is filled from getUPlusId.
     */
    public static String toScanConfigJson(ScanConfig scanConfig) {
        String ipm = "";
        if (scanConfig != null && scanConfig.getZigbeeFilter() != null) {
            DeviceRequest deviceRequest = scanConfig.getZigbeeFilter();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceRequest.getDeviceId());
            jsonObject.put("productCode", deviceRequest.getProductCode());
            jsonObject.put("timeout", deviceRequest.getTimeout());
            jsonObject.put("typeId", deviceRequest.getUPlusId());
            ipm = jsonObject.toJSONString();
        }
        return ipm;
    }
}
