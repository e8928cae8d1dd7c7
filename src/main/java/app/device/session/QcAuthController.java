/*
 * Tracks one device's BLE signal level and its RSSI-based authorization, keeping the results in
 * the device's QCDeviceInfo and control state. A builder collects the device, an optional message
 * callback and an optional completion listener, then builds the controller, refreshes the level
 * from the average RSSI and registers it on the device. RSSI reports and auth() both run doAuth: a
 * device that needs no auth becomes controllable at once, while one that needs it opens an
 * RssiCalculateInfo session that a self-rescheduling message checks every 500 ms until it
 * succeeds. stopAuth and cleanAuth cancel that pending message by its per-device key.
 */
package app.device.session;

import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;
import com.galdarix.uhome.usdk.base.api.SignalLevel;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.library.mq.OnMsgCallback;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.RssiCalculateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * QC device controller: maps the phone-side RSSI to BLE signal levels and
 * drives the RSSI based authorization of the device.
 */
public class QcAuthController implements QCDeviceController {
    /**
     * Topic on which reportDeviceUpdate publishes the filled-in device info.
     */
    private static final String TOPIC_QUICK_CREATE = "TOPIC_QUICK_CREATE";
    /**
     * Length in ms of the SoftAp wait measured by isSoftApDelayCompleted, and the delay of the
     * message it posts to msgCallback.
     */
    private static final long SOFTAP_DELAY = 10000L;
    /**
     * Gets the device's MAC, id or temp id appended once in the constructor, so log lines of
     * different controllers can be told apart.
     */
    private String logTag = "UHomeQCController";
    /**
     * Period in ms between auth ticks, also used to turn a session's receive count into the
     * authorized time, e.g. 6 receives give 3000 ms.
     */
    private final static int AUTH_LOOP_INTERVAL = 500;
    /**
     * Null until initQCBLESignalLevelRange builds the five bands, ordered from level 5 down to
     * level 1; refreshSignalLevel searches them in that order.
     */
    private List<SignalLevel> rssiLevels;   // rssi 分段区间
    private final UHomeDeviceInfo deviceInfo;
    private final OnAuthCompletedListener authListener;
    private final OnMsgCallback msgCallback;
    /**
     * 0 means the SoftAp wait has not started, a wall-clock time means it started then, and -1 is
     * set by whenBleIn; cleanAuth puts it back to 0.
     */
    private long authStartTime;
    /**
     * Set the first time reportDeviceUpdate passes its gate, which then adds the search and auth
     * trace nodes; later updates skip them until cleanAuth clears it.
     */
    private boolean authStarted;
    /**
     * True from when a tick is scheduled until the tick loop sees success; it stops doAuth from
     * starting a second loop. cleanAuth also clears it.
     */
    private boolean authInProgress;
    /**
     * Created lazily by ensureTrace and kept for the controller's life; cleanAuth does not drop
     * it.
     */
    private Trace trace;
    /**
     * Sample session of the running auth; null means doAuth has not started one, and cleanAuth
     * sets it back to null.
     */
    private RssiCalculateInfo qcSession;


    /**
     * Reached only through QcControllerBuilder.build. The device info must be non-null, since it
     * is dereferenced for the first log line; the bands are built last because they read the
     * device's phone RSSI threshold.
     */
    private QcAuthController(QcControllerBuilder builder) {
        this.deviceInfo = QcControllerBuilder.getDeviceInfo(builder);
        this.msgCallback = QcControllerBuilder.getMsgCallback(builder);
        this.authListener = QcControllerBuilder.getAuthListener(builder);
        this.authStartTime = 0;
        this.authStarted = false;
        uSDKLogger.d("%s create %s %s", logTag, deviceInfo, deviceInfo.getQCDeviceInfo());
        // Extended after the first log line, which therefore carries the bare tag.
        logTag += ":" + describeDevice(deviceInfo) + " ";
        initQCBLESignalLevelRange();
    }

    public static QcControllerBuilder newBuilder(UHomeDeviceInfo deviceInfo) {
        return new QcControllerBuilder(deviceInfo);
    }

    /**
     * Picks the first non-empty of MAC, device id and temp id; a null device or all-empty ids give
     * an empty string.
     */
    private String describeDevice(UHomeDeviceInfo d) {
        if (null == d) {
            return "";
        }

        if (!TextUtils.isEmpty(d.getMac())) {
            return d.getMac();
        }

        if (!TextUtils.isEmpty(d.getDeviceId())) {
            return d.getDeviceId();
        }

        if (!TextUtils.isEmpty(d.getDeviceTmpId())) {
            return d.getDeviceTmpId();
        }

        return "";
    }

    /**
     * Key of the SoftAp delay message, so whenBleIn can remove it.
     */
    private String controllerTopic() {
        return "QCController_" + getDeviceKey();
    }

    /**
     * Key of the auth tick message, so removeAuthTopic can cancel a pending tick.
     */
    private String authTopic() {
        return "QC_Auth_" + getDeviceKey();
    }


    /**
     * Runs only for a device with the confirmation flag or on the new flow, the same gate doAuth
     * checks. It copies the configurable info into DeviceInfo, using the MAC as the device id and
     * fixing config status and accessory Wi-Fi to 1, publishes the device on the quick-create
     * topic, then notifies listeners of the changed info.
     */
    private void reportDeviceUpdate() {
        QCDeviceInfo qcInfo = deviceInfo.getQCDeviceInfo();
        boolean isQcNewFlow = qcInfo.isQcNewFlow();
        if (!qcInfo.isConfirmationFlag() && !isQcNewFlow) {
            return;
        }

        ConfigurableDeviceInfo cdi = deviceInfo.getConfigurableInfo();
        DeviceInfo di = deviceInfo.getDeviceInfo();
        di.setProductCode(cdi.getProductCode(), false);
        di.setDevId(deviceInfo.getMac());
        di.setDeviceTmpId(deviceInfo.getDeviceTmpId());
        di.setConfigVer(cdi.getConfigVer());
        di.setConfigStatus(1);

        DeviceInfo.BleInfo bleInfo = di.getBleInfo();
        bleInfo.setProtocol(cdi.getProtocol());
        bleInfo.setProtocolVers(cdi.getProtocolVers());
        bleInfo.setSecurityVersionName(cdi.getSecurityVersion());
        bleInfo.setWifiMac(cdi.getWifiMac());
        bleInfo.setBleDevId(cdi.getBleDevId());
        bleInfo.setAccessoryWifi(1);

        UHomeMq.obtainTopic(TOPIC_QUICK_CREATE)
                .obj(deviceInfo)
                .send();

        deviceInfo.getQCDeviceInfo().notifyInfoChanged();
        if (!this.authStarted) {
            authStarted = true;
            Trace trace = ensureTrace();
            if (null != trace) {
                addSearchTraceNode(trace, this.deviceInfo);
                reportAuthResult(trace);
            }
        }
    }

    /**
     * Creates the trace once, with a new trace id that replaces the one stored on QCDeviceInfo
     * (both are logged); callers still check the result for null.
     */
    private Trace ensureTrace() {
        if (null != this.trace) {
            return this.trace;
        }

        QCDeviceInfo qcdi = deviceInfo.getQCDeviceInfo();
        String oldId = qcdi.getQcTraceId();
        String traceId = Trace.newTraceId();
        qcdi.setQcTraceId(traceId);
        uSDKLogger.d("%s %s old = %s, new traceId = %s", logTag, deviceInfo.getDeviceId(), oldId, traceId);
        this.trace = Trace.createTrace(traceId, "bind");
        return this.trace;
    }

    /**
     * Records the device's search-time configurable values as JSON under "ipm", together with the
     * phone brand and model, OS release, SDK version and a timestamp.
     */
    private void addSearchTraceNode(Trace trace, UHomeDeviceInfo d) {
        ConfigurableDeviceInfo cdi = d.getConfigurableInfo();
        DITraceNode node = new DITraceNode("bind", "qcDevSearchResult", cdi.getDevId(), "0", VersionManager.getInstance().getSDKVersion());
        node.add("sys", TraceNodeSystem.USDK.name());
        node.add("aId", SDKRuntime.getInstance().getAppId());
        node.add("dId", cdi.getDevId());
        node.add("prot", "local");
        Map<String, Object> sd = new HashMap<>(4);
        sd.put("name", cdi.getName());
        sd.put("bleDevId", cdi.getBleDevId());
        sd.put("RSSI", cdi.getRssi());
        sd.put("devId", cdi.getDevId());
        sd.put("accessoryWifi", 1);
        sd.put("isNeedAuth", cdi.getIsNeedAuth());
        sd.put("DeviceRole", 0);
        sd.put("configureBindingMode", cdi.getConfigVer());
        sd.put("hwPlatform", cdi.getHwPlatform());
        sd.put("hwVer", cdi.getHwVer());
        sd.put("productCode", cdi.getProductCode());
        node.add("ipm", JSON.toJSONString(sd));
        node.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        node.add("mver", Build.VERSION.RELEASE);
        node.add("ver", VersionManager.getInstance().getSDKVersion());
        node.add("ts", String.valueOf(System.currentTimeMillis()));
        trace.addDITraceNode(node);
    }

    /**
     * Temp id, or the device id when the temp id is empty; both message keys are built from it.
     */
    private String getDeviceKey() {
        String tmpId = deviceInfo.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            tmpId = deviceInfo.getDeviceId();
        }
        return tmpId;
    }

    /**
     * The flag is set before posting so a doAuth that runs before the tick fires sees the loop as
     * running and does not post a second one.
     */
    private void scheduleAuthDelayed(long ms) {
        this.authInProgress = true;
        UHomeMq.obtain(authTimeoutCallback)
                .key(authTopic())
                .delay(ms)
                .send();
    }

    private void scheduleAuth() {
        scheduleAuthDelayed(0);
    }

    /**
     * Cancels a pending tick by its key; the caller's stack is logged only in debug mode.
     */
    private void removeAuthTopic() {
        uSDKLogger.d("%s stop call %s", logTag, uSDKLogger.isDebug() ? uSDKLogger.getLastStack(3) : "");
        UHomeMq.instance().remove(authTopic());
    }

    @Override
    public void connect() {

    }

    @Override
    public void disConnect() {

    }

    /**
     * Returns true only when the average RSSI falls in a band whose level differs from the stored
     * one, and then stores that level. It returns false when the strategy is off, the bands are
     * not built, no band holds the value, or the level is unchanged.
     */
    @Override
    public boolean refreshSignalLevel(int avgRssi) {
        if (!StrategyHelper.isUseQCRSSIStrategy()) {
            return false;
        }

        // 未初始化 rssi 分段则退出
        if (null == rssiLevels) {
            return false;
        }

        // 查找 rssi 所处区间
        SignalLevel targetLevel = null;
        // Bands are half-open, min inclusive and max exclusive, and the first match wins. With the
        // example bands below, -80 lands in [-85, -75) and gives level 3, while 0 or anything
        // below -100 matches none.
        for (SignalLevel level : rssiLevels) {
            if (avgRssi < level.getRssiMax() && avgRssi >= level.getRssiMin()) {
                targetLevel = level;
                break;
            }
        }

        if (null == targetLevel) {
            uSDKLogger.w("%s target level not found by %d", logTag, avgRssi);
            return false;
        }

        // Comparing with the stored level means callers see true only on a real transition.
        int change = deviceInfo.getQCDeviceInfo().getQcBleSignalLevel();
        int newLevel = targetLevel.getSignalLevel();
        if (change == newLevel) {
            return false;
        }

        deviceInfo.getQCDeviceInfo().setQcBleSignalLevel(newLevel);
        uSDKLogger.d("%s deviceTempId = %s, avgRssi = %d, origin = %d, new = %d!", logTag, deviceInfo.getDeviceTmpId(), avgRssi, change, newLevel);
        return true;
    }

    /**
     * Builds five bands from the device's phone RSSI threshold and the strategy's add and subtract
     * points. It does nothing while the strategy is off or the threshold is zero, and once five
     * bands exist it keeps them.
     */
    @Override
    public void initQCBLESignalLevelRange() {
        if (!StrategyHelper.isUseQCRSSIStrategy()) {
            return;
        }
        QCRSSIStrategy strategy = StrategyHelper.getQCRSSIStrategy();
        int phoneRSSIThreshold = deviceInfo.getQCDeviceInfo().getPhoneRSSIThreshold();
        if (phoneRSSIThreshold == 0) {
            return;
        }

        if (null != rssiLevels && rssiLevels.size() == 5) {
            return;
        }

        // Example, reading each SignalLevel's arguments as min, max, level: threshold -70 with
        // both points 5 gives excellent [-65, 0) at level 5 and good [-75, -65) at level 4.
        int excellentMin = phoneRSSIThreshold + strategy.getQcRSSIAddPoint();
        int goodMin = phoneRSSIThreshold - strategy.getQcRSSISubtractPoint();
        rssiLevels = new ArrayList<>();
        rssiLevels.add(new SignalLevel(excellentMin, 0, 5));
        rssiLevels.add(new SignalLevel(goodMin, excellentMin, 4));

        // The step is (100 - |threshold|) / 3 with integer division: -70 gives 10, so average is
        // [-85, -75); -72 would give 9.
        int averageMin = goodMin - (100 - Math.abs(phoneRSSIThreshold)) / 3;
        SignalLevel averageLevel = new SignalLevel(averageMin, goodMin, 3);
        rssiLevels.add(averageLevel);

        // Poor is the average band moved one step down: [-95, -85) at level 2 in the example.
        SignalLevel poorLevel = new SignalLevel(averageLevel.getRssiMin() - (100 - Math.abs(phoneRSSIThreshold)) / 3, averageLevel.getRssiMax() - (100 - Math.abs(phoneRSSIThreshold)) / 3, 2);
        rssiLevels.add(poorLevel);


        // Poor's max minus one step equals poor's min, so very poor runs from -100 up to it:
        // [-100, -95) at level 1.
        SignalLevel veryPoor = new SignalLevel(-100, poorLevel.getRssiMax() - (100 - Math.abs(phoneRSSIThreshold)) / 3, 1);
        rssiLevels.add(veryPoor);
        uSDKLogger.d("%s devTempId %s excellent%s, good%s, average%s, poor%s, veryPoor%s", logTag, deviceInfo.getDeviceTmpId(), this.rssiLevels.get(0), this.rssiLevels.get(1), averageLevel, poorLevel, this.rssiLevels.get(4));
    }

    /**
     * Every call resets the control state to NONE. The first call with authStartTime 0 starts the
     * 10 s wait, posts msgCallback keyed by controllerTopic to fire after it, and returns false;
     * later calls return true once 10 s have passed. After whenBleIn sets -1, now minus -1 is
     * always at least 10000, so it returns true at once.
     */
    @Override
    public boolean isSoftApDelayCompleted() {
        // The trace is logged before the state is overwritten so it can record the old state.
        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", DeviceControlState.NONE.name(), deviceInfo.getQCDeviceInfo().getControlState().name(), 1);
        deviceInfo.getQCDeviceInfo().setControlState(DeviceControlState.NONE);
        if (0 == this.authStartTime) {
            this.authStartTime = System.currentTimeMillis();
            UHomeMq.obtainDelay(SOFTAP_DELAY, this.msgCallback)
                    .key(controllerTopic())
                    .send();
            uSDKLogger.d("%s softAp delay 10s %s", logTag, deviceInfo);
            return false;
        }
        return System.currentTimeMillis() - this.authStartTime >= SOFTAP_DELAY;
    }

    /**
     * Ends the SoftAp wait: -1 makes isSoftApDelayCompleted return true, and the pending delay
     * message is removed.
     */
    @Override
    public void whenBleIn() {
        this.authStartTime = -1;
        UHomeMq.instance().remove(controllerTopic());
    }

    /**
     * The sample is stored first because doAuth reads it back from the configurable info.
     */
    @Override
    public void refreshRssi(int rssi) {
        deviceInfo.getConfigurableInfo().setRssi(rssi);
        doAuth();
    }

    @Override
    public void auth() {
        doAuth();
    }

    /**
     * Does nothing without a session key or unless the confirmation flag or new flow is set.
     * isNeedAuth 0 makes the device controllable at once with an authorized time of 0; 1 runs the
     * RSSI session; any other value does nothing.
     */
    private void doAuth() {
        String tp = controllerTopic();
        ConfigurableDeviceInfo cdi = deviceInfo.getConfigurableInfo();
        QCDeviceInfo qdi = deviceInfo.getQCDeviceInfo();
        if (TextUtils.isEmpty(qdi.getSessionKey())) {
            return;
        }

        if (!qdi.isConfirmationFlag() && !qdi.isQcNewFlow()) {
            return;
        }
        int isNeedAuth = cdi.getIsNeedAuth();
        if (isNeedAuth == 0) {
            qdi.setPhoneAuthorizedTime(0L);
            DeviceControlState state = QCDeviceController.toControllable(qdi);
            DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", state.name(), qdi.getControlState().name(), 1);
            qdi.setControlState(state);
            reportDeviceUpdate();
        } else if (isNeedAuth == 1) {
            // 已认证成功的，后续都算可控
            if(qdi.isPhoneAuthorized()){
                // The state is refreshed, but nothing is republished or traced again for an
                // already authorized device.
                DeviceControlState state = QCDeviceController.toControllable(qdi);
                DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", state.name(), qdi.getControlState().name(), 1);
                qdi.setControlState(state);
                return;
            }

            int rssi = cdi.getRssi();
            String deviceId = deviceInfo.getDeviceId();
            RssiCalculateInfo session = this.qcSession;
            if (null != session) {
                // The session's success is mirrored into the phone-authorized flag on every
                // sample, so the early return above takes over once it is set.
                boolean isCompleted = session.isSuccess();
                qdi.setPhoneAuthorized(isCompleted);
                if (!isCompleted) {
                    uSDKLogger.d("%s qcDoAuth continue %s %s", logTag, deviceInfo, rssi);
                    // Until success, each sample is counted and added to the session; the tick
                    // loop evaluates it.
                    session.countReceive();
                    session.addRssi(rssi);
                } else {
                    uSDKLogger.d("%s qcDoAuth completed %s ", logTag, deviceInfo);
                    // Authorized time is receive count times 500 ms: 8 samples give 4000 ms, later
                    // reported as the auth node's span.
                    qdi.setPhoneAuthorizedTime((long) session.getReceiveCount() * (long) AUTH_LOOP_INTERVAL);
                    DeviceControlState state = QCDeviceController.toControllable(qdi);
                    DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", state.name(), qdi.getControlState().name(), 1);
                    qdi.setControlState(QCDeviceController.toControllable(qdi));
                    // Read before reportDeviceUpdate, which sets authStarted; true means that
                    // update adds both trace nodes itself, since it passes the same gate doAuth
                    // already passed.
                    boolean nodesAddedByUpdate = !this.authStarted;
                    reportDeviceUpdate();
                    // Completion ends the tick loop, then notifies the optional listener and adds
                    // the auth trace node unless the update already added it.
                    removeAuthTopic();
                    if (null != this.authListener) {
                        this.authListener.onAuthCompleted(deviceInfo);
                    }
                    if (!nodesAddedByUpdate) {
                        reportAuthResult(null);
                    }
                }
            } else {
                uSDKLogger.d("%s qcDoAuth auth begin rssi:%s %s %s", logTag, rssi, deviceInfo, qdi);
                // Without a device id the session is named with the controller topic instead.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = tp;
                }
                DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", DeviceControlState.NEAR_CONTROLLABLE.name(), qdi.getControlState().name(), 1);
                // The device shows as near-controllable while the session collects samples.
                qdi.setControlState(DeviceControlState.NEAR_CONTROLLABLE);
                // A new session starts with the phone threshold and this first sample; the loop is
                // scheduled only if no tick is already pending.
                session = new RssiCalculateInfo(deviceId);
                session.setPhoneRssiThreshold(qdi.getPhoneRSSIThreshold());
                session.countReceive();
                session.addRssi(rssi);
                this.qcSession = session;
                if (!this.authInProgress) {
                    scheduleAuth();
                }
            }
        }
    }

    /**
     * Uses the given trace or lazily creates one, and adds the auth node unless no trace is
     * available.
     */
    private void reportAuthResult(Trace trace) {
        if (null == trace) {
            trace = ensureTrace();
        }
        if (null == trace) {
            return;
        }
        this.addAuthTraceNode(trace, this.deviceInfo);
    }

    /**
     * Stops without notifying listeners of the change.
     */
    @Override
    public void stopAuth() {
        stopAuth(false);
    }

    /**
     * Cancels the pending tick and sets the state to NONE, notifying listeners only when emit is
     * true. The session, flags and trace are kept; cleanAuth is the full reset.
     */
    @Override
    public void stopAuth(boolean emit) {
        removeAuthTopic();
        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", DeviceControlState.NONE.name(), deviceInfo.getQCDeviceInfo().getControlState().name(), 3);
        deviceInfo.getQCDeviceInfo().setControlState(DeviceControlState.NONE);
        if (emit) {
            deviceInfo.getQCDeviceInfo().notifyInfoChanged();
        }
    }

    /**
     * Resets the flags, SoftAp start time and session, logs the move to NONE before
     * QCDeviceInfo.reset so the old state is captured, then cancels any pending tick. The level
     * bands and the trace are kept.
     */
    @Override
    public void cleanAuth() {
        QCDeviceInfo qdi = deviceInfo.getQCDeviceInfo();
        this.authStarted = false;
        this.authStartTime = 0;
        this.qcSession = null;
        this.authInProgress = false;
        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), deviceInfo.getValidDevIdOrMac(), "scan_dev", DeviceControlState.NONE.name(), qdi.getControlState().name(), 1);
        qdi.reset();
        removeAuthTopic();
        uSDKLogger.d("%s cleanAuth %s", logTag, deviceInfo);
    }

    /**
     * Each tick closes a sampling cycle with resetCycle, then either finishes through doAuth on
     * success or posts the next tick 500 ms later. With no session or the flag cleared, it does
     * nothing and the loop ends.
     */
    private final OnMsgCallback authTimeoutCallback = msg -> {
        final RssiCalculateInfo session = qcSession;
        uSDKLogger.d("%s %s qcDoAuth auth once %s", logTag, authTopic(), session);
        if (null != session && authInProgress) {
            session.resetCycle();
            if (session.isSuccess()) {
                // Cleared before doAuth so the completed branch runs with no tick counted as
                // pending.
                authInProgress = false;
                doAuth();
            } else {
                scheduleAuthDelayed(AUTH_LOOP_INTERVAL);
            }
        }
    };

    /**
     * Collects the required device info and the optional SoftAp callback and completion listener
     * for the private constructor.
     */
    public static class QcControllerBuilder {
        private final UHomeDeviceInfo deviceInfo;
        private OnMsgCallback msgCallback;
        private OnAuthCompletedListener authListener;

        public QcControllerBuilder(UHomeDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        /**
         * Static accessors let the controller's constructor read the builder's fields.
         */
        public static UHomeDeviceInfo getDeviceInfo(QcControllerBuilder builder) {
            return builder.deviceInfo;
        }

        public static OnMsgCallback getMsgCallback(QcControllerBuilder builder) {
            return builder.msgCallback;
        }

        public static OnAuthCompletedListener getAuthListener(QcControllerBuilder builder) {
            return builder.authListener;
        }

        public QcControllerBuilder setMsgCallback(OnMsgCallback callback) {
            this.msgCallback = callback;
            return this;
        }

        public QcControllerBuilder setAuthListener(OnAuthCompletedListener listener) {
            this.authListener = listener;
            return this;
        }

        /**
         * The initial refresh only takes effect if the constructor built the bands; the controller
         * is registered on the device before it is returned.
         */
        public QCDeviceController build() {
            QCDeviceController authController = new QcAuthController(this);
            authController.refreshSignalLevel(deviceInfo.getConfigurableInfo().getAvgRssi());
            deviceInfo.initializeQCController(authController);
            return authController;
        }
    }

    /**
     * Records the auth result with the device id, or the MAC when the id is empty, the authorized
     * time as span (0 for a device that needs no auth), the RSSI thresholds, the app token and a
     * timestamp; isGDAuth is added only when auth was required.
     */
    private void addAuthTraceNode(Trace trace, UHomeDeviceInfo d) {
        String devId = d.getDeviceId();
        if (TextUtils.isEmpty(devId)) {
            devId = d.getMac();
        }
        long span = d.getQCDeviceInfo().getPhoneAuthorizedTime();
        DITraceNode node = new DITraceNode("bind", "uSDKAuthQCDevResult", devId, "0", VersionManager.getInstance().getSDKVersion());
        Map<String, Object> info = new HashMap<>(3);
        info.put("rssiAvg", d.getConfigurableInfo().getAvgRssi());
        info.put("phoneRSSIThreshold", d.getQCDeviceInfo().getPhoneRSSIThreshold());
        info.put("deviceRSSIThreshold", d.getQCDeviceInfo().getDeviceRSSIThreshold());
        if (d.getConfigurableInfo().getIsNeedAuth() == 1) {
            info.put("isGDAuth", 1);
        }
        node.add("ipm", JSON.toJSONString(info));
        node.add("sys", TraceNodeSystem.USDK.name());
        node.add("aId", SDKRuntime.getInstance().getAppId());
        node.add("dId", devId);
        node.add("prot", "ble");
        node.add("ver", VersionManager.getInstance().getSDKVersion());
        node.add("span", String.valueOf(span));
        node.add("tk", SDKRuntime.getInstance().getToken());
        node.add("ts", String.valueOf(System.currentTimeMillis()));
        trace.addDITraceNode(node);
    }
}
