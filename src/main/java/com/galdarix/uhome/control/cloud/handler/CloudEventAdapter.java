/*
 * Abstract CloudNotifyListener base that gives empty bodies to eight callbacks. A subclass writes
 * the rest of the interface plus any of these it needs, and only a subclass instance can be
 * registered.
 */
package com.galdarix.uhome.control.cloud.handler;

/**
 * 设备云事件监听的适配器。
 *
 * <p>
 * 这个类实现了 CloudNotifyListener 接口，并为该接口中的部分事件提供了空实现。
 * 客户端可以继承该类，然后覆盖设备相关的事件来监听设备云事件状态的变化。
 * </p>
 */

public abstract class CloudEventAdapter implements CloudNotifyListener {

    @Override
    public void onSeqResult(long transId, int status) {

    }

    @Override
    public void onSeqDevResult(long transId, String handle, int status) {

    }

    @Override
    public void onSeqDevStatus(long transId, String handle, String resources, int status) {

    }

    /**
     * This is the callback that CloudEventDispatcher.notifyDeviceLoaded invokes.
     */
    @Override
    public void onDeviceRemoved(String deviceId) {

    }

    @Override
    public void onDeviceInfo(String deviceId, int type, String name, int lv, String desc, int push) {

    }

    @Override
    public void onDeviceTokenResult(String deviceId, String kernelToken) {

    }

    @Override
    public void onDeviceDeleted(String deviceId) {

    }

    @Override
    public void onDeviceFlag(String deviceId, int errNo) {

    }
}
