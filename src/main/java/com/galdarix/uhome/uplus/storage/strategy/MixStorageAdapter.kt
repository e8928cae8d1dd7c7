/*
 * Implements UpStorage over two stores: oldStorage, an UpStorageManager on the given delegate, and
 * newStorage, a RustStorageAdapter, each built lazily on first use. Plain puts and deletes go to
 * both stores, and only newStorage's result is returned. Memory strings, reads, sub-node lists and
 * listener registration use newStorage alone. oldStorage decides append and update, which are then
 * mirrored into newStorage as puts so that the store used for reads stays in step.
 */
package com.galdarix.uhome.uplus.storage.strategy

import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpOrderedType
import com.galdarix.uhome.uplus.storage.UpStorage
import com.galdarix.uhome.uplus.storage.UpStorageManager
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.node.UpBooleanNode
import com.galdarix.uhome.uplus.storage.node.UpDoubleNode
import com.galdarix.uhome.uplus.storage.node.UpFloatNode
import com.galdarix.uhome.uplus.storage.node.UpIntegerNode
import com.galdarix.uhome.uplus.storage.node.UpLongNode
import com.galdarix.uhome.uplus.storage.node.UpStringNode

/**
 * 数据存储过渡适配器
 */
class MixStorageAdapter(private val storageDelegate: StorageDelegate) : UpStorage {
    /**
     * Built only when a put, delete, append or update first runs, so a caller that only reads
     * never creates it.
     */
    private val oldStorage: UpStorageManager by lazy {
        UpStorageManager(storageDelegate, true)
    }
    /**
     * Also lazy, and created on the first call that reaches it.
     */
    private val newStorage: RustStorageAdapter by lazy {
        RustStorageAdapter()
    }

    /**
     * 存储数据
     */
    override fun putIntValue(name: String?, value: Int): Boolean {
        // The old store's result is ignored. If it fails but newStorage succeeds, true is returned
        // and the two stores differ for this name. The same holds for each typed put below and for
        // deleteNode.
        oldStorage.putIntValue(name, value)
        return newStorage.putIntValue(name, value)
    }

    override fun putLongValue(name: String?, value: Long): Boolean {
        oldStorage.putLongValue(name, value)
        return newStorage.putLongValue(name, value)
    }

    override fun putFloatValue(name: String?, value: Float): Boolean {
        oldStorage.putFloatValue(name, value)
        return newStorage.putFloatValue(name, value)
    }

    override fun putDoubleValue(name: String?, value: Double): Boolean {
        oldStorage.putDoubleValue(name, value)
        return newStorage.putDoubleValue(name, value)
    }

    override fun putBooleanValue(name: String?, value: Boolean): Boolean {
        oldStorage.putBooleanValue(name, value)
        return newStorage.putBooleanValue(name, value)
    }

    override fun putStringValue(name: String?, value: String?): Boolean {
        oldStorage.putStringValue(name, value)
        return newStorage.putStringValue(name, value)
    }

    /**
     * Memory strings exist only in newStorage, and oldStorage is never given them.
     */
    override fun putMemoryString(key: String, value: String?) {
        newStorage.putMemoryString(key, value)
    }

    /** 删除数据 */
    override fun deleteNode(name: String?): Boolean {
        // Deletes from oldStorage first so that both stores drop the node. As with puts, only
        // newStorage's result decides the return value.
        oldStorage.deleteNode(name)
        return newStorage.deleteNode(name)
    }

    override fun deleteMemoryString(key: String) {
        newStorage.deleteMemoryString(key)
    }

    override fun clearAllNodes() {
    }

    override fun clearMemoryString() {
        newStorage.clearMemoryString()
    }

    /** 获取数据 */
    override fun getIntValue(name: String?, defaultValue: Int): Int {
        // Reads come only from newStorage. Nodes added or changed through appendNode or updateNode
        // are put into newStorage as well, so they are returned here.
        return newStorage.getIntValue(name, defaultValue)
    }

    /**
     * Like getIntValue, this reads only newStorage, so its result does not depend on what
     * oldStorage holds.
     */
    override fun getLongValue(name: String?, defaultValue: Long): Long {
        return newStorage.getLongValue(name, defaultValue)
    }

    override fun getFloatValue(name: String?, defaultValue: Float): Float {
        return newStorage.getFloatValue(name, defaultValue)
    }

    override fun getDoubleValue(name: String?, defaultValue: Double): Double {
        return newStorage.getDoubleValue(name, defaultValue)
    }

    override fun getBooleanValue(name: String?, defaultValue: Boolean): Boolean {
        return newStorage.getBooleanValue(name, defaultValue)
    }

    override fun getStringValue(name: String?, defaultValue: String?): String? {
        return newStorage.getStringValue(name, defaultValue)
    }

    /**
     * Memory reads also come only from newStorage, matching putMemoryString.
     */
    override fun getMemoryString(key: String, defaultValue: String?): String? {
        return newStorage.getMemoryString(key, defaultValue)
    }

    /** 获取子节点 */
    override fun getIntSubNodes(
        name: String?,
        type: UpOrderedType
    ): List<UpIntegerNode>? {
        // Sub-node lists are also taken only from newStorage, which also receives append and
        // update data.
        return newStorage.getIntSubNodes(name, type)
    }

    /**
     * The ordering type is passed straight to newStorage, as for the int sub-nodes.
     */
    override fun getLongSubNodes(
        name: String?,
        type: UpOrderedType
    ): List<UpLongNode>? {
        return newStorage.getLongSubNodes(name, type)
    }

    override fun getFloatSubNodes(
        name: String?,
        type: UpOrderedType
    ): List<UpFloatNode>? {
        return newStorage.getFloatSubNodes(name, type)
    }

    override fun getDoubleSubNodes(
        name: String?,
        type: UpOrderedType
    ): List<UpDoubleNode>? {
        return newStorage.getDoubleSubNodes(name, type)
    }

    /**
     * Boolean and string sub-node lists take no ordering type.
     */
    override fun getBooleanSubNodes(name: String?): List<UpBooleanNode>? {
        return newStorage.getBooleanSubNodes(name)
    }

    override fun getStringSubNodes(name: String?): List<UpStringNode>? {
        return newStorage.getStringSubNodes(name)
    }

    /**
     * Listeners are given to newStorage only and oldStorage never receives them, so they can only
     * be told of changes that newStorage handles.
     */
    override fun registerDataChangeListener(key: String, listener: OnDataChangeListener) {
        newStorage.registerDataChangeListener(key, listener)
    }

    override fun registerNodeChangeListener(key: String, listener: OnDataChangeListener) {
        newStorage.registerNodeChangeListener(key, listener)
    }

    override fun unregisterDataChangeListener(key: String, listener: OnDataChangeListener) {
        newStorage.unregisterDataChangeListener(key, listener)
    }

    override fun unregisterNodeChangeListener(key: String, listener: OnDataChangeListener) {
        newStorage.unregisterNodeChangeListener(key, listener)
    }

    /** append、update 先操作旧存储，成功后写入新存储 */
    override fun appendNode(name: String?, value: Boolean): Boolean {
        // The old store decides whether the append or update is allowed. On success the value is
        // put into newStorage too (it has no append or update), since reads come from there.
        return oldStorage.appendNode(name, value) && newStorage.putBooleanValue(name, value)
    }

    /**
     * With &&, a false from oldStorage skips the newStorage put. If oldStorage succeeds but the
     * put fails, false is returned even though oldStorage has already changed.
     */
    override fun appendNode(name: String?, value: Double): Boolean {
        return oldStorage.appendNode(name, value) && newStorage.putDoubleValue(name, value)
    }

    override fun appendNode(name: String?, value: Float): Boolean {
        return oldStorage.appendNode(name, value) && newStorage.putFloatValue(name, value)
    }

    override fun appendNode(name: String?, value: Int): Boolean {
        return oldStorage.appendNode(name, value) && newStorage.putIntValue(name, value)
    }

    override fun appendNode(name: String?, value: Long): Boolean {
        return oldStorage.appendNode(name, value) && newStorage.putLongValue(name, value)
    }

    override fun appendNode(name: String?, value: String?): Boolean {
        return oldStorage.appendNode(name, value) && newStorage.putStringValue(name, value)
    }

    /**
     * Update follows the same order as append. A refusal by oldStorage leaves newStorage untouched
     * for this name.
     */
    override fun updateNode(name: String?, value: Boolean): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putBooleanValue(name, value)
    }

    override fun updateNode(name: String?, value: Double): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putDoubleValue(name, value)
    }

    override fun updateNode(name: String?, value: Float): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putFloatValue(name, value)
    }

    override fun updateNode(name: String?, value: Int): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putIntValue(name, value)
    }

    override fun updateNode(name: String?, value: Long): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putLongValue(name, value)
    }

    /**
     * A null value is passed to both stores unchanged, and how each treats it is left to that
     * store.
     */
    override fun updateNode(name: String?, value: String?): Boolean {
        return oldStorage.updateNode(name, value) && newStorage.putStringValue(name, value)
    }
}
