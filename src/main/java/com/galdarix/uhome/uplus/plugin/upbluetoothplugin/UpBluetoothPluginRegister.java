/*
 * Fills the shared PluginActionManager with the plugin's action table, pairing each action name
 * with the fully qualified class that handles it. Nineteen BLE entries come first, then twelve
 * classic-Bluetooth entries whose classes sit in the action.classic package. Nothing here creates
 * an action or touches Bluetooth. Plugin setup happens when an action object is constructed,
 * because BluetoothBaseAction's constructor calls UpBluetoothPluginManager.init.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

/**
 * The first argument of each call is the action name, and for every action class shown it equals
 * that class's ACTION constant. For instance, connectAction pairs with ConnectBleAction.ACTION and
 * discoverCharacteristicsAction with GetPeripheralCharacteristicsAction.ACTION. Keys do not always
 * echo class names: stopScanAction maps to StopScanBleAction, discoverServiceAction to
 * GetPeripheralServicesAction, writeValueForCharacteristicAction to
 * SetPeripheralCharacteristicsValueAction and classicStartPairingByMac to CreateBond.
 */
public class UpBluetoothPluginRegister {

    /**
     * Class names are plain strings, so the compiler does not check them. Renaming or moving an
     * action class, or retyping a key, leaves a stale entry rather than a build error. Keys such
     * as detchBluetoothStatusListenerAction and detchBleDeviceListChangedListenerAction stay
     * spelled exactly as they are, since a key and its class's ACTION constant have to match
     * character for character.
     */
    public static void registerAction() {

        // The method has no guard of its own, so each call appends the full table to the singleton
        // again; how repeated names are treated is up to PluginActionManager. The BLE block and
        // the classic block share this one manager, so their keys live in a single namespace and
        // the classic prefix keeps them apart.
        PluginActionManager pluginActionManager = PluginActionManager.getInstance();

        // 初始化管理器
        pluginActionManager.appendActionClassString("initManagerAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.InitManagerAction");

        // 开始扫描
        pluginActionManager.appendActionClassString("scanBleAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.ScanBleAction");

        // 是否搜索中
        pluginActionManager.appendActionClassString("isScanningAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.IsScanningAction");

        // 结束扫描
        pluginActionManager.appendActionClassString("stopScanAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.StopScanBleAction");

        // 获取搜索到的设备
        pluginActionManager.appendActionClassString("getPeripheralAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.GetPeripheralAction");

        // 连接设备
        pluginActionManager.appendActionClassString("connectAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.ConnectBleAction");

        // 蓝牙断开连接
        pluginActionManager.appendActionClassString("disconnectAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.DisConnectBleAction");

        // 蓝牙连接状态查询
        pluginActionManager.appendActionClassString("isConnectedAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.IsConnectBleAction");

        // 获取所有服务
        pluginActionManager.appendActionClassString("discoverServiceAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.GetPeripheralServicesAction");

        // 获取所有特征值
        pluginActionManager.appendActionClassString("discoverCharacteristicsAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.GetPeripheralCharacteristicsAction");

        // 获取当前特征的数据
        pluginActionManager.appendActionClassString("getCharacteristicsValueAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.GetPeripheralCharacteristicsValueAction");

        // 设置特征对应的值
        pluginActionManager.appendActionClassString("writeValueForCharacteristicAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.SetPeripheralCharacteristicsValueAction");

        // 打开特征监听
        pluginActionManager.appendActionClassString("setNotifyAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.SetNotifyAction");

        // 关闭特征监听
        pluginActionManager.appendActionClassString("stopNotifyAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.StopNotifyAction");

        // 设置BLE状态监听
        pluginActionManager.appendActionClassString("attachBleStatusListenerAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.AddStateListenerAction");

        // 关闭BLE状态监听
        pluginActionManager.appendActionClassString("detchBluetoothStatusListenerAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.RemoveStateListenerAction");

        // 设置BLE设备列表监听
        pluginActionManager.appendActionClassString("attachBleDeviceListChangedListenerAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.AddDeviceListChangeListenerAction");
        // 关闭BLE设备列表监听
        pluginActionManager.appendActionClassString("detchBleDeviceListChangedListenerAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.RemoveDeviceListChangeListenerAction");

        // 重置BLE信息
        pluginActionManager.appendActionClassString("cleanAction",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.CleanBleAction");


        // 注册设备搜索监听
        pluginActionManager.appendActionClassString("classicAddDeviceSearchListener",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.AddDiscoveryListener");
        // 取消正在搜索

        pluginActionManager.appendActionClassString("classicCancelSearching",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.CancelDiscovery");
        // 释放资源
        pluginActionManager.appendActionClassString("classicRelease",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.ClassicRelease");

        // 关闭指定的socket连接
        pluginActionManager.appendActionClassString("classicCloseConnection",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.CloseSocketConnect");

        // 连接经典蓝牙设备
        pluginActionManager.appendActionClassString("classicConnectDevice",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.ConnectClassicDevice");
        // 配对
        pluginActionManager.appendActionClassString("classicStartPairingByMac",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.CreateBond");
        // 获取已配对的设备列表
        pluginActionManager.appendActionClassString("classicGetPairedDevices",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.GetBondedDevices");

        // 是否正在搜索
        pluginActionManager.appendActionClassString("classicIsSearching",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.IsDiscovering");

        // 是否已经连接
        pluginActionManager.appendActionClassString("classicIsConnected",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.IsSocketConnected");
        // 取消搜索监听
        pluginActionManager.appendActionClassString("classicCancelDeviceSearchListener",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.RemoveDiscoveryListener");

        // 发送数据
        pluginActionManager.appendActionClassString("classicSendDataToDevice",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.SendMessageToDevice");
        // 搜索蓝牙
        pluginActionManager.appendActionClassString("classicStartSearchingDevice",
                "com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic.StartDiscovery");
    }

}
