/*
 * Drives SoftAP device configuration through SoftApNativeSender. It starts and stops the native
 * SoftAP service, sends a configuration request to the device, queries the device's configuration
 * info, and fetches the SmartLink error number. startedFlag records whether the native init
 * succeeded. The public entry points start the service first when the flag is false, then call a
 * do-method that checks the flag again, so a failed start ends in ERR_MODULE_UNSTARTED. Requests
 * use softApService as their native sender and go to BusinessCenter, whose response handler
 * converts the reply and invokes the caller's callback. infoQueryInProgress allows at most one
 * configuration-info query at a time.
 */
package ble.config2;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.config.entity.ConfigResult;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.base.utils.SighMark;
import app.error.UsdkErrorException;
import app.mesh.callback.ApEncryptionType;
import app.mesh.callback.ApInfo2;
import app.mesh.callback.DeviceConfigInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 1. 检测SoftAP服务本地是否已经启动
 * 2. 查询设备的配置信息
 * 3. 配置设备对接
 * 4. 获取SmartLink配置错误信息
 */
public class SoftApConfigurator {
    /**
     * Set to true only after softApInit returns success, and to false only after softApUninit
     * does. Both updates run inside tasks posted to the MessageCommunication handler.
     */
    public AtomicBoolean startedFlag;

    public SoftApNativeSender softApService;

    /**
     * 静态内部类单例构造
     */
    public static class InstanceHolder {
        public static SoftApConfigurator INSTANCE = new SoftApConfigurator();

        public static SoftApConfigurator getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例
     *
     * @return 返回对象
     */
    public static SoftApConfigurator getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * 当前正在执行设备信息查询
     */
    public AtomicBoolean infoQueryInProgress;

    /**
     * 构造函数
     */
    public SoftApConfigurator() {
        // Both flags start false, so the first operation on a new configurator always goes through
        // startService.
        softApService = SoftApNativeSender.getInstance();
        ConfigProtocol.registerSoftAP();
        startedFlag = new AtomicBoolean(false);
        infoQueryInProgress = new AtomicBoolean(false);
    }

    /**
     * SoftApService服务启动
     */
    public void startService(final ISimpleCallback callback) {
        // When the service is already started, the callback runs at once on the calling thread and
        // the native init is not called again.
        if (startedFlag.get()) {
            if (callback != null) {
                callback.onCallback(ErrorConst.RET_USDK_OK);
            } else {
                uSDKLogger.w("CFG&BD", "SFAP", "startService callback is null,so give up callback");
            }
            return;
        }

        // The init runs on the MessageCommunication handler, and the callback is invoked there too
        // with the ErrorConst mapped from the native return code. A failure leaves startedFlag
        // false, so a later call tries the init again.
        MessageCommunication.newInstance().getHandler().post(() -> {
            uSDKLogger.d("CFG&BD", "SFAP", "startService");
            int ret = softApService.softApInit();
            uSDKLogger.d("CFG&BD", "SFAP", "startService ret %d.", ret);
            ErrorConst errorConst = ErrorConst.getErrorConstById(ret);
            if (errorConst == ErrorConst.RET_USDK_OK) {
                startedFlag.set(true);
            }
            if (callback != null) {
                callback.onCallback(errorConst);
            } else {
                uSDKLogger.w("CFG&BD", "SFAP", "startService callback is null,so give up callback");
            }
        });
    }

    /**
     * SoftApService服务停止
     */
    public void stopService(final ISimpleCallback callback) {
        // When the service is not started, success is still reported, posted through UIPoster, and
        // no native call is made.
        if (!startedFlag.get()) {
            // 模块未开启，直接回调成功
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.RET_USDK_OK);
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "stopService callback is null,so give up callback");
                }
            });
            return;
        }

        MessageCommunication.newInstance().getHandler().post(() -> {
            uSDKLogger.d("CFG&BD", "SFAP", "stopService");
            // The flag is cleared only on success, so after a failed uninit the service still
            // counts as started. Either way the result is posted through UIPoster.
            int ret = softApService.softApUninit();
            uSDKLogger.d("CFG&BD", "SFAP", "stopService ret %d.", ret);
            ErrorConst errorConst = ErrorConst.getErrorConstById(ret);
            if (errorConst == ErrorConst.RET_USDK_OK) {
                startedFlag.set(false);
            }
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(errorConst);
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "stopService callback is null,so give up callback");
                }
            });
        });
    }

    /**
     * 配置设备对接
     *
     * @param config   设备配置信息
     * @param security true 需要加密 false 不需要加密
     * @param callback 返回结果
     */
    public void configDeviceBySoftAp(
            final DeviceConfigInfo config,
            final boolean security,
            boolean traceFlag,
            TraceNode traceNode,
            ICallback<ConfigResult> callback) {
        // The start callback ignores its error argument. doConfigDeviceBySoftAp rechecks
        // startedFlag and posts ERR_MODULE_UNSTARTED if the start failed.
        if (startedFlag.get()) {
            doConfigDeviceBySoftAp(config, security, traceFlag, traceNode, callback);
        } else {
            // 未启动自动启动
            startService(error -> doConfigDeviceBySoftAp(config, security, traceFlag, traceNode, callback));
        }
    }

    /**
     * 具体执行SoftAp对接设备
     *
     * @param deviceConfigInfo 配置设备信息
     * @param security         true 需要进行加密 false不需要加密
     * @param callback         配置结果回调
     */
    public void doConfigDeviceBySoftAp(final DeviceConfigInfo deviceConfigInfo,
                                       final boolean security,
                                       final boolean traceFlag,
                                       final TraceNode traceNode,
                                       final ICallback<ConfigResult> callback) {
        // Each early exit posts onFailure through UIPoster rather than calling back on the
        // caller's thread, the same as the response path.
        if (!startedFlag.get()) {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFailure(ErrorConst.ERR_MODULE_UNSTARTED.toError());
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
                }
            });
            return;
        }

        if (deviceConfigInfo == null) {
            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp deviceConfigInfo is null.");
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    error.setFailureReason("deviceConfigInfo is null");
                    callback.onFailure(error);
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
                }
            });
            return;
        }

        // The trace span exists only when traceFlag is set; the response lambda reports to it.
        TraceNode configTraceNode =
                traceFlag ? TraceFactory.getSingleInstance().configDeviceBySoftApCS(deviceConfigInfo.getDevId(), security, traceNode) : null;

        // This stays RET_USDK_OK unless building the request below throws. Only then does it hold
        // an error to report.
        uSDKError error = ErrorConst.RET_USDK_OK.toError();

        final SoftapConfigReq req = new SoftapConfigReq();
        try {
            req.setNativeSender(softApService);
            // A null uplusId or token is sent as an empty string. The other fields are copied as
            // they are.
            req.setUplusId(deviceConfigInfo.getUplusId() == null ? "" : deviceConfigInfo.getUplusId());
            req.setPassword(deviceConfigInfo.getApPassword());
            req.setSsid(deviceConfigInfo.getApSsid());
            req.setSecurity(security);
            req.setMainGatewayDomain(deviceConfigInfo.getMainGatewayDomain());
            req.setMainGatewayPort(deviceConfigInfo.getMainGatewayPort());
            // setCountry gets "WW" for any non-empty code, while setCountryV2 keeps the raw value.
            // For example, country "DE" sends country "WW" and countryV2 "DE".
            req.setCountry(mapCountryToWorldwide(deviceConfigInfo.getCountry()));
            req.setCountryV2(deviceConfigInfo.getCountry());
            req.setIdentify(deviceConfigInfo.getIdentify());
            req.setBssid(deviceConfigInfo.getApBSsid());
            req.setToken(deviceConfigInfo.getToken() == null ? "" : deviceConfigInfo.getToken());
            req.setMainGatewayIP(deviceConfigInfo.getMainGatewayIP());
            //是否开启dns 服务器配置
            req.setDnsSwitch(deviceConfigInfo.getDnsSwitch());
            req.setBleSwitch(deviceConfigInfo.getBleSwitch());
            //是否创建gw子网
            req.setCreateGwSubNet(deviceConfigInfo.isCreateGwSubNet());

            // -1 marks humanPresence and restartStrat as unset, and the matching request fields
            // are then left untouched.
            if (deviceConfigInfo.getHumanPresence() != -1) {
                req.setHumanPresence(deviceConfigInfo.getHumanPresence());
            }
            if (deviceConfigInfo.getRestartStrat() != -1) {
                req.setRestartStrat(deviceConfigInfo.getRestartStrat());
            }

            //把链路跟踪的traceId传给设备
            req.setTraceId(traceNode != null ? traceNode.getTraceId() : "");

            // The bind code and ts are sent only when the capability flag is set.
            // fillDeviceConfigInfo sets that flag when the device reports a capability of 1.
            if (deviceConfigInfo.isCapability()) {
                req.setBindCode(deviceConfigInfo.getBindCode());
                req.setTs(deviceConfigInfo.getTs());
            }
            fillPowerInfo(deviceConfigInfo, req);
        } catch (UsdkErrorException e) {
            uSDKLogger.e("CFG&BD", "SFAP", "configDeviceBySoftAp Error" + e.getMessage());
            error = e.getError();
            error.setFailureReason(e.getMessage());
        } catch (Exception e) {
            uSDKLogger.e("CFG&BD", "SFAP", "configDeviceBySoftAp Error" + e.getMessage());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason(e.getMessage());
        }

        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            uSDKError finalError = error;
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFailure(finalError);
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
                }
            });
            return;
        }
        BusinessCenter.newInstance().sendRequest(req, 15,
                resp -> {
                    SoftapConfigResp configResp = (SoftapConfigResp) resp;
                    if (traceFlag) {
                        TraceFactory.getSingleInstance().configDeviceBySoftApCR(configResp.getErrNo(),
                                deviceConfigInfo.getDevId(), configResp.getSoftapConfigMode(), configTraceNode);
                    }

                    final ConfigResult result = new ConfigResult(configResp.getSoftapConfigMode(), configResp.getLastMatch(), configResp.getLastErr());

                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            // An errNo of 0 gives onSuccess with a ConfigResult built from the
                            // config mode, last match and last error. Any other errNo gives
                            // onFailure with the ErrorConst mapped from that code. The same result
                            // is attached as JSON under "config_result", so the caller still sees
                            // what the device reported.
                            if (configResp.getErrNo() == 0) {
                                callback.onSuccess(result);
                            } else {
                                uSDKError failure = ErrorConst.getErrorConstById(resp.getErrNo()).toError();
                                failure.put("config_result", JSON.toJSONString(result));
                                callback.onFailure(failure);
                            }
                        } else {
                            uSDKLogger.w("CFG&BD", "SFAP", "configDeviceBySoftAp callback is null,so give up callback");
                        }
                    });
                });
    }

    /**
     * 设备功率信息有效且支持WiFi增强时，把功率档位填入配置请求
     *
     * @param configDeviceInfo 设备配置信息
     * @param softapConfigReq  配置请求
     */
    public void fillPowerInfo(DeviceConfigInfo configDeviceInfo, SoftapConfigReq softapConfigReq) {
        // Starts at -1 and is changed only by the two power branches below.
        int isForce = -1;
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(configDeviceInfo.getDevId());
        // Without a registered device record or its configurable info, the request gets no power
        // fields and no mark is pushed.
        if (uHomeDeviceInfo == null) return;
        ConfigurableDeviceInfo configurableDeviceInfo = uHomeDeviceInfo.getConfigurableInfo();
        if (configurableDeviceInfo == null) return;
        DevicePowerInfo devicePowerInfo = configurableDeviceInfo.getDevicePowerInfo();
        if (devicePowerInfo != null && devicePowerInfo.isValid()) {
            uSDKLogger.d("powerInfo is valid so set to SoftapConfigReq apLevel<%d> powerInfo<%s>", configurableDeviceInfo.getApLevel(), devicePowerInfo);
            // Both branches require the Wi-Fi enhanced ability. The first applies when apLevel is
            // below -76: it sends the maximum powers with isForce 1. Otherwise, a positive
            // non-channel-13 set power sends the set powers, with isForce taken from
            // getForcedExec. Every power value goes through normalizePower, so 0 is sent as -1.
            if (configurableDeviceInfo.getApLevel() < -76 && devicePowerInfo.isWifiEnhancedAbility()) {
                //AP信号较弱时使用最大功率
                softapConfigReq.setTx13DftPwr(normalizePower(devicePowerInfo.getChannel13FactoryPower()));
                softapConfigReq.setTx13TgtPwr(normalizePower(devicePowerInfo.getChannel13MaxPower()));
                softapConfigReq.setTxN13DftPwr(normalizePower(devicePowerInfo.getNonChannel13FactoryPower()));
                softapConfigReq.setTxN13TgtPwr(normalizePower(devicePowerInfo.getNonChannel13MaxPower()));
                isForce = 1;
            } else if (devicePowerInfo.getNonChannel13SetPower() > 0 && devicePowerInfo.isWifiEnhancedAbility()) {
                softapConfigReq.setTx13DftPwr(normalizePower(devicePowerInfo.getChannel13FactoryPower()));
                softapConfigReq.setTx13TgtPwr(normalizePower(devicePowerInfo.getChannel13SetPower()));
                softapConfigReq.setTxN13DftPwr(normalizePower(devicePowerInfo.getNonChannel13FactoryPower()));
                softapConfigReq.setTxN13TgtPwr(normalizePower(devicePowerInfo.getNonChannel13SetPower()));
                isForce = devicePowerInfo.getForcedExec();
            }
            // An isForce of 0 is sent as -1, and any other value is sent unchanged; it stays -1
            // when neither branch applied. For example, forcedExec 0 sends -1 and forcedExec 2
            // sends 2.
            softapConfigReq.setIsForce(isForce != 0 ? isForce : -1);
            // The mark is true only when isForce is 1, either from the first branch or from a
            // forcedExec of 1.
            SighMark.pushMarkWithString(configDeviceInfo.getDevId(), isForce == 1);
        }
    }

    /**
     * 非空国家码统一替换为"WW"
     */
    public final String mapCountryToWorldwide(String country) {
        // "CN" and "US" both map to "WW". An empty string or null is returned as it is.
        if (country != null && country.length() > 0) {
            return "WW";
        }
        return country;
    }


    /**
     * 具体执行查询设备配置信息
     *
     * @param traceFlag true 打开链路日志 false=关闭链路日志
     * @param traceNode 链路对象
     * @param callback  查询设备信息回调
     */
    public final void doGetSoftApDeviceConfigInfo(
            boolean traceFlag,
            TraceNode traceNode,
            ICallback<CommonResult<DeviceConfigInfo>> callback) {
        // Here the callback is called directly on the caller's thread, not through UIPoster. The
        // response handler below also calls the callback directly rather than posting it.
        if (!startedFlag.get()) {
            if (callback != null) {
                callback.onFailure(ErrorConst.ERR_MODULE_UNSTARTED.toError());
            } else {
                uSDKLogger.w("CFG&BD", "SFAP", "doGetSoftApDeviceConfigInfo callback is null,so give up callback");
            }
            return;
        }

        // 正在执行查询过程中,只回调错误
        if (!infoQueryInProgress.compareAndSet(false, true)) {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setDescription("repeat getSoftApDeviceConfigInfo");
            CallbackCaller.onFailure(callback, error);
            return;
        }

        TraceNode queryTraceNode =
                traceFlag ? TraceFactory.getSingleInstance().getSoftApDeviceConfigInfoCS(traceNode) : null;

        final SoftapGetConfigInfoReq req = new SoftapGetConfigInfoReq();
        req.setTraceId(traceNode == null ? "" : traceNode.getTraceId());
        req.setNativeSender(softApService);

        BusinessCenter.newInstance().sendRequest(req, 65,
                resp -> {
                    // The flag is cleared first, before the response is parsed, so a new query is
                    // allowed even if the conversion below throws.
                    infoQueryInProgress.set(false);

                    SoftapGetConfigInfoResp infoResp = (SoftapGetConfigInfoResp) resp;
                    DeviceConfigInfo info = new DeviceConfigInfo();
                    // The device info is filled even when errNo is nonzero, so the trace record
                    // can carry the device id.
                    fillDeviceConfigInfo(infoResp, info);

                    if (traceFlag) {
                        TraceFactory.getSingleInstance().getSoftApDeviceConfigInfoCR(resp.getErrNo(),
                                info.getDevId(), null, infoResp.getSoftapConfigMode(), queryTraceNode);
                    }

                    // On a nonzero errNo the callback gets only the mapped error, without the
                    // filled info.
                    ErrorConst errorConst = ErrorConst.getErrorConstById(resp.getErrNo());
                    if (errorConst != ErrorConst.RET_USDK_OK) {
                        if (callback != null) {
                            callback.onFailure(errorConst.toError());
                        } else {
                            uSDKLogger.w("CFG&BD", "SFAP", "getSoftApDeviceConfigInfo callback is null,so give up callback");
                        }
                        return;
                    }

                    if (callback != null) {
                        CommonResult<DeviceConfigInfo> deviceConfigInfoCommonResult = new CommonResult<>();
                        deviceConfigInfoCommonResult.setData(info);
                        deviceConfigInfoCommonResult.setError(ErrorConst.RET_USDK_OK.toError());
                        // The SoftAP config mode reaches the caller as the extra "scm", next to
                        // the info.
                        deviceConfigInfoCommonResult.putExtra("scm", infoResp.getSoftapConfigMode());
                        callback.onSuccess(deviceConfigInfoCommonResult);
                    } else {
                        uSDKLogger.w("CFG&BD", "SFAP", "getSoftApDeviceConfigInfo callback is null,so give up callback");
                    }
                });
    }

    /**
     * 查询设备配置信息
     *
     * @param traceFlag true 打开链路日志 false=关闭链路日志
     * @param traceNode 链路对象
     * @param callback  查询设备信息回调
     */
    public void getSoftApDeviceConfigInfo(
            boolean traceFlag,
            TraceNode traceNode,
            ICallback<CommonResult<DeviceConfigInfo>> callback) {
        // As in configDeviceBySoftAp, a failed automatic start shows up through the do-method's
        // own startedFlag check as ERR_MODULE_UNSTARTED.
        if (startedFlag.get()) {
            doGetSoftApDeviceConfigInfo(traceFlag, traceNode, callback);
        } else {
            // 未启动自动启动
            startService(error -> {
                doGetSoftApDeviceConfigInfo(traceFlag, traceNode, callback);
            });
        }
    }

    /**
     * 获取SmartLink配置错误信息
     *
     * @param callback 错误回调
     */
    public void getSmartLinkConfigErrorInfo(ISimpleCallback callback) {
        if (startedFlag.get()) {
            doGetSmartLinkConfigErrorInfo(callback);
        } else {
            // 自动启动
            startService(error -> {
                doGetSmartLinkConfigErrorInfo(callback);
            });
        }
    }

    /**
     * 填充设备信息
     *
     * @param configInfoResp 设备配置信息
     * @param config         设备配置信息
     */
    public final void fillDeviceConfigInfo(SoftapGetConfigInfoResp configInfoResp, DeviceConfigInfo config) {
        List<ApInfo> apInfos = configInfoResp.getApList();
        // Each access point is converted one to one and in order. The rssi and capabilities values
        // go through SDKUtils.convert2Int, and the capabilities integer picks the encryption type
        // by index.
        List<ApInfo2> apInfo2s = new ArrayList<>(apInfos.size());
        for (ApInfo apInfo : apInfos) {
            apInfo2s.add(new ApInfo2(apInfo.getSsid(), SDKUtils.convert2Int(apInfo.getRssi()),
                    ApEncryptionType.fromIndex(SDKUtils.convert2Int(apInfo.getCapabilities()))));
        }

        config.init(
                configInfoResp.geteProtocolVer(),
                configInfoResp.getUplusId(),
                configInfoResp.getDevId(),
                configInfoResp.getIp(),
                apInfo2s,
                configInfoResp.getMode());

        // Only a capability value of exactly 1 sets the flag; 0, 2 or any other value clears it.
        config.setCapability(configInfoResp.getCapability() == 1);
    }


    /**
     * 具体执行获取SmartLink错误信息
     *
     * @param callback 错误回调
     */
    public final void doGetSmartLinkConfigErrorInfo(ISimpleCallback callback) {
        if (!startedFlag.get()) {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.ERR_MODULE_UNSTARTED);
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo callback is null,so give up callback");
                }
            });
            return;
        }

        final BasicReq req = new ConfigGetSmartlinkErrNoReq();
        req.setNativeSender(softApService);

        // Unlike the other two requests, no numeric argument is passed to sendRequest here. The
        // response's errNo and SmartLink error number are both given to getErrorConstById, and the
        // resulting ErrorConst is posted through UIPoster.
        BusinessCenter.newInstance().sendRequest(req, resp -> {
            ConfigGetSmartlinkErrNoResp errNoResp = (ConfigGetSmartlinkErrNoResp) resp;
            uSDKLogger.i("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo done,result is " + errNoResp.getSmartlinkErrNo());
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onCallback(ErrorConst.getErrorConstById(errNoResp.getErrNo(), errNoResp.getSmartlinkErrNo()));
                } else {
                    uSDKLogger.w("CFG&BD", "SFAP", "getSmartLinkConfigErrorInfo callback is null,so give up callback");
                }
            });
        });
    }

    /**
     * 0 becomes -1, and any other value, including -1 itself, is returned unchanged, e.g. 18 stays
     * 18.
     */
    public final int normalizePower(int power) {
        if (power == 0) {
            return -1;
        }
        return power;
    }
}
