/*
 * Entry point that wraps CloudControlService. The constructor, or create, asks the service to
 * create itself and throws CommonException unless the result is RET_USDK_OK. After that, each
 * method forwards to that service. Devices are registered as CloudDevice objects that hold this
 * facade, and findDevice returns only those. Some methods return early or return an error when sdk
 * is null; the others call it directly.
 */
package app.cloud;

import android.text.TextUtils;

import app.alarm.AbsControlDevice;
import app.binding.CloudControlService;
import app.device.session.DeviceDiscovery;
import melranex.CloudDeviceBindResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.CommonException;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

/**
 * 提供给外部的设备SDK执行入口，调用都转交给云端控制服务处理。
 */
public class DeviceSdkFacade {

    /**
     * 云端控制服务实例
     */
    public CloudControlService sdk;

    /**
     * 表明是否已经被初始化
     * @return true则没有被初始化
     */
    public final boolean isNotInitialized() {
        return sdk == null;
    }

    public void setEventListener(DeviceEventListener listener) {
        // There is no null check here, so a null sdk throws NullPointerException.
        this.sdk.setCloudListener(listener);
    }

    /**
     * 构建函数
     * @param clientAppId 客户的APPID
     * @param clientAppKey 客户的密码
     * @throws CommonException 创建服务失败
     */
    public DeviceSdkFacade(int appType, String clientAppId, String clientAppKey, int env) throws CommonException {
        sdk = CloudControlService.getInstance();
        ErrorConst errorConst = sdk.createService(appType, clientAppId, clientAppKey, env);
        // Any result other than RET_USDK_OK aborts construction and throws the error as a
        // CommonException.
        if (errorConst != ErrorConst.RET_USDK_OK) {
            throw new CommonException(errorConst.toError());
        }
    }

    /**
     * 把一个设备注册到系统中
     * @param deviceId 设备的ID
     * @return 注册的设备对象
     */
    public CloudDevice register(String deviceId, String expectVersion, String productId, String productKey,
                                DeviceDiscovery discovery) {
        //开始注册设备
        CloudDevice dev = new CloudDevice(this, deviceId, expectVersion, productId, productKey, discovery);
        // The device is handed to the service under deviceId; findDevice later asks the service
        // for it by id.
        sdk.register(deviceId, dev);

        //返回结果
        return dev;
    }

    /**
     * Forwards the callback to the service's userDelete; does nothing before initialisation.
     */
    public void addListener(ISimpleCallback l) {
        if (isNotInitialized()) {
            return;
        }
        sdk.userDelete(l);
    }

    /**
     * Forwards the callback to the service's userStart; does nothing before initialisation.
     */
    public void removeListener(ISimpleCallback l) {
        if (isNotInitialized()) {
            return;
        }
        sdk.userStart(l);
    }

    /**
     * Forwards the callback to the service's userStop; does nothing before initialisation.
     */
    public void registerListener(ISimpleCallback l) {
        if (isNotInitialized()) {
            return;
        }
        sdk.userStop(l);
    }

    /**
     * 表明后台网络连接状态。
     * @return 连接状态
     */
    public ConnectState getDeviceGateway() {
        // Returns the service's cloud state, with no null check.
        return sdk.getCloudState();
    }

    public CloudControlService getCloudControlService() {
        return sdk;
    }

    public void stop() {
        // Forwards to the service's queryDeviceList, with no null check, unlike reset and release.
        sdk.queryDeviceList();
    }

    public void reset() {
        if (isNotInitialized()) {
            return;
        }
        // Forwards to tryDelete; skipped before initialisation.
        sdk.tryDelete();
    }

    public void release() {
        if (isNotInitialized()) {
            return;
        }
        // Forwards to tryStop; skipped before initialisation.
        sdk.tryStop();
    }

    /**
     * 发起网络控制命令
     * @param deviceId 设备的ID
     * @param callback 回调函数
     */
    public void sendControlCommand(String deviceId, String productId, String macAddress, int moduleType, String softVersion,
                         int operType, String msgRef, ISimpleCallback callback) {
        // Passes every argument unchanged to the service's saveDeviceVersion.
        sdk.saveDeviceVersion(deviceId, productId, macAddress, moduleType, softVersion, operType, msgRef, callback);
    }

    /**
     * 发起网络控制命令
     * @param deviceId 设备的ID
     * @param callback 回调函数
     */
    public void sendCommand(String deviceId, ISimpleCallback callback) {
        // Forwards to the service's getDeviceInfo.
        sdk.getDeviceInfo(deviceId, callback);
    }

    /**
     * 发起设备状态查询命令
     * @param deviceId 设备的ID
     * @param callback 回调函数
     */
    public void queryDeviceStatus(String deviceId, long timestamp,
                                  int pageNum, int pageSize, String msgRef, ICallback<CloudDeviceBindResult> callback) {
        // Delegates with cloudTimestamp and startTime both 0.
        queryDeviceStatus(deviceId, timestamp, pageNum, pageSize, msgRef, 0, 0, callback);
    }

    /**
     * 发起设备状态查询命令
     * @param deviceId 设备的ID
     * @param callback 回调函数
     */
    public void queryDeviceStatus(String deviceId, long timestamp,
                                  int pageNum, int pageSize, String msgRef,
                                  long cloudTimestamp, long startTime, ICallback<CloudDeviceBindResult> callback) {
        // Delegates with operType 0; all three overloads end in getDeviceBindResult.
        queryDeviceStatus(deviceId, timestamp, pageNum, pageSize, msgRef, cloudTimestamp, startTime, 0, callback);
    }

    /**
     * 发起设备状态查询命令
     * @param deviceId 设备的ID
     * @param callback 回调函数
     */
    public void queryDeviceStatus(String deviceId, long timestamp,
                                  int pageNum, int pageSize, String msgRef,
                                  long cloudTimestamp, long startTime, int operType, ICallback<CloudDeviceBindResult> callback) {
        sdk.getDeviceBindResult(deviceId, timestamp, pageNum, pageSize, msgRef,
                cloudTimestamp, startTime, operType, callback);
    }

    public void sendMessage(String deviceId, String macAddress,
                            long timestamp, int pageNum, int pageSize, String msgRef,
                            ICallback<String> callback) {
        // Calls bindDevice with an empty extra and passes the ICallback through unchanged.
        sdk.bindDevice(deviceId, macAddress, timestamp, pageNum, pageSize, msgRef, "", callback);
    }

    public void sendMessageWithExtra(String deviceId, String macAddress,
                            long timestamp, int pageNum, int pageSize, String msgRef,
                            String extra, SimpleCallback callback) {
        // Converts the SimpleCallback with CallbackCaller.convert before calling bindDevice.
        sdk.bindDevice(deviceId, macAddress, timestamp, pageNum, pageSize, msgRef,
                extra, CallbackCaller.convert(callback));
    }

    /**
     * 上传设备的版本号
     */
    public void upgradeDevice(int moduleType, String deviceId, DeviceVersionInfo info, ISimpleCallback callback) {
        // Maps the result code to an ErrorConst for the caller; with a null callback the result is
        // discarded.
        sdk.upDeviceVersion(moduleType, deviceId, info, result -> {
            if (callback != null) {
                callback.onCallback(ErrorConst.getErrorConstById(result.getCode()));
            }
        });
    }

    public void sendVideoTransfer(String devid, String token, int msgId, ICallback<String> callback) {
        // Forwards to the service's videoTransferDown.
        sdk.videoTransferDown(devid, token, msgId, callback);
    }

    /**
     * 获取指定ID的设备对象。
     * @param entryKey 设备的ID
     * @return 设备对象，找不到则为NULL。
     */
    public CloudDevice findDevice(String entryKey) {
        // A null or empty id skips the lookup, and a found device that isn't a CloudDevice also
        // gives null.
        AbsControlDevice dev = TextUtils.isEmpty(entryKey) ? null : sdk.getDevice(entryKey);
        if (dev instanceof CloudDevice) {
            return (CloudDevice) dev;
        }
        return null;
    }

    public long getCurrentTime() {
        // Returns the service's getCloudSessionId value.
        return sdk.getCloudSessionId();
    }

    /**
     * 删除一个IOT设备
     */
    public uSDKError deleteDevice(String deviceId) {
        // Before initialisation the caller gets an invalid-parameter error and no call is made.
        if (isNotInitialized()) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        // Forwards the device id to the service's setToken and returns its error.
        return sdk.setToken(deviceId);
    }

    /**
     * 创建一个设备SDK对象。
     * @param appId 客户注册的ID
     * @param appKey 客户注册的密钥
     * @return 本类的实例
     * @throws CommonException 错误描述
     */
    public static DeviceSdkFacade create(int interfaceEnv, String appId, String appKey,
                                         int appVersion) throws CommonException {
        // Arguments reach the constructor by position: interfaceEnv becomes appType and appVersion
        // becomes env.
        return new DeviceSdkFacade(interfaceEnv, appId, appKey, appVersion);
    }
}
