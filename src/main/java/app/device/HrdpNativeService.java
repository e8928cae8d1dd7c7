/*
 * Bridges an app's device-control messages to an HRDP native layer and turns the native layer's
 * callbacks back into app messages. start runs three native init steps in order and sets
 * nativeReady only when all of them return 0; the subscribe, unsubscribe, refresh and group calls
 * check that flag before calling native code. sendReq converts each outgoing request to JSON and
 * picks a group or single-device native call. dispatchCallback Base64-decodes each callback,
 * routes it by bizType, and each handler rebuilds the JSON as a one-key wrapper such as
 * device_attr_notify, then passes it to MessageCommunication.newInstance().onReceive. Found
 * devices are held in two caches that are replayed to searchListener.
 */
package app.device;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceConnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceDisconnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.local.service.HRDPBaseNative;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地控制native层接口类
 */
public class HrdpNativeService implements INativeSender {

    /**
     * HRDP 协议类型枚举
     */
    public final int bizTypeAttrWrite = 97;
    public final int bizTypeOper = 98;
    public final int bizTypeSubscribe = 99;
    public final int bizTypeUnsubscribe = 100;

    /**
     * Selects where sendResponse reads the device id: 1 reads data.deviceId, 3 reads
     * data.group_devid, and 2 and 4 both read deviceId from the first element of data.result.
     */
    public final int responseTypeDevId = 1;
    public final int responseTypeResult = 2;
    public final int responseTypeGroupDevId = 3;
    public final int responseTypeResultDevId2 = 4;

    /**
     * Action 0 is the add action that handleCacheDeviceAction caches and that takeCacheDevice and
     * consumeCache pass to the listener.
     */
    public final int actionAdd = 0;

    public final int actionDelete = 1;

    // 按 sn 缓存已发送的请求
    public final Map<Integer, BasicReq> pendingRequests = new AutoExpirationMapSimple<>(5000L);

    /**
     * Device ids queued by addCache and removed by removeCache, drained once by consumeCache one
     * second after a successful start; the queue keeps duplicates.
     */
    public final ConcurrentLinkedQueue<String> cacheQueue = new ConcurrentLinkedQueue<>();

    /**
     * Device id to device model, filled by add actions in handleCacheDeviceAction and emptied by
     * delete actions, by the listener returning 0, or by takeCacheDevice.
     */
    public final Map<String, Integer> cacheDevices = new ConcurrentHashMap<>();

    /**
     * Gets onStep(action, deviceId, deviceModel) calls; a return of 0 for an add action counts as
     * handled and drops the device from cacheDevices.
     */
    public OtaStepHandler searchListener = null;

    /**
     * started flips to true on the first start call even if a later init step fails, and start
     * never resets it, so a later start call returns early. nativeReady is what every guarded
     * native call checks.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean nativeReady = new AtomicBoolean(false);

    public final HRDPBaseNative nativeBridge;

    public HrdpNativeService() {
        nativeBridge = new HRDPBaseNative();
    }

    public void setSearchListener(OtaStepHandler listener) {
        uSDKLogger.d("%s setSearchListener to: %s", "HRDP", listener);
        searchListener = listener;
    }

    public static class SingletonHolder {

        public static final HrdpNativeService instance = new HrdpNativeService();

        public static HrdpNativeService get() {
            return instance;
        }
    }

    public static HrdpNativeService getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Forwards the level straight to the native bridge without checking readiness.
     */
    public void setLogLevel(int logLevel) {
        nativeBridge.setLogLevel(logLevel);
    }

    public boolean isNativeReady() {
        return nativeReady.get();
    }

    public boolean isStarted() {
        return started.get();
    }

    /**
     * Runs jniInit with the logger's current level and 0, and stops if that returns nonzero;
     * otherwise the result is whatever usrDiscoveryInit returns. start treats 0 as success.
     */
    public int initNative() {
        uSDKLogger.w("%s jni init call, logLevel: %d", "HRDP", uSDKLogger.getLogLevel());
        int ret = nativeBridge.jniInit(uSDKLogger.getLogLevel(), 0);
        uSDKLogger.w("%s jni init return: %d", "HRDP", ret);
        if (ret != 0) {
            return ret;
        }
        ret = nativeBridge.usrDiscoveryInit();
        uSDKLogger.w("%s usrDiscoveryInit return: %d", "HRDP", ret);
        return ret;
    }

    /**
     * The payload takes a new event number from RequestHandler before readiness is checked, so one
     * is used even when nothing is sent.
     */
    public void refreshNetwork(){
        String netRefreshNotify = "{   \n"
                + "    \"sn\":"+ RequestHandler.getInstance().getEventNumber() +",\n"
                + "    \"data\":{ }\n"
                + "}";
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when refreshNetwork");
            return;
        }
        nativeBridge.netRefreshNotify(netRefreshNotify);
    }

    /**
     * The compare-and-set lets only one caller run the init chain. The order is initNative, then
     * initLocal, then HrdpGroupServiceInit, and the first nonzero code stops it with nativeReady
     * still false.
     */
    public void start() {
        if (!started.compareAndSet(false, true)) {
            uSDKLogger.w("%s HRDPNativeService has been started!");
            return;
        }

        int errNo;
        errNo = this.initNative();
        if (errNo != 0) {
            uSDKLogger.d("jniInit error %d", errNo);
            return;
        }
        errNo = this.initLocal();
        if (errNo != 0) {
            uSDKLogger.d("usrLocalInit error %d", errNo);
            return;
        }
        errNo = nativeBridge.HrdpGroupServiceInit();
        if (errNo != 0) {
            uSDKLogger.d("HrdpGroupServiceInit error %d", errNo);
            return;
        }

        // The flag is set before the cache drain is scheduled, so the guarded native calls are
        // allowed once consumeCache runs one second later on uSDKAsyncTask.
        nativeReady.set(true);
        uSDKLogger.w("%s HRDPNativeService starting is done!");

        // 延迟处理启动前缓存的设备
        uSDKAsyncTask.execute(this::consumeCache, 1L, TimeUnit.SECONDS);
    }

    /**
     * The client id from SDKRuntime is passed to usrLocalInit, and the native return code goes
     * back to start unchanged.
     */
    public int initLocal() {
        String clientId = SDKRuntime.getInstance().getClientId();
        uSDKLogger.d("%s usrLocalInit call, clientId: %s", "HRDP",clientId);
        int ret = nativeBridge.usrLocalInit(clientId);
        uSDKLogger.d("%s usrLocalInit return: %d", "HRDP",ret);
        return ret;
    }

    /**
     * Renames and wraps the native attribute report. For example, data with deviceId D1, vers 3,
     * uniqueId 7 and an attrs array becomes a device_attr_notify object holding devId D1, module
     * hrdp, uniqueId 7, version 3 and the same attrs array. There are no null checks, so a payload
     * without a data object throws here.
     */
    public final void handleAttrNotify(String data) {
        JSONObject dataObject = JSON.parseObject(data);
        dataObject = dataObject.getJSONObject("data");
        String deviceId = dataObject.getString("deviceId");
        int version = dataObject.getIntValue("vers");
        Long uniqueId = dataObject.getLong("uniqueId");
        JSONArray attrs = dataObject.getJSONArray("attrs");
        JSONObject notify = new JSONObject();
        notify.put("devId", deviceId);
        notify.put("module", "hrdp");
        notify.put("uniqueId", uniqueId);
        notify.put("version", version);
        notify.put("attrs", attrs);
        String resp = String.format("{\"%s\":%s}", "device_attr_notify", notify.toJSONString());
        MessageCommunication.newInstance().onReceive(resp);
    }

    /**
     * Same reshaping as handleAttrNotify, but it carries the alarms array and posts under
     * device_alarm_notify.
     */
    public final void handleAlarmNotify(String data) {
        JSONObject dataObject = JSON.parseObject(data);
        dataObject = dataObject.getJSONObject("data");
        String deviceId = dataObject.getString("deviceId");
        int version = dataObject.getIntValue("vers");
        Long uniqueId = dataObject.getLong("uniqueId");
        JSONArray alarms = dataObject.getJSONArray("alarms");
        JSONObject notify = new JSONObject();
        notify.put("devId", deviceId);
        notify.put("module", "hrdp");
        notify.put("uniqueId", uniqueId);
        notify.put("version", version);
        notify.put("alarms", alarms);
        String resp = String.format("{\"%s\":%s}", "device_alarm_notify", notify.toJSONString());
        MessageCommunication.newInstance().onReceive(resp);
    }

    /**
     * Unlike the attribute and alarm notices, this one carries no version; the native ts value is
     * passed on under the key df, next to the events array.
     */
    public final void handleEventNotify(String data) {

        JSONObject dataObject = JSON.parseObject(data);
        dataObject = dataObject.getJSONObject("data");
        String deviceId = dataObject.getString("deviceId");
        Long uniqueId = dataObject.getLong("uniqueId");
        Long timeStamp = dataObject.getLong("ts");
        JSONArray events = dataObject.getJSONArray("events");

        JSONObject notify = new JSONObject();
        notify.put("devId", deviceId);
        notify.put("module", "hrdp");
        notify.put("uniqueId", uniqueId);
        notify.put("df", timeStamp);
        notify.put("events", events);
        String resp = String.format("{\"%s\":%s}", "device_event_notify", notify.toJSONString());
        MessageCommunication.newInstance().onReceive(resp);
    }

    /**
     * Each of the four checks returns without posting anything, so an incomplete report causes no
     * state change upstream.
     */
    public final void handleConnectChanged(String data) {
        if (TextUtils.isEmpty(data)) {
            uSDKLogger.d("%s onDeviceConnectChanged data is empty", "HRDP");
            return;
        }
        JSONObject dataObject = JSON.parseObject(data);
        if (dataObject == null) {
            uSDKLogger.d("%s onDeviceConnectChanged json is null", "HRDP");
            return;
        }
        JSONObject jsonData = dataObject.getJSONObject("data");
        if (jsonData == null) {
            uSDKLogger.d("%s onDeviceConnectChanged jsonData is null", "HRDP");
            return;
        }
        String deviceId = jsonData.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("%s onDeviceConnectChanged deviceId is empty", "HRDP");
            return;
        }
        int connState = jsonData.getIntValue("conn_state");
        String resp;
        JSONObject object = new JSONObject();
        object.put("devId", deviceId);
        object.put("module", "hrdp");
        // conn_state 1 maps to CONNECTED. 0 and any other value map to CONNECT_FAILED, so a value
        // of 5 is logged and reported as a failure.
        switch (connState) {
            case 0:
                object.put("state", "CONNECT_FAILED");
                break;
            case 1:
                object.put("state", "CONNECTED");
                break;
            default:
                uSDKLogger.d("%s onDeviceConnectChanged unknown state: %d", "HRDP", connState);
                object.put("state", "CONNECT_FAILED");
        }

        resp = String.format("{\"%s\":%s}", "device_state_notify", object.toJSONString());
        MessageCommunication.newInstance().onReceive(resp);
    }

    /**
     * Used for bizType 100; the device id on success comes from data.result[0].deviceId.
     */
    public final void handleUnsubscribeResp(String data) {
        sendResponse(data,
                "device_disconnect_resp",
                new DeviceDisconnectResp(), responseTypeResult);
    }

    /**
     * Used for bizType 99; it reads the same result-array path as the unsubscribe reply.
     */
    public final void handleSubscribeResp(String data) {
        sendResponse(data,
                "device_connect_resp",
                new DeviceConnectResp(), responseTypeResult);
    }

    /**
     * Used for bizType 98; the device id on success is read directly from data.deviceId.
     */
    public final void handleOperResp(String data) {
        sendResponse(data,
                "device_oper_resp",
                new DeviceOperResp(), responseTypeDevId);
    }

    public final void handleAttrWriteResp(String data) {
        sendResponse(data,
                "device_attr_write_resp",
                new DeviceAttrWriteResp(), responseTypeDevId);
    }

    /**
     * Used for bizType 103; it is posted under the same device_oper_resp key as single-device
     * operations, but the id comes from data.group_devid.
     */
    public final void handleGroupOperResp(String data) {
        sendResponse(data,
                "device_oper_resp",
                new DeviceOperResp(), responseTypeGroupDevId);
    }

    /**
     * Used for bizType 102; it uses the single-device write message type with the group id taken
     * from data.group_devid.
     */
    public final void handleGroupAttrWriteResp(String data) {
        sendResponse(data,
                "device_attr_write_resp",
                new DeviceAttrWriteResp(), responseTypeGroupDevId);
    }

    /**
     * Used for bizType 105; response type 4 follows the same data.result[0].deviceId path as type
     * 2.
     */
    public final void handleConnectResp(String data) {
        sendResponse(data,
                "device_connect_resp",
                new DeviceConnectResp(), responseTypeResultDevId2);
    }

    public final void handleDisconnectResp(String data) {
        sendResponse(data,
                "device_disconnect_resp",
                new DeviceDisconnectResp(), responseTypeResultDevId2);
    }

    /**
     * The action applies to every entry in devs. Action 0 with a non-empty id caches the model,
     * and action 2 removes the id. Every entry is then offered to the listener whatever the
     * action. For example, action 0 with D1 and model 5 caches D1, then drops it again if onStep
     * returns 0; any other return keeps it for takeCacheDevice.
     */
    public final void handleCacheDeviceAction(String data) {
        JSONObject dataJson = JSON.parseObject(data);
        JSONObject actionObj = dataJson.getJSONObject("data");
        int action = actionObj.getIntValue("action");
        JSONArray devObjs = actionObj.getJSONArray("devs");
        for (Object devObj : devObjs) {
            JSONObject dev = (JSONObject) devObj;
            String deviceId = dev.getString("deviceId");
            int deviceModel = dev.getIntValue("deviceModel");
            if (action == 0 && !TextUtils.isEmpty(deviceId)) {
                cacheDevices.put(deviceId, deviceModel);
                uSDKLogger.d("%s onHRDPCallback add cache device<%s> by add action", "HRDP", deviceId);
            } else if (action == 2) {
                Integer removedModel = cacheDevices.remove(deviceId);
                if (removedModel != null) {
                    uSDKLogger.d("%s onHRDPCallback remove cache device<%s> by del action", "HRDP", deviceId);
                }
            }
            if (searchListener != null) {
                int result = searchListener.onStep(action, deviceId, deviceModel);
                if ((result == 0) && (action == 0)) {
                    cacheDevices.remove(deviceId);
                    uSDKLogger.d("%s onHRDPCallback remove cache device<%s> by add action handled!", "HRDP", deviceId);
                }
            }
        }
    }

    /**
     * Always posts a device_oper_resp first, with the sn and errNo copied. On success it also sets
     * devId; on failure it sets reason from data.result[0].errCode when result is present. Parse
     * errors here are only printed, and the reply is still sent with whatever fields were set.
     */
    public final void handleGetDeviceModuleResp(String data) {
        JSONObject dataJson = JSON.parseObject(data);
        DeviceOperResp operResp = new DeviceOperResp();
        operResp.setSn(dataJson.getIntValue("sn"));
        int errCode = dataJson.getIntValue("errNo");
        operResp.setErrNo(errCode);
        String deviceId = "";
        try {
            if (errCode == 0) {
                // deviceId is kept in a local in both branches so the attribute and alarm notices
                // below can reuse it.
                deviceId = dataJson.getJSONObject("data").getString("deviceId");
                operResp.setDevId(deviceId);
            } else {
                deviceId = dataJson.getJSONObject("data").getString("deviceId");
                if (dataJson.getJSONObject("data").containsKey("result")) {
                    operResp.setReason(dataJson.getJSONObject("data").getJSONArray("result").getJSONObject(
                            0).getIntValue("errCode"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String resp = String.format("{\"%s\":%s}",
                "device_oper_resp",
                JSON.toJSONString(operResp));
        MessageCommunication.newInstance().onReceive(resp);

        // Attribute and alarm notices are only derived from successful replies.
        if (errCode != 0) {
            return;
        }
        try {
            // The attrs object holds an optional version, which defaults to 0, and a content map.
            // The map becomes a name/value array and is posted as device_attr_notify, like a live
            // attribute report.
            if (dataJson.getJSONObject("data").containsKey("attrs")) {
                int version = 0;
                JSONObject attrs = dataJson.getJSONObject("data").getJSONObject("attrs");
                if (attrs.containsKey("version")) {
                    version = attrs.getIntValue("version");
                }
                JSONObject contents = attrs.getJSONObject("content");
                JSONObject attrNotify = new JSONObject();
                attrNotify.put("devId", deviceId);
                attrNotify.put("module", "hrdp");
                attrNotify.put("version", version);
                attrNotify.put("attrs", toAttrArray(contents));
                String attrResp = String.format("{\"%s\":%s}",
                        "device_attr_notify",
                        attrNotify.toJSONString()
                );
                uSDKLogger.d("doGetDeviceModuleResponse get attr: %s", attrResp);
                MessageCommunication.newInstance().onReceive(attrResp);
            } else {
                uSDKLogger.d("devId<%s> doGetDeviceModuleResponse didn't get attr ", deviceId);
            }
            // Alarms follow the same version and content layout and are posted as
            // device_alarm_notify. Missing alarms are skipped silently, while missing attrs are
            // logged.
            if (dataJson.getJSONObject("data").containsKey("alarms")) {
                int version = 0;
                JSONObject alarms = dataJson.getJSONObject("data").getJSONObject("alarms");
                if (alarms.containsKey("version")) {
                    version = alarms.getIntValue("version");
                }
                JSONObject contents = alarms.getJSONObject("content");
                JSONObject alarmNotify = new JSONObject();
                alarmNotify.put("devId", deviceId);
                alarmNotify.put("module", "hrdp");
                alarmNotify.put("version", version);
                alarmNotify.put("alarms", toAttrArray(contents));
                String alarmResp = String.format("{\"%s\":%s}",
                        "device_alarm_notify",
                        alarmNotify.toJSONString()
                );
                uSDKLogger.d("doGetDeviceModuleResponse get alarm: %s", alarmResp);
                MessageCommunication.newInstance().onReceive(alarmResp);
            }

        } catch (Exception e) {
            uSDKLogger.d("parse bizType=107 response error: %s", e.toString());
        }
    }

    /**
     * 解码 Base64 数据并按 bizType 分发
     */
    public void dispatchCallback(int bizType, String value) {

        // new String(byte[]) uses the platform default charset on the decoded bytes.
        String data = new String(Base64.decode(value, Base64.DEFAULT));
        uSDKLogger.d("%s onHRDPCallback bizType(%d), decoderData: %s", "HRDP",bizType, data);
        switch (bizType) {
            case 97:
                handleAttrWriteResp(data);
                break;
            case 98:
                handleOperResp(data);
                break;
            case 102:
                handleGroupAttrWriteResp(data);
                break;
            case 103:
                handleGroupOperResp(data);
                break;
            case 99:
                handleSubscribeResp(data);
                break;
            case 100:
                handleUnsubscribeResp(data);
                break;
            case 105:
                handleConnectResp(data);
                break;
            case 106:
                handleDisconnectResp(data);
                break;
            case 91:
                handleCacheDeviceAction(data);
                break;
            case 93:
                handleAttrNotify(data);
                break;
            case 94:
                handleAlarmNotify(data);
                break;
            case 95:
                handleEventNotify(data);
                break;
            case 96:
            case 104:
                handleConnectChanged(data);
                break;
            case 107:
                handleGetDeviceModuleResp(data);
                break;
            default:
                break;
        }
    }

    /**
     * Turns each key of the content map into a name/value pair. For example,
     * {"power":"on","temp":22} becomes [{"name":"power","value":"on"},{"name":"temp","value":22}],
     * in the map's iteration order.
     */
    public final JSONArray toAttrArray(JSONObject contents) {
        JSONArray attrs = new JSONArray();
        for (Map.Entry<String, Object> stringObjectEntry : contents.entrySet()) {
            JSONObject attr = new JSONObject();
            attr.put("name", stringObjectEntry.getKey());
            attr.put("value", stringObjectEntry.getValue());
            attrs.add(attr);
        }
        return attrs;
    }

    /**
     * Shared builder for request replies. The top-level sn and errNo go onto basicResp. On success
     * the device id is read from the path chosen by responseType. On failure reason is set from
     * data.result[0].errCode if present, and errNo keeps the top-level value. For example,
     * {"sn":12,"errNo":0,"data":{"deviceId":"D1"}} with type 1 gives sn 12, errNo 0 and devId D1.
     */
    public final void sendResponse(String data, String msgType, BasicDeviceResp basicResp, int responseType) {
        JSONObject dataJson = JSON.parseObject(data);
        basicResp.setSn(dataJson.getIntValue("sn"));
        int errCode = dataJson.getIntValue("errNo");
        basicResp.setErrNo(errCode);

        try {
            if (errCode == 0) {
                String deviceId = "";
                switch (responseType) {
                    case responseTypeDevId:
                        deviceId = dataJson.getJSONObject("data").getString("deviceId");
                        break;
                    case responseTypeGroupDevId:
                        deviceId = dataJson.getJSONObject("data").getString("group_devid");
                        break;
                    case responseTypeResult:
                        deviceId = dataJson.getJSONObject("data").getJSONArray("result")
                                .getJSONObject(0).getString("deviceId");
                        break;
                    case responseTypeResultDevId2:
                        deviceId = dataJson.getJSONObject("data").getJSONArray("result")
                                .getJSONObject(0).getString("deviceId");
                        break;
                    // An unmatched type leaves deviceId empty, and the empty string is still set
                    // as devId.
                    default:
                        uSDKLogger.d("can't match responseType:%d", responseType);
                        break;
                }
                basicResp.setDevId(deviceId);
            } else {
                if (dataJson.getJSONObject("data").containsKey("result")) {
                    errCode = dataJson.getJSONObject("data").getJSONArray("result").getJSONObject(0)
                            .getIntValue("errCode");
                    basicResp.setReason(errCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String resp = String.format("{\"%s\":%s}", msgType, JSON.toJSONString(basicResp));
        MessageCommunication.newInstance().onReceive(resp);
    }

    /**
     * Requests that are not BasicDeviceReq keep an empty id for the group check. Group devices go
     * to the group write, group operation, 105 subscribe or 106 unsubscribe calls. Other devices
     * go to 97 write, 107 for getAllAlarm or getAllProperty, 98 for other operations, 99 subscribe
     * or 100 unsubscribe. Every path returns 0, so the outcome is never reported through the
     * return value.
     */
    @Override
    public int sendReq(BasicReq req) {
        String deviceId = "";
        if (req instanceof BasicDeviceReq) {
            deviceId = ((BasicDeviceReq) req).getDevId();
        }
        if (isHrdpDevice(deviceId)) {
            // 分组设备走分组接口
            String jsonReq;
            if (req instanceof DeviceAttrWriteReq) {
                jsonReq = buildGroupAttrWriteReq((DeviceAttrWriteReq) req);
                uSDKLogger.d("%s sendReq: bizType(102), reqStr: %s", "HRDP", jsonReq);
                pendingRequests.put(req.getSn(), req);
                nativeBridge.HrdpGroupWrite(jsonReq);
            } else if (req instanceof DeviceOperReq) {
                jsonReq = buildGroupOperReq((DeviceOperReq) req);
                uSDKLogger.d("%s sendReq: bizType(103), reqStr: %s", "HRDP", jsonReq);
                pendingRequests.put(req.getSn(), req);
                nativeBridge.HrdpGroupOp(jsonReq);
            } else if (req instanceof DeviceConnectReq) {
                subscribeGroupSync(deviceId, req.getSn());
            } else if (req instanceof DeviceDisconnectReq) {
                unsubscribeGroupSync(((DeviceDisconnectReq) req).getDevId(), req.getSn());
            } else {
                uSDKLogger.w("%s sendReq, but can't identify the request:  reqStr: %s", "HRDP",req.buildJson());
            }
        } else {
            String jsonReq;
            if (req instanceof DeviceAttrWriteReq) {
                jsonReq = buildAttrWriteReq((DeviceAttrWriteReq) req);
                uSDKLogger.d("%s sendReq: bizType(97), reqStr: %s", "HRDP", jsonReq);
                pendingRequests.put(req.getSn(), req);
                nativeBridge.HrdpWriteSync(bizTypeAttrWrite, jsonReq);
            } else if (req instanceof DeviceOperReq) {
                String operate = ((DeviceOperReq) req).getOp();
                // app去指定设备获取全量报警信息/状态
                if ("getAllAlarm".equals(operate) || "getAllProperty".equals(operate)) {
                    jsonReq = buildGetDeviceModuleReq((DeviceOperReq) req);
                    uSDKLogger.d("%s sendReq: bizType(107), reqStr: %s", "HRDP", jsonReq);
                    pendingRequests.put(req.getSn(), req);
                    nativeBridge.HrdpGetDeviceMoudle(jsonReq);
                } else {
                    jsonReq = buildOperReq((DeviceOperReq) req);
                    uSDKLogger.d("%s sendReq: bizType(98), reqStr: %s", "HRDP", jsonReq);
                    pendingRequests.put(req.getSn(), req);
                    nativeBridge.HrdpOPSync(bizTypeOper, jsonReq);
                }
            } else if (req instanceof DeviceConnectReq) {
                subscribeSync(deviceId, req.getSn());
            } else if (req instanceof DeviceDisconnectReq) {
                unsubscribeSync(((DeviceDisconnectReq) req).getDevId(), req.getSn());
            } else {
                uSDKLogger.w("%s sendReq, but can't identify the request:  reqStr: %s", "HRDP",req.buildJson());
            }
        }
        return 0;
    }

    /**
     * Delegates to HrdpDevice's isGroupDevice; true sends sendReq down the group branch.
     */
    public final boolean isHrdpDevice(String deviceId) {
        return HrdpDevice.getInstance().isGroupDevice(deviceId);
    }

    /**
     * For sn 5 and device D1 the payload is {"sn":5,"data":{"devs":["D1"]}}. It is built and
     * logged before the readiness check, and when not ready nothing is sent and no reply is
     * produced here.
     */
    public final void subscribeSync(String deviceId, int sn) {
        String reqStr = "{   \n"
                + "    \"sn\" : " + sn + ",\n"
                + "    \"data\":{ \n"
                + "        \"devs\":[\"" + deviceId + "\"]\n"
                + "    }\n"
                + "}";
        uSDKLogger.d("%s bizType:99 subscribeSync: %s", "HRDP", reqStr);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when subscribeSync %s", reqStr);
            return;
        }
        nativeBridge.HrdpsubscribeSync(bizTypeSubscribe, reqStr);
    }

    /**
     * Sends bizType 106 with the id under devs, while the group subscribe below uses the key
     * group_devs.
     */
    public final void unsubscribeGroupSync(String deviceId, int sn) {
        String reqStr = "{   \n"
                + "    \"sn\" : " + sn + ",\n"
                + "    \"data\":{ \n"
                + "        \"devs\":[\"" + deviceId + "\"]\n"
                + "    }\n"
                + "}";
        uSDKLogger.d("%s bizType:106 unsubscribeSync: %s", "HRDP", reqStr);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when unsubscribeGroupSync %s", reqStr);
            return;
        }
        nativeBridge.HrdpGroupUnSubscribeSync(106, reqStr);
    }

    /**
     * Same payload shape as subscribeSync, sent to the unsubscribe entry with bizTypeUnsubscribe.
     */
    public final void unsubscribeSync(String deviceId, int sn) {
        String reqStr = "{   \n"
                + "    \"sn\" : " + sn + ",\n"
                + "    \"data\":{ \n"
                + "        \"devs\":[\"" + deviceId + "\"]\n"
                + "    }\n"
                + "}";
        uSDKLogger.d("%s bizType:100 unsubscribeSync: %s", "HRDP", reqStr);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when unsubscribeSync %s", reqStr);
            return;
        }
        nativeBridge.HrdpUnsubscribeSync(bizTypeUnsubscribe, reqStr);
    }

    /**
     * Uses group_devs rather than devs, with bizType 105, for ids that isHrdpDevice reports as
     * group devices.
     */
    public final void subscribeGroupSync(String deviceId, int sn) {
        String reqStr = "{   \n"
                + "    \"sn\" : " + sn + ",\n"
                + "    \"data\":{ \n"
                + "        \"group_devs\":[\"" + deviceId + "\"]\n"
                + "    }\n"
                + "}";
        uSDKLogger.d("%s bizType:105 subscribeGroupSync: %s", "HRDP", reqStr);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when subscribeGroupSync %s", reqStr);
            return;
        }
        nativeBridge.HrdpGroupSubscribeSync(105, reqStr);
    }

    /**
     * data is passed to the native call as given, and the native return code is returned
     * unchanged.
     */
    public int groupAddOrDel(String data) {
        uSDKLogger.d("%s bizType:101 HrdpGroupAddorDel: %s", "HRDP", data);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when HrdpGroupAddorDel %s", data);
            // This returns a nonzero code without calling native code when not ready, so callers
            // do not mistake it for success.
            return -1;
        }
        return nativeBridge.HrdpGroupAddorDel(data);
    }

    /**
     * Forwards the device id and address to HrdpSetDeviceID and returns its code.
     */
    public int refreshDevice(String deviceId, String addrIP) {
        uSDKLogger.d("%s refreshHRDPDevice input deviceId: %s, netIdAddr: %s", "HRDP", deviceId, addrIP);
        if (!nativeReady.get()) {
            uSDKLogger.d("native init fail so return when refreshHRDPDevice %s", deviceId);
            // When not ready this returns 0 and makes no native call.
            return 0;
        }
        return nativeBridge.HrdpSetDeviceID(deviceId, addrIP);
    }

    /**
     * The entry is removed before the listener is called, so it leaves the cache whatever onStep
     * returns. The listener is asked only when a model was stored, with action 0. The input id is
     * returned unchanged.
     */
    public String takeCacheDevice(String deviceId) {
        if (cacheDevices.containsKey(deviceId)) {
            Integer deviceModel = cacheDevices.remove(deviceId);
            if (searchListener != null && deviceModel != null) {
                int result = searchListener.onStep(0, deviceId, deviceModel);
                if (result == 0) {
                    cacheDevices.remove(deviceId);
                    uSDKLogger.d("%s takeCacheDevice remove cache device<%s> by add action handled!", "HRDP", deviceId);
                }
            }
        }
        return deviceId;
    }

    /**
     * Null or empty ids are ignored; the same id can be queued more than once.
     */
    public void addCache(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("addCache device but the devId is empty!");
            return;
        }

        cacheQueue.offer(deviceId);
        uSDKLogger.d("addCache<%s>, cache size: %d", deviceId, cacheQueue.size());

    }
    /**
     * ConcurrentLinkedQueue.remove drops only one occurrence, so an id added twice stays queued
     * once.
     */
    public void removeCache(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("removeCache device but the devId is empty!");
            return;
        }

        cacheQueue.remove(deviceId);
        uSDKLogger.d("removeCache<%s>, cache size: %d", deviceId, cacheQueue.size());

    }

    /**
     * Runs once, one second after a successful start. Each queued id reaches onStep as action 0
     * with a fixed model of 2; with no listener the ids are still drained and dropped.
     */
    public final void consumeCache() {
        while (!cacheQueue.isEmpty()) {
            String devId = cacheQueue.poll();
            uSDKLogger.d("consumerCache Processing: " + devId);
            if (searchListener != null) {
                searchListener.onStep(0, devId, 2);
            }
        }
    }

    /**
     * The fields are nested under data, and route is fixed at 2, so the output has the form
     * {"sn":n,"data":{"deviceId":...,"route":2,...}}.
     */
    public static String buildAttrWriteReq(DeviceAttrWriteReq req) {
        JSONObject object = new JSONObject();
        object.put("sn", req.getSn());
        JSONObject dataObj = new JSONObject();
        dataObj.put("deviceId", req.getDevId());
        dataObj.put("traceId", req.getTraceId());
        dataObj.put("name", req.getName());
        dataObj.put("value", req.getValue());
        dataObj.put("timeout", req.getTimeout());
        dataObj.put("route", 2);
        object.put("data", dataObj);
        return object.toJSONString();
    }

    /**
     * The group form is flat: the id goes under group_devid at the top level next to sn, and
     * ctrl_route 2 replaces the nested route.
     */
    public static String buildGroupAttrWriteReq(DeviceAttrWriteReq req) {
        JSONObject object = new JSONObject();
        object.put("sn", req.getSn());
        object.put("group_devid", req.getDevId());
        object.put("traceId", req.getTraceId());
        object.put("name", req.getName());
        object.put("value", req.getValue());
        object.put("timeout", req.getTimeout());
        object.put("ctrl_route", 2);
        return object.toJSONString();
    }

    /**
     * The bizType 107 request carries only sn and data.deviceId; the op string that chose this
     * path is not sent.
     */
    public static String buildGetDeviceModuleReq(DeviceOperReq req) {
        JSONObject object = new JSONObject();
        object.put("sn", req.getSn());
        JSONObject dataObj = new JSONObject();
        dataObj.put("deviceId", req.getDevId());
        object.put("data", dataObj);
        return object.toJSONString();
    }

    /**
     * Nested like buildAttrWriteReq, but with op and args in place of name and value.
     */
    public static String buildOperReq(DeviceOperReq req) {
        JSONObject object = new JSONObject();
        object.put("sn", req.getSn());
        JSONObject dataObj = new JSONObject();
        dataObj.put("deviceId", req.getDevId());
        dataObj.put("traceId", req.getTraceId());
        dataObj.put("op", req.getOp());
        dataObj.put("args", req.getArgs());
        dataObj.put("timeout", req.getTimeout());
        dataObj.put("route", 2);
        object.put("data", dataObj);
        return object.toJSONString();
    }

    /**
     * The flat group form of buildOperReq, keyed by group_devid and ctrl_route.
     */
    public static String buildGroupOperReq(DeviceOperReq req) {
        JSONObject object = new JSONObject();
        object.put("sn", req.getSn());
        object.put("group_devid", req.getDevId());
        object.put("traceId", req.getTraceId());
        object.put("op", req.getOp());
        object.put("args", req.getArgs());
        object.put("timeout", req.getTimeout());
        object.put("ctrl_route", 2);
        return object.toJSONString();
    }
}
