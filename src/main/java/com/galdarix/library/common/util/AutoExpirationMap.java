/*
 * Holds key/value pairs in a concurrent map; for each entry it fires a warning callback some time
 * before the entry expires, then removes the entry and calls onTimeout. Each put records an
 * expiration time and an earlier warn time, then asks trySendMessage to schedule a delayed run for
 * the earliest unwarned entry. That run calls tryWarn, which warns that entry and schedules
 * tryTimeout for its expiration, then calls trySendMessage again for the next entry. mFuture and
 * the warned flags are changed under the instance lock, and both callbacks run while that lock is
 * held.
 */
package com.galdarix.library.common.util;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.DeduplicationTask;
import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AutoExpirationMap<K, V> implements Map<K, V> {

    /**
     * Used by put(K, V): with the default 10000 ms lead, an entry is warned about 50 s after put
     * and times out about 60 s after put.
     */
    private static final long DEFAULT_TIMEOUT = 60000;
    private static final long DEFAULT_WARN_RETENTION_TIME = 10000;//warn的超时时间提前量，10s
    /**
     * Per instance, so each map logs with the prefix of its own constructing caller.
     */
    private String TAG = "AutoExpirationMap ";
    /**
     * Each Value wraps the user value with its expiry, warn time and warned flag; keys and user
     * values are never null because put rejects them.
     */
    private ConcurrentHashMap<K, Value> map = new ConcurrentHashMap<>();
    /**
     * Each put calls execute on this task, which runs trySendMessage to reschedule the pending
     * run.
     */
    DeduplicationTask deduplicationTask = new DeduplicationTask(this::trySendMessage);

    public AutoExpirationMap() {
        String callerEnv = getLastStack();
        // Yields something like "[F-oo.java]:" for a caller in Foo.java, or "AutoExpirationMap:"
        // when no caller file name is found.
        TAG = TextUtils.isEmpty(callerEnv) ? AutoExpirationMap.class.getSimpleName() + ":" : callerEnv + ":";
    }

    /**
     * Handles only the earliest unwarned entry per call; the caller then runs trySendMessage to
     * schedule the next one.
     */
    private synchronized void tryWarn() {
        long now = System.currentTimeMillis();
        K key = firstKey();
        if (key == null) {
            return;
        }

        Value value = map.get(key);
        if (value == null) {
            return;
        }

        // A run that fires before the warn time does nothing here; the trySendMessage that follows
        // reschedules it.
        if (value.warnTime > now) {

            return;
        }

        if (value.warned) {
            return;
        }

        value.warned = true;
        callWarnTimeout(key, value.value);

        // This is the entry's remaining life at warning time: with default values, a warning at
        // about put+50010 ms leaves about 9990 ms, and an entry already past expiry gets 0.
        long timeout = value.expirationTime - now;
        if (timeout < 0) {
            timeout = 0;
        }

        Runnable timeoutRun = () -> tryTimeout(key);
        uSDKAsyncTask.execute(timeoutRun, timeout, TimeUnit.MILLISECONDS);
    }

    private synchronized void tryTimeout(K key) {
        Value value = map.get(key);
        if (value == null) {
            return;
        }

        // A key that was put again after this task was scheduled holds a new Value with warned
        // false, so the task leaves it alone.
        if (!value.warned) {
            uSDKLogger.d(TAG + "%s timeout but warned no so return", (Object) key);
            return;
        }

        map.remove(key);
        callTimeout(key, value.value);
    }

    /**
     * Holds the pending scheduling run and the time it targets; it is null when none is pending
     * and is only read or written under the instance lock.
     */
    MyFuture mFuture;

    /**
     * Tracks a single delayed run in mFuture, aimed at the warn time of the earliest unwarned
     * entry.
     */
    private synchronized void trySendMessage() {
        long now = System.currentTimeMillis();
        K key = firstKey();
        if (key == null) {
            uSDKLogger.d(TAG + "no first key so return");
            return;
        }
        Value value = map.get(key);
        if (value == null) {
            uSDKLogger.w(TAG + "first key<%s> no value so return", key);
            return;
        }

        long nextTime = value.warnTime;
        MyFuture future = mFuture;

        if (future == null || future.future == null) {
            future = new MyFuture();
        } else {
            //已经安排了run：新时间不早于已安排的时间则返回，否则取消旧的重新安排
            uSDKLogger.d(TAG + "run loop try new time %d, old time %d", nextTime, future.runTime);
            // For example, with a run set for time 5000, a new earliest warn time of 7000 returns
            // here because the 5000 run reschedules afterwards, while 3000 cancels it and
            // schedules anew.
            if (future.runTime <= nextTime) {
                return;
            }
            // cancel(false) does not interrupt a run that has already started.
            future.future.cancel(false);
        }

        future.runTime = nextTime;
        // The margin makes tryWarn read a clock at or past warnTime, so its not-yet-due check does
        // not skip the entry.
        long timeout = nextTime - now + 10;//+10：多延迟10ms
        if (timeout < 0) {
            // If the warn time has already passed, the run fires after 5 ms instead; for example,
            // now 1000 and warnTime 900 give -90.
            timeout = 5;
        }

        Runnable run = () -> {
            synchronized (AutoExpirationMap.this) {
                // Cleared first so the trySendMessage below schedules a fresh run instead of
                // comparing against this finished one.
                mFuture = null;
            }
            uSDKLogger.d(TAG + "run loop Now!");
            tryWarn();
            trySendMessage();//tryWarn 后必会清掉旧第一个key，此时必须再计算一次新第一个值
        };

        uSDKLogger.d(TAG + "run loop after %dS first key %s", timeout / 1000, key);
        future.future = uSDKAsyncTask.execute(run, timeout, TimeUnit.MILLISECONDS);
        mFuture = future;
    }

    /**
     * Picks the unwarned entry with the smallest warnTime, and on ties the one met first in
     * iteration wins; returns null when the map is empty or every entry has been warned.
     */
    private K firstKey() {
        if (map.isEmpty()) {
            return null;
        }

        Entry<K, Value> first = null;
        for (Entry<K, Value> entry : map.entrySet()) {
            if (entry.getValue().warned)
                continue;
            try {
                if (first == null || first.getValue().warnTime > entry.getValue().warnTime) {
                    first = entry;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (first != null) {
            return first.getKey();
        }

        return null;
    }

    public abstract void onTimeout(K k, V v);

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object k) {
        return map.containsKey(k);
    }

    @Override
    public boolean containsValue(Object v) {
        // Calls equals on the stored side, so a null argument returns false.
        for (Value value : map.values()) {
            if (value.value.equals(v)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V get(Object k) {
        Value value = map.get(k);
        return value == null ? null : value.value;
    }

    @Override
    public V put(K k, V v) {
        return put(k, v, DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout 超时时间
     */
    public V put(K key, V value, long timeout) {
        return put(key, value, timeout, DEFAULT_WARN_RETENTION_TIME);
    }

    /**
     * @param timeout 超时时间
     * @param warnRetentionTime 超时时间提前量，回调时间为 timeout - warnRetentionTime
     */
    public V put(K key, V value, long timeout, long warnRetentionTime) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }

        Value v = new Value();
        // With timeout 60000 and warnRetentionTime 10000 put at time T, expirationTime is T+60000
        // and warnTime is T+50000; a lead larger than the timeout gives a warn time before T.
        v.expirationTime = System.currentTimeMillis() + timeout;
        v.warnTime = v.expirationTime - warnRetentionTime;
        v.warned = false;
        v.value = value;
        Value old;
        synchronized (AutoExpirationMap.this) {
            // Replacing a key installs a fresh unwarned Value, so its warning and timeout start
            // over from this call.
            old = map.put(key, v);
        }
        uSDKLogger.d(TAG + "put key =  " + key + " timeout = " + timeout + " warn = " + warnRetentionTime);
        deduplicationTask.execute();
        return old == null ? null : old.value;
    }

    @Override
    public synchronized V remove(Object k) {
        // A pending timeout task for this key then finds nothing and returns, so onTimeout is not
        // called.
        Value value = map.remove(k);
        uSDKLogger.d(TAG + "user remove key = " + k);
        return value == null ? null : value.value;
    }

    @Override
    public synchronized void putAll(Map map) {
        for (Object entry : map.entrySet()) {
            Entry<K, V> keyValue = (Entry<K, V>) entry;
            put(keyValue.getKey(), keyValue.getValue());
        }
    }

    @Override
    public synchronized void clear() {
        // Runs already scheduled still fire later but find no entry and return.
        map.clear();
    }

    @Override
    public Set<K> keySet() {
        // ConcurrentHashMap extends AbstractMap; this is the backing map's live key view, so
        // removing through it drops entries without the remove log.
        return ((AbstractMap<K, Value>) map).keySet();
    }

    /**
     * 返回的不监听AutoExpirationMap的修改
     */
    @Override
    public Collection<V> values() {
        Collection<Value> srcValues = map.values();
        Collection<V> values = new ArrayList<>();
        for (Value v : srcValues) {
            if (v == null)
                continue;

            values.add(v.value);
        }
        return values;
    }

    /**
     * 此处返回的不监听AutoExpirationMap的修改
     */
    @Deprecated
    @Override
    public Set<Entry<K, V>> entrySet() {
        Map<K, V> tmp = new HashMap<>(map.size());
        for (Entry<K, AutoExpirationMap<K, V>.Value> entry : map.entrySet()) {
            tmp.put(entry.getKey(), entry.getValue().value);
        }

        return tmp.entrySet();
    }

    /**
     * Both callback wrappers take the instance lock, so while a callback runs, the other
     * synchronized members of this map wait.
     */
    private synchronized void callTimeout(K k, V v) {
        uSDKLogger.d(TAG + "callTimeout  " + k);
        onTimeout(k, v);
    }

    private synchronized void callWarnTimeout(K k, V v) {
        uSDKLogger.d(TAG + "callWarnTimeout  " + k);
        warnTimeout(k, v);
    }

    //提前一段时间发送提醒
    public void warnTimeout(K k, V v) {
        // By default this only logs; subclasses can override it to react before expiry.
        uSDKLogger.d(TAG + "<%s> warnTimeout key<%s>", this + "", k + "");
    }

    /**
     * Walks the current stack from the top and takes the first frame whose file name does not
     * contain AutoExpirationMap, so a subclass in its own file is named by that file. It returns
     * an empty string if a frame without a file name comes first, and falls back to frame 0 if
     * every frame matches.
     */
    private static String getLastStack() {
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if (elements == null || elements.length < 1) {
            return "";
        }
        int frameOffset = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getFileName() == null) {
                return "";
            }
            if (!elements[i].getFileName().contains(
                    AutoExpirationMap.class.getSimpleName())) {
                frameOffset = i;
                break;
            }
        }
        StringBuilder caller = new StringBuilder();
        for (int i = frameOffset; i < frameOffset + 1 && i < elements.length; i++) {
            String fileName = elements[i].getFileName();
            if (fileName != null && fileName.length() > 2) {
                // Foo.java becomes F-oo.java; names of two characters or fewer stay as they are.
                fileName = String.format("%s-%s", fileName.charAt(0), fileName.substring(1));
            }
            caller.append(String.format("[%s]", fileName));
        }
        return caller.toString();
    }

    /**
     * warned flips to true once, in tryWarn, and from then on firstKey skips the entry.
     */
    private class Value {
        private V value;
        private long expirationTime; //超时时间点
        private long warnTime; // 预警回调时间, = expirationTime - warnRetentionTime
        private boolean warned; //是否触发了warnTimeout回调
    }

    /**
     * Pairs a scheduled run with the warn time it targets, so trySendMessage can tell whether a
     * new earliest entry needs an earlier run.
     */
    private class MyFuture {
        ScheduledFuture future;
        long runTime;
    }
}
