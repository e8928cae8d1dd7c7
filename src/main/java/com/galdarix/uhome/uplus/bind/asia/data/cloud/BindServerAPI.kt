/*
 * Describes the bind endpoints as a Retrofit interface; the repository creates it against one of
 * two base URLs, and each path is resolved relative to that base. Every method returns an RxJava
 * Observable that issues the HTTP call when subscribed.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface BindServerAPI {
    /**
     * Base URLs for the regular and acceptance environments; each ends in a slash, which Retrofit
     * requires before relative paths are appended.
     */
    companion object{
        const val BASE_URL = "https://cloud-sea.example/sea/"

        const val YS_BASE_URL = "https://cloud-sea-acceptance.example/sea/"
    }

    /**
     * md5 and privacyCountryCode travel as query parameters, and every entry in the header map
     * becomes a request header.
     */
    @GET("devices/v2/category/appTypes")
    fun getCategoryList(@Query("md5") md5: String, @Query("privacyCountryCode")
    privacyCountryCode: String, @HeaderMap header: HashMap<String, String>): Observable<CategoryListResponse>

    @POST("devices/v2/prods/global/search")
    fun searchModelForGlobal(@Body request: SearchModelForGlobalRequest, @HeaderMap header: HashMap<String, String>): Observable<SearchModelForGlobalResponse>

    @POST("devices/v3/prods/global/search")
    fun searchBrandModelForGlobal(@Body request: SearchBrandModelForGlobalRequest,@HeaderMap header: HashMap<String, String>): Observable<SearchBrandModelForGlobalResponse>

    /**
     * The request object is serialized as the body and the language goes in a langCode header.
     */
    @POST("devices/v2/models/prodNo/detail")
    fun getProductInfo(@Body productInfoRequest: ProductInfoRequest,@Header("langCode") langCode: String): Observable<ProductInfoResponse>

    @POST("devices/v1/device/update")
    fun saveProInfo(@Body request: SavProInfoRequest): Observable<SavProInfoResponse>

    @POST("devices/v1/device/bind/model/update")
    fun updateProInfo(@Body request: UpdateProInfoRequest): Observable<UpdateProInfoResponse>

    @POST("devices/v1/device/update/withInFamily")
    fun saveProInfoForSubDevice(@Body request: SaveProInfoForSubDeviceRequest): Observable<SaveProInfoForSubDeviceResponse>

    @GET("devices/v1/gateway/support")
    fun getGatewayDeviceList(@Query("prodNo") proNo: String): Observable<GetGatewayResponse>

    @POST("devices/v2/prod/getmidtypes")
    fun getMiddleType(@Body request: MD5Request,@Header("langCode") langCode: String): Observable<GetMiddleTypeResponse>

    @POST("devices/v2/prod/hotname")
    fun getHotName(@Body request: MD5Request,@Header("langCode") langCode: String): Observable<GetHotNameResponse>
}
