/*
 * Declares the Retrofit endpoints for start reports and crash file uploads; each returns an
 * Observable of the raw Response, so callers can read the HTTP status before checking the body
 * with isSuccess.
 */
package repackage.com.haier.uhome.crash.monitor

import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming

internal interface CrashReportApi {
    @POST("api-gw/upmapi/appmanage/app/start/report")
    fun reportAppStart(@Body recordStr: List<AppStartRecord>): Observable<Response<ResponseData<Any>>>

    /**
     * Sends one multipart file part with caller-supplied headers; the reply body is an
     * ApiResponse, not a ResponseData.
     */
    @Multipart
    @POST("applog/v1/upload/crash/logfile")
    @Streaming
    fun uploadCrashFile(@HeaderMap headers: Map<String, String>, @Part file: MultipartBody.Part): Observable<Response<ApiResponse>>

    /**
     * Uses the same path as reportAppStart but sends startup summaries instead of start records.
     */
    @POST("api-gw/upmapi/appmanage/app/start/report")
    fun reportAppStartSummary(@Body startupSummaryList: List<StartupInfo>): Observable<Response<ResponseData<Any>>>
}
