/*
 * Runs a local module firmware upgrade in stages. It downloads the package with retries and checks
 * its MD5 against packInfo, then sends it to the module through the LocalDevice. It then waits up
 * to one minute for the search listener to see the device again with the expected software
 * version. otaing marks an upgrade as running, rejects a second startOta and also serves as the
 * lock for the synchronized blocks. BleNotifier events report transfer progress and SearchManager
 * events report rediscovery, and every outcome is posted to the UI thread through callbackRef.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.local.api.uSDKOTAStatus;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.control.local.model.LocalUpgradePackInfo;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.localdevice.LocalDevice;
import app.localdevice.OtaEventListener;
import ble.handler.BleNotifier;
import ota.FotaManager;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 处理手机与模组相关的OTA升级处理
 * 1、该任务类中采用锁控制作用域和otaing变量；
 * 2、该任务类中采用计数着控制重试次数；
 */
public final class ModuleOtaUpgrader implements OtaEventListener, ISearchListener {

    /**
     * One retry budget is shared by download failures and MD5 mismatches, and startOta resets it
     * to 0.
     */
    public static final int MAX_RETRY_COUNT = 3;

    /**
     * Posted runnables read this reference when they run. A callback set before that moment gets
     * the result, and a null callback means the result is dropped.
     */
    public AtomicReference<IuSDKOTACallback> callbackRef = new AtomicReference<>();

    /**
     * Sends the package to the module. If it is null, startOta fails with the not-local error.
     */
    public LocalDevice listener;

    public uSDKDevice device;

    /**
     * Built as "e_" plus the package version, e.g. softVer "1.2" gives "e_1.2". It must equal the
     * rediscovered device's software version for success.
     */
    public String targetSoftVer;

    /**
     * Created only after a successful transfer. While it is ticking, the upgrader is waiting for
     * the module to reappear.
     */
    public Timer timeoutTimer;

    public int retryCount;

    /**
     * 标记升级中，控制线程之间的互斥访问
     */
    public final AtomicBoolean otaing = new AtomicBoolean();

    /**
     * 模组升级包信息
     */
    public LocalUpgradePackInfo packInfo;

    public ModuleOtaUpgrader(uSDKDevice device, LocalDevice listener) {
        this.device = device;
        this.listener = listener;
    }

    public void setCallback(IuSDKOTACallback callback) {
        this.callbackRef.set(callback);
    }

    public void setListener(LocalDevice listener) {
        // A null argument leaves the current listener in place.
        if (listener == null) {
            return;
        }

        this.listener = listener;
    }

    public void startOta() {

        if (!uSDKManager.getSingleInstance().isStarted()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        if (listener == null) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            return;
        }

        if (!device.isModuleNeedOTA()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA);
            return;
        }

        // Rejects a new start while an earlier upgrade has not reached a final outcome.
        if (otaing.get()) {
            notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_IS_OTAING);
            return;
        }

        synchronized (otaing) {
            // otaing stays true until a final outcome clears it: retries exhausted, a transfer
            // error, the device found, or the timeout.
            otaing.set(true);

            packInfo = device.getModuleOTAPackInfo();
            // The target version is fixed here, before any download, for the comparison in
            // onDeviceFound.
            targetSoftVer = "e_" + packInfo.getSoftVer();

            retryCount = 0;
            downloadFile(packInfo.getUrl(), new ICallback<File>() {
                @Override
                public void onSuccess(File value) {
                    // A false result means the MD5 did not match, so the package is downloaded
                    // again.
                    if (!transferPackage(value)) {
                        retryCount++;
                        uSDKLogger.d("ota downloadOtaPackage sign failure retry:" + retryCount);

                        // The count is raised before this check, so the third mismatch ends the
                        // attempt: three downloads in total when every MD5 fails.
                        if (retryCount < MAX_RETRY_COUNT) {
                            // Passing this reuses the same anonymous callback, so retries share
                            // retryCount.
                            downloadFile(packInfo.getUrl(), this);
                        } else {
                            //3.在指定的次数重试后, 还是失败了，就认为是下载失败，告诉最终调用者
                            notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_DOWNLOAD_OTA_PKG_FAIL);
                            otaing.set(false);
                        }
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    // Here the check comes before the increment, so counts 0, 1 and 2 each allow a
                    // retry. With only download errors, the fourth failure ends the attempt.
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        uSDKLogger.d("ota downloadOtaPackage download failure retry:" + retryCount
                                + " error:" + error.toString());

                        downloadFile(packInfo.getUrl(), this);
                    } else {
                        //3.在指定的次数重试后, 还是失败了，就认为是下载失败，告诉最终调用者
                        notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_DOWNLOAD_OTA_PKG_FAIL);
                        otaing.set(false);
                    }
                }
            });

        }
    }


    ////////////////////////////////////////////////////////////////////////////

    /**
     * 根据OTA升级包，传输到模组，进行OTA相关的操作
     *
     * @param file 下载到本地的OTA升级包
     * @return 是否成功处理
     */
    public final boolean transferPackage(File file) {

        //2.1 校验文件签名
        if (verifyFileSign(file)) {
            //2.2 升级包签名校验正确，则传输到模组
            //添加OTA监听
            BleNotifier.getInstance().addListener(ModuleOtaUpgrader.this);

            //2.3 将升级包传输到模组进行升级
            String path = file.getPath();
            String deviceIP = device.getIp();
            int devicePort = device.getDevicePort();
            // The BLE listener is registered before the transfer starts, so progress from the
            // beginning reaches onOtaProgress. The result arrives later in onTransferResult.
            listener.transferData(path, deviceIP, devicePort, listener.getSecurityVersionName3(), ModuleOtaUpgrader.this::onTransferResult);
            return true;
        }

        return false;
    }

    /**
     * 校验升级包签名是否准确
     *
     * @param file 下载到本地的升级包文件
     * @return 签名是否正确
     */
    public final boolean verifyFileSign(File file) {
        //1.1 校验升级包的md5是否一致
        String fileMd5 = Encrypt.fileMD5(file);
        // The comparison is exact, so the stored sign must match Encrypt.fileMD5's output,
        // including letter case.
        return fileMd5.equals(packInfo.getFileSign());
    }

    /**
     * 下载模组OTA固件包
     *
     * @param url      需要下载的url
     * @param callback 下载的回调接口
     */
    public final void downloadFile(String url, ICallback<File> callback) {
        FotaManager.downloadFile(url, callback);
    }

    /**
     * 模组升级传输结果
     *
     * @param constant 模组传输结果
     */
    public final void onTransferResult(ErrorConst constant) {
        uSDKLogger.d("ota transfer stage: result errorConst = %s", constant);

        // Any non-OK transfer result ends the upgrade. It clears otaing, drops the BLE listener
        // and maps the error for the caller.
        if (constant.getErrorId() != ErrorConst.RET_USDK_OK.getErrorId()) {
            otaing.set(false);

            BleNotifier.getInstance().removeListener(this);

            notifyCallback(uSDKErrorConst.getErrorConst(constant));
            return;
        }

        synchronized (otaing) {
            //设置定时器，模组自动升级超时
            timeoutTimer = TimeUtil.timer(1, TimeUnit.MINUTES, this::onTimeout);

            //等待搜索APP能搜索到模组
            notifyStatus(uSDKOTAStatus.moduleRestart, 0.01f);

            SearchManager.getInstance().addSearchListener(ModuleOtaUpgrader.this);
        }
    }

    public final void onDeviceFound(DeviceInfo deviceInfo) {
        uSDKLogger.d("ota found device stage: device = %s", deviceInfo);

        synchronized (otaing) {
            String currentSoftVer = deviceInfo.getLocalInfo().getSoftwareVer();
            // A matching version reports progress 1.0 and OK, and any other version reports a
            // search failure. Either way the upgrade ends below.
            if (currentSoftVer.equals(targetSoftVer)) {
                notifyStatus(uSDKOTAStatus.moduleRestart, 1.0f);
                notifyCallback(uSDKErrorConst.RET_USDK_OK);
            } else {
                uSDKLogger.d("ota found device stage: but the device soft version not equals target, " +
                        "crtVersion = %s, targetVersion = %s", currentSoftVer, targetSoftVer);

                notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL);
            }

            otaing.set(false);

            // This also unregisters both listeners, but only while the timer is still ticking.
            cancelTimer();
        }
    }

    public final void onTimeout() {
        uSDKLogger.d("ota stage: timeout!");

        // A timeout ends the upgrade with a timeout error and removes both listeners.
        otaing.set(false);

        notifyCallback(uSDKErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT);

        unregisterListeners();
    }

    public final void unregisterListeners() {
        //注销监听
        BleNotifier.getInstance().removeListener(this);
        SearchManager.getInstance().removeSearchListener(this);
    }

    public final void cancelTimer() {
        // If the timer is absent or already stopped, nothing is cancelled and the listeners are
        // left as they are.
        if (isTimerRunning()) {
            timeoutTimer.cancel();

            unregisterListeners();
        }
    }

    public final boolean isTimerRunning() {
        // The timer is null until the first successful transfer.
        return timeoutTimer != null && timeoutTimer.isTicking();
    }

    public final void notifyStatus(uSDKOTAStatus status, float progress) {
        // Progress is delivered on the UI thread. The callback is read when the runnable runs, not
        // when it is posted.
        UIPoster.getInstance().post(() -> {
            if (callbackRef.get() != null) {
                callbackRef.get().progressNotify(new uSDKOTAStatusInfo(status, progress));
            }
        });
    }

    public final void notifyCallback(uSDKErrorConst errorConst) {
        UIPoster.getInstance().post(() -> {
            if (callbackRef.get() != null) {
                callbackRef.get().onCallback(errorConst);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 1. 以下是 BleNotifier 监听到的模组升级状态；
    // 2. 需要回调给用户，让用户能够简单的知道模组升级当前的进度；
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onOtaProgress(String devIp, int method, float body, int reassembly, String data) {
        // The body value is passed on as the progress figure without scaling.
        notifyStatus(uSDKOTAStatus.sendUpgradePackage, body);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // 1. 调用 SearchManager.getInstance().addSearchListener 之后有监听对象
    // 2. 需要验证 SDK 搜索到设备的子版本和 packInfo 中获取到的子版本
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDeviceAdd(String s, DeviceInfo deviceInfo) {

        //如果已经超时了，就不处理任何搜索到的设备。
        if (!isTimerRunning()) {
            // Events after a timeout or a cancelled timer are ignored, so a late discovery cannot
            // report a second result.
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }

        uSDKLogger.d("ota found device stage: device add deviceId = " + deviceInfo.getDevId());

        //如果不是当前设备，就不回调了。
        if (device != null && device.getDeviceId().equals(deviceInfo.getDevId())) {
            // Only the device being upgraded is handled, matched on its device id.
            onDeviceFound(deviceInfo);
        }
    }

    @Override
    public void onDeviceUpdate(String s, DeviceInfo deviceInfo) {

        //如果已经超时了，就不处理任何搜索到的设备。
        if (!isTimerRunning()) {
            uSDKLogger.d("ota found device stage: Has already timeout!");
            return;
        }

        uSDKLogger.d("ota found device stage: device update deviceId = " + deviceInfo.getDevId());

        //如果不是当前设备，就不回调了。
        if (device != null && device.getDeviceId().equals(deviceInfo.getDevId())) {
            // Updates are handled the same way as additions, so either event can finish the
            // upgrade.
            onDeviceFound(deviceInfo);
        }
    }

    @Override
    public void onDeviceDel(String s, DeviceInfo deviceInfo, int i) {}

}
