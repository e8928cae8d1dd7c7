/*
 * Lets the user page through a list of models for one device type and save a chosen model for a
 * device. Each search builds a ModelParameter, runs GetModelList on an io thread and hands the
 * result to the view on the main thread. currentIndex holds the offset of the next page. Saving
 * runs SaveAdditional, and only a true result updates the cached product info, sends a local
 * broadcast and closes the screens. The init block prepares the view, and start then loads the
 * first page.
 */
package com.galdarix.uhome.uplus.bind.presentation.modeladditional

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.usecase.GetModelList
import com.galdarix.uhome.uplus.bind.domain.usecase.SaveAdditional
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.AdditionalParameter
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ManualModelAdditionalPresenter(val view: ManualModelAdditionalContract.View, private val typeId: String): ManualModelAdditionalContract.Presenter {

    /**
     * This offset moves forward only after a successful load, so a failed page is requested again
     * at the same offset.
     */
    private var currentIndex = 0
    /**
     * This is the page size. After the first page, currentIndex becomes 20, so the next request
     * asks for index 20 with count 20.
     */
    private var count = 20

    init {
        view.setPresenter(this)
        view.initView()
        view.addClickListener()
    }

    private fun startSearchModelNew(index: Int, count: Int, keys: String?, typeId: String?) {
        val requestValue = ModelParameter().also{
            it.index = index
            it.count = count
            it.typeId = typeId
            it.keys = keys
        }
        // The empty string only triggers the chain. The flatMap swaps it for the use-case result.
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap { getDataListNew(requestValue) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                        view.refreshView(it.toMutableList(),index == 0)
                        view.dismissProgressDialog()
                        // For a first page the offset is reset before count is added, which leaves
                        // currentIndex at 20.
                        if(index == 0){
                            currentIndex = 0
                        }
                        currentIndex += count
                },{
                    // The offset is left unchanged here, so the next call retries the same page.
                    view.loadDataFail()
                    view.showGetModelFailureToast()
                    view.dismissProgressDialog()
                })

    }

    override fun start() {
        // It restarts from offset 0 with empty keys and shows the dialog.
        loadNextPageData(true, "", true)
    }

    private fun getDataListNew(requestValue: ModelParameter): Observable<List<ModelInfo>> {
        return GetModelList().executeUseCase(requestValue)
    }


    override fun loadNextPageData(restartPage: Boolean, keys: String?, showDialog: Boolean) {
        if (showDialog) {
            view.showProgressDialog()
        }
        // Resetting to 0 also makes index == 0 in the callback, so refreshView gets true as its
        // second argument.
        if(restartPage){
            currentIndex = 0
        }

        startSearchModelNew(currentIndex, count, keys, typeId)
    }


    override fun updateDeviceModel(proNo: String, macId: String?, model:String) {
        view.showProgressDialog()
        Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap {
                    AdditionalParameter().also{
                        it.prodNo = proNo
                        it.deviceId = macId
                    }.let { param->
                        SaveAdditional().executeUseCase(param)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.dismissProgressDialog()
                    // A false result from SaveAdditional shows the failure toast and leaves the
                    // cache untouched.
                    if(it){
                        val productInfo = DeviceBindDataCache.getInstance().productInfo
                        productInfo.model = model
                        productInfo.productNo = proNo
                        // The changed object is written back to the shared cache.
                        DeviceBindDataCache.getInstance().productInfo = productInfo
                        sendModelSuccessBroadCast(productInfo,macId)
                        loggerClient.debug("BindingDevice ManualModelAdditionalPresenter productInfo ${DeviceBindDataCache.getInstance().productInfo}")
                        view.showSuccessToast()
                        view.finishActivities()
                    }else{
                        view.showFailureToast()
                    }
                }, {
                    view.dismissProgressDialog()
                    view.showFailureToast()
                })
    }

    private fun sendModelSuccessBroadCast(productInfo: ProductInfo, macId: String?){
        val intent = Intent("com.galdarix.uhome.uplus.bind.ADD_MODEL_SUCCEED")
        intent.putExtra("device_id", macId)
        intent.putExtra("type_id", productInfo.currentTypeId)
        // The view must be a ManualModelAdditionalActivity, or this cast throws
        // ClassCastException.
        LocalBroadcastManager.getInstance(view as ManualModelAdditionalActivity).sendBroadcast(intent)
    }

}
