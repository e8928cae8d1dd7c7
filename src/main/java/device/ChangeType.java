/*
 * Enumerates five change kinds: add, update, delete, and two signal changes.
 */
package device;

public enum ChangeType {
    ADD,
    UPDATE,
    DELETE,
    BLE_SIGNAL_CHANGE,
    QC_SIGNAL_CHANGE,
}
