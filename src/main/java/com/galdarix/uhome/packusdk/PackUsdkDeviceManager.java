/*
 * Wraps the SDK's device manager, binding and scanner singletons behind the updevice toolkit's
 * delegate interfaces, so callers never touch SDK types. Each delegate call is forwarded to the
 * SDK, and each SDK result or event is converted on the way back: devices through PackUsdkDevice,
 * configurable devices through PackConfigurableDevice, errors through PackUsdkHelper. Listener and
 * callback adapters are anonymous classes that capture the caller's delegate. Most callbacks check
 * the delegate for null, so callers may pass null when they do not need the result.
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.BindResultCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkDeviceManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpConfigRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpDeviceDITraceNode;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpDeviceScannerListener;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKUserInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKPrepareDevInfo;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Adapts uSDKDeviceManager to UsdkDeviceManagerDelegate: the SDK's devices are handed out as
 * PackUsdkDevice, its errors and listeners converted through PackUsdkHelper.
 */
public class PackUsdkDeviceManager implements UsdkDeviceManagerDelegate {

    /**
     * The wrapped SDK manager, fixed at construction. The device and user calls go to it, while
     * scanning, router info and binding go to the SDK's singletons instead.
     */
    private final uSDKDeviceManager manager;

    public PackUsdkDeviceManager(uSDKDeviceManager uSdkDeviceManager) {
        this.manager = uSdkDeviceManager;
    }

    /**
     * The devices the SDK prepares first, in the given order.
     */
    @Override
    public void setPrepareDevIds(List<String> devIds) {
        // A LinkedHashSet drops repeated ids but keeps the order of first appearance, so ["a",
        // "b", "a"] becomes {a, b}. A null list is passed on as a null set rather than an empty
        // one.
        manager.setPrepareDevIds(new uSDKPrepareDevInfo.Builder()
                .setDevIds(devIds == null ? null : new LinkedHashSet<>(devIds))
                .build());
    }

    /**
     * A null user info logs the user out of the SDK; success answers the SDK's OK error (code 0).
     */
    @Override
    public UsdkErrorDelegate setUserInfo(UpuSDKUserInfo userInfo) {
        // The delegate's access token becomes the SDK's user token. Id and identify are copied
        // under their own names.
        uSDKUserInfo info = userInfo == null ? null : new uSDKUserInfo.Builder()
                .setUserID(userInfo.getUserId())
                .setUserToken(userInfo.getAccessToken())
                .setIdentify(userInfo.getIdentify())
                .build();
        return PackUsdkHelper.convertErrorToDelegate(manager.setUserInfo(info));
    }

    @Override
    public void setCurrentFamilyId(String familyId) {
        manager.setFamilyId(familyId);
    }

    @Override
    public void setDeviceManagerListener(IuSdkDeviceManagerListenerDelegate listener) {
        // A null delegate is passed as a null listener rather than wrapped. Otherwise each event's
        // device list is wrapped before it reaches the delegate, and bind and unbind ids pass
        // through unchanged.
        manager.setDeviceManagerListener(listener == null ? null : new IuSDKDeviceManagerListener() {
            @Override
            public void onDevicesAdd(List<uSDKDevice> devices) {
                listener.onDevicesAdd(PackUsdkDevice.wrap(devices));
            }

            @Override
            public void onDevicesRemove(List<uSDKDevice> devices) {
                listener.onDevicesRemove(PackUsdkDevice.wrap(devices));
            }

            @Override
            public void onCloudConnectionStateChange(uSDKCloudConnectionState state) {
                // the delegate listener has no cloud connection state
            }

            @Override
            public void onDeviceBind(String deviceId) {
                listener.onDeviceBind(deviceId);
            }

            @Override
            public void onDeviceUnBind(String deviceId) {
                listener.onDeviceUnBind(deviceId);
            }
        });
    }

    @Override
    public void startBleSearch(ICallbackDelegate<Void> callbackDelegate) {
        // voidCallback tolerates a null delegate, so the search still runs when the caller ignores
        // its outcome.
        manager.startBleSearch(voidCallback(callbackDelegate));
    }

    @Override
    public void refreshDeviceList(ICallbackDelegate<Void> callbackDelegate) {
        manager.refreshDeviceList(voidCallback(callbackDelegate));
    }

    @Override
    public UsdkDeviceDelegate getDevice(String deviceId) {
        // The SDK's device, or whatever it returns for an unknown id, goes through
        // PackUsdkDevice.wrap, whose null handling decides what the caller gets.
        return PackUsdkDevice.wrap(manager.getDevice(deviceId));
    }

    @Override
    public ArrayList<UsdkDeviceDelegate> getDeviceList() {
        return PackUsdkDevice.wrap(manager.getDeviceList());
    }

    @Override
    public void addDITraceNode(UpDeviceDITraceNode nodeDelegate) {
        // The node carries the delegate's business type, command, MAC, code and app version. Each
        // extra field is then added one by one, so getFields() must not return null or the loop
        // throws before any trace is written.
        DITraceNode node = new DITraceNode(nodeDelegate.getBussType(), nodeDelegate.getCmd(), nodeDelegate.getMac(),
                nodeDelegate.getCode(), nodeDelegate.getAppVersion());
        for (Map.Entry<String, String> field : nodeDelegate.getFields().entrySet()) {
            node.add(field.getKey(), field.getValue());
        }
        // the SDK gives no DI trace while its trace feature is off
        Trace trace = Trace.createDITrace();
        if (trace != null) trace.addDITraceNode(node);
    }

    @Override
    public void addDeviceScannerListener(UpDeviceScannerListener deviceScannerListener) {
        // Each call registers a new adapter on the scanner singleton. Every add, remove or update
        // event wraps the device in a fresh PackConfigurableDevice, so the listener does not get
        // the same wrapper object for one device across events.
        DeviceScanner.getSingleInstance().addDeviceScannerListener(new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                deviceScannerListener.onDeviceAdd(new PackConfigurableDevice(device));
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
                deviceScannerListener.onDeviceRemove(new PackConfigurableDevice(device));
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                deviceScannerListener.onDeviceUpdate(new PackConfigurableDevice(device));
            }
        });
    }

    /**
     * The router the phone is on, as the SDK's configuration would use it; flag is the timeout the
     * callers pass.
     */
    @Override
    public void getConfigRouterInfo(int flag, ICallbackDelegate<UpConfigRouterInfo> delegate) {
        // flag is passed to the binding singleton unchanged. A null router info from the SDK
        // reaches the delegate as null rather than as an empty UpConfigRouterInfo.
        Binding.getSingleInstance().getConfigRouterInfo(flag, new ICallback<ConfigRouterInfo>() {
            @Override
            public void onSuccess(ConfigRouterInfo info) {
                // Only SSID, BSSID and password are copied into the delegate type.
                if (delegate != null) delegate.onSuccess(info == null ? null
                        : new UpConfigRouterInfo(info.getSsid(), info.getBssid(), info.getPassword()));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (delegate != null) delegate.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        });
    }

    /**
     * Binds the configurable device of that id (the scanner's list) without Wi-Fi; the SDK answers
     * an id it does not know.
     */
    @Override
    public void bindDeviceWithoutWifi(String deviceId, BindResultCallbackDelegate<UsdkDeviceDelegate> callback) {
        // The scanner's current list is searched linearly and the first device with an equal id
        // wins. With a null id or no match, configurableDevice stays null and the bind info is
        // built with it.
        ConfigurableDevice configurableDevice = null;
        for (ConfigurableDevice device : DeviceScanner.getSingleInstance().getConfigurableDevices()) {
            if (device != null && deviceId != null && deviceId.equals(device.getDevId())) {
                configurableDevice = device;
                break;
            }
        }
        WithoutWifiBindInfo info = new WithoutWifiBindInfo.Builder()
                .setConfigurableDevice(configurableDevice)
                .build();
        // The SDK callback is typed on uSDKDevice, so a successful bind is wrapped as a
        // PackUsdkDevice before it reaches the delegate.
        Binding.getSingleInstance().bindDeviceWithoutWifi(info, new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress progress, String id, String typeId) {
                // the delegate callback takes the result only
            }

            @Override
            public void onSuccess(uSDKDevice device) {
                if (callback != null) callback.onSuccess(PackUsdkDevice.wrap(device));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) callback.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        });
    }

    /**
     * Shared adapter for the SDK calls that return nothing. Success passes the SDK's Void result
     * through, failure converts the error, and a null delegate turns both into no-ops.
     */
    private static ICallback<Void> voidCallback(ICallbackDelegate<Void> delegate) {
        return new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (delegate != null) delegate.onSuccess(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (delegate != null) delegate.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        };
    }
}
