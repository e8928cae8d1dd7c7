/*
 * Gson-mapped scene detail holding a component id, a value and a payload read from the JSON key
 * object, renamed because object is a Kotlin keyword.
 */
package com.galdarix.uhome.seasia.scene.data.domain

import com.google.gson.annotations.SerializedName

class Details {
    var componentId: String? = null
    var value: Value? = null

    @SerializedName("object")
    var detailsObject: DetailsObject? = null
    override fun toString(): String {
        return "Details{" +
                "componentId='" + componentId + '\'' +
                ", value=" + value +
                ", object=" + detailsObject +
                '}'
    }
}
