/*
 * Serves as the shared base for bind protocols. It holds the timeout and caller callback that
 * subclass constructors fill in, finds a scanned device by id, and turns SDK progress, success and
 * failure into BindCallback calls. startBind is empty here, so subclasses override it, call super
 * first, and then start their own bind.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind.protocol;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindCallback;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.IBind;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResult;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

import java.util.List;

public class BaseBind implements IBind{
    private static final int RETRY_TIMEOUT_SECOND = 30;

    /**
     * Stays zero until a subclass constructor sets it.
     */
    protected int timeoutInterval = 0;
    protected BindCallback bindCallback;

    @Override
    public void startBind() {
    }


    /**
     * Every progress update, including a null one, produces exactly one onEvent call when a
     * callback is set.
     */
    public void progressCallBack(BindProgress bindProgress) {
        String progressStr = BindProgressUtil.bindProgressTransform(bindProgress);
        if (bindCallback != null) {
            bindCallback.onEvent(progressStr);
        }
    }

    /**
     * A null device ends the call silently, with no callback at all.
     */
    public void successCallBack(uSDKDevice uSDKDevice) {
        if (uSDKDevice == null) {
            return;
        }
        BindResult result = new BindResult();
        result.setDeviceId(uSDKDevice.getDeviceId());
        // typeId is taken from the device's Uplus id.
        result.setTypeId(uSDKDevice.getUplusId());
        result.setDeviceName(uSDKDevice.getDeviceName());
        if (bindCallback != null) {
            bindCallback.onSuccess(result);
        }
    }

    public void failureCallBack(uSDKError uSDKError) {

        BindResult bindResult = new BindResult();
        if (uSDKError == null) {
            bindResult.setRetCode(PluginError.USDK_ERROR.getErrorCode());
            bindResult.setRetInfo(PluginError.USDK_ERROR.getName());
        } else {

            // A missing DEVICE_ID extra becomes an empty string, so the failure result always
            // carries a device id string.
            String deviceId = (uSDKError.getExtended("DEVICE_ID") == null ? "" : uSDKError.getExtended("DEVICE_ID"));

            bindResult.setRetCode(String.valueOf(uSDKError.getCode()));
            bindResult.setRetInfo(uSDKError.getDescription());
            bindResult.setDeviceId(deviceId);
        }
        if (bindCallback != null) {
            bindCallback.onFailure(bindResult);
        }
    }

    /**
     * Performs a linear search of the scanner's current list by exact id, and the first match
     * wins. A null or empty id returns null without reading the list.
     */
    protected ConfigurableDevice getConfigurableDevice(String disDevId) {
        if (disDevId == null || disDevId.isEmpty()) {
            return null;
        }
        List<ConfigurableDevice> configurableDevices = DeviceScanner.getSingleInstance().getConfigurableDevices();
        for (ConfigurableDevice dev : configurableDevices) {
            boolean isEqual = TextUtils.equals(dev.getDevId(), disDevId);
            if (isEqual) {
                return dev;
            }
        }
        return null;
    }

}
