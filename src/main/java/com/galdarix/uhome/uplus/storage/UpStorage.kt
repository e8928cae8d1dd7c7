/*
 * The storage contract has three parts. Typed values are kept under path names ("a/b/c"), along
 * with node operations and typed sub-node listing over those paths. Process-lifetime memory
 * strings are kept under plain keys. Listeners registered per key are told of changes to either.
 */
package com.galdarix.uhome.uplus.storage

import com.galdarix.uhome.uplus.storage.node.UpBooleanNode
import com.galdarix.uhome.uplus.storage.node.UpDoubleNode
import com.galdarix.uhome.uplus.storage.node.UpFloatNode
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode
import com.galdarix.uhome.uplus.storage.node.UpLongNode
import com.galdarix.uhome.uplus.storage.node.UpStringNode

/**
 * The app's key/value store. Names are paths ("a/b/c"): a node's sub-nodes are the nodes one level
 * below it. Memory strings live only as long as the process.
 */
interface UpStorage {
    /**
     * Each put takes a nullable path name and returns a Boolean result, and putStringValue also
     * accepts a null value.
     */
    fun putIntValue(name: String?, value: Int): Boolean
    fun putLongValue(name: String?, value: Long): Boolean
    fun putFloatValue(name: String?, value: Float): Boolean
    fun putDoubleValue(name: String?, value: Double): Boolean
    fun putBooleanValue(name: String?, value: Boolean): Boolean
    fun putStringValue(name: String?, value: String?): Boolean

    /**
     * defaultValue is the result to use when the name has no stored value of that type, and only
     * the string getter may return null.
     */
    fun getIntValue(name: String?, defaultValue: Int): Int
    fun getLongValue(name: String?, defaultValue: Long): Long
    fun getFloatValue(name: String?, defaultValue: Float): Float
    fun getDoubleValue(name: String?, defaultValue: Double): Double
    fun getBooleanValue(name: String?, defaultValue: Boolean): Boolean
    fun getStringValue(name: String?, defaultValue: String?): String?

    fun appendNode(name: String?, value: Int): Boolean
    /**
     * appendNode and updateNode come in the same six value types as the put methods, with
     * appendNode creating a node and updateNode changing an existing one.
     */
    fun appendNode(name: String?, value: Long): Boolean
    fun appendNode(name: String?, value: Float): Boolean
    fun appendNode(name: String?, value: Double): Boolean
    fun appendNode(name: String?, value: Boolean): Boolean
    fun appendNode(name: String?, value: String?): Boolean

    fun updateNode(name: String?, value: Int): Boolean
    fun updateNode(name: String?, value: Long): Boolean
    fun updateNode(name: String?, value: Float): Boolean
    fun updateNode(name: String?, value: Double): Boolean
    fun updateNode(name: String?, value: Boolean): Boolean
    fun updateNode(name: String?, value: String?): Boolean

    /**
     * Takes one path name; the SQLite delegate removes the node itself and every node whose name
     * starts with "name/".
     */
    fun deleteNode(name: String?): Boolean

    /**
     * Only numeric sub-node lists take an UpOrderedType to sort by value, the boolean and string
     * lists take no order, and every list result is nullable.
     */
    fun getIntSubNodes(name: String?, type: UpOrderedType): List<UpIntegerNode>?
    fun getLongSubNodes(name: String?, type: UpOrderedType): List<UpLongNode>?
    fun getFloatSubNodes(name: String?, type: UpOrderedType): List<UpFloatNode>?
    fun getDoubleSubNodes(name: String?, type: UpOrderedType): List<UpDoubleNode>?
    fun getBooleanSubNodes(name: String?): List<UpBooleanNode>?
    fun getStringSubNodes(name: String?): List<UpStringNode>?

    fun clearAllNodes()

    /**
     * Memory strings use non-null keys kept apart from node names, and the value may be null.
     */
    fun putMemoryString(key: String, value: String?)
    fun getMemoryString(key: String, defaultValue: String?): String?
    fun deleteMemoryString(key: String)
    /**
     * Clears every memory string, while clearAllNodes is the separate call that clears nodes.
     */
    fun clearMemoryString()

    /**
     * Data listeners follow memory strings and node listeners follow nodes, and each unregister
     * call takes the same key and listener that were registered.
     */
    fun registerDataChangeListener(key: String, listener: OnDataChangeListener)
    fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener)
    fun registerNodeChangeListener(key: String, listener: OnDataChangeListener)
    fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener)
}
