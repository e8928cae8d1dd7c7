/*
 * Collects trace events keyed by a bid, turns their string maps into protobuf messages by
 * reflection, and either uploads them or stores them in a local database for later upload.
 * onTraceEvent wraps a single item and posts it at once when the network is up, storing the bare
 * inner message if the post fails or there is no network. cacheTrace instead queues raw headers in
 * memory, and a periodic write task converts them and inserts them into the database. Stored items
 * are uploaded per bid by the batch report task that onParametersChanged schedules, or by the
 * regular task that startEscapedFishCatcher starts. Both go through sendEscapedFishItems, which
 * rewraps the stored payloads and deletes them once the post succeeds. All paths share the
 * bid-to-class map, and each wrapper class is found as the nested "UTraceMain" next to the bid's
 * class.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.GeneratedMessage;
import com.galdarix.uhome.analytics.dao.AnalyticsDao;
import com.galdarix.uhome.analytics.dao.BidHeaders;
import com.galdarix.uhome.analytics.dao.TraceItem;
import com.galdarix.uhome.analytics.protobuffer.TraceDILog;
import com.galdarix.uhome.analytics.protobuffer.TraceDNSLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNetLog;
import com.galdarix.uhome.analytics.protobuffer.TraceNodeLog;
import com.galdarix.uhome.analytics.scheduling.TraceSendListener;
import com.galdarix.uhome.analytics.util.NetworkUtil;
import com.galdarix.uhome.analytics.util.TransportFactory;
import com.galdarix.uhome.uAnalytics.TraceParameters;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SingleExecutor;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.ListUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 轨迹类
 */
public class TraceManager {

    /**
     * Shared configuration; the scheduled tasks take their context from it because they are not
     * given one.
     */
    private static SdkConfig config = SdkConfig.getInstance();

    /**
     * onParametersChanged and shutdown cancel tasks by passing the same reportTask and writeDbTask
     * references, so those Runnables must stay the same instances.
     */
    private static SingleExecutor executor = new SingleExecutor();
    /**
     * Filled by createTraceItems inside writeDbTask and then passed whole to insertTraces.
     */
    private static final ConcurrentLinkedQueue<TraceItem> pendingTraceItems = new ConcurrentLinkedQueue<>();
    /**
     * Fed by cacheTrace on the callers' threads and drained by writeDbTask on the executor, so it
     * is a concurrent queue.
     */
    private static final ConcurrentLinkedQueue<BidHeaders> pendingCacheItems = new ConcurrentLinkedQueue<>();

    /**
     * 上报轨迹,定时提交数据库中保存的轨迹
     */
    private static Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            uSDKLogger.d("=============ReportTraceRunnable Start==================");
            Context context = config.getContext();
            // With no network the run just returns, and stored traces wait for the next period.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                uSDKLogger.w("ReportTraceRunnable network error, do not send batch trace data!");
                return;
            }
            getInstance().sendBatchTraces();

            uSDKLogger.d("=============ReportTraceRunnable End==================");
        }
    };

    /**
     * 定时将内存中的缓存的轨迹写入数据库中
     */
    private static Runnable writeDbTask = new Runnable() {
        @Override
        public void run() {
            uSDKLogger.d("=============TraceWriteDbRunnable Start==================");
            long startTime = System.currentTimeMillis();
            long middleTime = 0;
            try {
                // First drains every queued header into TraceItems, then inserts them. An
                // exception in either step is logged here, so the run still ends normally.
                getInstance().createTraceItems(pendingCacheItems, pendingTraceItems);

                // middleTime keeps the conversion time, and startTime is reset so the end log's
                // second figure measures only the database insert.
                middleTime = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
                AnalyticsDao traceDb = AnalyticsDao.getInstance(config.getContext());
                traceDb.insertTraces(pendingTraceItems);
            } catch (final Exception e) {
                uSDKLogger.w("TraceWriteDbRunnable occur exception -> %s", e.toString());
            }
            uSDKLogger.d("=============TraceWriteDbRunnable End, middleTime[%d], time[%d]==================", middleTime,
                    (System.currentTimeMillis() - startTime));
        }
    };

    /**
     * 轨迹类型映射
     */
    private final static Map<String, String> classNames = new HashMap<>(7);
    private final static List<String> bidOrder = new ArrayList<>(6);
    static {
        // Values are full binary names of nested protobuf classes, using '$', which Class.forName
        // needs; "fun" and "op" map to the same message class.
        classNames.put("fun", TraceDILog.UTraceOpInfo.class.getName());
        classNames.put("op", TraceDILog.UTraceOpInfo.class.getName());
        classNames.put("bind", TraceNodeLog.UTraceBaseInfo.class.getName());
        classNames.put("dns", TraceDNSLog.UTraceBaseInfo.class.getName());
        classNames.put("net", TraceNetLog.UTraceNetInfo.class.getName());
        // Only a simple name. It is appended to the outer-class prefix of another entry, e.g.
        // "...TraceDILog$UTraceOpInfo" gives "...TraceDILog$UTraceMain", the wrapper class in that
        // same file.
        classNames.put("main.build", "UTraceMain");
        // Not a bid but the record type that setAddressInfo builds for each DNS result.
        classNames.put("dns.addr.info", TraceDNSLog.UTraceNetAddrInfo.class.getName());

        bidOrder.add("bind");
        bidOrder.add("dns");
        bidOrder.add("op");
        bidOrder.add("net");
        bidOrder.add("fun");
    }

    /**
     * Null while the catcher is stopped; start and stop use it as the running flag.
     */
    private RegularTask escapedFishTask;

    private TraceManager() {
    }

    /**
     * Holder idiom: the instance is created when InstanceHolder is first initialised, and the JVM
     * runs that initialisation once.
     */
    public static TraceManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static TraceManager instance = new TraceManager();
    }

    public void startEscapedFishCatcher(Context context) {
        if (escapedFishTask != null) {
            return;
        }

        if (context == null) {
            uSDKLogger.w("initEscapedFishCatcher with null context");
            return;
        }

        uSDKLogger.d("initEscapedFishCatcher and start it");

        final Context localContext = context;

        // The configured interval is in minutes and is converted to milliseconds, e.g. 0.5 gives
        // 30000; the int cast truncates any fraction.
        int interval = (int)(SdkConfig.getInstance().getConfig().getReportIntervalTime() * 60.0f * 1000.0f);
        escapedFishTask = new RegularTask(TransportFactory.getTransport(1),
                interval) {
            @Override
            public boolean doWork() {
                if (!NetworkUtil.isNetworkAvailable(localContext)) {
                    uSDKLogger.d("network error, do not send batch trace data!");
                    return false;
                }

                // sendEscapedFish returns true whenever it completes, even if posts inside it
                // failed.
                return sendEscapedFish(localContext);
            }
        };
        escapedFishTask.start();
    }

    public void stopEscapedFishCatcher() {
        if (escapedFishTask == null) {
            return;
        }

        // Clearing the field lets a later startEscapedFishCatcher build a fresh task.
        escapedFishTask.stop();
        escapedFishTask = null;
    }

    private boolean sendEscapedFish(Context context) {
        // 先获取bid列表，然后逐bid加载处理
        ArrayList<String> bids = AnalyticsDao.getInstance(context).getTraceBids();

        // An empty database counts as success.
        if (ListUtil.isEmpty(bids)) {
            uSDKLogger.d("no escaped fish to send");
            return true;
        }

        uSDKLogger.d("send escaped fish bid list " + bids);

        // Each bid is posted in rounds of loadTraces. After each successful post the list is
        // reloaded, which moves forward only because sendEscapedFishItems deletes the items it
        // sent. The 20-round cap bounds the loop for any bid whose rows keep coming back.
        for (String bid : bids) {
            ArrayList<TraceItem> tempList = AnalyticsDao.getInstance(context).loadTraces(bid);

            uSDKLogger.d("send escaped fish trace items = %s", tempList);

            // 多批提交，限制提交最大次数，防止无限提交。
            int i = 0;
            int EscapedFishPostMaxCount = 20;
            for (; i < EscapedFishPostMaxCount; ++i) {
                if (ListUtil.isEmpty(tempList)) {
                    break;
                }

                // A failed post ends this bid only; the outer loop goes on to the next bid.
                if (!sendEscapedFishItems(context, bid, tempList)) {
                    break;
                }

                tempList = AnalyticsDao.getInstance(context).loadTraces(bid);
            }
        }

        return true;
    }

    /**
     * Parses the stored inner payloads and adds them to one wrapper message of the bid's file,
     * then posts that message synchronously. An empty list or unknown bid has nothing to send, so
     * it returns true.
     */
    private boolean sendEscapedFishItems(Context context, String bid, ArrayList<TraceItem> traceItems) {
        if (ListUtil.isEmpty(traceItems)) {
            return true;
        }

        String className = classNames.get(bid);
        if (className == null) {
            return true;
        }

        // Keeps everything up to and including the last '$', i.e. the outer class name, so the
        // wrapper is looked up in the same protobuf file.
        String prefix = className.substring(0, className.lastIndexOf('$') + 1);
        try {
            Class<?> cls = Class.forName(prefix + classNames.get("main.build"));
            Method method = cls.getDeclaredMethod("newBuilder");
            // newBuilder is static, hence the null receiver.
            Object mainBuilder = method.invoke(null);
            Class mainBuilderClass = mainBuilder.getClass();

            int total = 0;
            ArrayList<TraceItem> errorItems = new ArrayList<>();

            // A payload that parseFrom rejects surfaces as InvocationTargetException; it goes to
            // errorItems and is not counted, e.g. 150 items with 2 corrupt give total 148.
            for (TraceItem traceItem: traceItems) {
                // parse buffer to parent object
                try {
                    cls = Class.forName(className);
                    method = cls.getDeclaredMethod("parseFrom", byte[].class);
                    Object beanInstance = method.invoke(null, traceItem.getPayload());

                    // The method is looked up by the parsed object's runtime class, which has to
                    // be the exact parameter type of addUBInfos.
                    method = mainBuilderClass.getDeclaredMethod("addUBInfos", beanInstance.getClass());
                    method.invoke(mainBuilder, beanInstance);
                    ++total;
                } catch (NoSuchMethodException | InvocationTargetException e) {
                    uSDKLogger.e("parse one escaped fish error so lost it!!");
                    errorItems.add(traceItem);
                }
            }

            method = mainBuilderClass.getDeclaredMethod("setTotal", int.class);
            method.invoke(mainBuilder, total);

            method = mainBuilderClass.getDeclaredMethod("setTimestamp", long.class);
            method.invoke(mainBuilder, System.currentTimeMillis());

            method = mainBuilderClass.getDeclaredMethod("build");
            GeneratedMessage message = (GeneratedMessage) method.invoke(mainBuilder);
            if (message == null) {
                return false;
            }

            // Blocks the calling thread until the upload finishes.
            boolean ret = TraceUploader.postTraceSync(context, message.toByteArray(), bid);
            // On success every item is added, so the whole batch is deleted (corrupt ones appear
            // twice). On failure only the unparseable items are deleted and the rest stay for a
            // retry.
            if (ret) {
                errorItems.addAll(traceItems);
            }
            AnalyticsDao.getInstance(context).deleteTraceItems(errorItems);
            ListUtil.isEmpty(errorItems);

            return ret;
        } catch (Exception e) {
            // Any other reflection failure, such as a missing wrapper class, deletes nothing and
            // reports failure.
            uSDKLogger.w("sentEscapedFish excp -> %s", e);
            return false;
        }
    }

    /**
     * Analytics 中轨迹事件的入口
     *
     * @param context 程序上下文
     * @param bid     轨迹类型，关联到某一轨迹类
     * @param eventMap 轨迹属性字段
     */
    public void onTraceEvent(Context context, String bid, HashMap<String, String> eventMap) {
        uSDKLogger.d("onTraceEvent in bid=%s, map=%s", bid, eventMap);

        // A null context, empty bid or empty map drops the event after an error log.
        if (context == null) {
            uSDKLogger.e("onTraceEvent with null context");
            return;
        }

        if (TextUtils.isEmpty(bid)) {
            uSDKLogger.e("The protocol is null can not process trace event!");
            return;
        }

        if (eventMap == null || eventMap.size() == 0) {
            uSDKLogger.e("onTraceEvent with null eventMap");
            return;
        }

        try {
            // Any exception here is logged at debug level and the event is discarded.
            createTraceEvent(context, bid, eventMap);
        } catch (Exception e) {
            uSDKLogger.d("trace event handle fail, so discard this event -> %s", e);
        }
    }

    /**
     * 将轨迹数据构建成protobuf后发送或存储
     *
     * @param context  程序上下文
     * @param bid      轨迹类型，关联到某一轨迹类
     * @param eventMap 轨迹属性字段
     */
    private void createTraceEvent(Context context, String bid, HashMap<String, String> eventMap) {
        // Bids missing from classNames are ignored without a log.
        String className = classNames.get(bid);
        if (className == null) {
            return;
        }

        // Entries are removed from this copy once a setter accepts them; whatever is left becomes
        // DNS addresses and/or extension args.
        HashMap<String, String> exceptMap = new HashMap<>(eventMap);
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getDeclaredMethod("newBuilder");
            Object builder = method.invoke(null);
            Class builderClass = builder.getClass();

            // 设置所有属性给builder
            Method[] methods = builderClass.getDeclaredMethods();
            // Every declared builder method is checked against every entry by name, so all
            // overloads with the setter's name are tried. The first parameter's type picks the
            // conversion, e.g. "uTraceId"="abc" calls setUTraceId with the String. A failed
            // conversion or call is logged, and that key stays in exceptMap unless another
            // overload accepts it.
            for (Method m : methods) {
                for (Map.Entry<String, String> map : eventMap.entrySet()) {
                    String eventName = map.getKey();
                    String value = map.getValue();
                    if (value == null) {
                        continue;
                    }

                    // Called outside the inner try, so an empty key throws to the outer catch
                    // below and the whole event is dropped.
                    String setterName = toSetterName(eventName);
                    try {
                        if (m.getName().equals(setterName)) {
                            Class param = m.getParameterTypes()[0];
                            if (param == byte.class) {
                                m.invoke(builder, Byte.valueOf(value).byteValue());
                            } else if (param == int.class) {
                                m.invoke(builder, Integer.valueOf(value).intValue());
                            } else if (param == long.class) {
                                m.invoke(builder, Long.valueOf(value).longValue());
                            } else {
                                m.invoke(builder, value);
                            }
                            exceptMap.remove(eventName);
                        }
                    } catch (Exception e) {
                        uSDKLogger.e("catchException in onCreateTraceEvent msg = %s", e.getMessage());
                    }
                }
            }

            // DNS轨迹中未匹配到属性的字段为域名解析结果，直接设置为地址信息
            if ("dns".equals(bid)) {
                // For DNS, each leftover key is taken as a domain and its value as the IP; the
                // same entries are then also passed to putAllArgs below.
                for (Map.Entry<String, String> map : exceptMap.entrySet()) {
                    setAddressInfo(builderClass, builder, map.getKey(), map.getValue());
                }
            }

            // Called whatever the message type; a class without putAllArgs only produces a warning
            // log.
            setExtendsArgs(exceptMap, builder);

            method = Class.forName(className.substring(0, className.lastIndexOf('$') + 1) + classNames.get("main.build"))
                    .getDeclaredMethod("newBuilder");
            Object mBuilder = method.invoke(null);
            Class mBuilderClass = mBuilder.getClass();

            method = mBuilderClass.getDeclaredMethod("setTotal", int.class);
            // The wrapper for a live event always carries exactly one item.
            method.invoke(mBuilder, 1);

            method = mBuilderClass.getDeclaredMethod("setTimestamp", long.class);
            method.invoke(mBuilder, System.currentTimeMillis());

            // The wrapper's addUBInfos is looked up with the builder class and given the inner
            // builder; the inner message is then built separately for the cache copy.
            method = mBuilderClass.getDeclaredMethod("addUBInfos", builderClass);
            method.invoke(mBuilder, builder);
            method = builderClass.getDeclaredMethod("build");
            GeneratedMessage item = (GeneratedMessage) method.invoke(builder);

            method = mBuilderClass.getDeclaredMethod("build");
            Object traceMain = method.invoke(mBuilder);

            // Wrapper bytes go to the immediate upload, while the bare inner bytes are what gets
            // stored, the format sendEscapedFishItems parses.
            persistOrSend(context, bid, ((GeneratedMessage) traceMain).toByteArray(), item.toByteArray());
        } catch (Exception e) {
            uSDKLogger.d("catch Exception in onCreateTraceEvent", e);
        }
    }

    //set extended parameters(key-value)
    private void setExtendsArgs(HashMap<String, String> extendsEvents, Object builder) {
        try {
            Class builderClass = builder.getClass();
            // Looked up by name with a Map parameter; a missing method throws and is only logged.
            Method methods = builderClass.getDeclaredMethod("putAllArgs", Map.class);
            // Makes the method callable whatever its access modifier.
            if (!methods.isAccessible()) {
                methods.setAccessible(true);
            }
            // Only maps with 1 to 999 entries are put; an empty map or one with 1000 or more
            // leftover entries adds nothing.
            if (extendsEvents.size() > 0 && extendsEvents.size() < 1000) {
                methods.invoke(builder, extendsEvents);
            }
        } catch (Exception e) {
            uSDKLogger.w("setExtendsArgs excp -> %s", e);
        }
    }

    /**
     * 设置轨迹类中表示IP地址的实例
     *
     * @param refCls 反射类
     * @param bdrObj 轨迹类，某一轨迹类实例
     * @param domain 域名
     * @param ip     ip 地址
     */
    private void setAddressInfo(Class<?> refCls, Object bdrObj, String domain, String ip) {
        // Builds one address record per domain/IP pair and appends it to the DNS message builder.
        String className = classNames.get("dns.addr.info");
        if (className == null) {
            return;
        }

        try {
            Method method = Class.forName(className).getDeclaredMethod("newBuilder");
            Object o = method.invoke(null);
            Class addressInfoClass = o.getClass();

            // set ip & dns for address info object
            method = addressInfoClass.getDeclaredMethod("setDmn", String.class);
            method.invoke(o, domain);

            method = addressInfoClass.getDeclaredMethod("setIp", String.class);
            method.invoke(o, ip);

            // invoke bdrObj
            method = refCls.getDeclaredMethod("addUNAInfos", addressInfoClass);
            method.invoke(bdrObj, o);

        } catch (Exception e) {
            uSDKLogger.w("setAddressInfo excp -> %s", e);
        }
    }

    /**
     * Subtracting 32 turns a lowercase ASCII first letter into uppercase, e.g. "uTraceId" becomes
     * "setUTraceId". A key starting with 'A' becomes "set!...", null gives "set", and an empty
     * string makes charAt throw StringIndexOutOfBoundsException.
     */
    private static String toSetterName(String s) {
        if (s == null) {
            return "set";
        }

        StringBuilder sb = new StringBuilder(s);
        char first = sb.charAt(0);
        return sb.delete(0, 1).insert(0, (char) (first - 32)).insert(0, "set").toString();
    }


    /**
     * 处理轨迹数据如何存放
     *
     * @param context      程序上下文
     * @param bid          轨迹类型
     * @param builder      轨迹数据
     * @param cacheBuilder 发送失败或无网络时存入数据库的轨迹数据
     */
    private void persistOrSend(final Context context, final String bid, byte[] builder, final byte[] cacheBuilder) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // The post is asynchronous; this method returns before its result is known.
            TraceUploader.postTraceAsync(context, builder, bid, new TraceSendListener() {
                @Override
                public void onTraceSendFail() {
                    // On failure the bare inner message is stored, so a later batch upload can
                    // rewrap it.
                    saveTraceToDb(context, bid, cacheBuilder);
                }
            });
        } else {
            saveTraceToDb(context, bid, cacheBuilder);
        }
    }

    private void saveTraceToDb(Context context, String bid, byte[] cacheBuilder) {
        // The stored timestamp is the time of saving; the insert result is only logged.
        TraceItem bean = new TraceItem(cacheBuilder, System.currentTimeMillis(), bid);
        uSDKLogger.d("add trace protobuf to db item = %s, result = %s", bean, AnalyticsDao.getInstance(context).insertTrace(bean));
    }

    /**
     * 根据运行中的产品配置参数改变当前轨迹的存放策略及处理方式
     *
     * @param newTraceParams 新的轨迹参数
     * @param oldTraceParams 旧的轨迹参数
     */
    public void onParametersChanged(TraceParameters newTraceParams, TraceParameters oldTraceParams) {
        // Equal parameters change nothing. Otherwise both timers are cancelled, and they are
        // rescheduled only when the report policy is 2.
        if (!newTraceParams.equals(oldTraceParams)) {
            uSDKLogger.i("New traceParams and old traceParams don't same, try stop timers. Old:%s; New:%s",
                    oldTraceParams, newTraceParams);
            executor.cancel(reportTask, false);
            executor.cancel(writeDbTask, false);
            if (newTraceParams.getTraceReportPolicy() == 2) {
                uSDKLogger.i("Current trace policy is TRACE_REPORT_POLICY_BATCH, start timer");
                // The intervals are in seconds and are truncated to whole seconds; they serve as
                // both the first delay and the period.
                long defaultTime = new Double(newTraceParams.getTraceMemoryCacheWriteDbTimerInterval()).longValue();
                long defaultReportTime = new Double(newTraceParams.getTraceBatchReportTimerInterval()).longValue();
                // On low-end devices only the first delays change, to 30 s and 100 s; the periods
                // still come from the parameters.
                if(AndroidDeviceUtil.isLowEndDevice()){
                    defaultTime = 30;
                    defaultReportTime = 100;
                }
                executor.schedule(writeDbTask, defaultTime, new Double(newTraceParams.getTraceMemoryCacheWriteDbTimerInterval()).longValue(), TimeUnit.SECONDS);
                executor.schedule(reportTask, defaultReportTime, new Double(newTraceParams.getTraceBatchReportTimerInterval()).longValue(), TimeUnit.SECONDS);
            }
        }
    }

    /**
     * For each bid in the database, loads up to 150 items and posts them, for up to sendMaxCount
     * rounds. That makes at most 300 items per bid per run on low-end devices and 1500 otherwise.
     */
    private void sendBatchTraces() {
        Context context = config.getContext();
        ArrayList<String> tempBids = AnalyticsDao.getInstance(context).getTraceBids();
        if (ListUtil.isEmpty(tempBids)) {
            uSDKLogger.d("no traces in db to send");
            return;
        }
        uSDKLogger.d("send traces bid list = " + tempBids);
        // 一次记录提交大小
        final int batchTraceCount = 150;

        // 一次读取大小
        final int batchTraceLoadCount = batchTraceCount;

        int sendMaxCount = AndroidDeviceUtil.isLowEndDevice()?2:10;
        int postCount = 0;

        for (String bid : tempBids) {
            ArrayList<TraceItem> tempList = AnalyticsDao.getInstance(context).loadTracesWithLimit(bid,
                    batchTraceLoadCount);

            for (int i = 0; i < sendMaxCount; ++i) {
                if (ListUtil.isEmpty(tempList)) {
                    uSDKLogger.d("traces is empty, bId = %s", bid);
                    break;
                }

                boolean result = sendEscapedFishItems(context, bid, tempList);
                uSDKLogger.d("send batch traces result = %b, bid = %s, size = %d, items = %s",
                        result, bid, tempList.size(), tempList);
                if (!result) {
                    break;
                }

                // Counts every item in a successful batch, including unparseable ones that were
                // not actually sent.
                postCount += tempList.size();

                // A short load means the bid's rows are used up, e.g. 320 items load as 150, 150
                // and 20, and the loop stops after the third post.
                if (tempList.size() < batchTraceLoadCount) {
                    break;
                }
                tempList = AnalyticsDao.getInstance(context).loadTracesWithLimit(bid, batchTraceLoadCount);
            }
        }
        uSDKLogger.d("Batch send traces count = %d", postCount);
    }

    /**
     * 将轨迹内容按照不同的轨迹类放入到库中
     *
     * @param headerQueue 缓存轨迹队列
     * @param traceItems 需要被存放的轨迹内容
     */
    private void createTraceItems(Queue<BidHeaders> headerQueue, Queue<TraceItem> traceItems) {
        // Drains the header queue, converting each entry as createTraceEvent does, but queues only
        // the bare inner message as a TraceItem.
        if (headerQueue == null || headerQueue.isEmpty()) {
            return;
        }

        while (true) {
            BidHeaders bidHeaders = headerQueue.poll();
            if (bidHeaders == null) {
                break;
            }
            String bid = bidHeaders.getBid();
            HashMap<String, String> headerMap = bidHeaders.getHeaders();

            uSDKLogger.d("onCreateTraceItems in bid=%s, map=%s", bid, headerMap);

            String className = classNames.get(bid);
            if (className == null) {
                uSDKLogger.i("CacheTraceItem : ClassName is null, bid = %s, traceId = %s.", bid, headerMap.get("uTraceId"));
                // An unknown bid ends the whole drain. That header has already been polled and is
                // lost, while the headers behind it wait for the next run.
                return;
            }

            HashMap<String, String> exceptMap = new HashMap<>(headerMap);

            try {
                Class<?> cls = Class.forName(className);
                Method method = cls.getDeclaredMethod("newBuilder");
                Object builder = method.invoke(null);
                Class builderClass = builder.getClass();

                // 设置所有属性给builder
                Method[] methods = builderClass.getDeclaredMethods();
                boolean needExtends = false;
                for (Method m : methods) {
                    for (Map.Entry<String, String> map : headerMap.entrySet()) {
                        String eventName = map.getKey();
                        String value = map.getValue();
                        if (value == null) {
                            continue;
                        }

                        String setterName = toSetterName(eventName);
                        try {
                            if (m.getName().equals(setterName)) {
                                Class param = m.getParameterTypes()[0];
                                if (param == byte.class) {
                                    m.invoke(builder, Byte.valueOf(value).byteValue());
                                } else if (param == int.class) {
                                    m.invoke(builder, Integer.valueOf(value).intValue());
                                } else if (param == long.class) {
                                    m.invoke(builder, Long.valueOf(value).longValue());
                                } else {
                                    m.invoke(builder, value);
                                }
                                exceptMap.remove(eventName);
                            }
                        } catch (Exception e) {
                            uSDKLogger.e("catchException in onCreateTraceItems msg = %s", e.getMessage());
                        }
                    }
                    // Recorded so setExtendsArgs is called only when the message type has
                    // putAllArgs.
                    if ("putAllArgs".equals(m.getName())) {
                        needExtends = true;
                    }
                }

                // DNS轨迹中未匹配到属性的字段为域名解析结果，直接设置为地址信息
                if ("dns".equals(bid)) {
                    for (Map.Entry<String, String> map : exceptMap.entrySet()) {
                        setAddressInfo(builderClass, builder, map.getKey(), map.getValue());
                    }
                }

                //set extended parameters(key-value)
                if (needExtends) {
                    setExtendsArgs(exceptMap, builder);
                }

                method = Class.forName(className.substring(0, className.lastIndexOf('$') + 1) + classNames.get("main.build"))
                        .getDeclaredMethod("newBuilder");
                Object mBuilder = method.invoke(null);
                Class mBuilderClass = mBuilder.getClass();

                method = mBuilderClass.getDeclaredMethod("setTotal", int.class);
                method.invoke(mBuilder, 1);

                method = mBuilderClass.getDeclaredMethod("setTimestamp", long.class);
                method.invoke(mBuilder, System.currentTimeMillis());

                method = mBuilderClass.getDeclaredMethod("addUBInfos", builderClass);
                method.invoke(mBuilder, builder);

                method = builderClass.getDeclaredMethod("build");
                // Only the inner message's bytes are stored, the same format saveTraceToDb uses.
                GeneratedMessage message = (GeneratedMessage) method.invoke(builder);
                // The timestamp is the time of conversion, not when cacheTrace was called.
                traceItems.offer(new TraceItem(message.toByteArray(), System.currentTimeMillis(), bid));
            } catch (Exception e) {
                uSDKLogger.d("catch Exception in onCreateTraceItems", e);
            }
        }
    }

    /**
     * 缓存轨迹内容，将内容缓存到内存中,批量处理时使用
     *
     * @param bid     轨迹类型
     * @param headers 轨迹内容
     */
    public void cacheTrace(String bid, HashMap<String, String> headers){
        // No conversion happens here; the headers wait until writeDbTask runs, which is scheduled
        // only under report policy 2.
        pendingCacheItems.offer(new BidHeaders(bid, headers));
    }

    /**
     * 清理上报轨迹
     */
    public void shutdown() {
        // Cancels both timers and the catcher, then clears the database, so any trace not yet
        // uploaded is discarded.
        executor.cancel(reportTask, false);
        executor.cancel(writeDbTask, false);
        stopEscapedFishCatcher();
        AnalyticsDao.getInstance(config.getContext()).clearDatabase();
    }
}
