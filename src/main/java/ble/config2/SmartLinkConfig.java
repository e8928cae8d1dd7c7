/*
 * Runs one SmartLink device configuration at a time through the shared SmartLinkNative instance
 * and reports each outcome as a uSDKError. A status field, read and written through synchronized
 * accessors, gates configDeviceBySmartLink. It must move from NOT_STARTED to REQUEST_SERVER before
 * the native start call. It goes back to NOT_STARTED when that start fails, or when stopSmartLink
 * gets 0 from the native stop. After a successful start the status stays REQUEST_SERVER, so any
 * further configuration is refused with ERR_USDK_DEVICE_CONFIG_IN_PROGRESS until stopSmartLink
 * succeeds.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.List;

/**
 * SmartLink配置器
 */
public class SmartLinkConfig {

    // SmartLink最大超时时间
    public static final int MAX_TX_TIMEOUT_SECONDS = 60;

    // SmartLink状态
    public enum SmartLinkStatus {
        SMART_LINK_STATUS_NOT_STARTED,      // 还未开启
        SMART_LINK_STATUS_REQUEST_SERVER    // 请求服务中
    }

    // SmartLink status
    public SmartLinkStatus status;

    // SmartLink本地接口
    public SmartLinkNative nativeSmartLink = SmartLinkNative.getInstance();

    /**
     * 静态内部类单例构造
     */
    public static class InstanceHolder {
        public static SmartLinkConfig INSTANCE = new SmartLinkConfig();

        public static SmartLinkConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例
     *
     * @return 返回对象
     */
    public static SmartLinkConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 获取Status
     *
     * @return 返回状态
     */
    public final synchronized SmartLinkStatus getStatus() {
        return status;
    }

    /**
     * 构造函数
     * 初始化设置SmartLink没有启动
     */
    public SmartLinkConfig() {
        // Protocol registration runs once for each constructed config, before the status is first
        // set.
        ConfigProtocol.registerSmartlink();
        setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
    }

    /**
     * SmartLink状态保护
     *
     * @param newStatus 新的状态
     */
    public final synchronized void setStatus(SmartLinkStatus newStatus) {
        status = newStatus;
    }

    /**
     * 通过SmartLink配置设备
     *
     * @return 返回错误信息, 可以查看错误码和失败原因
     */
    public uSDKError configDeviceBySmartLink(
            String ssid,
            String bssid,
            String password,
            String deviceId,
            List<String> configUplusIdList,
            boolean isFiveGHzWifi,
            int intelligentType,
            int duration) {
        // The check and the set happen under one lock, so two concurrent callers cannot both see
        // NOT_STARTED. The native call below runs outside the lock, so getStatus and stopSmartLink
        // can proceed while it runs.
        synchronized (this) {
            SmartLinkStatus smartLinkStatus = getStatus();
            if (smartLinkStatus != SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
                uSDKLogger.e("CFG&BD", "SMLK", "SmartLink error, error id is <%d>", ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());
                return ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError();
            }
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_REQUEST_SERVER);
        }
        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink begin......");
        // Caps the transmit time at MAX_TX_TIMEOUT_SECONDS. A duration of 90 becomes 60 and a
        // duration of 20 stays 20. Smaller or negative values pass through unchanged.
        int txTime = Math.min(duration, MAX_TX_TIMEOUT_SECONDS);
        int ret = nativeSmartLink.startSmartConfig(ssid, bssid, password, deviceId,
                SDKUtils.reorganizeConfigUplusIdList(configUplusIdList),
                isFiveGHzWifi ? 1 : 0, intelligentType, txTime);
        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink end ......ret = %d", ret);

        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        // Any nonzero native code becomes ERR_INTERNAL, and the code is kept in the failure
        // reason, e.g. "ret = 3".
        if (ret != 0) {
            error = ErrorConst.ERR_INTERNAL.toError();
            error.setFailureReason("ret = " + ret);
        }

        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            // 设置状态为未开始
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
        }

        return error;
    }

    /**
     * 停止配置设备
     *
     * @return 返回错误信息, 可以查看错误码和失败原因
     */
    public uSDKError stopSmartLink() {
        // Stopping when nothing was started is reported as success, and the native layer is not
        // touched.
        if (getStatus() == SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
            // 还未启动
            return ErrorConst.RET_USDK_OK.toError();
        }

        int ret = nativeSmartLink.stopSmartConfig();
        // On a nonzero code the status is left as it was, so the stop can be attempted again. The
        // code itself is mapped to an ErrorConst for the returned result.
        if (ret == 0) {
            // 设置状态为未开始
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
        }

        return ErrorConst.getErrorConstById(ret).toError();
    }
}
