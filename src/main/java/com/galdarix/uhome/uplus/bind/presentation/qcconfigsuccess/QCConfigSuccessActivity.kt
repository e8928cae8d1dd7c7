/*
 * Shows the screen confirming that a device finished network setup, with localized texts and one
 * OK button. Creating QCConfigSuccessPresenter in onCreate hands the presenter back through
 * setPresenter. jumpDeviceDetailPage opens the device detail page through intentClient. Whether
 * that succeeds or fails, it then closes every activity tracked by BindLifecycleManager.
 */
package com.galdarix.uhome.uplus.bind.presentation.qcconfigsuccess

import android.os.Bundle
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityQcConfigSuccessBinding
import com.galdarix.uhome.uplus.bind.protocol.BindIntentProgressCallback
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QCConfigSuccessActivity : LanguageActivity(), QCConfigSuccessContract.View {

    private lateinit var mPresenter: QCConfigSuccessContract.Presenter

    lateinit var binding: ActivityQcConfigSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StandardUtil.setStatusBarHide(this)

        binding = ActivityQcConfigSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The result is not kept because the presenter's init block passes itself to setPresenter,
        // which stores it in mPresenter.
        QCConfigSuccessPresenter(this)
        binding.tvAsiaQcConfigSuccessTitle.text = LanguageManager.getHintText("config_network_done", R.string.config_network_done, this)
        binding.tvQcConfigSuccessHint.text = LanguageManager.getHintText("device_config_network_done", R.string.device_config_network_done, this)
        binding.tvQcConfigSuccessComplete.text = LanguageManager.getHintText("ok", R.string.ok, this)
        // OK closes all activities tracked by BindLifecycleManager, not only this one, so the
        // whole flow ends.
        binding.tvQcConfigSuccessComplete.setOnClickListener {
            BindLifecycleManager.finishAllActivities()
        }
    }

    override fun jumpDeviceDetailPage(map: HashMap<String, String>) {
        // Wraps the callback-based goToPage in an Observable. Because of
        // subscribeOn(Schedulers.io()), goToPage is invoked on an io thread, while the outcome is
        // handled on the main thread.
        val obervable = Observable.create<Boolean> { cb ->
            intentClient.goToPage(BindPageId.PAGE_DEVICE_DETAIL, this@QCConfigSuccessActivity, map, object : BindIntentProgressCallback {
                override fun callback(progress: Int) {
                    // Only PROGRESS_SUCCESS counts as success. Any other progress value ends the
                    // stream with an error whose message is empty, so the error log prints an
                    // empty message.
                    if (progress == BindIntentProgressCallback.PROGRESS_SUCCESS) {
                        cb.onNext(true)
                        cb.onComplete()
                    } else {
                        cb.onError(Exception(""))
                    }
                }
            }, 0)
        }
        // Both outcomes log and then finish every tracked activity, so the flow closes whether or
        // not the detail page opened.
        val sub = obervable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    loggerClient.info("BindingDevice BindFinishPresenter lookDeviceDetail success")
                    BindLifecycleManager.finishAllActivities()
                }, {

                    loggerClient.info("BindingDevice BindFinishPresenter lookDeviceDetail error={}", it.message)
                    BindLifecycleManager.finishAllActivities()
                })
    }

    /**
     * Left empty without calling super, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    override fun setPresenter(presenter: QCConfigSuccessContract.Presenter) {
        mPresenter = presenter
    }


}
