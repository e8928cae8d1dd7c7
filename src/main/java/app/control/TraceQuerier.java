/*
 * Contract for querying a device's network quality within a timeout, carrying a Trace and
 * answering through an ICallback.
 */
package app.control;

import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ICallback;

import app.alarm.NetworkQualityInfo;

public interface TraceQuerier {
    void queryNetworkQuality(String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback);
}
