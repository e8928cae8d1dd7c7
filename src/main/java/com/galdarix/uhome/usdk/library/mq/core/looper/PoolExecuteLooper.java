/*
 * Executes each queued message either inline or on a thread pool, choosing per message. The queue
 * size is read before the message is taken, and the filter maps the message's security value and
 * that size to a Level. IDLE runs the message on this looper, while BUSY and CRAZY hand it to the
 * factory.
 */
package com.galdarix.uhome.usdk.library.mq.core.looper;

import com.galdarix.uhome.usdk.library.mq.MessageFilter;
import com.galdarix.uhome.usdk.library.mq.MessageQueue;
import com.galdarix.uhome.usdk.library.mq.MqThreadPoolFactory;
import com.galdarix.uhome.usdk.library.mq.core.Level;
import com.galdarix.uhome.usdk.library.mq.core.Message;

public class PoolExecuteLooper extends ExecuteLooper {

    private final MqThreadPoolFactory mFactory;
    private final MessageFilter mFilter;

    public PoolExecuteLooper(MessageQueue queue, MqThreadPoolFactory factory, MessageFilter messageFilter) {
        super(queue);
        this.mFactory = factory;
        this.mFilter = messageFilter;
    }

    @Override
    protected void loop() {
        // Only interruption is caught here. Other exceptions from the filter or an inline run
        // leave loop().
        try {
            int queueSize = this.mQueue.size();
            Message message = this.mQueue.getWorker();
            Level level = this.mFilter.filter(message.security, queueSize);
            switch (level) {
                case IDLE:
                    executeMsg(message);
                    break;
                case BUSY:
                case CRAZY:
                    // The lambda captures this message, so the pool runs it while this looper goes
                    // on to the next one.
                    this.mFactory.execute(() -> executeMsg(message));
                    break;
            }
        } catch (InterruptedException ignored) {
        }
    }

}
