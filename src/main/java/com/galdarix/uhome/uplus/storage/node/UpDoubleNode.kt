/*
 * A double-valued sub-node; its value may be null.
 */
package com.galdarix.uhome.uplus.storage.node

class UpDoubleNode(name: String, value: Double?) : UpTypedNode<Double>(name, value)
