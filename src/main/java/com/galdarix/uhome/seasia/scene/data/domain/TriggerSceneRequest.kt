package com.galdarix.uhome.seasia.scene.data.domain

/**
 * Body of the platform scene trigger: the scene, how it was triggered (e.g. "GEOFENCE") and the
 * device type the scene was set up for.
 */
data class TriggerSceneRequest(val sceneId: String, val type: String, val deviceType: String)
