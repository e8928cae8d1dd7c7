/*
 * An integer-valued sub-node holding an Int that may be null.
 */
package com.galdarix.uhome.uplus.storage.node

class UpIntegerNode(name: String, value: Int?) : UpTypedNode<Int>(name, value)
