/*
 * Wires up the binding feature at startup: initialize registers the reminder implementations,
 * lifecycle tracking, preferences, login state, a user-domain listener, a local broadcast receiver
 * and the bind config manager, then arms device discovery. Discovery starts only when the
 * in-memory storage value usdk_start_status reads "1". A storage listener re-checks it whenever
 * that key changes, and an immediate check covers the case where it is already set.
 * setMultiDataCenterProvider only forwards a provider to the protocol layer and does not depend on
 * initialize.
 */
package com.galdarix.uhome.uplus.bind

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoverCommonEventReceiver
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.login.LoginStateProperty
import com.galdarix.uhome.uplus.bind.domain.login.UserDomainListener
import com.galdarix.uhome.uplus.bind.interfaceutil.IMultiDataCenterProvider
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.protocol.setMultiDataCenterProviderDomain
import com.galdarix.uhome.uplus.bind.protocol.setReminderDomain
import com.galdarix.uhome.uplus.bind.protocol.setReminderFlowDomain
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpStorage
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager

/**
 * Pass the Application instance: registerLifecycle casts the context to Application and throws
 * ClassCastException for any other Context, such as an Activity.
 */
fun initialize(context: Context) {
    setReminderDomain(BindReminderImpl())
    setReminderFlowDomain(BindReminderFlowImpl())
    registerLifecycle(context)
    registerPreference(context)
    registerStateProperty(context)
    registerUserDomainListener(context)
    registerCommonEventReceiver(context)
    initBindConfigManager()
    registerDataChangeListener(context)
}

fun setMultiDataCenterProvider(provider: IMultiDataCenterProvider) {
    setMultiDataCenterProviderDomain(provider)
}

private fun registerLifecycle(ctx: Context) {
    BindLifecycleManager.register(ctx as Application)
}

private fun registerPreference(context: Context) {
    BindPreference.initialize(context)
}

private fun registerStateProperty(ctx: Context) {
    LoginStateProperty(ctx).addProperty()
}

private fun registerUserDomainListener(context: Context) {
    UpUserDomainInjection.provideUserDomain().registerListener(UserDomainListener(context))
}

/**
 * Only local broadcasts with the action sea_maintab_switch reach DiscoverCommonEventReceiver;
 * broadcasts sent through Context.sendBroadcast never arrive here.
 */
private fun registerCommonEventReceiver(context: Context) {
    val filter = IntentFilter()
    filter.addAction("sea_maintab_switch")
    LocalBroadcastManager.getInstance(context).registerReceiver(DiscoverCommonEventReceiver(), filter)
}

private fun initBindConfigManager() {
    BindConfigManager.getInstance().init()
}

/**
 * 注册数据变化监听接口
 *
 * sdk启动完成时初始化配网相关功能
 */
private fun registerDataChangeListener(context: Context) {
    getLoggerClient().debug("BindingDevice registerDataChangeListener  ")
    UpStorageInjection.getStorage().registerDataChangeListener("usdk_start_status", object : OnDataChangeListener {
        override fun onDataChanged(storage: UpStorage, action: String, key: String) {
            getLoggerClient().debug("BindingDevice registerDataChangeListener onDataChanged action={},key={} ", action, key)
            // Re-checks the key, so a callback for any other key does nothing.
            if ("usdk_start_status" == key) {
                initDiscoveryManager(context)
            }
        }
    })

    initDiscoveryManager(context) //防止业务调用时，usdk已经启动成功，接口回调无法监听
}

/**
 * 初始化配网 设备扫描
 */
fun initDiscoveryManager(context: Context) {
    val value = UpStorageInjection.getStorage().getMemoryString("usdk_start_status", "0")
    getLoggerClient().debug("BindingDevice initDiscoveryManager  value = $value ")
    // Any value other than "1", including the default "0" when the key is absent, leaves discovery
    // untouched.
    if ("1" == value) {
        DiscoveryManager.init()
        DiscoveryManager.getInstance().startScan(context) //启动设备扫描
    }
}
