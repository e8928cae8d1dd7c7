/*
 * Pairs the success screen with its presenter: the presenter builds the detail-page parameter map
 * and the view opens the page with it.
 */
package com.galdarix.uhome.uplus.bind.presentation.qcconfigsuccess

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

interface QCConfigSuccessContract {
    interface View: BaseView<Presenter> {
        fun jumpDeviceDetailPage(map: HashMap<String, String>)
    }

    interface Presenter: BasePresenter {
        fun createDetailPageUrl()
    }
}
