/*
 * Node operations behind an in-memory cache, mirroring the table's create, update, delete and
 * search, and loadNodeToMemory fills that cache. Names here are non-null, unlike UpStorage's.
 */
package com.galdarix.uhome.uplus.storage.cachenode

import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType

/**
 * The node table with an in-memory cache in front of it.
 */
interface CacheNodeDelegate {
    fun createNodeData(name: String, type: UpNodeType, value: String?): UpNodeData?
    fun updateNodeData(name: String, uuid: String, type: UpNodeType, newValue: String?): Boolean
    fun deleteNodeData(name: String): Boolean
    fun deleteAllNodeData()
    fun searchNodeData(name: String): UpNodeData?
    fun searchChildrenData(name: String): List<UpNodeData>
    fun loadNodeToMemory()
}
