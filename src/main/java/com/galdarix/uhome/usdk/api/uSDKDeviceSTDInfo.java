/*
 * Keeps a device's current and previous standard attributes (keyed by name) and alarm lists, with
 * the time of each last update, and pushes changes to an optional DeviceReportListener.
 * updateSTDAttribute copies the current map into lastAttributes, merges the batch, then uses
 * filterChangedAttributes to send only values that differ from that copy. updateSTDAlarms replaces
 * the whole list and always sends the new one. Both updates are synchronized on this object. The
 * getters return new lists holding the same elements.
 */
package com.galdarix.uhome.usdk.api;

import usdk.callbacks.DeviceReportListener;
import com.galdarix.library.common.logger.uSDKLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class uSDKDeviceSTDInfo {

    // 改变 listener
    public DeviceReportListener changeListener;

    /**
     * Updated in place by updateSTDAttribute, while lastAttributes is replaced by a fresh copy on
     * each non-empty batch.
     */
    public final ConcurrentHashMap<String, uSDKDeviceSTDAttribute> attributes;
    public ConcurrentHashMap<String, uSDKDeviceSTDAttribute> lastAttributes;

    public List<uSDKDeviceSTDAlarm> alarms;
    public List<uSDKDeviceSTDAlarm> lastAlarms;

    public long updateSTDAttrsTimestamp = 0;
    public long updateSTDAlarmsTimestamp = 0;

    public uSDKDeviceSTDInfo() {
        this(null);
    }


    public uSDKDeviceSTDInfo(DeviceReportListener listener) {
        this.changeListener = listener;
        this.attributes = new ConcurrentHashMap<String, uSDKDeviceSTDAttribute>();
        this.lastAttributes = new ConcurrentHashMap<String, uSDKDeviceSTDAttribute>();
        this.alarms = new CopyOnWriteArrayList<uSDKDeviceSTDAlarm>();
        this.lastAlarms = new CopyOnWriteArrayList<uSDKDeviceSTDAlarm>();
    }

    /**
     * Before any earlier snapshot exists, the batch is returned as is. Otherwise only names
     * already known with a different value are kept, linked to their previous attribute, and new
     * names are dropped. Example: last {temp "20"}, batch [temp "22", mode "1"] gives [temp "22"
     * with preAttr temp "20"]. Repeated names keep the last, and result order follows the HashMap.
     */
    public final List<uSDKDeviceSTDAttribute> filterChangedAttributes(List<uSDKDeviceSTDAttribute> newAttributes) {
        if (lastAttributes.size()==0) {  // 初次传入直接比给代理
            return newAttributes;
        }
        Map<String, uSDKDeviceSTDAttribute> changedAttrs = new HashMap<String, uSDKDeviceSTDAttribute> ();
        for (uSDKDeviceSTDAttribute attribute : newAttributes) {
            String key = attribute.getName();
            uSDKDeviceSTDAttribute preAttribute = lastAttributes.get(key);
            if (preAttribute!=null) {
                if (!preAttribute.getValue().equals(attribute.getValue())) {
                    attribute.setPreAttr(preAttribute);
                    changedAttrs.put(key, attribute);
                }
            }
        }
        return new ArrayList<uSDKDeviceSTDAttribute>(changedAttrs.values());
    }


    public List<uSDKDeviceSTDAlarm> getSTDAlarms() {
        return new ArrayList<uSDKDeviceSTDAlarm>(alarms);
    }

    public List<uSDKDeviceSTDAttribute> getSTDAttrs() {
        return new ArrayList<uSDKDeviceSTDAttribute>(attributes.values());
    }

    public long getUpdateSTDAlarmsTimestamp() {
        return updateSTDAlarmsTimestamp;
    }

    public long getUpdateSTDAttrsTimestamp() {
        return updateSTDAttrsTimestamp;
    }

    /**
     * 设置代理 listener
     */
    public void setChangeListener(DeviceReportListener listener) {
        this.changeListener = listener;
    }

    /**
     * Accepts an empty list and still notifies, unlike updateSTDAttribute. A null list throws
     * NullPointerException from the CopyOnWriteArrayList copy.
     */
    public synchronized void updateSTDAlarms(List<uSDKDeviceSTDAlarm> alarms) {
        // update timestamp
        updateSTDAlarmsTimestamp = System.currentTimeMillis();

        // Saving the old list must come before replacing it, or lastAlarms would hold the new
        // alarms.
        this.lastAlarms = new CopyOnWriteArrayList<uSDKDeviceSTDAlarm>(this.alarms);
        this.alarms = new CopyOnWriteArrayList<uSDKDeviceSTDAlarm>(alarms);

        // 通知代理
        DeviceReportListener delegate = this.changeListener;
        if (delegate!=null) {
            delegate.onAlarms(this.alarms);
        }

        uSDKLogger.d("DomainModel:  the new STDAlarms is <%s>", this.alarms);
        uSDKLogger.d("DomainModel:  the last STDAlarms is <%s>", this.lastAlarms);
        uSDKLogger.d("DomainModel:  update STDAlarms END!");
    }

    /**
     * A null or empty batch is ignored entirely, leaving the timestamp and snapshot unchanged. The
     * snapshot must be taken before merging, or the filter would compare each value with itself
     * and report nothing.
     */
    public synchronized void updateSTDAttribute(List<uSDKDeviceSTDAttribute> attributes) {
        if (attributes!=null && attributes.size()>0) {
            // update timestamp
            updateSTDAttrsTimestamp = System.currentTimeMillis();

            // 更新缓存
            this.lastAttributes = new ConcurrentHashMap<String, uSDKDeviceSTDAttribute> (this.attributes);
            // Names absent from the batch keep their old entry, and a later duplicate overwrites
            // an earlier one.
            for (uSDKDeviceSTDAttribute attribute : attributes) {
                String key = attribute.getName();
                this.attributes.put(key, attribute);
            }

            List<uSDKDeviceSTDAttribute> changedAttrs = filterChangedAttributes(attributes);
            uSDKLogger.w("DomainModel:  notify attributes with change is %s,new attributes is %s", changedAttrs, this.attributes);
            if (this.changeListener!=null && changedAttrs.size()>0) {
                this.changeListener.onAttributes(changedAttrs);
            }
        }
    }


}
