/*
 * Base for the location plugin actions. Construction initializes UpLocationPluginManager and
 * attaches the platform. The helpers wrap ResultUtil.createJsonResult, so that subclasses report
 * each outcome through onResult with a fixed code and message.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.action

import com.galdarix.uhome.seasia.plugin.uplocationplugin.UpLocationPluginManager
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil
import org.json.JSONObject

abstract class UpLocationPluginAction(pluginPlatform: PluginPlatform?) : UpPluginAction() {
    /**
     * Runs for every subclass instance, so UpLocationPluginManager.init is called once for each
     * action created.
     */
    init {
        UpLocationPluginManager.init()
        setPluginPlatform(pluginPlatform)
    }

    protected fun invokeSuccessResult(upLocation: JSONObject) {
        onResult(ResultUtil.createJsonResult(
                "000000",
                "定位成功", upLocation
        ))
    }


    protected fun invokeGpsNotEnabledResult() {
        onResult(ResultUtil.createJsonResult(
                "160002",
                "手机定位未开启", null
        ))
    }

    /**
     * The failure helpers all pass a null payload; only the success helper carries data.
     */
    protected fun invokeNoPermissionResult() {
        onResult(ResultUtil.createJsonResult(
                "160001",
                "获取定位权限失败", null
        ))
    }

    protected fun invokePositionFailResult() {
        onResult(ResultUtil.createJsonResult("000001", "定位失败", null))
    }
}
