package com.galdarix.uhome.uplus.rust.resource.model

/**
 * @brief 资源类型
 * @property DeviceConfig 设备配置
 * @property MPaaS MPaaS框架
 * @property ConfigApp 配置应用
 * @property AppFuncModel 功能模块
 * @property ConfigFile 配置文件
 * @property Other 其他
 * @property H5 H5资源包
 * @property APICloud APICloud资源包
 * @property Shadow Shadow资源包
 * @property All 所有类型
 */
class ResourceType private constructor() {
    /**
     * Codes 0 to 10 must stay in step with the mapping in ResourceInfo.
     */
    companion object {
        /** 设备配置 */
        const val DeviceConfig: Byte = 0
        
        /** MPaaS框架 */
        const val MPaaS: Byte = 1
        
        /** 配置应用 */
        const val ConfigApp: Byte = 2
        
        /** 功能模块 */
        const val AppFuncModel: Byte = 3
        
        /** 配置文件 */
        const val ConfigFile: Byte = 4
        
        /** 其他 */
        const val Other: Byte = 5
        
        /** H5 资源包 */
        const val H5: Byte = 6
        
        /** APICloud 资源包 */
        const val APICloud: Byte = 7
        
        /** Shadow 资源包 */
        const val Shadow: Byte = 8
        
        /** 所有类型 */
        const val All: Byte = 9

        /** Lua 资源包 */
        const val Lua: Byte = 10
    }
}
