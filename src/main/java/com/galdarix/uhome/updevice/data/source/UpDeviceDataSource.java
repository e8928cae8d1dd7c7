/*
 * Declares the two asynchronous lookups the device module makes for lists of UpDeviceInfo, each
 * answered as an UpDeviceResult that wraps the list.
 */
package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import io.reactivex.Observable;

import java.util.List;

/**
 * 设备数据源：用户的设备列表与组设备的成员。
 */
public interface UpDeviceDataSource {

    /**
     * @param refresh true 时从服务器刷新，否则用缓存的列表
     */
    Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh);

    Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId);
}
