/*
 * Runs on its own thread as a watchdog for joining one SSID. Every 500 ms it reads the current
 * SSID and, while it differs, calls the hold listener to retry. When the tick budget runs out or
 * stop is called, it reports the stored result to the timeout listener once.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.content.Context;

import com.galdarix.uhome.uplus.bind.domain.wifi.OnAPConnectHoldListener;
import com.galdarix.uhome.uplus.bind.domain.wifi.OnAPConnectTimeoutListener;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;

public class APConnectHolder implements Runnable{
    private volatile int timeout= 30;
    private volatile boolean isConnect;
    private final Context ctx;
    private final String ssid;
    private final OnAPConnectTimeoutListener onApConnectTimeoutListener;
    private final OnAPConnectHoldListener onApConnectHoldListener;

    APConnectHolder(Context context, String ssid,
                    OnAPConnectTimeoutListener onAPConnectTimeoutListener,
                    OnAPConnectHoldListener onAPConnectHoldListener){
        this.ctx = context;
        this.ssid = ssid;
        this.onApConnectTimeoutListener = onAPConnectTimeoutListener;
        this.onApConnectHoldListener = onAPConnectHoldListener;
    }

    // timeout is counted in 500 ms ticks
    public void setTimeout(int time){
        // For example, setTimeout(15) gives 30 ticks, about 15 seconds.
        this.timeout = time * 2;
    }

    @Override
    public void run() {
        String s;
        int loopTick = 0;
        while(timeout > 0){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With a null ssid no retry is made; the loop only waits out the timeout.
            if(ssid != null){
                s = WifiProtocolConfig.getCurrentSsid();
                if(!ssid.equals(s)){
                    onApConnectHoldListener.onAPConnectHold();
                    loopTick++;
                }
            }
            synchronized (this) {
                timeout--;
            }
        }
        UpWifiPluginLog.logger().debug("BindingDevice APConnector loop times={}", loopTick);
        // isConnect is false unless stop was called, so an expired timeout reports failure.
        onApConnectTimeoutListener.onAPConnectTimeout(isConnect);
    }

    /**
     * Synchronized with the decrement in run, so the zeroed counter is not overwritten; the loop
     * exits at its next check, within one 500 ms sleep.
     */
    public synchronized void stop(Boolean result){
        this.isConnect = result;
        this.timeout = 0;
    }

}
