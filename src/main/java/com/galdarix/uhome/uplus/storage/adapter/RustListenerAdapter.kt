/*
 * Bridges the two-argument Rust-side callback to the app listener, fetching the storage from
 * UpStorageInjection on each call.
 */
package com.galdarix.uhome.uplus.storage.adapter

import android.util.Log

import com.galdarix.uhome.uplus.rust.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpStorageInjection

class RustListenerAdapter(private val target: com.galdarix.uhome.uplus.storage.OnDataChangeListener) :
    OnDataChangeListener {
    override fun onDataChanged(action: String, name: String) {
        target.onDataChanged(UpStorageInjection.getStorage(), action, name)
        // Logged only after target returns normally.
        Log.d("UpStorageInjection", "onDataChanged: action=$action, name=$name.")
    }
}
