/*
 * Implements the queue as a process-wide singleton that ties a topic router, a task queue, a
 * selector and a dispatcher together. initialize must run before messages flow: it opens the
 * selector on the task queue, then the dispatcher on that selector with a handler chosen by the
 * settings mode. Messages enter through send, which hands them to the selector, and when run they
 * come back through publishTopic to reach subscribers via the router. Subscribe calls without a
 * subtopic pass null to the router.
 */
package com.galdarix.uhome.usdk.library.mq.core;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.usdk.library.mq.MessageFilter;
import com.galdarix.uhome.usdk.library.mq.MessageQueue;
import com.galdarix.uhome.usdk.library.mq.MqThreadPoolFactory;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.looper.ExecuteLooper;
import com.galdarix.uhome.usdk.library.mq.core.looper.PoolExecuteLooper;

public class UHomeMqImpl implements UHomeMq {

    private static final String TAG = "UHomeMqImpl";

    /**
     * Set from the settings on initialize and read by the task queue when it logs its size.
     */
    public static boolean DebugEnabled = false;

    private Dispatcher mDispatcher;

    private Selector mSelector;

    private final TopicRouter mRouter = new TopicRouter();

    private final MessageQueue mQueue = new TaskMessageQueue();

    private boolean mIsRunning = false;

    protected static UHomeMqImpl getInstance() {
        return SingletonFactory.mHandler;
    }

    UHomeMqImpl() {
    }

    @Override
    public void subscribeTopic(String topic, OnTopicListener listener) {
        mRouter.subscribeTopic(topic, null, listener);
    }

    @Override
    public void subscribeTopic(String topic, String subTopic, OnTopicListener listener) {
        mRouter.subscribeTopic(topic, subTopic, listener);
    }

    @Override
    public void unsubscribeTopic(String topic, OnTopicListener listener) {
        mRouter.unsubscribeTopic(topic, null, listener);
    }

    @Override
    public void unsubscribeTopic(String topic, String subTopic, OnTopicListener listener) {
        mRouter.unsubscribeTopic(topic, subTopic, listener);
    }

    @Override
    public void initialize(Settings settings) {
        // A second call while running is ignored, so new settings take effect only after release.
        if (mIsRunning) {
            Log.d(TAG, "initialize with is running!");
            return;
        }
        Log.d(TAG, "initialize!");
        DebugEnabled = settings.debugEnabled;
        // Complicated mode hands messages to a looper over the shared task queue; any other mode
        // runs each one on the factory's pool directly.
        final DispatchHandler dispatchHandler = settings.mode == Settings.Mode.Complicated ? buildLoopHandler(settings.factory, settings.filter) : buildHandler(settings.factory);
        mSelector = Selector.open(mQueue);
        mDispatcher = Dispatcher.open(mSelector, dispatchHandler);
        mIsRunning = true;
    }

    @Override
    public void release() {
        Log.d(TAG, "release!");
        if (mDispatcher != null) {
            mDispatcher.close();
        }
        mIsRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    void publishTopic(Message message) {
        if (message == null) {
            return;
        }
        mRouter.router(message);
    }

    boolean send(Message message) {
        // Before initialize the selector is null, so send returns false.
        if (mSelector == null || message == null) {
            return false;
        }
        return mSelector.add(message);
    }

    @Override
    public void remove(String key) {
        if (mSelector == null || TextUtils.isEmpty(key)) {
            return;
        }
        mSelector.remove(key);
    }

    private DispatchHandler buildHandler(MqThreadPoolFactory factory) {
        return new PoolDispatchHandler(factory);
    }

    private DispatchHandler buildLoopHandler(MqThreadPoolFactory factory, MessageFilter filter) {
        ExecuteLooper looper = new PoolExecuteLooper(mQueue, factory, filter);
        return new QueuePoolDispatchHandler(looper);
    }

    /**
     * Inner rather than static so execute can reach the outer task queue; open starts the looper
     * and close releases it.
     */
    class QueuePoolDispatchHandler extends DispatchHandler {

        private final ExecuteLooper mLooper;

        public QueuePoolDispatchHandler(ExecuteLooper looper) {
            mLooper = looper;
        }

        @Override
        protected void open() {
            mLooper.looper();
        }

        @Override
        protected void close() {
            mLooper.release();
        }

        @Override
        protected void execute(Message message) {
            mQueue.ready(message);
        }
    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call, and class initialisation makes that thread-safe.
     */
    static class SingletonFactory {
        private static final UHomeMqImpl mHandler = new UHomeMqImpl();
    }

    static class PoolDispatchHandler extends DispatchHandler {

        MqThreadPoolFactory mFactory;

        public PoolDispatchHandler(MqThreadPoolFactory factory) {
            mFactory = factory;
        }

        @Override
        protected void execute(Message message) {
            // Each message's execute runs as a task on the factory's pool.
            mFactory.execute(message::execute);
        }
    }
}
