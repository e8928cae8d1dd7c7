/*
 * Holds the SDK's shared business state behind one instance that is created on the first
 * newInstance call. Requests are handed straight to the shared MessageCommunication instance,
 * which does all queueing and timing. A thread-safe set of callbacks receives whatever
 * notifyUcomGenTT is given, and a concurrent map links names to native senders. A sender must be
 * registered under a name before getNativeSender can return it.
 */
package com.galdarix.uhome.usdk.base.thread;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 此类用于保存uSDK业务逻辑
 */
public class BusinessCenter {

    /**
     * 消息通信
     */
    private MessageCommunication mMessageCommunication = null;

    /**
     * 用于保存原生命令的发送器
     */
    private Map<String, INativeSender> mNativeSenderMap = null;


    /**
     * Listener
     */
    private CopyOnWriteArraySet<ICallback> mListeners = new CopyOnWriteArraySet<>();

    /**
     * 私有构造
     */
    private BusinessCenter() {
        mMessageCommunication = MessageCommunication.newInstance();
        mNativeSenderMap = new ConcurrentHashMap<>();
    }

    /**
     * 获取唯一实例
     *
     * @return uSDK业务逻辑中心
     */
    public static BusinessCenter newInstance() {
        return SingletonFactory.mInstance;
    }

    /**
     * 发送请求（带有超时）
     *
     * @param req     请求对象
     * @param timeout 超时（秒）
     * @param resp    响应对象
     */
    public void sendRequest(BasicReq req, int timeout, IRequestResp resp) {
        mMessageCommunication.sendRequest(req, timeout, resp);
    }

    /**
     * 发送请求（默认超时5秒）
     *
     * @param req  请求对象
     * @param resp 响应对象
     */
    public void sendRequest(BasicReq req, IRequestResp resp) {
        // The 5 is in seconds; MessageCommunication multiplies it by 1000, so the request gets a
        // 5000 ms deadline.
        sendRequest(req, 5, resp);
    }

    /**
     * 添加监听
     *
     * @param listener 监听
     */
    public void addUcomGenTTListener(ICallback<Object> listener) {
        if (listener == null) {
            return;
        }
        // The set ignores duplicates, so a listener added twice is stored once and notified once.
        mListeners.add(listener);
    }

    /**
     * 移除监听
     *
     * @param listener 监听
     */
    public void removeUcomGenTTListener(ICallback<Object> listener) {
        if (listener == null) {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * 通知所有监听
     */
    public void notifyUcomGenTT(Object object) {
        // Iterates a snapshot of the set on the caller's thread, so listeners added or removed
        // during this loop do not change the current pass.
        for (ICallback callback : mListeners) {
            CallbackCaller.onSuccess(callback, object);
        }
    }

    /**
     * 注册原生命令发送器
     *
     * @param name         名称
     * @param nativeSender 用于发送原生命令的对象
     */
    public void registerNativeSender(String name, INativeSender nativeSender) {
        // A null or empty name or a null sender is ignored without error, and registering an
        // existing name replaces the earlier sender.
        if (name == null || name.isEmpty() || nativeSender == null) {
            return;
        }
        mNativeSenderMap.put(name, nativeSender);
    }

    /**
     * 获取发送器
     *
     * @param name 名称
     * @return 发送器
     */
    public INativeSender getNativeSender(String name) {
        // Returns null for an unknown name; a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return mNativeSenderMap.get(name);
    }

    /**
     * 私有静态的单例工厂
     */
    private static class SingletonFactory {

        /**
         * Class initialization of this holder runs once, on first access, so exactly one instance
         * is built.
         */
        private static BusinessCenter mInstance = new BusinessCenter();

    }

}
