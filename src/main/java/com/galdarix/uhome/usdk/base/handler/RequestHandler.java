/*
 * Holds a singleton table of pending requests keyed by sn, which ResponseHandler reads when a
 * response comes in. It also hands out two counters: an int event number and a long trace sequence
 * number. clearCache wakes every thread waiting on a pending request, then empties the table and
 * resets the event counter.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RequestHandler {

    private ConcurrentHashMap<Integer, BasicReq> mReqMap = new ConcurrentHashMap<Integer, BasicReq>();
    private AtomicInteger snQueue = new AtomicInteger(0);

    private static class SingleFactory {
        public static final RequestHandler sInstance = new RequestHandler();
    }

    public static RequestHandler getInstance() {
        return SingleFactory.sInstance;
    }

    private RequestHandler() {

    }

    public void handle(BasicReq req) {
        // init runs before getSn is read, so the key is the sn the request holds after init. A
        // second request with the same sn replaces the first entry.
        req.init();
        mReqMap.put(req.getSn(), req);
    }

    /**
     * 根据sn删除切只返回对应的request
     *
     * @param sn 请求序号
     * @return 对应的request, 不存在时为null
     */
    public BasicReq removeRequest(int sn) {
        BasicReq req = mReqMap.remove(sn);
        if (req == null) {
            uSDKLogger.i("request <" + sn + "> already handled,so give up this request");
        }
        return req;
    }

    /**
     * 根据sn获取切只返回对应的request
     *
     * @param sn 请求序号
     * @return 对应的request, 不存在时为null
     */
    public BasicReq getRequest(int sn) {
        BasicReq req = mReqMap.get(sn);
        if (req == null) {
            uSDKLogger.i("request <" + sn + "> already handled,so give up this request");
        }
        return req;
    }

    public void clearCache() {
        // wake up all threads waiting for a response
        for (BasicReq req : mReqMap.values()) {
            // A waiter on the request's monitor must be woken before the entry is dropped.
            // Otherwise it would stay blocked with nothing left to notify it.
            synchronized (req) {
                req.notifyAll();
            }
        }
        mReqMap.clear();
        snQueue.set(0);
    }

    public int getEventNumber() {
        // Wraps before overflow. At MAX_VALUE-1 the call returns MAX_VALUE, and the next call
        // resets to 0 and returns 1.
        if (snQueue.get() == Integer.MAX_VALUE) {
            snQueue.set(0);
        }
        return snQueue.incrementAndGet();
    }

    /**
     * 序列号
     */
    private AtomicLong mTraceSeqNum = new AtomicLong(0);
    public long getSeqNumber() {
        // Once the counter is negative it restarts from 0, so the next value returned is 1.
        if(mTraceSeqNum.get() < 0) {
            mTraceSeqNum.set(0);
        }
        return mTraceSeqNum.incrementAndGet();
    }
}
