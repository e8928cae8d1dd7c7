/*
 * Caches device attributes by name and merges each incoming batch against a stored integer
 * version. update delegates to mergeAttributes, which compares the incoming version with the
 * stored one and checks the flag ("1" means incremental) to decide whether to clear the cache
 * first, whether to apply the batch at all, and whether to call the listener's onChanged.
 * collectChanges does the actual writing: it stores every attribute and records the new or
 * value-changed ones in the map that mergeAttributes returns. The cache is a ConcurrentHashMap,
 * and getAll hands out a copy of it.
 */
package app.alarm;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TlvAttributeShadow extends AbstractShadow<DeviceAttribute> {

    public final String tag;

    /**
     * Keyed by attribute name, so a later attribute with the same name replaces the earlier one.
     */
    public final Map<String, DeviceAttribute> cache;

    public final ShadowListener listener;

    /**
     * The listener may be null; notifyListener then only logs, and getListenerName returns an
     * empty string.
     */
    public TlvAttributeShadow(ShadowListener listener) {
        tag = "TLVAttributeShadowImpl:";
        cache = new ConcurrentHashMap<>();
        this.listener = listener;
        if (this.listener == null) {
            uSDKLogger.d("%s getAllPropertyListener is null", "TLVAttributeShadowImpl:");
        }
    }

    public interface ShadowListener {
        /**
         * when attributes version changed, notify user
         */
        void onChanged();

        /**
         * listener name
         *
         * @return string
         */
        String getName();
    }

    @Override
    public boolean hasAttributes() {
        return !cache.isEmpty();
    }

    /**
     * Clears both the version (back to 0) and the cache; mergeAttributes calls this before a full
     * replacement, so every attribute in that batch is then reported as changed.
     */
    @Override
    public void reset() {
        super.reset();
        cache.clear();
    }

    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.onChanged();
        } else {
            uSDKLogger.d("%s getAllPropertyListener is null, please set it first.", "TLVAttributeShadowImpl:");
        }
    }

    public final String getListenerName() {
        if (this.listener != null) {
            return this.listener.getName();
        } else {
            return "";
        }
    }

    /**
     * Returns null, not an empty map, for a null or empty list, and leaves the version untouched
     * in that case; callers must tell null apart from an empty map.
     */
    public final Map<String, DeviceAttribute> mergeAttributes(List<DeviceAttribute> attributes, int version, String flag) {
        if (attributes == null || attributes.isEmpty()) {
            return null;
        }
        int oldVer = getVersion();
        Map<String, DeviceAttribute> changeMap = new HashMap<>();

        //如果缓存为空，比新版本都要小
        if (cache.isEmpty()) {
            collectChanges(attributes, changeMap);
            setVersion(version);
            if (isFlagOn(flag)) {
                notifyListener();
            }
        } else {
            // Version 0 always means full replacement, whatever the flag, and it never notifies.
            if (version == 0) {
                //全量 没有flag控制
                reset();
                collectChanges(attributes, changeMap);
                setVersion(version);
            } else {
                if (oldVer >= version) {
                    int delta = oldVer - version;
                    // A small backwards step is applied only when the incoming version is below
                    // 20. For example, oldVer 10 and version 5 is applied, while oldVer 50 and
                    // version 40 changes nothing and returns an empty map with the version kept at
                    // 50.
                    if (delta < 20) {
                        //header version reverse, warn
                        if (version < 20) {
                            if (!isFlagOn(flag)) {
                                reset();
                                collectChanges(attributes, changeMap);
                            } else {
                                collectChanges(attributes, changeMap);
                                //should callback user
                                notifyListener();
                            }
                            setVersion(version);
                        }
                    } else if (delta >= 20) {
                        //header version reset, update cache
                        if (!isFlagOn(flag)) {
                            reset();
                        }
                        collectChanges(attributes, changeMap);
                        setVersion(version);
                        if (isFlagOn(flag)) {
                            notifyListener();
                        }
                    }
                } else if (oldVer < version) {  //compare normally
                    // For an incremental batch, a gap of more than one, such as 5 to 8, merges and
                    // notifies the listener; a step of exactly one, such as 5 to 6, merges
                    // silently.
                    if (isFlagOn(flag)) {
                        //flag为1，增量更新，更新cache和changeMap
                        if ((version - oldVer) > 1) {
                            //增量 若版本跳跃了
                            collectChanges(attributes, changeMap);
                            setVersion(version);
                            notifyListener();
                        } else {
                            collectChanges(attributes, changeMap);
                            setVersion(version);
                        }

                    } else {
                        //flag为0 全量更新 更新cache
                        reset();
                        collectChanges(attributes, changeMap);
                        setVersion(version);
                    }
                }
            }
        }

        if (uSDKLogger.isDebug()) {
            uSDKLogger.d("%s merge attribute newVer:%s, oldVer:%s, setVer:%s, changeMap size:%d", tag + getListenerName(), version, oldVer, getVersion(), changeMap.size());
        }
        return changeMap;

    }

    @Override
    public Map<String, DeviceAttribute> update(List<DeviceAttribute> newAttributes, int version, String incrementFlag) {
        return mergeAttributes(newAttributes, version, incrementFlag);
    }

    /**
     * Only "1" counts as on; null, empty, "0" or any other text means a full update.
     */
    public final boolean isFlagOn(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return false;
        }
        return "1".equalsIgnoreCase(flag);
    }

    /**
     * Stores each attribute before comparing it. If a name appears twice in one list, the second
     * entry is compared against the first and wins.
     */
    public final void collectChanges(List<DeviceAttribute> newAttributes, Map<String, DeviceAttribute> changeMap) {
        for (DeviceAttribute newAttr : newAttributes) {
            String newAttrName = newAttr.getName();

            DeviceAttribute oldAttr = cache.get(newAttrName);

            cache.put(newAttrName, newAttr);

            if (oldAttr == null) {
                changeMap.put(newAttrName, newAttr);
            } else if (!StringUtil.equals(oldAttr.getValue(), newAttr.getValue())) {
                changeMap.put(newAttrName, newAttr);
            }
        }
    }

    @Override
    public Map<String, DeviceAttribute> getAll() {
        // A HashMap copy, so later merges do not change a snapshot a caller already holds.
        return new HashMap<>(this.cache);
    }


}
