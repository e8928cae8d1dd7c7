/*
 * Tracks whether device location is on by registering one receiver for provider-change broadcasts
 * and passing each reported change to a list of listeners. register must run before any change can
 * be reported, because the receiver it installs is what calls notifyLocationStatusChanged.
 * Delivery copies the list under its lock first, so a listener may add or remove listeners while
 * being called. unregister drops the receiver and clears the flag, so a later register installs a
 * fresh one.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin.manager

import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager

import com.galdarix.uhome.seasia.plugin.uplocationplugin.LocationStatusChanged
import com.galdarix.uhome.seasia.plugin.uplocationplugin.log.UpLocationLog
import com.galdarix.uhome.seasia.plugin.uplocationplugin.receiver.LocationStatusReceiver

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object LocationStatusManager {

    private var locationStatusReceiver: LocationStatusReceiver? = null

    private val isInit: AtomicBoolean = AtomicBoolean(false)

    private val listeners: MutableList<LocationStatusChanged> = Collections.synchronizedList(mutableListOf())

    fun register(context: Context) {
        // compareAndSet lets only the first of repeated or concurrent calls build and register a
        // receiver until unregister resets the flag.
        if (isInit.compareAndSet(false, true)) {
            val filter = IntentFilter()
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            LocationStatusReceiver(context).apply {
                locationStatusReceiver = this
            }.run {
                context.registerReceiver(this, filter)
            }
        }
    }

    fun unregister(context: Context) {
        locationStatusReceiver?.run {
            context.unregisterReceiver(this)
        }
        locationStatusReceiver = null
        isInit.getAndSet(false)
    }

    fun addListener(listener: LocationStatusChanged?) {
        listener?.run {
            // A listener already in the list is not added a second time, so it is not called twice
            // for one change.
            if (listeners.contains(this).not()) {
                listeners.add(this)
            }
        }
    }

    fun removeListener(listener: LocationStatusChanged?) {
        listener?.run {
            if (listeners.contains(this)) {
                listeners.remove(this)
            }
        }
    }

    fun notifyLocationStatusChanged(isEnabled: Boolean) {
        if (listeners.isNotEmpty()) {
            UpLocationLog.logger().debug("notifyLocationStatusChanged isEnabled=$isEnabled")
            synchronized(listeners) { listeners.toList() }.forEach {
                it.onLocationStatusChanged(isEnabled)
            }
        }
    }
}
