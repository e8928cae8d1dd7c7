/*
 * Holds back custom push messages while dispatch is paused and replays them later, and tries to
 * report a receive trace event for each non-null message. intercept traces the message and claims
 * it only when the store-in-background setting is on, dispatch is paused and the type is
 * CUST_MESSAGE; process then stores the message JSON in an MMKV store keyed by msgId.
 * resumeDispatch replays the stored messages as broadcasts, one every two seconds, and deletes
 * each after sending. initMmkv must run first, or caching, clearing and replay only log a warning.
 */
package com.galdarix.uhome.uppush.delegate.intercept.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.UpPushInjection;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.galdarix.uhome.uppush.interceptors.MessageInterceptor;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.uppush.util.MessageHelper;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CustomMessageInterceptor implements MessageInterceptor {

    /**
     * Event id passed to Settings.traceEventWithVariable for every receive trace.
     */
    public static final String TRACE_RECEIVE_MESSAGE = "MB17695";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT_TYPE_MSG_DIALOG = "消息-弹窗";
    private static final String CONTENT_TYPE_NOTIFY_DIALOG = "通知-弹窗";
    private static final String CONTENT_TYPE_NOTIFY_JUMP = "通知-跳转";
    private static final String CONTENT_TYPE_NOTIFY_MSG_DIALOG = "通知+消息-弹窗";
    private static final String CONTENT_TYPE_TOAST = "toast";

    /**
     * Application context set by initMmkv and used to build the broadcast sender during replay.
     */
    private Context context;
    private MMKV mmkv;
    /**
     * True while paused: set by pauseDispatch, cleared by resumeDispatch, and also polled by the
     * replay stream so it can stop early.
     */
    private boolean interceptMessage = false;
    /**
     * Set only by pauseDispatch and resumeDispatch and exposed through isDisPatchMessage; nothing
     * else here reads it.
     */
    private boolean isDispatch = false;

    private CustomMessageInterceptor() {
    }

    private static class Singleton {
        private static final CustomMessageInterceptor INSTANCE = new CustomMessageInterceptor();

    }

    public static CustomMessageInterceptor getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public boolean intercept(PushData pushData) {
        if (pushData == null) {
            return false;
        }

        // Tracing runs before the intercept decision, so a message is traced whether or not it is
        // held back.
        traceReceiveMessage(pushData.getMessage(), pushData.getReceiveType());

        return Settings.getInstance().isStoreCustomMsgWhenAppInBack()
                && interceptMessage
                && "CUST_MESSAGE".equals(pushData.getReceiveType());
    }

    @Override
    public boolean process(PushData pushData) {
        if (pushData == null) {
            return false;
        }

        // Only CUST_MESSAGE is stored; the write is queued on a background thread, so true is
        // returned before the message is in MMKV.
        if ("CUST_MESSAGE".equals(pushData.getReceiveType())) {
            // 处理自定义消息
            com.galdarix.uhome.uppush.Log.logger().info("[Interceptor] custom message was intercept. push data is {}", pushData);
            cacheMessage(pushData.getMessage());
            return true;
        }

        return false;
    }

    public boolean isInterceptMessage() {
        com.galdarix.uhome.uppush.Log.logger().info("[Interceptor] interceptMessage is {}", interceptMessage);
        return interceptMessage;
    }

    public boolean isDisPatchMessage() {
        return isDispatch;
    }

    public void pauseDispatch() {
        interceptMessage = true;
        isDispatch = false;
        Log.logger().info("[Interceptor] pause Dispatch custom message");
    }

    /**
     * Before UpPushInjection is initialized this does nothing and leaves the pause flags
     * unchanged.
     */
    public void resumeDispatch() {
        if (!UpPushInjection.isInitialized()) {
            return;
        }

        isDispatch = true;
        interceptMessage = false;
        Log.logger().info("[Interceptor] resume Dispatch custom message");

        if (mmkv == null) {
            Log.logger().warn("[Interceptor] resumeDispatch mmkv is null");
            return;
        }
        // Replays every key currently stored, in the order allKeys returns them.
        dispatchCachedMessage(mmkv.allKeys());
    }

    public void initMmkv(Context context) {
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();
        try {
            String root = MMKV.initialize(this.context);
            com.galdarix.uhome.uppush.Log.logger().info("[Interceptor] mmkv root: " + root);
            // Cached messages live in the MMKV instance with ID message; if initialization throws,
            // mmkv stays null.
            mmkv = MMKV.mmkvWithID("message");
        } catch (Exception e) {
            com.galdarix.uhome.uppush.Log.logger().error("[Interceptor] initMmkv error=" + e);
        }
    }


    private void dispatchCachedMessage(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }

        // Zipping the keys with a two-second interval paces the replay: three keys are broadcast
        // at about 2, 4 and 6 seconds. takeWhile ends the stream at the next tick after
        // pauseDispatch sets interceptMessage, which leaves unsent keys cached for the next
        // resume.
        Observable.zip(Observable.fromArray(keys),
                Observable.interval(2, TimeUnit.SECONDS), (key, interval) -> key).takeWhile(key -> !interceptMessage).subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(key -> {
                    if (mmkv == null) {
                        Log.logger().warn("[Interceptor] dispatchCachedMessage mmkv is null");
                        return;
                    }
                    PushData pushData = new PushData();
                    pushData.setReceiveType("CUST_MESSAGE");
                    // The stored value is the original JSON, so the rebuilt PushData carries the
                    // same message text.
                    pushData.setMessage(mmkv.decodeString(key));
                    new UpBroadcastSender(context).sendBroadcastMessage(pushData);
                    // Removed only after the broadcast call; if that call throws, the error
                    // handler ends the replay and this key stays cached.
                    mmkv.removeValueForKey(key);
                }, throwable -> Log.logger().warn("[Interceptor] dispatch cache message error " + throwable)
        );
    }

    /**
     * Empties the whole store on a background thread.
     */
    public void clearCacheMessage() {
        asyncTask(() -> {
            if (mmkv == null) {
                Log.logger().warn("[Interceptor] clearCacheMessage mmkv is null");
                return;
            }
            mmkv.removeValuesForKeys(mmkv.allKeys());
        });
    }

    private void cacheMessage(String pushDataJson) {
        asyncTask(() -> {
            try {
                if (mmkv == null) {
                    Log.logger().warn("[Interceptor] cacheMessage mmkv is null");
                    return;
                }
                Gson gson = new Gson();
                UpPushMessage upPushMessage = gson.fromJson(pushDataJson, UpPushMessage.class);
                // Keyed by msgId, so a second message with the same msgId replaces the first; if
                // parsing or reading msgId throws, the error is logged and nothing is stored.
                mmkv.encode(upPushMessage.getMsgId(), pushDataJson);
            } catch (Exception e) {
                Log.logger().warn("[Interceptor] mmkv parse message error:", e);
            }
        });
    }

    /**
     * Null tasks are ignored; others run on the shared AsyncTask thread pool.
     */
    private void asyncTask(Runnable callable) {
        if (callable == null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(callable);
    }

    /**
     * A notification whose extData asks for no UI is traced as CONTENT_TYPE_NOTIFY_JUMP and stops
     * there. Otherwise a view is required, toast-style show types add a CONTENT_TYPE_TOAST event,
     * and the show-type checks that follow may add another.
     */
    private void traceReceiveMessage(String msg, String receiveType) {
        UpPushMessage msgObj = null;
        try {
            msgObj = UpPushMessage.build(msg);
        } catch (Exception e) {
            Log.logger().warn("parse message error", e);
        }

        // Messages that cannot be parsed, or that have no body, are not traced.
        if (msgObj == null || msgObj.getBody() == null) {
            return;
        }

        if (!MessageHelper.isShowUI(msgObj.getBody().getExtData())
                && TextUtils.equals(receiveType, "NOTIFICATION_RECEIVE")) {
            doTraceReceiveMessage(CONTENT_TYPE_NOTIFY_JUMP);
            return;
        }
        if (msgObj.getBody().getView() == null) {
            return;
        }
        int showType = msgObj.getBody().getView().getShowType();

        if (MessageHelper.isShowBtnToast(showType) || MessageHelper.isShowToast(showType)) {
            doTraceReceiveMessage(CONTENT_TYPE_TOAST);
        }
        traceByShowType(receiveType, msgObj, showType);
    }

    /**
     * A dialog on a custom message is traced as CONTENT_TYPE_MSG_DIALOG. A notification flagged
     * actWithNotify is traced only when it shows a dialog. Other notifications are traced as a
     * notify dialog, or as a jump when executed without UI with an API in extData. Other receive
     * types produce nothing here.
     */
    private void traceByShowType(String receiveType, UpPushMessage msgObj, int showType) {
        if (MessageHelper.isShowDialog(showType)
                && TextUtils.equals(receiveType, "CUST_MESSAGE")) {
            doTraceReceiveMessage(CONTENT_TYPE_MSG_DIALOG);
            return;
        }

        if (TextUtils.equals(receiveType, "NOTIFICATION_RECEIVE")) {
            if (msgObj.getBody().getExtParam() != null && msgObj.getBody().getExtParam().isActWithNotify()) {
                if (MessageHelper.isShowDialog(showType)) {
                    doTraceReceiveMessage(CONTENT_TYPE_NOTIFY_MSG_DIALOG);
                }
            } else {
                if (MessageHelper.isShowDialog(showType)) {
                    doTraceReceiveMessage(CONTENT_TYPE_NOTIFY_DIALOG);
                } else if (MessageHelper.isExecNoUi(showType)) {
                    if (MessageHelper.isHaveApi(msgObj.getBody().getExtData())) {
                        doTraceReceiveMessage(CONTENT_TYPE_NOTIFY_JUMP);
                    }
                }
            }
        }
    }

    /**
     * Sends one event with a single content_type entry under TRACE_RECEIVE_MESSAGE.
     */
    private void doTraceReceiveMessage(String contentType) {
        Map<String, Object> map = new HashMap<>();
        map.put(CONTENT_TYPE, contentType);
        Log.logger().info("[trace] doTraceReceiveMessage trace eventId = {}, key: {}, value : {}",
                TRACE_RECEIVE_MESSAGE, TRACE_RECEIVE_MESSAGE, contentType);
        Settings.getInstance().traceEventWithVariable(TRACE_RECEIVE_MESSAGE, map);
    }
}
