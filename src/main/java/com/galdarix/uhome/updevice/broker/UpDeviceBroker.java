/*
 * Declares what a device broker offers: gateway parameters, the toolkit lifecycle of prepare,
 * attach, detach and release, attaching and detaching report listeners for a device by sn, and
 * reading a device's attribute list. Most operations report their outcome as an RxJava Observable
 * of UpDeviceResult<String>.
 */
package com.galdarix.uhome.updevice.broker;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 设备中间人接口
 */
public interface UpDeviceBroker {

    /**
     * The lower bound Object admits only Object itself, so in effect the map is Map<String,
     * Object> and any value type may be stored.
     */
    void setGatewayParams(Map<String, ? super Object> params);

    Map<String, ?super Object> getGatewayParams();

    UpDeviceToolkit getToolkit();

    boolean isToolkitReady();

    Observable<UpDeviceResult<String>> prepareToolkit();

    /**
     * 释放工具包
     */
    Observable<UpDeviceResult<String>> releaseToolkit();

    /**
     * 注册设备工具包
     * @param toolkitListener     工具包监听事件
     * @param detectListener      设备检测监听事件
     */
    Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener, boolean isCache);

    /**
     * 取消注册工具包
     * @param toolkitListener     工具包监听事件
     * @param detectListener      设备检测监听事件
     */
    Observable<UpDeviceResult<String>> detachToolkit(UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener);

    /**
     * All three attach variants take the same sn, listener and isCache arguments and return the
     * same result type.
     */
    Observable<UpDeviceResult<String>> attachDevice(String sn, UpDeviceReportListener deviceListener, boolean isCache);

    Observable<UpDeviceResult<String>> attachDeviceWithoutConnect(String sn, UpDeviceReportListener deviceListener, boolean isCache);

    Observable<UpDeviceResult<String>> attachDeviceSync(String sn, final UpDeviceReportListener deviceListener, boolean isCache);

    /**
     * The detach variants take the listener but no isCache flag.
     */
    Observable<UpDeviceResult<String>> detachDevice(String sn, UpDeviceReportListener deviceListener);

    Observable<UpDeviceResult<String>> detachDeviceWithoutConnect(String sn, UpDeviceReportListener deviceListener);

    /**
     * Returns a plain List rather than an Observable, so the caller gets the attributes directly
     * from the call.
     */
    List<UpDeviceAttribute> getDeviceAttributeList(String sn);

}
