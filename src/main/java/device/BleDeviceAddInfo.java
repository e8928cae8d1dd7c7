/*
 * Carries the details of one device found over Bluetooth LE, either built by fromNotify from a
 * BleGbDeviceAddNotify or filled by the JSON mapper through the JSONField names. Most flags are
 * kept as ints, copied as-is from the notification or the JSON, and the class adds no logic beyond
 * equality and RSSI handling. Equality and hashing cover every field except rssi. Two records of
 * the same device that differ only in signal strength therefore compare equal, and updateRssi can
 * refresh the stored strength on an existing record from a newer one.
 */
package device;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.search.json.notify.BleGbDeviceAddNotify;

import java.util.Objects;

/**
 * Public mutable fields: the JSON mapper and fromNotify write them directly, so no field has a
 * guaranteed non-null value.
 */
public class BleDeviceAddInfo {

    /**
     * Each JSONField name is the wire key and often differs from the Java name, e.g. the key
     * "isConfigurable" fills configurable and "df" fills dataFormat, so renaming a Java field does
     * not change the JSON.
     */
    @JSONField(name = "accessoryWifi")
    public int accessoryWifi;

    @JSONField(name = "APConnected")
    public int apConnected;

    @JSONField(name = "bleDevId")
    public String bleDevId;

    @JSONField(name = "ble_mac")
    public String bleMac;

    @JSONField(name = "config_v")
    public String configVersion;

    @JSONField(name = "df")
    public String dataFormat;

    @JSONField(name = "dev_id")
    public String devId;

    @JSONField(name = "dev_role")
    public int devRole;

    @JSONField(name = "EXT_DevKeyVer")
    public String extDevKeyVer;

    @JSONField(name = "ExtField")
    public String extField;

    @JSONField(name = "EXT_HWPlatform")
    public String extHwPlatform;

    @JSONField(name = "EXT_HWVer")
    public String extHwVer;

    @JSONField(name = "EXT_ProtoVer")
    public String extProtoVer;

    @JSONField(name = "isConfigurable")
    public int configurable;

    @JSONField(name = "isConnected")
    public int connected;

    @JSONField(name = "isControllable")
    public int controllable;

    @JSONField(name = "isLocalkeyValid")
    public int localKeyValid;

    @JSONField(name = "isNeedAuth")
    public int needAuth;

    @JSONField(name = "isTriggerConfigurable")
    public int triggerConfigurable;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "product_code")
    public String productCode;

    @JSONField(name = "Protocol")
    public String protocol;

    @JSONField(name = "protocol_ver")
    public String protocolVer;

    /**
     * The only field excluded from equals and hashCode, so changing it never alters how a record
     * compares or hashes.
     */
    @JSONField(name = "RSSI")
    public int rssi;

    @JSONField(name = "SafeVers")
    public String safeVers;

    @JSONField(name = "selfBind")
    public int selfBind;

    @JSONField(name = "Short_ProductID")
    public String shortProductId;

    @JSONField(name = "typeMain")
    public int typeMain;

    @JSONField(name = "typeMinor")
    public int typeMinor;

    @JSONField(name = "wifi_mac")
    public String wifiMac;

    public String getShortProductId() {
        return shortProductId;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public int getApConnected() {
        return apConnected;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getBleMac() {
        return bleMac;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    // RSSI is deliberately left out of the comparison
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // BleDeviceAddInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BleDeviceAddInfo bleDeviceInfo = (BleDeviceAddInfo) o;
        // Ints are compared with != and strings with Objects.equals, so two null strings count as
        // equal. Adding a field means adding it here and in hashCode, or equal objects could hash
        // differently.
        if (devRole != bleDeviceInfo.devRole || typeMain != bleDeviceInfo.typeMain || typeMinor != bleDeviceInfo.typeMinor || configurable != bleDeviceInfo.configurable || apConnected != bleDeviceInfo.apConnected || selfBind != bleDeviceInfo.selfBind || controllable != bleDeviceInfo.controllable || localKeyValid != bleDeviceInfo.localKeyValid || triggerConfigurable != bleDeviceInfo.triggerConfigurable || accessoryWifi != bleDeviceInfo.accessoryWifi || needAuth != bleDeviceInfo.needAuth || connected != bleDeviceInfo.connected || !Objects.equals(bleDevId, bleDeviceInfo.bleDevId) || !Objects.equals(name, bleDeviceInfo.name) || !Objects.equals(protocolVer, bleDeviceInfo.protocolVer) || !Objects.equals(wifiMac, bleDeviceInfo.wifiMac) || !Objects.equals(devId, bleDeviceInfo.devId) || !Objects.equals(bleMac, bleDeviceInfo.bleMac) || !Objects.equals(productCode, bleDeviceInfo.productCode) || !Objects.equals(configVersion, bleDeviceInfo.configVersion) || !Objects.equals(shortProductId, bleDeviceInfo.shortProductId) || !Objects.equals(extField, bleDeviceInfo.extField) || !Objects.equals(protocol, bleDeviceInfo.protocol) || !Objects.equals(safeVers, bleDeviceInfo.safeVers) || !Objects.equals(extProtoVer, bleDeviceInfo.extProtoVer) || !Objects.equals(extDevKeyVer, bleDeviceInfo.extDevKeyVer) || !Objects.equals(extHwPlatform, bleDeviceInfo.extHwPlatform) || !Objects.equals(dataFormat, bleDeviceInfo.dataFormat) || !Objects.equals(extHwVer, bleDeviceInfo.extHwVer)) {
            return false;
        }
        return true;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getDevId() {
        return devId;
    }

    public int getDevRole() {
        return devRole;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, rssi left out, which keeps equal records in the same
        // hash bucket when they sit in a HashSet or HashMap.
        return Objects.hash(bleDevId, name, protocolVer, wifiMac, devId, bleMac, devRole, typeMain, typeMinor, productCode, configVersion, shortProductId, extField, configurable, apConnected, selfBind, controllable, localKeyValid, triggerConfigurable, accessoryWifi, needAuth, connected, protocol, safeVers, extProtoVer, extDevKeyVer, extHwPlatform, extHwVer, dataFormat);
    }

    public String getExtDevKeyVer() {
        return extDevKeyVer;
    }

    public String getExtField() {
        return extField;
    }

    public String getExtHwPlatform() {
        return extHwPlatform;
    }

    public String getExtHwVer() {
        return extHwVer;
    }

    public String getExtProtoVer() {
        return extProtoVer;
    }

    public int getConfigurable() {
        return configurable;
    }

    public int getConnected() {
        return connected;
    }

    public int getControllable() {
        return controllable;
    }

    public int getLocalKeyValid() {
        return localKeyValid;
    }

    public int getNeedAuth() {
        return needAuth;
    }

    public int getTriggerConfigurable() {
        return triggerConfigurable;
    }

    public String getName() {
        return name;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolVer() {
        return protocolVer;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSafeVers() {
        return safeVers;
    }

    public int getSelfBind() {
        return selfBind;
    }

    /**
     * Copies only the signal strength from another record. Because equals ignores rssi, the
     * caller's record stays equal to the one it was compared with. A null argument throws
     * NullPointerException.
     */
    public void updateRssi(BleDeviceAddInfo another) {
        this.rssi = another.rssi;
    }

    /**
     * Copies each value from the notification into a new instance field by field. A notification
     * getter that returns null leaves that string field null here too.
     */
    public static BleDeviceAddInfo fromNotify(BleGbDeviceAddNotify notify) {
        BleDeviceAddInfo bleDeviceInfo = new BleDeviceAddInfo();
        bleDeviceInfo.rssi = notify.getRSSI();
        bleDeviceInfo.bleDevId = notify.getBleDevId();
        bleDeviceInfo.name = notify.getName();
        bleDeviceInfo.protocolVer = notify.getProtocolVer();
        bleDeviceInfo.wifiMac = notify.getWifiMac();
        bleDeviceInfo.devId = notify.getDevId();
        bleDeviceInfo.bleMac = notify.getBleMac();
        bleDeviceInfo.devRole = notify.getDevRole();
        bleDeviceInfo.typeMain = notify.getTypeMain();
        bleDeviceInfo.typeMinor = notify.getTypeMinor();
        bleDeviceInfo.productCode = notify.getProductCode();
        // The notification's getConfigV and getShortProductID map to configVersion and
        // shortProductId; names differ, values pass through unchanged.
        bleDeviceInfo.configVersion = notify.getConfigV();
        bleDeviceInfo.shortProductId = notify.getShortProductID();
        bleDeviceInfo.extField = notify.getExtField();
        bleDeviceInfo.configurable = notify.getIsConfigurable();
        bleDeviceInfo.apConnected = notify.getApConnected();
        bleDeviceInfo.selfBind = notify.getSelfBind();
        bleDeviceInfo.controllable = notify.getIsControllable();
        bleDeviceInfo.localKeyValid = notify.getIsLocalKeyValid();
        bleDeviceInfo.triggerConfigurable = notify.getIsTriggerConfigurable();
        bleDeviceInfo.accessoryWifi = notify.getAccessoryWifi();
        bleDeviceInfo.needAuth = notify.getIsNeedAuth();
        bleDeviceInfo.connected = notify.getIsConnected();
        bleDeviceInfo.protocol = notify.getProtocol();
        bleDeviceInfo.safeVers = notify.getSafeVers();
        bleDeviceInfo.extProtoVer = notify.getExtProtoVer();
        bleDeviceInfo.extDevKeyVer = notify.getExtDevKeyVer();
        bleDeviceInfo.extHwPlatform = notify.getExtHWPlatform();
        bleDeviceInfo.extHwVer = notify.getExtHWVer();
        bleDeviceInfo.dataFormat = notify.getDataFormat();
        return bleDeviceInfo;
    }

}
