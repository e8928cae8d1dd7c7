/*
 * Defines the two sides of the key-confirm bind page: the presenter starts and stops the bind, and
 * the view shows the dialog, the hint and the result pages.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkkey

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

class NewDirectLinkKeyContract {
    interface Presenter : BasePresenter {
        fun startBind()
        fun stopBind()
    }

    interface View : BaseView<Presenter> {
        fun showBindingDialog()
        fun showConfirmOnDeviceHint()
        fun dismissBindingDialog()
        fun jumpBindSuccessPage()
        fun jumpBindFailedPage(map: HashMap<String, String>)
    }
}
