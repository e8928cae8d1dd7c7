/*
 * Tracks devices found during one-key connect, fed by subscribe results and by add, delete and
 * progress notifications. subscribeDevice and unsubscribeDevice send list requests to the "local"
 * module, and a successful unsubscribe empties the whole device map. onDeviceAdd and
 * onDeviceDelete keep the map keyed by MAC and use each entry's sn to drop notifications older
 * than the stored one. Adds, updates and removals are reported to deviceListener. Each step is
 * recorded as a bind trace node, and progress reports go to a fresh trace under traceId.
 */
package app.device;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceAddNotify;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceDeleteNotify;
import com.galdarix.uhome.control.local.json.notify.OneKeyConnectProgressNotify;
import com.galdarix.uhome.control.local.json.req.SubscribeConfigrableDeviceListReq;
import com.galdarix.uhome.control.local.json.req.UnsubscribeConfigrableDeviceListReq;
import com.galdarix.uhome.control.local.json.resp.SubscribeConfigrableDeviceListResp;
import com.galdarix.uhome.control.local.json.resp.UnsubscribeConfigrableDeviceListResp;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.localdevice.MeshCallbackRegistry;
import app.localdevice.ProgressListener;
import app.ota.OneKeyConnectDto;

import java.util.concurrent.ConcurrentHashMap;

public class OneKeyConnectHandler {

    /**
     * Created lazily by traceBind and reused for every later bind node; traceRouterBind does not
     * use it.
     */
    public Trace diTrace;

    /**
     * Keyed by MAC. An entry can also be a placeholder left by a delete for an unknown MAC,
     * holding only sn and MAC.
     */
    public ConcurrentHashMap<String, OneKeyConnectDto> devices;

    public MeshCallbackRegistry deviceListener;

    public ProgressListener progressListener;

    /**
     * Must be set through setTraceId before progress reports can be traced. While it is null,
     * traceRouterBind builds its node but attaches it nowhere.
     */
    public String traceId;

    /**
     * Stored by subscribeDevice before the request is sent, whatever the reply. onProgress uses it
     * as the dId on progress trace nodes.
     */
    public String subscribeDeviceId;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public static class OneKeyConnectHandlerHolder {
        public static final OneKeyConnectHandler INSTANCE = new OneKeyConnectHandler();

        public static OneKeyConnectHandler getInstance() {
            return OneKeyConnectHandlerHolder.INSTANCE;
        }

    }

    public OneKeyConnectHandler() {
        devices = new ConcurrentHashMap<>();
    }

    public static OneKeyConnectHandler getInstance() {
        return OneKeyConnectHandler.OneKeyConnectHandlerHolder.getInstance();
    }

    public void unsubscribeDevice(String devId) {
        UnsubscribeConfigrableDeviceListReq unsubscribeConfigrableDeviceListReq = new UnsubscribeConfigrableDeviceListReq();
        unsubscribeConfigrableDeviceListReq.setNativeSender(SDKBaseNativeService.getInstance());
        unsubscribeConfigrableDeviceListReq.setDeviceID(devId);
        unsubscribeConfigrableDeviceListReq.setModule("local");
        traceBind("unsubscribeReqOneKeyConnect", devId, "");
        BusinessCenter.newInstance().sendRequest(unsubscribeConfigrableDeviceListReq, resp -> {
            traceBind("unsubscribeRespOneKeyConnect", devId, String.valueOf(resp.getErrNo()));
            UnsubscribeConfigrableDeviceListResp result = (UnsubscribeConfigrableDeviceListResp) resp;
            if (result.getErrNo() == 0) {
                // Clears every tracked device, not just devId, and only on errNo 0; after a failed
                // unsubscribe the map is kept.
                devices.clear();
            }
        });
    }

    public void subscribeDevice(String devId, ICallback<Void> callback) {
        subscribeDeviceId = devId;
        SubscribeConfigrableDeviceListReq subscribeConfigrableDeviceListReq = new SubscribeConfigrableDeviceListReq();
        subscribeConfigrableDeviceListReq.setNativeSender(SDKBaseNativeService.getInstance());
        subscribeConfigrableDeviceListReq.setDeviceID(devId);
        subscribeConfigrableDeviceListReq.setActiveSearch(true);
        subscribeConfigrableDeviceListReq.setModule("local");
        traceBind("subscribeReqOneKeyConnect", devId, "");
        BusinessCenter.newInstance().sendRequest(subscribeConfigrableDeviceListReq, resp -> {
            SubscribeConfigrableDeviceListResp result = (SubscribeConfigrableDeviceListResp) resp;
            traceBind("subscribeRespOneKeyConnect", devId, String.valueOf(result.getErrNo()));
            // Any non-zero errNo is mapped to a uSDKError for the failure callback; zero gives
            // success with null.
            if (result.getErrNo() != 0) {
                uSDKError error = ErrorUtil.resp2Error(result);
                CallbackCaller.failure(callback, error);
            } else {
                CallbackCaller.success(callback, null);
            }
        });
    }

    public void setDeviceListener(MeshCallbackRegistry listener) {
        this.deviceListener = listener;
    }

    public void onDeviceAdd(OneKeyConnectDeviceAddNotify notify) {

        // 合并数据
        int sn = 0;
        String mac = "";
        // The configurable part wins when both are present. When it is absent, the configured part
        // must be non-null, or this throws NullPointerException.
        if (null != notify.getConfigurable()) {
            sn = notify.getConfigurable().getSn();
            mac = notify.getConfigurable().getMAC();
        } else {
            sn = notify.getConfigured().getSn();
            mac = notify.getConfigured().getMac();
        }
        traceBind("deviceAddOneKeyConnect", mac, "");
        OneKeyConnectDto dto = devices.get(mac);

        // A MAC not seen before becomes a new entry and triggers onConnect, so deviceListener must
        // already be set through setDeviceListener.
        if (dto == null) {
            OneKeyConnectDto dto1 = new OneKeyConnectDto();
            if (null != notify.getConfigurable()) {
                dto1.setSn(notify.getConfigurable().getSn());
                dto1.setHostpotName(notify.getConfigurable().getHotspotName());
                dto1.setHostname(notify.getConfigurable().getHostname());
                dto1.setMac(notify.getConfigurable().getMAC());
                dto1.setConfigVer(notify.getConfigurable().getConfigVer());
                dto1.setProductId(notify.getConfigurable().getProductID());
                dto1.setFromDevice(notify.getConfigurable().getFromDevice());
            } else {
                dto1.setSn(notify.getConfigured().getSn());
                dto1.setMac(notify.getConfigured().getMac());
                dto1.setHostname(notify.getConfigured().getHostname());
                dto1.setUplusId(notify.getConfigured().getUplusId());
                dto1.setFromDevice(notify.getConfigured().getFromDevice());
            }
            devices.put(dto1.getMac(), dto1);
            //通知新增
            deviceListener.onConnect(dto1);
        } else {
            // new 映射对象比 old 还要老旧 遗弃
            if (dto.getMac().equals(mac) && sn < dto.getSn()) {
                // Only a strictly smaller sn is stale; an equal sn overwrites. Example: with
                // stored sn 7, an add with sn 5 returns here, while an add with sn 7 or 8 updates
                // the entry and calls onUpdate.
                return;
            }
            if (null != notify.getConfigurable()) {
                dto.setSn(notify.getConfigurable().getSn());
                dto.setHostpotName(notify.getConfigurable().getHotspotName());
                dto.setHostname(notify.getConfigurable().getHostname());
                dto.setMac(notify.getConfigurable().getMAC());
                dto.setConfigVer(notify.getConfigurable().getConfigVer());
                dto.setProductId(notify.getConfigurable().getProductID());
                dto.setFromDevice(notify.getConfigurable().getFromDevice());
            } else {
                dto.setSn(notify.getConfigured().getSn());
                dto.setMac(notify.getConfigured().getMac());
                dto.setHostname(notify.getConfigured().getHostname());
                dto.setUplusId(notify.getConfigured().getUplusId());
                dto.setFromDevice(notify.getConfigured().getFromDevice());
            }
            // The entry is put again under its possibly refreshed MAC and reported with onUpdate.
            // This also happens when the entry was a placeholder from a delete, so such a device
            // gets onUpdate rather than onConnect.
            devices.put(dto.getMac(), dto);
            // 通知变化
            deviceListener.onUpdate(dto);
        }
    }


    public void onDeviceDelete(OneKeyConnectDeviceDeleteNotify notify) {
        traceBind("deviceDeleteOneKeyConnect", notify.getMAC(), "");
        OneKeyConnectDto dto = devices.get(notify.getMAC());
        if (dto != null) {
            //new 映射对象比 old 还要老旧 遗弃
            if (dto.getMac().equals(notify.getMAC()) && notify.getSn() < dto.getSn()) {
                // The same sn rule as for adds applies: a delete older than the stored entry is
                // ignored, and an equal or newer one removes it.
                return;
            }
            //sn大 则移除该设备
            devices.remove(notify.getMAC());
            // 通知变化
            deviceListener.onDisconnect(dto);
        } else {
            // A delete for an unknown MAC leaves a placeholder with its sn and makes no listener
            // call, so a late add with a smaller sn is discarded. Example: a delete with sn 7
            // stores the placeholder; a later add with sn 5 returns early, and one with sn 9
            // updates it.
            OneKeyConnectDto dto1 = new OneKeyConnectDto();
            dto1.setSn(notify.getSn());
            dto1.setMac(notify.getMAC());
            devices.put(dto1.getMac(), dto1);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void onProgress(OneKeyConnectProgressNotify notify) {
        // The progress trace uses subscribeDeviceId as its dId, not the reporting device.
        // progressListener must be set before the first progress notification.
        traceRouterBind(subscribeDeviceId, notify.getDevId(), notify.getProgress());
        progressListener.onProgress(notify.getDevId(), notify.getProgress());
    }

    public OneKeyConnectDto getDevice(String deviceId) {
        return devices.get(deviceId);
    }


    /**
     * diTrace is created on first use and then reused, so all bind steps land in one trace (none
     * while the SDK's trace is off). ct carries the errNo string for responses and "" for requests.
     */
    public void traceBind(String bName, String dId,
                           String ct) {

        // with the SDK's trace off there is no trace to create
        if (diTrace == null && (diTrace = Trace.createDITrace()) == null) {
            uSDKLogger.w("diRespCloudDeviceBindResult:diTrace is empty,so return");
            return;
        }
        // Node name, device id and ct go into the constructor along with the SDK version. dId and
        // bName are also added as keyed fields, and prot is fixed to "local".
        DITraceNode diTraceNode = new DITraceNode("bind",
                bName, dId, ct, VersionManager.getInstance().getSDKVersion());

        diTraceNode.add("aId", SDKRuntime.getInstance().getAppId());
        diTraceNode.add("dId", dId);
        diTraceNode.add("bName", bName);
        diTraceNode.add("prot", "local");
        diTraceNode.add("tk", SDKRuntime.getInstance().getToken());
        diTraceNode.add("ts", String.valueOf(System.currentTimeMillis()));
        diTraceNode.add("sys", TraceNodeSystem.USDK.name());
        diTrace.addDITraceNode(diTraceNode);
    }

    public final void traceRouterBind(String aid, String deviceid, int percent) {
        // Unlike traceBind, a new trace is created on every progress report instead of reusing
        // diTrace.
        Trace diTrace = Trace.createDITrace();
        if (diTrace == null) {
            uSDKLogger.w("diRespCloudDeviceBindResult:diTrace is empty,so return");
            return;
        }
        DITraceNode diTraceNode = new DITraceNode("bind",
                "routerBindReport", deviceid,"", VersionManager.getInstance().getSDKVersion());

        diTraceNode.add("aId", SDKRuntime.getInstance().getAppId());
        diTraceNode.add("dId", aid);
        diTraceNode.add("bName", "routerBindReport");
        diTraceNode.add("tk", SDKRuntime.getInstance().getToken());
        diTraceNode.add("ts", String.valueOf(System.currentTimeMillis()));
        diTraceNode.add("sys", TraceNodeSystem.USDK.name());

        // Example: device X at 40 percent gives an ipm field holding deviceid X and progress 40.
        JSONObject jsonObjectProgress = new JSONObject();
        jsonObjectProgress.put("deviceid", deviceid);
        jsonObjectProgress.put("progress", percent);
        diTraceNode.add("ipm", jsonObjectProgress.toJSONString());
        // The node is attached only under traceId; with traceId null, the trace created above gets
        // nothing from this call.
        if (traceId != null) {
            diTrace.addDITraceNode(traceId, diTraceNode);
        }

    }
}
