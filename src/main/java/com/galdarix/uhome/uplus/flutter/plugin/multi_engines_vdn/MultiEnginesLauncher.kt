/*
 * Routes flutter-scheme page requests to one of three container activities. launchPage cuts the
 * query off the page URI, reads a translucency flag from the query map, and picks the translucent,
 * ring-call or standard container. It passes the map and the bare URL as the "params" and "url"
 * extras. From an Activity, pages other than ring calls start for a result; other contexts get a
 * new-task start.
 */
package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class MultiEnginesLauncher : PageLauncher {
        companion object {
            private const val RING_CALL_PAGE = "flutter://haiercamera/ring_call_page"
        }

        override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
            return object : HashMap<String, MutableList<String>>() {
                init {
                    put("flutter", VdnHelper.asList("")) //表示所有 flutter://********/这种格式的url都去处理
                }
            }
        }

        override fun launchPage(context: Context, page: Page) {
            val paramsMap = page.uri.query as HashMap<String, String>
            var flutterUrl = page.uri.toString()
            flutterUrl = flutterUrl.split("\\?".toRegex())[0];
            MultiEnginesLog.logger().info("MultiEnginesVdn launch page with url={}, params={}", flutterUrl, paramsMap)
            // Only a value that reads "true", in any letter case, sets the flag; "1" or a missing
            // key gives false.
            val isTranslucent = (paramsMap.containsKey("isTranslucent")
                    && paramsMap["isTranslucent"].toString().toBoolean())
            val intent = Intent()
            val isRingCall = flutterUrl.contains(RING_CALL_PAGE)
            // Translucency is checked first, so a translucent ring-call page opens the translucent
            // container.
            if (isTranslucent){
                intent.setClass(context, MultiEnginesTranslucentContainer::class.java)
            } else if (isRingCall){
                intent.setClass(context, RingCallContainer::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent.setClass(context, MultiEnginesContainer::class.java)
            }
            intent.putExtra("params", paramsMap)
            intent.putExtra("url", flutterUrl)
            try {
                if (context is Activity && !isRingCall) {
                    context.startActivityForResult(intent, 126)
                } else {
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }
            } catch (e: java.lang.Exception) {
                MultiEnginesLog.logger().error("MultiEnginesVdn launch page error: {}", e.message)
            }
        }
    }
