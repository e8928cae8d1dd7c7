/*
 * Plain holder for one packet's send and receive times, its time used and its error text, with no
 * logic or checks.
 */
package com.galdarix.library.common.net;

/**
 * One answered ping packet.
 */
public class SinglePingResult {

    private long startTime;
    private long receiveTime;
    /**
     * Set separately and not computed here from startTime and receiveTime, so the three values are
     * not kept consistent by this class.
     */
    private double timeUse;
    /**
     * Null unless a setter supplies error text.
     */
    private String error;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public double getTimeUse() {
        return timeUse;
    }

    public void setTimeUse(double timeUse) {
        this.timeUse = timeUse;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "SinglePingResult{startTime=" + startTime + ", receiveTime=" + receiveTime
                + ", timeUse=" + timeUse + ", error='" + error + "'}";
    }
}
