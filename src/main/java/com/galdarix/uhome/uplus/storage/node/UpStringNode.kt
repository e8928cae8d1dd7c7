/*
 * A string-valued sub-node holding text that may be null.
 */
package com.galdarix.uhome.uplus.storage.node

class UpStringNode(name: String, value: String?) : UpTypedNode<String>(name, value)
