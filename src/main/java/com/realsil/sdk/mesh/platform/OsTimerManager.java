/*
 * Static registry that hands out integer ids from nextLocalId, starting at 1, and maps each id to
 * an OSTimer so callers holding only the id can find the timer. Both adding paths store the timer
 * under the id it holds as localId, then advance the counter.
 */
package com.realsil.sdk.mesh.platform;

import com.realsil.sdk.core.logger.ZLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OsTimerManager {
    public static Map timerMap = new HashMap<Integer, OSTimer>();
    public static int nextLocalId = 1;

    public synchronized static void dumpMap() {
        ZLogger.i("dumpMap++");
        for (Integer id : (Set<Integer>) timerMap.keySet()) {
            ZLogger.v("\t--" + ((OSTimer) timerMap.get(id)).toString());
        }
        ZLogger.i("dumpMap--");
    }

    public synchronized static OSTimer createOsTimer(String name, int timerId, int intervalTime, boolean reload, long timerValue) {
        int instanceId = 0;
        ZLogger.v("thread = " + Thread.currentThread().getName() + "  createOsTimer ++");
        OSTimer osTimer = new OSTimer(name, timerId, intervalTime, reload, timerValue, nextLocalId);
        ZLogger.v(String.format(Locale.US, "createOsTimer success (%d) %s", nextLocalId, osTimer.toString()));

        synchronized (OsTimerManager.class) {
            timerMap.put(nextLocalId, osTimer);
            // instanceId is the next free id, not this timer's: with the counter at 1 the timer
            // gets id 1, the log prints 2 and the counter becomes 2.
            instanceId = ++nextLocalId;
        }
        ZLogger.v(String.format(Locale.US, "append createOsTimer(%d) %s", instanceId, osTimer.toString()));

        return osTimer;
    }

    /**
     * Not synchronized; a miss logs the whole map and returns null.
     */
    public static OSTimer getTimer(int instanceId) {
        OSTimer osTimer = (OSTimer) timerMap.get(instanceId);
        if (osTimer == null) {
            dumpMap();
            ZLogger.w("not find timer with instanceId=" + instanceId);
        } else
            ZLogger.v("find timer:" + osTimer.toString());
        return osTimer;

    }

    /**
     * Returns 0 when the id is unknown; stored ids start at 1 and the counter only increments.
     */
    public static int getTimerId(int localId) {
        int timerId = 0;
        OSTimer osTimer = OsTimerManager.getTimer(localId);
        if (osTimer != null)
            timerId = osTimer.getTimerId();
        return timerId;
    }

    /**
     * Matches by identity and removes at most one entry. An unknown timer is a no-op, and the
     * timer's schedule is not cancelled.
     */
    public synchronized static void remove(OSTimer osTimer) {
        ZLogger.v("remove " + "localId = " + osTimer.getLocalId());
        Integer instanceId = null;
        Iterator iterator = timerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == osTimer) {
                ZLogger.v("entry.getValue() == osTimer");
                instanceId = (Integer) entry.getKey();
                break;
            }
        }
        synchronized (OsTimerManager.class) {
            if (instanceId != null) {
                timerMap.remove(instanceId);
            }
        }
    }

    /**
     * Called from OSTimer's five-argument constructor while the object is still being built; the
     * map is dumped before and after.
     */
    public synchronized static void saveOsTimer(OSTimer osTimer) {
        dumpMap();
        ZLogger.v("saveOsTimer:" + osTimer.toString());
        synchronized (OsTimerManager.class) {
            timerMap.put(nextLocalId, osTimer);
            osTimer.setLocalId(nextLocalId++);
        }
        ZLogger.v(String.format(Locale.US, "saveOsTimer complete %s", osTimer.toString()));
        dumpMap();
    }
}
