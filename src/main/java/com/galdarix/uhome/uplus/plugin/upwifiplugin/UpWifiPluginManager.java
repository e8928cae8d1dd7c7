/*
 * Acts as the central entry point of the WiFi plugin. One lazily created instance owns a protocol
 * config for WiFi, Bluetooth LE, cellular and common use, plus the shared NetworkConfigDelegate.
 * It routes switch, status, settings-page and connect requests to the config that matches a
 * ProtocolType. Argument checks answer through the caller's callback with UpPluginErrors
 * ILLEGAL_ARGUMENT before any config is touched. Whichever of init or optInit runs first starts
 * the plugin log and installs DefaultWifiUtilProvider. The configs already exist after
 * construction, so routing does not depend on either call.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.NetworkConfigDelegate;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.impl.DefaultWifiUtilProvider;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchState;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.BleProtocolConfig;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.CellProtocolConfig;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.CommonProtocolConfig;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnBaseResultCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnJumpSettingPageCallBack;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnSwitchEnableCallback;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.WifiProtocolConfig;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpWifiPluginManager {

    /**
     * init and optInit share this flag, so only the first call of either one does setup, and the
     * flag is never reset.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Taken from NetworkConfigDelegate's own getInstance instead of being created here.
     */
    private NetworkConfigDelegate networkConfigDelegate;
    /**
     * The four configs are built once in the constructor and never replaced, so the getters always
     * return the same objects.
     */
    private WifiProtocolConfig wifiProtocolConfig;
    private BleProtocolConfig bleProtocolConfig;
    private CellProtocolConfig cellProtocolConfig;
    private CommonProtocolConfig commonProtocolConfig;



    /**
     * Stays null until init, optInit or setWifiPluginProvider supplies a provider.
     */
    private WifiPluginProvider wifiPluginProvider;


    private UpWifiPluginManager() {
        networkConfigDelegate = NetworkConfigDelegate.getInstance();
        wifiProtocolConfig = new WifiProtocolConfig();
        bleProtocolConfig = new BleProtocolConfig();
        cellProtocolConfig = new CellProtocolConfig();
        commonProtocolConfig = new CommonProtocolConfig();
    }

    /**
     * The holder is loaded on the first getInstance call, so the constructor runs once, lazily,
     * without explicit locking.
     */
    private static final class Singleton {
        private static final UpWifiPluginManager instance = new UpWifiPluginManager();
    }

    public static UpWifiPluginManager getInstance() {
        return Singleton.instance;
    }

    public WifiPluginProvider getWifiPluginProvider() {
        return wifiPluginProvider;
    }

    public void setWifiPluginProvider(WifiPluginProvider wifiPluginProvider) {
        this.wifiPluginProvider = wifiPluginProvider;
    }

    public synchronized void init() {
        if (isInit.compareAndSet(false, true)) {
            UpWifiPluginLog.initialize();
            UpWifiPluginLog.logger().info("UpWifiPluginManager init");
            // Overwrites any provider that setWifiPluginProvider stored earlier.
            setWifiPluginProvider(new DefaultWifiUtilProvider());
        }
    }

    /**
     * Matches init except for the log text. If init already ran, this returns without logging.
     */
    public synchronized void optInit() {
        if (isInit.compareAndSet(false, true)) {
            UpWifiPluginLog.initialize();
            UpWifiPluginLog.logger().info("UpWifiPluginManager optInit");
            setWifiPluginProvider(new DefaultWifiUtilProvider());
        }
    }

    /**
     * 开启开关
     */
    public void turnOnSwitch(Activity activity, ProtocolType protocolType, int code, OnBaseResultCallback result) {
        // The check has to come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (protocolType == null) {
            result.onResult(new BaseResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT));
            return;
        }
        switch (protocolType) {

            case CELL:
                cellProtocolConfig.turnOnSwitch(activity, code, result);
                break;
            case WIFI:
                getWifiProtocolConfig().turnOnSwitch(activity, code, result);
                break;
            case BLE:
                getBleProtocolConfig().turnOnSwitch(activity, code, result);
                break;
            // Reached for any ProtocolType value other than CELL, WIFI or BLE. The callback gets
            // its answer before the debug log is written.
            default:
                result.onResult(new BaseResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT));
                UpWifiPluginLog.logger().debug("NetworkConfig turnOnSwitch unknown protocolType = {}", protocolType);
                break;
        }

    }

    /**
     * 判断开启状态
     */
    public void isSwitchEnable(ProtocolType protocolType, OnSwitchEnableCallback result) {
        // State UNKNOWN is set so the callback receives a definite switch state along with the
        // error code.
        if (protocolType == null) {
            SwitchStateResult switchStateResult = new SwitchStateResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT);
            switchStateResult.setSwitchState(SwitchState.UNKNOWN);
            result.onSwitchEnableResult(switchStateResult);
            return;
        }
        switch (protocolType) {
            case CELL:
                cellProtocolConfig.isSwitchEnable(result);
                break;
            case WIFI:
                getWifiProtocolConfig().isSwitchEnable(result);
                break;
            case BLE:
                getBleProtocolConfig().isSwitchEnable(result);
                break;
            // Builds the same UNKNOWN result as the null case above.
            default:
                SwitchStateResult switchStateResult = new SwitchStateResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT);
                switchStateResult.setSwitchState(SwitchState.UNKNOWN);
                result.onSwitchEnableResult(switchStateResult);
                UpWifiPluginLog.logger().debug("UpWifiPluginManager isSwitchEnable unknown protocolType = {}", protocolType);
                break;
        }
    }

    /**
     * 跳转设置页面
     */
    public void jumpToSettingPage(Activity activity, ProtocolType protocolType, OnJumpSettingPageCallBack back) {
        // A null type is reported as a failure, so the caller still gets a result.
        if (protocolType == null) {
            // protocolType is always null here, so the logged value reads null.
            UpWifiPluginLog.logger().debug("NetworkConfig jumpToSettingPage unknown protocolType = {}", protocolType);
            back.onFailure();
            return;
        }
        switch (protocolType) {
            case CELL:
                cellProtocolConfig.jumpToSettingPage(activity, back);
                break;
            case WIFI:
                getWifiProtocolConfig().jumpToSettingPage(activity, back);
                break;
            case BLE:
                getBleProtocolConfig().jumpToSettingPage(activity, back);
                break;
            default:
                UpWifiPluginLog.logger().debug("NetworkConfig jumpToSettingPage unknown protocolType = {}", protocolType);
                break;
        }
    }

    /**
     * 指定WiFi连接wiFi
     * @param wiFiInfo wiFi连接信息
     * @param result 连接结果
     */
    public void connectByWiFiInfo(WiFiInfo wiFiInfo, OnBaseResultCallback result) {
        // TextUtils.isEmpty is true for both a null and an empty name. For example, a name of ""
        // returns ILLEGAL_ARGUMENT without reaching the WiFi config. No other WiFiInfo fields are
        // checked here.
        if (wiFiInfo == null || TextUtils.isEmpty(wiFiInfo.getName())) {
            result.onResult(new BaseResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT));
            return;
        }
        getWifiProtocolConfig().connectByWiFiInfo(wiFiInfo, result);
    }


    /**
     * No argument checks are made; the call always goes to the WiFi config.
     */
    public void disconnectWiFi(OnBaseResultCallback result) {
        getWifiProtocolConfig().disconnectWiFi(result);
    }

    /**
     * Returns the instance built in the constructor, which is the same object the routing switches
     * use for BLE.
     */
    public BleProtocolConfig getBleProtocolConfig() {
        return bleProtocolConfig;
    }

    public WifiProtocolConfig getWifiProtocolConfig() {
        return wifiProtocolConfig;
    }

    public CommonProtocolConfig getCommonProtocolConfig() {
        return commonProtocolConfig;
    }

    public NetworkConfigDelegate getNetworkConfigDelegate() {
        return networkConfigDelegate;
    }
}
