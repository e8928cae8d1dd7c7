// Stand-in for the Flutter engine's DartExecutor: runs the Dart entrypoint of an engine (here: records
// which one and its arguments) and is the engine's messenger between platform and Dart. Dart is played
// by standin.flutter.Dart: what it sends reaches the platform's handlers through dispatchFromDart; what
// the platform sends reaches Dart's handler of that channel, or else is kept in the channel's inbox
// and answered with no reply, as a Dart page that only listens does.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<ByteBuffer>> dartInbox = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;
    private List<String> entrypointArgs;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint, List<String> dartEntrypointArgs) {
        if (entrypoint != null) {
            io.flutter.Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
        entrypointArgs = dartEntrypointArgs == null ? new ArrayList<>() : new ArrayList<>(dartEntrypointArgs);
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public DartEntrypoint getDartEntrypoint() {
        return entrypoint;
    }

    public List<String> getDartEntrypointArgs() {
        return entrypointArgs;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, once(channel, callback));
            return;
        }
        dartInbox.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>()).add(message == null ? null : message.duplicate());
        if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** A message from Dart on the channel; with no platform handler there, Dart gets no reply (null). */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryReply onceReply = once(channel, reply);
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            onceReply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, onceReply);
        } catch (Exception e) {
            io.flutter.Log.e(TAG, "Uncaught exception in binary message listener", e);
            onceReply.reply(null);
        }
    }

    /** Dart's own handler of what the platform sends on the channel (null: keep it in the inbox). */
    public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** What the platform sent on the channel that no Dart handler took, oldest first. */
    public List<ByteBuffer> sentToDart(String channel) {
        List<ByteBuffer> messages = dartInbox.get(channel);
        List<ByteBuffer> copies = new ArrayList<>();
        if (messages != null) {
            for (ByteBuffer message : messages) {
                copies.add(message == null ? null : message.duplicate());
            }
        }
        return copies;
    }

    public boolean hasPlatformHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    /** A reply may be given once, as the engine's messenger allows. */
    private static BinaryReply once(final String channel, final BinaryReply reply) {
        final AtomicBoolean done = new AtomicBoolean(false);
        return new BinaryReply() {
            @Override
            public void reply(ByteBuffer answer) {
                if (done.getAndSet(true)) {
                    throw new IllegalStateException("Reply already submitted on channel " + channel);
                }
                if (reply != null) {
                    reply.reply(answer == null ? null : answer.duplicate());
                }
            }
        };
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
