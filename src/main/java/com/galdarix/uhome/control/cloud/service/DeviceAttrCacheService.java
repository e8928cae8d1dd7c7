/*
 * Fetches device attribute snapshots from the cloud in batches over HTTPS and replays them to a
 * DeviceEventListener. addDevices queues ids; each request takes up to 50 of them, and each reply
 * or error schedules the next batch 5 ms later, so the queue drains as a chain. parseResponse
 * caches each device's attributes in a map built with the five-minute EXPIRE_MS.
 * tryNotifyFromCache hands a cached entry to the listener once, then removes it. For the first 30
 * seconds, ids asked for before their data arrived are remembered and notified when the reply
 * comes in.
 */
package com.galdarix.uhome.control.cloud.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.NetworkCallback;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.usdk.api.interfaces.DoNotObfuscate;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.binding.CloudControlService;

import app.listener.DeviceEventListener;

public class DeviceAttrCacheService {
    public static final String LOG_PREFIX = "http device attr cache:";
    /**
     * tryNotifyFromCache reads this once into a local, so calling setListener later does not
     * change notifications that are already queued.
     */
    public DeviceEventListener listener;



    public static class InstanceHolder{
        public static final DeviceAttrCacheService INSTANCE=new DeviceAttrCacheService();
        public static DeviceAttrCacheService get(){
            return INSTANCE;
        }
    }
    public static DeviceAttrCacheService getInstance() {
        return InstanceHolder.get();
    }


    public static final long EXPIRE_MS=5*60*1000;//5分钟缓存
    public static final String BATCH_STATUS_PATH = "/shadow/v1/batch/raw/status";

    /**
     * While true, cache misses are recorded in missingDevices; the constructor's delayed task sets
     * it to false 30 seconds after creation.
     */
    public boolean cacheEnabled=true;

    public void setListener(DeviceEventListener listener) {
        this.listener = listener;
    }
    public static final int MAX_BATCH_SIZE=50;//每批最多请求的设备数

    /**
     * FIFO queue of ids waiting for a batch request; every access synchronizes on the queue itself
     * because ArrayDeque is not thread-safe.
     */
    public final Queue<String>pendingDeviceIds=new ArrayDeque<>();
    public final Map<String, DeviceAttrsResp>attrCache=new AutoExpirationMapSimple<>(EXPIRE_MS);

    /**
     * Used as a concurrent set, with key and value both the id; tryNotifyFromCache fills it and
     * parseResponse empties it.
     */
    public final Map<String,String>missingDevices=new ConcurrentHashMap<>();

    /**
     * Schedules a one-shot task for 30 s later that stops recording misses and empties
     * missingDevices; cached attributes are left in place.
     */
    public DeviceAttrCacheService() {
        uSDKAsyncTask.execute(()->{
            cacheEnabled=false;
            try{
                missingDevices.clear();
            }catch (Exception e){
                uSDKLogger.d(e.getMessage());
            }
        },30, TimeUnit.SECONDS);
    }



    /**
     * A body that fails to parse, or a null response or payload, is logged and ignored without
     * changing the cache.
     */
    public final void parseResponse(String body) {
        ApiResponse response;
        try {
            response = JSON.parseObject(body, ApiResponse.class);
        } catch (Exception e) {
            uSDKLogger.d(LOG_PREFIX + "parse json fail " + e.getMessage());
            return;
        }
        if (response == null) {
            uSDKLogger.d(LOG_PREFIX + "parse json fail :response is null");
            return;
        }
        if (response.getPayload() == null) {
            uSDKLogger.d(LOG_PREFIX + "parse json fail :response payload is null");
            return;
        }
        for (Map.Entry<String, DeviceAttrsResp> entry : response.getPayload().entrySet()) {
           if(entry.getValue()==null) {
               uSDKLogger.d(LOG_PREFIX + "parseResponse one:%s fail", entry.getKey());
               continue;
           }
           String key=entry.getKey();
           if(TextUtils.isEmpty(key)){
               continue;
           }
            // The entry is cached before the miss check so that tryNotifyFromCache below can find
            // it.
            attrCache.put(key, entry.getValue());

            //尝试从缓存回报
            if(missingDevices.containsKey(key)){
                missingDevices.remove(key);
                uSDKLogger.d(LOG_PREFIX+"notify device<%s> attr win https ret",key);
                tryNotifyFromCache(key);
            }
        }
        //统一清除
        missingDevices.clear();
        uSDKLogger.d(LOG_PREFIX + "current cache size :" + attrCache.size());
    }

    /**
     * Returns true only when a listener is set, the id is non-null and attributes are cached; the
     * listener is then called later on that device's dispatcher thread. A miss returns false and,
     * while cacheEnabled is true, records the id for parseResponse.
     */
    public boolean tryNotifyFromCache(String deviceId){
        DeviceEventListener listener=this.listener;
        if(listener==null){
            return false;
        }
        if (deviceId==null){
            return false;
        }
        // This local hides the attrCache field; the lambda reads data from the local and removes
        // the entry through this.attrCache.
        DeviceAttrsResp attrCache=this.attrCache.get(deviceId);
        if(attrCache==null){
            if(cacheEnabled){
                this.missingDevices.put(deviceId,deviceId);
            }
            return false;
        }
        long time=System.currentTimeMillis();

        CloudEventDispatcher.getInstance().dispatchToThread(deviceId, ()->{
            uSDKLogger.d(LOG_PREFIX + "cache hit dev<%s> wait notify %d version %d", deviceId, System.currentTimeMillis() - time, attrCache.getVersion());
            List<DeviceAttribute> attrList = attrCache.getAttrList();
            // An empty attribute list is not reported, but the entry is still removed below.
            if (!ListUtil.isNullOrBlank(attrList)) {
                listener.onDeviceAttributes(
                        "cloud",
                        deviceId,
                        0,
                        null,
                        attrList,
                        attrCache.getVersion(),
                        true,
                        "0"
                );
            }
            // Removing the entry after dispatch means each cached reply is delivered at most once;
            // the next call for the same id misses until a new reply arrives.
            this.attrCache.remove(deviceId);
        });
        return true;
    }

    /**
     * Null or empty input is ignored. Otherwise all ids join the queue and one asynchronous
     * consume starts with 10 token retries. Duplicates are not filtered, so an id added twice is
     * requested twice.
     */
    public void addDevices(Collection<String> deviceIds) {
        if (deviceIds == null||deviceIds.isEmpty()) {
            uSDKLogger.d(LOG_PREFIX+"addDevice with null so return");
            return;
        }
        uSDKLogger.d(LOG_PREFIX + "addDevice:" + deviceIds.size());
        synchronized (pendingDeviceIds) {
            pendingDeviceIds.addAll(deviceIds);
        }
        uSDKAsyncTask.execute(()->consumeDevicesWithRetry(10));
    }

    public final void consumeDevices() {
        consumeDevicesWithRetry(1);
    }

    /**
     * Each call sends at most one batch. While the token is blank and retries remain, the method
     * reschedules itself 20 ms later with one fewer retry; at 0 it sends even without a token, so
     * the budget of 10 waits about 200 ms.
     */
    public final void consumeDevicesWithRetry(int retryCount) {
        uSDKLogger.d(LOG_PREFIX + "consumeDevice start");
        if(StringUtil.isNullOrBlank(SDKRuntime.getInstance().getToken())&&retryCount>0){
            uSDKLogger.d(LOG_PREFIX+"consumeDevice but token is null so try it again later");
            uSDKAsyncTask.execute(()->consumeDevicesWithRetry(retryCount-1), 20, TimeUnit.MILLISECONDS);//20ms 后重试
            return;
        }
        List<String> batch = new ArrayList<>(MAX_BATCH_SIZE);
        synchronized (pendingDeviceIds) {
            if (pendingDeviceIds.isEmpty()) {
                return;
            }
            // Ids are taken in FIFO order, up to MAX_BATCH_SIZE per batch; for example, 120 queued
            // ids go out as 50, 50 and then 20 across three chained requests.
            for (int i = 0; i < MAX_BATCH_SIZE && !pendingDeviceIds.isEmpty(); i++) {
                batch.add(pendingDeviceIds.poll());
            }
        }
        if (!batch.isEmpty()) {
            uSDKLogger.d(LOG_PREFIX + "consumeDevice device num:" + batch.size());
            requestStatuses(batch);
        }
    }

    /**
     * Does nothing when the queue is empty, which ends the chain; consumeDevices checks the queue
     * again, since ids may be taken before it runs.
     */
    public final void scheduleConsume(long delayMs) {
        synchronized (pendingDeviceIds) {
            if (pendingDeviceIds.isEmpty()) {
                return;
            }
        }
        uSDKAsyncTask.execute(this::consumeDevices, delayMs, TimeUnit.MILLISECONDS);
    }

    public final void requestStatuses(List<String> deviceIds) {
        long timestamp = System.currentTimeMillis();
        String tsStr = "" + timestamp;

        String baseUrl = "https://" + SDKRuntime.getInstance().getUwsDomain() + BATCH_STATUS_PATH;

        Map<String, Object> req = new HashMap<>();
        req.put("deviceIds", deviceIds);

        // The signature covers the timestamp string, the request serialized with
        // JSON.toJSONString, and the path; the same timestamp is also sent as a header.
        String authToken = CloudControlService.getInstance().buildAuthToken(tsStr, JSON.toJSONString(req), BATCH_STATUS_PATH);

        Map<String, String> headers = buildHeaders(tsStr, authToken);
        //最多等15秒
        NetworkManager client = NetworkManager.getNewClient(15, TimeUnit.SECONDS, true, true, false);
        String body = null;
        try {
            body = new JSONObject(req).toString();
        } catch (Exception e) {
        }
        if (body == null) {
            uSDKLogger.d(LOG_PREFIX + " make json fail ");
            return;
        }
        client.postJson(baseUrl, headers, body, new NetworkCallback<String>() {
            @Override
            public void onResponse(Response response, String resBody) {
                uSDKLogger.d(LOG_PREFIX + " response : " + resBody);
                if (resBody == null) {
                    return;
                }
                //异步解析
                uSDKAsyncTask.execute(() -> {
                    parseResponse(resBody);
                });
                scheduleConsume(5);
            }

            @Override
            public void onError(Response response, Exception e) {
                uSDKLogger.d(LOG_PREFIX + " error : " + response + "-" + e);
                scheduleConsume(5);
            }

            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                uSDKLogger.d(LOG_PREFIX + " network response : " + response);
                if (response != null && response.body() != null) {
                    return response.body().string();
                }
                // A missing body is reported through onError, which also schedules the next batch.
                onError(response, new Exception("no body"));
                return null;
            }
        });
    }
    /**
     * The token, app id, client id and app version are read from SDKRuntime on every call; the
     * language and timezone values are fixed.
     */
    public static Map<String, String> buildHeaders(String ts, String sign) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("sdkType", "uSDK_Android");
        headers.put("sdkVer", VersionManager.getInstance().getSDKVersion());
        headers.put("timestamp", ts);
        headers.put("sign", sign);
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("appId", SDKRuntime.getInstance().getAppId());
        headers.put("clientId", SDKRuntime.getInstance().getClientId());
        headers.put("appVersion", SDKRuntime.getInstance().getAppVersion());
        headers.put("language", "zh-cn");
        headers.put("timezone", "+8");
        headers.put("Content-type", "application/json");

        return headers;
    }

    public static class DeviceAttrsResp implements DoNotObfuscate{
        @JSONField(name="deviceId")
        private String deviceId;
        @JSONField(name="timestamp")
        private long timestamp;
        @JSONField(name="statuses")
        private Map<String, String> statuses;

        @JSONField(name="version")
        private int version;

        /**
         * Skips empty names and turns null values into empty strings; a null map gives an empty
         * list, and an exception returns whatever was converted before it.
         */
        public List<DeviceAttribute>getAttrList(){
            List<DeviceAttribute> result=new ArrayList<>();
            if(statuses==null){
                return result;
            }
            try{
                for (Map.Entry<String, String> entry : statuses.entrySet()) {
                    if(TextUtils.isEmpty(entry.getKey())){
                        continue;
                    }
                    result.add(new DeviceAttribute(entry.getKey(),entry.getValue()==null?"":entry.getValue()));
                }
            }catch (Exception e){
                uSDKLogger.d(LOG_PREFIX+e);
            }
            return result;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public Map<String, String> getStatuses() {
            return statuses;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getVersion() {
            return version;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setStatuses(Map<String, String> statuses) {
            this.statuses = statuses;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "DeviceAttrsResp{" +
                    "deviceId='" + deviceId + '\'' +
                    ", timestamp=" + timestamp +
                    ", statuses=" + statuses +
                    '}';
        }
    }

    /**
     * parseResponse reads only payload, whose keys are used as device ids; retCode and retInfo are
     * never checked.
     */
    public static class ApiResponse implements DoNotObfuscate{
        @JSONField(name="retCode")
        private String retCode;
        @JSONField(name="retInfo")
        private String retInfo;
        @JSONField(name="payload")
        private Map<String, DeviceAttrsResp> payload;

        public Map<String, DeviceAttrsResp> getPayload() {
            return payload;
        }

        public String getRetCode() {
            return retCode;
        }

        public String getRetInfo() {
            return retInfo;
        }

        public void setPayload(Map<String, DeviceAttrsResp> payload) {
            this.payload = payload;
        }

        public void setRetCode(String retCode) {
            this.retCode = retCode;
        }

        public void setRetInfo(String retInfo) {
            this.retInfo = retInfo;
        }
    }
}
