/*
 * A long-valued sub-node holding a Long that may be null.
 */
package com.galdarix.uhome.uplus.storage.node

class UpLongNode(name: String, value: Long?) : UpTypedNode<Long>(name, value)
