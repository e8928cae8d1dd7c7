/*
 * Gives the SDK one shared Bluetooth adapter and answers three questions: whether Bluetooth LE
 * exists, whether Bluetooth is on, and which state it is in as a small integer code. The adapter
 * is created lazily from the SDK runtime context and kept in a static field. The on/off check
 * reads a cached raw adapter state, which is filled on first use or pushed in through
 * setBluetoothState. getBluetoothState always asks the adapter directly. Every query first
 * requires LE support, so a device without it reports off and state 0.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

public class BluetoothUtils {

    /**
     * Raw BluetoothAdapter state (for example STATE_ON), null until first read; once set it is
     * reused, and only setBluetoothState replaces it.
     */
    private static Integer sBluetoothState;

    private static BluetoothAdapter sBluetoothAdapter;


    /**
     * Synchronized so that concurrent first calls create the adapter once; a null result is not
     * cached, so the next call tries again.
     */
    public static synchronized BluetoothAdapter getBluetoothAdapter() {

        if (sBluetoothAdapter == null) {
            sBluetoothAdapter = getBluetoothAdapterInternal();
            uSDKLogger.d("getBluetoothAdapter init!");
        }
        return sBluetoothAdapter;
    }


    /**
     * Prefers the adapter from BluetoothManager and falls back to
     * BluetoothAdapter.getDefaultAdapter when the runtime has no context yet or the service is
     * missing.
     */
    private static BluetoothAdapter getBluetoothAdapterInternal() {

        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("getBluetoothAdapter ret default, context is null");
            return BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return BluetoothAdapter.getDefaultAdapter();
        } else {
            return bluetoothManager.getAdapter();
        }
    }

    // isBluetoothLeSupported
    // return false if not support or error occurs
    public static boolean isBluetoothLeSupported() {

        try {
            Context context = SDKRuntime.getInstance().getContext();

            if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            uSDKLogger.e("isBluetoothLeSupported catch excp: %s", e.getMessage());
        }
        // 发生异常返回false
        return false;
    }

    /**
     * Callers must pass a raw BluetoothAdapter state, not a code from bluetoothState2CAE, because
     * isBluetoothIsEnable compares the cached value with STATE_ON.
     */
    public static void setBluetoothState(int sBluetoothState) {
        BluetoothUtils.sBluetoothState = sBluetoothState;
    }

    public static boolean isBluetoothIsEnable() {

        if (!isBluetoothLeSupported()) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        try {
            // The adapter is asked only when nothing is cached; after that, changes are seen only
            // through setBluetoothState.
            if (sBluetoothState == null) {
                sBluetoothState = bluetoothAdapter.getState();
            }
            return sBluetoothState == BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getBluetoothState() {
        if (!isBluetoothLeSupported()) {
            return 0;
        }

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            return 0; // unknown
        }

        // Reads the live state, bypassing the cached value.
        return bluetoothState2CAE(bluetoothAdapter.getState());
    }

    /**
     * Maps STATE_OFF, STATE_ON, STATE_TURNING_OFF and STATE_TURNING_ON to 1 through 4 in that
     * order, so STATE_TURNING_ON gives 4; anything else gives 0.
     */
    public static int bluetoothState2CAE(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return 1;
            case BluetoothAdapter.STATE_ON:
                return 2;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return 3;
            case BluetoothAdapter.STATE_TURNING_ON:
                return 4;
            default:
                return 0; // unknown
        }
    }

    public static boolean supportRequestMtu() {
        return true;
    }


}
