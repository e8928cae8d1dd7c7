package com.galdarix.uhome.usdk.base.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * bluetooth state(on/off) notifier
 */
public class BtStateNotifier extends NotifierHandler {

    /**
     * creator of the singleton instance
     */
    private static class SingletonFactory {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialization makes that thread-safe.
         */
        private static BtStateNotifier INSTANCE = new BtStateNotifier();
    }

    /**
     * get instance of {@link BtStateNotifier}
     */
    public static BtStateNotifier getInstance() {
        return SingletonFactory.INSTANCE;
    }

    /**
     * notifiers holder
     */
    private final List<IBtStateNotifier> mNotifiers = new ArrayList<>();

    /**
     * add new notifier to the list only if not null
     *
     * @param notifier notifier required to add
     */
    public void addNotifier(IBtStateNotifier notifier) {
        if (notifier != null) {
            synchronized (mNotifiers) {
                // Duplicates are kept, so a notifier added twice is called twice per change.
                mNotifiers.add(notifier);
            }
        }
    }

    /**
     * remove notifier only if not null
     *
     * @param notifier notifier required to remove
     */
    public void removeNotifier(IBtStateNotifier notifier) {
        if (notifier != null) {
            synchronized (mNotifiers) {
                mNotifiers.remove(notifier);
            }
        }
    }

    /**
     * notify all registered notifiers of the new bluetooth state
     */
    public void notifyBtStateChanged(final int state) {
        // The list is copied under the lock so callbacks run without holding it. An add or remove
        // during delivery only affects later notifications.
        dispatchToThread(() -> {
            // copy notifiers to a new list
            List<IBtStateNotifier> copyList;
            synchronized (mNotifiers) {
                copyList = new ArrayList<>(mNotifiers);
            }
            // notify the list
            for (IBtStateNotifier notifier : copyList) {
                notifier.notifyBtStateChanged(state);
            }
        });
    }

    /**
     * Private Constructor
     */
    private BtStateNotifier() {
    }

}
