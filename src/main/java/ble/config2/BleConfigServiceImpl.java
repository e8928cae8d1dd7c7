/*
 * Runs one Bluetooth configuration attempt for a device and reports its outcome through a
 * ProcessCallbackWithTimeout. execute stores the parameters and callback, subscribes to the event
 * bus, Bluetooth state changes and the net_info_rpt_tlv topic, then sends a config request. State
 * events of type 1 and type 2 then decide between success, failure, a resend or only recording
 * error. Each failure goes through stopConfig, whose onError sends a stop request and drops all
 * three subscriptions once, guarded by running.
 */
package ble.config2;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigDeviceByBleReq;
import com.galdarix.uhome.config.json.req.StopConfigDeviceByBleReq;
import com.galdarix.uhome.config.json.req.WithWifi;
import com.galdarix.uhome.config.json.req.WithoutWifi;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.SighMark;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import app.control2.Operation;
import app.mesh.callback.ConfigStep;
import app.mesh.callback.ProcessCallbackWithTimeout;
import ble.config.BleConfigParam;
import ble.config.ConfigProgressDTO;
import ble.config.ConfigStateDTO;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleConfigServiceImpl implements
    Operation<BleConfigParam, DeviceInfoRecord, ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord>>,
    IBtStateNotifier {

  public static final String LOG_TAG = "BleConfigServiceImpl: ";

  /**
   * Codes arriving in type 1 state events; handleUcomState matches them to fail, resend or record
   * the error.
   */
  public static final int ERROR_CONFIG_BUSY = -933;
  public static final int ERROR_CONFIG_ABORT = -940;
  public static final int ERROR_CONFIG_CANCELLED = -10;
  public static final int ERROR_DEVICE_RESET = -932;
  public static final int ERROR_DEVICE_STATE_ERROR = -934;
  public static final int ERROR_DEVICE_NOT_READY = -935;

  static {
    ConfigProtocol.registerBle();
  }

  public BleConfigParam configInfo;

  public ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord> callback;
  /**
   * True from execute until the first onError; it makes teardown run only once.
   */
  public final AtomicBoolean running = new AtomicBoolean();

  /**
   * Ranking code from updateErrorCode, read by getPriority; volatile, so reads on other threads
   * see the latest write.
   */
  public volatile int errorCode = 0;

  /**
   * Most recent state event of any type; notifyBtStateChanged checks its code to decide whether a
   * Bluetooth change fails the attempt.
   */
  public ConfigStateDTO lastModuleState;
  /**
   * Reported by getError; starts as the send-timeout error, is cleared when BEGIN_BIND progress
   * arrives, and is overwritten by many state codes.
   */
  public uSDKError error = ErrorConst.ERR_USDK_SEND_CONFIG_REQ_TIMEOUT.toError();
  /**
   * Set from the parameters on each send; in this mode module code 1004 alone means success.
   */
  public boolean withoutWifi;
  public boolean sendSucceeded;
  /**
   * Text of the latest matching net_info_rpt_tlv message; notifyFailure copies it into the error's
   * extended info under apList.
   */
  public String apList;
  public OnTopicListener topicListener;

  /**
   * Subscriptions are in place before sendConfigRequest runs, so events caused by the request can
   * already reach this object.
   */
  @Override
  public synchronized void execute(BleConfigParam configInfo,
      ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord> callback) {
    this.configInfo = configInfo;
    this.callback = callback;
    running.set(true);
    EventBus.getInstance().register(this);
    BtStateNotifier.getInstance().addNotifier(this);
    UHomeMq.instance().subscribeTopic("net_info_rpt_tlv", topicListener = new TopicListener());
    sendConfigRequest();
  }

  /**
   * The first call while running sends a stop request for the stored Wi-Fi MAC and undoes the
   * three registrations made in execute; later calls only log. device is used only for logging.
   */
  @Override
  public synchronized void onError(String device) {
    if (running.get()) {
      uSDKLogger.d("Ble config: stop config mac = %s", device);
      running.set(false);
      sendStopRequest();
      EventBus.getInstance().unregister(this);
      BtStateNotifier.getInstance().removeNotifier(this);
      UHomeMq.instance().unsubscribeTopic("net_info_rpt_tlv", topicListener);
    } else {
      uSDKLogger.w("Ble config: already stopped config mac = %s", device);
    }
  }

  @Override
  public uSDKError getError() {
    return error;
  }

  /**
   * Builds the request from configInfo, so execute must have stored it first; handleUcomState also
   * reruns it after a device-reset code. The reply goes to onSendResult.
   */
  public final void sendConfigRequest() {
    BleConfigParam config = configInfo;
    ConfigDeviceByBleReq req = new ConfigDeviceByBleReq();
    req.setProtoVer(String.valueOf(config.getProtoVer()));
    req.setBleDevId(config.getBleDevId());
    req.setWifiMAC(config.getWifiMac());
    req.setToken(config.getToken());
    req.setBindCode(config.getBindCode());
    req.setTimestamp(config.getTimestamp());
    req.setTraceId(config.getTraceId());
    req.setDataFormat(config.getDataFormat());
    req.setIsQcBind(config.getQcBind());
    req.setCreateGwSubNet(config.getCreateGwSubNet());
    req.setNativeSender(SDKBaseNativeService.getInstance());

    if (config.getWithWifi()) {
      WithWifi withWifi = new WithWifi();
      withWifi.setBssid(config.getBssid());
      withWifi.setSsid(config.getSsid());
      withWifi.setPassword(config.getWifiPassword());
      withWifi.setTimeout(5);
      withWifi.setCountry(config.getCountry());
      withWifi.setCountryV2(config.getCountry());
      withWifi.setIdentify(config.getIdentify());
      withWifi.setMainGatewayIP(config.getMainGatewayIP());
      withWifi.setCrt(config.getCrt());
      withWifi.setWifiChannel(config.getWifiChannel());

      // Domain is host and port joined by a colon, e.g. host h and port 443 give h:443; an empty
      // or null host gives an empty domain and the port is ignored.
      String host = config.getMainGatewayDomain();
      if (TextUtils.isEmpty(host)) {
        withWifi.setDomain("");
      } else {
        withWifi.setDomain(host + ":" + config.getMainGatewayPort());
      }
      req.setWithWifi(withWifi);

      applyPowerInfo(config, req);

      uSDKLogger.d("with wifi 8.6.3  domain:%s  country:%s", withWifi.getDomain(),
          withWifi.getCountry());
    } else {
      WithoutWifi withoutWifi = new WithoutWifi();
      withoutWifi.setRandomNum(config.getRandomNum());
      withoutWifi.setSessionKey(config.getSessionKey());

      String host = config.getMainGatewayDomain();
      if (TextUtils.isEmpty(host)) {
        withoutWifi.setDomain("");
      } else {
        withoutWifi.setDomain(host + ":" + config.getMainGatewayPort());
      }
      withoutWifi.setCountry(config.getCountry());
      withoutWifi.setCountryV2(config.getCountry());
      withoutWifi.setIdentify(config.getIdentify());
      req.setWithoutWifi(withoutWifi);
    }

    // Set on every send, resends included, because handleModuleState and notifyBtStateChanged
    // branch on it.
    this.withoutWifi = !config.getWithWifi();
    MessageCommunication.newInstance().sendRequest(req, 5, this::onSendResult);
  }

  public final void sendStopRequest() {
    StopConfigDeviceByBleReq req = new StopConfigDeviceByBleReq();
    req.setWifiMAC(configInfo.getWifiMac());
    req.setNativeSender(SDKBaseNativeService.getInstance());
    MessageCommunication.newInstance().sendRequest(req, 5, null);
  }

  public final void stopConfig() {
    onError(configInfo.getWifiMac());
  }

  @Override
  public void notifyBtStateChanged(int state) {
    uSDKLogger.d("BLE config: bluetooth state changed status = %d, desc = %s", state,
        IBtStateNotifier.btStateDesc(state));
    // Only state 1 acts: it fails when a Wi-Fi mode request has no successful reply yet, or when
    // the last state code is below 1004, e.g. 1003 fails and 1004 does not.
    if (state == 1) {
      if (!withoutWifi && !sendSucceeded) {
        notifyFailure(ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError());
      } else if (lastModuleState != null && lastModuleState.getCode() < 1004) {
        notifyFailure(ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError());
      }
    }
  }

  /**
   * Any reply, successful or not, still reports BEGIN_CONNECT; only sendSucceeded records the
   * outcome.
   */
  public final void onSendResult(BasicResp resp) {
    sendSucceeded = resp.getErrNo() == 0;
    notifyProgress(ConfigStep.BEGIN_CONNECT);

    uSDKLogger.d("Ble config: send config request result = %s", resp);
  }

  /**
   * Progress is dropped after the callback reports a timeout, and also when there is no callback.
   */
  public final void notifyProgress(ConfigStep step) {
    if (isConfigTimeout()) {
      uSDKLogger.d("Ble config: notify progress but already timeout!");
    } else if (callback != null) {
      callback.onProcess(step);
    }
  }

  /**
   * Attaches apList to the error and always calls stopConfig, even without a callback.
   */
  public final void notifyFailure(uSDKError error) {
    if (callback != null) {
      error.getExtendedInfo().put("apList", apList);
      callback.onFailure(error);
    }
    stopConfig();
  }

  /**
   * Success does not stop the attempt; after the callback it calls reportMessage with an empty
   * first argument and getDeviceTmpId().
   */
  public final void notifySuccess(DeviceInfoRecord info) {
    if (callback != null) {
      callback.onSuccess(info);
    }
    reportMessage("", configInfo.getDeviceTmpId());
  }

  public final boolean isConfigTimeout() {
    return callback != null && callback.isTimeout();
  }

  /**
   * BEGIN_BIND clears error, so getError returns null unless a later state code sets it again.
   */
  @Subscribe
  public void onStepEvent(ConfigProgressDTO event) {
    ConfigStep step = event.getProgress();
    if (step == ConfigStep.BEGIN_BIND) {
      error = null;
    }
    notifyProgress(step);
  }

  @Subscribe
  public void onStateEvent(ConfigStateDTO state) {
    if (!state.equals(lastModuleState)) {
      lastModuleState = state;
    }

    // Type 1 goes to handleUcomState and type 2 to handleModuleState. Any other type only
    // updates lastModuleState.
    switch (state.getType()) {
      case 1:
        handleUcomState(state);
        break;
      case 2:
        handleModuleState(state);
        break;
    }
  }

  /**
   * Only the six listed codes have an effect; any other code is logged and ignored.
   */
  public final void handleUcomState(ConfigStateDTO state) {
    uSDKLogger.d("Ble config: ucom config state %s", state);

    int ret = state.getCode();

    switch (ret) {
      case ERROR_CONFIG_BUSY:
      case ERROR_CONFIG_ABORT:
      case ERROR_CONFIG_CANCELLED:
        // 这几个错误码必须显示配网失败
        notifyFailure(ErrorUtil.ret2Error(ret));
        break;
      // The reset code is stored in error before the resend, scheduled with a delay argument of 2;
      // after a timeout nothing happens.
      case ERROR_DEVICE_RESET:
        // 如果未超时需要重新发送配网广播
        if (!callback.isTimeout()) {
          error = ErrorUtil.ret2Error(ret);
          uSDKAsyncTask.execute(this::sendConfigRequest, 2L);
          break;
        }
        break;
      // These only record the error, so getError reports them if the attempt ends without a later
      // code.
      case ERROR_DEVICE_STATE_ERROR:
      case ERROR_DEVICE_NOT_READY:
        error = ErrorUtil.ret2Error(ret);
        break;
    }
  }

  /**
   * Every module state is first forwarded to onProgress with its bind channel type; getCodeSeconds
   * gives the stage that the default branch checks.
   */
  public final void handleModuleState(ConfigStateDTO moduleState) {
    uSDKLogger.d("Ble config: module config state %s", moduleState);
    if (callback != null) {
      callback.onProgress(moduleState.getCode(), moduleState.getBindChannelType());
    }

    int stage = moduleState.getCodeSeconds();
    int ret = moduleState.getCode();

    // Without Wi-Fi, 1004 ends in success before updateErrorCode sees it.
    if (withoutWifi && ret == 1004) {
      DeviceInfoRecord record = new DeviceInfoRecord();
      record.setUplusId(moduleState.getUplusId());
      notifySuccess(record);
      return;
    }
    updateErrorCode(ret);

    switch (ret) {
      case 1000:
      case 1001:
      case 1003:
      case 1005:
      case 1007:
      case 1008:
        error = ErrorUtil.ret2Error(ret);
        DeviceInfoRecord record = new DeviceInfoRecord();
        record.setUplusId(moduleState.getUplusId());
        // These codes count as success unless getQcBind() is 1, where all but 1000 fail; e.g.
        // qcBind 1 with 1003 fails, qcBind 0 with 1003 succeeds.
        if (ret != 1000 && configInfo.getQcBind() == 1) {
          notifyFailure(ErrorUtil.ret2Error(ret));
        } else {
          notifySuccess(record);
        }
        break;

      case 4007:
      case 2002:
        notifyFailure(ErrorUtil.ret2Error(ret));
        break;

      default:
        // Stage 5 fails on any code but 5000, e.g. stage 5 with code 3000 fails.
        if (stage == 5 && ret != 5000) {
          notifyFailure(ErrorUtil.ret2Error(ret));
          break;
        }
        // In stage 2, only codes listed in RETRYABLE_CODES end the attempt.
        if (stage == 2 && isFailureCode(ret)) {
          notifyFailure(ErrorUtil.ret2Error(ret));
          break;
        }
        // 4000 and 5000 are recorded but keep the attempt going.
        if (ret == 4000 || ret == 5000) {
          error = ErrorUtil.ret2Error(ret);
          break;
        }
        if (ret != 0) {
          // a 2000 does not replace a more specific earlier error
          if (ret == 2000 && error != null
              && error.getCode() > 2000) {
            break;
          }
          error = ErrorUtil.ret2Error(ret);
          // With getQcBind() of 1, 1002 fails at once; any other nonzero code here is only stored.
          if (configInfo.getQcBind() == 1 && ret == 1002) {
            notifyFailure(ErrorUtil.ret2Error(ret));
          }
        }
        break;
    }
  }

  /**
   * updateErrorCode stores only 0, 2001, 2003, 2005, 2007 or 2008, so the result is 0 or the code
   * minus 1000, e.g. 2005 gives 1005.
   */
  @Override
  public int getPriority() {
    if (errorCode > 2000) {
      return errorCode - 1000;
    }
    return errorCode;
  }

  /**
   * Only the five listed codes set errorCode, 1000 or 4000 reset it to 0, and any other code
   * leaves it unchanged.
   */
  public final void updateErrorCode(int code) {
    switch (code) {
      case 2001:
      case 2003:
      case 2005:
      case 2007:
      case 2008:
        errorCode = code;
        break;
    }
    if (code == 4000 || code == 1000) {
      errorCode = 0;
    }
  }

  public final boolean isFailureCode(int code) {
    int[] codes = Operation.RETRYABLE_CODES;
    for (int failureCode : codes) {
      if (code == failureCode) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns with the request untouched if the device, its configurable info or a valid power info
   * is missing. With wifi enhanced ability, an ap level below -76 sends the max powers with
   * isForce 1; otherwise a positive non-channel-13 set power sends the set powers with isForce
   * from getForcedExec.
   */
  public void applyPowerInfo(BleConfigParam configParam, ConfigDeviceByBleReq req) {
    UHomeDeviceInfo device = UHomeDeviceManager.getInstance()
        .getInfoById(configParam.getDeviceTmpId(), configParam.getDevId(),
            configParam.getWifiMac());
    if (device == null) {
      return;
    }
    ConfigurableDeviceInfo configurableDeviceInfo = device.getConfigurableInfo();
    if (configurableDeviceInfo == null) {
      return;
    }
    DevicePowerInfo powerInfo = configurableDeviceInfo.getDevicePowerInfo();

    if (powerInfo == null || !powerInfo.isValid()) {
      return;
    }
    uSDKLogger.d(LOG_TAG
            + "powerInfo is valid so set to ConfigDeviceByBleReq apLevel<%d> powerInfo<%s>",
        configurableDeviceInfo.getApLevel(), powerInfo);
    int isForce = -1;
    if (
        configurableDeviceInfo.getApLevel() < -76
            && powerInfo.isWifiEnhancedAbility()
    ) {
      req.setTx13DftPwr(normalizeCode(powerInfo.getChannel13FactoryPower()));
      req.setTx13TgtPwr(normalizeCode(powerInfo.getChannel13MaxPower()));
      req.setTxN13DftPwr(normalizeCode(powerInfo.getNonChannel13FactoryPower()));
      req.setTxN13TgtPwr(normalizeCode(powerInfo.getNonChannel13MaxPower()));

      isForce = 1;
    }
    else if (
        powerInfo.getNonChannel13SetPower() > 0 && powerInfo.isWifiEnhancedAbility()
    ) {
      req.setTx13DftPwr(normalizeCode(powerInfo.getChannel13FactoryPower()));
      req.setTx13TgtPwr(normalizeCode(powerInfo.getChannel13SetPower()));
      req.setTxN13DftPwr(normalizeCode(powerInfo.getNonChannel13FactoryPower()));
      req.setTxN13TgtPwr(normalizeCode(powerInfo.getNonChannel13SetPower()));

      isForce = powerInfo.getForcedExec();
    }

    // A forced-exec value of 0, like neither branch matching, is sent as -1; the mark pushed for
    // the device is true only when isForce is 1.
    if (isForce == 0) {
      isForce = -1;
    }
    req.setIsForce(isForce);
    SighMark.pushMarkWithString(configParam.getDeviceTmpId(), isForce == 1);
  }

  /**
   * A zero power code is sent as -1; any other value passes through.
   */
  public final int normalizeCode(int powerCode) {
    if (powerCode == 0) {
      return -1;
    }
    return powerCode;
  }

  /**
   * Keeps the text of the latest message keyed by the configured device id or Wi-Fi MAC; null
   * messages and other keys are ignored.
   */
  public class TopicListener implements OnTopicListener {

    @Override
    public void onTopic(String topic, Message msg) {
      if (msg == null) {
        return;
      }
      if (!TextUtils.isEmpty(msg.key)
          && (msg.key.equals(configInfo.getDevId()) || msg.key.equals(configInfo.getWifiMac()))) {
        apList = msg.obj.toString();
      }
    }
  }
}
