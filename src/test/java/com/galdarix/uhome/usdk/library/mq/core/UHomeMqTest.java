/*
 * Checks UHomeMq, the SDK's in-process message bus. Setup happens once per class: Complicated mode
 * with a cached thread pool, so messages are delivered on pool threads and each test waits on
 * queues with timeouts. Topic messages reach only the listener registered for the matching topic
 * and subtopic, and stop after unsubscribing. Delayed messages run in delay order, and remove(key)
 * withdraws pending messages that carry that key.
 */
package com.galdarix.uhome.usdk.library.mq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.usdk.library.mq.OnTopicListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SDK message bus: topics reach their subscribers, delayed messages run in due order and
 * keyed messages can be withdrawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UHomeMqTest {

    /**
     * The bus is a shared singleton, so it is set up once for all tests in the class.
     */
    @BeforeClass
    public static void start() {
        UHomeMq.instance().initialize(Settings.newBuilder()
                .mode(Settings.Mode.Complicated)
                .threadPoolFactory(Executors.newCachedThreadPool()::execute)
                .build());
    }

    @Test
    public void topicIsDeliveredToSubscribersOfItsSubTopic() throws Exception {
        BlockingQueue<Object> dev1 = new ArrayBlockingQueue<>(4);
        BlockingQueue<Object> dev2 = new ArrayBlockingQueue<>(4);
        // Each listener only moves message.obj into its own queue, so each assertion shows which
        // subscriber received the message.
        OnTopicListener l1 = (topic, message) -> dev1.offer(message.obj);
        OnTopicListener l2 = (topic, message) -> dev2.offer(message.obj);
        UHomeMq.instance().subscribeTopic("config_progress_notify", "dev1", l1);
        UHomeMq.instance().subscribeTopic("config_progress_notify", "dev2", l2);

        // send returns true here, which shows the message was accepted while a subscriber existed.
        assertTrue(UHomeMq.obtainTopic("config_progress_notify").subTopic("dev1").obj("p1").send());

        assertEquals("p1", dev1.poll(5, TimeUnit.SECONDS));
        // dev2 shares the topic but not the subtopic, so nothing reaches it within 300 ms.
        assertNull(dev2.poll(300, TimeUnit.MILLISECONDS));

        UHomeMq.instance().unsubscribeTopic("config_progress_notify", "dev1", l1);
        UHomeMq.obtainTopic("config_progress_notify").subTopic("dev1").obj("p2").send();
        // After unsubscribing, dev1 gets nothing, even though "p2" was sent to its subtopic.
        assertNull(dev1.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void delayedMessagesRunInDueOrderAndKeyedOnesCanBeRemoved() throws Exception {
        BlockingQueue<String> ran = new ArrayBlockingQueue<>(4);
        // Delays are 400, 200 (keyed "k1") and 100; removing "k1" before 200 has passed means the
        // order is "early" at 100, then "late" at 400, and "removed" never runs.
        UHomeMq.obtainDelay(400, m -> ran.offer("late")).send();
        UHomeMq.obtainDelay(200, m -> ran.offer("removed")).key("k1").send();
        UHomeMq.obtainDelay(100, m -> ran.offer("early")).send();
        UHomeMq.instance().remove("k1");

        assertEquals("early", ran.poll(5, TimeUnit.SECONDS));
        assertEquals("late", ran.poll(5, TimeUnit.SECONDS));
        // This last empty poll shows the removed message did not run late.
        assertNull(ran.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aKeyedMessageSentAgainCanStillBeRemovedAfterTheFirstRan() throws Exception {
        BlockingQueue<String> ran = new ArrayBlockingQueue<>(4);
        UHomeMq.obtainDelay(100, m -> ran.offer("first")).key("k2").send();
        // Both messages use key "k2"; the first runs at 100, then remove must still withdraw the
        // one due at 800, and the 1500 ms poll covers that time.
        UHomeMq.obtainDelay(800, m -> ran.offer("again")).key("k2").send();

        assertEquals("first", ran.poll(5, TimeUnit.SECONDS));
        UHomeMq.instance().remove("k2");
        assertNull(ran.poll(1500, TimeUnit.MILLISECONDS));
    }
}
