/*
 * Fetches the FunctionToggle config file through the resource manager on an io thread, reads it
 * from its local path, saves the text with UpConfigManager, then notifies the listener.
 * saveFunctionToggle starts the work. downResource can produce the resource both as its return
 * value and through its callback, and both feed getResourcePath, where atomicPath lets one
 * successful load through. FunctionToggleObserver receives the stream's completion or error.
 */
package com.galdarix.uhome.uplus.seasia.features.config

import android.util.Log
import com.galdarix.uhome.upconfig.UpConfigManager
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class FunctionToggleModle {
    private val atomicPath = AtomicBoolean(false)
    /**
     * Replaced on each saveFunctionToggle call and read only after a successful save, so a run
     * that finishes late notifies the newest listener.
     */
    private var toggleLoadListener : OnFunctionToggleLoadListener? = null
    fun saveFunctionToggle(listener: OnFunctionToggleLoadListener?) {
        this.toggleLoadListener = listener
        // subscribeOn(Schedulers.io()) puts the single emitted 0, and so the whole download and
        // file read, on an io thread instead of the caller's.
        Observable.just(0).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .doOnNext {
                getResourcePath(
                    downResource(
                        UpResourceType.CONFIG_FILE,
                        FUNCTION_TOGGLE
                    )
                )
            }.subscribe(FunctionToggleObserver())
    }

    private fun getResourcePath(
        info: UpResourceInfo?) {
        kotlin.runCatching {
            val path = info?.path
            // 加载失败：path为空
            if (path == null) {
                Log.d(TAG, "getResourcePath: UpResourceInfo path is null")
                return
            }
            // The info can come both from the return value and from the callback. The flag lets
            // only the first path that is read and saved successfully through. The flag is cleared
            // again if reading or saving fails, so this instance loads at most once.
            if (atomicPath.compareAndSet(false, true)) {
                Log.d(TAG, "getResourcePath $path")
                try {
                    val read = File(path).readText()
                    UpConfigManager.getInstance().saveFunctionToggle(read)
                } catch (e: Throwable) {
                    atomicPath.set(false)
                    // Rethrowing after the flag is cleared sends the error to onFailure for
                    // logging and skips onLoad.
                    throw e
                }
                toggleLoadListener?.onLoad()
            }
        }.onFailure { Log.w(TAG, "getResourcePath: ", it) }
    }

    /**
     * Returns whatever the manager hands back directly, possibly null; the callback may deliver a
     * result again later, and the trailing lambda ignores its three arguments.
     */
    private fun downResource(resourceType: UpResourceType, resourceName: String): UpResourceInfo? {
        return UpResourceInjection.provideManager().getCommonResource(
            resourceType,
            resourceName,
            DownResourceSelector(resourceName, resourceType),
            object : UpResourceCallback {
                override fun onResult(upResourceResult: UpResourceResult<UpResourceInfo>?) {
                    getResourcePath(upResourceResult?.extraData)
                }

                override fun onPrompt(action: UpResourcePrompter.PromptAction) {}
            }
        ) { _, _, _ -> }
    }

    companion object {
        private const val FUNCTION_TOGGLE = "FunctionToggle"
        private const val TAG = "FunctionToggleModle"
    }

    interface OnFunctionToggleLoadListener {
        fun onLoad()
    }

}
