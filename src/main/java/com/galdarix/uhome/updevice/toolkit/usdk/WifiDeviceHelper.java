/*
 * Static, stateless converters from uSDK delegate types to the device model. Each takes a
 * delegate, or a collection of them, and builds new model objects. The list builders accept a null
 * collection and skip null elements, returning an empty or shorter list. The error, status and
 * online-state parsers map a null input to a fixed fallback: FAILURE, DISCONNECTED or OFFLINE. The
 * typeId parser works on the raw id string alone and signals an unusable id with -1.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ConfigurableDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceOnlineState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAlarmDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * uSDK 数据与设备模型之间的转换：设备基础信息、错误码、连接与在线状态、属性与告警。
 */
public final class WifiDeviceHelper {

    /**
     * uSDK 的超时与参数错误的错误码。
     */
    private static final int ERROR_TIMEOUT = -13125;
    private static final int ERROR_INVALID_PARAM = -13081;

    private WifiDeviceHelper() {
    }

    /**
     * typeId is the device's uplus id; a sub-device (sub id above 0) carries its parent's id and
     * its sub id.
     */
    public static DeviceBaseInfo createDeviceBaseInfo(UsdkDeviceDelegate device) {
        // Sub id 0 or below yields null instead of "0", and a missing parent yields a null parent
        // id; the two checks are independent, so a device with a parent and sub id 0 keeps only
        // the parent id.
        UsdkDeviceDelegate parent = device.getParentDevice();
        int subDeviceId = device.getSubDeviceId();
        return new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, device.getDeviceId(), device.getUplusId(),
                device.getType(), device.getTypeCode(), device.getModel(), device.getProductCode(),
                parent == null ? null : parent.getDeviceId(), subDeviceId > 0 ? String.valueOf(subDeviceId) : null);
    }

    /**
     * This overload never sets a parent id or sub id, so both are null; the id comes from the
     * delegate's deviceId().
     */
    public static DeviceBaseInfo createDeviceBaseInfo(ConfigurableDeviceDelegate device) {
        return new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, device.deviceId(), device.getUplusId(),
                device.getType(), device.getTypeCode(), device.getModel(), device.getProductCode(), null, null);
    }

    /**
     * Keeps the input order, skips null elements and returns an empty list for null input, so
     * callers can wrap the result without null checks; each call builds a new list.
     */
    public static List<DeviceBaseInfo> createDeviceBaseInfoList(Collection<UsdkDeviceDelegate> devices) {
        List<DeviceBaseInfo> list = new ArrayList<>();
        if (devices != null) {
            for (UsdkDeviceDelegate device : devices) {
                if (device != null) {
                    list.add(createDeviceBaseInfo(device));
                }
            }
        }
        return list;
    }

    /**
     * 0 is SUCCESS, the uSDK timeout TIMEOUT, an invalid parameter INVALID, anything else (and
     * null) FAILURE.
     */
    public static UpDeviceResult.ErrorCode parseErrorCode(int errorId) {
        // Only the two named uSDK codes are told apart; any other nonzero code, positive or
        // negative, falls through to FAILURE.
        if (errorId == 0) {
            return UpDeviceResult.ErrorCode.SUCCESS;
        } else if (errorId == ERROR_TIMEOUT) {
            return UpDeviceResult.ErrorCode.TIMEOUT;
        } else if (errorId == ERROR_INVALID_PARAM) {
            return UpDeviceResult.ErrorCode.INVALID;
        }
        return UpDeviceResult.ErrorCode.FAILURE;
    }

    public static UpDeviceResult.ErrorCode parseErrorCode(UpuSDKErrorConst error) {
        // A null error becomes FAILURE, never SUCCESS.
        return error == null ? UpDeviceResult.ErrorCode.FAILURE : parseErrorCode(error.getErrorId());
    }

    /**
     * The result carries the error info as data and extra info, and the error id as extra code.
     */
    public static UpDeviceResult<String> parseError(UpuSDKErrorConst error) {
        // Without an error object there is no id to report, so the extra code is null and only a
        // fixed message is set.
        if (error == null) {
            return new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null, null, "uSDK 没有返回结果");
        }
        // Example: an error with the timeout id -13125 and info "x" gives TIMEOUT, data "x", extra
        // code "-13125" and extra info "x".
        return new UpDeviceResult<>(parseErrorCode(error), error.getErrorInfo(), String.valueOf(error.getErrorId()), error.getErrorInfo());
    }

    public static UpDeviceResult<String> parseUsdkError(UsdkErrorDelegate error) {
        if (error == null) {
            return new UpDeviceResult<>(UpDeviceResult.ErrorCode.FAILURE, null, null, "uSDK 没有返回结果");
        }
        // The failure reason wins when it has text; when UpDeviceHelper.isBlank judges it blank,
        // the description is used instead.
        String info = UpDeviceHelper.isBlank(error.getFailureReason()) ? error.getDescription() : error.getFailureReason();
        // Unlike parseError, the data and the extra info can differ here: a description "d" with a
        // reason "r" gives data "d" and info "r".
        return new UpDeviceResult<>(parseErrorCode(error.getCode()), error.getDescription(), String.valueOf(error.getCode()), info);
    }

    public static UpDeviceConnection parseConnection(UpuSDKDeviceStatusConst status) {
        // A null status counts as DISCONNECTED, the same as any status not listed below.
        if (status == null) {
            return UpDeviceConnection.DISCONNECTED;
        }
        switch (status) {
            case STATUS_OFFLINE:
                return UpDeviceConnection.OFFLINE;
            case STATUS_CONNECTING:
                return UpDeviceConnection.CONNECTING;
            case STATUS_CONNECTED:
                return UpDeviceConnection.CONNECTED;
            case STATUS_READY:
                return UpDeviceConnection.READY;
            default:
                return UpDeviceConnection.DISCONNECTED;
        }
    }

    /**
     * Only ONLINE maps to ONLINE; null and every other state count as OFFLINE.
     */
    public static UpDeviceRealOnline parseRealOnline(UpuSDKDeviceOnlineState state) {
        return state == UpuSDKDeviceOnlineState.ONLINE ? UpDeviceRealOnline.ONLINE : UpDeviceRealOnline.OFFLINE;
    }

    /**
     * Copies name and value into new DeviceAttribute objects, keeping order and skipping null
     * elements; null input gives an empty list.
     */
    public static List<UpDeviceAttribute> createAttributeList(Collection<UsdkDeviceAttributeDelegate> attributes) {
        List<UpDeviceAttribute> list = new ArrayList<>();
        if (attributes != null) {
            for (UsdkDeviceAttributeDelegate attribute : attributes) {
                if (attribute != null) {
                    list.add(new DeviceAttribute(attribute.getName(), attribute.getValue()));
                }
            }
        }
        return list;
    }

    public static List<UpDeviceCaution> createCautionList(Collection<UsdkDeviceAlarmDelegate> alarms) {
        List<UpDeviceCaution> list = new ArrayList<>();
        if (alarms != null) {
            for (UsdkDeviceAlarmDelegate alarm : alarms) {
                if (alarm != null) {
                    // The anonymous caution keeps the alarm delegate and reads name, value and
                    // time from it on every call instead of copying them, so it shows whatever the
                    // delegate returns at read time.
                    list.add(new UpDeviceCaution() {
                        @Override
                        public String name() {
                            return alarm.getName();
                        }

                        @Override
                        public String value() {
                            return alarm.getValue();
                        }

                        @Override
                        public String time() {
                            return alarm.getTime();
                        }

                        @Override
                        public String toString() {
                            return "Caution{name='" + alarm.getName() + "', value='" + alarm.getValue() + "', time='" + alarm.getTime() + "'}";
                        }
                    });
                }
            }
        }
        return list;
    }

    /**
     * The main type code of a hex typeId of at least 30 characters, else -1. Ids starting with "0"
     * take it from the hex pairs at 14 and 16, others from the single hex digits at 16 and 17.
     */
    public static int parseMainTypeCodeFromTypeId(String typeId) {
        // The checks run in order: not blank, hex digits only, at least 30 characters. The length
        // check guarantees the characters read below (up to index 17) exist, and the regex
        // guarantees parseInt cannot throw. For example, a 29-character id, or one containing 'g',
        // returns -1.
        if (UpDeviceHelper.isNotBlank(typeId) && typeId.matches("^[a-f0-9A-F]+$") && typeId.length() >= 30) {
            // An id whose first character is '0' takes the pair path with shifts 2 and 6; any
            // other leading hex digit takes the single-digit path with shifts 4 and 0.
            return typeId.startsWith("0") ? parseTypeIdByte(typeId, 14, 2, 2, 6) : parseTypeIdByte(typeId, 16, 1, 4, 0);
        }
        return -1;
    }

    /**
     * The first piece is shifted left, the second piece (same length, right after it) is shifted
     * right, and their sum is cut to 8 bits. For example, pairs "12" and "c0" give 18<<2 = 72 plus
     * 192>>6 = 3, so 75. Pairs "ff" and "00" give 1020 & 0xFF = 252, so the cut drops the first
     * pair's top two bits. Digits '3' and 'a' give 3<<4 + 10 = 58.
     */
    private static int parseTypeIdByte(String typeId, int startIndex, int length, int leftShiftBit, int rightShiftBit) {
        int endIndex = startIndex + length;
        return ((Integer.parseInt(typeId.substring(startIndex, endIndex), 16) << leftShiftBit)
                + (Integer.parseInt(typeId.substring(endIndex, length + endIndex), 16) >> rightShiftBit)) & 0xFF;
    }
}
