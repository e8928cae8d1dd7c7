/*
 * Holds one replaceable implementation per binding-module collaborator interface in file-level
 * private variables, each reached only through its get/set pair. Seven getters (multi-data-center,
 * reminder, reminder flow, current user, current family, device list, intent) have no fallback and
 * throw NullPointerException until their setter has run, so the host must register these first.
 * The other getters, on first use, create and cache an anonymous object that overrides nothing, so
 * the module can run on interface defaults when the host registers nothing. A later setter call
 * replaces whatever is stored, including a cached default.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.interfaceutil.IMultiDataCenterProvider

/**
 * Description :绑定模块与外界交互接口域
 */

//多数据中心
private var iMultiDataCenterProvider: IMultiDataCenterProvider? = null
/**
 * Returns the provider stored by setMultiDataCenterProviderDomain, or throws a
 * NullPointerException with a fixed message when nothing was stored yet.
 */
fun getMultiDataCenterProviderDomain(): IMultiDataCenterProvider {
    return iMultiDataCenterProvider ?: throw NullPointerException("iMultiDataCenterProvider is null!!")
}

/**
 * Overwrites any earlier provider; the parameter is non-null, so this pair cannot reset the slot
 * to empty.
 */
fun setMultiDataCenterProviderDomain(multiDataCenterProvider: IMultiDataCenterProvider) {
    iMultiDataCenterProvider = multiDataCenterProvider
}
/**
 * 云端提醒数据接口
 */
private var iBindReminder: IBindReminder? = null

/**
 * Same fail-fast rule as the multi-data-center getter: calling this before setReminderDomain
 * throws instead of returning a default.
 */
fun getReminderDomain(): IBindReminder {
    return iBindReminder ?: throw NullPointerException("IBindReminder is null!!")
}

fun setReminderDomain(iBindReminder1: IBindReminder) {
    iBindReminder = iBindReminder1
}

/**
 * 云端提醒流程接口
 */
private var iBindReminderFlow: IBindReminderFlow? = null

/**
 * Throws until setReminderFlowDomain has stored an implementation; it is kept apart from the
 * reminder data slot, so each must be registered on its own.
 */
fun getReminderFlowDomain(): IBindReminderFlow {
    return iBindReminderFlow ?: throw NullPointerException("IBindReminderFlow is null!!")
}

fun setReminderFlowDomain(iBindReminderFlow1: IBindReminderFlow) {
    iBindReminderFlow = iBindReminderFlow1
}

/**
 * Backing slot for getCurrentUserClient; it starts null, and this file gives it no default.
 */
private var iBindCurrentUser: IBindCurrentUser? = null

fun getCurrentUserClient(): IBindCurrentUser {
    return iBindCurrentUser ?: throw NullPointerException("IBindCurrentUser is null!!")
}

fun setCurrentUserClient(iBindCurrentUser1: IBindCurrentUser) {
    iBindCurrentUser = iBindCurrentUser1
}

/**
 * Backing slot for the current-family client; it stays null, and its getter throws, until
 * setCurrentFamilyClient runs.
 */
private var iBindCurrentFamily: IBindCurrentFamily? = null

fun getCurrentFamilyClient(): IBindCurrentFamily {
    return iBindCurrentFamily ?: throw NullPointerException("IBindCurrentFamily is null!!")
}

fun setCurrentFamilyClient(iBindCurrentFamily1: IBindCurrentFamily) {
    iBindCurrentFamily = iBindCurrentFamily1
}

private var iBindDeviceList: IBindDeviceList? = null

/**
 * Throws NullPointerException when no device-list client was registered.
 */
fun getDeviceListClient(): IBindDeviceList {
    return iBindDeviceList ?: throw NullPointerException("IBindDeviceList is null!!")
}

fun setDeviceListClient(iBindDeviceList1: IBindDeviceList) {
    iBindDeviceList = iBindDeviceList1
}


private var iBindIntent: IBindIntent? = null

/**
 * Last of the seven fail-fast getters; the slots after this one fall back to a default object
 * instead.
 */
fun getIntentClient(): IBindIntent {
    return iBindIntent ?: throw NullPointerException("IBindIntent is null!!")
}

fun setIntentClient(iBindIntent1: IBindIntent) {
    iBindIntent = iBindIntent1
}

private var iBindAppType: IBindAppType? = null

fun getAppTypeClient(): IBindAppType {
    // On the first call with an empty slot, stores an anonymous IBindAppType with no overrides.
    // This compiles only if every member of that interface has a default body. Later calls return
    // that same cached object until setAppTypeClient replaces it.
    if (null == iBindAppType) iBindAppType = object : IBindAppType { }
    return iBindAppType!!
}

/**
 * Replaces the slot, even if it already holds the lazily made default. Callers that kept the
 * earlier object go on using it.
 */
fun setAppTypeClient(iBindAppType1: IBindAppType) {
    iBindAppType = iBindAppType1
}

private var iBindBrand: IBindBrand? = null

fun getBrandClient(): IBindBrand {
    // Same lazy default-and-cache pattern as getAppTypeClient, applied to IBindBrand.
    if (null == iBindBrand) iBindBrand = object : IBindBrand { }
    return iBindBrand!!
}

fun setBrandClient(iBindBrand1: IBindBrand) {
    iBindBrand = iBindBrand1
}

private var iBindModel: IBindModel? = null

fun getModelClient(): IBindModel {
    if (null == iBindModel) iBindModel = object : IBindModel { }
    return iBindModel!!
}

fun setModelClient(iBindModel1: IBindModel) {
    iBindModel = iBindModel1
}

private var iBindBrandModel: IBindBrandModel? = null

/**
 * Brand-model has its own slot, apart from brand and model, so registering those two does not fill
 * this one.
 */
fun getBrandModelClient(): IBindBrandModel {
    if (null == iBindBrandModel) iBindBrandModel = object : IBindBrandModel { }
    return iBindBrandModel!!
}

fun setBrandModelClient(iBindBrandModel1: IBindBrandModel) {
    iBindBrandModel = iBindBrandModel1
}

private var iBindProduct: IBindProduct? = null
fun getProductClient(): IBindProduct {
    if (null == iBindProduct) iBindProduct = object : IBindProduct { }
    return iBindProduct!!
}

fun setProductClient(iBindProduct1: IBindProduct) {
    iBindProduct = iBindProduct1
}

private var iBindProductByCode: IBindProductByCode? = null
fun getProductByCodeClient(): IBindProductByCode {
    // Like the other lazy getters: the first call with an empty slot caches a no-override object,
    // and every later call returns the cached instance.
    if (null == iBindProductByCode) iBindProductByCode = object : IBindProductByCode { }
    return iBindProductByCode!!
}

fun setProductByCodeClient(iBindProductByCode1: IBindProductByCode) {
    iBindProductByCode = iBindProductByCode1
}

private var iBindSaveProduct: IBindSaveProduct? = null
fun getProductSaveClient(): IBindSaveProduct {
    if (null == iBindSaveProduct) iBindSaveProduct = object : IBindSaveProduct { }
    return iBindSaveProduct!!
}

fun setProductSaveClient(iBindSaveProduct1: IBindSaveProduct) {
    iBindSaveProduct = iBindSaveProduct1
}


private var iBindSaveProductForSubDevice: IBindSaveProductForSubDevice? = null
fun getProductSaveForSubDeviceClient(): IBindSaveProductForSubDevice {
    // The assignment runs only when the slot is null, so an implementation already registered is
    // never overwritten here.
    if (null == iBindSaveProductForSubDevice) iBindSaveProductForSubDevice =
            object : IBindSaveProductForSubDevice {}
    return iBindSaveProductForSubDevice!!
}

fun setProductSaveForSubDeviceClient(iBindSaveProductForSubDevice1: IBindSaveProductForSubDevice) {
    iBindSaveProductForSubDevice = iBindSaveProductForSubDevice1
}

private var iBindAdditional: IBindAdditional? = null
fun getAdditionalClient(): IBindAdditional {
    if (null == iBindAdditional) iBindAdditional = object : IBindAdditional { }
    return iBindAdditional!!
}

fun setAdditionalClient(iBindAdditional1: IBindAdditional) {
    iBindAdditional = iBindAdditional1
}

private var iBindMiddleType: IBindMiddleType? = null
fun getMiddleTypeClient(): IBindMiddleType {
    if (null == iBindMiddleType) iBindMiddleType = object : IBindMiddleType { }
    return iBindMiddleType!!
}

/**
 * Stores the argument in the iBindMiddleType slot that getMiddleTypeClient reads.
 */
fun setMiddleTypeClient(iBindCategory1: IBindMiddleType) {
    iBindMiddleType = iBindCategory1
}
private var iBindHotName: IBindHotName? = null
fun getHotNameClient(): IBindHotName {
    if (null == iBindHotName) iBindHotName = object : IBindHotName { }
    return iBindHotName!!
}

fun setHotNameClient(iBindHotName1: IBindHotName) {
    iBindHotName = iBindHotName1
}
private var iBindCurrentCity: IBindCurrentCity? = null
fun getCurrentCityClient(): IBindCurrentCity {
    // Until setCurrentCityClient runs, callers receive the interface's default behaviour through
    // the cached empty object.
    if (null == iBindCurrentCity) iBindCurrentCity = object : IBindCurrentCity { }
    return iBindCurrentCity!!
}

fun setCurrentCityClient(iBindCurrentCity1: IBindCurrentCity) {
    iBindCurrentCity = iBindCurrentCity1
}
private var iBindCityList: IBindCityList? = null
fun getCityListClient(): IBindCityList {
    if (null == iBindCityList) iBindCityList = object : IBindCityList { }
    return iBindCityList!!
}

fun setCityListClient(iBindCityList1: IBindCityList) {
    iBindCityList = iBindCityList1
}

private var iBindAuthLogin: IBindAuthLogin? = null
fun getAuthLoginClient(): IBindAuthLogin {
    // The default object is created here only if none is stored; after that, repeated calls add no
    // new instances.
    if (null == iBindAuthLogin) iBindAuthLogin = object : IBindAuthLogin { }
    return iBindAuthLogin!!
}

fun setAuthLoginClient(iBindAuthLogin1: IBindAuthLogin) {
    iBindAuthLogin = iBindAuthLogin1
}

private var iBindLogger: IBindLogger? = null
/**
 * When no logger is registered, logging calls fall back to whatever default bodies IBindLogger
 * provides.
 */
fun getLoggerClient(): IBindLogger {
    if (null == iBindLogger) iBindLogger = object : IBindLogger { }
    return iBindLogger!!
}

fun setLoggerClient(iBindLogger1: IBindLogger) {
    iBindLogger = iBindLogger1
}

private var iBindTraceInitializer: IBindTraceInitializer? = null
/**
 * Reads the iBindTraceInitializer slot, with the same lazy default as the others.
 */
fun getTraceClient(): IBindTraceInitializer {
    if (null == iBindTraceInitializer) iBindTraceInitializer = object : IBindTraceInitializer { }
    return iBindTraceInitializer!!
}

fun setTraceClient(iBindTraceInitializer1: IBindTraceInitializer) {
    iBindTraceInitializer = iBindTraceInitializer1
}

private var iBindAnalyticData: IBindAnalyticData? = null
fun getAnalyticDataClient(): IBindAnalyticData {
    // The braced form behaves exactly like the one-line lazy checks above.
    if (null == iBindAnalyticData) {
        iBindAnalyticData =
                object : IBindAnalyticData { }
    }
    return iBindAnalyticData!!
}

/**
 * Replaces the analytic data client, including a default that getAnalyticDataClient may already
 * have cached.
 */
fun setAnalyticDataClient(analyticProtocol: IBindAnalyticData) {
    iBindAnalyticData = analyticProtocol
}

private var iBindLayoutCreator: IBindLayoutCreator? = null

/**
 * The layout creator defaults to an empty IBindLayoutCreator object until setLayoutClient supplies
 * one.
 */
fun getLayoutClient(): IBindLayoutCreator {
    if (null == iBindLayoutCreator) iBindLayoutCreator = object : IBindLayoutCreator { }
    return iBindLayoutCreator!!
}

fun setLayoutClient(iBindLayoutCreator1: IBindLayoutCreator) {
    iBindLayoutCreator = iBindLayoutCreator1
}

private var iBindRoomViewId: IBindRoomViewId? = null

fun getRoomViewIdClient(): IBindRoomViewId {
    if (null == iBindRoomViewId) iBindRoomViewId = object : IBindRoomViewId { }
    return iBindRoomViewId!!
}

/**
 * The parameter id is an IBindRoomViewId implementation, which is stored as is.
 */
fun setRoomViewIdClient(id: IBindRoomViewId) {
    iBindRoomViewId = id
}

private var iBindCustomRoomViewId: IBindCustomRoomViewId? = null

fun getCustomRoomViewIdClient(): IBindCustomRoomViewId {
    if (null == iBindCustomRoomViewId) iBindCustomRoomViewId = object : IBindCustomRoomViewId { }
    return iBindCustomRoomViewId!!
}

/**
 * Fills the custom-room slot, which is separate from the one setRoomViewIdClient fills.
 */
fun setCustomRoomViewIdClient(id: IBindCustomRoomViewId) {
    iBindCustomRoomViewId = id
}

private var iBindDeviceNameViewId: IBindDeviceNameViewId? = null

/**
 * Lazy default for the device-name view slot, cached after the first call.
 */
fun getDeviceNameViewIdClient(): IBindDeviceNameViewId {
    if (null == iBindDeviceNameViewId) iBindDeviceNameViewId = object : IBindDeviceNameViewId { }
    return iBindDeviceNameViewId!!
}

fun setDeviceNameViewIdClient(id: IBindDeviceNameViewId) {
    iBindDeviceNameViewId = id
}

private var iBindGateWayDevices: IBindGwLinkDevices? = null
/**
 * The getter name is spelled differently from setGateWayDevicesClient, but both use the single
 * iBindGateWayDevices slot, typed IBindGwLinkDevices.
 */
fun getGateWayDeivcesClient(): IBindGwLinkDevices {
    if (null == iBindGateWayDevices) iBindGateWayDevices = object : IBindGwLinkDevices { }
    return iBindGateWayDevices!!
}

/**
 * Overwrites the gateway slot that getGateWayDeivcesClient reads or lazily fills.
 */
fun setGateWayDevicesClient(iBindDeviceGateway1: IBindGwLinkDevices) {
    iBindGateWayDevices = iBindDeviceGateway1
}
