/*
 * Drives a BLE link through connect, MTU request and service discovery as a retrying state
 * machine, then reports the GATT profile and MTU. Each process method reads the connection state
 * and clears every pending message through cancelTimeout. It then either performs its own step
 * with a timeout message or hands off to the step that the state calls for. GATT callbacks and
 * timeout messages come back into those methods through one shared stepMessage, whose what selects
 * the next step. Counters cap each step at three tries, and completeWithProfile resets them when
 * it reports.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;

public class BleConnectRequest extends BleRequest {
    /**
     * completeWithProfile treats this servicesToJson result as an empty profile and reports it as
     * error code 93.
     */
    public static final String EMPTY_PROFILE = "[]";

    public static final int WHAT_CONNECT = 1;
    public static final int WHAT_REQUEST_MTU = 2;
    public static final int WHAT_DISCOVER = 3;

    // 连接步骤的超时
    public static final int WHAT_MTU_TIMEOUT = 12;
    public static final int WHAT_DISCOVER_TIMEOUT = 13;
    public static final int WHAT_CONNECT_TIMEOUT = 11;

    // 过程中的重试
    public static final int MTU_RETRY = 21;
    public static final int DISCOVER_RETRY = 22;

    /**
     * A step is tried only while its counter is below 3, so each step gets three attempts before
     * it gives up.
     */
    public static final int MAX_CONNECT_RETRIES = 3;
    public static final int MAX_MTU_RETRIES = 3;
    public static final int MAX_DISCOVER_RETRIES = 3;

    // 连接尝试次数计数
    public int connectCount;
    public int mtuCount;
    public int discoverCount;

    /**
     * Starts at the BLE default ATT MTU of 23 bytes, is replaced by the value from onMtuChanged,
     * and is returned under extra.gatt.mtu.
     */
    public int mtu = 23; // 默认就是23
    /**
     * One reusable message for the next step: its what is set just before each send, and
     * onTimeoutMessage dispatches on it.
     */
    public final EventMessage stepMessage;
    /**
     * Per-step timeouts: connect and discover wait CONNECT_TIMEOUT_MS (30 s), while MTU waits
     * STEP_DELAY_MS (5 s).
     */
    public final EventMessage connectTimeoutMessage;
    public final EventMessage mtuTimeoutMessage;
    public final EventMessage discoverTimeoutMessage;

    public BleConnectRequest(ICallback<Bundle> callback) {
        super(callback);

        // Each message carries this request so that onTimeoutMessage can skip messages of other
        // requests that share TOKEN.
        this.stepMessage = new EventMessage(TOKEN, this);
        this.connectTimeoutMessage = new EventMessage(TOKEN, WHAT_CONNECT_TIMEOUT, this);
        this.mtuTimeoutMessage = new EventMessage(TOKEN, WHAT_MTU_TIMEOUT, this);
        this.discoverTimeoutMessage = new EventMessage(TOKEN, WHAT_DISCOVER_TIMEOUT, this);
    }

    @Override
    public void startRequest() {
        // The counters are reset so that a restarted request gets a full three tries for each
        // step.
        this.connectCount = 0;
        this.mtuCount = 0;
        this.discoverCount = 0;

        processConnect();
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        uSDKLogger.d("BLE", "HAL", "onMtuChanged. mtu = %d, status = %d", mtu, status);

        // The MTU answer has arrived, so its 5 s timeout must not fire.
        EventBus.getInstance().cancel(mtuTimeoutMessage);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = mtu;
            // 简单的认为MTU获取成功便接下来就去发现服务吧
            stepMessage.what = WHAT_DISCOVER;
            EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);

        } else if (status == 6) {
            // 有的设备不能到512 那么拿低的来试试
            if (mtu > this.mtu) {
                // For status 6 the reported MTU is kept only if it is larger than the current one,
                // for example 185 over 23, and discovery goes ahead either way.
                this.mtu = mtu;
            }
            stepMessage.what = WHAT_DISCOVER;
            EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);

        } else {
            // Any other status clears all pending messages and re-queues the MTU step, where
            // mtuCount decides whether to try again.
            cancelTimeout();
            scheduleRequestMtu();
        }
    }

    @Override
    public void cancelTimeout() {
        // Clears the base 30 s timer along with every step and timeout message of this request, so
        // each process call starts with nothing pending.
        super.cancelTimeout();

        EventBus.getInstance().cancel(stepMessage);
        EventBus.getInstance().cancel(connectTimeoutMessage);
        EventBus.getInstance().cancel(mtuTimeoutMessage);
        EventBus.getInstance().cancel(discoverTimeoutMessage);
    }

    public final void processConnect() {
        //开始连接
        uSDKLogger.d("BLE", "HAL", "processConnect.State = %s, Count =%d", getStateName(), connectCount);

        cancelTimeout();
        // States 1 and 3 go on to the MTU step, state 2 to discovery, and state 4 straight to
        // completion; any other value does nothing.
        switch (getState()) {
            case 0:
                // With a limit of 3, counts 0, 1 and 2 try again; the fourth visit in state 0
                // disconnects and fails with ERR_USDK_TIMEOUT.
                if (connectCount < MAX_CONNECT_RETRIES) {
                    // 还没有连接
                    if (tryConnect()) {
                        // 开始连接
                        EventBus.getInstance().sendEvent(connectTimeoutMessage, CONNECT_TIMEOUT_MS);

                    } else {
                        // 连接都没有开始
                        abortConnect();
                    }

                } else {
                    // 还没有连接成功
                    failWithCode(ErrorConst.ERR_USDK_TIMEOUT);
                }
                break;

            case 1:
            case 3:
                // 连接已经处于接触中 --- 继续处理后续的MTU发现服务
                processRequestMtu();
                break;

            case 2:
                processDiscoverService();
                break;

            case 4:
                completeWithProfile();
                break;

            default:
                break;
        }
    }

    /**
     * The attempt is counted before connection.connect is called, so a start that fails still uses
     * up a try.
     */
    public final boolean tryConnect() {
        connectCount++;
        return isConnectionActive();
    }

    /**
     * Closes the connection through disconnect but reports no result by itself.
     */
    public final void abortConnect() {
        //中止连接
        disconnect();
    }

    public final void processRequestMtu() {
        uSDKLogger.d("BLE", "HAL", "processRequestMTU.State = %s, Count =%d", getStateName(), mtuCount);

        cancelTimeout();
        switch (getState()) {
            case 0:
                // 连接断开 --- 重连吧。连接的时候会自动发现服务等
                scheduleConnect();
                break;

            case 1:
            case 3:
                // Requests an MTU of 512. On success it waits 5 s for onMtuChanged; on failure it
                // retries through MTU_RETRY.
                if (mtuCount < MAX_MTU_RETRIES) {
                    if (tryRequestMtu()) {
                        EventBus.getInstance().sendEvent(mtuTimeoutMessage, STEP_DELAY_MS);

                    } else {
                        scheduleMtuRetry();
                    }
                } else {
                    // 尝试3次后都失败了 --- 直接发现服务吧，彻底放弃MTU吧
                    resetConnection();
                    // After three MTU tries, the connection is marked through markRequestFailed
                    // and discovery proceeds with the current mtu.
                    processDiscoverService();
                }
                break;

            case 2:
                processDiscoverService();
                break;

            case 4:
                completeWithProfile();
                break;

            default:
                break;
        }
    }

    public final boolean tryRequestMtu() {
        mtuCount++;
        return hasFeature(512);
    }

    /**
     * Cancelling first lets the shared stepMessage be reused with no older step still queued; the
     * connect step runs 100 ms later.
     */
    public final void scheduleConnect() {
        cancelTimeout();

        stepMessage.what = WHAT_CONNECT;
        EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);
    }

    public final void scheduleRequestMtu() {
        cancelTimeout();

        stepMessage.what = WHAT_REQUEST_MTU;
        EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);
    }

    public final void processDiscoverService() {
        uSDKLogger.d("BLE", "HAL", "processDiscoverService. State = %s, Count =%d, mtu = %d", getStateName(), discoverCount, this.mtu);

        cancelTimeout();

        switch (getState()) {
            case 0:
                // sdk断开，重新开始连接
                scheduleConnect();
                break;

            case 1:
                // 连接已经OK --- 继续请求MTU
                scheduleRequestMtu();
                break;

            case 2:
            case 3:
                // Discovery gets three tries. A started discovery waits 30 s for
                // onServicesDiscovered, and a fourth visit fails with ERR_USDK_TIMEOUT.
                if (discoverCount < MAX_DISCOVER_RETRIES) {
                    if (tryDiscover()) {
                        EventBus.getInstance().sendEvent(discoverTimeoutMessage, CONNECT_TIMEOUT_MS);

                    } else {
                        scheduleDiscoverRetry();
                    }
                } else {
                    failWithCode(ErrorConst.ERR_USDK_TIMEOUT);
                }
                break;

            case 4:
                completeWithProfile();
                break;

            default:
                break;
        }
    }

    public final boolean tryDiscover() {
        discoverCount++;
        return isReady();
    }

    public final void scheduleDiscover() {
        cancelTimeout();

        stepMessage.what = WHAT_DISCOVER;
        EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);
    }

    /**
     * Sent without delay; onTimeoutMessage turns MTU_RETRY into scheduleRequestMtu, which adds the
     * 100 ms wait.
     */
    public final void scheduleMtuRetry() {
        cancelTimeout();

        stepMessage.what = MTU_RETRY;
        EventBus.getInstance().sendEvent(stepMessage);
    }


    public final void scheduleDiscoverRetry() {
        cancelTimeout();

        stepMessage.what = DISCOVER_RETRY;
        EventBus.getInstance().sendEvent(stepMessage);
    }

    /**
     * Only state 0 or an unlisted state leads to a disconnect; states 1 to 4 log and go on with the
     * step their state calls for.
     */
    public final void handleTimeout(int what) {
        uSDKLogger.d("BLE", "HAL", "processTimeout. reason: %d ", what);

        cancelTimeout();

        switch (getState()) {
            case 1:
            case 2:
            case 3:
            case 4:
                uSDKLogger.w("BLE", "HAL", "processTimeout already connected so continue!");
                processConnect();
                return;

        }

        // Reached for state 0 or any unlisted state: the link is closed and no result is reported
        // here.
        abortConnect();
    }

    /**
     * The link is closed before the failure is reported to the callback.
     */
    public final void failWithCode(ErrorConst ec) {
        abortConnect();
        fail(ec.toError());
    }

    public final void completeWithProfile() {
        // The counters go back to zero so that a later run of this request starts fresh.
        connectCount = 0;
        mtuCount = 0;
        discoverCount = 0;

        String profile = getGattProfile();
        // An empty profile fails with code 93. Otherwise the profile JSON and mtu go into the
        // result bundle, and fail with RET_USDK_OK reports success, which deliverResult turns into
        // onSuccess.
        if (StringUtil.equals(EMPTY_PROFILE, profile)) {
            fail(errorFromCode(93));
        } else {
            putExtraString("extra.gatt.profile", profile);
            putExtraInt("extra.gatt.mtu", mtu);
            fail(uSDKError.RET_USDK_OK);
        }
    }

    @Override
    public void onTimeoutMessage(EventMessage message) {
        // The base handles the 30 s request timer first; step messages are then matched to this
        // request by obj.
        super.onTimeoutMessage(message);

        if (this != message.obj) { // 忽略其他过期的请求连接
            return;
        }

        switch (message.what) {
            case WHAT_CONNECT:
                processConnect();
                break;
            case WHAT_REQUEST_MTU:
                processRequestMtu();
                break;
            case WHAT_DISCOVER:
                processDiscoverService();
                break;

            // Retry messages only re-queue their step with the 100 ms delay.
            case MTU_RETRY:
                scheduleRequestMtu();
                break;
            case DISCOVER_RETRY:
                scheduleDiscover();
                break;

            case WHAT_MTU_TIMEOUT:
                // An MTU timeout clears connectCount, and a discovery timeout clears mtuCount and
                // connectCount. This gives handleTimeout's restart fresh tries for the earlier
                // steps; discoverCount is kept.
                this.connectCount = 0; // 重置连接次数
                handleTimeout(WHAT_MTU_TIMEOUT);
                break;
            case WHAT_CONNECT_TIMEOUT:
                handleTimeout(WHAT_CONNECT_TIMEOUT);
                break;
            case WHAT_DISCOVER_TIMEOUT:
                this.mtuCount = 0;
                this.connectCount = 0;
                handleTimeout(WHAT_DISCOVER_TIMEOUT);
                break;
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        uSDKLogger.d("BLE", "HAL", "onServicesDiscovered. status = %d", status);

        // A failed discovery re-queues the discovery step, where discoverCount limits the retries.
        EventBus.getInstance().cancel(discoverTimeoutMessage);

        if (BluetoothGatt.GATT_SUCCESS == status) {
            completeWithProfile();
        } else {
            // 发现服务出错了
            scheduleDiscover();
        }
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        uSDKLogger.d("BLE", "HAL", "onConnectionStateChange. status = %d, newState = %d", status, newState);

        // Overrides the base handler. A connection queues the MTU step after 100 ms, and any other
        // state re-queues connect instead of failing the request.
        EventBus.getInstance().cancel(connectTimeoutMessage);

        if (BluetoothProfile.STATE_CONNECTED == newState) {
            stepMessage.what = WHAT_REQUEST_MTU;
            EventBus.getInstance().sendEvent(stepMessage, RETRY_DELAY_MS);
        } else {
            cancelTimeout();
            scheduleConnect();
        }
    }

    @Override
    public String toString() {
        return "BleConnectReq{}";
    }
}
