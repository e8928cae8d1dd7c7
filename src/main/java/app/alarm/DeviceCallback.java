/*
 * Callback that delivers an error code, a signal level and a numeric signal strength.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 通用回调
 */

public interface DeviceCallback {
    void onResult(ErrorConst errorConst, SignalLevel2 signalLevel2, int signalStrengthNum);
}
