/*
 * Stores typed key-value nodes through a storage delegate and a node cache, and also keeps a
 * separate map of strings held only in memory. Each typed put, append, update, delete and get
 * turns its value into text plus an UpNodeType. It then builds an UpOperateNodeParam and runs the
 * matching operator from UpNodeOperatorFactory under databaseLock. Sub-node queries read the cache
 * directly, convert the child data to typed node objects and sort them. Memory-string changes
 * report through the same change notifier that is handed to the operators and where listeners
 * register.
 */
package com.galdarix.uhome.uplus.storage

import com.galdarix.uhome.uplus.storage.cachenode.CacheNodeDelegate
import com.galdarix.uhome.uplus.storage.cachenode.UpCacheNodeManager
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.delegate.UpDataChangeNotifier
import com.galdarix.uhome.uplus.storage.delegate.impl.UpDataChangeManager
import com.galdarix.uhome.uplus.storage.node.UpBooleanNode
import com.galdarix.uhome.uplus.storage.node.UpDoubleNode
import com.galdarix.uhome.uplus.storage.node.UpFloatNode
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode
import com.galdarix.uhome.uplus.storage.node.UpLongNode
import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType
import com.galdarix.uhome.uplus.storage.node.UpStringNode
import com.galdarix.uhome.uplus.storage.node.UpTypedNode
import com.galdarix.uhome.uplus.storage.operator.UpNodeOperatorFactory
import com.galdarix.uhome.uplus.storage.operator.UpOperateNodeParam
import com.galdarix.uhome.uplus.storage.operator.UpOperatorType

/**
 * The storage delegate is shared with the cache node manager and passed into every operator param,
 * so the operators and the cache work against the same backing store.
 */
class UpStorageManager(private val storageDelegate: StorageDelegate, isAutoLoadNodeToMemory: Boolean) : UpStorage {
    /**
     * Holds the memory-only strings. A linked map keeps insertion order, which fixes the order of
     * delete notifications in clearMemoryString. Null values are stored as real entries, so
     * presence is tested with containsKey rather than by reading the value.
     */
    private val stringMap = linkedMapOf<String, String?>()
    /**
     * Receives this manager itself and goes into every operator param, so node operators and the
     * memory-string methods share one notifier.
     */
    private val dataChangeDelegate: UpDataChangeNotifier = UpDataChangeManager(this)
    /**
     * The auto-load flag is passed straight to the cache manager, and every name lookup in this
     * class goes through it.
     */
    private val cacheNodeManager: CacheNodeDelegate = UpCacheNodeManager(storageDelegate, isAutoLoadNodeToMemory)

    /**
     * Serializes the put, operate and get paths. The memory-string methods, clearAllNodes and
     * getSubNodes do not take it.
     */
    private val databaseLock = Any()

    /**
     * Stores the Int as its decimal text, so 42 becomes "42" with type INTEGER. The other put
     * methods follow the same pattern with their own type.
     */
    override fun putIntValue(name: String?, value: Int): Boolean {
        return putValue(name, value.toString(), UpNodeType.INTEGER)
    }

    override fun putLongValue(name: String?, value: Long): Boolean {
        return putValue(name, value.toString(), UpNodeType.LONG)
    }

    /**
     * Float text comes from toString, so 1.5f is stored as "1.5" and later read back by
     * getFloatValue through toFloat.
     */
    override fun putFloatValue(name: String?, value: Float): Boolean {
        return putValue(name, value.toString(), UpNodeType.FLOAT)
    }

    override fun putDoubleValue(name: String?, value: Double): Boolean {
        return putValue(name, value.toString(), UpNodeType.DOUBLE)
    }

    override fun putBooleanValue(name: String?, value: Boolean): Boolean {
        return putValue(name, value.toString(), UpNodeType.BOOLEAN)
    }

    override fun putStringValue(name: String?, value: String?): Boolean {
        return putValue(name, value, UpNodeType.STRING)
    }

    /**
     * Chooses update when the cache already knows the name and append otherwise, so callers need
     * not know whether the node exists. A null value is stored as the empty string. A null or
     * empty name returns false without touching storage.
     */
    private fun putValue(name: String?, value: String?, type: UpNodeType): Boolean {
        // doOperateNode takes databaseLock again, but JVM monitors are reentrant, so the nested
        // lock does not block. Holding the lock across both the lookup and the write keeps other
        // locked writers from changing the node in between.
        return synchronized(databaseLock) { if (!name.isNullOrEmpty()) {
            val node = cacheNodeManager.searchNodeData(name)
            val valueStringCheck = getNullString(value)
            if (node != null) {
                updateNode(name, valueStringCheck, type)
            } else {
                appendNode(name, valueStringCheck, type)
            }
        } else {
            UpStorageLog.logger().info("put node failed:name is null or empty")
            false
        } }
    }

    /**
     * Appends without the existence check that putValue makes. What happens when the name already
     * exists is up to the APPEND operator.
     */
    override fun appendNode(name: String?, value: Int): Boolean {
        return appendNode(name, value.toString(), UpNodeType.INTEGER)
    }

    override fun appendNode(name: String?, value: Long): Boolean {
        return appendNode(name, value.toString(), UpNodeType.LONG)
    }

    override fun appendNode(name: String?, value: Float): Boolean {
        return appendNode(name, value.toString(), UpNodeType.FLOAT)
    }

    override fun appendNode(name: String?, value: Double): Boolean {
        return appendNode(name, value.toString(), UpNodeType.DOUBLE)
    }

    override fun appendNode(name: String?, value: Boolean): Boolean {
        return appendNode(name, value.toString(), UpNodeType.BOOLEAN)
    }

    /**
     * A null String becomes "" before the append, the same as in putValue.
     */
    override fun appendNode(name: String?, value: String?): Boolean {
        return appendNode(name, getNullString(value), UpNodeType.STRING)
    }

    override fun updateNode(name: String?, value: Int): Boolean {
        return updateNode(name, value.toString(), UpNodeType.INTEGER)
    }

    override fun updateNode(name: String?, value: Long): Boolean {
        return updateNode(name, value.toString(), UpNodeType.LONG)
    }

    override fun updateNode(name: String?, value: Float): Boolean {
        return updateNode(name, value.toString(), UpNodeType.FLOAT)
    }

    override fun updateNode(name: String?, value: Double): Boolean {
        return updateNode(name, value.toString(), UpNodeType.DOUBLE)
    }

    override fun updateNode(name: String?, value: Boolean): Boolean {
        return updateNode(name, value.toString(), UpNodeType.BOOLEAN)
    }

    override fun updateNode(name: String?, value: String?): Boolean {
        return updateNode(name, getNullString(value), UpNodeType.STRING)
    }

    /**
     * Deletes always pass STRING as the type and an empty value, whatever type the node was stored
     * with.
     */
    override fun deleteNode(name: String?): Boolean {
        return doOperateNode(name, UpNodeType.STRING, "", UpOperatorType.DELETE)
    }

    /**
     * The log line runs first, so every call is logged, even a rejected one. A null or empty name
     * returns false before any param is built. Otherwise the result comes from the operator chosen
     * for operateType.
     */
    private fun doOperateNode(name: String?, type: UpNodeType, value: String, operateType: UpOperatorType): Boolean {
        synchronized(databaseLock) {
            UpStorageLog.logger().info("doOperateNode name = $name, type = $type, value = $value, operateType = $operateType")
            if (name.isNullOrEmpty()) {
                return false
            }
            val param = UpOperateNodeParam(storageDelegate, dataChangeDelegate, cacheNodeManager, name, value, type)
            return UpNodeOperatorFactory.getOperator(operateType, param).doOperateNode()
        }
    }

    /**
     * The default is used only when getNode returns null. A stored value is converted with toInt.
     */
    override fun getIntValue(name: String?, defaultValue: Int): Int {
        return getNode(name, UpNodeType.INTEGER)?.toInt() ?: defaultValue
    }

    override fun getDoubleValue(name: String?, defaultValue: Double): Double {
        return getNode(name, UpNodeType.DOUBLE)?.toDouble() ?: defaultValue
    }

    override fun getFloatValue(name: String?, defaultValue: Float): Float {
        return getNode(name, UpNodeType.FLOAT)?.toFloat() ?: defaultValue
    }

    override fun getLongValue(name: String?, defaultValue: Long): Long {
        return getNode(name, UpNodeType.LONG)?.toLong() ?: defaultValue
    }

    /**
     * A node that was put with a null value holds "", so this returns "" rather than defaultValue.
     */
    override fun getStringValue(name: String?, defaultValue: String?): String? {
        return getNode(name, UpNodeType.STRING) ?: defaultValue
    }

    /**
     * Kotlin's toBoolean yields true only for "true" in any letter case, so any other stored text
     * reads as false.
     */
    override fun getBooleanValue(name: String?, defaultValue: Boolean): Boolean {
        return getNode(name, UpNodeType.BOOLEAN)?.toBoolean() ?: defaultValue
    }

    /**
     * The casts rely on processChildren building UpIntegerNode objects for the INTEGER type. The
     * other typed sub-node getters rely on the same match between type and node class.
     */
    override fun getIntSubNodes(name: String?, type: UpOrderedType): List<UpIntegerNode>? {
        return getSubNodes(name, UpNodeType.INTEGER, type)?.map { it as UpIntegerNode }?.toList()
    }

    override fun getLongSubNodes(name: String?, type: UpOrderedType): List<UpLongNode>? {
        return getSubNodes(name, UpNodeType.LONG, type)?.map { it as UpLongNode }?.toList()
    }

    override fun getFloatSubNodes(name: String?, type: UpOrderedType): List<UpFloatNode>? {
        return getSubNodes(name, UpNodeType.FLOAT, type)?.map { it as UpFloatNode }?.toList()
    }

    override fun getDoubleSubNodes(name: String?, type: UpOrderedType): List<UpDoubleNode>? {
        return getSubNodes(name, UpNodeType.DOUBLE, type)?.map { it as UpDoubleNode }?.toList()
    }

    /**
     * Boolean and String children take no ordering argument, and processChildren sorts them by
     * name regardless of the default ASC passed down.
     */
    override fun getBooleanSubNodes(name: String?): List<UpBooleanNode>? {
        return getSubNodes(name, UpNodeType.BOOLEAN)?.map { it as UpBooleanNode }?.toList()
    }

    override fun getStringSubNodes(name: String?): List<UpStringNode>? {
        return getSubNodes(name, UpNodeType.STRING)?.map { it as UpStringNode }?.toList()
    }

    /**
     * This goes through the cache manager, so the cached nodes are dropped with the table. It does
     * not take databaseLock and does not go through the change notifier.
     */
    override fun clearAllNodes() {
        cacheNodeManager.deleteAllNodeData()
    }

    /**
     * Returns null when the name is null or empty, when no node has that name, or when the
     * parent's stored type differs from the requested type. Only a parent of the matching type
     * reaches processChildren.
     */
    private fun getSubNodes(
        name: String?,
        type: UpNodeType,
        orderedType: UpOrderedType = UpOrderedType.ASC
    ): List<UpTypedNode<out Any>>? {
        if (!name.isNullOrEmpty()) {
            val node = cacheNodeManager.searchNodeData(name)
            when {
                node == null -> {
                    UpStorageLog.logger()
                        .info("get subNodes is null:the node named {} does not exist", name)
                }
                node.type != type -> {
                    UpStorageLog.logger().info(
                        "get subNodes is null:node type mismatch,source node type:{},target node type:{}", type, node.type
                    )
                }
                else -> {
                    return processChildren(name, type, orderedType)
                }
            }
        } else {
            UpStorageLog.logger().info("get subNodes is null:name is null or empty")
        }
        return null
    }

    /**
     * Returns null when the parent has no children, and also for any type not handled by the
     * branches below. String and boolean children are sorted by node name. Numeric children are
     * sorted by value with a comparator picked from orderedType.
     */
    private fun processChildren(name: String, type: UpNodeType, orderedType: UpOrderedType): List<UpTypedNode<out Any>>? {
        val children = cacheNodeManager.searchChildrenData(name)
        if (children.isEmpty()) {
            UpStorageLog.logger().info("get subNodes is null:the node named {} does not contain children", name)
        } else {
            if (type == UpNodeType.STRING) {
                return UpStorageHelper.convertNotNumberNode(children, name) { data: UpNodeData ->
                    UpStringNode(data.name, data.value)
                }.sortedBy { it.name }
            } else if (type == UpNodeType.BOOLEAN) {
                return UpStorageHelper.convertNotNumberNode(children, name) { data: UpNodeData ->
                    UpBooleanNode(data.name, data.value.toBoolean())
                }.sortedBy { it.name }
            } else if (type == UpNodeType.INTEGER) {
                // Each numeric branch gives the helper three lambdas: a check that the text
                // parses, a builder for the typed node, and the parser itself. For example, "12"
                // passes toIntOrNull and becomes UpIntegerNode(name, 12), while "abc" fails the
                // check.
                return UpStorageHelper.convertNumberNode(children, name,
                    { value: String -> value.toIntOrNull() != null },
                    { data: UpNodeData, value: Int -> UpIntegerNode(data.name, value) },
                    { value: String -> value.toInt() }
                ).sortedWith(UpStorageHelper.intComparator(orderedType))
            } else if (type == UpNodeType.LONG) {
                return UpStorageHelper.convertNumberNode(children, name,
                    { value: String -> value.toLongOrNull() != null },
                    { data: UpNodeData, value: Long -> UpLongNode(data.name, value) },
                    { value: String -> value.toLong() }
                ).sortedWith(UpStorageHelper.longComparator(orderedType))
            } else if (type == UpNodeType.FLOAT) {
                return UpStorageHelper.convertNumberNode(children, name,
                    { value: String -> value.toFloatOrNull() != null },
                    { data: UpNodeData, value: Float -> UpFloatNode(data.name, value) },
                    { value: String -> value.toFloat() }
                ).sortedWith(UpStorageHelper.floatComparator(orderedType))
            } else if (type == UpNodeType.DOUBLE) {
                return UpStorageHelper.convertNumberNode(children, name,
                    { value: String -> value.toDoubleOrNull() != null },
                    { data: UpNodeData, value: Double -> UpDoubleNode(data.name, value) },
                    { value: String -> value.toDouble() }
                ).sortedWith(UpStorageHelper.doubleComparator(orderedType))
            }
        }
        return null
    }

    /**
     * The private string overloads are the single route from the typed public append and update
     * methods into doOperateNode.
     */
    private fun appendNode(name: String?, value: String, type: UpNodeType): Boolean {
        return doOperateNode(name, type, value, UpOperatorType.APPEND)
    }

    private fun updateNode(name: String?, value: String, type: UpNodeType): Boolean {
        return doOperateNode(name, type, value, UpOperatorType.UPDATE)
    }

    /**
     * Passes an empty value because a GET carries none, and returns the operator's text. A null or
     * empty name returns null before any operator is built.
     */
    private fun getNode(name: String?, type: UpNodeType): String? {
        synchronized(databaseLock) {
            UpStorageLog.logger().info("getNode name = $name, type = $type")
            if (name.isNullOrEmpty()) {
                UpStorageLog.logger().info("getNode node failed:name is null or empty")
                return null
            }
            val param = UpOperateNodeParam(storageDelegate, dataChangeDelegate, cacheNodeManager, name, "", type)
            return UpNodeOperatorFactory.getOperator(UpOperatorType.GET, param).getOperateNodeData()
        }
    }

    /**
     * Notifies "update" only when the key is new or its value changes. For example,
     * putMemoryString("a", null) on an absent key stores null and notifies. Repeating the same
     * call finds the key, sees that null equals null and does nothing.
     */
    override fun putMemoryString(key: String, value: String?) {
        UpStorageLog.logger().info("putMemoryString key={},value={}", key, value)

        if (stringMap.containsKey(key)) {
            if (stringMap[key] != value) {
                stringMap[key] = value
                dataChangeDelegate.notifyDataChange("update", key)
            }
        } else {
            stringMap[key] = value
            dataChangeDelegate.notifyDataChange("update", key)
        }
    }

    /**
     * Removing an absent key is silent. Only a real removal sends a "delete" notification.
     */
    override fun deleteMemoryString(key: String) {
        UpStorageLog.logger().info("deleteMemoryString key={}", key)

        if (stringMap.containsKey(key)) {
            stringMap.remove(key)
            dataChangeDelegate.notifyDataChange("delete", key)
        }
    }

    /**
     * A key stored with null returns null, not defaultValue, because presence is tested with
     * containsKey.
     */
    override fun getMemoryString(key: String, defaultValue: String?): String? {
        UpStorageLog.logger().info("getMemoryString key={}, defaultValue={}", key, defaultValue)

        return if (stringMap.containsKey(key)) {
            stringMap[key]
        } else {
            defaultValue
        }
    }

    /**
     * Keys are copied before clear so that every notification is sent after the map is empty. A
     * listener calling getMemoryString during a "delete" callback already sees no entries.
     * Notifications follow the map's insertion order.
     */
    override fun clearMemoryString() {
        val keys = linkedSetOf<String>()
        stringMap.keys.forEach {
            keys.add(it)
        }
        stringMap.clear()
        keys.forEach {
            dataChangeDelegate.notifyDataChange("delete", it)
        }
    }

    /**
     * Registration is passed unchanged to the notifier that the memory-string methods and the node
     * operators share.
     */
    override fun registerDataChangeListener(key: String, listener: OnDataChangeListener) {
        dataChangeDelegate.registerDataChangeListener(key, listener)
    }

    override fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener) {
        dataChangeDelegate.unregisterDataChangeListener(key, listener)
    }

    override fun registerNodeChangeListener(key: String, listener: OnDataChangeListener) {
        dataChangeDelegate.registerNodeChangeListener(key, listener)
    }

    override fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener) {
        dataChangeDelegate.unregisterNodeChangeListener(key, listener)
    }

    /**
     * Public helper that maps null to "". It is used by putValue and by the String append and
     * update overloads, so a null String value is stored as an empty node value.
     */
    fun getNullString(value: String?): String {
        return value ?: ""
    }
}
