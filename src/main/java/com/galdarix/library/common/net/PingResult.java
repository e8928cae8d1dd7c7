/*
 * Plain holder for one ping run with getters and setters and no logic or checks. Counts and time
 * costs are boxed, so they stay null until set, while packetLength and packetLossRate start at
 * zero. Per-packet results collect in a map that callers fill directly.
 */
package com.galdarix.library.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The summary of pinging one URL, filled from the ping tool's output.
 */
public class PingResult {

    private String url;
    private int packetLength;
    /**
     * Integer rather than int, so null means the count was never set, which is distinct from a
     * count of zero.
     */
    private Integer sendCount;
    private Integer receiveCount;
    /**
     * Primitive, so an unset loss rate reads as 0.0, which looks the same as no loss.
     */
    private double packetLossRate;
    /**
     * The three time costs are Double and stay null until their setters run.
     */
    private Double slowestTimeCost;
    private Double averageTimeCost;
    private Double fastestTimeCost;
    /**
     * Answered packets by their icmp_seq number.
     */
    private final Map<Integer, SinglePingResult> sequenceNumber2Result = new ConcurrentHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public Integer getSendCount() {
        return sendCount;
    }

    public void setSendCount(Integer sendCount) {
        this.sendCount = sendCount;
    }

    public Integer getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(Integer receiveCount) {
        this.receiveCount = receiveCount;
    }

    public double getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(double packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public Double getSlowestTimeCost() {
        return slowestTimeCost;
    }

    public void setSlowestTimeCost(Double slowestTimeCost) {
        this.slowestTimeCost = slowestTimeCost;
    }

    public Double getAverageTimeCost() {
        return averageTimeCost;
    }

    public void setAverageTimeCost(Double averageTimeCost) {
        this.averageTimeCost = averageTimeCost;
    }

    public Double getFastestTimeCost() {
        return fastestTimeCost;
    }

    public void setFastestTimeCost(Double fastestTimeCost) {
        this.fastestTimeCost = fastestTimeCost;
    }

    /**
     * Returns the live map, not a copy, so results are added by putting into it. As a
     * ConcurrentHashMap it accepts puts from several threads and rejects null keys and values.
     */
    public Map<Integer, SinglePingResult> getSequenceNumber2Result() {
        return sequenceNumber2Result;
    }

    @Override
    public String toString() {
        // Unset boxed fields print as "null", and the map prints each SinglePingResult through its
        // own toString.
        return "PingResult{url='" + url + "', packetLength=" + packetLength + ", sendCount=" + sendCount
                + ", receiveCount=" + receiveCount + ", packetLossRate=" + packetLossRate
                + ", slowestTimeCost=" + slowestTimeCost + ", averageTimeCost=" + averageTimeCost
                + ", fastestTimeCost=" + fastestTimeCost + ", results=" + sequenceNumber2Result + '}';
    }
}
