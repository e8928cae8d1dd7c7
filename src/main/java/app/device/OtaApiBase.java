/*
 * Exposes device firmware-upgrade operations along two paths. Local BLE operations build a
 * protocol request, attach the inherited mSDKBaseNativeService as its native sender, and dispatch
 * it through a new BusinessCenter with a timeout value. The response is then turned into a
 * uSDKError, or into a DTO for the caller's callback. Cloud-side operations pass their arguments
 * straight to static FotaManager methods. The static block registers ControlBaseProtocol once when
 * the class loads, before any request here can be built.
 */
package app.device;

import app.control.BaseControlService;
import app.ota.BleOtaStartReqDto;
import app.ota.BleOtaStartRespDto;
import app.ota.CipherType;
import app.ota.FOTAStatusVersionDto;
import app.ota.GetBleOtaInfoDto;
import com.galdarix.library.sumhttp.bean.FirmwareDetail;
import com.galdarix.library.sumhttp.bean.UpgradeStatusReport;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.EndDeviceBleOtaReq;
import com.galdarix.uhome.control.local.json.req.GetBleOtaInfoReq;
import com.galdarix.uhome.control.local.json.req.GetFotaStatusAndVersionReq;
import com.galdarix.uhome.control.local.json.req.StartDeviceBleOtaReq;
import com.galdarix.uhome.control.local.json.req.StartDeviceBleOtaV2Req;
import com.galdarix.uhome.control.local.json.resp.EndDeviceBleOtaResp;
import com.galdarix.uhome.control.local.json.resp.GetBleOtaInfoResp;
import com.galdarix.uhome.control.local.json.resp.GetFotaStatusAndVersionResp;
import com.galdarix.uhome.control.local.json.resp.StartDeviceBleOtaV2Resp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import ota.FotaManager;

import java.util.Map;

public abstract class OtaApiBase extends BaseControlService {

  static {
    // Runs once at class initialisation, so registration always precedes the first request sent by
    // any method below.
    ControlBaseProtocol.register();
  }

  /**
   * Starts a BLE OTA from a local file path, with key material supplied by the DTO. The callback
   * receives only the error that resp2Error derives from the response, with a fixed dispatch
   * timeout of 60.
   */
  public void startDeviceBleOta(BleOtaStartReqDto dto, SimpleCallback callback) {

    StartDeviceBleOtaReq bleOtaStartReq = new StartDeviceBleOtaReq();

    //基本信息
    bleOtaStartReq.setDevId(dto.getDevId());
    bleOtaStartReq.setBleDevId(dto.getBleDevId());
    bleOtaStartReq.setModule("ble");
    bleOtaStartReq.setSession(dto.getSession());

    //ota文件信息
    bleOtaStartReq.setOtaFilePath(dto.getTargetFile());

    //native间通讯类
    bleOtaStartReq.setNativeSender(mSDKBaseNativeService);

    //ota相关信息
    bleOtaStartReq.setProtocol(dto.getProtocol());
    bleOtaStartReq.setSecurityKey(dto.getSecurityKey());
    bleOtaStartReq.setKey(dto.getKey());
    // The request carries the numeric code that CipherType maps from the DTO's algorithm name, not
    // the name itself.
    bleOtaStartReq.setKeyAlg(CipherType.fromName(dto.getKeyAlg()).getCode());
    bleOtaStartReq.setKeyLen(dto.getKeyLen());
    // The token is read from SDKRuntime at call time rather than taken from the DTO.
    bleOtaStartReq.setToken(SDKRuntime.getInstance().getToken());
    bleOtaStartReq.setDataFormat(dto.getDataFormat());
    bleOtaStartReq.setIsOtaResume(dto.getOtaResume());
    // The element address is sent as a decimal string only when it is positive: 5 becomes "5",
    // while 0 or a negative value becomes "".
    bleOtaStartReq.setElementAddr(dto.getElementAddr() > 0 ? String.valueOf(dto.getElementAddr()) : "");

    BusinessCenter.newInstance().sendRequest(bleOtaStartReq, 60,
        basicResp -> callback.onCallback(ErrorUtil.resp2Error(basicResp)));

  }

  public void getFotaInfo(String devId, int otaMode, ICallback<FOTAInfo> callback) {
    FotaManager.checkFotaVersion(devId, otaMode, callback);
  }

  public void getFirmwareDetail(String devId, String fwId, ICallback<FirmwareDetail> callback) {
    FotaManager.queryFirmwareDetail(devId, fwId, callback);
  }

  /**
   * Describes the firmware by id, source, digest, size and trace id instead of key material. It
   * returns the built request to the caller, while the result arrives later through the callback.
   */
  public BasicReq startDeviceBleOtaV2(BleOtaStartReqDto dto, ICallback<BleOtaStartRespDto> callback) {

    StartDeviceBleOtaV2Req startDeviceBleOtaV2Req = new StartDeviceBleOtaV2Req();

    //基本信息
    startDeviceBleOtaV2Req.setDevId(dto.getDevId());
    startDeviceBleOtaV2Req.setBleDevId(dto.getBleDevId());
    startDeviceBleOtaV2Req.setModule("ble");

    //ota文件信息
    startDeviceBleOtaV2Req.setFwId(dto.getFwId());
    startDeviceBleOtaV2Req.setFwSrc(dto.getFwSrc());
    startDeviceBleOtaV2Req.setDigest(dto.getDigest());
    startDeviceBleOtaV2Req.setDigestAlg(dto.getDigestAlg());
    // The DTO's otaMode value fills the request's timeout field and is also passed as the dispatch
    // timeout below.
    startDeviceBleOtaV2Req.setTimeout(dto.getOtaMode());
    // The long size is cast to int, so a size above 2147483647 wraps to a different value.
    startDeviceBleOtaV2Req.setSize((int) dto.getSize());
    startDeviceBleOtaV2Req.setTraceId(dto.getTraceId());

    startDeviceBleOtaV2Req.setOtaFilePath(dto.getTargetFile());
    //native间通讯类
    startDeviceBleOtaV2Req.setNativeSender(mSDKBaseNativeService);

    BusinessCenter.newInstance().sendRequest(startDeviceBleOtaV2Req, dto.getOtaMode(),
        basicResp -> {
      // Any result other than RET_USDK_OK goes to onFailure and returns early, so the cast to
      // StartDeviceBleOtaV2Resp only runs for OK responses.
      uSDKError uSDKError = ErrorUtil.resp2ErrorNew(basicResp);
      if(!uSDKError.sameAs(ErrorConst.RET_USDK_OK)){
        callback.onFailure(uSDKError);
        return;
      }
      StartDeviceBleOtaV2Resp response = (StartDeviceBleOtaV2Resp) basicResp;
      BleOtaStartRespDto respDto = new BleOtaStartRespDto();
      respDto.setDevId(response.getDevId());
      // onSuccess only means resp2ErrorNew reported OK. Whether the device can take the upgrade is
      // carried in canOta, errNo and reason.
      respDto.setCanOta(response.getCanOTA());
      respDto.setErrNo(response.getErrNo());
      respDto.setReason(response.getReason());
      callback.onSuccess(respDto);
    });

    return startDeviceBleOtaV2Req;
  }

  /**
   * Queries the device's OTA state. The timeout of 60 is set both on the request and on the
   * dispatch, and activeCon is sent as activeConnect.
   */
  public void getBleOtaInfo(String devId, String bleDevId, String protocol, String securityKey,
                            String elementAddr, int activeCon, String dataFormat, ICallback<GetBleOtaInfoDto> callback) {

    GetBleOtaInfoReq getBleOtaInfoReq = new GetBleOtaInfoReq();

    getBleOtaInfoReq.setBleDevId(bleDevId);
    getBleOtaInfoReq.setDevId(devId);
    getBleOtaInfoReq.setSecurityKey(securityKey);
    getBleOtaInfoReq.setModule("ble");
    getBleOtaInfoReq.setProtocol(protocol);
    getBleOtaInfoReq.setTimeout(60);
    getBleOtaInfoReq.setToken(SDKRuntime.getInstance().getToken());
    getBleOtaInfoReq.setNativeSender(mSDKBaseNativeService);
    getBleOtaInfoReq.setElementAddr(elementAddr);
    getBleOtaInfoReq.setActiveConnect(activeCon);
    getBleOtaInfoReq.setDataFormat(dataFormat);

    BusinessCenter.newInstance().sendRequest(getBleOtaInfoReq, 60, basicResp -> {
      uSDKError uSDKError = ErrorUtil.resp2ErrorNew(basicResp);
      if(uSDKError.sameAs(ErrorConst.RET_USDK_OK)){
        callback.onSuccess(toBleOtaInfo((GetBleOtaInfoResp) basicResp));
      }else{
        callback.onFailure(uSDKError);
      }
    });

  }


  /**
   * Plain field-by-field copy from the response. Being final, subclasses cannot change this
   * mapping.
   */
  public final GetBleOtaInfoDto toBleOtaInfo(GetBleOtaInfoResp response) {
    GetBleOtaInfoDto dto = new GetBleOtaInfoDto();
    dto.setDevId(response.getDevId());
    dto.setSession(response.getSession());
    dto.setOtaActive(response.getIsOtaActive());
    dto.setOtaResume(response.getIsOtaResume());
    dto.setHwType(response.getHwType());
    dto.setHwVersion(response.getHwVersion());
    dto.setSwType(response.getSwType());
    dto.setSwVersion(response.getSwVersion());
    dto.setDevVers(response.getDevVers());
    dto.setOtaAble(response.getIsOtaAble());
    dto.setMac(response.getMac());
    dto.setModuleType(response.getModuleType());
    return dto;
  }

  /**
   * Calls the five-argument startOta, which submits an upgrade result to FotaManager. The channel
   * fills firmwareId, the file source fills firmwareSource, and the mode fills status. On success
   * nothing further happens.
   */
  public void startOtaWithReport(String devId, String otaChannel, int otaFileSrc, int otaMode) {

    startOta(devId, otaChannel, otaFileSrc, otaMode,
        err -> {
          // Codes are compared rather than error objects. Any non-OK code triggers a
          // CloudEventDispatcher notification with devId, otaMode, otaFileSrc, an empty string and
          // 0.
          if (uSDKError.RET_USDK_OK.getCode() != err.getCode()) {
            CloudEventDispatcher.getInstance().notifyDeviceExtendedChanged(devId, otaMode, otaFileSrc, "", 0);
          }
        });
  }

  /**
   * Only forwards to FotaManager.submitUpgradeResult; no local request is sent.
   */
  public void startOta(String devId, String firmwareId, int firmwareSource, int status, SimpleCallback callback) {
    FotaManager.submitUpgradeResult(devId, firmwareId, firmwareSource, status, callback);
  }

  public void reportUpgradeStatus(UpgradeStatusReport upgradeStatusReport, SimpleCallback callback) {
    FotaManager.submitUpgradeStatus(upgradeStatusReport, callback);
  }

  /**
   * Ends a BLE OTA with a fixed timeout of 15. A null callback is allowed, in which case the
   * resulting error is discarded.
   */
  public void endDeviceBleOta(String devId, SimpleCallback callback) {
    EndDeviceBleOtaReq endDeviceBleOtaReq = new EndDeviceBleOtaReq();
    endDeviceBleOtaReq.setModule("ble");
    endDeviceBleOtaReq.setToken(SDKRuntime.getInstance().getToken());
    endDeviceBleOtaReq.setDevId(devId);
    endDeviceBleOtaReq.setNativeSender(mSDKBaseNativeService);

    BusinessCenter.newInstance().sendRequest(endDeviceBleOtaReq, 15, basicResp -> {

      // The response is cast to EndDeviceBleOtaResp before conversion.
      uSDKError error = ErrorUtil.resp2Error((EndDeviceBleOtaResp) basicResp);

      if (null != callback) {
        callback.onCallback(error);
      }
    });
  }

  /**
   * The caller's timeout fills both the request field and the dispatch timeout.
   */
  public void getFotaStatusAndVersion(int timeout, String devId, String traceId,
                                      ICallback<FOTAStatusVersionDto> callback) {

    GetFotaStatusAndVersionReq getFotaStatusAndVersionReq = new GetFotaStatusAndVersionReq();
    getFotaStatusAndVersionReq.setModule("ble");
    getFotaStatusAndVersionReq.setTimeout(timeout);
    getFotaStatusAndVersionReq.setDevId(devId);
    getFotaStatusAndVersionReq.setNativeSender(mSDKBaseNativeService);
    getFotaStatusAndVersionReq.setTraceId(traceId);

    BusinessCenter.newInstance().sendRequest(getFotaStatusAndVersionReq, timeout, basicResp -> {
      // The cast runs before any error check, so the response must be a
      // GetFotaStatusAndVersionResp even on failure.
      GetFotaStatusAndVersionResp fotaStatusAndVersionResp = (GetFotaStatusAndVersionResp) basicResp;

      // Unlike the other local calls, the error is derived from the response's errNo via
      // ret2Error. It is then compared by reference, so success requires ret2Error to return the
      // RET_USDK_OK instance itself.
      uSDKError error = ErrorUtil.ret2Error(fotaStatusAndVersionResp.getErrNo());

      if (null != callback) {
        if (error == uSDKError.RET_USDK_OK) {
          callback.onSuccess(toFotaStatusResult(fotaStatusAndVersionResp));
        } else {
          callback.onFailure(error);
        }
      }
    });

  }

  /**
   * Field-by-field copy; the upgrade-support and upgrade flags are copied after the version and
   * module fields.
   */
  public final FOTAStatusVersionDto toFotaStatusResult(GetFotaStatusAndVersionResp response) {
    FOTAStatusVersionDto result = new FOTAStatusVersionDto();

    result.setUpgradeStatus(response.getUpgradeStatus());
    result.setUpgradeErrNo(response.getUpgradeErrNo());
    result.setFwId(response.getFwId());
    result.setFwType(response.getFwType());
    result.setFwVersion(response.getFwVersion());
    result.setHwType(response.getHwType());
    result.setHwVersion(response.getHwVersion());
    result.setSwType(response.getSwType());
    result.setSwVersion(response.getSwVersion());
    result.setTraceId(response.getTraceId());
    result.setModuleId(response.getModuleId());
    result.setModuleType(response.getModuleType());

    result.setSupportUpgrade(response.getSupportUpgrade());
    result.setUpgrade(response.getUpgrade());

    return result;
  }

  /**
   * Despite its name, this sends nothing itself and passes the map to
   * FotaManager.reportOtaMessage. T is fixed by the caller's callback type.
   */
  public <T> void requestHttp(Map<String, Object> paras, IResponseCallback<T> callback) {
    FotaManager.reportOtaMessage(paras, callback);
  }
}
