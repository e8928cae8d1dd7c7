package com.galdarix.uhome.uplus.storage.delegate

import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType

/**
 * The persistent node table under the storage. Deleting a node deletes its sub-nodes with it.
 */
interface StorageDelegate {
    fun createNode(name: String, type: UpNodeType, value: String?): UpNodeData?
    fun updateNode(uuid: String, type: UpNodeType, newValue: String?): Boolean
    fun deleteNode(name: String): Boolean
    fun searchNode(name: String): UpNodeData?

    /**
     * Every node below name, at any depth.
     */
    fun searchChildren(name: String): List<UpNodeData>
    fun searchAllNode(): List<UpNodeData>
    fun deleteNodeTable()

    fun beginTransaction(): Boolean
    fun setTransactionSuccessful()
    fun endTransaction()
}
