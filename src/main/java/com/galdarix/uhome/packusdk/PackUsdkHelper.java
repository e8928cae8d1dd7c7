/*
 * Stateless static conversions from uSDK values to the updevice toolkit's types, used by the
 * device manager and device adapters when results and events cross back to the toolkit. Null
 * inputs are handled per method: errors stay null, states fall back to a default, and area and
 * feature options fall back to China and no feature.
 */
package com.galdarix.uhome.packusdk;

import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Converts the uSDK's states, options and errors to the updevice toolkit's delegate types.
 */
public class PackUsdkHelper {

    /**
     * A null SDK constant stays null.
     */
    public static UpuSDKErrorConst convertErrorStatus(uSDKErrorConst error) {
        if (error == null) {
            return null;
        }
        // Matching on the error id rather than the instance means any SDK constant with the OK id
        // maps to the shared RET_USDK_OK delegate. Every other id gets a new UpuSDKErrorConst
        // carrying the same id and info.
        if (error.getErrorId() == uSDKErrorConst.RET_USDK_OK.getErrorId()) {
            return UpuSDKErrorConst.RET_USDK_OK;
        }
        return new UpuSDKErrorConst(error.getErrorId(), error.getErrorInfo());
    }

    /**
     * Code, description and failure reason are copied as they are. This is the one error path the
     * device manager's callbacks use.
     */
    public static UsdkErrorDelegate convertErrorToDelegate(uSDKError error) {
        if (error == null) {
            return null;
        }
        return new UsdkErrorDelegate(error.getCode(), error.getDescription(), error.getFailureReason());
    }

    /**
     * Only STARTED and STARTING have their own delegate values. Every other SDK state, and null,
     * reads as UNSTART.
     */
    public static UpuSDKState convertState(uSDKState state) {
        if (state == uSDKState.STATE_STARTED) {
            return UpuSDKState.STARTED;
        }
        if (state == uSDKState.STATE_STARTING) {
            return UpuSDKState.STARTING;
        }
        return UpuSDKState.UNSTART;
    }

    public static UpDeviceControlState convertControlState(DeviceControlState state) {
        // The mapping is by constant name, so each DeviceControlState name must also exist in
        // UpDeviceControlState, or Enum.valueOf throws IllegalArgumentException. Null maps to NONE
        // instead of throwing.
        return state == null ? UpDeviceControlState.NONE : UpDeviceControlState.valueOf(state.name());
    }

    /**
     * The delegate constant in the same place as the SDK's: the updevice enums list the SDK's
     * states, types and levels in the SDK's order. Null stays null.
     */
    public static <T extends Enum<T>> T convertByOrdinal(Enum<?> value, T[] values) {
        // values must be at least as long as the source enum. A constant at ordinal 3 reads
        // values[3], and a shorter array throws ArrayIndexOutOfBoundsException.
        return value == null ? null : values[value.ordinal()];
    }

    /**
     * Null and any option without its own case map to the China area.
     */
    public static int getValueByAreaOption(UPDeviceuSDKAreaOptions options) {
        if (options == null) {
            return uSDKManager.IDC_AREA_CHINA;
        }
        switch (options) {
            case NORTH_AMERICA:
                return uSDKManager.IDC_AREA_NORTH_AMERICA;
            case EUROPE:
                return uSDKManager.IDC_AREA_EUROPE;
            case SOUTHEAST_ASIA:
                return uSDKManager.IDC_AREA_SOUTHEAST_ASIA;
            case CUSTOM:
                return uSDKManager.IDC_AREA_CUSTOM;
            default:
                return uSDKManager.IDC_AREA_CHINA;
        }
    }

    /**
     * Null and any option without its own case map to SDK_FEATURE_NONE. Only one option is
     * converted per call.
     */
    public static int getValueByFeatureOption(UPDeviceuSDKFeatureOptions options) {
        if (options == null) {
            return uSDKManager.SDK_FEATURE_NONE;
        }
        switch (options) {
            case TRACE:
                return uSDKManager.SDK_FEATURE_TRACE;
            case TRACE_NET_SITUATION:
                return uSDKManager.SDK_FEATURE_TRACE_NET_SITUATION;
            case SAFE_DNS:
                return uSDKManager.SDK_FEATURE_SAFE_DNS;
            default:
                return uSDKManager.SDK_FEATURE_NONE;
        }
    }
}
