/*
 * Pairs the Wi-Fi dialog's presenter and view. The view forwards the typed SSID and password
 * through verify and connect. The presenter answers through the view's show methods, hint text and
 * permission or location navigation.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifidialog

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

class WifiDialogContract {

    interface Presenter : BasePresenter {

        fun verify(ssid: String?, password: String?)

        fun connect(ssid: String, password: String)

        fun destroy()

        fun resume()

        fun checkLocationPermission()
    }

    interface View : BaseView<Presenter> {

        fun showConnectButtonEnabled(isEnabled: Boolean)

        fun showSsid(ssid: String)

        fun closeDialog()

        fun showNoPermissionsView()

        fun jumpApplyPermissionsPage()

        fun showLocationEnabledDialog()

        fun showHintText(text: String, color: Int)
    }
}
