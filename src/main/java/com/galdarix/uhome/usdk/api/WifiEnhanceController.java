/*
 * Sets or reads a device's Wi-Fi enhance mode. setWifiEnhanceWithBle wraps the callback, arms a
 * 60-second timeout, then fetches power info, polls until BLE is connected, sends the power
 * settings to the device as TLV over BLE, and finally submits the mode to the cloud, retrying on
 * failure. setWifiEnhanceDirect runs only the cloud submit. query reads the cloud state and BLE
 * availability on its own callback. The steps share the callback, enhanceMode, powerInfo,
 * retryCount and deadline fields, and each set call overwrites the callback, so an instance serves
 * one operation at a time.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.CommonIntegerResponse;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.library.sumhttp.response.CommonStringResponse;
import com.galdarix.uhome.search.service.assist.DeviceFindInfoDto;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.req.UcomGenTTReq;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import albebex.ProductInfoActuator;

import java.util.concurrent.TimeUnit;

public class WifiEnhanceController {

  /**
   * initState appends the device id, e.g. id D1 gives "wifi enhance: D1-".
   */
  public String logTag = "wifi enhance: ";

  /**
   * Set only by the uSDKDevice constructor; the id-only constructor suits setWifiEnhanceDirect,
   * whose path reads only deviceId.
   */
  public uSDKDevice device;

  public String deviceId;

  /**
   * Filled by copyFindInfoToPower from the cloud reply, then read by buildPowerSettings.
   */
  public DevicePowerInfo powerInfo;

  public boolean enhanceMode;

  /**
   * Rebuilt on each successful query.
   */
  public WifiEnhanceStatus enhanceStatus;

  /**
   * Counts cloud submit attempts; it is reset only by initState, which runs from the constructors.
   */
  public int retryCount;

  /**
   * Replaced by each set call; every later step reports through it.
   */
  public ICallback<Void> callback;

  /**
   * Wall-clock millisecond limit that stops the BLE status polling.
   */
  public long deadline;

  /**
   * Used both for the timeout failure and for the polling deadline.
   */
  public static final long TIMEOUT_MILLIS = 60000;

  public WifiEnhanceController(String deviceId) {
    initState(deviceId);
  }

  public WifiEnhanceController(uSDKDevice device) {
    this.device = device;
    initState(device.getDeviceId());
  }

  /**
   * Success goes on to onPowerInfoResponse; an HTTP error ends the operation with a cloud error.
   */
  public final void queryPowerInfo() {

    HttpRequestManager.getInstance().queryProductInfo(null, device.getDeviceId(),
        new IResponseCallback<CommonStringResponse>() {
          @Override
          public void onSuccess(CommonStringResponse commonStringResponse) {
            uSDKLogger.d(logTag + "getPowerInfo %s", commonStringResponse);
            onPowerInfoResponse(commonStringResponse);
          }

          @Override
          public void onError(Exception e) {
            uSDKLogger.d(logTag + "queryProductInfoByMac failure %s", e);
            callback.onFailure(
                ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError("queryProductInfoByMac failure"));
          }
        });
  }

  /**
   * Reports through its own UI wrapper, not through the callback field, so it does not disturb a
   * set operation in progress. A non-success reply fails with its return code.
   */
  public void query(ICallback<WifiEnhanceStatus> callback) {
    ICallback<WifiEnhanceStatus> wrapped = new UiCallbackWrapper<>(callback);

    HttpRequestManager.getInstance().queryWifiEnhanced(null, device.getDeviceId(),
        new IResponseCallback<CommonIntegerResponse>() {
          @Override
          public void onSuccess(CommonIntegerResponse resp) {
            if (!resp.isSuccess()) {
              uSDKLogger.d(logTag + "queryWifiEnhanced failure code = %s", resp.getRetCode());
              wrapped.onFailure(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(resp.getRetCode()));
              return;
            }
            uSDKLogger.d(logTag + "queryWifiEnhanced success ret = %s", resp.getPayload());

            enhanceStatus = new WifiEnhanceStatus();
            enhanceStatus.setWifiEnhanceStatus(resp.getPayload());
            checkBleStatus();
          }

          @Override
          public void onError(Exception e) {
            String msg = e == null ? "" : e.getMessage();
            uSDKLogger.d(logTag + "queryWifiEnhanced fail " + msg);
            wrapped.onFailure(ErrorConst.ERR_INTERNAL.toError("https queryWifiEnhanced fail"));
          }

          public void checkBleStatus() {
            // bleAvailable is true exactly when the device has a channel of BLE net type.
            boolean contain = device.getDeviceByNetType(uSDKDeviceNetTypeConst.NET_BLE) != null;
            if (!contain) {
              enhanceStatus.setBleAvailable(false);
            } else {
              enhanceStatus.setBleAvailable(true);
            }
            uSDKLogger.d(logTag + "check status over status=%s", enhanceStatus);
            wrapped.onSuccess(enhanceStatus);
          }
        });
  }

  public final void postSubmitDelayed() {
    // Retries a cloud submit 500 ms later, off the HTTP callback.
    uSDKAsyncTask.execute(this::submitEnhanceToCloud, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * The operation ends with a failure on a non-success reply, an empty payload, or a payload that
   * does not parse; a parse exception is only logged and is then reported as the null result.
   */
  public void onPowerInfoResponse(CommonStringResponse resp) {
    if (!resp.isSuccess()) {
      uSDKLogger.d(logTag + "query from mac failure code = %s", resp.getRetCode());
      uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(resp.getRetCode());
      callback.onFailure(error);
      return;
    }

    if (TextUtils.isEmpty(resp.getPayload())) {
      uSDKLogger.d(logTag + "query from mac failure with null payload");
      uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError("null payload");
      callback.onFailure(error);
      return;
    }

    DeviceFindInfoDto findInfo = null;
    try {
      findInfo = JSON.parseObject(resp.getPayload(), DeviceFindInfoDto.class);
    } catch (Exception err) {
      uSDKLogger.d(logTag + " parse json exception:%s", resp.getPayload());
    }

    if (findInfo == null) {
      uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
      error.setDescription("parse json fail");
      callback.onFailure(error);
      uSDKLogger.d(logTag + " parse json fail:%s", resp.getPayload());
      return;
    }

    ProductInfoActuator.copyFindInfoToPower(findInfo, powerInfo);

    uSDKLogger.d(logTag + "get power info success %s so start setToDevice", powerInfo);
    checkBleAndSend();
  }

  public final boolean isDeadlinePassed() {
    return System.currentTimeMillis() >= deadline;
  }

  public final void checkBleAndSend() {
    // Re-schedules itself every 500 ms until BLE is CONNECTED or READY, so 60 s allows about 120
    // checks.
    uSDKDeviceStatusConst status = device.getBleStatus();

    uSDKLogger.d(logTag + "checkBlePass,current status is:" + status);

    if (status == uSDKDeviceStatusConst.STATUS_CONNECTED
        || status == uSDKDeviceStatusConst.STATUS_READY) {
      uSDKLogger.d(logTag + "ble status is %s so setToDevice", status);

      sendTlvToDevice();

      return;
    }

    // Polling stops with no failure here; the timeout task armed in setWifiEnhanceWithBle reports
    // ERR_USDK_TIMEOUT instead.
    if (isDeadlinePassed()) {
      return;
    }

    uSDKAsyncTask.execute(this::checkBleAndSend, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * The serial number is fixed at 0; the channel-13 and non-13 factory and target powers come from
   * powerInfo.
   */
  public final PowerSettingsBody buildPowerSettings() {
    PowerSettingsBody powerSettings = new PowerSettingsBody();
    powerSettings.setSerialNumber(0);
    powerSettings.setTx13DefaultPower(powerInfo.getChannel13FactoryPower());
    powerSettings.setTx13TargetPower(powerInfo.getChannel13SetPower());
    powerSettings.setTxN13DefaultPower(powerInfo.getNonChannel13FactoryPower());
    powerSettings.setTxN13TargetPower(powerInfo.getNonChannel13SetPower());
    powerSettings.setForceFlag(powerInfo.getForcedExec());
    return powerSettings;
  }

  public final void sendTlvToDevice() {
    final PowerSettingsBody powerSettings = buildPowerSettings();

    // 先封装tlv
    JSONObject json1 = (JSONObject) JSON.toJSON(powerSettings);
    JSONObject json2 = new JSONObject();
    json2.put("wifi_set_enhance_mode_req_tlv", json1);

    String src = JSON.toJSONString(json2);
    uSDKLogger.d(logTag + "setToDevice source json:" + src);

    String tlv = SDKBaseService.getInstance().json2tlv(src);
    // An empty TLV result ends the operation with ERR_INTERNAL before anything is sent.
    if (TextUtils.isEmpty(tlv)) {
      uSDKLogger.d(logTag + "setToDevice tlvBase64 is null so call back error");
      callback.onFailure(ErrorConst.ERR_INTERNAL.toError("make tlv info fail"));
      return;
    }

    uSDKLogger.d(logTag + "setToDevice TLV base64:" + tlv);

    UcomGenTTReq tlvRequest = new UcomGenTTReq();
    tlvRequest.setModule("ble");
    tlvRequest.setNativeSender(SDKBaseNativeService.getInstance());
    tlvRequest.setDevId(device.getDeviceId());
    tlvRequest.setTt_data(tlv);
    tlvRequest.setTt_bizType(8449);
    tlvRequest.setTimeout(5);

    MessageCommunication.newInstance().sendRequest(tlvRequest, 5, resp -> {
      uSDKError errorInfo = ErrorUtil.ret2Error(resp.getErrNo());

      uSDKLogger.d(logTag + "set tlv to device %s", errorInfo);

      // Only a device reply of OK goes on to the cloud submit; any other code ends the operation
      // with that error.
      if (!errorInfo.sameAs(ErrorConst.RET_USDK_OK)) {
        callback.onFailure(errorInfo);
        return;
      }

      submitEnhanceToCloud();
    });
  }

  public final void submitEnhanceToCloud() {
    // The post-increment lets counts 0 to 3 through, so the cloud is tried four times and the
    // fifth call fails. Both a non-success reply and an HTTP error lead to another try 500 ms
    // later.
    if (retryCount++ > 3) {
      callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT
          .toError("retry submit enhance status to cloud 3 time failure"));
      return;
    }

    HttpRequestManager.getInstance().submitWifiEnhanced(null, deviceId, enhanceMode ? 1 : 0,
        new IResponseCallback<CommonResponse>() {
          @Override
          public void onSuccess(CommonResponse commonResponse) {
            uSDKLogger.d(logTag + "submitEnhanceStatus http success " + commonResponse);
            if (!commonResponse.isSuccess()) {
              postSubmitDelayed();
              return;
            }
            uSDKLogger.d(logTag + "all setWifiEnhance success !!!!");
            callback.onSuccess(null);
          }

          @Override
          public void onError(Exception e) {
            uSDKLogger.d(logTag + "submitEnhanceStatus http error " + e.getMessage());
            postSubmitDelayed();
          }
        });
  }

  /**
   * Posts each result to the UI thread and checks and sets finished there, so only the first
   * result is delivered. This way a late timeout after success, or a success after timeout, is
   * dropped. onDone runs before the delegate, and a null delegate receives nothing.
   */
  public static class UiCallbackWrapper<T> implements ICallback<T> {

    public ICallback<T> delegate;

    public boolean finished;

    public Runnable onDone;

    public UiCallbackWrapper(ICallback<T> callback) {
      this.delegate = callback;
    }

    public UiCallbackWrapper(ICallback<T> callback, Runnable onDone) {
      this.delegate = callback;
      this.onDone = onDone;
      this.finished = false;
    }

    @Override
    public void onFailure(uSDKError error) {
      if (delegate == null) {
        return;
      }
      UIPoster.getInstance().post(() -> {
        if (finished) {
          return;
        }
        this.finished = true;
        if (onDone != null) {
          onDone.run();
        }
        delegate.onFailure(error);
      });
    }

    @Override
    public void onSuccess(T payload) {
      if (delegate == null) {
        return;
      }
      UIPoster.getInstance().post(() -> {
        if (finished) {
          return;
        }
        this.finished = true;
        if (onDone != null) {
          onDone.run();
        }
        delegate.onSuccess(payload);
      });
    }

  }

  /**
   * The device stays marked pending refresh until the wrapped callback finishes, when onDone
   * clears the mark. The timeout task is not cancelled; if it fires after success it is dropped by
   * the wrapper.
   */
  public void setWifiEnhanceWithBle(boolean enhanceMode, ICallback<Void> callback) {
    uSDKLogger.d(logTag + "call setWifiEnhance with " + enhanceMode);

    this.callback = new UiCallbackWrapper<>(callback, () -> {
      device.setPendingRefresh(false);
    });
    this.enhanceMode = enhanceMode;

    device.setPendingRefresh(true);

    deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
    uSDKAsyncTask.execute(() -> {
          this.callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
        },
        TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

    queryPowerInfo();
  }

  /**
   * No deadline, timeout task or pending-refresh mark; the operation ends only through the submit
   * result or the retry limit.
   */
  public void setWifiEnhanceDirect(boolean enhanceMode, ICallback<Void> callback) {
    uSDKLogger.d(logTag + "call setWifiEnhance with " + enhanceMode);

    this.callback = new UiCallbackWrapper<>(callback, null);
    this.enhanceMode = enhanceMode;

    submitEnhanceToCloud();
  }

  /**
   * The JSONField names set the keys that JSON.toJSON writes for the TLV request.
   */
  public static class PowerSettingsBody {

    @JSONField(name = "sn")
    public int serialNumber;

    @JSONField(name = "force_flag")
    public int forceFlag;

    @JSONField(name = "tx_13_dft_pwr")
    public int tx13DefaultPower;

    @JSONField(name = "tx_13_tgt_pwr")
    public int tx13TargetPower;

    @JSONField(name = "tx_n13_dft_pwr")
    public int txN13DefaultPower;

    @JSONField(name = "tx_n13_tgt_pwr")
    public int txN13TargetPower;

    public int getForceFlag() {
      return forceFlag;
    }

    public void setForceFlag(int v) {
      forceFlag = v;
    }

    public int getSerialNumber() {
      return serialNumber;
    }

    public void setSerialNumber(int v) {
      serialNumber = v;
    }

    public int getTx13DefaultPower() {
      return tx13DefaultPower;
    }

    public void setTx13DefaultPower(int v) {
      tx13DefaultPower = v;
    }

    public int getTx13TargetPower() {
      return tx13TargetPower;
    }

    public void setTx13TargetPower(int v) {
      tx13TargetPower = v;
    }

    public int getTxN13DefaultPower() {
      return txN13DefaultPower;
    }

    public void setTxN13DefaultPower(int v) {
      txN13DefaultPower = v;
    }

    public int getTxN13TargetPower() {
      return txN13TargetPower;
    }

    public void setTxN13TargetPower(int v) {
      txN13TargetPower = v;
    }
  }

  /**
   * Runs from both constructors; a second call would append the id to logTag again.
   */
  public final void initState(String deviceId) {
    logTag += deviceId + "-";
    this.deviceId = deviceId;
    powerInfo = new DevicePowerInfo();
    enhanceMode = false;
    retryCount = 0;
  }

}
