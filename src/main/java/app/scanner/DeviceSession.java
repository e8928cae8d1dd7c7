/*
 * Holds one discovered device: a device-info model obtained from the device manager, one channel
 * slot per ConnectChannel guarded by a read-write lock, and the BLE entry mirrored in its own
 * field. Discovery results from the service reach the model in one of two ways.
 * mergeDiscoveryResult fills only empty fields and is skipped when the same channel is reported
 * again. applyDiscoveryResult overwrites every field. Both also set or reset the quick-connection
 * data and the confirmed flag. setChannel and clearChannel keep the BLE slot and bleConnection in
 * step, and prepareBleDevice copies configuration fields into the inner device record before a BLE
 * connection.
 */
package app.scanner;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.dto.ExperienceInfoDto;
import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;

import app.discovery.request.BleDeviceAdapter;
import device.BleDeviceAddInfo;
import softap.parse.ConnectTypeUtils;
import softap.parse.DeviceIdUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 设备抽象，管理通道、配网与快连信息
 */
public class DeviceSession {
    /**
     * 设备信息
     */
    public final UHomeDeviceInfo deviceInfo;

    /**
     * 通道列表的读写锁
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 通道列表，按{@link ConnectChannel}的序号索引
     */
    public final DeviceEntry2<?>[] channels;

    /**
     * BLE通道
     */
    public BleDeviceAdapter bleConnection;

    /**
     * 最近一次合并发现结果时的通道类型
     */
    public ConnectChannel connectionType = null;

    /**
     * Plain key set through setKey; toString prints only this value.
     */
    public String key;

    /**
     * Recomputed by each merge or apply of a discovery result: true only when the result is a
     * quick connection and carries experience info. updateBleConnection reads it to decide whether
     * to refresh the controller's RSSI.
     */
    public boolean confirmed;

    /**
     * Kept in step with the model by setTypeId. mergeDiscoveryResult copies it into an empty uplus
     * id, and applyDiscoveryResult writes it back to the model.
     */
    public String typeId;

    /**
     * 初始化设备抽象
     */
    public DeviceSession(String deviceId, String name) {
        // One slot per enum constant, so each channel is addressed by ordinal(). An index outside
        // the enum's size throws ArrayIndexOutOfBoundsException in the accessors.
        this.channels = new DeviceEntry2[ConnectChannel.values().length];
        // newIfAbsent is given an empty second argument. Sessions built for the same device id
        // share whatever model the manager returns.
        this.deviceInfo = UHomeDeviceManager.getInstance().newIfAbsent(deviceId, "", name);
    }

    public static DeviceSession create(String deviceId, String name) {
        return new DeviceSession(deviceId, name);
    }

    public boolean isConnectionChanged(ConnectChannel connectChannel) {
        // Compares by identity against the channel of the last merge or apply. Before any merge,
        // or after getActiveConnection resets it, a null argument counts as unchanged and any real
        // channel counts as changed.
        return connectChannel != this.connectionType;
    }

    public void markConfiguring() {
        ConfigurableDeviceInfo configurableDeviceInfo = this.deviceInfo.getConfigurableInfo();
        // Only status 0 is moved to 3. Any other status is left alone, so calling this twice has
        // the same effect as calling it once. After a move from 0, isConfigured returns true.
        if (configurableDeviceInfo.getConfigStatus() == 0) {
            configurableDeviceInfo.setConfigStatus(3);
        }
    }

    /**
     * 校验并规范化ConfigurableInfo中的配置方式
     *
     * @return 存在可用配置方式时写入模型并返回true，否则返回false
     */
    public boolean normalizeConfigType() {
        ConfigurableDeviceInfo configurableDeviceInfo = this.deviceInfo.getConfigurableInfo();
        String configType = configurableDeviceInfo.getConfigType();
        String[] configTypes = configurableDeviceInfo.getConfigTypeAll();
        String[] availableConfigTypes = ConnectTypeUtils.filterKnownTypes(configTypes);
        // With no usable type in the full list, nothing is written and the model keeps its old
        // values.
        if (availableConfigTypes == null) {
            return false;
        }
        // A current type that is already known is kept even if the filtered list would prefer
        // another. Only an unknown current type is replaced by the preferred pick from the
        // filtered list.
        if (!ConnectTypeUtils.isKnownType(configType)) {
            configType = ConnectTypeUtils.pickPreferredType(availableConfigTypes);
            if (configType == null) {
                return false;
            }
        }

        // Both fields are written only on success, so the stored full list holds just the
        // filtered, known types.
        configurableDeviceInfo.setConfigType(configType);
        configurableDeviceInfo.setConfigTypeAll(availableConfigTypes);
        return true;
    }

    public ConnectChannel getConnectionType() {
        return connectionType;
    }

    public String getDeviceTmpId() {
        return deviceInfo.getDeviceTmpId();
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean hasBleConnection() {
        return bleConnection != null;
    }

    public boolean isDeviceAvailable() {
        return DeviceEntry2.isConfigurable(this.deviceInfo);
    }

    /**
     * @return 配置状态码是否为3
     */
    public boolean isConfigured() {
        return deviceInfo.getConfigurableInfo().getConfigStatus() == 3;
    }

    /**
     * 检查BLE在线状态
     */
    public boolean isBleOnline() {
        if (bleConnection != null && bleConnection.target != null) {
            // A BLE target with accessory Wi-Fi value 0 counts as online. With no BLE entry or no
            // target the answer is false.
            return bleConnection.target.getAccessoryWifi() == 0;
        }
        return false;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getKey() {
        return key;
    }

    public void clearConfigType() {
        UHomeDeviceInfo deviceInfo = this.deviceInfo;
        // The field is final and set in the constructor, so this guard matters only if the device
        // manager returned null there.
        if (deviceInfo != null) {
            ConfigurableDeviceInfo configurableDeviceInfo = deviceInfo.getConfigurableInfo();
            // Resets the current type to an empty string and the full list to null.
            // normalizeConfigType will then return false until new types arrive.
            configurableDeviceInfo.setConfigType("");
            configurableDeviceInfo.setConfigTypeAll(null);
        }
    }

    @Override
    public String toString() {
        return "key=" + key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UHomeDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /**
     * 准备一个可用于蓝牙连接的设备对象
     */
    public UHomeDeviceInfo prepareBleDevice(ConnectChannel connectChannel) {
        // Yields null for any channel other than BLE, for an empty device id, or for a bound
        // device whose BLE is missing. Callers must handle a null result.
        if (connectChannel != ConnectChannel.BLE) {
            return null;
        }

        String deviceId = this.deviceInfo.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        // The inner record is changed in place. The returned object is this session's own model,
        // not a copy.
        DeviceInfo internalDeviceInfo = this.deviceInfo.getDeviceInfo();
        //已绑定且BLE不存在时不返回设备
        if (internalDeviceInfo.isBound() && !internalDeviceInfo.isBLEExist()) {
            uSDKLogger.w("DeviceControlStrategyIn device<%s> is bound and ble no exist, so return!", internalDeviceInfo.getDevId());
            return null;
        }

        ConfigurableDeviceInfo configurableDeviceInfo = this.deviceInfo.getConfigurableInfo();
        // Copies the ids, the config version and status, and the BLE protocol details from the
        // configurable info into the inner record, so the BLE connection sees the values from the
        // last discovery.
        internalDeviceInfo.setDevId(deviceId);
        internalDeviceInfo.setDeviceTmpId(this.deviceInfo.getDeviceTmpId());
        internalDeviceInfo.setIsSupportOneKeyConnect(configurableDeviceInfo.getIsOneKeyConnect());
        internalDeviceInfo.setConfigVer(configurableDeviceInfo.getConfigVer());
        internalDeviceInfo.setConfigStatus(configurableDeviceInfo.getConfigStatus());
        internalDeviceInfo.getBleInfo().setBleDevId(configurableDeviceInfo.getBleDevId());
        internalDeviceInfo.getBleInfo().setProtocol(configurableDeviceInfo.getProtocol());
        internalDeviceInfo.getBleInfo().setSecurityVersionName(configurableDeviceInfo.getSecurityVersion());
        internalDeviceInfo.getBleInfo().setProtocolVers(configurableDeviceInfo.getProtocolVers());

        // Connectability and accessory Wi-Fi come from the live BLE scan entry. Without one, the
        // inner record keeps its previous values for these two fields.
        if (bleConnection != null && bleConnection.target != null) {
            BleDeviceAddInfo bleDeviceAddInfo = bleConnection.target;
            internalDeviceInfo.getBleInfo().setAccessoryWifi(bleDeviceAddInfo.getAccessoryWifi());
            internalDeviceInfo.getBleInfo().setIsConnectable(bleDeviceAddInfo.getConnected());
        }

        return this.deviceInfo;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
        // Updates both the session field and the model so that later merges and applies see the
        // same type id.
        deviceInfo.setTypeId(typeId);
    }

    public void clearChannel(int pos) {
        // Writes take the write lock so that readers in getChannel and getActiveConnection never
        // see the slot and bleConnection out of step.
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            channels[pos] = null;
            // Emptying the BLE slot also drops the mirrored bleConnection, so hasBleConnection and
            // isBleOnline turn false.
            if (pos == ConnectChannel.BLE.ordinal()) {
                bleConnection = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    public void mergeDiscoveryResult(ConnectChannel connectChannel, ServiceDeviceFindResultDto resultDto) {
        if (resultDto == null) {
            return;
        }

        // The same channel reported twice in a row is ignored. The first merge always proceeds,
        // and so does a different channel. Example: LAN, then LAN again, is skipped; LAN, then
        // BLE, is merged.
        if (this.connectionType != null) {
            if (this.connectionType == connectChannel) {
                return;
            }
        }

        String deviceTmpId = resultDto.getDeviceTmpId();
        // Results for another temporary id are dropped. Objects.equals lets two null ids match and
        // proceed.
        if (!Objects.equals(deviceTmpId, getDeviceTmpId())) {
            return;
        }

        // Recorded before the field merge, so even a result that changes no field blocks the next
        // result from the same channel.
        this.connectionType = connectChannel;

        ConfigurableDeviceInfo configurableDeviceInfo = this.deviceInfo.getConfigurableInfo();
        // Most fields are fill-if-empty: a value already in the model wins. Product code is the
        // exception and is overwritten whenever the result has one.
        if (TextUtils.isEmpty(configurableDeviceInfo.getConfigVer())) {
            configurableDeviceInfo.setConfigVer(resultDto.getConfigVer());
        }
        if (!TextUtils.isEmpty(resultDto.getProductCode())) {
            configurableDeviceInfo.setProductCode(resultDto.getProductCode());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getAppTypeCode())) {
            configurableDeviceInfo.setAppTypeCode(resultDto.getApptypeCode());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getAppTypeName())) {
            configurableDeviceInfo.setAppTypeName(resultDto.getApptypeName());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getNickname())) {
            configurableDeviceInfo.setNickname(resultDto.getNickName());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getDeviceIcon())) {
            configurableDeviceInfo.setDeviceIcon(resultDto.getProductImg());
        }
        // The numeric flags use 0 as "unset": a non-zero value already in the model is kept.
        if (configurableDeviceInfo.getAppUpgradeFlag() == 0) {
            configurableDeviceInfo.setAppUpgradeFlag(resultDto.getAppUpgradeFlag());
        }
        if (configurableDeviceInfo.getModuleUpgradeFlag() == 0) {
            configurableDeviceInfo.setModuleUpgradeFlag(resultDto.getModuleUpgradeFlag());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getHaigeekConfigMode())) {
            configurableDeviceInfo.setHaigeekConfigMode(resultDto.getHaigeekConfigMode());
        }
        // 已有BLE通道时，SoftAp和LAN的结果不覆盖配置类型
        if (!this.hasBleConnection() || (connectChannel != ConnectChannel.SoftAp && connectChannel != ConnectChannel.LAN)) {
            configurableDeviceInfo.setConfigType(resultDto.getConfigType());
        }

        // The full type list becomes the union of the old and new lists. The HashSet drops
        // duplicates but does not keep order, so the array order may differ from either input.
        Set<String> configTypeAllSet = new HashSet<>();
        String[] currentConfigTypeAll = configurableDeviceInfo.getConfigTypeAll();
        if (currentConfigTypeAll != null) {
            Collections.addAll(configTypeAllSet, currentConfigTypeAll);
        }
        String[] resultConfigTypeAll = resultDto.getConfigTypeAll();
        if (resultConfigTypeAll != null) {
            Collections.addAll(configTypeAllSet, resultConfigTypeAll);
        }
        configurableDeviceInfo.setConfigTypeAll(configTypeAllSet.toArray(new String[0]));
        if (configurableDeviceInfo.getSupportWifi5GFlag() == 0) {
            configurableDeviceInfo.setSupportWifi5GFlag(resultDto.getSupportWifi5GFlag());
        }
        if (TextUtils.isEmpty(configurableDeviceInfo.getUplusId())) {
            // Seeded from the session's typeId only when the model has none. If typeId is still
            // null, null is written.
            configurableDeviceInfo.setUplusId(this.typeId);
        }

        String experience = resultDto.getExperience();
        // Quick connection is decided from the temporary id together with the experience string.
        // The experience string is stored whatever the outcome.
        boolean isQuickConnection = DeviceIdUtils.isQuickConnection(deviceTmpId, experience);
        configurableDeviceInfo.setExperience(experience);
        ExperienceInfoDto experienceInfo = resultDto.getExperienceInfo();
        QCDeviceInfo qcDeviceInfo = this.deviceInfo.getQCDeviceInfo();
        // A quick connection with experience info loads the session key, both RSSI thresholds and
        // the factor, and marks the key valid. Any other case clears these fields and marks the
        // key invalid, so stale quick-connect data never survives a newer result.
        if (isQuickConnection && experienceInfo != null) {
            qcDeviceInfo.setConfirmationFlag(true);
            qcDeviceInfo.setSessionKey(experienceInfo.getSessionKey());
            qcDeviceInfo.setDeviceRSSIThreshold(experienceInfo.getDeviceRssiThreshold());
            qcDeviceInfo.setPhoneRSSIThreshold(experienceInfo.getPhoneRssiThreshold());
            qcDeviceInfo.setFactor(String.valueOf(experienceInfo.getFactor()));
            qcDeviceInfo.setInvalidSessionKey(false);
        } else {
            qcDeviceInfo.setConfirmationFlag(false);
            qcDeviceInfo.setInvalidSessionKey(true);
            qcDeviceInfo.setSessionKey("");
            qcDeviceInfo.setDeviceRSSIThreshold("");
            qcDeviceInfo.setPhoneRSSIThreshold(0);
            qcDeviceInfo.setFactor("");
        }
        // The flag is read back after the branch above, so confirmed follows the quick-connection
        // decision of this result.
        this.confirmed = isQuickConnection && qcDeviceInfo.isConfirmationFlag();
    }

    /**
     * 用发现服务返回的设备信息覆盖当前设备信息
     * @param connectionType 当前扫描通道类型
     * @param resultDto 服务端返回的设备信息
     */
    public void applyDiscoveryResult(ConnectChannel connectionType, ServiceDeviceFindResultDto resultDto) {
        // Unlike the merge, this has no null, same-channel or temporary-id check. resultDto must
        // not be null, and every listed field is replaced, including with empty values.
        this.connectionType = connectionType;

        String deviceTmpId = resultDto.getDeviceTmpId();
        ConfigurableDeviceInfo configurableDeviceInfo = this.deviceInfo.getConfigurableInfo();
        configurableDeviceInfo.setConfigVer(resultDto.getConfigVer());
        configurableDeviceInfo.setProductCode(resultDto.getProductCode());
        configurableDeviceInfo.setAppTypeCode(resultDto.getApptypeCode());
        configurableDeviceInfo.setAppTypeName(resultDto.getApptypeName());
        configurableDeviceInfo.setNickname(resultDto.getNickName());
        configurableDeviceInfo.setDeviceIcon(resultDto.getProductImg());
        configurableDeviceInfo.setAppUpgradeFlag(resultDto.getAppUpgradeFlag());
        configurableDeviceInfo.setModuleUpgradeFlag(resultDto.getModuleUpgradeFlag());
        configurableDeviceInfo.setHaigeekConfigMode(resultDto.getHaigeekConfigMode());
        configurableDeviceInfo.setConfigType(resultDto.getConfigType());
        // The full type list is replaced outright, not unioned with the old one as
        // mergeDiscoveryResult does.
        configurableDeviceInfo.setConfigTypeAll(resultDto.getConfigTypeAll());
        configurableDeviceInfo.setSupportWifi5GFlag(resultDto.getSupportWifi5GFlag());
        // Pushes the session's current typeId, possibly null, into the model.
        this.deviceInfo.setTypeId(typeId);

        String experience = resultDto.getExperience();
        boolean isQuickConnection = DeviceIdUtils.isQuickConnection(deviceTmpId, experience);
        configurableDeviceInfo.setExperience(experience);
        ExperienceInfoDto experienceInfo = resultDto.getExperienceInfo();
        QCDeviceInfo qcDeviceInfo = this.deviceInfo.getQCDeviceInfo();
        // Same quick-connection handling as in mergeDiscoveryResult: loaded when the result is a
        // quick connection with experience info, otherwise cleared and marked invalid.
        if (isQuickConnection && experienceInfo != null) {
            qcDeviceInfo.setConfirmationFlag(true);
            qcDeviceInfo.setSessionKey(experienceInfo.getSessionKey());
            qcDeviceInfo.setDeviceRSSIThreshold(experienceInfo.getDeviceRssiThreshold());
            qcDeviceInfo.setPhoneRSSIThreshold(experienceInfo.getPhoneRssiThreshold());
            qcDeviceInfo.setFactor(String.valueOf(experienceInfo.getFactor()));
            qcDeviceInfo.setInvalidSessionKey(false);
        } else {
            qcDeviceInfo.setInvalidSessionKey(true);
            qcDeviceInfo.setConfirmationFlag(false);
            qcDeviceInfo.setSessionKey("");
            qcDeviceInfo.setDeviceRSSIThreshold("");
            qcDeviceInfo.setPhoneRSSIThreshold(0);
            qcDeviceInfo.setFactor("");
        }
        this.confirmed = isQuickConnection && qcDeviceInfo.isConfirmationFlag();
    }

    /**
     * 更新当前 BLE 会话的连接数据
     * @param update 最新的 BLE 发现实体
     */
    public void updateBleConnection(BleDeviceAdapter update) {
        // Without a current BLE target there is nothing to update, and the new entry is ignored.
        // The update argument is only read, never stored.
        boolean changeConnection = bleConnection != null && bleConnection.target != null;
        if (!changeConnection) {
            return;
        }

        BleDeviceAddInfo current = this.bleConnection.target;
        BleDeviceAddInfo newBleInfo = update.getTarget();
        // Only the RSSI-related data of the existing target is refreshed from the new scan entry.
        // The stored adapter object is kept.
        current.updateRssi(newBleInfo);

        QCDeviceController qcDeviceController = this.deviceInfo.getQCDeviceInfo().getQCDeviceController();
        // The quick-connect controller gets the new RSSI only when the session is confirmed, the
        // new entry's configurable value is 1, and a controller exists.
        if (isConfirmed() && newBleInfo.getConfigurable() == 1 && qcDeviceController != null) {
            qcDeviceController.refreshRssi(newBleInfo.getRssi());
        }
    }

    /**
     * 返回指定通道的值
     */
    public Object getChannelValue(int ordinal) {
        // Goes through getChannel, so the read lock is held while the slot is read.
        DeviceEntry2<?> channel = getChannel(ordinal);
        if (channel == null) {
            return null;
        }

        return channel.target;
    }

    /**
     * 返回第一个非空通道的类型，并清除当前通道类型
     */
    public ConnectChannel getActiveConnection() {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            // Scans slots in ordinal order and returns the first filled one, so a lower ordinal
            // wins when several channels are present. Returns null if all slots are empty.
            for (int i = 0; i < channels.length; i++) {
                DeviceEntry2<?> channel = channels[i];
                if (channel != null) {
                    // Finding an active channel also resets the channel of the last merge. The
                    // next mergeDiscoveryResult is then not skipped, whichever channel it reports.
                    this.connectionType = null;
                    return ConnectChannel.values()[i];
                }
            }
        } finally {
            readLock.unlock();
        }
        return null;
    }

    /**
     * 设置指定索引位置的通道
     *
     * @param pos      通道索引
     * @param strategy 通道对象
     */
    public void setChannel(int pos, DeviceEntry2<?> strategy) {
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            channels[pos] = strategy;
            // The object stored in the BLE slot must be a BleDeviceAdapter, or this cast throws
            // ClassCastException. The slot has already been written when that happens.
            if (pos == ConnectChannel.BLE.ordinal()) {
                bleConnection = (BleDeviceAdapter) strategy;
            }
        } finally {
            writeLock.unlock();
        }
    }

    public DeviceEntry2<?> getChannel(int pos) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            return channels[pos];
        } finally {
            readLock.unlock();
        }
    }
}
