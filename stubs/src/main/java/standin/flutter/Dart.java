// The Dart side of a stand-in FlutterEngine, played by a test as a Flutter page would: it calls
// methods on MethodChannels, sends and reads messages on BasicMessageChannels, listens to
// EventChannels, all through the engine's messenger with the standard codecs.
package standin.flutter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Dart {
    private final DartExecutor executor;
    /** What the platform sent on the channels Dart answers itself (replyTo), decoded. */
    private final Map<String, List<Object>> answered = new HashMap<>();

    public Dart(FlutterEngine engine) {
        this.executor = engine.getDartExecutor();
    }

    /** Calls a method on a MethodChannel; the platform's answer lands in the returned call. */
    public Call invokeMethod(String channel, String method, Object arguments) {
        Call call = new Call();
        executor.dispatchFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), call);
        return call;
    }

    /** Sends a message on a BasicMessageChannel (standard codec); the platform's reply lands in the returned call. */
    public Call send(String channel, Object message) {
        final Call call = new Call();
        executor.dispatchFromDart(channel, StandardMessageCodec.INSTANCE.encodeMessage(message), new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(ByteBuffer reply) {
                call.replied = true;
                call.result = StandardMessageCodec.INSTANCE.decodeMessage(reply);
            }
        });
        return call;
    }

    /** Answers what the platform sends on a BasicMessageChannel from now on with the given reply. */
    public void replyTo(final String channel, final Object answer) {
        executor.setDartMessageHandler(channel, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
                received(channel).add(StandardMessageCodec.INSTANCE.decodeMessage(message));
                reply.reply(StandardMessageCodec.INSTANCE.encodeMessage(answer));
            }
        });
    }

    private List<Object> received(String channel) {
        return answered.computeIfAbsent(channel, k -> new ArrayList<>());
    }

    /** The messages the platform sent on a BasicMessageChannel, decoded, oldest first. */
    public List<Object> messages(String channel) {
        List<Object> messages = new ArrayList<>(received(channel));
        for (ByteBuffer message : executor.sentToDart(channel)) {
            messages.add(StandardMessageCodec.INSTANCE.decodeMessage(message));
        }
        return messages;
    }

    /** Starts listening on an EventChannel; the platform's answer lands in the returned call. */
    public Call listen(String channel, Object arguments) {
        return invokeMethod(channel, "listen", arguments);
    }

    /** The events the platform put on an EventChannel, oldest first (an error event as its FlutterException). */
    public List<Object> events(String channel) {
        List<Object> events = new ArrayList<>();
        for (ByteBuffer envelope : executor.sentToDart(channel)) {
            if (envelope == null) {
                continue;
            }
            try {
                events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(envelope));
            } catch (FlutterException e) {
                events.add(e);
            }
        }
        return events;
    }

    /** One call from Dart and the platform's answer to it. */
    public static final class Call implements BinaryMessenger.BinaryReply {
        private boolean replied;
        private boolean notImplemented;
        private Object result;
        private FlutterException error;

        @Override
        public void reply(ByteBuffer reply) {
            replied = true;
            if (reply == null) {
                notImplemented = true;
                return;
            }
            try {
                result = StandardMethodCodec.INSTANCE.decodeEnvelope(reply);
            } catch (FlutterException e) {
                error = e;
            }
        }

        public boolean isReplied() {
            return replied;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        public boolean isSuccess() {
            return replied && !notImplemented && error == null;
        }

        public Object result() {
            return result;
        }

        public String errorCode() {
            return error == null ? null : error.code;
        }

        public String errorMessage() {
            return error == null ? null : error.getMessage();
        }

        public Object errorDetails() {
            return error == null ? null : error.details;
        }

        @Override
        public String toString() {
            return !replied ? "no reply yet" : notImplemented ? "not implemented"
                    : error != null ? "error " + error.code + ": " + error.getMessage() : "success " + result;
        }
    }
}
