/*
 * Gson-mapped scene inside a SceneListResponse; isOpen defaults to 0 and deviceType to an empty
 * string when the JSON omits them.
 */
package com.galdarix.uhome.seasia.scene.data.domain

import java.util.ArrayList

class Scene {
    var id: String? = null
    var sceneName: String? = null
    var isOpen = 0
    var details: ArrayList<Details>? = null
    var deviceType: String? = ""

    override fun toString(): String {
        return "Scene(id=$id, sceneName=$sceneName, isOpen=$isOpen, details=$details, deviceType=$deviceType)"
    }


}
