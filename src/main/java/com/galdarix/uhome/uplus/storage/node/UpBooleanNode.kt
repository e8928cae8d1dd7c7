/*
 * A boolean-valued sub-node, its value held as a nullable Boolean.
 */
package com.galdarix.uhome.uplus.storage.node

class UpBooleanNode(name: String, value: Boolean?) : UpTypedNode<Boolean>(name, value)
