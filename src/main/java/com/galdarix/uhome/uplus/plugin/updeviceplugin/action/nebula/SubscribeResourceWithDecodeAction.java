/*
 * Plugs the decoded variant into SubscribeResourceAction's subscription flow by overriding its
 * hooks. It gives the action name and the listener id under which its receivers are stored. It
 * attaches through the device's decoding attach call. Raw byte deliveries are ignored, and decoded
 * text is forwarded only for the subscribed resource.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;

import io.reactivex.Observable;

/**
 * SubscribeResourceAction for a resource the device SDK decodes: its deliveries are pushed with the
 * decoded text as data.
 */
public class SubscribeResourceWithDecodeAction extends SubscribeResourceAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeResourceWithDecodeAction";
    public static final String ACTION = "subscribeResourceWithDecodeForDevice";

    public SubscribeResourceWithDecodeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected String getListenerId() {
        // This is kept apart from the plain resource id so that UnsubscribeResourceAction looks up
        // this receiver under its own key and clears it as well.
        return SubscribeListenerId.SUBSCRIBE_DECODE_RESOURCE;
    }

    @Override
    protected Observable<UpDeviceResult<String>> attach(UpDevice device, String resourceName) {
        return device.attachDecodeResource(resourceName);
    }

    @Override
    protected void onResourceData(UpDevice device, String resource, byte[] data) {
    }

    @Override
    protected void onDecodedResource(UpDevice device, String resource, String payload) {
        // A delivery for any resource other than getResName() is dropped rather than pushed.
        if (getResName().equals(resource)) {
            push(device, resource, payload);
        }
    }
}
