/*
 * Implements the reminder-flow protocol by running a new StartRemindFlow or StopRemindFlow use
 * case on each call and passing the open flag straight to DiscoveryReminder.
 */
package com.galdarix.uhome.uplus.bind

import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryReminder
import com.galdarix.uhome.uplus.bind.domain.usecase.StartRemindFlow
import com.galdarix.uhome.uplus.bind.domain.usecase.StopRemindFlow
import com.galdarix.uhome.uplus.bind.protocol.IBindReminderFlow

class BindReminderFlowImpl : IBindReminderFlow {
    override fun startRemindFlow() {
        StartRemindFlow().executeUseCase()
    }

    override fun stopRemindFlow() {
        StopRemindFlow().executeUseCase()
    }

    override fun updateIsOpenRemindFlow(isOpenRemindFlow: Boolean) {
        DiscoveryReminder.updateIsOpenRemindFlow(isOpenRemindFlow)
    }
}
