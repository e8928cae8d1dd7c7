/*
 * Hosts the device-binding screen and attaches the presenter that matches the product's bind type.
 * onCreate inflates the layout, reuses or adds a BindFragment, then reads the cached ProductInfo,
 * records the chosen type in the cached binding info and passes the fragment to a presenter
 * factory. Restart and back-press events go to that fragment and are ignored while it is null.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.os.Bundle
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.ActivityBindBinding
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo

/**
 * 配网Activity
 */
class BindActivity : LanguageActivity() {

    private lateinit var binding: ActivityBindBinding

    private var bindFragment: BindFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, where the saved state is used to restore fragments.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_BIND_BINDING.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)

        binding = ActivityBindBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 创建视图和presenter
        createViewAndPresenter()
    }

    override fun onRestart() {
        super.onRestart()
        bindFragment?.onRestart()
    }

    override fun onBackPressed() {
        // Omits super, so back press never finishes the activity here; the fragment's exit dialog
        // decides.
        bindFragment?.showExitBlockDialog()
    }

    private fun createViewAndPresenter() {
        val fragmentManager = supportFragmentManager
        // After recreation the restored fragment is already in this container, so looking it up
        // first avoids adding a second one.
        bindFragment = fragmentManager.findFragmentById(R.id.fl_countdown_content) as BindFragment?
        if (bindFragment == null) {
            val fragment = BindFragment()
            bindFragment = fragment
            fragmentManager.beginTransaction().add(R.id.fl_countdown_content, fragment).commit()
        }
        val productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
        loggerClient.debug("BindingDevice BindActivity productInfo $productInfo")
        // iotFindBindType wins whenever it is non-null, even if blank, and a blank value then ends
        // with no presenter created.
        initOtherConfigPresenter(productInfo.iotFindBindType ?: productInfo.haiGeekConfigBindType)
    }

    /**
     * 根据配网类型创建对应的presenter
     * @param bindType String
     */
    private fun initOtherConfigPresenter(bindType: String?) {
        if (bindType.isNullOrBlank()) {
            loggerClient.debug("BindingDevice BindActivity productInfo bindType.isNullOrBlank()")
            return
        }

        if (bindFragment == null) {
            loggerClient.debug("BindingDevice BindActivity productInfo bindFragment == null")
            return
        }
        DeviceBindDataCache.getInstance().bindingInfo.realBindType = bindType
        bindFragment?.let {
            val configType = ConfigType.getConfigType(bindType)
            if (configType != ConfigType.BLE) {
                updateQCBindTypeWithBindingInfo(false)
            }
            // A type without a matching presenter type leaves the fragment with no presenter, and
            // nothing is logged.
            BindPresenterType.getPresenterType(configType.type)?.create(this, it)
        }
    }
}
