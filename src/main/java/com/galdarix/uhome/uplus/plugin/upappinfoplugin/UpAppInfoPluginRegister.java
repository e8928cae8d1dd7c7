/*
 * Registers seven action names with the shared PluginActionManager, each mapped to the fully
 * qualified name of its handler class. registerAction has to run before any of these actions can
 * be dispatched through the manager.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpAppInfoPluginRegister {
	/**
	 * 插件注册入口
	 */
	public static void registerAction() {
		// Handler classes are named by string rather than by class reference, so renaming or
		// moving an action class is not caught at compile time and must be mirrored here.
		PluginActionManager.getInstance()
				.appendActionClassString("getAppInfoForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.GetAppInfoAction");
		PluginActionManager.getInstance()
				.appendActionClassString("isGrayModeForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.GetGrayModeAction");
		PluginActionManager.getInstance()
				.appendActionClassString("getPhoneInfoForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.GetPhoneInfoAction");
		PluginActionManager.getInstance()
				.appendActionClassString("setGrayModeForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.SetGrayModeAction");
		PluginActionManager.getInstance()
				.appendActionClassString("getCacheSizeForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.GetCacheSizeAction");
		PluginActionManager.getInstance()
				.appendActionClassString("cleanCacheForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.CleanCacheAction");
		// Unlike the other keys, this one starts with a capital letter; each key is registered
		// exactly as spelled here.
		PluginActionManager.getInstance()
				.appendActionClassString("FunctionToggleActionForAppInfo", "com.galdarix.uhome.uplus.plugin.upappinfoplugin.action.GetFunctionToggleAction");
	}

}
