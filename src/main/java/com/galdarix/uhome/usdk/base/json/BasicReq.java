package com.galdarix.uhome.usdk.base.json;

import android.os.Handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.api.IRequestTrueResp;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.thread.INativeSender;

/**
 * A request to a native library. It is sent as {"&lt;protocol()&gt;": {fields..., "sn": n}};
 * the answer comes back as the registered response of the same sn, or, when none arrives in
 * time, as a response with errNo ERR_USDK_TIMEOUT.
 */
public abstract class BasicReq {

    @JSONField(serialize = false, deserialize = false)
    private transient INativeSender nativeSender;
    @JSONField(serialize = false, deserialize = false)
    private transient String content;
    private int sn;

    private transient Handler handler;
    private transient IRequestResp requestResp;
    private transient Runnable timeoutTask;
    /** The first answer (response or timeout) was delivered. */
    private transient boolean answered;
    /** The request ended; nothing more is delivered. */
    private transient boolean finished;

    /**
     * The protocol name of this request.
     */
    public abstract String protocol();

    @JSONField(serialize = false, deserialize = false)
    public INativeSender getNativeSender() {
        return nativeSender;
    }

    public void setNativeSender(INativeSender nativeSender) {
        this.nativeSender = nativeSender;
    }

    @JSONField(name = "sn")
    public int getSn() {
        return sn;
    }

    @JSONField(name = "sn")
    public void setSn(int sn) {
        this.sn = sn;
    }

    /**
     * Gives the request its sequence number, unless the caller already set one.
     */
    public void init() {
        if (sn == 0) {
            sn = RequestHandler.getInstance().getEventNumber();
        }
    }

    /**
     * The packet of this request; it is built again on every call.
     */
    public String buildJson() {
        JSONObject packet = new JSONObject(true);
        packet.put(protocol(), JSON.toJSON(this));
        content = packet.toJSONString();
        return content;
    }

    /**
     * The packet last built, built now if it never was.
     */
    @JSONField(serialize = false, deserialize = false)
    public String getContent() {
        return content != null ? content : buildJson();
    }

    /**
     * Readies the request for sending: the answer goes to resp on handler's thread, and after
     * timeoutMs without an answer the request times out.
     */
    public synchronized void prepare(Handler handler, long timeoutMs, IRequestResp resp) {
        this.handler = handler;
        this.requestResp = resp;
        this.answered = false;
        this.finished = false;
        this.timeoutTask = this::triggerTimeout;
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    /**
     * Registers the request so that its response can find it.
     */
    public void handle() {
        RequestHandler.getInstance().handle(this);
    }

    /**
     * Ends the wait: the caller gets a response with errNo ERR_USDK_TIMEOUT. A request whose
     * caller wants the final answer too ({@link IRequestTrueResp}) stays registered for it.
     */
    public void triggerTimeout() {
        IRequestResp resp;
        synchronized (this) {
            if (answered || finished) {
                return;
            }
            answered = true;
            resp = requestResp;
            if (!(resp instanceof IRequestTrueResp)) {
                finished = true;
                RequestHandler.getInstance().removeRequest(sn);
            }
        }
        BasicResp timeout = newTimeoutResp();
        uSDKLogger.w("request <%d> %s timeout", sn, getClass().getSimpleName());
        deliver(() -> {
            if (resp != null) {
                resp.onResp(timeout);
            }
        });
    }

    /**
     * Drops the request: no answer reaches its caller any more.
     */
    public void cancel() {
        synchronized (this) {
            if (finished) {
                return;
            }
            answered = true;
            finished = true;
            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
        RequestHandler.getInstance().removeRequest(sn);
    }

    /**
     * Delivers a response that arrived for this request.
     */
    public void setResponse(BasicResp response) {
        IRequestResp resp;
        boolean first;
        synchronized (this) {
            if (finished) {
                return;
            }
            first = !answered;
            answered = true;
            resp = requestResp;
            if (response.respClearSn()) {
                finished = true;
            }
            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
        deliver(() -> {
            if (resp == null) {
                return;
            }
            if (first) {
                resp.onResp(response);
            }
            if (resp instanceof IRequestTrueResp) {
                ((IRequestTrueResp) resp).onTrueResp(response);
            }
        });
    }

    private BasicResp newTimeoutResp() {
        BasicResp resp = null;
        Class<BasicResp> clazz = ProtocolProcessor.getResponseClass(getClass());
        if (clazz != null) {
            try {
                resp = clazz.newInstance();
            } catch (Exception e) {
                uSDKLogger.e("create %s failed: %s", clazz.getSimpleName(), e);
            }
        }
        if (resp == null) {
            resp = new BasicResp();
        }
        resp.setSn(sn);
        resp.setErrNo(ErrorConst.ERR_USDK_TIMEOUT.getErrorId());
        return resp;
    }

    private void deliver(Runnable task) {
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sn=" + sn + '}';
    }
}
