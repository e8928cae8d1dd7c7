/*
 * Callback invoked when a trace upload fails.
 */
package com.galdarix.uhome.analytics.scheduling;

public interface TraceSendListener {

    void onTraceSendFail();
}
