/*
 * Ranks and filters the candidate control devices of one device according to a control-strategy
 * string. create parses the string once into a ControlStrategy, which holds ControlStrategyItem
 * entries keyed by ChannelKind code. Each entry's position in the string becomes its priority
 * index, with 0 the highest. filterDevices places candidates by that index in arrangeByStrategy,
 * may swap the LocalBLEDevice and CloudDevice in drawAttention while the inherited started flag is
 * set, and then groups them by status in sortByStatus. selectDevices and removeBleIfPositive use
 * the same strategy to decide which devices stay in a list.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;

import app.alarm.AbsControlDevice;
import app.cloud.CloudDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalHrdpDevice;
import device.talnerix.NoumenonDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CloudChannelController extends DeviceListFilter {

    /**
     * Parsed strategy read by every ranking method here; the reference is final but its items map
     * stays mutable.
     */
    public final ControlStrategy strategy;

    public CloudChannelController(ControlStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Returns null instead of throwing for any rejected string, so callers must check the result.
     * For example, a string starting with "2" parses as mode 2 and fails isValid, and a mode-1
     * string with only WW and BG entries fails isIllegal because WL is missing. The empty check
     * also keeps parse from calling substring(0, 1) on an empty string.
     */
    public static CloudChannelController create(String deviceId, String controlStrategy) {
        if (TextUtils.isEmpty(controlStrategy)) {
            return null;
        }
        ControlStrategy tmp = ControlStrategy.of(deviceId, controlStrategy);
        if (!ControlStrategy.isValid(tmp)) {
            uSDKLogger.d("CloudChannelControllerIn init <%s> <%s> error with unknown version!", deviceId, controlStrategy);
            return null;
        }
        if (ControlStrategy.isIllegal(tmp)) {
            uSDKLogger.d("CloudChannelControllerIn init <%s> <%s> error with illegal!", deviceId, controlStrategy);
            return null;
        }
        return new CloudChannelController(tmp);
    }

    /**
     * Works on a copy of candidates, so the caller's list is left as it was; a null provider
     * yields a new empty list. The four filters in the connect branch run in order on the same
     * copy, and their return values are not used, so only their in-place changes to the copy take
     * effect.
     */
    @Override
    public List<AbsControlDevice> selectDevices(uSDKDevice provider, boolean isNeedConnect, List<AbsControlDevice> candidates) {
        if (provider == null) {
            uSDKLogger.d("CloudChannelControllerIn needConnect with null device");
            return new ArrayList<>();
        }
        final String deviceId = provider.getDeviceId();
        String pre = describeDevices(candidates);
        List<AbsControlDevice> devices = new ArrayList<>(candidates);
        String along;
        if (!isNeedConnect) {
            devices = enterSpecialLocalMode(provider, devices);
            along = "needConnect no book";
            uSDKLogger.d("logBestList<%s> %s [%s] [IN: %s]", deviceId, describeDevices(devices), along, pre);
            return devices;
        }
        filterDevices(provider, devices);
        filterBleDevices(provider, devices);
        filterMeshDevices(devices);
        removeNoTokenVirtualDevice(devices);
        along = "needConnect";
        uSDKLogger.d("logBestList<%s> %s [%s]", deviceId, describeDevices(devices), along);
        return devices;
    }

    @Override
    public String getFilterName() {
        return "cloudDefault";
    }

    /**
     * True when the strategy has a BG entry at any position; its rank is not checked.
     */
    public boolean isBleEnabled() {
        return ControlStrategy.isEnabled(strategy, ChannelKind.BG);
    }

    /**
     * Stable four-way partition: READY devices first, then CONNECTED, then all others, with busy
     * devices that isDevicePositive rejects moved to the very end. Null entries are dropped. For
     * example, [busy cloud, connected BLE, ready local] becomes [ready local, connected BLE, busy
     * cloud] when the cloud device is not positive. Order inside each group follows the input.
     */
    public final List<AbsControlDevice> sortByStatus(List<AbsControlDevice> devicesByStrategy) {
        final int count = devicesByStrategy.size();
        List<AbsControlDevice> sorted = new ArrayList<>(count);
        List<AbsControlDevice> busy = new ArrayList<>(1);

        List<AbsControlDevice> ready = new ArrayList<>(count);
        List<AbsControlDevice> connected = new ArrayList<>(count);
        List<AbsControlDevice> other = new ArrayList<>(count);
        for (AbsControlDevice device : devicesByStrategy) {
            if (null == device) {
                continue;
            }
            final DeviceStatus status = device.getStatus();
            if (DeviceStatus.STATUS_READY == status) {
                ready.add(device);
            } else if (DeviceStatus.STATUS_CONNECTED == status) {
                connected.add(device);
            } else {
                // Only devices that are neither READY nor CONNECTED can land in busy, so a busy
                // READY device still goes first.
                if (device.isBusy() && !isDevicePositive(device)) {
                    busy.add(device);
                } else {
                    other.add(device);
                }
            }
        }
        sorted.addAll(ready);
        sorted.addAll(connected);
        sorted.addAll(other);
        sorted.addAll(busy);
        return sorted;
    }

    /**
     * A null provider or a blank list returns the same input reference unchanged; any other input
     * returns a new list built by arrangeByStrategy and then sortByStatus.
     */
    @Override
    public List<AbsControlDevice> filterDevices(uSDKDevice provider, boolean inFocus, List<AbsControlDevice> candidates) {
        if (provider == null) {
            uSDKLogger.d("CloudChannelControllerIn sortByPriority with empty uSDKDevice!");
            return candidates;
        }
        final String deviceId = provider.getDeviceId();
        if (ListUtil.isNullOrBlank(candidates)) {
            uSDKLogger.d("logBestList<%s> sortByPriority with empty list!", deviceId);
            return candidates;
        }
        List<AbsControlDevice> sortByStrategy = arrangeByStrategy(candidates, deviceId);
        // The focus decision comes from the inherited started flag at call time and replaces the
        // passed-in value.
        inFocus = started.get();
        if (inFocus) {
            drawAttention(deviceId, sortByStrategy);
        }
        List<AbsControlDevice> sorted = sortByStatus(sortByStrategy);
        uSDKLogger.d("logBestList<%s> %s [%s] inFocus:%s %s", deviceId, describeDevices(sorted), "sortByPriority", inFocus, getFilterName());
        return sorted;
    }

    /**
     * getStatus() from the parent decides the swap: 1 puts the LocalBLEDevice ahead of the
     * CloudDevice, 2 does the reverse, and any other value leaves the order. Because this runs
     * after arrangeByStrategy, it overrides the strategy ranking for these two classes only.
     */
    public final void drawAttention(String usn, List<AbsControlDevice> candidates) {
        int i = getStatus();
        if (1 == i) {
            reorderByClass(candidates, LocalBLEDevice.class, CloudDevice.class);
        } else if (2 == i) {
            reorderByClass(candidates, CloudDevice.class, LocalBLEDevice.class);
        }
    }

    // Moves the first device of class "first" in front of the device of class "second" when it comes after it.
    public final void reorderByClass(List<AbsControlDevice> sorted, Class<? extends AbsControlDevice> first, Class<? extends AbsControlDevice> second) {
        // Class matching is exact, so subclasses are never moved. firstIndex is overwritten on
        // each match until both classes are seen, so [A, A, B] ends with firstIndex 1 and nothing
        // moves. For example, with first=LocalBLEDevice and second=CloudDevice, [Cloud, Local,
        // BLE] finds indexes 2 and 0, so BLE is removed and inserted at 0, giving [BLE, Cloud,
        // Local].
        int firstIndex = -1, secondIndex = -1;
        for (int i = 0; i < sorted.size(); ++i) {
            final AbsControlDevice device = sorted.get(i);
            if (Objects.equals(device.getClass(), first)) {
                firstIndex = i;
            } else if (Objects.equals(device.getClass(), second)) {
                secondIndex = i;
            }
            if (firstIndex > -1 && secondIndex > -1) {
                break;
            }
        }
        if (-1 != firstIndex && -1 != secondIndex && firstIndex >= secondIndex) {
            // Removing before inserting keeps secondIndex valid because the removed position lies
            // after it.
            final AbsControlDevice movedDevice = sorted.remove(firstIndex);
            sorted.add(secondIndex, movedDevice);
        }
    }

    /**
     * The item count can be smaller than the largest index plus one when a code repeats, because
     * the map keeps only the last entry while indexes count every entry. Taking the maximum keeps
     * sorted[mark] in bounds. For example, the entries WW, WW, WL leave two items with indexes 1
     * and 2, so three slots are needed.
     */
    public final List<AbsControlDevice> arrangeByStrategy(List<AbsControlDevice> candidates, String usn) {
        int count = ControlStrategy.countStrategies(strategy);
        for (ControlStrategyItem item : strategy.items.values()) {
            count = Math.max(count, item.getIndex() + 1);
        }
        AbsControlDevice[] sorted = new AbsControlDevice[count];
        List<AbsControlDevice> unknown = new ArrayList<>(candidates.size());
        List<AbsControlDevice> fatScaleDevices = new ArrayList<>(1);
        LocalHrdpDevice hrDevice = null;
        NoumenonDevice UVDevice = null;
        BleMeshDevice meshDevice = null;
        // LocalHrdpDevice, NoumenonDevice and BleMeshDevice are pulled out by instanceof, so their
        // subclasses count too. Only the last device of each of these kinds is kept. Likewise, a
        // later ranked device that shares a slot with an earlier one replaces it.
        for (AbsControlDevice device : candidates) {
            if (device instanceof LocalHrdpDevice) {
                hrDevice = (LocalHrdpDevice) device;
                continue;
            } else if (device instanceof NoumenonDevice) {
                UVDevice = (NoumenonDevice) device;
                continue;
            } else if (device instanceof BleMeshDevice) {
                meshDevice = (BleMeshDevice) device;
                continue;
            }

            // -2 means the class maps to no ChannelKind, and those devices are kept as unknown; -1
            // means a known kind that has no entry in the strategy, and those devices are kept
            // only when their channel is a BLE fat scale.
            int mark = ControlStrategy.priorityOfDevice(strategy, device);
            if (mark >= 0) {
                sorted[mark] = device;
            } else if (-2 == mark) {
                unknown.add(device);
            } else if (-1 == mark && DeviceChannel.isBleFatScale(device.getChannel())) {
                fatScaleDevices.add(device);
            }
        }
        // Final order: ranked slots with empty ones skipped, then fat scales, then unknowns. The
        // Hrdp device and then the Noumenon device are inserted at the front, so the Noumenon
        // device ends up first, and the mesh device goes last. For example, with WW=0 and WL=1,
        // [Local, Hrdp, Cloud, Noumenon] gives [Noumenon, Hrdp, Cloud, Local].
        List<AbsControlDevice> buffer = new ArrayList<>(candidates.size());
        for (AbsControlDevice one : sorted) {
            if (null != one) {
                buffer.add(one);
            }
        }
        if (fatScaleDevices.size() > 0) {
            buffer.addAll(fatScaleDevices);
        }
        buffer.addAll(unknown);
        if (null != hrDevice) {
            buffer.add(0, hrDevice);
        }
        if (null != UVDevice) {
            buffer.add(0, UVDevice);
        }
        if (null != meshDevice) {
            buffer.add(meshDevice);
        }
        return buffer;
    }

    @Override
    public boolean removeBleIfPositive(uSDKDevice provider, AbsControlDevice device, List<AbsControlDevice> candidates) {
        // mark is the BG rank. Without a BG entry the device is removed from candidates and false
        // is returned; with BG ranked first the method returns true without looking at the list.
        int mark = ControlStrategy.priorityOf(strategy, ChannelKind.BG);
        if (mark < 0) {
            candidates.remove(device);
            return false;
        }
        if (0 == mark) {
            return true;
        }
        if (!ListUtil.isNotBlank(candidates)) {
            uSDKLogger.d("device<%s> needConnect positive with do nothing!", provider.getDeviceId());
            return false;
        }
        // With BG second, only the channel ranked above it matters. For a strategy from create,
        // where WW and WL both exist, mark > pos means WW is first, so the CloudDevice found in
        // candidates is checked; otherwise the LocalDevice is checked. The method returns true
        // when that device is absent or not positive. For example, WW=0, BG=1, WL=2 with a
        // non-positive cloud device returns true. Every other case, including BG at index 2 or
        // higher, goes to the parent.
        if (1 == mark) {
            int pos = ControlStrategy.priorityOf(strategy, ChannelKind.WW);
            int lan = ControlStrategy.priorityOf(strategy, ChannelKind.WL);
            if (mark > pos) {
                final AbsControlDevice cloud = findDeviceOfType(CloudDevice.class, candidates);
                if (null == cloud || cloud instanceof CloudDevice && !isDevicePositive(cloud)) {
                    return true;
                }
            } else if (mark > lan) {
                final AbsControlDevice cloud = findDeviceOfType(LocalDevice.class, candidates);
                if (null == cloud || cloud instanceof LocalDevice && !isDevicePositive(cloud)) {
                    return true;
                }
            }
        }

        return super.removeBleIfPositive(provider, device, candidates);
    }

    /**
     * One 8-character strategy entry: name holds its two-letter code, index its position among the
     * entries, and flags the digit characters that follow.
     */
    public static class ControlStrategyItem {
        public static final int MAX_FLAGS = 6;
        public String name;
        public final boolean[] flags = new boolean[MAX_FLAGS];
        public final int index;

        public ControlStrategyItem(String controlStrategyItem, int index) {
            this.index = index;
            parseName(controlStrategyItem);
        }

        public static ControlStrategyItem create(String controlStrategyItem, int index) {
            return newItem(controlStrategyItem, index);
        }

        public static String nameOf(ControlStrategyItem item){
            return item.name;
        }

        @Override
        public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    "index='" + index + '\'' +
                    '}';
        }

        public static int indexOf(ControlStrategyItem item){
            return item.index;
        }

        public static ControlStrategyItem newItem(String controlStrategyItem, int index) {
            return new ControlStrategyItem(controlStrategyItem, index);
        }

        // Two-letter channel code followed by up to MAX_FLAGS flag digits.
        public final void parseName(String controlStrategyItem) {
            // Needs at least two characters. A flag is true only for the character '1'. For
            // example, "WW100100" sets flags 0 and 3. parse always passes exactly eight
            // characters, so it fills all six flags.
            name = controlStrategyItem.substring(0, 2);
            for (int i = 2; i < controlStrategyItem.length(); ++i) {
                char c = controlStrategyItem.charAt(i);
                int index = i - 2;
                if (index >= MAX_FLAGS) {
                    return;
                }
                flags[index] = ('1' == c);
            }
        }

        public String getName() {
            return name;
        }

        public int getIndex(){
            return index;
        }

        /**
         * An out-of-range index returns false rather than throwing.
         */
        public boolean isFlagSet(int index){
            if (index < 0 || index >= MAX_FLAGS) {
                return false;
            }
            return flags[index];
        }
    }

    public static class ControlStrategy {

        /**
         * -1 is kept when the first character is not a number, which makes isModeOne false.
         */
        public int mode = -1;
        /**
         * Keyed by two-letter code. Codes that match no ChannelKind are stored as well, so size()
         * can count entries that no device maps to.
         */
        public final Map<String, ControlStrategyItem> items = new HashMap<>();

        public ControlStrategy(String usn, String controlStrategy) {
            parse(usn, controlStrategy);
        }

        public static boolean isValid(ControlStrategy source){
            return source.isModeOne();
        }

        public static boolean isIllegal(ControlStrategy source){
            return source.hasMissingChannels();
        }

        public static int countStrategies(ControlStrategy source) {
            return source.size();
        }

        public final int size() {
            return items.size();
        }

        public static boolean isEnabled(ControlStrategy source, ChannelKind kind) {
            return source.contains(kind);
        }

        public static int priorityOf(ControlStrategy source, ChannelKind kind) {
            return source.indexOfChannel(kind);
        }

        public final boolean isModeOne() {
            return StrategyConstants.DEFAULT_MODE == mode;
        }

        public static int priorityOfDevice(ControlStrategy source, AbsControlDevice device) {
            return source.indexOfDevice(device);
        }

        public static ControlStrategy of(String usn, String controlStrategy) {
            return new ControlStrategy(usn, controlStrategy);
        }

        // First digit is the strategy mode, second is unused, then one 8-character entry per channel.
        public final void parse(String usn, String controlStrategy) {

            // A parseInt failure is only logged; mode stays -1 and the isModeOne check below
            // returns with items left empty.
            final String modeName = controlStrategy.substring(0, 1);
            try {
                mode = Integer.parseInt(modeName);
            } catch (NumberFormatException e) {
                uSDKLogger.d("device<%s> controlStrategy<%s> parse error with:%s", usn, controlStrategy, modeName);
            }

            if (!isModeOne()) {
                return;
            }

            final String leastPrecision = controlStrategy.substring(1, 2);
            final int unit = ControlStrategyItem.MAX_FLAGS + 2;
            // Each pass takes characters [lo, hi) and then moves both ends forward by eight. lo <
            // hi always holds, so the loop ends only when hi passes the string length, and any
            // trailing piece shorter than eight is dropped. For example, a 26-character string
            // yields entries at 2–10, 10–18 and 18–26.
            for (int i = 0, lo = 2, hi = lo + unit; lo < hi && hi <= controlStrategy.length(); i++) {
                final ControlStrategyItem inner = ControlStrategyItem.create(controlStrategy.substring(lo, hi), i);
                // A repeated code replaces the earlier item and keeps the later index.
                items.put(inner.getName(), inner);
                hi += unit;
                lo = hi - unit;
            }

            uSDKLogger.d("device<%s> controlStrategy<%s> completed with:%s", usn, controlStrategy, Arrays.toString(items.values().toArray()));
        }

        /**
         * BG is optional; only a missing WL or WW entry makes the strategy illegal.
         */
        public final boolean hasMissingChannels() {
            final int lan = indexOfChannel(ChannelKind.WL);
            final int cloud = indexOfChannel(ChannelKind.WW);
            return lan < 0 || cloud < 0;
        }

        public final boolean contains(ChannelKind kind) {
            return null != items.get(ChannelKind.codeOf(kind));
        }

        /**
         * Lookup by exact class, so a subclass of a mapped class gets -2 just like an unmapped
         * class.
         */
        public final int indexOfDevice(AbsControlDevice device) {
            final ChannelKind kind = ChannelKind.fromClass(device.getClass());
            if (null == kind) {
                return -2;
            }
            return indexOfChannel(kind);
        }

        public final int indexOfChannel(ChannelKind kind) {
            ControlStrategyItem inner = items.get(ChannelKind.codeOf(kind));
            return null == inner ? -1 : inner.getIndex();
        }

        /**
         * Returns null when no stored item has index 0, which happens when the first code is
         * repeated later, or when the first code matches no ChannelKind.
         */
        public final ChannelKind findFirst() {
            for (Map.Entry<String, ControlStrategyItem> entry : items.entrySet()) {
                ControlStrategyItem item = entry.getValue();
                if (0 == ControlStrategyItem.indexOf(item)) {
                    return ChannelKind.fromCode(ControlStrategyItem.nameOf(item));
                }
            }
            return null;
        }
    }

    /**
     * Maps each two-letter strategy code to one exact device class. Both lookups scan all
     * constants linearly and return null on a miss.
     */
    public enum ChannelKind {
        WL("WL", LocalDevice.class),
        WW("WW", CloudDevice.class),
        BG("BG", LocalBLEDevice.class)
        ;
        public final String code;
        public final Class<? extends AbsControlDevice> channelClass;

        ChannelKind(String code, Class<? extends AbsControlDevice> channelClass) {
            this.code = code;
            this.channelClass = channelClass;
        }

        public static String codeOf(ChannelKind source){
            return source.code;
        }

        public static ChannelKind fromClass(Class<? extends AbsControlDevice> klass) {
            for (ChannelKind kind : values()) {
                if (kind.channelClass.equals(klass)) {
                    return kind;
                }
            }
            return null;
        }

        public static ChannelKind fromCode(String code) {
            for (ChannelKind kind : values()) {
                if (kind.code.equals(code)) {
                    return kind;
                }
            }
            return null;
        }
    }

    public interface StrategyConstants {
        /**
         * The only mode for which parse fills items and create accepts a strategy.
         */
        int DEFAULT_MODE = 1;
        String DEFAULT_TAG = "0";
    }

}
