/*
 * The JvmName annotation gives the Java class holding these top-level properties the name
 * BindProtocolProperties, so Java code calls that class while Kotlin code reads and assigns the
 * properties by name. None of the properties stores a value. Each accessor forwards to the
 * matching function, so both forms always reach one stored client. LoggerClient adds an object
 * form of the logger that forwards every call.
 */
@file:JvmName("BindProtocolProperties")

package com.galdarix.uhome.uplus.bind.protocol

/**
 * The clients of BindProtocol.kt as properties, the form Kotlin callers use. Each reads and writes
 * the same stored client as its get/set function, with the same default or null rule.
 */

var reminderDomain: IBindReminder
    get() = getReminderDomain()
    set(value) = setReminderDomain(value)

var reminderFlowDomain: IBindReminderFlow
    get() = getReminderFlowDomain()
    set(value) = setReminderFlowDomain(value)

var currentUserClient: IBindCurrentUser
    get() = getCurrentUserClient()
    set(value) = setCurrentUserClient(value)

var currentFamilyClient: IBindCurrentFamily
    get() = getCurrentFamilyClient()
    set(value) = setCurrentFamilyClient(value)

var deviceListClient: IBindDeviceList
    get() = getDeviceListClient()
    set(value) = setDeviceListClient(value)

/**
 * The new-direct-link key page opens its success and failure pages through this client.
 */
var intentClient: IBindIntent
    get() = getIntentClient()
    set(value) = setIntentClient(value)

var appTypeClient: IBindAppType
    get() = getAppTypeClient()
    set(value) = setAppTypeClient(value)

var brandClient: IBindBrand
    get() = getBrandClient()
    set(value) = setBrandClient(value)

var modelClient: IBindModel
    get() = getModelClient()
    set(value) = setModelClient(value)

var brandModelClient: IBindBrandModel
    get() = getBrandModelClient()
    set(value) = setBrandModelClient(value)

var productClient: IBindProduct
    get() = getProductClient()
    set(value) = setProductClient(value)

var productByCodeClient: IBindProductByCode
    get() = getProductByCodeClient()
    set(value) = setProductByCodeClient(value)

var productSaveClient: IBindSaveProduct
    get() = getProductSaveClient()
    set(value) = setProductSaveClient(value)

var productSaveForSubDeviceClient: IBindSaveProductForSubDevice
    get() = getProductSaveForSubDeviceClient()
    set(value) = setProductSaveForSubDeviceClient(value)

var additionalClient: IBindAdditional
    get() = getAdditionalClient()
    set(value) = setAdditionalClient(value)

var middleTypeClient: IBindMiddleType
    get() = getMiddleTypeClient()
    set(value) = setMiddleTypeClient(value)

var hotNameClient: IBindHotName
    get() = getHotNameClient()
    set(value) = setHotNameClient(value)

/**
 * The key presenter logs through this property, and a new value here also changes where
 * LoggerClient writes.
 */
var loggerClient: IBindLogger
    get() = getLoggerClient()
    set(value) = setLoggerClient(value)

var layoutClient: IBindLayoutCreator
    get() = getLayoutClient()
    set(value) = setLayoutClient(value)

var roomViewIdClient: IBindRoomViewId
    get() = getRoomViewIdClient()
    set(value) = setRoomViewIdClient(value)

var customRoomViewIdClient: IBindCustomRoomViewId
    get() = getCustomRoomViewIdClient()
    set(value) = setCustomRoomViewIdClient(value)

var deviceNameViewIdClient: IBindDeviceNameViewId
    get() = getDeviceNameViewIdClient()
    set(value) = setDeviceNameViewIdClient(value)

/**
 * The getter called here is spelled getGateWayDeivcesClient, unlike the property and its setter.
 */
var gateWayDevicesClient: IBindGwLinkDevices
    get() = getGateWayDeivcesClient()
    set(value) = setGateWayDevicesClient(value)

/**
 * The logger client as an object, for callers that log without holding the client.
 */
object LoggerClient : IBindLogger {
    // Each method reads loggerClient on every call, so a logger set later is used at once. The
    // spread operator passes the arguments as separate values rather than as one array.
    override fun debug(format: String?, vararg arguments: Any?) = loggerClient.debug(format, *arguments)

    override fun error(format: String?, vararg arguments: Any?) = loggerClient.error(format, *arguments)

    override fun info(format: String?, vararg arguments: Any?) = loggerClient.info(format, *arguments)

    override fun trace(format: String?, vararg arguments: Any?) = loggerClient.trace(format, *arguments)

    override fun warn(format: String?, vararg arguments: Any?) = loggerClient.warn(format, *arguments)
}
