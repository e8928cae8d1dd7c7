/*
 * Contract for looking up model info by a device model string, answered as an Observable response.
 */
package com.galdarix.uhome.uplus.upscan.data;

import com.galdarix.uhome.uplus.upscan.data.domain.FetchDeviceModelInfoResponse;

import io.reactivex.Observable;

public interface ScanDataSource {
    Observable<FetchDeviceModelInfoResponse> fetchDeviceModelInfo(String deviceModel);
}
