package com.galdarix.uhome.usdk.library.mq;

import com.galdarix.uhome.usdk.library.mq.core.Message;

/**
 * The bus's queue: messages wait (ordered by due time) until they are taken, then wait again in
 * the ready line until a worker takes them.
 */
public interface MessageQueue {

    boolean offer(Message message);

    Message take() throws InterruptedException;

    Message peek();

    boolean ready(Message message);

    Message getWorker() throws InterruptedException;

    boolean remove(String key);

    int size();
}
