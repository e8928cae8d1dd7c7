/*
 * Carries SDK requests to native senders and carries their replies back. sendRequest posts work to
 * a dedicated handler thread, which prepares the request, expires it if its deadline has already
 * passed, and otherwise hands it to the request's own INativeSender. A zero result reports the
 * send as finished. The invalid-command code is turned into a locally built error response fed
 * back through onReceive, and any other code throws and is reported as a send error. Incoming JSON
 * is parsed into InComing objects, queued, and processed through the single executor, and
 * handlerInComing forwards each one to the BusinessReceiver.
 */
package com.galdarix.uhome.usdk.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SingleExecutor;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.usdk.base.api.FunctionRsp;
import com.galdarix.uhome.usdk.base.api.IRequestResp;
import com.galdarix.uhome.usdk.base.event.IBizReceiveEvent;
import com.galdarix.uhome.usdk.base.event.IPackageReceive;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.json.req.BusiTransferReq;
import com.galdarix.uhome.usdk.base.json.resp.BusiTransferResp;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 此类用于uSDK消息通信
 */
public class MessageCommunication implements IPackageReceive {

    /**
     * 命令非法错误
     */
    private static final int INVALID_CMD_ERR = -22005;

    /**
     * 接收消息队列
     */
    private Queue<InComing> mReceiveQueue = new ConcurrentLinkedQueue<>();

    /**
     * 发送消息队列
     */
    private Queue<BasicReq> mSendQueue = new LinkedList<>();

    /**
     * 单一执行器
     */
    private SingleExecutor mSingleExecutor = new SingleExecutor();

    /**
     * 发送消息任务
     */
    private Callable<Object> mSendMsgTrigger = new SendMsgTrigger<>(this);

    /**
     * 接收消息任务
     */
    private Callable<Object> mReceiveMsgTrigger = new ReceiveMsgTrigger<>(this);

    /**
     * 业务逻辑进行的发送、接收和异常处理（观察者模式）
     */
    private IBizReceiveEvent mBizReceiveEvent = new BusinessReceiver();

    /**
     * 处理消息（请求、响应与通知）
     */
    private Handler mHandler;

    /**
     * 单例构造
     */
    private MessageCommunication() {
        // Every request trigger runs on this one thread, in the order sendRequest posted them.
        HandlerThread handlerThread = new HandlerThread("uSDK_MessageCommunication", -2);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 获取唯一实例
     *
     * @return 消息处理实例
     */
    public static MessageCommunication newInstance() {
        // BusinessCenter's constructor also gets this same instance.
        return SingletonFactory.sInstance;
    }

    /**
     * 获取处理Handler
     *
     * @return Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 非标请求
     *
     * @param req  请求
     * @param resp 监听（泛型）
     */
    public <T> void sendRequest(BusiTransferReq req, FunctionRsp<T> resp) {
        // The timeout comes from the request. The wrapper gives a BusiTransferResp the request's
        // parameterized payload type before the caller's FunctionRsp sees the response.
        sendRequest(req, req.getTimeout(), (IRequestResp) response -> {
            if (response instanceof BusiTransferResp) {
                ((BusiTransferResp<?>) response).setPayloadType(req.getParameterizedType());
            }
            resp.onResp(response);
        });
    }

    /**
     * 发送请求
     *
     * @param req     完整内容
     * @param timeout 超时（秒）
     * @param resp    获取返回执行
     */
    public void sendRequest(final BasicReq req, final int timeout, final IRequestResp resp) {
        uSDKLogger.d("send request: %d-%s-%s, timeout = %d"
                , req.getSn(), req.getNativeSender().getClass().getSimpleName(), req.getClass().getSimpleName(), timeout);

        //发送请求
        final long send = System.currentTimeMillis();

        // The deadline is measured from the sendRequest call, not from when this runs. With a 5 s
        // timeout and a start 6000 ms after the call, 5000 < 6000, so the packet is not sent.
        Runnable trigger = () -> {
            //准备请求，为发包做准备
            req.prepare(mHandler, timeout * 1000L, resp);

            //预处理请求
            req.handle();

            //请求超时，不发送数据
            if (send + timeout * 1000L < System.currentTimeMillis()){
                // prepare has already run by this point, so triggerTimeout finds the handler,
                // timeout and response it was given.
                uSDKLogger.d("timeout so no send packet: %d-%s-%s"
                        , req.getSn(), req.getNativeSender().getClass().getSimpleName(), req.getClass().getSimpleName());

                req.triggerTimeout();

                return;
            }

            try {
                //发送包
                submitPacket(req);

            } catch (Exception e) {
                // Every exception from submitPacket, including the one thrown for a nonzero native
                // result, ends here and is not rethrown.
                invokeSendError(req, e);
            }
        };

        mHandler.post(trigger);
    }

    /**
     * 发送异常
     *
     * @param req 请求
     * @param e   Throwable
     */
    private void invokeSendError(BasicReq req, Throwable e) {
        if (mBizReceiveEvent != null) {
            mBizReceiveEvent.onSendError(req);
        }
        uSDKLogger.e("sendRequest [%s] exception, Exception [%s]", req, e);
    }

    /**
     * 添加发包（请求）
     *
     * @param loReq 请求
     */
    public synchronized void addReqPacket(BasicReq loReq) {
        // Both methods are synchronized because mSendQueue is a plain LinkedList; removeSendPacket
        // takes the same lock.
        if (loReq == null || TextUtils.isEmpty(loReq.getContent())) {
            uSDKLogger.e("add request error,request is null!");
            throw new RuntimeException("request is null!");
        }

        if (mSingleExecutor == null) {
            uSDKLogger.e("add request error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        mSendQueue.offer(loReq);
        uSDKLogger.d("add queue offer request " + loReq.getContent());
        // One trigger submission is made for each request offered.
        mSingleExecutor.submit(mSendMsgTrigger);
    }

    /**
     * 移除发包
     *
     * @return BasicReq
     */
    synchronized BasicReq removeSendPacket() {
        // Returns null when the queue is empty.
        return mSendQueue.poll();
    }

    /**
     * 提交发包，提交到JNI底层发送
     *
     * @param loReq 请求
     */
    boolean submitPacket(BasicReq loReq) {
        if (loReq == null) {
            uSDKLogger.e("submit request error,request is null !");
            throw new IllegalArgumentException("request is null");
        }

        // The sender comes from the request itself; the name registry in BusinessCenter is not
        // consulted here.
        INativeSender sender = loReq.getNativeSender();
        if (null == sender) {
            uSDKLogger.e("submit request error,sender is null !");
            throw new IllegalArgumentException("sender is null");
        }

        long time = System.currentTimeMillis();
        // Only 0 and INVALID_CMD_ERR are handled as non-errors below.
        int nResult = sender.sendReq(loReq);
        uSDKLogger.d("submitPacket sendReq <%d> ret %d cost %d", loReq.getSn(), nResult, (System.currentTimeMillis() - time));
        uSDKLogger.maxLog(1, loReq.getClass().getSimpleName(), loReq.getContent());

        if (nResult == 0) {
            if (mBizReceiveEvent != null) {
                mBizReceiveEvent.onSendFinished(loReq);
                return true;
            }
        } else if (nResult == INVALID_CMD_ERR && null != mBizReceiveEvent) {
            // Builds a response carrying the error number so the request is answered through the
            // normal receive path. true is returned even if no response could be built.
            String resp = getInvalidCmdResult(loReq, nResult);
            uSDKLogger.i("submit request return error<%d>! so create resp self<%s>", nResult, resp);
            if (null != resp) {
                onReceive(resp);
            }
            return true;
        }

        uSDKLogger.e("submit request error,JNI send error <%d>!", nResult);

        // Any other result, for example -1, throws; sendRequest's trigger catches it and calls
        // invokeSendError.
        throw new IllegalArgumentException("JNI send error");
    }

    /**
     * 获取命令非法结果，用于观察者模式异常进行响应
     *
     * @param loReq   BasicReq
     * @param errCode int
     * @return BasicResp的Json
     */
    private String getInvalidCmdResult(BasicReq loReq, int errCode) {
        // Returns null when the request class has no mapped response class or the response class
        // has no protocol name.
        Class<BasicResp> clzz = ProtocolProcessor.getResponseClass(loReq.getClass());
        if (null == clzz) {
            return null;
        }

        if (TextUtils.isEmpty(ProtocolProcessor.getProtocol(clzz))) {
            return null;
        }

        try {

            // The response class needs an accessible no-argument constructor; a reflection failure
            // leads to the null at the end.
            BasicResp loResp = clzz.newInstance();
            loResp.setErrNo(errCode);
            loResp.setSn(loReq.getSn());

            JSONObject object = new JSONObject();
            // The response object is stored under its protocol name as the key.
            object.put(ProtocolProcessor.getProtocol(clzz), loResp);

            return object.toJSONString();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * 接收JNI底层的回调的SDK包
     *
     * @param packet Json包
     */
    @Override
    public void onReceive(String packet) {

        try {
            // One packet can yield several InComing objects, each queued on its own. A parse
            // failure, or a failure while queueing, goes to onParsePacketError instead of being
            // thrown.
            List<InComing> inComings = ProtocolProcessor.parser(packet);
            for (InComing inComing : inComings) {
                addInComing(inComing);
            }

            if (inComings.size() == 0) {
                uSDKLogger.i("receive InComing [%s], parser nothing");
            }

        } catch (Exception e) {
            if (mBizReceiveEvent != null) {
                mBizReceiveEvent.onParsePacketError(packet);
            }
            uSDKLogger.e("receive InComing [%s] exception,Exception [%s]", packet, e);
        }
    }

    /**
     * 添加接收包（回调）
     *
     * @param inComing 回调
     */
    public void addInComing(InComing inComing) {
        if (inComing == null) {
            uSDKLogger.d("receive inComing error,inComing is null !");
            throw new RuntimeException("inComing is null!");
        }

        if (mSingleExecutor == null) {
            uSDKLogger.d("receive inComing error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        // The receive queue is concurrent, so unlike the send side it needs no lock.
        mReceiveQueue.offer(inComing);
        // One trigger submission is made for each queued item.
        mSingleExecutor.submit(mReceiveMsgTrigger);
    }

    /**
     * 移除接收包
     *
     * @return 完整内容
     */
    public InComing removeReceivePacket() {
        // Returns null when nothing is queued.
        return mReceiveQueue.poll();
    }

    /**
     * 处理收到的包
     *
     * @param inComing 回调
     */
    public void handlerInComing(InComing inComing) {
        // Runs on whichever thread calls it and logs how long the receiver took.
        long time = System.currentTimeMillis();
        if (mBizReceiveEvent != null) {
            mBizReceiveEvent.onReceive(inComing);
        }
        uSDKLogger.d("handlerInComing execute time <%d> inComing <%s>!", (System.currentTimeMillis() - time)
                , inComing.getClass().getSimpleName());
    }

    /**
     * 清除请求
     */
    public void clearRequestCache() {
        // Delegates entirely to the RequestHandler instance.
        RequestHandler.getInstance().clearCache();
    }

    /**
     * 私有静态单例工厂
     */
    private static class SingletonFactory {
        /**
         * Built the first time newInstance is called, together with its handler thread.
         */
        private static MessageCommunication sInstance = new MessageCommunication();
    }

}
