package standin.rust;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native core librust_uplus.so (its Rust libraries lib_storage, lib_userdomain,
 * lib_resource, lib_logger and the security module). stubs/src/main/c/rust_uplus.c forwards each
 * JNI function of the app's RustFlat and RustSecurity here. Requests are maps of strings whose
 * "action" names the operation; replies are FlatBuffers in the layout the app's tables read.
 * Async replies and listener events are delivered on one worker thread, in order, as the native
 * runtime's own thread would.
 */
public final class RustUplus {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rust_uplus");
        t.setDaemon(true);
        return t;
    });

    static {
        // The program's start first reaches a stand-in here (its storage, in attachBaseContext):
        // the cloud stand-in starts with the native core, so the app and its tests share one.
        standin.cloud.CloudStandIn.start();
    }

    private RustUplus() {
    }

    /** flatCrossPlatform: one request, one reply. */
    public static ByteBuffer call(String lib, Map<String, String> params) {
        switch (lib) {
            case "lib_storage":
                return StorageLib.call(params);
            case "lib_userdomain":
                return UserDomainLib.call(params);
            case "lib_resource":
                return ResourceLib.call(params);
            case "lib_logger":
                return LoggerLib.call(params);
            default:
                throw new IllegalArgumentException("unknown lib: " + lib);
        }
    }

    /** flatCrossPlatformAsync: the reply goes to the listener, later, on the worker thread. */
    public static void callAsync(String lib, Map<String, String> params, Object listener) {
        later(() -> deliver(listener, call(lib, params)));
    }

    /** flatCrossPlatformConsumer: registers or removes a long-lived listener. */
    public static void consumer(String lib, Map<String, String> params, Object listener) {
        if (!"lib_storage".equals(lib)) {
            throw new IllegalArgumentException("no listeners in " + lib);
        }
        StorageLib.listen(params, listener);
    }

    /** flatCrossPlatformConsumerData: registers a listener and replies at once. */
    public static ByteBuffer consumerData(String lib, Map<String, String> params, Object listener) {
        switch (lib) {
            case "lib_userdomain":
                return UserDomainLib.listen(params, listener);
            case "lib_resource":
                return ResourceLib.listen(params, listener);
            case "lib_logger":
                return LoggerLib.listen(params, listener);
            default:
                throw new IllegalArgumentException("no listeners in " + lib);
        }
    }

    /** The security module. */
    public static void securityInit() {
        SecurityLib.init();
    }

    public static void securitySetAesKey(String key) {
        SecurityLib.setAesKey(key);
    }

    public static String securityAesDecrypt(String iv, String data) {
        return SecurityLib.aesDecrypt(iv, data);
    }

    static void later(Runnable work) {
        WORKER.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Calls listener.accept(buffer). The listener implements the app's RustChannelListener, which
     * this module can't name, so its accept method is looked up on the listener's interfaces.
     */
    static void deliver(Object listener, ByteBuffer buffer) {
        try {
            acceptMethod(listener.getClass()).invoke(listener, buffer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("listener call failed", e);
        }
    }

    private static Method acceptMethod(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                Method m = interfaceAccept(i);
                if (m != null) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException("accept(ByteBuffer) in " + type);
    }

    private static Method interfaceAccept(Class<?> i) {
        try {
            return i.getMethod("accept", ByteBuffer.class);
        } catch (NoSuchMethodException e) {
            for (Class<?> parent : i.getInterfaces()) {
                Method m = interfaceAccept(parent);
                if (m != null) {
                    return m;
                }
            }
            return null;
        }
    }
}
