/*
 * Declares the two scene-service POST calls that SceneRepository builds through Retrofit; each
 * sends its request object as the body and emits the parsed response on an RxJava Observable.
 */
package com.galdarix.uhome.seasia.scene.data

import com.galdarix.uhome.seasia.scene.data.domain.SceneListRequest
import com.galdarix.uhome.seasia.scene.data.domain.SceneListResponse
import com.galdarix.uhome.seasia.scene.data.domain.TriggerSceneRequest
import com.galdarix.uhome.upcloud.common.CommonResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface SceneApi {

    /**
     * Base URLs that SceneRepository chooses between according to the server environment.
     */
    companion object {
        const val BASE_URL = "https://api.example"
        const val BASE_URL_YANSHOU = "https://api-staging.example"
    }

    @POST("/api-gw/seasceneapi/scene/v1/getSceneListByComponentId")
    fun getSceneList(@Body request: SceneListRequest): Observable<SceneListResponse>

    @POST("/api-gw/seasceneapi/scene/v1/trigger/platformScene")
    fun triggerScene(@Body request: TriggerSceneRequest): Observable<CommonResponse>
}
