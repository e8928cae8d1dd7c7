/*
 * Direct-link steps presenter: it hides the Bluetooth prompt after the base start and sends
 * confirm straight to the bind progress page.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity

class DirectLinkStepPresenter(
    override val activity: Activity,
    view: StepsContract.View
) : BaseStepPresenter(activity, view) {

    override fun start() {
        super.start()
        view.hindTurnBleView()
    }

    override fun confirm() {
        view.jumpBindProgressPage(false)
    }

}
