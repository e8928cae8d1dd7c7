/*
 * Proxies android.util.Log.e: if LogSysTool.isNeedOriginPrint is false, the text goes to the hook
 * logger as "[tag]msg" and 0 is returned; otherwise the real Log.e runs.
 */
package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class UpFlutterMainPageLauncher$_lancet {
  private UpFlutterMainPageLauncher$_lancet() {
  }

  @Proxy("e")
  @TargetClass("android.util.Log")
  static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag, String msg) {
    if (!LogSysTool.isNeedOriginPrint(tag, msg)) {
      LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
      return 0;
    }
    return Log.e(tag, msg);
  }
}
