// Stand-in for the Flutter engine's BinaryMessenger: messages on named channels between the platform
// and Dart, as encoded bytes.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message to Dart on the channel, with no reply wanted. */
    void send(String channel, ByteBuffer message);

    /** Sends a message to Dart on the channel; Dart's reply (null when nothing handles it) goes to the callback. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or with null removes) the platform's handler of messages Dart sends on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
