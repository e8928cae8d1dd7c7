/*
 * Hands out one shared TaskScheduler per numeric type, creating each lazily and reusing it on
 * every later call.
 */
package com.galdarix.uhome.analytics.util;

import com.galdarix.uhome.analytics.scheduling.TaskScheduler;
import com.galdarix.uhome.analytics.task.handler.HandlerThreadScheduler;
import com.galdarix.uhome.analytics.task.handler.MainLooperScheduler;

/**
 * Transport Factory
 * 
 */
public class TransportFactory {
    private static TaskScheduler firstTransport;
    private static TaskScheduler secondTransport;

    /**
     * Type 1 gives a HandlerThreadScheduler and type 2 a MainLooperScheduler, so repeated calls
     * with the same type share one scheduler. The lock stops two threads from each creating one.
     * Any other type throws IllegalArgumentException.
     */
    public static synchronized TaskScheduler getTransport(int type) {
        TaskScheduler transport;

        switch (type) {
            case 1:
                if (firstTransport == null) {
                    firstTransport = new HandlerThreadScheduler();
                }

                transport = firstTransport;
                break;

            case 2:
                if (secondTransport == null) {
                    secondTransport = new MainLooperScheduler();
                }

                transport = secondTransport;
                break;

            default:
                throw new IllegalArgumentException(
                        "This type implement not exist!");

        }

        return transport;
    }

}
