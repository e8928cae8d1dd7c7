/*
 * Groups app types under a name; the list starts empty rather than null.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class AppTypeGroupInfo {
    var groupName: String? = null
    var groupNameFl: String? = null
    var appTypeList: MutableList<AppTypeInfo> = mutableListOf()
}
