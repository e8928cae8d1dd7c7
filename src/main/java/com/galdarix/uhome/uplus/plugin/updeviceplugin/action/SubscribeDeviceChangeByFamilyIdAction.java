/*
 * Subscribes to reports from every device in one family and pushes at most one change event per
 * second back to the caller. execute filters the device manager's list by family id, attaches this
 * object as a listener to each match, and returns an immediate snapshot. onDeviceReport gathers
 * reporting devices into cacheSubjectDevices and feeds a PublishSubject, whose sampled output
 * becomes the change payload delivered on the UI scheduler. familyCount counts outstanding
 * subscribe calls for the cached family; UnSubscribeDeviceChangeByFamilyIdAction decrements it
 * and, at zero, detaches the devices and calls releaseCache. onDeviceListChange keeps attachments
 * in step as devices join or leave the family.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDeviceChangeByFamilyIdAction extends UpDevicePluginAction
        implements UpDeviceListener, UpDeviceCenter.Listener {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action"
            + ".batchSubscribeDeviceChangeForDevice";
    public static final String ACTION = "batchSubscribeDeviceChangeForDevice";

    /**
     * Subscribe calls for cachedFamilyId not yet matched by decrementAndGet. It restarts at 1 when
     * a different family replaces the cached one, and releaseCache sets it to 0.
     */
    private AtomicInteger familyCount = new AtomicInteger(0);
    /**
     * Family whose devices are attached. It is null before the first execute and after
     * releaseCache, and the report and list-change callbacks ignore devices of any other family.
     */
    private String cachedFamilyId;
    /**
     * Maps deviceId to device for each device this object is attached to. It is the only record
     * used to detach them again.
     */
    private Map<String, UpDevice> cacheAttachDevice = new HashMap<>();
    /**
     * Devices that reported since the last sampled emission, keyed by deviceId, so a device
     * reporting several times in one window appears once. Access is guarded by synchronizing on
     * this map.
     */
    private Map<String, UpDevice> cacheSubjectDevices = new ConcurrentHashMap<>();
    private boolean isFlutterPlatform;

    public SubscribeDeviceChangeByFamilyIdAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        if (pluginPlatform == PluginPlatform.Flutter) {
            isFlutterPlatform = true;
        } else {
            isFlutterPlatform = false;
        }
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Returns the count after the decrement; the unsubscribe action treats 0 as the last
     * subscriber leaving.
     */
    public int decrementAndGet() {
        return familyCount.decrementAndGet();
    }

    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        String familyId = JsonUtil.optString(args, "familyId");
        String eventName = JsonUtil.optString(args, "eventName");
        Log.logger().info("action = {} familyId = {}, eventName = {}", getAction(), familyId,
                eventName);

        // A blank family id or event name rejects the request without touching any subscription.
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(eventName)) {
            invokeArgumentFailureResult(args);
        } else {
            // Keeps only devices whose family id equals the requested one; the result may be
            // empty.
            List<UpDevice> devices = UpPluginDeviceManager.getInstance()
                    .getDeviceManager().getDeviceList(upDevice -> {
                        boolean isEqual = UpBaseHelper.equals(familyId, DeviceHelper
                                .getDeviceFamilyId(upDevice));
                        Log.logger()
                                .debug("SubscribeDeviceChangeByFamilyIdAction" + " familyId = {}, "
                                                + "deviceId = {} isEqual = {}",
                                        familyId, upDevice.deviceId(), isEqual);
                        return isEqual;
                    });
            // Creates the sampling pipeline before devices are attached, because onDeviceReport
            // only emits while subject is non-null.
            subscribeEvent();

            JSONArray immediateResult = new JSONArray();
            // There are three cases: the first subscription, a different family, or the same
            // family again. Example: execute("A") twice gives a count of 2 with the devices
            // attached once. A later execute("B") detaches A's devices, sets the count to 1 and
            // attaches B's devices.
            if (cachedFamilyId == null) {
                cachedFamilyId = familyId;
                attachDeviceList(devices, immediateResult);
                familyCount.incrementAndGet();
            } else if (!UpBaseHelper.equals(cachedFamilyId, familyId)) {
                cachedFamilyId = familyId;
                // Detaching has to come before the clear, since the map is the only list of
                // devices holding this listener.
                detachCacheAttachDevices();
                cacheAttachDevice.clear();
                familyCount.set(1);
                attachDeviceList(devices, immediateResult);
            } else {
                familyCount.incrementAndGet();
                // For the same family the devices are already attached, so only the snapshot is
                // rebuilt, with no second attach.
                for (UpDevice device : devices) {
                    try {
                        if (device != null) {
                            immediateResult.put(getImmediateResult(device));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            invokeSuccessResult(immediateResult);
        }
    }

    private void detachCacheAttachDevices() {
        for (UpDevice device : cacheAttachDevice.values()) {
            if (device != null) {
                device.detach(this);
            }
        }
    }

    /**
     * Null entries are skipped. A device whose snapshot JSON fails is still attached and cached.
     */
    private void attachDeviceList(List<UpDevice> devices, JSONArray immediateResult) {
        for (UpDevice device : devices) {
            if (device != null) {
                device.attach(this);
                Log.logger()
                        .debug("action = {} UpDevice设备订阅成功 deviceId={}", getAction(),
                                device.deviceId());
                try {
                    immediateResult.put(getImmediateResult(device));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cacheAttachDevice.put(device.deviceId(), device);
            }
        }
    }

    /**
     * On Flutter this builds an object keyed by deviceId holding the attribute model JSON.
     * Otherwise it builds a flat object with deviceId, a fixed success code and message, and
     * configState.
     */
    protected JSONObject getImmediateResult(UpDevice device) throws JSONException {
        JSONObject targetDataJson = new JSONObject();
        if (isFlutterPlatform) {
            DeviceAttributeModel model = DeviceAttributeModel.createByUpDevice(device);
            targetDataJson.put(device.deviceId(), DeviceAttributeModel.toJson(model));
        } else {
            targetDataJson.put("deviceId", device.deviceId());
            targetDataJson.put("retCode", "000000");
            targetDataJson.put("retInfo", "操作成功");
            targetDataJson.put("configState", device.configState());
        }

        return targetDataJson;
    }

    /**
     * Flutter payloads come from JsonHelper; other platforms get the adapter's array under
     * retDevInfo.
     */
    protected JSONObject getOnChangeResult(List<UpDevice> deviceList) throws JSONException {
        JSONObject targetDataJson = new JSONObject();
        if (isFlutterPlatform) {
            targetDataJson = JsonHelper.createFlutterDeviceAttributeArray(deviceList);
        } else {
            targetDataJson.put("retDevInfo", UpDeviceToJsonArrayAdapter.execute(deviceList));
        }

        return targetDataJson;
    }

    /**
     * Created lazily by subscribeEvent, then completed and set to null by releaseCache. While it
     * is null, reports are still cached but nothing is emitted.
     */
    private PublishSubject<List<UpDevice>> subject;

    private void subscribeEvent() {
        if (subject == null) {
            subject = PublishSubject.create();
            // sample emits only the latest list in each one-second window and drops earlier ones.
            // Every reporter in that window is still recovered from cacheSubjectDevices in the map
            // step.
            subject.sample(1, TimeUnit.SECONDS)
                    .map(devices -> {
                        List<UpDevice> window;
                        // Taking the window and clearing it together makes the next window start
                        // empty, so a device is sent only if it reported again.
                        synchronized (cacheSubjectDevices) {
                            window = new ArrayList<>(cacheSubjectDevices.values());
                            cacheSubjectDevices.clear();
                        }
                        // Example: d1 then d2 report within one second, so the map holds {d1, d2}
                        // and both are sent, even if the sampled list were stale. The sampled list
                        // is used only when the map was already empty.
                        return getOnChangeResult(window.isEmpty() ? devices : window);
                    }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                    .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                    .subscribe(jsonObject -> {
                                Log.logger()
                                        .info("action = {} subject result = {}", getAction(),
                                                jsonObject);
                                // The event name and the createChangedData wrapping come from the
                                // base action; doChange delivers the result on the UI thread.
                                String eventName = getEventName();
                                JSONObject targetData = createChangedData(eventName,
                                        jsonObject);
                                doChange(targetData);
                            }, e -> {
                                e.printStackTrace();
                                Log.logger()
                                        .error("action = {} subject exception", getAction(), e);
                            });
        }
    }

    /**
     * Does not detach devices itself; the unsubscribe action detaches each cached device before
     * calling this.
     */
    public void releaseCache() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
        cacheSubjectDevices.clear();
        cacheAttachDevice.clear();
        cachedFamilyId = null;
        familyCount.set(0);
    }

    public String getCacheFamilyId() {
        return cachedFamilyId;
    }

    /**
     * Returns the live map rather than a copy, so callers iterate the same instance this class
     * mutates.
     */
    public Map<String, UpDevice> getCacheAttachDevice() {
        return cacheAttachDevice;
    }

    @Override
    public void onDeviceReport(int eventId, UpDevice device) {
        Log.logger()
                .debug("onDeviceReport  cachedFamilyId:{}  getDeviceFamilyId :{}", cachedFamilyId,
                        DeviceHelper.getDeviceFamilyId(device));
        // Reports count only for devices whose family equals a non-blank cachedFamilyId.
        if ((cachedFamilyId != null) && (!StringsUtil.isNullOrBlank(cachedFamilyId)) && (cachedFamilyId
                .equals(DeviceHelper.getDeviceFamilyId(device)))) {
            synchronized (cacheSubjectDevices) {
                cacheSubjectDevices.put(device.deviceId(), device);
                Log.logger().debug("onDeviceReport  cacheSubDevices:{}", cacheSubjectDevices);
                if (subject != null) {
                    // The copy is taken inside the lock, so the emitted list matches the map at
                    // that moment.
                    subject.onNext(new ArrayList<>(cacheSubjectDevices.values()));
                }
            }
        }
    }

    @Override
    public void onDeviceListChange(List<UpDevice> devices) {
        if (devices != null) {
            for (UpDevice device : devices) {
                Log.logger()
                        .debug("onDeviceListChange  cacheAttachDevice.keySet={}, device.deviceId"
                                + "() = {}", cacheAttachDevice.keySet(), device.deviceId());
                if (cacheAttachDevice.containsKey(device.deviceId())) {
                    Log.logger()
                            .debug("onDeviceListChange if cachedFamilyId={}, .getDeviceFamilyId"
                                    + "(device) = {}", cachedFamilyId,
                                    DeviceHelper.getDeviceFamilyId(device));
                    if ((cachedFamilyId != null) && (!StringsUtil.isNullOrBlank(cachedFamilyId))
                            && (!cachedFamilyId
                            .equals(DeviceHelper.getDeviceFamilyId(device)))) {
                        Log.logger().debug("onDeviceListChange detach deviceId={}", device
                                .deviceId());
                        device.detach(this);
                        cacheAttachDevice.remove(device.deviceId());
                    }
                } else {
                    Log.logger()
                            .debug("onDeviceListChange else cachedFamilyId={}, .getDeviceFamilyId"
                                    + "(device) = {}", cachedFamilyId,
                                    DeviceHelper.getDeviceFamilyId(device));
                    if (cachedFamilyId != null && !StringsUtil.isNullOrBlank(cachedFamilyId) && cachedFamilyId
                            .equals(DeviceHelper.getDeviceFamilyId(device))) {
                        Log.logger().debug("onDeviceListChange attach deviceId={}, {}", device
                                .deviceId(), device);
                        device.attach(this);
                        cacheAttachDevice.put(device.deviceId(), device);
                    }
                }
            }
        }
    }

    @Override
    public boolean isListener() {
        return true;
    }

}
