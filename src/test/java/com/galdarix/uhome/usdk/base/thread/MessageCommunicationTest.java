/*
 * Exercises the native message channel with an INativeSender written here in place of the core. A
 * request carrying that sender goes out through BusinessCenter; the sender records its JSON and,
 * when asked to, feeds back a response through MessageCommunication.onReceive. ProtocolProcessor
 * turns the packet into the response class registered for its protocol name, and the response
 * reaches the caller matched by sn. Notifications take the same receive path and reach the sub
 * handler registered for their business type. The registrations in register run once before the
 * tests, and parsing and request-to-response checking rely on them.
 */
package com.galdarix.uhome.usdk.base.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.config.json.req.GetDeviceRegisterInfoReq;
import com.galdarix.uhome.config.json.resp.GetDeviceRegisterInfoResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.handler.MqttGenMsgDownNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.json.notify.MqttGenMsgDownNotify;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The native message channel: a request goes out through its native sender as JSON, the answer
 * comes back as JSON and reaches the caller as the registered response class; a notification
 * reaches its handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCommunicationTest {

    /**
     * Protocol name of the down notification. It is used to register the notification's class and
     * as the JSON key of the packets the tests feed in.
     */
    private static final String NOTIFY = "mqtt_gen_msg_down_notify";

    /** Decoded data of the notifications the registered sub handler got. */
    static final BlockingQueue<String> NOTIFIED = new ArrayBlockingQueue<>(4);

    /**
     * getBusinessType ties this handler to notifications whose businType is 7, the value the
     * notification test sends.
     */
    public static class BusinessSevenHandler extends MqttGenMsgDownNotifyHandler {
        @Override
        protected Integer getBusinessType() {
            return 7;
        }

        @Override
        public void handleWork(MqttGenMsgDownNotify notify) {
            // The base handling runs first; the offer then records the data and drops it silently
            // once four entries are held.
            super.handleWork(notify);
            NOTIFIED.offer(notify.getData());
        }
    }

    /** Answers like the native core: a response of the request's sn, or a fixed send result. */
    static class AnsweringSender implements INativeSender {
        /**
         * Holds the JSON of each request sent. It has room for four, and offer drops anything
         * beyond that.
         */
        final BlockingQueue<String> sent = new ArrayBlockingQueue<>(4);
        /**
         * result is what sendReq hands back to the channel as the send outcome; answer decides
         * whether a response is fed back at all.
         */
        final int result;
        final boolean answer;

        AnsweringSender(int result, boolean answer) {
            this.result = result;
            this.answer = answer;
        }

        @Override
        public int sendReq(BasicReq req) {
            String json = req.buildJson();
            sent.offer(json);
            if (answer) {
                // The sn is read from the request's own JSON under its protocol key, so the fed
                // response carries the same sn and is matched to this request.
                int sn = JSON.parseObject(json).getJSONObject(req.protocol()).getIntValue("sn");
                // The response is delivered inside sendReq, before the send result is returned, so
                // the test covers an answer that arrives ahead of the send result.
                MessageCommunication.newInstance().onReceive("{\"" + ProtocolConst.RESP_GET_DEVICE_REGISTER_INFO
                        + "\":{\"sn\":" + sn + ",\"errNo\":0,\"challengeCode2\":\"c2\",\"SwShortId\":\"sw1\"}}");
            }
            return result;
        }
    }

    @BeforeClass
    public static void register() {
        // The response class is registered under its protocol name for parsing and tied to the
        // request class so a response can be checked against its request. The notification class
        // and its sub handler are registered the same way.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_GET_DEVICE_REGISTER_INFO, GetDeviceRegisterInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(GetDeviceRegisterInfoReq.class, GetDeviceRegisterInfoResp.class);
        ProtocolProcessor.registerProtocol(NOTIFY, MqttGenMsgDownNotify.class);
        MqttGenMsgDownNotifyHandler.registerSubHandler(BusinessSevenHandler.class);
    }

    /**
     * Sends one register-info request with the given sender and returns the first response the
     * callback gets. timeout is in seconds, as the clock advance below shows.
     */
    private static BasicResp send(AnsweringSender sender, int timeout, boolean letItTimeOut) throws InterruptedException {
        GetDeviceRegisterInfoReq req = new GetDeviceRegisterInfoReq();
        req.setBleDevId("ble-1");
        req.setNativeSender(sender);
        BlockingQueue<BasicResp> answers = new ArrayBlockingQueue<>(2);
        BusinessCenter.newInstance().sendRequest(req, timeout, answers::offer);
        // The request went out (and its timeout was scheduled) once the sender saw it; the
        // channel's handler runs on the test clock, which is moved past the timeout.
        String sent = sender.sent.poll(5, TimeUnit.SECONDS);
        assertNotNull("not sent", sent);
        // The sent JSON is put back so the calling test can read it after send returns.
        sender.sent.offer(sent);
        if (letItTimeOut) {
            // Moves the Robolectric clock one second past the timeout, for example 2 s for a
            // timeout of 1, so the channel's scheduled timeout runs. Without the advance, an
            // unanswered request would get no response within the poll.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(timeout + 1));
        }
        BasicResp resp = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", resp);
        return resp;
    }

    @Test
    public void requestIsSentAsJsonAndAnsweredWithTheRegisteredResponse() throws Exception {
        // The sender returns 0 and answers, so the response comes from the fed JSON. The request
        // body is read from the copy send put back.
        AnsweringSender sender = new AnsweringSender(0, true);
        BasicResp resp = send(sender, 5, false);

        JSONObject body = JSON.parseObject(sender.sent.poll(1, TimeUnit.SECONDS)).getJSONObject("get_device_register_info_req");
        assertEquals("ble-1", body.getString("bleDevId"));
        assertTrue(resp instanceof GetDeviceRegisterInfoResp);
        assertEquals(body.getIntValue("sn"), resp.getSn());
        assertEquals(0, resp.getErrNo());
        assertEquals("c2", ((GetDeviceRegisterInfoResp) resp).getChallengeCode2());
        assertEquals("sw1", ((GetDeviceRegisterInfoResp) resp).getSwShortId());
    }

    @Test
    public void unansweredRequestTimesOutWithItsResponseClass() throws Exception {
        // With no answer and a one-second timeout, the channel builds the response itself. It is
        // still of the registered class and carries the timeout error number.
        BasicResp resp = send(new AnsweringSender(0, false), 1, true);

        assertTrue(resp instanceof GetDeviceRegisterInfoResp);
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), resp.getErrNo());
    }

    @Test
    public void invalidCommandFromNativeBecomesAnErrorResponse() throws Exception {
        // The sender returns -22005 without answering, and the clock is not advanced. The response
        // therefore comes from the send result alone, with that value as its errNo.
        BasicResp resp = send(new AnsweringSender(-22005, false), 5, false);

        assertTrue(resp instanceof GetDeviceRegisterInfoResp);
        assertEquals(-22005, resp.getErrNo());
    }

    @Test
    public void notificationReachesTheHandlerOfItsBusinessType() throws Exception {
        // The data is Base64-encoded without line breaks, and the handler is expected to hand on
        // the decoded text.
        String data = Base64.encodeToString("hello".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        MessageCommunication.newInstance().onReceive("{\"" + NOTIFY + "\":{\"businType\":7,\"data\":\"" + data + "\"}}");

        assertEquals("hello", NOTIFIED.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void parserSkipsUnregisteredProtocolsAndKeepsPacketOrder() {
        // One packet holds three protocols. The unregistered one is dropped, and the other two
        // come out in the order they appear.
        List<InComing> in = ProtocolProcessor.parser("{\"unknown_notify\":{},\"" + NOTIFY + "\":{\"businType\":1},"
                + "\"" + ProtocolConst.RESP_GET_DEVICE_REGISTER_INFO + "\":{\"sn\":9}}");

        assertEquals(2, in.size());
        assertTrue(in.get(0) instanceof MqttGenMsgDownNotify);
        assertEquals(9, ((BasicResp) in.get(1)).getSn());
    }
}
