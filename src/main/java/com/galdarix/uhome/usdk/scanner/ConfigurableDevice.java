/*
 * Wraps the record of one scanned, configurable device and exposes its fields through getters that
 * mostly fall back to null, 0, "" or a fixed enum value when the backing object is absent. It is
 * built either from a ConfigurableDeviceInfo alone or from a UHomeDeviceInfo, which also supplies
 * the QC info and a fallback source for the uplus id and product code. Config types come from v2
 * string names matched against ConfigType.getNameV2 and turned into bit masks, or from the
 * record's numeric code when no name is present. An ExtendInfo holding the record's version fields
 * is built once in each constructor. The Wi-Fi list query is handed, together with this object, to
 * a fresh GetWifiListImpl.
 */
package com.galdarix.uhome.usdk.scanner;

import app.device.session.ConfigBindingMode;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceWiFiFreqBrand;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 可配设备基础信息
 */
public class ConfigurableDevice implements Serializable {

    //可配设备
    private final ConfigurableDeviceInfo deviceInfo;

    // 可配设备扩展信息
    private final ExtendInfo extendInfo;

    //可配设备基本信息
    private UHomeDeviceInfo uHomeDeviceInfo;

    //可配设备
    private QCDeviceInfo mQCDeviceInfo;

    @Deprecated
    public boolean isConfigurable() {
        return true;
    }

    /**
     * Combines every configured type into one bit mask: each v2 name in getConfigTypeAll is
     * resolved and its mask OR-ed in, and names with no matching ConfigType are skipped. For
     * example, two known names whose masks are 1 and 4 give 5. When the array is null or empty,
     * the record's own numeric getAllConfigTypes is returned instead, and with no record the
     * result is 0.
     */
    public int getAllConfigTypes(){
        if(deviceInfo == null){
            return 0;
        }
        String[] allType = deviceInfo.getConfigTypeAll();
        if(allType == null || allType.length <= 0){
            return deviceInfo.getAllConfigTypes();
        } else {
            int result = 0;
            for (String vType : allType) {
                ConfigType configType = getConfigTypeByV2(vType);
                if (configType != null) {
                    result |= configType.getMask();
                }
            }
            return result;
        }
    }

    /**
     * 判断托管设备是否支持批量配网
     */
    public boolean batchBindSupport(){
        return deviceInfo.isBatchBindSupport();
    }

    /**
     * 获取设备所属的厂商
     */
    public String getCompanyId(){
        return deviceInfo == null ? null: deviceInfo.getCompanyId();
    }

    public String getAppTypeCode(){
        return deviceInfo != null ? deviceInfo.getAppTypeCode() : null;
    }

    public String getAppTypeName(){
        return deviceInfo != null ? deviceInfo.getAppTypeName() : null;
    }

    public int getAppUpgradeFlag(){
        return deviceInfo == null ? 0 : deviceInfo.getAppUpgradeFlag();
    }

    public int getBLESignalLevel(){
        return deviceInfo == null ? 0 : deviceInfo.getBleSignalLevel();
    }

    public int getChannel(){
        return deviceInfo == null ? 0 : deviceInfo.getChannel();
    }

    /**
     * 获取设备配置状态
     *
     * @return ConfigStatus
     */
    public ConfigStatus getConfigStatus(){
        // Raw statuses 1, 2 and 3 map to the three enum values; any other value is logged as a
        // warning and reported as CONFIG_ABLE, so a raw 0 also reads as configurable.
        switch (deviceInfo.getConfigStatus()) {
            case 1:
                return ConfigStatus.CONFIG_ABLE;
            case 2:
                return ConfigStatus.TRIGGER_CONFIG_ABLE;
            case 3:
                return ConfigStatus.ALREADY_CONFIGURED;
        }
        uSDKLogger.w("getConfigStatus error configStatus primitive value = %d", deviceInfo.getConfigStatus());
        return ConfigStatus.CONFIG_ABLE;
    }

    /**
     * Linear, case-sensitive search of ConfigType.values() by v2 name; returns null when nothing
     * matches, including when value is null.
     */
    private ConfigType getConfigTypeByV2(String value){
        for (ConfigType type: ConfigType.values()) {
            if(type.getNameV2().equals(value)){
                return type;
            }
        }
        return null;
    }

    /**
     * Formats the QC device and phone RSSI thresholds as "d:<device> p:<phone>", or gives an empty
     * string when there is no QC info.
     */
    private String showRSSIThreshold() {
        if (mQCDeviceInfo == null) {
            return "";
        }
        return "d:" + mQCDeviceInfo.getDeviceRSSIThreshold() + " p:" + mQCDeviceInfo.getPhoneRSSIThreshold();
    }

    /**
     * 获取设备配置类型
     *
     * @return ConfigType
     */
    public int getConfigType() {
        // Single-type counterpart of getAllConfigTypes: a non-empty v2 name takes priority and is
        // turned into its mask. An unknown name yields 0 and does not fall back to the numeric
        // code, which is used only when the name is empty.
        if(deviceInfo == null){
            return 0;
        }
        String configType = deviceInfo.getConfigType();
        if(TextUtils.isEmpty(configType)){
            return deviceInfo.getConfigTypeCode();
        } else {
            ConfigType type = getConfigTypeByV2(configType);
            if(type != null){
                return type.getMask();
            }
            return 0;
        }
    }

    public String getConfigVer(){
        return deviceInfo != null ? deviceInfo.getConfigVer() : null;
    }

    public String getDataFormat(){
        return deviceInfo.getDataFormat();
    }

    /**
     * 获取设备唯一标识符
     *
     * @return String
     */
    public String getDevId() {
        return deviceInfo == null ? null : deviceInfo.getDevId();
    }

    public String getDeviceIcon(){
        return deviceInfo == null ? "" : deviceInfo.getDeviceIcon();
    }

    /**
     * 获取可扩展字段
     */
    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public String getHotSpotName(){
        return deviceInfo != null ? deviceInfo.getHotSpotName() : null;
    }

    public String getIp(){
        return deviceInfo == null ? null: deviceInfo.getIpV4();
    }

    public int getMiddleType(){
        return deviceInfo == null ? 0 : deviceInfo.getTypeMinor();
    }

    public String getModelShortID() {
        return deviceInfo != null ? deviceInfo.getModelShortID() : null;
    }

    public int getModuleUpgradeFlag(){
        return deviceInfo == null ? 0 : deviceInfo.getModuleUpgradeFlag();
    }

    public String getName(){
        return deviceInfo == null ? null : deviceInfo.getName();
    }

    public int getPort(){
        return deviceInfo == null ? 0 : deviceInfo.getPortV4();
    }
    
    public int getProtocolVers() {
        // The protocol version is held as a string in the record and converted here by
        // SDKUtils.convert2Int; with no record the result is 0.
        return deviceInfo != null ? SDKUtils.convert2Int(deviceInfo.getProtocolVers()) : 0;
    }

    /**
     * 获取绑定流程的Trace
     */
    public Trace getQCTrace() {
        // Each call creates a new Trace from the QC trace id, tagged "bind"; without QC info there
        // is no trace.
        return mQCDeviceInfo == null ? null : Trace.createTrace(mQCDeviceInfo.getQcTraceId(), "bind");
    }

    public int getQCBLESignalLevel(){
        return mQCDeviceInfo == null ? 0 : mQCDeviceInfo.getQcBleSignalLevel();
    }

    public int getRSSI(){
        if(deviceInfo == null){
            return 0;
        }
        // The averaged RSSI is preferred, and an average of exactly 0 counts as absent: for
        // example, an average of 0 and a raw value of -60 returns -60.
        int avgRSSI = deviceInfo.getAvgRssi();
        return avgRSSI != 0? avgRSSI: deviceInfo.getRssi();
    }

    /**
     * 获取设备类型
     */
    public uSDKDeviceTypeConst getType() {
        if (deviceInfo == null) {
            return uSDKDeviceTypeConst.UNKNOWN;
        }
        // A missing main type gives UNKNOWN; otherwise the constant is looked up through
        // getInstance by the enum's name.
        if (deviceInfo.getTypeMain() == null) {
            return uSDKDeviceTypeConst.UNKNOWN;
        }
        return uSDKDeviceTypeConst.getInstance(deviceInfo.getTypeMain().name());
    }

    /**
     * The record's own non-empty uplus id wins. Otherwise the id comes from the UHomeDeviceInfo's
     * inner device info, and an empty or null value there becomes "", so this method never returns
     * null.
     */
    public String getUplusId(){
        String uplusId = "";
        if(deviceInfo == null || TextUtils.isEmpty(deviceInfo.getUplusId())){
            if(uHomeDeviceInfo != null && uHomeDeviceInfo.getDeviceInfo() != null){
                uplusId = uHomeDeviceInfo.getDeviceInfo().getUplusId();
                if(TextUtils.isEmpty(uplusId)){
                    uplusId = "";
                }
            }
        }else{
            uplusId = deviceInfo.getUplusId();
        }
        return uplusId;
    }


    /**
     * 判断设备是否支持查询wifi能力
     */
    public boolean scanWifiListAbility() {
        return deviceInfo.isSuppGetAPList();
    }

    /**
     * 该设备是否需要触发后才可配置
     */
    @Deprecated
    public boolean isTriggerConfigurable() {
        return deviceInfo.getConfigStatus() == 2 ;
    }

    /**
     * 获取设备网络配置工具能力
     */
    public boolean isSuppDNConfig() {
        return deviceInfo == null ? false : deviceInfo.isSuppDNConfig();

    }
    /**
     * 判断设备是否可以进行云直连
     */
    public boolean isCanCloudDirectLink() {
        // isLanC yields a string, and only the exact value "1" counts as support; any other value,
        // including null, gives false.
        return "1".equals(deviceInfo.isLanC());
    }

    /**
     * 获取软件短ID
     */
    public String getSwShortId() {
        // Read from the ExtendInfo, which copied swShortID from the record at construction.
        return extendInfo != null ? extendInfo.getSwShortID() : null;
    }

    public boolean isShowDialogs() {
        return deviceInfo.isShowDialogs();
    }

    public String getNickname() {
        return deviceInfo == null? "" : deviceInfo.getNickname();
    }


    @Deprecated
    public String getBleName() {
        return deviceInfo == null ? null : deviceInfo.getName();
    }

    @Deprecated
    public String getBleMac() {
        return deviceInfo == null ? null : deviceInfo.getDevId();
    }

    public DeviceControlState getControlState() {
        return mQCDeviceInfo != null ? mQCDeviceInfo.getControlState() : DeviceControlState.NONE;
    }

    @Deprecated
    public void setControlState(DeviceControlState controlState) {
        if (mQCDeviceInfo != null) {
            mQCDeviceInfo.setControlState(controlState);
        }
    }

    public String getSessionKey(){
        return mQCDeviceInfo !=null ? mQCDeviceInfo.getSessionKey() : "";
    }

    public String getFactor(){
        return mQCDeviceInfo != null ? mQCDeviceInfo.getFactor() : "";
    }

    public boolean workOrder(){
        return mQCDeviceInfo != null && mQCDeviceInfo.isWorkOrder();
    }

    public String getBleDevId(){
        return deviceInfo == null? null : deviceInfo.getBleDevId();
    }

    @Deprecated
    public BindType getBindType(){
        if(deviceInfo == null){
            return BindType.PHONE;
        }
        //设备与配网App的绑定方式
        return deviceInfo.isSelfBound() ? BindType.DEVICE: BindType.PHONE;
    }

    public String getDeviceTempID(){
        return deviceInfo == null ? "" : deviceInfo.getDeviceTmpId();
    }

    public String getDevUuid(){
        return deviceInfo == null ? "" : this.deviceInfo.getDevUuid();
    }

    public String getZigbeeId(){
        return deviceInfo == null ? "" : this.deviceInfo.getZigbeeId();
    }

    public String getProductCode(){
        // A non-blank product code from the record is used first. Otherwise the UHomeDeviceInfo's
        // inner value is returned as is, even if blank or null, and the result is null when
        // neither source exists.
        if(deviceInfo != null && StringUtil.isNotBlank(deviceInfo.getProductCode())){
            return deviceInfo.getProductCode();
        }else if(uHomeDeviceInfo != null && uHomeDeviceInfo.getDeviceInfo() != null){
            return  uHomeDeviceInfo.getDeviceInfo().getProductCode();
        }
        return null;
    }

    public int getIsNeedAuth(){
        return deviceInfo.getIsNeedAuth();
    }

    public String getRouterDeviceId(){
        return deviceInfo != null ? deviceInfo.getRouterDeviceId(): null;
    }

    public String getWifiMac(){
        return deviceInfo == null ? null : deviceInfo.getWifiMac();
    }

    public String getBSSID() {
        return deviceInfo.getBssid();
    }

    public int lastBindStatus(){
        return deviceInfo.getLastBindStatus();
    }

    public String getHaigeekConfigMode(){
        return deviceInfo == null ? "" : deviceInfo.getHaigeekConfigMode();
    }

    public boolean isWifiEnhanceAbility() {
        // Enhanced Wi-Fi ability comes from the power info sub-record; a missing power info means
        // false.
        DevicePowerInfo devicePowerInfo = deviceInfo.getDevicePowerInfo();
        return devicePowerInfo == null ? false : devicePowerInfo.isWifiEnhancedAbility();
    }

    public uSDKDeviceWiFiFreqBrand getWifiFreqBrand() {
        // An explicit 5G flag takes priority: 1 means dual band, and any other non-null value
        // means 2.4 GHz only. Without the flag, the config version is parsed as a
        // ConfigBindingMode, where bind5G and both cloud direct link modes mean dual band and
        // everything else, including an unrecognised version, means 2.4 GHz.
        if(deviceInfo != null && deviceInfo.getSupportWifi5GFlag() != null){
            int supportWifi5GFlag = deviceInfo.getSupportWifi5GFlag();
            return supportWifi5GFlag == 1 ? uSDKDeviceWiFiFreqBrand.uSDKDeviceWiFiFreqBrand24GAnd5G : uSDKDeviceWiFiFreqBrand.uSDKDeviceWiFiFreqBrand24G;
        }
        ConfigBindingMode bindingMode = ConfigBindingMode.fromName(getConfigVer());
        return (bindingMode == ConfigBindingMode.bind5G || bindingMode == ConfigBindingMode.CLoudDirectLink || bindingMode ==ConfigBindingMode.CLoudDirectLinkV1) ?
                uSDKDeviceWiFiFreqBrand.uSDKDeviceWiFiFreqBrand24GAnd5G : uSDKDeviceWiFiFreqBrand.uSDKDeviceWiFiFreqBrand24G;
    }

    public void getWifiList(GetWifiListParam param, ICallback<List<ApInfo>> iCallback){
        // Each call starts a separate GetWifiListImpl run; the result arrives through iCallback,
        // not as a return value.
        new GetWifiListImpl().start(this, param,iCallback);
    }

    public ConfigurableDevice(ConfigurableDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // In this constructor uHomeDeviceInfo and mQCDeviceInfo stay null, so QC-backed getters
        // return their defaults and the uplus id and product code have no fallback source.
        extendInfo = new ExtendInfo(deviceInfo.getProtoVer(), deviceInfo.getConfigVer(),
                deviceInfo.getKeyVer(), deviceInfo.getHwVer(), deviceInfo.getHwPlatform(),
                deviceInfo.getSwShortID());
    }

    public ConfigurableDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public ConfigurableDevice(UHomeDeviceInfo uHomeDeviceInfo) {
        this.uHomeDeviceInfo = uHomeDeviceInfo;
        // The QC info and the configurable record are both taken from the wrapper; the ExtendInfo
        // is then built from that record exactly as in the other constructor.
        this.mQCDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();
        this.deviceInfo = uHomeDeviceInfo.getConfigurableInfo();
        extendInfo = new ExtendInfo(deviceInfo.getProtoVer(), deviceInfo.getConfigVer(),
                deviceInfo.getKeyVer(), deviceInfo.getHwVer(), deviceInfo.getHwPlatform(),
                deviceInfo.getSwShortID());
    }

    /**
     * 获取可配设备VerificationMethod信息
     */
    public NewDirectLinkVerificationMethod getVerificationMethod(){
        // Raw 0 maps to VERIFICATION_CODE and 2 to WITHOUT_VERIFICATION; any other value, such as
        // 1, and a missing record give MANUAL_CONFIRM.
        if (deviceInfo == null) {
            return NewDirectLinkVerificationMethod.MANUAL_CONFIRM;
        } else if (deviceInfo.getVerificationMethod() == 0) {
            return NewDirectLinkVerificationMethod.VERIFICATION_CODE;
        } else if (deviceInfo.getVerificationMethod() == 2) {
            return NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION;
        } else {
            return NewDirectLinkVerificationMethod.MANUAL_CONFIRM;
        }
    }

    @Override
    public String toString() {
        // uHomeDeviceInfo is not part of the text, only the record, the extend info and the QC
        // info.
        return "ConfigurableDevice{" +
                "deviceInfo=" + deviceInfo +
                ", extendInfo=" + extendInfo +
                ", qCDeviceInfo=" + mQCDeviceInfo +
                '}';
    }
}
