/*
 * Serves as a base activity that wraps its context through LocalManageUtil before attach and
 * offers a shared loading dialog and a toast helper. Dialog calls are posted to the UI thread, so
 * callers on other threads can use them.
 */
package com.galdarix.uhome.uplus.bind.base

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import com.galdarix.uhome.uplus.bind.widget.dialog.MProgressDialog
import com.galdarix.uhome.uplus.bind.widget.dialog.MToast
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil

open class BaseActivity: FragmentActivity()  {

    private var loadingView: MProgressDialog? = null
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalManageUtil.setLocal(base))
    }

    /**
     * 显示加载弹窗
     */
    fun showLoadingView(loadingStr: String) {
        runOnUiThread {
            // The dialog is created lazily and reused; a show call while it is already visible
            // does nothing.
            if(loadingView == null) {
                loadingView = MProgressDialog(this)
            }
            loadingView?.let {
                if(!it.isShowing) {
                    loadingView?.show(loadingStr, false)
                }
            }
        }
    }

    /**
     * 关闭加载弹窗
     */
    fun dismissLoadingView() {
        runOnUiThread {
            loadingView?.let {
                if (it.isShowing && !isFinishing && !isDestroyed) {
                    loadingView?.dismiss()
                    // The reference is cleared only after a real dismiss, so the next show builds
                    // a fresh dialog. If the activity is finishing or destroyed, the old instance
                    // is kept.
                    loadingView = null
                }
            }
        }
    }

    /**
     * 弹Toast提示
     */
    fun showToastView(toastStr: String) {
        MToast(this, toastStr)
    }
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Copies the wrapped base context's configuration into the override, so the applied
        // override carries the values set in attachBaseContext rather than the caller's.
        overrideConfiguration?.setTo(baseContext.resources.configuration)
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
