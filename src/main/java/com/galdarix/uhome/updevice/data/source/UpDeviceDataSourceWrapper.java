/*
 * Delegates both lookups to a data source that can be replaced at any time, reading the current
 * one once per call so a swap mid-call cannot leave it null.
 */
package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 可替换的数据源。没有数据源时返回 INVALID 结果。
 */
public class UpDeviceDataSourceWrapper implements UpDeviceDataSource {

    /**
     * Atomic so a source set on one thread is seen by callers on others; setDataSource(null)
     * returns to the no-source state.
     */
    private final AtomicReference<UpDeviceDataSource> dataSourceRef = new AtomicReference<>();

    public void setDataSource(UpDeviceDataSource dataSource) {
        dataSourceRef.set(dataSource);
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh) {
        UpDeviceDataSource dataSource = dataSourceRef.get();
        // Without a source the answer is an Observable of one INVALID result with null data and a
        // text in extraInfo, not an error, so subscribers see onNext rather than onError; the
        // group lookup answers the same way.
        if (dataSource == null) {
            return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, null, "没有设备数据源"));
        }
        return dataSource.getDeviceList(refresh);
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId) {
        UpDeviceDataSource dataSource = dataSourceRef.get();
        if (dataSource == null) {
            return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.INVALID, null, null, "没有设备数据源"));
        }
        return dataSource.getGroupMemberList(groupId);
    }
}
