/*
 * Base listener for device search notifications: it registers itself with DeviceSearchNotifier
 * when constructed, logs each incoming notification and forwards it to an overridable hook whose
 * default body is empty, so subclasses react only to the events they override. It also offers
 * helpers that searches share: resolving a short product code to full product info through an HTTP
 * request whose result is kept in a static expiring cache, building a temporary device id from a
 * Wi-Fi MAC or BLE id, and resetting signal fields on device info. getProductInfo and
 * requestLongCode share a requesting flag on each cache entry, so only one lookup per short code
 * runs at a time.
 */
package app.discovery;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.library.common.util.GeneralAutoExpiratonMap;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.api.ConfigMode;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.library.sumhttp.response.ShortCodeToLongCodeResponse;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.search.json.notify.UnconnectedDevInfo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;

import app.device.session.ConnectionType;
import app.device.session.ResultCallback;
import app.notify.DeviceSearchListener2;
import app.notify.DeviceSearchNotifier;
import device.BleAdvUnboundInfo;
import device.ConfigDevInfo;
import device.DeviceBleEvent;
import device.NewDirectSearchDto;
import device.UnconnectedDevResult;
import softap.parse.DeviceIdUtils;

import java.util.List;

public class BaseSearchCallback implements DeviceSearchListener2 {
    /**
     * requestLongCode passes this in whole seconds: 15000 / 1000 = 15.
     */
    public static final int REQUEST_TIMEOUT_MS = 15000;
    public static final int ACK_TIMEOUT_MS = 5000;
    public static final int MAX_PENDING_REQUESTS = 6;
    public static final int MAX_SEARCH_ROUNDS = 5;
    public static final int MAX_RETRIES = 4;

    /**
     * Shared by every instance and subclass and keyed by short product code. It holds placeholders
     * while a lookup is running and filled ProductInfo objects after a valid response.
     */
    public static final AutoExpirationMap<String, ProductInfo> PRODUCT_INFO_CACHE;

    static {
        // Runs once, when the class is first loaded, so the protocol registration and the cache
        // exist before any instance does; entries expire after the period given to the map
        // constructor.
        SearchProtocol.register();
        PRODUCT_INFO_CACHE = new GeneralAutoExpiratonMap<String, ProductInfo>(3600000L);
    }

    public static AutoExpirationMap<String, ProductInfo> getProductInfoCache() {
        return PRODUCT_INFO_CACHE;
    }

    public SearchNativeClient strategy;
    public final UHomeDeviceManager deviceManager;

    /**
     * Registering here means the instance receives notifications as soon as it is built.
     */
    public BaseSearchCallback() {
        this.strategy = SearchNativeClient.getInstance();
        this.deviceManager = UHomeDeviceManager.getInstance();
        DeviceSearchNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDeviceInfoUpdated(String module, String standProtocolName, UHomeDeviceInfo uHomeDeviceInfo) {
        // Passes its three arguments unchanged and in the same order to the overridable
        // onDeviceInfoUpdate hook.
        onDeviceInfoUpdate(module, standProtocolName, uHomeDeviceInfo);
    }

    /**
     * Only the SOFT_AP strategy mode maps to the SoftAp code; every other mode yields the BLE
     * code.
     */
    public int getConfigMode() {
        if (StrategyHelper.getConfigStrategy().getMode() == ConfigMode.SOFT_AP) {
            return ConnectionType.SoftAp.code;
        }

        return ConnectionType.BLE.code;
    }

    public void handleConfigDevice(ConfigDevInfo configDevInfo) {
        uSDKLogger.d("%s search: handle config device --> %s",
                getDeviceTypeName(configDevInfo), configDevInfo);
    }

    /**
     * Used as a log prefix. Search types other than 1, 2, 4 and 5 give an empty string, so the
     * message simply starts with " search".
     */
    public String getDeviceTypeName(ConfigDevInfo deviceInfo) {
        switch (deviceInfo.getSearchType()) {
            case 1:
                return "Ble";
            case 5:
                return "Mesh";
            case 4:
                return "New direct";
            case 2:
                return "SoftAp";
            default:
                return "";
        }
    }

    /**
     * The hooks from here on do nothing here; subclasses override the ones they need, and the
     * notification methods below call them after logging.
     */
    public void onConfigDeviceFound(ConfigDevInfo configDevInfo) {

    }

    public void onBleEvent(DeviceBleEvent event) {

    }

    public void onNewDirectLinkEvent(BleAdvUnboundInfo advUnboundInfo) {
    }

    public void onNewDirectLinkUpdate(NewDirectSearchDto searchDto) {
    }

    public void onSmartConfigAck2(String deviceTmpId, int protocol, String macOrId, int resultCode, int errorId, String errorInfo) {
    }

    public void onControlDeviceDelete(String module, String devId, String wifiMac, String bleDevId, int reason, String standProtocol) {
    }

    public void onControlStateChange(String devId, DeviceControlState controlState) {
    }

    public void onDeviceInfoUpdate(String devId, String wifiMac, UHomeDeviceInfo uHomeDeviceInfo) {
    }

    public void onDirectLinkConfigDelete(String wifiMac, int errorId) {
    }

    public void onConfigDeviceDelete(String deviceTmpId, int errorId) {
    }

    public void onUnconnectedDevices(List<UnconnectedDevInfo> devices) {
    }

    @Override
    public void onDeviceCode(String deviceTmpId, int reason) {
        // Reaches subclasses through onDirectLinkConfigDelete, with the temporary id passed as its
        // wifiMac argument.
        uSDKLogger.d("SEARCH", "SCA", "notifyDirectLinkConfigDelete");
        onDirectLinkConfigDelete(deviceTmpId, reason);
    }

    @Override
    public void onDeviceMessage(String module, String devId, String wifiMac, String bleDevId, int reason, String standProtocol) {
        uSDKLogger.d("SEARCH", "SCK", "notifyControlDeviceDelete, module:%s devId:%s mac:%s bleDevId:%s reason:%d, standProtocol: %s",
                module, devId, wifiMac, bleDevId, reason, standProtocol);
        onControlDeviceDelete(module, devId, wifiMac, bleDevId, reason, standProtocol);
    }

    @Override
    public void onSmartConfigAck(String deviceTmpId, int protocol, String macOrId, int resultCode, int errorId, String errorInfo) {
        uSDKLogger.d("SEARCH", "SCK", "notifySmartConfigACK, devId %s seedId %d", deviceTmpId, protocol);
        onSmartConfigAck2(deviceTmpId, protocol, macOrId, resultCode, errorId, errorInfo);
    }

    @Override
    public void onConfigInfo(ConfigDevInfo configDevInfo) {
        uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceFound, devId = %s,%s,%s,%s, protocolVers = %s, productCode = %s",
                configDevInfo.getDevId(), configDevInfo.getName(), configDevInfo.getBleDevId(), configDevInfo.getWifiMac(),
                configDevInfo.getProtocolVers(), configDevInfo.getProductCode());

        onConfigDeviceFound(configDevInfo);
    }

    @Override
    public void onControlStateChanged(String deviceTmpId, DeviceControlState controlState) {
        uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceControlStateChange, devId = %s, DeviceControlState = %s",
                deviceTmpId, controlState);
        onControlStateChange(deviceTmpId, controlState);
    }

    /**
     * A null callback is skipped without error; notifyPermissionInvalid below follows the same
     * rule.
     */
    public static void notifyFunDisabled(ResultCallback<Void> callback, int errorCode) {
        if (callback != null) {
            callback.funDisable(errorCode);
        }
    }

    public static void notifyPermissionInvalid(ResultCallback<Void> callback, int errorCode) {
        if (callback != null) {
            callback.permissionInvalid(errorCode);
        }
    }

    @Override
    public void onBindResult(String deviceTmpId, int reason) {
        uSDKLogger.d("SEARCH", "SCA", "notifyConfigDeviceDel, deviceTmpId:%s reason : %d", deviceTmpId, reason);
        // Forwards the removal to onConfigDeviceDelete, with the reason passed as its errorId.
        onConfigDeviceDelete(deviceTmpId, reason);
    }

    @Override
    public void onDeviceUpdate(NewDirectSearchDto searchDto) {
        uSDKLogger.d("SEARCH", "SCA", "notifyNewDirectLinkConfigUpdate searchDto<%s>", searchDto);
        onNewDirectLinkUpdate(searchDto);
    }

    @Override
    public void onDeviceEvent(DeviceBleEvent bleEvent) {
        uSDKLogger.d("SEARCH", "SCA", "notifyDeviceBleEvent: %s", bleEvent);
        onBleEvent(bleEvent);
    }

    @Override
    public void onUnconnectedDevFound(UnconnectedDevResult result) {
        // Any result whose error number differs from the OK code is logged and dropped, so
        // onUnconnectedDevices only sees successful results.
        if (result.getErrNo() != ErrorConst.RET_USDK_OK.getErrorId()) {
            uSDKLogger.w("SEARCH", "LAN", "notify error so give up! error = %d", result.getErrNo());
            return;
        }
        onUnconnectedDevices(result.getDevices());
    }

    @Override
    public void onDeviceStatus(BleAdvUnboundInfo unboundInfo) {
        onNewDirectLinkEvent(unboundInfo);
    }

    /**
     * Returns at once; the callback later updates the same ProductInfo object that getProductInfo
     * placed in the cache.
     */
    public final void requestLongCode(final String shortCode, final ProductInfo productInfo) {
        HttpRequestManager.getInstance().shortCodeToLongCode(
                shortCode, REQUEST_TIMEOUT_MS/1000,
                new IResponseCallback<ShortCodeToLongCodeResponse>() {
                    @Override
                    public void onSuccess(ShortCodeToLongCodeResponse data) {
                        uSDKLogger.e("Base scan find longCode success %s", data);
                        // Cleared before validation, so even an invalid response lets the next
                        // getProductInfo call start a fresh request.
                        productInfo.setRequesting(false);
                        if (data != null && data.validate()) {
                            productInfo.setAppTypeCode(data.getData().getAppTypeCode());
                            productInfo.setMidTypeCode(data.getData().getMidTypeCode());
                            productInfo.setProductCode(data.getData().getProductCode());
                            productInfo.setTypeId(data.getData().getTypeId());
                            // Stored again under the short code, so later cache reads return the
                            // completed entry.
                            getProductInfoCache().put(shortCode, productInfo);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.e("Base scan find longCode error %s", e);
                        // Clearing the flag is what allows a retry: the next getProductInfo call
                        // finds an entry that has no product code and is not requesting, and so
                        // sends a new lookup.
                        productInfo.setRequesting(false);
                    }
                }
        );
    }

    /**
     * Never waits on the network. It returns cached info only once that info has a product code;
     * otherwise it returns null and starts at most one lookup at a time per short code, so callers
     * must ask again later. Example: the first call for "X" stores a placeholder, sets requesting,
     * sends the request and returns null. A second call before the reply finds the placeholder
     * still requesting and returns null. After a valid reply, the next call returns the filled
     * info.
     */
    public ProductInfo getProductInfo(String shortProduct) {
        final AutoExpirationMap<String, ProductInfo> productCache = getProductInfoCache();
        uSDKLogger.d("Base scan: short product = %s", shortProduct);
        if (StringUtil.isNullOrBlank(shortProduct)) {
            uSDKLogger.w("Base scan: shortProduct is empty!");
            return null;
        }
        // Locking the cache makes the lookup, the placeholder creation and the requesting check
        // one step for all callers, so two callers cannot both start a request for the same code.
        synchronized (productCache) {
            ProductInfo info = productCache.get(shortProduct);
            if (info != null && info.getProductCode() != null) {
                uSDKLogger.w("Base scan: ProductInfo cache hit product info is %s!", info.toString());
                return info;
            }
            if (info == null) {
                info = new ProductInfo();
                productCache.put(shortProduct, info);
            }
            if (!info.isRequesting()) {
                info.setRequesting(true);
                requestLongCode(shortProduct, info);
            }
            return null;
        }
    }

    /**
     * The Wi-Fi MAC wins when both ids are present, and each id is hashed together with its own
     * source label. When both are empty the result is an empty string, which callers must treat as
     * no id.
     */
    public String buildDeviceTmpId(String wifiMac, String bleDevId) {
        if (!TextUtils.isEmpty(wifiMac)) {
            return DeviceIdUtils.generateDeviceHash("Wifi", wifiMac);
        } else if (!TextUtils.isEmpty(bleDevId)) {
            return DeviceIdUtils.generateDeviceHash("Ble", bleDevId);
        } else {
            uSDKLogger.d("empty deviceTmpId from wifiMac:%s bleDevId:%s, so ignored", wifiMac, bleDevId);
            return "";
        }
    }

    /**
     * Sets the channel on whatever device.clone() returns and hands that object back.
     */
    public UHomeDeviceInfo cloneWithChannel(UHomeDeviceInfo device, int channel) {
        UHomeDeviceInfo newDevice = device.clone();
        newDevice.getConfigurableInfo().setSearchChannel(channel);
        return newDevice;
    }

    /**
     * Changes the device info in place: the signal fields and the QC BLE level become 0, batch
     * binding is turned off and the data format becomes "0".
     */
    public static void resetSignalInfo(UHomeDeviceInfo uHomeDeviceInfo) {
        ConfigurableDeviceInfo configurableDeviceInfo = uHomeDeviceInfo.getConfigurableInfo();
        configurableDeviceInfo.setRssi(0);
        configurableDeviceInfo.setAvgRssi(0);
        configurableDeviceInfo.setBleSignalLevel(0);
        configurableDeviceInfo.setBatchBindSupport(false);
        configurableDeviceInfo.setDataFormat("0");
        uHomeDeviceInfo.getQCDeviceInfo().setQcBleSignalLevel(0);
    }
}
