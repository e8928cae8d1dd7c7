/*
 * Receives adapter state changes as an old and new state.
 */
package ble;

public interface BleStateListener {
    void onStateChanged(int oldState, int newState);
}
