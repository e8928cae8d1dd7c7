package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity

/**
 * Example prompting the user to scan the machine QR code
 */
class QrOauthStepPresenter(override val activity: Activity, view: StepsContract.View) :
    BaseStepPresenter(activity, view) {

    override fun start() {
        super.start()
        view.hindTurnBleView()
    }

    override fun confirm() {
        // Confirm opens jumpScanCodePage, unlike SCAN_CODE, which opens the bind scanner page.
        view.jumpScanCodePage()
    }

}
