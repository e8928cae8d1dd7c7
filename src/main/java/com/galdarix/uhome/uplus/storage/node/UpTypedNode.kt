package com.galdarix.uhome.uplus.storage.node

/**
 * A sub-node as the store hands it out: its full name and its value in the node's type.
 */
abstract class UpTypedNode<T>(val name: String, val typedValue: T?)
