/*
 * Base for one BLE device configuration run built from the ConfigParams that the builder fills in.
 * start checks the subclass precondition, arms a timer and a delayed stop message, both at
 * config.timeout seconds, then calls onStart. A run ends through notifyBindResult, fail or stop,
 * which all reach finish. The started flag is shared state: each end path returns early once it is
 * false, and finish clears it after notifying, releasing and sending a BLE stop request.
 */
package ble.config3;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.uhome.config.json.req.StopConfigDeviceByBleReq;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import app.mesh.callback.ConfigStep;
import ble.config2.BleConfigSender;
import ble.config2.DeviceInfoRecord;

import java.util.concurrent.TimeUnit;

public abstract class BleConfigurator extends BaseTimer implements Configurator {

    public static final String X = "UHomeBLEConfigurator";

    public static abstract class ConfiguratorBuilder {
        public ConfigParams config;

        /**
         * This must be the first builder call, because it creates config and every other
         * with-method writes into it.
         */
        public ConfiguratorBuilder withDevice(String productId, String deviceId, String bleDevId) {
            // The constructor takes bleDevId first, then deviceId.
            config = new ConfigParams(bleDevId, deviceId);
            config.deviceTmpId = productId;

            return this;
        }

        public ConfiguratorBuilder withNetwork(String ssid, String bssid, String password) {
            config.ssid = ssid;
            config.bssid = bssid;
            config.password = password;
            return this;
        }

        public ConfiguratorBuilder withRetry() {
            config.isBatch = 1;

            return this;
        }

        /**
         * The value is stored in randomNum; config.port is set only by withDomain, which also
         * stores the timezone argument in country.
         */
        public ConfiguratorBuilder withPort(int port) {
            config.randomNum = port;
            return this;
        }

        public ConfiguratorBuilder withTime(long timestamp, int bindType) {
            config.bindCode = timestamp;
            config.bindCodeFrom = bindType;

            return this;
        }

        public ConfiguratorBuilder withFlag(int bleType) {
            config.bleType = bleType;
            return this;
        }

        public ConfiguratorBuilder withLong(long timeout) {
            config.timestamp = timeout;
            return this;
        }

        public ConfiguratorBuilder withDomain(String domain, int port, String timezone) {
            config.domain = domain;
            config.port = port;
            config.country = timezone;

            return this;
        }

        public ConfiguratorBuilder withTimeout(int timeout) {
            config.timeout = timeout;
            return this;
        }

        public ConfiguratorBuilder withTrace(TraceNode path) {
            config.srNode = path;
            return this;
        }

        public ConfiguratorBuilder withEnabled(boolean mode) {
            config.isWithWifi = mode;
            return this;
        }

        public ConfiguratorBuilder withTag(String tag) {
            config.sessionKey = tag;
            return this;
        }

        public ConfiguratorBuilder withCallback(ConfigCallback callback) {
            config.configListener = callback;
            return this;
        }

        public abstract Configurator build();
    }

    public ConfigParams config;
    public final String productId,
            deviceName,
            bleDevId;
    public final ConfigCallback callback;

    public long deadline;
    public int state;
    public boolean started;

    public BleConfigurator(ConfiguratorBuilder builder) {
        config = builder.config;
        productId = config.deviceTmpId;
        deviceName = config.deviceId;
        bleDevId = config.bleDevId;
        // The deadline is in epoch milliseconds; the 1000L multiply is done in long arithmetic.
        // For example, a timeout of 60 gives now plus 60000.
        deadline = System.currentTimeMillis() + (config.timeout * 1000L);
        callback = config.configListener;

        uSDKLogger.d("%s config params:%s", X, config);
        // onInit runs after every final field is assigned.
        onInit();
    }

    @Override
    public void start() {
        started = true;

        uSDKError error = checkPrecondition();
        // A null error and one equal to RET_USDK_OK both count as passing.
        if (error != null && !error.sameAs(uSDKError.RET_USDK_OK)) {
            fail(error);
            return;
        }

        startTimer(config.timeout, TimeUnit.SECONDS);

        // After the timeout, the BLE stop request is sent only if the run is still started; this
        // does not call finish, so started stays true.
        UHomeMq.obtainDelay(config.timeout * 1000L, message -> {
            if (!started) return;
            uSDKLogger.d("%s %d timeout stopBleConnected", X, config.timeout);
            stopBle(false);
        }).send();

        uSDKLogger.d("%s start config %s", X, deviceName);
        onStart();
    }

    @Override
    public boolean isRunning() {
        return started;
    }

    public int CODE_INITED = 1000,
            CODE_BLE_CONNECTED = 1004,
            CODE_BLE_WIFI_SENT = 2001,
            CODE_BLE_BIND_SUCCESS = 2002,
            CODE_BLE_BIND_FAIL = 2003;

    public int retryCount = 2, stepCount = 5;

    public int maxRetry = 4;

    public int CODE_LOCAL_ERROR = 4000,
            CODE_LOCAL_ERROR_EXT = 4011,
            CODE_REMOTE_ERROR = 5000,
            CODE_DEVICE_EXISTS = 40010;

    public final void notifyConfigured() {
        if (callback != null) {
            callback.onDeviceReady(deviceName);
        }
    }

    /**
     * Returns "0" when there is no config or when bindCodeFrom is 1; otherwise it returns the
     * runtime's token.
     */
    public String resolveToken() {
        if (config == null) {
            return "0";
        }
        return config.bindCodeFrom == 1 ? "0" : SDKRuntime.getInstance().getToken();
    }

    public void finishNormally() {
        finish(false);
    }

    public abstract void onStart();

    public abstract void onInit();

    public abstract void onRelease();

    @Override
    public void stop() {
        onStop();
        finishNormally();
    }

    public abstract void onStop();

    public abstract uSDKError checkPrecondition();

    public abstract uSDKError getError();

    public void notifyStep(ConfigStep state) {
        if (callback != null) {
            callback.onDeviceInfo(state, productId);
        }
    }

    /**
     * This is ignored once the run has ended. Otherwise the result is delivered, then
     * finishNormally also sends onDeviceReady.
     */
    public void notifyBindResult(DeviceInfoRecord result) {
        if (!started) return;
        if (callback != null) {
            callback.onBindInfo(result);
        }
        finishNormally();
    }

    /**
     * onDeviceError comes first, then finish(true), which skips the immediate onDeviceReady.
     */
    public void fail(uSDKError error) {
        if (!started) {
            return;
        }
        if (callback != null) {
            callback.onDeviceError(productId, error);
        }

        finish(true);
    }

    /**
     * The stop request is keyed by config.deviceId as the Wi-Fi MAC. On its response, onError
     * always receives the subclass's getError, and onDeviceReady follows only when flag is true.
     */
    public void stopBle(boolean flag) {
        if (config == null) return;

        StopConfigDeviceByBleReq req = new StopConfigDeviceByBleReq();
        req.setWifiMAC(config.deviceId);
        req.setNativeSender(SDKBaseNativeService.getInstance());

        MessageCommunication.newInstance().sendRequest(req, 5, resp -> {
            if (callback != null) {
                callback.onError(getError());
            }
            if (flag) {
                notifyConfigured();
            }
        });
    }

    /**
     * flag true marks a failed run. finish(false) sends onDeviceReady at once and the stop
     * response adds only onError. finish(true) sends nothing now; onError and then onDeviceReady
     * arrive with the stop response.
     */
    public void finish(boolean flag) {
        if (!started) {
            return;
        }

        if (!flag) {
            notifyConfigured();
        }

        onRelease();
        stopBle(flag);

        // started is cleared last, so onRelease and stopBle still run while the run counts as
        // started.
        started = false;
    }

    public static void stopSender() {
        BleConfigSender.getInstance().stopAllConfig();
    }

}
