/*
 * Signs a user in to the device manager so the user's devices can be reached remotely, and reports
 * the outcome as one result. On subscription execute reads the user id, access token, app version
 * and an optional identify value from params. It requires the id and token to be non-blank. It
 * then builds an UpuSDKUserInfo and passes it to setUserInfo, which returns its error at once. A
 * null error or code 0 counts as success. Any other code emits a failure result and also records a
 * trace node through connectRemoteFailTrace. Every path that gets past the parameter check
 * completes the stream.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpDeviceDITraceNode;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKUserInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 连接用户所有设备
 */
public class ConnectRemoteDevices extends WifiDeviceAction {

    public static final String NAME = "connectRemoteDevices";

    /**
     * Shared state between execute and connectRemoteFailTrace. Each execute with non-null params
     * overwrites it, so the trace uses the value from the most recent execute on this instance.
     */
    private String appVersion;

    /**
     * 参数key，连接用户所有接口使用的用户ID，UpuSDKUserInfo
     */
    public static final String KEY_USERID = "usdk-user-id";

    /**
     * 参数key，连接用户所有接口使用的用户accessToken，UpuSDKUserInfo
     */
    public static final String KEY_ACCESS_TOKEN = "usdk-access-token";


    public ConnectRemoteDevices(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            String userId = null;
            String accessToken = null;
            // -1 is the default when no identify entry is given. With null params the blank check
            // below throws before it can be used.
            int identify = -1;
            // With a null map every value keeps its default, and the blank check then fails the
            // call.
            if (params != null) {
                userId = getParam(params, KEY_USERID, String.class);
                accessToken = getParam(params, KEY_ACCESS_TOKEN, String.class);
                appVersion = getParam(params, "app-version", String.class);
                // The identify value is read as an Integer so that a missing entry can be told
                // apart and the -1 default kept. For example, no entry leaves identify at -1, and
                // an entry of 2 sets it to 2.
                Integer identifyParam = getParam(params, "usdk-identify", Integer.class);
                if (identifyParam != null) {
                    identify = identifyParam;
                }
            }
            // the token itself is not written to the log
            WifiDeviceToolkitLog.logger().info("ConnectRemoteDevices.execute start, userId = {},accessToken = {}, identify = {}",
                    userId, accessToken == null ? null : "***", identify);
            // Both the token and the user id must be non-blank. The exception goes to the
            // subscriber through onError, and setUserInfo is never called.
            if (UpDeviceHelper.isBlank(accessToken) || UpDeviceHelper.isBlank(userId)) {
                throw new UpDeviceException.MissingParamsException(KEY_ACCESS_TOKEN, KEY_USERID);
            }

            UpuSDKUserInfo usdkUserInfo = new UpuSDKUserInfo();
            usdkUserInfo.setUserId(userId);
            usdkUserInfo.setAccessToken(accessToken);
            usdkUserInfo.setIdentify(identify);

            WifiDeviceToolkitLog.logger().info("######开始远程连接######");
            // setUserInfo is synchronous, so the result can be emitted on this thread without
            // waiting for a callback.
            UsdkErrorDelegate uSDKError = getDeviceManager().setUserInfo(usdkUserInfo);
            // A null return counts as success, the same as an error whose code is 0.
            if (uSDKError == null || uSDKError.getCode() == 0) {
                WifiDeviceToolkitLog.logger().info("远程连接成功");
                emitter.onNext((UpDeviceResult<ExtraData>) new UpStringResult.UpSuccessResult("远程连接成功"));
            } else {
                WifiDeviceToolkitLog.logger().info("远程连接失败，uSDKError={}", uSDKError.toString());
                // The failure text is the description and failure reason joined by a comma.
                UpStringResult.UpFailureResult failureResult =
                        new UpStringResult.UpFailureResult(uSDKError.getDescription() + "," + uSDKError.getFailureReason());
                // The trace is recorded before the failure result is emitted, and it receives the
                // error code as a string.
                connectRemoteFailTrace(String.valueOf(uSDKError.getCode()), userId, accessToken);
                emitter.onNext((UpDeviceResult<ExtraData>) failureResult);
            }
            // One onComplete covers both branches, so each call emits exactly one result and then
            // completes.
            emitter.onComplete();
        });
    }

    /**
     * Builds a trace node for a failed remote connection and hands it to the device manager. It
     * uses the appVersion stored by the latest execute.
     */
    private void connectRemoteFailTrace(String errNo, String userId, String accessToken) {
        // The trace fields are passed as given, with the error number in the fourth position and
        // the stored app version last.
        UpDeviceDITraceNode node = new UpDeviceDITraceNode("common", "connectCloudErr", "",
                errNo, this.appVersion);
        // Adds the subsystem tag and the user id to the node.
        node.add("subSys", "device");
        node.add("uId", userId);
        // the token itself is not written to the trace
        node.add("userToken", accessToken == null ? null : "***");
        // The device manager takes over the node, and the log line that follows prints it with the
        // token already masked.
        getDeviceManager().addDITraceNode(node);
        WifiDeviceToolkitLog.logger().info("connectRemoteFailTrace traceNode:" + node.toString());
    }
}
