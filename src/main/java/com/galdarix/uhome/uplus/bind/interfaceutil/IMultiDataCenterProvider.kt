package com.galdarix.uhome.uplus.bind.interfaceutil

/**
 * 数据中心提供
 */
interface IMultiDataCenterProvider {
    /**
     * CAL ，即主逻辑用户注册的国家代码
     */
    val cAType: Int
    /**
     * 用户注册账户请求 IOT 的域名
     */
    val userDomain: String
    /**
     * 用户注册账户请求 IOT 的端口，如果为443则不拼接
     */
    val userPort: Int
    /**
     * 用户注册账户请求时的CountryCodeISO，eg.cn,us
     */
    val userRegisterCountryCodeIso: String
    /**
     * 设备状态上报等请求 IOT 的域名
     */
    val uplugDomain: String
    /**
     * 设备状态上报等请求 IOT 的端口, 如果是443则不拼接
     */
    val uplugPort: Int
    /**
     * Host only; unlike userDomain and uplugDomain it has no paired port property.
     */
    val haigeekDomain: String
    /**
     * 统计上报域名
     */
    val analyticsDomain: String
    /**
     * 拼接profile地址使用
     */
    val profileDomain: String
    /**
     * UWS 域名
     */
    val uwsDomain: String
}
