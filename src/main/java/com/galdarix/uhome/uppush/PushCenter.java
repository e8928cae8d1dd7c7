/*
 * Central object of the push module. The app creates it once, then init starts the vendor channel,
 * which delivers each message to onMessageReceiver. Each message passes through the interceptors
 * in the order they were added. A message none of them consumes goes out as a local broadcast and
 * to the app's handler from Settings. register, unRegister and reportStatus call the data source
 * on the io scheduler and answer the optional Callback on the main scheduler. The push id and the
 * badge count are also stored through the Settings preference delegate.
 */
package com.galdarix.uhome.uppush;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uppush.channel.PushChannel;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.delegate.badage.impl.UpBadgeDelegate;
import com.galdarix.uhome.uppush.delegate.provider.impl.UpModelProvider;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.galdarix.uhome.uppush.delegate.user.impl.UpSpDelegate;
import com.galdarix.uhome.uppush.interceptors.MessageInterceptor;
import com.galdarix.uhome.uppush.model.api.PushAbilityAction;
import com.galdarix.uhome.uppush.model.api.ReportStatusBean;
import com.galdarix.uhome.uppush.source.PushDataSource;
import com.galdarix.uhome.uppush.trace.PushMessageHandleInterface;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * The push center: it starts the vendor channel, registers its push id with the push servers,
 * runs every received message through the interceptors and hands the rest to the app (local
 * broadcast), reports read messages and sets the badge.
 */
public class PushCenter implements PushChannel.MessageReceiver {

    /**
     * message is the result's extra info on a server reply, or the error's text when the call
     * fails.
     */
    public interface Callback {
        void onResult(boolean result, String message);
    }

    /**
     * Written only after a successful register, so getPushId can fall back to the last registered
     * id.
     */
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_BADGE = "badge";
    private static final int STATUS_READ = 1;

    /**
     * Volatile so getInstance and isInitialized see the instance created under the class lock.
     */
    private static volatile PushCenter instance;

    private final UpModelProvider modelProvider;
    private final PushDataSource dataSource;
    private final PushChannel channel;
    private final UpBroadcastSender sender;
    private final UpAndroidScheduler scheduler;
    /**
     * Copy-on-write, so interceptors can be added while a message is being walked through the
     * list.
     */
    private final List<MessageInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private UpBadgeDelegate badgeDelegate;
    private volatile boolean initialized;

    private PushCenter(UpModelProvider modelProvider, PushDataSource dataSource, PushChannel channel,
                       UpBroadcastSender sender, UpAndroidScheduler scheduler) {
        this.modelProvider = modelProvider;
        this.dataSource = dataSource;
        this.channel = channel;
        this.sender = sender;
        this.scheduler = scheduler;
    }

    /**
     * Makes the one push center of the process; a second call returns the first one.
     */
    public static synchronized PushCenter createInstance(UpModelProvider modelProvider, PushDataSource dataSource,
                                                         PushChannel channel, UpBroadcastSender sender,
                                                         UpAndroidScheduler scheduler) {
        // A second call keeps the first instance and ignores its own arguments.
        if (instance == null) {
            instance = new PushCenter(modelProvider, dataSource, channel, sender, scheduler);
        }
        return instance;
    }

    /**
     * Null until createInstance ran.
     */
    public static PushCenter getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        PushCenter center = instance;
        return center != null && center.initialized;
    }

    /**
     * Starts the channel; from now on its messages reach this center.
     */
    public void init(boolean devFlag) {
        // Without a channel, initialized stays false.
        if (channel == null) {
            Log.logger().error("init without a push channel");
            return;
        }
        channel.init(this, devFlag);
        // Set only after the channel's init has returned.
        initialized = true;
        Log.logger().info("push center initialized, channel {}", channel.getChannelId());
    }

    public void addMessageInterceptor(MessageInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public void setBadgeDelegate(UpBadgeDelegate badgeDelegate) {
        this.badgeDelegate = badgeDelegate;
    }

    public void setBadge(int count) {
        UpSpDelegate sp = Settings.getInstance().getSpDelegate();
        if (sp != null) {
            // The count is stored even when no badge delegate is set.
            sp.putInt(KEY_BADGE, count);
        }
        if (badgeDelegate != null) {
            badgeDelegate.setBadge(count);
        }
    }

    /**
     * The channel's push id, else the last one registered.
     */
    public String getPushId() {
        // An empty or null id from the channel falls back to the stored id. The result may still
        // be null.
        String pushId = channel == null ? null : channel.getPushId();
        if (pushId == null || pushId.isEmpty()) {
            UpSpDelegate sp = Settings.getInstance().getSpDelegate();
            pushId = sp == null ? null : sp.getString(KEY_PUSH_ID);
        }
        return pushId;
    }

    @Override
    public void onMessageReceiver(PushData pushData) {
        if (pushData == null) {
            return;
        }
        Log.logger().info("onMessageReceiver {}", pushData);
        for (MessageInterceptor interceptor : interceptors) {
            try {
                // A message is consumed only when both intercept and process return true. If
                // intercept is true but process returns false, the next interceptor is tried. An
                // exception is logged and the loop moves on to the next interceptor.
                if (interceptor.intercept(pushData) && interceptor.process(pushData)) {
                    Log.logger().info("message consumed by {}", interceptor.getClass().getName());
                    return;
                }
            } catch (Exception e) {
                Log.logger().error("interceptor {} failed", interceptor.getClass().getName(), e);
            }
        }
        // Reached only when no interceptor consumed the message.
        sender.sendBroadcastMessage(pushData);
        PushMessageHandleInterface handler = Settings.getInstance().getPushMessageHandler();
        if (handler != null) {
            handler.onReceiveMessage();
        }
    }

    public void register(Set<PushAbilityAction> abilities, Callback callback) {
        String pushId = getPushId();
        if (pushId == null || pushId.isEmpty()) {
            Log.logger().warn("register without a push id");
            // Answered at once, without calling the servers.
            answer(callback, false, "push id is empty");
            return;
        }
        call(dataSource.registerMessage(modelProvider.createRegisterInfo(pushId, channel.getChannelId(), abilities)),
                result -> {
                    if (result.isSuccessful()) {
                        UpSpDelegate sp = Settings.getInstance().getSpDelegate();
                        if (sp != null) {
                            // Only a successful registration replaces the stored id.
                            sp.putString(KEY_PUSH_ID, pushId);
                        }
                    }
                }, callback);
    }

    public void unRegister(Callback callback) {
        // Nothing to store; only the callback is answered.
        call(dataSource.unRegister(), result -> {
        }, callback);
    }

    /**
     * Tells the servers that the message was read.
     */
    public void reportStatus(String msgId, Callback callback) {
        // The message is reported as read. The app's handler is told only when the server call
        // succeeds.
        call(dataSource.reportStatus(new ReportStatusBean(msgId, STATUS_READ)), result -> {
            PushMessageHandleInterface handler = Settings.getInstance().getPushMessageHandler();
            if (result.isSuccessful() && handler != null) {
                handler.onReportPushHasReadSuccessful();
            }
        }, callback);
    }

    private interface OnResult {
        void accept(UpBaseResult result);
    }

    /**
     * onResult runs before the callback, so by the time the caller hears success, the stored id is
     * already saved. A failed stream answers false with the error's text.
     */
    private void call(Observable<UpBaseResult> request, OnResult onResult, Callback callback) {
        request.subscribeOn(scheduler.io()).observeOn(scheduler.main()).subscribe(result -> {
            onResult.accept(result);
            answer(callback, result.isSuccessful(), result.getExtraInfo());
        }, throwable -> {
            Log.logger().error("push request failed", throwable);
            answer(callback, false, String.valueOf(throwable));
        });
    }

    /**
     * A null callback is allowed and simply skipped.
     */
    private static void answer(Callback callback, boolean result, String message) {
        if (callback != null) {
            callback.onResult(result, message);
        }
    }
}
