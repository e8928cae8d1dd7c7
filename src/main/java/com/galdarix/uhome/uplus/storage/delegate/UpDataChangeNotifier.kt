package com.galdarix.uhome.uplus.storage.delegate

import com.galdarix.uhome.uplus.storage.OnDataChangeListener

/**
 * Keeps the data (memory string) and node listeners by key and tells them of changes.
 */
interface UpDataChangeNotifier {
    fun registerDataChangeListener(key: String, listener: OnDataChangeListener)
    fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener)
    fun registerNodeChangeListener(key: String, listener: OnDataChangeListener)
    fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener)

    /**
     * Tells the data listeners of key.
     */
    fun notifyDataChange(action: String, key: String)

    /**
     * Tells the node listeners of key.
     */
    fun notifyNodeChange(action: String, key: String)

    /**
     * Whether a node listener is registered for name or for one of its parent nodes.
     */
    fun hasNodeOrParentNodeListener(name: String): Boolean
}
