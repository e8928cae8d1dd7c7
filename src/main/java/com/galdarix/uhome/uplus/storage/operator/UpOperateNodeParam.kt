package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.cachenode.CacheNodeDelegate
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.delegate.UpDataChangeNotifier
import com.galdarix.uhome.uplus.storage.node.UpNodeType

/**
 * What an operator works on: the stores, the notifier, and the node's name, value and type.
 */
data class UpOperateNodeParam(
    val storageDelegate: StorageDelegate,
    val dataChangeDelegate: UpDataChangeNotifier,
    val cacheNodeManager: CacheNodeDelegate,
    val name: String,
    val value: String,
    val type: UpNodeType
)
