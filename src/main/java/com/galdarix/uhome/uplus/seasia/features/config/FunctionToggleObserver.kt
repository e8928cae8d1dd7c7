/*
 * Logs how the saveFunctionToggle stream ended, under the FunctionToggleModle tag, after
 * SimpleObserver handles each event.
 */
package com.galdarix.uhome.uplus.seasia.features.config

import android.util.Log
import com.galdarix.uhome.uplus.seasia.utils.SimpleObserver

class FunctionToggleObserver : SimpleObserver<Int>() {

    /**
     * Only errors raised outside getResourcePath's own catch, such as from the download request,
     * reach here.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        Log.w(
            "FunctionToggleModle",
            "onError: saveFunctionToggle",
            e
        )
    }

    override fun onComplete() {
        super.onComplete()
        Log.d("FunctionToggleModle", "onComplete: saveFunctionToggle")
    }
}
