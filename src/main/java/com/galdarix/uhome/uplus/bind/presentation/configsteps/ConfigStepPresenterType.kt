/*
 * Chooses the steps presenter for a binding flow from its bind type string. getPresenterType
 * resolves the string to one of these entries, and the caller then calls create on that entry with
 * the activity, the view and the product info to get a StepsContract.Presenter. Several config
 * types share an implementation: SMART_LINK, SMART_AP and NONE build a BaseStepPresenter, and
 * SOFT_AP and BLE both build a BleOrSoftApStepPresenter. Each create logs its entry name before
 * building the presenter.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

/**
 * 配网
 */
enum class ConfigStepPresenterType(val configType: ConfigType) {


    DIRECT_LINK(ConfigType.DIRECTLINK) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  DIRECT_LINK")
            return DirectLinkStepPresenter(context, v)
        }
    },

    SCAN_CODE(ConfigType.SCAN_CODE) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  SCAN_CODE")
            return ScanCodeStepPresenter(context, v)
        }
    },

    SMART_LINK(ConfigType.SMARTLINK) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  SMART_LINK")
            return BaseStepPresenter(context, v)
        }
    },

    SOFT_AP(ConfigType.SOFTAP) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  SOFT_AP")
            return BleOrSoftApStepPresenter(context, v)
        }
    },

    SMART_AP(ConfigType.SMARTAP) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  SMART_AP")
            return BaseStepPresenter(context, v)
        }
    },

    GATEWAY_LINK(ConfigType.GATEWAY_LINK) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  GATEWAY_LINK")
            // Only a read device whose deviceRole is exactly the string "2" gets the gateway
            // presenter; a missing read device or any other role falls through to
            // BaseStepPresenter. The null check runs first, so the !! is reached only after
            // readDevice was seen to be non-null.
            if (productInfo.readDevice != null && "2" == productInfo.readDevice!!.deviceRole) {
                return GatewayLinkStepPresenter(context, v)
            }
            return BaseStepPresenter(context, v)
        }
    },

    QR_OAUTH(ConfigType.QROAUTH) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  QR_OAUTH")
            return QrOauthStepPresenter(context, v)
        }
    },

    /**
     * 蓝牙+软Ap配网
     */
    BLE(ConfigType.BLE) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  BLE&SoftAP")
            return BleOrSoftApStepPresenter(context, v)
        }
    },


    NONE(ConfigType.NONE) {
        override fun <V : StepsContract.View> create(
            context: Activity,
            v: V,
            productInfo: ProductInfo
        ): StepsContract.Presenter {
            loggerClient.debug("BindingDevice ConfigStepPresenterType  NONE")
            return BaseStepPresenter(context, v)
        }
    };

    /**
     * Each entry implements this factory; productInfo is read only by GATEWAY_LINK, and the other
     * entries ignore it.
     */
    abstract fun <V : StepsContract.View> create(
        context: Activity,
        v: V,
        productInfo: ProductInfo
    ): StepsContract.Presenter

    companion object {

        /**
         * Walks the entries in declaration order and returns the first whose configType.type
         * equals bindType ignoring case, so a bind type in any letter case still matches. A string
         * that matches no entry yields NONE, which builds a BaseStepPresenter. For example, a
         * bindType that differs from SCAN_CODE's type string only in case returns SCAN_CODE.
         */
        fun getPresenterType(bindType: String): ConfigStepPresenterType {
            for (type in entries) {
                if (type.configType.type.equals(bindType, true)) {
                    return type
                }
            }
            return NONE
        }
    }
}
