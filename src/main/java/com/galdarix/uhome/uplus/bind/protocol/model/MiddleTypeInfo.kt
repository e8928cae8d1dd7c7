/*
 * Category record linking big, middle and app type codes to an app type's name, icon and Fl name;
 * every field is nullable.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class MiddleTypeInfo {
    var bigTypeCode: String? = null
    var midTypeCode: String? = null
    var appTypeCode: String? = null
    var appTypeName: String? = null
    var appTypeIcon: String? = null
    var appTypeNameFl: String? = null
    /**
     * Prints all six fields; unset ones appear as null.
     */
    override fun toString(): String {
        return "MiddleTypeInfo(bigTypeCode=$bigTypeCode, midTypeCode=$midTypeCode, appTypeCode=$appTypeCode, appTypeName=$appTypeName, appTypeIcon=$appTypeIcon, appTypeNameFl=$appTypeNameFl)"
    }
}
