/*
 * Connects the binding module to this app. initialize first sets up BindPreference with the
 * context. It then fills each global client slot from the protocol package with a local
 * implementation and registers the reminder domain with that context. Last, it adds four page
 * launchers to the VirtualDomain settings, so all clients exist before any launcher is added.
 * Until initialize runs, code that reads these slots does not see these implementations.
 * setTestDataEnable stands apart and only passes its flag on to TestDataPersistence.
 */
package com.galdarix.uhome.uplus.bind.asia

import android.content.Context
import com.galdarix.uhome.uplus.bind.asia.data.preference.BindPreference
import com.galdarix.uhome.uplus.bind.asia.data.preference.TestDataPersistence
import com.galdarix.uhome.uplus.bind.asia.vdn.BindHomeLauncher
import com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalLauncher
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectLauncher
import com.galdarix.uhome.uplus.bind.presentation.wifidialog.QCWifiConnectDialogLauncher
import com.galdarix.uhome.uplus.bind.protocol.additionalClient
import com.galdarix.uhome.uplus.bind.protocol.appTypeClient
import com.galdarix.uhome.uplus.bind.protocol.brandModelClient
import com.galdarix.uhome.uplus.bind.protocol.currentFamilyClient
import com.galdarix.uhome.uplus.bind.protocol.currentUserClient
import com.galdarix.uhome.uplus.bind.protocol.customRoomViewIdClient
import com.galdarix.uhome.uplus.bind.protocol.deviceListClient
import com.galdarix.uhome.uplus.bind.protocol.deviceNameViewIdClient
import com.galdarix.uhome.uplus.bind.protocol.gateWayDevicesClient
import com.galdarix.uhome.uplus.bind.protocol.hotNameClient
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.layoutClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.middleTypeClient
import com.galdarix.uhome.uplus.bind.protocol.modelClient
import com.galdarix.uhome.uplus.bind.protocol.productClient
import com.galdarix.uhome.uplus.bind.protocol.productSaveClient
import com.galdarix.uhome.uplus.bind.protocol.productSaveForSubDeviceClient
import com.galdarix.uhome.uplus.bind.protocol.reminderDomain
import com.galdarix.uhome.uplus.bind.protocol.roomViewIdClient
import com.galdarix.uhome.vdn.VirtualDomain

/**
 * The same context goes to BindPreference and to reminderDomain.register. A second call puts a new
 * instance in every slot and calls appendPageLauncher again with new launcher objects.
 */
fun initialize(context: Context) {

    BindPreference.initialize(context)

    // Each line fills a slot declared in the protocol package, and the binding flow reads user,
    // family, device, layout and view data through these slots.
    currentUserClient = BindCurrentUserImpl()
    currentFamilyClient = BindCurrentFamilyImpl()
    deviceListClient = BindDeviceListImpl()
    intentClient = BindIntentImpl()
    loggerClient = BindLoggerImpl()
    appTypeClient = BindAppTypeImpl()
    modelClient = BindModelImpl()
    brandModelClient = BindBrandModelImpl()
    productClient = BindProductImpl()
    productSaveClient = BindSaveProductImpl()
    productSaveForSubDeviceClient = BindSaveProductForSubDeviceImpl()
    additionalClient = BindAdditionalImpl()
    layoutClient = BindLayoutCreatorImpl()
    roomViewIdClient = BindRoomViewIdImpl()
    customRoomViewIdClient = BindCustomRoomViewIdImpl()
    deviceNameViewIdClient = BindDeviceNameViewIdImpl()
    gateWayDevicesClient = BindGateWayDevicesImpl()
    middleTypeClient = BindMiddleTypeImpl()
    hotNameClient = BindHotNameImpl()
    reminderDomain.register(context)

    // This runs last, after every client slot has been assigned.
    appendPageLauncher()
}

/**
 * The flag reaches TestDataPersistence unchanged.
 */
fun setTestDataEnable(isEnable: Boolean) {
    TestDataPersistence.setGrayLevelTestSwitch(isEnable)
}

/**
 * Adds the launchers in this order. with() makes each appendPageLauncher call go to the shared
 * settings object.
 */
private fun appendPageLauncher() {
    with(VirtualDomain.getInstance().settings) {
        appendPageLauncher(BindHomeLauncher())
        appendPageLauncher(ManualModelAdditionalLauncher())
        appendPageLauncher(QCWifiConnectDialogLauncher())
        appendPageLauncher(WifiConnectLauncher())
    }
}
