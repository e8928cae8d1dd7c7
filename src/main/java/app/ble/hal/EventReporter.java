package app.ble.hal;

/**
 * Sink for named events. The overloads differ only in which of priority, cause, detail, payload
 * bytes, address and latency the caller supplies. reportFailure and reportEvent are separate
 * kinds.
 */
public interface EventReporter {
    void report(String alias, long address, long latency);

    void report(String alias, String cause, String detail);

    void report(String alias, String cause, String detail, long address, long latency);

    void report(String priority, String alias, String cause, String detail, long address, long latency);

    void report(String priority, String alias, String cause, String detail, byte[] data, long address, long latency);

    void report(String alias, String cause, String detail, byte[] data, long address, long latency);

    void reportFailure(String alias, long address, long latency);

    void reportFailure(String alias, String cause, String detail);

    void reportFailure(String alias, String cause, String detail, long address, long latency);

    void reportFailure(String alias, String cause, String detail, byte[] data, long address, long latency);

    void reportEvent(String alias, long address, long latency);

    void reportEvent(String alias, String cause, String detail, long address, long latency);

}
