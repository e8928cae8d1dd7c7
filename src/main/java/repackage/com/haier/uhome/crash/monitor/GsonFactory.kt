/*
 * Builds one shared Gson on first use with NullStringAdapterFactory registered; toJson writes
 * through it and JsonUtils reads through it.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.utils.gson.NullStringAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 上报数据共用的 Gson
 */
object GsonFactory {
    val gson: Gson by lazy {
        GsonBuilder().registerTypeAdapterFactory(NullStringAdapterFactory()).create()
    }

    fun toJson(any: Any?): String = gson.toJson(any)
}
