/*
 * Contract for scene access by family and by scene id, with both calls returning Observables;
 * SceneRepository is the implementation shown.
 */
package com.galdarix.uhome.seasia.scene.data

import com.galdarix.uhome.seasia.scene.data.domain.SceneListResponse
import com.galdarix.uhome.upcloud.common.CommonResponse

import io.reactivex.Observable

interface SceneDataSource {
    fun getGeofenceSceneList(familyId:String): Observable<SceneListResponse>



    fun triggerGeofenceScene(sceneId:String, deviceType:String): Observable<CommonResponse>
}
