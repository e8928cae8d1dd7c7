/*
 * Implements UpStorage by forwarding node, memory-string and listener calls to the RustStorage
 * object and converting its results into UpStorage's types. Each read or write unwraps the .value
 * of the RustStorage result, falling back to false or the caller's default where a non-null value
 * is required. Sub-node queries map RustStorage records into the Up*Node classes, and listeners
 * are wrapped in RustListenerAdapter. The class has no fields, and the append, update and
 * clear-all operations at the end never reach RustStorage.
 */
package com.galdarix.uhome.uplus.storage.strategy

import com.galdarix.uhome.uplus.rust.storage.RustStorage
import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpOrderedType
import com.galdarix.uhome.uplus.storage.UpStorage
import com.galdarix.uhome.uplus.storage.adapter.RustListenerAdapter
import com.galdarix.uhome.uplus.storage.node.UpBooleanNode
import com.galdarix.uhome.uplus.storage.node.UpDoubleNode
import com.galdarix.uhome.uplus.storage.node.UpFloatNode
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode
import com.galdarix.uhome.uplus.storage.node.UpLongNode
import com.galdarix.uhome.uplus.storage.node.UpStringNode

internal class RustStorageAdapter : UpStorage {

    /**
     * Each write returns the Boolean carried by the RustStorage result; when that result carries
     * null, the write is reported as false.
     */
    override fun putIntValue(name: String?, value: Int) = RustStorage.putIntValue(name, value).value ?: false
    override fun putLongValue(name: String?, value: Long) = RustStorage.putLongValue(name, value).value ?: false
    override fun putFloatValue(name: String?, value: Float) = RustStorage.putFloatValue(name, value).value ?: false
    override fun putDoubleValue(name: String?, value: Double) = RustStorage.putDoubleValue(name, value).value ?: false
    override fun putBooleanValue(name: String?, value: Boolean) = RustStorage.putBooleanValue(name, value).value ?: false
    override fun putStringValue(name: String?, value: String?) = RustStorage.putStringValue(name, value).value ?: false
    override fun putMemoryString(key: String, value: String?) { RustStorage.putMemoryString(key, value) }
    override fun deleteNode(name: String?) = RustStorage.deleteNode(name).value ?: false
    override fun deleteMemoryString(key: String) { RustStorage.deleteMemoryString(key) }
    override fun clearMemoryString() { RustStorage.clearMemoryString() }

    /**
     * The default is passed to RustStorage and reused here if the returned value is null; for
     * example getIntValue("k", 7) yields 7 whenever the result carries null.
     */
    override fun getIntValue(name: String?, defaultValue: Int) = RustStorage.getIntValue(name, defaultValue).value ?: defaultValue
    override fun getLongValue(name: String?, defaultValue: Long) = RustStorage.getLongValue(name, defaultValue).value ?: defaultValue
    override fun getFloatValue(name: String?, defaultValue: Float) = RustStorage.getFloatValue(name, defaultValue).value ?: defaultValue
    override fun getDoubleValue(name: String?, defaultValue: Double) = RustStorage.getDoubleValue(name, defaultValue).value ?: defaultValue
    override fun getBooleanValue(name: String?, defaultValue: Boolean) = RustStorage.getBooleanValue(name, defaultValue).value ?: defaultValue
    /**
     * The String getters return the result's value unchanged, so a null there reaches the caller
     * as null rather than being replaced by defaultValue in this class.
     */
    override fun getStringValue(name: String?, defaultValue: String?): String? = RustStorage.getStringValue(name, defaultValue).value
    override fun getMemoryString(key: String, defaultValue: String?): String? = RustStorage.getMemoryString(key, defaultValue).value

    /**
     * The ordering is sent as type.ordinal, so the position of each UpOrderedType constant is what
     * RustStorage receives, and reordering the enum changes the requested order. A null result
     * yields null rather than an empty list.
     */
    override fun getIntSubNodes(
        name: String?, type: UpOrderedType
    ): List<UpIntegerNode>? = RustStorage.getIntSubNodes(name, type.ordinal).value?.map { data ->
        UpIntegerNode(data.name, data.value)
    }

    override fun getLongSubNodes(
        name: String?, type: UpOrderedType
    ): List<UpLongNode>? = RustStorage.getLongSubNodes(name, type.ordinal).value?.map { data ->
        UpLongNode(data.name, data.value)
    }

    override fun getFloatSubNodes(
        name: String?, type: UpOrderedType
    ): List<UpFloatNode>? = RustStorage.getFloatSubNodes(name, type.ordinal).value?.map { data ->
        UpFloatNode(data.name, data.value)
    }

    override fun getDoubleSubNodes(
        name: String?, type: UpOrderedType
    ): List<UpDoubleNode>? = RustStorage.getDoubleSubNodes(name, type.ordinal).value?.map { data ->
        UpDoubleNode(data.name, data.value)
    }

    /**
     * Boolean and String sub-node queries take no ordering argument and map records the same way
     * as the numeric ones.
     */
    override fun getBooleanSubNodes(name: String?): List<UpBooleanNode>? = RustStorage.getBooleanSubNodes(name).value?.map { data ->
        UpBooleanNode(data.name, data.value)
    }

    override fun getStringSubNodes(name: String?): List<UpStringNode>? = RustStorage.getStringSubNodes(name).value?.map { data ->
        UpStringNode(data.name, data.value)
    }

    /**
     * Memory-string and node changes go to separate RustStorage registrations: this method uses
     * the memory one and registerNodeChangeListener the node one, each through a newly built
     * RustListenerAdapter.
     */
    override fun registerDataChangeListener(key: String, listener: OnDataChangeListener) {
        RustStorage.addMemoryChangedListener(key, RustListenerAdapter(listener))
    }

    override fun registerNodeChangeListener(key: String, listener: OnDataChangeListener) {
        RustStorage.addNodeChangedListener(key, RustListenerAdapter(listener))
    }

    /**
     * Removal also wraps the listener in a new RustListenerAdapter before passing it to the
     * matching remove call.
     */
    override fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener) {
        RustStorage.removeMemoryChangedListener(key, RustListenerAdapter(listener))
    }

    override fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener) {
        RustStorage.removeNodeChangedListener(key, RustListenerAdapter(listener))
    }

    // no-ops that always report success
    override fun clearAllNodes() = Unit
    /**
     * These overloads ignore name and value, so after appendNode("a", 5) returns true a later
     * getIntValue("a", 0) still reads whatever RustStorage already held.
     */
    override fun appendNode(name: String?, value: Int) = true
    override fun appendNode(name: String?, value: Long) = true
    override fun appendNode(name: String?, value: Float) = true
    override fun appendNode(name: String?, value: Double) = true
    override fun appendNode(name: String?, value: Boolean) = true
    override fun appendNode(name: String?, value: String?) = true
    override fun updateNode(name: String?, value: Int) = true
    override fun updateNode(name: String?, value: Long) = true
    override fun updateNode(name: String?, value: Float) = true
    override fun updateNode(name: String?, value: Double) = true
    override fun updateNode(name: String?, value: Boolean) = true
    override fun updateNode(name: String?, value: String?) = true
}
