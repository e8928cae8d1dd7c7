package com.galdarix.uhome.usdk.base.ev;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * uSDK EventBus entry
 * Routers can be looked up by id to get separate channels.
 *
 */
public class EventRouter {

    /**
     * default event router
     */
    private static EventRouter defaultRouter = new EventRouter();

    /**
     * holder for routers
     */
    private static final Map<String, EventRouter> routerMap = new HashMap<>();

    /**
     * all subscribers
     */
    private List<ISubscriber> subscriberList = new CopyOnWriteArrayList<>();

    /**
     * Private constructor: routers exist only as the default router or through get(id).
     */
    private EventRouter() {
    }

    /**
     * get default event router
     *
     * @return event router
     */
    public static EventRouter getDefault() {
        return defaultRouter;
    }

    /**
     * get event router by id, creating it if absent
     *
     * @param id router id; empty returns the default router
     * @return event router
     */
    public static EventRouter get(String id) {
        // A null or empty id gives the default router, which is never stored in routerMap.
        if (TextUtils.isEmpty(id)) {
            return getDefault();
        }
        // The lock makes lookup and creation one step, so callers with the same id always share
        // one router. Entries are never removed.
        synchronized (routerMap) {
            EventRouter router = routerMap.get(id);
            if (router != null) {
                return router;
            }
            router = new EventRouter();
            routerMap.put(id, router);
            return router;
        }
    }

    /**
     * register the subscriber to the event router
     *
     * @param subscriber subscriber to add
     */
    public void register(ISubscriber subscriber) {
        if (null == subscriber) {
            uSDKLogger.w("register subscriber with null");
            return;
        }
        // Duplicates are kept, so a subscriber registered twice gets each event twice. remove
        // drops one occurrence.
        subscriberList.add(subscriber);
    }

    /**
     * unregister the subscriber by the event router
     *
     * @param subscriber subscriber to remove
     */
    public void unregister(ISubscriber subscriber) {
        if (null == subscriber) {
            uSDKLogger.w("unregister subscriber with null");
            return;
        }
        subscriberList.remove(subscriber);
    }

    /**
     * internal post method
     *
     * @param event event to deliver
     */
    private void postInternal(Event event) {
        // The loop reads a snapshot, so subscribers may register or unregister inside onEvent; the
        // change applies from the next post. An exception from onEvent skips the remaining
        // subscribers.
        for (ISubscriber subscriber : subscriberList) {
            subscriber.onEvent(event);
        }
    }

    /**
     * post event
     *
     * @param event event to deliver
     */
    public void post(Event event) {
        post(event, ThreadMode.POOL);
    }

    /**
     * post event for specified thread
     *
     * @param event event to deliver
     * @param threadMode thread to deliver on; null means POOL
     */
    public void post(Event event, ThreadMode threadMode) {
        if (null == event) {
            uSDKLogger.w("post event with null");
            return;
        }
        if (null == threadMode) {
            threadMode = ThreadMode.POOL;
        }
        switch (threadMode) {
            case POOL:
                // POOL and MAIN return before delivery. Only CURRENT delivers on the caller's
                // thread before returning.
                uSDKAsyncTask.execute(() -> postInternal(event));
                break;

            case MAIN:
                UIPoster.getInstance().post(() -> postInternal(event));
                break;

            case CURRENT:
                postInternal(event);
                break;

            default:
                break;
        }
    }
}
