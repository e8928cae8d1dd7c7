/*
 * Wraps a listener in a new OnDataChangeListener that forwards every call to it with the same
 * arguments.
 */
package com.galdarix.uhome.uplus.storage.adapter

import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpStorage

class OnDataChangeListenerAdapter(origin: OnDataChangeListener) {

    companion object {
        private const val TAG = "OnDataChangeListenerAda"
    }

    /**
     * This is a different object from origin, so any identity-based lookup sees the wrapper, not
     * the wrapped listener.
     */
    val old: OnDataChangeListener

    init {
        old = object : OnDataChangeListener {
            override fun onDataChanged(storage: UpStorage, action: String, key: String) {
                origin.onDataChanged(storage, action, key)
            }
        }
    }
}
