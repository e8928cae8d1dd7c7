/*
 * Keeps two separate listener registries keyed by name, one for data (memory string) changes and
 * one for node changes, and calls the matching set when a change is notified. Registration and
 * notification may run on different threads. The concurrent map and copy-on-write sets let a
 * notify loop iterate while listeners are added or removed.
 */
package com.galdarix.uhome.uplus.storage.delegate.impl

import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpStorage
import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.delegate.UpDataChangeNotifier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Listeners are called on the thread that made the change, with the storage they belong to.
 */
class UpDataChangeManager(private val storage: UpStorage) : UpDataChangeNotifier {

    /**
     * Empty sets stay in the map after their last listener is removed; lookups treat an empty set
     * like no entry.
     */
    private val dataListeners = ConcurrentHashMap<String, CopyOnWriteArraySet<OnDataChangeListener>>()
    private val nodeListeners = ConcurrentHashMap<String, CopyOnWriteArraySet<OnDataChangeListener>>()

    override fun registerDataChangeListener(key: String, listener: OnDataChangeListener) {
        dataListeners.getOrPut(key) { CopyOnWriteArraySet() }.add(listener)
    }

    override fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener) {
        dataListeners[key]?.remove(listener)
    }

    override fun registerNodeChangeListener(key: String, listener: OnDataChangeListener) {
        nodeListeners.getOrPut(key) { CopyOnWriteArraySet() }.add(listener)
    }

    override fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener) {
        nodeListeners[key]?.remove(listener)
    }

    override fun notifyDataChange(action: String, key: String) {
        // A key with no registered set notifies nobody.
        dataListeners[key]?.forEach { it.onDataChanged(storage, action, key) }
    }

    override fun notifyNodeChange(action: String, key: String) {
        nodeListeners[key]?.forEach { it.onDataChanged(storage, action, key) }
    }

    override fun hasNodeOrParentNodeListener(name: String): Boolean {
        // Checks each name that makeNames derives from name; an absent or empty set counts as no
        // listener.
        return UpStorageHelper.makeNames(name).any { !nodeListeners[it].isNullOrEmpty() }
    }
}
