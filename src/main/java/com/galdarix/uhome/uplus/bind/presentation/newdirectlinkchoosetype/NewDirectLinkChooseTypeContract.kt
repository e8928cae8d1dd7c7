/*
 * Pairs the choose-connection screen with its presenter. The presenter handles the two connection
 * choices, and the view offers the pages it can open and the no-device dialog.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkchoosetype

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

class NewDirectLinkChooseTypeContract {
    interface Presenter : BasePresenter {
       fun chooseNetWorkCableBind()
        fun chooseWifiBind()
    }

    interface View : BaseView<Presenter> {
        fun jumpWifiConnectPage()
        fun jumpBindGuidancePage()
        fun jumpBindProgressPage()
        fun jumpNewDirectLinkKeyPage()
        fun showNoDeviceHintDialog()
    }
}
