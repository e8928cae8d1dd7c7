/*
 * Runs a smart-link bind first and falls back to a soft AP bind when it fails. Each overridden
 * control call is forwarded to the current inner presenter. That presenter starts as a
 * SmartLinkBindPresenter with this object as its failure listener. onSmartLinkFailure swaps in a
 * SoftAPBindPresenter and starts it, so later calls go to the soft AP presenter.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

/**
 * 智能配网AP
 */
class SmartAPBindPresenter constructor(view: BindContract.View, context: Context) : BindPresenter(view, context), SmartLinkBindPresenter.OnBindFailureListener {

    /**
     * This is replaced when smart link fails. The soft AP presenter is built with only view and
     * context.
     */
    private var presenter: BindPresenter = SmartLinkBindPresenter(view, context, this)

    override fun startBind() {
        presenter.startBind()
    }

    override fun restartBind() {
        presenter.restartBind()
    }

    override fun retryBind() {
        presenter.retryBind()
    }

    override fun switchAp() {
        presenter.switchAp()
    }

    override fun switchRouter() {
        presenter.switchRouter()
    }

    override fun onSmartLinkFailure() {
        presenter = SoftAPBindPresenter(view, context)
        presenter.startBind()
    }

    /**
     * Errors are handled by the inner presenter, not by this object's base handling.
     */
    override fun handleUnitException(throwable: Throwable) {
        presenter.handleUnitException(throwable)
    }

    override fun onWifiConnect(ssid: String) {
        presenter.onWifiConnect(ssid)
    }

    override fun onWifiDisconnect() {
        presenter.onWifiDisconnect()
    }
}
