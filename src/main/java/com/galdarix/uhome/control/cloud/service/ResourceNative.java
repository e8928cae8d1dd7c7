package com.galdarix.uhome.control.cloud.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * Native face of the cloud resource (P2P) channel: connect to a device's resource endpoint,
 * subscribe to and unsubscribe from resources, disconnect. Data comes back through the package
 * receiver of BaseNative.
 */
public class ResourceNative extends BaseNative {

    public native String connect(String did, String pid, int connectType, String deviceData, String data);

    public native void disconnect(long ptr);

    public native int subscribeResource(long ptr, String resourceName, int qos);

    public native void unsubscribeResource(long ptr, String resourcePath);

    @Override
    public String getLogMainModule() {
        return "CTL";
    }

    @Override
    public String getLogSubModule() {
        return "P2P";
    }
}
