package com.galdarix.uhome.usdk.base.handler;

/**
 * Told when the phone's Bluetooth adapter changes state (the codes of
 * BluetoothUtils.bluetoothState2CAE: 1 off, 2 on, 3 turning off, 4 turning on, 0 unknown).
 */
public interface IBtStateNotifier {

    void notifyBtStateChanged(int state);

    /**
     * Readable name of a state code, for logs.
     */
    static String btStateDesc(int state) {
        switch (state) {
            case 1:
                return "off";
            case 2:
                return "on";
            case 3:
                return "turning off";
            case 4:
                return "turning on";
            default:
                return "unknown(" + state + ")";
        }
    }
}
