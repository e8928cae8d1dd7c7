/*
 * Keeps a name-keyed in-memory map in front of StorageDelegate. Writes go to the delegate first
 * and touch the map only when it reports success. Reads check the map and fill it from the
 * delegate on a miss. Once loadNodeToMemory has run, child queries for a cached parent are
 * answered from memory alone.
 */
package com.galdarix.uhome.uplus.storage.cachenode

import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType

import java.util.concurrent.ConcurrentHashMap

class UpCacheNodeManager(
    private val storageDelegate: StorageDelegate,
    isAutoLoadNodeToMemory: Boolean
) : CacheNodeDelegate {

    private val nodeCacheMap: ConcurrentHashMap<String, UpNodeData> = ConcurrentHashMap()

    /**
     * Volatile so the flag set by loadNodeToMemory on one thread is seen by searchChildrenData on
     * others; nothing resets it, not even deleteAllNodeData.
     */
    @Volatile
    private var isAllNodeLoaded: Boolean = false

    init {
        // The full delegate query then runs on the constructing thread.
        if (isAutoLoadNodeToMemory) {
            loadNodeToMemory()
        }
    }

    override fun createNodeData(name: String, type: UpNodeType, value: String?): UpNodeData? {
        val nodeData = storageDelegate.createNode(name, type, value)
        if (nodeData != null) {
            // An entry already cached under the same name is kept, so the returned node can differ
            // from the cached one.
            appendMemoryNode(nodeData)
        }
        return nodeData
    }

    override fun updateNodeData(
        name: String,
        uuid: String,
        type: UpNodeType,
        newValue: String?
    ): Boolean {
        // Storage is updated by uuid while the cache is keyed by name, so callers must pass a
        // matching pair.
        val success = storageDelegate.updateNode(uuid, type, newValue)
        if (success) {
            // This mutates the cached object's value in place, so anyone holding that object sees
            // the new value.
            updateMemoryNode(name, newValue)
        }
        return success
    }

    override fun deleteNodeData(name: String): Boolean {
        val success = storageDelegate.deleteNode(name)
        if (success) {
            // Removes the node and its descendants: deleting "a" drops "a" and "a/b" but keeps
            // "ab".
            deleteMemoryNode(name)
        }
        return success
    }

    override fun deleteAllNodeData() {
        storageDelegate.deleteNodeTable()
        // The map is cleared whatever deleteNodeTable did.
        nodeCacheMap.clear()
    }

    override fun searchNodeData(name: String): UpNodeData? {
        if (nodeCacheMap.containsKey(name)) {
            return nodeCacheMap[name]
        }
        // A miss caches nothing, so an absent name queries the delegate every time.
        val nodeData = storageDelegate.searchNode(name)
        if (nodeData != null) {
            nodeCacheMap.put(name, nodeData)
        }
        return nodeData
    }

    override fun searchChildrenData(name: String): List<UpNodeData> {
        // Children come from memory only when all nodes were loaded and the parent is cached.
        // For "a", both "a/b" and "a/b/c" match but "ab" does not.
        if (isAllNodeLoaded && nodeCacheMap.containsKey(name)) {
            val childrenValues: MutableList<UpNodeData> = ArrayList()
            // ConcurrentHashMap iteration order is unspecified, so the children come back in no
            // fixed order.
            val childrenMap: MutableMap<String, UpNodeData> = LinkedHashMap()

            nodeCacheMap.entries.forEach {
                if (it.key.startsWith("$name/")) {
                    childrenMap[it.key] = it.value
                }
            }
            val children = childrenMap.values.toList()
            if (children.isNotEmpty()) {
                childrenValues.addAll(children)
            }
            return childrenValues
        }
        // The delegate's results are cached by name, replacing older entries, but the all-loaded
        // flag stays as it was.
        val childrenValues = storageDelegate.searchChildren(name)
        if (!childrenValues.isNullOrEmpty()) {
            for (value in childrenValues) {
                nodeCacheMap[value.name] = value
            }
        }
        return childrenValues
    }

    private fun deleteMemoryNode(name: String) {
        // If the parent itself is not cached, its cached descendants stay: with "a/b" cached and
        // "a" not, deleting "a" leaves "a/b".
        if (!nodeCacheMap.containsKey(name)) {
            return
        }
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
        // does not throw.
        nodeCacheMap.entries.forEach {
            if (it.key == name || it.key.startsWith("$name/")) {
                nodeCacheMap.remove(it.key)
            }
        }
    }

    private fun appendMemoryNode(node: UpNodeData) {
        if (!nodeCacheMap.containsKey(node.name)) {
            nodeCacheMap[node.name] = node
        }
    }

    private fun updateMemoryNode(name: String, newValue: String?) {
        if (nodeCacheMap.containsKey(name)) {
            nodeCacheMap[name]?.value = newValue
        }
    }

    override fun loadNodeToMemory() {
        val allNode = storageDelegate.searchAllNode()
        for (upNodeData in allNode) {
            // Stored nodes replace cached objects of the same name, while cached names missing
            // from storage remain.
            nodeCacheMap[upNodeData.name] = upNodeData
        }
        isAllNodeLoaded = true
    }

    fun searchMemoryAllNode(): ConcurrentHashMap<String, UpNodeData> {
        // Copies the map, but the UpNodeData objects in it are shared with the cache.
        return ConcurrentHashMap(nodeCacheMap)
    }
}
