/*
 * Wraps one scanned device target of type T together with a key computed once at construction, a
 * temporary id and a configured flag that are refreshed from SDK device info. Subclasses supply
 * the key, react to info updates and build the find request. updateFrom calls them in a fixed
 * order.
 */
package app.scanner;

import android.text.TextUtils;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import device.BleDeviceAddInfo;

import java.util.Objects;

public abstract class DeviceEntry2<T> {

    public T target;
    public final String key;
    public String tmpId;
    public boolean configured;
    public int status = 0;
    /**
     * The configurable flag the scanned device reports; 0 when it no longer takes a config.
     */
    public int configurable = 1;

    public abstract String computeKey();

    public abstract void onDeviceInfoUpdated(UHomeDeviceInfo deviceInfo);

    public abstract FindRequestVo buildFindRequest();

    /**
     * target is assigned before computeKey runs, so the key, which stays fixed for the entry's
     * life, can be derived from it.
     */
    public DeviceEntry2(T target) {
        this.target = target;
        this.key = computeKey();
    }

    /**
     * Compares the wrapped targets with equals, not the keys, so two entries with null targets
     * count as the same device.
     */
    public boolean isSameDevice(DeviceEntry2<?> other) {
        if (other == null) return false;
        return Objects.equals(this.target, other.target);
    }

    public int getStatus() {
        return status;
    }

    public int getRank() {
        return 0;
    }

    public String getTmpId() {
        return tmpId;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isReusable() {
        return false;
    }

    public boolean isValid() {
        return target != null && !TextUtils.isEmpty(key);
    }

    public String getKey() {
        return key;
    }

    public T getTarget() {
        return target;
    }

    /**
     * Does nothing without a target. Otherwise it copies the temporary id, lets the subclass
     * absorb the info, and then sets configured from the config status.
     */
    public void updateFrom(UHomeDeviceInfo deviceInfo) {
        if (target == null) return;
        this.tmpId = deviceInfo.getDeviceTmpId();
        this.onDeviceInfoUpdated(deviceInfo);
        this.configured = isConfigurable(deviceInfo);
    }

    /**
     * For example, "aa:bb:cc" becomes "AABBCC", and null or empty input yields an empty string.
     */
    public String normalizeId(String id) {
        if (TextUtils.isEmpty(id)) return "";
        return id.toUpperCase().replaceAll(":", "");
    }

    public DeviceSession createSession(String domain) {
        DeviceSession session = DeviceSession.create(domain, getKey());
        session.setKey(getKey());
        return session;
    }

    // Config status 1 or 2 means the device can be configured.
    public static boolean isConfigurable(UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        int status = deviceInfo.getConfigurableInfo().getConfigStatus();
        return status == 1 || status == 2;
    }

    /**
     * Only the name is followed by a dash. For example, name Oven, short id A1, wifi W, ble B,
     * code P and version 3 give "Oven-A1WBP3".
     */
    public static String buildKey(BleDeviceAddInfo deviceInfo) {
        return deviceInfo.getName() +
                "-" + deviceInfo.getShortProductId() +
                deviceInfo.getWifiMac() +
                deviceInfo.getBleMac() +
                deviceInfo.getProductCode() +
                deviceInfo.getConfigVersion();
    }
}
