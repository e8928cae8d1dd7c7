package com.galdarix.uhome.uplus.plugin.basecore;

import java.util.HashMap;

/**
 * UpPluginSubscriberManager is developer define
 */

public class UpPluginSubscriberManager {

    private HashMap<String, Integer> subscriberCount;

    private HashMap<String, Object> cacheUnderlyingListener;

    private void addSubscriberCountByKey(String key) {

        if (subscriberCount == null) {
            subscriberCount = new HashMap<>();
            subscriberCount.put(key, 1);
        } else {
            int count = 0;
            if (subscriberCount.containsKey(key)) {
                count = subscriberCount.get(key);
            }
            count++;
            subscriberCount.put(key, count);
        }
    }

    private void reduceSubscriberCountByKey(String key) {

        if (subscriberCount != null && subscriberCount.containsKey(key)) {
            int count = subscriberCount.get(key);
            count--;
            if (count <= 0) {
                subscriberCount.remove(key);
            } else {
                subscriberCount.put(key, count);
            }
        }
    }

    /**
     * @return zero means no subscribers.
     */
    public int getSubscriberCountByKey(String key) {

        if (subscriberCount != null && subscriberCount.containsKey(key)) {
            return subscriberCount.get(key);
        }
        return 0;
    }

    private void cacheUnderlyingListener(String key, Object underlyingListener) {

        if (cacheUnderlyingListener == null) {
            cacheUnderlyingListener = new HashMap<>();
        }
        cacheUnderlyingListener.put(key, underlyingListener);
    }

    private void deleteUnderlyingListenerByKey(String key) {

        if (cacheUnderlyingListener != null) {
            cacheUnderlyingListener.remove(key);
        }
    }

    private Object getUnderlyingListenerByKey(String key) {

        if (cacheUnderlyingListener != null) {
            return cacheUnderlyingListener.get(key);
        }
        return null;
    }

    /**
     * @return new subscribe or not.
     */
    public boolean subscribeEvent(String key, Object underlyingListener) {

        boolean listenerIsNew = false;

        if (getSubscriberCountByKey(key) == 0) { //if not have listener for the key, should save underlying listener to manager and register the listener
            cacheUnderlyingListener(key, underlyingListener);
            listenerIsNew = true;
        }

        //add the listener's count.
        addSubscriberCountByKey(key);
        return listenerIsNew;
    }

    /**
     * @return the removed underlying listener when no subscribers remain, otherwise null.
     */
    public Object unsubscribeEvent(String key) {

        //reduce the listener's count.
        reduceSubscriberCountByKey(key);

        Object deleteUnderlyingListener = null;
        if (getSubscriberCountByKey(key) <= 0) { //if not have subscribers for the key, should return the underlying listener and delete the listener saved
            deleteUnderlyingListener = getUnderlyingListenerByKey(key);
            if (deleteUnderlyingListener != null) {
                deleteUnderlyingListenerByKey(key);
            }
        }
        return deleteUnderlyingListener;
    }

    public void release() {

        if (subscriberCount != null) {
            subscriberCount.clear();
            subscriberCount = null;
        }

        if (cacheUnderlyingListener != null) {
            cacheUnderlyingListener.clear();
            cacheUnderlyingListener = null;
        }
    }
}
