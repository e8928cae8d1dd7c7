package standin.rust;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/**
 * Builds the FlatBuffers replies of the rust_uplus stand-in. The app's table classes can't be seen
 * from here, so the tables are written slot by slot in the same layout: slot n of a table is the
 * n-th field of the app's reader.
 */
final class Flat {

    private Flat() {
    }

    static int str(FlatBufferBuilder b, String s) {
        return s == null ? 0 : b.createString(s);
    }

    /** A one-field table holding a boolean, an int, a long, a float, a double or a string. */
    static int boolWrapper(FlatBufferBuilder b, boolean value) {
        b.startTable(1);
        b.addBoolean(0, value, false);
        return b.endTable();
    }

    static int intWrapper(FlatBufferBuilder b, int value) {
        b.startTable(1);
        b.addInt(0, value, 0);
        return b.endTable();
    }

    static int longWrapper(FlatBufferBuilder b, long value) {
        b.startTable(1);
        b.addLong(0, value, 0L);
        return b.endTable();
    }

    static int floatWrapper(FlatBufferBuilder b, float value) {
        b.startTable(1);
        b.addFloat(0, value, 0f);
        return b.endTable();
    }

    static int doubleWrapper(FlatBufferBuilder b, double value) {
        b.startTable(1);
        b.addDouble(0, value, 0.0);
        return b.endTable();
    }

    static int strWrapper(FlatBufferBuilder b, String value) {
        int s = str(b, value);
        b.startTable(1);
        b.addOffset(0, s, 0);
        return b.endTable();
    }

    static int noneWrapper(FlatBufferBuilder b) {
        b.startTable(0);
        return b.endTable();
    }

    static int tableVector(FlatBufferBuilder b, int[] tables) {
        b.startVector(4, tables.length, 4);
        for (int i = tables.length - 1; i >= 0; i--) {
            b.addOffset(tables[i]);
        }
        return b.endVector();
    }

    /**
     * Root of lib_storage and lib_resource replies: tag, container, code (int), error.
     */
    static ByteBuffer intCodeRoot(FlatBufferBuilder b, int tag, int container, int code, String error) {
        int e = str(b, error);
        b.startTable(4);
        b.addOffset(3, e, 0);
        b.addInt(2, code, 0);
        b.addOffset(1, container, 0);
        b.addByte(0, (byte) tag, 0);
        return finish(b, b.endTable());
    }

    /**
     * Root of lib_userdomain replies: tag, container, code (string), error.
     */
    static ByteBuffer userDomainRoot(FlatBufferBuilder b, int tag, int container, String code, String error) {
        int c = str(b, code);
        int e = str(b, error);
        b.startTable(4);
        b.addOffset(3, e, 0);
        b.addOffset(2, c, 0);
        b.addOffset(1, container, 0);
        b.addByte(0, (byte) tag, 0);
        return finish(b, b.endTable());
    }

    /**
     * Root of lib_logger replies: tag, container, success, code, message.
     */
    static ByteBuffer loggerRoot(FlatBufferBuilder b, int tag, int container, boolean success, int code, String message) {
        int m = str(b, message);
        b.startTable(5);
        b.addOffset(4, m, 0);
        b.addInt(3, code, 0);
        b.addOffset(1, container, 0);
        b.addBoolean(2, success, false);
        b.addByte(0, (byte) tag, 0);
        return finish(b, b.endTable());
    }

    /**
     * Hands the bytes out in a direct buffer, as native code does.
     */
    static ByteBuffer finish(FlatBufferBuilder b, int root) {
        b.finish(root);
        byte[] bytes = b.sizedByteArray();
        ByteBuffer out = ByteBuffer.allocateDirect(bytes.length);
        out.put(bytes).flip();
        return out;
    }
}
