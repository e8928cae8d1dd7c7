// Stand-in for the Flutter engine's StandardMethodCodec: a method call is its name and arguments, a
// reply is a success envelope (0, result) or an error envelope (1, code, message, details), all written
// with StandardMessageCodec.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        return encode(null, methodCall.method, methodCall.arguments);
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        Object method = messageCodec.readValue(methodCall);
        Object arguments = messageCodec.readValue(methodCall);
        if (method instanceof String && !methodCall.hasRemaining()) {
            return new MethodCall((String) method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode((byte) 0, result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode((byte) 1, errorCode, errorMessage, errorDetails);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        byte flag = envelope.get();
        if (flag == 0) {
            Object result = messageCodec.readValue(envelope);
            if (!envelope.hasRemaining()) {
                return result;
            }
        } else if (flag == 1) {
            Object code = messageCodec.readValue(envelope);
            Object message = messageCodec.readValue(envelope);
            Object details = messageCodec.readValue(envelope);
            if (code instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                throw new FlutterException((String) code, (String) message, details);
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    /** The envelope flag (none for a method call), then each value. */
    private ByteBuffer encode(Byte flag, Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (flag != null) {
                out.writeByte(flag);
            }
            for (Object value : values) {
                messageCodec.writeValue(out, value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }
}
