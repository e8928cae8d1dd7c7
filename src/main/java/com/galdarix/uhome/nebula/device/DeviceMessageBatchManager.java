/*
 * Coalesces device changes per device id and pushes them to an H5 page at most about once a
 * second. onDeviceChange stores the latest NebulaDeviceInfo for each id in a shared concurrent map
 * and signals a PublishSubject. The pipeline built in the constructor samples those signals,
 * converts a snapshot of the map to a JSON array, removes the converted entries and, on the
 * Android main thread, dispatches non-empty arrays through the page bridge. The page used is the
 * one given with the most recent change, and release completes the subject and drops the map so
 * later changes are ignored.
 */
package com.galdarix.uhome.nebula.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.device.report.NotifyBatchDeviceChange;
import com.galdarix.uhome.nebula.device.util.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/***
 * 控制H5端的设备消息批量上报
 ***/
public class DeviceMessageBatchManager {
    private H5Page h5Page;

    //key为deviceId
    private volatile ConcurrentHashMap<String, NebulaDeviceInfo> deviceInfos;
    /**
     * Each onNext carries the same live map, so sampling only decides when the map is read, not
     * which data it holds.
     */
    private PublishSubject<Map<String, NebulaDeviceInfo>> subject;

    public DeviceMessageBatchManager() {
        if (deviceInfos == null) {
            deviceInfos = new ConcurrentHashMap<>();
        }
        if (subject == null) {
            subject = PublishSubject.create();
            // sample emits the latest signal from each 1000 ms window and nothing for quiet
            // windows; for example 50 changes within one second lead to a single conversion
            // covering every device that changed.
            subject.sample(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Map<String, NebulaDeviceInfo>, JSONArray>() {
                    @Override
                    public JSONArray apply(Map<String, NebulaDeviceInfo> deviceInfoMap) throws Exception {
                        // Copied first so conversion and removal work on one fixed set while
                        // onDeviceChange may keep writing to the live map.
                        Map<String, NebulaDeviceInfo> snapshot = new HashMap<>(deviceInfoMap);
                        JSONArray array = convert(snapshot);
                        //每次转换完成后移除已转换的数据
                        for (Map.Entry<String, NebulaDeviceInfo> entry : snapshot.entrySet()) {
                            // The two-argument remove deletes an entry only if it still holds the
                            // converted value, so a device updated after the snapshot keeps its
                            // newer info for the next window.
                            deviceInfos.remove(entry.getKey(), entry.getValue());
                        }
                        return array;
                    }
                })
                .filter(new Predicate<JSONArray>() {
                    @Override
                    public boolean test(JSONArray array) throws Exception {
                        // Empty arrays, for example when every entry was already removed, are not
                        // dispatched.
                        return array != null && array.size() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONArray>() {
                    @Override
                    public void accept(JSONArray deviceJsonArray) {
                        // Runs on the main thread because of the observeOn above.
                        dispatchDeviceMessage(deviceJsonArray);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // In RxJava an error ends this subscription, so changes after it are no
                        // longer dispatched.
                        throwable.printStackTrace();
                        NebulaLog.logger().info("DeviceMessageBatchManager subject exception", throwable);
                    }
                });

        }


    }

    /**
     * 设备数据发生变化时，将变化的设备的数据存储下来
     *
     * @param deviceInfo
     * @param h5Page
     */
    public void onDeviceChange(NebulaDeviceInfo deviceInfo, H5Page h5Page) {
        // Null after release, so changes arriving afterwards are ignored.
        if (deviceInfos == null) {
            return;
        }
        // deviceInfo and its baseInfo must be non-null; a second change for the same id within one
        // window overwrites the first.
        String deviceId = deviceInfo.baseInfo.deviceId();
        deviceInfos.put(deviceId, deviceInfo);
        if (subject != null) {
            subject.onNext(deviceInfos);
        }
        // Stored after onNext; dispatch reads it later on the main thread, so the page from the
        // latest change is the one used.
        this.h5Page = h5Page;
    }





    public void release() {
        if (subject != null) {
            // Completing the subject ends the pipeline; changes still waiting in the current
            // sample window are not sent.
            subject.onComplete();
            subject = null;
        }
        if (deviceInfos != null) {
            deviceInfos.clear();
            deviceInfos = null;
        }
        if (h5Page != null) {
            h5Page = null;
        }


    }


    private void dispatchDeviceMessage(JSONArray deviceJsonArray) {
        // Build the data pack dispatched to JavaScript.
        NotifyBatchDeviceChange change = new NotifyBatchDeviceChange();
        change.setDeviceJsonArray(deviceJsonArray);
        JavascriptCreator.JsonData scriptData = change.createJavaScript();

        // Without a page or web view the batch is dropped; its entries were already removed from
        // the map, so they are not sent again.
        if (h5Page != null && h5Page.getWebView() != null) {
            NebulaLog.logger().info("DeviceMessageBatchManager JavascriptRunner.run() : js = {}，size={}", "publishAttrAndCautionDeviceChange", deviceJsonArray.size());
            // Event name and payload come from NotifyBatchDeviceChange; no response callback is
            // registered.
            h5Page.getBridge().sendDataWarpToWeb(scriptData.name, scriptData.jsonObject, null);
        } else {
            NebulaLog.logger().error("The UpDeviceModule DeviceMessageBatchManager is not running. Abort.");
        }
    }

    /**
     * 将带转换数据转换为json格式
     *
     * @param deviceInfoMap
     */
    private JSONArray convert(Map<String, NebulaDeviceInfo> deviceInfoMap) {
        NebulaLog.logger().info("===============DeviceMessageBatchManager convert start===================");
        JSONArray jsonArray = new JSONArray();
        // A null map yields an empty array, which the filter in the pipeline then drops.
        if (deviceInfoMap != null) {
            NebulaLog.logger().info("DeviceMessageBatchManager convert deviceInfoMap.size={}", deviceInfoMap.size());
            Iterator<Map.Entry<String, NebulaDeviceInfo>> iterator = deviceInfoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, NebulaDeviceInfo> entry = iterator.next();
                String deviceId = entry.getKey();
                NebulaDeviceInfo deviceInfo = entry.getValue();
                NebulaLog.logger().info("DeviceMessageBatchManager convert to json deviceId={},connection={},configState={},deviceOnlineStatus={},deviceOnlineStatusV2={}",
                        deviceId, deviceInfo.connection, deviceInfo.configState, deviceInfo.deviceOnlineStatus, deviceInfo.deviceOnlineStatusV2);
                JSONObject jsonObject = convert(deviceInfo);
                NebulaLog.logger().info("DeviceMessageBatchManager convert to json deviceId={},data={}", deviceId, jsonObject);
                jsonArray.add(jsonObject);
            }
        } else {
            NebulaLog.logger().info("DeviceMessageBatchManager convert deviceInfoMap is null.");
        }
        NebulaLog.logger().info("==============DeviceMessageBatchManager convert end===================");
        return jsonArray;
    }

    /**
     * 转换为json格式
     *
     * @param nebulaDeviceInfo
     * @return
     */
    private JSONObject convert(NebulaDeviceInfo nebulaDeviceInfo) {
        JSONObject object = new JSONObject();
        try {
            // On JSONException the empty object created above is returned and is still added to
            // the array.
            object = JsonUtils.createJsonObject(nebulaDeviceInfo);
        } catch (JSONException exception) {
            NebulaLog.logger().error("Cannot DeviceMessageBatchManager UpDevice into json object.", exception);
        }
        return object;
    }
}
