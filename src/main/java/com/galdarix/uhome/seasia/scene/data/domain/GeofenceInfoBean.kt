/*
 * Immutable record of a scene's id, name and week string, with readable text.
 */
package com.galdarix.uhome.seasia.scene.data.domain

data class GeofenceInfoBean(
    val sceneId: String,
    val sceneName: String,
    val week: String
) {
    override fun toString(): String {
        return "GeofenceInfoBean(sceneId='$sceneId', sceneName='$sceneName', week=$week)"
    }
}
