/*
 * Polls the current Wi-Fi SSID every 500 ms on its own thread until a tick budget runs out or stop
 * is called. Each tick spent on a different SSID asks the hold listener to retry the connection.
 * When the loop ends, it logs the retry count and reports the stored result flag to the timeout
 * listener.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

import android.content.Context;

import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;

public class APConnectHolder implements Runnable {

    private OnAPConnectTimeoutListener onAPConnectTimeoutListener;
    private OnAPConnectHoldListener onAPConnectHoldListener;

    private Context ctx;
    /**
     * Counted in 500 ms ticks, so the default of 30 lasts about 15 seconds.
     */
    private int timeout = 30;
    private String ssid;
    private volatile boolean isConnect;
    private volatile boolean stopped;

    APConnectHolder(Context context, String ssid, OnAPConnectTimeoutListener onAPConnectTimeoutListener, OnAPConnectHoldListener onAPConnectHoldListener) {
        this.ctx = context;
        this.ssid = ssid;
        this.onAPConnectTimeoutListener = onAPConnectTimeoutListener;
        this.onAPConnectHoldListener = onAPConnectHoldListener;
    }

    public void setTimeout(int timeout) {
        // Turns seconds into half-second ticks: setTimeout(15) gives 30 ticks of 500 ms.
        this.timeout = timeout * 2;
    }

    @Override
    public void run() {
        int times = 0;
        // stop() marks the holder stopped, which ends the loop at the next check. An interrupt does not
        // end the loop.
        while (timeout > 0 && !stopped) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String ssid = WifiHelper.getSsid(ctx);
            if (!this.ssid.equals(ssid)) {
                onAPConnectHoldListener.onAPConnectHold();
                times += 1;
            }
            timeout--;
        }
        BindProtocolKt.getLoggerClient().info("BindingDevice APConnector loop times={}", times);
        onAPConnectTimeoutListener.onAPConnectTimeout(isConnect);
    }

    public void stop(Boolean connect) {
        // Stored before the loop is released, so the timeout listener sees it. It stays false if
        // stop is never called.
        isConnect = connect;
        stopped = true;
        timeout = 0;
    }

}
