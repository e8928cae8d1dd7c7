/*
 * Wraps a SinglePingResult and forwards each getter and setter to it, so the wrapper and the
 * wrapped object share one state.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.net.SinglePingResult;

public class PingResultWrapper {

    public SinglePingResult result;

    /**
     * A null singlePingResult is stored as given, and every later getter or setter then throws
     * NullPointerException.
     */
    public PingResultWrapper(SinglePingResult singlePingResult) {
        this.result = singlePingResult;
    }



    public void setReceiveTime(long receiveTime) {
        this.result.setReceiveTime(receiveTime);
    }

    public void setStartTime(long startTime) {
        this.result.setStartTime(startTime);
    }

    public long getStartTime() {
        return result.getStartTime();
    }

    public double getTimeUse() {
        return result.getTimeUse();
    }

    @Override
    public String toString() {
        // Returns Object's default class-and-hash text, not the contents of result.
        return super.toString();
    }

    public void setTimeUse(double timeUse) {
        this.result.setTimeUse(timeUse);
    }

    public long getReceiveTime() {
        return result.getReceiveTime();
    }

    /**
     * Creates its own empty SinglePingResult, so the setters work without one being supplied.
     */
    public PingResultWrapper() {
        result = new SinglePingResult();
    }

    public String getError() {
        return result.getError();
    }

    public void setError(String error) {
        this.result.setError(error);
    }
}
