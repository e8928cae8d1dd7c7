/*
 * Builds JSONObject payloads for scanned configurable devices by merging scanner fields with
 * product metadata from server responses. getDiscoverJsonData takes a DeviceAppType, which
 * parseDeviceAppType picks as the first entry of a discover response. getDiscoverDeviceInfo takes
 * the first ProductAppType of a production-info response and adds more scanner fields. Both skip
 * the server metadata when isRemoveDevice is true. Small mapper methods turn enum or int codes
 * into the strings the payload carries, with "" or a default word for values they do not list.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import com.google.gson.Gson;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceAppType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceDiscoverInfoResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.GetProductionInfoData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.ProdDetailInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.ProductAppType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.ConfigType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.OnlyConfigState;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.scanner.BindType;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;

import java.util.List;

import org.json.JSONObject;

/**
 * 解析数据
 */
public class DiscoverDataHelper {

    /**
     * 生成发现设备的JSON数据
     */
    public static JSONObject getDiscoverJsonData(DeviceAppType deviceAppType, ConfigurableDevice device , boolean isRemoveDevice) {
        // Without a device id this returns null, while getDiscoverDeviceInfo returns an empty
        // object in the same case.
        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverJsonData device is empty");
            return null;
        }

        // prodNo is never null after this line, so only its emptiness decides the image source
        // below.
        String prodNo = device.getProductCode() == null? "" : device.getProductCode();
        String appTypeCode = "";
        String appTypeName = "";
        String image = "";
        String model = "";

        // For removed devices the app type fields stay "", and the payload carries only
        // scanner-side data.
        if (!isRemoveDevice) {
            if (deviceAppType == null) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverJsonData appType is empty");
                return null;
            }
            model = deviceAppType.getModel() != null ? deviceAppType.getModel() : "";
            appTypeCode = deviceAppType.getApptypeCode();
            appTypeName = deviceAppType.getApptypeName();
            // A non-empty product code selects imageAddr1, and an empty one selects the app type
            // icon. There is no fallback if the chosen field is empty.
            image = prodNo != null && !prodNo.isEmpty() ? deviceAppType.getImageAddr1() : deviceAppType.getApptypeIcon();

            // The name, code and image must all be non-empty, otherwise no payload is built at
            // all.
            if (appTypeName == null || appTypeName.isEmpty() || appTypeCode == null || appTypeCode.isEmpty() ||  image == null || image.isEmpty()) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverJsonData param is empty");
                return null;
            }
        }

        JSONObject deviceInfoJsonObj = new JSONObject();
        // If a put throws, the trace is printed and the partly filled object is still returned.
        try {
            deviceInfoJsonObj.put("deviceId", device.getDevId());
            deviceInfoJsonObj.put("appTypeCode",appTypeCode);
            deviceInfoJsonObj.put("appTypeName",appTypeName);
            deviceInfoJsonObj.put("imageUrl",image);
            deviceInfoJsonObj.put("configType",getConfigType(device.getConfigType()));
            deviceInfoJsonObj.put("isShowDialog",device.isShowDialogs());
            deviceInfoJsonObj.put("model", model);
            // Any value other than PHONE, including null, is reported as "DEVICE".
            String bindType = device.getBindType() == BindType.PHONE ? "PHONE" : "DEVICE";
            deviceInfoJsonObj.put("bindType", bindType);
            deviceInfoJsonObj.put("productCode", prodNo);
            deviceInfoJsonObj.put("deviceName", DiscoverNameCreator.getDeviceName(device.getDevId(), appTypeName, device.getConfigStatus()));
            deviceInfoJsonObj.put("controlState", getControlState(device.getControlState()));
            deviceInfoJsonObj.put("hotSpotName", device.getHotSpotName());
            deviceInfoJsonObj.put("name",device.getName());
            deviceInfoJsonObj.put("configStatus",getConfigStatus(device.getConfigStatus()));
            deviceInfoJsonObj.put("rssi", device.getRSSI());
            deviceInfoJsonObj.put("qcLevel", device.getQCBLESignalLevel());
            deviceInfoJsonObj.put("bleLevel", device.getBLESignalLevel());
            deviceInfoJsonObj.put("isNeedAuth", device.getIsNeedAuth());
            deviceInfoJsonObj.put("typeId", device.getUplusId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoJsonObj;
    }

    public static DeviceAppType parseDeviceAppType(DeviceDiscoverInfoResponse response) {
        // The response itself must be non-null, and only the first app type in the list is used.
        if (response.getData() == null || response.getData().getApptypeList() == null || response.getData().getApptypeList().isEmpty()) {
            return null;
        }
        return response.getData().getApptypeList().get(0);
    }

    // 配网类型标志转为名称
    private static String getConfigType(int configType) {
        // Unlisted config type codes fall through and yield "".
        String confitType = "";
        switch (configType) {
            case ConfigType.BLE:
                confitType = "Ble";
                break;
            case ConfigType.BLE_ADV:
                confitType = "BleADV";
                break;
            case ConfigType.PURE_BLE:
                confitType = "PureBle";
                break;
            case ConfigType.NEW_DIRECT_LINK:
                confitType = "NewDirectLink";
                break;
            case ConfigType.SOFT_AP:
                confitType = "SoftAp";
                break;
            case ConfigType.BLE_MESH:
                confitType = "BleMesh";
                break;
            case ConfigType.BIND_WITHOUT_WIFI:
                confitType = "WithoutWifi";
                break;
        }
        return confitType;
    }

    public static String getControlState(DeviceControlState controlState) {
        // A null state or one not listed below both map to "none".
        String state = "none";
        if (controlState == null) return state;
        switch (controlState) {
            case CONTROLLABLE:
                state = "controllable";
                break;
            case NEAR_CONTROLLABLE:
                state = "nearControllable";
                break;
            case CONTROLLABLE_AND_AUTHORIZED:
                state = "controllableAndAuthorized";
                break;
            case CONTROLLABLE_NEW_FLOW:
                state = "controllableNewFlow";
                break;
        }
        return state;
    }

    private static String getConfigStatus(ConfigStatus configStatus) {
        // States not listed below leave the result as "".
        String status = "";
        switch (configStatus) {

            case CONFIG_ABLE:
                status ="config_able";
                break;
            case TRIGGER_CONFIG_ABLE:
                status ="trigger_config_able";
                break;
            case ALREADY_CONFIGURED:
                status ="already_configured";
                break;
            case UP_ROUTER_ABLE:
                status ="up_routerable";
                break;
        }
        return status;
    }

    /**
     * Failures on the device or the server data return an empty object, but a missing app type
     * name or code returns null, so callers see two different failure shapes.
     */
    public static JSONObject getDiscoverDeviceInfo(GetProductionInfoData deviceInfo, ConfigurableDevice device,  boolean isRemoveDevice) {
        String appTypeCode = "";
        String appTypeName = "";
        String appTypeNameFL = "";
        String image = "";
        String model = "";
        String bindType = "";
        JSONObject deviceInfoJsonObj = new JSONObject();

        UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo isRemoveDevice {}", isRemoveDevice);
        if (device == null || device.getDevId() == null || device.getDevId().isEmpty()) {
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo device is empty");
            return deviceInfoJsonObj;
        }

        String prodNo = device.getProductCode() == null? "" : device.getProductCode();
        if (!isRemoveDevice) {
            if (deviceInfo == null) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo info is null");
                return deviceInfoJsonObj;
            }
            List<ProductAppType> types = deviceInfo.getApptypeList();
            if (types == null || types.isEmpty()) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo types is null");
                return deviceInfoJsonObj;
            }
            // Only the first app type is read, even if the response lists several.
            ProductAppType appType = types.get(0);
            if (appType == null) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo appType is empty");
                return deviceInfoJsonObj;
            }
            appTypeNameFL = appType.getAppTypeNameFl();
            UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo appType is {}", appType);
            model = appType.getModel() != null ? appType.getModel() : "";
            appTypeCode = appType.getApptypeCode();
            appTypeName = appType.getApptypeName();
            // When the product code is present, an empty imageAddr1 falls back to the icon. The
            // image may still end up empty without rejecting the device.
            if (prodNo != null && !prodNo.isEmpty()) {
                image = appType.getImageAddr1();
                if (image == null || image.isEmpty()) {
                    image = appType.getApptypeIcon();
                }
            } else {
                image = appType.getApptypeIcon();
            }
            if (appTypeName == null || appTypeName.isEmpty() || appTypeCode == null || appTypeCode.isEmpty()) {
                UsdkPluginLog.logger().info("DiscoverManager getDiscoverDeviceInfo param is empty");
                return null;
            }
            // This is the server's bind type string. It stays "" for removed devices, which also
            // makes isQualeTixSupport false.
            bindType = appType.getBindType();
        }

        try {
            deviceInfoJsonObj.put("deviceId", device.getDevId());
            deviceInfoJsonObj.put("appTypeCode",appTypeCode);
            deviceInfoJsonObj.put("appTypeName",appTypeName);
            deviceInfoJsonObj.put("imageUrl",image);
            deviceInfoJsonObj.put("configType",getConfigType(device.getConfigType()));
            deviceInfoJsonObj.put("isShowDialog",device.isShowDialogs());
            deviceInfoJsonObj.put("model", model);
            deviceInfoJsonObj.put("bindType", bindType);
            deviceInfoJsonObj.put("productCode", prodNo);
            // deviceInfo can be null here for removed devices, and makeDeviceName then falls back
            // to the device's own app type name.
            deviceInfoJsonObj.put("deviceName", makeDeviceName(device, deviceInfo));
            deviceInfoJsonObj.put("controlState", getControlState(device.getControlState()));
            deviceInfoJsonObj.put("hotSpotName", device.getHotSpotName());
            deviceInfoJsonObj.put("name",device.getName());
            deviceInfoJsonObj.put("configStatus",getConfigStatus(device.getConfigStatus()));
            deviceInfoJsonObj.put("rssi", device.getRSSI());
            deviceInfoJsonObj.put("qcLevel", device.getQCBLESignalLevel());
            deviceInfoJsonObj.put("bleLevel", device.getBLESignalLevel());
            deviceInfoJsonObj.put("isNeedAuth", isNeedAuth(device.getIsNeedAuth()));
            deviceInfoJsonObj.put("typeId", device.getUplusId());
            // The frequency band's int value is sent as a string, for example 5 becomes "5".
            deviceInfoJsonObj.put("wifiFreqBrand", getIntStringValue(device.getWifiFreqBrand().getValue()));
            deviceInfoJsonObj.put("bssid", device.getBSSID());
            // qcTraceId is added only when the scanner holds a trace, so consumers must treat it
            // as optional.
            Trace trace = device.getQCTrace();
            if (trace != null) {
                deviceInfoJsonObj.put("qcTraceId", trace.getTraceId());
            }
            deviceInfoJsonObj.put("verificationMethod", getVerification(device.getVerificationMethod()));

            Gson gson = new Gson();
            // proInfoStr holds the product details serialized by Gson as a JSON string, not as a
            // nested object. It is omitted when deviceInfo or its details are null.
            ProdDetailInfo prodDetailInfo = deviceInfo == null ? null : deviceInfo.getProdDetailInfo();
            if (prodDetailInfo != null) {
                deviceInfoJsonObj.put("proInfoStr", gson.toJson(prodDetailInfo));
            }
            deviceInfoJsonObj.put("workOrder", device.workOrder());
            deviceInfoJsonObj.put("lastBindStatus", device.lastBindStatus());
            deviceInfoJsonObj.put("mac", device.getWifiMac());
            // This needs a non-empty server bind type, a product code and scanner support all
            // together; see isBatchBindDevice.
            deviceInfoJsonObj.put("isQualeTixSupport", isBatchBindDevice(bindType, prodNo, device.batchBindSupport()));
            deviceInfoJsonObj.put("swShortID", device.getSwShortId());
            deviceInfoJsonObj.put("canCloudDirectLink", device.isCanCloudDirectLink());
            deviceInfoJsonObj.put("appTypeNameFL", appTypeNameFL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfoJsonObj;
    }

    /**
     * The method locks on the DiscoverDataHelper class, so concurrent name builds run one at a
     * time.
     */
    public synchronized  static String makeDeviceName(ConfigurableDevice circle, GetProductionInfoData deviceInfo) {
        String appTypeName = "";
        if (deviceInfo == null || deviceInfo.getApptypeList() == null || deviceInfo.getApptypeList().isEmpty()) {
            // 无apptype信息时，使用设备自身的typeName
            appTypeName = circle.getAppTypeName();
        } else {
            // An empty or missing app type list and a null first entry both fall back to the
            // scanner's own app type name.
            ProductAppType appType = deviceInfo.getApptypeList().get(0);
            if (appType == null) {
                appTypeName = circle.getAppTypeName();
            } else {
                appTypeName = appType.getApptypeName();
            }
        }
        String name = DiscoverNameCreator.getDeviceName(circle.getDevId(), appTypeName, circle.getConfigStatus());
        UsdkPluginLog.logger().info("DiscoverManager makeDeviceName deviceName  is {}", name);
        return name;
    }

    public static String getOnlyConfigState(OnlyConfigState onlyConfigState) {
        // Every value other than the two listed maps to "UN_CONFIGURABLE". The case spelling
        // differs between the outputs, with "nearConfigurable" in camel case and "CONFIGURABLE" in
        // upper case.
        String state = "UN_CONFIGURABLE";
        switch (onlyConfigState) {
            case nearConfigurable:
                state = "nearConfigurable";
                break;

            case configurable:
                state = "CONFIGURABLE";
                break;
        }
        return state;
    }

    public static String getConnection(uSDKDeviceStatusConst status) {
        // Any status other than connecting, connected or ready is reported as "OFFLINE".
        String connection = "OFFLINE";
        switch (status) {
            case STATUS_CONNECTING:
                connection = "CONNECTING";
                break;
            case STATUS_CONNECTED:
                connection = "CONNECTED";
                break;
            case STATUS_READY:
                connection = "READY";
                break;
        }
        return connection;
    }

    private static String getIntStringValue(int value) {
        return String.valueOf(value);
    }

    private static String getVerification(NewDirectLinkVerificationMethod verificationMethod) {
        // Methods not listed below produce "".
        String verification = "";
        switch (verificationMethod) {
            case VERIFICATION_CODE:
                verification = "VERIFICATION_CODE";
                break;
            case MANUAL_CONFIRM:
                verification = "MANUAL_CONFIRM";
                break;
            case WITHOUT_VERIFICATION:
                verification = "WITHOUT_VERIFICATION";
                break;
        }
        return verification;
    }

    private static boolean isBatchBindDevice(String bindType, String prodNo, boolean batchBindSupport) {
        UsdkPluginLog.logger().info("DiscoverManager isQualeTixDevice bindType  is {}, prodNo is {}, isQualeTixSupport is {}",
                bindType, prodNo, batchBindSupport);

        boolean isBatchBindDevice = false;
        // Example: the bind type "softap" with the product code "X1" and support true gives true,
        // because the match ignores case. The bind type "BLE" gives false, and so does any empty
        // bind type or product code.
        if (bindType == null || bindType.isEmpty() || prodNo == null || prodNo.isEmpty()) {
            return false;
        }
        if (!batchBindSupport) {
            return false;
        }
        if (bindType.equalsIgnoreCase("SoftAP") ||
                bindType.equalsIgnoreCase("BLE&SoftAP") ||
                bindType.equalsIgnoreCase("SoftAPOnly") ||
                bindType.equalsIgnoreCase("SmartAP") ||
                bindType.equalsIgnoreCase("SmartLink")) {
            isBatchBindDevice = true;
        }
        return isBatchBindDevice;
    }

    private static boolean isNeedAuth(int isNeedAuth) {
        // Only exactly 1 counts as needing auth, so 0, 2 or -1 all give false.
        if (isNeedAuth == 1) {
            return true;
        }
        return false;
    }
}
