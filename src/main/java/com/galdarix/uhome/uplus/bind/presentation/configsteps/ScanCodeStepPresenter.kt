package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity

/**
 * Example prompting the user to scan the machine QR code
 */
class ScanCodeStepPresenter(override val activity: Activity, view: StepsContract.View) :
    BaseStepPresenter(activity, view) {

    override fun start() {
        super.start()
        view.hindTurnBleView()
    }

    override fun confirm() {
        // Confirm opens the bind scanner page, unlike QR_OAUTH, which calls jumpScanCodePage.
        view.jumpBindScannerPage()
    }

}
