/*
 * Singleton cache of device update records grouped by Wi-Fi MAC, used to decide which cached
 * devices belong to the bound device list supplied by a DeviceIdSource hook. Every addDevice call
 * and every successful removeDevice call re-runs dispatchBoundDevices, which does nothing until
 * setDeviceListHook has supplied a hook. When no cached record is bound, it stops all direct link
 * searches and reports every cached record through DeviceSearchNotifier. Otherwise each MAC group
 * that holds a bound record is split: the bound records get control handling and the rest of the
 * group gets bind handling.
 */
package app.discovery;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BeanCopyUtil;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.service.entity.DeviceUpdateDto;

import app.device.session.DeviceIdSource;
import app.notify.DeviceSearchNotifier;
import app.notify.DeviceUpdateHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceUpdateCache {
    /**
     * The key is the record's Wi-Fi MAC and the value is the set of records seen with that MAC.
     * ConcurrentHashMap refuses null keys, so a record with a null MAC cannot be added.
     */
    public final ConcurrentHashMap<String, CopyOnWriteArraySet<DeviceUpdateDto>> cacheByMac = new ConcurrentHashMap<String, CopyOnWriteArraySet<DeviceUpdateDto>>();

    public DeviceIdSource deviceListHook;

    public static DeviceUpdateCache getInstance() {
        return InstanceHolder.instance;
    }

    public void setDeviceListHook(DeviceIdSource hook) {
        deviceListHook = hook;
    }

    public void clearCache() {
        cacheByMac.clear();
    }

    /**
     * Stops the searches before reporting, and reports each cached record with reason 0; the cache
     * itself is left unchanged.
     */
    public final void notifyAllDevices() {
        DirectLinkConfigManager.getInstance().stopAllSearches();
        Collection<CopyOnWriteArraySet<DeviceUpdateDto>> values = cacheByMac.values();
        for (CopyOnWriteArraySet<DeviceUpdateDto> dto : values) {
            for (DeviceUpdateDto dto1 : dto) {
                DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault(dto1.getModule(),
                        dto1.getDevId(), dto1.getWifiMac(), dto1.getBleDevId(), 0);
            }
        }
    }

    /**
     * Example: with groups A = {d1, d2} and B = {d3} and bound ids [d1], boundList becomes [d1]
     * and resultSet becomes {d1, d2}. So d1 goes to handleControlDevice and d2 to
     * handleConfigDevice, while group B is skipped because none of its records is bound.
     */
    public void dispatchBoundDevices() {
        DeviceIdSource hook = deviceListHook;
        if (hook == null) {
            uSDKLogger.w("BACSearch: device list hook null!");
            return;
        }
        List<String> deviceList = hook.getDeviceIds();
        Collection<CopyOnWriteArraySet<DeviceUpdateDto>> values = cacheByMac.values();
        // With nothing cached there is nothing to dispatch, and notifyAllDevices is not triggered
        // either.
        if (values.isEmpty()) {
            return;
        }
        uSDKLogger.d("BACSearch: values = %s", values);
        Set<DeviceUpdateDto> resultSet = new HashSet<DeviceUpdateDto>();
        List<DeviceUpdateDto> boundList = new ArrayList<DeviceUpdateDto>();
        for (CopyOnWriteArraySet<DeviceUpdateDto> dto : values) {
            CopyOnWriteArraySet<DeviceUpdateDto> matchedSet = null;
            for (DeviceUpdateDto dto1 : dto) {
                for (String bound : deviceList) {
                    if (StringUtil.equals(bound, dto1.getDevId())) {
                        boundList.add(dto1);
                        matchedSet = dto;
                    }
                }
            }
            if (matchedSet != null) {
                resultSet.addAll(matchedSet);
            }
        }

        if (boundList.isEmpty()) {
            // if did not find any bound device, so give up.
            notifyAllDevices();
            uSDKLogger.w("BACSearch: device list have no bound device!");
            return;
        }

        for (DeviceUpdateDto dto : resultSet) {
            if (boundList.contains(dto)) {
                handleControlDevice(dto);
            } else {
                handleConfigDevice(dto);
            }
        }
    }

    public static void handleControlDevice(DeviceUpdateDto dto) {
        uSDKLogger.d("BACSearch: handle control biz device<%s>", dto.getDevId());
        DeviceUpdateHandler.dealNormalBusiness(toDeviceUpdateNotify(dto));
    }

    public static void handleConfigDevice(DeviceUpdateDto dto) {
        DeviceUpdateNotify notify = toDeviceUpdateNotify(dto);
        notify.setUplusId(dto.getUplusId());
        // Sets state 2 and online version "v_bind", and copies UplusId across explicitly, before
        // the notification goes to dealBindNotify.
        notify.setDevState(2);
        notify.setOnlineVer("v_bind");
        uSDKLogger.d("BACSearch: handle config biz device<%s>", notify.getDevId());
        DeviceUpdateHandler.dealBindNotify(notify);
    }

    public void addDevice(DeviceUpdateDto dto) {
        CopyOnWriteArraySet<DeviceUpdateDto> dtoSet = cacheByMac.get(dto.getWifiMac());
        if (dtoSet == null) {
            CopyOnWriteArraySet<DeviceUpdateDto> emptySet = new CopyOnWriteArraySet<DeviceUpdateDto>();
            // When two threads add the first record for a MAC at the same time, putIfAbsent
            // returns the set stored by the first thread, or null if this call stored emptySet.
            // Choosing between the two makes both threads add to the same set.
            CopyOnWriteArraySet<DeviceUpdateDto> exist = cacheByMac.putIfAbsent(dto.getWifiMac(), emptySet);
            dtoSet = BeanUtil.firstNonNull(exist, emptySet);

        }
        dtoSet.add(dto);
        // Each addition re-runs the dispatch over the whole cache, not just over the new record.
        dispatchBoundDevices();
    }

    public static DeviceUpdateNotify toDeviceUpdateNotify(DeviceUpdateDto dto) {
        DeviceUpdateNotify notify = new DeviceUpdateNotify();
        BeanCopyUtil.copyProperties(dto, notify);
        // Falls back to the record's MAC when the property copy left the notification's MAC empty.
        if (TextUtils.isEmpty(notify.getWifiMac()) && !TextUtils.isEmpty(dto.getWifiMac())) {
            notify.setWifiMac(dto.getWifiMac());
        }
        return notify;
    }

    /**
     * Removes only the first record whose device id matches. If none matches, dto stays null,
     * remove(null) returns false, and nothing is dispatched or notified. A set emptied by a
     * removal stays in the map under its MAC.
     */
    public void removeDevice(String devId) {
        Collection<CopyOnWriteArraySet<DeviceUpdateDto>> values = cacheByMac.values();
        CopyOnWriteArraySet<DeviceUpdateDto> dtos = null;
        DeviceUpdateDto dto = null;
        if (values.isEmpty()) {
            return;
        } else {
            outer:
            for (CopyOnWriteArraySet<DeviceUpdateDto> value : values) {
                dtos = value;
                for (DeviceUpdateDto dto1 : value) {
                    if (StringUtil.equals(devId, dto1.getDevId())) {
                        dto = dto1;
                        break outer;
                    }
                }
            }
        }

        if (dtos != null && dtos.remove(dto)) {
            dispatchBoundDevices();
            uSDKLogger.d("BACSearch: remove cache device<%s> and refresh business!", devId);
            // Sent only after the re-dispatch, with reason 0.
            DeviceSearchNotifier.getInstance().notifyDeviceCode(dto.getDevId(), 0);
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class.
     */
    public static class InstanceHolder {
        public static DeviceUpdateCache instance = new DeviceUpdateCache();
    }

    public DeviceUpdateCache() {
    }
}
