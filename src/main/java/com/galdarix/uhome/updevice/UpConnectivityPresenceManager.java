/*
 * Decides, for one device id, whether a connectivity prompt should be shown and which status code
 * and pop-up text it carries, returning null when no prompt applies or data is missing. The check
 * walks a fixed chain: device lookup, control state, Wi-Fi online state, sharing, only-config
 * support, fault code, BLE state and the only-config flow. It then falls back to a choice based on
 * the current user's family role and the device's owner and re-bind extras. Toolkit queries run
 * synchronously, so the caller's thread waits for them.
 */
package com.galdarix.uhome.updevice;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.model.ConnectivityPresenceInfo;
import com.galdarix.uhome.updevice.model.PopUpTipInfo;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import java.util.Map;

public class UpConnectivityPresenceManager {

    /**
     * Each toolkit call uses blockingSingle, which blocks until the Observable emits and throws if
     * it emits no item or more than one.
     */
    public static ConnectivityPresenceInfo getConnectivityPresenceInfoBy(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            UpDeviceLog.logger().error("getConnectivityPresenceInfoBy: deviceId is empty");
            return null;
        }

        UpDeviceManager deviceManager = UpDeviceInjection.getInstance().getManager();
        UpDevice upDevice = deviceManager.getDevice(deviceId);
        if (upDevice == null) {
            UpDeviceLog.logger().error("getConnectivityPresenceInfoBy: device is null");
            return null;
        }

        UpDeviceControlState controlState = upDevice.getDeviceControlState();
        // Only devices whose control state is NONE are checked further; any other state yields no
        // prompt.
        if (controlState != UpDeviceControlState.NONE) {
            return null;
        }

        UpDeviceToolkit upDeviceToolkit = deviceManager.getBroker().getToolkit();
        if (upDeviceToolkit == null) {
            UpDeviceLog.logger().error("getConnectivityPresenceInfoBy: toolkit is null");
            return null;
        }

        UpDeviceResult<UpDeviceRealOnline> wifiOnlineRespEntityInfoResult =
                upDeviceToolkit.getDeviceWifiOnlineState(deviceId).blockingSingle();
        // A failed Wi-Fi query is treated as offline, so it can still lead to a prompt; a device
        // confirmed online gets none.
        UpDeviceRealOnline realOnline = wifiOnlineRespEntityInfoResult.isSuccessful() ?
                wifiOnlineRespEntityInfoResult.getExtraData() : UpDeviceRealOnline.OFFLINE;
        if (realOnline == UpDeviceRealOnline.ONLINE) {
            return null;
        }

        boolean isShareDevice = upDevice.getInfo().isSharedDevice();
        boolean bleOnline = isBleOnline(upDevice);
        // Shared devices skip the only-config and role checks: they get 9000 when BLE is off,
        // otherwise null.
        if (isShareDevice) {
            return getCanNotReBindPresenceInfo(bleOnline);
        }

        UpDeviceResult<Boolean> onlyConfigResult =
                upDeviceToolkit.isSupportOnlyConfig(deviceId).blockingSingle();
        // A failed query or a null value counts as not supporting only-config.
        boolean isOnlyConfig = onlyConfigResult.isSuccessful()
                && onlyConfigResult.getExtraData() != null && onlyConfigResult.getExtraData();
        if (!isOnlyConfig) {
            return getPresenceInfoBasedOnDeviceStates(upDevice, bleOnline, isOnlyConfig);
        }

        UpDeviceResult<Integer> faultCodeResult =
                upDeviceToolkit.getFaultInformationStateCode(deviceId).blockingSingle();
        // A failed or null fault query gives 0, which sends the device to the role-based path like
        // a device with no fault.
        int faultCode = faultCodeResult.isSuccessful() &&
                faultCodeResult.getExtraData() != null ? faultCodeResult.getExtraData() : 0;
        if (faultCode == 0) {
            return getPresenceInfoBasedOnDeviceStates(upDevice, bleOnline, isOnlyConfig);
        }

        // From here the device supports only-config and has a nonzero fault code. A BLE connection
        // gives 8004; otherwise the only-config flow flag picks 9003 or the role-based path.
        if (bleOnline) {
            return createPresenceInfo("8004");
        }

        UpDeviceResult<Boolean> onlyConfigFlowResult =
                upDeviceToolkit.isOnlyConfigFlow(deviceId).blockingSingle();
        boolean isOnlyConfigFlow = onlyConfigFlowResult.isSuccessful()
                && onlyConfigFlowResult.getExtraData() != null && onlyConfigFlowResult.getExtraData();
        if (isOnlyConfigFlow) {
            return createPresenceInfo("9003");
        }

        return getPresenceInfoBasedOnDeviceStates(upDevice, bleOnline, isOnlyConfig);
    }

    /**
     * Without a re-bind extra, the device owner (ownerId matching the signed-in user) or a member
     * of type 0 gets the re-bind codes; with it, member types 0 and 1 do. Everyone else gets 9000
     * or null. A missing user or current family returns null.
     */
    private static ConnectivityPresenceInfo getPresenceInfoBasedOnDeviceStates(UpDevice upDevice, boolean bleOnline, boolean isOnlyConfig) {
        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (user == null) {
            UpDeviceLog.logger().error("getPresenceInfoBasedOnDeviceStates: user is null");
            return null;
        }

        Family currentFamily = user.getCurrentFamily();
        if (currentFamily == null) {
            UpDeviceLog.logger().error("getPresenceInfoBasedOnDeviceStates: currentFamily is null");
            return null;
        }

        int currentMemberType = currentFamily.getCurrentMemberType();
        boolean isReBind = isReBind(upDevice);
        if (!isReBind) {
            boolean isOwner = isOwner(upDevice);
            boolean isUserOwner = currentMemberType == 0;
            if (isOwner || isUserOwner) {
                return getCanReBindPresenceInfo(bleOnline, isOnlyConfig);
            } else {
                return getCanNotReBindPresenceInfo(bleOnline);
            }
        }

        boolean isUserOwnerOrAdmin = currentMemberType == 0 || currentMemberType == 1;
        if (isUserOwnerOrAdmin) {
            return getCanReBindPresenceInfo(bleOnline, isOnlyConfig);
        }

        return getCanNotReBindPresenceInfo(bleOnline);
    }

    private static ConnectivityPresenceInfo getCanReBindPresenceInfo(boolean bleOnline, boolean isOnlyConfig) {
        String onlineStatus;
        if (bleOnline) {
            // Example: BLE online with only-config gives 8001; BLE offline without only-config
            // gives 9002.
            onlineStatus = isOnlyConfig ? "8001" : "8002";
        } else {
            onlineStatus = isOnlyConfig ? "9001" : "9002";
        }
        return createPresenceInfo(onlineStatus);
    }

    private static ConnectivityPresenceInfo getCanNotReBindPresenceInfo(boolean bleOnline) {
        // A BLE-connected device that cannot be re-bound gets no prompt.
        return bleOnline ? null : createPresenceInfo("9000");
    }


    private static boolean isBleOnline(UpDevice upDevice) {
        UpDeviceConnection deviceBleState = upDevice.getDeviceBleState();
        // Only READY and CONNECTED count as BLE online.
        return deviceBleState == UpDeviceConnection.READY
                || deviceBleState == UpDeviceConnection.CONNECTED;
    }

    private static ConnectivityPresenceInfo createPresenceInfo(String onlineStatus) {
        ConnectivityPresenceInfo connectivityPresenceInfo = new ConnectivityPresenceInfo(onlineStatus, createPopUpTipInfo(onlineStatus));
        UpDeviceLog.logger().info("UpConnectivityPresenceManager -> createPresenceInfo: {}", connectivityPresenceInfo);
        return connectivityPresenceInfo;
    }

    private static PopUpTipInfo createPopUpTipInfo(String onlineStatus) {
        int onlineStatusCode;
        String titleText;
        String messageText;
        try {
            // Codes at or above 9000 get the offline title, and lower codes get the
            // Wi-Fi-disconnected title. The power-check message goes to codes at or above 9000
            // except 9003, and all others get the connect-Wi-Fi message. Example: 9003 gives the
            // offline title with the connect-Wi-Fi message.
            onlineStatusCode = Integer.parseInt(onlineStatus);
            titleText = onlineStatusCode >= 9000 ? "设备已离线" : "设备Wi-Fi已断开，部分功能不可用";
            messageText = onlineStatusCode >= 9000 && !onlineStatus.equals("9003")
                    ? "请检查设备是否接通电源" : "去连接Wi-Fi";
        } catch (NumberFormatException e) {
            // A non-numeric code yields no pop-up info.
            return null;
        }
        return new PopUpTipInfo(titleText, messageText);
    }

    /**
     * 是否可二次配网
     */
    private static boolean isReBind(UpDevice upDevice) {
        if (upDevice == null) {
            return false;
        }
        UpDeviceInfo upDeviceInfo = upDevice.getInfo();
        if (upDeviceInfo == null) {
            return false;
        }
        Map<String, Object> extras = upDeviceInfo.getExtras();
        if (extras == null) {
            return false;
        }
        // Only a Boolean value under this key is honoured; an absent value or any other type means
        // no re-bind.
        Object extraValue = extras.get("DI-Product" + "." + "reBind");
        if (extraValue == null) {
            return false;
        }
        if (!(extraValue instanceof Boolean)) {
            return false;
        }
        return (Boolean) extraValue;
    }

    /**
     * 当前用户是否为设备的ownerId
     */
    private static boolean isOwner(UpDevice upDevice) {
        if (upDevice == null) {
            return false;
        }
        UpDeviceInfo upDeviceInfo = upDevice.getInfo();
        if (upDeviceInfo == null) {
            return false;
        }
        Map<String, Object> extras = upDeviceInfo.getExtras();
        if (extras == null) {
            return false;
        }
        Object extraValue = extras.get("DI-Relation" + "." + "ownerId");
        if (extraValue == null) {
            return false;
        }
        if (!(extraValue instanceof String)) {
            return false;
        }
        String ownerId = (String) extraValue;
        String uHomeUserId = getUHomeUserId();
        // When there is no auth data, the user id is null and equals returns false, so the device
        // is not treated as owned.
        return ownerId.equals(uHomeUserId);
    }

    private static String getUHomeUserId() {
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        if (authData == null) {
            return null;
        }
        return authData.getUHomeUserId();
    }

}
