package ble.scan2;

/**
 * Starts and stops the BLE search the native core asks for; results go back with the response
 * function and context pointers given to search.
 */
public interface ScanTimeListener {
    void stopSearch();
    void search(long respFuncPointer, long contextPointer);
}
