/*
 * Marks the shared SDK state as started when the start-success broadcast arrives, which runs the
 * listeners on that state. Other actions are ignored, and so is a null intent, since its action is
 * null.
 */
package com.galdarix.uhome.uplus.bind.domain.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.usdk.api.uSDKState

/**
 * SDK 启动状态
 */
class SDKStartStateBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if("com.galdarix.uhome.uplus.intent.action.USDK_START_SUCCESS"==intent?.action){
            SDKStartStateProperty.sdkStartState.sdkAttribute=uSDKState.STATE_STARTED
        }
    }
}
