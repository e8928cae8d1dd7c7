/*
 * Runs a background pass that makes sure each locally cached device has a resource of the MPAAS
 * type installed. updateLocalDevicesResource checks the test-data mode and a busy flag, then
 * submits a runnable to a single-thread executor. That runnable waits ten seconds, reads the
 * devices from the repository, and queues their infos with current-family devices first.
 * updateDeviceResourceRunnable then takes one queued device per run. If a matching resource is
 * already installed it moves on; otherwise it requests a download through the selector. Every
 * finished step calls updateDeviceResource again, so devices are handled one after another until
 * the queue is empty.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.source;

import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.sedeviceinitkit.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

public class UpDeviceResourceUpdateManager {
    /**
     * Stays null unless the constructor receives an UpDeviceRepository; while it is null,
     * updateLocalDevicesResource does nothing.
     */
    UpDeviceRepository mUpDeviceDataSource = null;

    /**
     * The queue of devices still to handle: convertAndSortDeviceInfo fills it and
     * getAndRemoveDeviceInfo takes items from the front.
     */
    List<DeviceInfo> mDeviceInfos = new CopyOnWriteArrayList<>();

    /**
     * A single thread, so the initial runnable and every resubmitted step run one at a time in
     * submission order, even when the resubmission comes from a resource callback.
     */
    private final ExecutorService updeviceResourceUpdateExecutor = Executors.newSingleThreadExecutor(new UpDeviceResourceUpdateThread());

    /**
     * Once set to true, later calls to updateLocalDevicesResource return at the check below
     * without submitting anything.
     */
    private final AtomicReference<Boolean> isUpdateDeviceResource = new AtomicReference<>(false);

    private final String TRACE_RESOURCE_IN_CACHE = "-1";
    private final String TRACE_DOWNLOAD_RESOURCE_SUCCESS = "1";
    private final String TRACE_DOWNLOAD_RESOURCE_FAILED = "0";

    /**
     * Gives worker threads a fixed name so they can be recognised in logs and thread dumps.
     */
    public static class UpDeviceResourceUpdateThread implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName("UpDeviceResourceUpdate");
            return thread;
        }
    }

    /**
     * Picks the first entry whose type text equals the MPAAS type text. A null list or no match
     * gives null.
     */
    UpResourceSelector selector = list -> {
        if(list != null){
            for (UpResourceInfo info:list) {
                if(UpResourceHelper.equals(info.getType(), UpResourceType.MPAAS.getText())){
                    return info;
                }
            }
        }
        return null;
    };


    public UpDeviceResourceUpdateManager(UpDeviceDataSource repository) {
        if(repository instanceof UpDeviceRepository){
            mUpDeviceDataSource = (UpDeviceRepository) repository;
        }
    }

    public void updateLocalDevicesResource(){
        if (UpResourceInjection.isTestDataEnabled()) {
            Log.logger().debug("UpDeviceResourceUpdateManager gray mode, return");
            return;
        }

        // The log prints the flag value so a skipped call can be told apart from a missing
        // repository.
        if (mUpDeviceDataSource == null || isUpdateDeviceResource.get()){
            Log.logger().debug("UpDeviceResourceUpdateManager, condition is wrong = {} ", isUpdateDeviceResource.get());
            return;
        }
        // The flag is set before the submit, so a second call made while the runnable is still
        // waiting is rejected.
        isUpdateDeviceResource.set(true);
        updeviceResourceUpdateExecutor.submit(updateAllDeviceResourceRunnable);
    }

    Runnable updateAllDeviceResourceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The ten-second wait runs on the executor thread. An interrupt lands in the catch
                // below and ends the pass before any device is read.
                Thread.sleep(10000);
                List<Device> devices = mUpDeviceDataSource.getDeviceFromLocal();
                // The pass only goes ahead for one to five devices; for example, six devices are
                // logged and skipped.
                if(devices == null || devices.isEmpty() || devices.size() > 5){
                    Log.logger().debug("UpDeviceResourceUpdateManager, devices size wrong");
                    return;
                }
                convertAndSortDeviceInfo(devices);
                updateDeviceResource();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the queue: devices in the current family come first and keep their relative order,
     * then all others. Example: current family F1 and devices [A(F2), B(F1), C(F1)] give [B, C,
     * A]. With no current family id, every device goes into the first group. Null devices and null
     * infos are dropped.
     */
    private void convertAndSortDeviceInfo(List<Device> devices){
        mDeviceInfos.clear();
        List<DeviceInfo> mSameFamilyDeviceInfos = new ArrayList<>();
        List<DeviceInfo> mOtherFamilyDeviceInfos = new ArrayList<>();

        String currentFamilyId = getCurrentFamilyId();
        Log.logger().debug("UpDeviceResourceUpdateManager, currentFamilyId = " + currentFamilyId);
        boolean haveCurFamily = currentFamilyId !=null && !currentFamilyId.isEmpty();
        for (Device dev : devices) {
            if (dev == null) {    continue;   }

            DeviceInfo deviceInfo = dev.getInfo();
            if (deviceInfo == null) {    continue;    }

            if(!haveCurFamily || currentFamilyId.equals(deviceInfo.familyId())){
                mSameFamilyDeviceInfos.add(deviceInfo);
            }else {
                mOtherFamilyDeviceInfos.add(deviceInfo);
            }

        }
        mDeviceInfos.addAll(mSameFamilyDeviceInfos);
        mDeviceInfos.addAll(mOtherFamilyDeviceInfos);
    }

    /**
     * Each call queues exactly one step; the chain only moves forward through these calls.
     */
    private void updateDeviceResource() {
        Log.logger().info("UpDeviceResourceUpdateManager updateAllDeviceResource start");
        updeviceResourceUpdateExecutor.submit(updateDeviceResourceRunnable);
    }

    Runnable updateDeviceResourceRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty queue ends the chain, because nothing is resubmitted from here.
            if (mDeviceInfos == null || mDeviceInfos.isEmpty()){
                Log.logger().info("UpDeviceResourceUpdateManager updateAllDeviceResource end");
                return;
            }
            try {
                // Only one device is handled per run; the next one waits for the resubmission at
                // the end of that device's handling.
                DeviceInfo deviceInfo = getAndRemoveDeviceInfo();
                if(deviceInfo !=null) {
                    Log.logger().info("UpDeviceResourceUpdateManager updateAllDeviceResource deviceId is {}", deviceInfo.deviceId());

                    String model = deviceInfo.model();
                    String typeId = deviceInfo.typeId();
                    String prodNo = deviceInfo.prodNo();
                    String typeCode = deviceInfo.typeCode();
                    String deviceNetType = deviceInfo.deviceNetType();
                    // The lookup condition is built from the device's model and type identifiers,
                    // and always asks for the MPAAS resource type.
                    UpResourceCondition.DeviceCondition deviceCondition = new UpResourceCondition.DeviceCondition(UpResourceType.MPAAS, model, typeId, prodNo, typeCode, deviceNetType);
                    Log.logger().info("UpDeviceResourceUpdateManager updateAllDeviceResource deviceCondition is {} ", deviceCondition);
                    updateAndInstallDeviceRes(deviceCondition);
                }else{
                    Log.logger().info("UpDeviceResourceUpdateManager updateAllDeviceResource no DeviceInfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes the size once, then removes and returns the first non-null entry from the front. It
     * returns null only when the queue holds nothing usable.
     */
    private DeviceInfo getAndRemoveDeviceInfo(){
        int size = (mDeviceInfos == null ? 0 : mDeviceInfos.size());
        for (int i=0; i<size; i++){
            if(mDeviceInfos.get(i) !=null){
              return mDeviceInfos.remove(i);
            }
        }
        return null;
    }

    /**
     * Each outcome (null condition, resource already installed, download result) calls
     * updateDeviceResource, so the next queued device gets its turn.
     */
    private void updateAndInstallDeviceRes(UpResourceCondition.DeviceCondition deviceCondition) {
        if (deviceCondition == null) {
            Log.logger().info("UpDeviceResourceUpdateManager updateAndInstallDeviceRes deviceCondition is null ");
            updateDeviceResource();
            return;
        }

        List<UpResourceInfo> infoList = UpResourceInjection.provideManager().searchDeviceResList(deviceCondition);
        // A non-null value means the first search hit already has an installed version, so no
        // download is started for this device.
        if (filterInstalledResource(infoList) != null) {
            Log.logger().info("UpDeviceResourceUpdateManager updateAndInstallDeviceRes already have resource ");
            updateDeviceResource();
            return;
        }

        // onResult resubmits the next step whatever the outcome. onPrompt is empty, so the chain
        // moves on only when onResult is called. The progress listener only logs.
        UpResourceInjection.provideManager().getDeviceResource(deviceCondition, selector, new UpResourceCallback() {
            @Override
            public void onResult(UpResourceResult<UpResourceInfo> result) {
                Log.logger().info("UpDeviceResourceUpdateManager getDeviceResource result={}", result);
                if (result != null) {
                    UpResourceInfo resourceInfo = result.getExtraData();
                    if (resourceInfo != null && resourceInfo.getName() != null && !resourceInfo.getName().isEmpty()) {
                        resourceInfo.getName();
                    }
                }
                updateDeviceResource();
            }


            @Override
            public void onPrompt(UpResourcePrompter.PromptAction promptAction) {}
        }, (resourceInfo, videoFilePath,progress) ->
                        Log.logger().info("UpDeviceResourceUpdateManager getDeviceResource progress={}", progress ));
    }

    /**
     * Returns "" when the injected domain, its user or the current family is missing;
     * convertAndSortDeviceInfo treats "" as having no current family. The domain comes from
     * UpUserDomainInjection, not from the repository.
     */
    private String getCurrentFamilyId(){
        String familyId = "";
        if(UpUserDomainInjection.provideUserDomain() !=null &&
                 UpUserDomainInjection.provideUserDomain().getUser() !=null &&
                 UpUserDomainInjection.provideUserDomain().getUser().getCurrentFamily() !=null){
            familyId = UpUserDomainInjection.provideUserDomain().getUser().getCurrentFamily().familyId();
        }
        return familyId;
    }

    /**
     * Checks only the first search entry, looking up the latest installed resource with the same
     * type and name. A null or empty list gives null, so a download is attempted.
     */
    private UpResourceInfo filterInstalledResource(List<UpResourceInfo> list) {
        if(list == null || list.isEmpty()){
            Log.logger().info("UpDeviceResourceUpdateManager filterInstalledResource filterInstalledResource no data or testMode");
            return null;
        }
        UpResourceInfo filterResourceInfo = null;
        UpResourceInfo info = list.get(0);
        if(info !=null){
            filterResourceInfo = UpResourceInjection.provideManager()
                .getLatestInstalledInfo(UpResourceType.fromText(info.getType()), info.getName());
            Log.logger().info("UpDeviceResourceUpdateManager filterInstalledResource resName={}, filterInstalledResource={}", info.getName(), filterResourceInfo);
        }
        return filterResourceInfo;
    }

}
