/*
 * Keeps the system's registered geofences in step with the current family's location-triggered
 * scenes. A refresh fetches the family's scene list. On success it runs on the IO coroutine scope:
 * it first removes every geofence tied to the shared pending intent, then builds new geofences
 * from the scenes and adds them. Refreshes happen at construction when logged in, on family-change
 * events, on the first family-list refresh and on a local broadcast pushed from the H5 side.
 * Logout-type events only clear the geofences and re-arm the one-shot family-list trigger.
 */
package com.galdarix.uhome.seasia.scene.business

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.galdarix.uhome.seasia.scene.data.SceneRepository
import com.galdarix.uhome.seasia.scene.data.domain.GeofenceBean
import com.galdarix.uhome.seasia.scene.data.domain.GeofenceInfo
import com.galdarix.uhome.seasia.scene.data.domain.Scene
import com.galdarix.uhome.seasia.scene.log.Log
import com.galdarix.uhome.seasia.scene.receiver.GeofenceBroadcastReceiver
import com.galdarix.uhome.seasia.scene.util.CommonUtil
import com.galdarix.uhome.uplus.foundation.UpUserDomain
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Geofence 管理类
 *
 * 负责处理地理围栏相关的核心业务逻辑，包括初始化、场景解析、地理围栏注册等
 *
 * @param context Android上下文
 */
class GeofenceParse(private val context: Context) : UpUserDomainListener {

    companion object {
        private const val TAG = "GeofenceParse"
        // H5推送的数据需要更新
        private const val GEOFENCE_CHANGE_FROM_H5 = "PUSH_MESSAGE_TO_NATIVE_GeofenceDataNeedUpdate"
        // 是否已经刷新过
        private val isRefreshedByFamilyListSuccess = AtomicBoolean(false)

        /**
         * This scope is shared by all instances and is never cancelled here. The clear-then-parse
         * and logout work run on it, so the suspending removal can be awaited off the main thread.
         */
        private val coroutineScopeIO = CoroutineScope(Dispatchers.IO)
    }

    /**
     * 地理围栏客户端
     */
    private val geofencingClient: GeofencingClient by lazy {
        LocationServices.getGeofencingClient(context)
    }

    /**
     * 地理围栏广播接收器
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        // Request code 0 and an explicit receiver intent give the same PendingIntent each time.
        // That is why removeGeofences in clearGeofenceSuspend matches exactly the geofences added
        // by addGeofences.
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        // From Android 12 a mutability flag is required. It must be mutable so location services
        // can add the geofencing event extras to the delivered intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        else
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private val changeFromH5Receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Broadcasts with a null or empty action are ignored.
            if (action.isNullOrEmpty()) {
                return
            }

            Log.logger().debug("$TAG changeFromH5Receiver action=$action")

            if (GEOFENCE_CHANGE_FROM_H5 == action) {
                refreshGeofenceSceneList()
            }
        }
    }


    init {
        // Without a user domain nothing is registered, so this instance then never reacts to user
        // events or H5 pushes.
        if (UpUserDomainInjection.provideUserDomain() != null) {
            if (CommonUtil.isLogin()) {
                // An already logged-in user gets no login event, so the first refresh has to be
                // started here.
                refreshGeofenceSceneList()
            }
            UpUserDomainInjection.provideUserDomain().registerListener(this)
            registerReceiver()
        }
    }

    override fun onReceived(action: String, upUserDomain: UpUserDomain) {
        Log.logger().debug("$TAG onReceived action=$action")
        when (action) {
            "onTokenMismatchDevice",
            "onTokenInvalid",
            "onLogInElsewhere",
            "onLogOut" -> {
                // The geofences are removed and the flag is reset, so the next
                // onRefreshFamilyListSuccess after a new login refreshes again.
                coroutineScopeIO.launch {
                    clearGeofenceSuspend()
                    isRefreshedByFamilyListSuccess.getAndSet(false)
                }
            }

            "onCurrentFamilyChanged" -> {
                refreshGeofenceSceneList()
            }

            "onRefreshFamilyListSuccess" -> {
                // compareAndSet lets only the first such event since startup or the last logout
                // start a refresh. Later family-list refreshes are ignored.
                if (isRefreshedByFamilyListSuccess.compareAndSet(false, true)) {
                    Log.logger().debug("$TAG onReceived ON_REFRESH_FAMILY_LIST_SUCCESS")
                    refreshGeofenceSceneList()
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(GEOFENCE_CHANGE_FROM_H5)
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(changeFromH5Receiver, intentFilter)
    }

    /**
     * 注销广播
     */
    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(changeFromH5Receiver)
    }


    /**
     * 刷新地理围栏场景列表
     */
    private fun refreshGeofenceSceneList() {
        Log.logger().debug("$TAG refreshGeofenceSceneList")

        // 获取当前家庭ID
        val userDomain = UpUserDomainInjection.provideUserDomain()
        if (userDomain == null || userDomain.user == null) {
            return
        }
        // A missing current family maps to an empty id and ends the refresh, leaving any existing
        // geofences in place.
        val familyId = userDomain.user.currentFamily?.familyId() ?: ""
        if (familyId.isNullOrEmpty()) {
            Log.logger().debug("$TAG familyId is empty, return")
            return
        }

        SceneRepository.getGeofenceSceneList(familyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Log.logger().debug("$TAG getGeofenceSceneList response=$response")
                // A non-success response leaves the registered geofences untouched.
                if (response.isSuccess()) {
                    coroutineScopeIO.launch {
                        // Removal is awaited before adding, so geofences of scenes that were
                        // deleted or closed do not survive the refresh.
                        clearGeofenceSuspend()
                        parseSceneList(response.data)
                    }
                }
            }, { error ->
                Log.logger().error("$TAG getGeofenceSceneList error=$error")
            })
    }

    /**
     * 解析场景列表并注册地理围栏
     *
     * @param sceneList 场景列表
     */
    internal fun parseSceneList(sceneList: ArrayList<Scene>?) {
        // A null or empty list adds nothing. On the refresh path the clear has already run, so the
        // system is left with no geofences.
        if (sceneList.isNullOrEmpty()) {
            Log.logger().debug("$TAG sceneList is empty")
            return
        }

        Log.logger().debug("$TAG sceneList size=${sceneList.size}")

        val geofenceList = ArrayList<Geofence>()
        // Each scene contributes at most one geofence.
        for (scene in sceneList) {
            val geofence = parseScene(scene)
            if (geofence != null) {
                geofenceList.add(geofence)
            }
        }

        if (!geofenceList.isNullOrEmpty()) {
            Log.logger().debug("$TAG geofenceList size=${geofenceList.size}")
            addGeofences(geofenceList)
        }
    }

    /**
     * 解析单个场景并创建Geofence对象
     *
     * @param scene 场景数据
     * @return Geofence 地理围栏对象，如果解析失败则返回null
     */
    private fun parseScene(scene: Scene): Geofence? {

        // 检查场景是否启用
        if (scene.isOpen != 1) {
            // Only scenes whose isOpen equals exactly 1 count. Any other value, including null,
            // skips the scene.
            Log.logger().debug("$TAG Scene is closed, skipping: ${scene.id}")
            return null
        }

        if (scene.id.isNullOrEmpty()) {
            return null
        }

        if (scene.details.isNullOrEmpty()) {
            return null
        }

        for (detail in scene.details) {
            if (detail == null) {
                continue
            }

            // Only details whose componentId matches this fixed id are read as the location
            // condition; all others are skipped.
            if (detail.componentId != "b9d0f334e43a41f0b50cb9f5c92ffa46") {
                continue
            }

            val valueData = detail.value
            if (valueData == null) {
                continue
            }

            val value = valueData.value
            // Only the values arrive and leave are mapped to transitions in getGeofence.
            if (value != "arrive" && value != "leave") {
                continue
            }

            val detailsObject = detail.detailsObject
            if (detailsObject == null) {
                continue
            }

            // The detail's id field carries the geofence as a JSON string, which is decoded into
            // GeofenceBean.
            val geofenceJson = detailsObject.id
            if (geofenceJson.isNullOrEmpty()) {
                Log.logger().debug("$TAG Scene ID JSON is empty for scene: ${scene.id}")
                continue
            }

            val geofenceBean = try {
                Gson().fromJson(geofenceJson, GeofenceBean::class.java)
            } catch (e: JsonParseException) {
                Log.logger().error("$TAG Geofence JSON parse failed for scene: ${scene.id} error=$e")
                continue
            }

            // 转换为内部对象
            val geofenceInfo = CommonUtil.convert(geofenceBean)
            if (geofenceInfo == null) {
                Log.logger().debug("$TAG Geofence convert failed for scene: ${scene.id}")
                continue
            }


            // The first detail that passes every check decides the geofence, and later details of
            // the same scene are not read. The non-null assertion relies on scene.id having been
            // checked as non-empty above.
            return getGeofence(geofenceInfo, scene.id!!, value, scene.deviceType ?: "")
        }

        return null
    }

    /**
     * Wraps the callback API so the caller waits until removal finishes. It resumes on success and
     * failure alike, so a failed removal does not stop the add that follows.
     */
    internal suspend fun clearGeofenceSuspend() = suspendCoroutine<Unit> { continuation ->
        geofencingClient.removeGeofences(geofencePendingIntent).addOnCompleteListener { task ->
            Log.logger().debug("$TAG clearGeofenceSuspend ${task.isSuccessful}")
            continuation.resume(Unit)
        }
    }

    private fun getGeofence(geofenceInfo: GeofenceInfo, sceneId: String, action: String, deviceType: String): Geofence {
        var geofenceTransition = Geofence.GEOFENCE_TRANSITION_ENTER
        if ("arrive" == action) {
            geofenceTransition = Geofence.GEOFENCE_TRANSITION_ENTER
        } else if ("leave" == action) {
            geofenceTransition = Geofence.GEOFENCE_TRANSITION_EXIT
        }

        // The request id joins scene id, action and device type. For example, scene s1 with action
        // leave and a null deviceType gives s1:leave:. NEVER_EXPIRE keeps the geofence until it is
        // removed.
        return Geofence.Builder().setRequestId("$sceneId:$action:$deviceType")
            .setCircularRegion(geofenceInfo.latitude, geofenceInfo.longitude, geofenceInfo.radius)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(geofenceTransition).build()
    }

    /**
     * 注册地理围栏到系统
     *
     * @param geofenceList 地理围栏列表
     */
    private fun addGeofences(geofenceList: ArrayList<Geofence>) {
        Log.logger().debug("$TAG addGeofences geofenceList=$geofenceList")

        val geofencingRequest = GeofencingRequest.Builder()
            .addGeofences(geofenceList)
            .setInitialTrigger(0)
            .build()

        val pendingIntent = geofencePendingIntent

        // Without location permission the add is skipped with no log and no retry.
        if (CommonUtil.hasLocationPermission(context, true)) {
            geofencingClient.addGeofences(geofencingRequest, pendingIntent)
                .addOnSuccessListener {
                    Log.logger().debug("$TAG addGeofences onSuccess")
                }
                .addOnFailureListener { e ->
                    Log.logger().error("$TAG addGeofences onFailure error=${e}")
                }
        }
    }



}
