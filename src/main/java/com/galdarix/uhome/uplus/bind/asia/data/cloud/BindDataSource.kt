/*
 * Declares the cloud calls the bind flow needs, each returning an RxJava Observable that emits the
 * server's typed response. Category, middle-type and hot-name lookups take an md5 string, while
 * the product, device and gateway calls take a request object or product number.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import io.reactivex.Observable

interface BindDataSource {
    fun getCategoryList(md5: String): Observable<CategoryListResponse>

    fun searchModelForGlobal(request: SearchModelForGlobalRequest): Observable<SearchModelForGlobalResponse>

    fun searchBrandModelForGlobal(request: SearchBrandModelForGlobalRequest): Observable<SearchBrandModelForGlobalResponse>

    fun getProductInfo(proNo: ProductInfoRequest): Observable<ProductInfoResponse>

    fun saveProductInfo(request: SavProInfoRequest): Observable<SavProInfoResponse>

    fun updateProductInfo(request: UpdateProInfoRequest): Observable<UpdateProInfoResponse>

    fun saveProductInfoForSubDevice(request: SaveProInfoForSubDeviceRequest): Observable<SaveProInfoForSubDeviceResponse>

    fun getGatewayDeviceList(prodNo: String): Observable<GetGatewayResponse>

    fun getMiddleType(md5: String): Observable<GetMiddleTypeResponse>

    fun getHotName(md5:String): Observable<GetHotNameResponse>
}
