package com.galdarix.uhome.uplus.storage

/**
 * Told when a memory string (data listener) or a node (node listener) under its key changes;
 * action is "add", "update" or "delete".
 */
interface OnDataChangeListener {
    fun onDataChanged(storage: UpStorage, action: String, key: String)
}
