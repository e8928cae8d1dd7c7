/*
 * Resolves a device's product information (product code, power and Wi-Fi enhancement data,
 * discoverability) and publishes it to the EventBus as a device change event. start() sets running
 * and calls queryProductInfo. That method uses the modelShortId-to-long-code request for non-BLE
 * devices with a model short id, and otherwise the MAC route: a local SessionKeyQuery lookup for
 * BLE, or an HTTP product query. The two callback classes hold weak references and drop responses
 * once running is false. They either store the result through onProductInfoLoaded or
 * cacheProductInfo, or fall back through queryFromMac and retryQuery. PRODUCT_CACHE and
 * DISCOVER_CACHE are static and shared by all instances; sendChangeEvent copies the stored product
 * data into configInfo before posting.
 */
package albebex;

import actuator.Actuator;

import app.device.session.SessionKeyQuery;
import app.device.session.SessionKeyQuery.QueryState;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.SessionKeyInfoDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.CommonStringResponse;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.library.sumhttp.response.ShortCodeToLongCodeResponse;
import com.galdarix.uhome.search.service.assist.DeviceFindInfoDto;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import device.ChangeType;
import device.DeviceInfoHolder;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProductInfoActuator implements Actuator<ProductInfo> {

    /**
     * Holds entries under two kinds of key: the model short id (written by ModelShortIdCallback)
     * and the MAC-or-devId key (written by cacheProductInfo). A hit under either key resolves the
     * query without a request.
     */
    public static final Map<String, ProductInfo> PRODUCT_CACHE = new ConcurrentHashMap<>();
    /**
     * Only ever receives Boolean.FALSE, keyed by MAC or devId; isDiscoverable treats a missing key
     * as discoverable.
     */
    public static final Map<String, Boolean> DISCOVER_CACHE = new ConcurrentHashMap<>();
    /**
     * Passed as the second argument of uSDKAsyncTask.execute in retryQuery; the value 1 is passed
     * instead when isQcCaseNotAttempted is true.
     */
    public static final int QUERY_RETRY_LIMIT = 5;

    public final UHomeDeviceInfo deviceInfo;
    public final ConfigurableDeviceInfo configInfo;
    /**
     * ChangeType that publishUpdate sends when the config status is not 1.
     */
    public final ChangeType listener;

    /**
     * Set by MacQueryCallback.onSuccess to true for every ret code except DISCOVERABLE_RET_CODE;
     * onError leaves it unchanged.
     */
    public boolean macQueryFailed;
    /**
     * Initialised by start from a blank model short id, then set to the negation of the success
     * flag of the short-code response.
     */
    public boolean modelShortIdBlank;
    /**
     * Copied into configInfo on every sendChangeEvent, whether or not productInfo is set.
     */
    public boolean invalidProductCode;

    /**
     * Written from callbacks and read by getProductInfo and sendChangeEvent.
     */
    public volatile ProductInfo productInfo;
    public final MacQueryCallback macCallback;
    /**
     * True from start until a result is stored, stop is called, or retryQuery gives up; callbacks
     * discard responses that arrive while it is false.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    /**
     * Makes the ADD event from notifyDataUpdate one-time; once it is set, publishUpdate sends
     * UPDATE for status 1. publishUpdate itself never sets it.
     */
    public final AtomicBoolean notified = new AtomicBoolean(false);

    /**
     * Set to true by the BLE local lookup and to false by the HTTP route; isQcCaseNotAttempted
     * reads it.
     */
    public boolean localQueryUsed = false;

    /**
     * Handles the shortCodeToLongCode response. The weak reference means a pending request does
     * not by itself keep the actuator reachable.
     */
    public static class ModelShortIdCallback implements IResponseCallback<ShortCodeToLongCodeResponse> {
        public final WeakReference<ProductInfoActuator> actuatorRef;
        public final String modelShortId;

        public ModelShortIdCallback(final String modelShortId, final ProductInfoActuator actuator) {
            this.modelShortId = modelShortId;
            this.actuatorRef = new WeakReference<>(actuator);
        }

        @Override
        public void onSuccess(final ShortCodeToLongCodeResponse res) {
            final ProductInfoActuator actuator = actuatorRef.get();
            if (null == actuator) {
                uSDKLogger.w("Roll actuator: query from modelShortId actuator already release!");
                return;
            }

            if (!actuator.running.get()) {
                uSDKLogger.w("Roll actuator(%s): query from modelShortId = %s latch stopped!", actuator.buildDeviceKey(), modelShortId);
                return;
            }

            uSDKLogger.d("Roll actuator(%s): query from modelShortId = %s, result data = %s", actuator.buildDeviceKey(), modelShortId, res);
            // A failed response marks the modelShortId route as used up, so queryProductInfo
            // skips it and retryQuery can end the loop.
            actuator.modelShortIdBlank = !res.isSuccess();

            final ProductInfo productInfo = res.getData();

            // no usable product code: fall back to the query by mac
            if (!res.isSuccess() || null == productInfo || !StringUtil.isNotBlank(productInfo.getProductCode())) {
                actuator.queryFromMac();
                return;
            }

            // The entry is keyed by configInfo's model short id, which is the value
            // queryProductInfo passed to the request.
            PRODUCT_CACHE.put(actuator.configInfo.getModelShortID(), productInfo);
            actuator.onProductInfoLoaded(productInfo);
        }

        @Override
        public void onError(final Exception e) {
            final ProductInfoActuator actuator = actuatorRef.get();
            if (null == actuator) {
                uSDKLogger.w("Roll actuator: query from modelShortId actuator already release!");
                return;
            }

            if (!actuator.running.get()) {
                return;
            }

            uSDKLogger.w("Roll actuator(%s): query from modelShortId error, e = %s!", actuator.buildDeviceKey(), e.getMessage());
            // modelShortIdBlank is not changed here, so a later queryProductInfo would try the
            // short-id request again.
            actuator.queryFromMac();
        }
    }

    public static class MacQueryCallback implements IResponseCallback<CommonStringResponse> {
        /**
         * Ret code that onSuccess treats as not a MAC-query failure and as marking the product
         * code invalid.
         */
        public static final String DISCOVERABLE_RET_CODE = "D00003";

        public final WeakReference<ProductInfoActuator> actuatorRef;

        public MacQueryCallback(final ProductInfoActuator actuator) {
            this.actuatorRef = new WeakReference<>(actuator);
        }

        @Override
        public void onSuccess(final CommonStringResponse res) {
            final ProductInfoActuator actuator = actuatorRef.get();
            if (null == actuator) {
                uSDKLogger.w("Roll actuator: query from mac actuator already release!");
                return;
            }

            if (!actuator.running.get()) {
                uSDKLogger.w("Roll actuator(%s): query from mac latch stopped!", actuator.buildDeviceKey());
                return;
            }

            uSDKLogger.d("Roll actuator: response = " + res);

            // For a response with this code, macQueryFailed becomes false and invalidProductCode
            // becomes true. For any other code, macQueryFailed becomes true and invalidProductCode
            // becomes false. The flags are set before the success check, so they also steer the
            // retryQuery calls below.
            actuator.macQueryFailed = !StringUtil.equals(DISCOVERABLE_RET_CODE, res.getRetCode());
            actuator.invalidProductCode = StringUtil.equals(DISCOVERABLE_RET_CODE, res.getRetCode());

            if (!res.isSuccess()) {
                uSDKLogger.w("Roll actuator(%s): query from mac failure code = %s", actuator.buildDeviceKey(), res.getRetCode());
                actuator.retryQuery();
                return;
            }

            if (TextUtils.isEmpty(res.getPayload())) {
                uSDKLogger.d("Roll actuator(%s): query from mac failure payload is null", actuator.buildDeviceKey());
                actuator.retryQuery();
                return;
            }
            // A parse exception only logs; data stays null, and the null branch below then
            // retries.
            DeviceFindInfoDto data = null;
            try {
                data = JSON.parseObject(res.getPayload(), DeviceFindInfoDto.class);
            } catch (Exception e) {
                uSDKLogger.d("Roll actuator(%s) : parse json exception:%s", actuator.buildDeviceKey(), res.getPayload());
            }
            if (data == null) {
                uSDKLogger.d("Roll actuator(%s) : parse json fail json:%s", actuator.buildDeviceKey(), res.getPayload());
                actuator.retryQuery();
                return;
            }
            uSDKLogger.d("Roll actuator(%s): query from mac result data = %s dto = %s",
                    actuator.buildDeviceKey(), res, data);

            // Builds the result from the DTO with discoverability forced to true. As a result
            // cacheProductInfo adds nothing to DISCOVER_CACHE and publishes with addToScan true.
            final DevicePowerInfo devicePowerInfo = new DevicePowerInfo();
            copyFindInfoToPower(data, devicePowerInfo);
            final ProductInfo info = new ProductInfo();
            info.setProductCode(data.getProductCode());
            info.setPowerInfo(devicePowerInfo);
            info.setDiscoverAbility(true);
            actuator.invalidProductCode = false;

            actuator.cacheProductInfo(info);
        }

        @Override
        public void onError(final Exception e) {
            final ProductInfoActuator actuator = actuatorRef.get();
            if (null == actuator) {
                uSDKLogger.w("Roll actuator: query from mac already release!");
                return;
            }

            if (!actuator.running.get()) {
                return;
            }

            uSDKLogger.d("Roll actuator(%s): query from mac error, e = %s!", actuator.buildDeviceKey(), e.getMessage());
            // macQueryFailed is left unchanged, so on a non-BLE device retryQuery only ends the
            // loop if both flags were already set by earlier responses.
            actuator.invalidProductCode = true;
            actuator.retryQuery();
        }


        /**
         * Receives cache hits and BLE local lookups. Normalisation runs before the actuator
         * checks, so the passed object is changed in place even when the result is dropped.
         */
        public void onProductInfo(final ProductInfo productInfo) {
            normalizeProductPower(productInfo);
            final ProductInfoActuator actuator = actuatorRef.get();
            if (null == actuator) {
                uSDKLogger.w("Roll actuator: query from mac actuator already release!");
                return;
            }
            if (!actuator.running.get()) {
                uSDKLogger.w("Roll actuator(%s): query from mac latch stopped!", actuator.buildDeviceKey());
                return;
            }

            actuator.invalidProductCode = false;
            actuator.cacheProductInfo(productInfo);

        }
    }


    /**
     * configInfo is read once here. start, retryQuery, publishUpdate and sendChangeEvent
     * dereference it without a null check, so the device info must carry configurable info.
     */
    public ProductInfoActuator(UHomeDeviceInfo deviceInfo, ChangeType listener) {
        this.deviceInfo = deviceInfo;
        this.configInfo = deviceInfo.getConfigurableInfo();
        this.listener = listener;
        this.macCallback = new MacQueryCallback(this);
    }

    /**
     * Log key made of the identity hash and devId; for example, hash 12345 with devId D1 gives
     * "12345:D1", and a null configInfo gives "12345:".
     */
    public final String buildDeviceKey() {
        return hashCode() + ":" + (configInfo != null ? configInfo.getDevId() : "");
    }

    /**
     * compareAndSet limits this ADD event, sent with addToScan true, to one per actuator. A later
     * call does nothing.
     */
    public final void notifyDataUpdate() {
        if (notified.compareAndSet(false, true)) {
            uSDKLogger.d("Roll actuator(%s): notifyDataUpdate", buildDeviceKey());
            sendChangeEvent(ChangeType.ADD, true);
        }
    }

    @Override
    public ProductInfo getProductInfo() {
        return this.productInfo;
    }

    // 以wifiMac为准，没有的情况下再用 devId 代替
    public final String getMacAddress() {
        return getWifiMacOrDevId(configInfo);
    }


    /**
     * Status 1 first sends the one-time ADD unless isQcCaseNotAttempted is true. The loop then
     * ends if every applicable route failed; otherwise queryProductInfo is scheduled again. A
     * status other than 1 or 2 schedules nothing and leaves running unchanged.
     */
    public final void retryQuery() {
        int configStatus = this.configInfo.getConfigStatus();
        if (1 == configStatus) {
            if (isQcCaseNotAttempted()) {
                uSDKLogger.w("Roll actuator(%s): isQCCaseNotAttempted!", buildDeviceKey());
            } else {
                notifyDataUpdate();
            }
        }

        // Mirrors isFinished. On BLE the MAC failure alone ends the loop. Otherwise both routes
        // must be exhausted: a non-BLE device with macQueryFailed true and modelShortIdBlank false
        // keeps retrying.
        final boolean bypass = isBleChannel() ? macQueryFailed : macQueryFailed && modelShortIdBlank;
        if (bypass) {
            notifyDataUpdate();
            // Clearing running makes any late callback drop its response.
            this.running.set(false);
            uSDKLogger.w("Roll actuator(%s): all query failure so return loop!", buildDeviceKey());
            return;
        }

        uSDKLogger.d("Roll actuator(%s): retry query again!", buildDeviceKey());
        if (2 == configStatus) {
            // The next attempt runs asynchronously through queryProductInfo, which picks its route
            // again from the current flags.
            uSDKAsyncTask.execute(this::queryProductInfo, !isQcCaseNotAttempted() ? QUERY_RETRY_LIMIT : 1);
        } else if (1 == configStatus) {
            uSDKAsyncTask.execute(this::queryProductInfo, !isQcCaseNotAttempted() ? QUERY_RETRY_LIMIT : 1);
        }
    }

    public final boolean isBleChannel() {
        if (null == this.configInfo) {
            return false;
        }

        // Search channel 1 is what every method here treats as the BLE channel.
        return this.configInfo.getSearchChannel() == 1;
    }

    public final boolean isQcCaseNotAttempted() {
        // True only after a BLE local lookup was made while SessionKeyQuery reports the device as
        // not ready.
        return !SessionKeyQuery.isReady(this.deviceInfo) && localQueryUsed;
    }

    @Override
    public boolean isRunning() {
        return this.running.get();
    }

    @Override
    public boolean isFinished() {
        return isBleChannel() ? macQueryFailed : modelShortIdBlank && macQueryFailed;
    }

    @Override
    public synchronized void start() {
        if (this.running.get()) {
            uSDKLogger.w("Roll actuator(%s): actuator already running!", buildDeviceKey());
            return;
        }
        uSDKLogger.d("Roll actuator(%s): actuator created and start!", buildDeviceKey());

        if (this.running.compareAndSet(false, true)) {
            this.modelShortIdBlank = StringUtil.isBlank(this.configInfo.getModelShortID());
            queryProductInfo();
        }
    }

    /**
     * Non-BLE devices with a model short id use only the short-id route. BLE devices log and
     * continue to the MAC route. When both modelShortIdBlank and macQueryFailed are true, no
     * request is made and running is left as it is.
     */
    public final void queryProductInfo() {
        if (this.modelShortIdBlank == false) {
            if (isBleChannel() == false) {
                queryByModelShortId(this.configInfo.getModelShortID());
                return;
            } else {
                uSDKLogger.d("queryFromHaigeek error is not ble!");
            }
        }

        if (this.macQueryFailed == false) {
            queryFromMac();
        }
    }

    @Override
    public synchronized void stop() {
        this.running.set(false);
        uSDKLogger.d("Roll actuator(%s): actuator is stop!", buildDeviceKey());
    }

    /**
     * Publishes with discoverability true and does not touch DISCOVER_CACHE, whatever the loaded
     * info says.
     */
    public final void onProductInfoLoaded(final ProductInfo productInfo) {
        this.running.set(false);
        this.productInfo = productInfo;
        publishUpdate(true);
    }

    public final void queryByModelShortId(final String modeShortId) {
        // A blank id returns without a request and leaves running set.
        if (StringUtil.isNullOrBlank(modeShortId)) {
            return;
        }

        // A cache hit resolves synchronously, on the caller's thread.
        final ProductInfo result = PRODUCT_CACHE.get(modeShortId);
        if (result == null) {
            requestShortCodeToLongCode(modeShortId, new ModelShortIdCallback(modeShortId, this));
            return;
        }
        uSDKLogger.d("Roll actuator(%s): query from modelShortId catch cache, modelShortId = %s, productInfo = %s"
                , hashCode(), modeShortId, result);

        onProductInfoLoaded(result);
    }

    public final void queryFromMac() {
        queryByMac(macCallback);
    }

    /**
     * Looks up a key that is the Wi-Fi MAC or, if that is blank, the devId. A blank key stops the
     * actuator. On a cache miss, BLE devices read SessionKeyQuery state and call the callback
     * synchronously; other devices send an HTTP query whose response reaches the same callback.
     */
    public final void queryByMac(final MacQueryCallback callback) {
        final String mac = getMacAddress();
        uSDKLogger.d("Roll actuator(%s): query from mac, mac = %s", buildDeviceKey(), mac);

        if (StringUtil.isNullOrBlank(mac)) {
            stop();
            return;
        }

        final ProductInfo result = PRODUCT_CACHE.get(mac);
        if (result == null) {

            if (isBleChannel()) {
                this.localQueryUsed = true;
                QueryState resolveState = SessionKeyQuery.resolveState(deviceInfo);
                if (null != resolveState) {
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setProductCode(resolveState.productCode);
                    productInfo.setPowerInfo(resolveState.devicePowerInfo);
                    SessionKeyInfoDto sessionKeyInfoDto = resolveState.sessionKeyInfo;
                    // Without session key info, discoverability keeps ProductInfo's default.
                    if (null != sessionKeyInfoDto) {
                        productInfo.setDiscoverAbility(sessionKeyInfoDto.isDiscoverability());
                    }
                    callback.onProductInfo(productInfo);
                } else {
                    // A missing local state is reported as an error, which marks the product code
                    // invalid and calls retryQuery.
                    callback.onError(new Exception("queryDeviceInfo error"));
                }
            } else {
                this.localQueryUsed = false;
                HttpRequestManager.getInstance().queryProductInfo(mac, null, callback);
            }
            return;
        }

        uSDKLogger.d("Roll actuator(%s): query from mac catch cache, mac = %s, productInfo = %s", buildDeviceKey(), mac, result);
        callback.onProductInfo(result);
    }

    public final void requestShortCodeToLongCode(final String modelShortId, final IResponseCallback<ShortCodeToLongCodeResponse> callback) {
        uSDKLogger.d("Roll actuator(%s): query from modelShortId, modelShortId = %s", buildDeviceKey(), modelShortId);
        HttpRequestManager.getInstance().shortCodeToLongCode(modelShortId, callback);
    }

    /**
     * Stops the loop, caches under the MAC-or-devId key, and records non-discoverable devices in
     * DISCOVER_CACHE before publishing.
     */
    public final void cacheProductInfo(final ProductInfo productInfo) {
        this.running.set(false);

        final String mac = getMacAddress();
        // getWifiMacOrDevId can return a null devId, and ConcurrentHashMap rejects null keys, so
        // null maps to "".
        final String key = null != mac ? mac : "";

        PRODUCT_CACHE.put(key, productInfo);
        if (!productInfo.isDiscoverAbility()) {
            DISCOVER_CACHE.put(key, Boolean.FALSE);
        }
        this.productInfo = productInfo;
        publishUpdate(productInfo.isDiscoverAbility());
    }

    /**
     * Returns false only when DISCOVER_CACHE holds FALSE for the device's key. A null device, an
     * empty key or a missing entry all count as discoverable.
     */
    public static boolean isDiscoverable(final UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return true;
        }
        final ConfigurableDeviceInfo configurableInfo = deviceInfo.getConfigurableInfo();
        final String mac = getWifiMacOrDevId(configurableInfo);
        if (TextUtils.isEmpty(mac)) {
            return true;
        }
        final Boolean flag = DISCOVER_CACHE.get(mac);
        return flag == null || flag;
    }

    public static void normalizeWifiEnhanced(final ProductInfo productInfo) {
        if (productInfo == null) {
            return;
        }
        final DevicePowerInfo pinfo = productInfo.getPowerInfo();
        if (pinfo == null) {
            return;
        }

        // && binds tighter than ||, so the ability is cleared when both max powers are at most 0
        // or when it was already false. Example: channel-13 max 0, non-channel-13 max 20 and
        // ability true keeps it true; both max powers at 0 clears it.
        if (pinfo.getChannel13MaxPower() <= 0 && pinfo.getNonChannel13MaxPower() <= 0
                || !pinfo.isWifiEnhancedAbility()) {
            pinfo.setWifiEnhancedAbility(false);
        } else {
            pinfo.setWifiEnhancedAbility(true);
        }
    }

    public static void normalizeProductPower(final ProductInfo productInfo) {
        normalizeWifiEnhanced(productInfo);
    }

    public static void copyFindInfoToPower(final DeviceFindInfoDto findInfo, final DevicePowerInfo pinfo) {
        // A null DTO leaves pinfo untouched; a null pinfo is not guarded.
        if (findInfo == null) {
            return;
        }
        pinfo.setWifiEnhancedAbility(findInfo.getWifiEnhancedAbility());
        pinfo.setStd(findInfo.getStd());
        pinfo.setChannel13FactoryPower(findInfo.getChannel13FactoryPower());
        pinfo.setNonChannel13FactoryPower(findInfo.getNonChannel13FactoryPower());
        pinfo.setChannel13SetPower(findInfo.getChannel13SetPower());
        pinfo.setNonChannel13SetPower(findInfo.getNonChannel13SetPower());
        pinfo.setChannel13MaxPower(findInfo.getChannel13MaxPower());
        pinfo.setNonChannel13MaxPower(findInfo.getNonChannel13MaxPower());
        pinfo.setForcedExec(findInfo.getForcedExec());
    }

    public final void publishUpdate(final boolean isDiscoverAbility) {
        // For status 1 the first publish is ADD and later ones are UPDATE once notified is set.
        // Any other status sends the constructor's listener type.
        if (1 == this.configInfo.getConfigStatus()) {
            sendChangeEvent(this.notified.get() ? ChangeType.UPDATE : ChangeType.ADD, isDiscoverAbility);
        } else {
            sendChangeEvent(listener, isDiscoverAbility);
        }
    }

    public final void sendChangeEvent(final ChangeType type, final boolean addToScan) {
        // Copies the product code, then the main and minor type parsed from typeId, but only when
        // configInfo has no main type yet, and then the power info if present. Posting a
        // DeviceInfoHolder with the whole deviceInfo publishes these changes.
        if (null != this.productInfo) {
            this.configInfo.setProductCode(this.productInfo.getProductCode());
            if (this.configInfo.getTypeMain() == null && StringUtil.isNotBlank(this.productInfo.getTypeId())) {
                final SDKUtils.DeviceTypeInfo typeInfo = SDKUtils.parseDeviceTypeAndSpecialId(this.productInfo.getTypeId());
                if (typeInfo != null) {
                    this.configInfo.setTypeMain(typeInfo.getMainType());
                    this.configInfo.setTypeMinor(typeInfo.getMiddleType());
                }
            }
            if (this.productInfo.getPowerInfo() != null) {
                this.configInfo.setDevicePowerInfo(this.productInfo.getPowerInfo());
            }
        }
        this.configInfo.setInvalidProductCode(this.invalidProductCode);

        final DeviceInfoHolder holder = new DeviceInfoHolder(type, this.deviceInfo);
        EventBus.getInstance().sendEvent(holder);
    }

    /**
     * 获取Mac，如果不存在则获取devId
     */
    public static String getWifiMacOrDevId(final ConfigurableDeviceInfo configInfo) {
        // Returns "" for a null configInfo. A blank MAC falls back to devId, which may itself be
        // blank; callers check for that.
        if (configInfo == null) {
            uSDKLogger.d("Roll actuator(%s): getWifiMac but configInfo is null");
            return "";
        }
        return StringUtil.isNotBlank(configInfo.getWifiMac()) ? configInfo.getWifiMac() : configInfo.getDevId();
    }

}
