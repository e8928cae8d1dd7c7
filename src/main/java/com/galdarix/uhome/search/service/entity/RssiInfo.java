/*
 * Collects signal-strength samples for one device, keeping at most one per second, and reports
 * them in batches as JSON to the trace factory together with devId, isNeedAuth and cfgVer. A batch
 * is sent when the twentieth sample arrives or when the caller passes isFinish. A batch of one
 * sample or fewer is never reported.
 */
package com.galdarix.uhome.search.service.entity;

import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.api.DITraceFactory;

import java.util.ArrayList;
import java.util.List;

public class RssiInfo {

    private List<RssiDto> rssiInfos = new ArrayList<>();
    /**
     * 设备ID
     */
    private String devId;
    /**
     * 最近一次记录信号值的时间戳，1秒内只记录1次
     */
    private long lastTs;
    /**
     * 是否需要进行认证
     */
    private int isNeedAuth;

    private String cfgVer;

    /**
     * Synchronized because it reads and changes the list and lastTs. Example: after a sample kept
     * at ts 5000, a call at 5999 is dropped and one at 6000 is kept.
     */
    public synchronized void diRSSIChangeRecorder(int rssiNow, long ts, boolean isFinish) {
        // A finishing call reports what has been collected but does not add rssiNow and leaves the
        // list unchanged.
        if (isFinish) {
            diRSSIChangeRecorder();
            return;
        }

        if (ts - lastTs < 1000) {
            // 过滤1秒钟内的数据
            return;
        }
        this.rssiInfos.add(new RssiDto(rssiNow, ts));
        this.lastTs = ts;
        // The twentieth kept sample sends the batch, which is then cleared. lastTs is kept, so the
        // one-second spacing carries over into the next batch.
        if (rssiInfos.size() > 19) {
            diRSSIChangeRecorder();
            rssiInfos.clear();
        }
    }

    public void setCfgVer(String cfgVer) {
        this.cfgVer = cfgVer;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    /**
     * Runs only from the synchronized public method, so it sees a consistent list.
     */
    private void diRSSIChangeRecorder() {
        if (rssiInfos.size() > 1) {
            DITraceFactory.getSingleInstance().diRSSIChangeRecorder(devId, JSON.toJSON(rssiInfos), isNeedAuth, cfgVer);
        }
    }

    /**
     * One reading and its timestamp, serialized as an element of the reported batch.
     */
    public static class RssiDto {
        /**
         * 设备信号值
         */
        private int RSSI;
        /**
         * 时间戳
         */
        private long ts;

        public RssiDto(int RSSI, long ts) {
            this.RSSI = RSSI;
            this.ts = ts;
        }

        public int getRSSI() {
            return RSSI;
        }

        public long getTs() {
            return ts;
        }

        public void setRSSI(int RSSI) {
            this.RSSI = RSSI;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }

        @Override
        public String toString() {
            return "RssiDto{" +
                    "RSSI=" + RSSI +
                    ", ts=" + ts +
                    '}';
        }
    }
}
