/*
 * Forwards Bluetooth adapter on and off transitions to an optional listener set by its owner.
 */
package com.galdarix.uhome.uplus.bind.broadcast

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.uplus.bind.interfaceutil.BleChangeListener

class BluetoothBroadcastReceiver : BroadcastReceiver() {

    var bleChangeListener: BleChangeListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
            // The fallback Int.MIN_VALUE matches no state, so a missing extra is ignored, as are
            // the turning-on and turning-off states. The listener learns only that the state
            // changed, not which way, so it must query the adapter itself.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -0x80000000)) {
                BluetoothAdapter.STATE_OFF -> {
                    bleChangeListener?.bleStateChange()
                }
                BluetoothAdapter.STATE_ON -> {
                    bleChangeListener?.bleStateChange()
                }
            }
        }
    }
}
