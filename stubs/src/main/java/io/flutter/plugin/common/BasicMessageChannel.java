// Stand-in for the Flutter engine's BasicMessageChannel: messages of one codec both ways on a named
// channel, each with an optional reply.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends a message to Dart; no reply wanted. */
    public void send(T message) {
        send(message, null);
    }

    /** Sends a message to Dart; Dart's reply (null when nothing there handles it) goes to the callback. */
    public void send(T message, final Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null
                : new BinaryMessenger.BinaryReply() {
                    @Override
                    public void reply(ByteBuffer reply) {
                        callback.reply(codec.decodeMessage(reply));
                    }
                });
    }

    public void setMessageHandler(final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                try {
                    handler.onMessage(codec.decodeMessage(message), new Reply<T>() {
                        @Override
                        public void reply(T answer) {
                            reply.reply(codec.encodeMessage(answer));
                        }
                    });
                } catch (RuntimeException e) {
                    io.flutter.Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                    reply.reply(null);
                }
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
