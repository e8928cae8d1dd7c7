/*
 * Body of the scene-list call; SceneRepository fills it with the family id, a fixed component id
 * and a type.
 */
package com.galdarix.uhome.seasia.scene.data.domain

class SceneListRequest(var familyId: String?, var componentId: String?,var type:Int) {
    override fun toString(): String {
        return "getSceneListRequest{" +
                "familyId='" + familyId + '\'' +
                ", componentId='" + componentId + '\'' +
                '}'
    }
}
