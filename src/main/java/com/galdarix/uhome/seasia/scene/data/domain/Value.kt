package com.galdarix.uhome.seasia.scene.data.domain

/**
 * The value of a scene condition, e.g. "arrive" or "leave" for a location condition.
 */
class Value {
    var value: String? = null

    override fun toString(): String {
        return "Value{value='$value'}"
    }
}
