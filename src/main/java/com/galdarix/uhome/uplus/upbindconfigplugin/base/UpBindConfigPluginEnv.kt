/*
 * Names the two environments the plugin can run in: domestic and overseas.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.base

enum class UpBindConfigPluginEnv {
  //国内环境
  DOMESTIC,

  //海外环境
  SEASIA,
}
