/*
 * Holds back scanned devices that were reported as entering binding a short time ago, so scan
 * results leave them out during a window after the bind. deviceInBind records a timestamp per
 * temporary device id, and filterDevice and filterDeviceList check each scanned device against
 * those timestamps. A held device goes into tamperDeviceMap, and a deduplicated renewal job, first
 * scheduled 5 s later, revisits the map. That job drops held devices missing from DeviceScanner2's
 * current list and passes those whose window has ended to DeviceScanner.onDeviceAdd. Devices found
 * on search channel 2 are held for 30 s, all others for 1 s.
 */
package com.galdarix.uhome.usdk.scanner;

import app.device.session.DeviceScanner2;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.DeduplicationTask;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import app.discovery.DeviceScanner3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DeviceFilter {

    private final String TAG = "scanner device filter:";

    //暂时屏蔽的新绑定设备
    private final Map<String,UHomeDeviceInfo> tamperDeviceMap = new ConcurrentHashMap<String, UHomeDeviceInfo>();
    private static final long RENEW_DEVICE_INTERVAL = 5000;
    /**
     * Wraps renewTamperDevice in a DeduplicationTask with the 5 s interval; both catchTamperDevice
     * and the end of each renewal run call it.
     */
    private final DeduplicationTask renewExecutor = new DeduplicationTask(this::renewTamperDevice, RENEW_DEVICE_INTERVAL);
    private static final long TIME_SINCE_BIND_ALL = 1000;
    private static final long TIME_SINCE_BIND_SOFT_AP = 30000;
    /**
     * Bind timestamps keyed by temporary device id, created with the 30 s soft-AP window, the
     * longer of the two hold windows.
     */
    private final Map<String, Long> notifyDeviceBindTSMap = new AutoExpirationMapSimple<String, Long>(TIME_SINCE_BIND_SOFT_AP);

    private void catchTamperDevice(UHomeDeviceInfo catchTamperDevice){
        // Keyed by DeviceScanner3.getDeviceKey, so seeing the same device again replaces its entry
        // instead of adding a second one.
        tamperDeviceMap.put(DeviceScanner3.getDeviceKey(catchTamperDevice), catchTamperDevice);
        uSDKLogger.d("%s catch a tamper device %s", TAG, catchTamperDevice);
        // Schedules the renewal job to run after RENEW_DEVICE_INTERVAL, so the held device is
        // rechecked about 5 s later.
        uSDKAsyncTask.execute(renewExecutor::execute, RENEW_DEVICE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private boolean containInCurrentList(final List<UHomeDeviceInfo> currentDeviceList, UHomeDeviceInfo deviceInfo){
        if (ListUtil.isNullOrBlank(currentDeviceList)) {
            return false;
        }
        //判断搜索结果列表中是否包含当前需要判断的设备，如果包含，则可以进行renew操作
        //如果不包含，判断dad的设备不能进行renew操作，直接从tamperDeviceMap移除
        return currentDeviceList.contains(deviceInfo);
    }

    public boolean isInTamperMap(UHomeDeviceInfo uHomeDeviceInfo){
        // containsValue compares by equals against every held device, not by key.
        boolean inTamperDeviceMap = tamperDeviceMap.containsValue(uHomeDeviceInfo);
        if(inTamperDeviceMap){
            uSDKLogger.d("%s device contains in tamperDeviceMap", TAG);
        }
        return inTamperDeviceMap;
    }

    /**
     * 判断设备是否在绑定记录后的interval时间内，且对应的控制设备不在配置状态
     */
    private boolean inNewBindControlDevice(final String deviceTmpId, final long interval) {
        if(null == deviceTmpId){
            return false;
        }
        // The window holds only if a nonzero timestamp exists and no more than interval ms have
        // passed. For example, a bind at T checked at T+800 with a 1000 ms interval has a gap of
        // 800, which is still inside the window.
        Long bindTimeStamp = this.notifyDeviceBindTSMap.get(deviceTmpId);
        if (null == bindTimeStamp) {
            return false;
        }
        if(0 == bindTimeStamp){
            return false;
        }
        long currentTime  = System.currentTimeMillis();
        long gapFromBindFlag = currentTime - bindTimeStamp;
        if(gapFromBindFlag > interval){
            return false;
        }

        // Even inside the window, a device is not held back while a managed device with the same
        // temporary id is connecting.
        uSDKDevice control = uSDKDeviceManager.getSingleInstance().getDevice(deviceTmpId);
        if(null != control && control.connecting.get()){
            uSDKLogger.d("%s control device inConfigState %s", TAG, deviceTmpId, new Object[0]);
            return false;
        }
        return true;
    }

    private boolean isNewBind(UHomeDeviceInfo uHomeDeviceInfo, long since){
        return inNewBindControlDevice(uHomeDeviceInfo.getDeviceTmpId(), since);
    }

    private boolean isTamperDevice(UHomeDeviceInfo uHomeDeviceInfo){

        if(uHomeDeviceInfo == null || uHomeDeviceInfo.getConfigurableInfo() == null){
            return false;
        }

        // Channel 2 devices are tested against the 30 s window first; every device is then tested
        // against the 1 s window. A channel-2 device 10 s after its bind is held, while a device
        // on another channel at 10 s passes.
        if (uHomeDeviceInfo.getConfigurableInfo().getSearchChannel() == 2
                && isNewBind(uHomeDeviceInfo, TIME_SINCE_BIND_SOFT_AP)) {
            uSDKLogger.d("%s soft ap device is a tamper device %s", TAG, uHomeDeviceInfo);
            return true;
        }

        if(isNewBind(uHomeDeviceInfo, TIME_SINCE_BIND_ALL)){
            uSDKLogger.d("%s device is a tamper device %s", TAG, uHomeDeviceInfo);
            return true;
        }

        return false;
    }

    private void renewTamperDevice(){
        if (tamperDeviceMap.isEmpty()){
            uSDKLogger.d("%s renew tamper device but temper map is null", TAG);
            return;
        }
        uSDKLogger.d("%s start renew tamper device", TAG, tamperDeviceMap.size());
        // Snapshot of the current scan results; held devices no longer in it are discarded rather
        // than re-reported.
        final List<UHomeDeviceInfo> currentDeviceList = DeviceScanner2.getInstance().getDevices();
        Iterator<Map.Entry<String,UHomeDeviceInfo>> iter = tamperDeviceMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String,UHomeDeviceInfo> entry = iter.next();
            // Null keys or values are skipped rather than removed.
            if (null != entry && null != entry.getKey() && null != entry.getValue()) {
                // 判断该设备是否在当前的设备列表中，如果在当前设备列表中，则可以进行renew操作，如果不存在则不能进行renew操作，直接从tamperDeviceMap中删除
                if (!containInCurrentList(currentDeviceList, entry.getValue())) {
                    uSDKLogger.d("%s renew device but this device is dad", TAG, entry.getValue());
                    // Removing through the map during iteration is allowed because
                    // ConcurrentHashMap iterators are weakly consistent.
                    tamperDeviceMap.remove(entry.getKey());
                    continue;
                }
                if(isTamperDevice(entry.getValue()) == false){
                    // remove returns null when another thread already removed the entry; that case
                    // is logged and the device is not re-added.
                    UHomeDeviceInfo uhomeDeviceInfo = tamperDeviceMap.remove(entry.getKey());
                    uSDKLogger.d("%s renew device success ", TAG, entry.getValue());
                    if(uhomeDeviceInfo == null){
                        uSDKLogger.d("%s renew device but error ", TAG, entry.getValue());
                        continue;
                    }
                    try {
                        // A device whose window has ended is published again through
                        // DeviceScanner; exceptions are only printed, so the remaining entries are
                        // still processed.
                        DeviceScanner.getSingleInstance().onDeviceAdd(uhomeDeviceInfo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Re-arms renewal so devices still held are checked again.
        renewExecutor.execute();
    }

    /**
     * 记录设备进入绑定的时间，距上次记录不足2秒时不重复记录
     *
     * @param deviceTmpId
     */
    public boolean deviceInBind(final String deviceTmpId){
        // An empty id is ignored. A second call for the same id within 2000 ms returns false and
        // keeps the older timestamp, so calls at t=0 and t=1500 record only t=0; otherwise the
        // current time is stored and true is returned.
        if (TextUtils.isEmpty(deviceTmpId)) return false;
        Long timeStamp = notifyDeviceBindTSMap.get(deviceTmpId);
        if (timeStamp != null && System.currentTimeMillis() - timeStamp < 2000L) return false;
        notifyDeviceBindTSMap.put(deviceTmpId, System.currentTimeMillis());
        return true;
    }

    public UHomeDeviceInfo filterDevice( UHomeDeviceInfo deviceInfo){
        if(deviceInfo == null){
            return null;
        }
        // A held device is stored for renewal and reported as null, the same result as a null
        // input.
        if(isTamperDevice(deviceInfo)){
            catchTamperDevice(deviceInfo);
            return null;
        }
        return deviceInfo;
    }

    public List<UHomeDeviceInfo> filterDeviceList(List<UHomeDeviceInfo> currentDeviceInfoList){

        if(ListUtil.isNullOrBlank(currentDeviceInfoList)){
            uSDKLogger.d("%s filterDevice with null input param", TAG);
            return new ArrayList<>();
        }

        List<UHomeDeviceInfo> resultDeviceInfos = new ArrayList<>();

        for(UHomeDeviceInfo deviceInfo: currentDeviceInfoList){
            // filterDevice also stores held devices in the tamper map; null and held elements are
            // left out of the new list, and a null or empty input gives an empty list.
            if(filterDevice(deviceInfo) == null){
                continue;
            }
            resultDeviceInfos.add(deviceInfo);
        }

        return resultDeviceInfos;
    }

}
