/*
 * Chooses the presenter at construction and registers it with view.setPresenter: a new
 * SlavePresenter when isSlaveDevice() is true, otherwise this instance.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.uplus.bind.util.isSlaveDevice

class StepsPresenter(activity: Activity, view: StepsContract.ActivityView) :
        BaseConfigStepPresenter(activity, view) {

    init {
        view.setPresenter(if (isSlaveDevice()) SlavePresenter(activity, view) as BasePresenter else this as BasePresenter)
    }

}
