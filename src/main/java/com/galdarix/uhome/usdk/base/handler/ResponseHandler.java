/*
 * Matches a response to its pending request by sn, attaches the response and wakes threads waiting
 * on that request. respClearSn decides whether the entry is removed or kept for further responses.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class ResponseHandler {

    private static class SingleFactory {
        public static final ResponseHandler sInstance = new ResponseHandler();
    }

    public static ResponseHandler getInstance() {
        return SingleFactory.sInstance;
    }

    private ResponseHandler() {
    }

    public void handle(BasicResp resp) {
        BasicReq req = null;
        if (!resp.respClearSn()) {
            req = RequestHandler.getInstance().getRequest(resp.getSn());
        } else {
            req = RequestHandler.getInstance().removeRequest(resp.getSn());
        }
        if (req != null) {
            // The response is set before notifyAll, so a woken waiter finds it. A response with an
            // unknown sn is ignored.
            req.setResponse(resp);
            synchronized (req) {// 获取到了结果，设置结果,并且唤醒等待中的线程
                req.notifyAll();
            }
        }
    }
}
