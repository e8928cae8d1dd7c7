package app.task;

/**
 * Registers the Bluetooth adapter-state listener for the native response function and context pointers.
 */
public interface ProgressListener {
    void registerBtStateListener(long respFuncPointer, long contextPointer);
}
