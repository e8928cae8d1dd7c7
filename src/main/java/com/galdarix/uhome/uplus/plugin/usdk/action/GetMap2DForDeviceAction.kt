/*
 * Converts a device map for display: it reads room chains and a Base64 pixel map from the JSON
 * arguments, checks the map size, raises every pixel value from 10 up to 127, and passes
 * everything to MapBeauty.GetMap2DForDevice. The output is Base64 encoded into "beautifyMap" and
 * reported through onResult with code "000000". Invalid input is reported as "900003" and ends the
 * call early. An empty output throws instead.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException
import com.galdarix.uhome.uplus.plugin.usdk.util.CleanRoomChain.OneRoomChain
import com.galdarix.uhome.uplus.plugin.usdk.util.MapBeauty
import org.json.JSONObject

class GetMap2DForDeviceAction(pluginPlatform: PluginPlatform) : BasePluginAction(pluginPlatform) {
    companion object {
        const val ACTION = "MapBeautifyTransformForSCSDKPlugin"
        const val TAG = "uSDKPlugin 3iRobot"
    }

    override fun getAction(): String {
        return ACTION
    }

    /**
     * Each early return sends the invalid-parameter result before any further argument is read.
     * Parse errors from Gson or Base64 are not caught here and propagate to the caller.
     */
    override fun execute(pluginUnid: String, arguments: JSONObject) {
        val chainData = JsonUtil.optString(arguments, "chains")
        if (chainData.isEmpty()) {
            onResult(ResultUtil.createJsonResult("900003", "参数无效(%s)", null))
            return
        }
        // Generics are erased at runtime, so the TypeToken gives Gson the full
        // ArrayList<OneRoomChain> type and the elements are built as OneRoomChain objects.
        val listType = object : TypeToken<ArrayList<OneRoomChain>>() {}.type
        val list : ArrayList<OneRoomChain> = Gson().fromJson(chainData, listType)
        Log.i(TAG, "美化前 地图数据 ：list: $list")
        val mapData = JsonUtil.optString(arguments, "map")
        //Base64解码 -> byte[]
        var mapArray = Base64.decode(mapData, Base64.DEFAULT)//地图像素数组
        if (mapArray.isEmpty()) {
            onResult(ResultUtil.createJsonResult("900003", "参数无效(%s)", null))
            return
        }
        // Float sizes are truncated toward zero, so 99.7 becomes 99.
        val ySize = JsonUtil.optFloat(arguments, "ySize").toInt()
        val xSize = JsonUtil.optFloat(arguments, "xSize").toInt()
        // The product is computed in Long so it cannot overflow and pass the check. This keeps
        // every y * xSize + x below within the array: 100 x 50 needs at least 5000 bytes, and
        // extra bytes are allowed. A zero size passes and leaves both loops empty.
        if (xSize < 0 || ySize < 0 || xSize.toLong() * ySize.toLong() > mapArray.size) {
            onResult(ResultUtil.createJsonResult("900003", "参数无效(%s)", null))
            return
        }
        val xMax = JsonUtil.optFloat(arguments, "xMax")
        val yMax = JsonUtil.optFloat(arguments, "yMax")
        val xMin = JsonUtil.optFloat(arguments, "xMin")
        val yMin = JsonUtil.optFloat(arguments, "yMin")
        val ratio = JsonUtil.optFloat(arguments, "ratio")

        // Collects the distinct pixel values before they are rewritten, for the log line after the
        // loop.
        val sets = mutableSetOf<Byte>()
        for (y in 0 until ySize) {
            for (x in 0 until xSize) {
                val index = y * xSize + x
                sets.add(mapArray[index])
            }
        }
        Log.i(TAG, "美化前  ：: $sets")

        for (y in 0 until ySize) {
            for (x in 0 until xSize) {
                val index = y * xSize + x
                // Byte comparison is signed, so 12 becomes 127 and 0 stays 0. Bytes 0x80 to 0xFF
                // read as negative and are left as they are.
                if(mapArray[index] >= 10){
                    mapArray[index] = 127
                }
            }
        }
        Log.i(TAG, "美化前 地图数据 .......： ${mapArray.size} , ${list.size}")
        val mapBeautifyData =
            MapBeauty.GetMap2DForDevice(mapArray, ratio, xSize, ySize, list, xMax, yMax, xMin, yMin)
        // An empty result throws ApiException rather than going through onResult like the other
        // outcomes.
        if (mapBeautifyData.isEmpty()) {
            throw ApiException(PluginError.MAP_BEAUTIFYDATA_NULL)
        }
        // Base64.DEFAULT wraps long output with line breaks, so the string sent back contains
        // newlines.
        val base64 = Base64.encodeToString(mapBeautifyData, Base64.DEFAULT)

        val resultObject = JSONObject()
        resultObject.put("beautifyMap", base64)

        Log.i(TAG, "美化后 地图数据 ：: $base64   ")

        onResult(ResultUtil.createJsonResult("000000", "执行成功", resultObject))
    }
}
