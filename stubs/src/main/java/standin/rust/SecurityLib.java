package standin.rust;

/**
 * The security module of the rust_uplus stand-in. It is initialised and keeps the AES key it is
 * given; it has no decoder, so aesDecrypt answers "no value" and the caller's own fallback runs.
 */
final class SecurityLib {

    private static boolean initialized;
    private static String aesKey;

    private SecurityLib() {
    }

    static synchronized void init() {
        initialized = true;
    }

    static synchronized void setAesKey(String key) {
        if (!initialized) {
            throw new IllegalStateException("security module is not initialised");
        }
        aesKey = key;
    }

    static String aesDecrypt(String iv, String data) {
        return null;
    }
}
