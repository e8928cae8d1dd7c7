/*
 * Scene-list reply that inherits retCode and retInfo from CommonResponse and adds the scene list
 * in data, which stays null if the reply carries none.
 */
package com.galdarix.uhome.seasia.scene.data.domain

import com.galdarix.uhome.upcloud.common.CommonResponse

import java.util.ArrayList

class SceneListResponse : CommonResponse() {
    var data: ArrayList<Scene>? = null

    override fun toString(): String {
        return "SceneListResponse{" +
                "data=" + data +
                ", retCode='" + retCode + '\'' +
                ", retInfo='" + retInfo + '\'' +
                '}'
    }
}
