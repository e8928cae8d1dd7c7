/*
 * Runs SmartLink Wi-Fi configuration of a device and then binds it, with the device's ACK reply as
 * the link between the two phases. startBind first gets a password MD5 from native code and then a
 * bind code. Both continue through config and startBind2, which choose a 16-bit seed, open a trace
 * node and wrap the caller's callback so that a trace report follows every result.
 * startSmartLinkBind sends the configuration and registers an ACK receiver that checks each frame
 * with ConfigSeed. After a match it binds over the cloud (bind-code mode) or registers a local
 * device, and an expired DeadlineTimer ends the wait otherwise. lastResult, traceNode and the
 * static bindActive flag are shared across these callbacks.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNative;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BindCodeInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;

import app.cloud.DeviceSdkFacade;
import app.mesh.callback.DeviceConfigManager;
import app.report.DeviceFinder;
import device.timeout.DeadlineTimer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SmartLinkBinder extends BaseDeviceBinder {

    /**
     * Source of ssid, bssid, password, device id, uplus ids, security flag and timeout for every
     * step; checkState reports a parameter error when it is null.
     */
    public SmartLinkBindInfo bindInfo5;
    /**
     * Cleared at the start of startBind2 and set before any result callback fires, so
     * reportSmartLinkCR, which skips reporting while this is null, always sees the current
     * attempt.
     */
    public CommonResult<DeviceWrapper> lastResult; //上次绑定的结果
    public TraceNode traceNode; //设备配置跟踪节点
    /**
     * Chooses the seed source and the post-ACK path: true binds through
     * DeviceBindingManager/DeviceFinder with the bind code, false builds a local device and relies
     * on a DeadlineTimer.
     */
    public boolean bindCodeMode = true; //是否bindcode绑定模式
    /**
     * Filled by the getBindCode callback in startBind and cleared when that call fails; in
     * bind-code mode a null value makes startBind2 fail at once.
     */
    public BindCodeInfo bindCodeInfo = null;

    /**
     * Static, so it is shared by every binder instance: canBind claims it with compareAndSet and
     * onBindStatus releases it, so only one claim succeeds until the release.
     */
    public static AtomicBoolean bindActive = new AtomicBoolean(false);

    /**
     * 构造方法
     *
     * @param bindInfo 绑定信息
     */
    public SmartLinkBinder(SmartLinkBindInfo bindInfo) {
        super(bindInfo);

        // Both base-class switches start off; isSupportBindCode is later handed to
        // DeviceFinder.startBind in sendBindRequest.
        this.setSupportDeviceBind(false);
        this.setSupportBindCode(false);

        this.bindInfo5 = bindInfo;
        bindCodeMode = true;
    }

    /**
     * 执行配网绑定
     * 
     * @param bindResult 绑定结果
     */
    @Override
    public void config(final IBindCallback<DeviceWrapper> bindResult) {
        if (!bindCodeMode) {
            // Deadline is the timeout in seconds turned into epoch milliseconds, e.g. a timeout of
            // 60 gives now + 60000; in bind-code mode the deadline already set is kept.
            this.setDeadline(System.currentTimeMillis() + bindInfo5.getTimeout() * 1000);
        }

        // 这里单独开线程执行
        uSDKAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                startBind2(bindResult);
            }
        });
    }

    /**
     * 生成种子Id并启动SmartLink配网
     *
     * @param callback 绑定结果回调
     */
    public void startBind2(final IBindCallback<DeviceWrapper> callback) {
        // Clearing here stops a result left over from a previous attempt from being reported for
        // this one.
        this.lastResult = null;

        // 设置种子Id
        int seedId = (new SecureRandom()).nextInt() & 0xFFFF;
        // In bind-code mode the trace is keyed by the bind code's trace id; otherwise by
        // buildSeedKey(seed), and the same key is used again for the CR report in the adapter
        // below.
        if (this.bindCodeMode) {
            if (this.bindCodeInfo == null) {
                uSDKLogger.e("SmartlinkBind bindCodeInfo is null!");
                callback.onFailure(ErrorConst.ERR_USDK_BIND_CODE_FAILED.toError());
                return;
            }
            seedId = this.bindCodeInfo.getSeed() & 0xFFFF;
            // iot-trace
            this.startSmartLinkTrace(this.bindCodeInfo.getTraceIdB());
        } else {
            // iot-trace
            this.startSmartLinkTrace(this.buildSeedKey(seedId));
        }
        // The seed object carries the expected device id suffix, uplus ids and seed value that
        // startSmartLinkBind uses to accept or drop ACK frames.
        final ConfigSeed configSeed = new ConfigSeed(this.bindInfo5.getDeviceId(),
                this.bindInfo5.getUplusIdList(), seedId);
        // start SmartLink config
        this.startSmartLinkBind(configSeed, new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper device) { //设备绑定成功
                // The caller is notified before the CR trace is sent; the report can read
                // lastResult because startSmartLinkBind sets it before calling onSuccess or
                // onFailure.
                CallbackCaller.success(callback, device);
                // source track(little)
                if (SmartLinkBinder.this.bindCodeMode) {
                    SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode,
                            SmartLinkBinder.this.bindCodeInfo != null ? SmartLinkBinder.this.bindCodeInfo.getTraceIdB() : "");
                } else {
                    SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode,
                            SmartLinkBinder.this.buildSeedKey(configSeed.seedValue));
                }
            }

            @Override
            public void notifyProgress(BindProgress progress, String deviceTmpId, String deviceId) { //透传绑定进度
                // Progress goes straight to the caller's callback, so this path checks for null
                // itself instead of going through CallbackCaller.
                if (callback != null) {
                    callback.notifyProgress(progress, deviceTmpId, deviceId);
                }
            }

            @Override
            public void onFailure(uSDKError error) { //绑定失败
                CallbackCaller.failure(callback, error);
                // source track(little)
                if (SmartLinkBinder.this.bindCodeMode) {
                    SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode,
                            SmartLinkBinder.this.bindCodeInfo != null ? SmartLinkBinder.this.bindCodeInfo.getTraceIdB() : "");
                } else {
                    SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode,
                            SmartLinkBinder.this.buildSeedKey(configSeed.seedValue));
                }
            }
        });
    }

    /**
     * Filter for ACK frames: seed is the upper-cased expected device id suffix, uplusIds the
     * upper-cased non-empty uplus ids, and matchedDeviceId is written by matchAck and read by
     * matchSearch.
     */
    public static class ConfigSeed {
        public int seedValue;
        public String seed;
        public List<String> uplusIds;
        public String matchedDeviceId;

        public ConfigSeed(String deviceId, List<String> uplusIds, int seedValue) {
            this.setDeviceId(deviceId);
            this.setUplusIds(uplusIds);
            this.seedValue = seedValue;
        }

        /**
         * 设置设备ID尾缀
         * 
         * @param deviceId 设备Id
         */
        public void setDeviceId(String deviceId) {
            // A null device id leaves seed null, and matchAck then skips the device id check.
            if (deviceId == null) {
                return;
            }

            // Upper-casing here and on the ACK side makes the suffix comparison ignore case.
            this.seed = deviceId.toUpperCase();
        }

        /**
         * 设置协议厂家特征码
         *
         * @param uplusIds 协议厂家特征码列表 
         */
        public void setUplusIds(List<String> uplusIds) {
            // A null list leaves uplusIds null; empty entries are dropped so they can never be
            // matched.
            if (uplusIds == null) {
                return;
            }

            this.uplusIds = new ArrayList<>(uplusIds.size());
            for (String uplusId : uplusIds) {
                if (TextUtils.isEmpty(uplusId)) { continue; }
                this.uplusIds.add(uplusId.toUpperCase());
            }
        }

        /**
         * 结合种子Id、设备Id尾缀和协议厂家特征码，识别成功的ACK帧
         *
         * @param ackDeviceId 设备Id
         * @param ackUplusId 协议厂家特征码 
         * @param ackSeedId 种子Id 
         *
         * @return 是否匹配到了
         */
        public boolean matchAck(String ackDeviceId, String ackUplusId, int ackSeedId) {
            // 种子Id相同、高低字节颠倒后相同或为0时都认为匹配
            if (this.seedValue != ((ackSeedId & 0xFF) << 8) + (ackSeedId & 0xFF00)/(1<<8)
                    && this.seedValue != ackSeedId
                    && ackSeedId != 0) {
                // Reached only when no seed rule holds. Byte-swap example: seedValue 0x1234 and
                // ackSeedId 0x3412 give (0x12 << 8) + 0x3400 / 256 = 0x1200 + 0x34 = 0x1234, a
                // match.
                uSDKLogger.d("ConfigSeed ackSeedId Mismatch!");
                return false;
            }

            // Suffix rule: seed "AB12" accepts an ACK id "0007ab12", because the ACK id is
            // upper-cased before endsWith.
            if (!TextUtils.isEmpty(this.seed)) {
                if (TextUtils.isEmpty(ackDeviceId)) {
                    uSDKLogger.d("ConfigSeed. ackDeviceId is empty!");
                    return false;
                }
                if (!ackDeviceId.toUpperCase().endsWith(this.seed)) {
                    uSDKLogger.d("ConfigSeed. ackDeviceId Mismatch!");
                    return false;
                }
            }

            // The ACK passes this check if its uplus id equals any listed id, ignoring case.
            if (!ListUtil.isNullOrBlank(this.uplusIds)) {
                if (TextUtils.isEmpty(ackUplusId)) {
                    uSDKLogger.d("ConfigSeed. ackUplusId is empty!");
                    return false;
                }
                boolean matched = false;

                for (String uplusId : this.uplusIds) {
                    if (uplusId.equalsIgnoreCase(ackUplusId)) {
                        matched = true;
                        uSDKLogger.d("ConfigSeed. UplusId matched!");
                        break;
                    }
                }

                if (!matched) {
                    return false;
                }
            }

            // The raw ACK device id is kept so that matchSearch can later compare it as a suffix
            // of a searched device id.
            this.matchedDeviceId = ackDeviceId;
            uSDKLogger.d("ConfigSeed. matched ack!");
            return true;
        }

        /**
         * 与已匹配ACK的设备Id比对，识别成功的应答包
         * 
         * @param searchDeviceId 搜索到的设备Id
         * 
         * @return 是否匹配到了
         */
        public boolean matchSearch(String searchDeviceId) {
            // Returns false until matchAck has succeeded, because only then is matchedDeviceId
            // set.
            if (TextUtils.isEmpty(this.matchedDeviceId)) {
                return false;
            }

            if (TextUtils.isEmpty(searchDeviceId)) {
                uSDKLogger.d("ConfigSeed. deviceId is empty!");
                return false;
            }

            // Case-insensitive suffix test: a matched id "AB12" accepts a searched id "0007ab12".
            if (!searchDeviceId.toUpperCase().endsWith(this.matchedDeviceId.toUpperCase())) {
                uSDKLogger.d("ConfigSeed. deviceId Mismatch!");
                return false;
            }

            uSDKLogger.d("ConfigSeed. matched search!");
            return true;
        }
    }

    /**
     * 获取Smart config的配置信息，并向设备发送
     *
     * @param bindResult 绑定结果回调
     */
    public synchronized void startSmartLinkBind(final SmartLinkBinder.ConfigSeed configSeed, final IBindCallback<DeviceWrapper> bindResult) {
        String ssid = this.bindInfo5.getSsid();
        String bssid = this.bindInfo5.getBssid();
        String password = this.bindInfo5.getPassword();
        String deviceId = this.bindInfo5.getDeviceId();
        ArrayList<String> uplusIdList = this.bindInfo5.getUplusIdList();
        boolean isSecurity = this.bindInfo5.isSecurity();

        // Remaining milliseconds are rounded up to whole seconds, e.g. 45001 ms becomes 46 s, so
        // the timeout passed on is never shorter than the time left.
        int timeout = (int)Math.ceil(this.getRemainTime() / 1000.0);

        // 设备发现的结果封装
        final CommonResult<DeviceWrapper> result = new CommonResult<>();

        // 发送smart config信息到设备
        uSDKError error = DeviceConfigManager.getInstance().startApConfig(ssid, bssid, password,
                deviceId, uplusIdList, isSecurity, configSeed.seedValue, timeout);
        uSDKLogger.d("send smart config info " + error);

        // If sending fails, scanning stops and the attempt ends at once with lastResult set, so no
        // receiver or timer is started.
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            DeviceConfigManager.getInstance().stopScan();
            result.setError(error);
            this.lastResult = result;
            bindResult.onFailure(error);
            return;
        }

        // Taken after the config info is sent and before the wait for an ACK; sendBindRequest
        // forwards it to DeviceFinder as the start time.
        final long smlkAckTimeRange = System.currentTimeMillis();

        // 接收ack帧
        result.putExtra("usn", "" + configSeed.seedValue);
        result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        // 配网并监听ACK帧, 通过回调返回获得的设备信息
        SearchManager.getInstance().registerACKReceiver(this::isTimedOut, //ack超时判断
                (rawDeviceId, seedId, uplusId, securityId, configType, devTid) -> { //ack帧
            String ackDeviceId = rawDeviceId;
            uSDKLogger.d("receive smlk ack info deviceId = %s seedId = %d uplusId = %s secVer = %d configMode = %d, realDevId = %s", rawDeviceId, seedId, uplusId, securityId, configType, devTid);

            // 此处优先使用ack中的di作为 plid
            if (!StringUtil.isNullOrBlank(devTid)) {
                ackDeviceId = devTid;
            }

            // Frames that do not match are ignored and the receiver stays registered, so a later
            // frame can still match.
            boolean isMatch = configSeed.matchAck(rawDeviceId, uplusId, seedId); //是否匹配
            if (!isMatch) {
                return;
            }

            // Releasing scan and receiver right after the first match means later ACK frames
            // cannot start a second bind.
            SmartLinkBinder.this.postProgress(bindResult, BindProgress.BIND_DEVICE);
            SmartLinkBinder.this.releaseResources();
            SmartLinkBinder.this.setDeviceIds(ackDeviceId, "", uplusId);
            SmartLinkBinder.this.queryBindTimestamp(SmartLinkBinder.this.getDevId(), "");
            // "dId" and "scm" let reportSmartLinkCR report the device id and config type even if
            // no device object is produced.
            result.putExtra("dId", rawDeviceId);
            result.putExtra("scm", configType);

            // Bind-code path: the device is bound over the cloud with retries for the time left; a
            // success with a null device sends no callback.
            if (SmartLinkBinder.this.bindCodeMode) {
                DeviceFinder.getInstance().release();
                DeviceBindingManager.getInstance().bindDeviceWithRetry(ackDeviceId, "", uplusId, 0L,
                        1, SmartLinkBinder.this.getRemainTime(), SmartLinkBinder.this.getSRNode(), new ICallback<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper device) {
                        if (device != null) {
                            result.setError(ErrorConst.RET_USDK_OK.toError());
                            result.setData(device);
                            SmartLinkBinder.this.lastResult = result;

                            bindResult.onSuccess(device);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        result.setError(error);
                        SmartLinkBinder.this.lastResult = result;
                        bindResult.onFailure(result.getError());
                    }
                });
            } else {
                // Local path: the result is marked OK and a locally registered device is handed
                // back, with no cloud bind here.
                result.setError(ErrorConst.RET_USDK_OK.toError());
                result.setData(SmartLinkBinder.this.buildLocalDevice(ackDeviceId, uplusId, uSDKDeviceNetTypeConst.NET_LOCAL));

                SmartLinkBinder.this.lastResult = result;
                if (result.getError().sameAs(ErrorConst.RET_USDK_OK) && result.getData() != null) {
                    bindResult.onSuccess(result.getData());
                } else {
                    SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode, SmartLinkBinder.this.buildSeedKey(seedId));
                    bindResult.onFailure(result.getError());
                }
            }
        }, registerError -> { //注册ack监听结果
            // If the ACK receiver could not be registered, scan and receiver are released and the
            // attempt fails with the registration error.
            if (!registerError.sameAs(ErrorConst.RET_USDK_OK)) {
                SmartLinkBinder.this.releaseResources();
                result.setError(registerError);
                SmartLinkBinder.this.lastResult = result;
                bindResult.onFailure(result.getError());
                return;
            }
            // In bind-code mode, binding is also started through DeviceFinder while ACK frames are
            // still awaited.
            if (bindCodeMode) {
                sendBindRequest(bindResult, deviceId, result, smlkAckTimeRange);
            } else {
                // 起一个 DeadlineTimer，等待 ACK
                final DeadlineTimer deadlineTimer = new DeadlineTimer(new AtomicLong(getDeadline()), false) {
                    @Override
                    public void onExpired() {
                        if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                            return;
                        }
                        SmartLinkBinder.this.releaseResources();
                        SmartLinkBinder.this.reportSmartLinkCR(SmartLinkBinder.this.traceNode, SmartLinkBinder.this.buildSeedKey(configSeed.seedValue));
                        result.setError(ErrorConst.ERR_USDK_NOT_RECV_ACK.toError());
                        SmartLinkBinder.this.lastResult = result;

                        bindResult.onFailure(result.getError());
                    }
                };
                deadlineTimer.start();
            }
        });
    }

    /**
     * 检查是否超时
     *
     * @return 超时与否标志
     */
    public boolean isTimedOut() {
        // Inclusive: at the exact deadline millisecond the attempt already counts as timed out.
        return System.currentTimeMillis() >= this.getDeadline();
    }

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Stops config scanning and drops the ACK receiver; it is called after a matching ACK, on
        // registration failure, on timer expiry and on DeviceFinder results.
        DeviceConfigManager.getInstance().stopScan();
        SearchManager.getInstance().unregisterACKReceiver();
    }

    /**
     * Key is MD5 of the decimal seed followed by the password, with null taken as empty; e.g. seed
     * 4660 and password "pw" hash the text "4660pw".
     */
    public String buildSeedKey(int seedId) {
        String password = this.bindInfo5.getPassword();
        if (password == null) {
            password = "";
        }
        return Encrypt.md5(new StringBuffer().append(seedId).append(password).toString());
    }

    @Override
    public uSDKError checkState() {
        // A missing token, a null bindInfo or a bad password returns at once. Later checks (ssid,
        // timeout, typeId) go on: failReason gathers every failure, and the error returned is the
        // one created by the last failing check.
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        StringBuilder failReason = new StringBuilder();

        String token = SDKRuntime.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (this.bindInfo5 == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        }
        // 检测 password 合法性
        String mPassword = this.bindInfo5.getPassword();
        if (validateIllegalPassword(mPassword)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password");
            error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            int passwordLength = mPassword == null ? 0 : mPassword.length();
            error.setFailureReason("password length=" + passwordLength);
            error.put("mPassword", "length=" + passwordLength);
            return error;
        }

        String ssid = this.bindInfo5.getSsid();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failReason.append(",").append("ssid=").append(ssid);
            error.put("illegal parameter ssid : " + ssid);
            error.put("ssid", "" + ssid);
        }

        int mTimeout = this.bindInfo5.getTimeout();
        // Accepted timeout range is 30 to 180 seconds inclusive; 29 or 181 is rejected.
        if (mTimeout < 30 || mTimeout > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + mTimeout);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failReason.append(",").append("timeout=").append(mTimeout);
            error.put("illegal parameter timeout :" + mTimeout);
            error.put("mTimeout", mTimeout + "");
        }

        List<String> mUpLusIdList = this.bindInfo5.getUplusIdList();
        if (!ListUtil.isNullOrBlank(mUpLusIdList)) {
            ArrayList<String> upLusIdList = new ArrayList<>(mUpLusIdList);
            for (String typeId : upLusIdList) {
                if (TextUtils.isEmpty(typeId)) {
                    continue;
                }
                // Empty ids are skipped; the first id whose length is not 32 or 64 is recorded and
                // the loop stops.
                if (typeId.length() != 32 && typeId.length() != 64) {
                    error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                    failReason.append(",").append("typeId=").append(typeId);
                    error.put("illegal parameter typeId " + typeId);
                    error.put("typeId", typeId + "");
                    break;
                }
            }
        }

        if (error.sameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
            // Removes the leading comma, e.g. ",ssid=x,timeout=10" becomes "ssid=x,timeout=10".
            error.setFailureReason(failReason.toString().replaceFirst(",", ""));
            return error;
        }
        // Only when every local check has passed do the base-class checks run.
        return super.checkState();
    }


    /* =========== iot-trace =========== */
    //开始设备配置(smartLinkCS)
    public TraceNode startSmartLinkTrace(String seedValue) {
        // Stored so that the CR reports and bindWithCallback can use this node later.
        this.traceNode = TraceFactory.getSingleInstance().smartLinkCS(this.bindInfo5.getDeviceId(), this.bindInfo5.isSecurity(), this.getSRNode(), seedValue);
        return this.traceNode;
    }

    //上报设备配置(smartLinkSS)
    @Override
    public void onBindError(uSDKError error) {
        // Errors without a "prot" entry are traced with protocol "local".
        String prot = (String) error.getExtendedInfo().get("prot");
        if (prot == null || prot.isEmpty()) {
            prot = "local";
        }
        int errCode = error.getCode();

        TraceFactory.getSingleInstance().bindDeviceBySmartLinkSS(errCode, this.getDevId(), "", this.getSRNode(), prot, error.getExtendedString());
    }

    //上报跟踪(smartLinkCR)
    public void reportSmartLinkCR(TraceNode node, String seedValue) {
        // No report is possible before a result exists or without a trace node.
        if (this.lastResult == null || node == null) {
            uSDKLogger.e("fail to send smartLinkCR trace!!");
            return;
        }
        try {
            // Without device data, the id comes from the "dId" extra and the security version is
            // -1; exceptions are logged and swallowed so tracing cannot break the bind flow.
            TraceFactory.getSingleInstance().smartLinkCR(
                    this.lastResult.getError().getCode(),
                    this.lastResult.getData() == null ? (String)this.lastResult.getExtra("dId") : this.lastResult.getData().getDevice().getDeviceId(),
                    this.lastResult.getData() == null ? -1 : this.lastResult.getData().getDevice().getSecurityVersion(),
                    String.valueOf(this.lastResult.getExtra("scm")),
                    String.valueOf(this.lastResult.getExtra("usn")),
                    node, seedValue);
        } catch (Exception e) {
            uSDKLogger.e("smartLinkCR get excp : %s", e.getMessage());
        }
    }


    @Override
    public boolean canBind() {
        // The base result is ignored; only claiming the static bindActive flag decides whether
        // binding may start.
        super.canBind();
        return bindActive.compareAndSet(false, true);
    }

    public void setBindCodeMode(boolean bindCodeMode) {
        this.bindCodeMode = bindCodeMode;
    }

    @Override
    public void prepareBind() {
        // Creates the SR trace node that later bind calls and traces use as parent; with no
        // bindInfo the variant without parameters is used.
        TraceNode SRNode;
        if (this.bindInfo5 == null) {
            SRNode = TraceFactory.getSingleInstance().bindDeviceBySmartLinkSRWithNoIpm(null);
        } else {
            SRNode = TraceFactory.getSingleInstance().bindDeviceBySmartLinkSR(this.bindInfo5.getSsid(),
                    this.bindInfo5.getBssid(), this.bindInfo5.getPassword(), this.bindInfo5.getDeviceId(),
                    this.bindInfo5.isSecurity(), this.bindInfo5.getUplusIdList(),
                    this.bindInfo5.getTimeout(), this.bindInfo5.getAppCsNode());
        }
        this.setSRNode(SRNode);
    }

    @Override
    public void startBind(final IBindCallback<DeviceWrapper> callback) {
        //bind notify
        this.postProgress(callback, BindProgress.SEND_CONFIG_INFO);

        // The native call returns JSON with "errNo" and "password"; a parse failure gives
        // ERR_INTERNAL and a non-zero errNo is passed on as the error code.
        String passwordMd5Rsp = SDKBaseNative.genPasswdMd5(bindInfo5.getPassword());
        JSONObject passwordMd5JsonObj = JSONObject.parseObject(passwordMd5Rsp);
        if (null == passwordMd5JsonObj) {
            CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
            uSDKLogger.e("parseObject passwordMd5 error!");
            return;
        }
        int errNo = passwordMd5JsonObj.getInteger("errNo");
        if (0 != errNo) {
            uSDKLogger.e("genPasswdMd5 error<%d>", errNo);
            uSDKError error = new uSDKError();
            error.setCode(errNo);
            error.setFailureReason("genPasswdMd5 error");
            CallbackCaller.failure(callback, error);
            return;
        }
        String passwordMd5 = passwordMd5JsonObj.getString("password");

        //get bindCode
        DeviceBindingManager.getInstance().getBindCode(this.getRemainTime(), passwordMd5, getTraceId(), new ICallback<BindCodeInfo>() {
            @Override
            public void onSuccess(BindCodeInfo data) {
                bindCodeInfo = data;
                config(callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                bindCodeInfo = null;
                CallbackCaller.failure(callback, error);
            }
        });
    }

    //携带bindCode发起请求
    @Override
    public void onDeviceOnline() {
        DeviceSdkFacade cloud = uSDKDeviceManager.getSingleInstance().getCloudUser();
        // The status query needs both a cloud user and a bind code; otherwise this is a no-op.
        if (cloud != null && bindCodeInfo != null) {
            cloud.queryDeviceStatus(getDevId(), this.bindCodeInfo.getBindCode(), 1, 5, getTraceId(), null);
        }
    }

    /**
     * 发送查询命令并接收查询结果
     * @param callback 绑定的回调
     */
    public void sendBindRequest(final IBindCallback<DeviceWrapper> callback, String deviceId, final CommonResult<DeviceWrapper> result, long startTime) {

        // Without bindCodeInfo the bind code sent is 0; a success with null data releases
        // resources but sends no callback.
        DeviceFinder.getInstance().startBind(deviceId, this.getDeviceTmpId(), (bindCodeInfo != null ? bindCodeInfo.getBindCode() : 0L), 1, getRemainTime(), this.getSRNode(), this.isSupportBindCode(), startTime, this.getLastBindTimestamp(), new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper data) {
                releaseResources();
                if (data != null) {
                    // 绑定成功
                    result.setError(ErrorConst.RET_USDK_OK.toError());
                    result.setData(data);
                    SmartLinkBinder.this.lastResult = result;

                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                releaseResources();

                // A device that is not found locally plus a bind-result timeout is reported to the
                // caller as ERR_USDK_NOT_RECV_ACK.
                if (error != null && error.sameAs(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT)) {
                    error = ErrorConst.ERR_USDK_NOT_RECV_ACK.toError();
                }

                result.setError(error);
                SmartLinkBinder.this.lastResult = result;
                callback.onFailure(error);
            }
        });
    }

    /**
     * Creates and registers the device in DeviceRegistry under the given net type, then wraps it;
     * the result is never null.
     */
    public DeviceWrapper buildLocalDevice(String deviceId, String uplusId, uSDKDeviceNetTypeConst netType) {
        DeviceRegistry registry = DeviceRegistry.getInstance();
        uSDKDevice device = registry.createDevice(deviceId, "", "", uplusId);
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 info2 = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, uplusId, "");
        registry.addDevice(device, info2, netType);
        DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDevice(device);

        return wrapper;
    }

    @Override
    public void bindWithCallback(DeviceWrapper data, ICallback<DeviceWrapper> callback) {

        // Binding is traced under the SmartLink node when one exists, otherwise under the SR node.
        TraceNode traceNode = this.traceNode;

        uSDKDeviceInfo deviceInfo = data.getDevice();
        String deviceId = deviceInfo.getDeviceId();
        String plid = deviceInfo.getDeviceTmpId();
        String uplusId = deviceInfo.getUplusId();

        DeviceBindingManager.getInstance().bindDeviceWithRetry(deviceId, plid, uplusId, 0L, 1, getRemainTime(), traceNode == null ? this.getSRNode() : traceNode, callback);
    }

    @Override
    public void onBindStatus(int status) {
        super.onBindStatus(status);

        // Releasing the static flag lets the next canBind call on any instance succeed.
        bindActive.set(false);
    }
}
