/*
 * Bridges configuration requests to a ConfigNative instance that each sender builds once in its
 * constructor. Callers reach a shared sender through getInstance, and sendReq picks startConfig or
 * startSimpleConfig by the request's runtime type. Both start methods replace each null string
 * argument with an empty string, log the call, pass the values to the native side and return its
 * int result unchanged. stopAllConfig is the native stop call wrapped in logging.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

public class BleConfigSender implements INativeSender {

  /**
   * Native bridge created in the constructor; every start and stop call on this sender goes
   * through it.
   */
  public ConfigNative nativeConfig;

  /**
   * Holds the shared sender; INSTANCE is built when this holder class is first initialized, which
   * at the latest is the first getInstance call.
   */
  public static class SingletonHolder {

    public static BleConfigSender INSTANCE = new BleConfigSender();

    public static BleConfigSender getInstance() {
      return INSTANCE;
    }
  }

  public static BleConfigSender getInstance() {
    return SingletonHolder.getInstance();
  }

  /**
   * Each construction creates its own ConfigNative, initializes it, then attaches a receiver from
   * MessageCommunication.newInstance().
   */
  public BleConfigSender() {
    nativeConfig = new ConfigNative();
    nativeConfig.bleConfigInit();
    nativeConfig.setUserPackageReceive(MessageCommunication.newInstance());
  }

  public final int startConfig(int sn, String devicesId, String wifiName, String pubWifiName, String wifiPwd,
      String bindKey, String deviceInfo, long bindCode, long clientSn, int bleType, String gwSn, String country) {
    // Null strings become empty strings, so neither the log format nor the native call receives
    // null; numeric arguments pass through as given.
    String tempDevicesId = devicesId == null ? "" : devicesId;
    String tempwifiName = wifiName == null ? "" : wifiName;
    String tempPubWifiName = pubWifiName == null ? "" : pubWifiName;
    String tempwifiPwd = wifiPwd == null ? "" : wifiPwd;
    String tempBindKey = bindKey == null ? "" : bindKey;
    String tempDeviceInfo = deviceInfo == null ? "" : deviceInfo;
    String tempGwSn = gwSn == null ? "" : gwSn;
    String tempCountry = country == null ? "" : country;
    uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s, bleType = %d, domain = %s, country = %s",
        sn, tempDevicesId, tempwifiName, bleType, tempGwSn, tempCountry);
    int ret = nativeConfig
        .startBleConfig(sn, tempDevicesId, tempwifiName, tempPubWifiName, tempwifiPwd, tempBindKey, tempDeviceInfo,
            bindCode, clientSn, bleType, tempGwSn, tempCountry);
    uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s ret = %d", sn, tempDevicesId, tempwifiName, ret);
    return ret;
  }

  public final int startSimpleConfig(int sn, String devId, String bleDevId, String wifiMac, int bleType,
      String token) {
    String tempDevId = devId == null ? "" : devId;
    String tempBleDevId = bleDevId == null ? "" : bleDevId;
    String tempWifiMac = wifiMac == null ? "" : wifiMac;
    String tempToken = token == null ? "" : token;

    uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s", sn, tempBleDevId, tempWifiMac);
    int ret = nativeConfig.startBleSimpleConfig(sn, tempDevId, tempBleDevId, tempWifiMac, bleType, tempToken);
    uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s ret = %d", sn, tempBleDevId, tempWifiMac, ret);
    return ret;
  }

  public void stopAllConfig() {
    uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig start");
    nativeConfig.stopBleAllConfig();
    uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig end");
  }

  /**
   * Dispatches on the request's runtime type; any other type returns -1 without calling the native
   * side.
   */
  @Override
  public int sendReq(BasicReq req) {
    int sn = req.getSn();
    if (req instanceof BleConfigReq) {
      BleConfigReq r = (BleConfigReq) req;
      return startConfig(sn, r.getBleDevId(), r.getSsid(), r.getBssid(), r.getPassword(), r.getToken(), r.getTraceId(), r.getTimestamp(), r.getBindCode(), r.getBleType(), r.getDomain(), r.getCountry());
    } else if (req instanceof BleCfgSetSimpleParamReq) {
      BleCfgSetSimpleParamReq r = (BleCfgSetSimpleParamReq) req;
      return startSimpleConfig(sn, r.getModule(), r.getBleDevId(), r.getDevId(), r.getTimeout(), r.getTraceId());
    } else {
      return -1;
    }
  }
}
