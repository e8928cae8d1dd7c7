/*
 * Registers the network plugin's five actions with the shared PluginActionManager, pairing each
 * action's ACTION string with the fully qualified name of its class.
 */
package com.galdarix.uhome.uplus.plugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.action.UpAddNetStateEventListenerAction;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.action.UpNetInfoAction;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.action.UpOnLineAction;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.action.UpOnLinePingAction;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.action.UpRemoveNetStateEventListenerAction;

/**
 * 网络插件：方法名称与类名映射关系
 */
public class UpNetworkPluginRegister {
    /**
     * Each call appends the same five pairs again; how duplicates are handled is left to
     * appendActionClassString.
     */
    public static void registerAction() {
        // 当前连接的网络信息
        PluginActionManager.getInstance().appendActionClassString(
                UpNetInfoAction.ACTION, UpNetInfoAction.class.getName());
        // 网络是否连接
        PluginActionManager.getInstance().appendActionClassString(
                UpOnLineAction.ACTION, UpOnLineAction.class.getName());
        // ping 检查网络是否可用
        PluginActionManager.getInstance().appendActionClassString(
                UpOnLinePingAction.ACTION, UpOnLinePingAction.class.getName());
        // 网络状态变化监听
        PluginActionManager.getInstance().appendActionClassString(
                UpAddNetStateEventListenerAction.ACTION, UpAddNetStateEventListenerAction.class.getName());
        // Registers the counterpart of the add-listener action under its own ACTION name.
        PluginActionManager.getInstance().appendActionClassString(
                UpRemoveNetStateEventListenerAction.ACTION, UpRemoveNetStateEventListenerAction.class.getName());
    }
}
