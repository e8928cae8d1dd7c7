/*
 * Records launch-phase timestamps into one shared singleton map, under keys built from a stage
 * name plus "-begin" or "-end", and turns begin/end pairs into durations for reporting. Each key
 * is written only once: the first write wins. The report methods build nested HashMaps of
 * intervals and serialize them to JSON. While computing intervals, any missing pair or
 * out-of-range value clears a validity flag that is never set back to true. Because that flag is
 * cleared as a side effect of getIntervalTime and getLaunchTime, isLaunchDataValid gives a
 * complete answer only after a report or getLaunchTime has run.
 */
package com.galdarix.uhome.upbase;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpLaunchTimeAnalyze {
    // 区间耗时的默认有效上限（毫秒），超过则数据无效
    private static final long DEFAULT_INVALID_DATA_MAX = 25 * 1000;

    /**
     * Upper bound in milliseconds for a single interval. getIntervalTime marks the data invalid
     * when an interval is above this bound or is negative.
     */
    private long invalidIntervalDataMax = DEFAULT_INVALID_DATA_MAX;
    public static final String APP_PRE = "apppre";
    public static final String APP = "app",
            ATTACH = "attach",
            CREATE = "create",
            PRE = "pre",
            INIT = "init",
            JUMP = "jump",
            MAIN = "main",
            START = "start",
            RESUME = "resume",
            DISPLAY = "display";

    public static final String MAIN_CREATE = "main-create", ATTACH_CREATE = "atoc", APP_CREATE = "app-create", APP_ATTACH = "app-attach";
    public static final String APP_SUB = "apps", MAIN_SUB = "mains", CREATE_SUB = "creates", PRE_SUB = "pres", INIT_SUB = "inits";
    /**
     * Suffixes that cacheTimestamp appends to a stage name, so cacheTimestamp(JUMP, true) stores
     * under "jump-begin" and getIntervalTime(JUMP) pairs it with "jump-end".
     */
    public static final String BEGIN = "-begin", END = "-end";

    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private final AtomicBoolean isNeedUploadLaunchTime = new AtomicBoolean(true);
    /**
     * Cleared on duplicate stamps, missing pairs or out-of-range intervals; nothing in this class
     * resets it.
     */
    private final AtomicBoolean isLaunchDataValid = new AtomicBoolean(true);
    /**
     * Holds raw SystemClock.elapsedRealtime stamps, values stored directly by
     * putIntervalTimeCount, and the optional APP_PRE value, all in one namespace.
     */
    private final ConcurrentHashMap<String, Long> launchTimeMap = new ConcurrentHashMap<>();
    /**
     * Holder-class idiom: INSTANCE is created when getInstance first loads this nested class.
     */
    private static class Singleton {
        private static final UpLaunchTimeAnalyze INSTANCE = new UpLaunchTimeAnalyze();
    }

    public static UpLaunchTimeAnalyze getInstance() {
        return UpLaunchTimeAnalyze.Singleton.INSTANCE;
    }

    public boolean getNeedUploadLaunchTime() {
        return isNeedUploadLaunchTime.get();
    }

    public void setNeedUploadLaunchTime(boolean isUploadLaunchTime) {
        isNeedUploadLaunchTime.set(isUploadLaunchTime);
    }

    public void setInvalidIntervalDataMax(long invalidIntervalDataMax) {
        this.invalidIntervalDataMax = invalidIntervalDataMax;
    }

    /**
     * Requires both the jump and display end stamps to be present and positive; begin stamps are
     * checked only through getIntervalTime.
     */
    public boolean isLaunchDataValid() {
        if (!isLaunchDataValid.get()) {
            return false;
        }

        // 如果没有JUMP或DISPLAY的结束时间，则数据无效
        if ((launchTimeMap.get(UpLaunchTimeAnalyze.JUMP + END) != null && launchTimeMap.get(UpLaunchTimeAnalyze.JUMP + END) > 0L)
                && (launchTimeMap.get(UpLaunchTimeAnalyze.DISPLAY + END) != null && launchTimeMap.get(UpLaunchTimeAnalyze.DISPLAY + END) > 0L)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the live map, so writes by callers change later reports.
     */
    public Map<String, Long> getLaunchTimeMap() {
        return launchTimeMap;
    }

    /**
     * Stamps use elapsedRealtime, which counts time in deep sleep too. A repeated call for an
     * existing key keeps the first stamp; only a repeat for JUMP or MAIN_CREATE also invalidates
     * the data.
     */
    public void cacheTimestamp(String name, boolean isBegin) {
        String key = isBegin ? (name + BEGIN) : (name + END);
        // 未存在key
        if (!launchTimeMap.containsKey(key)) {
            launchTimeMap.put(key, SystemClock.elapsedRealtime());
            return;
        }

        // key已存在：JUMP或MAIN_CREATE重复记录时，数据无效
        if (JUMP.equals(name) || MAIN_CREATE.equals(name)) {
            isLaunchDataValid.set(false);
        }
    }

    /**
     * Stores the value under the key exactly as given, with no suffix, and keeps the first value.
     * Keys of the form PRE or INIT plus "-" and a step name appear in the "pres"/"inits" sub-maps
     * via getUpInitSub.
     */
    public void putIntervalTimeCount(String key, long interval) {
        if (!launchTimeMap.containsKey(key)) {
            launchTimeMap.put(key, interval);
        }
    }

    /**
     * The nesting mirrors the phases: "apps" holds the attach, atoc and create intervals, with
     * "creates" below them. Inner keys differ from stored names; for example, the inner ATTACH
     * entry holds the APP_ATTACH interval. Each getIntervalTime call may clear the validity flag.
     */
    public List<String> getLaunchDetailList() {
        HashMap<String, Object> launchTimeMap = new HashMap<String, Object>() {
            {
                // apppre
                put(APP_PRE, getAppPre());
                // app
                put(APP, getIntervalTime(APP));
                // apps
                put(APP_SUB, new HashMap<String, Object>() {
                    {
                        // app-attach
                        put(ATTACH, getIntervalTime(APP_ATTACH));
                        // atoc
                        put(ATTACH_CREATE, getIntervalTime(ATTACH_CREATE));
                        // app-create
                        put(CREATE, getIntervalTime(APP_CREATE));
                        // creates
                        put(CREATE_SUB, new HashMap<String, Object>() {
                            {
                                // pre
                                put(PRE, getIntervalTime(PRE));
                                // upInit
                                put(PRE_SUB, getUpInitSub(PRE));
                                // init
                                put(INIT, getIntervalTime(INIT));
                                // upInit
                                put(INIT_SUB, getUpInitSub(INIT));
                            }
                        });
                    }
                });
                // jump
                put(JUMP, getIntervalTime(JUMP));
                // main
                put(MAIN, getIntervalTime(MAIN));
                // mains
                put(MAIN_SUB, new HashMap<String, Object>() {
                    {
                        // main-create
                        put(CREATE, getIntervalTime(MAIN_CREATE));
                        // start
                        put(START, getIntervalTime(START));
                        // resume
                        put(RESUME, getIntervalTime(RESUME));
                        // display
                        put(DISPLAY, getIntervalTime(DISPLAY));
                    }
                });
            }
        };
        // Splits the JSON so no piece exceeds 200 characters. A 450-character JSON string gives
        // pieces of 200, 200 and 50.
        return splitString(new JSONObject(launchTimeMap).toString(), 200);
    }

    /**
     * Same top level as getLaunchDetailList without the "apps" subtree, returned as one unsplit
     * string.
     */
    public String getLaunchPreview() {
        HashMap<String, Object> launchTimeMap = new HashMap<String, Object>() {
            {
                // apppre
                put(APP_PRE, getAppPre());
                // app
                put(APP, getIntervalTime(APP));
                // jump
                put(JUMP, getIntervalTime(JUMP));
                // main
                put(MAIN, getIntervalTime(MAIN));
                // mains
                put(MAIN_SUB, new HashMap<String, Object>() {
                    {
                        // main-create
                        put(CREATE, getIntervalTime(MAIN_CREATE));
                        // start
                        put(START, getIntervalTime(START));
                        // resume
                        put(RESUME, getIntervalTime(RESUME));
                        // display
                        put(DISPLAY, getIntervalTime(DISPLAY));
                    }
                });
            }
        };
        return new JSONObject(launchTimeMap).toString();
    }

    /**
     * Maps the total launch time to a bucket label. Below 400 ms it gives "0~400". Below 3000 ms
     * it uses 100 ms buckets: 1234 gives 1234/100 = 12, so "1200~1300". Above that the buckets
     * widen up to "20000+". A missing pair makes getLaunchTime return 0, which lands in "0~400".
     */
    public String getLaunchInterval() {
        String interval;
        long launchTime = getLaunchTime();

        if (launchTime < 400) {
            interval = "0~400";
        } else if (launchTime < 3000) {
            interval = ((int) launchTime / 100) + "00~" + (((int) launchTime / 100) + 1) + "00";
        } else {
            interval = launchTime < 4 * 1000 ? "3000~4000"
                    : (launchTime < 6 * 1000 ? "4000~6000"
                    : (launchTime < 10 * 1000 ? "6000~10000"
                    : (launchTime < 20 * 1000 ? "10000~20000" : "20000+")));
        }
        return interval;
    }

    /**
     * Total time is the display end stamp minus the app-attach begin stamp, plus APP_PRE when
     * present. For example, attach begin 1000, display end 2500 and apppre 300 give 1800.
     */
    public long getLaunchTime() {
        Long attachBegin = launchTimeMap.get(APP_ATTACH + BEGIN);
        Long displayEnd = launchTimeMap.get(DISPLAY + END);
        Long appPre = launchTimeMap.get(APP_PRE);
        if (attachBegin == null || displayEnd == null) {
            isLaunchDataValid.set(false);
            return 0;
        }

        if (appPre == null) {
            return displayEnd - attachBegin;
        } else {
            return displayEnd - attachBegin + appPre;
        }
    }

    /**
     * An empty string yields an empty list. The last piece holds the remainder, which may be
     * shorter than len.
     */
    public static List<String> splitString(String str, int len) {
        List<String> dest = new ArrayList<>();
        for (int index = 0; index < str.length(); index += len) {
            dest.add(str.substring(index, Math.min(index + len, str.length())));
        }
        return dest;
    }

    /**
     * Missing stamps give 0 and invalidate the data. Otherwise it returns end minus begin even
     * when that value is flagged: begin 500 and end 800 give 300, while begin 800 and end 500
     * return -300 and clear the flag.
     */
    private long getIntervalTime(String key) {
        Long begin = launchTimeMap.get(key + BEGIN);
        Long end = launchTimeMap.get(key + END);
        if (begin == null || end == null) {
            isLaunchDataValid.set(false);
            return 0;
        }

        long interval = end - begin;
        if (interval < 0 || interval > invalidIntervalDataMax) {
            isLaunchDataValid.set(false);
        }
        return interval;
    }

    private long getAppPre() {
        Long appPre = launchTimeMap.get(UpLaunchTimeAnalyze.APP_PRE);
        return appPre == null ? 0 : appPre;
    }

    /**
     * Collects entries whose keys start with the stage name plus "-", skips that stage's own
     * begin/end stamps, and strips the prefix. For example, "pre-foo" becomes "foo". The null
     * check covers an entry removed between keySet iteration and get.
     */
    private HashMap<String, Object> getUpInitSub(String key) {
        HashMap<String, Object> subMap = new HashMap<>();
        String upKey = key + "-";
        for (String k : launchTimeMap.keySet()) {
            if (!k.equals(key + BEGIN) && !k.equals(key + END) && k.startsWith(upKey)) {
                Long value = launchTimeMap.get(k);
                if (value != null) {
                    subMap.put(k.replace(upKey, ""), value);
                }
            }
        }
        return subMap;
    }

}
