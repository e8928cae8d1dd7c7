/*
 * Runs queued messages one at a time under the name MQ-EXE-Task: each loop() pass takes one
 * message from the queue and executes it.
 */
package com.galdarix.uhome.usdk.library.mq.core.looper;

import android.util.Log;

import com.galdarix.uhome.usdk.library.mq.MessageQueue;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMqImpl;

public class ExecuteLooper extends MessageQueueLooper {

    public ExecuteLooper(MessageQueue queue) {
        super(queue, "MQ-EXE-Task");
    }

    @Override
    protected void loop() {
        try {
            executeMsg(mQueue.getWorker());
        } catch (InterruptedException ignored) {

        } catch (Exception e) {
            // Other failures are dropped after optional debug logging, so one bad message never
            // escapes loop().
            if (UHomeMqImpl.DebugEnabled) Log.d("UHOMEExecuteLooper", "task exception error %s", e);
        }
    }


}
