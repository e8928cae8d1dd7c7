/*
 * Extends CountDownLatch so that cancel() drives the count to zero, releasing every thread blocked
 * in await() at once.
 */
package com.galdarix.uhome.uplus.lite.hainer.thread

import java.util.concurrent.CountDownLatch

class CancelableCountDownLatch(count: Int) : CountDownLatch(count) {


    fun cancel() {
        while (count > 0) {
            countDown()
        }
    }
}
