/*
 * Encodes a log entry by hand in the protobuf wire format of the message shown above, with no
 * protobuf runtime. The Builder collects the fields, rejects null strings and passes them to an
 * immutable LogMetaData. toByteArray writes each non-default field as a key, a length and the
 * bytes. writeDelimitedTo puts the byte count in front, so entries can be appended to one stream
 * and read back one at a time.
 */
package com.galdarix.uhome.uplog.tofile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 日志文件中一条日志的存储格式（protobuf 编码，长度前缀分隔）：
 * <pre>
 * message LogMetaData {
 *   string time = 1;
 *   string level = 2;
 *   string tag = 3;
 *   bool testMode = 4;
 *   string logMessage = 5;
 *   string sessionId = 6;
 *   string userId = 7;
 * }
 * </pre>
 */
public final class LogMetaDataProto {
    private LogMetaDataProto() {
    }

    public static final class LogMetaData {
        private final String time;
        private final String level;
        private final String tag;
        private final boolean testMode;
        private final String logMessage;
        private final String sessionId;
        private final String userId;

        private LogMetaData(Builder builder) {
            time = builder.time;
            level = builder.level;
            tag = builder.tag;
            testMode = builder.testMode;
            logMessage = builder.logMessage;
            sessionId = builder.sessionId;
            userId = builder.userId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getTime() {
            return time;
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeString(out, 1, time);
            writeString(out, 2, level);
            writeString(out, 3, tag);
            // False is the protobuf default and is left out. True is written as key 4 << 3 = 32
            // (field 4, wire type 0) followed by varint 1.
            if (testMode) {
                writeVarint(out, (4 << 3));
                writeVarint(out, 1);
            }
            writeString(out, 5, logMessage);
            writeString(out, 6, sessionId);
            writeString(out, 7, userId);
            return out.toByteArray();
        }

        /**
         * 先写消息长度（varint），再写消息本身。
         */
        public void writeDelimitedTo(OutputStream output) throws IOException {
            byte[] bytes = toByteArray();
            // A capacity of 5 bytes covers the longest varint of an int length, since 32 bits need
            // five 7-bit groups.
            ByteArrayOutputStream prefix = new ByteArrayOutputStream(5);
            writeVarint(prefix, bytes.length);
            output.write(prefix.toByteArray());
            output.write(bytes);
        }

        private static void writeString(ByteArrayOutputStream out, int field, String value) {
            // Empty strings are skipped, as protobuf leaves default values out. The Builder starts
            // every string empty, so unset fields take no bytes. A null cannot reach here because
            // each setter rejects it.
            if (value.isEmpty()) {
                return;
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            // The key packs the field number with wire type 2 (length-delimited): field 5 gives (5
            // << 3) | 2 = 42.
            writeVarint(out, (field << 3) | 2);
            writeVarint(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }

        private static void writeVarint(ByteArrayOutputStream out, int value) {
            // Emits seven bits per byte, lowest group first, with the high bit set on every byte
            // but the last; 300 becomes 0xAC then 0x02. The unsigned shift lets a negative int end
            // after five bytes instead of looping.
            while ((value & ~0x7F) != 0) {
                out.write((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.write(value);
        }
    }

    public static final class Builder {
        private String time = "";
        private String level = "";
        private String tag = "";
        private boolean testMode;
        private String logMessage = "";
        private String sessionId = "";
        private String userId = "";

        private Builder() {
        }

        public Builder setTime(String value) {
            time = requireValue(value);
            return this;
        }

        public Builder setLevel(String value) {
            level = requireValue(value);
            return this;
        }

        public Builder setTag(String value) {
            tag = requireValue(value);
            return this;
        }

        public Builder setTestMode(boolean value) {
            testMode = value;
            return this;
        }

        public Builder setLogMessage(String value) {
            logMessage = requireValue(value);
            return this;
        }

        public Builder setSessionId(String value) {
            sessionId = requireValue(value);
            return this;
        }

        public Builder setUserId(String value) {
            userId = requireValue(value);
            return this;
        }

        public LogMetaData build() {
            return new LogMetaData(this);
        }

        /**
         * Null is refused when a field is set, so toByteArray never meets a null string.
         */
        private static String requireValue(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            return value;
        }
    }
}
