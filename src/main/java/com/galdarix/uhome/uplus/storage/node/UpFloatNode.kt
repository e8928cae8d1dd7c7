/*
 * A float-valued sub-node; its value may be null.
 */
package com.galdarix.uhome.uplus.storage.node

class UpFloatNode(name: String, value: Float?) : UpTypedNode<Float>(name, value)
