/*
 * Mutable model filled field by field from a FlatBuffers resource record. The constructor is the
 * only way to build it. Only resourceType and downloadPriority go through conversion; every other
 * field is copied as read.
 */
package com.galdarix.uhome.uplus.rust.resource.model

import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfo

/**
 * @brief 资源元信息结构
 * @property id 唯一ID
 * @property name 资源名称
 * @property version 版本号
 * @property resourceType 资源类型
 * @property createTime 创建时间（时间戳）
 * @property updateTime 更新时间（时间戳）
 * @property downloadUrl 下载地址
 * @property path 存放路径
 * @property indexPath index路径
 * @property isPreset 是否预置资源
 * @property isActive 是否激活
 * @property isServerLatest 是否服务器最新版本
 * @property hideStatusBar 是否隐藏状态栏
 * @property isForceUpgrade 是否强制升级
 * @property rulesJson 规则配置（JSON格式）
 * @property remotePageUrl 远端页面URL
 * @property status 业务状态
 */
class ResourceInfo {
    /**
     * Every field is nullable. After construction, the converters can leave resourceType null but
     * never downloadPriority.
     */
    var id: Long? = null
    var name: String? = null
    var version: String? = null
    var resourceType: Byte? = null
    var createTime: Long? = null
    var updateTime: Long? = null
    var downloadUrl: String? = null
    var path: String? = null
    var indexPath: String? = null
    var isPreset: Boolean? = null
    var isActive: Boolean? = null
    var isServerLatest: Boolean? = null
    var hideStatusBar: Boolean? = null
    var isForceUpgrade: Boolean? = null
    var rulesJson: String? = null
    var remotePageUrl: String? = null
    var status: Int? = null
    var hash: String? = null
    var downloadPriority: Byte? = null

    constructor(value: FBSResourceInfo){
        this.id = value.id
        this.name = value.name
        this.version = value.version
        this.resourceType = convertFbsResourceTypeToResourceType(value.resourceType)
        this.createTime = value.createTime
        this.updateTime = value.updateTime
        this.downloadUrl = value.downloadUrl
        this.path = value.path
        this.indexPath = value.indexPath
        this.isPreset = value.isPreset
        this.isActive = value.isActive
        this.isServerLatest = value.isServerLatest
        this.hideStatusBar = value.hideStatusBar
        this.isForceUpgrade = value.isForceUpgrade
        this.rulesJson = value.rulesJson
        this.remotePageUrl = value.remotePageUrl
        this.status = value.status
        this.hash = value.hash
        this.downloadPriority = convertFbsPriorityToPriority(value.downloadPriority)
    }

    /**
     * Codes 0 through 10 pass through unchanged, matching the ResourceType constants DeviceConfig
     * through Lua. Any other byte, such as 11 or -1, becomes null.
     */
    private fun convertFbsResourceTypeToResourceType(data: Byte) = when (data) {
        0.toByte() -> 0.toByte()
        1.toByte() -> 1.toByte()
        2.toByte() -> 2.toByte()
        3.toByte() -> 3.toByte()
        4.toByte() -> 4.toByte()
        5.toByte() -> 5.toByte()
        6.toByte() -> 6.toByte()
        7.toByte() -> 7.toByte()
        8.toByte() -> 8.toByte()
        9.toByte() -> 9.toByte()
        10.toByte() -> 10.toByte()
        else -> null
    }

    /**
     * Only 1 (High) is kept. Every other byte, including an unknown 2, falls back to 0 (Normal).
     */
    private fun convertFbsPriorityToPriority(data: Byte) = when (data) {
        1.toByte() -> 1.toByte()
        else -> 0.toByte()
    }

    /**
     * equals, hashCode and toString all defer to Any. Two instances with identical fields are
     * therefore unequal unless they are the same object, and toString does not show field values.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }
}
