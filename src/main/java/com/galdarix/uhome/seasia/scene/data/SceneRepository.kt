/*
 * Implements SceneDataSource as a singleton that builds the Retrofit SceneApi on first use and
 * turns each call into a request object. The base URL is picked once from the server environment,
 * and the built API is then reused by both methods.
 */
package com.galdarix.uhome.seasia.scene.data

import com.galdarix.uhome.seasia.scene.data.domain.SceneListRequest
import com.galdarix.uhome.seasia.scene.data.domain.SceneListResponse
import com.galdarix.uhome.seasia.scene.data.domain.TriggerSceneRequest
import com.galdarix.uhome.upbase.util.AppUtils
import com.galdarix.uhome.upcloud.UpCloud
import com.galdarix.uhome.upcloud.common.CommonResponse
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer
import com.galdarix.uhome.uplus.config.ServerEnv

import io.reactivex.Observable

object SceneRepository : SceneDataSource {

    private var sceneApi: SceneApi? = null

    /**
     * Synchronized so that two threads calling at once cannot both build the API; after the first
     * call the server environment is not read again.
     */
    @Synchronized
    private fun getSceneApi(): SceneApi {

        if (sceneApi == null) {
            if (ServerEnv.EV_YS == AppUtils.getServerEnv()) {
                sceneApi = UpCloud.getInstance().createRetrofitApi(
                    SeAsiaServer::class.java,
                    SceneApi.BASE_URL_YANSHOU, SceneApi::class.java
                )
            } else {
                sceneApi = UpCloud.getInstance().createRetrofitApi(
                    SeAsiaServer::class.java,
                    SceneApi.BASE_URL, SceneApi::class.java
                )
            }
        }
        return sceneApi!!;
    }

    override fun getGeofenceSceneList(familyId: String): Observable<SceneListResponse> {
        // Every request sends the family id with a fixed component id and type 2.
        return getSceneApi().getSceneList(SceneListRequest(familyId, "b9d0f334e43a41f0b50cb9f5c92ffa46", 2))
    }

    override fun triggerGeofenceScene(sceneId: String,deviceType: String): Observable<CommonResponse> {
        // Every trigger is tagged GEOFENCE, so the caller supplies only the scene id and the
        // device type.
        return getSceneApi().triggerScene(
            TriggerSceneRequest(
                sceneId,
                type = "GEOFENCE",
                deviceType = deviceType
            )
        )
    }

}
